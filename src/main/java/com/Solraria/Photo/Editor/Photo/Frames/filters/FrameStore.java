package com.Solraria.Photo.Editor.Photo.Frames.filters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the effect list's items between building the list and handing it to the adapter.
 */
public class FrameStore {
    private static final List<FrameItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void add(FrameItem item) {
        items.add(item);
    }

    /**
     * Returns a copy, so a later clear() does not empty a list an adapter already holds. The
     * context is not used.
     */
    public static List<FrameItem> getItems(Context context) {
        return new ArrayList<>(items);
    }
}
