package com.briteria.wink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A DAO on the Wink database.
 */
public abstract class AbstractDao<K, V> implements Dao<K, V> {
    private final DaoConfig config;

    protected AbstractDao(Context context) {
        this.config = DaoConfig.current;
    }

    public SQLiteDatabase readableDatabase() {
        return config.getReadableDatabase();
    }

    public SQLiteDatabase writableDatabase() {
        return config.getWritableDatabase();
    }

    /**
     * Called for each row loadAll reads; a row whose call throws is dropped and deleted.
     */
    protected void onRowLoaded(V value) throws Exception {
    }
}
