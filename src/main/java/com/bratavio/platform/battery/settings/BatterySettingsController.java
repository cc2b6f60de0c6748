/*
 * Acts as a facade over BatterySettings, where most methods read or write a single stored setting.
 * The methods that change the auto-saving configuration also clear related flags and cancel the
 * auto-saving notification through BatteryNotifier. Several accessors reach settings stored under
 * other names, and some pairs share one stored value. Changing one accessor can therefore change
 * what another returns. canAutoSave and isAutoSavingSupported each combine a stored flag with a
 * BatteryController check.
 */
package com.bratavio.platform.battery.settings;

import com.bratavio.lib.logging.LogHelper;

/**
 * Battery Settings Controller
 */
public class BatterySettingsController {

    public static boolean isAutoPowerSavingEnabled() {
        return BatterySettings.isAutoSavingEnabled();
    }

    /**
     * Persists the flag first. Enabling then calls BatteryController.resetUi() and clears the
     * auto-warning flag. Disabling instead zeroes the action count, clears the done, low and
     * critical flags and removes notification 3004.
     */
    public static void setAutoPowerSavingEnabled(boolean enabled) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatterySettingsController: setAutoPowerSavingEnabled(): " + enabled);
        }

        BatterySettings.setAutoSavingEnabled(enabled);

        if (enabled) {
            BatteryController.resetUi();
            BatterySettings.setBatteryAutoWarningShown(false);
        } else {
            // Reset End-User UI states
            BatterySettings.setPowerSavingActionCount(0);
            BatterySettings.setAutoSavingDone(false);
            BatterySettings.setBatteryLowShown(false);
            BatterySettings.setBatteryCriticalShown(false);

            //Hide Notification for AutoSaving
            BatteryNotifier.cancelAutoSavingNotification();
        }
    }

    /**
     * Only records the recent power-save time, which isAutoSavingActive later checks through
     * isRecentPowerSave.
     */
    public static void resetPowerSavingStates() {
        BatterySettings.saveRecentPowerSaveTime();
    }

    public static boolean isAutoSavingActive() {
        return BatterySettings.isRecentPowerSave();
    }


    /**
     * Reads the same invite-received flag as isThrottleEnabled, so setApInvitePending and
     * setThrottleEnabled overwrite each other.
     */
    public static boolean isApInvitePending() {
        return BatterySettings.isInviteReceived();
    }

    public static void setApInvitePending(boolean pending) {
        BatterySettings.setInviteReceived(pending);
    }

    /**
     * Returns the stored saver-mode percentage, the value setAutoSavingPerc writes, not the action
     * count.
     */
    public static int getNoOfTimesPowerSaved() {
        return BatterySettings.getBatterySaverModePercentage();
    }


    /**
     * Stores perc as the saver-mode percentage, clears the done, low and critical flags and
     * removes notification 3004. Unlike disabling auto saving, it leaves the action count
     * untouched.
     */
    public static void setAutoSavingPerc(int perc) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatterySettingsController: setAutoSavingPerc(): " +
                    "perc=  "+perc + " reset all states");
        }
        BatterySettings.setBatterySaverModePercentage(perc);
        BatterySettings.setAutoSavingDone(false);
        BatterySettings.setBatteryLowShown(false);
        BatterySettings.setBatteryCriticalShown(false);
        //Hide Notification for AutoSaving
        BatteryNotifier.cancelAutoSavingNotification();
    }

    /**
     * True only when the stored charging-screen flag and BatteryController.isChargingCardEnabled()
     * are both true; setAutoSavingAllowed writes only the first of these.
     */
    public static boolean canAutoSave() {
        return BatterySettings.isChargingScreenEnabled() && BatteryController.isChargingCardEnabled();
    }

    public static void setAutoSavingAllowed(boolean allowed) {
        BatterySettings.setChargingScreenEnabled(allowed);
    }

    /**
     * Needs the power-boost flag, which setAutoSavingNotified writes and isChargeMonitoringEnabled
     * also reads, together with BatteryController.isAutoSaveEnabled().
     */
    public static boolean isAutoSavingSupported() {
        return BatterySettings.isPowerBoostEnabled() && BatteryController.isAutoSaveEnabled();
    }

    public static void setAutoSavingNotified(boolean notified) {
        BatterySettings.setPowerBoostEnabled(notified);
    }

    public static boolean isChargeMonitoringEnabled() {
        return BatterySettings.isPowerBoostEnabled();
    }

    /**
     * Reads the auto-saving-done flag, which setAutoSavingPerc and
     * setAutoPowerSavingEnabled(false) reset to false.
     */
    public static boolean isLowBatteryAlertEnabled() {
        return BatterySettings.isAutoSavingDone();
    }

    public static void setLowBatteryAlertEnabled(boolean enabled) {
        BatterySettings.setAutoSavingDone(enabled);
    }

    /**
     * Reads the battery-low-shown flag, which the same two methods clear.
     */
    public static boolean isOptimizationActive() {
        return BatterySettings.isBatteryLowShown();
    }

    public static void setOptimizationActive(boolean active) {
        BatterySettings.setBatteryLowShown(active);
    }

    public static boolean isAdaptiveModeEnabled() {
        return BatterySettings.isBatteryGoodShown();
    }

    public static void setAdaptiveModeEnabled(boolean enabled) {
        BatterySettings.setBatteryGoodShown(enabled);
    }

    public static boolean isScreenDimmingEnabled() {
        return BatterySettings.isBatteryOkShown();
    }

    public static void setScreenDimmingEnabled(boolean enabled) {
        BatterySettings.setBatteryOkShown(enabled);
    }

    /**
     * Reads the battery-critical-shown flag, also cleared by setAutoSavingPerc and by disabling
     * auto saving.
     */
    public static boolean isStandbyAllowed() {
        return BatterySettings.isBatteryCriticalShown();
    }

    public static void setStandbyAllowed(boolean allowed) {
        BatterySettings.setBatteryCriticalShown(allowed);
    }

    public static String getPowerProfileName() {
        return BatterySettings.getBatteryStatus();
    }

    public static void setPowerProfileName(String profileName) {
        BatterySettings.setBatteryStatus(profileName);
    }

    /**
     * Reads the auto-warning flag, which setAutoPowerSavingEnabled(true) sets back to false.
     */
    public static boolean isBoostEnabled() {
        return BatterySettings.isBatteryAutoWarningShown();
    }

    public static void setBoostEnabled(boolean enabled) {
        BatterySettings.setBatteryAutoWarningShown(enabled);
    }

    public static int getBoostLevel() {
        return BatterySettings.getLastChargingBatteryPercentage();
    }

    public static void setBoostLevel(int level) {
        BatterySettings.setLastChargingBatteryPercentage(level);
    }

    public static int getThrottleLevel() {
        return BatterySettings.getChargeType();
    }

    public static void setThrottleLevel(int level) {
        BatterySettings.setChargeType(level);
    }

    public static boolean isThrottleEnabled() {
        return BatterySettings.isInviteReceived();
    }

    public static void setThrottleEnabled(boolean enabled) {
        BatterySettings.setInviteReceived(enabled);
    }

    /**
     * Reads the invite-sender string, stored next to the invite flag that isThrottleEnabled and
     * isApInvitePending read.
     */
    public static String getThrottleProfileName() {
        return BatterySettings.getInviteSender();
    }

    public static void setThrottleProfileName(String profileName) {
        BatterySettings.setInviteSender(profileName);
    }

    /**
     * Returns the stored battery-percentage setting widened to long; setLastPowerSavedTime writes
     * that same setting.
     */
    public static long getLastPowerSavedTime() {
        return BatterySettings.getBatteryPercentage();
    }

    public static void setLastPowerSavedTime(long time) {
        BatterySettings.setBatteryPercentage(time);
    }

    public static boolean isFullChargeAlertEnabled() {
        return BatterySettings.isBatteryChargingShown();
    }

    public static void setFullChargeAlertEnabled(boolean enabled) {
        BatterySettings.setBatteryChargingShown(enabled);
    }

    public static boolean isPowerSavingPaused() {
        return BatterySettings.isBatteryFullShown();
    }

    public static void setPowerSavingPaused(boolean paused) {
        BatterySettings.setBatteryFullShown(paused);
    }

    /**
     * Returns the power-saving action count, which setNoOfTimesPowerSaved writes and disabling
     * auto saving resets to 0.
     */
    public static int getAutoSavingPerc() {
        return BatterySettings.getPowerSavingActionCount();
    }

    /**
     * Stores cnt as the action count that getAutoSavingPerc reads back.
     */
    public static void setNoOfTimesPowerSaved(int cnt) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatterySettingsController: setNoOfTimesPowerSaved(): cnt=  "+cnt);
        }

        BatterySettings.setPowerSavingActionCount(cnt);
    }

}
