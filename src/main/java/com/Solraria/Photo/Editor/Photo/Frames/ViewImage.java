package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one saved frame picked in ViewActivity's grid. The file arrives in the extra "filepath";
 * Glide plays it when it is a GIF.
 */
public class ViewImage extends Activity
{

	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);
		imageView = (ImageView) findViewById(R.id.image_view);
		String filePath = getIntent().getStringExtra("filepath");
		Glide.with(this).load(new File(filePath)).into(imageView);
	}

}
