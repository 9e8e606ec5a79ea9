/*
 * Shares one writable handle to the database holding the sticker_recent table, whose rows hold a
 * type, a sticker id, file names and a time. get and close count callers, so the handle closes
 * only after the last close. clear closes it regardless of the count.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "camerasticker.db";
    public static final String DATABASE_STICKER_RECENT = "sticker_recent";
    private static final int DATABASE_VERSION = 2;
    private static volatile SQLiteDatabase db;
    private static int dbOpenCount = 0;

    private static StickerDbHelper getDatabaseHelper(Context context, String dbName) {
        return new StickerDbHelper(context, dbName);
    }

    public static synchronized SQLiteDatabase get(Context context) {
        dbOpenCount++;
        if (db == null) {
            // Opening a fresh handle resets the count to 1.
            dbOpenCount = 1;
            db = getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
        }
        return db;
    }

    public static synchronized void close(SQLiteDatabase sqldb) {
        dbOpenCount--;
        // The count is clamped at zero, and the handle is released only when it reaches zero.
        if (dbOpenCount <= 0) {
            dbOpenCount = 0;
            if (sqldb != null) {
                sqldb.close();
                db = null;
            }
        }
    }

    /**
     * Closes immediately and nulls the field without resetting dbOpenCount. The next get sets the
     * count back to 1.
     */
    public static void clear() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private StickerDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives every inserted row its own key, so the same sticker can
        // appear in several rows.
        db.execSQL("create table " + DATABASE_STICKER_RECENT +
                "(_id integer primary key autoincrement" +
                ",type text" +
                ",stickerid text" +
                ",filename text" +
                ",parentfile text" +
                ",time long" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 keeps the table but deletes all of its rows. From any other old
        // version, nothing changes.
        if (oldVersion == 1) {
            db.delete(DATABASE_STICKER_RECENT, null, null);
        }
    }
}
