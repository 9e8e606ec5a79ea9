/*
 * Checks the megagame screen's share button, which opens a chooser around a text send that ends in
 * the store link, and its back button, which finishes the screen.
 */
package com.zalvilor.android.hicamera.megagame;

import android.content.Intent;

import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialMegagameActivityTest {

    @Test
    public void shareOffersTheStoreLinkAndBackCloses() {
        MaterialMegagameActivity activity = Robolectric.buildActivity(MaterialMegagameActivity.class).setup().get();

        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("Get it here: https://play.google.com/store/apps/details?id=com.zalvilor.android.hicamera"));
        // The other channel's text, which its link follows, keeps its space too.
        assertTrue(activity.getString(R.string.share_yingyongbao_text, "x").endsWith(": "));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
