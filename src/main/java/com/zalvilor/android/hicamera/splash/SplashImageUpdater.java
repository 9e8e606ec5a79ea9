/*
 * Refreshes the cached splash image on a background thread. It fetches splash metadata, and when
 * the reported update time differs from the one stored under "updata_time", it downloads the
 * image, decodes it and saves it as "splash_img" for SplashActivity to show on later launches. The
 * stored time is then replaced by the server's.
 */
package com.zalvilor.android.hicamera.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.bean.SplashContentResponseBean;
import com.zalvilor.android.hicamera.content.SplashLoader;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.ralsadex.framework.log.DebugLog;

public class SplashImageUpdater {

    // Downloads and stores a new splash image when the server reports a newer update time
    public static void refreshSplashImage() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                SplashContentResponseBean splashContentResponseBean = SplashLoader.fetchSplash();
                if (splashContentResponseBean != null) {
                    // data and its update time must be non-null; a null here throws inside run,
                    // outside the try block.
                    String url = splashContentResponseBean.data.getUrl();
                    String time = splashContentResponseBean.data.getUpdateTime();
                    // Only inequality is checked, not order, so any change of server time counts
                    // as new; the default "0" makes the first run always download.
                    if (!time.equals(PrefsUtils.getString(HiApplication.getAppContext(), "updata_time", "0"))) {
                        try {
                            byte[] splashImgBytes = FileUtils.downloadBytes(url);
                            if (splashImgBytes != null) {
                                // The bytes are decoded once and saved as a bitmap under the same
                                // name SplashActivity loads.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(splashImgBytes, 0, splashImgBytes.length);
                                FileUtils.saveBitmap(HiApplication.getAppContext(), "splash_img", bitmap);
                            }
                        } catch (Exception e) {
                            if (DebugLog.isDebug()) {
                                DebugLog.logException(e);
                            }
                        }
                        // The time is stored even when the download failed or returned null, so
                        // the image is fetched again only after the server time changes.
                        PrefsUtils.putString(HiApplication.getAppContext(), "updata_time", time);
                    }
                }
            }
        });

    }
}
