/*
 * Reports network connectivity. getConnection returns the first qualifying network in this order:
 * Wi-Fi that is connected or connecting, then mobile, then the active network if it is available
 * and connected. It returns null when none qualifies or when ACCESS_NETWORK_STATE is not granted.
 * isConnectionFast classifies a returned NetworkInfo, and hasPermission is the check getConnection
 * runs first.
 */
package de.peltezo.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTester {

    public static NetworkInfo getConnection(Context context) {

        // ConnectivityManager needs this permission, so the method returns null before querying
        // it.
        if (!NetworkTester.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi and mobile also accept a connecting state. The active-network fallback below
        // requires a full connection.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return netInfo;
        }

        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return netInfo;
        }

        netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null) {
            return null;
        }

        if (netInfo.isAvailable() && netInfo.isConnected()) {
            return netInfo;
        }
        return null;
    }

    /**
     * info must not be null, so a null result from getConnection has to be checked before calling
     * this. Wi-Fi counts as fast and any type other than Wi-Fi or mobile counts as slow. Mobile is
     * slow only for CDMA, EDGE and GPRS.
     */
    public static boolean isConnectionFast(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                // all other mobile subtypes, including unknown ones, count as fast
                default:
                    return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Any exception from the package manager is treated as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            int result = context.getPackageManager().checkPermission(
                    permission, context.getPackageName());
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
