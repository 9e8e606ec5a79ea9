/*
 * Shows a horizontal carousel of filters and passes the filter chain the user has built to a
 * GPUBackImage. init must run first, because it creates the adapter whose apply listener stores
 * the chosen FilterType and calls rebuildFilters. The adjustment setters map a 0 to 100 slider
 * value into each filter's range. They either update the live filter or switch the adjustment on
 * and rebuild. rebuildFilters and getFilters build the same ordered chain from the shared fields:
 * the first applies it, the second returns it.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import com.zalvilor.android.cameralib.utils.CameraUtils;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.aw;
import jp.co.cyberagent.android.gpuimage.ay;
import jp.co.cyberagent.android.gpuimage.g;

/**
 * A wrapper around {@link RecyclerView} for displaying carousel for filters
 *
 */

public class FilterBackRecyclerView extends RecyclerView {
    // adapter to hold currently loaded filters
    private FilterAdapter adapter;
    // manages horizontal carousel scroll
    private LinearLayoutManager layoutManager;
    /**
     * Set by init. It is also told onFavoriteRemoved whenever a filter is applied while textShow
     * is true.
     */
    FilterAdapter.SelectionListener listener;


    /**
     * Pixel offset used by scrollToPosition: half the screen width plus 32.5 dp converted to
     * pixels.
     */
    private int scrollOffset;

    private Context context;
    // gpuimage to hold  current filter
    private GPUBackImage gpuImage;
    /**
     * Starts true, and only suspendRebuild changes it, to false. While it is false, rebuildFilters
     * returns at once. Its value at init time is also handed to the adapter.
     */
    private boolean enabled = true;
    //当前特效时候显示文字
    private boolean textShow = false;
    // currently selected filter
    private FilterType filterType;
    /**
     * Each flag is set by the first call to its setter and is never cleared in this class. While a
     * flag is set, rebuildFilters adds that adjustment to the chain.
     */
    public boolean vignetteEnabled = false;
    public boolean exposureEnabled = false;
    public boolean saturationEnabled = false;
    public boolean contrastEnabled = false;

    private GPUImageFilter currentFilter;
    private GPUImageVignetteFilter vignetteFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageContrastFilter contrastFilter;
    private g beautyFilter;

    /**
     * Starting values used until a setter runs. Slider value 50 maps to the same 0.0 exposure, 1.0
     * saturation and 1.0 contrast.
     */
    private float vignetteValue = 0.3f;
    private float exposureValue = 0.0f;
    private float saturationValue = 1.0f;
    private float contrastValue = 1.0f;
    private float intensity = 1.0f;
    private int beautyStep = 0;

    private List<GPUImageFilter> filters;
    private GPUImageFilterGroup combinedFilter;

    /**
     * Every constructor starts with FilterType.NUM101, which the chain builders exempt from the
     * intensity step.
     */
    public FilterBackRecyclerView(Context context) {
        super(context);
        filterType = FilterType.NUM101;
    }

    public FilterBackRecyclerView(Context context, @Nullable
    AttributeSet attrs) {
        super(context, attrs);
        filterType = FilterType.NUM101;
    }

    public FilterBackRecyclerView(Context context, @Nullable
    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterType = FilterType.NUM101;
    }

    public void init(Context context, GPUBackImage gpuImage, FilterAdapter.SelectionListener
                             listener) {
        this.gpuImage = gpuImage;
        this.context = context;

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // For example, on a 1080 pixel wide screen this is 540 plus the pixel size of 32.5 dp.
        scrollOffset = CameraUtils.getScreenSize(context).x / 2 +
                CameraUtils.dpToPx(context, 32.5f);

        adapter = new FilterAdapter(context, FilterRegistry.getFavoriteFilters(context),
                FilterRegistry.getDefaultFilters(),enabled);
        setAdapter(adapter);

        adapter.setFilterListener(filterListener);
        adapter.setSelectionListener(listener);
        this.listener = listener;
    }

    public void refreshAdapter() {
        adapter.updateFavorites(FilterRegistry.getFavoriteFilters(context));

    }

    public int findFilterIndex(int position, boolean notify) {
        return adapter.selectFilter(position,notify);
    }

    public int getFilterIndex(int position) {
        return adapter.selectFilterAt(position);
    }

    /**
     * Returns the number of items present in the adapter
     * @return number of adapter items
     */
    public int getItemCount(){
        return adapter.getItemCount();
    }

    public void setNoFilter(Context context) {
        adapter.clearSelection();
        filterType = FilterType.NUM101;
        rebuildFilters();
    }
    @Override
    public void scrollToPosition(int position) {
        // NO_POSITION is ignored. Otherwise the layout manager scrolls to position + 1, placed
        // scrollOffset pixels from the start, and any exception from that is swallowed.
        if (position == NO_POSITION) return;

        try {
            layoutManager.scrollToPositionWithOffset(position + 1,scrollOffset);
        } catch (Exception e) {
            // things happen.
        }
    }

