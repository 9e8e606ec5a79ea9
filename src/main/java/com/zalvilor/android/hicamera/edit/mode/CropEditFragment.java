/*
 * Lets the user choose a crop region over the bitmap held by EditImageActivity and hands the
 * cropped bitmap back to it. initData reads the bitmap, then defers work until after layout:
 * fitBitmapToView sizes previewFrame to the bitmap's aspect ratio, and CropImageView is seeded
 * with a box at 4/5 of that fitted frame. Each ratio tap in onClick recomputes cropWidth and
 * cropHeight from the stored frame size and pushes them to the crop view. The confirmed flag lets
 * only the first tap on either title-bar button act, and both paths end in closeFragment, which
 * releases the crop view and shows the activity's main fragment again.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.crop.CropImageView;
import com.zalvilor.android.ui.base.BaseFragment;

public class CropEditFragment extends BaseFragment implements View.OnClickListener{

    private CropImageView cropView;
    private FrameLayout previewFrame = null;
    private LinearLayout previewLayout = null;
    private TextView freeText, ratio11Text, ratio43Text, ratio34Text, ratio23Text, ratio916Text;
    private TitleBar topBar = null;
    private Bitmap bitmap = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Size in pixels of the fitted preview frame, copied from previewFrame's layout params once
     * the post-layout runnable has run; every crop box size is derived from it.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Current crop box size handed to CropImageView; rewritten by each ratio tap.
     */
    private int cropWidth;
    private int cropHeight;
    private Bitmap resultBitmap = null;
    private EditImageActivity editActivity = null;

    /**
     * Set by whichever title-bar button is tapped first, so a second tap cannot close the fragment
     * twice or crop after the views are released.
     */
    private boolean confirmed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.activity_crop);
    }

    @Override
    protected void initViews() {
        cropView = (CropImageView) rootView.findViewById(R.id.iv_crop);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        freeText = (TextView) rootView.findViewById(R.id.tv_crop_free);
        ratio11Text = (TextView) rootView.findViewById(R.id.tv_crop11);
        ratio43Text = (TextView) rootView.findViewById(R.id.tv_crop43);
        ratio34Text = (TextView) rootView.findViewById(R.id.tv_crop34);
        ratio23Text = (TextView) rootView.findViewById(R.id.tv_crop23);
        ratio916Text = (TextView) rootView.findViewById(R.id.tv_crop916);
    }

    @Override
    protected void initData() {
        super.initData();
        topBar = getTitleBar();
        editActivity = (EditImageActivity)context;
        bitmap = editActivity.getBitmap();
        // Back discards the edit: the fragment closes without calling setBitmap on the activity.
        topBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                if (!confirmed) {
                    confirmed = true;
                    closeFragment();
                }
            }
        },R.drawable.selector_unsaved);
        // With a null or recycled bitmap, no preview is sized and no confirm button or ratio
        // listeners are installed, so only the back button works.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            //动态计算可用最大预览框裁剪范围, 并设置裁剪框为窗口的4/5
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable runs after the layout pass, so the measured size of
                    // previewLayout is known; it already runs on the UI thread, so runOnUiThread
                    // executes this body at once.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The returned shorter side is not used here; only the layout params
                            // this call puts on previewFrame matter.
                            fitBitmapToView(previewLayout.getMeasuredWidth(),
                                    previewLayout.getMeasuredHeight(),
                                    previewLayout,
                                    previewFrame,
                                    bitmapWidth,
                                    bitmapHeight);
                            // The fitted frame's size is read back from the params set above.
                            // Until this runs, viewWidth and viewHeight stay 0, so any ratio tap
                            // gives a 0x0 crop box.
                            viewWidth = previewFrame.getLayoutParams().width;
                            viewHeight = previewFrame.getLayoutParams().height;
                            // For a fitted frame of 1000x750 this gives an initial crop box of
                            // 800x600.
                            cropWidth = viewWidth * 4 / 5;
                            cropHeight = viewHeight * 4 / 5;
                            //注入图片
                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            // The crop view receives the image together with the initial box size.
                            cropView.setDrawable(drawable, cropWidth, cropHeight);
                        }
                    });
                }
            });
            // Confirm crops through applyCrop, which replaces the activity's bitmap.
            topBar.setRightButton(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if (!confirmed) {
                                 confirmed = true;
                                 applyCrop();
                             }
                         }
                     },R.drawable.selector_right);
            // The free ratio starts selected, matching the initial 4/5 box set up after layout.
            freeText.setSelected(true);
            freeText.setOnClickListener(this);
            ratio11Text.setOnClickListener(this);
            ratio43Text.setOnClickListener(this);
            ratio34Text.setOnClickListener(this);
            ratio23Text.setOnClickListener(this);
            ratio916Text.setOnClickListener(this);
        }
    }

    /**
     * 计算可视长宽, 最终取小 保持图片长宽比的情况, 而不是拉伸图片
     */
    public static int fitBitmapToView(final int containerWidth,
                               final int containerHeight,
                               final View relContainer,
                               final View relView,
                               final int bitmapWidth,
                               final int bitmapHeight) {
        // Fits the bitmap into the container without stretching. A landscape bitmap takes the full
        // container width: 4000x3000 in 1080x1200 gives 1080x810. Otherwise the aspect ratios
        // decide: for 3000x4000 (0.75) in 1080x1200 (0.9) the container is relatively wider, so
        // height is 1200 and width 3000*1200/4000 = 900.
        int adjustedWidth;
        int adjustedHeight;
        if (bitmapWidth > bitmapHeight) {//如果图片是横向,以图片宽度为参照按比例调整高度
            adjustedWidth = containerWidth;
            // Integer arithmetic truncates, so the fitted size can be up to one pixel short of the
            // exact ratio.
            adjustedHeight = bitmapHeight * containerWidth / bitmapWidth;
        }else { //纵向,以高度为参照
            float containerRatio = (float) containerWidth / containerHeight;
            float bitmapRatio = (float) bitmapWidth / bitmapHeight;
            if (containerRatio < bitmapRatio) { //如果容器长宽比 比 图片长宽比要小, 说明应该调用图片宽度
                adjustedWidth = containerWidth;
                adjustedHeight = bitmapHeight * containerWidth / bitmapWidth;
            }else {
                adjustedHeight = containerHeight;
                adjustedWidth = bitmapWidth * containerHeight / bitmapHeight;
            }
        }
        // The params class must match the container type for the size and centring to apply; for
        // any other container type relView is left unchanged but the size is still returned.
        if (relContainer instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adjustedWidth, adjustedHeight);
            params.gravity = Gravity.CENTER;
            relView.setLayoutParams(params);
        }else if (relContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
            params.gravity = Gravity.CENTER;
            relView.setLayoutParams(params);
        }
        // Returns the shorter fitted side, e.g. 900 for a 900x1200 frame.
        return Math.min(adjustedWidth, adjustedHeight);
    }

    @Override
    public void onClick(View view) {
        // Each case clears the other buttons, highlights the tapped one, derives a box from the
        // frame size and hands it to the crop view.
        switch (view.getId()) {
            case R.id.tv_crop_free: {
                resetRatioButtons();
                freeText.setSelected(true);
                freeText.setTextColor(getResources().getColor(R.color.text_pink));
                // Free mode restores the initial 4/5 box and is the only case that passes true as
                // the third argument.
                cropWidth = viewWidth * 4 / 5;
                cropHeight = viewHeight * 4 / 5;
                cropView.setAspectRatio(cropWidth, cropHeight, true);
                break;
            }
            case R.id.tv_crop11: {
                resetRatioButtons();
                ratio11Text.setSelected(true);
                ratio11Text.setTextColor(getResources().getColor(R.color.text_pink));
                // Square side is 4/5 of the shorter frame side: a 900x1200 frame gives 720x720.
                cropHeight = cropWidth = Math.min(viewWidth, viewHeight) * 4 / 5;
                cropView.setAspectRatio(cropWidth, cropHeight, false);
                break;
            }
            case R.id.tv_crop43: {
                resetRatioButtons();
                ratio43Text.setSelected(true);
                ratio43Text.setTextColor(getResources().getColor(R.color.text_pink));
                // 4:3 keeps the 4/5 shorter side as width and takes 3/4 of it as height: 720 wide
                // gives 540 high.
                cropWidth = Math.min(viewWidth, viewHeight) * 4 / 5;
                cropHeight = cropWidth * 3 / 4;
                cropView.setAspectRatio(cropWidth, cropHeight, false);
                break;
            }
            case R.id.tv_crop34: {
                resetRatioButtons();
                ratio34Text.setSelected(true);
                ratio34Text.setTextColor(getResources().getColor(R.color.text_pink));
                // 3:4 swaps the 4:3 roles: height 720 and width 540 for a 900x1200 frame.
                cropHeight = Math.min(viewWidth, viewHeight) * 4 / 5;
                cropWidth = cropHeight * 3 / 4;
                cropView.setAspectRatio(cropWidth, cropHeight, false);break;
            }
            case R.id.tv_crop23: {
                resetRatioButtons();
                ratio23Text.setTextColor(getResources().getColor(R.color.text_pink));
                ratio23Text.setSelected(true);
                // 2:3 uses height 720 and width 720*2/3 = 480 for a 900x1200 frame.
                cropHeight = Math.min(viewWidth, viewHeight) * 4 / 5;
                cropWidth = cropHeight * 2 / 3;
                cropView.setAspectRatio(cropWidth, cropHeight, false);
                break;
            }
            case R.id.tv_crop916: {
                resetRatioButtons();
                ratio916Text.setTextColor(getResources().getColor(R.color.text_pink));
                ratio916Text.setSelected(true);
                // 9:16 uses height 720 and width 720*9/16 = 405 for a 900x1200 frame.
                cropHeight = Math.min(viewWidth, viewHeight) * 4 / 5;
                cropWidth = cropHeight * 9 / 16;
                cropView.setAspectRatio(cropWidth, cropHeight, false);
                break;
            }
            default:break;
        }
    }

    /**
     * Clears selection and colour on all six buttons so that only the button chosen next appears
     * active.
     */
    private void resetRatioButtons() {
        freeText.setSelected(false);
        ratio34Text.setSelected(false);
        ratio23Text.setSelected(false);
        ratio43Text.setSelected(false);
        ratio11Text.setSelected(false);
        ratio916Text.setSelected(false);
        freeText.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio11Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio43Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio34Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio23Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio916Text.setTextColor(getResources().getColor(R.color.setting_text_color));
    }

    private void applyCrop() {
        // The cropped bitmap comes from the crop view before closeFragment releases it, so this
        // must run first.
        resultBitmap = cropView.getCropImage();
        //获取新图, 将原图置空, 新图剪切原图源数据, 所以不能销毁
        bitmap = null;
        // The activity now holds the result; both fields are cleared so the fragment keeps no
        // reference to it.
        editActivity.setBitmap(resultBitmap);
        resultBitmap = null;
        closeFragment();
    }

    /**
     * close current Fragment and show the activity's fragment again
     */
    private void closeFragment() {
        // Releasing the crop view here covers both the back and the confirm path, since both end
        // in this method.
        cropView.release();
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.remove(this);
        // Pops the whole back stack at once before the pending remove-and-show transaction is
        // committed.
        fragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        // Cleared only after getFragment has been read; any later use of editActivity in this
        // instance would fail.
        editActivity = null;
        transaction.commit();
        System.gc();
    }
}
