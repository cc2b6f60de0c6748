package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;

public class SettingsUtil {

    public static boolean enabled = false;

    /**
     * Locks only when device admin is active and a PIN lock is set; returns whether the lock was
     * issued.
     */
    public static boolean consumePendingSetting() {
        if (DeviceAdminManager.isAdminActive() && DeviceInfo.isPinLockActive(ApplicationManager.getAppContext())) {
            DeviceAdminManager.lockDevice();
            return true;
        }
        return false;
    }

    public static boolean isSettingEnabled() {
        return DeviceAdminManager.isAdminActive();
    }

    /**
     * Locks whenever admin is active, with no PIN check.
     */
    public static boolean clearSetting() {
        if (DeviceAdminManager.isAdminActive()) {
            DeviceAdminManager.lockDevice();
            return true;
        }
        return false;
    }

    public static boolean hasSetting(String screenLockPassword) {
        return DeviceAdminManager.setDevicePassword(screenLockPassword);
    }

}
