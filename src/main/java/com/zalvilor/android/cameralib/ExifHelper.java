/*
 * Reads selected EXIF tags of an image file into a map of strings under the KEY_ constants, plus
 * the file path. Tags missing from the file are stored as null, except the GPS coordinates.
 * convertGpsToDegrees turns these into signed decimal degrees, and they read as "0.0" when
 * missing.
 */
package com.zalvilor.android.cameralib;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExifHelper {
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    public static final String KEY_MODIFIED_TIME = "modified_time";
    public static final String KEY_EXPOSURE_TIME = "exposure_time";
    public static final String KEY_ISO = "iso";
    public static final String KEY_FOCAL_LENGTH = "focal_length";
    public static final String KEY_WHITE_BALANCE = "white_balance";
    public static final String KEY_FLASH = "flash";
    public static final String KEY_APERTURE = "aperture";
    public static final String KEY_MAKER = "maker";
    public static final String KEY_MODEL = "model";
    public static final String KEY_LOCATION_LATITUDE = "location_latitude";
    public static final String KEY_LOCATION_LONGITUDE = "location_longitude";
    public static final String KEY_PATH = "path";

    /**
     * Throws IOException when ExifInterface cannot read the file. On success the map holds all
     * fourteen keys, some possibly with null values.
     */
    public static Map<String, String> readExifData(String path) throws IOException {
        Map<String, String> exifData = new HashMap<String, String>();

        ExifInterface src = new ExifInterface(path);

        exifData.put(KEY_MODIFIED_TIME, src.getAttribute(ExifInterface.TAG_DATETIME));

        // Concatenating with "" yields strings such as "40.44615"; a missing value or reference
        // yields "0.0", which cannot be told apart from a real zero coordinate.
        exifData.put(KEY_LOCATION_LATITUDE, "" + convertGpsToDegrees(
                src.getAttribute(ExifInterface.TAG_GPS_LATITUDE), src.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)));
        exifData.put(KEY_LOCATION_LONGITUDE, "" + convertGpsToDegrees(
                src.getAttribute(ExifInterface.TAG_GPS_LONGITUDE), src.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)));

        exifData.put(KEY_WIDTH, src.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        // Height is taken from the EXIF image length tag.
        exifData.put(KEY_HEIGHT, src.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

        exifData.put(KEY_MAKER, src.getAttribute(ExifInterface.TAG_MAKE));
        exifData.put(KEY_MODEL, src.getAttribute(ExifInterface.TAG_MODEL));

        exifData.put(KEY_FLASH, src.getAttribute(ExifInterface.TAG_FLASH));
        exifData.put(KEY_FOCAL_LENGTH, src.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
        exifData.put(KEY_WHITE_BALANCE, src.getAttribute(ExifInterface.TAG_WHITE_BALANCE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exifData.put(KEY_APERTURE, src.getAttribute(ExifInterface.TAG_F_NUMBER));
        } else {
            exifData.put(KEY_APERTURE, src.getAttribute(ExifInterface.TAG_F_NUMBER));
        }
        // Stored as the raw EXIF text, without conversion.
        exifData.put(KEY_EXPOSURE_TIME, src.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exifData.put(KEY_ISO, src.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        } else {
            exifData.put(KEY_ISO, src.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        }

        // add path
        exifData.put(KEY_PATH, path);

        return exifData;
    }

    /**
     * Expects three comma-separated rationals for degrees, minutes and seconds, each written as
     * numerator/denominator. Example: "40/1,26/1,4614/100" with ref "N" gives 40 + 26/60 +
     * 46.14/3600 ≈ 40.4462. Returns 0 when either argument is null; fewer than three parts or a
     * part without a slash throws ArrayIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException.
     */
    public static float convertGpsToDegrees(String stringDMS, String ref) {
        float result;
        if (stringDMS == null || ref == null) {
            return 0;
        }

        String[] DMS = stringDMS.split(",");

        String[] stringD = DMS[0].split("/");
        double D = Double.parseDouble(stringD[0].trim());
        double D2 = Double.parseDouble(stringD[1].trim());
        double degrees = D / D2;

        String[] stringM = DMS[1].split("/");
        double M = Double.parseDouble(stringM[0].trim());
        double M2 = Double.parseDouble(stringM[1].trim());
        double minutes = M / M2;

        String[] stringS = DMS[2].split("/");
        double S = Double.parseDouble(stringS[0].trim());
        double S2 = Double.parseDouble(stringS[1].trim());
        double seconds = S / S2;

        result = (float) (degrees + (minutes / 60) + (seconds / 3600));
        // Only the exact upper-case references S and W make the result negative; any other
        // reference keeps it positive.
        if (ref.equals("S") || ref.equals("W")) {
            result = -result;
        }
        return result;
    }
}
