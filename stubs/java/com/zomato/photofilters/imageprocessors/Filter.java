/*
 * Stand-in for the library com.zomato.photofilters, which no registry serves, written from this
 * app's callers: a named filter that scales and offsets each colour channel.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Each of red, green and blue becomes value * scale + offset, clamped to 0..255. Alpha is kept.
 * Example: scale 1.2 and offset 20 turn 100 into 140.
 */
public class Filter {
    public final String name;
    private final float[] scale;
    private final int[] offset;

    /**
     * scale and offset hold the red, green and blue settings in that order.
     */
    public Filter(String name, float[] scale, int[] offset) {
        this.name = name;
        this.scale = scale;
        this.offset = offset;
    }

    /**
     * Filters the given bitmap in place and returns it, so it must be mutable.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = NativeImageProcessor.applyChannelLevels(pixels, scale, offset);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
