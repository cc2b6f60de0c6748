/*
 * Opens the storage summary screen when a broadcast with the action
 * com.bratavio.platform.ACTION_STORAGE arrives; it ignores every other action.
 */
package com.bratavio.platform.storage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;

public class StorageActionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if ("com.bratavio.platform.ACTION_STORAGE".equals(intent.getAction()))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("GENERAL", 1,
								"StorageActionReceiver : onReceive");
			}

			final Intent frgIntent = new Intent(context, ScrStorageSummary.class);
			// A receiver's context is not an activity, so Android needs the new-task flag to start
			// one; single-top reuses an instance already on top.
			frgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			frgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(frgIntent);
		}
	}
}
