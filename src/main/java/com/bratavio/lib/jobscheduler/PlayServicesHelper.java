package com.bratavio.lib.jobscheduler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.bratavio.lib.logging.LogHelper;
import java.util.List;

/**
 * Utility for the usage of Google play services and GCM packages.
 */
class PlayServicesHelper
{
    /**
     * Checks if Google play services is unavailable.
     * @return boolean : True if failed, else false.
     */
    public static boolean isPlayServicesUnavailable(Context aContext)
    {
        boolean     vReturn = false;
        // A missing instance is treated like a non-zero status, meaning unavailable.
        com.google.android.gms.common.GoogleApiAvailability vInstance = com.google.android.gms.common.GoogleApiAvailability.getInstance();

        // 0 means the services are available.
        if (vInstance == null ||
            vInstance.isGooglePlayServicesAvailable(aContext) != 0)
        {
            vReturn = true;
        }

        return (vReturn);
    }

    /**
     * Resolves GCM service intent.
     *
     * @param aContext                  Context of the application.
     * @return                          String.
     */
    private static String resolveGcmPackage(Context aContext)
    {
        String          vReturn         = null;
        PackageManager  vPkgManager     = aContext.getPackageManager();

        // Check if GCM package is available.
        List<ResolveInfo> vGcmServiceResolve = vPkgManager.queryIntentServices(new Intent("com.google.android.c2dm.intent.REGISTER"), 0);
        // The first REGISTER service whose package holds the RECEIVE permission wins, in the order
        // queryIntentServices returns them.
        for (ResolveInfo vInfo : vGcmServiceResolve)
        {
            if (vPkgManager.checkPermission("com.google.android.c2dm.permission.RECEIVE",
                                            vInfo.serviceInfo.packageName) == PackageManager.PERMISSION_GRANTED)
            {
                vReturn = vInfo.serviceInfo.packageName;
                break;
            }
        }

        // Check Google play services
        if (vReturn == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("JS", 1, "Google Play Service Manager : Failed to resolve REGISTER intent");
            }

            // Fallback when no REGISTER service qualifies: the Play services package, then the
            // legacy one. Either is accepted only by being installed; the permission is not
            // checked here.
            try
            {
                vReturn = vPkgManager.getApplicationInfo("com.google.android.gms",
                                                         0).packageName;
            }
            catch(PackageManager.NameNotFoundException vException) // Check legacy Google services.
            {
                try
                {
                    vReturn = vPkgManager.getApplicationInfo("com.google.android.gsf",
                                                             0).packageName;
                }
                catch(PackageManager.NameNotFoundException vMissingException) // Both GSF & Google play missing
                {
                    // With both packages missing, null is returned.
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("JS", 5,
                                             "Google Play Service Manager : Both Google Play Services and legacy GSF package are missing");
                    }
                }
            }
        }

        return (vReturn);
    }

    /**
     * GCM package version code.
     *
     * @param aContext                  Context of the application.
     * @return int                      Version code of GCM package, -1 if unknown.
     */
    public static int getPlayServicesVersionCode(Context aContext)
    {
        PackageManager vPkgManager  = aContext.getPackageManager();
        int         vReturn         = -1;
        PackageInfo vPackageInfo    = null;

        // A NameNotFoundException leaves the result at -1.
        try
        {
            // May be null when nothing resolves.
            String vServiceName = resolveGcmPackage(aContext);

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("JS", 1,
                                     "Google Play Service Manager : Package name : " + vServiceName);
            }

            vPackageInfo = vPkgManager.getPackageInfo(vServiceName, 0);
            vReturn  = vPackageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException vException)
        {
            // Safe fall back. No relevant handling.
        }

        return (vReturn);
    }
}
