/*
 * Exercises the editor's effects panel, sticker dialog, text dialog, touch gestures on the photo,
 * the back key and the no-photo case, each by clicking the real views of a MainActivity opened
 * through TestSupport. Results are read back from the views themselves: pixel arrays from bitmaps
 * and drawables, StickerView children of the rl FrameLayout, and the photo view's image matrix.
 * Clicks whose effect is posted are followed by idle() before asserting, and the shared static
 * photo is cleared after each test.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's tools driven through MainActivity as FramesActivity opens it. Every test runs in
 * native graphics mode: the filter library is a JNI library that can be loaded into one sandbox
 * only, and the pixel checks need real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    @After
    public void clearPhoto() {
        HomeActivity.selectedBitmap = null;
    }

    private static MainActivity openEditor(Bitmap photo) {
        return TestSupport.openEditor(0, photo);
    }

    private static Bitmap photo() {
        return TestSupport.photo();
    }

    private static void idle() {
        // Runs all work posted to the main thread, used after clicks whose effect is posted rather
        // than immediate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width packs rows back to back, so pixel (x, y) lands at index y *
        // width + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Draws the drawable at a fixed size, so two drawables of the same resource compare equal.
     */
    private static int[] pixelsOf(Drawable drawable) {
        // Always 48 by 48, so every array holds 2304 pixels whatever the drawable's own size.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return pixelsOf(bitmap);
    }

    private static List<StickerView> stickersIn(ViewGroup group) {
        List<StickerView> stickers = new ArrayList<>();
        // Only direct children are counted; a StickerView nested deeper would be missed.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) group.getChildAt(i));
            }
        }
        return stickers;
    }

    private static float[] matrixValues(ImageView image) {
        float[] values = new float[9];
        // Nine values in row-major order, indexed by the Matrix constants such as MSCALE_X and
        // MTRANS_X.
        image.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * A two-pointer event with pointer ids 0 and 1.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal to the pointer index, so a later move event pairs its coordinates with the
            // same fingers as the pointer-down.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, then meta state 0, button state 0, x and y precision 1, device id 0, edge
        // flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void effectsListOneItemPerFilterAndTapFiltersThePhoto() {
        Bitmap photo = photo();
        MainActivity activity = openEditor(photo);

        activity.findViewById(R.id.loadeffects).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<Filter> filters = FilterPack.getFilterPack(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list must hold exactly one item for each filter in the pack.
        assertEquals(filters.size(), list.getAdapter().getItemCount());

        // The second filter's cell; the holder exists only because the list has already been laid
        // out.
        list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.filter_thumbnail).performClick();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.one1)).getDrawable()).getBitmap();
        // Applied to a mutable copy, so photo itself stays unfiltered for the check below.
        Bitmap expected = filters.get(1).processFilter(photo.copy(Bitmap.Config.ARGB_8888, true));
        // Rules out a filter that leaves this pixel unchanged, which would let the full comparison
        // pass without any filtering.
        assertNotEquals(photo.getPixel(10, 10), shown.getPixel(10, 10));
        assertArrayEquals(pixelsOf(expected), pixelsOf(shown));
    }

    @Test
    public void stickerGridTapAddsThatStickerAndClosesDialog() {
        MainActivity activity = openEditor(photo());

        activity.findViewById(R.id.stickerbtn).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        RecyclerView grid = dialog.findViewById(R.id.stickers_recycler_view);
        ImageView cell = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_image);
        // Drawn at the fixed size, so the cell and the sticker's image compare equal even when
        // their views differ in size.
        int[] cellPixels = pixelsOf(cell.getDrawable());
        cell.performClick();

        List<StickerView> stickers = stickersIn((FrameLayout) activity.findViewById(R.id.rl));
        assertEquals(1, stickers.size());
        assertFalse(dialog.isShowing());
        boolean showsCellImage = false;
        StickerView sticker = stickers.get(0);
        for (int i = 0; i < sticker.getChildCount(); i++) {
            View child = sticker.getChildAt(i);
            // A StickerView holds several children; only visible ImageViews with a drawable are
            // compared, and one match is enough.
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && ((ImageView) child).getDrawable() != null) {
                showsCellImage |= Arrays.equals(cellPixels, pixelsOf(((ImageView) child).getDrawable()));
            }
        }
        assertTrue(showsCellImage);
    }

    @Test
    public void textDialogAddPutsTextStickerOnPhoto() {
        MainActivity activity = openEditor(photo());

        activity.findViewById(R.id.textbtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText itself, hence the direct cast.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Happy New Year");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        List<StickerView> stickers = stickersIn((FrameLayout) activity.findViewById(R.id.rl));
        assertEquals(1, stickers.size());
        ArrayList<View> found = new ArrayList<>();
        stickers.get(0).findViewsWithText(found, "Happy New Year", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view inside the sticker shows the entered text.
        assertEquals(1, found.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneFingerDragMovesPhoto() {
        MainActivity activity = openEditor(photo());
        ImageView image = activity.findViewById(R.id.one1);

        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Down at (100, 100), move to (130, 90): the change of +30 and -10 becomes the
        // translation, and scale stays 1.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, 130, 90, 0));

        float[] values = matrixValues(image);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, values[Matrix.MTRANS_Y], 0.01f);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void twoFingerPinchScalesPhoto() {
        MainActivity activity = openEditor(photo());
        ImageView image = activity.findViewById(R.id.one1);

        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // POINTER_DOWN with pointer index 1 shifted into the index bits, marking the second finger
        // as the one that went down.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers spread from 100 px to 200 px apart on one line, so the photo doubles in
        // size about their midpoint (150, 100) without turning.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));

        float[] values = matrixValues(image);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
        // A scale of 2 about (150, 100) from an identity start gives a translation of 150 - 2 *
        // 150 = -150 and 100 - 2 * 100 = -100.
        assertEquals(-150f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-100f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void backClosesOpenPanelFirstThenFinishes() {
        MainActivity activity = openEditor(photo());
        activity.findViewById(R.id.loadeffects).performClick();
        idle();
        View list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The first back press only hides the open panel and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolWithoutPhotoAsksForOne() {
        // A null photo makes the tools refuse to open.
        MainActivity activity = openEditor(null);

        activity.findViewById(R.id.loadeffects).performClick();
        idle();

        assertEquals("Please Select Image", ShadowToast.getTextOfLatestToast());
        // The effects panel stays hidden, so the refusal happens before the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }
}
