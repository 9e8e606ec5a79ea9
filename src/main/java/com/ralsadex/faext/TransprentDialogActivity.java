/*
 * Hosts a non-cancelable consent dialog and ends as soon as the dialog is dismissed, because the
 * dismiss listener finishes the activity. Agree stores consent, resets two preference counters to
 * zero and logs an acceptance event. Not now logs a refusal. After show(), the dialog's message
 * view is replaced with the consent message plus a clickable "learn more" link. Any exception
 * while creating or customizing the dialog is logged through LogService instead of being thrown.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.log.LogService;

/**
 * Activity that shows the consent dialog; the dialog theme depends on SDK_INT.
 */
public class TransprentDialogActivity extends Activity {

    /**
     * Returning true for the back key-up stops Activity's default back handling, so back cannot
     * close the screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Swallow the back key
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showConsentDialog(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows the consent dialog.
     */
    private void showConsentDialog(final Context context) {
        AlertDialog.Builder builder;
        // Newer than KitKat uses the Material light dialog theme, and KitKat and older use the
        // device-default light dialog theme.
        int VERSION_CODES = Build.VERSION.SDK_INT;
        if (VERSION_CODES > Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog));
        }

        builder.setTitle(R.string.experience_improvement);
        final SpannableStringBuilder stringBuilder = ConsentUtils.getConsentMessage(context);
        // A separate builder holds a copy of the message, so the link can be appended to it
        // without changing the builder already given to setMessage.
        final SpannableStringBuilder appendString = new SpannableStringBuilder("");
        appendString.append(stringBuilder);
        builder.setMessage(stringBuilder);

        String agree = context.getResources().getString(R.string.str_agree).toUpperCase();
        String notNow = context.getResources().getString(R.string.str_not_now).toUpperCase();

        // clear refuse times after consent
        builder.setPositiveButton(agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself after a button click, so this path also ends in the
                // dismiss listener and finishes the activity.
                ConsentUtils.setConsentAccepted(context, true);
                // Both counters go back to zero after acceptance.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_REFUSE_TIMES", 0)
                        .apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("KEY_ACTION_REPORT_TIMES", 0).apply();
                ConsentUtils.logConsentEvent(context, "consent_page_accepted");

            }
        });

        builder.setNegativeButton(notNow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing here triggers the dismiss listener, which finishes the activity.
                dialog.dismiss();
                ConsentUtils.logConsentEvent(context, "consent_page_refused");

            }
        });
        // Every dismissal path (agree, not now, learn more) runs this, so the activity never stays
        // open without its dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TransprentDialogActivity.this.finish();
            }
        });

        try {
            final Dialog dialog = builder.create();
            // Not cancelable, so back and touches outside the dialog do not close it; only the
            // buttons or the link do.
            dialog.setCancelable(false);
            dialog.show();
            ConsentUtils.logConsentEvent(context, "consent_page_open");

            // The message view is looked up after show(), once the dialog's layout is in place.
            TextView messsageText = (TextView) dialog.findViewById(android.R.id.message);

            String learnMoreMessage = context.getString(R.string.dialog_consent_message_lean_more);
            // The leading space keeps the link text apart from the end of the message.
            learnMoreMessage = " " + learnMoreMessage;
            SpannableString spannableString = new SpannableString(learnMoreMessage);

            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    ConsentUtils.openLearnMore(context);
                    // Dismissing after opening the learn-more target also finishes this activity
                    // through the dismiss listener.
                    dialog.dismiss();

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            appendString.append(spannableString);
            messsageText.setTextColor(context.getResources().getColor(R.color.dialog_message_color));
            messsageText.setText(appendString);
            // Needed so taps on the learn-more span reach its onClick.
            messsageText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            LogService.LogEventSender.logException(context, -1, "sdklog", 101, e);
        }
    }

}
