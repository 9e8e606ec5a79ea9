package loader.adver.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the loaders' steps on the main thread, where the ad SDK is driven and calls back.
 */
public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
