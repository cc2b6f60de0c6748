/*
 * Reads device memory figures and force-stops other packages for the public Optimizer entry
 * points. collectMemoryStats asks ActivityManager for total and available memory in bytes and
 * shifts them down to kilobytes; on releases before Jelly Bean it parses /proc/meminfo for the
 * total instead. killRunningApps picks candidate package names by API level, removes the caller's
 * protected list and this app's own package, then stops each remaining package through
 * ApplicationUtils, skipping system apps unless killAll is set.
 */
package com.bratavio.sdk.optimizer;

import static com.bratavio.lib.logging.LogHelper.enabled;
import static com.bratavio.lib.logging.LogHelper.logMessage;
import static com.bratavio.lib.logging.LogHelper.logWithStackTrace;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.bratavio.lib.device.ApplicationUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

final class OptimizeController {
    private static int counter = 0;
    /**
     * Each reading fails on its own: a failed one leaves its field at 0 instead of aborting the
     * whole snapshot.
     */
    static MemoryStats collectMemoryStats(Context context) {

        MemoryStats memoryStats = new MemoryStats();
        memoryStats.totalRam = OptimizeController.getTotalRam(context);
        memoryStats.availableRam = OptimizeController.getAvailableRam(context);

        return memoryStats;
    }

    // Returns the total RAM in KB, or 0 on failure.
    private static long getTotalRam(Context context) {
        long totalMemory = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                // Shifting by 10 divides by 1024, so 2147483648 bytes becomes 2097152 KB.
                totalMemory = memoryInfo.totalMem >> 10;
            } else {
                // On releases without totalMem, the first line of /proc/meminfo is read instead;
                // that is the MemTotal line, already in kB.
                BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
                String firstLine = buffer.readLine();
                totalMemory = parseKilobytes(firstLine);
                buffer.close();
            }
        } catch (Exception exception) {
            // Any failure, including a null first line that makes parsing throw, ends here and 0
            // is returned.
            if (enabled) logWithStackTrace("OptimizationCoreSdk", Log.WARN,
                "OptimizeController: getTotalRam() : Exception", exception, true);
        }

        return totalMemory;
    }

    private static long getAvailableRam(Context context) {

        long availableMemory;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(memoryInfo);
            availableMemory = memoryInfo.availMem >> 10;// Converting Bytes into KB.
        } catch (Exception exception) {
            availableMemory = 0;
            if (enabled) logWithStackTrace("OptimizationCoreSdk", Log.WARN,
                "OptimizeController: getAvailableRam() : Exception", exception, true);
        }
        return availableMemory;
    }

    // Keeps only the digits of the line, e.g. "MemTotal: 1234 kB" -> 1234.
    private static long parseKilobytes(String string) {
        String number = "";
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isDigit(c)) {
                number += c;
            }
        }
        // A line with no digits leaves the string empty, so parseLong throws and getTotalRam
        // returns 0.
        return Long.parseLong(number);
    }

    static ArrayList<String> killRunningApps(Context context, ArrayList<String> protectedApps, boolean killAll) throws InterruptedException {

        // Calling this on the main looper's thread throws before any package is touched.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("killRunningApps() must be called from background thread only.");
        }
        List<String> runningApps;
        // From Android N on, the candidates are the package names of every installed application,
        // not only the running ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            runningApps = getRunningPackagesPreN(context);
        } else {

            runningApps = getRunningPackages(context);
        }

        // A null lookup result is passed on to the caller as null rather than as an empty list;
        // getRunningPackages never returns null.
        if (runningApps == null) {
            return null;
        }

        if (protectedApps != null) {
            runningApps.removeAll(protectedApps);
        }

        // The calling app is never stopped, whatever killAll says; remove drops only the first
        // matching entry.
        runningApps.remove(context.getPackageName());

        ArrayList<String> arrayList = new ArrayList<>();
        for (String packageName : runningApps) {

            // This is checked before each package, so cancelling stops the sweep between kills.
            // Names already stopped are lost, because the exception replaces the return value.
            if (Thread.currentThread().isInterrupted()) {
                if (enabled)
                    logMessage("OptimizationCoreSdk", Log.DEBUG, "OptimizeController: killRunningApps() : interrupted. Throwing Interrupted exception");
                throw new InterruptedException();
            }
            // With killAll false, system apps are skipped; protectedApps and this app stay
            // excluded either way.
            if (isProtected(context, packageName) && !killAll) {
                continue;
            }

            forceStopApp(context, packageName);

            // Holds every name passed to forceStopApp, in iteration order; whether the kill
            // succeeded is not checked.
            arrayList.add(packageName);
        }
        return arrayList;
    }

    private static List<String> getRunningPackagesPreN(Context context) {

        return ApplicationUtils.getRunningPackageNames(context);

    }

    /**
     * Copies the names into a new list, so the removals in killRunningApps do not touch
     * ApplicationUtils' own list.
     */
    private static List<String> getRunningPackages(Context context) {

        List<ApplicationInfo> installedApplications = ApplicationUtils.getInstalledApplications(context);
        List<String> installedApplicationsList = new ArrayList<>();

        if (installedApplications != null) {
            for (ApplicationInfo info : installedApplications) {
                installedApplicationsList.add(info.packageName);
            }
        }
        return installedApplicationsList;
    }

    private static boolean isProtected(Context context, String packageName) {

        return ApplicationUtils.isSystemApp(context, packageName);
    }

    private static void forceStopApp(Context context, String packageName) {
        ApplicationUtils.killApp(context, packageName);
    }
}
