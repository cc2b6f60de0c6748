/*
 * Holds single-element permission arrays for WRITE_SETTINGS and SYSTEM_ALERT_WINDOW, shaped for
 * permission-request calls.
 */
package com.bratavio.platform.battery;

import android.Manifest;

public class BatteryPermissions {

    public static final String[] writeSettingsPermissions = { Manifest.permission.WRITE_SETTINGS };
    public static final String[] systemAlertWindowPermissions = { Manifest.permission.SYSTEM_ALERT_WINDOW };
}
