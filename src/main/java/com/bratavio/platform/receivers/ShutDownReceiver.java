package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

/**
 * Marks that the device is shutting down, so the SIM monitor does not take the SIM loss during
 * the shutdown for a SIM change.
 */
public class ShutDownReceiver extends BroadcastReceiver {

    public static volatile boolean isShuttingDown = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            isShuttingDown = true;
            if (LogHelper.enabled) {
                LogHelper.logMessage("SIM MONITOR", 1, "ShutDownReceiver: device is shutting down");
            }
        }
    }
}
