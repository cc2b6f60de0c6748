/*
 * Drives automatic cache cleaning from lifecycle callbacks and events. onPause registers this
 * service as a listener under id 6. When event 93 later arrives on a protected device, scheduling
 * starts and that registration is dropped, so scheduling starts at most once per registration.
 * onResume runs any due cleaning tasks and onEnter schedules alarms. Both onProgress and onSize
 * reset the scheduler settings, and event 65 can reset the stored clean state.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.ProgressListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.autoclean.CleanCacheScheduler;
import com.bratavio.sdk.cleancache.CleanCacheManager;

/**
 * Service to initialize and manage clean cache process.
 */

public class CleanCacheService implements AppStateListener, ProgressListener,
        Section, EventListener, SizeListener {

    @Override
    public void onExit() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 3,
                    "Clean cache :start service");
        }
    }

    @Override
    public void onEnter() {

        if (LogHelper.enabled) {
            LogHelper
                    .logMessage("SCAN_CACHE", 3,
                            "Removing all notifications reason:Stopping service");
        }
        CleanCacheScheduler.scheduleAlarms();
    }

    @Override
    public void onPause() {
        ApplicationManager.getInstance().addListener(
                6, this, 0);
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 3,
                    "executing onInitialize()");
        }

        CleanCacheScheduler.checkDueTasks();

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onEvent(int eventId, Object data) {
        // Despite its name, this holds the return code: 2 for events 93 and 65, and 3 for any
        // other id.
        int loggingLevel = 2;

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 1,
                    "in event notify");
        }

        switch (eventId) {
        case 93:
            // On an unprotected device nothing happens and the listener stays registered, so a
            // later event 93 can still start scheduling.
            if (ApplicationManager.getInstance().getDeviceSettings()
                    .isProtected()) {
                CleanCacheScheduler.startScheduling();
                ApplicationManager.getInstance().removeListener(
                        6, this, 0);
            }
            break;

        case 65:
            DeviceSettings device = ApplicationManager.getInstance()
                    .getDeviceSettings();

            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 1,
                        "LICENSE_INFO_MODIFIED... " + device.isProtected()
                                + " is pirated " + device.isDebugEnabled());
            }

            // Clean state is reset only when the device is not protected and debug is enabled; a
            // protected device, or debug turned off, leaves it untouched.
            if (device != null && !device.isProtected() && device.isDebugEnabled()) {
                CleanCacheManager.resetCleanState(ApplicationManager
                        .getAppContext());
            }
            break;

        default:
            loggingLevel = 3;
            break;
        }
        return loggingLevel;
    }

    @Override
    public void onProgress(int progress) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 3,
                    "on OS upgrade called");
        }
        // onSize performs the same reset; only the log text differs.
        CleanCacheScheduler.resetSettings();
    }

    @Override
    public void onSize(int oldVersionCode, int newVersionCode) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 3,
                    "on upgrade called");
        }
        CleanCacheScheduler.resetSettings();

    }

}
