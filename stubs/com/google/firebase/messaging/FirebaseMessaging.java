package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Firebase's FirebaseMessaging: keeps the topics this process is subscribed to. */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Topics are only recorded here. Firebase also subscribes with its servers.
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
