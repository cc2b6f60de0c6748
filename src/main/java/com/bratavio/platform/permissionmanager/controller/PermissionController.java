/*
 * Keeps the app's Android permission and special-access state in step with its dashboard cards and
 * notifications. The static methods ask PermissionManager what is granted and add or remove
 * DashboardCardManager cards by fixed values. A snapshot of granted flags is kept in the
 * "permissionPrefs" encrypted preferences so later checks can spot changes. The sync and overlay
 * methods each run on a new thread and call refreshDashboard when a stored flag changes.
 * saveOverlayPermissionState writes the overlay baseline that refreshOverlayPermissionState later
 * compares against, and the data saver methods pair a card and an ongoing notification that share
 * ids for adding and removing.
 */
package com.bratavio.platform.permissionmanager.controller;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.permissionmanager.PrivacyTypes;
import com.bratavio.platform.permissionmanager.ui.cards.AccessibilityPermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.DataSaverPermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.OverlayPermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.PermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.SdCardPermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.UsageAccessPermissionCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionController {

    /**
     * Get storage paths, leaving out USB OTG paths.
     *
     * @param context the context
     * @return the storage paths, or null if none are found
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> pathList = null;

        // A null or empty list from StorageUtils makes the method return null. A list whose
        // entries are all null or contain "/usbotg" gives an empty list instead of null.
        pathList = StorageUtils.getExternalStoragePathList(context);
        if ((pathList != null) && (pathList.size() > 0)) {

            // Sized to the input as an upper bound; order is kept, so ["/storage/emulated/0",
            // "/storage/usbotg"] becomes ["/storage/emulated/0"].
            List<String> perSdPaths = new ArrayList<>(pathList.size());

            for (String path : pathList) {
                if (path != null && !path.contains("/usbotg")) {
                    perSdPaths.add(path);
                }
            }

            return perSdPaths;
        }
        return null;
    }

    //M permission callback
    public static void processOpChanged(final Context context, final String permission, final String packageName) {
        // Only app-op changes for this app's own package and for the usage stats op are handled;
        // blank arguments and other packages are ignored.
        if (!StringUtils.isBlank(permission) && !StringUtils.isBlank(packageName) && packageName.equalsIgnoreCase(context.getPackageName())) {
            if (permission.equalsIgnoreCase("android:get_usage_stats")) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PERMISSION", 1, "PermissionController: processOpChanged() : " + permission);
                }
                // The event sent through ApplicationManager carries 111 when PACKAGE_USAGE_STATS
                // is now granted and 112 otherwise.
                if (PermissionManager.isPermissionGranted(context, "android.permission.PACKAGE_USAGE_STATS")) {
                    ApplicationManager.getInstance().dispatchEvent(56, "android.permission.PACKAGE_USAGE_STATS", 111);

                } else {
                    ApplicationManager.getInstance().dispatchEvent(56, "android.permission.PACKAGE_USAGE_STATS", 112);
                }
                // The dashboard reset runs on its own thread, so this callback returns without
                // waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDashboard();
                    }
                }).start();

            }
        }

    }

    /**
     * Each special access is checked on its own, and a card is added only for one that is not
     * granted. Each card has its own value (80, 82, 81, 79). Nothing in this method removes a card
     * once access is granted.
     */
    public static void addPermissionCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", 3, "PermissionController: addPermissionCard()");
        }

        if (!PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            DashboardCardManager.getInstance().addCard(OverlayPermissionCard.class, 80);
        }

        // The SD card check uses the "L_WRITE_SD_CARD" key under the Lollipop test and the storage
        // runtime permission under the Marshmallow-or-later test. Both branches add the same card
        // class with the same value 82.
        if (DeviceInfo.isLollipop() && !PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), "L_WRITE_SD_CARD")) {
            DashboardCardManager.getInstance().addCard(SdCardPermissionCard.class, 82);
        }

        if (DeviceInfo.isMarshmallowOrLater() && !PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DashboardCardManager.getInstance().addCard(SdCardPermissionCard.class, 82);
        }

        if (!PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.PACKAGE_USAGE_STATS)) {
            DashboardCardManager.getInstance().addCard(UsageAccessPermissionCard.class, 81);
        }

        if (!PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), "ACCESSIBILITY_SERVICE")) {
            DashboardCardManager.getInstance().addCard(AccessibilityPermissionCard.class, 79);
        }

    }

    /**
     * The twelve runtime permissions are checked on a new thread against the flags stored by
     * earlier calls. notifyDashboard only controls the refresh for newly granted permissions.
     */
    public static void syncPermissionStates(final boolean notifyDashboard) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ApplicationManager.getAppContext();
                final String[] PERMISSIONS = new String[]{
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_CALL_LOG,
                        Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };

                boolean[] permissionGranted = PermissionManager.checkPermissions(context, PERMISSIONS);

                // Results are used only when there is one flag per requested permission, in the
                // same order as PERMISSIONS; any other length skips the whole sync.
                if (permissionGranted.length == PERMISSIONS.length) {
                    // The presence of the WRITE_CALENDAR key marks a stored baseline. On the first
                    // run all twelve flags are written, with no refresh and no card, so a denial
                    // at that point does not add PermissionCard.
                    if (!EncryptedPrefs.contains(context, "permissionPrefs", Manifest.permission.WRITE_CALENDAR)) {
                        for (int index = 0; index < permissionGranted.length; index++) {
                            EncryptedPrefs.putBoolean(context, "permissionPrefs", PERMISSIONS[index], permissionGranted[index]);
                        }
                    } else {
                        boolean permissionsChanged = false;
                        boolean permissionDeny = false;
                        for (int index = 0; index < permissionGranted.length; index++) {
                            // Trace: if stored true and now false, permissionDeny is set and the
                            // stored true is kept, so every later sync sees the same mismatch and
                            // adds PermissionCard again until the permission is granted. If stored
                            // false and now true, the new value is saved and permissionsChanged is
                            // set.
                            if (EncryptedPrefs.getBoolean(context, "permissionPrefs", PERMISSIONS[index], false) != permissionGranted[index]) {
                                if(!permissionGranted[index]) {
                                    permissionDeny = true;
                                } else {
                                    EncryptedPrefs.putBoolean(context, "permissionPrefs", PERMISSIONS[index], permissionGranted[index]);
                                    permissionsChanged = true;
                                }
                            }
                        }

                        // The dashboard is reset only when something was newly granted and the
                        // caller asked for it. A denial adds the card whatever notifyDashboard is.
                        if (notifyDashboard && permissionsChanged) {
                            refreshDashboard();
                        }
                        if(permissionDeny) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("PERMISSION", 1, "PermissionController: M Permission revoked by user");
                            }
                            // PermissionCard is added under 74, separate from the special-access
                            // card values used in addPermissionCard.
                            DashboardCardManager.getInstance().addCard(PermissionCard.class, 74);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Writes both flags without comparing or refreshing, giving refreshOverlayPermissionState a
     * baseline. It uses the same preference file as syncPermissionStates but different keys.
     */
    public static void saveOverlayPermissionState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ApplicationManager.getAppContext();
                final String[] PERMISSIONS = new String[]{
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.WRITE_SETTINGS
                };

                boolean[] permissionGranted = PermissionManager.checkPermissions(context, PERMISSIONS);

                if (permissionGranted.length == PERMISSIONS.length) {
                    for (int index = 0; index < permissionGranted.length; index++) {
                        EncryptedPrefs.putBoolean(context, "permissionPrefs", PERMISSIONS[index], permissionGranted[index]);
                    }
                }
            }
        }).start();
    }

    public static void refreshOverlayPermissionState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ApplicationManager.getAppContext();
                final String[] PERMISSIONS = new String[]{
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.WRITE_SETTINGS
                };

                boolean[] permissionGranted = PermissionManager.checkPermissions(context, PERMISSIONS);

                if (permissionGranted.length == PERMISSIONS.length) {
                    boolean permissionsStateChanged = false;
                    for (int index = 0; index < permissionGranted.length; index++) {
                        // Unlike syncPermissionStates, a change in either direction is written
                        // back here. A missing key reads as false, so a granted permission with no
                        // saved value counts as a change and triggers one refresh.
                        if (EncryptedPrefs.getBoolean(context, "permissionPrefs", PERMISSIONS[index], false) != permissionGranted[index]) {
                            permissionsStateChanged = true;
                            EncryptedPrefs.putBoolean(context, "permissionPrefs", PERMISSIONS[index], permissionGranted[index]);
                        }
                    }
                    if (permissionsStateChanged) {
                        refreshDashboard();
                    }
                }
            }
        }).start();

    }

    /**
     * Resets the extended callback held by ApplicationManager. Callers in this class mostly reach
     * it from background threads.
     */
    public static void refreshDashboard() {
        ApplicationManager.getInstance().getExtendedCallback().reset();
    }


    /**
     * When data saver access is granted, card 89 and notification 51000 are removed. Otherwise the
     * card is added and the notification may be shown, so repeated calls follow the current grant
     * state.
     */
    public static void addDataSaverCard() {
        if (PermissionManager.isPermissionGranted(ApplicationManager.getAppContext(), "DATA_SAVER")) {
            dismissDataSaverCard();
        } else {
            addBackgroundDataCard();
        }
    }

    /**
     * The card is added first; the notification below depends on a separate setting.
     */
    private static void addBackgroundDataCard() {
        DashboardCardManager.getInstance().addCard(DataSaverPermissionCard.class, 89);
        showDataSaverNotification();
    }

    private static void dismissDataSaverCard() {
        DashboardCardManager.getInstance().removeCard(89);

        // 51000 is the id showDataSaverNotification posts under, so this cancels exactly that
        // ongoing notification.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 51000);
    }

    private static void showDataSaverNotification() {
        // The notification appears only when SettingsUtil is enabled for 9; the card is added
        // either way.
        if (SettingsUtil.isEnabledFor(9)) {
            NotificationData notificationData = new NotificationData();
            notificationData.setText(ResourceHelper.getStringResource(PrivacyTypes.StringResources.lbl_permission_data_saver_notification_subtext));
            notificationData.setTicker(ResourceHelper.getStringResource(PrivacyTypes.StringResources.lbl_permission_data_saver_notification_title));
            notificationData.setTitle(ResourceHelper.getStringResource(PrivacyTypes.StringResources.lbl_permission_data_saver_notification_title));
            notificationData.setNotificationId(51000);
            // Ongoing and no-clear flags keep the user from swiping the notification away, so it
            // stays until dismissDataSaverCard cancels id 51000.
            notificationData.setFlags(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
            Intent intent = createDataSaverSettingsIntent(ApplicationManager.getAppContext());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 3000 with FLAG_CANCEL_CURRENT drops any earlier matching
                // PendingIntent before a new one is made. FLAG_ACTIVITY_NEW_TASK is set because
                // the activity is started from outside an activity context.
                notificationData.setContentIntent(PendingIntent.getActivity(ApplicationManager.getAppContext(),
                        3000, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            }
            NotificationHelper.showNotification(ApplicationManager.getAppContext(),notificationData);
        }
    }

    private static Intent createDataSaverSettingsIntent(Context context) {
        // Opens the system screen for background data restriction exceptions; the "package:" URI
        // limits it to this app.
        Intent ignoreDataSaverSettings = new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
        ignoreDataSaverSettings.setData(Uri.parse("package:" + context.getPackageName()));
        return ignoreDataSaverSettings;
    }
}
