/*
 * Singleton that admits ad requests, keeps at most one per key in a RequestPool, and runs their
 * tasks. handle first settles any clash with an existing request for the same key. It then sends
 * IMMEDIATE tasks to a cached thread pool, and all others, after their delay, to one background
 * thread whose priority queue orders them. Requests call back into handle to retry and into
 * removeRequest when done. Both methods are synchronized on the manager, so pool checks and
 * updates don't interleave.
 */
package loader.adver.request;

import android.os.Process;

import com.common.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestManager implements RequestHandler {

    private static final String LOG_TAG = "ultra_adsdk";
    public static final int REQUEST_THREADS = 1;
    public static final ExecutorService requestExecutor;
    private static ScheduledExecutorService scheduler;
    private static ExecutorService instantExecutor;
    private ExecutorService executor = requestExecutor;
    private RequestPool pool;

    /**
     * The holder class delays creating the singleton, and its pool, until the first getInstance
     * call, which every Request constructor makes.
     */
    private static class InstanceHolder {
        private static RequestManager INSTANCE = new RequestManager();
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);
        private String prefix;

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, so the first request thread is named RequestThread-1.
            return new PriorityThread(r, counter.getAndIncrement(), prefix);
        }
    }

    private static class PriorityThread extends Thread {
        public PriorityThread(Runnable target, int counter, String prefix) {
            super(target);
            setName(prefix + counter);
        }

        @Override
        public void run() {
            // Set inside run because Process.setThreadPriority with no thread id changes the
            // calling thread, so it must run on the new thread itself.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    private RequestManager() {
        pool = new RequestPool();
    }

    static {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        // Core and maximum size are both 1 and the queue is unbounded, so a single worker runs
        // tasks one at a time and the keep-alive never applies; PriorityBlockingQueue orders
        // waiting RequestTasks by their compareTo.
        requestExecutor = new ThreadPoolExecutor(
                REQUEST_THREADS,
                REQUEST_THREADS,
                0L,
                TimeUnit.SECONDS,
                queue,
                new NamedThreadFactory("RequestThread-")
        );
        // The scheduler only waits out the delay and forwards tasks; it does not run them itself.
        scheduler = Executors.newScheduledThreadPool(30);
        instantExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("InstantRequestThread-"));// immediate
    }

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public synchronized void handle(final Request request) {
        Request cacheRequest = getRequest(request.getKey());
        // Example: a new request finds a RUNNING entry stamped 30 s ago, so the new request is
        // dropped; at 90 s the old one is cancelled and the new one goes ahead. A timestamp never
        // refreshed stays 0 and always counts as older than 60 s.
        if (!isReplaceable(request, cacheRequest)) {
            if (cacheRequest.isRunning()) {
                if (System.currentTimeMillis() - cacheRequest.getTimestamp() > 60 * 1000) {

                    // cancel only sets a flag, so the old task keeps running, but dispatchResult
                    // will no longer retry it.
                    cacheRequest.cancel();
                    Logger.log(LOG_TAG, "广告位 key=" + request.getKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 请求超时=" + (System.currentTimeMillis() - cacheRequest.getTimestamp()));
                } else {
                    Logger.log(LOG_TAG, "广告位 key=" + cacheRequest.getKey() + ",cacheRequest.mSequence=" + cacheRequest.getSequence() + " 正在请求中," +
                            ",request.mSequence=" + request.getSequence() + "同一时刻不能再次请求 ");
                    return;
                }
            } else {
                // A cached request that isn't running is waiting or finished; cancelling it stops
                // its retries, though a task already queued still runs.
                cacheRequest.cancel();
                Logger.log(LOG_TAG, "广告位 key=" + request.getKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 ");
            }

        }
        if (request.getPriority() == Request.Priority.IMMEDIATE) {
            Logger.log(LOG_TAG, "广告位 key=" + request.getKey() + ",request.mSequence=" + request.getSequence() + " 请求立即执行 ");
            // Skips both the delay and the priority queue, so IMMEDIATE tasks can run alongside
            // the request thread.
            instantExecutor.execute(request.getTask()); // immediate
        } else {
            // getDelaySeconds is read now; for error code -1 the task is scheduled
            // Integer.MAX_VALUE seconds ahead.
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    executor.execute(request.getTask());
                }
            }, request.getDelaySeconds(), TimeUnit.SECONDS);// 配置的时间之后 执行 这个请求
        }
        Logger.log(LOG_TAG, "广告位 key=" + request.getKey() + ",request.mSequence=" + request.getSequence() + " 请求进入请求池 ");
        // Putting the request in the pool replaces any entry for the key, so later lookups and
        // removeRequest see this request.
        pool.put(request.getKey(), request);
    }

    private boolean isReplaceable(Request request, Request cacheRequest) {//判断请求池里的请求是否可以被替换

        return cacheRequest == null || cacheRequest.getSequence().equals(request.getSequence());//缓存池里没有请求,或者新老请求是一条
    }

    public RequestPool getPool() {
        return pool;
    }

    public Request getRequest(String key) {
        return pool.get(key);
    }

    public synchronized void removeRequest(Request request) {
        // Removes by key only while this request still holds the key, so a newer request stays.
        if (pool.get(request.getKey()) == request) {
            pool.remove(request.getKey());
        }
    }

}
