/*
 * Watches for changes in the simplified network type off the main thread and drives
 * NetworkMonitorController. On each change it refreshes the tracker, then calls onServiceStop when
 * the device is not connected and onServiceStart otherwise. Nothing happens until the controller
 * is initialised.
 */
package com.bratavio.sdk.networkmonitor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.net.NetworkUtil;

public class NetworkChangeService extends IntentService {
    /**
     * Shared by every intent this service handles, and volatile so each worker thread sees the
     * latest value; starting empty makes the first check after the process starts count as a
     * change.
     */
    private static volatile String lastNetworkType = "";

    // Must create a default constructor
    public NetworkChangeService() {
        // Used to name the worker thread, important only for debugging.
        super("ConnectivityIntentService");
    }

    public static void start(Context context) {
        Intent ci = new Intent(context, NetworkChangeService.class);
        context.startService(ci);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context appContext = getApplicationContext();
        checkNetworkChange(appContext);
    }

    private static void checkNetworkChange(Context context) {
        if(NetworkMonitorController.getInstance().isInitialized() == false) return;
        String currType = NetworkUtil.getSimplifiedNetworkType(context);
        // Unknown is treated as not connected, so moving between those two states is not reported
        // as a change.
        if("NETWORK_UNKNOWN".equalsIgnoreCase(currType)) { currType = "NETWORK_NOT_CONNECTED"; }

        if(currType.equalsIgnoreCase(lastNetworkType) == false) {
            lastNetworkType = currType;
            NetworkMonitorController.getInstance().refreshTracker();

            if(currType == null || "NETWORK_NOT_CONNECTED".equalsIgnoreCase(currType)) {
                NetworkMonitorController.getInstance().onServiceStop();
            }
            else {
                NetworkMonitorController.getInstance().onServiceStart();
            }
        }
    }
}
