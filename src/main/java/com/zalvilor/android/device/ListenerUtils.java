package com.zalvilor.android.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners that are registered at the moment, each once.
 */
public class ListenerUtils {

    /**
     * A listener that is told when it is registered and unregistered (a menu that opens and closes).
     */
    public interface Registrable {
        void onRegistered();

        void onUnregistered();
    }

    private static final List<Object> listeners = new ArrayList<>();

    public static void register(Object listener) {
        synchronized (ListenerUtils.class) {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        if (listener instanceof Registrable) {
            ((Registrable) listener).onRegistered();
        }
    }

    public static void unregister(Object listener) {
        boolean removed;
        synchronized (ListenerUtils.class) {
            removed = listeners.remove(listener);
        }
        if (removed && listener instanceof Registrable) {
            ((Registrable) listener).onUnregistered();
        }
    }
}
