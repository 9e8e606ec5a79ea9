/*
 * Keeps one list of download tasks keyed by the caller's key and runs them one after another on a
 * single background thread. init must run first: it loads every class named in the app's meta-data
 * with the value "wink", lets modules fill the shared settings and register the callback, opens
 * the database and picks the DAO whose entity is UrlResource. start puts a task in the list, ends
 * early when its file already exists or downloads cannot run, and otherwise queues runTask.
 * runTask stores the resource row, hands the work to the adapter's handler, then reports stats and
 * the final state. pause and deleteTask cancel the running handler through the task.
 */
package com.briteria.wink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.adapter.AdapterConfig;
import com.briteria.wink.adapter.ResourceAdapter;
import com.briteria.wink.adapter.ResourceAdapterFactory;
import com.briteria.wink.annotation.DaoInfo;
import com.briteria.wink.database.Dao;
import com.briteria.wink.database.DaoConfig;
import com.briteria.wink.database.DaoFactory;
import com.briteria.wink.module.WinkModule;
import com.briteria.wink.request.DownloadItem;
import com.briteria.wink.request.DownloadListener;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.UrlResource;
import com.briteria.wink.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download library. init finds the parts the app declares as application meta-data with the
 * value "wink" (WinkModules, a DownloadStatHandler, the ResourceAdapterFactory and the
 * DaoFactories) and sets them up. Each download is a task under the caller's key; its resource is
 * kept in the database and its file is where the resource adapter puts it.
 */
public class Wink {
    /**
     * download's answers: started (or running), already downloaded, cannot start (disabled or
     * offline).
     */
    private static final int STARTED = 0;
    private static final int DOWNLOADED = 4096;
    /**
     * Also returned when the settings have downloads disabled, because start checks isEnabled
     * together with the sensor.
     */
    private static final int NO_NETWORK = -6;

    /**
     * Volatile, so a thread calling getInstance sees the Wink that init builds fully and only then
     * assigns; it is null until init has finished.
     */
    private static volatile Wink instance;

    private final Context context;
    private final WinkRegistry registry = new WinkRegistry();
    /**
     * A copy-on-write list lets findTask and getItem loop over it on any thread while start and
     * deleteTask add, replace or remove tasks.
     */
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so downloads run one at a time; a task started while another runs waits in
     * the queue already marked active.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ResourceAdapter<UrlResource, DownloadItem> adapter;
    private Dao<String, UrlResource> dao;
    private DaoConfig database;
    private DownloadStatHandler statHandler;

    private Wink(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void init(Context context) throws Exception {
        // The application context is kept, so the long-lived instance holds no activity.
        Wink wink = new Wink(context.getApplicationContext());
        // Fresh settings replace DownloadCenter's before any module fills them, so a second init
        // starts again from the defaults (enabled is false).
        WinkBuilder settings = new WinkBuilder();
        DownloadCenter.getInstance().settings = settings;
        List<DaoFactory<?, ?>> daoFactories = new ArrayList<>();
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData != null) {
            for (String name : info.metaData.keySet()) {
                // Only entries whose value is the string "wink" are loaded; any other meta-data is
                // skipped.
                if (!"wink".equals(info.metaData.get(name))) {
                    continue;
                }
                // The key is taken as a class name and built with its no-argument constructor; a
                // missing class throws out of init and leaves the old instance in place.
                Object part = Class.forName(name).newInstance();
                // One class may fill several roles, so each check is separate; for the stat
                // handler and adapter a later entry replaces an earlier one.
                if (part instanceof WinkModule) {
                    ((WinkModule) part).applyOptions(wink.context, settings);
                    ((WinkModule) part).registerComponents(wink.context, wink.registry);
                }
                if (part instanceof DownloadStatHandler) {
                    wink.statHandler = (DownloadStatHandler) part;
                }
                if (part instanceof ResourceAdapterFactory) {
                    wink.adapter = ((ResourceAdapterFactory<UrlResource>) part)
                            .create(wink.context, new AdapterConfig());
                }
                if (part instanceof DaoFactory) {
                    daoFactories.add((DaoFactory<?, ?>) part);
                }
            }
        }
        // Opened only after every factory is collected, so each factory's hooks run against the
        // same shared database.
        wink.database = DaoConfig.open(wink.context, daoFactories);
        for (DaoFactory<?, ?> factory : daoFactories) {
            // The resource DAO is the one whose table keeps UrlResource entities.
            DaoInfo daoInfo = factory.getClass().getAnnotation(DaoInfo.class);
            // When several factories declare UrlResource as their entity, the last one in the
            // meta-data's order wins.
            if (daoInfo != null && daoInfo.entity() == UrlResource.class) {
                wink.dao = ((DaoFactory<String, UrlResource>) factory).create(wink.context, wink.database);
            }
        }
        // Published last, so getInstance never returns a half-built Wink.
        instance = wink;
    }

    public static Wink getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * The item of a url a task already has (with its bytes and resume key), else a new one.
     */
    public DownloadItem getItem(String url) {
        // Matches by URL, not key: two tasks under different keys for one URL share the first
        // task's item.
        for (DownloadTask task : tasks) {
            if (task.getUrl().equals(url)) {
                return task.getItem();
            }
        }
        // The new item is not stored; each call for a URL with no task makes another one.
        return adapter.createItem(new UrlResource(url));
    }

