/*
 * Moves broadcast handling off the receiver onto the IntentService worker thread. enqueueEvent
 * wraps the received Intent inside a service Intent, onHandleIntent unwraps it, and dispatchEvent
 * routes it by action to NetworkMonitorController or TrackerController; unmatched actions are
 * ignored.
 */
package com.bratavio.sdk.networkmonitor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NetworkEventService extends IntentService {

    public NetworkEventService() {
        super("NmEventHandlerIntentService");
    }

    public static void enqueueEvent(Context context, Intent eventIntent) {
        Intent intent = new Intent(context, NetworkEventService.class);
        // The original broadcast travels as a Parcelable under the same key that onHandleIntent
        // reads back.
        intent.putExtra("EXTRA_DATA", eventIntent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent eventIntent = intent.getParcelableExtra("EXTRA_DATA");
        dispatchEvent(eventIntent);
    }

    private static void dispatchEvent(Intent intent) {
        final String action = intent.getAction();
        // Checked before any branch, so events that arrive before initialization are dropped, not
        // queued.
        if (!NetworkMonitorController.getInstance().isInitialized()) return;
        if ("com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT".equals(action)) {
            NetworkMonitorController.getInstance().refreshDailyTotals();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            NetworkMonitorController.getInstance().handleScreenEvent(false);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            NetworkMonitorController.getInstance().handleScreenEvent(true);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // A package broadcast's data URI looks like package:com.example.app, so the
            // scheme-specific part is the bare package name.
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();
            final Bundle extras = intent.getExtras();
            // Only fresh installs are recorded: an update sets EXTRA_REPLACING to true and is
            // skipped, while missing extras count as a fresh install.
            if (extras == null || !extras.getBoolean(Intent.EXTRA_REPLACING, false)) {
                TrackerController.getInstance().recordUsage(packageName);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            NetworkMonitorController.getInstance().onManualDateChange();
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            TrackerController.getInstance().updateCycleUsage();
        } else if (Intent.ACTION_SHUTDOWN.equals(action)
                || "android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            NetworkMonitorController.getInstance().resumeTracking();
        }
    }
}
