/*
 * Maps the active network connection to NONE, WIFI or MOBILE.
 */
package com.ralvavia.lookmovieenglish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** What kind of network the device is on. */
public final class NetworkUtils {
    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    private NetworkUtils() {
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network or an unconnected one all count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected network type other than Wi-Fi is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
