/*
 * Sets up the collage screen's content and keeps its ad slot filled. initData binds the renderer
 * to the layout's GL view, loads the photo whose path comes from the hosting activity's intent,
 * and attaches the filter list to the same renderer with no filter selected. The fragment
 * subscribes to CollageTypeEvent in initData and unsubscribes in onDestroy. Each event, and the
 * first setup, asks the hosting activity for its native ad and swaps it into the ad container.
 */
package com.zalvilor.android.gallery.filter;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.adlib.NativeAdViews;
import com.zalvilor.android.ad.NativeAdProvider;
import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.gallery.CollageTypeEvent;
import com.zalvilor.android.gallery.collage.CollageProcessActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseFragment;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The collage screen's content: the photo of the screen's photo_path extra drawn by the renderer with
 * the filter chosen from the camera library's filter list; the screen's native ad is shown once it
 * has arrived.
 */
public class FilterSelectionFragment extends BaseFragment {
    /**
     * Shared by the GL view and the filter list, so filters picked in the list act on the photo
     * shown here.
     */
    GPUImage gpuImage;
    private FilterRecyclerView filterList;
    private FrameLayout adContainer;

    /**
     * Reacts to every CollageTypeEvent, whatever its type, by rebuilding the ad view.
     */
    private final Subscriber<CollageTypeEvent> adSubscriber = new Subscriber<CollageTypeEvent>() {
        @Override
        public void onEvent(CollageTypeEvent event) {
            showAd();
        }
    };

    public static FilterSelectionFragment newInstance() {
        return new FilterSelectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_filter_selection);
    }

    @Override
    protected void initViews() {
        filterList = (FilterRecyclerView) rootView.findViewById(R.id.rcv_filters);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);
    }

    @Override
    protected void initData() {
        gpuImage = new GPUImage(context);
        gpuImage.a((GLSurfaceView) rootView.findViewById(R.id.gl_photo));
        // context.getIntent requires the hosting context to be the activity started with the
        // photo_path extra. If the bitmap cannot be loaded, no image is set and the view stays
        // empty.
        Bitmap photo = CameraUtils.loadBitmapSafely(context,
                context.getIntent().getStringExtra(CollageProcessActivity.PHOTO_PATH));
        if (photo != null) {
            gpuImage.setImage(photo);
        }
        // Every callback is empty, so this screen takes no action of its own on selection or
        // favourite changes.
        filterList.init(context, gpuImage, new FilterAdapter.SelectionListener() {
            @Override
            public void onFilterSelected(FilterType type, int position) {
            }

            @Override
            public void onFavoriteChanged(FilterType type) {
            }

            @Override
            public void onFavoriteRemoved(FilterType type) {
            }

            @Override
            public void onSelectionCleared() {
            }
        });
        // Starts with no filter applied, so the photo first shows unchanged.
        filterList.setNoFilter(context);
        NotificationCenter.getInstance().subscribe(CollageTypeEvent.class, adSubscriber);
        // Called right after subscribing, so an ad that arrived before the subscription is still
        // shown.
        showAd();
    }

    private void showAd() {
        // The hosting activity must implement NativeAdProvider or this cast throws. When no view
        // can be made, the previous ad stays in place.
        View adView = NativeAdViews.createView(context, ((NativeAdProvider) context).getNativeAd());
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the subscribe in initData. Without it, later events would reach a destroyed
        // fragment.
        NotificationCenter.getInstance().unsubscribe(CollageTypeEvent.class, adSubscriber);
    }

    @Override
    public void onClick(View v) {
    }
}
