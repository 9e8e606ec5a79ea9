/*
 * Hosts a single confirmation dialog that warns about data use before opening the URL passed in
 * the launching intent's url extra. The activity creates the dialog fragment with that URL as an
 * argument. The fragment finishes the activity when the dialog is cancelled or dismissed, so the
 * activity lives only as long as the dialog. A receiver registered for the activity's lifetime
 * also finishes it when the system reports a home-key press.
 */
package com.ralsadex.mibc.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

public class DataConsumptionActivity extends FragmentActivity {

    private HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is null when the extra is absent; getString with a default then yields an empty
        // string in the click handler.
        final String url = getIntent().getStringExtra("url");
        ConsumptionDialogFragment fragment = new ConsumptionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // Shown only on a fresh start; after recreation the fragment manager restores the existing
        // dialog, and showing it again would add a second one.
        if (savedInstanceState == null) {
            fragment.show(getSupportFragmentManager(), "abc");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        private static final String reasonKey = "reason";
        private static final String homeKeyValue = "homekey";
        private static final String recentAppsValue = "recentapps";

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast carries a reason extra. Only homekey finishes the activity; recentapps
            // and any other reason leave it open.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        finish();
                    }
                }
            }
        }
    }

    public static class ConsumptionDialogFragment extends DialogFragment {

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A dismiss also follows a cancel or a button click; the isFinishing check avoids
            // calling finish a second time.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();

            AlertDialog.Builder builder;

            // Lollipop through Nougat get the explicit Material dialog theme, and every other API
            // level, older or newer, uses the default theme.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N: {
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
                    break;
                }
                default: {
                    builder = new AlertDialog.Builder(getActivity());
                }
            }

            // The message and the positive label are looked up by resource name at run time, so
            // the host app must define both strings; getIdentifier returns 0 when a name is not
            // found.
            builder.setTitle("")
                    .setMessage(context.getResources().getIdentifier("tclpush_data_consumption_warning", "string", context.getPackageName()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(context.getResources().getIdentifier("tclpush_still_open", "string", context.getPackageName()), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = getArguments().getString("url", "");
                            Uri uri = Uri.parse(url);
                            if (TextUtils.isEmpty(uri.getScheme())) {
                                uri = Uri.parse("http://" + url);
                            }
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside cancels the dialog, and onCancel then finishes the activity.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

}
