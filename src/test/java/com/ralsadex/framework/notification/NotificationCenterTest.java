/*
 * Tests the NotificationCenter singleton through one String subscriber that appends each event to
 * received, tagging any event that arrives on a thread other than the main looper. The first test
 * subscribes twice, publishes a String and an Integer, unsubscribes, and publishes again; it
 * expects a single "a", so a repeated subscription delivers once and other event types are not
 * delivered. The second publishes from a worker thread and expects nothing until the main looper
 * is idled, then the untagged event.
 */
package com.ralsadex.framework.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final List<String> received = new ArrayList<>();
    private final Subscriber<String> subscriber = new Subscriber<String>() {
        @Override
        public void onEvent(String event) {
            received.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
        }
    };

    @Test
    public void subscribersGetOnlyTheEventsOfTheirTypeUntilTheyUnsubscribe() {
        NotificationCenter center = NotificationCenter.getInstance();
        center.subscribe(String.class, subscriber);
        center.subscribe(String.class, subscriber);
        center.publish("a");
        center.publish(1);
        center.unsubscribe(String.class, subscriber);
        center.publish("b");
        assertEquals("[a]", received.toString());
    }

    @Test
    public void eventsPublishedOffTheMainThreadAreDeliveredOnIt() throws Exception {
        NotificationCenter.getInstance().subscribe(String.class, subscriber);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().publish("c");
                }
            }, "worker");
            worker.start();
            worker.join();
            assertEquals(0, received.size());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[c]", received.toString());
        } finally {
            NotificationCenter.getInstance().unsubscribe(String.class, subscriber);
        }
    }
}
