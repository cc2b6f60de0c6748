/*
 * Keeps the app's permission state and permission-related cards in step with the system. onExit
 * syncs permission and overlay state on Marshmallow or later, adds the permission and Data Saver
 * cards, then registers for the usage-stats app op, three ApplicationManager event ids and, on
 * Android N or later, Data Saver broadcasts. onEnter undoes that registration through
 * unregisterListeners. Between the two, onEvent re-adds the permission card, refreshes overlay
 * state or reloads telephony info depending on the event id, and app-op changes go straight to
 * PermissionController.processOpChanged.
 */
package com.bratavio.platform.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.permissionmanager.controller.PermissionController;
import com.bratavio.platform.permissionmanager.receiver.PermissionReceiver;

/**
 * TargetApi only tells lint to treat this class as KitKat-level; the Android N receiver code still
 * relies on its own explicit SDK checks.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PermissionService  implements AppOpsManager.OnOpChangedListener, AppStateListener, Section, EventListener {

    // Data Saver receiver registered in registerListeners(), kept so the same instance can be unregistered
    private PermissionReceiver dataSaverReceiver;

    public PermissionService() {
        super();
    }

    /**
     * Registers event id 6 alone, separately from registerListeners; unregisterListeners removes
     * id 6 together with the others.
     */
    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", Log.DEBUG, "PermissionService: onFirstRun()");
        }

        ApplicationManager.getInstance().addListener(6, this, 0);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", Log.DEBUG, "PermissionService: start()");
        }

        // Permission sync and overlay-state saving run only on Marshmallow or later, where runtime
        // permissions exist; both cards are added on every version.
        if (DeviceInfo.isMarshmallowOrLater())
        {
            PermissionController.syncPermissionStates(false);
            PermissionController.saveOverlayPermissionState();
        }

        PermissionController.addPermissionCard();

        PermissionController.addDataSaverCard();
        registerListeners();
    }

    /**
     * Returns 3 for every event id, including ids that match no case.
     */
    @Override
    public int onEvent(int eventId, Object data) {
        switch (eventId) {
            case 65:
            case 93:
                DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
                // If device settings are null, or not protected, the permission card is left as it
                // is.
                if (deviceSettings != null) {
                    if (deviceSettings.isProtected()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PERMISSION", Log.DEBUG,
                                                 "PermissionService: eventNotify() : LICENSE_INFO_MODIFIED");
                        }
                        PermissionController.addPermissionCard();
                    }
                }
                break;
            // Ids 117 and 118 refresh the overlay state and then fall through into the 111
            // handling, so a READ_PHONE_STATE payload on them also reloads telephony info.
            case 117:
            case 118:
                PermissionController.refreshOverlayPermissionState();
                // falls through
            case 111:
                // The payload must be a String naming a permission; any other permission or
                // payload type leaves the event without effect.
                if (data != null && data instanceof String) {
                    String permission = (String)data;
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        // A failure while loading telephony info is logged and swallowed, so
                        // onEvent still returns normally.
                        try {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("PERMISSION", Log.DEBUG,
                                                     "PermissionService: eventNotify() : Calculate Telephony");
                            }
                            TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
                        } catch (Exception ex) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("PERMISSION", Log.DEBUG,
                                                           "PermissionService: eventNotify()", ex);
                            }
                        }
                    }
                }
                break;
        }
        return 3;
    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", Log.DEBUG, "PermissionService: stop()");
        }
        unregisterListeners();
    }

    @Override
    public void onDestroy() {
        // Only cancels notification 51000; listener and receiver removal happen in onEnter, not
        // here.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 51000);
    }

    @Override
    public void onOpChanged(String op, String packageName)
    {
        // AppOpsManager calls this for changes to the op watched in registerListeners, and the
        // change is passed on with the application context.
        PermissionController.processOpChanged(ApplicationManager.getAppContext(), op, packageName);
    }

    private void registerListeners()
    {
        AppOpsManager mAppOpsManager = (AppOpsManager) ApplicationManager.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
        // Watching covers OPSTR_GET_USAGE_STATS for this app's own package only.
        mAppOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, ApplicationManager.getAppContext().getPackageName(), this);

        // unregisterListeners() removes these three ids with the same arguments, so keep the two
        // lists matching.
        ApplicationManager.getInstance().addListener(6, this, 0);
        ApplicationManager.getInstance().addListener(60, this, 0);
        ApplicationManager.getInstance().addListener(56, this, 0);

        // ACTION_RESTRICT_BACKGROUND_CHANGED is only available from Android N, and
        // unregisterListeners repeats the same check before unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PERMISSION", Log.DEBUG,"PermissionService: registerListeners() : Register Data Saver receiver");
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);

            // Each call creates a new receiver, and the field keeps the latest one so that
            // unregisterListeners can remove it.
            dataSaverReceiver = new PermissionReceiver();
            ApplicationManager.getAppContext().registerReceiver(dataSaverReceiver, intentFilter);

        }
    }

    private void unregisterListeners()
    {
        AppOpsManager mAppOpsManager = (AppOpsManager) ApplicationManager.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
        // Stops every app-op callback registered with this listener, not just the usage-stats one.
        mAppOpsManager.stopWatchingMode(this);

        ApplicationManager.getInstance().removeListener(6, this, 0);
        ApplicationManager.getInstance().removeListener(60, this, 0);
        ApplicationManager.getInstance().removeListener(56, this, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // unregisterReceiver throws if this receiver is not registered, for example when
                // this runs without registerListeners() having run first. The field is cleared
                // only when unregistering succeeds.
                ApplicationManager.getAppContext().unregisterReceiver(dataSaverReceiver);
                dataSaverReceiver = null;
            } catch (Exception ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PERMISSION", Log.WARN,"PermissionService: unregisterListeners()", ex);
                }
            }
        }
    }

}
