/*
 * Base class for the work a Request runs. run marks the request RUNNING and calls doWork. It then
 * blocks for up to three minutes until onSuccess or onFailure counts the latch down, which keeps
 * the single request thread busy until the result arrives. finish sets the final status and lets
 * the request decide whether to retry. The latch is renewed after each run, so a retried request
 * can reuse the same task.
 */
package loader.adver.request;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class RequestTask implements Comparable, Runnable {

    @NonNull
    public Request request;
    private CountDownLatch latch;

    {
        latch = new CountDownLatch(1);
    }

    @Override
    public int compareTo(@NonNull Object that) {
        // The cast is unchecked, so only RequestTasks may share the priority queue.
        return this.comparePriority((RequestTask) that);
    }

    @Override
    public void run() {
        request.setStatus(Request.Status.RUNNING);
        doWork();
        try {
            // If neither callback arrives within three minutes, run returns anyway with the status
            // still RUNNING.
            if (latch != null) latch.await(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        resetLatch();
    }

    protected abstract void doWork();

    // 标记任务成功并分发结果
    public void onSuccess() {
        finish(true);
    }

    // 记录错误码，标记任务失败并分发结果
    public void onFailure(int errorCode) {
        request.setErrorCode(errorCode);
        finish(false);
    }

    public int comparePriority(@NonNull RequestTask o) {
        Request.Priority priority = this.request.getPriority();
        Request.Priority otherPriority = o.request.getPriority();
        // 优先级相同情况下按请求序列
        return priority == otherPriority ? this.request.getSequence() - o.request.getSequence() : otherPriority.ordinal() - priority.ordinal();
    }

    private void resetLatch() {
        latch = new CountDownLatch(1);
    }

    private void finish(boolean success) {
        synchronized (this) {

            if (latch != null) {
                request.setStatus(success ? Request.Status.SUCCESS : Request.Status.FAILURE);// 根据结果设置状态
                latch.countDown();
                request.dispatchResult();//任务报告 是要放到 countDown 后面
            }
        }
    }
}
