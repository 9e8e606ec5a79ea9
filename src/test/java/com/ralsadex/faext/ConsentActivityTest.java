/*
 * Drives the consent screens under Robolectric and checks where each tappable span in their texts
 * leads. The helper links pulls the ClickableSpan objects out of a TextView's styled text, and
 * next reads which activity class the given activity asked to start, so each check clicks a span
 * and then names the screen it expects. The first test also unticks the help-improve box and
 * presses got-it, and the second presses the up button on both legal pages.
 */
package com.ralsadex.faext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    /**
     * Casts the view's text to Spanned, so a view holding plain text throws ClassCastException
     * here; the spans are searched over the whole text, from 0 to its length.
     */
    private static ClickableSpan[] links(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * getNextStartedActivity removes the recorded intent from the queue, so each click must be
     * followed by exactly one call; with no started activity the intent is null and this throws
     * NullPointerException instead of failing an assertion.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void linksOpenTheirPagesAndGotItKeepsTheChoice() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        TextView policy = consent.findViewById(R.id.consent_tv_privacy_policy);
        links(policy)[0].onClick(policy);
        assertEquals(TermsAndConditionActivity.class.getName(), next(consent));
        links(policy)[1].onClick(policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), next(consent));

        TextView help = consent.findViewById(R.id.consent_tv_help_improve);
        links(help)[0].onClick(help);
        // The dialog is expected to show only the first line of informed_content, so the expected
        // text is the part before the first newline.
        String firstLine = consent.getString(R.string.informed_content).split("\n")[0];
        assertEquals(firstLine, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((CheckBox) consent.findViewById(R.id.consent_cb_help_improve)).setChecked(false);
        // With the help-improve box unticked, got-it must store consent as not accepted and close
        // the screen.
        consent.findViewById(R.id.gotit).performClick();
        assertFalse(ConsentUtils.isConsentAccepted(consent));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void termsLinkToPrivacyAndUpFinishesBoth() {
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        TextView text = terms.findViewById(R.id.tv_terms_and_conditions);
        links(text)[0].onClick(text);
        assertEquals(PrivacyPolicyActivity.class.getName(), next(terms));
        // One RoboMenuItem with the home id serves as the up button for both activities; a true
        // result means the activity handled the item.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(terms.onOptionsItemSelected(up));
        assertTrue(terms.isFinishing());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView policy = privacy.findViewById(R.id.tv_privacy_policy);
        // The shown page text must contain the static lastUpdated value of PrivacyPolicyActivity.
        assertTrue(policy.getText().toString().contains(PrivacyPolicyActivity.lastUpdated));
        assertTrue(privacy.onOptionsItemSelected(up));
        assertTrue(privacy.isFinishing());
    }
}
