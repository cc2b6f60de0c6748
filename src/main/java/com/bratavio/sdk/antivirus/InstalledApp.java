/*
 * Describes one installed app: package name, label, APK path and size, version code, a system flag
 * and an isEnabled flag. An instance is copied from another one, built from a CoreApplicationInfo
 * plus a PackageManager lookup, or built from a package name alone through PackageManager.
 * Identity rests only on packageName, so two instances for the same package are equal whatever
 * their other fields hold.
 */
package com.bratavio.sdk.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratavio.sdk.rapidscan.CoreApplicationInfo;

import java.io.File;

public class InstalledApp {
    public String appLabel;
    public long apkSize;
    public boolean isSystemApp;
    public boolean isEnabled;
    public String packageName;
    public String sourcePath;
    public int versionCode;

    public InstalledApp(InstalledApp installedApp) {
        this.appLabel = installedApp.appLabel;
        this.sourcePath = installedApp.sourcePath;
        this.packageName = installedApp.packageName;
        this.apkSize = installedApp.apkSize;
        this.isSystemApp = installedApp.isSystemApp;
        this.isEnabled = installedApp.isEnabled;
        this.versionCode = installedApp.versionCode;
    }

    public InstalledApp(CoreApplicationInfo coreApplicationInfo) {
        this.packageName = coreApplicationInfo.getPackageName();
        this.versionCode = coreApplicationInfo.getVersionCode();
        this.isEnabled = coreApplicationInfo.isScanned();
        this.isSystemApp = coreApplicationInfo.isSystemApp();
        // If the package is no longer installed, NameNotFoundException is swallowed. appLabel,
        // sourcePath and apkSize then keep null, null and 0, while the fields taken from
        // coreApplicationInfo stay set.
        try {
            PackageManager packageManager = AntivirusController.getInstance().getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
            this.appLabel = applicationInfo.loadLabel(packageManager).toString();
            String sourceDir = applicationInfo.publicSourceDir;
            this.sourcePath = sourceDir;
            // File.length gives 0 when the APK path can't be read, so a size of 0 does not by
            // itself mean the lookup failed.
            this.apkSize = new File(sourceDir).length();
        } catch (PackageManager.NameNotFoundException unused) {
        }
    }

    public InstalledApp() {
    }

    public InstalledApp(String packageName) {
        this.packageName = packageName;
        try {
            PackageManager packageManager = AntivirusController.getInstance().getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
            this.appLabel = applicationInfo.loadLabel(packageManager).toString();
            String sourceDir = applicationInfo.publicSourceDir;
            this.sourcePath = sourceDir;
            this.apkSize = new File(sourceDir).length();
            // Tests the lowest bit of ApplicationInfo.flags; when it is clear, isSystemApp keeps
            // its default of false.
            if ((applicationInfo.flags & 1) != 0) {
                this.isSystemApp = true;
            }
            // Fields set before a throw are kept. If getPackageInfo fails after getApplicationInfo
            // succeeded, label, path and size are filled but versionCode stays 0.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.packageName, 0);
            if (packageInfo != null) {
                this.versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
    }

    /**
     * packageName must be non-null before hashing or comparing; the no-argument constructor leaves
     * it null.
     */
    public int hashCode() {
        return this.packageName.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof InstalledApp) {
            return this.packageName.equals(((InstalledApp) obj).packageName);
        }
        // For any other type this is Object identity, which is false here because obj cannot be
        // this.
        return super.equals(obj);
    }
}
