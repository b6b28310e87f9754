package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's connectivity check, the same logic as FramesActivity.checkNetwork.
 */
public class NetworkChecker {

    /**
     * True as soon as any network reports CONNECTED; false without a connectivity service or
     * network list.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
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
}
