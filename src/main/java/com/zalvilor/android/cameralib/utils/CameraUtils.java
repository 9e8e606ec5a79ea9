/*
 * Static helpers for a camera library. Settings are read from PrefsUtils and cached in static
 * fields: mute, original-photo saving, photo ratio and storage path. A "0" string or a 0 number
 * marks a setting as not yet loaded, so the first getter call reads preferences and each setter
 * updates both the cache and the stored value. Image loading reads bounds first, picks a sample
 * size, decodes through the content resolver and then applies EXIF rotation. The decode and asset
 * helpers report caught exceptions to Analytics and return null, or options with unset output
 * fields, instead of throwing.
 */
package com.zalvilor.android.cameralib.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class CameraUtils {

    public static String defaultRatio = "4/3";
    /** The mask camera's ratio ("16/9", "4/3" or "1/1") that its preview screen lays out by. */
    public static String previewRatio = "4/3";
    public static Bitmap cachedBitmap;
    public static final String KEY_FILTER_FAVORITE = "filter_favorite";
    public static final String KEY_LOCATION_LATITUDE = "location_latitude";
    public static final String KEY_LOCATION_LONGITUDE = "location_longitude";
    public static final String KEY_STORAGE_PATH = "storage_path";
    public static final String KEY_EXIF_INFO_SAVED_IN_PICTURE = "exif_info_saved_in_picture";
    public static final String KEY_CHARGE_LOCK_SCREEN = "charge_lock_screen";

    public static final String PREVIEW_ACTIVITY_CLASS = "com.zalvilor.android.hicamera.PreviewActivity";

    public static final String KEY_CAMERA_SHUTTER = "camera_shutter";

    public static final String KEY_EXTRA_SDCARD_URI = "extra_sdcard_uri";
    public static final String KEY_EXTRA_SDCARD_ROOT = "extra_sdcard_root";
    public static final String KEY_REQUEST_EXTRA_SDCARD = "request_extra_sdcard";

    /**
     * Filled on the first getScreenSize call and then returned as the same Point on every later
     * call, without being recomputed.
     */
    private static Point screenSize;
    private static float screenDensity;
    /**
     * Read once when the class loads, so a locale change later in the process is not picked up
     * here.
     */
    public static String language = Locale.getDefault().getLanguage().toLowerCase();

    /**
     * Stays null until getStoragePath loads it from preferences, falling back to
     * DEFAULT_STORAGE_PATH.
     */
    public static String storagePath = null;

    /**
     * Computed at class load from the public DCIM directory and ends with a slash, so callers can
     * append a file name directly.
     */
    public static final String DEFAULT_STORAGE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Selfie Camera Lite/";

    /**
     * "0" means not yet read. The stored value defaults to "1", and only "2" means muted.
     */
    private static String muteValue = "0";

    public static boolean isMute(Context context) {
        if ("0".equals(muteValue)) {
            muteValue = PrefsUtils.getString(context, "isMute", "1");
        }
        return "2".equals(muteValue);
    }

    /**
     * Uses the same scheme as muteValue: "0" means not yet read, the stored default is "1", and
     * only "2" turns the option on.
     */
    private static String originalPhotoSaveValue = "0";
    /**
     * 0 means not yet read; the stored default is 1.0f.
     */
    private static float photoRatio = 0;

    /**
     * Loads the path once, then re-checks it on every call. If the path lies under the extra
     * sdcard root saved in preferences, and StorageHelper reports no sdcard root or a root the
     * path does not contain, the default path replaces it in both preferences and the cache. For
     * example, with a saved root "/storage/X", a path "/storage/X/DCIM/" and an empty current
     * root, the method returns DEFAULT_STORAGE_PATH.
     */
    public static String getStoragePath(Context context) {
        if(storagePath == null) {
            storagePath = PrefsUtils.getString(context.getApplicationContext(), KEY_STORAGE_PATH, DEFAULT_STORAGE_PATH);
        }

        // if extra sdcard removed, while storage path still in extra
        String extraRoot = PrefsUtils.getString(context, KEY_EXTRA_SDCARD_ROOT, "");
        // Both checks are plain substring matches on the path, not path-prefix comparisons.
        if (!TextUtils.isEmpty(extraRoot) && storagePath.contains(extraRoot)) {
            String sdcardRoot = StorageHelper.getSdcardRoot();
            if (TextUtils.isEmpty(sdcardRoot) || !storagePath.contains(sdcardRoot)) {
                PrefsUtils.putString(context.getApplicationContext(), KEY_STORAGE_PATH, DEFAULT_STORAGE_PATH);
                storagePath = DEFAULT_STORAGE_PATH;
            }
        }

        return storagePath;
    }

    /**
     * Passing "0" makes isMute re-read preferences on every call; that read returns "0", so the
     * method reports false.
     */
    public static void setMute(Context context, String mute) {
        muteValue = mute;
        PrefsUtils.putString(context, "isMute", muteValue);
    }

    public static boolean isOriginalPhotoSave(Context context) {
        // The value is re-read only while the cache still holds the "0" marker.
        if ("0".equals(originalPhotoSaveValue)) {
            originalPhotoSaveValue = PrefsUtils.getString(context, "original_photo_save", "1");
        }
        return "2".equals(originalPhotoSaveValue);
    }

    public static void setOriginalPhotoSave(Context context, String originalPhotoSave) {
        originalPhotoSaveValue = originalPhotoSave;
        PrefsUtils.putString(context, "original_photo_save", originalPhotoSaveValue);
    }

    /**
     * A stored ratio of exactly 0 would be indistinguishable from the not-loaded marker, so it
     * would be re-read on every call.
     */
    public static float getPhotoRatio(Context context) {
        if (photoRatio == 0) {
            photoRatio = PrefsUtils.getFloat(context, "photo_ratio", 1.0f);
        }
        return photoRatio;
    }

    /**
     * The comparisons are exact float equality: 1.0f gives "high", 0.8f gives "middle", and any
     * other value, such as 0.75f, gives "low".
     */
    public static String getPhotoQualityLevel(Context context) {
        if (CameraUtils.getPhotoRatio(context) == 1.0f) {
            return "high";
        } else if (CameraUtils.getPhotoRatio(context) == 0.8f) {
            return "middle";
        } else {
            return "low";
        }
    }

    public static void setPhotoRatio(Context context, float ratio) {
        photoRatio = ratio;
        PrefsUtils.putFloat(context, "photo_ratio", photoRatio);
    }

    /**
     * Uses the default display's metrics and caches them after the first call.
     */
    public static Point getScreenSize(Context context) {
        if (screenSize == null) {
            screenSize = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            screenSize.x = displayMetrics.widthPixels;
            screenSize.y = displayMetrics.heightPixels;
        }

        return screenSize;
    }

    public static float getScreenDensity(Context context) {
        // 0 marks the density as not yet read; after the first call the cached density is returned
        // without asking the WindowManager again.
        if (screenDensity == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            screenDensity = displayMetrics.density;
        }
        return screenDensity;
    }

    /**
     * 根据手机的分辨率dp 的单位 转成为 px
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            // With no context the density is taken as 1, so only rounding is applied.
            return (int)(dpValue + 0.5f);
        }

        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static <V> boolean isEmpty(Collection<V> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * 根据手机的分辨率像素值转为dp      = px/(denstiy/160)
     */

    public static int pxToDp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 100px at density 3.0 gives 33.33 + 0.5, which becomes 33.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * Builds a timestamp from the current date and time fields, without zero padding.
     */
    public static String getTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12. HOUR_OF_DAY below is the 24-hour
        // field.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int mn = calendar.get(Calendar.MINUTE);
        int se = calendar.get(Calendar.SECOND);
        int mi = calendar.get(Calendar.MILLISECOND);

        String year = Integer.toString(y);
        String month = Integer.toString(m);
        String day = Integer.toString(d);
        String hour = Integer.toString(h);
        String minute = Integer.toString(mn);
        String seconds = Integer.toString(se);
        String millis = Integer.toString(mi);
        return year + month + day + "_" + hour + minute + seconds + millis;
    }

    public static int spToPx(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so the same sp value yields more
        // pixels when larger text is chosen.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Only a BitmapDrawable's bitmap is recycled, and only if it is not already recycled; other
     * drawable types are left in the view.
     */
    public static void recycleImageBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The drawable is detached before recycle() so the view never tries to draw a
                // recycled bitmap.
                imageView.setImageDrawable(null);
                bitmap.recycle();
            }
        }
    }

    /**
     * Quality "3" gives 1280, "2" gives 960 and anything else, including null, gives 800; each is
     * multiplied by the photo ratio and truncated. For example, "2" with ratio 0.8 gives 768.
     */
    public static int getMaxImageSize(Context context, String photo_quality) {
        if ("3".equals(photo_quality)) {
            return (int) (1280 * getPhotoRatio(context));
        } else if ("2".equals(photo_quality)) {
            return (int) (960 * getPhotoRatio(context));
        } else {
            return (int) (800 * getPhotoRatio(context));
        }
    }

    /**
     * Uses the same quality-to-size mapping as getMaxImageSize, without applying the photo ratio.
     */
    public static int getMaxSizeForLevel(String photo_quality) {
        if ("3".equals(photo_quality)) {
            return 1280;
        } else if ("2".equals(photo_quality)) {
            return 960;
        } else {
            return 800;
        }
    }

    /**
     * Returns the factor that shrinks width down to the quality cap, and never more than 1. For
     * example, "3" at ratio 1.0 with width 2560 gives 1280 / 2560 = 0.5, while width 1000 gives
     * 1.0.
     */
    public static float getScaleRatio(Context context, String photo_quality, int width) {
        float maxSize = 0;
        if ("3".equals(photo_quality)) {
            maxSize = 1280 * getPhotoRatio(context);
        } else if ("2".equals(photo_quality)) {
            maxSize = 960 * getPhotoRatio(context);
        } else {
            maxSize = 800 * getPhotoRatio(context);
        }

        if (maxSize < width) {
            return maxSize / width;
        } else {
            return 1.0f;
        }
    }

    /**
     * Opens assetDir + name + ".png", so assetDir must end with a separator: "a/" and "b" open
     * "a/b.png". Returns null when the asset is missing, after reporting the error, or when it
     * cannot be decoded.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetDir, String name) {
        InputStream stream;
        AssetManager am = context.getResources().getAssets();
        Bitmap image = null;
        try {

            stream = am.open(assetDir + name + ".png");
            image = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            // handle exception
            Analytics.getInstance().reportException(context, e);
        }

        return image;
    }

    /**
     * Decodes the contents of the InputStream into a Bitmap.
     */
    public static Bitmap decodeAssetBitmap(Context context, String assetName) {
        // The asset name is a full path including its extension; the finally block closes the
        // stream on the success path and on the error path.
        AssetManager am = context.getResources().getAssets();
        InputStream stream = null;
        try {
            stream = am.open(assetName);
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Analytics.getInstance().reportException(context, e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Analytics.getInstance().reportException(context, e);
                }
            }
        }
    }

    public static void loadAssetIntoView(Context context, String assetDir, String name, ImageView into, String style) {
        String path = "file:///" + "android_asset" + "/" + assetDir + name + ".png";

        if ("crop".equals(style)) {
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .into(into);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .fitCenter()
                    .dontAnimate()
                    .into(into);
        }
    }

    /**
     * A NameNotFoundException leaves info null, which is reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }

        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        return info == null ? false : true;

    }

    /**
     * Reads measured sizes, so the parent must already have been measured or the size is 0. Only
     * LinearLayout and FrameLayout parents get centered square params; for any other parent the
     * target is left untouched, but the size is still returned.
     */
    public static int setSquareLayout(View parent, View target) {
        int size = Math.min(parent.getMeasuredWidth(), parent.getMeasuredHeight());
        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            target.setLayoutParams(layoutParams);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            target.setLayoutParams(layoutParams);
        }
        return size;
    }

    public static void setMarginLayout(View parent, View target) {
        // The margin is one tenth of the parent's measured width, used on all four sides: a 1080px
        // parent gives 108px.
        int margin = parent.getMeasuredWidth() / 10;

        // FrameLayout params are set whatever the parent's type is.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(margin, margin, margin, margin);
        target.setLayoutParams(layoutParams);
    }

    /**
     * A ratio whose width exceeds its height always takes the full content width. Otherwise the
     * content's aspect is compared with the ratio's, and whichever side limits the fit is filled.
     * Integer division truncates, and the shorter side is returned. For example, content 1080x1920
     * with ratio 3:4 gives 0.5625 < 0.75, so 1080x1440 and a result of 1080; ratio 16:9 gives
     * 1080x607 and a result of 607.
     */
    public static int computeFitSize(int contentWidth, int contentHeight, View parent,
                                     View target, int ratioWidth, int ratioHeight) {
        int width;
        int height;

        if (ratioWidth > ratioHeight) {
            width = contentWidth;
            height = width * ratioHeight / ratioWidth;
        } else {
            if ((float) contentWidth / contentHeight < (float) ratioWidth / ratioHeight) {
                width = contentWidth;
                height = width * ratioHeight / ratioWidth;
            } else {
                height = contentHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }

        return Math.min(width, height);
    }

    /**
     * Sizes the target the same way as computeFitSize, then centers it with params of the parent's
     * layout type, but only for LinearLayout or FrameLayout parents.
     */
    public static int applyFitSize(int contentWidth, int contentHeight, View parent,
                                   View target, int ratioWidth, int ratioHeight) {

        int width;
        int height;

        if (ratioWidth > ratioHeight) {
            width = contentWidth;
            height = width * ratioHeight / ratioWidth;
        } else {
            if ((float) contentWidth / contentHeight < (float) ratioWidth / ratioHeight) {
                width = contentWidth;
                height = width * ratioHeight / ratioWidth;
            } else {
                height = contentHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }

        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            target.setLayoutParams(layoutParams);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            target.setLayoutParams(layoutParams);
        }

        return Math.min(width, height);
    }

    /**
     * Needs at least two pointers and measures the straight-line distance between pointer indexes
     * 0 and 1. For example, pointers at (0,0) and (30,40) give 50.
     */
    public static float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Slides the view up from one view-height below its place over 200 ms. The height is read at
     * call time, so an unlaid-out view with height 0 does not move. The listener setter runs only
     * after the slide ends and the view is visible.
     */
    public static void slideDownAndShow(final View view, final ViewListenerSetter listenerSetter) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                if (listenerSetter != null) {
                    listenerSetter.setListener(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Returns an animator that has not been started, so the caller must start it. The view is made
     * visible at start so the slide from its height back to 0 is seen.
     */
    public static ObjectAnimator createShowAnimator(final View view) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setDuration(200);

        return animator;
    }

    /**
     * The view becomes INVISIBLE only when the slide down by its height ends, so it stays visible
     * while moving.
     */
    public static ObjectAnimator createHideAnimator(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setDuration(200);

        return animator;
    }

    /**
     * The view's tag marks a hide that is in progress: while it holds the animation, further calls
     * do nothing, and it is cleared when the animation ends. Because of the cast, the tag must not
     * hold any other type.
     */
    public static void slideOutAndHide(final View view) {
        TranslateAnimation tag = (TranslateAnimation) view.getTag();
        if (tag == null) {
            // A parent still draws a child that has a running view animation even when the child
            // is INVISIBLE. So the slide shows, and the view stays hidden when it ends.
            view.setVisibility(View.INVISIBLE);
            final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
            view.setTag(animation);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setTag(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }
    }

    public static void slideInFromTop(final View view) {
        // Starts one view-height above its place. Visibility is set only at the end, which relies
        // on the parent drawing animating children.
        final TranslateAnimation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void slideOutToTop(final View view) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden at start; the parent keeps drawing it while the animation runs, so the
                // slide still shows.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static Drawable getAppIcon(Context context, String packageName) {

        // Returns null both for an empty package name and for a package that is not installed.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        if (info == null) {
            return null;
        } else {
            return info.applicationInfo.loadIcon(context.getPackageManager());
        }

    }

    public static BitmapFactory.Options getImageBounds(Context context, String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            // With inJustDecodeBounds set, only the size and type fields are filled and no pixels
            // are allocated. A file that cannot be decoded leaves outWidth at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Analytics.getInstance().reportException(context, e);
        }

        return options;
    }

    /**
     * Closes the stream it is given, so the caller must not read from it afterwards.
     */
    public static BitmapFactory.Options getImageBoundsFromStream(Context context, InputStream stream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            Analytics.getInstance().reportException(context, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return options;
    }

    public static InputStream openFileInputStream(Context context, String path){
        InputStream ips;
        try {
            Uri uri = Uri.fromFile(new File(path));
            ips = context.getContentResolver().openInputStream(uri);
        } catch (Exception ignored) {
            Analytics.getInstance().reportException(context, ignored);
            return null;
        }
        return ips;
    }

    /**
     * get image size
     * @return an integer array, the first element is width, the second is height
     */
    public static int[] getImageSize(BitmapFactory.Options options) {
        return new int[] { options.outWidth, options.outHeight };
    }

    /**
     * Scales the longer side down to maxSize and keeps the aspect ratio with integer math. For
     * example, 4000x3000 with max 1280 gives 1280 x (1280*3000/4000) = 1280x960. A square image
     * takes the else branch, and an image already within the cap is returned unchanged.
     */
    public static int[] getScaledImageSize(BitmapFactory.Options options, int maxSize) {
        int[] imageSize = new int[2];

        int width = options.outWidth;
        int height = options.outHeight;

        if (Math.max(width, height) <= maxSize) {
            imageSize[0] = width;
            imageSize[1] = height;
            return imageSize;
        }

        if (width > height) {
            width = maxSize;
            height = width * height / options.outWidth;
        } else {
            height = maxSize;
            // Here width still holds the original width, so this computes the new width from the
            // new height and the original aspect.
            width = height * width / options.outHeight;
        }

        imageSize[0] = width;
        imageSize[1] = height;

        return imageSize;
    }

    /**
     * Decodes at full size with no options. Any Throwable, OutOfMemoryError included, is caught;
     * the method requests a garbage collection and returns null.
     */
    public static Bitmap loadBitmapSafely(final Context context, final String jpegPath) {
        try {
            return decodeBitmap(context, jpegPath, null);
        } catch (Throwable throwable) {
            DebugLog.isDebug();
            System.gc();
        }
        return null;
    }

    /**
     * Bounds must be read before decoding because the sample size depends on them. The image is
     * decoded with that sample size, and its EXIF rotation is passed to ImageUtils.rotateAndScale
     * together with maxSize. An unreadable file gives bounds of -1, which yields a sample size of
     * 1.
     */
    public static Bitmap loadScaledBitmap(Context context, String imagePath, int maxSize) {

        BitmapFactory.Options options = getImageBounds(context, imagePath);
        int width = options.outWidth;
        int height = options.outHeight;

        int SampleSize = calculateInSampleSize(width, height, maxSize);

        Bitmap bitmap = decodeSampledBitmap(context, imagePath, SampleSize);

        int rotate = getExifRotation(imagePath);

        return ImageUtils.rotateAndScale(bitmap, maxSize, rotate);
    }

    /**
     * Rounds each side's ratio to maxSize and keeps the larger. For example, 4000x3000 with max
     * 1280 gives round(2.34) = 2 and round(3.125) = 3, so 3. The decoder rounds a sample size down
     * to a power of two, so 3 acts as 2, and the decoded width of 2000 can still exceed maxSize.
     */
    public static int calculateInSampleSize(int width, int height, int maxSize) {
        int SampleSize = 1;

        if (height > maxSize || width > maxSize) {

            final float halfHeight = height / (float) maxSize;
            final float halfWidth = width / (float) maxSize;

            SampleSize = Math.round(halfHeight);
            int widthRatio = Math.round(halfWidth);

            if (SampleSize < widthRatio) {
                SampleSize = widthRatio;
            }

        }

        return SampleSize;
    }

    /**
     * Decodes with the given inSampleSize; returns null if decoding fails or throws.
     */
    public static Bitmap decodeSampledBitmap(Context context, String imagePath, int SampleSize) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options wallpaperOptions = new BitmapFactory.Options();
            wallpaperOptions.inSampleSize = SampleSize;
            bitmap = decodeBitmap(context, imagePath, wallpaperOptions);
        } catch (Exception e) {
            Analytics.getInstance().reportException(context, e);
        }

        return bitmap;
    }

    /**
     * Only the three plain rotation values map to degrees. Normal, mirrored or transposed
     * orientations, a missing tag (defaulting to 1) and any read error all give 0.
     */
    public static int getExifRotation(String imagePath) {
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

        } catch (Throwable th) {

        }
        return rotate;
    }

    /**
     * A null options argument decodes with BitmapFactory's defaults. The result is null when the
     * file cannot be opened or decoded.
     */
    public static Bitmap decodeBitmap(Context context, String imagePath, BitmapFactory.Options options) {
        InputStream ips = null;
        Bitmap bmp = null;
        try {
            ips = openFileInputStream(context, imagePath);
            bmp = BitmapFactory.decodeStream(ips, null, options);
            if (ips != null) {
                ips.close();
            }
        } catch (Exception ignored) {
            Analytics.getInstance().reportException(context, ignored);
        } finally {
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    public static void openInPlayStore(Context context, String packageName) {

        // Tries the store app first and falls back to the web page in three cases: the app is not
        // installed, it has no launch intent, or starting it throws ActivityNotFoundException.
        if (isPackageInstalled(context, "com.android.vending")) {

            try {
                PackageManager pm = context.getPackageManager();
                String packagePackageName = "com.android.vending";

                Intent playStoreIntent = pm.getLaunchIntentForPackage(packagePackageName);
                if (playStoreIntent == null) {
                    openInWebStore(context, packageName);
                } else {
                    ComponentName componentName = new ComponentName(packagePackageName,
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                    playStoreIntent.setComponent(componentName);
                    playStoreIntent.setData(Uri.parse("market://details?id=" + packageName));
                    context.startActivity(playStoreIntent);
                }

            } catch (ActivityNotFoundException ex) {
                openInWebStore(context, packageName);
            }

        } else {
            openInWebStore(context, packageName);
        }
    }

    /**
     * Opens the web details page with ACTION_VIEW. A missing handler's ActivityNotFoundException
     * is not caught here.
     */
    public static void openInWebStore(Context context, String packageName) {
        context.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id="
                        + packageName)));
    }

    /**
     * Callback that slideDownAndShow invokes with the view once the slide has finished.
     */
    public interface ViewListenerSetter {
        void setListener(View view);
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = null;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId requires the phone-state permission.
        return tm.getDeviceId();
    }

    public static void deleteImageFile(Context context, String imagePath) {

        // On API levels above 19, a path under the saved extra sdcard root is deleted through the
        // DocumentFile returned by ImageUtils.getDocumentFile.
        if (Build.VERSION.SDK_INT > 19) {
            String extraRoot = PrefsUtils.getString(context, KEY_EXTRA_SDCARD_ROOT, "");
            if (!TextUtils.isEmpty(extraRoot) && imagePath.contains(extraRoot)) {
                android.support.v4.provider.DocumentFile file = ImageUtils.getDocumentFile(context, imagePath, false);
                if (file != null) {
                    file.delete();
                }
            }
        }

        // A plain file delete follows in every case, whether or not the DocumentFile step ran.
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            // Removes the MediaStore rows whose DATA column equals the path, so the gallery index
            // drops the entry. Failures are logged only in debug builds.
            mContentResolver.delete(uri, MediaStore.Images.ImageColumns.DATA +
                    "=?", new String[]{imagePath});
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected and in the
     * CONNECTED state.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
