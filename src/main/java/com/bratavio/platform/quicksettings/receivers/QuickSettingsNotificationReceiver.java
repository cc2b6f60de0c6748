/*
 * Routes clicks from the quick-settings notification to one of four handlers on the shared
 * QuickSettingsNotification singleton, chosen by comparing the broadcast's action string. At most
 * one handler runs per broadcast; any other action is logged when logging is enabled and otherwise
 * ignored.
 */
package com.bratavio.platform.quicksettings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.quicksettings.actions.QuickSettingsNotification;

public class QuickSettingsNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String messageIntent = intent.getAction();
		
		if(LogHelper.enabled)
			LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "In QS notification receiver action is : " + messageIntent);
		
		/*Action on click started here on different actions in quick settings*/
		if("quick.settings.action.DASHBOARD".equals(messageIntent))
			QuickSettingsNotification.getInstance().onAppIconClick();
		else if("quick.settings.action.OPTIMISE".equals(messageIntent))
			QuickSettingsNotification.getInstance().startOptimise();
		else if("quick.settings.action.CLEAN_CACHE".equals(messageIntent))
			QuickSettingsNotification.getInstance().onCleanCacheClick();
		else if("quick.settings.action.SCAN".equals(messageIntent))
			QuickSettingsNotification.getInstance().onScanClick();
			
	}

}
