/*
 * Base SQLiteOpenHelper for the shared public database. It holds the schema version, plus the
 * table and column names of the version table that the table DAOs query for each table's data
 * version.
 */
package com.lantalio.atom.attemper.pubdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 公用数据库抽象类
 */
public abstract class BaseDBOpenHelper extends SQLiteOpenHelper {
    public static final int VERSION = 12;
    public static final String VERSION_TABLE_NAME = "version";
    public static final String VERSION_NAME="name";
    public static final String VERSION_CODE="value";

    public BaseDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
