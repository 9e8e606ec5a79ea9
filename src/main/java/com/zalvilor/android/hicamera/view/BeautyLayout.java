/*
 * Builds the face-beauty panel: five tabs (eye, smooth, face, tone and one-tap level), six level
 * texts 0 to 5, a reset button and two sliders, with every click routed through one onClick. Each
 * setting is stored in BeautySPData as an integer percentage and pushed to the BeautyDisplay
 * through setBeautyParam as that value divided by 100. While a slider moves, applyIntensity
 * updates the effect live; when it is released, onSeekBarChanged stores the value and logs an
 * analytics event. bind must run before any click or slider event, because it supplies
 * effectHandler, selectedTab and selectedLevelText, which the handlers use without null checks.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.BeautySPData;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.sense.display.BeautyDisplay;

import java.util.HashMap;

public class BeautyLayout extends LinearLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout beautyLayout;
    private ImageLyt eyeTab;
    private ImageLyt smoothTab;
    private ImageLyt faceTab;
    private ImageLyt whiteTab;
    private ImageLyt oneTab;

    /**
     * One slider serves the eye, smooth and face tabs; selectedTab decides which stored value it
     * shows and which parameter it drives.
     */
    private BubbleSeekBar intensitySeekBar;

    private RelativeLayout topLayout;
    private RelativeLayout redTopLayout;
    /**
     * Slider for the tone tab. Its signed progress covers both whitening and ruddiness, so it is
     * split into two parameters by sign.
     */
    private BubbleSeekBar redSeekBar;

    private LinearLayout oneTabLayout;
    private TextView zeroText;
    private TextView oneText;
    private TextView twoText;
    private TextView threeText;
    private TextView fourText;
    private TextView fiveText;
    /**
     * The level text currently highlighted. resetBeauty and onLevelClicked dereference it, so it
     * must be set before they run.
     */
    private TextView selectedLevelText;

    private View divider;
    private TextView whiteLabel;
    private TextView redLabel;

    /**
     * Starts as oneTab in bind. Slider callbacks switch on its id to pick the parameter, so a tab
     * that has no case (oneTab) makes them store or apply nothing.
     */
    private ImageLyt selectedTab;

    private BeautyDisplay effectHandler;

    public int theme;
    private FrameLayout seekbarLayout;
    private RelativeLayout menuLayout;
    private LinearLayout resetLayout;
    /**
     * Colour for unselected level texts. applyTheme replaces it, and the selected level text is
     * always painted white instead.
     */
    private int textColor = ResourceUtil.getColor(R.color.beautu_number);

    /**
     * Shared by both sliders. A change in progress only updates the live effect; the stored value
     * and the analytics event wait until the drag finishes.
     */
    BubbleSeekBar.OnProgressChangedListener progressListener = new BubbleSeekBar.OnProgressChangedListenerAdapter() {
        @Override
        public void onProgressChanged(int progress, float progressFloat) {
            applyIntensity(progress);
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat) {
            onSeekBarChanged(progress);
        }
    };

    public BeautyLayout(Context context) {
        this(context, null);
    }

    public BeautyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children directly under this
        // LinearLayout, so the lookups below search this view's own subtree.
        View layout = LayoutInflater.from(context).inflate(R.layout.ryt_window_beauty, this);
        beautyLayout = (LinearLayout) layout.findViewById(R.id.lyt_beauty);
        eyeTab = (ImageLyt) layout.findViewById(R.id.ilyt_eye);
        smoothTab = (ImageLyt) layout.findViewById(R.id.ilyt_derma);
        faceTab = (ImageLyt) layout.findViewById(R.id.ilyt_lift_face);
        whiteTab = (ImageLyt) layout.findViewById(R.id.ilyt_white);
        oneTab = (ImageLyt) layout.findViewById(R.id.ilyt_beauty_onetab);
        intensitySeekBar = (BubbleSeekBar) layout.findViewById(R.id.seekbar_beauty_intensity);
        topLayout = (RelativeLayout) layout.findViewById(R.id.ryt_beauty_top);
        redTopLayout = (RelativeLayout) layout.findViewById(R.id.ryt_beauty_red_top);
        redSeekBar = (BubbleSeekBar) layout.findViewById(R.id.red_seekbar_beauty_intensity);
        oneTabLayout = (LinearLayout) layout.findViewById(R.id.ryt_one_tab);
        zeroText = (TextView) layout.findViewById(R.id.tv_zero);
        oneText = (TextView) layout.findViewById(R.id.tv_one);
        twoText = (TextView) layout.findViewById(R.id.tv_two);
        threeText = (TextView) layout.findViewById(R.id.tv_three);
        fourText = (TextView) layout.findViewById(R.id.tv_four);
        fiveText = (TextView) layout.findViewById(R.id.tv_five);
        divider = layout.findViewById(R.id.v_line);
        whiteLabel = (TextView) layout.findViewById(R.id.tv_white);
        redLabel = (TextView) layout.findViewById(R.id.tv_red);
        seekbarLayout = (FrameLayout) layout.findViewById(R.id.lyt_seekbar);
        menuLayout = (RelativeLayout) layout.findViewById(R.id.lyt_menu);
        resetLayout = (LinearLayout) layout.findViewById(R.id.lyt_reset);
        eyeTab.setOnClickListener(this);
        smoothTab.setOnClickListener(this);
        faceTab.setOnClickListener(this);
        whiteTab.setOnClickListener(this);
        oneTab.setOnClickListener(this);
        zeroText.setOnClickListener(this);
        oneText.setOnClickListener(this);
        twoText.setOnClickListener(this);
        threeText.setOnClickListener(this);
        fourText.setOnClickListener(this);
        fiveText.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }

    /**
     * selectLevelText runs before applyTheme so that applyTheme can repaint the selected level
     * text white after recolouring all of them. The slider listeners are attached only after the
     * initial setProgress, so that first call cannot reach progressListener.
     */
    public void bind(BeautyDisplay handler, int theme) {
        this.effectHandler = handler;
        this.theme = theme;
        selectLevelText();
        applyTheme(this.theme);
        int smooth = BeautySPData.getSmoothValue();
        intensitySeekBar.setProgress(smooth);
        oneTab.setSelected(true);
        selectedTab = oneTab;
        intensitySeekBar.setOnProgressChangedListener(progressListener);
        redSeekBar.setOnProgressChangedListener(progressListener);
    }

    /**
     * Marks only the selected state; text colours are left to applyTheme. A stored level outside 0
     * to 5 matches no case and leaves selectedLevelText unset.
     */
    private void selectLevelText() {
        int lev = BeautySPData.getBeautyLev();
        switch (lev) {
            case 0:
                zeroText.setSelected(true);
                selectedLevelText = zeroText;
                break;
            case 1:
                oneText.setSelected(true);
                selectedLevelText = oneText;
                break;
            case 2:
                twoText.setSelected(true);
                selectedLevelText = twoText;
                break;
            case 3:
                threeText.setSelected(true);
                selectedLevelText = threeText;
                break;
            case 4:
                fourText.setSelected(true);
                selectedLevelText = fourText;
                break;
            case 5:
                fiveText.setSelected(true);
                selectedLevelText = fiveText;
                break;
        }
    }

    // Parameter ids: 3 smooth, 5 eye, 6 face, 4 white, 1 ruddy, 7 reset to 0
    public static void applyBeautyValues(BeautyDisplay effectHandler) {
        int smooth = BeautySPData.getSmoothValue();
        effectHandler.setBeautyParam(3, smooth / 100.0f);
        int eye = BeautySPData.getEyeValue();
        effectHandler.setBeautyParam(5, eye / 100.0f);
        int face = BeautySPData.getFaceValue();
        effectHandler.setBeautyParam(6, face / 100.0f);
        int white = BeautySPData.getWhiteValue();
        effectHandler.setBeautyParam(4, white / 100.0f);
        effectHandler.setBeautyParam(1, BeautySPData.getRuddyValue() / 100.0f);
        effectHandler.setBeautyParam(7, 0.0f);
    }

    @Override
    public void onClick(View v) {
        // Level texts map to levels 0 to 5 by their ids, tabs go to their select methods, and any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.lyt_reset:
                resetBeauty();
                break;
            case R.id.tv_zero:
                onLevelClicked(0, v);
                break;
            case R.id.tv_one:
                onLevelClicked(1, v);
                break;
            case R.id.tv_two:
                onLevelClicked(2, v);
                break;
            case R.id.tv_three:
                onLevelClicked(3, v);
                break;
            case R.id.tv_four:
                onLevelClicked(4, v);
                break;
            case R.id.tv_five:
                onLevelClicked(5, v);
                break;
            case R.id.ilyt_beauty_onetab:
                selectOneTab(v);
                break;
            case R.id.ilyt_derma:
                selectSmoothTab(v);
                break;
            case R.id.ilyt_lift_face:
                selectFaceTab(v);
                break;
            case R.id.ilyt_eye:
                selectEyeTab(v);
                break;
            case R.id.ilyt_white:
                selectWhiteTab(v);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the highlight to level 0, stores level 0 and applies its presets to every parameter
     * through applyLevelValues. Only the slider that the current tab shows is then moved to 0, and
     * with the one-tap tab selected no slider is touched.
     */
    private void resetBeauty() {
        selectedLevelText.setSelected(false);
        selectedLevelText.setTextColor(textColor);
        selectedLevelText = zeroText;
        zeroText.setSelected(true);
        zeroText.setTextColor(ResourceUtil.getColor(R.color.white));
        BeautySPData.setBeautyLev(0);
        applyLevelValues(0);

        if(selectedTab == eyeTab||selectedTab == smoothTab||selectedTab ==faceTab) {
            intensitySeekBar.setProgress(0f);
        }else if(selectedTab == whiteTab) {
            redSeekBar.setProgress(0f);
        }
        Analytics.getInstance().onEvent(context, "st_beau_reset");
    }

    /**
     * Clicking the level that is already selected does nothing: no values are reapplied and no
     * event is logged. Otherwise the previous text loses its highlight and the text chosen by the
     * level number takes it.
     */
    private void onLevelClicked(int level, View view) {
        if (selectedLevelText != view) {
            selectedLevelText.setSelected(false);
            selectedLevelText.setTextColor(textColor);
            switch (level) {
                case 0:
                    selectedLevelText = zeroText;
                    zeroText.setSelected(true);
                    zeroText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
                case 1:
                    selectedLevelText = oneText;
                    oneText.setSelected(true);
                    oneText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
                case 2:
                    selectedLevelText = twoText;
                    twoText.setSelected(true);
                    twoText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
                case 3:
                    selectedLevelText = threeText;
                    threeText.setSelected(true);
                    threeText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
                case 4:
                    selectedLevelText = fourText;
                    fourText.setSelected(true);
                    fourText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
                case 5:
                    selectedLevelText = fiveText;
                    fiveText.setSelected(true);
                    fiveText.setTextColor(ResourceUtil.getColor(R.color.white));
                    break;
            }
            // The level is stored before its presets are written and applied, and the analytics
            // event carries the level as a string, for example "3".
            BeautySPData.setBeautyLev(level);
            applyLevelValues(level);
            HashMap<String, String> map = new HashMap<>();
            map.put("st_beau_type", String.valueOf(level));
            Analytics.getInstance().onEvent(context, "st_beau_auto_level", map);
        }
    }

    /**
     * The three slider tabs share one pattern: clicking the current tab is a no-op; otherwise the
     * previous tab is deselected, the shared slider row is shown with the tone and level rows
     * hidden, and the slider is loaded with this tab's stored value.
     */
    private void selectEyeTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = eyeTab;
            eyeTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int eyeValue = BeautySPData.getEyeValue();
            intensitySeekBar.setProgress(eyeValue);
            Analytics.getInstance().onEvent(context, "st_beau_enlarge");
        }
    }

    private void selectSmoothTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = smoothTab;
            smoothTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int smoothValue = BeautySPData.getSmoothValue();
            intensitySeekBar.setProgress(smoothValue);

            Analytics.getInstance().onEvent(context, "st_beau_smooth");
        }
    }

    private void selectFaceTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = faceTab;
            faceTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int faceValue = BeautySPData.getFaceValue();
            intensitySeekBar.setProgress(faceValue);
            Analytics.getInstance().onEvent(context, "st_beau_slim");
        }
    }

    // The tone slider is negative for whitening and positive for ruddiness
    private void selectWhiteTab(View v) {
        // Whitening takes precedence when it is stored: a stored white value of 30 puts the slider
        // at -30. Otherwise the stored ruddy value is shown as a positive number, and a value of 0
        // leaves the slider at the centre.
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = whiteTab;
            whiteTab.setSelected(true);
            topLayout.setVisibility(GONE);
            redTopLayout.setVisibility(VISIBLE);
            oneTabLayout.setVisibility(GONE);
            int whiteValue = BeautySPData.getWhiteValue();
            if (whiteValue > 0) {
                redSeekBar.setProgress(-whiteValue);
            } else {
                int redValue = BeautySPData.getRuddyValue();
                redSeekBar.setProgress(redValue);
            }
            Analytics.getInstance().onEvent(context, "st_beau_tone");
        }
    }

    /**
     * Only shows the level row; no value is applied or stored, since choosing a level does that.
     */
    private void selectOneTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = oneTab;
            oneTab.setSelected(true);
            topLayout.setVisibility(GONE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(VISIBLE);
            Analytics.getInstance().onEvent(context, "st_beau_auto");
        }
    }

    /**
     * Runs once a drag ends and stores the final value under the selected tab. For tone, -25
     * stores white 25 and ruddy 0, 25 stores white 0 and ruddy 25, and 0 clears both. The logged
     * amount is the absolute value in every case.
     */
    private void onSeekBarChanged(int progress) {
        String sum = String.valueOf(progress);
        HashMap<String, String> map = new HashMap<>();
        String eventName = "";
        switch (selectedTab.getId()) {
            case R.id.ilyt_derma:
                BeautySPData.setSmoothValue(progress);
                eventName = "st_beau_smooth_slide";
                break;
            case R.id.ilyt_lift_face:
                BeautySPData.setFaceValue(progress);
                eventName = "st_beau_slim_slide";
                break;
            case R.id.ilyt_eye:
                BeautySPData.setEyeValue(progress);
                eventName = "st_beau_enlarge_slide";
                break;
            case R.id.ilyt_white:
                int white = Math.abs(progress);
                sum = String.valueOf(white);
                if (progress < 0) {
                    BeautySPData.setWhiteValue(white);
                    BeautySPData.setRuddyValue(0);
                    eventName = "st_beau_tone_white_slide";
                } else if (progress > 0) {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(white);
                    eventName = "st_beau_tone_rosy_slide";
                } else {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(0);
                }
                break;
        }
        map.put("st_beau_slide_type", sum);
        Analytics.getInstance().onEvent(context, eventName, map);
    }

    /**
     * Converts the percentage to a rate, so progress 65 gives 0.65. For tone, only one of the
     * whitening (4) and ruddy (1) parameters is non-zero at a time: -40 sends 0.4 to parameter 4
     * and 0 to parameter 1.
     */
    private void applyIntensity(int progress) {
        float rate = progress / 100.0f;
        switch (selectedTab.getId()) {
            case R.id.ilyt_derma:
                effectHandler.setBeautyParam(3, rate);
                break;
            case R.id.ilyt_lift_face:
                effectHandler.setBeautyParam(6, rate);
                break;
            case R.id.ilyt_eye:
                effectHandler.setBeautyParam(5, rate);
                break;
            case R.id.ilyt_white:
                int white = Math.abs(progress);
                if (progress < 0) {
                    effectHandler.setBeautyParam(4, white / 100.0f);
                    effectHandler.setBeautyParam(1, 0.0f);
                } else if (progress > 0) {
                    effectHandler.setBeautyParam(4, 0.0f);
                    effectHandler.setBeautyParam(1, white / 100.0f);
                } else {
                    effectHandler.setBeautyParam(4, 0.0f);
                    effectHandler.setBeautyParam(1, 0.0f);
                }
                break;
               }
    }


    /**
     * For each of smooth, eye, face and white, the preset for this level is read, stored and
     * pushed, in that order. Ruddiness is always stored and applied as 0. The sliders are not
     * moved here; they pick up the new stored values the next time their tab is selected.
     */
    private void applyLevelValues(int level) {
        int smooth = BeautySPData.getSmoothByLev(level);
        BeautySPData.setSmoothValue(smooth);
        effectHandler.setBeautyParam(3, smooth / 100.0f);
        int eye = BeautySPData.getEyeByLev(level);
        BeautySPData.setEyeValue(eye);
        effectHandler.setBeautyParam(5, eye / 100.0f);
        int face = BeautySPData.getFaceByLev(level);
        BeautySPData.setFaceValue(face);
        effectHandler.setBeautyParam(6, face / 100.0f);
        int white = BeautySPData.getWhiteByLev(level);
        BeautySPData.setWhiteValue(white);
        effectHandler.setBeautyParam(4, white / 100.0f);
        BeautySPData.setRuddyValue(0);
        effectHandler.setBeautyParam(1, 0.0f);
    }

    /**
     * Any non-zero theme takes the dark branch. Both branches set the panel backgrounds, tab icons
     * and text colours, label colours and slider track colours, then invalidate the sliders so the
     * new tracks are drawn.
     */
    public void applyTheme(int theme) {
        this.theme = theme;
        // 0: light panel with white backgrounds
        if (theme == 0) {
            textColor = ResourceUtil.getColor(R.color.beautu_number);
            seekbarLayout.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            menuLayout.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            eyeTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_text));
            smoothTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_text));
            faceTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_text));
            whiteTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_text));
            oneTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_text));
            divider.setBackgroundResource(R.color.beauty_line_color);
            whiteLabel.setTextColor(ResourceUtil.getColor(R.color.beauty_white_color));
            redLabel.setTextColor(ResourceUtil.getColor(R.color.beauty_white_color));


            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            // An alpha of 255 draws the tracks fully opaque; the dark branch uses 127, roughly
            // half transparent white.
            intensitySeekBar.setTrackAlpha(255);
            intensitySeekBar.postInvalidate();

            redSeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            redSeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            redSeekBar.setTrackAlpha(255);
            redSeekBar.postInvalidate();
        } else {
            textColor = ResourceUtil.getColor(R.color.white);
            seekbarLayout.setBackgroundColor(ResourceUtil.getColor(R.color.beauty_win_bg));
            menuLayout.setBackgroundColor(ResourceUtil.getColor(R.color.beauty_win_bg));
            eyeTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_w_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            smoothTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_w_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            faceTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_w_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            whiteTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_w_sel),
                    context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            oneTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel_w),
                    context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            divider.setBackgroundResource(R.color.white);
            whiteLabel.setTextColor(ResourceUtil.getColor(R.color.white));
            redLabel.setTextColor(ResourceUtil.getColor(R.color.white));


            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setTrackAlpha(127);
            intensitySeekBar.postInvalidate();

            redSeekBar.setTrackColor(ContextCompat.getColor(context, R.color.white));
            redSeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.white));
            redSeekBar.setTrackAlpha(127);
            redSeekBar.postInvalidate();
        }
        // Every level text gets the new base colour first, and only then is the selected one
        // repainted white; this order keeps the highlight visible after a theme switch.
        zeroText.setTextColor(textColor);
        oneText.setTextColor(textColor);
        twoText.setTextColor(textColor);
        threeText.setTextColor(textColor);
        fourText.setTextColor(textColor);
        fiveText.setTextColor(textColor);
        // This can be null when the stored level matched no level text in selectLevelText.
        if (selectedLevelText != null) {
            selectedLevelText.setTextColor(ResourceUtil.getColor(R.color.white));
        }

    }
}
