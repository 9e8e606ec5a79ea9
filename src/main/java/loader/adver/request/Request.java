/*
 * Holds one ad request's key, priority, status, retry policy and task, and decides after each run
 * whether it is re-queued through RequestManager or dropped from the pool. A sequence number from
 * the shared pool, taken at construction, tells a new request for a key apart from a retry of the
 * same one. The task reports its outcome by setting the status and calling dispatchResult. An
 * error code of -1 cancels the request, so it is not retried.
 */
package loader.adver.request;

import com.common.log.Logger;

/**
 * 请求信息
 */
public class Request {
    private static final String LOG_TAG = "ultra_adsdk";
    private String key;
    private Priority priority = Priority.NORMAL;
    private RequestTask task;
    private long timestamp;
    /**
     * the current status of this request
     * SUCCESS, FAILURE, RUNNING, PAUSE
     */
    private Status status = Status.FAILURE;
    private long delaySeconds;
    /**
     * Boxed so RequestManager can compare it with equals; each construction gets a new number
     * until the pool counter wraps.
     */
    private Integer sequence;
    private RetryPolicy retryPolicy;
    private boolean cancelled;
    private int errorCode;

    public Request(String key) {
        this.key = key;
        // 为了区分开来后来的请求
        sequence = RequestManager.getInstance().getPool().nextSequence();
        // 默认重试两次
        retryPolicy = new RetryPolicy();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void refreshTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Works like the one-argument constructor but with a chosen retry limit; priority stays
     * NORMAL.
     */
    public Request(String key, int maxRetries) {
        this.key = key;
        sequence = RequestManager.getInstance().getPool().nextSequence();
        retryPolicy = new RetryPolicy(maxRetries);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // -1 marks a failure that must not be retried, because cancel() makes dispatchResult
        // remove the request rather than re-queue it.
        if (errorCode == -1) {
            cancel();
        }
    }

    public String getKey() {
        return key;
    }

    public Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public Integer getSequence() {
        return sequence;
    }

    public long getDelaySeconds() {
        // Only -1 gives a delay, Integer.MAX_VALUE seconds, so that task is in effect never
        // started; every other code gives 0, so the task is queued at once.
        long retryTime = 0;
        switch (errorCode) {
            case -1:
                retryTime = Integer.MAX_VALUE;
                break;
            case 0:
                retryTime = 0;
                break;
            case 1:
                retryTime = 0;
                break;
            case 2:
                retryTime = 0;
                break;
            case 3:
                retryTime = 0;
            default:
                retryTime = 0;
                break;
        }
        // Stored so toString shows the last computed delay.
        delaySeconds = retryTime;
        Logger.log(LOG_TAG, "广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求等待執行時間= " + delaySeconds);
        return delaySeconds;
    }

    public void dispatchResult() {
        // RUNNING matches neither branch, so nothing happens for a request still in flight.
        if (status == Status.FAILURE || status == Status.PAUSE) {
            // shouldRetry counts this call as an attempt, so with the default limit of 2 the third
            // failure removes the request.
            if (retryPolicy.shouldRetry() && !cancelled) {
                // Dropping to LOW lets waiting NORMAL and higher tasks in the single-thread queue
                // run before this retry.
                setPriority(Priority.LOW);
                Logger.log(LOG_TAG, "广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求需要重试，重新入队");
                // Handing in the same object keeps its sequence, so RequestManager treats the pool
                // entry as replaceable and schedules the task again.
                RequestManager.getInstance().handle(this);
            } else {
                RequestManager.getInstance().removeRequest(this);
            }
        } else if (status == Status.SUCCESS) {
            RequestManager.getInstance().removeRequest(this);
        }
    }

    public RequestTask getTask() {
        return task;
    }

    public void setTask(RequestTask task) {
        // The back-link must exist before the task runs, because run, finish and comparePriority
        // all read task.request.
        this.task = task;
        this.task.request = this;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public enum Status {
        SUCCESS, FAILURE, RUNNING, PAUSE
    }

    @Override
    public String toString() {
        return "Request{" +
                "priority=" + priority +
                ", task=" + task +
                ", result=" + status +
                ", failedPeriodic=" + delaySeconds +
                '}';
    }

    public synchronized boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
