/*
 * Shows a portrait-locked blocking screen only while full-screen blocking is enabled in the
 * antitheft settings. onCreate finishes at once when the feature is off. Otherwise it registers a
 * receiver for four device blocker actions, and onDestroy unregisters it. Only the stop action has
 * an effect; unlock, alert and contact-number-fixed broadcasts are received but ignored.
 */
package com.bratavio.platform.antitheft.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;

/**
 *  Full screen blocking activity that finishes when the device blocker broadcasts a stop action.
 */
public class ScrAtFullScreenBlock extends Activity {

    /**
     * Stays null when the feature was off at creation, so onDestroy must check it before
     * unregistering.
     */
    private BlockScreenReceiver receiver;

    private static IntentFilter createFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AntiTheftDeviceBlocker.ACTION_STOP);
        filter.addAction(AntiTheftDeviceBlocker.ACTION_UNLOCK);
        filter.addAction(AntiTheftDeviceBlocker.ACTION_ALERT);
        filter.addAction(AntiTheftDeviceBlocker.ACTION_CONTACTNUMBER_FIXED);
        return filter;
    }

    /**
     * Listen for device blocker actions and finish the activity on the stop action.
     */
    private class BlockScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(AntiTheftDeviceBlocker.ACTION_STOP)) {
                if (LogHelper.enabled) LogHelper.logMessage("AT", 3, "In BlockScreenReceiver : ACTION_STOP");
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Check to see if this feature is enabled, otherwise, do nothing (activity will be removed)
        if (!AntitheftSettings.getInstance().isFullScreenBlockEnabled()) {

            finish();
        }
        else {
            receiver = new BlockScreenReceiver();
            // From API 33, a receiver registered at runtime must state whether it is exported;
            // RECEIVER_NOT_EXPORTED accepts broadcasts only from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, createFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                registerReceiver(receiver, createFilter());
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister receiver
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Clearing the field prevents a second unregister, which would throw
            // IllegalArgumentException.
            receiver = null;
        }
    }

}
