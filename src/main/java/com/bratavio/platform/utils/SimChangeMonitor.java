/*
 * Background task that reacts to SIM presence and then may start the anti-theft checks. On SDK
 * levels above KITKAT it first waits 15 seconds, and it does nothing without READ_PHONE_STATE.
 * Unless started from the service, it toggles licensed service ids according to whether an IMSI is
 * present. It then starts the anti-theft flow when the device is not shutting down, not in
 * airplane mode, the alarm is off and flag 3 is enabled, and it sleeps again before ending. The
 * static monitorThread lets callers ask whether a run is still alive.
 */
package com.bratavio.platform.utils;

import android.Manifest;
import android.os.Build;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.receivers.ShutDownReceiver;

import java.util.ArrayList;

public class SimChangeMonitor implements Runnable {
	/**
	 * True when the run came from the service, in which case the SIM service toggling is skipped
	 * and only the anti-theft checks run.
	 */
	private boolean fromService;
	/**
	 * Shared across instances; isMonitorRunning only reports on whichever thread is stored here.
	 */
	public static Thread monitorThread;

	public SimChangeMonitor(boolean fromService) {
		this.fromService = fromService;
	}

	public static boolean isMonitorRunning() {
		// A null thread counts as not running.
		return (monitorThread != null?monitorThread.isAlive():false);
	}

	@Override
	public void run() {
		if(LogHelper.enabled)
			LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetector: starting thread: From service : "+fromService);
		if (isLollipopOrLater()) {
			try {
				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
							"SimChangeDetector: isLollipop so waiting:");
				// An interruption just ends the wait early; the exception is swallowed and the run
				// continues.
				Thread.sleep(15000);
			} catch (InterruptedException e) {
			}
		} else {
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
						"SimChangeDetector: Not lollipop so not waiting:");
		}

		// Without this permission the whole run is skipped, including the anti-theft part.
		if (PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
			if (!fromService) {
				TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
							"SimChangeDetector: Vital info fetched:");

				DeviceSettings licenseInfo = ApplicationManager
						.getInstance().getDeviceSettings();
				if (licenseInfo == null) {
					if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
							"SimChangeDetector: license info is null:");
					// Returning here also skips the anti-theft checks below, not just the SIM
					// toggling.
					return;
				}
				boolean isAppActivated = licenseInfo.isProtected();

				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
							"SimChangeDetector: isAppActivated:"+isAppActivated);
				if (isAppActivated) {// sim-related services are only toggled when the app is activated
					ArrayList<Integer> services = new ArrayList<>();
					services.add(26);
					services.add(22);
					// Ids 4 and 5 join the list only when flag 5 is enabled and call blocking is
					// on, which gives four ids instead of two.
					if (ApplicationManager.getInstance().isEnabledAt(5)
							&& CallBlockCard.isCallBlockEnabled()) {
						if (LogHelper.enabled)
							LogHelper.logMessage("SIM MONITOR", 1,
									"DND services running");

						services.add(4);
						services.add(5);
					} else {
						if (LogHelper.enabled)
							LogHelper.logMessage("SIM MONITOR", 1,
									"Call Block not added");

					}
					if (LogHelper.enabled)
						LogHelper.logMessage("SIM MONITOR", 1,
								"Total sim-services running:" + services.size());
					// With no IMSI, each listed id whose flag store entry is locked goes through
					// setMode; with an IMSI, the same ids go through setMute.
					if (!TelephonyInfo
							.getInstance(ApplicationManager.getAppContext())
							.hasImsi()) {
						if (LogHelper.enabled)
							LogHelper.logMessage("SIM MONITOR", 1,
									"Stopping Sim-Related services as no sim present");
						for (int service : services) {
							// Ids that are not locked are left unchanged in both branches.
							if (ApplicationManager.getInstance().getFlagStore().isLocked(service)) {
								if (LogHelper.enabled)
									LogHelper.logMessage("SIM MONITOR", 1,
											"Stopping Sim-Related service:" + service + " as it is Licensed");
								ApplicationManager.getInstance().setMode(service);
							}
						}
					} else {
						if (LogHelper.enabled)
							LogHelper.logMessage("SIM MONITOR", 1,
									"Starting Sim-Related services as sim present");
						for (int service : services) {
							if (ApplicationManager.getInstance().getFlagStore().isLocked(service)) {
								if (LogHelper.enabled)
									LogHelper.logMessage("SIM MONITOR", 1,
											"Starting Sim-Related service:" + service + " as it is Licensed");
								ApplicationManager.getInstance().setMute(service);
							}
						}

					}
				}
				else
				{
					if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
							"SimChangeDetector: Not activated:");
				}
			}

			boolean serviceRunning = ApplicationManager.getInstance()
					.isEnabledAt(3);
			boolean airplaneMode = AirplaneModeReceiver.isAirplaneModeOn();
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetector: AT serviceRunning :"+serviceRunning);
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetector: isInAirplaneMode :"+airplaneMode);
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetector: AntitheftUtil.isPhoneBlocked() :"+AntitheftUtil.isAlarmEnabled());
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetector: ShutDownReceiver.isShuttingDown :"+ShutDownReceiver.isShuttingDown);

			// All four conditions must hold; if any one fails, the run only logs and lets the
			// thread finish.
			if (!ShutDownReceiver.isShuttingDown && serviceRunning
					&& !AntitheftUtil.isAlarmEnabled() && !airplaneMode) {
				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
						"SimChangeDetectService start()");
				// When the receiver is not enabled, the anti-theft service is started directly and
				// the receiver is re-enabled, so the next run takes the initAntitheft path.
				if (AirplaneModeReceiver.isEnabled()) {
					if(LogHelper.enabled)
						LogHelper.logMessage("SIM MONITOR", 1,
							"Check for sim change");
					AntitheftUtil.initAntitheft();
				} else {
					if(LogHelper.enabled)
						LogHelper.logMessage("SIM MONITOR", 1,
							"Airplane mode was on. chec for sim changes");
					AntitheftUtil.startAntitheftService();
					AirplaneModeReceiver.setEnabled(true);
				}
				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
						"SimChangeDetectService final wait to avoid multiple executions");
				try {
					// Keeps this thread alive another 15 seconds after anti-theft starts, so
					// isMonitorRunning stays true while monitorThread holds it, which the log ties
					// to avoiding repeated runs.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
			} else {
				if(LogHelper.enabled)
					LogHelper.logMessage("SIM MONITOR", 1,
						"SimChangeDetectService start() : already running. don't start");
			}
			if(LogHelper.enabled)
				LogHelper.logMessage("SIM MONITOR", 1,
					"SimChangeDetectService thread finished");
		}
	}

	/**
	 * Returns whether the device runs Lollipop or a later Android version.
	 */
	public static boolean isLollipopOrLater() {
		// The comparison is strict, so KITKAT itself returns false.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
	}

}
