package com.zalvilor.android.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners that are registered at the moment, each once.
 */
public class ListenerUtils {

    private static final List<Object> listeners = new ArrayList<>();

    public static synchronized void register(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }
}
