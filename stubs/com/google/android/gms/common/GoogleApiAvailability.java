// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (not
// served by any reachable registry): reports Play services as present (0, SUCCESS) only when the
// com.google.android.gms package is installed and enabled, else SERVICE_MISSING (1) or
// SERVICE_DISABLED (3); getErrorString names a result.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public String getErrorString(int errorCode) {
        return GooglePlayServicesUtil.getErrorString(errorCode);
    }
}
