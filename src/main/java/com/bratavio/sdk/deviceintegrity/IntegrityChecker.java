/*
 * Runs the device checks behind the public facade as static helpers that share no state. The two
 * scans derive a reference day, the latest of several package install times and system file
 * modified times cut to local midnight, then flag system files or system apps dated strictly after
 * it. Root detection runs its probes in a fixed order and stops at the first positive one, falling
 * back to the build tags. Each check can write to the shared log when logging is enabled.
 */
package com.bratavio.sdk.deviceintegrity;

import static com.bratavio.lib.logging.LogHelper.enabled;
import static com.bratavio.lib.logging.LogHelper.logMessage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class IntegrityChecker {

    /**
     * Return true if any file in the scanned system directories was modified after the system's reference time
     */
    static boolean isSystemDirModified(Context context) {
        // Non-empty means at least one scanned file has a modified day later than the reference
        // day; the paths themselves are discarded.
        List<String> list =  listModifiedSystemFiles(context);
        return !list.isEmpty();
    }


    /**
     * Returns the flagged file paths from the directory scan unchanged, logging them first when
     * logging is enabled.
     */
    static List<String> listModifiedSystemFiles(Context context) {

        List<String> list = scanSystemApkFiles(context);
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER", 1, "IntegrityChecker: doSystemDirScan() list="+list.toString());
        return list;
    }

    static boolean isDeviceRooted() {

        // The probes run in this order and stop at the first true one: file lookups first, then
        // spawning su, then reading ro.secure. A false result only means none of these signs was
        // found.
        if (findSuBinary() || canRunRootCommands() || checkRootProp())
            return true;
        else {
            // Build.TAGS may be null, hence the guard; tags containing "test-keys" count as
            // rooted.
            String buildTags = Build.TAGS;

            // test-keys to get that indication.
            if (buildTags != null && buildTags.contains("test-keys"))
            {
                // This is a custom build.
                if(enabled)
                    logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: isDeviceRooted() test-keys found");
                return true;
            }
        }

        return false; // This is not a rooted device.
    }



    static List<String> listTamperedSystemApps(Context context) {
        List<String> list = scanSystemApps(context);
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: systemAppIntegrityScan() list="+list.toString());
        return list;
    }

    /**
     * Lists system apps without a trusted signature that were installed after the system's reference time
     * and not from a trusted installer.
     *
     * @param context
     * @return package names of such apps
     */
    private static List<String> scanSystemApps(Context context) {
        // The reference time is the largest of five values: the first install times of the
        // framework package, Play services and the package installer, plus the modified times of
        // build.prop and the settings binary. Each if keeps the higher value, so a smaller one,
        // such as zero, never lowers it.
        long server_threshold = PackageInspector.getFirstInstallTime(context, "android");
        long threshold1 = PackageInspector.getFirstInstallTime(context, "com.google.android.gms");
        if (threshold1 > server_threshold)  // choose whichever is higher
            server_threshold = threshold1;

        long threshold2 = PackageInspector.getFirstInstallTime(context, "com.android.packageinstaller");
        if (threshold2 > server_threshold)  // choose whichever is higher
            server_threshold = threshold2;

        // see: last update time of system/build.prop
        long threshold3 = FileUtil.getModifiedTime("/system/build.prop");
        if (threshold3 > server_threshold)  // choose whichever is higher
            server_threshold = threshold3;

        // see last update time of system/bin/settings
        long threshold4 = FileUtil.getModifiedTime("/system/bin/settings");
        if (threshold4 > server_threshold)  // choose whichever is higher
            server_threshold = threshold4;

        // now truncate java date to days
        server_threshold = truncateToDay(server_threshold);
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: doSystemAppScan(): maxThreshold="+ server_threshold);


        PackageManager pm = context.getPackageManager();
        ArrayList<String> pkgTamperList = new ArrayList<String>();

        try {

            // Get a list of all the APK installed on the device
            List<PackageInfo> list = pm.getInstalledPackages(0);
            for (PackageInfo pi : list) {
                // A package is listed only if all four hold: it is a system app, it lacks a
                // trusted signature, its install day is strictly after the reference day, and it
                // did not come from a trusted installer.
                if (PackageInspector.isSystemApp(context, pi.packageName)
                        && !PackageInspector.hasTrustedSignature(context, pi.packageName)
                        && truncateToDay(pi.firstInstallTime) > server_threshold) {
                    if (!PackageInspector.isFromTrustedInstaller(context, pi.packageName))
                        pkgTamperList.add(pi.packageName);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole scan early, but packages already added are still
            // returned.
            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",5,"IntegrityChecker: doSystemAppScan():Exception=" + ex);
        }
        pkgTamperList.trimToSize();
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: doSystemAppScan():Found=" + pkgTamperList.size());
        return pkgTamperList;
    }

    /**
     * Judges files rather than packages: every path that FileUtil.findPackageFiles returns for the
     * six directories is flagged when its modified day falls after the reference day.
     */
    private static List<String> scanSystemApkFiles(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String[] scanDir = {"/system/app", "/system/priv-app", "/oem/app", "/system/xbin", "/system/bin", "/system/lib"};

        // get system server update time
        final String androidString = "android";
        long server_threshold = PackageInspector.getFirstInstallTime(context, androidString);

        // get google framework package
        final String gmsString = "com.google.android.gms";
        long threshold1 = PackageInspector.getFirstInstallTime(context, gmsString);
        if (threshold1 > server_threshold)  // choose whichever is higher
            server_threshold = threshold1;


        // get packageinstaller package
        String installerString = "com.android.packageinstaller";
        // Here the installer contributes the modified time of its APK file, not its first install
        // time. If the lookup throws, the exception is swallowed and the value stays 0, so it
        // matters only if every other value is lower.
        long threshold2 = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(installerString, 0);
            final String sourceDir = packageInfo.applicationInfo.sourceDir;
            threshold2 = FileUtil.getModifiedTime(sourceDir);

        } catch (Exception ignored) {
        }
        if (threshold2 > server_threshold)  // choose whichever is higher
            server_threshold = threshold2;

        // see: last update time of system/build.prop
        long threshold3 = FileUtil.getModifiedTime("/system/build.prop");
        if (threshold3 > server_threshold)  // choose whichever is higher
            server_threshold = threshold3;

        // see last update time of system/bin/settings
        long threshold4 = FileUtil.getModifiedTime("/system/bin/settings");
        if (threshold4 > server_threshold)  // choose whichever is higher
            server_threshold = threshold4;

        // now truncate java date to days
        server_threshold = truncateToDay(server_threshold);
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: scanSystemApkFiles(): maxThreshold="+ server_threshold);

        for (String dir : scanDir) {
            List<String> pkgTamperList = FileUtil.findPackageFiles(dir);
            for (String pkg : pkgTamperList ) {
                long firstInstallTime = FileUtil.getModifiedTime(pkg);
                // A modified time below 1, such as 0, is treated as no usable time, and the file
                // is skipped rather than compared.
                if (firstInstallTime < 1)
                    continue;

                firstInstallTime = truncateToDay(firstInstallTime);
                // The comparison is strictly greater, so a file modified on the reference day
                // itself is not flagged.
                if (firstInstallTime > server_threshold) {
                    list.add(pkg);
                }
            }
        }

        list.trimToSize();
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: scanSystemApkFiles(): Found:" + list.size());
        return list;
    }



    // Is device rooted
    private static boolean findSuBinary() {
        // Only existence is tested; none of these files is opened or run.
        String[] filePaths = new String[]{
                "/system/app/Superuser.apk",
                "/system/app/KingoUser.apk",
                "/su/bin/su",
                "/sbin/su",
                "/system/bin/su",
                "/system/sbin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        try {
            for (String filePath : filePaths) {
                File f = new File(filePath);
                if (f.exists()) {
                    if(enabled)
                        logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: findSUBinary():Found at="+filePath);
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any exception stops the lookup and reports false, even if a later path would have
            // matched.
            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",5,"IntegrityChecker: findSUBinary():Exception:"+ex);
        }
        return false;
    }



    // Is device rooted
    private static boolean canRunRootCommands() {
        // isRootRequested only decides whether exit is sent; the method returns isRootGranted.
        boolean isRootRequested = false;
        boolean isRootGranted = false;
        Process process = null;
        try {
            // If su cannot be started, exec throws and the catch below leads to a false result.
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            BufferedReader stdInput = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // Execute commands that require root access
            os.writeBytes("id\n");
            // flush pushes the id command to the shell now; without it the command could stay
            // buffered while readLine below waits.
            os.flush();

            // readLine blocks until the shell prints a line or closes its output; null means it
            // closed without printing anything.
            String shellIdResult = stdInput.readLine();

            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: canRunRootCommands(): curId=" + shellIdResult);


            if (shellIdResult == null) {                    // superuser denied (settings denied triggers this)
                if(enabled)
                    logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: canRunRootCommands(): Can't get root access or denied by user");
            }
            else if (shellIdResult.contains("uid=0")) {                    // got root
                if(enabled)
                    logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: canRunRootCommands(): Root access granted");
                isRootRequested = true;
                isRootGranted = true;
            } else {                                               // device is rooted but permission denied
                if(enabled)
                    logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: canRunRootCommands(): Root access rejected: "+ shellIdResult);
                isRootRequested = true;
                isRootGranted = true;

            }

            // Sending exit lets the su shell end by itself before the streams are closed and the
            // process is destroyed.
            if (isRootRequested) {
                os.writeBytes("exit\n");
                os.flush();
            }

            os.close();
            stdInput.close();

            process.destroy();


            return isRootGranted;


        } catch (Exception ex) {

            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",5,"IntegrityChecker: canRunRootCommands() Exception:" + ex);

        } finally {
            // The process is also destroyed on the exception path, so a spawned shell does not
            // outlive a failure.
            if (process != null)
                process.destroy();
        }

        return false;
    }



    /**
     * Truncate to day-level
     *
     * @param timeInMillis
     * @return
     */
    private static long truncateToDay(long timeInMillis) {
        // Calendar.getInstance uses the default time zone, so the cut falls at local midnight. In
        // UTC, 90,000,000 ms (one day plus one hour) becomes 86,400,000 ms.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeInMillis));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }


    private static boolean checkRootProp() {
        Process process = null;
        try {
            // getprop prints the property value on its first output line, and a ro.secure of "0"
            // counts as rooted here.
            process = Runtime.getRuntime().exec("getprop ro.secure");

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));

            String result = stdInput.readLine();

            // Any other value, an empty line or no output at all gives false.
            if (result != null && result.equals("0")) {
                if(enabled)
                    logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: checkRoot() true");
                return true;
            }
        } catch (IOException e) {
            // Only IOException is caught, for example when getprop cannot be started.
            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",5,"IntegrityChecker: checkRoot() Exception:" + e);
        } finally {
            // The process is destroyed on every path, including the early true return.
            if (process != null)
                process.destroy();
        }

        return false;
    }

    /**
     * Looks for the Xposed installer and Cydia Substrate packages in the device
     * @param context
     * @return true if any one of it is found
     */
    static boolean isHookingPresent(Context context) {

        // Either package being reported as installed is enough, and the second lookup is skipped
        // when the first succeeds.
        if (PackageInspector.isPackageInstalled(context, "de.robv.android.xposed.installer") ||
                PackageInspector.isPackageInstalled(context, "com.saurik.substrate")
                ) {
            if(enabled)
                logMessage("CAT_DEVICE_CHECKER",1,"IntegrityChecker: isHookDetectionPresent(): hooking app installed");
            return true;
        }
        return false;
    }

}
