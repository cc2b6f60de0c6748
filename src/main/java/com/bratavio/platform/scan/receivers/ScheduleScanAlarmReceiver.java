/*
 * Runs the scheduled scan when its alarm broadcast arrives. The scan is handed to a new thread so
 * onReceive returns at once instead of blocking for the length of the scan.
 */
package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;

public class ScheduleScanAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("SCANNER", 1, "ScheduleScanAlarmReceiver : onReceive()");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ScheduleScanController.executeScheduledScan();
            }
        }).start();
    }
}
