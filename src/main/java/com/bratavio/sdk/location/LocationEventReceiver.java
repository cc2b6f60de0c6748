/*
 * Turns location broadcasts into client callbacks. For the location action, it reads the status,
 * request token, continuous flag and serialized entry from the intent and passes them to
 * LocationSdkHelper.sendLocationCallback. Broadcasts with any other action, or none, are ignored.
 */
package com.bratavio.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.bratavio.lib.logging.LogHelper;

class LocationEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 1,
                    "LocationEventReceiver");

        // Handle the location broadcast
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.bratavio.sdk.location.ACTION_LOCATION")) {

                // Missing extras fall back to status 0, a null token and false for continuous.
                int locationStatus = intent.getIntExtra(
                        "LOCATION_STATUS",
                        0);

                String requestToken = intent
                        .getStringExtra("LOCATION_REQ_TOKEN");

                boolean continuous = intent.getBooleanExtra(
                        "LOCATION_IS_CONTINUOUS", false);

                LocationEntry locationEntry = null;
                // If the intent has no extras or the entry is not a LocationEntry, the exception
                // is swallowed and the callback still runs with a null entry.
                try {
                    locationEntry = (LocationEntry) intent
                            .getExtras()
                            .getSerializable(
                                    "LOCATION_ENTRY");
                } catch (Exception e) {
                }

		if (LogHelper.enabled) {
		    LogHelper.logMessage("CAT_LOCATION", 1,
			    "locationStatus : " + locationStatus
				    + "  locationEntry: " + locationEntry
				    + "  locationIsContinuous: " + continuous);
		}
                LocationSdkHelper.sendLocationCallback(locationStatus,
                        locationEntry, continuous, requestToken);
            }
        }
    }
}
