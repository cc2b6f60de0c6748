/*
 * Coordinates usage tracking between TrackerPreferences, NetworkMonitorTrackerDb and the context
 * held by NetworkMonitorController. It starts and stops tracking, and it writes a usage snapshot
 * for a network type to the database before announcing it with a local broadcast. It also keeps
 * the Wi-Fi tracking mode, base usage and Wi-Fi usage in preferences. The last network stored in
 * preferences links the calls: usage is always credited to that stored type, and
 * handleNetworkChange replaces it only after flushing.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;

class TrackerController {
    private static TrackerController instance = null;

    /**
     * Calls TrackerPreferences.getInstance so that singleton exists before any tracker method
     * reads it.
     */
    private TrackerController() {
        TrackerPreferences.getInstance();
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static TrackerController getInstance() {
        if(instance == null) {
            instance = new TrackerController();
        }

        return instance;
    }

    public void startTracking() {
        TrackerPreferences tp = TrackerPreferences.getInstance();
        tp.setTrackingActive(true);
        NetworkMonitorController.setStoredTimestamp(System.currentTimeMillis());
        // Records the network at start so the first flush credits its usage to this network.
        tp.setLastNetwork(NetworkUtil.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext()));

        // Before M, addDumpRecords is called at start, just as it is after boot.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkMonitorTrackerDb.getInstance().addDumpRecords();
        }
    }

    public void stopTracking() {
        TrackerPreferences tp = TrackerPreferences.getInstance();
        // Clears tracker preferences, then the first-run prefs, then the legacy tracking state.
        tp.clearAll();
        NetworkMonitorController.clearFirstRunPrefs();

        //also clear legacy tracking
        LegacyTrackerHelper.clearLegacyTracking(NetworkMonitorController.getInstance().getContext());
    }

    public void recordUsage(String packageName) {
        Context context = NetworkMonitorController.getInstance().getContext();
        // For a package that is not installed, the AppInfo still reaches the database, with
        // isUninstalled set, a null appName and uid 0.
        AppInfo appInfo2 = new AppInfo(context, packageName);
        NetworkMonitorTrackerDb.getInstance().addNewApplicationEntry(appInfo2);
    }

    public void broadcastUpdate(String netTye) {
        // The database is written before the broadcast, so receivers of ACTION_NM_DATA_UPDATED
        // read the new usage. LocalBroadcastManager delivers the broadcast only within this app's
        // process.
        NetworkMonitorTrackerDb.getInstance().addOrUpdateUsage(netTye);

        Intent intent = new Intent("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");
        LocalBroadcastManager.getInstance(NetworkMonitorController.getInstance().getContext()).sendBroadcast(intent);
    }

    public void updateCycleUsage() {
        TrackerPreferences tp = TrackerPreferences.getInstance();

        // Only the enabled and disabled states are acted on; any other state returned by
        // getWifiApState leaves the mode and the stored usage unchanged.
        int wifiState = SystemUtil.WifiUtil.getWifiApState(NetworkMonitorController.getInstance().getContext());

        if ( WifiManager.WIFI_STATE_ENABLED == wifiState) {
            tp.setTrackingMode(true);
            // In the enabled state the base usage is reset to zero and the Wi-Fi usage is
            // recomputed from the database.
            tp.setBaseUsage(new DataUsage());

            // wifi usage = total traffic minus mobile traffic
            DataUsage du = new DataUsage();
            DataUsage totalUsageDb = NetworkMonitorTrackerDb.getTotalTraffic();
            DataUsage mobileUsageDb = NetworkMonitorTrackerDb.getMobileTraffic();
            // Example: total rx of 500 bytes and mobile rx of 200 bytes give a stored Wi-Fi rx of
            // 300; tx is derived the same way.
            du.rxBytes = totalUsageDb.rxBytes - mobileUsageDb.rxBytes;
            du.txBytes = totalUsageDb.txBytes - mobileUsageDb.txBytes;
            tp.setWifiUsage(du);
        }
        else if ( WifiManager.WIFI_STATE_DISABLED == wifiState) {
            tp.setTrackingMode(false);
        }
    }

    public void handleBootChange() {
        if(LogHelper.enabled) {LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"TrackerController:handleBootChange");}

        // NetmonDb-Specific - need to clear existing entries and redump entries
        NetworkMonitorTrackerDb ndb = NetworkMonitorTrackerDb.getInstance();
        // Clearing before adding replaces the dump rows instead of duplicating them.
        ndb.clearDumpRecords(); ndb.addDumpRecords();

        // set the tracking mode based on the current wifi state
        TrackerPreferences tp = TrackerPreferences.getInstance();
        int wifiState = SystemUtil.WifiUtil.getWifiApState(NetworkMonitorController.getInstance().getContext());
        if ( WifiManager.WIFI_STATE_ENABLED == wifiState) {
            tp.setTrackingMode(true);
        }
        else if ( WifiManager.WIFI_STATE_DISABLED == wifiState) {
            tp.setTrackingMode(false);
        }
        // Both stored usage values are reset to zero whatever the Wi-Fi state is.
        tp.setWifiUsage(new DataUsage());
        tp.setBaseUsage(new DataUsage());
    }

    public void onNetworkSignal() {
        rememberConnectedNetwork();
    }

    private void rememberConnectedNetwork() {
        // push usage for the last connected network, if any
        String netType = TrackerPreferences.getInstance().getLastNetwork();
        // Nothing is written while the last network is not connected or unknown, because no
        // network would own that usage.
        if ( !"NETWORK_NOT_CONNECTED".equalsIgnoreCase(netType)
            && !"NETWORK_UNKNOWN".equalsIgnoreCase(netType) ) {
            broadcastUpdate(netType);
        }
    }

    /**
     * Flushing first writes the last network's usage before the soft delete marks records as
     * deleted.
     */
    public void resetTracking() {
        rememberConnectedNetwork();

        // make all the netmon records as deleted.
        NetworkMonitorTrackerDb.getInstance().softDeleteRecords();
    }

    // Records usage for the last connected network and stores the current network as the last one.
    public void handleNetworkChange() {
        TrackerPreferences tp = TrackerPreferences.getInstance();
        String lastConnectedNetwork = tp.getLastNetwork();

        // Coming from no connection, if a connected type is already present it becomes the last
        // network, so the flush below credits usage to it.
        if("NETWORK_NOT_CONNECTED".equalsIgnoreCase(lastConnectedNetwork) || "NETWORK_UNKNOWN".equalsIgnoreCase(lastConnectedNetwork))
        {
            String currentNetowrkType = NetworkUtil.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());
            if(LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"TrackerController:handleNetworkChange:currentNetworkType: " + currentNetowrkType);
            }
            if(!"NETWORK_NOT_CONNECTED".equalsIgnoreCase(currentNetowrkType) && !"NETWORK_UNKNOWN".equalsIgnoreCase(currentNetowrkType)) {
                // this means curnet is changing only then we update the last conccted network immediately
                tp.setLastNetwork(currentNetowrkType);
            }
        }

        // Trace: last A and now B flushes A's usage, then stores B. Last not connected and now B
        // stores B, flushes it, then stores B again. Last A and now not connected flushes A, then
        // stores not connected.
        rememberConnectedNetwork();

        String currentNetowrkType = NetworkUtil.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());
        if(LogHelper.enabled) {LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"TrackerController:handleNetworkChange:postupdate:currentNetwork: " + currentNetowrkType + ", lastConnectedNetwork: " + lastConnectedNetwork);}
        // This is stored even when the device is not connected or unknown, and that stops further
        // flushes until a connected type is seen.
        tp.setLastNetwork(currentNetowrkType);
    }

}
