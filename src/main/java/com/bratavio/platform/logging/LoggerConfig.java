/*
 * Keeps the logger on/off setting in encrypted preferences, defaulting to off, and applies it to
 * the file logger and to listeners of event 53 whenever it is set. configure can pull a one-time
 * value from a stored settings file when debugLevel is 19 or less.
 */
package com.bratavio.platform.logging;

import com.bratavio.lib.logging.FileLogger;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsFileStore;

import org.json.JSONObject;

public class LoggerConfig {
    @Deprecated
    private static LoggerConfig instance;

    private LoggerConfig() {
    }

    @Deprecated
    public static LoggerConfig getInstance() {
        if (instance == null) {
            instance = new LoggerConfig();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Logger.properties", "LOGGER_ENABLED", false);
    }

    public static void setEnabled(boolean enabled) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Logger.properties", "LOGGER_ENABLED", enabled);
        FileLogger.getInstance().setLogEnabled(enabled);
        ApplicationManager.getInstance().postEvent(53, Boolean.valueOf(enabled), 108);
    }

    public static void configure(int debugLevel, int logLevel) {
        if (debugLevel <= 19) {
            loadFromFile();
        }
    }

    private static void loadFromFile() {
        try {
            JSONObject json = SettingsFileStore.read("Logger.properties");
            if (json == null) {
                setEnabled(false);
                return;
            }
            // A missing or non-boolean key throws and lands in the catch, which turns logging off.
            setEnabled(json.getBoolean("enabled"));
        } catch (Exception e) {
            setEnabled(false);
        }
        // Reached after a successful read or an exception, but not when the file read returned
        // null, which exits early.
        SettingsFileStore.remove("Logger.properties");
    }
}
