/*
 * Tests the launch screen's timing. The launcher intent must resolve to Splash; a first run waits
 * for the letsgo button; a later run opens HomeActivity by itself after a delay, unless the screen
 * is left first. Time is moved with idleFor on the main looper. The isfirst flag in default shared
 * preferences carries over from the first launch to the second within the same test.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Resolves the package's launch intent from the manifest and fails unless it points at Splash.
     * Splash is then started with that intent.
     */
    private Splash launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    @Test
    public void firstRunWaitsForLetsGoThenLaterRunsOpenHomeByThemselves() {
        Splash splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.letsgo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.terms_and_conditions).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy).getVisibility());
        // Five seconds pass with nothing started, so a first run schedules nothing before letsgo
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.letsgo).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("isfirst", true));
        // Nothing is started at 3.9 s and HomeActivity is started by 4.1 s, so Home opens about 4
        // s after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // isfirst is now false, so this launch hides letsgo and opens Home within 4 s without any
        // click.
        Splash again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.letsgo).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Left within the delay: Home does not open
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        // Destroying the screen before the delay runs out means no start is recorded even 5 s
        // later.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
