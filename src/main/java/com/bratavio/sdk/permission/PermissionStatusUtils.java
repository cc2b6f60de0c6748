package com.bratavio.sdk.permission;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 *  This class contains all the logic to fetch the status of different permissions.
 */
final class PermissionStatusUtils {

    /**
     * This method determines if the specified permission is granted or not.
     * @param context current context
     * @param permissionName permission to check for
     * @return true if permission is granted, false otherwise
     */
    static boolean isPermissionGranted(Context context, String permissionName) {
        // A null or empty name returns false without reaching the switch.
        boolean isPermissionGranted = false;

        if (!TextUtils.isEmpty(permissionName)) {

            // The special keys here must match those in SettingsIntents.getSettingsIntent, so that
            // a denied key has a screen to send the user to.
            switch (permissionName) {
                case "android.permission.PACKAGE_USAGE_STATS":
                    isPermissionGranted = isUsageAccessPermissionGranted(context);
                    break;

                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    isPermissionGranted = isNotificationPolicyGranted(context);
                    break;

                case "android.permission.WRITE_SETTINGS":
                    isPermissionGranted = isWriteSettingPermissionGranted(context);
                    break;

                case "DATA_SAVER":
                    isPermissionGranted = isDataSaverPermissionGranted(context);
                    break;

                case "L_WRITE_SD_CARD":
                    isPermissionGranted = isSdCardPermissionGranted(context);
                    break;

                case "android.permission.SYSTEM_ALERT_WINDOW":
                    isPermissionGranted = isDrawOverAppsPermissionGranted(context);
                    break;

                case "ACCESSIBILITY_SERVICE":
                    isPermissionGranted = isAccessibilityEnabled(context);
                    break;

                case "NOTIFICATION_ACCESS":
                    isPermissionGranted = isNotificationListenerEnabled(context);
                    break;

                default:
                    // Every name not listed above is treated as a runtime permission.
                    isPermissionGranted = isRuntimePermissionGranted(context, permissionName);
            }
        }

        return isPermissionGranted;
    }

    /**
     * This function will returns the session status of SD card permission.
     * @param context current context
     * @return true: permission granted, false: permission not granted.
     */
    private static boolean isSdCardPermissionGranted(Context context) {
        // Defaults to true. Pre-Lollipop devices, no removable storage, a whitelisted model, or no
        // usable SD path or common path all report granted.
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Check if device has SDCard present
            if (!DeviceInfo.hasRemovableStorage(context)) {
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isSDCardPermissionGranted() : External SD card not present");
            } else if (isLenovoWhitelisted()) {// check whitelisting
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isSDCardPermissionGranted() : White listed device");
            } else {
                List<String> sdCardPaths = getSdCardPaths(context);
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isSDCardPermissionGranted() : SD card path: " + sdCardPaths);

                if (sdCardPaths != null && sdCardPaths.size() > 0) {
                    // Access is checked once, for the path shared by all SD card paths, not for
                    // each path on its own.
                    String commonPath = SecureFileDeleter.getCommonPath(sdCardPaths);
                    if (!TextUtils.isEmpty(commonPath)) {
                        hasPermission = SecureFileDeleter.hasPermissionForPath(context, commonPath);
                        if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isSDCardPermissionGranted() : Common path: " + commonPath + " hasPermission: " + hasPermission);
                    }
                }
            }
        }

