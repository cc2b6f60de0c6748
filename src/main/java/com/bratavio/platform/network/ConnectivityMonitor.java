/*
 * Turns network-change events into start and stop requests for optional background services.
 * Creating an instance subscribes it to ApplicationManager. onEvent handles code 35, the code
 * NetworkStateCallback posts with a network-type string, and reduces it to a connected flag for
 * updateServices. updateServices switches each enabled service by that flag and, on a connection
 * only, also starts antitheft and checks pending license actions.
 */
package com.bratavio.platform.network;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.antitheft.util.NewsIntents;
import com.bratavio.platform.licensehelper.LicenseHelper;

public class ConnectivityMonitor implements EventListener {

    public ConnectivityMonitor() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "ConnectivityMonitor() : attach listener");
        }
        ApplicationManager.getInstance().addListener(2, this, 0);
    }

    @Override
    public int onEvent(int eventCode, Object info) {
        // Stays false for null, non-String or NETWORK_NOT_CONNECTED info, so all of those take the
        // stop path.
        boolean networkChangeEvent=false;
        switch (eventCode) {
            case 35:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 1, "ConnectivityMonitor() : eventNotify : network change");
                }
                // Services change only while the product is licensed. Event 35 still returns 2
                // either way.
                if (ApplicationManager.getInstance().getDeviceSettings().isLicensed()) {
                    // Example: info "NETWORK_WIFI" sets the flag true and starts services; info
                    // null or "NETWORK_NOT_CONNECTED" leaves it false and stops them.
                    if (info != null) {
                        if (!(info instanceof String) || "NETWORK_NOT_CONNECTED".equals(info)) {

                        } else {
                            networkChangeEvent = true;
                        }
                    }
                    updateServices(networkChangeEvent);
                }
                return 2;
        }
        // Any code other than 35 is ignored and answered with 3.
        return 3;
    }

    /**
     * Public, so a caller can force a state directly. True starts the network monitor and news
     * services and false stops them, per the log messages. Each feature is checked on its own, so
     * one service may change while the other is skipped.
     */
    public void updateServices(boolean networkChangeEvent) {
        if (NetworkCards.isNetworkMonitorActive()) {
            if (!networkChangeEvent) {
                ApplicationManager.getInstance().setLevel(13);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 3, "No network available. stop Network Monitor service.");
                }
            } else {
                ApplicationManager.getInstance().setVolume(13);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 3, "Network is available. start Network Monitor service.");
                }
            }
        }
        if (NewsIntents.isNewsEnabled()) {
            if(!networkChangeEvent) {
                ApplicationManager.getInstance().setLevel(16);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 3, "No network available. stop News service.");
                }
            } else {
                ApplicationManager.getInstance().setVolume(16);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 3, "Network is available. start News service.");
                }
            }
        }
        // A loss has no counterpart here; antitheft and pending license work only react to a
        // connection.
        if(networkChangeEvent) {
            AntitheftUtil.startAntitheftService();
            LicenseHelper.checkPendingActions();
        }
    }


}
