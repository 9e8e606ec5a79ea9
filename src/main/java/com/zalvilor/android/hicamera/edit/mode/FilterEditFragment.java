/*
 * Applies GPU filters picked from FilterBackRecyclerView to the activity's bitmap and, on confirm,
 * hands the filtered result back. initData sizes the preview frame after layout and wires the
 * recycler to a GPUBackImage and a selection listener. Each selection or intensity release calls
 * applyFilter, which renders asynchronously through ImageUtils.saveFilteredAsync and swaps the
 * result into previewImage and filteredBitmap. filteredBitmap starts as the source bitmap; a new
 * result recycles the previous one unless it is the source, and clearPreview frees an unsaved
 * result on exit. The confirmed flag lets only the first back or confirm tap act.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterBackRecyclerView;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.ViewFadeAnimator;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.ui.base.BaseFragment;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterEditFragment extends BaseFragment{

    private ImageView previewImage;
    private FrameLayout previewFrame = null;
    private LinearLayout previewLayout = null;
    private TitleBar titleBar = null;
    private Bitmap bitmap = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private EditImageActivity editActivity = null;
    private GPUBackImage gpuImage = null;
    private FilterBackRecyclerView filterRecycler = null;
    private ImageView gotoFirstButton, gotoLastButton;
    private SeekBar intensitySeekBar;
    /**
     * Latest rendered result, or the source bitmap until a filter finishes; it is recycled when
     * replaced or discarded, but never while it is the source.
     */
    private Bitmap filteredBitmap = null;
    /**
     * Set once filteredBitmap has been given to the activity, so clearPreview must leave it alive.
     */
    private boolean saved = false;
    private boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_filter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        intensitySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_filter_intensity);
        gotoFirstButton = (ImageView) rootView.findViewById(R.id.iv_gotoFirst);
        gotoLastButton = (ImageView) rootView.findViewById(R.id.iv_gotoLast);
        filterRecycler = (FilterBackRecyclerView) rootView.findViewById(R.id.rcy_filter_selector);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);
    }

    @Override
    protected void initData() {
        super.initData();
        titleBar = getTitleBar();
        editActivity = (EditImageActivity)context;
        bitmap = editActivity.getBitmap();
        filteredBitmap = bitmap;
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                if (!confirmed) {
                    confirmed = true;
                    closeFragment();
                }
            }
        },R.drawable.selector_unsaved);
        // Preview sizing, the confirm button, the filter list and the intensity bar are set up
        // only for a usable bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            previewImage.setImageBitmap(bitmap);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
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
            titleBar.setRightButton(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               //保存
                               if (!confirmed) {
                                   confirmed = true;
                                   saved = true;
                                   // If no filter has finished rendering, this hands back the
                                   // original bitmap unchanged.
                                   editActivity.setBitmap(filteredBitmap);
                                   closeFragment();
                               }
                           }
                       },R.drawable.selector_right);
            gpuImage = new GPUBackImage(context);
            filterRecycler.suspendRebuild();
            filterRecycler.init(context, gpuImage, new FilterAdapter.SelectionListener() {
                @Override
                public void onFilterSelected(FilterType type, int position) {
                    // Guards against a selection arriving when no source bitmap was loaded.
                    if (bitmap == null) return;
                    // Filter type NUM101 hides the intensity bar. Any other type resets it to 70
                    // and shows it; setProgress only fires onProgressChanged, so it does not cause
                    // an extra render.
                    if (type == FilterType.NUM101) {
                        intensitySeekBar.setVisibility(View.GONE);
                    }else {
                        intensitySeekBar.setProgress(70);
                        intensitySeekBar.setVisibility(View.VISIBLE);
                    }
                    applyFilter();
                    // Logs the chosen filter type under the edit_filter event.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("filterType", type.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("filterType", type.toString());
                    Analytics.getInstance().logEvent(context,
                            "edit_filter",
                            map);
                }

                @Override
                public void onFavoriteChanged(FilterType type) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("filterType", type.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("filterType", type.toString());
                    Analytics.getInstance().logEvent(context,
                            "btn_filter_item_favriote",
                            map);
                }

                @Override
                public void onFavoriteRemoved(FilterType type) {

                }

                @Override
                public void onSelectionCleared() {

                }
            });
            // The list starts with no filter applied, matching the unfiltered preview set above.
            filterRecycler.setNoFilter(context);
            filterRecycler.setOnScrollListener(scrollListener);
            // The bar stays hidden at 70 until a filter other than NUM101 is picked.
            intensitySeekBar.setVisibility(View.GONE);
            intensitySeekBar.setProgress(70);
            intensitySeekBar.setOnSeekBarChangeListener(intensityListener);
        }
    }

    /**
     * 处理滚动时首尾跳转按钮的显示
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Holds the dx of the first scroll callback after a fling begins; on idle it decides which
        // jump button fades out.
        private int lastScrollY = 0;
        private boolean scrolling = false;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the first onScrolled after the list enters settling state (2) acts: positive dx
            // shows the jump-to-last button, otherwise the jump-to-first button.
            if (scrolling) {
                lastScrollY = dx;
                if (dx > 0) {
                    gotoLastButton.setVisibility(View.VISIBLE);
                    ViewFadeAnimator.fadeInSecondary(gotoLastButton);
                }else {
                    gotoFirstButton.setVisibility(View.VISIBLE);
                    ViewFadeAnimator.fadeIn(gotoFirstButton);
                }
                scrolling = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is idle: the button shown for the last fling direction fades out. State 2 is
            // settling, which arms the next onScrolled.
            if (newState == 0) {
                if (lastScrollY > 0) {
                    ViewFadeAnimator.fadeOutSecondary(gotoLastButton);
                }else {
                    ViewFadeAnimator.fadeOut(gotoFirstButton);
                }
            }else if (newState == 2) {
                scrolling = true;
            }
        }
    };

    private void applyFilter() {
        // The list stays disabled and the loading indicator shown until the render callback
        // returns.
        showLoading();
        filterRecycler.setEnabled(false);
        GPUImageFilter filters = filterRecycler.getFilters();
        // Always filters the untouched source bitmap, so repeated selections or intensity changes
        // do not stack effects.
        ImageUtils.saveFilteredAsync(bitmap, context, "", "", filters, new ImageUtils.BitmapListener() {
            @Override
            public void onBitmap(final Bitmap bitmap) {
                // On a null or recycled result, a save_failed toast appears and the previous
                // preview and filteredBitmap stay as they were.
                if (bitmap == null || bitmap.isRecycled()) {
                    Toast.makeText(context, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }else {
                    previewImage.setImageBitmap(bitmap);
                    // The callback parameter hides the field, so the source is reached through
                    // FilterEditFragment.this; the old result is recycled only when it differs
                    // from the source.
                    if (filteredBitmap != null && !filteredBitmap.equals(FilterEditFragment.this.bitmap) && !filteredBitmap.isRecycled()) {
                        filteredBitmap.recycle();
                        filteredBitmap = null;
                    }
                    filteredBitmap = bitmap;
                }
                filterRecycler.setEnabled(true);
                hideLoading();
            }
        });
    }

    SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
        // Caches the latest bar value so that the render happens only once, when the touch is
        // released.
        int progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Intensity is progress/100, so 70 becomes 0.7; NUM101 ignores the bar entirely.
            if (filterRecycler != null && filterRecycler.getCurrentFilterType() != FilterType.NUM101) {
                filterRecycler.setIntensity(progress / 100f);
                applyFilter();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_gotoFirst:
                filterRecycler.scrollToPosition(0);
                break;
            case R.id.iv_gotoLast:
                // Jumps to the position two below the item count.
                filterRecycler.scrollToPosition(filterRecycler.getItemCount() - 2);
                break;
            default:break;
        }
    }

    private void closeFragment() {
        //释放资源, 防止泄露
        clearPreview();
        // Animators from the jump buttons are reset before the fragment is removed.
        ViewFadeAnimator.resetAnimators();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        // Pops the whole back stack at once before the remove-and-show transaction is committed.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
        System.gc();
    }

    /**
     *
     * 释放滤镜预览图
     * 若已经应用滤镜后结果图片, 不清理
     */
    private void clearPreview() {
        // The image view is detached first so it never draws a bitmap that is about to be
        // recycled.
        previewImage.setImageDrawable(null);
        // When saved, the activity owns filteredBitmap, so it is kept.
        if (!saved) {
            if (filteredBitmap != bitmap && filteredBitmap != null && !filteredBitmap.isRecycled()) {
                filteredBitmap.recycle();
                filteredBitmap = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back frees an unsaved preview and sets confirmed, so later title-bar taps are ignored;
        // the key itself goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回
            if (!confirmed) {
                confirmed = true;
                clearPreview();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
