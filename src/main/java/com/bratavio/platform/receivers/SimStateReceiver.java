package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.utils.AirplaneModeReceiver;
import com.bratavio.platform.utils.SimChangeMonitor;

/**
 * The Class SimStateReceiver.
 */
public class SimStateReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared across broadcasts. Starting empty means the first non-null state
	 * always passes the change check.
	 */
	private static String lastSimState = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("android.intent.action.SIM_STATE_CHANGED"
				.equals(intent.getAction())) {

			String simState = intent
					.getStringExtra("ss");

			boolean isReadyOrAbsent = isSimReadyOrAbsent(simState);

			if (LogHelper.enabled) {
				LogHelper.logMessage("SIM MONITOR", 3,
						"SimStateReceiver: Received sim state: " + simState
								+ ",isReadyOrAbsent:" + isReadyOrAbsent);
			}

			// A null state, or the same state twice, is dropped. lastSimState is updated before
			// the filters below, so a state they reject still counts as seen.
			if (simState != null && !simState.equals(lastSimState)) {
				lastSimState = simState;
			} else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("SIM MONITOR", 3,
							"SimStateReceiver: returning as no change in sim states");
				}
				return;
			}

			// Trigger sim change monitor only if sim state is ready, absent,
			// loaded or not ready, otherwise return immediately.
			if ((!isReadyOrAbsent) || ShutDownReceiver.isShuttingDown
					|| AirplaneModeReceiver.isAirplaneModeOn()
					|| TelephonyInfo.vitalInfoInProgress
					|| SimChangeMonitor.isMonitorRunning()) {
				return;
			}

			try {
				SimChangeMonitor simChangeMonitor = new SimChangeMonitor(false);
				// The thread is kept in a static field of SimChangeMonitor.
				SimChangeMonitor.monitorThread = new Thread(simChangeMonitor,
						"SimChangeDetectService");
				SimChangeMonitor.monitorThread.start();
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("SIM MONITOR", 5,
							"SimStateReceiver: Exception: " + e);
				}
			}
			// Runs even when starting the monitor threw. It is skipped only by the early returns
			// above.
			NetworkCards.handleSimStateChange();
		}
	}

	/**
	 * Checks if the Sim is in ready, absent, loaded or not ready state.
	 * 
	 * @param simState
	 *            the sim state
	 * @return true, if Sim is in one of these states
	 */
	private boolean isSimReadyOrAbsent(String simState) {
		return "READY".equals(simState)
				|| "ABSENT".equals(simState)
				|| "LOADED".equals(simState)
				|| "NOT_READY".equals(simState);
	}
}
