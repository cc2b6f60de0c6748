package com.bratavio.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * This class contains the logic to check status and request for different permissions on different versions of Android.
 */
final class PermissionController {

    /**
     * This method checks the permissions specified and returns the array of status values stating whether permission is granted or not
     * @param context current context
     * @param permissionArray array of permissions to check for
     * @return array of status values indicating whether the corresponding permission is granted or not
     */
    static boolean[] checkPermissions(Context context, String... permissionArray) {
        // A null varargs array is treated as empty, so the result has zero length instead of the
        // call throwing.
        int count = permissionArray != null ? permissionArray.length : 0;
        boolean[] permissionStatus = new boolean[count];

        // Entry i of the result belongs to permissionArray[i]. For example, {CAMERA, "DATA_SAVER"}
        // gives {camera status, data saver status}.
        for (int i = 0; i < count; i++) {
            permissionStatus[i] = isPermissionGranted(context, permissionArray[i]);
        }

        return permissionStatus;
    }

    /**
     * Check the permissions specified in the array and returns the list of permissions for which permission is
     * not granted
     * @param context current context
     * @param permissionArray array of permissions to check for
     * @return Arraylist of denied permissions, empty list if all permissions are granted.
     */
    static ArrayList<String> getDeniedPermissions(Context context, String... permissionArray) {
        // The list is returned even for null or empty input, so callers need no null check.
        ArrayList<String> deniedList = new ArrayList<>();

        if (permissionArray != null && permissionArray.length > 0) {
            // A permission listed twice is added twice if it is denied.
            for (String permission : permissionArray) {
                if (!isPermissionGranted(context, permission)) {
                    deniedList.add(permission);
                }
            }
        }

        return deniedList;
    }

    /**
     * This method determines if the specified permission is granted or not.
     * @param context current context
     * @param permissionName permission to check for
     * @return true if permission is granted, false otherwise
     */
    static boolean isPermissionGranted(Context context, String permissionName) {
        return PermissionStatusUtils.isPermissionGranted(context, permissionName);
    }

    /**
     * This method is called to request appropriate permission for different Android versions. If permission is not found this
     * will take the user to app details screen, where user can managed all the permissions.
     * @param fragment fragment for requesting the permission
     * @param requestCode requestCode of the request
     * @param permission  permission to request for
     */
    static void requestPermission(Fragment fragment, int requestCode, String permission) {

        // This guard must stay ahead of SettingsIntents, because a switch on a null String throws
        // NullPointerException.
        if (fragment == null || TextUtils.isEmpty(permission)) {
            return;
        }

        // Only special-access keys map to a dedicated screen. Ordinary runtime permissions get
        // null here and fall back to the app details screen.
        Intent intent = SettingsIntents.getSettingsIntent(fragment.getActivity(), permission);

        if (intent == null) {
            intent = getAppDetailsIntent(fragment.getContext().getApplicationContext());
            // The toast is shown whenever the fallback path is taken, even if the fallback intent
            // then turns out null.
            Toast.makeText(fragment.getContext().getApplicationContext(), "Please enable missing permissions from Permission Manager", Toast.LENGTH_LONG).show();
        }

        // The fallback can still be null, because getAppDetailsIntent returns null when building
        // the intent throws.
        if (intent != null && fragment.getActivity() != null) {
            // Resolving first keeps startActivityForResult from throwing
            // ActivityNotFoundException. When nothing resolves, only a log line is written and the
            // caller never gets a result.
            if (fragment.getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                if (LogHelper.enabled) LogHelper.logMessage("PermissionSdk", 1, "PermissionController: requestPermission : Intent not found for : " + permission);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * This method is called to request appropriate permission for different Android versions.
     * @param fragment fragment instance
     * @param requestCode requestCode one should want to get back in the callback
     * @param permissionArray array of permissions to check for
     */
    static void requestPermissions(Fragment fragment, int requestCode, String... permissionArray) {
        if (permissionArray == null || fragment == null) {
            return;
        }

        // Runtime dialogs exist only from M. Below that the call is skipped silently, and no
        // onRequestPermissionsResult callback arrives.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissionArray, requestCode);
        }
    }

    /**
     *  This method creates an intent for the app details screen of the current app, or for the settings screen
     *  when the app details screen is not available.
     * @param context current context
     * @return intent that will be used to display the settings screen, null on failure
     */
    private static Intent getAppDetailsIntent(Context context) {
        Intent intent;
        try {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" URI scopes the details screen to this app.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);

            intent.setData(uri);

            PackageManager packageManager = context.getPackageManager();

            // Falls back to the general settings screen when no activity handles the app details
            // page.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
            }
        } catch (Exception ex) {
            // Any failure while building the intent becomes null. The caller checks for null
            // before using it.
            intent = null;
        }

        return intent;
    }
}
