package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This might be called on main thread, move to a worker thread
        final Context appContext = context.getApplicationContext();
        // Uses the application context so the service start does not hold the receiver's
        // short-lived context.
        NetworkEventService.enqueueEvent(appContext, intent);
    }
}
