/*
 * Previews a saved image whose file path arrives in the "ss" extra, and offers sharing it through
 * a chooser or going to HomeActivity. Sharing exposes the file as a content URI from the
 * FileProvider whose authority is the package name plus ".provider".
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class SaveActivity extends AppCompatActivity {
    ImageView previewImage;
    ImageView shareButton;
    ImageView homeButton;
    String imagePath;


    ImageView offlineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_layout);
        Intent in=getIntent();
        Bundle b=in.getExtras();

        // The starting intent must carry extras with the "ss" path; imagePath is read by both the
        // preview and the share handler.
        this.imagePath=b.getString("ss");
        previewImage=(ImageView)findViewById(R.id.image);

        shareButton=(ImageView)findViewById(R.id.share_new);
        homeButton=(ImageView)findViewById(R.id.home_new);
        offlineButton=(ImageView)findViewById(R.id.offline);

        // Load the saved image into the preview
        try {
            // Shows a half-size thumbnail while the full image loads and caches both source and
            // result on disk; an exception thrown while starting the load is only logged.
            Glide.with(this)
                    .load(new File(imagePath))
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity opens on top; this screen is not finished.
                startActivity(new Intent(getApplicationContext(),HomeActivity.class));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The generic image type lets any image-capable app appear in the chooser.
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Waterfall Photo Frames App");
                    share.putExtra(Intent.EXTRA_TEXT, "Please Download Waterfall Photo Frames App from Google Play: https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    File media = new File(imagePath);
                    Uri mediaUri;
                        // The path must lie inside the provider's configured paths, otherwise
                        // getUriForFile throws and the catch below shows a short toast instead of
                        // the chooser.
                        mediaUri =   FileProvider.getUriForFile(SaveActivity.this, getApplication().getPackageName() + ".provider", media);
                    share.putExtra(Intent.EXTRA_STREAM, mediaUri
                            );
                    startActivity(Intent.createChooser(share, "Share Image via"));
                } catch (Exception e) {
                    try {
                        Toast.makeText(getApplicationContext(), "Exception occured", Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){}
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen.
        finish();
    }


    
}
