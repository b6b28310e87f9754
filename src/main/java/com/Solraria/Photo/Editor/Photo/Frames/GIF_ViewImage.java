package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one greeting picked in FramesAct_Greeting. Positions 0 to 3 come with the path "null" and
 * show their built-in drawable; the others show the stored GIF at "filepath".
 */
public class GIF_ViewImage extends Activity {

    /** Drawables of the built-in greetings, in grid order. */
    private static final int[] GREETINGS = {R.drawable.aa1, R.drawable.bb1, R.drawable.cc1, R.drawable.dd1};

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_view_image);
        imageView = (ImageView) findViewById(R.id.gif_image_view);
        int position = getIntent().getIntExtra("position", 0);
        String filePath = getIntent().getStringExtra("filepath");
        if ("null".equals(filePath)) {
            imageView.setImageResource(GREETINGS[position]);
        } else {
            Glide.with(this).load(new File(filePath)).into(imageView);
        }
    }
}
