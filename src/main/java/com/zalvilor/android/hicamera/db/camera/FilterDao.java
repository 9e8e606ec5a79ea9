/*
 * Reads and writes filter_info rows through FilterDbHelper, taking the shared handle with get and
 * releasing it with close around each operation. Rows are selected by their type text. The query
 * swallows errors, closes everything in finally, and returns null when it fails.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.db.FilterDbHelper;
import com.ralsadex.framework.util.IoUtils;

public class FilterDao {
    public static void insert(Context context,FilterBean bean){
        SQLiteDatabase db = FilterDbHelper.get(context);
        // Appends a row. The table has no key, so inserting the same type twice leaves two rows.
        db.insert(FilterDbHelper.DATABASE_FILTER_INFO,null,makeValue(bean));
        FilterDbHelper.close(db);
    }

    /**
     * Each pass of the loop overwrites the result, so this returns the last matching row the
     * cursor yields. It returns null when no row matches or the query throws.
     */
    public static FilterBean queryAllProgressInfo(Context context,String type){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        FilterBean recentBeen = null;
        try {
            db = FilterDbHelper.get(context);
            cursor = db.query(FilterDbHelper.DATABASE_FILTER_INFO,null,"type=?",new String[]{type},null,null,null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    recentBeen = parseStickerCursor(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(cursor);
            if (db != null) {
                FilterDbHelper.close(db);
            }
        }
        return recentBeen;
    }

    /**
     * Reads columns by index 0, 1 and 2, which relies on the id, type, progress order created in
     * FilterDbHelper.onCreate.
     */
    private static FilterBean parseStickerCursor(Cursor cursor) {
        FilterBean bean = new FilterBean();
        bean.id = cursor.getInt(0);
        bean.type = cursor.getString(1);
        bean.progress = cursor.getInt(2);
        return bean;
    }

    public static void delete(Context context,String type){
        SQLiteDatabase db = FilterDbHelper.get(context);
        // Removes every row with this type. Matching no rows is not an error.
        db.delete(FilterDbHelper.DATABASE_FILTER_INFO,"type=?",new String[]{type});
        FilterDbHelper.close(db);
    }

    private static ContentValues makeValue(FilterBean bean){
        ContentValues cv = new ContentValues();
        cv.put("id",bean.id);
        cv.put("type",bean.type);
        cv.put("progress",bean.progress);
        return cv;
    }

}
