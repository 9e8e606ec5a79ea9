/*
 * Shows a consent screen with two pre-checked boxes, an explanatory line whose info link opens a
 * short dialog, and a sentence linking to the terms and privacy policy screens. When "got it" is
 * pressed, the help-improve box alone decides the value passed to ConsentUtils.setConsentAccepted,
 * and the screen closes. The linked sentence is one SpannableStringBuilder made of the policy
 * lead-in, a clickable terms span, the "and" text and a clickable privacy span, in that order.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;

public class ConsentActivity extends Activity implements View.OnClickListener {
    public final String appDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + "Android/data/com.tct/";

    public final String policyDialogShownKey = "policy_dialog_showed";
    String logTag = "PolicyTest";

    private Button gotItButton;
    private CheckBox shareLocationCheckBox;
    private CheckBox helpImproveCheckBox;

    private boolean consentAccepted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disgnosticlib_activity_consent);

        TextView tvHelpImprove = (TextView) findViewById(R.id.consent_tv_help_improve);
        TextView tvPrivacyPolicy = (TextView) findViewById(R.id.consent_tv_privacy_policy);

        gotItButton = (Button) findViewById(R.id.gotit);
        // On KitKat and older the button's background is replaced with a plain color from
        // resources.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            gotItButton.setBackgroundColor(getResources().getColor(R.color.disgnosticlib_blue_normal));
        }
        shareLocationCheckBox = (CheckBox) findViewById(R.id.consent_cb_share_location);
        // Both boxes start checked, so pressing "got it" without touching them stores acceptance
        // as true.
        shareLocationCheckBox.setChecked(true);
        helpImproveCheckBox = (CheckBox) findViewById(R.id.consent_cb_help_improve);
        helpImproveCheckBox.setChecked(true);

        gotItButton.setOnClickListener(this);

        // The helper gets the help-improve text and a callback; the callback opens the
        // informed-consent dialog when its info link is tapped.
        ConsentTextHelper.setTextWithInfoLink(tvHelpImprove, new StringBuilder(getString(R.string.consent_help_improve)),
                new ConsentTextHelper.Callback() {
                    @Override
                    public void onInfoClicked() {
                        showInformedConsentDialog();
                    }
                });

        Resources res = getResources();
        String privacyBefore = res.getString(R.string.consent_privacy_policy);
        // Every later piece is appended to this builder, so the order of the appends below is the
        // order the sentence reads.
        SpannableStringBuilder builder = new SpannableStringBuilder(privacyBefore);

        String termsAndCond = res.getString(R.string.terms_and_condition);
        SpannableString termsCondSpanable = new SpannableString(termsAndCond);
        // The span covers the whole terms text, so a tap anywhere on it opens the terms screen;
        // updateDrawState keeps the default link styling from super but turns off the underline.
        termsCondSpanable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConsentActivity.this, TermsAndConditionActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, termsCondSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(termsCondSpanable);
        builder.append(res.getString(R.string.and));
        String privacy = res.getString(R.string.privacy_policy);
        SpannableString privacyCondSpanable = new SpannableString(privacy);
        // Same pattern as the terms span, but it opens the privacy policy screen.
        privacyCondSpanable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConsentActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacyCondSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(privacyCondSpanable);

        tvPrivacyPolicy.setText(builder);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick methods.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        // Only the "got it" button is registered with this listener, and any other view id is
        // ignored.
        if (v.getId() == R.id.gotit) {
            // Only the help-improve box is read here; the share-location box does not affect the
            // stored value.
            consentAccepted = helpImproveCheckBox.isChecked();
            ConsentUtils.setConsentAccepted(this, consentAccepted);
            finish();
        }
    }


    /**
     * Builds a plain dialog titled with the experience-improvement string, showing part of the
     * informed-consent text, with one button that just dismisses it.
     */
    private void showInformedConsentDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.experience_improvement);
        String informedContent = getResources().getString(R.string.informed_content);
        // Keeps only the text before the first newline; for example "Line A\nLine B" becomes "Line
        // A".
        informedContent = informedContent.substring(0, informedContent.indexOf("\n"));
        dialog.setMessage(informedContent);
        dialog.setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
