/*
 * Stores one row per pack in SQLite and maps it to and from StrickerProduct, with static query,
 * insert and update calls that each open the shared database, do their work and close it again.
 * open and close are synchronized and keep a use count, so the connection stays open while calls
 * overlap and the last one to finish closes it. Only the table's columns are stored; the pack's
 * other fields are not kept here.
 */
package com.zalvilor.android.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.log.NLog;
import com.zalvilor.android.store.bean.StrickerProduct;

/**
 * The user's store packs (bought or unlocked, and whether installed), one row per product id in the
 * "product" table of store.db. Same shared-connection and use-count scheme as DatabaseHelper.
 */
public class StickerProductDao extends SQLiteOpenHelper {
    private static final String TABLE = "product";
    /**
     * The one connection all calls share; null while no call holds it.
     */
    private static SQLiteDatabase db;
    /**
     * How many calls hold db: open, open, close leaves 1 and keeps it open; the next close reaches
     * 0 and closes it.
     */
    private static int dbOpenCount;

    private StickerProductDao(Context context) {
        super(context, "store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which is what lets insert replace a row of the same id.
        db.execSQL("create table " + TABLE +
                "(id integer primary key" +
                ",name text" +
                ",pay_type integer" +
                ",gp_product_id text" +
                ",zip_url text" +
                ",status integer" +
                ",download_status integer" +
                ",account_id text" +
                ",order_id text" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The product's row, null when there is none. */
    public static StrickerProduct query(Context context, int id) {
        SQLiteDatabase db = open(context);
        Cursor cursor = null;
        try {
            // The id is bound as an argument rather than pasted into the SQL.
            cursor = db.query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                StrickerProduct product = new StrickerProduct();
                // Fields outside the table, such as materials and description, stay at their
                // defaults.
                product.id = cursor.getInt(cursor.getColumnIndex("id"));
                product.name = cursor.getString(cursor.getColumnIndex("name"));
                product.payType = cursor.getInt(cursor.getColumnIndex("pay_type"));
                product.gpProductId = cursor.getString(cursor.getColumnIndex("gp_product_id"));
                product.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                product.status = cursor.getInt(cursor.getColumnIndex("status"));
                product.downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                product.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                product.orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                return product;
            }
        } catch (Exception e) {
            if (NLog.isDebug()) {
                NLog.printStackTrace(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing in finally gives back the use count even when the read fails.
            close(db);
        }
        return null;
    }

    /** Writes the product's row, replacing one of the same id. */
    public static void insert(Context context, StrickerProduct product) {
        SQLiteDatabase db = open(context);
        db.insertWithOnConflict(TABLE, null, values(product), SQLiteDatabase.CONFLICT_REPLACE);
        close(db);
    }

    public static void update(Context context, StrickerProduct product) {
        SQLiteDatabase db = open(context);
        // Changes nothing when no row has this id; insert is the call that creates one.
        db.update(TABLE, values(product), "id = ?", new String[]{String.valueOf(product.id)});
        close(db);
    }

    private static ContentValues values(StrickerProduct product) {
        ContentValues values = new ContentValues();
        // The same columns insert and update write, keyed by id.
        values.put("id", product.id);
        values.put("name", product.name);
        values.put("pay_type", product.payType);
        values.put("gp_product_id", product.gpProductId);
        values.put("zip_url", product.zipUrl);
        values.put("status", product.status);
        values.put("download_status", product.downloadStatus);
        values.put("account_id", product.accountId);
        values.put("order_id", product.orderId);
        return values;
    }

    private static synchronized SQLiteDatabase open(Context context) {
        dbOpenCount++;
        if (db == null) {
            // A fresh connection restarts the count at 1, dropping any count left from before.
            dbOpenCount = 1;
            // The application context keeps the shared helper from holding on to an activity.
            db = new StickerProductDao(context.getApplicationContext()).getWritableDatabase();
        }
        return db;
    }

    private static synchronized void close(SQLiteDatabase sqldb) {
        if (--dbOpenCount <= 0) {
            dbOpenCount = 0;
            sqldb.close();
            // Clearing db makes the next open build a new connection instead of returning a closed
            // one.
            db = null;
        }
    }
}
