/*
 * Opens CollageProcessActivity with the path of a 40x30 PNG and checks the FilterSelectionFragment
 * it adds under its class name. The fragment's root sits in the collage page container, and its
 * GPUImage holds the photo at full size and renders into the screen's gl_photo surface. With
 * favourites emptied, clicking carousel position 1 selects default filter 1 and puts an aw with a
 * loaded lookup on the GPUImage. The screen's native ad is shown in fl_ad, and after the screen is
 * destroyed the ad no longer reports loaded.
 */
package com.zalvilor.android.gallery.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.FilterRegistry;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.gallery.collage.CollageProcessActivity;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.aw;

/** The collage screen opens its filter fragment on the given photo, applies a chosen filter and shows its ad. */
@RunWith(RobolectricTestRunner.class)
public class FilterSelectionFragmentTest {

    @Test
    public void collageScreenFiltersTheGivenPhotoAndShowsItsNativeAd() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank image; only its size matters.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With no saved favourites the carousel holds just the defaults, so position 1 is default
        // index 1.
        PrefsUtils.saveList(RuntimeEnvironment.getApplication(), "filter_favorite", new ArrayList<FilterType>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageProcessActivity.class)
                .putExtra(CollageProcessActivity.PHOTO_PATH, photo.getPath());
        ActivityController<CollageProcessActivity> controller =
                Robolectric.buildActivity(CollageProcessActivity.class, intent).setup();
        CollageProcessActivity screen = controller.get();

        FilterSelectionFragment fragment = (FilterSelectionFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("FilterSelectionFragment");
        // The fragment's root view is placed in the collage page container.
        assertSame(fragment.rootView.getParent(), screen.findViewById(R.id.collage_page_container));
        assertEquals(40, fragment.gpuImage.image.getWidth());
        assertEquals(30, fragment.gpuImage.image.getHeight());
        assertSame(screen.findViewById(R.id.gl_photo), fragment.gpuImage.surfaceView);

        FilterRecyclerView filters = screen.findViewById(R.id.rcv_filters);
        // Runs pending main-thread work so the carousel has bound its rows before one is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSame(FilterRegistry.getDefaultFilters().get(1), filters.getCurrentFilterType());
        assertNotNull(((aw) fragment.gpuImage.filter).lookup);

        // The screen's native ad arrived and was handed to the fragment by the CollageTypeEvent.
        HKNativeAd ad = screen.getNativeAd();
        FrameLayout adContainer = screen.findViewById(R.id.fl_ad);
        assertEquals(1, adContainer.getChildCount());
        // The shown ad view's content description equals the gallery-select unit id string.
        assertEquals(screen.getString(R.string.native_ad_unitid_gallery_select),
                adContainer.getChildAt(0).getContentDescription());

        // Destroying the screen leaves the ad not loaded.
        controller.pause().stop().destroy();
        assertFalse(ad.isLoaded());
    }
}
