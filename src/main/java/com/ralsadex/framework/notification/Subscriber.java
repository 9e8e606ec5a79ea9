package com.ralsadex.framework.notification;

/**
 * Receives the events published to the type it is subscribed to.
 */
public interface Subscriber<T> {

    void onEvent(T event);
}
