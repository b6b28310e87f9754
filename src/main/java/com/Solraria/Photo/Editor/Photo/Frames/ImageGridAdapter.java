package com.Solraria.Photo.Editor.Photo.Frames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

/**
 * The Class ImageGridAdapter is the Adapter class for GridView in Activity
 * class. It is also a subclass of BaseAdapter.
 */
public class ImageGridAdapter extends BaseAdapter
{

	/** The inflater. */
	private static LayoutInflater inflater = null;

	/** The activity. */
	private Activity activity;

	/** The paths. */
	private String[] paths;

	/** The preview bitmap. */
	private Bitmap preview;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new image grid adapter. Get a reference to our Context and
	 * the image paths through constructor parameters.
	 * 
	 * @param activity
	 *            the activity
	 * @param paths
	 *            the image paths
	 */
	public ImageGridAdapter(Activity activity, String[] paths)
	{
		// Initialise the custom view and set the context
		this.activity = activity;
		this.paths = paths;
		this.context = activity;
		// The inflater is static, so each new adapter replaces the one every instance uses.
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Gets the count. Returns the length of the path array
	 * 
	 * @return the count
	 */
	public int getCount()
	{
		// A null paths array makes length throw; the catch turns that into an empty grid.
		try
		{
			return paths.length;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Gets the item. Returns the position itself
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 */
	public Object getItem(int position)
	{
		// Item and id are just the position; callers look the path up in paths themselves.
		return position;
	}

	/**
	 * Gets the item id. Returns the position as id
	 * 
	 * @param position
	 *            the position
	 * @return the item id
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Gets the view. Defines how each cell in the grid looks like. Here each
	 * cell contains image and buttons.
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Defines the view for a single cell in our grid
		View vi = convertView;
		// A recycled cell is reused as is, so all four child views are looked up again on every
		// bind.
		if (convertView == null)
			vi = inflater.inflate(R.layout.gridview_item, null);
		final GifImageView imageView = (GifImageView) vi.findViewById(R.id.image);
		ImageView setbutton = (ImageView) vi.findViewById(R.id.setbutton);
		ImageView deletebutton = (ImageView) vi.findViewById(R.id.deletebutton);
		ImageView sharebutton = (ImageView) vi.findViewById(R.id.sharebutton);

		// An OutOfMemoryError on one large file is logged rather than crashing the grid.
		try
		{
			Glide.with(context).load(new File(paths[position])).thumbnail(0.5F).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		}
		catch (OutOfMemoryError err)
		{
			err.printStackTrace();
		}

		deletebutton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// The file is fixed when the dialog is built; it is deleted only if YES is
					// pressed.
					final File file = new File(paths[position]);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Delete Image");
					builder.setMessage("Do you want to Delete permentely");
					builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							boolean deleted = file.delete();
							try
							{
								Intent intent = new Intent(context, ViewActivity.class);
								context.startActivity(intent);
							}
							catch (Exception e)
							{
							}
							Toast.makeText(context, deleted ? "Deleted Successfully" : "Could not delete this image", Toast.LENGTH_SHORT).show();
						}
					});

					builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
				catch (Exception e)
				{
				}
			}
		});

		setbutton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The extension is the text after the last dot, compared ignoring case, so
				// "/x/Pic.GIF" gives "GIF". A path with no dot compares the whole path.
				if (paths[position].substring(paths[position].lastIndexOf(".") + 1).equalsIgnoreCase("gif"))
				{
					// commit() writes synchronously, so the stored position is saved before the
					// live wallpaper picker starts.
					SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("clickpos", position);
					editor.commit();
					openLiveWallpaperPicker();
				}
				else
				{
					final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Wallapaper Image");
						builder.setMessage("Do you want to set this Image Wallpaper ");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The file is decoded at full size. decodeFile returns null if the
								// file cannot be read, and then no wallpaper is set.
								Bitmap resultImage = BitmapFactory.decodeFile(paths[position]);
								try
								{
									if (resultImage == null)
										throw new IOException("Cannot read " + paths[position]);
									wallpaperManager.setBitmap(resultImage);
								}
								catch (IOException e)
								{
									Toast.makeText(context, "Could not set the wallpaper", Toast.LENGTH_SHORT).show();
								}
							}
						});

						builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
					catch (Exception e)
					{
					}
				}
			}
		});

		sharebutton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/*");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Waterfall Photo Frames App");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Find your New Year Photo using Waterfall Photo Frames App.\n Download from Play Store : https://play.google.com/store/apps/details?id=" + context.getPackageName());
					File imagef = new File(paths[position]);
					// The authority must equal package name + ".provider". A file outside the
					// provider's configured paths throws IllegalArgumentException, and the catch
					// below says so instead of showing the chooser.
					Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imagef);
					sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					context.startActivity(Intent.createChooser(sendIntent, "Share Image via"));
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not share this image", Toast.LENGTH_SHORT).show();
				}
			}
		});
		try
		{
			// Only the bitmap of the most recently bound cell stays referenced by preview.
			preview = BitmapFactory.decodeFile(paths[position]);
			imageView.setImageBitmap(preview);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return vi;
	}

	@SuppressLint("NewApi")
	public void openLiveWallpaperPicker()
	{
		try
		{
			// From API 16 the picker can be opened directly on GifPaperService_new. Older devices
			// get the generic live wallpaper chooser.
			if (Build.VERSION.SDK_INT >= 16)
			{
				Intent intent = new Intent();
				intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
				intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(context, GifPaperService_new.class));
				context.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				context.startActivity(intent);
			}
		}
		catch (ActivityNotFoundException e)
		{
			// If a device lacks the direct picker, the generic chooser is tried. If that is
			// missing too, nothing happens.
			try
			{
				Intent chooserIntent = new Intent();
				chooserIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				context.startActivity(chooserIntent);
			}
			catch (ActivityNotFoundException chooserMissing)
			{
			}
		}
	}
}
