/*
 * Shares one writable handle to a small database whose filter_info table holds id, type and
 * progress. get and close count callers and close the handle only when the last caller releases
 * it, so each get needs a matching close.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FilterDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "filterInfo.db";
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_FILTER_INFO = "filter_info";
    private static volatile SQLiteDatabase db;
    private static int dbOpenCount = 0;

    public FilterDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    private static FilterDbHelper getDatabaseHelper(Context context, String dbName) {
        return new FilterDbHelper(context, dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key, so inserting the same id and type twice leaves two rows.
        db.execSQL("create table " + DATABASE_FILTER_INFO +
                "(id int" +
                ",type text" +
                ",progress int" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized static SQLiteDatabase get(Context context) {
        dbOpenCount++;
        if (db == null) {
            // Opening a fresh handle resets the count to 1.
            dbOpenCount = 1;
            db = getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
        }
        return db;
    }

    public synchronized static void close(SQLiteDatabase sqldb) {
        dbOpenCount--;
        // The count is clamped at zero. The handle is closed and the field cleared only when the
        // count reaches zero, and the next get then reopens the file.
        if (dbOpenCount <= 0) {
            dbOpenCount = 0;
            if (sqldb != null) {
                sqldb.close();
                db = null;
            }
        }
    }
}
