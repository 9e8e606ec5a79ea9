/*
 * Drives the feedback screen under Robolectric, opened the way the settings screen opens it. The
 * tests cover choosing a question category from a list dialog, refusing incomplete input,
 * attaching and removing pictures picked through a document request, and posting the finished
 * feedback to a local HTTP server. A LocalServerRule gives each test its own server. The before
 * and after methods set and clear the hicamera.feedback.url property that names it. Helpers open
 * the screen, read a TextView's text, drain the main looper, hand a picked picture back as an
 * activity result and build a small PNG.
 */
package com.zalvilor.android.hicamera.setting.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.setting.feedback.view.ClosableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The rule's server keeps the requests it receives by path; received("/api/v1/feedback")
     * returns the stored bodies as files, which the last test reads.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Before
    public void feedbackServer() {
        // A system property is process wide, so it is set before each test and cleared after it;
        // otherwise a later test would inherit this test's server URL.
        System.setProperty("hicamera.feedback.url", local.server.url());
    }

    @After
    public void noFeedbackServer() {
        System.clearProperty("hicamera.feedback.url");
    }

    /** The feedback screen as the settings screen starts it. */
    private FeedbackActivity open() {
        // Goes through the real settings entry so the test uses the intent the settings screen
        // builds, extras included, rather than a hand-made one.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_feedBack).performClick();
        // Robolectric records the started intent but does not launch it, so the feedback activity
        // is built from that intent by hand.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /**
     * Works for any view that extends TextView; another view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper; without it, posted work such as a
        // dialog dismissal would not have happened when it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a picture the way the add button asks for one. */
    private static void pick(FeedbackActivity feedback, Uri uri, byte[] content) {
        // The stream is registered before the click so the content resolver can open the URI once
        // the result below is delivered.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(content));
        feedback.findViewById(R.id.feedback_add_picture_iv).performClick();
        // Checks that the add button asked for ACTION_OPEN_DOCUMENT; receiveResult then matches
        // that request and delivers RESULT_OK with the URI as data.
        Intent request = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(feedback).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 40x30 PNG. The same bytes are later served under .gif, .png and .jpg names with
        // different outcomes, so acceptance cannot depend on the bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aCategoryIsPickedFromTheMenuAndPickedAgainItIsCleared() {
        FeedbackActivity feedback = open();
        feedback.findViewById(R.id.feedback_question_tv).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The category list has ten entries; index 2 is picked here and index 9 in the submit
        // test.
        assertEquals(10, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(2);
        idle();
        assertFalse(menu.isShowing());
        assertEquals(feedback.getString(R.string.feedback_effect_tackpic), text(feedback, R.id.feedback_question_tv));
        // Picking the same entry a second time clears its selected flag and restores the
        // placeholder title.
        assertTrue(feedback.getFeedbackItems().get(2).selected);

        feedback.findViewById(R.id.feedback_question_tv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(feedback.getString(R.string.main_feedback_select_question_title), text(feedback, R.id.feedback_question_tv));
        assertFalse(feedback.getFeedbackItems().get(2).selected);
    }

    @Test
    public void anEmptyQuestionOrABadEmailIsRefused() {
        FeedbackActivity feedback = open();
        // With no question text the first check fails before any email check; the toast text shows
        // which check refused.
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(feedback.getString(R.string.main_feedback_need_add_question_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_add_question_et)).setText("The flash stays off");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("a@b");
        // "a@b" fails the email format check; the last assertion shows that neither refusal sent
        // anything to the server.
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(feedback.getString(R.string.main_feedback_email_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, local.server.received("/api/v1/feedback").length);
    }

    @Test
    public void upToTwoPngOrJpegPicturesAreAttachedAndCanBeRemoved() {
        FeedbackActivity feedback = open();
        LinearLayout pictures = feedback.findViewById(R.id.feedback_select_picture_linear);
        // The .gif name is refused with the not-supported toast and nothing is attached.
        pick(feedback, Uri.parse("content://docs/shot.gif"), png());
        assertEquals(feedback.getString(R.string.main_feedback_load_image_not_supported), ShadowToast.getTextOfLatestToast());

        pick(feedback, Uri.parse("content://docs/a.png"), png());
        pick(feedback, Uri.parse("content://docs/b.jpg"), png());
        // After two accepted pictures, the second sits at index 1 and the add button is hidden.
        assertTrue(pictures.getChildAt(1) instanceof ClosableImageView);
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_add_picture_iv).getVisibility());
        // performClick runs the listener even on a GONE view, so a third request still goes out
        // and is refused with the load-failed toast.
        pick(feedback, Uri.parse("content://docs/c.png"), png());
        assertEquals(feedback.getString(R.string.main_feedback_load_image_failed), ShadowToast.getTextOfLatestToast());
        // Four views in the row after the refused pick; removing a picture below brings the count
        // to three.
        assertEquals(4, pictures.getChildCount());

        // The close mark of the first picture removes it and brings the add button back.
        ClosableImageView first = (ClosableImageView) pictures.getChildAt(0);
        // Child 1 of a ClosableImageView is its close mark. Clicking it removes the whole picture,
        // so b.jpg moves to index 0.
        first.getChildAt(1).performClick();
        assertEquals(3, pictures.getChildCount());
        assertEquals(Uri.parse("content://docs/b.jpg"), ((ClosableImageView) pictures.getChildAt(0)).uri);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_add_picture_iv).getVisibility());
    }

    @Test
    public void submitStoresTheFeedbackWithItsPictureAndLogOnTheServerAndFinishes() throws Exception {
        FeedbackActivity feedback = open();
        // The crash log is written under filesDir/crash before submitting; the posted body must
        // then name crash/crash-1.log.
        File crashLog = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash"), "crash-1.log");
        crashLog.getParentFile().mkdirs();
        Files.write(crashLog.toPath(), "boom".getBytes(StandardCharsets.UTF_8));

        feedback.findViewById(R.id.feedback_question_tv).performClick();
        // Item 9 is picked; the type value that goes with it is checked in the body below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        ((EditText) feedback.findViewById(R.id.feedback_add_question_et)).setText("The flash stays off");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("me@example.com");
        pick(feedback, Uri.parse("content://docs/a.png"), png());
        feedback.findViewById(R.id.feedback_submit_bt).performClick();

        // The submit completes asynchronously, so await polls, idling the main looper on each pass
        // so the posted finish and toast can run.
        await(() -> {
            idle();
            return feedback.isFinishing();
        });
        // The screen reports RESULT_OK to its caller before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertEquals(feedback.getString(R.string.main_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        File[] posted = local.server.received("/api/v1/feedback");
        assertEquals(1, posted.length);
        // ISO-8859-1 maps every byte to one char, so binary zip data cannot break decoding while
        // ASCII text stays searchable.
        String body = new String(Files.readAllBytes(posted[0].toPath()), StandardCharsets.ISO_8859_1);
        // Zip entry names are stored uncompressed in the archive headers, so picture/picture0.jpg
        // and crash/crash-1.log can be found as text. The picture is stored as .jpg even though it
        // was picked as a PNG.
        for (String field : new String[]{"type", "125", "question", "The flash stays off", "contactType", "Email",
                "contact", "me@example.com", "version", "3.3.6", "feedback.zip", "picture/picture0.jpg", "crash/crash-1.log"}) {
            assertTrue(field, body.contains(field));
        }
    }
}
