/*
 * Persists Security Adviser state as encrypted preferences under one store name: an enabled flag,
 * an encryption-skipped flag, a skipped card index, and a run of booleans under the keys setting0,
 * setting1 and so on. Readers fall back to resource defaults when nothing is stored, or to ten
 * true settings for the run. copyPropertyToPref moves the same values out of
 * SecurityAdviser.properties into this store and then deletes that file. clear empties the whole
 * store.
 */
package com.bratavio.platform.securityadviser.core;

import android.util.Log;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores Security Adviser settings in the "SecurityAdviserSettings" preference store.
 */
public class AdviserSettings {

    /**
     * Private, and set only from copyPropertyToPref.
     */
    private static void setEnabled(final boolean isEnabled) {

        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                "SecurityAdviserSettings",
                "isEnabled", isEnabled);
    }

    public static boolean isEncryptionSkipped() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "SecurityAdviserSettings", "encryptionSkipedCard",
                ResourceHelper.getBooleanResource(SecurityAdviserResources.SecurityAdviserKeys.encryptionSkipedCard));
    }

    public static void setEncryptionSkipped(final boolean isEncryptionSkip) {

        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                "SecurityAdviserSettings", "encryptionSkipedCard",
                isEncryptionSkip);
    }

    /**
     * Returns the setting index that evaluateCards stored as skipped, or -1 when its last full
     * pass skipped none; before any write, the integer resource default is returned.
     */
    public static int getSkipedCard() {
        return EncryptedPrefs.getInt(ApplicationManager.getAppContext(),
                "SecurityAdviserSettings", "skipedCard",
                Integer.valueOf(ResourceHelper.getIntResource(SecurityAdviserResources.SkipedCardKeys.skipedCard)));
    }

    public static void setSkipedCard(final int skipedCard) {

        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "SecurityAdviserSettings",
                "skipedCard", Integer.valueOf(skipedCard));

    }

    /**
     * Writes one key per array entry, setting0 up to settingN-1, so an empty array writes nothing.
     */
    public static void setStoredSettings(final boolean[] storedSettings) {
        for (int settingID = 0; settingID < storedSettings.length; settingID++) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                    "SecurityAdviserSettings",
                    "setting" + settingID,
                    storedSettings[settingID]);
        }
    }

    public static boolean[] getStoredSettings() {
        int settingCount = 0;
        // Counts consecutive keys from setting0 and stops at the first missing one. With setting0
        // to setting9 stored the count is 10, but if setting3 were absent the count would be 3
        // even when later keys exist.
        while (true) {
            if (!EncryptedPrefs.contains(ApplicationManager.getAppContext(),
                    "SecurityAdviserSettings",
                    "setting" + settingCount)) {
                break;
            }
            settingCount++;
        }

        boolean[] storedSettings;

        if (settingCount == 0) {
            // nothing stored yet: treat all ten settings as secure
            storedSettings = new boolean[10];
            for (int settingID = 0; settingID < 10; settingID++) {
                storedSettings[settingID] = true;
            }
        } else {
            storedSettings = new boolean[settingCount];

            for (int ctr = 0; ctr < settingCount; ctr++) {
                storedSettings[ctr] = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                        "SecurityAdviserSettings",
                        "setting" + ctr,
                        true);
            }
        }
        return storedSettings;
    }


    /**
     * Method to clear preferences
     */
    public static void clear() {
        EncryptedPrefs.clear(ApplicationManager.getAppContext(),
                "SecurityAdviserSettings");

    }

    /**
     * Reads the JSON from the properties file and writes the enabled flag, the skipped card and
     * the stored settings, in that order; the file is removed only after all three succeed.
     */
    public static void copyPropertyToPref() {
        // copy security adviser settings from property file to preference file

        JSONObject jsonObject;
        try {
            jsonObject = SettingsFileStore.read("SecurityAdviser.properties");

            // A null result means there is no file to copy, so nothing is written or removed.
            if (jsonObject != null) {
                AdviserSettings.setEnabled(jsonObject.getBoolean("isEnabled"));
                AdviserSettings.setSkipedCard(jsonObject.getInt("skipedCard"));
                final JSONArray storedSettings =
                        jsonObject.getJSONArray("storedSettings");
                final boolean[] storedSettingsArray = new boolean[storedSettings.length()];
                for (int ctr = 0; ctr < storedSettings.length(); ctr++) {
                    storedSettingsArray[ctr] = storedSettings.getBoolean(ctr);
                }
                AdviserSettings.setStoredSettings(storedSettingsArray);
                SettingsFileStore.remove("SecurityAdviser.properties");
            }
        } catch (final Exception e) {
            // A missing key or wrong type in the JSON ends up here after any earlier writes have
            // already been made. The file is then kept, so a later call repeats the copy.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SECURITY ADVISER", Log.WARN,
                        "securityAdvisersettings : copyPropertyToPref()",
                        e);
            }
        }
    }
}
