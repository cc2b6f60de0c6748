/*
 * Drives the scan-before-download feature: it reacts when the app store package comes to the
 * foreground, forwards accessibility events to ScanSdk, and turns each scan result into an update
 * on one shared BeforeDownloadScanToast. The static toastManager and lastEventBounds are shared by
 * every caller, and a toast must already be showing for scan results to appear, so
 * showScanningToast normally runs before processAppScanned. A reminder that the feature is off is
 * limited to once a week through a timestamp in EncryptedPrefs. Packages whose version name could
 * not be read are collected into a string set in plain SharedPreferences.
 */
package com.bratavio.platform.scan.antivirus;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.ui.beforedownload.BeforeDownloadScanToast;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appscan.AppInfo;
import com.bratavio.sdk.appscan.BeforeDownloadScanResult;
import com.bratavio.sdk.appscan.ScanSdk;

import java.util.HashSet;
import java.util.Set;

public class ScanBeforeDownloadController {

    /**
     * The first entry is a plain string and the second is the manifest overlay permission;
     * hasOverlayPermission passes both, while processAccessibilityEvent checks only the overlay
     * one.
     */
    public static final String[] requiredPermissions = new String[]{"ACCESSIBILITY_SERVICE", Manifest.permission.SYSTEM_ALERT_WINDOW};

    public static Rect lastEventBounds = new Rect();
    /**
     * Built once when the class loads, so ApplicationManager must already return a context by the
     * first use of this class.
     */
    private static BeforeDownloadScanToast toastManager = new BeforeDownloadScanToast(ApplicationManager.getAppContext());

    public static void processForegroundAppEvent(Context context, String packageName) {
        // Any other foreground package returns here, so the feature-off reminder logic runs only
        // for this one store package.
        if (!packageName.equals("com.android.vending")) {
            return;
        }
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3, "ScanBeforeDownloadController: processForegroundAppEvent : App store launched: " + packageName);

