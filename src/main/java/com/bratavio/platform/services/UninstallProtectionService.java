/*
 * Manages uninstall protection as a Section that also listens for app-state, size and notifier
 * events. onEnter registers for events 6 and 9. In safe mode it disables the device admin
 * receiver; otherwise it starts an UninstallMonitor if the device is licensed. Event 65 starts or
 * stops that monitor when the licence state changes. onExit turns protection off, re-enables the
 * admin receiver, posts an ActivityResult and drops listeners. Event 50 is handed to the main
 * looper, where a dropped device admin for this app leads to updateTraceSchedule; on API 16 to 18
 * that method guards the enabled and scheduled state with the waiter's monitor.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.Section;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.receivers.MainDeviceAdminReceiver;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsHelper;
import com.bratavio.platform.settings.backend.UninstallMonitor;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.PermissionRequest;

public class UninstallProtectionService implements Handler.Callback, AppStateListener, Section, EventListener, SizeListener {
    /**
     * Lock object and idle thread in one: onExit starts it and updateTraceSchedule's notifyAll
     * wakes it, both only on API 16 to 18.
     */
    private final LockWaiter waiter = new LockWaiter();
    /**
     * True while this object holds the event-17 registration made in updateTraceSchedule.
     */
    private boolean scheduled;
    /**
     * The last value of enable combined with isEnabledAt(23); it is written only while the waiter
     * lock is held.
     */
    private boolean enabled = false;

	private void startWaiter() {
        // The waiter is started only off the main thread. A Thread can start once, so a second
        // call throws IllegalThreadStateException, which is caught with no action.
        if(!Looper.getMainLooper().getThread().equals(Thread.currentThread())){
            try {
                waiter.start();
            } catch (IllegalThreadStateException e) {
            }
        }
	}

    @Override
    public void onPause() {
        GeneralSettings.exportSettings();
        ApplicationManager.getInstance().addListener(6, this, 0);
    }
    
    @Override
    public void onResume() {
        ApplicationManager.getInstance().addListener(6, this, 0);
    }

    @Override
    public void onDestroy() {
        // 27000 is the notification id, also cancelled in onExit for unlicensed devices.
        GeneralSettings.resetPreferences();
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 27000);
    }

    @Override
    public void onSize(int widthCode, int heightCode) {
        // widthCode works as a threshold: 3 or below recomputes the protection flag, and 19 or
        // below imports and migrates settings. So a value of 2 runs both blocks and 10 runs only
        // the second.
        if (widthCode <= 3) {
            boolean flag = false;
            // The flag is true when any one of image capture, device tracking, app access or vault
            // is active; if all four are off it is false.
            if ((GeneralSettings.isAutoImageCaptureEnabled() || AntitheftUtil.isDeviceTrackingActive())
                    || AppAccessCard.isAppAccessAllowed() || VaultUtil.isVaultActive()) {
                flag = true;
            }
            GeneralSettings.setUninstallProtectionFlag(flag);
        }
        if (widthCode <= 19) {
            GeneralSettings.importSettings();
            migratePreferences();
        }
    }

    /**
     * Moves four keys from the Mobsec store to PrefGeneralSettings. Each key is copied and then
     * removed only if present, so once a key has been moved, later calls skip it.
     */
    private static void migratePreferences() {
		Context context = ApplicationManager.getAppContext();
		if (EncryptedPrefs.contains(context, "Mobsec",
				"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN")) {
			EncryptedPrefs.putBoolean(context, "PrefGeneralSettings",
					"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN",
					EncryptedPrefs.getBoolean(context, "Mobsec",
                            "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN"));
			EncryptedPrefs.remove(context, "Mobsec",
					"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN");
		}
		if (EncryptedPrefs.contains(context, "Mobsec",
				"PREF_IS_SHARE_LOGS_OPTION_ENABLED")) {
			EncryptedPrefs.putBoolean(context, "PrefGeneralSettings",
					"PREF_IS_SHARE_LOGS_OPTION_ENABLED",
					EncryptedPrefs.getBoolean(context, "Mobsec",
                            "PREF_IS_SHARE_LOGS_OPTION_ENABLED"));
			EncryptedPrefs.remove(context, "Mobsec",
					"PREF_IS_SHARE_LOGS_OPTION_ENABLED");
        }
        if (EncryptedPrefs.contains(context, "Mobsec",
                "oneTimePassword")) {
            EncryptedPrefs.putString(context, "PrefGeneralSettings",
                    "oneTimePassword",
                    EncryptedPrefs.getString(context, "Mobsec",
                            "oneTimePassword", ""));
            EncryptedPrefs.remove(context, "Mobsec", "oneTimePassword");
        }
        if (EncryptedPrefs.contains(context, "Mobsec",
                "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME")) {
            EncryptedPrefs.putLong(context, "PrefGeneralSettings",
                    "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME",
                    EncryptedPrefs.getLong(context, "Mobsec",
                            "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME", 0L));
            EncryptedPrefs.remove(context, "Mobsec", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME");
        }
    }

	private UninstallMonitor uninstallMonitor;

	@Override
	public void onEnter() {
        ApplicationManager.getInstance().addListener(6, this, 0);
        ApplicationManager.getInstance().addListener(9, this, 0);
        final PackageManager pm = ApplicationManager.getAppContext().getPackageManager();
        // In safe mode the receiver is disabled and the monitor is not started, even on a licensed
        // device.
        if (pm.isSafeMode()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("SETTINGS", 1, "Safe Mode is On disable Device Admin");
            DeviceAdminManager.disableAdminReceiver();
        } else if (ApplicationManager.getInstance().getDeviceSettings().isLicensed()) {
            startMonitor();
        }
	}

    @Override
    public void onExit() {
        GeneralSettings.setUninstallProtectionEnabled(false);
        // Enabling the receiver and starting the waiter happen under the lock that
        // updateTraceSchedule takes, so its state changes cannot interleave with them.
        synchronized (waiter) {
            DeviceAdminManager.enableAdminReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startWaiter();
            }
        }
        ActivityResult activityResult = new ActivityResult(8);
        ApplicationManager.getInstance().postEvent(10, activityResult,
                56);
		
        // The event-6 listener is removed only once the card has been shown; event 9 is removed in
        // every case.
        if (EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", false)) {
            ApplicationManager.getInstance().removeListener(6, this, 0);
        }
        ApplicationManager.getInstance().removeListener(9, this, 0);
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // A null DeviceSettings skips the cancel.
        if ((deviceSettings != null) && !deviceSettings.isLicensed()) {
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 27000);
        }
	}

	private void startMonitor() {
		uninstallMonitor = new UninstallMonitor();
		uninstallMonitor.setup();
	}

	private void stopMonitor() {
		// The null check lets repeated stops pass; clearing the field makes a later startMonitor
		// build a new monitor.
		if (uninstallMonitor != null) {
			uninstallMonitor.destroy();
			uninstallMonitor = null;
		}
	}

	@Override
	public int onEvent(int qhEvent, Object inParams) {
		// 2 is returned for events 65 and 50; 93 and all other events return 3.
		int result = 2;
		if (LogHelper.enabled)
			LogHelper.logMessage("SETTINGS", 1, "UninstallProtectionService::eventNotify(). qhEvent: " + qhEvent);

		switch (qhEvent) {		
		case 65:
			DeviceSettings newDeviceSettings = ((DeviceSettings) inParams); 
			DeviceSettings currentDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
			// The monitor starts when the incoming settings are unlicensed while the current ones
			// are licensed, and stops in the opposite case; equal licence states change nothing.
			if(!newDeviceSettings.isLicensed() && currentDeviceSettings.isLicensed()){
				startMonitor();
			} else if(newDeviceSettings.isLicensed() && !currentDeviceSettings.isLicensed()){
				stopMonitor();
			}
			break;
		case 93:
			// The alarm is registered only while protection is off.
			if (!GeneralSettings.isUninstallProtectionEnabled()) {
				if (LogHelper.enabled)
					LogHelper.logMessage("SETTINGS", 1, "UninstallProtectionService::eventNotify(). PreferenceUtils.getBoolean(PreferenceUtils.PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN, false): "
							+ EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings","PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", false));
				SettingsHelper.registerUninstallProtectionAlarm();
			}
			// this event is still reported with the default result
			result = 3;
			break;
		case 50:
			// A Handler on the main looper with this object as callback, so handleMessage runs on
			// the main thread with inParams as msg.obj.
			Handler handler = new Handler(Looper.getMainLooper(), UninstallProtectionService.this);
			handler.sendMessage(handler.obtainMessage(qhEvent, inParams));
			break;
		default:
			result = 3;
			break;
		}
		return result;
	}

    @Override
    public boolean handleMessage(Message msg) {
        // Only event 50 sends messages here, and its inParams is cast to PermissionRequest.
        PermissionRequest request = (PermissionRequest) msg.obj;
        checkDeviceAdminDisabled(request);
        return true;
    }

    private void checkDeviceAdminDisabled(PermissionRequest request) {
        // Only a request for this app's own package that lists MainDeviceAdminReceiver, while
        // admin is not active, clears the schedule.
        if (request.getPackageName().equals(AppPackageUtil.getPackageName())) {
            if (StringUtils.equalsAny(MainDeviceAdminReceiver.class.getName(), request.getPermissions()) &&
                    !DeviceAdminManager.isAdminActive()) {
                updateTraceSchedule(false);
            }
        }
    }

    class LockWaiter extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                synchronized (waiter) {
                    // this is the waiter object itself, so the thread waits on the monitor it
                    // holds until notifyAll in updateTraceSchedule wakes it.
                    this.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateTraceSchedule(boolean enable) {
        // Outside API 16 to 18 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            synchronized (waiter) {
                enabled = enable && (ApplicationManager.getInstance().isEnabledAt(23));
                waiter.notifyAll();
                // enabled true while not scheduled adds the event-17 listener. Any other call
                // while scheduled removes it, including a second call with enabled still true,
                // which turns the registration off.
                if (enabled && !scheduled) {
                    ApplicationManager.getInstance().addListener(17, UninstallProtectionService.this, 0);
                    scheduled = true;
                } else if (scheduled) {
                    ApplicationManager.getInstance().removeListener(17, UninstallProtectionService.this, 0);
                    scheduled = false;
                }
            }
    }
}
