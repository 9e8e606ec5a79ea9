/*
 * Keeps UrlResource rows in the SQLite table "simples", with the string key as the lookup key. The
 * factory creates the table; readRow() and toValues() convert between rows and objects. Inserts
 * record the new row id on the object. Updates match on row id when one is known, and on key
 * otherwise. loadAll() reads every row, runs onRowLoaded() on each, and deletes the rows whose
 * loading threw, after the cursor is closed.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.annotation.DaoInfo;
import com.briteria.wink.database.AbstractDao;
import com.briteria.wink.database.Dao;
import com.briteria.wink.database.DaoConfig;
import com.briteria.wink.database.DaoFactory;
import com.briteria.wink.util.CloseUtils;
import com.briteria.wink.util.EmptyUtils;
import com.briteria.wink.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleResourceDao extends AbstractDao<String, UrlResource> {

    /**
     * onInit, onUpgrade and onOpen do nothing, so a version upgrade leaves the table as it is.
     */
    @DaoInfo(name = "Simple URL Resource", table = "simples", entity = UrlResource.class)
    public static class Factory implements DaoFactory<String, UrlResource> {

        public Factory() {
        }

        @Override
        public Dao<String, UrlResource> create(Context context, DaoConfig config) {
            return new SimpleResourceDao(context);
        }

        @Override
        public void onInit() {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Key has no unique constraint, so more than one row can share a key. IF NOT EXISTS
            // makes repeated creation harmless.
            db.execSQL("CREATE TABLE IF NOT EXISTS simples (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " key TEXT, title TEXT, url TEXT, mime TEXT, ext TEXT)");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }
    }

    private SimpleResourceDao(Context context) {
        super(context);
    }

    @Override
    public UrlResource readRow(Cursor cursor) {
        UrlResource r = new UrlResource();
        // Column 0 is _id, the first column of the table, so this only holds for cursors that
        // select every column in table order, as SELECT * does.
        r.setRowId(cursor.getInt(0));
        r.key = cursor.getString(cursor.getColumnIndex("key"));
        r.title = cursor.getString(cursor.getColumnIndex("title"));
        r.url = cursor.getString(cursor.getColumnIndex("url"));
        r.mimeType = cursor.getString(cursor.getColumnIndex("mime"));
        r.extension = cursor.getString(cursor.getColumnIndex("ext"));
        return r;
    }

    @Override
    public ContentValues toValues(UrlResource s) {
        ContentValues values = new ContentValues();
        values.put("key", s.key);
        values.put("title", s.title);
        values.put("url", s.url);
        values.put("mime", s.mimeType);
        values.put("ext", s.extension);
        return values;
    }

    @Override
    public boolean insertRow(SQLiteDatabase db, UrlResource item) {
        // db.insert returns -1 on failure, so the row id is only stored after a successful insert.
        long row = db.insert("simples", null, toValues(item));
        if (row != -1) {
            item.setRowId((int) row);
        }
        return (row != -1);
    }

    @Override
    public boolean updateRow(SQLiteDatabase db, UrlResource item) {
        String where;
        String[] whereArgs;
        // A row id of 0 or less means the object was never inserted or loaded, so the row is found
        // by key instead.
        if (item.getRowId() > 0) {
            where = "_id=?";
            whereArgs = new String[]{String.valueOf(item.getRowId())};
        } else {
            where = "key=?";
            whereArgs = new String[]{(item.getKey())};
        }
        final ContentValues values = toValues(item);
        // Key is dropped from the values, so an update never changes a row's key; when matching by
        // key, every row with that key is updated.
        values.remove("key");
        final int count = db.update("simples", values, where, whereArgs);
        return (count > 0);
    }

    @Override
    public boolean exists(SQLiteDatabase db, String key) {
        boolean exist = false;
        // Passing null columns selects every column; moving to the first row is enough to decide
        // existence.
        final Cursor result = db.query("simples", null, "key=?", new String[]{key}, null, null, null);
        try {
            if (result != null) {
                if (result.moveToNext()) {
                    exist = (result.getCount() > 0);
                }
            }
        } finally {
            CloseUtils.closeQuietly(result);
        }
        return exist;
    }

    /**
     * Returns null, not an empty set, when the table has no rows or the query returns no cursor.
     */
    @Override
    public Set<String> loadKeys() {
        final Cursor result = readableDatabase().query("simples", new String[]{"key"}, null, null, null, null, null);
        Set<String> keys = null;
        try {
            if (result != null) {
                if (result.getCount() > 0) {
                    keys = new HashSet<String>(result.getCount());
                    while (result.moveToNext()) {
                        String key = result.getString(0);
                        keys.add(key);
                    }
                }
            }
        } finally {
            CloseUtils.closeQuietly(result);
        }
        return keys;
    }

    /**
     * Returns null when there are no rows. Rows whose onRowLoaded() throws are logged, left out of
     * the result, and deleted by key.
     */
    @Override
    public Collection<UrlResource> loadAll() {
        final SQLiteDatabase db = readableDatabase();
        List<UrlResource> results = null;
        final Cursor result = db.rawQuery("SELECT * FROM simples", null);
        List<UrlResource> errors = null;
        try {
            if (result != null) {
                if (result.moveToNext()) {
                    results = new ArrayList<UrlResource>(result.getCount());
                    do {
                        final UrlResource r = readRow(result);
                        try {
                            onRowLoaded(r);
                            results.add(r);
                        } catch (Exception e) {
                            LogUtils.e(e);
                            if (errors == null) {
                                errors = new ArrayList<UrlResource>();
                            }
                            errors.add(r);
                        }
                    } while (result.moveToNext());
                }
            }
        } finally {
            CloseUtils.closeQuietly(result);
        }
        // rows that failed to load are removed
        if (errors != null) {
            deleteAll(errors);
        }
        return results;
    }

    /**
     * Returns the first matching row, or null when none matches.
     */
    @Override
    public UrlResource findByKey(String key) {
        UrlResource dr = null;
        final Cursor cursor = readableDatabase().rawQuery("SELECT * FROM simples where key=?", new String[]{key});
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    dr = readRow(cursor);
                }
            }
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return dr;
    }

    @Override
    public void deleteRow(UrlResource item) {
        // Deletes by key, so every row sharing this item's key goes too.
        writableDatabase().delete("simples", "key=?", new String[]{item.getKey()});
    }

    @Override
    public void deleteAll(final List<UrlResource> items) {
        if (EmptyUtils.isEmpty(items)) {
            return;
        }
        // A single item is deleted without a transaction. Larger lists run in one transaction,
        // which rolls back if any delete throws, and reuse one argument array.
        if (items.size() == 1) {
            deleteRow(items.get(0));
        } else {
            final String[] whereValues = new String[1];
            final SQLiteDatabase database = writableDatabase();
            database.beginTransaction();
            try {
                for (UrlResource record : items) {
                    whereValues[0] = record.getKey();
                    database.delete("simples", "key=?", whereValues);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
