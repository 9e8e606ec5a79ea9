package com.ralsadex.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, on a shared pool of worker threads. */
public class ThreadPool {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runOnNonUIThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
