/*
 * Wraps the Android DevicePolicyManager and PackageManager for the app's MainDeviceAdminReceiver.
 * It checks and removes the receiver's active-admin status, enables or disables the receiver
 * component, locks the screen and resets the device password. Every method asks ApplicationManager
 * for the application context and builds a new DevicePolicyManager and receiver ComponentName on
 * each call, so nothing is cached between calls. Disabling always deactivates the admin first, and
 * password reset is attempted only while the admin is active.
 */
package com.bratavio.platform.settings.backend;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.receivers.MainDeviceAdminReceiver;

public class DeviceAdminManager {

	public static boolean adminFlag = false;

	
	/**
	 * True only after the user has accepted activation of MainDeviceAdminReceiver; the system is
	 * queried on every call, so the result reflects revocations made from system settings.
	 */
	public static boolean isAdminActive() {
        return getDevicePolicyManager().isAdminActive(buildAdminComponent());
    }

	public static ComponentName getAdminComponent() {
		return new ComponentName(ApplicationManager.getAppContext(), MainDeviceAdminReceiver.class);
	}

	public static void removeAdmin() {
	    // Does nothing when the admin is inactive; any exception from removeActiveAdmin is logged
	    // at WARN (only when LogHelper.enabled) and never rethrown.
	    if (isAdminActive()) {
	        try {
	            getDevicePolicyManager().removeActiveAdmin(buildAdminComponent());
	        } catch (Exception e) {
	        	if (LogHelper.enabled) {
	        	 LogHelper.logWithThrowable("SETTINGS", Log.WARN, " ", e);
	        	}
	        }
	    }
	}

	public static void enableAdminReceiver() {
		Context context = ApplicationManager.getAppContext();
        ComponentName componentName = new ComponentName(context, MainDeviceAdminReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes; the
        // receiver must be enabled before an activation request can succeed.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	public static void disableAdminReceiver() {
		// Deactivates the admin before disabling its receiver, so the component is not turned off
		// while it is still an active admin.
		removeAdmin();
		
		Context context = ApplicationManager.getAppContext();
		PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, MainDeviceAdminReceiver.class);
        // Skips the write when the component is already disabled.
        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
	}

	public static void lockDevice() {
		// Not guarded by isAdminActive; DevicePolicyManager.lockNow throws SecurityException for
		// an inactive admin, and that exception reaches the caller.
		getDevicePolicyManager().lockNow();
	}
  

	public static boolean setDevicePassword(final String password) {
		boolean ret = false;

		if (LogHelper.enabled) {
			LogHelper.logMessage("SETTINGS", Log.DEBUG, "DeviceAdminManager setDevicePassword ");
		}
        // Returns false without trying when the admin is inactive or resetPassword throws;
        // otherwise returns resetPassword's own result.
        if(isAdminActive()){
        try {
            ret = getDevicePolicyManager().resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "DeviceAdminManager Device Password set " + ret);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", Log.WARN, "DeviceAdminManager Device Password set Ex ", e);
            }
        }
        }
		return ret;
	}
	
	private static DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) ApplicationManager.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
	
	private static ComponentName buildAdminComponent() {
        Context context = ApplicationManager.getAppContext();
        return new ComponentName(context, MainDeviceAdminReceiver.class);
    }
	
	
}
