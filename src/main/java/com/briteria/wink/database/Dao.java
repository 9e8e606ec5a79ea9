/*
 * A DAO is made by a DaoFactory on the shared Wink database; Wink uses exists, insertRow and
 * deleteRow.
 */
package com.briteria.wink.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the rows of one entity type, addressed by key.
 */
public interface Dao<K, V> {
    V readRow(Cursor cursor);

    ContentValues toValues(V value);

    boolean insertRow(SQLiteDatabase db, V value);

    boolean updateRow(SQLiteDatabase db, V value);

    /**
     * Lets Wink insert a resource row only once per key.
     */
    boolean exists(SQLiteDatabase db, K key);

    Set<K> loadKeys();

    Collection<V> loadAll();

    V findByKey(K key);

    void deleteRow(V value);

    void deleteAll(List<V> values);
}
