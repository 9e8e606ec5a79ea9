/*
 * Builds the terms page as one styled text: a bold title, a blank line, three content resources,
 * another blank line, then a "more info" sentence that ends in a clickable privacy policy link and
 * a period. Tapping the link opens PrivacyPolicyActivity on top of this screen, and
 * LinkMovementMethod makes the link respond. As on the privacy page, older releases get the
 * consent theme before the layout is set, and the up arrow finishes the activity.
 */
package com.ralsadex.faext;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;

/**
 * Show TermsAndConditionActivity
 */
public class TermsAndConditionActivity extends Activity {
    private TextView termsTextView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView to affect the inflated layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setTheme(R.style.consentStyle);
        }
        actionBar = getActionBar();

        setContentView(R.layout.disgnosticlib_activity_terms_and_conditions);

        // getActionBar is null when the theme has no action bar, so both calls are guarded.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.terms_and_condition);
        }

        termsTextView = (TextView) findViewById(R.id.tv_terms_and_conditions);
        Resources res = getResources();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // getString returns plain text; the bold comes only from the span set below.
        String termsTitle = res.getString(R.string.terms_and_conditions_of_use);
        SpannableString s0 = new SpannableString(termsTitle);
        s0.setSpan(new StyleSpan(Typeface.BOLD), 0, s0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(s0);

        ssb.append("\n\n");

        // getText keeps any styling defined inside these string resources.
        ssb.append(res.getText(R.string.terms_and_conditions_of_use_content_one));
        ssb.append(res.getText(R.string.terms_and_conditions_of_use_content_two));
        ssb.append(res.getText(R.string.terms_and_conditions_of_use_content_three));

        ssb.append("\n\n");

        String moreInfo = res.getString(R.string.more_info);
        ssb.append(moreInfo);

        // Read as plain text so that the ClickableSpan is the only span on the link.
        CharSequence privacyTitle = res.getString(R.string.privacy_policy);

        SpannableString s1 = new SpannableString(privacyTitle);
        // Covers the whole privacy title; the click opens the privacy screen and updateDrawState
        // keeps the link look without an underline.
        s1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(TermsAndConditionActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ssb.append(s1);
        // The span is SPAN_EXCLUSIVE_EXCLUSIVE, so this period appended right after it does not
        // become part of the link.
        ssb.append(".");
        termsTextView.setText(ssb);
        // Required for taps on the ClickableSpan to be delivered.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Up finishes the activity and returns true; other items are passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
