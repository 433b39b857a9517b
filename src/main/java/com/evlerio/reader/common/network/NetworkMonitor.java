/*
 * Answers network questions from the system ConnectivityManager, fetched through the app context
 * on each call. Each answer is read fresh, so two calls can disagree. The one shared instance
 * keeps no state of its own.
 */
package com.evlerio.reader.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.evlerio.reader.DkApp;

/**
 * The state of the device's network.
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) DkApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null capabilities read as not on Wi-Fi. A network that has Wi-Fi among other transports
        // still counts as Wi-Fi.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * True while the device has a network to use.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) DkApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This checks only that some network is the active one; what that network can reach is not
        // checked.
        return manager.getActiveNetwork() != null;
    }
}
