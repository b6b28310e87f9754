/*
 * Runs a full-screen photo editor: the photo taken from HomeActivity, the gallery or the camera
 * sits in a touch-movable ImageView under a frame overlay, and the user can add text and image
 * stickers, filter effects and an animated GIF overlay. Each toolbar button first hides whatever
 * panel another button opened, using the shared framePopupShown, effectsShown, stickersShown,
 * gifPopupShown and overlayShown flags, and most refuse to act while sourceBitmap is null. Saving
 * captures the rl container: as one JPEG through captureView and saveBitmap, or, with a GIF
 * chosen, as a run of frames that CaptureFramesTask grabs on the UI thread and SaveGifTask then
 * encodes and writes before SaveActivity opens. Frames 8 to 17 are fetched on demand by
 * DownloadFrameTask and cached as MNYPF<n>.png under downloadDir, where later taps and launches
 * read them back. Storage and camera permissions go through custom dialogs whose request codes
 * 654, 321 and 987 are dispatched in onRequestPermissionsResult.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solraria.Photo.Editor.Photo.Frames.filters.FilterListener;
import com.Solraria.Photo.Editor.Photo.Frames.filters.FrameItem;
import com.Solraria.Photo.Editor.Photo.Frames.filters.FrameListAdapter;
import com.Solraria.Photo.Editor.Photo.Frames.filters.FrameStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own FilterListener, so the effects list can hand a chosen Filter to
 * onFilterApplied, and its own InterstitialAdListener, whose callbacks only set adLoaded. The
 * intent that starts it must carry extras with "isediting", "pos" and "isFrames", because onCreate
 * reads them without a null check.
 */
@SuppressLint("InflateParams")
public class MainActivity extends Activity implements FilterListener, InterstitialAdListener {

    /**
     * Static, so these bitmaps outlive the activity instance; galleryBitmap and pickedBitmap are
     * set by a gallery result and cameraBitmap by a camera result, and each then feeds
     * sourceBitmap.
     */
    static Bitmap galleryBitmap, cameraBitmap, pickedBitmap;
    /**
     * Holds the snapshot of rl that the GIF button takes, after scaleSharedBitmap has shrunk it to
     * fit the screen; being public static, it can be read without an instance of this activity.
     */
    public static Bitmap sharedBitmap;
    HorizontalScrollView framePopup, gifPopup;
    /**
     * Boxed and null until the frames button runs NetworkChecker; the frame thumbnail listeners
     * that unbox it are installed only after that assignment, so it is set whenever they fire.
     */
    public static Boolean isOnline;
    public static boolean isBusy = false;
    public static boolean isReady = true;
    private static int counter = 0;
    /**
     * The container every save captures: captureView and captureLayout both draw it, and text and
     * image stickers are added to it so they become part of the saved picture.
     */
    FrameLayout rl;
    ImageView removeGifButton;
    ColorSeekBar colorSeekBar;
    GifImageView flowerGif, heartGif, confettiGif, starGif, snowGif, colorGif;
    /**
     * The photo being edited; null means nothing is loaded, and the GIF, sticker, text, effects,
     * save and frames buttons all check it before doing anything. Filters read it but never
     * overwrite it.
     */
    public static Bitmap sourceBitmap;
    /**
     * progressDialog covers GIF capture and encoding; the two permission dialogs explain a request
     * before the system prompt is shown; galleryDialog and stickerDialog are rebuilt on each press
     * of their buttons.
     */
    Dialog galleryDialog, progressDialog, storagePermissionDialog, cameraPermissionDialog, stickerDialog;
    Cursor cursor;
    SharedPreferences appPrefs;
    /**
     * Absolute path of the temporary file the camera writes into; createImageFile sets it and
     * onActivityResult reads it back for request code 0.
     */
    String cameraPath;
    SharedPreferences prefs;
    /**
     * Shared between saveBitmap, saveGif and SaveGifTask.finishSave; finishSave passes this field,
     * not its own result argument, to SaveActivity, so it must still hold the GIF path when that
     * runs.
     */
    String savePath;
    Button textButton, galleryButton, saveButton, stickerButton, framesButton;
    Button toolButton1, toolButton2, toolButton3, toolButton4, toolButton5,
            toolButton6, toolButton7, toolButton8, toolButton9, toolButton10, toolButton11,
            toolButton12, toolButton13, toolButton14, toolButton15, toolButton16, toolButton17;
    EditText textInput;
    /**
     * The most recent GIF frame, written by CaptureFramesTask on its background thread right after
     * the UI thread produces it.
     */
    public Bitmap frameCapture;
    public FirebaseAnalytics analytics;
    private GifImageView gifPreview;
    ImageView mainImage, frameThumb1, frameThumb2, frameThumb3, frameThumb4, frameThumb5,
            frameThumb6, frameThumb7, frameThumb8, frameThumb9,
            frameThumb10, frameThumb11,
            frameThumb12, frameThumb13, frameThumb14, frameThumb15, frameThumb16, frameThumb17, frameThumb18;
    /**
     * Filled by CaptureFramesTask, read by encodeGifBytes, and cleared by SaveGifTask whether or
     * not the save worked, so frames never carry over into the next GIF.
     */
    private List<Bitmap> gifFrames;
    /**
     * The frame overlay drawn over mainImage; its size is set in onCreate, and it shows a bundled
     * drawable, a cached downloaded frame or, in setFrameImage's fallback, sourceBitmap itself.
     */
    ImageView foregroundImage;
    Bitmap frameBitmap, snapshot;
    /**
     * A path relative to the external storage root; every cached frame file is built as root +
     * downloadDir + "/MNYPF" + index + ".png".
     */
    String downloadDir;
    /**
     * frameFile8 to frameFile17 are rebuilt on each frames button press and only tested for
     * existence; frameCacheFile is the target of the current or latest download and is null after
     * a download task starts until downloadFrame sets it.
     */
    File frameCacheFile, frameFile8, frameFile9, frameFile10,
            frameFile11, frameFile12, frameFile13, frameFile14, frameFile15, frameFile16, frameFile17;
    /**
     * imageMatrix is the live transform applied to mainImage; savedMatrix is a copy taken when a
     * gesture starts, so each move is applied to the starting state and not on top of the previous
     * move.
     */
    Matrix imageMatrix, savedMatrix;
    PointF startPoint, midPoint;
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger scale and rotate; the touch listener
     * sets and reads it.
     */
    int touchMode = 0;
    /**
     * Despite its name, it holds the finger spacing in pixels measured when the second finger went
     * down; a move divides the new spacing by it to get the zoom factor.
     */
    float scale = 1f;
    /**
     * The *Shown flags record which panel is open so another button or the back key can close it;
     * adLoaded is kept by the InterstitialAdListener callbacks.
     */
    boolean framePopupShown, stickersShown, effectsShown, overlayShown, framesMode, gifPopupShown, adLoaded;
    /**
     * framePosition is the "pos" extra chosen before this screen opened; frameIndex is the
     * downloadable frame last tapped, from 8 to 17, and DownloadFrameTask reads it when it runs
     * rather than when it is created.
     */
    int framePosition, frameIndex;
    int tempIndex = 0;
    int tempWidth = 0;
    int tempHeight = 0;
    int pickedTextColor = 0;
    boolean textMode = false;
    String spareText = null;
    Typeface pickedTypeFace = null;
    InterstitialAd interstitialAd;
    RecyclerView effectsRecycler, stickerRecycler;
    Button effectsButton, gifButton;

    /**
     * Every text and image sticker added to rl, kept so their controls can be hidden before a
     * capture; onCreate replaces the list.
     */
    static List<StickerView> stickerViews;
    /**
     * Filled in onCreate from itemView1 to itemView20; the GIF, save and permission paths walk all
     * 20 entries to hide their controls before a capture, inside a try that catches any failure.
     */
    public static OverlayItem[] itemViews;
    OverlayItem itemView1, itemView2, itemView3, itemView4, itemView5, itemView6, itemView7,
            itemView8, itemView9, itemView10, itemView11, itemView12, itemView13, itemView14,
            itemView15, itemView16, itemView17, itemView18, itemView19, itemView20;
    private GifImageView selectedGif;

    Bundle extras;

    static {
        // Loaded once when the class is initialised, before any Filter from the photofilters
        // library is applied in onFilterApplied or the effects list.
        System.loadLibrary("NativeImageProcessor");
    }


