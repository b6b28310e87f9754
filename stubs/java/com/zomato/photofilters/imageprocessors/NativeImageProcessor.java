/*
 * Stand-in for the library com.zomato.photofilters, which no registry serves, written from this
 * app's callers: the JNI entry into libNativeImageProcessor (stubs/native/NativeImageProcessor.c).
 */
package com.zomato.photofilters.imageprocessors;

/**
 * The app loads the library itself with System.loadLibrary("NativeImageProcessor") before any
 * filter runs.
 */
public class NativeImageProcessor {

    /**
     * Applies each channel's scale and offset (red, green, blue) to the ARGB pixels in place,
     * clamping to 0..255, and returns the same array.
     */
    static native int[] applyChannelLevels(int[] pixels, float[] scale, int[] offset);
}
