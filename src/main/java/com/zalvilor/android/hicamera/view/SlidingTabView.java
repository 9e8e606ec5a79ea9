/*
 * Shows a horizontally scrolling row of ImageView tabs, one per StickerGroup. The selected group
 * shows its drawableId icon and the others show unDrawableId. setTabs rebuilds every tab from the
 * list. When a listener is set, a tap reports its position and, if that position differs from the
 * selection, rebuilds the row with the new selection. onDraw paints an indicator bar under the
 * current tab that slides toward the next tab by positionOffset, plus a full-width bottom line and
 * dividers between tabs. Dimensions start as dp defaults, are converted to pixels and can then be
 * overridden from XML.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerGroup;

import java.util.List;

/**
 * Horizontally scrolling strip of sticker group icon tabs.
 */
public class SlidingTabView extends HorizontalScrollView {

    private static final int[] TAB_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint;
    private final Paint dividerPaint;
    private final LinearLayout.LayoutParams defaultTabParams;
    private final LinearLayout.LayoutParams expandedTabParams;
    private int tabCount;

    private int currentPosition = 0;
    private float positionOffset = 0;
    /**
     * Index of the tab whose icon uses drawableId; setTabs and tab taps update it.
     */
    private int selectedPosition;

    /**
     * These defaults are in dp until the constructor converts them to pixels.
     */
    private int tabWidth = 52;
    private int indicatorHeight = 8;
    private int bottomLineHeight = 2;
    private int dividerPadding = 12;
    private int tabPadding = 24;
    private int dividerWidth = 1;

    private int tabBgResId = R.drawable.selector_tab_bg;

    private boolean tabsExpand = false;
    private boolean indicatorEnabled = true;

    private OnTabSelectListener listener;
    private List<StickerGroup> groups;

    public SlidingTabView(Context context) {
        this(context, null);
    }

    public SlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fill viewport stretches the tab container to at least the scroll view's width.
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and onDraw
        // paints the indicator.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension scales by screen density and the cast truncates. At density 2.625, 52 dp
        // becomes 136.5, stored as 136.
        tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabWidth, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        bottomLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);

        // get system attrs (android:textSize and android:textColor)
        TypedArray a = context.obtainStyledAttributes(attrs, TAB_ATTRS);
        a.recycle();

        // get custom attrs
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabIconStrip);
        // PagerSlidingTabIconStrip entries are read by index: 0 divider padding, 1 indicator
        // height, 2 tab width, 3 expand flag, 4 tab background, 5 tab padding, 6 indicator flag, 7
        // bottom line height. Missing entries keep the converted defaults.
        indicatorHeight = a.getDimensionPixelSize(1, indicatorHeight);
        bottomLineHeight = a.getDimensionPixelSize(7, bottomLineHeight);
        dividerPadding = a.getDimensionPixelSize(0, dividerPadding);
        tabPadding = a.getDimensionPixelSize(5, tabPadding);
        tabBgResId = a.getResourceId(4, tabBgResId);
        tabsExpand = a.getBoolean(3, tabsExpand);
        tabWidth = a.getDimensionPixelSize(2, tabWidth);
        indicatorEnabled = a.getBoolean(6, indicatorEnabled);
        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);


        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        // Fixed tabs are 42 dp wide. The expanded form has width 0 and weight 1, so the tabs split
        // the container width equally.
        defaultTabParams = new LinearLayout.LayoutParams(ResourceUtil.dpToPx(42f), LinearLayout.LayoutParams.MATCH_PARENT);
        expandedTabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setTabs(List<StickerGroup> groups, int position) {
        // Tabs are removed before the null check, so null leaves the strip empty while the earlier
        // groups list stays stored.
        this.tabsContainer.removeAllViews();
        selectedPosition = position;
        if (groups == null) {
            return;
        }
        this.groups = groups;
        for (int i = 0; i < groups.size(); i++) {
            StickerGroup sticker = groups.get(i);
            ImageView iconView = new ImageView(getContext());
            // Example: with three groups and position 1, tab 1 gets drawableId and tabs 0 and 2
            // get unDrawableId.
            if (selectedPosition == i) {
                iconView.setImageResource(sticker.drawableId);
            } else {
                iconView.setImageResource(sticker.unDrawableId);
            }
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addTab(i, iconView);
        }
    }

    private void addTab(final int position, View view) {
        view.setFocusable(true);
        // position is final, so each click listener keeps its own tab index. Without a listener a
        // tap does nothing. With one, every tap is reported, even on the selected tab, but the row
        // is rebuilt only when the selection changes.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTabSelected(position);
                    if (selectedPosition != position) {
                        setTabs(groups, position);
                    }
                }
            }
        });
        // Inserting at position works because setTabs clears the container first and adds tabs in
        // index order.
        tabsContainer.addView(view, position, tabsExpand ? expandedTabParams : defaultTabParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning in the layout editor or with no tabs stops the getChildAt calls below from
        // reading a missing child.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolation example: the current tab spans 0 to 126, the next spans 126 to 252, and
        // offset 0.5 gives an indicator from 63 to 189.
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }
        canvas.drawRect(lineLeft, height - indicatorHeight,
                lineRight, height, indicatorPaint);
        // The bottom line spans the container's full width, which can be wider than the visible
        // area when the row scrolls.
        canvas.drawRect(0, height - bottomLineHeight,
                tabsContainer.getWidth(), height, indicatorPaint);

        // Draws tabCount - 1 dividers, one at each tab's right edge except the last, inset by
        // dividerPadding at the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding,
                    tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
}
