/*
 * Runs each alarm tick off the main thread. CustomTimer's receiver starts this IntentService, and
 * its worker thread calls NetworkMonitorController.onManualDateChange, skipping the tick when the
 * controller has not been initialised.
 */
package com.bratavio.sdk.networkmonitor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class CustomTimerService extends IntentService {
    // Must create a default constructor
    public CustomTimerService() {
        // Used to name the worker thread, important only for debugging.
        super("CustomTimerIntentService");
    }

    public static void startService(Context context) {
        Intent ci = new Intent(context, CustomTimerService.class);
        context.startService(ci);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        processTimers();
    }

    private static void processTimers() {
        if(NetworkMonitorController.getInstance().isInitialized() == false) return;

        NetworkMonitorController.getInstance().onManualDateChange();
    }
}
