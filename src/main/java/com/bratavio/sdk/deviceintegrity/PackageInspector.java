/*
 * Queries the Android PackageManager about one named package: whether it is installed, when it was
 * first installed, whether it is a system app, whether all its signing certificates match the
 * platform or Google Play services certificate, and which installer added it. Each method is
 * static and stateless and works from the caller's Context. A missing package gives false or zero
 * rather than an exception, except in the installer check, which catches nothing.
 */
package com.bratavio.sdk.deviceintegrity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

class PackageInspector {

    /**
     * Existence is judged only by whether the metadata lookup succeeds, and any exception, not
     * just a missing name, yields false.
     */
    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    static long getFirstInstallTime(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero stands for a missing package, and exceptions other than NameNotFoundException
            // are not caught here.
            return 0;
        }
    }

    static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Any one of three tests is enough: the system uid, the FLAG_SYSTEM bit, or the
            // updated-system-app bit. For example, flags with only FLAG_UPDATED_SYSTEM_APP set
            // still return true.
            return appInfo.uid == Process.SYSTEM_UID
                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean hasTrustedSignature(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first certificate of the platform package and of Google Play services
            // serves as a reference, and if either lookup fails the catch returns false.
            PackageInfo platformSig = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            PackageInfo gmsSig = pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);

            if (pkgInfo != null && pkgInfo.signatures != null && pkgInfo.signatures.length >= 1) {
                int len = pkgInfo.signatures.length;
                // Every certificate must match a reference, and one mismatch returns false at
                // once. For example, if the second of two signatures matches neither reference,
                // the result is false.
                for (int i = 0; i < len; i++) {
                    Signature certificate = pkgInfo.signatures[i];

                    if (certificate.equals(platformSig.signatures[0]) ||
                            certificate.equals(gmsSig.signatures[0])) {
                        // Trusted certificate found
                    } else {
                        return false; // Untrusted certificate
                    }
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (Exception e) {
            return false;
        }
        // Reached when the package reports no signatures, so that case counts as untrusted.
        return false;
    }

    static boolean isFromTrustedInstaller(Context context, String packageName) {
        String initiatingPackage = context.getPackageManager().getInstallerPackageName(packageName);
        if (initiatingPackage != null) {
            // Only these two installer names are accepted, and a null installer name yields false.
            return initiatingPackage.equals("com.google.android.feedback")
                    || initiatingPackage.equals("com.android.vending");
        }
        return false;
    }
}
