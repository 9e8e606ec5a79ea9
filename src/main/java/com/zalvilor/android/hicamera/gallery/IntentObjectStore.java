/*
 * Passes objects between activities by keeping them in a process-wide map and putting only a short
 * string key into the Intent extras. putObject stores the object and writes its key; getObject
 * reads the key back and removes the entry, so each stored object can be fetched once. Both sides
 * must be in the same process, since the map lives only in memory.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

public class IntentObjectStore {

    private static IntentObjectStore instance = null;
    public HashMap<String, Object> values = new HashMap<String, Object>();

    private IntentObjectStore() {
    }

    public synchronized static IntentObjectStore getInstance() {
        if (instance == null) {
            instance = new IntentObjectStore();
        }
        return instance;
    }

    public void putObject(String key, Object obj, Intent intent) {
        intent.putExtra(key, getInstance().store(obj));
    }

    public Object getObject(String key, Intent intent) {
        if (intent == null) {
            return null;
        }
        String id = intent.getStringExtra(key);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Because the entry is removed, a second getObject with the same intent returns null.
        return getInstance().remove(id);
    }

    // Stores the object under the first free numeric key and returns that key
    public String store(Object value) {
        String key;
        synchronized (this) {
            int count = 0;
            // Keys are scanned from "0" upward: with "0" and "2" taken, the new key is "1", and a
            // removed key is reused by the next store.
            while (true) {
                key = Integer.toString(count);
                if (values.containsKey(key)) {
                    count++;
                } else {
                    break;
                }
            }
            values.put(key, value);
            return key;
        }
    }

    public Object remove(String key) {
        synchronized (this) {
            if (values.containsKey(key)) {
                return values.remove(key);
            }
            return null;
        }
    }
}
