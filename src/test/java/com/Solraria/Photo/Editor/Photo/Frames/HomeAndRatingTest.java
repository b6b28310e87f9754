/*
 * Robolectric tests for four screens: the splash screen's terms and privacy links, the home
 * buttons, the RateMe screen, and the screen that closes on a touch. setUp puts back the shared
 * statics MainActivity.isReady, ViewActivity.canShowHome and RateMe.rating, and opens the myPrefs
 * preferences. The isRated flag in myPrefs decides whether the frames button goes through RateMe.
 * Launches are read with started, which removes each intent from the queue as it reads it, so the
 * checks must follow the clicks in launch order.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAndRatingTest {

    /**
     * app and prefs are set in setUp. prefs is the same myPrefs file the screens read and write
     * isRated in.
     */
    private Context app;
    private SharedPreferences prefs;

    /**
     * Static fields keep their values from one test to the next in the same JVM, so each test
     * begins by setting them to known values.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        MainActivity.isReady = true;
        ViewActivity.canShowHome = true;
        RateMe.rating = 0;
    }

    /**
     * Returns the class name of the next started activity, or null when nothing was started. An
     * intent with no component, such as the store link, would throw here, so that kind of intent
     * is read with getNextStartedActivity instead.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void termsLinkShowsThePageOnlineAndAToastOffline() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.terms_and_conditions).performClick();
        // The terms click is expected to show a dialog right away, so it is the most recent
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Terms and Conditions",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        assertTrue(custom.getChildAt(0) instanceof WebView);

        // Marks every known network as disconnected, so the app's online check fails for the
        // privacy click that follows.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        splash.findViewById(R.id.privacy).performClick();
        assertEquals("Please Connect to Internet", ShadowToast.getTextOfLatestToast());
        // Offline, no new dialog is shown, so the latest dialog is still the terms dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheUnratedFramesRouteGoesThroughRateMe() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_greetings).performClick();
        assertEquals(FramesAct_Greeting.class.getName(), started(home));
        home.findViewById(R.id.btn_creations).performClick();
        assertEquals(ViewActivity.class.getName(), started(home));

        // Robolectric starts each test with empty preferences, so isRated is unset here. The
        // frames button therefore goes to RateMe and clears isReady.
        home.findViewById(R.id.btn_frames).performClick();
        assertEquals(RateMe.class.getName(), started(home));
        assertFalse(MainActivity.isReady);
        // RateMe is built on its own here rather than from the intent home started.
        RateMe rateMe = Robolectric.buildActivity(RateMe.class).setup().get();
        // Closing RateMe without a rating still opens FramesActivity and sets isReady back to
        // true.
        rateMe.findViewById(R.id.closeUninstall_uninstalled).performClick();
        assertEquals(FramesActivity.class.getName(), started(rateMe));
        assertTrue(MainActivity.isReady);

        // commit writes the preferences at once, so the next click sees isRated as true. With it
        // set, the frames button skips RateMe.
        prefs.edit().putBoolean("isRated", true).commit();
        home.findViewById(R.id.btn_frames).performClick();
        assertEquals(FramesActivity.class.getName(), started(home));
        assertTrue(MainActivity.isReady);
    }

    @Test
    public void rateMeAsksForARatingThenThanksALowOneAndSendsAHighOneToTheStore() {
        // isReady is false, and setUp left RateMe.rating at 0. Submitting with no rating shows a
        // toast, starts nothing and keeps the screen open.
        MainActivity.isReady = false;
        RateMe rateMe = Robolectric.buildActivity(RateMe.class).setup().get();
        rateMe.findViewById(R.id.clean_now_uninstalled).performClick();
        assertEquals("Please give us your valuble feedback", ShadowToast.getTextOfLatestToast());
        assertNull(started(rateMe));
        assertFalse(rateMe.isFinishing());

        // isRated is set to true first so the next check can show that a 3-star rating writes it
        // back to false and then opens FramesActivity.
        prefs.edit().putBoolean("isRated", true).commit();
        ((RatingBar) rateMe.findViewById(R.id.ratingBar2)).setRating(3f);
        rateMe.findViewById(R.id.clean_now_uninstalled).performClick();
        assertFalse(prefs.getBoolean("isRated", true));
        assertEquals(FramesActivity.class.getName(), started(rateMe));

        MainActivity.isReady = false;
        // A fresh RateMe with 5 stars stores isRated as true. It then starts the store page and
        // FramesActivity, in that order.
        RateMe again = Robolectric.buildActivity(RateMe.class).setup().get();
        ((RatingBar) again.findViewById(R.id.ratingBar2)).setRating(5f);
        again.findViewById(R.id.clean_now_uninstalled).performClick();
        assertTrue(prefs.getBoolean("isRated", false));
        // The store intent has no component, so it is read directly rather than through started.
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(FramesActivity.class.getName(), started(again));

        // Both flags true: close closes the screen
        RateMe closed = Robolectric.buildActivity(RateMe.class).setup().get();
        // isRated was true from the 5-star rating, and isReady is true from the last submit, so
        // closing finishes this screen.
        closed.findViewById(R.id.closeUninstall_uninstalled).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void toastScreenClosesOnATouch() {
        // The screen is open until a touch reaches its root layout.
        Toast_diaplay_Activity toast = Robolectric.buildActivity(Toast_diaplay_Activity.class).setup().get();
        assertFalse(toast.isFinishing());
        // A single ACTION_DOWN at (10, 10) is enough to finish the screen.
        toast.findViewById(R.id.custom_toast_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(toast.isFinishing());
        // Runs main-looper work that is still pending before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
