/*
 * Checks how the editor's gallery button puts a photo into its one1 view, along both choices of
 * the dialog it shows. With the needed permission already granted a choice starts its intent at
 * once; without it the editor shows its own permission dialog, whose keep_going button makes the
 * runtime request, and the result handler then starts the picker. Picked and captured images are
 * real PNG files written by the test and delivered back through receiveResult, after which idling
 * the main looper lets the editor decode and show them. Pixel and size checks on the shown bitmap
 * prove the file's contents arrived unchanged.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Putting a photo into the editor through its gallery button: the gallery and camera choices and
 * the permission each one needs. Native graphics mode: real image files are written and decoded,
 * and MainActivity's JNI library can only be loaded into one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetProviderRoots() throws Exception {
        TestSupport.forgetProviderRoots();
    }

    @After
    public void clearPhoto() {
        // HomeActivity.selectedBitmap is static and outlives the activity, so it is cleared after
        // every test.
        HomeActivity.selectedBitmap = null;
    }

    private static MainActivity openEditor() {
        return TestSupport.openEditor(0, TestSupport.photo());
    }

    /** Clicks the gallery button and returns the choice dialog it shows. */
    private static Dialog openChoices(MainActivity editor) {
        editor.findViewById(R.id.gallerybtn).performClick();
        // The latest dialog is taken to be the choices dialog, so the gallery click must be the
        // last thing that showed one.
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        return choices;
    }

    /** Clicks allow on the permission dialog now showing and returns the request it makes. */
    private static ShadowActivity.PermissionsRequest allowOnPermissionDialog(MainActivity editor, Dialog choices) {
        Dialog permission = ShadowDialog.getLatestDialog();
        // A different dialog must now be latest, proving the choice opened the permission dialog
        // instead of acting at once.
        assertNotSame(choices, permission);
        assertTrue(permission.isShowing());
        // The runtime request is made only by this button; the choice alone requests nothing.
        permission.findViewById(R.id.keep_going).performClick();
        return shadowOf(editor).getLastRequestedPermission();
    }

    private static void assertPickerStarted(ShadowActivity.IntentForResult started) {
        // The gallery chooser uses request code 1, while the camera test expects 0.
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps the real GET_CONTENT intent in EXTRA_INTENT, so it is unwrapped before
        // its action and type are checked.
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    private static Bitmap shown(MainActivity editor) {
        // The cast fails if one1 holds anything but a BitmapDrawable, which also fails the test.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.one1)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryWithPermissionPicksImageIntoEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = openEditor();
        Dialog choices = openChoices(editor);

        choices.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertPickerStarted(started);
        assertFalse(choices.isShowing());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // 80 by 60 blue, then setPixels with stride 40 writes a 40 by 60 red block at the origin,
        // so pixel (10, 30) is red and (70, 30) blue; a mirrored or rotated decode changes at
        // least one of these checks.
        Bitmap image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        int[] redHalf = new int[40 * 60];
        Arrays.fill(redHalf, Color.RED);
        image.setPixels(redHalf, 0, 40, 0, 0, 40, 60);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG at any quality is lossless, so exact colour equality can be asserted after
            // decoding.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered against the started intent, so the editor receives it with request code 1 and
        // the file uri as data.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = shown(editor);
        assertEquals(80, shown.getWidth());
        assertEquals(60, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(10, 30));
        assertEquals(Color.BLUE, shown.getPixel(70, 30));
        assertEquals("Picture selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryWithoutPermissionAsksForStorageThenOpensPicker() {
        MainActivity editor = openEditor();
        Dialog choices = openChoices(editor);

        choices.findViewById(R.id.btn_gallery).performClick();
        // Without storage permission no picker starts straight away.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest request = allowOnPermissionDialog(editor, choices);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(654, request.requestCode);

        // Granted before the result arrives, so any permission check the handler repeats also
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertPickerStarted(shadowOf(editor).getNextStartedActivityForResult());
        assertFalse(choices.isShowing());
    }

    @Test
    public void cameraWithoutPermissionAsksForCamera() {
        MainActivity editor = openEditor();
        Dialog choices = openChoices(editor);

        choices.findViewById(R.id.btn_camera).performClick();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest request = allowOnPermissionDialog(editor, choices);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The camera choice asks only for CAMERA, under 321 rather than the storage code 654.
        assertEquals(321, request.requestCode);
    }

    @Test
    public void cameraWithPermissionTakesPhotoIntoEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A made-up camera activity so the capture intent resolves to a handler in the package
        // manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents started as activities only resolve to filters in the DEFAULT category.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        MainActivity editor = openEditor();
        Dialog choices = openChoices(editor);

        choices.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // A content uri under the app's provider authority rather than a file uri, so the camera
        // can write into the app's own folder.
        assertEquals("com.Solraria.Photo.Editor.Photo.Frames.provider", output.getAuthority());
        assertFalse(choices.isShowing());

        // The camera writes its photo where the uri points: the provider's "pictures" path is
        // the app's external Pictures folder.
        assertEquals("pictures", output.getPathSegments().get(0));
        File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The editor makes the target file before starting the camera, so it exists before any
        // photo is written.
        assertTrue(target.exists());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(target)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent: the shown photo can come only from the file written above.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = shown(editor);
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(30, 20));
        assertEquals("Picture selected", ShadowToast.getTextOfLatestToast());
    }
}
