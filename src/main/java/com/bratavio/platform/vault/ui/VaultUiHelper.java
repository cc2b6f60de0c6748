/*
 * Builds the intents and runs the side effects behind the vault screens, all through static
 * methods that use the application context from ApplicationManager. Home-screen shortcuts are
 * requested with the legacy launcher INSTALL_SHORTCUT broadcast. The launch intent goes through a
 * password screen from SettingsUtil when one exists, with the dashboard and vault settings queued
 * behind it, and otherwise opens vault settings directly. An intruder event raises a capped count
 * kept through VaultHelper, adds a dashboard card and posts a notification that reads that count.
 * The permission helpers build a wizard intent and read the status array it returns.
 */
package com.bratavio.platform.vault.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.antitheft.util.FallbackCards;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes.DrawableResources;
import com.bratavio.platform.vault.PrivacyTypes.IntegerRes;
import com.bratavio.platform.vault.PrivacyTypes.StringIds;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.activities.ScrSecureCameraNoDisplayActivity;
import com.bratavio.platform.vault.ui.activities.ScrVaultNoDisplayActivity;
import com.bratavio.platform.vault.ui.activities.ScrVaultSettings;
import com.bratavio.platform.vault.ui.intruder.IntruderCardFragment;

import java.util.ArrayList;

public class VaultUiHelper {


