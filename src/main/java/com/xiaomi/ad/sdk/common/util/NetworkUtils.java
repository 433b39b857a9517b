/*
 * Reads the active network from ConnectivityManager and maps it to one of three AdNetType values:
 * none when absent or disconnected, Wi-Fi for TYPE_WIFI, mobile otherwise.
 */
package com.xiaomi.ad.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * The current network as an AdNetType value.
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return AdNetType.NETWORK_NONE.value();
        }
        // Any other connected type, such as Ethernet, also counts as mobile here.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? AdNetType.NETWORK_WIFI.value() : AdNetType.NETWORK_MOBILE.value();
    }

    public static boolean isWifiAccessible(Context context) {
        return getNetworkState(context) == AdNetType.NETWORK_WIFI.value();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which getNetworkState reports as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
