/*
 * Holds the database of video-unlocked stickers as one SQLiteDatabase shared by all callers. get
 * and close are synchronized on the class and keep dbOpenCount as the number of callers that have
 * not yet closed. For example, get, get, close, close raises the count to 2, and the second close
 * brings it to 0, which closes the database and clears db, so the next get opens a fresh one.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stickers unlocked by a rewarded video. Same shared-connection and use-count scheme as
 * DatabaseHelper; close(null) releases nothing.
 */
public class RewardVideoDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rewardvideo.db";
    public static final String DATABASE_VIDEO = "table_video";
    private static final int DATABASE_VERSION = 1;
    private static volatile SQLiteDatabase db;
    private static int dbOpenCount = 0;

    public static synchronized SQLiteDatabase get(Context context) {
        dbOpenCount++;
        if (db == null) {
            // On a reopen the count restarts at 1, so no leftover count carries over from the
            // previous connection.
            dbOpenCount = 1;
            db = new RewardVideoDbHelper(context).getWritableDatabase();
        }
        return db;
    }

    public static synchronized void close(SQLiteDatabase sqldb) {
        if (sqldb == null) {
            return;
        }
        dbOpenCount--;
        // The count is clamped at 0, so a surplus close cannot push it negative and delay later
        // closes.
        if (dbOpenCount <= 0) {
            dbOpenCount = 0;
            sqldb.close();
            db = null;
        }
    }

    /**
     * The constructor is private, so instances are made only inside get, which keeps the shared
     * connection the only one.
     */
    private RewardVideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // RewardVideoDao reads type, stickerid and time at positions 1 to 3.
        db.execSQL("create table " + DATABASE_VIDEO +
                "(_id integer primary key autoincrement" +
                ",type text" +
                ",stickerid text" +
                ",time long" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
