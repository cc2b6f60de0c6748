/*
 * Collects static helpers over DeviceAdminManager and GeneralSettings for device lock, password
 * and protection settings, and builds intents for the settings screens. The intent builders
 * combine three reads to choose between the settings screen, the enter-password screen or null:
 * getStoredFlag, hasPassword and checkReadyState. Reads and writes here of the shared static
 * GeneralSettings fields otpEnabled and retryCounter take flagLock and counterLock respectively.
 * Most other methods pass straight through to GeneralSettings, and several string getters return
 * fixed extra keys.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import android.content.Context;
import android.content.Intent;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.settings.ui.forgotpin.ConfigurePinPromoCard;

public class SettingsUtil {

    public static boolean enabled = false;

    /**
     * Locks the device only when device admin is active and DeviceInfo reports a PIN lock, and
     * returns whether the lock was requested.
     */
    public static boolean consumePendingSetting() {
        if (DeviceAdminManager.isAdminActive() && DeviceInfo.isPinLockActive(ApplicationManager.getAppContext())) {
            DeviceAdminManager.lockDevice();
            return true;
        }
        return false;
    }

    public static boolean isSettingEnabled() {
        return DeviceAdminManager.isAdminActive();
    }

    /**
     * Like consumePendingSetting, but it checks only that device admin is active.
     */
    public static boolean clearSetting() {
        if (DeviceAdminManager.isAdminActive()) {
            DeviceAdminManager.lockDevice();
            return true;
        }
        return false;
    }

    /**
     * Returns the result of DeviceAdminManager.setDevicePassword for the given string.
     */
    public static boolean hasSetting(String screenLockPassword) {
        return DeviceAdminManager.setDevicePassword(screenLockPassword);
    }

    /**
     * Two separate monitors, so counter updates and flag reads do not block each other.
     */
    private static final Object flagLock = new Object();
    private static final Object counterLock = new Object();

    /**
     * Returns the settings intent with none of the flag, password or ready checks that the other
     * builders apply.
     */
    public static Intent buildDirectSettingsIntent(Context context) {
        return com.bratavio.platform.settings.ui.SettingsIntents.createSettingsIntent(context);
    }

    /**
     * Example: if the flag is false, a password exists and checkReadyState(true) succeeds, returns
     * the settings intent. If that check fails, returns the enter-password intent. If the flag is
     * set or no password exists, returns null.
     */
    public static Intent buildSettingsIntent(Context cnxt) {
        if (!getStoredFlag() && hasPassword()) {
            if (checkReadyState(true)) {
                return com.bratavio.platform.settings.ui.SettingsIntents.createSettingsIntent(cnxt);
            }
            return com.bratavio.platform.settings.ui.SettingsIntents.createEnterPasswordIntent(cnxt);
        } else {
            return null;
        }
    }

    /**
     * Example: with no password, returns the settings intent whatever retVal is. With a password
     * and checkReadyState(retVal) true, also returns the settings intent. With a password and the
     * check false, returns null if the flag is set, otherwise the enter-password intent.
     */
    public static Intent buildConditionalIntent(Context context, boolean retVal) {
        if (hasPassword() && !checkReadyState(retVal)) {
            return getStoredFlag() ? null :
                    com.bratavio.platform.settings.ui.SettingsIntents.createEnterPasswordIntent(context);
        } else {
            return com.bratavio.platform.settings.ui.SettingsIntents.createSettingsIntent(context);
        }
    }

    public static String getDoIntruderCaptureKey() {
        return "DO_INTRUDER_CAPTURE";
    }

    public static String getIntruderCaptureBundleKey() {
        return "INTRUDER_CAPTURE_BUNDLE";
    }

    // true decrements, false increments; the counter never drops below zero
    public static void updateCounter(boolean success) {
        synchronized(counterLock) {
            if (success) {
                com.bratavio.platform.settings.backend.GeneralSettings.retryCounter--;
            } else {
                com.bratavio.platform.settings.backend.GeneralSettings.retryCounter++;
            }

            if (com.bratavio.platform.settings.backend.GeneralSettings.retryCounter < 0) {
                com.bratavio.platform.settings.backend.GeneralSettings.retryCounter = 0;
            }

        }
    }

    /**
     * Reads under counterLock, so it never sees the value between the decrement and the clamp to
     * zero.
     */
    public static int getCounter() {
        synchronized(counterLock) {
            return com.bratavio.platform.settings.backend.GeneralSettings.retryCounter;
        }
    }

    /**
     * Writes otpEnabled under flagLock, which the intent builders read through getStoredFlag.
     */
    public static void setStoredFlag(boolean State) {
        synchronized(flagLock) {
            com.bratavio.platform.settings.backend.GeneralSettings.otpEnabled = State;
        }
    }

    public static boolean getStoredFlag() {
        synchronized(flagLock) {
            return com.bratavio.platform.settings.backend.GeneralSettings.otpEnabled;
        }
    }

    public static void setActiveState(boolean state) {
        com.bratavio.platform.settings.backend.GeneralSettings.uninstallProtectionEnabled = state;
    }

    public static boolean isActiveState() {
        return com.bratavio.platform.settings.backend.GeneralSettings.uninstallProtectionEnabled;
    }

    public static String getDevicePassword() {
        return com.bratavio.platform.settings.backend.GeneralSettings.getDevicePassword();
    }

    public static boolean isEnabledFor(int feature) {
        return com.bratavio.platform.settings.backend.GeneralSettings.isFeatureEnabled(feature);
    }

    public static String[] getSettingNames() {
        return com.bratavio.platform.settings.backend.GeneralSettings.getSupportContactNumbers();
    }

    public static boolean isProtectionEnabled() {
        return com.bratavio.platform.settings.backend.GeneralSettings.isFeature31Enabled();
    }

    public static void setStoredValue(String globalFlag) {
        com.bratavio.platform.settings.backend.GeneralSettings.checkAndClearPassword(globalFlag);
    }

    public static boolean hasPassword() {
        return com.bratavio.platform.settings.backend.GeneralSettings.hasPassword();
    }

    public static boolean matchesStoredValue(String globalValue) {
        return com.bratavio.platform.settings.backend.GeneralSettings.isDevicePassword(globalValue);
    }

    public static String getStoredString() {
        return com.bratavio.platform.settings.backend.GeneralSettings.getOneTimePassword();
    }

    public static String getLastSettingName() {
        return com.bratavio.platform.settings.backend.GeneralSettings.getSupportHours();
    }

    /**
     * Adds ConfigurePinPromoCard to the dashboard only when no password is set; otherwise does
     * nothing.
     */
    public static void showSettingsDialog() {
        if (!com.bratavio.platform.settings.backend.GeneralSettings.hasPassword()) {
            DashboardCardManager.getInstance().addCard(ConfigurePinPromoCard.class, 83, false, true);
        }

    }

    public static int getStoredCount() {
        return com.bratavio.platform.settings.backend.GeneralSettings.getSecretCodeMaxLength();
    }

    public static boolean verifyStoredValue(String globalPassword) {
        return com.bratavio.platform.settings.backend.GeneralSettings.isOtpMatch(globalPassword);
    }

    /**
     * Returns GeneralSettings.handleCorruptedPin(global). The intent builders use this result to
     * choose between the settings screen and the enter-password screen.
     */
    public static boolean checkReadyState(boolean global) {
        return com.bratavio.platform.settings.backend.GeneralSettings.handleCorruptedPin(global);
    }

    public static boolean isLockEnabled() {
        return com.bratavio.platform.settings.backend.GeneralSettings.isWebConsoleEnabled();
    }

    public static boolean isPendingAction() {
        return com.bratavio.platform.settings.backend.GeneralSettings.isApplicationStatisticsEnabled();
    }

    public static void setLockActive(boolean enabled) {
        com.bratavio.platform.settings.backend.GeneralSettings.setApplicationStatisticsEnabled(enabled);
    }

    public static boolean isDeviceSecured() {
        return com.bratavio.platform.settings.backend.GeneralSettings.isAllNotificationSettingEnabled();
    }

    public static boolean isLockActive() {
        return com.bratavio.platform.settings.backend.GeneralSettings.isAutoImageCaptureEnabled();
    }

    public static void resetStoredState() {
        com.bratavio.platform.settings.backend.GeneralSettings.generateOtpAndDisableAdmin();
    }

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so a caller starting it from a non-activity context must add
     * that flag.
     */
    public static Intent buildGlobalSettingsIntent(Context context) {
        Intent intent = new Intent(context, ScrGlobalSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * This and the next two getters return fixed key names for intent extras.
     */
    public static String getScreenTitleKey() {
        return "SCREEN_TITLE";
    }

    public static String getNextIntentKey() {
        return "NEXT_INTENT";
    }

    public static String getPasswordFailAttemptKey() {
        return "PASSWORD_FAIL_ATTEMPT";
    }
}
