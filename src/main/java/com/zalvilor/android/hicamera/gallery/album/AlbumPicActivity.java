/*
 * Shows a swipeable full-screen viewer for a list of photos handed over through IntentObjectStore,
 * with actions to collect, delete, share, edit and inspect each one. bindViews loads the list and
 * the starting photo, strips DayPhotoInfo entries and asks for read permission.
 * onPermissionsChecked then builds the pager and wires the delete, share and edit buttons. Page
 * changes keep currentIndex, currentPhoto and currentPath in step, and every action works on
 * currentPath. Collected paths live in alreadyCollected, are reloaded from preferences in onResume
 * and are written back after each change. Deletion goes through a confirm dialog, then a
 * write-permission request, then onPermissionsChecked.
 */
package com.zalvilor.android.hicamera.gallery.album;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.ExifHelper;
import com.zalvilor.android.cameralib.MediaScanner;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.IntentObjectStore;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.share.ShareActivity;
import com.zalvilor.android.hicamera.util.CollectedPicPathArrayList;
import com.zalvilor.android.hicamera.util.CommonUtil;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumPicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Latitude or longitude values that equal this exact string are left blank in the photo info
     * dialog instead of being shown.
     */
    private static final String ZERO_COORDINATE = "0.0";
    /**
     * Message codes read by handleResult: RESULT_FAIL shows the wallpaper-failure toast and
     * RESULT_SUCCESS the wallpaper-success toast.
     */
    private static final int RESULT_FAIL = 0;
    private static final int RESULT_SUCCESS = 100;
    /**
     * Value of the "premode" extra that shows the right-hand icon and text, and makes back or
     * title open GalleryActivity instead of just closing.
     */
    private static final int MODE_PREVIEW = 1;
    /**
     * Shared request code for ShareActivity and EditImageActivity; onActivityResult closes the
     * viewer when either returns RESULT_OK with non-null data.
     */
    private static final int REQUEST_EDIT = 12;
    /**
     * Permission request codes; onPermissionsChecked and onPermissionResult switch on them to
     * choose between building the pager and deleting the current file.
     */
    private static final int REQUEST_READ_PERMISSION = 11;
    private static final int REQUEST_DELETE_PERMISSION = 22;

    /**
     * Photo the viewer should open on, taken from the "CurrentPage" object; it is found in
     * photoList through contains and indexOf, so PhotoInfo equality decides the match.
     */
    PhotoInfo initialPhoto;
    private ViewPager pager;
    private Context activityContext = null;
    /**
     * Path of the photo on screen; it is the key for collecting, EXIF reading, sharing, editing
     * and deleting, and stays null until bindViews finds a valid start photo.
     */
    private String currentPath = null;
    private PhotoPagerAdapter pagerAdapter = null;
    private List<PhotoInfo> photoList = null;
    /**
     * Pager position of currentPhoto within photoList after DayPhotoInfo entries are removed; it
     * stays 0 when initialPhoto is not in the list.
     */
    private int currentIndex = 0;
    /**
     * Mirrors the collect icon; onClick reads it to decide whether a tap adds or removes
     * currentPath.
     */
    private boolean collected = false;
    private PhotoInfo currentPhoto;
    private ImageView collectIcon;
    private ActivityHandler handler;
    /**
     * In-memory copy of the collected paths, rebuilt from the "collected_pics" preference on every
     * onResume, with the newest path inserted at index 0.
     */
    private CollectedPicPathArrayList<String> alreadyCollected;
    /**
     * Read from the intent in onCreate; trackPageEvent logs one event name when it is 101, the
     * other when it is 102, and nothing otherwise.
     */
    private int cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activityContext and cameraSource are set here, and cameraSource must be read before
        // trackPageEvent, which branches on it.
        super.onCreate(savedInstanceState);
        activityContext = this;
        cameraSource = getIntent().getIntExtra(" whichcamera", 0);
        trackPageEvent("beau_view_pv", "funcam_view_pv");
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        tag = getClass().getSimpleName();
        setContentView(R.layout.activity_album_pic);
        // Drops the window background so only the layout's own views paint the screen.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onResume() {
        // Share and edit are disabled when they launch another screen, so coming back re-enables
        // them here.
        super.onResume();
        setActionsEnabled(true);
        // The collected list is rebuilt from preferences on each resume, so changes stored by
        // other screens show up; a null currentPath is never in it, which leaves the icon
        // uncollected.
        alreadyCollected = new CollectedPicPathArrayList<>();
        alreadyCollected.addAll(PrefsUtils.getList(AlbumPicActivity.this, "collected_pics"));
        if (alreadyCollected != null && alreadyCollected.contains(currentPath)) {
            collectIcon.setImageResource(R.drawable.icon_collected);
            collected = true;
        } else {
            collectIcon.setImageResource(R.drawable.icon_uncollected);
            collected = false;
        }
    }

    /**
     * Removes every DayPhotoInfo entry so pager positions map directly onto photos;
     * Iterator.remove avoids a ConcurrentModificationException, and the list obtained from
     * IntentObjectStore is changed in place.
     */
    private void removeDayHeaders() {
        if (photoList == null)
            return;

        Iterator<PhotoInfo> it = photoList.iterator();
        while (it.hasNext()) {
            PhotoInfo photoInfo = it.next();
            if (photoInfo instanceof DayPhotoInfo) {
                it.remove();
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        loadIntentData(getIntent());
        removeDayHeaders();
        if (initialPhoto != null && photoList != null && photoList.contains(initialPhoto)) {
            currentIndex = photoList.indexOf(initialPhoto);
        }
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        pager = (ViewPager) findViewById(R.id.vp_preview);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe moves the current photo and path, then redraws the collect icon from
                // alreadyCollected, which onResume has already filled.
                currentIndex = position;
                currentPhoto = photoList.get(currentIndex);
                currentPath = currentPhoto.path;
                if (alreadyCollected != null && alreadyCollected.contains(currentPath)) {
                    collectIcon.setImageResource(R.drawable.icon_collected);
                    collected = true;
                } else {
                    collectIcon.setImageResource(R.drawable.icon_uncollected);
                    collected = false;
                }
                trackPageEvent("beau_view_slide", "funcam_view_slide");

            }
        });
        // With a null list or an out-of-range index, no permission request is made, so no adapter
        // is ever set and the collect, delete, share and edit buttons get no listeners.
        if (photoList != null && currentIndex < photoList.size()) {
            currentPhoto = photoList.get(currentIndex);
            currentPath = currentPhoto.path;
            collectIcon.setOnClickListener(this);
            // The outcome comes back through onPermissionsChecked with REQUEST_READ_PERMISSION,
            // which is where the pager adapter is created.
            checkAndRequestPermissions(
                    this,
                    REQUEST_READ_PERMISSION,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    "permission_sdcard_is_first_request",
                    getString(R.string.request_permission_title),
                    getString(R.string.request_gallery_permission));
        }
        initViews();
    }

    /**
     * Pulls the photo list and the starting photo out of IntentObjectStore by key; objects of the
     * wrong type are ignored, and the list elements are cast unchecked to PhotoInfo.
     */
    private void loadIntentData(Intent intent) {
        Object files = IntentObjectStore.getInstance().getObject("files", intent);
        Object initialPhotoObj = IntentObjectStore.getInstance().getObject("CurrentPage", intent);

        if (files != null && files instanceof List) {
            photoList = (List<PhotoInfo>) files;
        }
        if (initialPhotoObj != null && initialPhotoObj instanceof PhotoInfo) {
            initialPhoto = (PhotoInfo) initialPhotoObj;
        }
    }

    private void initViews() {

        // premode is read again in onClick, so both places must agree on MODE_PREVIEW.
        int premode = getIntent().getIntExtra("premode", 0);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        ImageView rightIcon = (ImageView) findViewById(R.id.iv_right);
        TextView rightText = (TextView) findViewById(R.id.tv_right);

        backIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        findViewById(R.id.iv_right1).setOnClickListener(this);
        // The right-hand icon and text only show in preview mode; elsewhere they are gone even
        // though their click listeners are still set.
        if (premode == MODE_PREVIEW) {
            rightText.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.iv_back:
            case R.id.tv_title:
                // In preview mode this opens GalleryActivity without finishing this screen;
                // otherwise it closes the viewer through exitPreview.
                if (getIntent().getIntExtra("premode", 0) == MODE_PREVIEW) {
                    Intent intent = new Intent(this, GalleryActivity.class);
                    startActivity(intent);
                } else {
                    exitPreview();
                }
                trackPageEvent("beau_view_gallery", "funcam_view_gallery");
                break;


            case R.id.iv_right:
            case R.id.tv_right:
                exitPreview();
                trackPageEvent("beau_view_takephoto", "funcam_view_takephoto");

                break;

            case R.id.iv_collect:
                // Tapping toggles the collected state; the cancel toast only appears when the path
                // was really in the list, while adding always shows the success toast.
                if (collected) {
                    collectIcon.setImageResource(R.drawable.icon_uncollected);
                    collected = false;
                    if (alreadyCollected != null && alreadyCollected.contains(currentPath)) {
                        alreadyCollected.remove(currentPath);
                        Toast.makeText(AlbumPicActivity.this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    collected = true;
                    collectIcon.setImageResource(R.drawable.icon_collected);
                    if (alreadyCollected != null)
                        alreadyCollected.add(0, currentPath);
                    Toast.makeText(AlbumPicActivity.this, getResources().getString(R.string.sucess_collect), Toast.LENGTH_SHORT).show();
                    Analytics.getInstance().logEvent(this, "gallery_btn_pic_storage_pvw");
                    trackPageEvent("beau_view_collect", "funcam_view_collect");
                }

                // The whole list is saved as its toString form under the same key that
                // PrefsUtils.getList reads in onResume, so that format must stay readable by
                // getList.
                PrefsUtils.putString(AlbumPicActivity.this, "collected_pics", alreadyCollected.toString());
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                trackPageEvent("beau_view_delete", "funcam_view_delete");
                break;
            case R.id.iv_right1:
                showPhotoInfoDialog();
                Analytics.getInstance().logEvent(this, "album_photo_info");

                break;
            case R.id.iv_share:
                // Share and edit stay disabled until onResume, so a second tap cannot launch
                // another screen while this one is starting.
                setActionsEnabled(false);
                Intent intent21 = new Intent(activityContext, ShareActivity.class);
                intent21.putExtra("photoPath", currentPath);
                CameraUtils.cachedBitmap = null;
                intent21.putExtra("isalice", true);
                startActivityForResult(intent21, REQUEST_EDIT);
                trackPageEvent("beau_view_share", "funcam_view_share");

                break;
            case R.id.iv_edit:
                // Edit taps are counted in a float preference; the count decides when the rate
                // dialog replaces the editor.
                float clickEditCount = PrefsUtils.getFloat(this, "clickEdit", 0);
                // For these four language codes the editor always opens directly and the counter
                // is neither read nor increased.
                switch (CameraUtils.language) {
                    case "pt":
                    case "in":
                    case "th":
                    case "fr":
                        setActionsEnabled(false);
                        Analytics.getInstance().logEvent(AlbumPicActivity.this, "btn_edit");
                        Intent intent = new Intent(activityContext, EditImageActivity.class);
                        intent.putExtra("photoPath", currentPath);
                        CameraUtils.cachedBitmap = null;
                        // Glide's memory cache is cleared and a GC is requested 500 ms after the
                        // editor is started, freeing preview bitmaps while it loads.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Glide.get(AlbumPicActivity.this).clearMemory();
                                System.gc();
                            }
                        }, 500);
                        startActivityForResult(intent, REQUEST_EDIT);
                        break;
                    default:
                        // Worked through: stored counts 0 to 5 open the editor and become 1 to 6;
                        // at 6 the rate dialog shows instead and the count becomes 7; from 7 on
                        // the editor opens and the count stops growing, so the dialog appears at
                        // most once.
                        if (clickEditCount == 6) {
                            showRateDialog();
                        } else {
                            setActionsEnabled(false);
                            Analytics.getInstance().logEvent(AlbumPicActivity.this, "btn_edit");
                            Intent intent2 = new Intent(activityContext, EditImageActivity.class);
                            intent2.putExtra("photoPath", currentPath);
                            CameraUtils.cachedBitmap = null;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Glide.get(AlbumPicActivity.this).clearMemory();
                                    System.gc();
                                }
                            }, 500);
                            startActivityForResult(intent2, REQUEST_EDIT);
                        }
                        if (clickEditCount <= 6) {
                            PrefsUtils.putFloat(this, "clickEdit", clickEditCount + 1);
                        }

                        break;

                }


                trackPageEvent("beau_view_eidt", "funcam_view_eidt");

                break;
        }
    }

    /**
     * Sends beauEvent when cameraSource is 101 and funEvnet when it is 102; any other source logs
     * nothing.
     */
    private void trackPageEvent(String beauEvent, String funEvnet) {
        if (cameraSource == 101) {
            Analytics.getInstance().logEvent(AlbumPicActivity.this, beauEvent);
        }
        if (cameraSource == 102) {
            Analytics.getInstance().logEvent(this, funEvnet);
        }

    }

    /**
     * Declining the rating leads to the feedback dialog, while accepting hands off to
     * RateDialogHelper; exceptions thrown by show are caught and only logged in debug builds.
     */
    private void showRateDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(ResourceUtil.getFormattedString(R.string.dialog_first_rate_title, ResourceUtil.getString(R.string.share_name)));
        dialog.setMessage(getString(R.string.dialog_first_rate_content), getResources().getColor(R.color.setting_text_color));

        dialog.setNegativeButton(getString(R.string.dialog_first_rate_cancel), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                showFeedbackDialog();
            }
        });
        dialog.setPositiveButton(getString(R.string.dialog_first_rate_confirm), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                new RateDialogHelper(activityContext).showRateDialog(activityContext, "camera");

            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }


    }

    /**
     * Confirming opens FeedbackActivity, and cancelling just closes the dialog; a failing show is
     * swallowed like the other dialogs here.
     */
    private void showFeedbackDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.dialog_feedback_title));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AlbumPicActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Hides the progress indicator, then shows a wallpaper success or failure toast for the two
     * known codes; any other code only hides the progress.
     */
    private void handleResult(Message msg) {
        hideProgress();
        switch (msg.what) {
            case RESULT_FAIL:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_pic_wall_paper_fail), Toast.LENGTH_SHORT).show();
                break;
            case RESULT_SUCCESS:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_pic_wall_paper_sucess), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds a dialog showing EXIF fields of currentPath; its width is 80% of the display width,
     * for example 1080 px gives 864 px.
     */
    private void showPhotoInfoDialog() {
        final Dialog photoInfoDialog = new Dialog(this, R.style.Dialog);
        photoInfoDialog.setCancelable(true);
        photoInfoDialog.setCanceledOnTouchOutside(false);
        View info = View.inflate(this, R.layout.layout_photo_info, null);
        info.findViewById(R.id.tv_photo_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoInfoDialog.isShowing()) {
                    photoInfoDialog.dismiss();
                }
            }
        });
        photoInfoDialog.setContentView(info);
        Display d = this.getWindowManager().getDefaultDisplay();
        Window dialogWindow = photoInfoDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        double width = d.getWidth() * 0.8;
        p.width = (int) (width);
        dialogWindow.setAttributes(p);

        String modified_time;
        String location_latitude;
        String location_longitude;
        String width_exif;
        String height_exif;
        String maker;
        String model;

        String flash;

        String focal_length;
        String white_balance;
        String aperture;
        String exposure_time;
        String iso;
        Map<String, String> map = null;
        // Any exception here, including a null map from readExifData, skips the dialog entirely
        // and shows the failure toast instead.
        try {
            map = ExifHelper.readExifData(currentPath);
            try {
                // EXIF time "yyyy:MM:dd HH:mm:ss" is rewritten with slashes, and the space becomes
                // a newline so date and time sit on two lines; an unparsable time leaves the field
                // blank.
                modified_time = CommonUtil.formatDate(CommonUtil.parseDate(this, map.get("modified_time"), "yyyy:MM:dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss");
                ((TextView) info.findViewById(R.id.tv_modified_time)).setText(modified_time.replace(" ", "\n"));
            } catch (ParseException e) {
                ((TextView) info.findViewById(R.id.tv_modified_time)).setText("");
            }
            if (!ZERO_COORDINATE.equals(map.get("location_latitude"))) {
                location_latitude = map.get("location_latitude");
                ((TextView) info.findViewById(R.id.tv_location_latitude)).setText(location_latitude);
            }
            if (!ZERO_COORDINATE.equals(map.get("location_longitude"))) {
                location_longitude = map.get("location_longitude");
                ((TextView) info.findViewById(R.id.tv_location_longitude)).setText(location_longitude);
            }
            width_exif = map.get("width");
            height_exif = map.get("height");
            ((TextView) info.findViewById(R.id.tv_width)).setText(width_exif);
            ((TextView) info.findViewById(R.id.tv_height)).setText(height_exif);
            maker = map.get("maker");
            ((TextView) info.findViewById(R.id.tv_maker)).setText(maker);
            model = map.get("model");
            ((TextView) info.findViewById(R.id.tv_model)).setText(model);
            flash = map.get("flash");

            // A missing flash value, or "0", is shown as flash off; any other value is shown as
            // on.
            if (TextUtils.isEmpty(flash) || "0".equals(flash)) {
                ((TextView) info.findViewById(R.id.tv_falsh)).setText(getResources().getString(R.string.flash_close));
            } else {
                ((TextView) info.findViewById(R.id.tv_falsh)).setText(getResources().getString(R.string.flash_open));

            }
            focal_length = map.get("focal_length");
            // Rational focal lengths keep only the numerator, with a dot after its first digit,
            // cut to three characters: "35/10" gives "3.5mm", and "4500/1000" gives "4.500", shown
            // as "4.5mm".
            if (!TextUtils.isEmpty(focal_length) && focal_length.contains("/")) {
                focal_length = focal_length.substring(0, focal_length.indexOf("/"));
                focal_length = focal_length.substring(0, 1) + "." + focal_length.substring(1, focal_length.length());
                if (focal_length.length() > 3) {
                    ((TextView) info.findViewById(R.id.tv_focal_length)).setText((focal_length.substring(0, 3) + "mm"));
                } else {
                    ((TextView) info.findViewById(R.id.tv_focal_length)).setText((focal_length + "mm"));
                }

            } else if (!TextUtils.isEmpty(focal_length)) {

                ((TextView) info.findViewById(R.id.tv_focal_length)).setText((focal_length + "mm"));
            }
            white_balance = map.get("white_balance");
            // Any non-empty white balance value other than "0" is shown as manual; empty or "0" is
            // shown as auto.
            if (!TextUtils.isEmpty(white_balance) && !"0".equals(white_balance)) {
                ((TextView) info.findViewById(R.id.tv_white_balance)).setText(getResources().getString(R.string.white_balance_manual));
            } else {
                ((TextView) info.findViewById(R.id.tv_white_balance)).setText(getResources().getString(R.string.white_balance_auto));

            }
            aperture = map.get("aperture");
            ((TextView) info.findViewById(R.id.tv_aperture)).setText(aperture);

            exposure_time = map.get("exposure_time");
            if (!TextUtils.isEmpty(exposure_time) && exposure_time.contains(".")) {
                // Decimal exposure times are shown as a reciprocal shutter fraction, rounded.
                // Example: "0.008" gives 1 / 0.008 = 125, so the field reads "1/125". Values
                // without a dot, such as "1", are shown as stored.
                exposure_time = "1/" + Math.round(1 / Float.parseFloat(exposure_time));
                ((TextView) info.findViewById(R.id.tv_exposure)).setText(exposure_time);
            } else {
                ((TextView) info.findViewById(R.id.tv_exposure)).setText(exposure_time);
            }
            iso = map.get("iso");
            ((TextView) info.findViewById(R.id.tv_iso)).setText(iso);
            ((TextView) info.findViewById(R.id.tv_path)).setText(currentPath);

            // The dialog is shown only after every field is filled, so a failure partway through
            // shows the toast and no dialog.
            photoInfoDialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
            Toast.makeText(AlbumPicActivity.this, getResources().getString(R.string.get_photo_info_fail), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The confirm dialog does not delete anything itself; confirming starts a write-permission
     * request and the file is removed in onPermissionsChecked.
     */
    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitle(getResources().getString(R.string.warn_to_delete_title), getResources().getColor(R.color.setting_text_color));
        dialog.setMessage(getResources().getString(R.string.tip_auth_delete_pictures), getResources().getColor(R.color.setting_text_color));
        dialog.setExtraViewVisibility(View.GONE);

        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                checkAndRequestPermissions(
                        AlbumPicActivity.this,
                        REQUEST_DELETE_PERMISSION,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        "permission_sdcard_is_first_request",
                        getString(R.string.request_permission_title),
                        getString(R.string.request_gallery_delete_permission));

                // The collect icon is redrawn right after the request starts, before its outcome
                // has been delivered.
                if (alreadyCollected != null && alreadyCollected.contains(currentPath)) {
                    collectIcon.setImageResource(R.drawable.icon_collected);
                    collected = true;
                } else {
                    collectIcon.setImageResource(R.drawable.icon_uncollected);
                    collected = false;
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }

    }

    /**
     * From KITKAT on, MediaScanner rescans just this path; older versions broadcast
     * ACTION_MEDIA_MOUNTED for the whole external storage root, and errors are only logged in
     * debug builds.
     */
    private void scanFile(String FullPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new MediaScanner(AlbumPicActivity.this, FullPath);
        } else {
            try {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment
                                .getExternalStorageDirectory())));
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean grantedOrNot) {
        switch (requestCode) {
            case REQUEST_DELETE_PERMISSION:
                // Nothing is removed when the file is already gone, but the delete analytics event
                // is logged either way.
                File f = new File(currentPath);
                if (f.exists()) {
                    CameraUtils.deleteImageFile(AlbumPicActivity.this, currentPath);
                    scanFile(currentPath);
                    // The photo leaves the list and, if collected, the stored collection too,
                    // before the adapter is handed the shortened list.
                    photoList.remove(currentPhoto);
                    if (alreadyCollected != null && alreadyCollected.contains(currentPath)) {
                        alreadyCollected.remove(currentPath);
                        PrefsUtils.putString(AlbumPicActivity.this, "collected_pics", alreadyCollected.toString());
                    }

                    pagerAdapter.setPhotos(photoList);

                    if (photoList != null && photoList.size() == 0) {
                        exitPreview();
                    }

                    // Keeps the index in range: with three photos, deleting index 2 leaves size 2
                    // and moves to index 1; deleting index 0 keeps 0, which now holds the next
                    // photo.
                    if (currentIndex >= photoList.size()) {
                        currentIndex--;
                    }

                    if (currentIndex >= 0) {
                        currentPath = photoList.get(currentIndex).path;

                        currentPhoto = photoList.get(currentIndex);
                    }

                }
                Analytics.getInstance().logEvent(AlbumPicActivity.this, "gallery_btn_delete");
                break;

            case REQUEST_READ_PERMISSION:
                // The adapter is only built here, and the pager jumps to currentIndex without
                // animation; delete, share and edit get listeners only at this point.
                pagerAdapter = new PhotoPagerAdapter(this, photoList);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(currentIndex, false);
                pagerAdapter.notifyDataSetChanged();
                findViewById(R.id.iv_delete).setOnClickListener(this);
                findViewById(R.id.iv_share).setOnClickListener(this);
                findViewById(R.id.iv_edit).setOnClickListener(this);
                break;
        }
    }

    /**
     * Enables or disables both share and edit buttons together.
     */
    private void setActionsEnabled(boolean enable) {
        findViewById(R.id.iv_share).setEnabled(enable);
        findViewById(R.id.iv_edit).setEnabled(enable);
    }

    @Override
    protected void onPermissionResult(int requestCode) {
        switch (requestCode) {
            case REQUEST_READ_PERMISSION:
                Toast.makeText(this, getString(R.string.read_failed), Toast.LENGTH_LONG).show();
                finish();
                break;
            case REQUEST_DELETE_PERMISSION:
                Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT) {
                if (data != null) {
                    exitPreview();
                }
            }
        } else {
            CameraUtils.cachedBitmap = null;
        }
    }

    /**
     * Finishes at once, then 500 ms later drops photoList, empties the adapter and clears Glide's
     * memory cache, after the pager is no longer shown.
     */
    private void exitPreview() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                photoList = null;
                if (pagerAdapter != null)
                    pagerAdapter.setPhotos((List) null);
                Glide.get(AlbumPicActivity.this).clearMemory();
                System.gc();
            }
        }, 500);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitPreview();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards messages to handleResult through a SoftReference, so the activity can be collected;
     * messages that arrive after the reference is cleared are dropped.
     */
    static class ActivityHandler extends Handler {
        private final SoftReference<AlbumPicActivity> activityRef;

        ActivityHandler(AlbumPicActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumPicActivity activity = activityRef.get();
            if (activity != null)
                activity.handleResult(msg);
        }
    }

}
