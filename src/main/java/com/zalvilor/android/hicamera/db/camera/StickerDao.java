/*
 * Stores and reads the recently used stickers in the sticker_recent table. Each public method gets
 * a database from StickerDbHelper.get and passes it back to StickerDbHelper.close when done. A row
 * is matched by its filename and parentfile pair. makeStickerValue stamps every insert and update
 * with the current time, so queryAllSticker, which sorts by time descending, lists the most
 * recently used sticker first.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.StickerDbHelper;
import com.ralsadex.framework.util.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker表的操作
 */
public class StickerDao {

    /**
     * Returns every sticker_recent row as a StickerBean, newest first by the time column. It
     * returns null if the database call or query throws before the list is created. The cursor and
     * the database are released in every case.
     */
    public static List<StickerBean> queryAllSticker(Context context) {
        List<StickerBean> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = StickerDbHelper.get(context);
            cursor = db.query("sticker_recent", null, null, null,
                    null, null, "time desc", null);
            if (cursor != null) {
                list = new ArrayList<StickerBean>();
                while (cursor.moveToNext()) {
                    list.add(parseStickerCursor(cursor));
                }
            }
        } catch (Exception e) {
            // nothing
        } finally {
            IoUtils.closeQuietly(cursor);
            if (db != null) {
                StickerDbHelper.close(db);
            }
        }
        return list;
    }

    public static void delete(Context ct, StickerBean sticker) {
        SQLiteDatabase db = StickerDbHelper.get(ct);
        db.delete("sticker_recent", "filename = ? and parentfile = ?",
                new String[]{sticker.fileName, sticker.parentFile});
        StickerDbHelper.close(db);
    }

    public static void insert(Context ct, StickerBean sticker) {
        SQLiteDatabase db = StickerDbHelper.get(ct);
        db.insert("sticker_recent", null, makeStickerValue(sticker));
        StickerDbHelper.close(db);
    }

    /**
     * Rewrites every field of the rows that match the bean's filename and parentfile, and sets
     * time to now, which moves that sticker to the front of queryAllSticker's order. If no row
     * matches, nothing is added.
     */
    public static void updateTime(Context ct, StickerBean sticker) {
        SQLiteDatabase db = StickerDbHelper.get(ct);
        ContentValues values = makeStickerValue(sticker);
        values.put("time", System.currentTimeMillis());
        db.update("sticker_recent", values, "filename = ? and parentfile = ?",
                new String[]{sticker.fileName, sticker.parentFile});
        StickerDbHelper.close(db);
    }

    /**
     * Reads by column positions 1 to 5 of the unprojected query, so it depends on the table's
     * column order; position 0 is not read.
     */
    private static StickerBean parseStickerCursor(Cursor cursor) {
        StickerBean sticker = new StickerBean();
        sticker.type = cursor.getString(1);
        sticker.id = cursor.getString(2);
        sticker.fileName = cursor.getString(3);
        sticker.parentFile = cursor.getString(4);
        sticker.time = cursor.getLong(5);
        return sticker;
    }

    private static ContentValues makeStickerValue(StickerBean sticker) {
        ContentValues values = new ContentValues();
        values.put("type", sticker.type);
        values.put("stickerid", sticker.id);
        values.put("filename", sticker.fileName);
        values.put("parentfile", sticker.parentFile);
        values.put("time", System.currentTimeMillis());
        return values;
    }
}
