/*
 * Keeps the material types of each category in the SQLite table "material_type", keyed by category
 * and id, with the same pattern as the material table: open from DatabaseHelper, run one
 * statement, then hand the database to DatabaseHelper.close. insert adds rows without calling
 * exist, so inserting the same type again adds another row unless the table's schema rejects it.
 * query returns a category's types in ascending id order, and parseCursor maps each row back to a
 * Type by column position.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.db.DatabaseHelper;
import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TypeDao {

    /**
     * No transaction wraps the loop, so if an exception ends it, the rows already inserted stay.
     */
    public static void insert(Context context, ArrayList<Type> list) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            for (Type data : list) {
                db.insert("material_type", null, makeValue(data));
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Removes every type of the category at once; errors are logged in debug builds and otherwise
     * ignored.
     */
    public static void delete(Context context, int category) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            db.delete("material_type",
                    "category = ?",
                    new String[]{String.valueOf(category)});
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        DatabaseHelper.close(db);
    }

    /**
     * Only update_time is set to now, for the row with this category and id.
     */
    public static void updateAddTime(Context context, Type data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        ContentValues values = new ContentValues();
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        db.update("material_type", values,
                "category = ? and id = ?",
                new String[]{String.valueOf(data.category), String.valueOf(data.id)});
        DatabaseHelper.close(db);
    }

    /**
     * Returns an empty list when nothing matches, and null only if the query throws before the
     * list exists.
     */
    public static List<Type> query(Context context, int category) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        Cursor cursor = null;
        List<Type> list = null;
        try {
            cursor = db.query("material_type", null,
                    "category = ?",
                    new String[]{String.valueOf(category)}, null, null, "id ASC", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(parseCursor(cursor));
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
     * Any row with the same category and id counts; a failed query gives false.
     */
    public static boolean exist(Context context, Type data) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = db.query("material_type", null,
                    "category = ? and id = ?",
                    new String[]{String.valueOf(data.category), String.valueOf(data.id)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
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
        return isExist;
    }

    /**
     * clickIcon is stored as icon_selected and unClickIcon as icon_unselect. update_time is always
     * the current time and is never taken from data.
     */
    private static ContentValues makeValue(Type data) {
        ContentValues values = new ContentValues();
        values.put("category", data.category);
        values.put("id", data.id);
        values.put("name", data.name);
        values.put("icon_selected", data.clickIcon);
        values.put("icon_unselect", data.unClickIcon);
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Positions 0 to 5 must be category, id, name, icon_selected, icon_unselect and update_time in
     * the table's order, since query asks for all columns. A null or non-numeric update_time makes
     * Long.valueOf throw, which query catches.
     */
    private static Type parseCursor(Cursor cursor) {
        Type data = new Type();
        data.category = cursor.getInt(0);
        data.id = cursor.getInt(1);
        data.name = cursor.getString(2);
        data.clickIcon = cursor.getString(3);
        data.unClickIcon = cursor.getString(4);
        data.updateTime = Long.valueOf(cursor.getString(5));
        return data;
    }

}
