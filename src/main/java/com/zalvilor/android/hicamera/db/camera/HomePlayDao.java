/*
 * Stores and queries home_play rows through HomePlayDbHelper; each call takes the shared handle
 * with get and releases it with close. Most updates and lookups identify a row by the pair
 * (dataid, language). Inserted rows start with imgexist and pkgexist at "0"; updateImgExist and
 * updateZipExist set those flags to "1", while updateImgNoExist and updateSortAndImg reset them.
 * The two list queries read only rows for the current language, ordered by sort and then
 * updatetime, at most 20 rows.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.cameralib.utils.LanguageUtil;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeMaterial;
import com.zalvilor.android.hicamera.db.HomePlayDbHelper;
import com.ralsadex.framework.util.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePlayDao {
    /**
     * Time in milliseconds. It is set at class load and refreshed by queryAllExists and
     * updateZipExist. It is public so other code can read it.
     */
    public static long updateTime = System.currentTimeMillis();
    public static void insert(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = makeValue(content);
        // Always adds a new row, even if one with the same dataid and language exists. isExist can
        // be checked first.
        db.insert(HomePlayDbHelper.DATABASE_HOME_PLAY, null, cv);
        HomePlayDbHelper.close(db);
    }

    public static List<HomeContent> queryAllExists(Context context){
        List<HomeContent> mStickerBeen = new ArrayList<HomeContent>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = HomePlayDbHelper.get(context);
            // The current language from LanguageUtil is written into the SQL text as a quoted
            // literal.
            String language = "language='" + LanguageUtil.getLanguage() + "'";
            // Only rows with both flags set to 1 qualify, ordered by highest sort and then newest
            // updatetime, at most 20 rows. Example: rows (sort 5, time 100), (5, 200) and (3, 300)
            // come back as (5,200), (5,100), (3,300).
            cursor = db.rawQuery("select * from " + HomePlayDbHelper.DATABASE_HOME_PLAY + " where imgexist=1 and pkgexist=1 " +
                    "and " + language + " order by sort desc,updatetime desc limit 0,20", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mStickerBeen.add(parseCursor(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                HomePlayDbHelper.close(db);
            }
        }
        // Refreshed even when the query fails or returns no rows.
        updateTime = System.currentTimeMillis();
        return mStickerBeen;
    }

    public static List<HomeContent> queryNoExists(Context context){
        List<HomeContent> mStickerBeen = new ArrayList<HomeContent>();
        // get runs before the try here, so the close in finally always has a handle. Rows with
        // pkgexist 0 are returned whatever their imgexist value is.
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        Cursor cursor = null;
        try {
            String language = "language='" + LanguageUtil.getLanguage() + "'";
            cursor = db.rawQuery("select * from " + HomePlayDbHelper.DATABASE_HOME_PLAY + " where pkgexist=0 " +
                    "and " + language + " order by sort desc,updatetime desc limit 0,20", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mStickerBeen.add(parseCursor(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
            HomePlayDbHelper.close(db);
        }
        return mStickerBeen;
    }

    /**
     * Sets imgexist to "1" on the row with this dataid and language. If no row matches, nothing
     * happens.
     */
    public static void updateImgExist(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = new ContentValues();
        cv.put("imgexist", "1");
        db.update(HomePlayDbHelper.DATABASE_HOME_PLAY, cv, "dataid = ? and language=?"
                , new String[]{String.valueOf(content.id),content.language});
        HomePlayDbHelper.close(db);
    }

    /**
     * Matches only on filepath and imgexist, so a row for a different dataid or language with the
     * same path also returns true. Returns false on any error.
     */
    public static boolean checkImgExist(Context context, HomeContent content) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = HomePlayDbHelper.get(context);
            cursor = db.query(HomePlayDbHelper.DATABASE_HOME_PLAY, null, " imgexist=1 and filepath=?",
                    new String[]{content.filePath}, null, null, null);
            // Returning from inside the try still runs finally, which closes the cursor and
            // releases the handle.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
            if (db != null) {
                HomePlayDbHelper.close(db);
            }
        }
        return false;
    }

    /**
     * Matches on the package url alone, so a package already marked present on another row counts.
     */
    public static boolean checkZipExist(Context context, HomeContent content) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = HomePlayDbHelper.get(context);
            cursor = db.query(HomePlayDbHelper.DATABASE_HOME_PLAY, null, " pkgexist=1 and packageurl=?",
                    new String[]{content.material.url}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
            if (db != null) {
                HomePlayDbHelper.close(db);
            }
        }
        return false;
    }

    /**
     * Clearing both flags takes the row out of queryAllExists and puts it into queryNoExists.
     */
    public static void updateImgNoExist(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = new ContentValues();
        cv.put("imgexist", "0");
        cv.put("pkgexist", "0");
        db.update(HomePlayDbHelper.DATABASE_HOME_PLAY, cv, "dataid = ? and language=?"
                , new String[]{String.valueOf(content.id),content.language});
        HomePlayDbHelper.close(db);
    }

    /**
     * updateTime is refreshed only after the handle has been released.
     */
    public static void updateZipExist(Context context, HomeContent content){
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = new ContentValues();
        cv.put("pkgexist", "1");
        db.update(HomePlayDbHelper.DATABASE_HOME_PLAY,cv,"dataid = ? and language=?"
                ,new String[]{String.valueOf(content.id),content.language});
        HomePlayDbHelper.close(db);
        updateTime = System.currentTimeMillis();
    }

    /**
     * Changes only the ordering fields; the flags and image stay as they are.
     */
    public static void updateSort(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = new ContentValues();
        cv.put("sort", content.sort);
        cv.put("updatetime", content.updateTime);
        db.update(HomePlayDbHelper.DATABASE_HOME_PLAY, cv, "dataid = ? and language=?"
                , new String[]{String.valueOf(content.id),content.language});
        HomePlayDbHelper.close(db);
    }

    /**
     * 更新图片信息，且该语言的图片需要重新下载
     */
    public static void updateSortAndImg(Context context,HomeContent content) {
        // Setting imgexist to "0" takes the row out of queryAllExists until updateImgExist runs
        // again. pkgexist is left unchanged.
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        ContentValues cv = new ContentValues();
        cv.put("sort", content.sort);
        cv.put("updatetime", content.updateTime);
        cv.put("img",content.img);
        cv.put("imgexist","0");
        db.update(HomePlayDbHelper.DATABASE_HOME_PLAY, cv, "dataid = ? and language=?"
                , new String[]{String.valueOf(content.id),content.language});
        HomePlayDbHelper.close(db);
    }

    /**
     * True when at least one row has this dataid and language.
     */
    public static boolean isExist(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        int existCount = 0;
        String selection = "dataid = ? and language=?";
        Cursor cursor = db.query(
                HomePlayDbHelper.DATABASE_HOME_PLAY,
                null,
                selection,
                new String[]{String.valueOf(content.id),content.language},
                null,
                null,
                null
        );
        if (cursor != null) {
            existCount = cursor.getCount();
            IoUtils.closeQuietly(cursor);
        }
        HomePlayDbHelper.close(db);
        return existCount > 0;
    }

    /**
     * Also requires img to match, so after the image changes this returns false while isExist
     * still returns true.
     */
    public static boolean isImgExist(Context context, HomeContent content) {
        SQLiteDatabase db = HomePlayDbHelper.get(context);
        int existCount = 0;
        String selection = "dataid = ? and language=? and img=?";
        Cursor cursor = db.query(
                HomePlayDbHelper.DATABASE_HOME_PLAY,
                null,
                selection,
                new String[]{String.valueOf(content.id),content.language,content.img},
                null,
                null,
                null
        );
        if (cursor != null) {
            existCount = cursor.getCount();
            IoUtils.closeQuietly(cursor);
        }
        HomePlayDbHelper.close(db);
        return existCount > 0;
    }

    /**
     * Both flags start at "0". When material is null, the five material columns are not set and
     * are stored as NULL.
     */
    private static ContentValues makeValue(HomeContent content){
        ContentValues cv = new ContentValues();
        cv.put("playid", content.playId);
        cv.put("dataid", content.id);
        cv.put("typeid", content.typeId);
        cv.put("sort",content.sort);
        cv.put("updatetime",content.updateTime);
        cv.put("img",content.img);
        cv.put("language",content.language);
        cv.put("imgexist","0");
        cv.put("pkgexist","0");
        if(content.material!=null)
        {
            cv.put("materialid",content.material.id);
            cv.put("packageurl",content.material.url);
            cv.put("materialname",content.material.name);
            cv.put("iconurl",content.material.iconUrl);
            cv.put("materialtype",content.material.typeId);
        }
        cv.put("filepath",content.filePath);
        return cv;
    }

    /**
     * Reads by the index order of HomePlayDbHelper.onCreate and skips 0 (_id), 11 (imgexist) and
     * 12 (pkgexist). A HomeMaterial is always created, even for rows inserted without material.
     */
    private static HomeContent parseCursor(Cursor cursor){
        HomeContent homeContent = new HomeContent();
        homeContent.playId = cursor.getString(1);
        homeContent.id = cursor.getInt(2);
        homeContent.typeId = cursor.getString(3);
        homeContent.sort = cursor.getInt(4);
        homeContent.updateTime = cursor.getLong(5);
        homeContent.img = cursor.getString(6);

        homeContent.material = new HomeMaterial();
        homeContent.material.id = cursor.getInt(7);
        homeContent.material.url = cursor.getString(8);
        homeContent.material.name = cursor.getString(9);

        homeContent.language = cursor.getString(10);
        homeContent.filePath = cursor.getString(13);

        homeContent.material.iconUrl = cursor.getString(14);
        homeContent.material.typeId = cursor.getInt(15);
        return homeContent;
    }
}