        return hasPermission;
    }

    /**
     * This method determines if the app declares the specified permission in its manifest.
     * @param context current context
     * @param permissionName permission to check for
     * @return true if the permission is requested, false otherwise
     */
    private static boolean isPermissionRequested(Context context, String permissionName) {
        boolean isPermissionRequested = false;

        if (!TextUtils.isEmpty(permissionName)) {
            boolean isPackageInfoFetched = true;
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // GET_PERMISSIONS fills requestedPermissions from the app's manifest. If the
                // package is not found, the error is logged and the permission counts as not
                // declared.
                packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            } catch (PackageManager.NameNotFoundException e) {
                if (LogHelper.enabled) LogHelper.logWithStackTrace("PermissionSdk", 1, "PermissionStatusUtils: isPermissionRequested() : Exception: ", e, true);
                isPackageInfoFetched = false;
            }

            if (isPackageInfoFetched && packageInfo != null) {
                if (packageInfo.requestedPermissions != null) {
                    for (String permission : packageInfo.requestedPermissions) {
                        // Matching is exact and case-sensitive against the manifest entries.
                        if (permissionName.equals(permission)) {
                            isPermissionRequested = true;
                            break;
                        }
                    }
                }
            }
        }

        return isPermissionRequested;
    }

    /**
     * This method determines if Usage access permission is granted or not.
     * @param context current context
     * @return true if usage access permission is granted, false otherwise
     */
    private static boolean isUsageAccessPermissionGranted(Context context) {

        // Reports granted when PACKAGE_USAGE_STATS is not declared in the manifest, so an
        // undeclared special permission never shows as missing.
        boolean hasPermission = true;
        if (!isPermissionRequested(context, "android.permission.PACKAGE_USAGE_STATS")) {
            if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isUsageAccessPermissionGranted() : Permission not requested");
        } else {
            boolean isMultiAppProcess = ApplicationUtils.isMultiAppProcessRunning(context);

            // If we do not have the usage access settings page, we assume permission is granted.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && !isMultiAppProcess
                    && SettingsIntents.getUsageAccessIntent().resolveActivity(context.getPackageManager()) != null) {
                // Reached only on Lollipop and above, when isMultiAppProcessRunning is false and a
                // usage access settings page resolves. Otherwise the result stays true.
                AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOp needs a uid and package that belong together. Only MODE_ALLOWED counts;
                // MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all report denied.
                int mode = mAppOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, ApplicationUtils.getAppUid(context, context.getPackageName()), context.getPackageName());
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isUsageAccessPermissionGranted() : Permission status: " + mode);
                hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            }
        }

        return hasPermission;
    }

    /**
     * This method determines if Draw over apps option is enable or not.
     * @param context current context
     * @return true if draw over app is enable or false otherwise.
     */
    private static boolean isDrawOverAppsPermissionGranted(Context context) {
        // Below Lollipop, or when SYSTEM_ALERT_WINDOW is not declared, this reports granted.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isPermissionRequested(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isDrawOverAppsPermissionGranted() : Permission not requested");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From M the platform answers directly. Lollipop up to M relies on the app-op
                    // path below.
                    hasPermission = Settings.canDrawOverlays(context);
                } else {
                    hasPermission = isOverlayOptionAllowed(context);
                }
            }
        }

        return hasPermission;
    }

    /**
     * This method checks the overlay app op through reflection on Xiaomi devices.
     * @param context current context
     * @return true if overlay is allowed or cannot be checked, false otherwise
     */
    private static boolean isOverlayOptionAllowed(Context context) {
        //Special handling for Xiaomi
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // The int-op overload of checkOp is not public API, so it is looked up by reflection.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsManagerClass = appOpsManager.getClass();
            try {
                //24=>android.app.AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = Integer.TYPE;
                parameterTypes[2] = String.class;
                // Reflection gets the method
                Method checkOp = appOpsManagerClass.getMethod("checkOp", parameterTypes);
                if (checkOp == null) {
                    return false;
                }
                Object result = checkOp.invoke(appOpsManager, 24, ApplicationUtils.getAppUid(context, context.getPackageName()), context.getPackageName());
                int resultValue = (Integer) result;
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isOverlayOptionAllowed() Xiaomi lollipop result=" + resultValue);
                // Any mode other than MODE_ALLOWED is reported as denied.
                return resultValue == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // Assume allowed when the reflective check fails
                return true;
            }
        }

        // For other manufacturers no check is attempted, and the overlay counts as allowed.
        return true;
    }

    /**
     * This method determines if app write setting permission is granted or not.
     *
     * @param context current context
     * @return true if write setting permission is granted, false otherwise
     */
    private static boolean isWriteSettingPermissionGranted(Context context) {
        // Below M, or when WRITE_SETTINGS is not declared, this reports granted.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionRequested(context, "android.permission.WRITE_SETTINGS")) {
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isWriteSettingPermissionGranted() : Permission not requested");
            } else {
                hasPermission = Settings.System.canWrite(context);
            }
        }

        return hasPermission;
    }

    /**
     * This method determines if accessibility services are enabled or not.
     * @param context current context
     * @return true if accessibility services are enabled, false otherwise
     */
    private static boolean isAccessibilityEnabled(Context context) {
        // Below ICE_CREAM_SANDWICH this always reports false, unlike most checks here, which
        // default to true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && isAccessibilityServiceActive(context, context.getPackageName());
    }

    /**
     * This method determines if accessibility service is enabled for the app corresponding to packageName
     * @param context current context
     * @param packageName name of the app to check accessibility service for
     * @return true if accessibility service is enable for the app, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean isAccessibilityServiceActive(Context context, String packageName) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        } else {
            // FEEDBACK_ALL_MASK covers enabled services of every feedback type. The match is on
            // package only, so any enabled service from this package counts.
            List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (runningServices != null && !runningServices.isEmpty()) {
                for (AccessibilityServiceInfo runningService : runningServices) {
                    ResolveInfo resolveInfo = runningService.getResolveInfo();
                    if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                        if (packageName.equals(resolveInfo.serviceInfo.packageName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * This method determines if Runtime permission is granted or not for Version M onwards.
     * NOTE: Do not call this method for the permissions that are not being used through Runtime API.
     * @param context current context
     * @param permissionName permission to check for
     * @return true when permission is granted, false otherwise
     */
    private static boolean isRuntimePermissionGranted(Context context, String permissionName) {
        // Below M, runtime permissions are granted at install time, so true is returned without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.support.v4.content.ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method determines if app has permission for data saver status or not.
     * @param context current context
     * @return true, if permission is available, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isDataSaverPermissionGranted(Context context) {
        // True below N, where data saver does not exist.
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager reports no permission.
            hasPermission = (null != connectivityManager);

            if (hasPermission) {
                int restrict = connectivityManager.getRestrictBackgroundStatus();
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionStatusUtils: isDataSaverPermissionGranted : Status: " + restrict);
                switch (restrict) {
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:  // Data saver is off.
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:   // Data saver is on, but the app is whitelisted.
                        hasPermission = true;
                        break;

                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:   // Data saver is on and background data is restricted for the app.
                        hasPermission = false;
                        break;

                    default:
                        // Status codes not listed keep the earlier true.
                        break;
                }
            }
        }

        return hasPermission;
    }

    /**
     * This methods determines and return the status of notification policy (Method for checking DND access on >= N devices) permission
     * @param context current context
     * @return true when policy access is granted, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isNotificationPolicyGranted(Context context) {
        // True below N. From N, a missing NotificationManager counts as no access.
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing notification manager is treated as no access
            hasPermission = (notificationManager != null) && notificationManager.isNotificationPolicyAccessGranted();
        }

        return hasPermission;
    }

    /**
     * This method determines if app notification listener is enabled or not.
     * @param context current context
     * @return true if notification listener is enabled, false otherwise
     */
    private static boolean isNotificationListenerEnabled(Context context) {
        // True below Lollipop. From Lollipop, an empty setting means no listener is enabled.
        boolean isConfigured = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String notificationSetting = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (TextUtils.isEmpty(notificationSetting)) {
                isConfigured = false;
            } else {
                // The package name is matched as a substring anywhere in the whole setting value.
                isConfigured = notificationSetting.contains(context.getPackageName());
            }
        }

        return isConfigured;
    }

    /**
     * This method retrieves the SD card paths
     * @param context current context
     * @return list of SD card paths
     */
    private static List<String> getSdCardPaths(Context context) {
        List<String> storagePathList = StorageUtils.getExternalStoragePathList(context);
        List<String> updatedList;

        if (storagePathList != null && storagePathList.size() > 0) {
            updatedList = new ArrayList<>(storagePathList.size());

            for (String path : storagePathList) {
                // Null entries and paths containing "/usbotg" are dropped, so USB OTG drives take
                // no part in the SD card check.
                if (path != null && !path.contains("/usbotg")) {
                    updatedList.add(path);
                }
            }
        } else {
            // Returns null, not an empty list, when there are no storage paths. The caller checks
            // for both.
            updatedList = null;
        }

        return updatedList;
    }

    /**
     * This method checks whether the device is white listed from sd card permission
     * @return true if device is white listed from sd card permission, false otherwise
     */
    private static boolean isLenovoWhitelisted() {
        boolean isWhitelisted = false;

        String model = DeviceInfo.getModel();
        String manufacturer = DeviceInfo.getManufacturer();

        // The manufacturer match ignores case. The model must equal one of the two listed strings,
        // and only when DeviceInfo.isLollipop() is true.
        if (DeviceInfo.isLollipop() && "LENOVO".equalsIgnoreCase(manufacturer)
            && ("Lenovo A7000-a".equalsIgnoreCase(model) || "Lenovo K50a40".equalsIgnoreCase(model))) {
            isWhitelisted = true;
        }

        return isWhitelisted;
    }
}
