/*
 * Maps ad keys to their current Request and hands out request sequence numbers. Map access is
 * synchronized on the pool. put and remove ignore null or empty keys, and get returns null for
 * them.
 */
package loader.adver.request;

import android.text.TextUtils;

import com.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import loader.adver.ad.AdKey;

public class RequestPool {

    private final Map<String, Request> requests;
    private final AtomicInteger counter;

    {
        requests = new HashMap<>();
        counter = new AtomicInteger();
    }

    public synchronized void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (requests.containsKey(key)) {
            requests.remove(key);
        }
    }

    public synchronized Request get(String key) {
        if (TextUtils.isEmpty(key) || !requests.containsKey(key)) {
            return null;
        }
        return requests.get(key);
    }

    public synchronized void put(String key, Request request) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        requests.put(key, request);
    }

    public int nextSequence() {
        // The atomic increment gives each caller a distinct number; past Integer.MAX_VALUE the
        // value wraps to Integer.MIN_VALUE, which is reset to 1.
        int sequence = counter.incrementAndGet();
        if (sequence < 0) {
            sequence = 1;
            counter.set(1);
        }
        return sequence;
    }

    public synchronized Collection<Request> getRequests() {
        // Returns a copy, so callers can iterate it without holding the lock and without seeing
        // later changes.
        return new ArrayList<>(requests.values());
    }

    public synchronized void logPendingKeys() {
        for (Map.Entry<String, Request> entry : requests.entrySet()) {
            Logger.log("ultra_adsdk", "这时，队列中的任务key为 " + entry.getKey());
        }
    }

    public static boolean isKnownAdKey(String key) {
        // True only when the list from AdKey.newList contains this exact key.
        return AdKey.newList().contains(key);
    }
}
