/*
 * Drives the saved-creations grid, its viewer and its delete, wallpaper and share buttons, the GIF
 * live wallpaper engine and the greeting viewer through Robolectric, checking the intents,
 * dialogs, preferences and files each action leaves behind. Each test writes its JPEG or GIF files
 * into external storage before building the activity that lists them, and reads positions from the
 * same folder listing. Storage is reported mounted before every test, and the static
 * ViewActivity.canShowHome flag is put back to true after each one, because one test changes it.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The saved-frames grid (ViewActivity) with its viewer, delete, wallpaper and share buttons, the
 * GIF live wallpaper, and the greeting viewer opened from FramesAct_Greeting. Files are made in
 * Robolectric's external storage, which a test has to report as mounted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    /**
     * The wallpaper test compares the system wallpaper to these sizes. The GIF sizes differ from
     * the JPEG's, so the decoder's size check shows that the engine read the GIF and not the JPEG
     * beside it.
     */
    private static final int JPEG_WIDTH = 30;
    private static final int JPEG_HEIGHT = 20;
    private static final int GIF_WIDTH = 24;
    private static final int GIF_HEIGHT = 16;

    private Application app;

    /**
     * Runs before each test. The unmounted-storage test overrides this state inside its own body.
     */
    @Before
    public void mountStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetProviderRoots();
    }

    /**
     * canShowHome is static and outlives a test, and the back-press test leaves it false mid-way.
     */
    @After
    public void resetHomeFlag() {
        ViewActivity.canShowHome = true;
    }

    /**
     * Same folder that GifPaperService_new.GifEngine lists, so a grid position saved as clickpos
     * names the same file in both.
     */
    private static File framesDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "NewYear_Frames");
    }

    private static File saveJpeg(String name) throws Exception {
        File file = new File(framesDir(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(JPEG_WIDTH, JPEG_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A two-frame GIF written by the app's own encoder. */
    private static File saveGif(File file) throws Exception {
        file.getParentFile().mkdirs();
        GifEncoder encoder = new GifEncoder();
        try (OutputStream out = new FileOutputStream(file)) {
            encoder.start(out);
            // Each frame is a single colour, so exactPalette finds 1 colour, depth stays 1 (1 << 1
            // = 2 is not below 1), and each frame gets a 2-entry local colour table and a 10/100 s
            // delay.
            for (int colour : new int[]{0xFFFF0000, 0xFF00FF00}) {
                Bitmap frame = Bitmap.createBitmap(GIF_WIDTH, GIF_HEIGHT, Bitmap.Config.ARGB_8888);
                frame.eraseColor(colour);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        return file;
    }

    /** Grid position of file, in the order ViewActivity lists the folder. */
    private static int gridPosition(File file) {
        // listFiles gives no sorted order, so the position is looked up rather than assumed. An
        // absent file throws instead of returning a position.
        File[] files = framesDir().listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(file)) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    /**
     * Asks the adapter for a new cell with no view to reuse. The tests click the delete, set and
     * share buttons inside it.
     */
    private static View gridCell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void clickGridCell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Goes through the grid's item-click listener with the same cell, position and id a real
        // tap would pass.
        grid.performItemClick(gridCell(activity, position), position, grid.getItemIdAtPosition(position));
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes the next recorded intent off the shadow's queue, so two calls return two
        // different starts. The assertion fails when nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private static void assertStarts(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static void pressDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Runs work posted to the main looper by the button, so the checks after it see the
        // dialog's effects.
        shadowOf(getMainLooper()).idle();
    }

    /** Glide decodes on its own threads and hands the result to the main looper. */
    private static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // Polls at most 200 times 25 ms, about 5 s. A drawable still missing after that comes back
        // null and fails the caller's assertNotNull.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    @Test
    public void tappingSavedFrameOpensItInViewImage() throws Exception {
        saveJpeg("NewYear_1.jpeg");
        saveGif(new File(framesDir(), "NewYear_2.gif"));
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        clickGridCell(activity, 1);

        Intent started = nextStarted(activity);
        assertStarts(ViewImage.class, started);
        assertEquals(1, started.getIntExtra("position", -1));
        // Reads the second file from the listing, whichever of the two it is, instead of assuming
        // the JPEG comes first.
        String path = framesDir().listFiles()[1].getAbsolutePath();
        assertEquals(path, started.getStringExtra("filepath"));
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, started).setup().get();
        assertNotNull(awaitDrawable((ImageView) viewer.findViewById(R.id.image_view)));
    }

    @Test
    public void deleteKeepsTheFileOnNoAndRemovesItOnYes() throws Exception {
        File jpeg = saveJpeg("NewYear_1.jpeg");
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        // The first pass answers No: the file stays, the dialog closes and nothing starts. The
        // second pass answers Yes, which deletes the file and restarts ViewActivity.
        gridCell(activity, 0).findViewById(R.id.deletebutton).performClick();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(jpeg.exists());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        gridCell(activity, 0).findViewById(R.id.deletebutton).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(jpeg.exists());
        assertStarts(ViewActivity.class, nextStarted(activity));
    }

    @Test
    public void setOnJpegConfirmedSetsWallpaper() throws Exception {
        saveJpeg("NewYear_1.jpeg");
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        gridCell(activity, 0).findViewById(R.id.setbutton).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        // The system wallpaper keeps the JPEG's 30x20 size.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(JPEG_WIDTH, wallpaper.getWidth());
        assertEquals(JPEG_HEIGHT, wallpaper.getHeight());
    }

    @Test
    public void setOnGifPicksItForTheLiveWallpaper() throws Exception {
        saveJpeg("NewYear_1.jpeg");
        File gif = saveGif(new File(framesDir(), "NewYear_2.gif"));
        // The JPEG's presence shifts the GIF's listing position, so the GIF's real index is used
        // for both the click and the clickpos check.
        int position = gridPosition(gif);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        gridCell(activity, position).findViewById(R.id.setbutton).performClick();

        assertEquals(position, app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("clickpos", -1));
        Intent picker = nextStarted(activity);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(GifPaperService_new.class.getName(), wallpaper.getClassName());

        // The engine decodes the picked GIF (the JPEG beside it would not decode) and loops its
        // two frames only while visible.
        GifPaperService_new service = Robolectric.setupService(GifPaperService_new.class);
        // The engine's constructor reads clickpos from MyPref, the value the set button just
        // stored.
        GifPaperService_new.GifEngine engine = (GifPaperService_new.GifEngine) service.onCreateEngine();
        assertNotNull(engine.decoder);
        assertEquals(GIF_WIDTH, engine.decoder.getWidth());
        assertEquals(GIF_HEIGHT, engine.decoder.getHeight());
        assertEquals(2, engine.decoder.getFrameCount());
        // Becoming visible draws at once, and that draw advances the decoder to frame 0.
        engine.onVisibilityChanged(true);
        assertEquals(0, engine.decoder.getCurrentFrameIndex());
        // The encoder wrote a delay of 10 hundredths, and getNextDelay reports it as 100 ms, so
        // idling 100 ms runs the next draw and reaches frame 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, engine.decoder.getCurrentFrameIndex());
        // Hiding removes the pending draw and stops posting new ones, so a further second of
        // idling leaves the index at 1.
        engine.onVisibilityChanged(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, engine.decoder.getCurrentFrameIndex());
    }

    @Test
    public void shareSendsFileThroughFileProvider() throws Exception {
        File jpeg = saveJpeg("NewYear_1.jpeg");
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        gridCell(activity, 0).findViewById(R.id.sharebutton).performClick();

        // The share button starts a chooser that wraps an ACTION_SEND intent. Its stream is a
        // content URI from the app's provider authority, ending in the file's name.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.Solraria.Photo.Editor.Photo.Frames.provider", stream.getAuthority());
        assertEquals(jpeg.getName(), stream.getLastPathSegment());
    }

    @Test
    public void builtInGreetingOpensViewerWithItsDrawable() {
        // With the storage permission granted up front, the tap opens the viewer directly. The
        // next test leaves it ungranted to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FramesAct_Greeting activity = Robolectric.buildActivity(FramesAct_Greeting.class).setup().get();

        clickGridCell(activity, 0);

        Intent started = nextStarted(activity);
        assertStarts(GIF_ViewImage.class, started);
        assertEquals(0, started.getIntExtra("position", -1));
        assertEquals("null", started.getStringExtra("filepath"));
        GIF_ViewImage viewer = Robolectric.buildActivity(GIF_ViewImage.class, started).setup().get();
        Drawable shown = ((ImageView) viewer.findViewById(R.id.gif_image_view)).getDrawable();
        // Position 0 with path "null" selects GREETINGS[0] in GIF_ViewImage, so the drawable comes
        // from R.drawable.aa1.
        assertEquals(R.drawable.aa1, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void builtInGreetingAsksForStorageFirst() {
        FramesAct_Greeting activity = Robolectric.buildActivity(FramesAct_Greeting.class).setup().get();

        clickGridCell(activity, 0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(987, request.requestCode);
        // Robolectric starts its permission screen; the viewer waits for the result.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Replays a granted result under the request code 987 that was asked for. Only after this
        // does the viewer intent appear.
        activity.onRequestPermissionsResult(987, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = nextStarted(activity);
        assertStarts(GIF_ViewImage.class, started);
        assertEquals("null", started.getStringExtra("filepath"));
    }

    @Test
    public void storedGreetingOpensViewerWithItsFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file goes under the app's own Download folder. The test expects grid cell 5 to carry
        // this file's path.
        File gif = saveGif(new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + app.getPackageName() + "/Download/MNYPFG5.gif"));
        FramesAct_Greeting activity = Robolectric.buildActivity(FramesAct_Greeting.class).setup().get();

        // Position 5 lies outside the four built-in greetings, so the viewer loads the file
        // through Glide instead of a drawable.
        clickGridCell(activity, 5);

        Intent started = nextStarted(activity);
        assertStarts(GIF_ViewImage.class, started);
        assertEquals(5, started.getIntExtra("position", -1));
        assertEquals(gif.getPath(), started.getStringExtra("filepath"));
        GIF_ViewImage viewer = Robolectric.buildActivity(GIF_ViewImage.class, started).setup().get();
        assertNotNull(awaitDrawable((ImageView) viewer.findViewById(R.id.gif_image_view)));
    }

    @Test
    public void backFromGridOpensRateMeUntilRatedThenHome() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();

        // Not yet rated: back opens RateMe, clears canShowHome and finishes the grid.
        activity.onBackPressed();
        assertStarts(RateMe.class, nextStarted(activity));
        assertFalse(ViewActivity.canShowHome);
        assertTrue(activity.isFinishing());

        // Restores the flag by hand because the first activity cleared it. isRated is stored under
        // myPrefs, the same key HomeActivity reads.
        ViewActivity.canShowHome = true;
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("isRated", true).commit();
        ViewActivity rated = Robolectric.buildActivity(ViewActivity.class).setup().get();
        rated.onBackPressed();
        assertStarts(HomeActivity.class, nextStarted(rated));
        assertTrue(ViewActivity.canShowHome);
        assertTrue(rated.isFinishing());
    }

    @Test
    public void gridWithoutStorageIsEmptyAfterTheToast() {
        // Overrides the mounted state from mountStorage. The grid then shows the no-storage toast
        // and an adapter with 0 items.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
