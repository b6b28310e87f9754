package com.Solraria.Photo.Editor.Photo.Frames.filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the effect list: the photo to preview and the filter to preview it with.
 */
public class FrameItem {
    public Bitmap image;
    public Filter filter;
}
