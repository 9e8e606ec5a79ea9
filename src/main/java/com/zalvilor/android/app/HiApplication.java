/*
 * Application subclass whose onCreate sets up crash reporting, Firebase, several SDKs and a
 * background looper, then records process-wide values in static fields. The steps run in a fixed
 * order: initSdks sets cacheDirPath synchronously before loadNativeLibs posts its task, so that
 * task reads a set path. Two tasks go to the looper named "io" and run off the main thread. Until
 * they finish, memoryLevel stays null and nativeLibsLoaded stays false, so code reading those
 * fields must allow for that.
 */
package com.zalvilor.android.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.FirebaseApp;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.base.utils.AppUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.app.BaseApplication;
import com.zalvilor.android.ui.base.AppLifecycleCallbacks;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.elviro.USdk;
import com.briteria.wink.Wink;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.mask.controller.CameraFaceFrameConsumer;

public class HiApplication extends BaseApplication {


    // "1" low (memory class <= 32), "2" mid, "3" high (memory class >= 64)
    public static String memoryLevel;

    /**
     * Holds the external files directory, or the internal files directory as a fallback; unlike
     * CacheManager.cacheDirPath, it is not a cache directory.
     */
    public static String cacheDirPath = null;

    public static boolean nativeLibsLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();

        reserveHook();
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics(), new Answers());
        USdk.Companion.getIns(this).init("");
        initSdks();
        // The io looper must exist before detectMemoryLevel and loadNativeLibs post to it by name
        // below.
        LooperCenter.getInstance().createLooper("io", null);
        NetworkHelper.getInstance().init(this);
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        detectMemoryLevel();
        initWink();
        loadNativeLibs();
    }

    private void initSdks() {

        try {
        // Any exception from this Fabric setup is caught and logged only when DebugLog reports
        // debug mode, so startup goes on.
        Fabric.with(this, new Crashlytics());
        }catch (Exception e){
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        Analytics.getInstance().setEnabled(false);
        // Runs synchronously, so cacheDirPath is set before loadNativeLibs is called at the end of
        // onCreate.
        initCacheDir();
    }

    private void initCacheDir() {
        File dir = null;
        try {
            // A thrown exception is treated like a null result, falling back to internal storage
            // below.
            dir = getAppContext().getExternalFilesDir(null);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        if (dir == null) {
            dir = getAppContext().getFilesDir();
        }
        cacheDirPath = dir.toString();
    }

    private void initWink() {
        // Wink.init is skipped when AppUtils reports it disabled, and a failing init is swallowed
        // so startup continues.
        if (!AppUtils.isWinkDisabled(this)) {
            try {
                Wink.init(this);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    private void loadNativeLibs() {
        LooperCenter.getInstance().post("io", new Runnable() {
            @Override
            public void run() {
                try {
                    // Each load has its own catch, so a failure loading gpuimage-library still
                    // lets face-features load.
                    ReLinker.loadLibrary(HiApplication.this, "gpuimage-library");
                } catch (Throwable th) {
                    DebugLog.isDebug();
                }
                try {
                    ReLinker.loadLibrary(HiApplication.this, "face-features");
                } catch (Throwable th2) {
                    DebugLog.isDebug();
                }
                // These two calls sit outside any try and receive cacheDirPath, already set by
                // initSdks before this task was posted.
                jp.co.cyberagent.android.gpuimage.mask.controller.b
                        .a(HiApplication.this.getApplicationContext(),
                                cacheDirPath);
                jp.co.cyberagent.android.gpuimage.mask.controller.b
                        .b(HiApplication.this.getApplicationContext(),
                                cacheDirPath);
                try {
                    if (CameraFaceFrameConsumer.a) {
                        CameraFaceFrameConsumer.a().a(cacheDirPath);
                    }
                } catch (Throwable th3) {
                    DebugLog.isDebug();
                }
                // Set once the steps above finish, even if a library load failed, because those
                // failures are caught; an exception from the two b calls would end the task before
                // this line.
                nativeLibsLoaded = true;
            }
        });
    }

    private void detectMemoryLevel() {
        LooperCenter.getInstance().post("io", new Runnable() {
            @Override
            public void run() {
                ActivityManager am = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
                int heapSize = am.getMemoryClass();
                // getMemoryClass gives the per-app heap limit in megabytes: 48 is neither at most
                // 32 nor at least 64, so the level is "2"; 32 gives "1" and 64 gives "3".
                if(heapSize <=32){
                    memoryLevel = "1";
                } else if( heapSize >= 64){
                    memoryLevel = "3";
                }else {
                    memoryLevel = "2";
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable before any SDK setup.
        MultiDex.install(this);
    }


    private void reserveHook() {
    }
}
