/*
 * Passes each ACTION_TIME_TICK broadcast to ConsumptionUtils.onTimeTick on a new thread, keeping
 * the receiving thread free; other actions are logged and ignored. Time ticks arrive about once a
 * minute and only reach receivers registered at run time.
 */
package com.ralsadex.mibc.library.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.faext.ConsumptionUtils;
import com.ralsadex.mibc.library.util.LogUtils;

public class PushTimeChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = PushTimeChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "action :  %s", action);
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    // Each tick gets its own thread, so a run that takes longer than a minute can
                    // overlap the next one.
                    new Thread() {
                        @Override
                        public void run() {
                            ConsumptionUtils.onTimeTick(context);
                        }
                    }.start();
                    break;
            }
        }
    }
}
