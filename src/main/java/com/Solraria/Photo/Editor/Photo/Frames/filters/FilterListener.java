package com.Solraria.Photo.Editor.Photo.Frames.filters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Told which filter was picked in the effect list.
 */
public interface FilterListener {

    void onFilterApplied(Filter filter);
}
