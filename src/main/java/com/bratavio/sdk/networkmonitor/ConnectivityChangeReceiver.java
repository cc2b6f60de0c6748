package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NetworkChangeMonitor below Android N for CONNECTIVITY_CHANGE; the check runs in
 * NetworkChangeService.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChangeService.start(context.getApplicationContext());
    }
}
