/*
 * Reports connectivity changes as event 35 through ApplicationManager, carrying a network-type
 * string. The static lastAvailableType is shared by the cellular and Wi-Fi instances. An event is
 * posted only when the type to report differs from the last one posted by either instance.
 * onAvailable reports the instance's own type. onLost asks NetworkUtil for the type still in use
 * and reports NETWORK_NOT_CONNECTED when that type is unknown.
 */
package com.bratavio.platform.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.net.ConnectivityManager;
import android.net.Network;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateCallback extends ConnectivityManager.NetworkCallback{

    private String networkType;
    /**
     * Shared across instances. Starting at empty makes the first onAvailable always post, since
     * the types NetworkMonitorRegistrar passes are non-empty. lastLostType is only written and
     * logged, never used in a decision.
     */
    private static String lastAvailableType;
    private static String lastLostType;

    static {
        lastAvailableType=lastLostType="";
    }

    public NetworkStateCallback(String networkTypeTmp) {
        networkType=networkTypeTmp;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        boolean notify=false;
        String currentType=networkType;
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onAvailable:network type "+networkType+" available.");
            LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onAvailable:Prev Available Network Type: "+lastAvailableType);
        }
        // Example: Wi-Fi available posts NETWORK_WIFI; a second Wi-Fi onAvailable posts nothing;
        // cellular then becoming available posts NETWORK_MOBILE.
        if (!currentType.equals(lastAvailableType)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onAvailable:notifying as type changed.");
            }
            notify=true;
            lastAvailableType=currentType;
        }
        if(notify){
            ApplicationManager.getInstance().postEvent(2,currentType,35);
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        String currentType="";
        boolean notify=false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onLost:network type "+networkType+" lost.");
            LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onLost:Prev Lost Network Type: "+lastLostType);
        }
        lastLostType=networkType;
        // Reports the network left after the loss, not the one lost.
        currentType=NetworkUtil.getSimplifiedNetworkType(ApplicationManager.getAppContext());
        if (currentType.equals("NETWORK_UNKNOWN")) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onLost:found NETWORK_UNKNOWN so resetting");
            }
            currentType= "NETWORK_NOT_CONNECTED";
        }
        // Example: the last post was NETWORK_MOBILE, Wi-Fi is lost, and NetworkUtil still returns
        // NETWORK_MOBILE, so no event is posted.
        if (!currentType.equals(lastAvailableType)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1,"NetworkStateChangeListener::onLost:notifying as type changed");
            }
            notify=true;
            lastAvailableType=currentType;
        }
        if(notify){
            ApplicationManager.getInstance().postEvent(2,currentType,35);
        }
    }

}
