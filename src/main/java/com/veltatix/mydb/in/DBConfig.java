/*
 * Holds the values unchecked in final package-private fields, so they are fixed after construction
 * and read only by classes of this package.
 */
package com.veltatix.mydb.in;

import android.content.Context;

/**
 * What DD.init needs to open the database: the context, the fully-qualified entity class names
 * whose static onCreate/onUpgrade build the tables, the schema version and the file name.
 */
public class DBConfig {
    final Context context;
    final String[] tables;
    final int version;
    final String dbName;

    public DBConfig(Context context, String[] tables, int version, String dbName) {
        this.context = context;
        this.tables = tables;
        this.version = version;
        this.dbName = dbName;
    }
}
