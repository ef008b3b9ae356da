/*
 * Reports connectivity from the ConnectivityManager's active network.
 */
package com.android.base.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.base.app.BaseApp;

public class NetworkUtils {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Null when there is no default network, which counts as not connected; a network that is
        // present but not yet connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