    /**
     * Wraps the vault launch intent in an install-shortcut broadcast with the vault title and
     * icon. The duplicate flag is passed as the "duplicate" extra for launchers that read it.
     */
    public static void createVaultShortcut(boolean duplicate) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : createVaultShortcut()");
        }

        Intent shortcutIntent = getShortcutLaunchIntent();

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ResourceHelper.getStringResource(StringIds.lbl_vault_title));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        ApplicationManager.getAppContext(),
                        DrawableResources.ic_vault_shortcut));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", duplicate);
        // The request is a broadcast, so nothing reports whether a launcher added the shortcut.
        ApplicationManager.getAppContext().sendBroadcast(addIntent);

    }

    /**
     * Works the same way as createVaultShortcut, but uses the secure camera intent, label and
     * icon.
     */
    public static void createSecureCameraShortcut(boolean duplicate) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : createSecureCameraShortcut()");
        }

        Intent shortcutIntent = getShortcutCameraIntent();
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ResourceHelper.getStringResource(StringIds.lbl_vault_secure_camera));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        ApplicationManager.getAppContext(),
                        DrawableResources.ic_secure_camera));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", duplicate);
        ApplicationManager.getAppContext().sendBroadcast(addIntent);
    }

    /**
     * Outside Xiaomi devices the intent names ScrVaultNoDisplayActivity explicitly. On Xiaomi it
     * carries only the custom action, so it reaches an activity only through an intent filter for
     * that action. The manufacturer match ignores case.
     */
    public static Intent getShortcutLaunchIntent()
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : getShortcutLaunchIntent()");
        }

        Intent shortcutIntent;
        // Xiaomi launchers get an action-only intent
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            shortcutIntent = new Intent();
            shortcutIntent.setAction("com.bratavio.ACTION_VAULT_SHORTCUT");
        } else {
            shortcutIntent = new Intent(ApplicationManager.getAppContext(), ScrVaultNoDisplayActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
        }
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK takes
        // effect only together with NEW_TASK and clears any existing task first, so the shortcut
        // always opens a fresh stack.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return shortcutIntent;
    }

    /**
     * Works like getShortcutLaunchIntent, but on Xiaomi it uses the "_SC" action and elsewhere it
     * targets ScrSecureCameraNoDisplayActivity, with the same two task flags.
     */
    public static Intent getShortcutCameraIntent()
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : getShortcutCameraIntent()");
        }
        Intent shortcutIntent;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            shortcutIntent = new Intent();
            shortcutIntent.setAction("com.bratavio.ACTION_VAULT_SHORTCUT_SC");
        } else {
            shortcutIntent = new Intent(ApplicationManager.getAppContext(), ScrSecureCameraNoDisplayActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
        }

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return shortcutIntent;
    }

    /**
     * Returns the password intent from SettingsUtil when it builds one, carrying the vault title
     * and the follow-on intents. When it returns null, the method returns a ScrVaultSettings
     * intent instead. That intent carries only the password-protected flag and any intruder
     * bundle, with no action or flags set here. isDirectLaunch only affects the dashboard intent,
     * adding CLEAR_TASK so a direct launch replaces the existing task.
     */
    public static Intent getLaunchIntent(boolean isDirectLaunch) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "ScrVaultNoDisplayActivity : getLaunchIntent() : ");
        }
        Intent startIntent = SettingsUtil.buildSettingsIntent(ApplicationManager.getAppContext());
        if (startIntent != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("VAULT", 1, "ScrVaultNoDisplayActivity : getLaunchIntent() : password intent is non-null");
            }
            startIntent.putExtra(SettingsUtil.getScreenTitleKey(),
            ResourceHelper.getStringResource(
            StringIds.lbl_vault_title));
            Intent dashboardIntent = new Intent(ApplicationManager.getAppContext(), ScrDashboard.class);
            dashboardIntent.setAction(Intent.ACTION_VIEW);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isDirectLaunch) {
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Index 0 is the dashboard and index 1 is the plain vault settings intent; passing
            // false picks ScrVaultSettings, not the secure-camera activity.
            Intent[] intentArray = new Intent[] { dashboardIntent,createVaultSettingsIntent(false)};
            startIntent.putExtra(SettingsUtil.getNextIntentKey(), intentArray);
            // Intruder capture is requested only while the lock is active. The request adds the
            // capture flag, the wrong_password_attempts integer resource as the failed-attempt
            // value, and a bundle with the target folder name and the action string.
            if (SettingsUtil.isLockActive()) {
                startIntent.putExtra(SettingsUtil.getDoIntruderCaptureKey(), true);
                startIntent.putExtra(SettingsUtil.getPasswordFailAttemptKey(),
                        ResourceHelper.getIntResource(IntegerRes.wrong_password_attempts));
                Bundle intruderCaptureBundle= new Bundle();
                intruderCaptureBundle.putString("keyFolder",
                    ".Vault");
                intruderCaptureBundle.putString("keyAction",
                    "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED");
                startIntent.putExtra(SettingsUtil.getIntruderCaptureBundleKey(),intruderCaptureBundle);
            }
        } else { // password intent is null
            if (LogHelper.enabled) {
                LogHelper.logMessage("VAULT", 1,
                        "ScrVaultNoDisplayActivity : getLaunchIntent() : password intent is null");
            }
            startIntent = new Intent(ApplicationManager.getAppContext(),ScrVaultSettings.class);
            startIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            Bundle intruderBundle = VaultUtil.getIntruderBundle();
            if (intruderBundle != null) {
                startIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
            }
        }
        return startIntent;
    }

    /**
     * With true, the intent targets the activity class from FallbackCards, names its fragment and
     * sets the SECURE_CAMERA and OPEN_CAMERA flags. With false, it targets ScrVaultSettings. Both
     * get the password-protected flag, any intruder bundle, ACTION_VIEW and NEW_TASK.
     */
    public static Intent createVaultSettingsIntent(boolean isSecureCameraIntent) {
        Intent settingsIntent;
        if (isSecureCameraIntent) {
            settingsIntent = new Intent(ApplicationManager.getAppContext(),FallbackCards.getActivityClass());
            settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", FallbackCards.getSubtitle());
            settingsIntent.putExtra("SECURE_CAMERA", true);
            settingsIntent.putExtra("OPEN_CAMERA",true);
        } else {
            settingsIntent = new Intent(ApplicationManager.getAppContext(), ScrVaultSettings.class);
        }
        settingsIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        Bundle intruderBundle = VaultUtil.getIntruderBundle();
        // The intruder bundle is attached only when VaultUtil returns one, so a receiver sees
        // either no extra or a non-null bundle.
        if (intruderBundle != null) {
            settingsIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }
        settingsIntent.setAction(Intent.ACTION_VIEW);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return settingsIntent;

    }

    /**
     * The count is raised first so that the notification, which reads the count, shows the new
     * image.
     */
    public static void processIntruderEvent() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : processIntruderEvent()");
        }
        increaseIntruderImageCount();
            DashboardCardManager.getInstance()
                    .addCard(IntruderCardFragment.class,
                    53);
        showIntruderNotification();
    }

    public static void showIntruderNotification() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUiHelper : showVaultIntruderNotification()");
        }
        // Both conditions must hold: the setting checked with 6 is enabled and the stored count is
        // positive. This method can also be called on its own, so it does not rely on
        // processIntruderEvent having just raised the count.
        if (SettingsUtil.isEnabledFor(6) &&
                VaultHelper.getIntruderImageCount() > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("VAULT", 1, "VaultUiHelper : showVaultIntruderNotification() : Add Notification");
            }

            NotificationData notificationData = new NotificationData();
            notificationData.setNotificationId(4500);
            notificationData.setOngoing(false);

            int intruderCount = VaultHelper.getIntruderImageCount();

            // The description resource is a format string. With a count of 3, its placeholder
            // receives 3, and the same text is used as ticker, body and grouping subtext.
            String intruderNotificationDes = String.format(ResourceHelper.getStringResource(StringIds.lbl_vault_intruder_notification_description),intruderCount);

            notificationData.setTitle(ResourceHelper.getStringResource(StringIds.notification_title_intruder_found));
            notificationData.setTicker(intruderNotificationDes);
            notificationData.setText(intruderNotificationDes);
            notificationData.setGroupingSubTitle(ResourceHelper.getStringResource(StringIds.notification_title_intruder_found));
            notificationData.setGroupingSubText(intruderNotificationDes);
            notificationData.setPriority(53);
            NotificationHelper.showNotificationWithCode(
                    ApplicationManager.getAppContext(), notificationData, (short) 1);

        }
    }

    /**
     * Raises the stored count by one, up to a cap. For example, a stored 2 becomes 3 and a stored
     * 4 becomes 5. A stored 5 fails the check, so nothing is written and the count stays at 5.
     */
    public static void increaseIntruderImageCount() {
        int currentImageCount = VaultHelper.getIntruderImageCount();
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 1, "VaultUiHelper : increaseNoOfIntruderImageCount() : " +
                    "previous image count: " + currentImageCount);
        }

        // at most 5 intruder images are counted
        if (5 > currentImageCount) {
            currentImageCount++;
            VaultHelper.setIntruderImageCount(currentImageCount);
        }
    }

    /**
     * Returns null for a null or empty list, so callers must check the result. Otherwise it
     * returns the permission wizard intent with the list placed in a fragment-args bundle under
     * REQUESTED_PERMISSIONS_KEY.
     */
    public static final Intent getFragmentIntent(final Context p_context, ArrayList<String> permissions) {

        Intent intent = null;

        if (permissions != null && permissions.size() > 0) {
            intent = PermissionUtil.createWizardIntent(p_context);
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, permissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArgs);
        }

        return intent;
    }

    /**
     * Builds a new list on each call, so callers may change it. hasMissingPermissions also uses it
     * as the set of denials it tolerates.
     */
    public static final ArrayList<String> getCameraPermissions() {
        ArrayList<String> cameraPermission = new ArrayList<String>();
        cameraPermission.add(Manifest.permission.CAMERA);
        cameraPermission.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        return cameraPermission;
    }

    /**
     * The status array is read in parallel with checkPermissions, so status[i] belongs to
     * checkPermissions.get(i), and the list must be at least as long as the array. When
     * checkPermissions is null, any denial returns true. A denied CAMERA shows the intruder promo
     * card, but a denial counts as missing only outside the camera list. For example, [CAMERA, X]
     * with status [false, true] shows the card and returns false, while status [true, false]
     * returns true at X.
     */
    public static final boolean hasMissingPermissions(final Intent intent, ArrayList<String> checkPermissions) {

        boolean hasMissingPermissions = false;
        // The status extra must be present, because a missing array is null and the length check
        // below would then throw NullPointerException.
        boolean[] permissionStatus = intent.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
        ArrayList<String> mandatoryCameraPermissions = getCameraPermissions();

        for (int i = 0; i < permissionStatus.length; i++) {
            if (!permissionStatus[i]) {
                if (checkPermissions == null) {
                    hasMissingPermissions = true;
                    break;
                }
                if (Manifest.permission.CAMERA.equals(checkPermissions.get(i))) {
                    GalleryIntruderUtil.showIntruderPromoCard();
                }
                if (!mandatoryCameraPermissions.contains(checkPermissions.get(i))) {
                    hasMissingPermissions = true;
                    break;
                }
            }
        }
        return hasMissingPermissions;
    }


    /**
     * Uses the same extras as the fallback in getLaunchIntent, but starts the activity for a
     * result with request code 1. The calling activity's onActivityResult receives that code.
     */
    public static final void openVaultSettings(final Activity activity) {
        Intent intent = new Intent(activity, ScrVaultSettings.class);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        Bundle intruderBundle = VaultUtil.getIntruderBundle();
        if (intruderBundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }

        activity.startActivityForResult(intent, 1);
    }


}
