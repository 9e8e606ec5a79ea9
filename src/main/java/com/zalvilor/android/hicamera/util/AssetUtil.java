/*
 * Reads bundled asset files in three ways: it lists the entries of an asset folder, passes an
 * asset URI to Glide to show it in an ImageView, or decodes an asset straight into a Bitmap. Both
 * image methods put a single slash between the folder and the file name, so assetPath should not
 * end with a slash.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.analytics.Analytics;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    public static String[] listAssets(Context context, String path) {
        AssetManager am = context.getAssets();
        try {
            return am.list(path);
        } catch (Exception e) {
            // Any failure, including a missing path, gives null rather than an empty array, so
            // callers must check for null.
            return null;
        }
    }

    public static void loadAssetImage(Context context, String assetPath, String imageName, ImageView targetImageView, String scaleType) {
        String assetUri = "file:///android_asset/" + assetPath + "/" + imageName;
        // Only the exact string "crop" selects centerCrop; null or any other value falls back to
        // fitCenter.
        if ("crop".equals(scaleType)) {
            Glide.with(context).load(assetUri).asBitmap().centerCrop().dontAnimate().into(targetImageView);
        } else {
            Glide.with(context).load(assetUri).asBitmap().fitCenter().dontAnimate().into(targetImageView);
        }
    }

    public static Bitmap decodeAssetBitmap(Context context, String assetPath, String imageName) {
        InputStream stream;
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            stream = am.open(assetPath + "/" + imageName);
            // decodeStream returns null when the bytes are not a decodable image, and that null
            // goes straight back to the caller.
            image = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException aePath) {
            // If the asset cannot be opened or read, the error is reported and the method returns
            // null.
            Analytics.getInstance().reportException(context, aePath);
        }
        return image;
    }
}
