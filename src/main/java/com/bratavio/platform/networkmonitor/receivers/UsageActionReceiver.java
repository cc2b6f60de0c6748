/*
 * Routes notification action broadcasts to DataPlanHelper. Each of four action strings maps to a
 * continue or disconnect call for either the daily limit or the data plan over case, always for
 * "NETWORK_MOBILE".
 */
package com.bratavio.platform.networkmonitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;

/**
 * This receiver is used to handle notification events for daily usage and overall usage limit breached.
 */

public class UsageActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The singleton is fetched before the action is checked, so it is obtained even for
		// unmatched actions, which then fall through with no effect.
		DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
		// The literal is on the left, so a null action from the intent does not throw.
		if ("com.bratavio.platform.ACTION_DL_CONTINUE_USAGE".equals(action)) {
			if (LogHelper.enabled) { LogHelper.logMessage("NETWORK_MONITOR", 1, "Event received to continue usage for daily limit reached"); }
			dataPlanHelper.onContinueOnDailyLimitReached("NETWORK_MOBILE");

		} else if ("com.bratavio.platform.ACTION_DL_DISCONNECT".equals(action)) {
			if (LogHelper.enabled) { LogHelper.logMessage("NETWORK_MONITOR", 1, "Event received to disconnect usage for daily limit reached"); }
			dataPlanHelper.onDisconnectOnDailyLimitReached("NETWORK_MOBILE");
		} else if ("com.bratavio.platform.ACTION_PO_CONTINUE_USAGE".equals(action)) {
			if (LogHelper.enabled) { LogHelper.logMessage("NETWORK_MONITOR", 1, "Event received to continue usage for plan over"); }
			dataPlanHelper.onContinueOnDataPlanOver("NETWORK_MOBILE");
		} else if ("com.bratavio.platform.ACTION_PO_DISCONNECT".equals(action)) {
			if (LogHelper.enabled) { LogHelper.logMessage("NETWORK_MONITOR", 1, "Event received to disconnect usage for plan over"); }
			dataPlanHelper.onDisconnectOnDataPlanOver("NETWORK_MOBILE");
		}

	}

}
