/*
 * Reports whether the device has a connected active network, using a Context kept in a static
 * field that every getInstance call overwrites for all instances. It returns false when there is
 * no Context, no ConnectivityManager or no active network.
 */
package com.ixvora.ixvora.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IRConnectivityManager {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static IRConnectivityManager getInstance(final Context context) {
        IRConnectivityManager.context = context;
        return new IRConnectivityManager();
    }

    public boolean isOnline() {
        ConnectivityManager cm = null;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }
}
