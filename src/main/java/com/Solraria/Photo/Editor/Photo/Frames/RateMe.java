/*
 * Shows a star-rating screen whose close and submit buttons pick the next screen from two static
 * flags, MainActivity.isReady and ViewActivity.canShowHome: the first false flag decides whether
 * FramesActivity or HomeActivity opens, and that flag is then set true. Submitting with no rating
 * only asks for feedback. A rating up to 4.5 stores isRated false in "myPrefs", which ViewActivity
 * reads on back. A higher rating opens the app's store page and, on the paths that also open
 * another screen, stores isRated true. After a high rating, a thank-you message appears 2500 ms
 * later, either as the custom toast built in onCreate or as Toast_diaplay_Activity.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class RateMe extends Activity {
    /**
     * These defaults stay when loadAppVersion can't find the package info.
     */
    public static String appVersionName = "";
    public static int appVersionCode = -1;
    /**
     * Static device details set in onCreate; getDeviceName also fills manufacturer and model as a
     * side effect.
     */
    public static String deviceName;
    public static int sdkVersion;
    public static String appLabel;
    public static String manufacturer;
    public static String model;
    RatingBar ratingBar;
    ImageView closeImage;
    ImageView cleanNowImage;
    TextView heading;
    /**
     * Latest value from the bar, static so it outlives the activity; 0 is the not-yet-rated value
     * that the submit button checks first, and close or back puts it back to 0.
     */
    public static float rating;
    /**
     * Text form of the same value, e.g. 4 stars gives "4.0".
     */
    public  static  String ratingText;
  /**
   * Background of the custom toast image, started just before the toast is shown.
   */
  AnimationDrawable toastAnimation;
  Toast toast;
  TextView toastHeading;
  TextView toastSubHeading;
  SharedPreferences prefs;
  /**
   * One editor reused for every write; each write is followed by commit, which saves
   * synchronously.
   */
  SharedPreferences.Editor prefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rateme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //from api 26 on the orientation is left as it is
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
        closeImage = (ImageView) findViewById(R.id.closeUninstall_uninstalled);
        cleanNowImage = (ImageView) findViewById(R.id.clean_now_uninstalled);
        heading = (TextView) findViewById(R.id.text_heading);
        sdkVersion = Build.VERSION.SDK_INT;
        // Same private file that ViewActivity opens to read isRated.
        prefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        deviceName = getDeviceName();
        loadAppVersion();
        //Starting code to display custom toast
        LayoutInflater toastInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The toast view is inflated once here and reused by the delayed runnable in the submit
        // handler; only the font of its two texts is changed.
        View layout = toastInflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.custom_toast_layout));
        ImageView toastAnim = (ImageView) layout.findViewById(R.id.toast_anim_image);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Righteous-Regular.ttf");
        toastHeading = (TextView) layout.findViewById(R.id.toast_heading);
        toastSubHeading = (TextView) layout.findViewById(R.id.toast_sub_heading);
        toastHeading.setTypeface(font);
        toastSubHeading.setTypeface(font);
        //creating toast icon animation in the background
        try{
        // A failure while loading the animation background is ignored, so the screen still opens.
        Runtime.getRuntime().gc();
        toastAnim.setBackgroundResource(R.drawable.toastanim); }catch (Exception e){}
        // Built from the application context with a long duration and the inflated layout, and
        // shown only after a high rating.
        toast = new Toast(getApplicationContext());
        //setting toast display duration and visibility
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toastAnimation = (AnimationDrawable) toastAnim.getBackground();
        //Ending code to display custom toast
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the selection so a later RateMe starts from 0.
                rating=0;
                // The screen is not finished in these branches, but onPause finishes it once the
                // started activity covers it.
                if (!MainActivity.isReady) {
                    startActivity(new Intent(getApplicationContext(), FramesActivity.class));
                    MainActivity.isReady = true;
                }
                else {
                    // When both flags are already true, close starts nothing and just closes the
                    // screen.
                    if (!ViewActivity.canShowHome) {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        ViewActivity.canShowHome = true;
                    } else {
                        finish();
                    }
                }
            }
        });
        final PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the app's own package can't be looked up.
        appLabel = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        cleanNowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no star selected, nothing is saved and the screen stays open.
                if (rating == 0){
                    Toast.makeText(getApplicationContext(), "Please give us your valuble feedback", Toast.LENGTH_LONG).show();

                }else if (rating <= 4.5){
                    Toast.makeText(getApplicationContext(), "Thank you for your feedback.We will look into this", Toast.LENGTH_LONG).show();
                    // false makes ViewActivity send the user back to RateMe on its next back
                    // press.
                    prefsEditor.putBoolean("isRated", false);
                    prefsEditor.commit();
                    if (!MainActivity.isReady) {
                        startActivity(new Intent(getApplicationContext(), FramesActivity.class));
                        MainActivity.isReady = true;
                    }else {
                        if (!ViewActivity.canShowHome) {
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                            ViewActivity.canShowHome = true;
                        } else {
                            finish();
                        }

                    }
                }else {
                    // High ratings follow the same flag order as close, then open the store page.
                    if (!MainActivity.isReady) {
                        startActivity(new Intent(getApplicationContext(), FramesActivity.class));
                        MainActivity.isReady = true;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            //for redirecting the store view
                            startActivity(intent);
                            // isRated is stored true only after a store intent was started, so
                            // ViewActivity stops routing this user to RateMe.
                            prefsEditor.putBoolean("isRated", true);
                            prefsEditor.commit();
                        } catch (ActivityNotFoundException anfe) {
                            //For opening a second option,in case if above option failed
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            prefsEditor.putBoolean("isRated", true);
                            prefsEditor.commit();
                        }
                    }else {
                        if (!ViewActivity.canShowHome) {
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                            ViewActivity.canShowHome = true;
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                //for redirecting the store view
                                startActivity(intent);
                                prefsEditor.putBoolean("isRated", true);
                                prefsEditor.commit();
                            } catch (ActivityNotFoundException anfe) {
                                //For opening a second option,in case if above option failed
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                prefsEditor.putBoolean("isRated", true);
                                prefsEditor.commit();
                            }
                        } else {
                            // With both flags already true, the store opens without storing
                            // isRated and the screen then finishes.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                //for redirecting the store view
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                //For opening a second option,in case if above option failed
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                            finish();
                        }
                    } try{
                        // Posted on the main thread and never cancelled, so it fires 2500 ms later
                        // even after this screen has paused or finished.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                                    //on OPPO devices the toast is shown as an activity
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                        Toast_diaplay_Activity.class);
                                        // use flag for activity and clear the top of stack
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // to create a new task for activity
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    Toast_diaplay_Activity.class);
                                            // use flag for activity and clear the top of stack
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            // to create a new task for activity
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                    }
                                    else {
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                Toast_diaplay_Activity.class);
                                        // use flag for activity and clear the top of stack
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Any device whose manufacturer doesn't match gets the custom
                                    // toast, with its animation started first.
                                    toastAnimation.start();
                                    toast.show();
                                }
                            }
                        }, 2500);
                    }catch (Exception e){}
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating1, boolean fromUser) {
                // rating1 is the new value; storing it in the static field is what the submit
                // check reads.
                rating = rating1;
                ratingText = String.valueOf(RateMe.this.ratingBar.getRating());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the store or the next screen opening, closes RateMe so it does not
        // stay behind them.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling is skipped, so back leaves the screen open and only clears
        // the rating.
        if (false)
            super.onBackPressed();
        rating = 0;
    }

    /**
     * Skips the manufacturer when the model already starts with it (case-sensitive): manufacturer
     * "abc" with model "abc z5" gives "Abc Z5", and with model "z5" gives "Abc z5", since only the
     * manufacturer is capitalized there.
     */
    public static String getDeviceName() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else
        {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace, leaving other characters
     * as they are; a non-letter keeps the flag set, so "a 1b c" becomes "A 1B C". Null or empty
     * input is returned unchanged.
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void loadAppVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
