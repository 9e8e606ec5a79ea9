/*
 * Shares one writable SQLite handle to a database of material types and materials, both stored per
 * category. get returns the shared handle and counts callers; close lowers the count and closes
 * the handle only when the count reaches zero, so each get needs exactly one matching close. clear
 * closes the handle at once, whatever the count is. A schema version change replaces both tables,
 * and their rows are lost.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "material_3.0.db";

    public static final String DATABASE_MATERIAL_TYPE = "material_type";
    public static final String DATABASE_MATERIAL = "material";

    private static final int DATABASE_VERSION = 5;
    /**
     * Shared handle. It is null until the first get, and null again after the last close or a
     * clear.
     */
    private static volatile SQLiteDatabase db;
    /**
     * Number of get calls not yet matched by a close. It is changed only inside the synchronized
     * get and close.
     */
    private static int dbOpenCount = 0;

    public static void clear() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private static DatabaseHelper getDatabaseHelper(Context context, String dbName) {
        return new DatabaseHelper(context, dbName);
    }

    /**
     * Example: two callers call get, so the count is 2. The first close drops it to 1 and leaves
     * the handle open.
     */
    public synchronized static SQLiteDatabase get(Context context) {
        dbOpenCount++;
        if (db == null) {
            // Opening a fresh handle resets the count to 1, which discards any count left over
            // from an earlier clear.
            dbOpenCount = 1;
            db = getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();;
        }
        return db;
    }

    public synchronized static void close(SQLiteDatabase sqldb) {
        dbOpenCount--;
        // 所有DAO对象都关闭数据库后，才真正关闭
        if(dbOpenCount <= 0) {
            dbOpenCount = 0;
            if (sqldb != null) {
                sqldb.close();
                // Nulling the field makes the next get reopen the database file.
                db = null;
            }
        }
    }

    private DatabaseHelper(Context context, String dbName) {
        // A null cursor factory selects the default cursors, and DATABASE_VERSION decides whether
        // onCreate or onUpgrade runs.
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTypeTable(db);
        createMaterialTable(db);
    }

    /**
     * Any version change, from any older version, drops both tables and recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级版本，需删除表，重新创建
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MATERIAL_TYPE);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MATERIAL);
        createTypeTable(db);
        createMaterialTable(db);
    }

    private void createTypeTable(SQLiteDatabase db) {
        // The composite key (category, id) lets the same id appear under different categories.
        // Inserting a pair that already exists fails.
        db.execSQL("create table " + DATABASE_MATERIAL_TYPE +
                "(category integer" +
                ",id integer" +
                ",name text" +
                ",icon_selected text" +
                ",icon_unselect text" +
                ",update_time text" +
                ",PRIMARY KEY(category, id)" +
                ")"
        );
    }

    private void createMaterialTable(SQLiteDatabase db) {
        // With the key (category, type_id, id), an id is unique only within its category and type.
        db.execSQL("create table " + DATABASE_MATERIAL +
                "(category integer" +
                ",type_id integer" +
                ",id integer" +
                ",name text" +
                ",icon_url text" +
                ",url text" +
                ",status int" +
                ",collect int" +
                ",add_time text" +
                ",update_time text" +
                ",PRIMARY KEY(category, type_id, id)" +
                ")"
        );
    }
}
