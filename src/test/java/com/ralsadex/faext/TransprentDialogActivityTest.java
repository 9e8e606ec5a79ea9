/*
 * Opens TransprentDialogActivity, which shows an AlertDialog, and acts on that dialog as a user
 * would. Pressing the positive button must record consent, set both stored counters to zero and
 * close the activity. Tapping the last link in the dialog message must start ConsentActivity and
 * also close the activity. Each dialog action is followed by idling the main looper, so work
 * posted by the click runs before the checks.
 */
package com.ralsadex.faext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TransprentDialogActivityTest {

    @Test
    public void agreeAcceptsAndClearsTheCounters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The counters start above zero, so reading back 0 proves the agree path reset them; the
        // -1 default in the reads tells a reset apart from a removed key.
        prefs.edit().putInt("KEY_REFUSE_TIMES", 2).putInt("KEY_ACTION_REPORT_TIMES", 5).apply();
        TransprentDialogActivity activity = Robolectric.buildActivity(TransprentDialogActivity.class).setup().get();

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConsentUtils.isConsentAccepted(activity));
        assertEquals(0, prefs.getInt("KEY_REFUSE_TIMES", -1));
        assertEquals(0, prefs.getInt("KEY_ACTION_REPORT_TIMES", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void learnMoreOpensTheConsentScreen() {
        TransprentDialogActivity activity = Robolectric.buildActivity(TransprentDialogActivity.class).setup().get();
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The last span in the message is taken as the learn-more link, so a span added after it
        // would change what this test clicks.
        links[links.length - 1].onClick(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ConsentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
