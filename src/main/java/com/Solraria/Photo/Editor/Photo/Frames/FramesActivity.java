/*
 * Shows a grid of photo frames and opens MainActivity for the tapped one, passing its grid index
 * as "pos" and the flag "isFrames" set to true. Frames 0 to 7 open at once. Frames 8 to 17 open at
 * once only when FrameListAdapter's matching file already exists. Otherwise the screen checks the
 * connectivity flag taken in onCreate, then the storage permission (request code 654), and then
 * starts a DownloadTask. That task saves the image to the app's download folder and opens
 * MainActivity once the file is on disk. selectedPosition, frameFile, storageSubdir and
 * progressDialog are fields shared by the click handler, downloadFrame, the task's callbacks and
 * the permission result handler.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FramesActivity extends Activity {
    /**
     * Target file of the latest downloadFrame call, set before any bytes are written; showResult
     * tests whether it exists to decide between opening MainActivity and showing the failure
     * toast.
     */
    File frameFile;
    /**
     * Frame decoded from the saved PNG in showResult after a download leaves a file on disk.
     */
    Bitmap frameBitmap;
    /**
     * Created and shown in DownloadTask.onPreExecute and dismissed in showResult, so each task
     * replaces the dialog of the one before it.
     */
    ProgressDialog progressDialog;
    /**
     * Path under the external storage root where frames are saved; it is built in onCreate, so
     * downloadFrame and showResult depend on onCreate having run first.
     */
    String storageSubdir;
    /**
     * Private preferences file named "myPrefs", opened in onCreate.
     */
    SharedPreferences prefs;
    /**
     * Static, so every instance of this screen shares it; it is set only in onCreate from
     * checkNetwork and is not refreshed on each click, so a connection gained or lost after the
     * screen opens is not seen until onCreate runs again.
     */
    public static Boolean isConnected;
    /**
     * Grid index of the most recent click; openMainActivity reads it, and each new DownloadTask
     * copies it when constructed, including the one started after a permission grant.
     */
    int selectedPosition = 0;
    /**
     * Bundle rebuilt before each launch of MainActivity, holding "pos" and "isFrames".
     */
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.maingrid);
        // Done before the grid gets its listener, so isConnected is already set when the first
        // click is handled.
        isConnected = checkNetwork();

        // With a package name p, this gives "/Android/data/p/Download", which downloadFrame and
        // showResult append to Environment.getExternalStorageDirectory().
        storageSubdir = "/Android/data/" + getApplicationContext().getPackageName()+"/Download";
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        TextView headerTextView = new TextView(getApplicationContext());
        headerTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerTextView.setText("Choose Frames");
        headerTextView.setTextColor(Color.parseColor("#b24f9a"));
        headerTextView.setTextSize(25); // set the text size in sp
        headerTextView.setGravity(Gravity.CENTER); // set the gravity to center

        GridView gv = findViewById(R.id.gridview);
        // FrameListAdapter supplies the grid cells, and its static frameFile8 to frameFile17 are
        // the on-disk files checked in the click handler below.
        gv.setAdapter(new FrameListAdapter(this));

        // Records the position first, because openMainActivity and DownloadTask read
        // selectedPosition rather than the click arguments.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedPosition = position;
                // Positions 0 to 7 need no file check and open MainActivity with the tapped index
                // right away.
                if(position < 8){
                    Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                    extras = new Bundle();
                    extras.putInt("pos", position);
                    extras.putBoolean("isFrames", true);
                    myIntent.putExtras(extras);
                    startActivity(myIntent);
                }else{
                    // Frames from position 8 on are downloaded on first use
                    switch (position){
                        // For position 8, openMainActivity builds the same intent as the inline
                        // code of the later cases, using selectedPosition, which holds 8 here.
                        case 8:
                            if (FrameListAdapter.frameFile8.exists()){
                                openMainActivity();
                            }else {
                                // The checks run in this order: an existing file opens at once, no
                                // connection shows a toast, a missing permission asks for it, and
                                // only a granted permission starts the download now.
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {

                                        // The download does not start here; it resumes in
                                        // onRequestPermissionsResult under the same code 654 when
                                        // the user grants the permission.
                                        ActivityCompat.requestPermissions(FramesActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},654
                                                );
                                    }else {
                                        // The task copies selectedPosition (8 here) when it is
                                        // constructed, so the file it fetches matches this click.
                                        new DownloadTask().execute();
                                    }
                                }

                            }
                            break;
                        // Cases 9 to 17 repeat the case 8 flow with their own FrameListAdapter
                        // file, building the MainActivity intent inline.
                        case 9:
                            if (FrameListAdapter.frameFile9.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},654
                                                    );
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 10:
                            if (FrameListAdapter.frameFile10.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 11:
                            if (FrameListAdapter.frameFile11.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 12:
                            if (FrameListAdapter.frameFile12.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 13:
                            if (FrameListAdapter.frameFile13.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 14:
                            if (FrameListAdapter.frameFile14.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 15:
                            if (FrameListAdapter.frameFile15.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 16:
                            if (FrameListAdapter.frameFile16.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            break;
                        case 17:
                            if (FrameListAdapter.frameFile17.exists()){
                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                extras = new Bundle();
                                extras.putInt("pos", position);
                                extras.putBoolean("isFrames", true);
                                myIntent.putExtras(extras);
                                startActivity(myIntent);
                            }else {
                                if (!isConnected) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Connect to Internet",
                                            Toast.LENGTH_LONG).show();
                                }else {
                                    if (!isConnected) {
                                        Toast.makeText(getApplicationContext(),
                                                "Please Connect to Internet",
                                                Toast.LENGTH_LONG).show();
                                    }else {
                                        if (ContextCompat.checkSelfPermission(FramesActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            ActivityCompat.requestPermissions(FramesActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    ,654);
                                        }else {
                                            new DownloadTask().execute();
                                        }
                                    }
                                }

                            }
                            // The switch has no default branch, so a click on a position above 17
                            // does nothing.
                            break;
                    }
                }
            }
        });
    }
    /**
     * Relies on selectedPosition having been set by the click handler; for example, a click on 8
     * launches MainActivity with pos 8 and isFrames true.
     */
    public void openMainActivity(){
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        extras = new Bundle();
        extras.putInt("pos", selectedPosition);
        extras.putBoolean("isFrames", true);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }

    // Saves the image at sUrl as MNYPF<position>.png in the app's download folder, unless it is already there
    public void downloadFrame(String sUrl, int position){
        // Both streams start as null so the finally blocks can tell which ones were actually
        // opened and need closing.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        URL url = null;
        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If opening the remote stream fails, inputStream stays null; the folder is still created
        // below, but no file is written.
        try {
            inputStream = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            // mkdirs creates every missing folder in the chain, for example the root followed by
            // Android/data/<package>/Download.
            File file = new File(Environment.getExternalStorageDirectory()+storageSubdir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // This block only logs what mkdir returns; the folder itself is ensured by the mkdirs
            // call above.
            try{
                if(file.mkdir()){
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // Sets the shared field before writing, so showResult later checks this same path; for
            // position 12 the name is MNYPF12.png.
            frameFile = new File(externalStorageDirectory+storageSubdir+"/MNYPF"+position+".png");
            // A file that is already present is kept as it is and is never overwritten. Nothing is
            // written when the stream could not be opened.
            if (!frameFile.exists() && inputStream != null){
                try {
                    // The file is opened only after the existence check, so a frame saved on an
                    // earlier run is never truncated.
                    outputStream = new FileOutputStream(externalStorageDirectory+storageSubdir+"/MNYPF"+position+".png");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Becomes true only after the copy loop reaches end of stream, so any exception
                // before that marks the copy as unfinished.
                boolean complete = false;
                try {
                    int read = 0;
                    // The copy moves at most 1024 bytes per read, so a 3000-byte image takes three
                    // reads before read returns -1.
                    byte[] bytes = new byte[1024];

                    try {
                        // read returns -1 at end of stream, which ends the loop. A short read
                        // writes only the `read` bytes it filled, so the last partial buffer is
                        // copied exactly. A read or write error ends the copy.
                        while ((read = inputStream.read(bytes, 0, bytes.length)) >= 0) {
                            outputStream.write(bytes, 0, read);
                        }
                        complete = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // The inner finally closes the output file before the outer finally closes the
                    // input stream. An unfinished copy is deleted, so it is fetched again later.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!complete) {
                        frameFile.delete();
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true as soon as any network the system reports is in the CONNECTED state; a null
     * manager, a null list or an empty list gives false.
     */
    public boolean checkNetwork() {

        ConnectivityManager connec = (ConnectivityManager)getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connec != null) {

            NetworkInfo[] info = connec.getAllNetworkInfo();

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
    /**
     * Finishes this screen so that Back closes it directly.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * Fetches one frame on a worker thread with the AsyncTask lifecycle: onPreExecute shows the
     * dialog, doInBackground calls fetchFrame, and onPostExecute hands the result to showResult.
     */
    private class DownloadTask extends AsyncTask<String,Void,Bitmap> {
        // The clicked position when the task is made, so a later click does not change it
        final int position = selectedPosition;

        @Override
        protected Bitmap doInBackground(String... bitmaps) {
            return fetchFrame(bitmaps);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FramesActivity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        /**
         * Builds the remote name from the task's position, so position 12 fetches a file named
         * WFPF12.png and downloadFrame saves it locally as MNYPF12.png. Any exception is logged
         * and swallowed, and the method always returns null, so success is judged only by the file
         * on disk.
         */
        protected Bitmap fetchFrame(String... frames) {
            try {
                if(position != 1){
                    // This uses the static flag read in onCreate, not a fresh network check.
                    if (isConnected) {
                        downloadFrame("http://cdn.example/frames/WFPF" + position + ".png",position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Ignores its argument, which is always null here, and decides the outcome from frameFile
         * instead.
         */
        protected void showResult(Bitmap result) {

            // Skips the dismissal once the activity is destroyed, because the dialog's window
            // belongs to this activity.
            if(!isDestroyed())
            {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // A file left on disk after the download counts as success and opens MainActivity for
            // the task's position.
            if(frameFile.exists()){
                // Decodes from the path rebuilt from storageSubdir and position, which is the same
                // path downloadFrame wrote.
                frameBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+
                        storageSubdir+"/MNYPF"+position+".png");

                // Uses the task's own position rather than selectedPosition, so a click made
                // during the download cannot change which frame opens.
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                extras = new Bundle();
                extras.putInt("pos", position);
                extras.putBoolean("isFrames", true);
                myIntent.putExtras(extras);
                startActivity(myIntent);
            }else {
                // Shown whenever no file exists after the task, whether the device was offline,
                // the stream failed or the copy was deleted as unfinished.
                Toast.makeText(getApplicationContext(),
                        "Connect to internet & apply this theme",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 654:{
                // A grant starts the download for the position that was last clicked. If request is
                // cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                // Only one permission is ever requested under 654, so the first entry is its
                // result; a grant starts a task for whatever selectedPosition holds now.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    new DownloadTask().execute();
                }
                else {
                    // A denial shows a dialog whose positive button asks again through
                    // clickListener, which can repeat the prompt until the user grants it or
                    // cancels.
                    showPermissionDialog("Write external Storage permission must checked", clickListener);
                }
                break;
            }
        }
    }

    // Asks for the storage permission again when the positive button is pressed
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Both buttons share this listener, so Cancel just closes the dialog.
            if(which == DialogInterface.BUTTON_POSITIVE){
                ActivityCompat.requestPermissions(FramesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        654);
            }
        }
    };

    /**
     * Builds and shows a two-button alert; both buttons get the given listener, which tells them
     * apart by the button id it receives.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener){
        new AlertDialog.Builder(FramesActivity.this)
                .setMessage(message)
                .setPositiveButton("Go to setting", clickListener)
                .setNegativeButton("Cancel", clickListener)
                .create()
                .show();

    }
}
