/*
 * Handles a broadcast by logging at level 3 when logging is enabled, then running the privacy
 * advisor controller's promo algorithm; neither the context nor the intent is read.
 */
package com.bratavio.platform.privacyadvisor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;

public class PrivacyAdvisorAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The log is written only when logging is on; the promo algorithm runs either way.
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", 3,
					"PrivacyAdvisorAlarmReceiver -> 15 Days alarm action received");
		}
		// call 15 days promo algorithm
		PrivacyAdvisorController.executePromoAlgorithm();
	}

}
