/*
 * Builds a description of an entity class's table by reflection, once per class: the @Table name,
 * the columns, the primary key and the declared defaults. Columns come from static fields
 * annotated @APK or @AFIELD, whose annotation names the column; each column's value then lives in
 * a public instance field with that name. get caches the result. It is used to emit CREATE TABLE,
 * and through getColumns and getDefault to map entities to and from rows.
 */
package com.veltatix.mydb.model;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one entity class: its @Table name and its columns, read from the @APK/@AFIELD
 * String constants; each column's value is the public instance field of the same name.
 */
public class TableInfo {
    /**
     * Never evicted, so each class is parsed at most once.
     */
    private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

    private final String tableName;
    private String pkColumn;
    /** column name to field, in declaration order */
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    private final Map<String, String> defaults = new HashMap<String, String>();

    private TableInfo(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        if (t == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Table");
        }
        tableName = t.name();
        // Only static fields are examined here because they carry the annotations; the instance
        // fields are looked up by name afterwards.
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            APK pk = f.getAnnotation(APK.class);
            AFIELD af = f.getAnnotation(AFIELD.class);
            // @APK takes precedence when a field has both annotations; a static field with neither
            // is skipped.
            String name = pk != null ? pk.pkField() : af != null ? af.field() : null;
            if (name == null) {
                continue;
            }
            if (pk != null) {
                pkColumn = name;
            } else if (af.defaultValue().length() > 0) {
                defaults.put(name, af.defaultValue());
            }
            try {
                // getField finds only public fields, inherited ones included. A missing field
                // aborts construction, and nothing is cached for the class, so every later get
                // retries and fails again.
                columns.put(name, clazz.getField(name));
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(clazz.getName() + " has no public field " + name, e);
            }
        }
    }

    /**
     * Synchronized so two threads cannot both parse the same class and overwrite each other's
     * entry.
     */
    public static synchronized TableInfo get(Class<?> clazz) {
        TableInfo info = cache.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            cache.put(clazz, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    /** The primary-key column, or null when the class has no @APK. */
    public String getPkColumn() {
        return pkColumn;
    }

    public String[] getAllColumns() {
        // Same order as getColumns and getCreateSQL.
        return columns.keySet().toArray(new String[columns.size()]);
    }

    public Map<String, Field> getColumns() {
        return columns;
    }

    /** The column's @AFIELD defaultValue, or null when it has none. */
    public String getDefault(String column) {
        return defaults.get(column);
    }

    /** CREATE TABLE statement: numeric fields are INTEGER or REAL, all others TEXT. */
    public String getCreateSQL() {
        List<String> defs = new ArrayList<String>();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String col = e.getKey();
            StringBuilder sb = new StringBuilder(col).append(' ').append(sqlType(e.getValue().getType()));
            if (col.equals(pkColumn)) {
                sb.append(" PRIMARY KEY");
            }
            String dv = defaults.get(col);
            if (dv != null) {
                // A default that looks like a decimal number goes in bare; any other is quoted,
                // with inner quotes doubled. For example "5" gives DEFAULT 5, "-1.5" gives DEFAULT
                // -1.5, and it's gives DEFAULT 'it''s'.
                sb.append(" DEFAULT ").append(dv.matches("-?\\d+(\\.\\d+)?") ? dv : "'" + dv.replace("'", "''") + "'");
            }
            defs.add(sb.toString());
        }
        // IF NOT EXISTS makes running the statement twice harmless.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + android.text.TextUtils.join(", ", defs) + ")";
    }

    static String sqlType(Class<?> type) {
        // Floating types are tested first, because a primitive double would otherwise fall into
        // the primitive INTEGER branch below.
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        // Covers the remaining primitives, boolean and char included, plus every Number subclass.
        // So char maps to INTEGER while Character maps to TEXT, and Long gives INTEGER while
        // String gives TEXT.
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
