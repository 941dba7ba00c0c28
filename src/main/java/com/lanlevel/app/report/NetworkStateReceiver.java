/*
 * Each connectivity broadcast reads the active network from the system connectivity service, turns
 * it into a connected flag and a Wi-Fi flag, and passes both to the one static listener set
 * through setListener. The listener is shared by every receiver instance, so broadcasts that
 * arrive before it is set are only logged.
 */
package com.lanlevel.app.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlevel.app.Logger;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    private static NetworkCacheBase listener = null;

    private boolean connected = false;
    private boolean wifi = false;

    Logger logger = null;

    public static void setListener(NetworkCacheBase callback) {
        listener = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger = new Logger("NetStateR");

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Checking connected first keeps a null network from being dereferenced, so no active
        // network gives false for both flags.
        wifi = connected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        if (listener != null) {
            listener.setConnectionState(connected, wifi);
        }

        logger.log("isConnected: " + connected + " isWifi: " + wifi);
    }
}
