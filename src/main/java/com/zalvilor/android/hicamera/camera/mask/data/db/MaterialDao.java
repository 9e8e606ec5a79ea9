/*
 * Stores and reads mask materials in the SQLite table "material" through static methods, each
 * opening a database from DatabaseHelper and handing it back to DatabaseHelper.close before
 * returning. Writes build rows with makeValue or with small ContentValues, and reads turn every
 * cursor row into a Material with parseCursor, which depends on the table's column order. insert
 * and exist identify a material by category, type_id and id, while update, updateStatusOrCollect
 * and isCollected match on category and id, and delete matches on type_id and id. Timestamps are
 * kept as strings of epoch milliseconds: add_time orders browsing and update_time orders
 * favourites.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.db.DatabaseHelper;
import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MaterialDao {

    /**
     * Skips the insert when exist finds a row with the same category, type_id and id, so calling
     * it twice leaves one row that keeps the first call's values.
     */
    public static void insert(Context context, Material data) {
        if (exist(context, data)) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.get(context);
        db.insert("material", null, makeValue(data));
        DatabaseHelper.close(db);
    }

    /**
     * Each element is checked with exist, which opens its own database handle, so materials
     * already stored are skipped rather than duplicated.
     */
    public static void insert(Context context, List<Material> list) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        for (Material data : list) {
            if (exist(context, data)) {
                continue;
            }
            db.insert("material", null, makeValue(data));
        }
        DatabaseHelper.close(db);
    }

    /**
     * Returns the materials of one category and type, oldest add_time first. The list is empty
     * when nothing matches, and null only if the query throws before the list is created. A
     * failure while parsing a later row ends the loop and returns the rows read so far.
     */
    public static ArrayList<Material> query(Context context, int category, int typeId) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        ArrayList<Material> list = null;
        try {
            cursor = db.query("material", null,
                    "category = ? and type_id = ?",
                    new String[]{String.valueOf(category), String.valueOf(typeId)}, null, null, "add_time ASC", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(parseCursor(context, cursor));
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return list;
    }

    /**
     * Favourites are rows whose collect column is 1, newest update_time first, so
     * updateStatusOrCollect moves an item to the top when it refreshes update_time.
     */
    public static ArrayList<Material> queryCollects(Context context, int category) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        ArrayList<Material> list = null;
        try {
            cursor = db.query("material", null,
                    "category = ? and collect = ?",
                    new String[]{String.valueOf(category), "1"}, null, null, "update_time desc", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(parseCursor(context, cursor));
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return list;
    }

    /**
     * typeId is not in the filter, so a collected row under any type with this category and id
     * gives true; errors give false.
     */
    public static boolean isCollected(Context context, int category, int id) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        try {
            cursor = db.query("material", null,
                    "category = ? and id = ? and collect = ?",
                    new String[]{String.valueOf(category), String.valueOf(id), "1"}, null, null, "update_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return false;
    }

    /**
     * If several rows share category and id, the loop keeps the last row's status, and with no row
     * the result is null. Because parseCursor remaps it, DOWNLOADING is never returned.
     */
    public static DownloadStatus queryStatus(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        DownloadStatus status = null;
        try {
            cursor = db.query("material", null,
                    "category = ? and id = ?",
                    new String[]{String.valueOf(data.category), String.valueOf(data.id)}, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    status = parseCursor(context, cursor).status;
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return status;
    }

    /**
     * Rewrites every column from makeValue, so update_time becomes now and add_time keeps
     * data.addTime unless it is 0. All rows with this category and id change, whatever their
     * type_id, and ret is the number of rows changed.
     */
    public static void update(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        int ret = db.update("material", makeValue(data),
                "category = ? and id = ?",
                new String[]{String.valueOf(data.category), String.valueOf(data.id)});
        DatabaseHelper.close(db);
        if (DebugLog.isDebug()) {
            DebugLog.debug("updateMaskMaterialStatusAndCollect", "ret : %d", ret);
        }
    }

    /**
     * Only status, collect and update_time change; the other columns, add_time included, keep
     * their stored values.
     */
    public static void updateStatusOrCollect(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        ContentValues values = new ContentValues();
        values.put("status", data.status.value());
        values.put("collect", data.collect);
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        int ret = db.update("material", values,
                "category = ? and id = ?",
                new String[]{String.valueOf(data.category), String.valueOf(data.id)});
        DatabaseHelper.close(db);
        if (DebugLog.isDebug()) {
            DebugLog.debug("updateMaskMaterialStatusAndCollect", "ret : %d", ret);
        }
    }

    /**
     * Setting add_time to now moves this row to the end of query's oldest-first order for its
     * category and type.
     */
    public static void updateAddTime(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        ContentValues values = new ContentValues();
        values.put("add_time", String.valueOf(System.currentTimeMillis()));
        db.update("material", values,
                "category = ? and type_id = ? and id = ?",
                new String[]{String.valueOf(data.category), String.valueOf(data.typeId), String.valueOf(data.id)});
        DatabaseHelper.close(db);
    }

    /**
     * Matches on type_id and id without category, so rows with this pair are removed in every
     * category.
     */
    public static void delete(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        db.delete("material",
                "type_id = ? and id = ?",
                new String[]{String.valueOf(data.typeId), String.valueOf(data.id)});
        DatabaseHelper.close(db);
    }

    /**
     * Any matching row counts as present; query errors are logged in debug builds and give false.
     */
    public static boolean exist(Context context, Material data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = db.query("material", null,
                    "category = ? and type_id = ? and id = ?",
                    new String[]{String.valueOf(data.category), String.valueOf(data.typeId), String.valueOf(data.id)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return isExist;
    }

    private static ContentValues makeValue(Material data) {
        ContentValues values = new ContentValues();
        values.put("category", data.category);
        values.put("type_id", data.typeId);
        values.put("id", data.id);
        values.put("name", data.name);
        values.put("icon_url", data.iconUrl);
        values.put("url", data.url);
        values.put("status", data.status.value());
        values.put("collect", data.collect);
        // An addTime of 0 means unset and is replaced by the current time. For example, addTime
        // 5000 is stored as "5000", while 0 is stored as the current milliseconds.
        values.put("add_time",
                String.valueOf(data.addTime != 0 ? data.addTime : System.currentTimeMillis()));
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Reads columns by position, from 0 category through 9 update_time, which works because the
     * queries pass null as the column list and so get the table's own order. Adding or reordering
     * table columns would shift these indexes.
     */
    private static Material parseCursor(Context context, Cursor cursor) {
        Material data = new Material();
        data.category = cursor.getInt(0);
        data.typeId = cursor.getInt(1);
        data.id = cursor.getInt(2);
        data.name = cursor.getString(3);
        data.iconUrl = cursor.getString(4);
        data.url = cursor.getString(5);
        data.status = DownloadStatus.valueOf(cursor.getInt(6));
        if (data.status.equals(DownloadStatus.DOWNLOADING)) {
            data.status = DownloadStatus.FAILED; // 库中残留的downloading状态复位为失败
        }
        data.collect = cursor.getInt(7);
        // Long.valueOf throws NumberFormatException on a null or non-numeric stored time; the
        // calling query methods catch it and stop reading.
        data.addTime = Long.valueOf(cursor.getString(8));
        data.updateTime = Long.valueOf(cursor.getString(9));
        return data;
    }

}
