/*
 * Shows the toast layout's animated image as a full activity: the frame animation starts at once,
 * and the screen finishes after 3000 ms or at the first touch on the layout, whichever comes
 * first. RateMe starts it instead of its custom toast on devices from one manufacturer.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Toast_diaplay_Activity extends AppCompatActivity {
    TextView heading;
    TextView subHeading;
    AnimationDrawable toastAnimation;
    RelativeLayout toastLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toast_diaplay);
        ImageView toastAnim = (ImageView) findViewById(R.id.toast_anim_image);
        heading = (TextView) findViewById(R.id.toast_heading);
        subHeading = (TextView) findViewById(R.id.toast_sub_heading);
        toastLayout = (RelativeLayout) findViewById(R.id.custom_toast_layout);
        toastAnim.setBackgroundResource(R.drawable.toastanim);
        toastAnimation = (AnimationDrawable) toastAnim.getBackground();
        toastAnimation.start();
        // Not cancelled on touch, so it still runs after an earlier finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            };
        }, 3000);
        toastLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Returning false leaves the event unconsumed; finish already ran on the first
                // touch event.
                return false;
            }
        });
    }
}
