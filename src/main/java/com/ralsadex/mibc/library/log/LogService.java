/*
 * Carries log events from callers to NetworkManager off the main thread. The static senders pack a
 * message id, type, status and, for exceptions, a stack trace and class name into Intent extras,
 * then start this service. The service's handler thread rebuilds those extras into a LogRecord,
 * serialises it to JSON and pushes it. Start requests queue as messages on one looper, so records
 * are handled one at a time in arrival order. onCreate must run before onStart because it creates
 * the handler that onStart posts to, and onDestroy quits that looper.
 */
package com.ralsadex.mibc.library.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.report.model.LogRecord;
import com.ralsadex.mibc.library.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Started service that turns log extras into a LogRecord and submits it on its own background
 * thread, one message per start request. It stops itself once the latest request is handled.
 */
public class LogService extends Service {

    /**
     * Set in onCreate; volatile makes the assigned reference visible to any thread that later
     * reads it.
     */
    private volatile ServiceHandler handler;
    private volatile Looper looper;

    private static final String TAG = LogService.class.getName();

    /**
     * Holds the most recent Intent built by sendLog or sendExceptionLog; each call replaces it.
     */
    private static Intent iCache;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One dedicated thread per service instance, so network work stays off the main thread and
        // requests run in order.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // startId travels in arg1 so handleMessage can pass it to stopSelf once the intent has
        // been processed.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);

        // If the process is killed after this returns, the system does not restart the service to
        // redeliver this intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the handler thread, and any messages still queued are
        // discarded.
        looper.quit();
    }


    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only if no newer start has arrived. With two
            // queued starts, handling the first leaves it running and handling the second stops
            // it.
            stopSelf(msg.arg1);
        }
    }

    @WorkerThread
    private void processIntent(Intent intent) {

        try {
            // Missing int extras default to -1, and missing string extras come back null.
            int msgId = intent.getIntExtra("messageId", -1);
            String logType = intent.getStringExtra("type");
            int status = intent.getIntExtra("status", -1);
            String sdkLog = intent.getStringExtra("sdkLog");
            String exceptionClass = intent.getStringExtra("exceptionClass");
            LogRecord.Builder builder = new LogRecord.Builder();
            builder.setMessageId(msgId).setType(logType).setStatus(status).setContext(this);
            // Only exception logs from sendExceptionLog carry sdkLog; plain event logs carry the
            // Firebase application id instead. FirebaseApp.getInstance throws when no default app
            // exists, and the catch below turns that into a debug line with nothing pushed.
            if(sdkLog == null) {
                builder.setFirebaseKey(FirebaseApp.getInstance().getOptions().getApplicationId());
            }
            if (sdkLog != null) {
                builder.setSdkLog(sdkLog);
                builder.setExceptionClass(exceptionClass);
            }
            NetworkManager.getInstance().pushLog(builder.build().toJson());
        } catch (Exception e) {
            // Any failure drops this record, leaving only a debug log line behind.
            Log.d(TAG, "onHandleIntent============exception=====" + e);
        }

    }

    static void sendLog(Context context, int msgId, String type, int status) {

        try {
            // A new Intent each time, so one log's extras never carry over into the next. It
            // targets LogService through the application context, so any context starts the same
            // component.
            iCache = new Intent();
            iCache.setClass(context.getApplicationContext(), LogService.class);
            iCache.putExtra("messageId", msgId).putExtra("type", type).putExtra("status", status);
            // Exceptions while building or starting are swallowed, so logging never throws into
            // the caller.
            context.startService(iCache);
        } catch (Exception ignored) {
        }
    }

    static void sendExceptionLog(Context context, int msgId, String type, int status,
            Exception e) {

        try {
            iCache = new Intent();
            iCache.setClass(context.getApplicationContext(), LogService.class);
            // Class.toString includes the prefix, giving for example "class java.io.IOException".
            // The presence of sdkLog is what makes processIntent treat this as an exception log.
            iCache.putExtra("messageId", msgId)
                    .putExtra("type", type)
                    .putExtra("status", status)
                    .putExtra("sdkLog", getStackTrace(e))
                    .putExtra("exceptionClass", e.getClass().toString());
            context.startService(iCache);
        } catch (Exception ignored) {
        }
    }

    public static String getStackTrace(Exception e) {

        final StringWriter w = new StringWriter();
        final PrintWriter pw = new PrintWriter(w);
        // printStackTrace writes the full trace, including causes, into the in-memory buffer,
        // which is returned as one string.
        e.printStackTrace(pw);
        return w.getBuffer().toString();
    }

    /**
     * Public entry points to the package-private senders; logEvent also writes a debug line before
     * sending.
     */
    public static class LogEventSender {

        public static void logEvent(Context context, int msgId, String type, int status) {
            LogUtils.debug(TAG, "type = %s, status = %d ", type, status);
            sendLog(context, msgId, type, status);
        }

        public static void logException(Context context, int msgId, String type, int status,
                Exception e) {
            sendExceptionLog(context, msgId, type, status, e);
        }
    }
}