        // The timestamp is saved right after the reminder, so with the feature off the reminder
        // fires again only once a full week has passed.
        if (!AntivirusPrefs.isBeforeDownloadScanEnabled() && !isFeatureDisabledRecently(context)) {
            addFeatureDisabledNotification(context);
            saveFeatureDisabledTime(context);
        }
    }

    private static void removePermissionRequiredNotification(Context context) {
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: removePermissionRequiredNotification");
    }

    private static void addFeatureDisabledNotification(Context context) {
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: addFeatureDisabledNotification");
    }

    private static void removeFeatureDisabledNotification(Context context) {
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: removeFeatureDisabledNotification");
    }

    public static void clearNotifications(Context context){
        removeFeatureDisabledNotification(context);
        removePermissionRequiredNotification(context);
    }
    /**
     * A stored value of -1 means the reminder was never shown; otherwise the result is true for
     * less than one week of 604,800,000 ms, so a time saved 2 days ago returns true and suppresses
     * a new reminder.
     */
    private static boolean isFeatureDisabledRecently(Context context) {
        final long _1WeekInMillis = 1*7*24*60*60*1000;
        final long Default_Value = -1;
        long savedTime = EncryptedPrefs.getLong(context, "PREF_ANTIVIRUS", "PREF_FEATURE_OFF_NOTIFICATION_TIME", Default_Value);
        //if feature notification was never shown
        if (Default_Value == savedTime) return false;
        long currentTime = System.currentTimeMillis();
        return (currentTime - savedTime) < _1WeekInMillis;
    }

    private static void saveFeatureDisabledTime(Context context) {
        long currentTime = System.currentTimeMillis();
        EncryptedPrefs.putLong(context, "PREF_ANTIVIRUS", "PREF_FEATURE_OFF_NOTIFICATION_TIME",currentTime);
    }

    // Checks that all required permissions are granted
    public static boolean hasOverlayPermission(){
        return PermissionUtil.hasPermissions(requiredPermissions);
    }


    /**
     * Clearing these keys makes isFeatureDisabledRecently read the -1 default again, so the next
     * store launch with the feature off shows the reminder at once.
     */
    public static void clearNotificationTimes(Context context) {
        EncryptedPrefs.remove(context, "PREF_ANTIVIRUS", "PREF_FEATURE_OFF_NOTIFICATION_TIME");
        EncryptedPrefs.remove(context, "PREF_ANTIVIRUS", "PREF_PERMISSION_REQUIRED_NOTIFICATION_TIME");
    }

    /**
     * Events stop here without overlay permission, because every result is shown through the
     * overlay toast.
     */
    public static void processAccessibilityEvent(AccessibilityEvent event) {
        if (!PermissionUtil.hasPermissions(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW})) {
            if (LogHelper.enabled)
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3 , "ScanBeforeDownloadController: processAccessibilityEvent : Overlay permission not granted");
            return;
        }

        // While the toast is showing, a window change reported for this app's own package while
        // another package is in the foreground is dropped, so it neither reaches ScanSdk nor
        // replaces lastEventBounds.
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && toastManager.isShowing){
            String currentForegroundApp = RunningAppManager.getInstance().getForegroundPackage();
            String ourPackageName = ApplicationManager.getAppContext().getPackageName();
            if(LogHelper.enabled){
                LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: processAccessibilityEvent : currentForegroundApp : "+currentForegroundApp+" Package: "+event.getPackageName());
            }
            if(ourPackageName.equals(event.getPackageName()) && !ourPackageName.equals(currentForegroundApp)){
                if(LogHelper.enabled)
                LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: processAccessibilityEvent : returning as found QH App");
                return;
            }
        }
        final AccessibilityNodeInfo eventSource = event.getSource();
        if (eventSource != null) {
            // A new Rect is assigned rather than reusing the old one, so any code still holding
            // the previous reference keeps the earlier bounds.
            lastEventBounds = new Rect();
            eventSource.getBoundsInScreen(lastEventBounds);
        }
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3 ,  "ScanBeforeDownloadController: processAccessibilityEvent :  BeforeDownloadScanManager.processAccessibilityEvent");
        ScanSdk.onAccessibilityEvent(event);
    }


    /**
     * forceShow is true, so this creates the toast when none is showing; processAppScanned depends
     * on that, since it only updates a visible toast.
     */
    public static void showScanningToast(String label) {
        final int duration  = 1;
        String message      = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_scanning);
        showToast(message, duration,true);
    }

    public static void processAppScanned(AppInfo appInfo, BeforeDownloadScanResult scanResult) {
        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: processAppScanned()");

        // A null result shows the unknown message with forceShow false, so it only replaces text
        // on a toast that is already visible.
        if(null == scanResult) {
            if (LogHelper.enabled)
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3, "ScanBeforeDownloadController: processAppScanned(): Failed to Scan");
            int duration    = 10;
            String message  = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_unknown);
            showToast(message,duration,false);
            return;
        }

        if (LogHelper.enabled)
        LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: processAppScanned(): App info: " + appInfo + " Scan Result: " + scanResult);

        int     duration    = 0;
        String  message     = null;
        // Only code 2 gets a finite duration of 5000 and is dismissed after updating; every other
        // listed code uses -1 and leaves the toast up, for example code 3 posts the malware text
        // and the toast stays. Unlisted codes such as 7 leave message null, so no toast changes,
        // but the version check below still runs.
        switch (scanResult.statusCode)
        {
            case 2:
                duration = 5000;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_no_risk);
                break;
            case 3:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_malware_detected);
                break;
            case 4:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_adware_detected);
                break;
            case 5:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_pua_detected);
                break;
            case 6:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_suspicious_detected);
                break;
            case 8:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_no_network);
                break;
            case 9:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_timeout);
                break;
            case 10:
            case 11:
                duration = -1;
                message = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_scan_unknown);
                break;
            default:
                duration = -1;
                break;
        }

        if(null!=message) {
            if (LogHelper.enabled)
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 1, "Toast visibility: " + toastManager.isShowing);
            // Both branches require a visible toast; if none is showing the result is not
            // displayed at all.
            if (-1 != duration) {
                if (toastManager.isShowing)
                    toastManager.postUpdateToastThenDismiss(message, scanResult.statusCode, duration);
            } else {
                if (toastManager.isShowing) {
                    toastManager.postUpdateToast(message, scanResult.statusCode);
                }
            }
        }

        // Record apps whose version name was not found during the before-download scan
        if(null != appInfo && null!=appInfo.packageName && (null == appInfo.versionName || appInfo.versionName.contains("null") || appInfo.versionName.contains("Varies"))) {
            if (LogHelper.enabled)
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: processAppScanned() : Version name not found");
            recordVersionNotFound(appInfo.packageName);
        }
    }

    /**
     * With no toast showing, a new one is posted only when forceShow is true; with a toast
     * showing, its text is updated whatever forceShow is.
     */
    public static void showToast(String message, int duration, boolean forceShow) {
        if(!toastManager.isShowing){
            if(forceShow) {
                if (LogHelper.enabled)
                LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: showToast() : creating new toast");
                toastManager.postShowToast(message, duration);
            }
        } else {
            if (LogHelper.enabled)
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN",3, "ScanBeforeDownloadController: showToast() : Updating Previous Toast");
            toastManager.postUpdateToast(message, duration);
        }

    }


    public static void cancelToast() {
        toastManager.removeToast();
    }


    /**
     * Stored in EncryptedPrefs under the same preference file as the notification timestamps, and
     * read back by getScanningAppName.
     */
    public static void saveScanningAppName(Context context, String appName) {
        EncryptedPrefs.putString(context, "PREF_ANTIVIRUS", "PREF_SBD_SCANNING_APPNAME", appName);
    }

    public static String getScanningAppName(Context context) {
        return EncryptedPrefs.getString(context, "PREF_ANTIVIRUS", "PREF_SBD_SCANNING_APPNAME", "");
    }
    private static void recordVersionNotFound(String packageName) {
        Context ctx = ApplicationManager.getAppContext();
        // The package set lives in plain SharedPreferences, while the analytics timestamp next to
        // it goes through EncryptedPrefs.
        SharedPreferences sp = ctx.getSharedPreferences("PREF_ANTIVIRUS", Context.MODE_PRIVATE);
        Set<String> packagesList = sp.getStringSet("PREF_PKG_NAME_VERSION_NOT_FOUND", null);
        if(null == packagesList){
            packagesList = new HashSet<>();
            // no list stored yet: also store the analytics timestamp
            EncryptedPrefs.putLong(ctx,"PREF_ANTIVIRUS", "PREF_ANALYTICS_LAST_SENT", System.currentTimeMillis());
        } else {
            // the set returned by SharedPreferences must not be modified in place
            packagesList = new HashSet<>(packagesList);
        }
        // Being a set, a package recorded twice is kept once.
        packagesList.add(packageName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("PREF_PKG_NAME_VERSION_NOT_FOUND", packagesList);
        // apply writes asynchronously, so a read right after this returns the in-memory value
        // while the disk write may still be pending.
        editor.apply();
    }

}
