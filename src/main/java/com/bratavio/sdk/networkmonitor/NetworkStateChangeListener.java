/*
 * Receives connectivity callbacks for one network type label and turns them into start and stop
 * calls on NetworkMonitorController. Both static fields are shared by every listener instance, so
 * callbacks for different types see one common record of the last available type. onAvailable
 * starts the service only when that record changes, while onLost stops it when no network type can
 * be resolved and then stores the resolved type in the record.
 */
package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateChangeListener extends ConnectivityManager.NetworkCallback {

    private String networkType;
    private static volatile String prevAvailableType = "";
    private static volatile String prevLostType = "";

    public NetworkStateChangeListener(String networkType) {
        this.networkType = networkType;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkStateChangeListener:onAvailable:network type " + networkType+" available.Prev Available Network Type: "+prevAvailableType);
        }
        // A repeated onAvailable for the type already recorded does nothing, so onServiceStart
        // runs once per change of type.
        if (!networkType.equals(prevAvailableType)) {
            prevAvailableType = networkType;
            NetworkMonitorController.getInstance().onServiceStart();
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkStateChangeListener:onLost:network type " + networkType+" lost.Prev Lost Network Type:"+prevLostType);
        }
        // prevLostType is only written and logged here.
        prevLostType = networkType;
        // From here on, networkType means this local, which shadows the field and holds the type
        // resolved now.
        String networkType = NetworkUtil.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());
        if (networkType.equals("NETWORK_UNKNOWN")) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkStateChangeListener:onLost:found NETWORK_UNKNOWN so resetting");
            }
            networkType = "NETWORK_NOT_CONNECTED";
            NetworkMonitorController.getInstance().onServiceStop();
        }
        // Storing the resolved type lets a later onAvailable start the service again; after
        // NETWORK_NOT_CONNECTED is stored, any onAvailable differs and calls onServiceStart.
        if (!networkType.equals(prevAvailableType)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkStateChangeListener:onLost:notifying as type changed");
            }
            prevAvailableType = networkType;
        }
    }
}
