/*
 * Drives FilterRecyclerView under Robolectric the way the camera screen does: a carousel is built
 * on a GPUImage, its rows are laid out and clicked, and each test reads the filter chain the view
 * hands the renderer. A listener records every callback in the shared events list. On selection it
 * restores the intensity that seekStop saved through FilterDao, so stored progress flows back into
 * the view. Favourites are saved through PrefsUtils under "filter_favorite" before a carousel is
 * built, because the row count depends on them. The editor test uses FilterBackRecyclerView, reads
 * its chain through getFilters() and checks that its GPUBackImage keeps no filter.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.db.camera.FilterDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.aw;
import jp.co.cyberagent.android.gpuimage.g;

/** The camera's filter carousel and the chain it hands the renderer, as CameraActivity uses them. */
@RunWith(RobolectricTestRunner.class)
public class FilterCarouselTest {
    /**
     * A set-up activity per test instance. It hosts each carousel and is the Context for FilterDao
     * and PrefsUtils.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback log in arrival order. Assertions compare exact lists and sublists, so the order of
     * the listener calls matters.
     */
    private final List<String> events = new ArrayList<>();

    /** Like CameraActivity's listener: a selection restores the intensity stored for that filter. */
    private FilterAdapter.SelectionListener listener(final FilterRecyclerView view) {
        return new FilterAdapter.SelectionListener() {
            @Override
            public void onFilterSelected(FilterType filter, int position) {
                events.add("selected " + filter + " " + position);
                // Looks up stored progress by the filter's string form. With no stored row the
                // fallback 50 is used, so a filter never adjusted gets intensity 0.5.
                FilterBean bean = FilterDao.queryAllProgressInfo(activity, filter.toString());
                // The editor test passes no view and sets the intensity itself.
                if (view != null) {
                    view.setIntensity((bean != null ? bean.progress : 50) / 100f);
                }
            }

            @Override
            public void onFavoriteChanged(FilterType filter) {
                events.add("favorite " + filter);
            }

            @Override
            public void onFavoriteRemoved(FilterType filter) {
                // The removal callback is logged under "name", the tag the first test expects
                // ahead of the selection.
                events.add("name " + filter);
            }

            @Override
            public void onSelectionCleared() {
                events.add("cleared");
            }
        };
    }

