/*
 * Blurs the activity's bitmap and lets FocusView combine the blurred layer with the sharp original
 * through a focus mask; on confirm the masked result replaces the activity's bitmap. initData
 * shows the original, gives FocusView a mutable copy as its first layer, sizes the frame after
 * layout and starts a blur. Releasing the blur bar reblurs the original at blurRadius through
 * GaussBlur.blurAsync, while the feather bar updates FocusView live. The radio group decides which
 * bar is visible. The confirmed flag lets only the first back or confirm tap act.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.zalvilor.android.blur.GaussBlur;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.BitmapCallback;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.FocusView;
import com.zalvilor.android.ui.base.BaseFragment;

import java.util.HashMap;

public class FocusEditFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    private ImageView previewImage;
    private FocusView focusView;
    private RadioGroup modeGroup;
    private SeekBar blurSeekBar, featherSeekBar;
    private EditImageActivity editActivity = null;
    private FrameLayout previewFrame = null;
    private LinearLayout previewLayout = null;
    private Bitmap bitmap = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Blur radius passed to GaussBlur; starts at 40 and then follows the blur bar, whose range is
     * 0 to 50.
     */
    private int blurRadius = 40;
    private boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_foucs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        focusView = (FocusView) rootView.findViewById(R.id.iv_focus);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.blur_seekBar);
        featherSeekBar = (SeekBar) rootView.findViewById(R.id.feather_seekBar);
        modeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        final TitleBar bar = getTitleBar();
        editActivity = (EditImageActivity)context;
        bitmap = editActivity.getBitmap();
        // Without a usable bitmap there is nothing to edit, so the else branch finishes the whole
        // activity.
        if (bitmap != null && !bitmap.isRecycled()) {
            //返回监听
            bar.setLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回
                    if (!confirmed) {
                        confirmed = true;
                        closeFragment();
                    }
                }
            },R.drawable.selector_unsaved);
            //保存监听
            bar.setRightButton(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (!confirmed) {
                               confirmed = true;
                               // The mask is applied to the original bitmap and the result goes to
                               // the activity before the fragment closes.
                               editActivity.setBitmap(focusView.maskBitmap(bitmap));
                               closeFragment();
                           }
                       }
                   },R.drawable.selector_right);

            //初始化滑条等控件参数
            blurSeekBar.setMax(50);
            // Adjusting the bar only stores the radius; the blur is recomputed when the touch is
            // released.
            blurSeekBar.setOnSeekBarChangeListener(intensityListener);
            featherSeekBar.setOnSeekBarChangeListener(featherListener);
            blurSeekBar.setVisibility(View.VISIBLE);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            //显示原图
            previewImage.setImageBitmap(bitmap);
            // A mutable ARGB_8888 copy gives FocusView a layer to draw before the first blur
            // result arrives.
            Bitmap demo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            focusView.setBlurredBitmap(demo);
            //动态计算可用最大预览框范围
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraUtils.computeFitSize(previewLayout.getMeasuredWidth(),
                                    previewLayout.getMeasuredHeight(),
                                    previewLayout,
                                    previewFrame,
                                    bitmapWidth,
                                    bitmapHeight);
                        }
                    });
                }
            });
            // Runs once after the first layout and then removes itself. setProgress fires
            // onProgressChanged, so blurRadius becomes 40 and feather becomes (100-70)/100 = 0.3.
            ViewTreeObserver observer = focusView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    focusView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    blurSeekBar.setProgress(40);
                    featherSeekBar.setProgress(70);
                }
            });
            //初始化模糊效果
            applyBlur();

        }else {
            editActivity.finish();
        }
    }

    private void closeFragment() {
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.remove(this);
        // Pops the whole back stack at once before the remove-and-show transaction is committed.
        fragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
        System.gc();
    }

    SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurRadius = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //统计:
            HashMap<String,String> hashMap = new HashMap<>();
            // Touching the blur bar logs editor_btn_adjust with position 1.
            hashMap.put("position", "1");
            Bundle bundle = new Bundle();
            bundle.putString("position","1");
            Analytics.getInstance().logEvent(context,
                    "editor_btn_adjust",
                    hashMap);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyBlur();
        }
    };

    SeekBar.OnSeekBarChangeListener featherListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Feather runs opposite to the bar: progress 70 gives 0.3, 100 gives 0 and 0 gives 1.
            focusView.setFeather((100f - progress) / 100f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //统计:
            HashMap<String,String> hashMap = new HashMap<>();
            // Touching the feather bar logs editor_btn_adjust with position 2.
            hashMap.put("position", "2");
            Bundle bundle = new Bundle();
            bundle.putString("position","2");
            Analytics.getInstance().logEvent(context,
                    "editor_btn_adjust",
                    hashMap);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
        // Shows only the bar for the chosen mode; any other id leaves both bars as they are.
        switch (id) {
            case R.id.iv_feather:
                blurSeekBar.setVisibility(View.GONE);
                featherSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_virtual:
                blurSeekBar.setVisibility(View.VISIBLE);
                featherSeekBar.setVisibility(View.GONE);
                break;
        }
    }

    private void applyBlur() {
        showLoading();
        // Always blurs the original bitmap, so changing the radius never compounds an earlier
        // blur; the result replaces FocusView's blurred layer.
        GaussBlur.blurAsync(bitmap, blurRadius, new BitmapCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                //只需要blurred的背景作应用, 无需源图
                focusView.setBlurredBitmap(result);
                hideLoading();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only sets confirmed, so later title-bar taps are ignored; the key itself goes on to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回
            if (!confirmed) {
                confirmed = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }
}
