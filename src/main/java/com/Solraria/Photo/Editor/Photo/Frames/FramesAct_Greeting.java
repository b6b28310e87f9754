/*
 * Lets the user pick a frame from a grid and opens it in GIF_ViewImage, passing the tapped
 * position and a file path. Taps on positions 0 to 3 only need storage write permission and pass
 * the path "null". Positions 4 to 7 use a GIF cached under the app's external Download folder, and
 * a background task downloads it first when it is missing. Permission requests use code 987 for a
 * direct open and 654 for a download, and onRequestPermissionsResult resumes whichever one was
 * waiting. The click handler stores the tap in selectedPosition before either path runs, and
 * downloadGif leaves its target in downloadedFile for the task's result step.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FramesAct_Greeting extends Activity {

    GridView gridView;
    GifFrameListAdapter adapter;
    File downloadedFile;
    public static int frameIndex;
    Bitmap previewBitmap;
    /**
     * Set in onCreate from isNetworkAvailable. The click handler and downloadFrame read this
     * stored value instead of checking the network again, and it is unboxed in those checks.
     */
    public static Boolean connected;
    /**
     * Created in onPreExecute and dismissed in showResult. Each new DownloadTask replaces the
     * reference, so only the latest dialog is dismissed through it.
     */
    ProgressDialog progressDialog;
    /**
     * Relative folder under the external storage root. It is joined to that root wherever a GIF
     * path is built, so every path built in this class points into the same folder.
     */
    String storageSubdir;
    /**
     * Last tapped grid position, 0 until the first tap. DownloadTask copies it when constructed,
     * and the 987 permission result reads it to know which frame to open.
     */
    int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maingrid);
        connected = isNetworkAvailable();
        // For an app package p this gives "/Android/data/p/Download". The file for position 5 then
        // becomes <external root>/Android/data/p/Download/MNYPFG5.gif.
        storageSubdir = File.separator+"Android/data/" + getApplicationContext().getPackageName()+ File.separator+"Download";
        TextView headertxt = new TextView(getApplicationContext());

        RelativeLayout.LayoutParams headerparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        headertxt.setLayoutParams(headerparams);

        headertxt.setText("Choose Frames");

        headertxt.setTextColor(Color.parseColor("#b24f9a"));
        headertxt.setTextSize(25);
        headertxt.setGravity(Gravity.CENTER);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new GifFrameListAdapter(this);
        gridView.setAdapter(adapter);


        // Starts the Mobile Ads SDK with the app id held in the string resources.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Stored before any permission request, because the permission callback receives
                // only a request code and reads the position from this field.
                selectedPosition = position;
                // Positions 0 to 3 open the viewer without any download, so they need only the
                // write permission.
                if (position < 4) {
                    if (ContextCompat.checkSelfPermission(FramesAct_Greeting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Code 987 makes onRequestPermissionsResult open the viewer directly once
                        // the permission is granted.
                        ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 987);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                        intent.putExtra("position", position);
                        // The literal text "null" is sent, not a null reference, for frames that
                        // have no downloaded file.
                        intent.putExtra("filepath", "null");
                        startActivity(intent);
                    }
                } else {

                    // The switch has no default, so a tap on position 8 or higher does nothing.
                    switch (position) {
                        case 4:
                            // If the cached file exists, it opens at once. Otherwise, when
                            // connected and permitted, it is downloaded; when offline, only a
                            // toast appears. Cases 5 to 7 repeat this with their own file.
                            if (GifFrameListAdapter.gifFile4.exists()) {
                                Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                                intent.putExtra("position", position);
                                // The name MNYPFG plus the position must match the file name that
                                // downloadGif writes, or an existing download would not be found.
                                intent.putExtra("filepath", Environment.getExternalStorageDirectory() +storageSubdir+ "/" +"MNYPFG4"+ ".gif");
                                startActivity(intent);
                            }
                            else
                            {
                                if (connected) {
                                    if (ContextCompat.checkSelfPermission(FramesAct_Greeting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        // Code 654 makes the permission result start a
                                        // DownloadTask, which then reads the position saved in
                                        // selectedPosition above.
                                        ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                    } else {
                                        // The task reads selectedPosition while it is being
                                        // constructed, so it keeps this tap even if another frame
                                        // is tapped during the download.
                                        new DownloadTask().execute();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case 5:
                            if (GifFrameListAdapter.gifFile5.exists()) {
                                Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                                intent.putExtra("position", position);
                                intent.putExtra("filepath", Environment.getExternalStorageDirectory() +storageSubdir+ "/" +"MNYPFG5"+ ".gif");
                                startActivity(intent);
                            }
                            else
                            {
                                if (connected) {
                                    if (ContextCompat.checkSelfPermission(FramesAct_Greeting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                    } else {
                                        new DownloadTask().execute();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                }

                            }


                            break;


                        case 6:
                            if (GifFrameListAdapter.gifFile6.exists()) {
                                Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                                intent.putExtra("position", position);
                                intent.putExtra("filepath", Environment.getExternalStorageDirectory() +storageSubdir+ "/" +"MNYPFG6"+ ".gif");
                                startActivity(intent);
                            }
                            else
                            {
                                if (connected) {
                                    if (ContextCompat.checkSelfPermission(FramesAct_Greeting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                    } else {
                                        new DownloadTask().execute();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                }

                            }


                            break;
                        case 7:
                            if (GifFrameListAdapter.gifFile7.exists()) {
                                Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                                intent.putExtra("position", position);
                                intent.putExtra("filepath", Environment.getExternalStorageDirectory() +storageSubdir+ "/" +"MNYPFG7"+ ".gif");
                                startActivity(intent);
                            }
                            else
                            {
                                if (connected) {
                                    if (ContextCompat.checkSelfPermission(FramesAct_Greeting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                    } else {
                                        new DownloadTask().execute();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                                }

                            }


                            break;

                    }
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the grid and sets the adapter again when the user comes back to this screen. A
        // file downloaded in the meantime is then reflected in the grid.
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    /**
     * The download uses the selectedPosition taken when the task is made, rather than its
     * parameters.
     */
    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Copied once, at construction, on the thread that creates the task. Later taps that
         * change selectedPosition do not affect a task that is already running.
         */
        final int position = selectedPosition;

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadFrame(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // download.
            progressDialog = new ProgressDialog(FramesAct_Greeting.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        protected Bitmap downloadFrame(String... paths) {
            // Position 1 never triggers a download. A network attempt is made only when the stored
            // connected flag is true.
            if (position!= 1) {
                try {
                    if (connected) {
                        downloadGif("https://frames.example/gif/WFPFG" + position + ".gif", position);
                    }
                } catch (Exception e) {
                    // The exception is only logged, so the task still reaches onPostExecute and
                    // the dialog is dismissed.
                    e.printStackTrace();
                }
            }
            // The bitmap result is not used for the download. showResult works from the files on
            // disk instead.
            return null;
        }

        protected void showResult(Bitmap result) {
            // Dismissing a dialog that belongs to a destroyed activity is skipped. The dialog is
            // also dismissed only if it is still showing.
            if ((!isDestroyed()) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The file exists either because it was just downloaded or because an earlier copy was
            // reused. An unfinished download was deleted by downloadGif, so it ends up here.
            if (downloadedFile.exists()) {
                String gifPath = Environment.getExternalStorageDirectory() +storageSubdir+ "/" +"MNYPFG"+position+ ".gif";
                // BitmapFactory decodes the GIF into one still bitmap. The result is kept in
                // previewBitmap, while the viewer receives the path.
                previewBitmap = BitmapFactory.decodeFile(gifPath);
                Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                intent.putExtra("position", position);
                intent.putExtra("filepath", gifPath);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Connect to internet & apply this theme", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Streams the GIF at address into <root><storageSubdir>/MNYPFG<position>.gif. It leaves an
     * existing file untouched. An IO failure is logged and leaves no file.
     */
    public void downloadGif(String address, int position) {
        URL url = null;
        try {
            // A malformed address is only logged, and url stays null for the openStream call that
            // follows.
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        InputStream is = null;
        try {
            is = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            OutputStream os = null;
            int j = 0;
            // mkdirs also creates any missing parent folders of the Download folder.
            File dir = new File(Environment.getExternalStorageDirectory() + storageSubdir);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            try {
                // mkdir returns true only if it creates the folder on this call. Here it decides
                // which message is printed.
                boolean success = dir.mkdir();
                if (success) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // Stored in the field so that showResult can check afterwards whether a copy is on
            // disk.
            downloadedFile = new File(SDCardRoot + storageSubdir + "/" + "MNYPFG"+position + ".gif");
            // Only downloads when no copy exists and the stream is open. An existing file is reused
            // as it is; an unfinished download is deleted below, so none is left partly written.
            if (!downloadedFile.exists() && is != null) {
                try {

                    // FileOutputStream creates the file. If opening fails, os stays null, the
                    // write below throws, and the file is not marked complete.
                    os = new FileOutputStream(new File(SDCardRoot + storageSubdir + "/" + "MNYPFG"+position + ".gif"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                boolean complete = false;
                try {
                    // A 1024-byte buffer, so a 3000-byte GIF is copied in reads of 1024, 1024 and
                    // 952 bytes, subject to what each read returns.
                    byte[] b = new byte[1024];
                    try {
                        // read returns -1 at end of stream. Each chunk of up to 1024 bytes is
                        // written as it arrives, and a failed read or write ends the loop.
                        while ((j = is.read(b, 0, b.length)) >= 0) {
                            os.write(b, 0, j);
                        }
                        // Reached only after read returns -1. Any earlier failure leaves complete
                        // false, so the finally block deletes the file.
                        complete = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Closes the output even if reading failed, so the file handle is released,
                    // and deletes an unfinished file, so it is downloaded again later.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!complete) {
                        downloadedFile.delete();
                    }

                }
            }
        } finally {
            // Placed in the outer finally so the network stream is closed on every path, including
            // when the file already existed and nothing was read.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            // Returns true as soon as any reported network is CONNECTED. It returns false when
            // there is no manager, no list, or no connected entry.
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and returns to whatever activity is below it.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only codes 654 and 987 are handled. An empty grantResults array, which a cancelled
        // request produces, falls through with no action.
        switch (requestCode) {
            case 654: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The new task captures the current selectedPosition, which the click that
                        // requested code 654 set.
                        new DownloadTask().execute();

                    } else {
                        // The dialog's positive button asks for the permission again with the same
                        // code. Cancel just closes it, because the listener ignores other buttons.
                        showPermissionDialog("Write external Storage permission must checked", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
                                }
                            }
                        });

                    }
                }
                break;
            }
            case 987: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Opens the frame saved in selectedPosition, as the click handler would
                        // have done had the permission already been granted.
                        Intent intent = new Intent(getApplicationContext(), GIF_ViewImage.class);
                        intent.putExtra("position", selectedPosition);
                        intent.putExtra("filepath", "null");
                        startActivity(intent);
                    } else {
                        showPermissionDialog("Write external Storage permission must checked", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(FramesAct_Greeting.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 987);
                                }
                            }
                        });
                    }
                }
                break;
            }

        }
    }

    /**
     * The same listener is attached to both buttons, so each caller tells them apart through the
     * which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Go to setting", listener).setNegativeButton("Cancel", listener)
                .create()
                .show();
    }
}
