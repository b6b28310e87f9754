/*
 * Drives each of the app's download paths against a local FrameServer and checks the saved bytes,
 * the activity started and any toast or dialog shown. Each test builds a fresh activity, taps a
 * grid cell or an editor button, then idles the main looper before asserting. setUp and tearDown
 * bracket every test: a new server and an inline executor before, and after, the server stopped
 * and HomeActivity.selectedBitmap cleared so nothing carries into the next test. The failure tests
 * reuse one activity across several taps to prove a failed download can be retried.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The three downloads (frames from FramesActivity and from the editor's frame popup, greeting GIFs
 * from FramesAct_Greeting) against FrameServer, which stands in for the frame servers on
 * 127.0.0.1 through the test hosts file. AsyncTasks run their background work inline at execute,
 * and idling the main looper runs onPostExecute. Native graphics mode, as in EditorToolsTest, so
 * both classes share the sandbox that loads MainActivity's native library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {
    /**
     * Some tests replace this field with a restarted server, so tearDown stops whichever instance
     * is current; frame(n) and gif(n) give the exact bytes a finished download must match.
     */
    private FrameServer server;

    // Started per test, after the sandbox has put Conscrypt first among the security providers, so
    // the HTTPS side uses Conscrypt too. A server made in @BeforeClass gets the JDK's TLS, whose
    // classes then fail to initialise under Conscrypt and every HTTPS connection is reset.
    @Before
    public void setUp() throws Exception {
        server = FrameServer.start();
        // Without this override, paused-looper AsyncTasks hand their background work to another
        // thread, which could still be writing when the test asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        // A static shared across activities and test classes in the sandbox; clearing it keeps one
        // test's photo from being seen by the next.
        HomeActivity.selectedBitmap = null;
    }

    private static void grantStorage() {
        // Granted on the application, so activities built afterwards see it; the denial test
        // leaves this out to reach the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Where the app keeps downloaded frames and GIFs
    private static File downloaded(String name) {
        // Built by string concatenation, e.g. downloaded("MNYPF9.png") is the external storage
        // root followed by /Android/data/<package>/Download/MNYPF9.png.
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/Download/" + name);
    }

    private static void setNetworks(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo the manager reports is set, so whichever network the app inspects
        // reads the same state.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(state);
        }
    }

    private static void clickGridCell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // performItemClick needs a cell view; getView with a null convertView builds one without
        // any layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
    }

    @Test(timeout = 120_000)
    public void framesActivityDownloadsFrameAndOpensEditor() throws Exception {
        grantStorage();
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();
        assertFalse(downloaded("MNYPF9.png").exists());

        // Position 9 must produce the file MNYPF9.png and a pos extra of 9, so grid index, file
        // name and extra all carry the same number.
        clickGridCell(activity, 9);
        shadowOf(getMainLooper()).idle();

        // A byte-for-byte comparison, so a truncated or altered write fails here rather than
        // passing on existence alone.
        assertArrayEquals(server.frame(9), Files.readAllBytes(downloaded("MNYPF9.png").toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("pos", -1));
        assertTrue(started.getBooleanExtra("isFrames", false));
    }

    @Test(timeout = 120_000)
    public void framesActivityOfflineShowsToastAndDownloadsNothing() {
        grantStorage();
        // Before the activity exists, since it samples connectivity in onCreate
        setNetworks(NetworkInfo.State.DISCONNECTED);
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        clickGridCell(activity, 9);
        shadowOf(getMainLooper()).idle();

        // The offline path ends before any request: a toast, no file and no started activity.
        assertEquals("Please Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded("MNYPF9.png").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test(timeout = 120_000)
    public void framesActivityPermissionDeniedShowsDialog() {
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        clickGridCell(activity, 9);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code is passed back in the results below, so the activity's handler matches it
        // to this request.
        assertEquals(654, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(654, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Write external Storage permission must checked", shadowOf(dialog).getMessage().toString());
        assertFalse(downloaded("MNYPF9.png").exists());

        // An interrupted request brings no results, and is no denial
        activity.onRequestPermissionsResult(654, new String[0], new int[0]);
        // Still the dialog from the denial, showing that the empty result opened no second dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    // A failed download leaves no file, opens nothing, says so, and is tried again on the next tap
    private void assertFailedDownload(Activity activity, int position, String name) {
        clickGridCell(activity, position);
        shadowOf(getMainLooper()).idle();
        assertFalse(downloaded(name).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This text differs from the offline toast, so these checks also confirm the failure came
        // from the download and not from the connectivity check.
        assertEquals("Connect to internet & apply this theme", ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 120_000)
    public void downloadsThatBreakOffLeaveNoFileAndAreFetchedAgain() throws Exception {
        grantStorage();
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        FramesAct_Greeting greetings = Robolectric.buildActivity(FramesAct_Greeting.class).setup().get();

        // With responses broken off mid-transfer, neither the frame nor the GIF may leave a
        // partial file behind.
        server.cutShort();
        assertFailedDownload(frames, 9, "MNYPF9.png");
        assertFailedDownload(greetings, 5, "MNYPFG5.gif");

        // With the server gone the connection itself fails, a second failure mode that must end
        // the same way.
        server.stop();
        assertFailedDownload(frames, 9, "MNYPF9.png");
        assertFailedDownload(greetings, 5, "MNYPFG5.gif");

        // A fresh server but the same activities: this tap must succeed, so the two earlier
        // failures left nothing that blocks a retry.
        server = FrameServer.start();
        clickGridCell(frames, 9);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(server.frame(9), Files.readAllBytes(downloaded("MNYPF9.png").toPath()));
        assertEquals(9, shadowOf(frames).getNextStartedActivity().getIntExtra("pos", -1));
    }

    @Test(timeout = 120_000)
    public void editorDownloadsFrameIntoFrameLayer() throws Exception {
        // No storage grant here, yet the editor's frame download must still save the file.
        MainActivity activity = TestSupport.openEditor(0, TestSupport.photo());

        activity.findViewById(R.id.loadframes).performClick();
        // The popup cell image12 fetches frame 11 and MNYPF11.png, so the view id and frame index
        // differ by one.
        activity.findViewById(R.id.image12).performClick();
        shadowOf(getMainLooper()).idle();

        assertArrayEquals(server.frame(11), Files.readAllBytes(downloaded("MNYPF11.png").toPath()));
        Drawable shown = ((ImageView) activity.findViewById(R.id.fg)).getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap frame = ((BitmapDrawable) shown).getBitmap();
        // Matching the server's frame size shows the fg layer holds the decoded download rather
        // than some other bitmap.
        assertEquals(FrameServer.FRAME_WIDTH, frame.getWidth());
        assertEquals(FrameServer.FRAME_HEIGHT, frame.getHeight());
    }

    @Test(timeout = 120_000)
    public void editorKeepsItsFrameWhenTheDownloadFailsAndFetchesItLater() throws Exception {
        MainActivity activity = TestSupport.openEditor(0, TestSupport.photo());
        ImageView frameLayer = activity.findViewById(R.id.fg);
        // Kept by reference so the offline tap can be shown to leave the layer's drawable
        // untouched.
        Drawable before = frameLayer.getDrawable();
        activity.findViewById(R.id.loadframes).performClick();

        // The network drops after the frames button
        setNetworks(NetworkInfo.State.DISCONNECTED);
        activity.findViewById(R.id.image12).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(before, frameLayer.getDrawable());

        setNetworks(NetworkInfo.State.CONNECTED);
        // Network back but responses cut short: the tap must leave no partial MNYPF11.png.
        server.cutShort();
        activity.findViewById(R.id.image12).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(downloaded("MNYPF11.png").exists());

        server.stop();
        // Restarted so the third tap on the same popup succeeds and the saved file matches frame
        // 11 exactly.
        server = FrameServer.start();
        activity.findViewById(R.id.image12).performClick();
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(server.frame(11), Files.readAllBytes(downloaded("MNYPF11.png").toPath()));
    }

    @Test(timeout = 120_000)
    public void greetingDownloadsGifAndOpensViewer() throws Exception {
        grantStorage();
        FramesAct_Greeting activity = Robolectric.buildActivity(FramesAct_Greeting.class).setup().get();
        File gif = downloaded("MNYPFG5.gif");
        assertFalse(gif.exists());

        // Position 5 must save MNYPFG5.gif and hand the viewer both the same index as position and
        // the file's path as filepath.
        clickGridCell(activity, 5);
        shadowOf(getMainLooper()).idle();

        assertArrayEquals(server.gif(5), Files.readAllBytes(gif.toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIF_ViewImage.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("position", -1));
        assertEquals(gif.getPath(), started.getStringExtra("filepath"));
    }
}
