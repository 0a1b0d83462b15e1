/*
 * Static facade: MyDBOpenHelper supplies the open database, TableInfo gives an entity class's
 * table name and key column, and Centre converts between entities, ContentValues and cursor rows.
 * init hands the config to the helper; every other method then works on the handle getDB returns.
 */
package com.veltatix.mydb.in;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.model.SelectInfo;
import com.veltatix.mydb.model.TableInfo;
import com.veltatix.mydb.utils.Centre;

import java.util.ArrayList;
import java.util.List;

/**
 * The ORM's entry point: stores, reads, updates and deletes annotated entities in the SQLite
 * database that init opens.
 */
public final class DD {

    public static void init(DBConfig config) {
        MyDBOpenHelper.init(config);
        // Asked for once here so the database is opened at init rather than at the first query.
        MyDBOpenHelper.getDB();
    }

    /** All rows of clazz's table matching where (null = every row); never null. */
    public static <T> List<T> get(Class<T> clazz, SelectInfo where) {
        if (where == null) {
            where = new SelectInfo();
        }
        List<T> list = new ArrayList<T>();
        Cursor c = MyDBOpenHelper.queryData(TableInfo.get(clazz).getTableName(), null, where.getSelection(),
                where.getSelectionArgs(), where.getGroupBy(), where.getHaving(), where.getOrderBy());
        // The cursor is closed in finally, even if mapping a row throws.
        try {
            while (c.moveToNext()) {
                list.add(Centre.getEntityByCursor(c, clazz));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Inserts one entity; returns the new row id, or -1 on failure. */
    public static long saveSingle(Object entity) {
        return insert(MyDBOpenHelper.getDB(), entity);
    }

    /** Inserts all entities in one transaction; if any insert fails, none is kept and false is returned. */
    public static boolean saveaLot(List<?> entities) {
        SQLiteDatabase db = MyDBOpenHelper.getDB();
        db.beginTransaction();
        try {
            for (Object o : entities) {
                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back the earlier inserts.
                if (insert(db, o) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    private static long insert(SQLiteDatabase db, Object entity) {
        TableInfo info = TableInfo.get(entity.getClass());
        ContentValues cv = Centre.getContentValuesByEntity(entity, true);
        String pk = info.getPkColumn();
        // A numeric key left at 0 is assigned by SQLite.
        if (pk != null && cv.get(pk) instanceof Number && cv.getAsLong(pk) == 0) {
            // An entity with id 0 goes in without its key, while one with id 7 keeps it.
            cv.remove(pk);
        }
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, which saveaLot relies
        // on.
        return db.insert(info.getTableName(), null, cv);
    }

    public static int update(Class<?> clazz, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the count of rows changed; a null whereClause changes every row.
        return MyDBOpenHelper.getDB().update(TableInfo.get(clazz).getTableName(), values, whereClause, whereArgs);
    }

    public static int delete(Class<?> clazz, SelectInfo where) {
        // Unlike get, where must not be null here; its selection picks the rows, and the count
        // removed is returned.
        return MyDBOpenHelper.getDB().delete(TableInfo.get(clazz).getTableName(), where.getSelection(), where.getSelectionArgs());
    }

    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        // The caller owns the returned cursor and must close it.
        return MyDBOpenHelper.getDB().rawQuery(sql, selectionArgs);
    }

    public static <T> T getEntityByCursor(Cursor c, Class<T> clazz) {
        return Centre.getEntityByCursor(c, clazz);
    }

    public static String getCreatTableSQL(Class<?> clazz) {
        return TableInfo.get(clazz).getCreateSQL();
    }

    public static ContentValues getContentValuesByEntity(Object entity, boolean ignoreNull) {
        return Centre.getContentValuesByEntity(entity, ignoreNull);
    }

    public static ContentValues getContentValuesByEntity(Object entity) {
        return Centre.getContentValuesByEntity(entity, false);
    }

    public static TableInfo getTableInfo(Class<?> clazz) {
        return TableInfo.get(clazz);
    }
}
