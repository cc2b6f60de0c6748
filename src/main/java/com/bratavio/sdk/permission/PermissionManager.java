package com.bratavio.sdk.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * This class is used to perform different permission related operations.
 */
public final class PermissionManager {

    /**
     *  This method determines if the specified permission is granted or not.
     * @param context current context
     * @param permission permission to check for
     * @return true if permission is granted, false otherwise
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Delegates to PermissionController, which sends special-access keys such as
        // "ACCESSIBILITY_SERVICE" or "DATA_SAVER" to their own checks and every other name to the
        // runtime permission check.
        return PermissionController.isPermissionGranted(context, permission);
    }

    /**
     *  This method checks the permissions specified and returns the array of status values stating whether permission
     *  is granted or not
     * @param context current context
     * @param permissionArray array of permissions to check for
     * @return array of status values indicating whether the corresponding permission is granted or not
     */
    public static boolean[] checkPermissions(Context context, String... permissionArray) {
        // The result has one entry per input, in the same order. A null array gives an empty array
        // rather than an exception.
        return PermissionController.checkPermissions(context, permissionArray);
    }

    /**
     *  This method is called to request appropriate permission for different Android versions. If permission is not found this
     * will take the user to app details screen, where user can managed all the permissions.
     * @param fragment fragment for requesting the permission
     * @param requestCode requestCode of the request
     * @param permission permission to request for
     */
    public static void requestPermission(Fragment fragment, int requestCode, String permission) {
        // This opens a settings screen with startActivityForResult, not the runtime dialog, so the
        // outcome arrives in onActivityResult with this requestCode. A null fragment or an empty
        // permission does nothing.
        PermissionController.requestPermission(fragment, requestCode, permission);
    }

    /**
     * This method is called to request appropriate permission for different Android versions.
     * @param fragment fragment instance
     * @param requestCode requestCode one should want to get back in the callback
     * @param permissionArray array of permissions to check for
     */
    public static void requestPermissions(Fragment fragment, int requestCode, String... permissionArray) {
        // Has effect only on Android M and above. On older versions no request is made and no
        // callback follows.
        PermissionController.requestPermissions(fragment, requestCode, permissionArray);
    }

    /**
     * Check the permissions specified in the array and returns the list of permissions for which permission is not granted
     * @param context current context
     * @param permissionArray array of permissions to check for
     * @return Arraylist of denied permissions, empty list if all permissions are granted.
     */
    public static ArrayList<String> getDeniedPermissions(Context context, String... permissionArray) {
        // Always returns a new list, never null. Order follows the input, and duplicates are kept.
        return PermissionController.getDeniedPermissions(context, permissionArray);
    }
}
