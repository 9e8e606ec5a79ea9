package com.briteria.wink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Makes a DAO and takes part in the Wink database's life: its table is created, upgraded and
 * opened through these hooks. Declared in the manifest as application meta-data with the value
 * "wink".
 */
public interface DaoFactory<K, V> {
    Dao<K, V> create(Context context, DaoConfig config);

    void onInit();

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void onCreate(SQLiteDatabase db);

    void onOpen(SQLiteDatabase db);
}
