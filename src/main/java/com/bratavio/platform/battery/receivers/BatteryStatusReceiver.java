/*
 * Receives battery and power broadcasts and hands each one to BatteryController on a new
 * background thread, so onReceive returns without doing the controller work itself. A
 * battery-changed intent is passed on whole, while power connect and disconnect only trigger
 * resets of charging flags or auto-save state. Actions other than these three are ignored.
 */
package com.bratavio.platform.battery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.battery.settings.BatteryController;

public class BatteryStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // A broadcast with no action is dropped before any thread is started.
        if (action != null) {
            // Each broadcast gets its own thread, so two events that arrive close together can be
            // handled at the same time or finish in either order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case Intent.ACTION_BATTERY_CHANGED: {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: battery changed event received");
                            }
                            // The whole intent is forwarded because a battery-changed broadcast
                            // carries the battery state as extras rather than in its action.
                            BatteryController.onBatteryChanged(intent);
                            break;
                        }
                        case Intent.ACTION_POWER_CONNECTED: {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: power connected event received");
                            }
                            BatteryController.resetChargingFlags();
                            break;
                        }
                        case Intent.ACTION_POWER_DISCONNECTED: {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: power disconnected event received");
                            }
                            BatteryController.resetAutoSaveState();
                            break;
                        }
                    }
                }
            }).start();
        }
    }
}
