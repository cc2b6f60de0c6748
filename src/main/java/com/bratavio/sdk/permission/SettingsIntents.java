package com.bratavio.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * This class contains the logic to retrieve intents for different permissions.
 */
final class SettingsIntents {

    /**
     * Gets the intent for the permission
     * @param context current context
     * @param permissionName permission for which intent should be retrieved
     * @return retrieved intent for the permission
     */
    static Intent getSettingsIntent(Context context, String permissionName) {
        Intent intent = null;

        // Switching on a null name throws NullPointerException, so callers must pass a non-empty
        // name. Any name not listed, including normal runtime permissions, yields null.
        switch (permissionName) {
            // These case labels must match the keys in PermissionStatusUtils.isPermissionGranted.
            // A key checked there but missing here opens only the app details screen.
            case "ACCESSIBILITY_SERVICE":
                intent = getAccessibilityIntent();
                break;

            case "android.permission.SYSTEM_ALERT_WINDOW":
                intent = getOverlayIntent(context);
                break;

            case "android.permission.WRITE_SETTINGS":
                intent = getWriteSettingsIntent(context);
                break;

            case "L_WRITE_SD_CARD":
                intent = getOpenDocumentTreeIntent();
                break;

            case "android.permission.PACKAGE_USAGE_STATS":
                intent = getUsageAccessIntent();
                break;

            case "android.permission.ACCESS_NOTIFICATION_POLICY":
                intent = getNotificationPolicyIntent();
                break;

            case "NOTIFICATION_ACCESS":
                intent = getNotificationListenerIntent();
                break;

            case "DATA_SAVER":
                intent = getBackgroundDataIntent(context);
                break;
        }

        return intent;
    }

    /**
     * returns intent for the Mobile - data Background usage setting
     * @param context current context
     * @return intent
     */
    private static Intent getBackgroundDataIntent(Context context) {
        // The package URI scopes the screen to this app. Unlike the overlay intent, this one is
        // not resolved here, so the caller's resolveActivity check decides whether it can be
        // opened.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        return intent;
    }

    /**
     * returns intent for the notification policy setting
     * @return notification policy access settings intent
     */
    private static Intent getNotificationPolicyIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        return intent;
    }

    /**
     * @return intent for the usage access permission
     */
    static Intent getUsageAccessIntent() {
        // Package-private because PermissionStatusUtils resolves this intent to decide whether the
        // usage access page exists at all.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    /**
     *
     * @param context current context
     * @return Intent for the Draw over app permission, null if no activity handles it
     */
    private static Intent getOverlayIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null return makes PermissionController fall back to the app details screen and show
        // its toast.
        intent = (resolveInfo == null) ? null : intent;

        return intent;
    }

    /**
     * This method returns the intent for the app's write setting permission
     * @param context current context
     * @return Intent for the Write Setting permission
     */
    private static Intent getWriteSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        return intent;
    }

    /**
     * This method returns the intent for the accessibility services
     * @return intent for the accessibility services permission
     */
    private static Intent getAccessibilityIntent() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    /**
     * This method returns the intent for the SD card permission
     * @return intent for the SD card permission
     */
    private static Intent getOpenDocumentTreeIntent() {
        // This is a document picker rather than a settings page. The chosen folder comes back as
        // the data of the result Intent in onActivityResult.
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    }

    /**
     * This method returns the intent for the Notification Listener setting
     * @return Intent for the Notification Listener setting
     */
    private static Intent getNotificationListenerIntent() {
        // The action is given as a literal string, so it has to match the platform action text
        // exactly.
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }
}
