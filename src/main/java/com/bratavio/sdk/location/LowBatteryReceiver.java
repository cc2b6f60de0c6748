/*
 * Reacts to any broadcast it receives, without checking the action, by calling
 * monitorBatteryPercentage on the tracker from LocationSdkHelper.
 */
package com.bratavio.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.bratavio.lib.logging.LogHelper;

class LowBatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 3, "LowBatteryReceiver.onReceive()");
        LocationSdkHelper.getLocationTracker().monitorBatteryPercentage();
    }

}
