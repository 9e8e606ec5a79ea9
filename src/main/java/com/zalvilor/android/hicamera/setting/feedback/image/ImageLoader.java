/*
 * A single shared instance whose only method starts an asynchronous Glide load of a URI string,
 * centre-cropped to fill the view. The listener hears whether the load succeeded or failed, and
 * the request follows the lifecycle of the context passed in.
 */
package com.zalvilor.android.hicamera.setting.feedback.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Shows an image from its URI string in a view, through Glide.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, ImageView view, String uri,
                             RequestListener<String, GlideDrawable> listener) {
        Glide.with(context).load(uri).centerCrop().listener(listener).into(view);
    }
}
