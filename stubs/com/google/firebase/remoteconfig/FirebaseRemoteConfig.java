package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. fetch reads the parameters (a JSON object of names to values) from
 * {@code <firebase.remoteconfig.url>/firebase/remoteconfig.json}, or fails when that system property is unset;
 * a fetch younger than the cache expiry is not repeated. activateFetched() makes the fetched values the ones
 * the getters read; a missing parameter reads as "", false, 0 or an empty array.
 */
public class FirebaseRemoteConfig {

    public static final String URL_PROPERTY = "firebase.remoteconfig.url";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchMillis;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, whose fetch works in the background, this stub reads the URL on the calling
     * thread. It returns a Task that is already complete, so the caller waits for the network read
     * to finish.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (lastFetchMillis > 0 && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000) {
            source.setResult(null);
            return source.getTask();
        }
        String base = System.getProperty(URL_PROPERTY);
        try {
            if (base == null) {
                throw new IllegalStateException("no Remote Config backend: " + URL_PROPERTY + " is unset");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/firebase/remoteconfig.json").openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                fetched = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } finally {
                connection.disconnect();
            }
            lastFetchMillis = System.currentTimeMillis();
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** activateFetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public byte[] getByteArray(String key) {
        return getString(key).getBytes();
    }
}