    /**
     * Called by the adapter when a filter is applied. The new type is stored before rebuildFilters
     * so that the rebuild picks it up.
     */
    private FilterAdapter.FilterApplyListener filterListener = new FilterAdapter.FilterApplyListener() {
        @Override
        public void onFilterApplied(FilterType filterType, Context context) {
            FilterBackRecyclerView.this.filterType = filterType;

            rebuildFilters();
            if(textShow){
                listener.onFavoriteRemoved(filterType);
            }
        }
    };
    public void setTextShow(boolean show){
        textShow = show;
    }
    public FilterType getCurrentFilterType() {
        return this.filterType;
    }

    public void setVignette(final int vignette) {
        // Slider 0 gives 0.3 and 100 gives 0.75. For example, 50 gives 0.5 * 0.45 + 0.3 = 0.525.
        vignetteValue = mapVignette(vignette);

        // If the vignette is already in the live chain, the new value is passed to that filter.
        // Otherwise the vignette is switched on and the whole chain is rebuilt with the stored
        // value.
        if(vignetteEnabled && vignetteFilter != null){
            vignetteFilter.a(vignetteValue);
        }
        else{
            vignetteEnabled = true;
            rebuildFilters();
        }
    }

    private float mapVignette(int input) {
        return mapRange(input, 0.3f, 0.75f);
    }

    public void setExposure(final int exposure) {
        // 0 to 100 maps onto -0.2 to 0.2, so 50 gives 0.0 and 75 gives 0.1.
        exposureValue = mapExposure(exposure);

        if(exposureEnabled && exposureFilter != null){
            exposureFilter.setExposure(exposureValue);
        }
        else{
            exposureEnabled = true;
            rebuildFilters();
        }
    }

    private float mapExposure(int input) {
        return mapRange(input, -0.2f, 0.2f);
    }

    public void setSaturation(final int saturation) {
        saturationValue = mapSaturation(saturation);

        if(saturationEnabled && saturationFilter != null){
            saturationFilter.setSaturation(saturationValue);
        }
        else{
            saturationEnabled = true;
            rebuildFilters();
        }
    }

    private float mapSaturation(int input) {
        return mapRange(input, 0.0f, 2.0f);
    }

    public void setContrast(final int contrast) {
        contrastValue = mapContrast(contrast);

        if(contrastEnabled && contrastFilter != null){
            contrastFilter.setContrast(contrastValue);
        }
        else{
            contrastEnabled = true;
            rebuildFilters();
        }
    }

    private float mapContrast(int input) {
        // The two ranges meet near 1.0 at the midpoint. For example, 25 gives 0.25 * 0.4 + 0.8 =
        // 0.9, 49 gives 0.996, 50 gives 0.5 * 0.8 + 0.6 = 1.0, and 100 gives 1.4.
        if (input < 50) {
            return mapRange(input, 0.8f, 1.2f);
        } else {
            return mapRange(input, 0.6f, 1.4f);
        }
    }

    public void setBeautyFilterStep(int step){
        beautyStep = step;

        // A step of 0 rebuilds so the step filter is dropped. A nonzero step goes to the existing
        // step filter, or triggers a rebuild to create one.
        if(beautyStep == 0){
            rebuildFilters();
        }
        else{
            if(beautyFilter != null){
                beautyFilter.a(step);
            }
            else{
                rebuildFilters();
            }
        }
    }
    /**
     * No method in this class sets enabled back to true. Afterwards the setters only store their
     * values, while getFilters still builds a chain.
     */
    public void suspendRebuild(){
        enabled = false;
    }


