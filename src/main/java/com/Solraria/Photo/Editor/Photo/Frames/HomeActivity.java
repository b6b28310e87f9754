package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * The hub opened after the splash. Its buttons open the frames grid, the greetings grid and the
 * saved creations. Until the app is rated, the frames button goes through RateMe, which opens
 * FramesActivity because MainActivity.isReady is set false here.
 */
public class HomeActivity extends Activity {

    /**
     * The editor's first photo. MainActivity reads it on start and clears it after a save.
     */
    public static Bitmap selectedBitmap;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        findViewById(R.id.btn_frames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getBoolean("isRated", false)) {
                    MainActivity.isReady = false;
                    startActivity(new Intent(getApplicationContext(), RateMe.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), FramesActivity.class));
                }
            }
        });
        findViewById(R.id.btn_greetings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FramesAct_Greeting.class));
            }
        });
        findViewById(R.id.btn_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewActivity.class));
            }
        });
    }
}