    /**
     * Builds the whole screen: window flags, the ad, the dialogs, one click listener per toolbar
     * button, the frame overlay size and starting frame, and the touch gestures on mainImage.
     * Listeners installed here capture fields, not copies, so later changes to sourceBitmap,
     * selectedColor or the *Shown flags are seen when they fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // A layout inflation failure is swallowed here, so the findViewById calls below would then
        // return null.
        try {
            setContentView(R.layout.activity_editing);
        } catch (Exception e) {
        }

        analytics = FirebaseAnalytics.getInstance(this);

        try {

            // The ad starts loading now so one may be ready by the time a save calls
            // showInterstitialAd; a failure here leaves the field null for the setAdListener call
            // that follows.
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getResources()
                    .getString(R.string.admob_fullscreen_main));
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

        } catch (Exception e) {

        }

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLoaded() {

            }

            // An interstitial is shown once, so a fresh request is made as soon as it closes,
            // ready for the next save.
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }
        });


        // Not cancelable, so the user cannot dismiss it while frames are captured;
        // CaptureFramesTask shows it and SaveGifTask dismisses it. requestFeature has to precede
        // setContentView.
        progressDialog = new Dialog(MainActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);


        // Explains the camera request before the system prompt; the allow button asks with code
        // 321, which onRequestPermissionsResult turns into openCamera.
        cameraPermissionDialog = new Dialog(MainActivity.this);
        cameraPermissionDialog.setCancelable(false);
        cameraPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        cameraPermissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cameraPermissionDialog.setContentView(R.layout.permissions_dialog);
        Button allow_camera = cameraPermissionDialog.findViewById(R.id.keep_going);

        ImageView close_camera_dialog = cameraPermissionDialog.findViewById(R.id.close_dialog);
        close_camera_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPermissionDialog.dismiss();
            }
        });


        allow_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraPermissionDialog.dismiss();
                // The close button only dismisses, while this path dismisses and asks; either way
                // the gallery dialog stays open until a camera opens.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, 321);


            }
        });


        // One dialog serves both the gallery and the save flows: each sets permissionRequestCode
        // before showing it, and the allow button asks with that code so the result is routed back
        // to the flow that started it.
        storagePermissionDialog = new Dialog(MainActivity.this);
        storagePermissionDialog.setCancelable(false);
        storagePermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        storagePermissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        storagePermissionDialog.setContentView(R.layout.permissions_dialog1);
        Button allow_storage = storagePermissionDialog.findViewById(R.id.keep_going);


        ImageView close_storage_dialog = storagePermissionDialog.findViewById(R.id.close_dialog);
        close_storage_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePermissionDialog.dismiss();

            }
        });

        allow_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storagePermissionDialog.dismiss();
                // permissionRequestCode starts at 123, which matches no case in
                // onRequestPermissionsResult, so only a flow that set it first gets a follow-up
                // action.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

            }
        });

        appPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        rl = findViewById(R.id.rl);

        saveButton = findViewById(R.id.savebtn);
        framesButton = findViewById(R.id.loadframes);
        galleryButton = findViewById(R.id.gallerybtn);
        effectsButton = findViewById(R.id.loadeffects);
        textButton = findViewById(R.id.textbtn);
        gifButton = findViewById(R.id.gif);
        gifPopup = findViewById(R.id.gif_view);
        gifPreview = findViewById(R.id.gif_img);
        gifFrames = new ArrayList<>();
        // Undoes a GIF choice: with gifSelected false a save takes the single JPEG path, the
        // preview is blanked, and only this button keeps the selection highlight.
        removeGifButton = findViewById(R.id.remove_gif);
        removeGifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifSelected = false;
                gifPreview.setImageResource(0);
                findViewById(R.id.iv_gif_color).setBackground(null);
                findViewById(R.id.iv_gif_star).setBackground(null);
                findViewById(R.id.iv_gif_heart).setBackground(null);
                findViewById(R.id.iv_gif_flower).setBackground(null);
                findViewById(R.id.iv_gif_confitti).setBackground(null);
                findViewById(R.id.iv_gif_snow).setBackground(null);
                removeGifButton.setBackgroundResource(R.drawable.bg_back);
            }
        });
        stickerButton = findViewById(R.id.stickerbtn);
        mainImage = findViewById(R.id.one1);

        // App-specific folder under the external storage root where downloaded frames are cached
        // and looked up.
        downloadDir = "/Android/data/" + getApplicationContext().getPackageName() + "/Download";
        // Throws if the intent has no extras, so this screen can only be opened with them.
        isEditing = this.getIntent().getExtras().getBoolean("isediting");
        clickImageEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("clickimage", false);
        // Makes sure the Pictures/picFolder directory exists; mkdirs does nothing and returns
        // false when it already exists.
        String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/picFolder/";
        File newdir = new File(dir);
        newdir.mkdirs();
        // The photo handed over from HomeActivity; a null here means the tool buttons show "Please
        // Select Image" until one is picked.
        sourceBitmap = HomeActivity.selectedBitmap;

        // Copies the 20 itemView fields into the array in order, so index 0 is itemView1 and index
        // 19 is itemView20.
        itemViews = new OverlayItem[20];
        itemViews[0] = itemView1;
        itemViews[1] = itemView2;
        itemViews[2] = itemView3;
        itemViews[3] = itemView4;
        itemViews[4] = itemView5;
        itemViews[5] = itemView6;
        itemViews[6] = itemView7;
        itemViews[7] = itemView8;
        itemViews[8] = itemView9;
        itemViews[9] = itemView10;
        itemViews[10] = itemView11;
        itemViews[11] = itemView12;
        itemViews[12] = itemView13;
        itemViews[13] = itemView14;
        itemViews[14] = itemView15;
        itemViews[15] = itemView16;
        itemViews[16] = itemView17;
        itemViews[17] = itemView18;
        itemViews[18] = itemView19;
        itemViews[19] = itemView20;

        // A new list each time onCreate runs, so stickers from an earlier instance are no longer
        // hidden before capture.
        stickerViews = new ArrayList<>();

        colorGif = findViewById(R.id.iv_gif_color);
        flowerGif = findViewById(R.id.iv_gif_flower);
        heartGif = findViewById(R.id.iv_gif_heart);
        confettiGif = findViewById(R.id.iv_gif_confitti);
        starGif = findViewById(R.id.iv_gif_star);
        snowGif = findViewById(R.id.iv_gif_snow);


        // Each of the six GIF thumbnails runs this same handler: it clears every highlight, marks
        // itself, and builds selectedColor from its numeric tag, so a tag of 3 gives "color_3",
        // which names the preview drawable and makes CaptureFramesTask capture frameCountColor3,
        // 23 frames. The tag must parse as an integer, and parseInt sits outside the try. If no
        // drawable has that name, getIdentifier returns 0 and the preview is cleared.
        colorGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });

        // Same handler as the colour thumbnail; only this view's tag decides which color_<n>
        // drawable and frame count are used.
        flowerGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });

        // Same handler again; the heart thumbnail's tag picks the drawable and the frame count.
        heartGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });

        // Same handler; the tag on the confetti view picks color_<n>.
        confettiGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });

        // Same handler; the tag on the star view picks color_<n>.
        starGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });

        // Same handler; the tag on the snow view picks color_<n>.
        snowGif.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                clearGifBackgrounds();
                gifSelected = true;
                selectedGif = (GifImageView) v;
                v.setBackgroundResource(R.drawable.bg_back);
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                System.out.println("$$$$$$$$$$ position " + position);

                try {
                    Resources resources = getApplicationContext().getResources();
                    selectedColor = "color_" + position;

                    int resourceId = resources.getIdentifier(selectedColor, "drawable",
                            getApplicationContext().getPackageName());
                    gifPreview.setImageResource(resourceId);

                } catch (Exception e) {
                }
            }
        });


        // Opens the GIF picker, closes every other panel, hides sticker controls, then snapshots
        // rl into sharedBitmap, scaled to fit the screen. Without a photo it only shows a toast.
        gifButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                if (sourceBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_SHORT).show();

                    effectsShown = false;
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("Main_WFPF", "Main_WFPF");
                    analytics.logEvent("WFPF_GIF_Btn", bundle);

                    try {
                        gifPopup.setVisibility(View.VISIBLE);
                        gifPopupShown = true;

                        if (overlayShown) {
                            overlayShown = false;
                        }
                        if (effectsShown) {
                            effectsRecycler.setVisibility(View.GONE);
                            effectsShown = false;
                        }
                        if (framePopupShown) {
                            framePopup.setVisibility(View.GONE);
                            framePopupShown = false;
                        }
                        if (stickersShown) {
                            stickerRecycler.setVisibility(View.GONE);
                            stickersShown = false;
                        }
                        // Controls are hidden before the snapshot below so their handles do not
                        // appear in the captured bitmap.
                        for (StickerView stickerView : stickerViews) {
                            stickerView.setControlItemsHidden(true);
                        }
                        if (itemViews.length > 0)
                            for (int i = 0; i < itemViews.length; i++) {
                                itemViews[i].setControlItemsHidden(true);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // captureView returns null on failure; scaleSharedBitmap then returns
                        // early, leaving sharedBitmap null.
                        snapshot = captureView(rl);
                        sharedBitmap = snapshot;

                        scaleSharedBitmap();

                    } catch (Exception e) {
                    }

                }
            }
        });


        // Builds a new sticker dialog on each press, with a two-column grid over stickerIds; a tap
        // on a sticker adds it to rl and closes the dialog through StickerAdapter.
        stickerButton.setOnClickListener(new

                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         if (sourceBitmap == null) {
                                                             Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();
                                                         } else {

                                                             stickerDialog = new Dialog(MainActivity.this);
                                                             stickerDialog.setContentView(R.layout.select_sticker_activity);

                                                             stickerRecycler = stickerDialog.findViewById(R.id.stickers_recycler_view);

                                                             try {

                                                                 stickerRecycler.setVisibility(View.VISIBLE);

                                                                 // The recycler here belongs to the new dialog, so
                                                                 // only the activity's own panels are hidden.
                                                                 if (effectsShown) {
                                                                     effectsRecycler.setVisibility(View.GONE);
                                                                     effectsShown = false;
                                                                 }
                                                                 if (framePopupShown) {
                                                                     framePopup.setVisibility(View.GONE);
                                                                     framePopupShown = false;
                                                                 }
                                                                 if (overlayShown) {
                                                                     overlayShown = false;
                                                                 }
                                                                 if (gifPopupShown) {
                                                                     gifPopup.setVisibility(View.GONE);
                                                                     gifPopupShown = false;
                                                                 }
                                                             } catch (Exception e) {
                                                                 e.printStackTrace();
                                                             }
                                                             try {
                                                                 RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MainActivity.this, 2);
                                                                 stickerRecycler.setLayoutManager(layoutManager);

                                                                 // The adapter takes a List<Integer>, so the int
                                                                 // array is boxed entry by entry, in the order it
                                                                 // declares them.
                                                                 List<Integer> integers = new ArrayList<>(stickerIds.length);
                                                                 for (int i : stickerIds) {
                                                                     integers.add(i);
                                                                 }

                                                                 stickerRecycler.setAdapter(new StickerAdapter(integers, MainActivity.this));
                                                                 stickerDialog.show();
                                                             } catch (Exception e) {
                                                             }
                                                         }
                                                     }
                                                 }

        );

        // Asks for a line of text and, on ADD, places it as a new StickerView inside rl; CANCEL
        // adds nothing.
        textButton.setOnClickListener(new

                                              View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {

                                                      if (sourceBitmap == null) {
                                                          Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();
                                                      } else {

                                                          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                                          builder.setTitle("Enter Text");
                                                          final EditText input = new EditText(MainActivity.this);
                                                          input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                                          builder.setView(input);

                                                          builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(DialogInterface dialog, int which) {

                                                                  // An empty entry still adds a sticker, holding the
                                                                  // empty text.
                                                                  spareText = input.getText().toString();

                                                                  // Added to rl so it is drawn into every save, and to
                                                                  // stickerViews so its controls can be hidden before
                                                                  // a capture.
                                                                  StickerView stickerView = new StickerView(MainActivity.this);
                                                                  stickerView.setOwnerId("onex");
                                                                  stickerView.setText(spareText);
                                                                  rl.addView(stickerView);

                                                                  stickerViews.add(stickerView);

                                                              }
                                                          });
                                                          builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  dialog.cancel();
                                                              }
                                                          });


                                                          AlertDialog dialog = builder.create();
                                                          dialog.show();

                                                      }
                                                  }


                                              }

        );

        // Shows mainImage with no bitmap, then offers a gallery or a camera source; the old
        // sourceBitmap stays set until a new result replaces it in onActivityResult.
        galleryButton.setOnClickListener(new

                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(final View v) {

                                                         mainImage.setVisibility(View.VISIBLE);
                                                         mainImage.setImageBitmap(null);

                                                         galleryDialog = new Dialog(MainActivity.this);
                                                         galleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                         galleryDialog.setContentView(R.layout.custom_dialog);
                                                         galleryDialog.setCanceledOnTouchOutside(false);
                                                         galleryDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                         ImageView btn_gallery = galleryDialog.findViewById(R.id.btn_gallery);
                                                         ImageView btn_camera = galleryDialog.findViewById(R.id.btn_camera);
                                                         galleryDialog.show();

                                                         btn_gallery.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {

                                                                 // Without the storage permission, code 654 is stored
                                                                 // first so the storage dialog's request leads back
                                                                 // to opening the picker.
                                                                 if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                                     permissionRequestCode = 654;
                                                                     storagePermissionDialog.show();

                                                                 } else {
                                                                     Intent intent = new Intent();
                                                                     intent.setType("image/*");
                                                                     intent.setAction(Intent.ACTION_GET_CONTENT);
                                                                     // Request code 1 is the gallery case in
                                                                     // onActivityResult.
                                                                     startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
                                                                     galleryDialog.dismiss();
                                                                 }
                                                             }
                                                         });

                                                         btn_camera.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {

                                                                 // Without the camera permission the explanation
                                                                 // dialog is shown and the gallery dialog stays open;
                                                                 // onRequestPermissionsResult dismisses it once the
                                                                 // camera opens.
                                                                 if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                                     cameraPermissionDialog.show();
                                                                 } else {
                                                                     try {
                                                                         // An IOException from openCamera is dropped, and the
                                                                         // gallery dialog is still dismissed.
                                                                         openCamera();
                                                                     } catch (IOException e) {
                                                                     }
                                                                     galleryDialog.dismiss();
                                                                 }

                                                             }
                                                         });
                                                     }
                                                 }

        );

        prefs = getPreferences(MODE_PRIVATE);

        // Toggles the horizontal effects list, closing the other panels; setupEffectsList runs on
        // every press, so the list is rebuilt even when it is being hidden.
        effectsButton.setOnClickListener(new

                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {

                                                         // Looked up on each press, so effectsRecycler is
                                                         // null until this button has been pressed once.
                                                         effectsRecycler = findViewById(R.id.recycler_view);

                                                         if (sourceBitmap == null) {
                                                             Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_SHORT).show();
                                                             effectsShown = false;

                                                         } else {

                                                             Bundle bundle = new Bundle();
                                                             bundle.putString("Main_WFPF", "Main_WFPF");
                                                             analytics.logEvent("WFPF_Effects_Btn", bundle);


                                                             try {

                                                                 if (effectsShown) {
                                                                     effectsRecycler.setVisibility(View.GONE);
                                                                     effectsShown = false;
                                                                 } else {

                                                                     effectsRecycler.setVisibility(View.VISIBLE);
                                                                     effectsShown = true;

                                                                 }
                                                                 if (framePopupShown) {
                                                                     framePopup.setVisibility(View.GONE);
                                                                     framePopupShown = false;
                                                                 }
                                                                 if (overlayShown) {
                                                                     overlayShown = false;
                                                                 }
                                                                 if (stickersShown) {
                                                                     stickerRecycler.setVisibility(View.GONE);
                                                                     stickersShown = false;
                                                                 }
                                                                 if (gifPopupShown) {
                                                                     gifPopup.setVisibility(View.GONE);
                                                                     gifPopupShown = false;
                                                                 }

                                                                 setupEffectsList();

                                                             } catch (Exception ignored) {

                                                             }
                                                         }
                                                     }
                                                 }
        );

        // Saves the composed picture: with no storage permission it stores code 987 and asks, so
        // the save resumes in onRequestPermissionsResult; otherwise it closes panels, hides
        // sticker controls so they are not captured, and saves a GIF or a JPEG.
        saveButton.setOnClickListener(new

                                              View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {


                                                      if (ContextCompat.checkSelfPermission(MainActivity.this,
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                          permissionRequestCode = 987;
                                                          storagePermissionDialog.show();

                                                      } else {


                                                          if (sourceBitmap == null) {

                                                              Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();

                                                          } else {

                                                              Bundle bundle = new Bundle();
                                                              bundle.putString("Main_WFPF", "Main_WFPF");
                                                              analytics.logEvent("WFPF_Save_Btn", bundle);


                                                              try {
                                                                  if (overlayShown) {
                                                                      overlayShown = false;
                                                                  }
                                                                  if (effectsShown) {
                                                                      effectsRecycler.setVisibility(View.GONE);
                                                                      effectsShown = false;
                                                                  }
                                                                  if (framePopupShown) {
                                                                      framePopup.setVisibility(View.GONE);
                                                                      framePopupShown = false;
                                                                  }
                                                                  if (stickersShown) {
                                                                      stickerRecycler.setVisibility(View.GONE);
                                                                      stickersShown = false;

                                                                  }
                                                                  if (gifPopupShown) {
                                                                      gifPopup.setVisibility(View.GONE);
                                                                      gifPopupShown = false;

                                                                  }
                                                                  for (StickerView stickerView : stickerViews) {
                                                                      stickerView.setControlItemsHidden(true);
                                                                  }
                                                                  if (itemViews.length > 0)
                                                                      for (int i = 0; i < itemViews.length; i++) {
                                                                          itemViews[i].setControlItemsHidden(true);
                                                                      }
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                              }

                                                              try {
                                                                  // For a GIF, the preview is set again to the
                                                                  // selected drawable before capture starts, then
                                                                  // CaptureFramesTask grabs frames and hands off to
                                                                  // SaveGifTask. gifSelected is cleared right away, so
                                                                  // the next save is a JPEG unless a GIF is chosen
                                                                  // again.
                                                                  if (gifSelected) {
                                                                      Resources resources = getApplicationContext().getResources();

                                                                      gifPreview.setImageResource(resources.getIdentifier(selectedColor, "drawable",
                                                                              getApplicationContext().getPackageName()));
                                                                      new CaptureFramesTask().execute();

                                                                      gifSelected = false;

                                                                  } else {
                                                                      // If captureView returns null, compress throws
                                                                      // inside saveBitmap's own try and the user sees
                                                                      // "Image not saved".
                                                                      snapshot = captureView(rl);
                                                                      saveBitmap(snapshot);
                                                                  }

                                                              } catch (Exception e) {
                                                              }


                                                          }
                                                      }

                                                  }
                                              }

        );

        // Shows or hides the frame strip; before that it refreshes isOnline and builds the ten
        // cache File objects, and then installs fresh listeners on all 18 thumbnails, replacing
        // the ones from earlier presses.
        framesButton.setOnClickListener(new

                                                View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        isOnline = NetworkChecker.isOnline(getApplicationContext());
                                                        if (sourceBitmap == null) {
                                                            Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();
                                                        } else {

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("Main_WFPF", "Main_WFPF");
                                                            analytics.logEvent("WFPF_Frames_Btn", bundle);

                                                            // Each File names MNYPF<n>.png for n from 8 to 17
                                                            // and is only checked with exists(); nothing is read
                                                            // or written through these objects.
                                                            frameFile8 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF8.png");
                                                            frameFile9 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF9.png");
                                                            frameFile10 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF10.png");
                                                            frameFile11 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF11.png");
                                                            frameFile12 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF12.png");
                                                            frameFile13 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF13.png");
                                                            frameFile14 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF14.png");
                                                            frameFile15 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF15.png");
                                                            frameFile16 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF16.png");
                                                            frameFile17 = new File(Environment.getExternalStorageDirectory()
                                                                    + downloadDir + "/MNYPF17.png");

                                                            try {
                                                                framePopup = findViewById(R.id.popup);

                                                                if (framePopupShown) {
                                                                    framePopup.setVisibility(View.GONE);
                                                                    framePopupShown = false;
                                                                } else {
                                                                    framePopup.setVisibility(View.VISIBLE);
                                                                    framePopupShown = true;
                                                                }
                                                                if (effectsShown) {
                                                                    effectsRecycler.setVisibility(View.GONE);
                                                                    effectsShown = false;
                                                                }
                                                                if (overlayShown) {
                                                                    overlayShown = false;
                                                                }
                                                                if (stickersShown) {
                                                                    stickerRecycler.setVisibility(View.GONE);
                                                                    stickersShown = false;
                                                                }
                                                                if (gifPopupShown) {
                                                                    gifPopup.setVisibility(View.GONE);
                                                                    gifPopupShown = false;
                                                                }

                                                                frameThumb1 = findViewById(R.id.image1);
                                                                frameThumb2 = findViewById(R.id.image2);
                                                                frameThumb3 = findViewById(R.id.image3);
                                                                frameThumb4 = findViewById(R.id.image4);
                                                                frameThumb5 = findViewById(R.id.image5);
                                                                frameThumb6 = findViewById(R.id.image6);
                                                                frameThumb7 = findViewById(R.id.image7);
                                                                frameThumb8 = findViewById(R.id.image8);
                                                                frameThumb9 = findViewById(R.id.image9);
                                                                frameThumb10 = findViewById(R.id.image10);
                                                                frameThumb11 = findViewById(R.id.image11);
                                                                frameThumb12 = findViewById(R.id.image12);
                                                                frameThumb13 = findViewById(R.id.image13);
                                                                frameThumb14 = findViewById(R.id.image14);
                                                                frameThumb15 = findViewById(R.id.image15);
                                                                frameThumb16 = findViewById(R.id.image16);
                                                                frameThumb17 = findViewById(R.id.image17);
                                                                frameThumb18 = findViewById(R.id.image18);

                                                                // A cached frame switches its thumbnail to the
                                                                // second drawable: file n is tied to thumbnail n +
                                                                // 1, so MNYPF8.png changes frameThumb9 to i2.
                                                                if (frameFile8.exists()) {
                                                                    frameThumb9.setImageResource(R.drawable.i2);
                                                                }
                                                                if (frameFile9.exists()) {
                                                                    frameThumb10.setImageResource(R.drawable.j2);
                                                                }
                                                                if (frameFile10.exists()) {
                                                                    frameThumb11.setImageResource(R.drawable.k2);
                                                                }
                                                                if (frameFile11.exists()) {
                                                                    frameThumb12.setImageResource(R.drawable.l2);
                                                                }
                                                                if (frameFile12.exists()) {
                                                                    frameThumb13.setImageResource(R.drawable.m2);
                                                                }
                                                                if (frameFile13.exists()) {
                                                                    frameThumb14.setImageResource(R.drawable.n2);
                                                                }
                                                                if (frameFile14.exists()) {
                                                                    frameThumb15.setImageResource(R.drawable.o2);
                                                                }
                                                                if (frameFile15.exists()) {
                                                                    frameThumb16.setImageResource(R.drawable.p2);
                                                                }
                                                                if (frameFile16.exists()) {
                                                                    frameThumb17.setImageResource(R.drawable.q2);
                                                                }
                                                                if (frameFile17.exists()) {
                                                                    frameThumb18.setImageResource(R.drawable.r2);
                                                                }


                                                                // Thumbnails 1 to 8 use bundled drawables a to h,
                                                                // the same ones setFrameImage maps to positions 0 to
                                                                // 7, so they need neither network nor files.
                                                                frameThumb1.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.a);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb2.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.b);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb3.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.c);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb4.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.d);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb5.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.e);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb6.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.f);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb7.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.g);
                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                frameThumb8.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        foregroundImage.setImageResource(R.drawable.h);

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });


                                                                // frameIndex is set first because both the cache
                                                                // path and DownloadFrameTask read it. A cached file
                                                                // is decoded straight into the overlay; otherwise,
                                                                // when online, the download starts and the thumbnail
                                                                // changes at once, before the file arrives. The
                                                                // strip closes in every case.
                                                                frameThumb9.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 8;
                                                                            if (frameFile8.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        // The task reads frameIndex when its background work
                                                                                        // runs, so tapping a second frame before that point
                                                                                        // makes both tasks use the later index.
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb9.setImageResource(R.drawable.i2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow as frame 8, for MNYPF9.png and thumbnail
                                                                // drawable j2.
                                                                frameThumb10.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 9;
                                                                            if (frameFile9.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb10.setImageResource(R.drawable.j2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF10.png and drawable k2.
                                                                frameThumb11.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 10;
                                                                            if (frameFile10.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb11.setImageResource(R.drawable.k2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF11.png and drawable l2.
                                                                frameThumb12.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 11;
                                                                            if (frameFile11.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb12.setImageResource(R.drawable.l2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF12.png and drawable m2.
                                                                frameThumb13.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 12;
                                                                            if (frameFile12.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb13.setImageResource(R.drawable.m2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF13.png and drawable n2.
                                                                frameThumb14.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 13;
                                                                            if (frameFile13.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb14.setImageResource(R.drawable.n2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF14.png and drawable o2.
                                                                frameThumb15.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 14;
                                                                            if (frameFile14.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb15.setImageResource(R.drawable.o2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF15.png and drawable p2.
                                                                frameThumb16.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 15;
                                                                            if (frameFile15.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb16.setImageResource(R.drawable.p2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF16.png and drawable q2.
                                                                frameThumb17.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 16;
                                                                            if (frameFile16.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb17.setImageResource(R.drawable.q2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;
                                                                    }
                                                                });

                                                                // Same flow, for MNYPF17.png and drawable r2, the
                                                                // last downloadable frame.
                                                                frameThumb18.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            frameIndex = 17;
                                                                            if (frameFile17.exists()) {
                                                                                foregroundImage.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                                                                        + downloadDir + "/MNYPF" + frameIndex + ".png"));
                                                                            } else {
                                                                                if (isOnline) {
                                                                                    try {
                                                                                        new DownloadFrameTask().execute();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    try {
                                                                                        frameThumb18.setImageResource(R.drawable.r2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        framePopup.setVisibility(View.GONE);
                                                                        framePopupShown = false;

                                                                    }
                                                                });

                                                            } catch (Exception e) {
                                                            }

                                                        }

                                                    }

                                                }

        );

        // The overlay is as wide as the screen and 220 pixels taller, centred in its parent; on a
        // 1080-pixel-wide screen it becomes 1080 by 1300.
        foregroundImage = findViewById(R.id.fg);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                w, w + 220);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        foregroundImage.setLayoutParams(params);

        extras = getIntent().getExtras();

        // Read a second time here, so the value still matches HomeActivity when the starting frame
        // is chosen.
        sourceBitmap = HomeActivity.selectedBitmap;
        framePosition = extras.getInt("pos");
        framesMode = extras.getBoolean("isFrames");


        // Positions 0 to 7 are bundled frames. Any other position is loaded from its cached
        // download, and decodeFile returns null when that file is missing, so the overlay is then
        // left empty.
        if (framePosition < 8) {
            try {
                setFrameImage(framePosition);

            } catch (Exception e) {
            }
        } else {
            try {
                frameBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                        + downloadDir + "/MNYPF" + framePosition + ".png");

            } catch (Exception e) {
            }
            foregroundImage.setImageBitmap(frameBitmap);
        }

        mainImage = findViewById(R.id.one1);
        // While editing, the photo view starts hidden, so only the frame shows until a gallery
        // pick makes mainImage visible again.
        if (isEditing) {
            mainImage.setVisibility(View.INVISIBLE);
        }

        if (isPreview) {
            mainImage.setVisibility(View.INVISIBLE);
        }

        // This is always the bitmap from HomeActivity, even when sourceBitmap later changes
        // through a gallery or camera result.
        mainImage.setImageBitmap(HomeActivity.selectedBitmap);

        // Both start as the identity; the touch listener builds all movement on them.
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();

        startPoint = new PointF();
        midPoint = new PointF();
        // one finger drags the photo, two fingers scale and rotate it
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            // initAngle is the finger angle when the second finger went down, lastEvent holds both
            // pointer positions from that moment, and angle is the latest measured angle.
            private float initAngle;
            private float[] lastEvent;
            private float angle;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;

                System.out.println("matrix=" + savedMatrix.toString());
                // Masking drops the pointer index bits, so a second finger's down event matches
                // ACTION_POINTER_DOWN whichever pointer it is.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Starting a drag records the current transform and the touch point, so
                        // each move is measured from here.
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;
                    // Lifting any finger ends the gesture; a finger left on the glass does not
                    // resume a drag until a new ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The zoom mode starts only when the two fingers are over 10 pixels apart,
                        // because dividing by a tiny spacing would blow up the scale factor.
                        scale = spacing(event);
                        if (scale > 10f) {
                            savedMatrix.set(imageMatrix);
                            midPoint(midPoint, event);
                            touchMode = 2;
                        }
                        // Stored for every second-finger touch, even one closer than 10 pixels; a
                        // non-null lastEvent is what allows rotation during moves.
                        lastEvent = new float[4];
                        lastEvent[0] = event.getX(0);
                        lastEvent[1] = event.getX(1);
                        lastEvent[2] = event.getY(0);
                        lastEvent[3] = event.getY(1);
                        initAngle = angle(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag translates the saved matrix by the total finger offset: down at
                        // (100, 200) and now at (130, 180) gives postTranslate(30, -20).
                        if (touchMode == 1) {
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (touchMode == 2) {
                            // The zoom factor is the new spacing over the starting spacing,
                            // centred on the starting midpoint: fingers that went from 200 to 300
                            // pixels apart give postScale(1.5, 1.5).
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                imageMatrix.set(savedMatrix);
                                float tScale = newDist / scale;
                                imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                            }
                            // Rotation is the change in the finger angle since the second touch,
                            // turned about the view's centre rather than the finger midpoint, and
                            // applied after the scale.
                            if (lastEvent != null) {
                                angle = angle(event);
                                float rotate = angle - initAngle;
                                imageMatrix.postRotate(rotate, (view.getMeasuredWidth() / 2), (view.getMeasuredHeight() / 2));
                            }
                        }
                        break;
                }

                // Returning true consumes the event, which keeps the later move and up events of
                // this gesture coming to this listener.
                view.setImageMatrix(imageMatrix);
                return true;
            }

            @SuppressLint("FloatMath")
            private float angle(MotionEvent event) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                double radians = Math.atan2(delta_y, delta_x);
                return (float) Math.toDegrees(radians);
            }

            // Straight-line distance between the first two pointers; offsets of 3 and 4 pixels
            // give 5.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // Writes the point halfway between the first two pointers into the given PointF rather
            // than allocating a new one.
            private void midPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });

    }

    /**
     * Drawables for the sticker grid, in the order they appear; the adapter's position indexes
     * into a boxed copy of this array.
     */
    private final int[] stickerIds = new int[]{
            R.drawable.sticker1,
            R.drawable.sticker2,
            R.drawable.sticker3,
            R.drawable.sticker4,
            R.drawable.sticker5,
            R.drawable.sticker6,
            R.drawable.sticker7,
            R.drawable.sticker8,
            R.drawable.sticker9,
            R.drawable.sticker10,
            R.drawable.sticker11,
            R.drawable.sticker12,
            R.drawable.sticker13,
            R.drawable.sticker14,
            R.drawable.sticker15,
            R.drawable.sticker16,
            R.drawable.sticker17,
            R.drawable.sticker18,
            R.drawable.sticker19,
            R.drawable.sticker20,
            R.drawable.sticker21,
            R.drawable.sticker22,
            R.drawable.sticker23,
            R.drawable.sticker24,
            R.drawable.sticker25,
            R.drawable.sticker26,
            R.drawable.sticker27,
            R.drawable.sticker28,
            R.drawable.sticker29,
            R.drawable.sticker30,
            R.drawable.sticker31,
            R.drawable.sticker32,
            R.drawable.sticker33,
            R.drawable.sticker34,
    };

