package com.Solraria.Photo.Editor.Photo.Frames;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.FileInputStream;

/**
 * Live wallpaper that loops one saved GIF. ImageGridAdapter stores the GIF's grid position as
 * "clickpos" in the "MyPref" preferences before it opens the live wallpaper picker.
 */
public class GifPaperService_new extends WallpaperService
{

	@Override
	public Engine onCreateEngine()
	{
		return new GifEngine();
	}

	/**
	 * Draws the frames of the GIF one after another, fitted to the screen, and starts over after
	 * the last one. Frames are only drawn while the wallpaper is visible.
	 */
	class GifEngine extends Engine
	{

		/** Frame delay used when the GIF gives none. */
		private static final int DEFAULT_DELAY = 100;

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable()
		{
			public void run()
			{
				drawFrame();
			}
		};
		/** Null when the file is missing or is not a readable GIF. */
		StandardGifDecoder decoder;
		private boolean visible = false;

		GifEngine()
		{
			// Same folder and order as ViewActivity's grid, so clickpos names the same file.
			int position = getSharedPreferences("MyPref", MODE_PRIVATE).getInt("clickpos", 0);
			File[] files = new File(Environment.getExternalStorageDirectory() + File.separator + "NewYear_Frames").listFiles();
			try
			{
				File gif = files[position];
				StandardGifDecoder gifDecoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(GifPaperService_new.this).getBitmapPool()));
				if (gifDecoder.read(new FileInputStream(gif), (int) gif.length()) == GifDecoder.STATUS_OK && gifDecoder.getFrameCount() > 0)
				{
					decoder = gifDecoder;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			this.visible = visible;
			if (visible)
			{
				drawFrame();
			}
			else
			{
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		/**
		 * Draws the next frame centred on black and posts the one after it, after this frame's
		 * delay.
		 */
		private void drawFrame()
		{
			handler.removeCallbacks(drawRunner);
			if (decoder == null)
			{
				return;
			}
			decoder.advance();
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try
			{
				canvas = holder.lockCanvas();
				Bitmap frame = decoder.getNextFrame();
				if (canvas != null && frame != null)
				{
					float scale = Math.min(canvas.getWidth() / (float) frame.getWidth(), canvas.getHeight() / (float) frame.getHeight());
					canvas.drawColor(Color.BLACK);
					canvas.translate((canvas.getWidth() - frame.getWidth() * scale) / 2, (canvas.getHeight() - frame.getHeight() * scale) / 2);
					canvas.scale(scale, scale);
					canvas.drawBitmap(frame, 0, 0, null);
				}
			}
			finally
			{
				if (canvas != null)
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
			if (visible)
			{
				int delay = decoder.getNextDelay();
				handler.postDelayed(drawRunner, delay > 0 ? delay : DEFAULT_DELAY);
			}
		}
	}
}
