/*
 * A FrameLayout holding one full-size ViewPager whose adapter pages through a list of image URLs,
 * each page a new ImageView filled by Glide. setData replaces the list and makes the pager rebuild
 * every page. The pager itself is returned by getViewPager.
 */
package com.zalvilor.android.store.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** A swipeable banner of images (by URL), one page each. */
public class HawkBannerView extends FrameLayout {
    private final ViewPager viewPager;
    /**
     * The pager adapter reads this list on every call, so it should change only through setData,
     * which notifies the adapter.
     */
    private final List<String> urls = new ArrayList<>();

    public HawkBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own ImageView, since instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(container.getContext()).load(urls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so pages
                // showing an old URL are reloaded. With the default, POSITION_UNCHANGED, existing
                // pages would stay as they were.
                return POSITION_NONE;
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<String> data) {
        urls.clear();
        urls.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns this same view.
     */
    public HawkBannerView getBanner() {
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void notifyDataSetChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
    }
}
