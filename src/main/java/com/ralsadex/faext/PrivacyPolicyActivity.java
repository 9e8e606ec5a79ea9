/*
 * Builds the privacy policy page as one styled text: a bold title, a blank line, then five content
 * resources in order, with the fourth formatted using the lastUpdated constant. The up arrow in
 * the action bar closes the screen. On KitKat and older a separate theme is applied first.
 */
package com.ralsadex.faext;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;

/**
 * Show privacy policy
 */
public class PrivacyPolicyActivity extends Activity {
    /**
     * Passed as the format argument to privacy_policy_content_four.
     */
    public static final String lastUpdated = "25/03/2016";
    private TextView policyTextView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout is inflated with it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setTheme(R.style.consentStyle);
        }
        actionBar = getActionBar();

        setContentView(R.layout.disgnosticlib_activity_privacy_policy);

        // getActionBar returns null when the theme has no action bar, so the up arrow and title
        // are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.privacy_policy);
        }

        policyTextView = (TextView) findViewById(R.id.tv_privacy_policy);
        Resources res = getResources();

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // getText keeps any styling in the string resource, while getString would drop it.
        CharSequence title = res.getText(R.string.privacy_policy);
        SpannableString s1 = new SpannableString(title);
        // The bold span covers the whole title and nothing appended after it.
        s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(s1);


        ssb.append("\n\n");

        ssb.append(res.getText(R.string.privacy_policy_content_one));
        ssb.append(res.getText(R.string.privacy_policy_content_two));

        ssb.append(res.getText(R.string.privacy_policy_content_three));

        // getString with a format argument returns a plain String, so any styling in this resource
        // is not kept, unlike the getText parts around it.
        String lastUpdate = res.getString(R.string.privacy_policy_content_four, lastUpdated);
        ssb.append(lastUpdate);

        ssb.append(res.getText(R.string.privacy_policy_content_five));
        policyTextView.setText(ssb);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;
        // Up (android.R.id.home) closes the screen and reports the item as handled; every other
        // item goes to the default handling.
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
