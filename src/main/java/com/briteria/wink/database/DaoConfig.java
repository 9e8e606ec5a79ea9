/*
 * SQLiteOpenHelper that hands each database lifecycle event on to every registered factory in list
 * order.
 */
package com.briteria.wink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The Wink database ("wink.db") that the DAOs made by the registered factories share; the
 * factories create, upgrade and open their tables.
 */
public class DaoConfig extends SQLiteOpenHelper {
    /**
     * Read by AbstractDao's constructor, so DAOs must be built after open has set it.
     */
    static DaoConfig current;
    private final List<DaoFactory<?, ?>> factories;

    private DaoConfig(Context context, List<DaoFactory<?, ?>> factories) {
        // Version 1, so onUpgrade runs only after this number is raised.
        super(context, "wink.db", null, 1);
        this.factories = factories;
    }

    public static synchronized DaoConfig open(Context context, List<DaoFactory<?, ?>> factories) {
        if (current != null) {
            // Closes the helper from an earlier open before replacing it.
            current.close();
        }
        current = new DaoConfig(context, factories);
        for (DaoFactory<?, ?> factory : factories) {
            // onInit runs right away; onCreate and onOpen wait for the first getReadableDatabase
            // or getWritableDatabase call.
            factory.onInit();
        }
        return current;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DaoFactory<?, ?> factory : factories) {
            factory.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DaoFactory<?, ?> factory : factories) {
            factory.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        for (DaoFactory<?, ?> factory : factories) {
            factory.onOpen(db);
        }
    }
}
