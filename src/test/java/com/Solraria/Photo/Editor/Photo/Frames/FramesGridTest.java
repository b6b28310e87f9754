/*
 * Robolectric tests, in native graphics mode, for the frames grid screen and for the editor's
 * frames popup, so that PNG files and bitmaps hold real pixels. Each test first uses storedFrame
 * to write a small PNG into the app's external Download folder, so that a numbered frame can be
 * found on storage. The tests then click views and check either the Intent that was started or the
 * drawable shown in the editor's fg frame layer.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesGridTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank 30x40 ARGB PNG named MNYPF<n>.png under <external
     * storage>/Android/data/<package>/Download and returns the file, creating the folder first if
     * needed. The 30-pixel width is what the editor test later checks to tell this stored frame
     * apart from a resource drawable.
     */
    private File storedFrame(int n) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName() + "/Download");
        dir.mkdirs();
        File file = new File(dir, "MNYPF" + n + ".png");
        // Try-with-resources closes the stream, so the PNG is fully written before any activity
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Fires the grid's item-click listener for a position without needing a row view. It passes
     * the adapter's own id for that position, so the listener sees the same id a real tap would.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void gridOpensTheEditorOnBuiltInAndStoredFrames() throws Exception {
        storedFrame(12);
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        GridView grid = frames.findViewById(R.id.gridview);
        // The adapter's item ids are drawable resource ids, which is how the next two checks tell
        // which frame sits at positions 12 and 13.
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(R.drawable.m2, grid.getAdapter().getItemId(12));
        assertEquals(R.drawable.n1, grid.getAdapter().getItemId(13));

        // Clicking position 3 starts the editor right away, carrying the position in pos and
        // isFrames set to true.
        click(grid, 3);
        Intent editor = shadowOf(frames).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("pos", -1));
        assertTrue(editor.getBooleanExtra("isFrames", false));

        // Position 12 opens the editor because storedFrame(12) wrote its file. Each
        // getNextStartedActivity call removes that intent from the queue, so this read sees only
        // this click's intent.
        click(grid, 12);
        assertEquals(12, shadowOf(frames).getNextStartedActivity().getIntExtra("pos", -1));
        // No permission granted here: a missing frame asks for storage first.
        click(grid, 13);
        // The permission request shows up as a started activity whose action is the
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(frames).getNextStartedActivity().getAction());
    }

    @Test
    public void editorFramesPopupPutsBuiltInAndStoredFramesInTheFrameLayer() throws Exception {
        // The stored file is written before the editor opens. After thumb12 is clicked, the frame
        // layer later holds a bitmap 30 pixels wide.
        storedFrame(11);
        MainActivity editor = TestSupport.openEditor(12, TestSupport.photo());
        ImageView frame = editor.findViewById(R.id.fg);
        // Before any frame is picked, fg holds a BitmapDrawable with no bitmap. The cast fails if
        // fg holds any other drawable type.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());

        editor.findViewById(R.id.loadframes).performClick();
        ImageView thumb12 = editor.findViewById(R.id.image12);
        // getCreatedFromResId on the drawable's shadow gives the resource the drawable was loaded
        // from. This is how the thumbnail and the chosen frame are identified.
        assertEquals(R.drawable.l2, shadowOf(thumb12.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.image3).performClick();
        assertEquals(R.drawable.c, shadowOf(frame.getDrawable()).getCreatedFromResId());

        // The popup is opened a second time, and thumb12, found during the first opening, is the
        // view clicked.
        editor.findViewById(R.id.loadframes).performClick();
        thumb12.performClick();
        // A width of 30 matches storedFrame's bitmap, so the frame layer now shows the decoded
        // file rather than a resource.
        assertEquals(30, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        // openEditor set this static photo. It is cleared here so that later tests do not start
        // with it.
        HomeActivity.selectedBitmap = null;
    }
}
