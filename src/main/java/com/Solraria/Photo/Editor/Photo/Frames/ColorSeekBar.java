package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A plain SeekBar under its own name, kept for the color picker field in the editor.
 */
public class ColorSeekBar extends SeekBar {

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
