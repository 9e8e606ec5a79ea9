/*
 * Runs an onboarding pager with a row of dot indicators, a terms link and two start buttons.
 * initViews creates the page list and adapter, so it has to run before initPoints, which sizes the
 * indicator array from that list. onPageSelected highlights the dot at the current position and
 * passes the position to trackSlide. trackSlide reports each page at most once per activity
 * instance, using a SparseBooleanArray. Either start button opens MainActivity and closes the
 * guide.
 */
package com.zalvilor.android.hicamera.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.splash.adapter.ViewPagerAdapter;
import com.ralsadex.faext.PrivacyPolicyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideActivity extends Activity
    implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Indicator view ids in page order; the dot at index i stands for page i.
     */
    int[] points_id = { R.id.point0, R.id.point1,
        R.id.point2, R.id.point3};

    private List<View> pages;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ImageView[] points;
    private ImageView sp_item_center_item_center;
    private TextView btn_start_title;
    /**
     * Keyed by page position; true once the slide event for that page has been sent.
     */
    private SparseBooleanArray isTrackedSlide = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initPoints();
    }

    private void initPoints() {
        points = new ImageView[pages.size()];
        for(int i = 0; i < pages.size(); i++) {
            // points_id has four entries, so more than four pages would throw
            // ArrayIndexOutOfBoundsException here.
            ImageView point = (ImageView) findViewById(points_id[i]);
            points[i] = point;
        }
        Analytics.getInstance().trackEvent(GuideActivity.this, "guidepage_pv");
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.ad_viewpager);
        LayoutInflater.from(this);
        pages = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(pages, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_start_title).setOnClickListener(this);
        findViewById(R.id.about_terms_text).setOnClickListener(this);
        // onPageSelected does not fire for the page shown first, so page 0 is reported here.
        trackSlide(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dot i is selected only when i equals the new position; every other dot is reset to the
        // plain image.
        for(int i = 0;i < points_id.length; i++) {
            if(position == i) {
                points[i].setImageResource(R.drawable.login_point_selected);
            } else {
                points[i].setImageResource(R.drawable.login_point);
            }
        }
        trackSlide(position);
    }

    // Reports each guide page only the first time it is shown
    private void trackSlide(int position) {
        // The default false covers positions never seen; a return to a page already reported sends
        // nothing.
        if(isTrackedSlide.get(position, false)) {
            return;
        }
        isTrackedSlide.put(position, true);
        HashMap<String, String> params = new HashMap<String, String>();
        // The position is sent as a decimal string; for example, page 2 gives guide_type "2".
        params.put("guide_type", String.valueOf(position));
        Analytics.getInstance().trackEvent(GuideActivity.this, "guidepage_slide", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
            case R.id.btn_start_title:
                startActivity(new Intent(this, MainActivity.class));
                Analytics.getInstance().trackEvent(GuideActivity.this, "guidepage_click");
                finish();
                break;
            case R.id.about_terms_text:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; back closes the guide without opening MainActivity and
        // consumes the event.
        if(4 == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
