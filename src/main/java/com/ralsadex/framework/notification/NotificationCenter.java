/*
 * Delivers events to the subscribers registered for the event's exact runtime class, on the main
 * thread. The lists live in one map guarded by the instance lock; a publish from another thread
 * posts itself to the main looper, and on the main thread it copies the matching list under the
 * lock and calls each subscriber outside it, in subscription order.
 */
package com.ralsadex.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. An event goes to the subscribers of its exact class, on the main thread:
 * at once when published there, else posted to it.
 */
public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void subscribe(Class<T> type, Subscriber<? super T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(type, list);
        }
        // A subscriber added twice for the same type stays in the list once, so it gets each event
        // once.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized <T> void unsubscribe(Class<T> type, Subscriber<? super T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    publish(event);
                }
            });
            return;
        }
        List<Subscriber<?>> list;
        synchronized (this) {
            // Only the event's runtime class is looked up, so a subscriber to a superclass or
            // interface gets nothing for a subclass event.
            List<Subscriber<?>> registered = subscribers.get(event.getClass());
            if (registered == null) {
                return;
            }
            // The copy lets a subscriber subscribe or unsubscribe from inside onEvent without a
            // ConcurrentModificationException, and delivery runs without holding the lock.
            list = new ArrayList<>(registered);
        }
        for (Subscriber<?> subscriber : list) {
            deliver(subscriber, event);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Subscriber<T> subscriber, Object event) {
        subscriber.onEvent((T) event);
    }
}
