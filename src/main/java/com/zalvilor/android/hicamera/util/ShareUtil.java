/*
 * Sends content to other apps through ACTION_SEND intents, with helpers to check whether a package
 * is installed and to copy text to the clipboard. shareImage can target one package, which must be
 * installed, and it replaces the caption for the two known packages. shareContent always goes
 * through a system chooser. The nested comparator orders PackeInfoBean items by descending
 * priority.
 */
package com.zalvilor.android.hicamera.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.zalvilor.android.cameralib.utils.PackeInfoBean;
import com.zalvilor.android.hicamera.R;

import java.util.Comparator;

public class ShareUtil {

    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";

    public static final String PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static final String APP_STORE_URL_PREFIX = "http://sj.qq.com/myapp/detail.htm?apkName=";

    //share图片
    public static boolean shareImage(Activity activity, String pkgName, String title, String text, Uri uri) {
        // Returns false, without sending, when the URI is missing, the target package is not
        // installed, or starting the activity throws. A true result only means the intent was
        // started.
        if (uri == null) {
            return false;
        }

        try {

            // A null package skips the install check and leaves the intent untargeted and without
            // EXTRA_TEXT.
            if (pkgName != null) {
                if (!isPackageInstalled(activity, pkgName)) {
                    return false;
                }
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            // Lets the receiving app read a FileProvider URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (pkgName != null) {
                // For PACKAGE_FACEBOOK and PACKAGE_INSTAGRAM, the caller's text is replaced by a
                // fixed tag string. PACKAGE_INSTAGRAM also copies that string to the clipboard and
                // shows a toast. Other packages keep the caller's text.
                switch (pkgName) {
                    case PACKAGE_FACEBOOK:
                        text = "#demoapp @demoapp_page";
                        break;
                    case PACKAGE_INSTAGRAM:
                        text = "#demoapp @demoapp_page";
                        copyToClipboard(activity, "#demoapp @demoapp_page");
                        Toast.makeText(activity, activity.getResources().getString(R.string.share_ins_clip_tips), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.setPackage(pkgName);//com.facebook.katana|com.instagram.android
            }

            // No chooser is used here, so if no activity can handle the intent, the
            // ActivityNotFoundException is caught below and gives false.
            activity.startActivity(shareIntent);
            return true;
        } catch (Exception shareFailed) {

        }
        return false;
    }

    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The label is only metadata; the text is what gets pasted.
        ClipData clip = ClipData.newPlainText("demoapp_clip", text);
        clipboard.setPrimaryClip(clip);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details. An unknown package throws
            // NameNotFoundException, which gives false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    //分享到，分享一些通知类信息
    public static void shareContent(Context context, String title, String message, Uri uri) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // With a URI, the intent is typed as an image and the message also goes into an "sms_body"
        // extra. Without one, it is a plain-text share. In both cases the message is also sent as
        // EXTRA_TEXT.
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            shareIntent.putExtra("sms_body", message);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The intent is wrapped in a chooser with an empty title. Exceptions from startActivity
        // are not caught here.
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * This is a raw Comparator, so both arguments must be PackeInfoBean or the casts throw
     * ClassCastException.
     */
    static class PackageBeanComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            PackeInfoBean user0 = (PackeInfoBean) arg0;
            PackeInfoBean user1 = (PackeInfoBean) arg1;

            return compareBeans(user0, user1);
        }

        /**
         * The comparison is reversed so that higher priority comes first; e.g. priorities 3 and 7
         * sort as 7, 3. Equal priorities compare as 0.
         */
        public int compareBeans(PackeInfoBean bean1, PackeInfoBean bean2) {
            if (bean1.priority < bean2.priority) {
                return 1;
            } else if (bean1.priority > bean2.priority) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
