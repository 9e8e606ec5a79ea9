/*
 * Keeps named HandlerThreads in a process-wide singleton map, so callers can start a background
 * looper once and then post work to it by name. createLooper starts a thread and registers it. The
 * post methods look the thread up and return false when it is absent or dead. quitLooper and
 * quitAllLoopers stop threads and unregister them. Each thread builds one Handler on its own
 * looper, and BlockingTask lets a caller block until a posted Runnable has run.
 */
package com.zalvilor.android.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Looper线程管理器
 */
public class LooperCenter {

  private static final String TAG = "LooperCenter";
  /**
   * IO线程的名字
   */
  public static final String IO_LOOPER_NAME = "io";
  /**
   * TIMER线程的名字
   */
  public static final String TIMER_LOOPER_NAME = "timer";

  /**
   * Cleared only while quitAllLoopers runs, so createLooper refuses threads that the copied name
   * list would miss.
   */
  private volatile boolean looperCreationAllowed = true;
  private Map<String, HandlerThread> threads = new HashMap<>(10);

  private static class SingletonHolder {

    /**
     * The holder class defers building the instance until getInstance first runs, and class
     * initialization makes that happen once.
     */
    private static LooperCenter INSTANCE = new LooperCenter();
  }

  /**
   * 单例模式
   */
  private LooperCenter() {
  }

  public static LooperCenter getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * 获取looper
   *
   * @param name looper名字
   */
  public Looper getLooper(String name) {
    HandlerThread ht = threads.get(name);
    // Unlike obtainLooper, this never creates a thread, and a registered thread that has finished
    // yields null.
    if (ht == null || !ht.isAlive()) {
      return null;
    }
    return ht.getLooper();
  }

  public Looper obtainLooper(String name) {
    HandlerThread ht = threads.get(name);
    // Creates the thread on first request; HandlerThread.getLooper then blocks until the new
    // thread has prepared its looper.
    if (ht == null) {
      ht = createLooper(name, null);
    }
    return ht.getLooper();
  }

  /**
   * 压入任务
   */
  public boolean post(String name, Runnable r) {
    HandlerThread ht = threads.get(name);
    if (ht == null || !ht.isAlive()) {
      return false;
    }
    // The cast holds because createLooper registers only LooperThread instances.
    Handler handler = ((LooperThread) ht).getHandler();
    if (handler == null) {
      return false;
    }
    return handler.post(r);
  }

  /**
   * 压入延时任务
   */
  public boolean postDelayed(String name, Runnable r, long delay) {
    HandlerThread ht = threads.get(name);
    if (ht == null || !ht.isAlive()) {
      return false;
    }
    Handler handler = ((LooperThread) ht).getHandler();
    if (handler == null) {
      return false;
    }
    return handler.postDelayed(r, delay);
  }

  /**
   * 压入任务并等待执行完毕返回
   */
  public boolean postAndWait(String name, Runnable r) {
    HandlerThread ht = threads.get(name);
    if (ht == null || !ht.isAlive()) {
      return false;
    }
    Handler handler = ((LooperThread) ht).getHandler();
    if (handler == null) {
      return false;
    }
    // Wrapping the runnable gives the caller a finished flag and a monitor to wait on until it has
    // run on the looper thread.
    BlockingTask task = new BlockingTask(r);
    handler.post(task);
    task.awaitFinished();
    return true;
  }

  /**
   * 创建Looper
   *
   * @param name looper名字
   * @param onPrepared looper创建完毕回调
   */
  public synchronized HandlerThread createLooper(String name, Runnable onPrepared) {
    if (!looperCreationAllowed) {
      DebugLog.e(TAG, "not allow create looper");
      return null;
    }
    HandlerThread ht = threads.get(name);
    // A duplicate name returns the existing thread, and the new onPrepared callback is never run.
    if (ht != null) {
      DebugLog.e(TAG, "the looper(name = %s) exists", name);
      return ht;
    }
    ht = new LooperThread(name, onPrepared);
    threads.put(name, ht);
    ht.start();
    return ht;
  }

  /**
   * 销毁looper
   *
   * @param name looper的名字
   */
  public synchronized void quitLooper(String name) {
    HandlerThread ht = threads.get(name);
    if (ht == null) {
      DebugLog.e(TAG, "the looper(name = %s) not exists", name);
      return;
    }
    threads.remove(name);
    // quit ends the message loop, and join waits for the thread to end so the name can be reused
    // at once.
    ht.quit();
    try {
      ht.interrupt();
      ht.join();
    } catch (InterruptedException e) {
      // ignored
    }
  }

  /**
   * 销毁所有looper
   */
  public void quitAllLoopers() {
    if (threads.isEmpty()) {
      return;
    }
    looperCreationAllowed = false;
    // quitLooper removes entries, so iterate over a copy of the names
    for (String name : new ArrayList<>(threads.keySet())) {
      quitLooper(name);
    }
    looperCreationAllowed = true;
  }

  private static class LooperThread extends HandlerThread {

    final Runnable onPrepared;
    Handler handler;

    public LooperThread(String name, Runnable onPrepared) {
      super(name);
      this.onPrepared = onPrepared;
    }

    /**
     * Waits until this thread's looper exists, so a task posted right after start is queued.
     */
    synchronized Handler getHandler() {
      // Synchronized so that only one handler is built, although both the looper thread and
      // posting threads call this.
      if (handler == null) {
        handler = new Handler(getLooper());
      }
      return handler;
    }

    @Override
    protected void onLooperPrepared() {
      DebugLog.debug(TAG, "the looper(name = %s) prepared!", getName());
      // Builds the handler on the looper thread before onPrepared runs, so the callback can
      // already post by name.
      getHandler();
      if (onPrepared != null) {
        onPrepared.run();
      }
    }
  }

  static class BlockingTask implements Runnable {

    final Runnable task;
    volatile boolean finished;

    public BlockingTask(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      runTask();
    }

    private void runTask() {
      // The task runs while holding this object's lock; awaitFinished gives the lock up inside
      // wait, so it sees the flag and notifyAll.
      synchronized (this) {
        task.run();
        finished = true;
        notifyAll();
      }
    }

    public synchronized void awaitFinished() {
      // Rechecks the flag every 10 ms, so a missed notify costs at most one slice; an interrupt
      // ends the wait with finished still false.
      while (!finished) {
        try {
          wait(10);
        } catch (Exception e) {
          break;
        }
      }
    }
  }

}
