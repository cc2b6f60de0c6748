package com.bratavio.platform.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.manager.notifier.NotificationGroupManager;

/**
 * Handles the delete intent built by getDeleteIntent, clearing the matching list so the manager
 * forgets a group the user dismissed.
 */
public class DeleteIntentReceiver  extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	
		if(intent != null && intent.hasExtra("wrapped_identifier"))
		{
			// A missing extra reads as -1, and like any other unknown id it is ignored.
			int notifyId = intent.getIntExtra("wrapped_identifier", -1);
			// 999999 is the informational group, 999998 the card group
			if(notifyId == 999999)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("NOTIFICATIONS", 1,
						"[DeleteIntentReceiver: onReceive]Canceled INFORMATION notification group");
				NotificationGroupManager.getInstance().clearAll((short) 0);
			} else if (notifyId == 999998)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("NOTIFICATIONS", 1,
						"[DeleteIntentReceiver: onReceive]Canceled CARD notification group");
				NotificationGroupManager.getInstance().clearAll((short) 1);
			}
		}
	}
}
