/*
 * Handles the open-Wi-Fi action by switching Wi-Fi off through SystemUtil.WifiUtil. Each broadcast
 * is logged when logging is enabled, and other actions cause nothing else.
 */
package com.bratavio.platform.securityadviser.receivers;

import com.bratavio.lib.logging.LogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;

public class SecurityAdvisorAlarmEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SECURITY ADVISER", 3,
					"SecurityAdvisorCardEventReceiver");
		}
		String action = intent.getAction();
		if ("com.bratavio.platform.ui.sa.ACTION_OPEN_WIFI_SETTING".equals(action)) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("SECURITY ADVISER", 1,
						"Open Wifi detected..Turning OFF.");
			}

			// Uses the application context from ApplicationManager rather than the context passed
			// to onReceive.
			SystemUtil.WifiUtil.setWifiEnabled(ApplicationManager.getAppContext(), false);
			
		}
	}

}
