package com.veltatix.mydb.model;

/**
 * The WHERE part and order of a DD query; the setters return this so that calls can be chained.
 */
public class SeLectInfo {
    private String selection;
    private String[] selectionArgs;
    private String orderBy;

    public SeLectInfo selection(String selection) {
        this.selection = selection;
        return this;
    }

    public SeLectInfo selectionArgs(String... selectionArgs) {
        this.selectionArgs = selectionArgs;
        return this;
    }

    public SeLectInfo orderBy(String orderBy) {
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

    public String getHaving() {
        return null;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
