/*
 * Keeps one process-wide SQLiteOpenHelper built from a DBConfig and hands out its writable
 * database. init must run before getDB or queryData, or getDB throws. Calling init again closes
 * the previous helper and replaces it, so later calls use the new config. onCreate and onUpgrade
 * go through the configured class names in order and call each class's static hook, so one class
 * without the hook fails the whole open.
 */
package com.veltatix.mydb.in;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper behind DD. Creating or upgrading the database calls the static
 * onCreate(SQLiteDatabase) / onUpgrade(SQLiteDatabase, int, int) of every configured entity class.
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Shared by every static method; null until init runs.
     */
    private static MyDBOpenHelper helper;
    /**
     * Fully qualified entity class names, not table names; call trims them before looking them up.
     */
    private final String[] tables;

    private MyDBOpenHelper(DBConfig config) {
        super(config.context, config.dbName, null, config.version);
        tables = config.tables;
    }

    static void init(DBConfig config) {
        if (helper != null) {
            helper.close();
        }
        helper = new MyDBOpenHelper(config);
    }

    static SQLiteDatabase getDB() {
        if (helper == null) {
            throw new IllegalStateException("DD.init has not run");
        }
        // getWritableDatabase is what runs onCreate on first open, or onUpgrade when the config
        // version is above the stored one.
        return helper.getWritableDatabase();
    }

    public static Cursor queryData(String table, String[] columns, String selection, String[] selectionArgs,
                                   String groupBy, String having, String orderBy) {
        return getDB().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String t : tables) {
            call(t, "onCreate", new Class<?>[]{SQLiteDatabase.class}, db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String t : tables) {
            call(t, "onUpgrade", new Class<?>[]{SQLiteDatabase.class, int.class, int.class}, db, oldVersion, newVersion);
        }
    }

    /**
     * The hook is invoked with a null receiver, so it must be public and static. Any lookup or
     * invocation failure is rethrown with a message of the form class.method.
     */
    private static void call(String className, String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(className.trim()).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + method, e);
        }
    }
}
