package com.bratavio.platform.battery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.activities.ScrRefreshScreen;
import com.bratavio.platform.battery.ui.batterysaving.AutoSavePromoCard;
import com.bratavio.platform.battery.ui.batterysaving.BatterySaveCardFragment;
import com.bratavio.platform.battery.ui.batterysaving.BatteryStatusCard;
import com.bratavio.platform.battery.ui.batterysaving.SetWallpaperFragment;
import com.bratavio.platform.battery.ui.charging.OverlayBatteryCharging;
import com.bratavio.platform.battery.ui.powersave.PowerSaveDialog;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery controller class for UI.
 */
public class BatteryUIHelper {

    private static final String TAG = "BATTERY";

    /** The brightness reset. */
    public static boolean brightnessReset = false;

    /** The timeout reset. */
    public static boolean timeoutReset = false;

    /**
     * Sets the device brightness to @param newValue using settings.
     *
     * @param newValue            - new value of brightness in percentage
     * @return true, if successful
     */
    private static boolean setDeviceBrightness(int newValue) {
        Context context = ApplicationManager.getAppContext();
        // Maps a percentage onto the 0..255 scale and truncates. Example: 20 gives 5100 / 100f =
        // 51, and 33 gives 84.15, stored as 84.
        int value = (int) (255 * newValue / (float) 100);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "UIHelper: setDeviceBrightness() to value=" + newValue + " %="
                    + value);
        }
        boolean result = SystemUtil.setBrightness(context, value);
        // The refresh screen is started whether or not the setting was written, and it gets the
        // percentage, not the 0..255 value. NEW_TASK is required because the application context
        // is not an Activity.
        Intent intent = new Intent(context, ScrRefreshScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BRIGHTNESS", newValue);
        context.startActivity(intent);
        return result;
    }

    /**
     * Sets the brightness.
     *
     * @param context            the context
     * @param newLimit            the new limit
     * @return true, if successful
     */
    public static boolean setBrightness(Context context, int newLimit) {
        boolean result = false;
        int deviceBrightness = SystemUtil.getBrightnessPercent(context);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "UIHelper: setBrightness(): current is:" + deviceBrightness
                    + " ,new is:" + newLimit);
        }
        // Brightness is only ever lowered. The pre-change percentage is saved so resetBrightness
        // can put it back. When the device is already at or under the limit, nothing is saved and
        // false is returned.
        if (deviceBrightness > newLimit) {
            result = setDeviceBrightness(newLimit);
            // store old brightness for future use
            EncryptedPrefs.putInt(context, "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_DEFAULT_BRIGHTNESS", deviceBrightness);
            // false marks the limit as applied, and resetBrightness sets it back to true after
            // restoring.
            brightnessReset = false;
        }
        return result;
    }

    /**
     * Sets the screen timeout limit.
     *
     * @param context            the context
     * @param timeoutLimit            the timeout limit
     * @return true, if successful
     */
    public static boolean setScreenTimeout(Context context, int timeoutLimit) {
        boolean result = false;
        int deviceTimeout = DeviceInfo.getScreenOffTimeout(context);
        int settingsTimeout = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "UIHelper: screen current Timeout: " + deviceTimeout
                    + " ,stored Timeout: " + settingsTimeout);
        }
        // The device timeout is compared with the stored setting (default 30000 ms), not with
        // timeoutLimit. Nothing is written or saved when the device is already at or below it, and
        // the method returns false.
        if (deviceTimeout > settingsTimeout) {
            result = SystemUtil.setScreenOffTimeout(context, timeoutLimit);

            // store old timeout for future use
            EncryptedPrefs.putInt(context, "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_DEFAULT_TIMEOUT", deviceTimeout);
            // false marks the limit as applied, and resetTimeout sets it back to true after
            // restoring.
            timeoutReset = false;
        }
        return result;
    }

    /**
     * Reset brightnessReset limit.
     */
    public static void resetBrightness() {

        Context context = ApplicationManager.getAppContext();

        int oldValue = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                "KEY_SETTINGS_DEFAULT_BRIGHTNESS", -1);

        int settingValue = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);

        int currentValue = SystemUtil.getBrightnessPercent(context);

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: resetBrightness(): oldValue=" + oldValue
                    + " settingValue=" + settingValue + " currentValue=" + currentValue);
        }
        // Restores only when a saved brightness exists (-1 means none), the screen still sits
        // exactly at the limit, and the saved value is higher. Example: saved 80, limit 20,
        // current 20 restores 80. If the user moved it to 25 since, nothing happens and the saved
        // value stays.
        if (-1 != oldValue && currentValue == settingValue && currentValue < oldValue) {
            setDeviceBrightness(oldValue);
            brightnessReset = true;
            // remove stored value to stop resetting brightness next time
            EncryptedPrefs.remove(context, "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_DEFAULT_BRIGHTNESS");

            String action = ResourceHelper
                    .getStringResource(BatteryResources.Strings.analytics_battery_reset_brightness);
            AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality",
                    action, null);
        }
    }

    /**
     * Reset timeout limit.
     */
    public static void resetTimeout() {

        Context context = ApplicationManager.getAppContext();

        int oldValue = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                "KEY_SETTINGS_DEFAULT_TIMEOUT", -1);

        int settingValue = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);

        int currentValue = DeviceInfo.getScreenOffTimeout(context);

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: resetTimeout(): oldValue=" + oldValue
                    + " settingValue=" + settingValue + " currentValue=" + currentValue);
        }
        // Same rule as resetBrightness, in milliseconds. Example: saved 120000, setting 30000,
        // current 30000 restores 120000. Any other current value leaves the device and the saved
        // value untouched.
        if (-1 != oldValue && currentValue == settingValue && currentValue < oldValue) {
            SystemUtil.setScreenOffTimeout(context, oldValue);

            timeoutReset = true;
            // remove stored value to stop resetting timeout next time
            EncryptedPrefs.remove(context, "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_DEFAULT_TIMEOUT");

            String action = ResourceHelper
                    .getStringResource(BatteryResources.Strings.analytics_battery_reset_timeout);
            AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality",
                    action, null);
        }
    }

    /**
     * Kill all running apps.
     *
     * @param includeSystem            whether system apps are killed too (protected packages are still skipped)
     * @return Kill running app count
     * @throws InterruptedException            the interrupted exception
     */
    public static int killRunningApps(boolean includeSystem) throws InterruptedException {

        int killedCount = 0;

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: killRunningApps() includeSystem=" + includeSystem);
        }

        Context context = ApplicationManager.getAppContext();

        // get list of running packages (installed packages from Android N on)
        List<String> runningApps;
        // From Android N on, every installed package is tried, not only running ones, so the loop
        // and the kill attempts cover the whole install list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            runningApps = ApplicationUtils.getRunningPackageNames(context);
        } else {
            runningApps = getInstalledPackageNames(context);
        }

        // don't kill own package
        runningApps.remove(context.getPackageName());

        // for all running apps
        for (String packageName : runningApps) {

            // Checked once per package so a cancelling caller stops the loop between kills.
            // isInterrupted does not clear the flag, and the count so far is lost with the
            // exception.
            if(Thread.currentThread().isInterrupted()){
                throw new InterruptedException();
            }

            boolean exclude_system = !includeSystem;

            // The protected list is consulted only when system apps are included. With
            // includeSystem false, only the system-app test filters packages.
            if (exclude_system && ApplicationUtils.isSystemApp(context, packageName)) {
                // ignore system apps
            } else if (includeSystem && isProtectedPackage(packageName)) {
                // ignore protected apps
            } else {

                // Only kills that report success are counted.
                boolean killed = ApplicationUtils.killApp(context, packageName);
                if (killed) {
                    killedCount += 1;
                }
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: Done killing apps: " + killedCount);
        }
        return killedCount;
    }

    /**
     * Gets the installed package names.
     *
     * @param context the context
     * @return the installed package names
     */
    private static List<String> getInstalledPackageNames(Context context) {
        PackageManager pm = context.getPackageManager();
        // Flags 0 request no extra metadata, only basic info for every installed application.
        List<ApplicationInfo> appsList = pm.getInstalledApplications(0);
        ArrayList<String> packageNames = new ArrayList<>(0);

        for (ApplicationInfo info : appsList) {
            packageNames.add(info.packageName);
        }

        // The list starts with capacity 0 and grows as needed, and trimming drops the unused
        // capacity.
        packageNames.trimToSize();
        return packageNames;
    }

    /**
     * Checks if is protected package.
     * 
     * @param packageName
     *            the package name
     * @return true, if is protected package
     */
    private static boolean isProtectedPackage(String packageName) {
        if (packageName == null) {
            return false;
        }

        // This is a substring match, so any package whose name contains one of these strings is
        // protected too.
        if (packageName.contains("com.android.phone") || packageName.contains("com.android.systemui")
                || packageName.contains("com.android.providers.media")) {
            return true;
        }
        return false;
    }

    /**
     * Checks, using the saving control settings, whether more battery power
     * can still be saved.
     * 
     * @return false, if everything is already optimized
     */
    public static boolean canSaveMorePower() {

        // A feature counts as optimized when its preference is true or the feature is off. The
        // result turns false only when data (below 5.0), brightness, timeout, Bluetooth, WiFi and
        // sync all pass.
        boolean result = true;

        Context context = ApplicationManager.getAppContext();

        // mobile data is only checked below 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS",
                        "KEY_SETTINGS_MOBILE_DATA", false)
                || !SystemUtil.MobileDataUtil.isMobileDataEnabled(context)) {

            // Check Brightness ,Timeout Setting
            int brightnessLimit = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);
            // Brightness at or under the stored limit (default 20 percent) counts as already
            // saved.
            if (SystemUtil.getBrightnessPercent(context) <= brightnessLimit) {

                // screen timeout check, then bluetooth, WiFi and sync
                int screenTimeout = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS",
                        "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);
                if (DeviceInfo.getScreenOffTimeout(context) <= screenTimeout
                        && (EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS",
                                "KEY_SETTINGS_BLUETOOTH", false)
                                || !SystemUtil.BluetoothUtil.isBluetoothEnabled())
                        && (EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS",
                                "KEY_SETTINGS_WIFI", false)
                                || !SystemUtil.WifiUtil.isWifiEnabled(context))
                        && (EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS",
                                "KEY_SETTINGS_SYNC", false)
                                || !SystemUtil.isMasterSyncOn())) {

                    // if we reach here that means everything is optimized
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Stores a dummy discharging time while the device is discharging.
     * 
     * @param timeleft
     *            the time left in minutes
     */
    public static void updateDummyTime(int timeleft) {

        Context context = ApplicationManager.getAppContext();

        if (DeviceInfo.isCharging(context) == false) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "BatteryUIHelper: updateDummyTime=" + timeleft
                        + "mins as discharging");
            }

            // Minutes are converted to milliseconds as a long, so large inputs do not overflow
            // int. Example: 90 minutes gives 5400000. While charging, the previous value is left
            // as it is.
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME",
                    "KEY_DISCHARGING_AVG_DIFF_DUMMY", timeleft * 60000L);
        }
    }

    /**
     * Power save action.
     */
    public static void powerSaveAction() {
        // If auto saving is active and nothing is left to save, only a toast is shown. Otherwise
        // the dialog is shown unless the user opted out, in which case saving starts at once. When
        // auto saving is inactive, canSaveMorePower is never consulted.
        if (BatterySettingsController.isAutoSavingActive() && !BatteryUIHelper.canSaveMorePower()) {
            ToastUtils.showToast(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_already_saved_power), 0);
            String action = ResourceHelper
                    .getStringResource(BatteryResources.Strings.analytics_battery_no_power_save);
            AnalyticsTracker.getInstance().sendEvent("Battery",
                    "Functionality",
                    action, null);
        } else if (!isDoNotShowAgain()) {
            showPowerSaveDialog();

        } else {
            savePower();
        }

    }

    /**
     * Save power.
     */
    public static void savePower() {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 3, "BatteryUIHelper: savePower()");
        }
        PowerSavingTask batterySavingFragment = new PowerSavingTask();
        // Runs on the pool executor rather than the serial default, so it does not queue behind
        // other tasks. The steps below do not wait for it, and the toast appears before the work
        // finishes.
        batterySavingFragment.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});

        // Runs right after the task is queued, not after it completes.
        BatterySettingsController.resetPowerSavingStates();

        BatteryController.updateAutoSaveCounter();

        ToastUtils.showToast(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_more_saved_power), 0);

        String action = ResourceHelper
                .getStringResource(BatteryResources.Strings.analytics_battery_power_save);
        LogStub.trace("type_battery", action);
        AnalyticsTracker.getInstance().sendEvent("Battery",
                "Functionality",
                action, null);
    }

    /**
     * Show power save dialog.
     */
    private static void showPowerSaveDialog() {
        Intent popupIntent = new Intent(ApplicationManager.getAppContext(), ScrDialogTransperantActivity.class);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK only takes effect together with NEW_TASK, which setFlags put in place just
        // above, replacing any earlier flags.
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The host activity loads the dialog by this class name, so renaming PowerSaveDialog must
        // keep this extra valid.
        popupIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", PowerSaveDialog.class.getName());
        ApplicationManager.getAppContext().startActivity(popupIntent);
    }

    /**
     * Checks whether the user chose not to see the power save dialog again.
     * 
     * @return true, if the dialog should not be shown again
     */
    private static boolean isDoNotShowAgain() {

        // read value stored in preference
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_BATTERY_SETTINGS",
                "KEY_DO_NOT_SHOW_DLG_AGAIN", false);
    }

    /**
     * Sets the do not show again value.
     * 
     * @param value
     *            the new do not show again
     */
    public static void setDoNotShowAgain(boolean value) {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: setDoNotShowAgain() : " + value);
        }
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_BATTERY_SETTINGS",
                "KEY_DO_NOT_SHOW_DLG_AGAIN", value);
        String label;
        if (value) {
            label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_dlg_dnd_on);
        } else {
            label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_dlg_dnd_off);
        }

        // The event is sent on every call, even when the stored value did not change.
        AnalyticsTracker.getInstance().sendEvent("Battery",
                "Setting Changed", label, null);
    }

    /**
     * Adds auto save promo card in dashboard.
     */
    public static void addAutoCard() {

        // The id passed here must match the one used in removeAutoCard, or the card cannot be
        // removed.
        boolean result = DashboardCardManager.getInstance().addCard(AutoSavePromoCard.class,
                38);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: addAutoCard() : adding promo card result=" + result);
        }
    }

    /**
     * Add battery status card in dashboard.
     */
    public static void addStatusCard() {

        // Must match the id in removeStatusCard.
        boolean result = DashboardCardManager.getInstance().addCard(BatteryStatusCard.class,
                42);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: addStatusCard() result=" + result);
        }

    }

    /**
     * Add wallpaper card in dashboard.
     */
    public static void addWallpaperCard() {

        // Must match the id in removeWallpaperCard.
        boolean result = DashboardCardManager.getInstance().addCard(SetWallpaperFragment.class,
                41);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: addWallpaperCard() result=" + result);
        }
    }

    /**
     * Add low battery save card in dashboard.
     */
    public static void addLowCard() {

        // Must match the id in removeLowCard.
        boolean result = DashboardCardManager.getInstance().addCard(BatterySaveCardFragment.class,
                37);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: addLowCard() result=" + result);
        }
    }

    /**
     * Removes auto save card from dashboard if present.
     */
    public static void removeAutoCard() {
        boolean result = DashboardCardManager.getInstance().removeCard(38, true);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: removeAutoCard() result=" + result);
        }
    }

    /**
     * Removes status card from dashboard if present.
     */
    public static void removeStatusCard() {

        boolean result = DashboardCardManager.getInstance().removeCard(42,
                true);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: removeStatusCard() result=" + result);
        }
    }

    /**
     * Removes low battery save card from dashboard if present.
     */
    public static void removeLowCard() {

        boolean result = DashboardCardManager.getInstance().removeCard(37, true);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: removeLowCard() result=" + result);
        }
    }

    /**
     * Removes wallpaper card if it's already present in Dashboard.
     */
    public static void removeWallpaperCard() {

        boolean result = DashboardCardManager.getInstance().removeCard(41,
                true);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "BatteryUIHelper: removeWallpaperCard() result=" + result);
        }
    }

    /**
     * Shows the charging screen.
     */
    public static void showChargingScreen() {

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 3, "BatteryUIHelper: Showing charging screen");
        }
        OverlayBatteryCharging charging = OverlayBatteryCharging.createInstance(ApplicationManager
                .getAppContext());
        charging.show();
    }

    /**
     * Gets the battery description.
     *
     * @param batteryLevel            the battery level
     * @param isCharging            the is charging
     * @return the battery description
     */
    public static String getBatteryDescription(int batteryLevel, boolean isCharging) {

        String converted;
        String desc;
        if (isCharging) {
            converted = BatteryController.getTimeToFullString(batteryLevel);
        } else {
            converted = BatteryController.getTimeToEmptyString(batteryLevel);
        }

        // A blank time estimate falls back to the percentage text. Example: level 45 gives "45%".
        if (StringUtils.isBlank(converted)) {
            desc = ResourceHelper.getFormattedString(BatteryResources.Strings.battery_desc_perc,
                    new Object[]{batteryLevel + "%"});
        } else if (isCharging) {
            desc = ResourceHelper.getFormattedString(BatteryResources.Strings.battery_desc_time_charge,
                    new Object[]{converted});
        } else {
            desc = ResourceHelper.getFormattedString(BatteryResources.Strings.battery_desc_time_discharge,
                    new Object[]{converted});
        }
        return desc;
    }

    /**
     * Gets the battery icon res id.
     *
     * @param batteryLevel            the battery level
     * @param isCharging            the is charging
     * @return the battery icon res id
     */
    public static int getBatteryIconRes(int batteryLevel, boolean isCharging) {

        if (isCharging) {
            // The charging icon is used at any level.
            return BatteryResources.Strings.battery_charging;
        }

        // for discharging
        if (batteryLevel <= 10) {
            return BatteryResources.Strings.battery_critical;
        } else if (batteryLevel <= 30) {
            return BatteryResources.Strings.battery_low;
        } else if (batteryLevel < 60) {
            return BatteryResources.Strings.battery_ok;
        }
        return BatteryResources.Strings.battery_good;
    }

    /**
     * Gets the battery level category.
     *
     * @param batteryLevel            the battery level
     * @return the battery level category
     */
    public static int getBatteryLevelCategory(int batteryLevel) {

        int iCategory = 0;

        // The categories are 0 for 30 or less, 1 for 31–59 and 2 for 60 or more. These are the
        // icon bands with critical and low merged.
        if (batteryLevel >= 60) {
            iCategory = 2;
        } else if (batteryLevel > 30) {
            iCategory = 1;
        }

        return iCategory;
    }
}