    /**
     * Measures and lays out at 4000x300. Without a layout pass the RecyclerView binds no holders,
     * and findViewHolderForAdapterPosition finds nothing.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 300);
    }

    /**
     * Attaches the view, inits it with the GPUImage and the listener, clears it to no filter and
     * shows row text before the first layout. After setNoFilter the GPUImage holds a plain
     * GPUImageFilter, as the first test checks.
     */
    private FilterRecyclerView carousel(GPUImage gpuImage) {
        FilterRecyclerView view = new FilterRecyclerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(4000, 300));
        view.init(activity, gpuImage, listener(view));
        view.setNoFilter(activity);
        view.setTextShow(true);
        layout(view);
        return view;
    }

    private static View row(FilterRecyclerView view, int position) {
        // Lays out again first, so that the holders reflect the list after an earlier click or
        // long press added or removed rows.
        layout(view);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the final filter of a group, or the filter itself when the chain is a single filter.
     * This lets the selected filter be read whether or not adjustments wrapped it in a group.
     */
    private static GPUImageFilter last(GPUImageFilter chain) {
        if (chain instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) chain).getFilters();
            return filters.get(filters.size() - 1);
        }
        return chain;
    }

    /**
     * Mimics the end of a slider drag. It applies progress / 100 to the view and stores the 0–100
     * progress under the filter's string form, which the listener reads back on the next
     * selection. For example, 30 becomes 0.3 now and 0.3 again when that filter is reselected.
     */
    private static void seekStop(Context context, FilterType type, int progress, FilterRecyclerView view) {
        view.setIntensity(progress / 100f);
        FilterBean bean = new FilterBean();
        bean.type = type.toString();
        bean.progress = progress;
        FilterDao.insert(context, bean);
    }

    @Test
    public void tapSelectsAFilterAndTheChainEndsWithItsLookupAtItsOwnIntensity() {
        // Two saved entries put two rows ahead of the defaults: 33 + 2 = 35.
        PrefsUtils.saveList(activity, "filter_favorite", Arrays.asList(FilterType.NUM2, FilterType.NUM0));
        GPUImage gpuImage = new GPUImage(activity);
        FilterRecyclerView view = carousel(gpuImage);

        // The favourite and its separator come first, then the 33 default filters.
        assertEquals(35, view.getItemCount());
        assertEquals(GPUImageFilter.class, gpuImage.filter.getClass());

        // Positions 0 and 1 are taken, so row 5 is default index 3, which is NUM38, the same
        // filter row 3 gives when there are no favourites.
        row(view, 5).performClick();
        // Only the first two events are compared, and the removal callback arrives before the
        // selection.
        assertEquals(Arrays.asList("name NUM38", "selected NUM38 5"), events.subList(0, 2));
        assertSame(FilterType.NUM38, view.getCurrentFilterType());
        aw lookup = (aw) gpuImage.filter;
        // The 8x8 placeholder lookup image, read from its asset as the registry stores it.
        assertEquals(8, lookup.lookup.getWidth());
        // Nothing is stored for NUM38 yet, so the listener's fallback of 50 gives 0.5.
        assertEquals(0.5f, lookup.intensity, 0.001f);

        // Stores 30, then moves away and back. Row 6 has nothing stored and falls back to 0.5,
        // while returning to row 5 restores 0.3.
        seekStop(activity, FilterType.NUM38, 30, view);
        row(view, 6).performClick();
        assertEquals(0.5f, ((aw) gpuImage.filter).intensity, 0.001f);
        row(view, 5).performClick();
        assertEquals(0.3f, ((aw) gpuImage.filter).intensity, 0.001f);

        // Swiping steps over the separator: left of the first default row is the favourite.
        row(view, 2).performClick();
        // From position 2, the first default row, one step left skips the separator at 1 and lands
        // on the favourite at 0. It also selects it, as the current type shows.
        FilterSelection left = view.getFilterItem(-1);
        assertEquals(0, left.position);
        assertSame(FilterType.NUM2, left.type);
        assertSame(FilterType.NUM2, view.getCurrentFilterType());
        // From position 0 there is nothing further left, which is reported as position -1.
        assertEquals(-1, view.getFilterItem(-1).position);

        // Clearing the selection puts the plain GPUImageFilter back on the GPUImage.
        view.setNoFilter(activity);
        assertEquals(GPUImageFilter.class, gpuImage.filter.getClass());
    }

    @Test
    public void adjustmentsAndBeautyStepInTheChainBeforeTheFilter() {
        GPUImage gpuImage = new GPUImage(activity);
        FilterRecyclerView view = carousel(gpuImage);
        row(view, 0).performClick();

        // Slider values map to filter parameters as the assertions trace: exposure 100 gives 0.2,
        // saturation 0 gives 0.0, contrast 49 gives 0.996 and 75 gives 1.2, and vignette 100 gives
        // a start of 0.75.
        view.setExposure(100);
        view.setSaturation(0);
        view.setContrast(49);
        // The field is flipped and the chain rebuilt, so the vignette filter is in the chain when
        // setVignette runs.
        view.vignetteEnabled = true;
        view.rebuildFilters();
        view.setVignette(100);
        view.setBeautyFilterStep(2);

        // Chain order: exposure, saturation, contrast and vignette, then g, with the selected
        // filter last.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) gpuImage.filter).getFilters();
        assertEquals(6, chain.size());
        assertEquals(0.2f, ((GPUImageExposureFilter) chain.get(0)).exposure, 0.001f);
        assertEquals(0.0f, ((GPUImageSaturationFilter) chain.get(1)).saturation, 0.001f);
        assertEquals(0.996f, ((GPUImageContrastFilter) chain.get(2)).contrast, 0.001f);
        assertEquals(0.75f, ((GPUImageVignetteFilter) chain.get(3)).start, 0.001f);
        assertEquals(2, ((g) chain.get(4)).step);
        assertTrue(chain.get(5) instanceof aw);

        // Contrast is changed in place. The list read earlier already shows 1.2, without a new
        // chain.
        view.setContrast(75);
        assertEquals(1.2f, ((GPUImageContrastFilter) chain.get(2)).contrast, 0.001f);
        // Step 0 drops g, leaving 5 filters.
        view.setBeautyFilterStep(0);
        assertEquals(5, ((GPUImageFilterGroup) gpuImage.filter).getFilters().size());
    }

    @Test
    public void editorListBuildsTheSameChainWithoutRenderingIt() {
        GPUBackImage backImage = new GPUBackImage(activity);
        FilterBackRecyclerView view = new FilterBackRecyclerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(4000, 300));
        view.suspendRebuild();
        view.init(activity, backImage, listener(null));
        view.setNoFilter(activity);
        layout(view);
        // Position 1 selects NUM32, as checked at the end.
        view.findViewHolderForAdapterPosition(1).itemView.performClick();
        // FilterEditFragment renders each selection and slider change through getFilters().
        view.getFilters();
        view.setExposure(60);
        // The intensity goes straight to the view here, not through the listener or FilterDao.
        view.setIntensity(0.7f);

        // Exposure heads the chain once it is set, and the selected filter is still last, read
        // with its intensity of 0.7.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) view.getFilters()).getFilters();
        assertEquals(GPUImageExposureFilter.class, chain.get(0).getClass());
        aw lookup = (aw) last(view.getFilters());
        assertEquals(8, lookup.lookup.getHeight());
        assertEquals(0.7f, lookup.intensity, 0.001f);
        assertSame(FilterType.NUM32, view.getCurrentFilterType());
        // The chain is only handed out through getFilters(); the back image itself has no filter.
        assertNull(backImage.filter);
    }

    @Test
    public void longPressKeepsAFavouriteAcrossScreensAndASecondLongPressDropsIt() {
        // An empty saved list leaves just the 33 defaults.
        PrefsUtils.saveList(activity, "filter_favorite", new ArrayList<FilterType>());
        FilterRecyclerView view = carousel(new GPUImage(activity));
        assertEquals(33, view.getItemCount());

        // A long press on default row 3, NUM38, saves it followed by NUM0 and shows the collection
        // toast.
        row(view, 3).performLongClick();
        assertEquals(Arrays.asList(FilterType.NUM38, FilterType.NUM0),
                PrefsUtils.readList(activity, "filter_favorite"));
        assertEquals(activity.getString(R.string.toast_collection), ShadowToast.getTextOfLatestToast());
        // A new carousel reads the saved list, so the favourite persists across screens and adds 2
        // rows.
        assertEquals(35, carousel(new GPUImage(activity)).getItemCount());

        // In the first view the two new rows push NUM38 to position 5. A second long press empties
        // the saved list.
        row(view, 5).performLongClick();
        assertTrue(PrefsUtils.readList(activity, "filter_favorite").isEmpty());
        // Adding reported onFavoriteChanged and removing reported onSelectionCleared. Long presses
        // caused no selection events.
        assertEquals(Arrays.asList("favorite NUM38", "cleared"), events);
    }
}