    public void rebuildFilters(){
        if(!enabled) return;

        // New filter objects are made on every call and the fields are repointed at them, so later
        // in-place setter updates reach this chain. The order is exposure, saturation, contrast,
        // vignette, step filter, and the selected filter last.
        filters = new ArrayList<>();

        if(exposureEnabled){
            exposureFilter = new GPUImageExposureFilter();
            exposureFilter.setExposure(this.exposureValue);
            filters.add(exposureFilter);
        }

        if(saturationEnabled){
            saturationFilter = new GPUImageSaturationFilter();
            saturationFilter.setSaturation(this.saturationValue);
            filters.add(saturationFilter);
        }
        if(contrastEnabled){
            contrastFilter = new GPUImageContrastFilter();
            contrastFilter.setContrast(this.contrastValue);
            filters.add(contrastFilter);
        }
        if(vignetteEnabled){
            vignetteFilter = new GPUImageVignetteFilter();
            vignetteFilter.a(this.vignetteValue);
            filters.add(vignetteFilter);
        }

        if(beautyStep != 0){
            beautyFilter = new g();
            beautyFilter.a(beautyStep);
            filters.add(beautyFilter);
        }
        else beautyFilter = null;

        if(filterType == FilterType.NUM102){
            // Samples the middle half of the image and mirrors it about y = 0.5. For example, y =
            // 0.1 reads 0.25 + 0.1 = 0.35, and y = 0.9 reads 1.25 - 0.9 = 0.35.
            String fragment = "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform lowp float mirrorType;\n" +
                    "uniform lowp float mixturePercent;\n" +
                    "void main()" +
                    "{" +
                    "   highp vec2 textureCoordinateM = textureCoordinate;" +
                    "textureCoordinateM.y = 0.25 + textureCoordinate.y;" +
                    "   if(textureCoordinate.y > 0.5){" +
                    "textureCoordinateM.y = 1.25- textureCoordinate.y;" +
                    "}" +
                    "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateM);" +
                    "   gl_FragColor = textureColor;" +
                    "}";
            currentFilter = new ay(fragment);
        }else {
            // createFilter must return an aw for every type except NUM101 and NUM102, because the
            // next step casts it to apply intensity and would otherwise throw ClassCastException.
            currentFilter = FilterRegistry.createFilter(filterType, context);
        }

        // TODO fix this ugly code - exclude some more filters from setting intensity

        if(filterType != FilterType.NUM101 && filterType != FilterType.NUM102) {
            ((aw) currentFilter).a(intensity);
        }

        filters.add(currentFilter);

        // With no adjustments the selected filter is set on its own. Otherwise all the filters are
        // wrapped in a GPUImageFilterGroup, which runs them in list order.
        if(filters.size() == 1){
            gpuImage.a(currentFilter);
        }
        else{
            combinedFilter = new GPUImageFilterGroup(filters);
            gpuImage.a(combinedFilter);
        }
    }

    public void setIntensity(final float intensity) {
        // Does nothing until a chain has been built. The value is stored only after the cast
        // succeeds, so later rebuilds apply it again.
        if(currentFilter != null) {
            ((aw) currentFilter).a(intensity);
            this.intensity = intensity;
        }
    }

    private float mapRange(int input, float min, float max) {
        // Maps a 0 to 100 input linearly onto min to max. Inputs are not clamped, so 150 on 0.0 to
        // 2.0 gives 3.0.
        return (input / 100f) * (max - min) + min;
    }

    /**
     * Builds the same chain as rebuildFilters but returns it without touching gpuImage, and it
     * still works after suspendRebuild. Because it repoints the shared filter fields, later setter
     * updates go to the filters returned here.
     */
    public GPUImageFilter getFilters() {
        filters = new ArrayList<>();

        if(exposureEnabled){
            exposureFilter = new GPUImageExposureFilter();
            exposureFilter.setExposure(this.exposureValue);
            filters.add(exposureFilter);
        }

        if(saturationEnabled){
            saturationFilter = new GPUImageSaturationFilter();
            saturationFilter.setSaturation(this.saturationValue);
            filters.add(saturationFilter);
        }
        if(contrastEnabled){
            contrastFilter = new GPUImageContrastFilter();
            contrastFilter.setContrast(this.contrastValue);
            filters.add(contrastFilter);
        }
        if(vignetteEnabled){
            vignetteFilter = new GPUImageVignetteFilter();
            vignetteFilter.a(this.vignetteValue);
            filters.add(vignetteFilter);
        }

        // Unlike rebuildFilters, beautyFilter is left as it was when the step is 0.
        if(beautyStep != 0){
            beautyFilter = new g();
            beautyFilter.a(beautyStep);
            filters.add(beautyFilter);
        }

        if(filterType == FilterType.NUM102){
            // This shader mirrors along x rather than y. For example, x = 0.1 reads 0.75 - 0.1 =
            // 0.65, and x = 0.9 reads -0.25 + 0.9 = 0.65.
            String fragment = "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform lowp float mirrorType;\n" +
                    "uniform lowp float mixturePercent;\n" +
                    "void main()" +
                    "{" +
                    "   highp vec2 textureCoordinateM = textureCoordinate;" +
                    "textureCoordinateM.x = -0.25 + textureCoordinate.x;" +
                    "   if(textureCoordinate.x < 0.5){" +
                    "textureCoordinateM.x = 0.75- textureCoordinate.x;" +
                    "}" +
                    "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateM);" +
                    "   gl_FragColor = textureColor;" +
                    "}";
            currentFilter = new ay(fragment);
        }else {
            currentFilter = FilterRegistry.createFilter(filterType, context);
        }

        // TODO fix this ugly code - exclude some more filters from setting intensity

        if(filterType != FilterType.NUM101 && filterType != FilterType.NUM102) {
            ((aw) currentFilter).a(intensity);
        }

        filters.add(currentFilter);

        if(filters.size() == 1){
            return currentFilter;

        }
        else{
            combinedFilter = new GPUImageFilterGroup(filters);
            return combinedFilter;
        }
    }

}
