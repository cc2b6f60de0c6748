/*
 * Stores and loads antivirus settings through EncryptedPrefs in two preference groups,
 * "PREF_ANTIVIRUS" and "Mobsec", always using the application context. When a key is absent, most
 * getters fall back to a default read from ResourceHelper; virusProtectionOption instead falls
 * back to a fixed 1. copyPropertyToPref is a one-off migration: it reads a legacy JSON settings
 * file, writes each value through this class's own setters, deletes the file and then moves two
 * keys from "PREF_ANTIVIRUS" to "Mobsec". clearPreferences empties only "PREF_ANTIVIRUS", so every
 * key kept in "Mobsec" survives it.
 */
package com.bratavio.platform.scan.antivirus.settings;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import org.json.JSONObject;

public class AntivirusPrefs {
    /**
     * Resolved once, when the class is first used, so the class cannot load before ResourceHelper
     * can answer, and a later change to the resource does not change this path.
     */
    private static final String settingsFilePath = ResourceHelper.getStringResource(PrivacyTypes.Strings.SCAN_SETTINGS_FILENAME);

    public static void setScanOption(int i) {
        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "scanOption", Integer.valueOf(i));
    }

    public static int getScanOption() {
        // Returns the stored value, or the resource default when the key has never been written.
        return EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "scanOption", Integer.valueOf(ResourceHelper.getIntResource(PrivacyTypes.Integers.scanOption)));
    }

    // Stores the given value.
    public static void setVirusProtectionOption(int i) {
        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtectionOption", Integer.valueOf(i));
    }

    public static int getVirusProtectionOption() {
        // Unlike the other getters, the default here is a fixed 1, not a resource value.
        return EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtectionOption", Integer.valueOf(1));
    }

    public static void setVirusProtection(boolean z) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtection", z);
    }

    public static boolean isVirusProtection() {
        // The resource default applies only until setVirusProtection has written a value once.
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtection", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.virusProtection));
    }

    /**
     * This class only writes this key and never reads it back; the same holds for lastScanTime,
     * firstRun and virusDatabaseDate.
     */
    public static void setLastSuccessfulUpdateTime(long j) {
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "lastSuccessfulUpdateTime", Long.valueOf(j));
    }

    public static void setQuarantineDaysToDelete(int i) {
        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "quarantineDaysToDelete", Integer.valueOf(i));
    }

    public static int getQuarantineDaysToDelete() {
        return EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "quarantineDaysToDelete", Integer.valueOf(ResourceHelper.getIntResource(PrivacyTypes.Integers.quarantineDaysToDelete)));
    }

    public static void setLastScanTime(long j) {
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "lastScanTime", Long.valueOf(j));
    }
    
    public static void setInitialScanDone(boolean flag) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "initialScanDone", flag);
    }

    public static boolean isInitialScanDone() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "initialScanDone", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.initialScanDone));
    }

    public static void setFirstRun(boolean flag) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "firstRun", flag);
    }

    public static void setVirusDatabaseDate(long j) {
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusDatabaseDate", Long.valueOf(j));
    }

    public static void setCloudScanEnabled(boolean flag) {
        // Kept in "Mobsec", not "PREF_ANTIVIRUS", so clearPreferences does not reset it.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_SCAN_FROM_CLOUD", flag);
    }

    public static boolean isCloudScanEnabled() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_SCAN_FROM_CLOUD", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.cloudScan));
    }

    public static void setVulnerabilityScanEnabled(boolean flag) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_VULNERABILITY_SCAN", flag);
    }

    public static boolean isVulnerabilityScanEnabled() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_VULNERABILITY_SCAN", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.vulnerabilityScan));
    }

    public static void setAppScanEnabled(boolean flag) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "appScan", flag);
    }

    public static boolean isAppScanEnabled() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "appScan", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.appScan));
    }
    
    public static void clearPreferences() {
        // Only the "PREF_ANTIVIRUS" group is cleared; the cloud, vulnerability, app and
        // before-download scan flags in "Mobsec" keep their values.
        EncryptedPrefs.clear(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS");
    }

    // Moves values from the legacy settings file into preferences, then deletes the file.
    public static void copyPropertyToPref() {
        // The check skips building the log message entirely when logging is off.
        if (LogHelper.enabled) {
        	LogHelper.logMessage("SCANNER", Log.DEBUG, "ScanSettings: copyPropertyToPref()");
        }

        try {
            // When the read yields null, nothing is written and the file is not removed.
            JSONObject jsonObj = SettingsFileStore.read(settingsFilePath);
            if (jsonObj != null) {
                setScanOption(ApplicationManager.getInstance().isEnabledAt(10) ? 1 : 0);
                // optInt gives 0 for a missing key, so a file without quarantineDaysToDelete
                // stores 0, and from then on getQuarantineDaysToDelete returns 0 instead of its
                // resource default because the key now exists.
                setVirusProtectionOption(jsonObj.optInt("virusProtectionOption"));
                setQuarantineDaysToDelete(jsonObj.optInt("quarantineDaysToDelete"));
                setScanOption(jsonObj.optInt("scanOption"));
                setLastSuccessfulUpdateTime(jsonObj.optLong("lastSuccessfulUpdateTime"));
                setLastScanTime(jsonObj.optLong("lastScanTime"));
                // Fallbacks when the file lacks a key: initialScanDone becomes true, firstRun
                // false and virusDatabaseDate 0.
                setInitialScanDone(jsonObj.optBoolean("initialScanDone", true));
                setFirstRun(jsonObj.optBoolean("firstRun", false));
                setVirusDatabaseDate(jsonObj.optLong("virusDatabaseDate", 0l));
                // The file is removed only after every value above has been stored; if a setter
                // throws, the catch skips this removal, so the migration runs again on the next
                // call.
                SettingsFileStore.remove(settingsFilePath);

                // Each "PREF_ANTIVIRUS" key that is present is read as a string, copied into
                // "Mobsec" and then removed. This runs only when the legacy file was read.
                if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_SCAN_FROM_CLOUD")) {
                    EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_SCAN_FROM_CLOUD", EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_SCAN_FROM_CLOUD", null));
                    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_SCAN_FROM_CLOUD");
                }
                if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_VULNERABILITY_SCAN")) {
                    EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_VULNERABILITY_SCAN", EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_VULNERABILITY_SCAN", null));
                    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_ENABLE_VULNERABILITY_SCAN");
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
            	LogHelper.logWithThrowable("SCANNER", Log.WARN, "ScanSettings: copyPropertyToPref()", e);
            }
        }
    }

    public static void setBeforeDownloadScanEnabled(boolean enabled) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "beforeDownloadScan", enabled);
    }

    public static boolean isBeforeDownloadScanEnabled() {
        // Kept in "Mobsec", like the other scan switches, with a resource default.
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "beforeDownloadScan", ResourceHelper.getBooleanResource(PrivacyTypes.Bools.beforeDownloadScan));
    }
}
