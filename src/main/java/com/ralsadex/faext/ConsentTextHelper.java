/*
 * Sets a TextView to a given text followed by a space and an info mark that runs a callback when
 * tapped; a ClickableSpan over the mark and the view's link movement method make the tap work
 * together.
 */
package com.ralsadex.faext;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Sets a text followed by an info mark that calls back when tapped.
 */
public class ConsentTextHelper {

    private static final String INFO_MARK = "\u24D8";

    public interface Callback {
        void onInfoClicked();
    }

    public static void setTextWithInfoLink(TextView textView, StringBuilder text, final Callback callback) {
        SpannableString info = new SpannableString(INFO_MARK);
        info.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onInfoClicked();
            }
        }, 0, info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(new SpannableStringBuilder(text).append(' ').append(info));
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so
        // onInfoClicked would never run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