    /**
     * Maps positions 0 to 7 onto bundled frames a to h; any other value shows sourceBitmap itself
     * as the foreground.
     */
    public void setFrameImage(int framePosition) {
        if (framePosition == 0) {
            foregroundImage.setImageResource(R.drawable.a);

        } else if (framePosition == 1) {
            foregroundImage.setImageResource(R.drawable.b);

        } else if (framePosition == 2) {
            foregroundImage.setImageResource(R.drawable.c);

        } else if (framePosition == 3) {
            foregroundImage.setImageResource(R.drawable.d);

        } else if (framePosition == 4) {
            foregroundImage.setImageResource(R.drawable.e);

        } else if (framePosition == 5) {
            foregroundImage.setImageResource(R.drawable.f);

        } else if (framePosition == 6) {
            foregroundImage.setImageResource(R.drawable.g);

        } else if (framePosition == 7) {
            foregroundImage.setImageResource(R.drawable.h);

        } else {
            foregroundImage.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Copies the view's drawing cache into a bitmap of its own, so the copy stays valid after the
     * cache is switched off. It retries once after an OutOfMemoryError and returns null if the
     * view cannot be captured.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            try {
                view.buildDrawingCache();
                try {
                    returnedBitmap = Bitmap.createBitmap(view.getDrawingCache());
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    System.gc();

                    try {
                        returnedBitmap = Bitmap.createBitmap(view.getDrawingCache());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

            } finally {
                // Runs even when the copy fails, so the drawing cache never stays switched on
                // after this method.
                view.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
        }
        return returnedBitmap;
    }

    /**
     * Writes a JPEG at quality 40 to NewYear_Frames on external storage, named by the current
     * epoch milliseconds, then opens the save screen. A failed save says so in a toast and does not
     * open SaveActivity.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The JPEG is built in memory first, so a compression failure ends the method before
            // any file is created.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            savePath = Environment.getExternalStorageDirectory()
                    + "/NewYear_Frames/";


            File file = new File(savePath);
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
            }

            Long tsLong = System.currentTimeMillis();
            savePath = savePath + String.valueOf(tsLong) + ".jpeg";
            file = new File(savePath);

            // A millisecond name only clashes if a file with the same stamp already exists; that
            // old file is deleted first.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(stream.toByteArray());
            }
            // The scan makes the new file show up in media queries; the callback only logs the
            // path and URI.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("MediaScanner", "Scanned " + path + ":");
                    Log.i("MediaScanner", "-> uri=" + uri);
                }
            });

            Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(MainActivity.this, SaveActivity.class);
            intent.putExtra("ss", savePath);
            startActivity(intent);
            // Clears the photo HomeActivity handed over, so it is not offered again after a
            // completed save.
            HomeActivity.selectedBitmap = null;

            showInterstitialAd();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onFilterApplied(Filter filter) {
        // Each filter runs on a mutable ARGB_8888 copy of sourceBitmap, so filters do not stack:
        // every choice starts again from the unfiltered photo.
        mainImage.setImageBitmap(filter.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }


    /**
     * Shows the ad only when it has finished loading; otherwise the save goes on without one.
     */
    public void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }


    }

    @Override
    public void onAdLoaded(Ad ad) {
        // adLoaded is written only by these InterstitialAdListener callbacks, true here and false
        // in onError.
        adLoaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adLoaded = false;
    }

    /**
     * The first back press closes any open panel; only when none is open does it finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        // The GIF strip is hidden before the check, but gifPopupShown is still true, so that press
        // is spent closing panels and does not finish the activity.
        gifPopup.setVisibility(View.GONE);
        try {

            if (overlayShown || effectsShown || framePopupShown || stickersShown || gifPopupShown) {

                if (overlayShown) {
                    overlayShown = false;
                }
                if (effectsShown) {
                    effectsRecycler.setVisibility(View.GONE);
                    effectsShown = false;
                }
                if (framePopupShown) {
                    framePopup.setVisibility(View.GONE);
                    framePopupShown = false;
                }
                if (stickersShown) {
                    stickerRecycler.setVisibility(View.GONE);
                    stickersShown = false;
                }
                if (gifPopupShown) {
                    gifPopup.setVisibility(View.GONE);
                    gifPopupShown = false;
                }

            } else {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                framesMode = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a background thread inside DownloadFrameTask. It streams frameUrl into
     * MNYPF<index>.png under downloadDir in 1 KiB chunks. A file that already exists is kept and
     * never fetched again; one that could not be fetched whole is not kept.
     */
    public void downloadFrame(String frameUrl, int index) {
        if (NetworkChecker.isOnline(getApplicationContext())) {
            InputStream ip = null;
            OutputStream op = null;

            // A malformed URL is only logged and leaves url null, and the openStream call below
            // then throws.
            URL url = null;
            try {
                url = new URL(frameUrl);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

            try {
                ip = url.openStream();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                File dirs = new File(Environment.getExternalStorageDirectory()
                        + downloadDir);
                // mkdirs creates any missing parents; the mkdir below only reports, in the log,
                // whether the folder was created on that second call.
                if (!dirs.exists()) {

                    dirs.mkdirs();

                }
                try {
                    if (dirs.mkdir()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                File root = Environment.getExternalStorageDirectory();
                frameCacheFile = new File(root + downloadDir + "/MNYPF"
                        + index + ".png");
                // An existing cache file is neither opened nor fetched again, so a frame is
                // downloaded once per device.
                if (!frameCacheFile.exists()) {
                    try {
                        op = new FileOutputStream(root + downloadDir
                                + "/MNYPF" + index + ".png");
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }

                    // Set only after the copy loop reaches end of stream; the finally block
                    // deletes the file whenever the flag is still false.
                    boolean complete = false;
                    try {
                        byte[] data = new byte[1024];
                        int count;
                        try {

                            if (ip != null) {
                                // read() returns -1 at end of stream. A zero-length read loops
                                // again without writing anything. A read or write error ends it.
                                while ((count = ip.read(data, 0, data.length)) >= 0) {
                                    if (op != null) {
                                        op.write(data, 0, count);
                                    }

                                }
                                // Also reached when the output stream could not be opened, because
                                // the loop then just drains the input without writing.
                                complete = true;
                            } else {
                                // called from a background task, so the toast is posted to the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "Something went wrong. Check Network connections", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } finally {

                        // Closing here flushes the last chunk to disk before any other reader can
                        // decode the file.
                        if (op != null) {
                            try {
                                op.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // An unfinished file is deleted, so the frame is fetched again later.
                        if (!complete) {
                            frameCacheFile.delete();
                        }
                    }

                }
            } finally {
                // The network stream is closed on every exit path, including the one where the
                // file already existed and nothing was copied.
                if (ip != null) {
                    try {
                        ip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        } else {
            Toast.makeText(getApplicationContext(),
                    "Connect to internet & apply this theme",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets up a horizontal list starting at its first item; setHasFixedSize tells RecyclerView
     * that item changes will not alter the list's own size.
     */
    private void setupEffectsList() {
        //Initializing the layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.scrollToPosition(0);

        effectsRecycler.setLayoutManager(layoutManager);

        //Setting fixed size to the recyclerview
        effectsRecycler.setHasFixedSize(true);


        loadEffectThumbnails();
    }

    /**
     * Posts the work to the handler of the thread that runs this method, so it runs after the
     * current click handler returns.
     */
    private void loadEffectThumbnails() {
        Context context = getApplication();
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbImage = sourceBitmap;

                Log.d("effects", String.valueOf(thumbImage));

                // FrameStore is shared state, so it is cleared before refilling; without this,
                // each press of the effects button would add the whole filter pack again.
                FrameStore.clear();
                List<Filter> imageFilters = FilterPack.getFilterPack(getApplicationContext());
                // One item per filter in the pack, each showing the full sourceBitmap as its
                // thumbnail; the filter itself runs only when onFilterApplied gets it.
                for (Filter imageFilter : imageFilters) {
                    FrameItem thumbnailItem = new FrameItem();
                    thumbnailItem.image = thumbImage;
                    thumbnailItem.filter = imageFilter;

                    FrameStore.add(thumbnailItem);
                }

                List<FrameItem> listf = FrameStore.getItems(context);
                Log.d("effects", String.valueOf(listf.size()));
                // The adapter receives this activity, which implements FilterListener, so a tap on
                // an item can reach onFilterApplied.
                FrameListAdapter adapter = new FrameListAdapter(listf, MainActivity.this);
                effectsRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array comes back when a request is interrupted; it only shows a toast
        // and leaves any dialog as it was.
        if (grantResults.length > 0) {
            switch (requestCode) {

                // Code 654 came from the gallery flow: a grant opens the picker directly with
                // request code 1, as the gallery button does.
                case 654: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
                        galleryDialog.dismiss();
                    } else {
                        // Although the button reads "Go to setting", its listener asks for the
                        // permission again with the same code, so a grant comes back into this
                        // same case.
                        showPermissionDialog("Write external Storage permission must checked", new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case AlertDialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                        break;
                                    // Cancel falls through with nothing to do, leaving the dialog
                                    // to close on its own.
                                    case AlertDialog.BUTTON_NEGATIVE:
                                }
                            }
                        });
                    }
                    break;
                }

                // Code 321 came from the camera dialog: a grant opens the camera and closes the
                // gallery dialog that started the request.
                case 321: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            openCamera();
                        } catch (IOException e) {
                        }
                        galleryDialog.dismiss();

                    } else {
                        showPermissionDialog("Camera permission must checked", new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case AlertDialog.BUTTON_POSITIVE:

                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, 321);

                                        break;
                                    case AlertDialog.BUTTON_NEGATIVE:
                                }
                            }
                        });
                    }
                    break;
                }
                // Code 987 came from the save button: a grant repeats the save steps, hiding
                // panels and sticker controls, then saving a GIF or a JPEG.
                case 987: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (sourceBitmap == null) {

                            Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();

                        } else {

                            try {
                                if (overlayShown) {
                                    overlayShown = false;
                                }
                                if (effectsShown) {
                                    effectsRecycler.setVisibility(View.GONE);
                                    effectsShown = false;
                                }
                                if (framePopupShown) {
                                    framePopup.setVisibility(View.GONE);
                                    framePopupShown = false;
                                }
                                if (stickersShown) {
                                    stickerRecycler.setVisibility(View.GONE);
                                    stickersShown = false;

                                }
                                for (StickerView stickerView : stickerViews) {
                                    stickerView.setControlItemsHidden(true);
                                }
                                if (itemViews.length > 0)
                                    for (int i = 0; i < itemViews.length; i++) {
                                        itemViews[i].setControlItemsHidden(true);
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Unlike the save button, this path leaves gifSelected true after
                                // starting the capture.
                                if (gifSelected) {
                                    Resources resources = getApplicationContext().getResources();

                                    gifPreview.setImageResource(resources.getIdentifier(selectedColor, "drawable",
                                            getApplicationContext().getPackageName()));
                                    new CaptureFramesTask().execute();
                                } else {
                                    snapshot = captureView(rl);
                                    saveBitmap(snapshot);
                                }
                            } catch (Exception e) {
                            }


                        }

                    } else {
                        showPermissionDialog("Write external Storage permission must checked", new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case AlertDialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 987);
                                        break;
                                    case AlertDialog.BUTTON_NEGATIVE:
                                }
                            }
                        });
                    }
                    break;
                }
            }
        } else {
            Toast.makeText(this, "Please enable permissions.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("Go to setting", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();

    }

    /**
     * Creates an empty file with a unique name in the app's own pictures folder and records its
     * path in cameraPath for onActivityResult. Creating the file is what reserves the name.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Tells the storage dialog which flow to resume: 654 for the gallery, 987 for a save. 123
     * matches no case in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 123;

    /**
     * Sends the camera an output file and opens it with request code 0; if no app can handle the
     * capture intent, nothing happens.
     */
    private void openCamera() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // This second createImageFile call makes a new file and updates cameraPath, so
                // cameraPath names the file passed to the camera. The authority string must match
                // the FileProvider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(this, "com.Solraria.Photo.Editor.Photo.Frames.provider", createImageFile());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Request code 0 is a camera capture read back from cameraPath; request code 1 is a gallery
     * pick from the returned URI. Both end by showing sourceBitmap in mainImage, and a camera read
     * failure returns before that step.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent i) {
        super.onActivityResult(request_code, result_code, i);
        if (request_code == 0 && result_code == RESULT_OK) {
            // cameraPath is a plain file path, so Uri.parse followed by getPath gives that same
            // path back.
            Uri uri = Uri.parse(cameraPath);
            File file = new File(uri.getPath());
            try (FileInputStream photoStream = new FileInputStream(file)) {
                cameraBitmap = BitmapFactory.decodeStream(photoStream);
            } catch (IOException e) {
                return;
            }
            MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            sourceBitmap = cameraBitmap;
        } else if (request_code == 1 && result_code == RESULT_OK) {
            Uri imageUri = i.getData();
            // One manufacturer takes a file-path route that downsamples by file size; every other
            // device decodes the full image through MediaStore. The check compares
            // Build.MANUFACTURER to a string literal with ==.
            if (Build.MANUFACTURER == "Xiaomi") {

                String imagepath = getPathFromUri(getApplicationContext(), imageUri);
                if (imagepath != null) {
                    try {
                        File imgFile = new File(imagepath);

                        // Size tiers in KiB decide inSampleSize. A 5 MB file is 5120 KiB, at least
                        // 4096, so sampling by 8 gives an eighth of each dimension. A 3000 KiB
                        // file falls in 2048 to 4095 and is sampled by 3. Files of 1024 to 2048
                        // KiB are also sampled by 3, and smaller ones decode at full size.
                        if (imgFile.length() / 1024 >= 4096) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 8;
                            galleryBitmap = BitmapFactory.decodeFile(imagepath, options);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            galleryBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

                        } else if (imgFile.length() / 1024 >= 2048 && imgFile.length() / 1024 <= 4095) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 3;
                            galleryBitmap = BitmapFactory.decodeFile(imagepath, options);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            galleryBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

                        } else if (imgFile.length() / 1024 >= 1024 && imgFile.length() / 1024 <= 2048) {


                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 3;
                            galleryBitmap = BitmapFactory.decodeFile(imagepath, options);

                        } else {
                            galleryBitmap = BitmapFactory.decodeFile(imagepath);
                        }

                    } catch (Exception e) {
                    }

                }

            } else {
                if (imageUri != null) {
                    try {
                        try {
                            // Decodes at full resolution; after an OutOfMemoryError it collects
                            // garbage and tries once more, and if that also fails galleryBitmap
                            // keeps whatever it held before.
                            galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            System.gc();

                            try {
                                galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                        pickedBitmap = galleryBitmap;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sourceBitmap = galleryBitmap;
        }
        // Runs for every result code, including a cancelled pick, and reports on whatever
        // sourceBitmap now holds.
        try {
            if (sourceBitmap == null) {
                Toast.makeText(this, "Please select Image", Toast.LENGTH_SHORT).show();
            } else {
                mainImage.setImageBitmap(sourceBitmap);
                Toast.makeText(this, "Picture selected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the DATA column for the URI and returns the first row's value. The cursor is kept
     * in the activity field and closed in finally. getColumnIndexOrThrow throws if the provider
     * has no such column.
     */
    public String getPathFromUri(Context mContext, Uri uri) {
        final String column_name = MediaStore.MediaColumns.DATA;
        String path;
        try {
            String[] projection = {column_name};
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(column_name);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return path;
    }

    /**
     * Clears every GIF highlight, including the remove button's, before a new one is marked.
     */
    private void clearGifBackgrounds() {
        colorGif.setBackground(null);
        starGif.setBackground(null);
        heartGif.setBackground(null);
        flowerGif.setBackground(null);
        confettiGif.setBackground(null);
        snowGif.setBackground(null);
        removeGifButton.setBackground(null);
    }


    /**
     * isEditing comes from the "isediting" extra and clickImageEnabled from the default
     * preferences; gifSelected switches saves to the GIF path, and selectedColor names both the
     * preview drawable and the frame count.
     */
    boolean clickImageEnabled = false;
    boolean isEditing = false;
    boolean isPreview = false;
    boolean gifSelected = false;
    String selectedColor = "color_1";

    /**
     * Shrinks or grows sharedBitmap to fit within the screen, keeping its shape, and does nothing
     * when no snapshot exists.
     */
    private void scaleSharedBitmap() {
        if (sharedBitmap == null) {
            return;
        }
        System.out.println("image_width" + sharedBitmap.getWidth() + "image_height" + sharedBitmap.getHeight());

        int screen_width = getResources().getDisplayMetrics().widthPixels;
        int screen_height = getResources().getDisplayMetrics().heightPixels;

        sharedBitmap = scaleBitmapToFit(sharedBitmap, screen_width, screen_height);

        System.out.println("image_width" + sharedBitmap.getWidth() + "image_height" + sharedBitmap.getHeight());

    }

    // scales the bitmap to fit inside the given size, keeping its aspect ratio
    public Bitmap scaleBitmapToFit(Bitmap bitmapToScale, int destWidth, int
            destHeight) {
        // A failure, such as a size that scales to zero pixels, returns the original bitmap
        // unchanged.
        try {
            int width = bitmapToScale.getWidth();
            int height = bitmapToScale.getHeight();
            float targetWidth = destWidth;
            float targetHeight = destHeight;

            // The smaller of the two ratios keeps both sides within bounds. A 2000 by 1000 image
            // into 1080 by 1920 gives width ratio 0.54 and height ratio 1.92, so 0.54 is used and
            // the result is 1080 by 540.
            if (height != destHeight || width != destWidth) {
                float widthRatio = targetWidth / (float) width;
                float ratio = targetHeight / (float) height;
                if (widthRatio < ratio) {
                    ratio = widthRatio;
                }
                targetWidth = width * ratio;
                targetHeight = height * ratio;
            }
            return Bitmap.createScaledBitmap(bitmapToScale, (int) targetWidth, (int) targetHeight, true);
        } catch (Exception e) {
            return bitmapToScale;
        }
    }

    /**
     * Writes the captured frames as a GIF named from the current second under NewYear_Frames and
     * returns the path. Two saves in the same second share a name, and the older file is deleted
     * first.
     */
    public String saveGif() {
        try {
            savePath = Environment.getExternalStorageDirectory()
                    + "/NewYear_Frames/";

            File file = new File(savePath);
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
            savePath = savePath + "gif_" + timeStamp + ".gif";
            file = new File(savePath);
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // The whole GIF is encoded in memory before any byte reaches the file, so an
                    // encoding failure leaves behind only the empty file created above.
                    outputStream.write(encodeGifBytes());
                }
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("MediaScanner", "Scanned " + path + ":");
                        Log.i("MediaScanner", "-> uri=" + uri);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // savePath is returned only when the GIF was written, else null.
        return savePath;
    }

    /**
     * GifEncoder needs start, then every frame, then finish, in that order; all frames are held in
     * gifFrames and the result stays in memory until written out.
     */
    public byte[] encodeGifBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(baos);
        for (Bitmap frame : gifFrames) {
            encoder.addFrame(frame);
        }
        encoder.finish();
        return baos.toByteArray();
    }

    /**
     * gifFrameCount is replaced by the count for the selected color_<n> before capture; a
     * selectedColor outside color_1 to color_6 keeps the count from the previous run, 15 at first.
     */
    int gifFrameCount = 15;
    int frameCountColor1 = 8;
    int frameCountColor2 = 8;
    int frameCountColor3 = 23;
    int frameCountColor4 = 20;
    int frameCountColor5 = 24;
    int frameCountColor6 = 12;

    /**
     * Draws rl into a fresh ARGB_8888 bitmap of the same size; the drawing-cache copy is only used
     * to learn that size. It touches the view, so it has to run on the UI thread.
     */
    public Bitmap captureLayout() {
        View view = findViewById(R.id.rl);
        view.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        Bitmap bitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Second stage of a GIF save: encodes and writes gifFrames off the UI thread, then opens
     * SaveActivity or reports the failure.
     */
    public class SaveGifTask extends AsyncTask<String, Void, String> {

        @Override
        @SuppressLint("WrongThread")
        public String doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        public void onPostExecute(String result) {
            finishSave(result);
        }

        @SuppressLint("WrongThread")
        public String saveInBackground(String... strings) {
            // saveGif catches its own errors and returns null, so this catch is reached only by an
            // exception thrown outside its try blocks.
            try {
                return saveGif();
            } catch (Exception e) {
                progressDialog.dismiss();
                gifFrames.clear();
                return null;
            }
        }

        /**
         * Both the progress dialog and gifFrames are cleared here, so the captured frames are
         * released even though this activity is finishing. The path comes from the savePath field;
         * a null result means nothing was saved, and the editor stays open.
         */
        public void finishSave(String result) {
            progressDialog.dismiss();
            gifFrames.clear();
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(MainActivity.this, SaveActivity.class);
            intent.putExtra("ss", savePath);
            // Clearing the top brings an existing SaveActivity forward with the new path instead
            // of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }

    }

    /**
     * First stage of a GIF save: shows the blocking progress dialog, grabs gifFrameCount frames of
     * rl while the GIF keeps animating, then starts SaveGifTask.
     */
    public class CaptureFramesTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {

            progressDialog.show();
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        public String doInBackground(String... params) {
            // The number of frames depends on which GIF was chosen: color_3, for example, takes 23
            // frames and color_6 takes 12.
            if (selectedColor.equalsIgnoreCase("color_1")) {
                gifFrameCount = frameCountColor1;
            } else if (selectedColor.equalsIgnoreCase("color_2")) {
                gifFrameCount = frameCountColor2;
            } else if (selectedColor.equalsIgnoreCase("color_3")) {
                gifFrameCount = frameCountColor3;
            } else if (selectedColor.equalsIgnoreCase("color_4")) {
                gifFrameCount = frameCountColor4;
            } else if (selectedColor.equalsIgnoreCase("color_5")) {
                gifFrameCount = frameCountColor5;
            } else if (selectedColor.equalsIgnoreCase("color_6")) {
                gifFrameCount = frameCountColor6;
            }

            int index = 0;

            // If a capture throws, every frame collected so far is discarded and the loop starts
            // again from the first frame, so the GIF always holds an unbroken run of
            // gifFrameCount frames taken in one pass.
            while (index < gifFrameCount) {
                try {
                    // The layout is drawn on the UI thread, which owns it, while this thread waits
                    FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            return captureLayout();
                        }
                    });
                    // get blocks this background thread until the UI thread has drawn the frame,
                    // so frames are captured one at a time and in order.
                    runOnUiThread(capture);
                    frameCapture = capture.get();
                    frameCapture.compress(Bitmap.CompressFormat.JPEG, 40, new ByteArrayOutputStream());
                    System.out.println("%%%% bitmap.getWidth " + frameCapture.getWidth() + " bitmap.getHeight " + frameCapture.getHeight() + " i value " + index);
                    gifFrames.add(frameCapture);
                } catch (Exception e) {
                    gifFrames.clear();
                    index = 0;
                    continue;
                }
                try {
                    // About 100 ms between captures, so 23 frames span at least 2.3 seconds of the
                    // GIF's animation, plus the time each capture takes.
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                index++;
            }

            // The result is never used; onPostExecute only starts SaveGifTask.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread after every frame is collected, so SaveGifTask starts only
            // once gifFrames is complete.
            startSaveGif(result);
            super.onPostExecute(result);
        }

        public void startSaveGif(String result) {
            new SaveGifTask().execute();
        }
    }

    /**
     * Downloads the frame named by frameIndex behind a progress dialog, then shows it in the
     * overlay if the file ended up on disk.
     */
    private class DownloadFrameTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {

            return downloadInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showDownloadedFrame(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each task and stored in one field, so overlapping downloads
            // share that field and the later task's dialog replaces it.
            downloadDialog = new ProgressDialog(MainActivity.this);
            downloadDialog.setTitle("Downloading...");
            downloadDialog.setMessage("Please Wait...");
            downloadDialog.show();

        }

        protected Bitmap downloadInBackground(String... urls) {
            // Reset before the download, so showDownloadedFrame finds null and leaves the overlay
            // alone when no download happens.
            frameCacheFile = null;
            // Index 1 is never downloaded; the thumbnails that start this task set frameIndex to a
            // value from 8 to 17.
            if (frameIndex != 1) {
                if (NetworkChecker.isOnline(getApplicationContext())) {
                    // The remote file number and the cached file number are both frameIndex; for
                    // 12 the remote WFPF12.png is saved locally as MNYPF12.png.
                    String ms = "http://frames.example/PhotoLabs/Waterfall/WFPF"
                            + frameIndex + ".png";
                    downloadFrame(ms, frameIndex);
                }
            }

            // Always null; the frame is passed on through the cache file, not through this result.
            return null;
        }

        /**
         * If the file exists, the frame is decoded from the same MNYPF<frameIndex>.png path the
         * download wrote, then shown in place of the current frame. With no download, the frame
         * stays as it was.
         */
        protected void showDownloadedFrame(Bitmap result) {
            // Only dismissed while still showing, so a dialog the user already closed is not
            // dismissed again.
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // A file deleted after a failed download fails exists(), so a partial frame is never
            // shown.
            if (frameCacheFile != null && frameCacheFile.exists()) {
                frameBitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + downloadDir + "/MNYPF" + frameIndex + ".png");
                foregroundImage.setImageBitmap(frameBitmap);
            }

        }
    }

    /**
     * Holds the dialog of the most recent DownloadFrameTask, created in its onPreExecute and
     * dismissed in its onPostExecute.
     */
    ProgressDialog downloadDialog;

    /**
     * Shows one sticker per list entry; a tap adds that sticker to rl as a new StickerView and
     * closes the sticker dialog.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private final List<Integer> stickerIds;
        private final Context context;
        private final LayoutInflater inflater;

        StickerAdapter(List<Integer> stickerIds, Context context) {
            this.stickerIds = stickerIds;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(inflater.inflate(R.layout.sticker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, final int position)

        {

            // The drawable comes from the same list position the click handler uses, so the
            // picture shown and the sticker added always match.
            holder.stickerImage.setImageDrawable(ContextCompat.getDrawable(context, getStickerId(position)));
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap creates a separate StickerView, so tapping the same sticker twice
                    // places two copies.
                    StickerView stickerView = new StickerView(MainActivity.this);
                    stickerView.setOwnerId("onex");
                    stickerView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), stickerIds.get(position)));
                    rl.addView(stickerView);
                    stickerViews.add(stickerView);

                    // Closes the dialog after a single choice; the dialog belongs to the activity
                    // and is rebuilt on the next sticker button press.
                    stickerDialog.dismiss();

                }
            });

        }

        /**
         * Position is the adapter position, so it runs from 0 to one less than the list size.
         */
        private int getStickerId(int position) {
            return stickerIds.get(position);
        }

        @Override
        public int getItemCount() {
            return stickerIds.size();
        }

        /**
         * Caches the sticker ImageView so binding does not search the item layout again.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.sticker_image);
            }
        }

    }
}
