/*
 * Reports whether the device has a connected active network, using the application context's
 * ConnectivityManager.
 */
package com.prideren.app.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prideren.app.PrideRenApplication;

/**
 * Class to provide a network related utilities
 */
public abstract class NetworkUtils {

    /**
     * Returns null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PrideRenApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Convenience method to access the network connectivity.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Both a missing network and one that exists but is not connected give false.
        return (networkInfo != null && networkInfo.isConnected());
    }

}
