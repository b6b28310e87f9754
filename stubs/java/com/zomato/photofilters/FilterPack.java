/*
 * Stand-in for the library com.zomato.photofilters, which no registry serves, written from this
 * app's callers: the filter pack that the editor's effect list shows.
 */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed set of filters offered by the effect list.
 */
public class FilterPack {

    /**
     * Returns a new list on every call, in display order. The context is not used.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Warm", new float[]{1.1f, 1.0f, 0.85f}, new int[]{15, 5, 0}));
        filters.add(new Filter("Cool", new float[]{0.85f, 1.0f, 1.1f}, new int[]{0, 5, 15}));
        filters.add(new Filter("Bright", new float[]{1.2f, 1.2f, 1.2f}, new int[]{20, 20, 20}));
        filters.add(new Filter("Dark", new float[]{0.7f, 0.7f, 0.7f}, new int[]{0, 0, 0}));
        filters.add(new Filter("Fade", new float[]{0.75f, 0.75f, 0.75f}, new int[]{50, 50, 50}));
        return filters;
    }
}
