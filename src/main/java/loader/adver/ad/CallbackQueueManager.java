/*
 * Holds one FIFO queue of AdInfo per key name, so queued entries are handed out in arrival order.
 * One eagerly created instance owns a HashMap of LinkedList queues. Every method locks that
 * instance, so the unsynchronized map and lists are only touched under the lock.
 */
package loader.adver.ad;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 回调队列管理器
 *
 */
public class CallbackQueueManager {

    private static final String TAG = "ultra_adsdk";

    private HashMap<String, Queue<AdInfo>> queues;
    private static CallbackQueueManager instance = new CallbackQueueManager();

    private CallbackQueueManager() {
        queues = new HashMap<>();
    }

    public static CallbackQueueManager getInstance() {
        return instance;
    }

    /**
     * 将回调添加到对应的队列
     */
    public void enqueue(String keyName, AdInfo callback) {
        synchronized (this) {
            // Missing queues are created on demand, here and in all three readers, so even a read
            // of an unknown key leaves an empty queue in the map.
            Queue<AdInfo> queue = queues.get(keyName);
            if (queue == null) {
                queue = new LinkedList<>();
                queues.put(keyName, queue);
            }
            if (queue != null) {
                queue.offer(callback);
            }
        }
    }


    public AdInfo peekCallback(String keyName) {
        synchronized (this) {
            Queue<AdInfo> queue = queues.get(keyName);
            if (queue == null) {
                queue = new LinkedList<>();
                queues.put(keyName, queue);
            }
            // Returns the head without removing it, or null when the queue is empty. A null AdInfo
            // offered earlier also reads back as null, because LinkedList accepts null.
            return queue.peek();
        }
    }


    /**
     * 从队列中获取key对应的队列头位置的callback
     */
    public AdInfo pollCallback(String keyName) {
        synchronized (this) {
            Queue<AdInfo> queue = queues.get(keyName);
            if (queue == null) {
                queue = new LinkedList<>();
                queues.put(keyName, queue);
            }

            return queue.poll();
        }
    }

    public int queueSize(String keyName) {
        synchronized (this) {
            Queue<AdInfo> queue = queues.get(keyName);
            if (queue == null) {
                queue = new LinkedList<>();
                queues.put(keyName, queue);
            }

            return queue.size();
        }
    }


}
