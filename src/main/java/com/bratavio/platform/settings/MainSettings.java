/*
 * Keeps one process-wide set of on/off feature flags, indexed like FeatureNames, plus a
 * SIM-support value, persisted as JSON through SettingsFileStore under a key read from a string
 * resource. getInstance creates the object on first use, which loads the stored values, and
 * setFlag writes the whole set back each time a flag actually changes. The inner SettingsStore
 * does the JSON mapping in both directions.
 */
package com.bratavio.platform.settings;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.constants.FeatureNames;
import com.bratavio.platform.constants.SettingsFiles;
import com.bratavio.platform.utils.ResourceHelper;

import org.json.JSONObject;

public class MainSettings {

    private final static String storeKey = ResourceHelper.getStringResource(SettingsFiles.mainSettingsFile);
    private static MainSettings instance = null;
    private final boolean[] flags;
    private boolean simSupported;

    /**
     * Synchronized so two threads can't each build an instance on first use.
     */
    public synchronized static MainSettings getInstance() {
        if (instance == null)
            instance = new MainSettings();
        return instance;
    }

    /**
     * Flags start all false and stay so if nothing is read.
     */
    private MainSettings() {
        flags = new boolean[FeatureNames.count()];
        loadSettings();
    }

    /**
     * Drops the cached instance and resets the stored file, so the next getInstance loads fresh
     * values; references already held keep their old flags.
     */
    public void clearStore() {
        instance = null;
        SettingsFileStore.restoreDefault(storeKey);
    }

    /**
     * True only when a stored object was read; any error gives false.
     */
    public boolean loadSettings() {
        try {
            SettingsStore settings = new SettingsStore();
            if (settings.load())
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public void saveSettings() {
        try {
            SettingsStore settings = new SettingsStore();
            settings.save();
        } catch (Exception ignored) {
        }
    }

    /**
     * Out-of-range indices read as false rather than throwing.
     */
    public boolean getFlag(int which) {
        if (which >= 0 && which < flags.length)
            return flags[which];
        else
            return false;
    }

    /**
     * Out-of-range indices are ignored, and nothing is written unless the value changes, e.g.
     * setting a true flag to true again.
     */
    public void setFlag(int which, boolean onOff) {
        if (which >= 0 && which < flags.length) {
            if (flags[which] != onOff) {
                flags[which] = onOff;
                saveSettings();
            }
        }

    }

    private class SettingsStore {
        final String jsonKey = "isSimSupported";

        public boolean load() {
            boolean loaded = false;
            try {
                JSONObject jsonObject = SettingsFileStore.read(storeKey);
                if (jsonObject != null) {

                    // Only indices from 1 up are read, so flag 0 stays false; a missing name
                    // defaults to true, the SIM key to false.
                    for (int index = 1, total = FeatureNames.count(); index < total; ++index)
                        flags[index] = jsonObject.optBoolean(FeatureNames.featureNames[index], true);

                    simSupported = jsonObject.optBoolean(jsonKey, false);

                    loaded = true;
                }
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("SETTINGS", Log.WARN, "MainSettings read()", e, true);
            }
            return loaded;
        }

        public void save() {
            try {
                JSONObject jsonObject = new JSONObject();

                for (int index = 1, total = FeatureNames.count(); index < total; ++index)
                    jsonObject.put(FeatureNames.featureNames[index], flags[index]);

                jsonObject.put(jsonKey, simSupported);

                try {
                    // Locks the outer instance so two saves on it never write at once.
                    synchronized (MainSettings.this) {
                        SettingsFileStore.writeJson(storeKey, jsonObject);
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        LogHelper.logWithStackTrace("SETTINGS", Log.WARN, "MainSettings write()", e, true);
                }
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("SETTINGS", Log.WARN, "MainSettings write()", e, true);
            }
        }
    }
}
