/*
 * Drives the settings screen under Robolectric, clicking its rows and checking the preferences,
 * popups, dialogs and intents that result. A local server rule serves the update endpoint, and the
 * update check is invoked by reflection. Setup resets mute, photo ratio and the cached storage
 * path before each test. Dialogs are read through latestDialog, which runs pending main-thread
 * work first.
 */
package com.zalvilor.android.hicamera.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.faext.PrivacyPolicyActivity;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Before
    public void freshSettings() {
        // The settings live in statics and preferences that outlive a test.
        CameraUtils.setMute(RuntimeEnvironment.getApplication(), "1");
        // Ratio 1 differs from the 0.8 the middle size saves, so the size test sees a real change.
        CameraUtils.setPhotoRatio(RuntimeEnvironment.getApplication(), 1f);
        // Clearing the cached path lets the storage_path preference set in the first test be what
        // the screen shows.
        CameraUtils.storagePath = null;
    }

    /** The settings screen as the home screen starts it. */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    private static Dialog latestDialog() {
        // Runs posted main-thread work first, so a dialog shown by a click or a background result
        // is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchesAndPhotoSizeAreSavedAndTheStoragePathShown() {
        // A path under DCIM ending in Camera/ is shown shortened to its last folder, with the
        // trailing slash dropped.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "storage_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
        SettingActivity setting = open();
        assertEquals(".../Camera", ((TextView) setting.findViewById(R.id.tv_storage_path)).getText().toString());

        setting.findViewById(R.id.switch_mute).performClick();
        assertTrue(CameraUtils.isMute(setting));
        // Muted is stored as "2", and the second click turns mute off again.
        assertEquals("2", PrefsUtils.getString(setting, "isMute", ""));
        setting.findViewById(R.id.switch_mute).performClick();
        assertFalse(CameraUtils.isMute(setting));

        setting.findViewById(R.id.switch_volume_key).performClick();
        // The volume key option defaults to true, so one click stores false.
        assertFalse(PrefsUtils.getBoolean(setting, "volume_key_to_take_picture", true));

        setting.findViewById(R.id.ll_photo_size).performClick();
        // The size popup is a private field, reached by reflection.
        PopupWindow sizes = ReflectionHelpers.getField(setting, "photoSizePopup");
        assertTrue(sizes.isShowing());
        sizes.getContentView().findViewById(R.id.tv_middle).performClick();
        assertFalse(sizes.isShowing());
        // Choosing middle saves ratio 0.8, which the quality level reads back as middle, and it
        // relabels the size row.
        assertEquals(0.8f, PrefsUtils.getFloat(setting, "photo_ratio", 0f), 0f);
        assertEquals("middle", CameraUtils.getPhotoQualityLevel(setting));
        assertEquals(setting.getString(R.string.photo_size_middle),
                ((TextView) setting.findViewById(R.id.tv_photo_size)).getText().toString());
    }

    @Test
    public void shareContactAndPrivacyOpenTheirPages() {
        SettingActivity setting = open();
        setting.findViewById(R.id.ll_share).performClick();
        // Share opens a chooser around a plain-text send whose text ends in the store link for
        // this package.
        Intent send = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + setting.getPackageName()));

        setting.findViewById(R.id.iv_contact_facebook).performClick();
        assertTrue(shadowOf(setting).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
        setting.findViewById(R.id.iv_contact_instagram).performClick();
        assertTrue(shadowOf(setting).getNextStartedActivity().getDataString().startsWith("https://www.instagram.com/"));
        setting.findViewById(R.id.iv_contact_email).performClick();
        // The email contact sends through ACTION_SENDTO rather than opening a web page.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(setting).getNextStartedActivity().getAction());

        setting.findViewById(R.id.about_terms_text).performClick();
        Intent terms = shadowOf(setting).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), terms.getComponent().getClassName());
        // The privacy page is built from the captured intent to check that it loads non-empty
        // text.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, terms).setup().get();
        assertTrue(((TextView) privacy.findViewById(com.ralsadex.mibc.library.R.id.tv_privacy_policy)).getText().length() > 0);

        setting.findViewById(R.id.iv_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void rateOpensTheStoreAndNotReallyLeadsToFeedback() {
        SettingActivity setting = open();
        setting.findViewById(R.id.ll_rate).performClick();
        // A positive answer to the first rate dialog leads to a second dialog with confirm and
        // cancel.
        latestDialog().findViewById(R.id.confirm_positive).performClick();
        Dialog rate = latestDialog();
        rate.findViewById(R.id.tv_cofirm).performClick();
        assertFalse(rate.isShowing());
        // Confirming opens this package's store page over http.
        assertEquals("http://play.google.com/store/apps/details?id=" + setting.getPackageName(),
                shadowOf(setting).getNextStartedActivity().getDataString());

        // "Later" closes the prompt and opens nothing.
        setting.findViewById(R.id.ll_rate).performClick();
        latestDialog().findViewById(R.id.confirm_positive).performClick();
        rate = latestDialog();
        rate.findViewById(R.id.tv_cancle).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(setting).getNextStartedActivity());

        setting.findViewById(R.id.ll_rate).performClick();
        // A negative first answer followed by a positive second one leads to feedback instead of
        // the store.
        latestDialog().findViewById(R.id.confirm_negative).performClick();
        latestDialog().findViewById(R.id.confirm_positive).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOpensTheStoreAndTheServerCheckOffersOnlyANewerVersion() throws Exception {
        SettingActivity setting = open();
        // This build's channel ("...GP") updates through the store.
        setting.findViewById(R.id.ll_update).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + setting.getPackageName(),
                shadowOf(setting).getNextStartedActivity().getDataString());

        // The other channels' check against the update server.
        ReflectionHelpers.callInstanceMethod(setting, "checkForUpdate");
        // The check runs in the background and its dialog appears only once the result is posted,
        // so the test polls.
        await(() -> latestDialog() instanceof UpdateDialog);
        Dialog update = latestDialog();
        // The dialog shows the release notes from the served update index.
        assertEquals("Faster camera\nNew stickers",
                ((TextView) update.findViewById(R.id.update_info)).getText().toString());
        update.dismiss();

        // Lowering the served version to 3.3.6 leaves the check with nothing newer to offer.
        local.edit("api/v1/update/index.json", "3.4.0", "3.3.6");
        // Forgets the earlier dialog so latestDialog can only see one shown by this second check.
        ShadowDialog.reset();
        ReflectionHelpers.callInstanceMethod(setting, "checkForUpdate");
        await(() -> {
            // Each poll runs the main looper so a toast posted from the background result can
            // appear.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        // With no newer version, the check toasts the package_version string and shows no dialog.
        assertEquals(setting.getString(R.string.package_version), ShadowToast.getTextOfLatestToast());
        assertNull(latestDialog());
    }
}
