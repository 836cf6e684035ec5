/*
 * Reads the active network through ConnectivityManager, and every query goes through activeInfo.
 * activeInfo returns null for a null context, a missing service or a SecurityException, such as
 * when ACCESS_NETWORK_STATE is not held, and each query then reports no network. The boolean
 * checks differ only in whether connecting counts and whether the type must be wifi. getNetType
 * maps type and mobile subtype onto the NET_ codes.
 */
package cn.com.teldadex.voice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state through ConnectivityManager. A null context or a missing service counts as no
 * network.
 */
public class NetworkUtil {

    /**
     * Codes returned by getNetType; the order of checks there decides which code wins.
     */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_5G = 5;
    public static final int NET_MOBILE_OTHER = 6;
    /** Wired or any other non-mobile link; the analytics log reports it as 1 like wifi. */
    public static final int NET_ETHERNET = 7;

    private NetworkUtil() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) return null;
        // The application context is used so the lookup does not depend on the caller's lifetime.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** True when there is an active network that is connected or connecting. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Counts a network still connecting, so during a handshake this is true while isConnected
        // is false.
        return info != null && info.isConnectedOrConnecting();
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active, connected network is wifi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * One of NET_NONE, NET_WIFI, NET_2G, NET_3G, NET_4G, NET_5G, NET_MOBILE_OTHER, NET_ETHERNET.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        // Connecting alone is not enough here: only a connected network gets a type.
        if (info == null || !info.isConnected()) return NET_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NET_WIFI;
        // Any connected type other than wifi and mobile (ethernet, bluetooth, VPN and the like)
        // lands here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NET_ETHERNET;
        // Maps the mobile subtype to a generation; for example HSPAP gives NET_3G, and
        // NETWORK_TYPE_UNKNOWN falls to NET_MOBILE_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            default:
                return NET_MOBILE_OTHER;
        }
    }
}
