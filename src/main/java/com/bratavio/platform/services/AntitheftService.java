/*
 * Runs the anti-theft feature's lifecycle and routes its numbered event channels. The lifecycle
 * callbacks register and unregister this object with ApplicationManager by channel id. onEvent
 * sends each incoming event to a static handler in AntitheftController by its channel id. onExit
 * registers the main listeners when the feature is enabled, and on first start it trusts the
 * current SIM and adds channel 18, which event 83 later removes. onEnter undoes onExit's
 * registrations. Shared state lives in the AntitheftSettings singleton and the encrypted "Mobsec"
 * preferences.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.AntiTheftMedia;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.DialCallService;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.backend.settings.AlternateContacts;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;
import com.bratavio.platform.antitheft.backend.settings.TrustedSimManager;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;

public class AntitheftService implements AppStateListener,
        Section,
        SupportChecker,
        EventListener,
        SizeListener {

    //trigger = SMS/Call details etc.
    @Override
    public int onEvent(int eventChannelId, Object trigger) {
        // Default return value; only channels 1, 3, 6 and 21 overwrite it, so 83, 93, 95 and
        // unknown channels return 2.
        int result = 2;

        switch (eventChannelId) {
        case 83:
            // On Android 6 and later, missing runtime permissions end the case here, so the
            // channel-18 registration stays in place and no airplane-mode block happens.
            if (DeviceInfo.isMarshmallowOrLater() &&
                    !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())) {
                if (LogHelper.enabled) LogHelper.logMessage("AT", 3, "AntitheftService : EventNotify : Permission Denied");
                break;
            }
            ApplicationManager.getInstance().removeListener(18,
                    this, 0);
            // Blocks only when airplane mode is on and settings still report a first start.
            if (SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext()) &&
                    AntitheftSettings.getInstance().isFirstStart()) {
                AntitheftController.blockForAirplaneMode();
            }
            break;
        case 1:
            result = AntitheftController.handleIncomingSms(trigger);
            break;
        case 3:
            result = AntitheftController.handleIncomingCall(trigger);
            break;
        case 6:
            result = AntitheftController.handleCallEnded(trigger);
            break;
        case 21:
            result = AntitheftController.handleAirplaneModeChange();
            break;
        case 93:
            if (LogHelper.enabled)LogHelper.logMessage("AT", 3, "After Registration event received.Execute AT algorithm");
            // Event 93 only drops the channel-6 registration and starts nothing itself.
            ApplicationManager.getInstance().removeListener(6, this, 0);
            break;
        case 95:
            if (LogHelper.enabled)LogHelper.logMessage("AT", 3, "After app event received.Execute AT algorithm");
            // The card-added flag is saved to the encrypted prefs before processPhoneTrackerCard
            // runs.
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_PT_CARD_ADDED", true);
            AntitheftController.processPhoneTrackerCard();
            break;
        default:
            break;
        } // end switch

        return result;
    }

    @Override
    public void onPause() {
        if (LogHelper.enabled)LogHelper.logMessage("AT", 3, "AT service onFirstRun ");
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled)LogHelper.logMessage("AT", 3, "Antitheft onInitialize");

        // Called for its side effect of creating the settings singleton before later calls read
        // it.
        AntitheftSettings.getInstance(); //just to prime it
        // onDestroy removes this with the same channel and third argument (22, 1000), so any
        // change must be made to both calls.
        ApplicationManager.getInstance().addListener(22,
                this, 1000);

        Boolean isAdminToolBlockEnabled = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);
        // Re-shows the blocker only if the phone was blocked, the admin-tool block pref is set,
        // and the feature is not enabled at 3; a missing pref counts as false.
        if (AntitheftSettings.getInstance().isPhoneBlocked() && isAdminToolBlockEnabled &&
                !ApplicationManager.getInstance().isEnabledAt(3)) {

            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_BLOCK_SCREEN_AFTER_REBBOT", true);
            AntiTheftDeviceBlocker.getInstance().recordEventFrom(null, null);

            if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Antitheft -> onInitialize() -> admintool block -> Starting AtDeviceBlocker.start()");
        } else {
            if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Antitheft -> onInitialize() -> admintool block -> Phone was not blocked earlier. Ignoring.");

        }

        // A promo card is scheduled only when anti-theft is neither enabled nor configured.
        if (!com.bratavio.platform.antitheft.backend.AntitheftController.isAntitheftEnabled() &&
            !com.bratavio.platform.antitheft.backend.AntitheftController.isAntitheftConfigured()) {
            com.bratavio.platform.antitheft.backend.AntitheftController.scheduleAntitheftPromoCard(1);
        }
    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Antitheft onDeinitialize");
        ApplicationManager.getInstance().removeListener(22,
                this, 1000);

        // Wipes settings, media folders, alternate contacts and trusted SIMs, in that order.
        AntitheftSettings.getInstance().resetSettings();
        AntiTheftMedia.deleteAllAppFolders();
        AlternateContacts.getInstance().deleteStorage();
        TrustedSimManager.getInstance().clear();
        // show the device blocker again if the device is still blocked
        if (AntitheftSettings.getInstance().isPhoneBlocked()) {
            AntiTheftDeviceBlocker.getInstance().onEnter();
        }
    }

    @Override
    public void onSize(int upgradeType, int extra) {
        // Passes both arguments unchanged to the controller's upgrade handler.
        com.bratavio.platform.antitheft.backend.AntitheftController.onAppUpgrade(upgradeType, extra);
    }

    @Override
    public void onExit() {
        // These three calls run before the enabled check, so they run even when the feature is
        // disabled.
        com.bratavio.platform.antitheft.backend.PermissionNames.resumePendingAlarm();
        com.bratavio.platform.antitheft.backend.PermissionNames.restoreCardAlerts();
        AntitheftController.checkAppKillState();

        if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Antitheft service start");

        // Any exception is logged at level 5 and swallowed; registrations made before the failure
        // stay active.
        try {
            if (ApplicationManager.getInstance().isEnabledAt(3)) {
                ApplicationManager appManager = ApplicationManager.getInstance();
                AntitheftSettings at = AntitheftSettings.getInstance();
                // Channel 1 is added only on first start; scheduleFirstCheck can add it later with
                // the same arguments.
                if (AntitheftSettings.getInstance().isFirstStart()) {
                    appManager.addListener(1, this, 1000);
                }
                appManager.addListener(41, this, 0);

                addCallListener();

                AntitheftController.checkAllAntitheftServices();
                if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Adding current SIM(s) to trusted SIM's list because of reactivation. IsFirstStart = " + at.isFirstStart());

                // The current SIM is trusted before the first-start flag is cleared, and channel
                // 18 is added after it.
                if (at.isFirstStart()) {
                    AntitheftController.trustCurrentSim();
                    at.setFirstStart(false);

                    appManager.addListener(18, this, 0);
                } else { //not a first install
                    // If the app-kill pref is set, airplane mode is only logged; otherwise the
                    // airplane handler runs. With airplane mode off, SIM-change detection starts.
                    if (SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
                        boolean isappKill = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_APP_KILL", false);
                        if (isappKill) {
                            if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Application Killed Airplane mode is ON");
                        } else {
                            AntitheftController.handleAirplaneModeChange();
                        }
                    } else {
                        com.bratavio.platform.antitheft.backend.AntitheftController.startSimChangeDetection();
                    }
                }
            } else {
                if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "Antitheft service did not start as AntiTheft is disabled.");
            }
        } catch (Exception e)
        {
            if (LogHelper.enabled)LogHelper.logWithThrowable("AT", 5, "Antitheft.start", e);
        }
    }

    @Override
    public void onEnter() {
        try {
            // Removes channels 1 and 41 with the same arguments onExit used. Channels 18 and 22
            // are left registered here.
            ApplicationManager.getInstance().removeListener(1, this, 1000);
            ApplicationManager.getInstance().removeListener(41,this,0);

            //nuke the call listeners if any...
            removeCallListener();

            // Clears notifications 9000, 5001 and 10000; a failure in an earlier removal skips
            // these.
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 9000);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5001);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 10000);

        } catch (Exception e) {
            if (LogHelper.enabled)LogHelper.logWithThrowable("AT", 5, "Antitheft.stop", e);
        }
    }

    public void addCallListener() {
        // Both branches register channel 35 the same way, so it is added when auto-answer is on, a
        // call is connected, or the call recognizer is enabled. Only the first branch logs.
        if (AtCommandQueue.getInstance().isAutoAnswerEnabled() || DialCallService.callConnected) { //check to see if for some reason we are already processing a call
            if (LogHelper.enabled)LogHelper.logMessage("AT", 3,  "addCallListener");
            ApplicationManager.getInstance().addListener(35, this, 1000);
        } else if(AntitheftSettings.getInstance().isCallRecognizerEnabled()) {
            ApplicationManager.getInstance().addListener(35, this, 1000);
        }
    }

    public void removeCallListener() {
        if (LogHelper.enabled)LogHelper.logMessage("AT", 3, "removeCallListener" );
        // Uses the same channel and third argument (35, 1000) as addCallListener so the
        // registration matches.
        ApplicationManager.getInstance().removeListener(35, this, 1000);
    }

    /**
     * Pairs with cancelFirstCheck, and with the channel-1 calls in onExit and onEnter, on (1,
     * 1000).
     */
    public void scheduleFirstCheck() {
        ApplicationManager.getInstance().addListener(1, this,1000);
    }

    public void cancelFirstCheck() {
        ApplicationManager.getInstance().removeListener(1, this, 1000);
    }


    @Override
    public boolean isSupported() {
        // Unlike case 83 in onEvent, this checks permissions with no Android-version condition.
        boolean isGranted = PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions());
        if(LogHelper.enabled) LogHelper.logMessage("AT", 1, "AntitheftService : arePermissionGranted :isGranted :" + isGranted);
        return isGranted;
    }
}
