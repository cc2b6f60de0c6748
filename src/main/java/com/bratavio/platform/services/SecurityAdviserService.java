/*
 * Runs the security adviser through the app lifecycle. onExit starts watching for insecure
 * settings, with an alarm on Lollipop or later or the settings monitor on older devices, and
 * registers a Wi-Fi receiver. onEnter undoes each of these and cancels the open Wi-Fi notification
 * and notification 6000. onPause subscribes to event 6, and onEvent answers id 93 by scheduling
 * the settings alarm and subscribing again. onSize copies settings into preferences when upgrading
 * from version 19 or lower, and onDestroy clears them.
 */
package com.bratavio.platform.services;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.securityadviser.core.AdviserSettings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserMonitor;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.receivers.WifiStateReceiver;

public class SecurityAdviserService implements AppStateListener, Section, EventListener, SizeListener {

    /**
     * Monitors security setting changes on devices older than Lollipop.
     */
    private SecurityAdviserMonitor adviser
            = SecurityAdviserMonitor.getInstance();

    /**
     * WifiStateReceiver object to receive action for Wifi state changed.
     */
    private WifiStateReceiver wifiReceiver;

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "SecurityAdviserService : Start");
        }

        // Lollipop and later use an alarm instead of the settings monitor.
        if (DeviceInfo.isLollipopOrLater()) {
            SecurityAdviserSettings.scheduleInsecureSettingAlarm();
        } else {
            adviser.register();
        }

        // registerWifiReceiver does nothing while a receiver is held, so repeated onExit calls
        // never register a second one.
        registerWifiReceiver();
    }

    @Override
    public void onEnter() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "SecurityAdviserService : stop");
        }

        // Uses the same version test as onExit, so the matching mechanism is stopped: the alarm is
        // cancelled or the monitor is unregistered.
        if (DeviceInfo.isLollipopOrLater()) {
            SecurityAdviserSettings.cancelInsecureSettingAlarm();
        } else {
            adviser.unregister();
        }

        unregisterWifiReceiver();
        SecurityAdviserSettings.cancelOpenWifiNotification();

        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
                6000);
    }


    @Override
    public void onSize(int oldVersion, int newVersion) {

        // Only upgrades from version 19 or lower copy settings into preferences. For example,
        // going from 19 to 20 copies them, while going from 20 to 21 does not.
        if (oldVersion <= 19) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SECURITY ADVISER", 1, "SecurityAdviserService :onUpgrade ");
            }

            AdviserSettings.copyPropertyToPref();
        }
    }

    @Override
    public void onPause() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "Security Advisor service onFirstRun ");
        }

        // Subscribes this object to event 6 with 0 as the last argument. onEvent adds the same
        // listener again after event 93.
        ApplicationManager.getInstance().addListener(6, this, 0);
    }

    @Override
    public void onResume() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 1, "Security Advisor service onInitialize ");
        }

        SecurityAdviserSettings
                .scheduleEndTimeAlarm();

    }

    @Override
    public void onDestroy() {
        AdviserSettings.clear();

    }

    @Override
    public int onEvent(int id, Object obj) {
        // Only id 93 does any work, and every id, handled or not, gets 2 as the return value.
        switch (id) {
            case 93:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SECURITY ADVISER", 1,
                            "After Registration event received for Security Advisor");
                }

                /**
                 * Setting Alarm for Security Parameters.
                 */
                SecurityAdviserSettings
                        .scheduleSettingsAlarm();
                ApplicationManager
                        .getInstance()
                        .addListener(
                                6, this,
                                0);
                break;

        }
        return 2;
    }


    /**
     * This method is used to register WifiReceiver to check WiFi state changes.
     */
    public void registerWifiReceiver() {
        try {
            // The null check registers a receiver at most once while one is held.
            // unregisterWifiReceiver resets the field, so the next call creates and registers a
            // fresh receiver.
            if (wifiReceiver == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SECURITY ADVISER", 3, "registerWiFiReceiver");
                }

                wifiReceiver = new WifiStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                ApplicationManager.getAppContext().registerReceiver(wifiReceiver, filter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This method is used to unregister WifiReceiver if it is registered.
     */
    public void unregisterWifiReceiver() {
        try {
            // A failed unregister, for example when no receiver is registered, is only logged. The
            // field is cleared in every case, so registerWifiReceiver can start over.
            ApplicationManager.getAppContext().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SECURITY ADVISER", 5,
                        "Unable to unregister Wifi receiver", e);
            }
        }
        wifiReceiver = null;
    }
}
