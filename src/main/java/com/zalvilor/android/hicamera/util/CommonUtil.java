/*
 * Shared constants and helpers for the camera app: intent actions, preference keys, directory
 * names, size units and request paths. It also holds static helpers for date parsing and
 * comparison, readable file sizes, MD5 hex digests, zip extraction, and JSON parsing with
 * required-field checks. rootPath and photoList are mutable static state that callers assign and
 * read, and getDcimDir depends on rootPath being set first. unzip renames each entry and skips any
 * that would resolve outside the output directory. parseJsonValidated returns null whenever
 * parsing fails or a required field is absent.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsadex.framework.util.IoUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.RequiredField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtil {
    //Activity、Fragment相关
    public static final String ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT";
    public static final String ACTION_PICK = "android.intent.action.PICK";
    public static final String MATERIAL_FRAGMENT_DATA_KEY = "material_fragment_data";
    public static final String DOWNLOADED_MATERIALS_KEY = "downloaded_materials";
    public static final String DOWNLOAD_ACTION = "download_action";

    //相机相关
    public static final String DOWNLOAD_DIR = "/DwonAlice/";
    public static final String DEFAULT_IMAGE_NAME = "alice1.png";
    public static final String APP_PREFIX = "alice";
    public static final String STICKER_DIR = "sticker";

    //转换单位使用
    public static final long GB_BYTES = 1 << 30;
    public static final long MB_BYTES = 1 << 20;
    public static final int KB_BYTES = 1 << 10;
    private static final String SERVER_URL =  "http://203.0.113.55:9011";
    private static final String SERVER_URL_ALT = "http://203.0.113.55:9013";
    public static final String LAUNCH_COUNT_KEY = "alice_launch_count";
    public static final String MATERIAL_LIST_PATH = "api/materal/materalList";
    public static final String TOKEN_PATH = "commons/api/getToken";
    public static final String MATERIAL_TYPE_PATH = "api/materal/materalType";
    public static final String TOKEN_KEY = "token";
    public static final String IMEI_KEY = "imei";
    public static final String MATERIAL_STORE_TITLE_KEY = "material_store_title";
    public static final String RED_POINT_KEY = "red_point";
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int ITEM_LIMIT = 20;
    public static final int SCALE_VALUE_118 = 118;
    public static final int PADDING_DP = 16;
    public static final int STEP_SIZE = 2;
    public static final String EMOJI_DIR = "emoji/";
    public static final String MSG_DIR = "msg/";
    public static final String FACE_DIR = "face/";
    public static final String EYE_DIR = "eye/";
    public static final String SUMMER_DIR = "summer/";
    public static final String ICE_DIR = "ice/";


    //路径及目录
    public static String rootPath;
    //选择的图片的List
    public static List<PhotoInfo> photoList;

    public static final int TIMEOUT_SECONDS = 30;

    /**
     * Plain string concatenation, so if rootPath has not been assigned, the result begins with the
     * text null.
     */
    public static String getDcimDir() {
        return rootPath + "/DCIM/Alice";
    }

    //使用的sharePrefs中的key
    public static final String CAMERA_PERMISSION_FIRST_REQUEST_KEY
            = "permission_camera_is_first_request";
    public static final String SDCARD_PERMISSION_FIRST_REQUEST_KEY
            = "permission_sdcard_is_first_request";
    public static final String LOCATION_PERMISSION_FIRST_REQUEST_KEY
            = "permission_location_is_first_request";
    public static final String GUIDE_PICTURE_SHOWN_KEY = "guidepricture_hasshowed";
    public static final String CONTINUOUS_SHOOTING_INTERVAL_KEY = "continuous_shooting_interval";
    public static final String SCREEN_CLICK_CAPTURE_KEY = "screen_click_to_take_picture";
    public static final String VOLUME_KEY_CAPTURE_KEY = "volume_key_to_take_picture";
    public static final String COLLECTED_PICS_KEY = "collected_pics";

    /**
     * Decodes a raw resource at 32-bit ARGB. The purgeable and input-shareable flags let older
     * platforms reclaim and re-decode the pixel memory; newer ones ignore them. The stream is
     * closed even if decoding throws.
     */
    public static Bitmap decodeRawBitmap(Context context, int resourceId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resourceId);

        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    // 按照指定格式格式化日期
    public static String formatDate(Date date, String formatStr) {
        // Builds a fresh SimpleDateFormat on each call, so concurrent callers never share one; the
        // class is not thread-safe. It uses the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat(formatStr);
        return dateFormat.format(date);
    }

    // 按照指定的格式解析日期
    public static Date parseDate(Context context, String dateStr, String formatStr) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat(formatStr);
        Date date = null;
        // A null or empty string is turned into a ParseException with a localized message and
        // error offset 1, so callers handle it in the same catch as malformed input.
        if (TextUtils.isEmpty(dateStr)) {
            throw new ParseException(context.getResources().getString(R.string.parse_error), 1);
        } else {
            date = dateFormat.parse(dateStr);
        }
        return date;
    }

    public static void showNetworkUnavailableToast(Context context) {
        if (!CameraUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能描述：判断输入的两个日期的前后. 输入的格式为：yyyy-MM-dd HH:mm:ss
     * 如果startTime在endTime之后返回true
     * 其余情况（包括解析失败）返回false
     * */
    public static boolean isTimeAfter(String startTime, String endTime) {
        // Both strings must start with text matching this pattern, and trailing text is ignored by
        // parse. Any parse failure on either string yields false.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        try {
            c1.setTime(df.parse(startTime));
            c2.setTime(df.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // Calendar.compareTo returns only -1, 0 or 1, so the default branch is reached exactly
        // when startTime is strictly later.
        int result = c1.compareTo(c2);
        switch (result) {
            case 0:
                return false;  //输入时间一致
            case -1:
                return false;  //startTime在endTime之前
            default:
                return true;  //startTime在endTime之后
        }
    }

    /**
     * 功能描述：返回两个时间中较晚的一个. 输入的格式为：yyyy-MM-dd HH:mm:ss
     * 如果startTime在endTime之后， 返回startTime
     * 其他返回endTime，解析失败时返回startTime
     * */
    public static String laterTime(String startTime, String endTime) {
        // A parse failure on either string returns startTime unchanged; equal times return
        // endTime.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        try {
            c1.setTime(df.parse(startTime));
            c2.setTime(df.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return startTime;
        }
        int result = c1.compareTo(c2);
        switch (result) {
            case 0:
                return endTime;  //输入时间一致
            case -1:
                return endTime;  //startTime在endTime之前
            default:
                return startTime;  //startTime在endTime之后
        }
    }
    /**
     * 格式化文件大小显示
     * @param fileSize long型的文件大小
     * @return 格式化的文件大小
     */
    public static String formatFileSize(long fileSize) {

        // Zero and negative sizes return the bare string 0 with no unit.
        if (fileSize <= 0) {
            return "0";
        }

        if (fileSize < KB_BYTES) {
            return fileSize + "B";
        }

        // Tried from the largest unit down, so each size uses the biggest unit it reaches. For
        // example, 1,572,864 bytes gives 1.5M, while 1536 bytes falls through to integer division
        // and gives 1K. String.format uses the default locale, so the decimal mark may be a comma.
        double sizeInGB = (double) fileSize / GB_BYTES;
        if (sizeInGB >= 1) {
            return String.format("%.1fG", sizeInGB);
        }

        double sizeInMB = (double) fileSize / MB_BYTES;
        if (sizeInMB >= 1) {
            return String.format("%.1fM", sizeInMB);
        }
        return String.format("%dK", (int)(fileSize / KB_BYTES));
    }

    /**
     * MD5摘要
     * @param str 待计算的字符串
     * @return  32位十六进制的md5字符串
     */
    public static String md5(String str) {
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            md.update(str.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed; adding 256 maps -128..-1 to 128..255. Values below 16 get a
                // leading zero, so each byte yields exactly two hex digits, e.g. byte -1 becomes
                // 255, which is ff, and byte 10 becomes 0a.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Extracts every entry into outputDir. Parent folders of file entries are not created here, so
     * a file entry fails with an IOException unless its directory entry came earlier or the folder
     * already exists.
     */
    public static void unzip(String zipFile, String outputDir) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        try {
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // Drops everything up to and including the first slash, then prefixes APP_PREFIX. For
            // example, pack/stickers/a.png becomes alicestickers/a.png, and a name with no slash
            // (indexOf is -1) keeps its whole name behind the prefix.
            szName = APP_PREFIX + szName.substring(szName.indexOf("/") + 1);
            if (zipEntry.isDirectory()) {
                //去掉末尾的分隔符
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outputDir + File.separator + szName);
                // The containment check runs before anything is created, so an entry resolving
                // outside outputDir leaves nothing on disk.
                if (!isInsideDir(folder, outputDir)) {
                    continue;
                }
                folder.mkdirs();
            } else {
                File file = new File(outputDir + File.separator + szName);
                if (!isInsideDir(file, outputDir)) {
                    continue;
                }
                // createNewFile leaves an existing file in place, and the FileOutputStream below
                // then truncates it, so repeated extraction overwrites content.
                file.createNewFile();

                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    byte[] buffer = new byte[1024];
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not
                    // the whole archive, so this loop copies exactly one entry.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            inZip.close();
        }
    }

    // 防止压缩包条目通过../写到目标目录之外
    private static boolean isInsideDir(File file, String dir) throws IOException {
        // Compares canonical paths, which resolve .. segments and symbolic links. The appended
        // separator keeps a sibling such as outputDir-x from passing the prefix test. The
        // directory itself also fails, since its canonical path lacks that separator.
        String dirPath = new File(dir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Parses with Gson, then checks the fields declared directly on the result's class; inherited
     * fields are not checked. A RequiredField-annotated field that is null turns the result into
     * null and reports the raw JSON to analytics. Exceptions are caught and reported as both an
     * exception and invalid JSON. That includes the NullPointerException from getClass when Gson
     * returns null for empty input.
     */
    public static <T> T parseJsonValidated(Context mContext, String json, Type t) {//异常逻辑判断
        T temp;
        try {
            Gson gson = new Gson();
            temp = gson.fromJson(json, t);

            for (Field field : temp.getClass().getDeclaredFields()) {
                // Stops at the first missing required field, so each call sends at most one
                // invalid-JSON report.
                if (field.getAnnotation(RequiredField.class) != null) {
                    // Needed so field.get can read private fields.
                    field.setAccessible(true);
                    try {
                        if (field.get(temp) == null) {
                            Analytics.getInstance().reportInvalidJson(mContext, json);
                            temp = null;
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        Analytics.getInstance().reportInvalidJson(mContext, json);
                        temp = null;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            temp = null;
           Analytics.getInstance().reportException(mContext, ex);
            Analytics.getInstance().reportInvalidJson(mContext, json);
        }
        return temp;
    }
}
