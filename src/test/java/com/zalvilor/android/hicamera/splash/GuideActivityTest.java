/*
 * Checks the guide screen's exits. The terms link opens the privacy page, and the start button
 * opens the home screen and finishes the guide. Back finishes the guide without starting anything.
 * A fresh guide is built for the back case because the first one is already finishing.
 */
package com.zalvilor.android.hicamera.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ralsadex.faext.PrivacyPolicyActivity;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static GuideActivity open() {
        return Robolectric.buildActivity(GuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
    }

    @Test
    public void startOpensTheHomeTermsThePrivacyPageAndBackLeaves() {
        GuideActivity guide = open();
        guide.findViewById(R.id.about_terms_text).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // start button's intent.
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.btn_start_title).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        guide = open();
        // true means the back key was handled; the guide finishes and no next screen is started.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
