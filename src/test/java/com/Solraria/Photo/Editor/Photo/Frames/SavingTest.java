/*
 * Each test opens the editor on frame 0 with TestSupport's one-colour photo and presses the save
 * button. It then checks the files under <external storage>/NewYear_Frames and the SaveActivity
 * intent, whose ss extra carries the saved path. Before each test the FileProvider root cache is
 * cleared, and after each test the static HomeActivity.selectedBitmap that openEditor sets is
 * cleared. Where a save goes through an AsyncTask, the test either pumps the main looper in a
 * bounded loop or runs paused AsyncTasks inline through
 * ShadowPausedAsyncTask.overrideExecutor(Runnable::run).
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Saving from the editor (still JPEG and animated GIF) and the save screen it opens. Native
 * graphics mode: the saves draw the real layout and compress real pixels, and MainActivity's
 * JNI library can only be loaded into one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingTest {

    /**
     * The test application; its shadow grants the storage permission in tests that save directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The share test queries the provider for the saved file, which fails if roots cached in an
     * earlier test's storage folders are still held.
     */
    @Before
    public void forgetProviderRoots() throws Exception {
        TestSupport.forgetProviderRoots();
    }

    /**
     * openEditor puts the photo in a static, so it is cleared after every test, including ones
     * that fail partway.
     */
    @After
    public void clearPhoto() {
        HomeActivity.selectedBitmap = null;
    }

    private static MainActivity openEditor() {
        return TestSupport.openEditor(0, TestSupport.photo());
    }

    /**
     * The folder the editor saves into, directly under external storage.
     */
    private static File saveDir() {
        return new File(Environment.getExternalStorageDirectory() + "/NewYear_Frames/");
    }

    /**
     * listFiles returns null when the folder is missing or is a plain file. That case is turned
     * into an empty array, so the counts read 0 instead of throwing.
     */
    private static File[] savedFiles(String suffix) {
        File[] files = saveDir().listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /** Checks the editor opened SaveActivity and returns the path it was handed. */
    private static String savePathStarted(MainActivity editor) {
        // Removes the intent it reads from the queue, so each started activity can be checked only
        // once.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("ss");
    }

    /**
     * Runs main-looper tasks that are due now, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWithPermissionWritesLayoutJpegAndOpensSaveScreen() throws Exception {
        // Granting the permission before the click lets the save run at once, with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();
        View layout = editor.findViewById(R.id.rl);

        // The JPEG is expected to exist right after the click, with no looper pumping in between.
        editor.findViewById(R.id.savebtn).performClick();

        File[] jpegs = savedFiles(".jpeg");
        assertEquals(1, jpegs.length);
        assertEquals(jpegs[0].getPath(), savePathStarted(editor));
        BufferedImage saved = ImageIO.read(jpegs[0]);
        // The saved image has the same size as the rl layout, so the save renders that view rather
        // than the photo alone.
        assertEquals(layout.getWidth(), saved.getWidth());
        assertEquals(layout.getHeight(), saved.getHeight());
        // A successful save clears the shared photo.
        assertNull(HomeActivity.selectedBitmap);
    }

    @Test
    public void saveWithoutPermissionAsksThenSavesOnceGranted() {
        // No permission is granted, so the click shows an explanation dialog instead of saving.
        MainActivity editor = openEditor();

        editor.findViewById(R.id.savebtn).performClick();

        assertEquals(0, savedFiles(".jpeg").length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // keep_going asks for the permission under request code 987, which the result handler
        // below is given again.
        dialog.findViewById(R.id.keep_going).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(987, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result by itself, so the test calls the
        // handler with a granted result. That call finishes the save that was waiting.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        File[] jpegs = savedFiles(".jpeg");
        assertEquals(1, jpegs.length);
        assertEquals(jpegs[0].getPath(), savePathStarted(editor));
    }

    @Test
    public void pickedGifSavesAnimatedGifOfLayoutAndOpensSaveScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();
        View layout = editor.findViewById(R.id.rl);

        // The gif button shows the overlay picker, and the star then picks an overlay.
        editor.findViewById(R.id.gif).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gif_view).getVisibility());
        editor.findViewById(R.id.iv_gif_star).performClick();
        // The fourth capture fails once; the run starts again, so the GIF still has all its frames
        ReflectionHelpers.setField(editor, "gifFrames", new ArrayList<Bitmap>() {
            // adds is never reset, so only the fourth call to add throws. The save must complete
            // even so.
            int adds;

            @Override
            public boolean add(Bitmap frame) {
                if (++adds == 4) {
                    throw new IllegalStateException("capture failed");
                }
                return super.add(frame);
            }
        });
        editor.findViewById(R.id.savebtn).performClick();
        // The capture runs on the task's own thread while time passes on the main looper, as
        // on a device, so the GIF overlay plays between the captures.
        for (int i = 0; i < 400 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }

        // Only the GIF is written when an overlay is picked, with no JPEG beside it.
        assertEquals(0, savedFiles(".jpeg").length);
        File[] gifs = savedFiles(".gif");
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName().startsWith("gif_"));
        assertEquals(gifs[0].getPath(), savePathStarted(editor));
        // The editor finishes itself after handing the GIF to the save screen.
        assertTrue(editor.isFinishing());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gifs[0])) {
            reader.setInput(in);
            // The star button carries tag 2, color_2, which the capture takes 8 frames of.
            assertEquals(8, reader.getNumImages(true));
            // The photo is a single colour, so a frame that differs from the first shows the
            // overlay changed between captures.
            int[] first = null;
            boolean overlayMoved = false;
            for (int i = 0; i < 8; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(layout.getWidth(), frame.getWidth());
                assertEquals(layout.getHeight(), frame.getHeight());
                int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
                if (first == null) {
                    first = pixels;
                }
                overlayMoved |= !Arrays.equals(first, pixels);
            }
            assertTrue(overlayMoved);
        }
    }

    @Test
    public void gifThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();
        // A plain file where the save folder goes
        assertTrue(saveDir().createNewFile());

        editor.findViewById(R.id.gif).performClick();
        editor.findViewById(R.id.iv_gif_star).performClick();
        // Runs the save's AsyncTask on the calling thread. The idle that follows then runs the
        // callbacks it posts, such as the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.findViewById(R.id.savebtn).performClick();
        idle();

        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // On failure nothing is started and the editor stays open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void removeGifClearsThePickSoSaveWritesJpeg() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();

        editor.findViewById(R.id.gif).performClick();
        editor.findViewById(R.id.iv_gif_star).performClick();
        // Removing the overlay after picking it sends the save back to the JPEG path.
        editor.findViewById(R.id.remove_gif).performClick();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.findViewById(R.id.savebtn).performClick();
        idle();

        assertEquals(0, savedFiles(".gif").length);
        assertEquals(1, savedFiles(".jpeg").length);
        assertTrue(savePathStarted(editor).endsWith(".jpeg"));
    }

    @Test
    public void saveScreenPreviewsSharesAndGoesHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();
        // Saves a JPEG first so the save screen has a real file to show and share.
        editor.findViewById(R.id.savebtn).performClick();
        Intent opened = shadowOf(editor).getNextStartedActivity();
        File saved = new File(opened.getStringExtra("ss"));

        // The save screen is built from the editor's own intent, so it reads the same ss path.
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, opened).setup().get();
        ImageView preview = screen.findViewById(R.id.image);
        // The preview appears only after a delay. The loop sleeps 20 ms and idles up to 100 times,
        // about 2 s, until a drawable is set.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(preview.getDrawable());

        screen.findViewById(R.id.share_new).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.Solraria.Photo.Editor.Photo.Frames.provider", stream.getAuthority());
        // Querying the content URI through FileProvider gives the file's display name and size.
        // This only works once forgetProviderRoots has dropped stale roots.
        try (Cursor shared = screen.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(saved.getName(), shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // The home button returns to HomeActivity.
        screen.findViewById(R.id.home_new).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
