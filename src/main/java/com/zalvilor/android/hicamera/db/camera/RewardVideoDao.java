/*
 * Reads and writes rows of table_video, one per sticker, holding a type, a stickerid and a time
 * value. Each public call opens the database through RewardVideoDbHelper and closes it in finally.
 * Exceptions are caught and only logged in debug builds, so callers never see an exception and get
 * a default result instead.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.bean.StickerVideoBean;
import com.zalvilor.android.hicamera.db.RewardVideoDbHelper;
import com.ralsadex.framework.util.IoUtils;
import com.ralsadex.framework.log.NLog;

public class RewardVideoDao {

    /**
     * Inserts one row built by makeStickerValue; a failing insert reports nothing to the caller.
     */
    public static void insert(Context context,StickerVideoBean stickerVideoBean) {
        SQLiteDatabase db = null;
        try {
            db = RewardVideoDbHelper.get(context);
            db.insert("table_video", null,
                    makeStickerValue(stickerVideoBean));
        } catch (Exception e) {
            if (NLog.isDebug()) {
                NLog.printStackTrace(e);
            }
        } finally {
            RewardVideoDbHelper.close(db);
        }
    }
    /**
     * 查询指定的贴纸是否存在
     */
    public static boolean isExist(Context context,StickerVideoBean stickerVideoBean) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = RewardVideoDbHelper.get(context);
            String selection = "type = ? and stickerid=?";
            // Selects every column of the rows matching both type and stickerid; only the row
            // count is used, so duplicate rows still give true.
            Cursor cursor = db.query("table_video", null, selection, new String[]{stickerVideoBean.type,stickerVideoBean.stickerId}, null,
                    null, null);
            if (cursor != null) {
                count = cursor.getCount();
                IoUtils.closeQuietly(cursor);
            }
        } catch (Exception e) {
            if (NLog.isDebug()) {
                NLog.printStackTrace(e);
            }
        } finally {
            RewardVideoDbHelper.close(db);
        }
        // Stays false when the query throws, because count keeps its initial 0.
        return count > 0;
    }

    private static StickerVideoBean parseStickerCursor(Cursor cursor) {
        StickerVideoBean rewardBean = new StickerVideoBean();
        rewardBean.type = cursor.getString(1);
        rewardBean.stickerId = cursor.getString(2);
        rewardBean.time = cursor.getLong(3);
        return rewardBean;
    }

    /**
     * Maps the bean's type, stickerId and time to the type, stickerid and time columns; no row id
     * is set.
     */
    private static ContentValues makeStickerValue(StickerVideoBean rewardBean) {
        ContentValues cv = new ContentValues();
        // TABLE_VIDEO
        cv.put("type", rewardBean.type);
        cv.put("stickerid", rewardBean.stickerId);
        cv.put("time", rewardBean.time);
        return cv;
    }
}
