package com.bratavio.sdk.deviceintegrity;

import android.content.Context;

import java.util.List;

/**
 * DeviceIntegrity class has the following methods
 *
 * (1) isSystemDirModified :
 *          scans the well known system folders for files modified after the system's reference time
 * (2) isDeviceRooted :
 *          checks for presence of su binaries, root shell access, ro.secure and test-keys. DO not depend on return value,
 *          as its possible that neither of these checks succeed but device is rooted.
 * (3) listTamperedSystemApps :
 *          lists system apps without a trusted signature that were installed after the system's reference time
 * (4) startSafetyNetCheck:
 *          runs a SafetyNet attestation and reports the verified result to the callback
 *
 * (5) isHookingPresent:
 *          Checks whether the Xposed installer or Cydia Substrate is installed
 *
 *
 */
public class DeviceIntegrity {

    /**
     * check's whether files in the system directories (/system/app, /system/priv-app, /oem/app, /system/xbin,
     * /system/bin, /system/lib) were modified after the system's reference time
     * @param context context
     * @return true if system directory is modified
     */
    public static boolean isSystemDirModified(Context context) {
        // Runs the directory scan synchronously on the calling thread.
        return IntegrityChecker.isSystemDirModified(context);
    }

    /**
     * check's whether device has root access or not, can not be guaranteed
     * @return true if device is rooted
     */
    public static boolean isDeviceRooted() {
        // May spawn su and getprop and block the calling thread on their output.
        return IntegrityChecker.isDeviceRooted();
    }

    /**
     * lists the system apps which look tampered.
     * @param context context
     * @return list of tampered system apps
     */
    public static List<String> listTamperedSystemApps(Context context) {
        // Returns package names. An exception mid-scan yields a partial list instead of
        // propagating.
        return IntegrityChecker.listTamperedSystemApps(context);
    }

    /**
     * fires the device integrity check and attestation(verification and validation)
     *
     * @param context context
     * @param listener callback (suspended, failed, verified)
     */
    public static void startSafetyNetCheck(Context context, IntegrityCallback listener) {
        // Creates a fresh controller per call so checks share no client or callback. The result
        // arrives later through the listener.
        new SafetyNetController().start(context, listener);
    }


    /**
     * whether a hooking framework like Xposed or Cydia Substrate is installed in the device
     * @param context context
     * @return true if such framework package found
     */
    public static boolean isHookingPresent(Context context) {
        return IntegrityChecker.isHookingPresent(context);
    }
}
