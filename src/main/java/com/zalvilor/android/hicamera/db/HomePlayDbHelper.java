/*
 * Shares one writable handle to the database holding the home_play table. Each row holds sort and
 * update time, an image, material package fields, a language and two text flags, imgexist and
 * pkgexist. get and close count callers, so the handle stays open until the last close. clear
 * closes the handle at once without touching the count.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomePlayDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cameraplay.db";
    public static final String DATABASE_HOME_PLAY = "home_play";
    private static final int DATABASE_VERSION = 1;
    private static volatile SQLiteDatabase db;
    private static int dbOpenCount = 0;

    private static HomePlayDbHelper getDatabaseHelper(Context context, String dbName) {
        return new HomePlayDbHelper(context, dbName);
    }

    public static synchronized SQLiteDatabase get(Context context) {
        dbOpenCount++;
        if (db == null) {
            // Opening a fresh handle resets the count to 1, so the first close afterwards releases
            // it.
            dbOpenCount = 1;
            db = getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
        }
        return db;
    }

    public static synchronized void close(SQLiteDatabase sqldb) {
        dbOpenCount--;
        // The count is clamped at zero, and the handle is closed only when no get is still
        // unmatched.
        if (dbOpenCount <= 0) {
            dbOpenCount = 0;
            if (sqldb != null) {
                sqldb.close();
                db = null;
            }
        }
    }

    /**
     * Closes the shared handle immediately and clears the field, leaving dbOpenCount unchanged.
     * The next get reopens the file and sets the count to 1.
     */
    public static void clear() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private HomePlayDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters. HomePlayDao.parseCursor reads by index (1 playid, 2 dataid, and so
        // on up to 15 materialtype), so reordering or inserting a column here shifts every read
        // after it. The flags are text columns that queries compare against 1 and 0.
        db.execSQL("create table " + DATABASE_HOME_PLAY +
                "(_id integer primary key autoincrement" +
                ",playid text" +
                ",dataid int" +
                ",typeid text" +
                ",sort int" +
                ",updatetime long" +
                ",img text" +
                ",materialid int" +
                ",packageurl text" +
                ",materialname text" +
                ",language text" +
                ",imgexist text" +
                ",pkgexist text" +
                ",filepath text" +
                ",iconurl text" +
                ",materialtype int" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
