/*
 * Ties a call and SMS blocker SDK to the app's lifecycle callbacks and routes its events to
 * CallBlockController. onExit initializes the SDK with saved settings and this object as its
 * listener, and onEnter releases it and unregisters. On Marshmallow or later, onPause registers
 * for listener channel 6, and the first event 93 on it may add a permission card to the dashboard
 * before unregistering. onDestroy shuts the SDK down and resets both settings files and two
 * encrypted preference stores. onSize copies legacy data when upgrading from version 19 or older.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.content.Intent;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.SizeListener;
import com.bratavio.java.status.Section;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.constants.SettingsFiles;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.blocker.SmsBlockListener;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.util.ArrayList;

public class CallBlockService implements AppStateListener, Section, SupportChecker, EventListener, SizeListener, SmsBlockListener {

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "Service start on start method");
        }
        final Context context = ApplicationManager.getAppContext();
        // Passing this as the listener lets the SDK call back into onAddressEvent, notifyBlocked
        // and the other listener methods here.
        CallBlockerSdk.init(CallBlockController.loadSettings(context), this);
        // Once the SDK is running with its settings, any pending schedule for the block-number
        // card is cancelled.
        CallBlockController.cancelBlockNumberCardSchedule();
    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "Service stop on ");
        }

        // Releasing the SDK comes before unregistering, so no further SDK callbacks reach this
        // object while it is being detached.
        CallBlockerSdk.release();

        // remove listeners
        ApplicationManager.getInstance().removeListener(6, this, 0);
    }

    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "--------CB on First Run -----");
        }

        // Before Marshmallow nothing is registered, so event 93 never arrives through this path;
        // isSupported returns true on those devices anyway.
        if (DeviceInfo.isMarshmallowOrLater()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "----CB Marshmallow-------Add Notifier ");
            }
            ApplicationManager.getInstance().addListener(6, this, 0);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "----CB NO Marshmallow------- ");
            }
        }
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "--------callblock------- onInitialize");
        }

        final Context context = ApplicationManager.getAppContext();
        // Unlike onExit, this passes only the context, with no loaded settings and no listener.
        CallBlockerSdk.init(context);
    }

    @Override
    public void onDestroy() {
        String callBlockSettingsFile = ResourceHelper.getStringResource(SettingsFiles.callBlockerSettingsFile);

        // Shutdown runs only if the SDK was initialized, so a reset on a never-started service
        // skips straight to clearing data.
        if (CallBlockerSdk.isInitialized()) {
            CallBlockerSdk.shutdown();
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "reset all blocked list....");
        }
        
        // Both settings files go back to their defaults, and then the two named encrypted stores
        // are cleared, wiping the blocked lists and settings.
        SettingsFileStore.restoreDefault(callBlockSettingsFile);
        SettingsFileStore.restoreDefault(ResourceHelper.getStringResource(SettingsFiles.blacklistSettingsFile));

        EncryptedPrefs.clear(ApplicationManager.getAppContext(), "CallBlockSettings");
        EncryptedPrefs.clear(ApplicationManager.getAppContext(), "UnblockCountries");
    }

    @Override
    public void onSize(int oldVersion, int newVersion) {
        
        // upgrading from version 19 or older: copy the legacy call block data and settings
        if (oldVersion <= 19) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "onAppUpgrade : copy legacy data");
            }
            // With an upgrade from 18 to 25 the copy runs; from 20 to 25 it does not. newVersion
            // plays no part in the choice.
            copyLegacyData();
        }
    }

    public void copyLegacyData() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "CallBlockService : onAppUpgrade()");
        }
        try {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "CallBlockService : onAppUpgrade() : copy settings");
            }
            // The SDK is initialized here, as in onResume, so the migration calls that follow run
            // with it started.
            CallBlockerSdk.init(ApplicationManager.getAppContext());
            CallBlockController.migrateCallBlockerSettings();
            CallBlockController.migrateSmsSettings();
            CallBlockController.migrateSeriesSettings();
            CallBlockController.migrateBlackList();
            CallBlockController.migrateBlockKeywords();

            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "CallBlockController : onAppUpgrade() : copy tables from old");
            }

            final DatabaseWrapper db = ApplicationManager.getInstance().getDatabaseWrapper();

            // Both table names are passed with the same app database wrapper.
            CallBlockerSdk.log(db, "BlockedCalls");
            CallBlockerSdk.log(db, "BlockedSms");

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "CallBlockService : onAppUpgrade()", e);
            }
        }
    }

    @Override
    public void onAddressEvent(String address, int eventType) {
        // Both dialog flags are cleared before each blocked-call notification is shown.
        CallBlockController.isDialogShowing = false;
        CallBlockController.dialogSuppressed = false;

        // eventType 2 shows the international notification with the address. Any other value shows
        // the national one, which takes no address.
        if (2 ==  eventType) {
            CallBlockController.showInternationalCallBlockedNotification(address);
        } else {
            CallBlockController.showNationalCallBlockedNotification();
        }
    }

    @Override
    public void notifyBlocked(String address, int eventType) {
        // Both address and eventType are ignored; every blocked SMS gets the same notification.
        CallBlockController.showBlockedSmsNotification();
    }

    @Override
    public void onAddress(String address) {
        CallBlockController.onCallEvent(address);
    }

    @Override
    public boolean isSupported() {
        if (DeviceInfo.isMarshmallowOrLater()) {
            // Only a non-empty list of denied permissions makes the feature unsupported. A null or
            // empty list, like any device before Marshmallow, yields true.
            ArrayList<String> result = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), CallBlockCard.getCallBlockPermissions());
            if (result != null && !result.isEmpty()) {
                return false;
            }
        } 
        return true;
    }

    @Override
    public int onEvent(int eventType, Object data) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "eventNotify CallBlock event constant is " + eventType);
        }

        switch (eventType) {
            case 93:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 3, "eventNotify CallBlock Add CARD ");
                }
                // The card is added and scheduled only while call-block permissions are still
                // denied. The listener is removed either way, so this runs once per registration.
                if (!isSupported()) {
                    DashboardCardManager.getInstance().addCard(com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment.class, 87);
                    CallBlockController.scheduleBlockNumberCard();
                }
                ApplicationManager.getInstance().removeListener(6, this, 0);
                break;
        }

        // Every event type, handled or not, returns 3.
        return 3;
    }

    @Override
    public void onEvent(int eventType, String stringData) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "show Card as enabled");
        }
        // The country-change broadcast goes out first, then the notification with stringData, and
        // then international blocking is switched on. eventType is not read.
        Intent intentInternationalCalling = new Intent();
        intentInternationalCalling.setAction("com.bratavio.platform.ACTION_INTERNATIONAL_COUNTRY_CHANGE");
        ApplicationManager.getAppContext().sendBroadcast(intentInternationalCalling);
        CallBlockController.showCountryChangeNotification(stringData);
        CallBlockController.setInternationalCallBlockingEnabled(true);
    }

    @Override
    public void onAddressRemoved(String address) {
        // The removed address is forwarded as a detected international call.
        CallBlockController.onInternationalCallDetected(address);
    }
}