    public int download(String url, String key) {
        DownloadTask task = findTask(key);
        // A known key wins over the URL: download(b, k) with a task already under k starts that
        // task's URL.
        return start(task != null ? task : new DownloadTask(url, key, null), -1);
    }

    /**
     * Starts a task, put at index in the task list (-1: at its end) unless one with its key is
     * there. A running task is left running; a paused, stopped or finished one goes on in a new
     * task on the same item.
     */
    public int start(DownloadTask request, int index) {
        DownloadTask task = findTask(request.getKey());
        // A running task is not queued twice; the caller just gets STARTED.
        if (task != null && task.getState() == DownloadState.active.value()) {
            return STARTED;
        }
        // An intialized task is reused as it is; any other existing one is replaced by a new task
        // with the same URL, key and tag, in the same list position.
        if (task == null || task.getState() != DownloadState.intialized.value()) {
            DownloadTask fresh = task == null ? request
                    : new DownloadTask(task.getUrl(), task.getKey(), task.getTag());
            int at = tasks.indexOf(task);
            if (at >= 0) {
                tasks.set(at, fresh);
            } else {
                // Index -1 appends; any other index must lie between 0 and the list size, and
                // later tasks shift one place.
                tasks.add(index < 0 ? tasks.size() : index, fresh);
            }
            task = fresh;
        }
        // Set on every start, because the task may be the fresh replacement made above.
        task.setListener(registry.getCallback());
        // An existing file ends the start with no request, and the state is set directly, so the
        // listener is not told.
        if (isDownloaded(task)) {
            task.setProgress(DownloadTask.PROGRESS_MAX);
            task.setState(DownloadState.completed);
            return DOWNLOADED;
        }
        WinkBuilder settings = DownloadCenter.getInstance().getSettings();
        // A missing sensor counts as online; a disabled library is treated like no network.
        if (!settings.isEnabled() || (settings.getNetworkSensor() != null
                && !settings.getNetworkSensor().isNetworkAvailable())) {
            changeState(task, DownloadState.stopped, null);
            return NO_NETWORK;
        }
        // Set before queuing, so canPause, pause and a second start see the task as running while
        // it waits.
        changeState(task, DownloadState.active, null);
        final DownloadTask running = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(running);
            }
        });
        return STARTED;
    }

    private void runTask(DownloadTask task) {
        DownloadItem item = task.getItem();
        UrlResource resource = item.getResource();
        Exception error = null;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            // The resource row is inserted only the first time its key is seen.
            if (!dao.exists(db, resource.getKey())) {
                dao.insertRow(db, resource);
            }
            adapter.createHandler(resource).download(task, resource, adapter.getFile(resource, item));
        } catch (Exception e) {
            LogUtils.e(e);
            error = e;
        }
        // Stats are handed on after every run, whether it finished, failed or was cancelled.
        task.update(error == null ? 0 : -1);
        task.finish();
        if (statHandler != null) {
            statHandler.handle(task, task.getStats());
        }
        // A paused or deleted task keeps the state pause or deleteTask gave it; any other gets
        // status 0 and completed, or 4 and stopped with the error.
        if (!task.isCancelled()) {
            item.setStatus(error == null ? 0 : 4);
            changeState(task, error == null ? DownloadState.completed : DownloadState.stopped, error);
        }
    }

    /**
     * The listener runs on the calling thread: the caller's for start and pause, the executor's
     * for runTask.
     */
    private void changeState(DownloadTask task, DownloadState state, Throwable error) {
        task.setState(state);
        DownloadListener listener = task.getListener();
        if (listener != null) {
            listener.onStateChanged(task, error);
        }
    }

    private DownloadTask findTask(String key) {
        for (DownloadTask task : tasks) {
            if (task.getKey().equals(key)) {
                return task;
            }
        }
        return null;
    }

    public boolean canPause(DownloadTask request) {
        DownloadTask task = findTask(request.getKey());
        return task != null && task.getState() == DownloadState.active.value();
    }

    /**
     * Stops a running download, keeping its partial file to resume from.
     */
    public void pause(String key) {
        DownloadTask task = findTask(key);
        if (task != null && task.getState() == DownloadState.active.value()) {
            // The handler sees the cancel at its next buffer and returns, leaving the ".tmp" file
            // to resume from; 1 is the item's paused status.
            task.cancel();
            task.getItem().setStatus(1);
            changeState(task, DownloadState.paused, null);
        }
    }

    /**
     * Drops the task; with deleteFile also its file, partial file and database record.
     */
    public void deleteTask(String key, boolean deleteFile) {
        DownloadTask task = findTask(key);
        if (task == null) {
            return;
        }
        // Removed first, so findTask no longer finds it while it is being torn down.
        tasks.remove(task);
        task.cancel();
        task.setState(DownloadState.deleted);
        if (deleteFile) {
            File file = new File(getFilePath(task));
            file.delete();
            // Same ".tmp" name as the partial file DefaultDownloadHandler writes.
            new File(file.getPath() + ".tmp").delete();
            dao.deleteRow(task.getItem().getResource());
        }
    }

    public boolean isDownloaded(DownloadTask task) {
        // Only a complete file counts, because the handler renames the partial file to this path
        // only after reading the whole body.
        return new File(getFilePath(task)).isFile();
    }

    public String getFilePath(DownloadTask task) {
        DownloadItem item = task.getItem();
        return adapter.getFile(item.getResource(), item).getPath();
    }
}
