/*
 * Counts retry attempts for one request against a limit, which is two by default.
 */
package loader.adver.request;

import com.common.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重试策略
 */
public class RetryPolicy {
    private static final String LOG_TAG = "ultra_adsdk";
    /**
     * 默认重试次数
     */
    private static final int DEFAULT_RETRY_COUNT = 2;
    private long timestamp;
    /**
     * 最大重试次数
     */
    private int maxRetries;
    /**
     * 当前重试次数
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public RetryPolicy() {
        maxRetries = DEFAULT_RETRY_COUNT;
    }

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    /**
     * Each call uses up an attempt: with maxRetries 2 the calls return true, true, then false;
     * with 0 the first call already returns false.
     */
    public boolean shouldRetry() {
        int count = retryCount.incrementAndGet();
        Logger.log(LOG_TAG, "retry count=" + count);
        return count <= maxRetries;
    }
}
