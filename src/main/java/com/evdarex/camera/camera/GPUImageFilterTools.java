/*
 * Describes the filter choices and builds a filter for each. getFilterList hands out a fresh
 * FilterList of names, types and thumbnails kept side by side, and createFilterForType turns a
 * chosen type into its GPUImageFilter.
 */
package com.evdarex.camera.camera;

import android.content.Context;

import com.evdarex.camera.R;
import com.evdarex.camera.filter.IFEarlybirdFilter;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The filters offered on the filter row, and the GPUImageFilter made for each.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, EARLYBIRD
    }

    /**
     * names, filters and filters_pic are indexed by the same position.
     */
    public static class FilterList {
        public List<String> names = Arrays.asList("Normal", "Earlybird");
        public List<FilterType> filters = Arrays.asList(FilterType.NORMAL, FilterType.EARLYBIRD);
        public int[] filters_pic = {R.drawable.filter_thumb_normal, R.drawable.filter_thumb_earlybird};
    }

    public static FilterList getFilterList() {
        // Returns a new instance on every call, so lists one caller changes are not the ones
        // another caller holds.
        return new FilterList();
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case EARLYBIRD:
                return new IFEarlybirdFilter(context);
            // NORMAL, and any type without a case of its own, gets the library's base
            // GPUImageFilter, which draws the picture unchanged.
            default:
                return new GPUImageFilter();
        }
    }
}
