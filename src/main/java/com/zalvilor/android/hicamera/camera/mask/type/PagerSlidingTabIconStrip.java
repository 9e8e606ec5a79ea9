/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager, one tab per adapter
 * page, titled with that page's title. Every tab sits inside the single LinearLayout child added
 * in the constructor. A page swipe reaches select through the page listener, and a tab tap goes
 * through setCurrentPosition, so the tab at the pager's position ends up as the one marked
 * selected. setViewPager must run before setCurrentPosition or notifyDataSetChanged, since both
 * read pager.
 */
package com.zalvilor.android.hicamera.camera.mask.type;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;

/**
 * A row of tabs, one per page of a ViewPager (its page titles): a tap shows the page, the shown page's
 * tab is selected. Reads tabWidth and tabsStyleBackground of PagerSlidingTabIconStrip.
 */
public class PagerSlidingTabIconStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final int tabWidth;
    private final int tabBackground;
    private ViewPager pager;

    public PagerSlidingTabIconStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabIconStrip);
        // When the attribute is missing, WRAP_CONTENT becomes each tab's width in
        // notifyDataSetChanged, so the tabs size to their titles.
        tabWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabIconStrip_tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A value of 0 means no background, which the check in notifyDataSetChanged skips.
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabIconStrip_tabsStyleBackground, 0);
        a.recycle();
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        pager.setCurrentItem(position);
        // select is also called directly because ViewPager reports no page change when the
        // position is already the current item.
        select(position);
    }

    /** Remakes the tabs from the pager's pages. */
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, so they follow any change in the adapter's count or
        // titles.
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The click listener captures this final copy, because the loop counter keeps
            // changing.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.swap_tab_text));
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // New tabs start unselected, so the pager's current page is marked again here.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Every child is visited so the previously selected tab is cleared; a position outside the
        // tabs leaves none selected.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
    }
}
