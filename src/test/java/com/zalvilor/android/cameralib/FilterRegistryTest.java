/*
 * Checks FilterRegistry's tables against the packaged assets. The default list has 33 entries,
 * leaves out NUM0, NUM101 and NUM102, and is a new list on each call, so clearing one does not
 * change the registry. Each default has a PNG in filterthumb and a lookup file under filter, and
 * createFilter builds an aw from it. Every filter of the full list has its own name resource,
 * while NUM101 and NUM102 reuse other filters' assets and render as a plain GPUImageFilter.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.aw;

@RunWith(RobolectricTestRunner.class)
public class FilterRegistryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyDefaultFilterHasItsThumbnailAndLookupAndTheListIsFreshEachTime() throws Exception {
        List<FilterType> defaults = FilterRegistry.getDefaultFilters();
        assertEquals(33, defaults.size());
        assertFalse(defaults.contains(FilterType.NUM0) || defaults.contains(FilterType.NUM101)
                || defaults.contains(FilterType.NUM102));
        // Clearing the returned list must not shrink the next one.
        defaults.clear();
        assertEquals(33, FilterRegistry.getDefaultFilters().size());

        List<String> thumbs = Arrays.asList(context.getAssets().list("filterthumb"));
        List<String> lookups = Arrays.asList(context.getAssets().list("filter"));
        for (FilterType type : FilterRegistry.getDefaultFilters()) {
            assertTrue(type + " thumb", thumbs.contains(FilterRegistry.getThumbAssetName(type) + ".png"));
            // getLookupPath includes the "filter/" prefix. It is cut off to match the bare names
            // AssetManager.list returns for that folder.
            assertTrue(type + " lookup", lookups.contains(FilterRegistry.getLookupPath(type).substring("filter/".length())));
            assertEquals(8, ((aw) FilterRegistry.createFilter(type, context)).lookup.getWidth());
        }
        // Each filter of the full list has a name of its own.
        Set<Integer> names = new HashSet<>();
        for (FilterType type : FilterRegistry.getFilters()) {
            // Set.add returns false on a repeat, so two filters sharing a name resource fail here.
            assertTrue(type + " name", names.add(FilterRegistry.getFilterNameRes(type)));
        }
    }

    @Test
    public void originalAndMirrorFallBackAndRenderAsPlainFilters() {
        assertEquals("filter/lookup_num2.png", FilterRegistry.getLookupPath(FilterType.NUM2));
        // NUM102 has no lookup of its own and points at NUM29's file.
        assertEquals("filter/lookup_num29.jpg", FilterRegistry.getLookupPath(FilterType.NUM102));
        assertEquals("original", FilterRegistry.getThumbAssetName(FilterType.NUM101));
        // NUM101 takes its name and colour from NUM1.
        assertEquals(R.string.filter_name_num1, FilterRegistry.getFilterNameRes(FilterType.NUM101));
        assertEquals(R.color.filter_color_num1, FilterRegistry.getFilterColorRes(FilterType.NUM101));
        assertEquals(GPUImageFilter.class, FilterRegistry.createFilter(FilterType.NUM101, context).getClass());
        assertEquals(GPUImageFilter.class, FilterRegistry.createFilter(FilterType.NUM102, context).getClass());
    }
}
