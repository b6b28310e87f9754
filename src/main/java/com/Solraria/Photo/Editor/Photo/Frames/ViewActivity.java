/*
 * Shows every entry of the "NewYear_Frames" folder on external storage in a grid and opens
 * ViewImage for a tapped item with its position and absolute path. The static canShowHome flag
 * links it with RateMe: back sets it false before sending an unrated user there, and RateMe sets
 * it true again when it opens HomeActivity.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class ViewActivity extends Activity
{

	public static boolean canShowHome = true;
	// Absolute paths of the saved frames, none while the folder can't be listed
	private String[] framePaths = new String[0];
	private File[] frameFiles;
	File framesDir;
	GridView gridView;
	ImageGridAdapter adapter;

	int selectedPosition = 0;


	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Exceptions from layout, preference and ad setup are swallowed, and one from the rest of
		// onCreate ends it silently.
		try {
			super.onCreate(savedInstanceState);
			try {
				setContentView(R.layout.gridview_main);
			} catch (Exception ex) {
			}
			try {
				prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
				MobileAds.initialize(this,getResources().getString(R.string.admob_app_id));
            } catch (Exception ex) {
			}

			// If storage is not mounted, framesDir stays null. Then, or when the folder can't be
			// listed, the grid is set up empty.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(ViewActivity.this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
			} else {
				framesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "NewYear_Frames");
				// Creates the folder when missing; a new folder lists as empty.
				framesDir.mkdirs();
			}

			frameFiles = framesDir == null ? null : framesDir.listFiles();
			if (frameFiles != null) {
				// One path per entry in listFiles order, which the platform does not guarantee;
				// subfolders are listed too.
				framePaths = new String[frameFiles.length];
				for (int i = 0; i < frameFiles.length; i++) {
					framePaths[i] = frameFiles[i].getAbsolutePath();
				}
			}

			gridView = (GridView) findViewById(R.id.gridview);
			adapter = new ImageGridAdapter(this, framePaths);
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long rowid) {
					selectedPosition = position;
					Intent i = new Intent(getApplicationContext(),
							ViewImage.class);
					i.putExtra("position", position);
					// position indexes framePaths directly because the adapter was built from that
					// same array.
					i.putExtra("filepath", framePaths[selectedPosition]);
					startActivity(i);
				}
			});
		}catch (Exception e){}
	}

	@Override
	public void onBackPressed() {
		// Unrated users go to RateMe, rated users go to HomeActivity, and this screen closes.
		if (!prefs.getBoolean("isRated", false)) {
			// Makes RateMe's next close, or submit with a rating, open HomeActivity, provided
			// MainActivity.isReady is already true.
			canShowHome = false;
			startActivity(new Intent(getApplicationContext(),
					RateMe.class));
		} else {
			startActivity(new Intent(ViewActivity.this,
					HomeActivity.class));
		}
		finish();
	}

}
