/*
 * Runs the feedback screen: the user picks one problem category, writes a question, optionally
 * gives an email, attaches up to two images and chooses whether to send crash logs. onCreate
 * builds the views, restores the category selection and image URIs from the saved bundle or from
 * FeedbackPreferences, restores the text inputs, and only then attaches the listeners. The
 * category list is shared with the adapter and is changed in place by handleIntent, onItemSelected
 * and the submit reset. The fields email, questionContent and sendLog track the inputs and are
 * read by SubmitTask. SubmitTask copies compressed images and crash logs into a cache folder, zips
 * it when it holds files, submits through FeedbackService, and on success clears the form and
 * finishes.
 */
package com.zalvilor.android.hicamera.setting.feedback;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.device.ListenerUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.feedback.adapter.FeedbackItemAdapter;
import com.zalvilor.android.hicamera.setting.feedback.bean.FeedbackItemBean;
import com.zalvilor.android.hicamera.setting.feedback.image.ImageLoader;
import com.zalvilor.android.hicamera.setting.feedback.data.FeedbackPreferences;
import com.zalvilor.android.hicamera.setting.feedback.data.FeedbackService;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;
import com.zalvilor.android.hicamera.setting.feedback.view.ClosableImageView;
import com.zalvilor.android.hicamera.util.ActivityUtil;
import com.zalvilor.android.hicamera.util.BitmapUtil;
import com.zalvilor.android.hicamera.util.CompressUtils;
import com.zalvilor.android.hicamera.util.DeviceInfo;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.network.NetworkHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for its own view clicks, the log checkbox, category picks from FeedbackItemAdapter and
 * image removals from ClosableImageView. All of this UI state is read and written on the main
 * thread, while SubmitTask reads it from a background thread.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, FeedbackItemAdapter.OnItemSelectedListener,ClosableImageView.OnImageCloseListener {

    /**
     * Intent actions that handleIntent maps to a preset category selection, both at creation and
     * in onNewIntent.
     */
    public static final String NOTIFY_ACTION = "FEEDBACK_NOTIFY_ACTION";
    public static final String TOOLBAR_ACTION = "FEEDBACK_TOOLBAR_ACTION";

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Bundle keys written in onSaveInstanceState and read back by restoreSelectedItems and
     * restoreImageUris; both values are comma-joined strings.
     */
    private static final String SELECTED_ITEMS_KEY = "feedbackSelectedItems";
    private static final String IMAGE_URI_LIST_KEY = "imageUriList";
    private static final String FEEDBACK_KEY = "feedback";
    /**
     * Request code matched in onActivityResult to recognize the image picker result.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Bounds passed to BitmapUtil when compressing: 800 / 2 = 400 and 800. The JPEG quality of 50
     * is used when writing each attached picture.
     */
    private static final int MAX_IMAGE_WIDTH = 800;
    private static final int JPEG_QUALITY = 50;
    /**
     * Upper limit on attached images; reaching it hides the add button, and onActivityResult
     * refuses a further pick.
     */
    private static final int MAX_PICTURES = 2;

    /**
     * 主视图：提问button
     */
    private TextView questionText;

    /**
     * 选择图片的主视图
     */
    private LinearLayout pictureContainer;

    /**
     * 添加图片按钮
     */
    private ImageView addPictureView;

    /**
     * 添加截屏提示语
     */
    private TextView screenshotTip;

    /**
     * 问题编辑框
     */
    private EditText questionEdit;

    /**
     * E-mail编辑框
     */
    private EditText emailEdit;

    /**
     * 日志是否勾选
     */
    private CheckBox logCheckBox;

    /**
     * 日志标题
     */
    private TextView logTextView;

    /**
     * 提交按钮
     */
    private Button submitButton;

    /**
     * 提交时的加载视图
     */
    private FrameLayout loadingFrame;

    /**
     * Built from the same feedbackItems list, so selection changes made here are shown by calling
     * refresh; it is also registered and unregistered through ListenerUtils.
     */
    private FeedbackItemAdapter adapter;

    /**
     * Rebuilt by loadFeedbackItems. Each entry carries an id and a selected flag; the code treats
     * at most one entry as the chosen category.
     */
    private List<FeedbackItemBean> feedbackItems;

    private FeedbackService feedbackService;
    private FeedbackPreferences preferences;

    /**
     * Mirrors of the email and question fields, kept current by
     * LengthLimitWatcher.afterTextChanged and read by SubmitTask off the main thread.
     */
    private String email = "";
    private String questionContent = "";
    private boolean sendLog = true;
    /**
     * Tracks whether the submit button currently shows its enabled look, so updateSubmitButton
     * only restyles on a change between empty and non-empty question text.
     */
    private boolean submitEnabled = false;
    /**
     * URIs of the attached images in the same order as their thumbnails at the start of
     * pictureContainer; resetAfterSubmit relies on that order.
     */
    private List<Uri> imageUris;
    private View toolbar;
    
    /**
     * Setup order matters: views must exist before setupData fills them, and handleIntent runs
     * last so an intent action can override the restored selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initToolbar();
        initViews();

        setupData(savedInstanceState);

        handleIntent(getIntent());
    }

    /**
     * Sets the title bar text and color; the left button finishes the activity without saving
     * anything.
     */
    private void initToolbar() {
        TitleBar titleBar = getToolbarHelper();
        titleBar.setTitle(getResources().getString(R.string.main_title_activity_feedback), R.color.main_sk_appmgr_bg_uninstall_color);
        titleBar.setLeftButton(new View.OnClickListener() {
                          @Override
                        public void onClick(View arg0) {
                              finish();
                          }
                      }, R.drawable.feedback_toolbar_back);
    }

    /**
     * Looks up every view that later methods use; nothing here sets listeners or content.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.feedback_toolbar_bac));

        questionText = (TextView) findViewById(R.id.feedback_question_tv);

        pictureContainer = (LinearLayout) findViewById(R.id.feedback_select_picture_linear);
        addPictureView = (ImageView) findViewById(R.id.feedback_add_picture_iv);
        screenshotTip = (TextView) findViewById(R.id.feedback_add_screenshot_tip);
        questionEdit = (EditText) findViewById(R.id.feedback_add_question_et);
        emailEdit = (EditText) findViewById(R.id.feedback_email_et);

        logCheckBox = (CheckBox) findViewById(R.id.feedback_log_cb);
        logTextView = (TextView) findViewById(R.id.feedback_log_tv);

        submitButton = (Button) findViewById(R.id.feedback_submit_bt);
        loadingFrame = (FrameLayout) findViewById(R.id.feedback_load_frame);

    }

    /**
     * Unregisters the adapter that the question-title click registered, so it is not left
     * registered after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerUtils.unregister(adapter);
    }

    /**
     * Creates the service and preference store, restores state, then builds the adapter and
     * listeners.
     */
    private void setupData(Bundle savedInstanceState) {
        feedbackService = new FeedbackService();

        preferences = new FeedbackPreferences();

        // Selected items must be restored before updateQuestionAndLog and restoreInputs, which
        // read the selection to set the title and the hint.
        restoreSelectedItems(savedInstanceState);
        restoreImageUris(savedInstanceState);
        updateQuestionAndLog();
        restoreInputs();

        // The adapter is created after the restore steps so it sees the restored selection flags
        // in the shared list.
        adapter = new FeedbackItemAdapter(this ,feedbackItems);

        questionText.setOnClickListener(this);
        addPictureView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The watchers are attached after restoreInputs, so restoring the saved text neither fires
        // them nor trims it; that is why restoreInputs sets questionContent, email and the button
        // state itself. The limits are 30 characters for the email and 120 for the question.
        emailEdit.addTextChangedListener(new LengthLimitWatcher(emailEdit, 30));
        questionEdit.addTextChangedListener(new LengthLimitWatcher(questionEdit, 120));
        logCheckBox.setOnCheckedChangeListener(this);

    }

    /**
     * Covers intents delivered to an already running instance, so a notification or toolbar entry
     * can still preselect a category.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns early on a missing intent or action, or if the views are not built yet.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || TextUtils.isEmpty(action)) {
            return;
        }
        if (questionText == null) {
            return;
        }

        // NOTIFY_ACTION maps to "18" and TOOLBAR_ACTION to "19"; any other action leaves the type
        // empty, and the selection is not touched.
        String feedbackType = "";
        if (action.equals(NOTIFY_ACTION)) {
            feedbackType = "18";
        } else if (action.equals(TOOLBAR_ACTION)) {
            feedbackType = "19";
        }
        // Each item is compared by its id as a string; the match becomes selected and all others
        // are cleared, so a successful match leaves exactly one selection.
        if (!TextUtils.isEmpty(feedbackType)) {
            for (FeedbackItemBean data : feedbackItems) {
                if (feedbackType.equals(data.id + "")) {
                    data.selected = true;
                } else {
                    data.selected = false;
                }
            }
            // The adapter is normally already built by setupData; the null branch only creates it
            // with the same list.
            if (adapter == null) {
                adapter = new FeedbackItemAdapter(this, feedbackItems);
            } else {
                adapter.refresh();
            }
        }
    }

    /**
     * Rebuilds the item list, then marks the ids found in a comma string taken from the bundle
     * when recreating, otherwise from preferences. For example, "118" selects the third item; ids
     * with no matching item are ignored.
     */
    private void restoreSelectedItems(Bundle savedInstanceState) {
        // Rebuilding first clears any earlier selection flags, since new beans are created.
        loadFeedbackItems();

        String ids = "";
        if (savedInstanceState != null) {
            ids = savedInstanceState.getString(SELECTED_ITEMS_KEY, "");
        } else {
            ids = preferences.getSelectedItems();
        }
        // An empty string means nothing was selected, so no split is done.
        if (!ids.isEmpty()) {
            String[] items = ids.split(",");
            for (String item : items) {
                for (FeedbackItemBean data : feedbackItems) {
                    if (item.equals(data.id + "")) {
                        data.selected = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the list position of the first selected item, or -1 when none is selected.
     */
    private int findSelectedIndex() {
        for (int index = 0; index < feedbackItems.size(); index++) {
            if (feedbackItems.get(index).selected) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Same scan as findSelectedIndex, but returns the item's id, or -1 when none is selected.
     */
    private int getSelectedId() {
        for (int index = 0; index < feedbackItems.size(); index++) {
            if (feedbackItems.get(index).selected) {
                return feedbackItems.get(index).id;
            }
        }
        return -1;
    }

    /**
     * Fills the list with ten fixed categories, ids 116 to 125 in display order, each with a
     * localized name. An existing list is cleared and refilled in place so the adapter keeps the
     * same instance.
     */
    private void loadFeedbackItems() {
        if (feedbackItems == null) {
            feedbackItems = new ArrayList<FeedbackItemBean>();
        } else {
            feedbackItems.clear();
        }

        FeedbackItemBean data1 = new FeedbackItemBean(116, ResourceUtil.getString(R.string.feedback_beauty_effect));
        feedbackItems.add(data1);

        FeedbackItemBean data2 = new FeedbackItemBean(117, ResourceUtil.getString(R.string.feedback_face_inaccurate));
        feedbackItems.add(data2);

        FeedbackItemBean data3 = new FeedbackItemBean(118, ResourceUtil.getString(R.string.feedback_effect_tackpic));
        feedbackItems.add(data3);

        FeedbackItemBean data4 = new FeedbackItemBean(119, ResourceUtil.getString(R.string.feedback_features_add));
        feedbackItems.add(data4);

        FeedbackItemBean data5 = new FeedbackItemBean(120, ResourceUtil.getString(R.string.feedback_picture_edit));
        feedbackItems.add(data5);

        FeedbackItemBean data6 = new FeedbackItemBean(121, ResourceUtil.getString(R.string.feedback_home_display));
        feedbackItems.add(data6);

        FeedbackItemBean data7 = new FeedbackItemBean(122, ResourceUtil.getString(R.string.feedback_collapse_problem));
        feedbackItems.add(data7);

        FeedbackItemBean data8 = new FeedbackItemBean(123, ResourceUtil.getString(R.string.feedback_screen_black));
        feedbackItems.add(data8);

        FeedbackItemBean data9 = new FeedbackItemBean(124, ResourceUtil.getString(R.string.feedback_phone_fever));
        feedbackItems.add(data9);

        FeedbackItemBean data10 = new FeedbackItemBean(125, ResourceUtil.getString(R.string.feedback_other_problem));
        feedbackItems.add(data10);

    }

    /**
     * Restores attachments from a comma-joined URI string in the bundle or in preferences. It
     * always starts a new list, so the size checks in addImageView begin at zero.
     */
    private void restoreImageUris(Bundle savedInstanceState) {
        imageUris = new ArrayList<Uri>();

        String uris = "";
        if (savedInstanceState != null) {
            uris = savedInstanceState.getString(IMAGE_URI_LIST_KEY, "");
        } else {
            uris = preferences.getImageUris();
        }
        // URIs that can no longer be opened or decoded are skipped quietly, so a lost permission
        // simply drops that attachment.
        if (!uris.isEmpty()) {
            String[] uriArray = uris.split(",");
            for (String uriStr : uriArray) {
                // Each URI passes through addImageView, which appends it to imageUris and updates
                // the add button and tip.
                Uri uri = Uri.parse(uriStr);
                if (isReadableImage(uri)) {
                    addImageView(uri);
                }
            }
        }
    }

    /**
     * Checks that a URI can be opened and decoded as an image. Only the bounds are decoded, so no
     * pixel data is loaded.
     */
    private boolean isReadableImage(Uri file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            ContentResolver cr = getContentResolver();
            // On API 19 and above it tries to keep read access to the document across restarts; a
            // failure is logged, and the read below decides the result.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    cr.takePersistableUriPermission(file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.debug(TAG, "-->::eee 获取不到权限。。竟然还可以读取图片？？", new Object[0]);
                    }
                }
            }
            // An unopenable stream returns false right away; the finally block still runs, though
            // there is nothing to close.
            try {
                is = cr.openInputStream(file);
            } catch (Exception e1) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug(TAG, "-->::eee 获取不到权限。。读不了图片", new Object[0]);
                }
                return false;
            }
            // With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight, and
            // sets them to -1 when the data cannot be decoded.
            BitmapFactory.decodeStream(is, new Rect(), opts);
            // A negative width or height means the stream was not a decodable image.
            if (opts.outHeight < 0 || opts.outWidth < 0) {
                return false;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.debug(TAG, "-->::File not Found! File Uri : " + e.getMessage(), new Object[0]);
            }
            return false;
        } finally {
            // The stream is closed on every path, and close failures are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

        }
        return true;
    }

    /**
     * Adds a closable thumbnail for the URI and records the URI.
     */
    private void addImageView(Uri uri) {
        ClosableImageView imageView = new ClosableImageView(FeedbackActivity.this, uri);
        ImageLoader.getInstance().displayImage(this, imageView.getImageView(), uri.toString(), null);
        // Inserting at the current image count places the thumbnails, in pick order, ahead of the
        // container's other children. The URI is added right after, so the view index and list
        // position stay in step.
        pictureContainer.addView(imageView, imageUris.size());
        imageUris.add(uri);
        // After the second image the add button is hidden; onImageRemoved shows it again.
        if (imageUris.size() == MAX_PICTURES) {
            addPictureView.setVisibility(View.GONE);
        }
        // Any attached image hides the screenshot tip; it comes back when the last image is
        // removed.
        screenshotTip.setVisibility(View.GONE);
    }

    /**
     * Shows the selected category name, if any, and builds the two-color log label.
     */
    private void updateQuestionAndLog() {
        int index = findSelectedIndex();
        if (index != -1) {
            questionText.setText(feedbackItems.get(index).name);
        }

        int white54Color = ResourceUtil.getColor(R.color.main_sk_feedback_white_54);
        int white30Color = ResourceUtil.getColor(R.color.main_sk_feedback_white_30);
        String log;
        // The log title, formatted with the share name, and the log tips are wrapped in two font
        // tags with different colors, then rendered by Html.fromHtml.
        log = "<html><body><font color=" + white54Color + ">"
                + ResourceUtil.getFormattedString(R.string.main_feedback_log_title, ResourceUtil.getString(R.string.share_name))
                + " </font><font color=" + white30Color + ">"
                + ResourceUtil.getString(R.string.main_feedback_log_tips)
                + "</font></body></html>";
        logTextView.setText(Html.fromHtml(log));
    }

    /**
     * Restores the question, email and log choice from preferences, then sets the button state.
     */
    private void restoreInputs() {
        // When the selected id is 11 the question hint is switched; the same check is made in
        // onItemSelected.
        if (11 == getSelectedId()) {
            questionEdit.setHint(R.string.main_feedback_add_question_hint_of_deleted);
        }

        // The question comes from preferences even when a bundle exists; questionContent is set by
        // hand because the watcher is not attached yet.
        String question = preferences.getQuestion();
        setTextSafely(questionEdit, question);
        questionContent = question;

        String email = preferences.getEmail();
        if (!email.isEmpty()) {
        }
        setTextSafely(emailEdit, email);
        this.email = email;

        // The log choice is stored as a string and parsed, so only a case-insensitive "true"
        // checks the box.
        boolean sendLog = Boolean.parseBoolean(preferences.getSendLog());
        logCheckBox.setChecked(sendLog);
        this.sendLog = sendLog;

        //Make submitButton disabled
        submitButton.setBackgroundResource(R.drawable.main_statescalebtn_default_disable_shape);
        submitButton.setTextColor(ResourceUtil.getColor(R.color.main_state_scale_btn_default_txt_disable));

        // The button is first styled disabled with submitEnabled false, so this call enables it
        // only when the restored question is non-empty.
        updateSubmitButton();
    }

    /**
     * Switches the button between its enabled and disabled look based on whether the question
     * field is empty. It changes the style only on a transition, with submitEnabled remembering
     * the current state.
     */
    private void updateSubmitButton() {
        int questionLength = questionEdit.length();
        if (submitEnabled) {
            if (questionLength == 0) {
                //Make submitButton disabled
                submitButton.setBackgroundResource(R.drawable.main_statescalebtn_default_disable_shape);
                submitButton.setTextColor(ResourceUtil.getColor(R.color.main_state_scale_btn_default_txt_disable));
                submitEnabled = false;
            }
        } else {
            if (questionLength != 0) {
                //Make submitButton enabled
                submitButton.setBackgroundResource(R.drawable.main_statescalebtn_default_press_shape);
                submitButton.setTextColor(ResourceUtil.getColor(R.color.main_state_scale_btn_default_txt));
                submitEnabled = true;
            }
        }
    }


    private boolean isValidEmail(String mail) {
        String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    /**
     * Returns the id of the first selected item as a string, such as "118", or "" when none is
     * selected; the break keeps it to a single id.
     */
    private String getSelectedItemsString() {
        StringBuilder selectedItems = new StringBuilder();
        for (FeedbackItemBean data : feedbackItems) {
            if (data.selected) {
                selectedItems.append(data.id);
                break;
            }
        }
        if (selectedItems.length() == 0) {
            return "";
        }
        return selectedItems.toString();
    }

    /**
     * Joins the attached URIs with commas and drops the trailing comma, so two URIs u1 and u2 give
     * "u1,u2", and no images give "".
     */
    private String getImageUrisString() {
        StringBuilder imageUriString = new StringBuilder();
        for (Uri uri : imageUris) {
            imageUriString.append(uri.toString());
            imageUriString.append(",");
        }
        if (imageUriString.length() == 0) {
            return "";
        }
        imageUriString.setLength(imageUriString.length() - 1);
        return imageUriString.toString();
    }

    /**
     * Accepts only png, jpg or jpeg. When the resolver reports no MIME type, the URI text's ending
     * is checked instead; otherwise the type must start with image/ and end with one of those
     * names.
     */
    private boolean isImageType(Uri uri) {
        String type = getContentResolver().getType(uri);
        if (type == null) { // 如果获取不到类型,就做后缀名判断尝试去加载
            String path = uri.toString();
            if (path.endsWith("png") || path.endsWith("jpg")
                    || path.endsWith("jpeg")) {
                return true;
            }
        } else if (type.startsWith("image/")
                && (type.endsWith("png") || type.endsWith("jpg") || type
                .endsWith("jpeg"))) {
            return true;
        }
        return false;
    }

    /**
     * Exposes the same list instance the activity changes, not a copy.
     */
    public List<FeedbackItemBean> getFeedbackItems(){
        return feedbackItems;
    }

    /**
     * Handles the add-picture, question-title and submit clicks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_add_picture_iv:
                Intent intent;
                // On API 19 and above ACTION_OPEN_DOCUMENT is used, which allows the persistable
                // permission taken in isReadableImage; older versions use ACTION_GET_CONTENT.
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                intent.setType("image/*");
                ActivityUtil.startActivityForResult(this, intent, REQUEST_PICK_IMAGE);
                break;
            // The adapter is unregistered and then registered again each time the title is tapped.
            case R.id.feedback_question_tv:
                ListenerUtils.unregister(adapter);
                ListenerUtils.register(adapter);
                break;
            case R.id.feedback_submit_bt:
                // The checks run in order: question not empty, then email format, which is checked
                // only when the email field has text, then network. Only when all pass does the
                // task start.
                if (!submitEnabled) {
                    showToast(R.string.main_feedback_need_add_question_tip);
                } else if (!isValidEmail(emailEdit.getText().toString()) && emailEdit.length() != 0) {
                    showToast(R.string.main_feedback_email_format_error);
                } else if (NetworkHelper.getInstance().isNetworkAvailable()) {
                    new SubmitTask().executeOnExecutor(ThreadUtil.getExecutor());
                } else {
                    showToast(R.string.main_comm_error_noneNetwork);
                }
                break;
            default:
                break;
        }
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gathers attachments into a cache folder, zips them and submits the form. The shared loading
     * frame stays visible while it runs.
     */
    private class SubmitTask extends AsyncTask<Void, Void, TaskException> {

        private File crashRoot;
        private File cacheRoot;
        private File feedbackDir;
        private File pictureDir;
        private File crashLogDir;
        private File anrDir;
        private File fileDelDir;
        private File zipFile;
        private File spareFile;

        /**
         * Paths are fixed when the task is created. External storage is used when it is mounted,
         * otherwise internal; feedbackDir holds picture, crash, anr and fileDel subfolders, and
         * feedback.zip sits beside it.
         */
        public SubmitTask() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheRoot = activity.getExternalCacheDir();
                crashRoot = new File(activity.getExternalFilesDir(null), "crash");
            } else {
                cacheRoot = activity.getCacheDir();
                crashRoot = new File(activity.getFilesDir(), "crash");
            }
            feedbackDir = new File(cacheRoot, "feedback" + File.separator);
            zipFile = new File(cacheRoot, "feedback.zip");
            pictureDir = new File(feedbackDir, "picture");
            crashLogDir = new File(feedbackDir, "crash");
            anrDir = new File(feedbackDir, "anr");
            fileDelDir = new File(feedbackDir, "fileDel");
        }

        @Override
        protected void onPreExecute() {
            loadingFrame.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the upload: it clears old files, recreates folders, writes images, copies logs,
         * zips if needed and submits. It returns null on success, otherwise the failure.
         */
        @Override
        protected TaskException doInBackground(Void... params) {
            // The form values are read once at the start of the background work; later edits do
            // not affect this submit.
            String typeIds = getSelectedItemsString();
            String questions = questionContent;
            String email = FeedbackActivity.this.email;
            String systemVersion = DeviceInfo.getReleaseVersion();
            String model = DeviceInfo.getModel();

            // Cleanup must come before writing, so files left by an earlier submit are not
            // uploaded again.
            clearCacheFiles();
            ensureDirectories();
            writeCompressedPictures();
            boolean sendLog = FeedbackActivity.this.sendLog;
            // With the log chosen, the crash logs kept under crashRoot go into the archive too.
            File[] logs = sendLog ? crashRoot.listFiles() : null;
            for (int i = 0; logs != null && i < logs.length; i++) {
                FileUtils.copyFile(logs[i], new File(crashLogDir, logs[i].getName()));
            }

            TaskException exception = null;
            try {
                String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                // The folder is zipped only when it holds at least one file. The zip was deleted
                // in clearCacheFiles, so with nothing pending the submit receives a file path that
                // does not exist.
                if (countPendingFiles() > 0) {
                    CompressUtils.zipFile(feedbackDir);
                }
                // The zip is passed as a File; the service call is the step that can throw
                // TaskException.
                feedbackService.submit(typeIds, questions, "Email", email, version, systemVersion, model, zipFile);
            } catch (Exception e) {
                // A TaskException is passed through unchanged; any other failure, including a
                // missing package version, is wrapped as a resultIllegal TaskException.
                if (e instanceof TaskException) {
                    exception = (TaskException) e;
                } else {
                    exception = new TaskException(TaskException.TaskError.resultIllegal.toString());
                }
            }
            return exception;
        }

        /**
         * Runs on the main thread: it hides the loading frame, and on success it resets the form,
         * returns RESULT_OK and finishes; on failure it keeps the form as entered.
         */
        @Override
        protected void onPostExecute(TaskException e) {
            loadingFrame.setVisibility(View.GONE);
            if (e != null) {
                showToast(R.string.main_feedback_submit_failed);
            } else {
                showToast(R.string.main_feedback_submit_success);
                resetAfterSubmit();
                setResult(RESULT_OK);
                finish();
            }
        }

        /**
         * Counts the entries in the four subfolders; list() returns null for a missing folder,
         * which counts as zero.
         */
        private int countPendingFiles() {
            int count = 0;
            String[] pictures = pictureDir.list();
            if (pictures != null) {
                count += pictures.length;
            }
            String[] crashes = crashLogDir.list();
            if (crashes != null) {
                count += crashes.length;
            }
            String[] anrs = anrDir.list();
            if (anrs != null) {
                count += anrs.length;
            }
            String[] fileDels = fileDelDir.list();
            if (fileDels != null) {
                count += fileDels.length;
            }
            return count;
        }

        /**
         * Deletes leftovers from earlier submits, including the zip file.
         */
        private void clearCacheFiles() {
            // At the top level only plain files are deleted, so the subfolders remain and are
            // emptied one by one below.
            File[] systemInfoFiles = feedbackDir.listFiles();
            if (systemInfoFiles != null) {
                for (File file : systemInfoFiles) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
            File[] pictures = pictureDir.listFiles();
            if (pictures != null) {
                for (File file : pictures) {
                    file.delete();
                }
            }
            File[] crashes = crashLogDir.listFiles();
            if (crashes != null) {
                for (File file : crashes) {
                    file.delete();
                }
            }
            File[] anrs = anrDir.listFiles();
            if (anrs != null) {
                for (File file : anrs) {
                    file.delete();
                }
            }
            File[] fileDels = fileDelDir.listFiles();
            if (fileDels != null) {
                for (File file : fileDels) {
                    file.delete();
                }
            }
            zipFile.delete();
        }

        /**
         * Creates any missing subfolder, along with missing parents, so the writes and list calls
         * below work on a first run.
         */
        private void ensureDirectories() {
            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }
            if (!crashLogDir.exists()) {
                crashLogDir.mkdirs();
            }
            if (!anrDir.exists()) {
                anrDir.mkdirs();
            }
            if (!fileDelDir.exists()) {
                fileDelDir.mkdirs();
            }
        }

        /**
         * Writes each attachment as pictureN.jpg, numbered by list position from 0, so two images
         * give picture0.jpg and picture1.jpg.
         */
        private void writeCompressedPictures() {
            for (int i = 0; i < imageUris.size(); i++) {
                File out = new File(pictureDir, "picture" + i + ".jpg");
                // Each bitmap is loaded using the bounds 400 and 800 and saved at JPEG quality 50.
                BitmapUtil.saveBitmap(out, BitmapUtil.getBitmapFromUri(imageUris.get(i), MAX_IMAGE_WIDTH / 2, MAX_IMAGE_WIDTH), JPEG_QUALITY);
            }
        }

        /**
         * Clears the selection, the question text and the attachments, and saves the log choice
         * and email so the next visit starts with them.
         */
        private void resetAfterSubmit() {
            for (FeedbackItemBean data : feedbackItems) {
                data.selected = false;
            }
            setTextSafely(questionEdit, "");
            // Only the log flag and email are written here; the stored question and selection are
            // not changed by this method.
            preferences.saveLogAndEmail(String.valueOf(logCheckBox.isChecked()), email);
            // Thumbnail views are removed only when the container has more children than images,
            // always from index 0, because thumbnails sit at the front. With two images and three
            // children, the first two children are removed.
            if (imageUris.size() < pictureContainer.getChildCount()) {
                for (int i = 0; i < imageUris.size(); i++) {
                    if (pictureContainer.getChildAt(0) != null) {
                        pictureContainer.removeViewAt(0);
                    }
                }
            }
            imageUris.clear();
            addPictureView.setVisibility(View.VISIBLE);
            screenshotTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the picker result: it rejects a missing URI or a non-image type, then adds the image
     * only if it decodes and fewer than two are attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            // A null URI is checked before isImageType, which would otherwise query the resolver
            // with it.
            if (imageUri == null || !isImageType(imageUri)) {
                showToast(R.string.main_feedback_load_image_not_supported);
            } else if (isReadableImage(imageUri) && imageUris.size() < MAX_PICTURES) {
                addImageView(imageUri);
            } else {
                showToast(R.string.main_feedback_load_image_failed);
            }
        }
    }

    /**
     * Keeps imageUris, the container and the add button and tip in step when a thumbnail's close
     * control is used.
     */
    @Override
    public void onImageRemoved(ClosableImageView view) {
        // The size is checked before removal: 2 becomes 1, so the add button returns; 1 becomes 0,
        // so the tip returns.
        if (imageUris.size() == MAX_PICTURES) {
            addPictureView.setVisibility(View.VISIBLE);
        }
        if (imageUris.size() == 1) {
            screenshotTip.setVisibility(View.VISIBLE);
        }
        // Removes the first equal URI, so the list order still matches the remaining thumbnails.
        imageUris.remove(view.uri);

        pictureContainer.removeView(view);
    }

    /**
     * Saves the selection and attachments as comma strings; restoreSelectedItems and
     * restoreImageUris read them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_ITEMS_KEY, getSelectedItemsString());
        outState.putString(IMAGE_URI_LIST_KEY, getImageUrisString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps sendLog in step with the checkbox; SubmitTask reads it to decide whether to copy crash
     * logs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sendLog = isChecked;
    }

    /**
     * Sets text and ignores any exception, so a failed set leaves the field unchanged without
     * crashing.
     */
    private void setTextSafely(EditText et, CharSequence text) {
        try {
            et.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Moves the cursor and ignores an out-of-range index or any other exception.
     */
    private void setCursorSafely(EditText et, int index) {
        try {
            et.setSelection(index);
        } catch (Exception e) {
        }
    }


    /**
     * 限制文本框长度的TextWatcher
     */
    private final class LengthLimitWatcher implements TextWatcher {

        /**
         * Each instance watches one field, trims any edit that pushes the text past maxLength, and
         * copies the result into email or questionContent.
         */
        private EditText et;
        private int maxLength;

        /**
         * Start and length of the edit that went over the limit, saved in onTextChanged for
         * afterTextChanged; the flag marks that a trim is pending.
         */
        private int start = 0;
        private boolean overLengthIsShowed = false;
        private int editLength = 0;

        /**
         * The fields are compared by identity to know which mirror field to update.
         */
        private LengthLimitWatcher(EditText et, int maxLength) {
            this.et = et;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Records an overflow for afterTextChanged. For the question field it also updates the
         * submit button, since the new length is already visible here.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (questionEdit == et) {
                updateSubmitButton();
            }

            // Only edits that leave the text over the limit are recorded; shorter edits leave the
            // flag false.
            if (s.length() > maxLength) {
                overLengthIsShowed = true;
                this.start = start;
                editLength = count;
            }
        }

        /**
         * Trims the overflow from the end of the inserted text, then updates the mirror field.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (overLengthIsShowed) {
                overLengthIsShowed = false;
                // For example, with a limit of 30, pasting 5 characters at 28 gives 33, so start
                // is 28, editLength is 5, overLength is 3, and characters 30 to 33 are deleted.
                int overLength = s.length() - maxLength;
                showToast(R.string.main_feedback_content_limit_tip);
                // The start is clamped to 0, so deletion never runs before the text begins.
                int delStartIndex = start + editLength - overLength;
                if (delStartIndex < 0) {
                    delStartIndex = 0;
                }
                s.delete(delStartIndex, start + editLength);
                // Setting the text again fires this watcher once more, but the length now equals
                // the limit, so no second trim happens.
                setTextSafely(et, s);
                setCursorSafely(et, delStartIndex);
            }
            // The mirrors are updated on every change, trimmed or not, so SubmitTask always sees
            // the current text.
            if (emailEdit == et) {
                email = s.toString();
            } else if (questionEdit == et){
                questionContent = s.toString();
            }
        }
    }

    /**
     * A callback method, executed after the selected item is changed.
     *
     * @param position int, selected item's index in menu.
     */
    @Override
    public void onItemSelected(int position) {
        // Only one selection is allowed. Position -1, or a valid position, passes the size check;
        // -1 resets the title and hint, and any other valid position becomes the only selected
        // item.
        if (feedbackItems.size() > position) {
            if (position == -1) {
                questionText.setText(R.string.main_feedback_select_question_title);
                questionEdit.setHint(R.string.main_feedback_add_question_hint);
            } else {
                // getSelectedId runs before the flags are changed below, so this hint follows the
                // item selected before this call.
                if (11 == getSelectedId()) {
                    questionEdit.setHint(R.string.main_feedback_add_question_hint_of_deleted);
                } else {
                    questionEdit.setHint(R.string.main_feedback_add_question_hint);
                }

                // All flags are cleared first, so the chosen position is the only one left
                // selected.
                for (FeedbackItemBean data : feedbackItems) {
                    data.selected = false;
                }
                feedbackItems.get(position).selected = true;
                questionText.setText(feedbackItems.get(position).name);
            }
        }
    }
}
