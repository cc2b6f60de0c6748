/*
 * Permission helpers: granted checks through the permission manager, reactions to the
 * accessibility setting and to licensing, dashboard permission cards, and the intent for the
 * permission wizard screen. Card and state updates run only for licensed devices. Dashboard
 * refreshes after an accessibility change run on a new thread. A static pending flag is kept for
 * callers that need to remember an outstanding request.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.permissionmanager.controller.PermissionController;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.permissionmanager.ui.cards.FrgPermissionWizard;
import com.bratavio.platform.permissionmanager.ui.cards.AccessibilityPermissionCard;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;

public class PermissionUtil {

    public static final String PERMISSION_STATUS_KEY = "permissionStatus";
    public static final String REQUESTED_PERMISSIONS_KEY = "requestedPermissions";

    /**
     * Twenty runtime permissions from Android's dangerous protection level, covering calendar,
     * camera, contacts, accounts, location, microphone, phone, call log, SMS and storage.
     */
    public static final String[] DANGEROUS_PERMISSIONS = {
            "android.permission.WRITE_CALENDAR",
            "android.permission.READ_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.SEND_SMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH"
    };

    /**
     * Starts false; this class changes it only through setRequestPending.
     */
    private static boolean requestPending = false;

    /**
     * Stops at the first permission not granted, and an empty list returns true. For example,
     * CAMERA granted and RECORD_AUDIO denied returns false without checking later entries.
     */
    public static boolean hasPermissions(String... permissions) {

        final Context appContext = ApplicationManager.getAppContext();

        for (String permission : permissions) {

            if (PermissionManager.isPermissionGranted(appContext, permission) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Does nothing when device settings are missing or unlicensed. Turning accessibility off also
     * adds the accessibility permission card, and the dashboard is refreshed in either case.
     */
    public static void onAccessibilitySettingChanged(boolean useAccessibility) {
        final DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
        if (settings != null && settings.isLicensed()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PERMISSION", 3, "PermissionUtil: onAccessibilitySettingChanged()");
            }
            if (useAccessibility == false) {
                openPermissionWizard();
            }
            // The refresh runs on a separate thread so the caller is not blocked by it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PermissionController.refreshDashboard();
                }
            }).start();
        }
    }

    public static void openPermissionWizard() {
        // Adds the accessibility permission card with code 79 rather than opening a screen.
        DashboardCardManager.getInstance().addCard(AccessibilityPermissionCard.class, 79);
    }

    public static void clearState() {

    }

    public static boolean getRequestPending() {
        return requestPending;
    }

    public static void setRequestPending(boolean value) {
        requestPending = value;
    }

    /**
     * Requires a licensed device and API level 21 or later; the overlay refresh and permission
     * state sync run only from API 23, where runtime permissions apply.
     */
    public static void checkPermissionStatus() {
        if (ApplicationManager.getInstance().getDeviceSettings().isLicensed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PERMISSION", 3, "PermissionUtil : checkPermissionStatus()");
            }
            PermissionController.addPermissionCard();
            if (DeviceInfo.isMarshmallowOrLater()) {
                PermissionController.refreshOverlayPermissionState();
                PermissionController.syncPermissionStates(true);
            }
        }
    }

    /**
     * Delegates to the permission manager; nothing is cached here.
     */
    public static boolean[] checkPermissions(final Context context, String... permissions) {
        return PermissionManager.checkPermissions(context, permissions);
    }

    public static ArrayList<String> getDeniedPermissions(final Context context, String... permissions) {
        return PermissionManager.getDeniedPermissions(context, permissions);
    }

    /** Tells the user that a permission the action needs was denied, so it does not run. */
    public static void showPermissionDeniedMessage() {
        com.bratavio.platform.utils.ToastUtils.showToastById(com.bratavio.platform.R.string.msg_permission_denied,
                android.widget.Toast.LENGTH_SHORT);
    }

    public static Intent createWizardIntent(Context context) {
        // Targets the shared action bar activity, which hosts the fragment named in the extra; no
        // flags are added, so callers pass an activity context or add FLAG_ACTIVITY_NEW_TASK.
        Intent permissionIntent = new Intent(context, BaseActionBarActivity.class);

        permissionIntent.putExtra("EXTRA_FRAGMENT_NAME", FrgPermissionWizard.class.getName());

        return permissionIntent;
    }
}
