/*
 * Converts between entity objects and database rows using the column-to-field map that TableInfo
 * builds, and logs exceptions under the tag mydb. Writing goes from entity to ContentValues,
 * narrowing Java types to what ContentValues stores. Reading makes a fresh instance through the
 * public no-argument constructor and copies each non-null cursor column into the matching field.
 * Both directions need TableInfo.get to succeed for the class.
 */
package com.veltatix.mydb.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.veltatix.mydb.model.TableInfo;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reflection between entity fields and rows, and the ORM's error sink.
 */
public class Centre {

    /**
     * The entity's column values. A null field takes its column's default, as an insert or an
     * update stores it; a null field without one is left out with ignoreNull, otherwise put as NULL.
     */
    public static ContentValues getContentValuesByEntity(Object entity, boolean ignoreNull) {
        ContentValues cv = new ContentValues();
        TableInfo info = TableInfo.get(entity.getClass());
        for (Map.Entry<String, Field> e : info.getColumns().entrySet()) {
            Object v;
            try {
                // The fields come from getField and are public, so no setAccessible is needed.
                v = e.getValue().get(entity);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            String col = e.getKey();
            if (v == null) {
                // Defaults are strings, so a defaulted numeric column is put as text: a default
                // "0" on a null Integer field stores "0".
                v = info.getDefault(col);
            }
            if (v == null) {
                if (!ignoreNull) {
                    cv.putNull(col);
                }
            } else if (v instanceof Boolean) {
                // Booleans become 1 or 0, matching the INTEGER type that sqlType declares for
                // them.
                cv.put(col, (Boolean) v ? 1 : 0);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                // Short and Byte are widened to int; Character is not listed and falls through to
                // toString.
                cv.put(col, ((Number) v).intValue());
            } else if (v instanceof Long) {
                cv.put(col, (Long) v);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(col, ((Number) v).doubleValue());
            } else {
                // Anything else is stored as its toString text, including default strings, enums
                // and other objects.
                cv.put(col, v.toString());
            }
        }
        return cv;
    }

    /** A new clazz instance filled from the cursor's current row; columns the class lacks are skipped. */
    public static <T> T getEntityByCursor(Cursor c, Class<T> clazz) {
        T obj;
        try {
            // Requires a public no-argument constructor; its absence comes out as
            // IllegalStateException naming the class.
            obj = clazz.getConstructor().newInstance();
            for (Map.Entry<String, Field> e : TableInfo.get(clazz).getColumns().entrySet()) {
                int i = c.getColumnIndex(e.getKey());
                // A column missing from the cursor (index -1, as with a narrower projection) or
                // holding NULL leaves the field as the constructor set it.
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Field f = e.getValue();
                Class<?> t = f.getType();
                // Field types not listed below, such as byte or char, are never set.
                if (t == String.class) {
                    f.set(obj, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, c.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, c.getFloat(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(obj, c.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are written as 0 or 1, so any non-zero integer reads back as true.
                    f.set(obj, c.getInt(i) != 0);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName(), e);
        }
        return obj;
    }

    public static void onHandException(Exception e) {
        Log.e("mydb", "", e);
    }
}
