/*
 * Restarts network usage tracking after a broadcast, but only on Android versions before M, and
 * does the work on a new background thread. If TrackerPreferences says tracking is enabled, the
 * thread initialises NetworkMonitorController and then has TrackerController rebuild its boot
 * state. On M and later, onReceive only logs.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(LogHelper.enabled){LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"BootCompleteReceiver:onReceive");}

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The application context is kept because the receiver's context is valid only during
            // onReceive, while the thread outlives that call.
            final Context appContext = context.getApplicationContext();
            Thread bootThread = new Thread(new BootTask(appContext), "NMBootCompleteReceiverThread");
            bootThread.start();
        }
    }

    private static class BootTask implements Runnable {
        private final Context appContext;
        BootTask(Context context) {
            appContext = context;
        }
        @Override
        public void run() {
            // Background priority keeps this work from competing with foreground threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if(TrackerPreferences.isTrackingEnabled(appContext)) {
                NetworkMonitorController.getInstance().init(appContext, null);
                TrackerController.getInstance().handleBootChange();
            }
        }
    }
}
