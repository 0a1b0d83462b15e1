/*
 * Holds the selection, its bound arguments and the ORDER BY clause of a query, set by chained
 * calls in any order. Fields never set stay null, which SQLiteDatabase.query reads as no clause.
 */
package com.veltatix.mydb.model;

/**
 * The WHERE part and order of a DD query; the setters return this so that calls can be chained.
 */
public class SelectInfo {
    private String selection;
    private String[] selectionArgs;
    private String orderBy;

    public SelectInfo selection(String selection) {
        this.selection = selection;
        return this;
    }

    /**
     * The varargs array is kept as given, so its length must match the '?' placeholders in
     * selection.
     */
    public SelectInfo selectionArgs(String... selectionArgs) {
        this.selectionArgs = selectionArgs;
        return this;
    }

    public SelectInfo orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    /** No grouping is offered: always null. */
    public String getGroupBy() {
        return null;
    }

    /**
     * Always null, as getGroupBy is.
     */
    public String getHaving() {
        return null;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
