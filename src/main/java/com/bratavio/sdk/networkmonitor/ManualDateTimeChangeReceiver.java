/*
 * Reschedules every registered CustomTimer when the broadcast this receiver is registered for
 * arrives. onReceive only logs and hands the work to a new background thread, whose ResetRunnable
 * acts only after NetworkMonitorController reports it is initialized. It then cancels each timer
 * in the shared static list CustomTimer.timers and schedules a new timer with the same interval.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

class ManualDateTimeChangeReceiver extends BroadcastReceiver {
    private static String launchedToday = "";

    /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "ManualDateTimeChangeReceiver:onReceive:action: " + intent.getAction());
            // Reschedule the timers on a separate thread.

            Thread thread = new Thread(new ResetRunnable(context.getApplicationContext()), "NMManualDateTimeChangeReceiverThread");
            thread.start();
        }

    private static class ResetRunnable implements Runnable {

            private final Context context;

            ResetRunnable(Context context) {
                this.context = context;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                // Lowers this thread to background priority for the cancel and schedule calls.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Before initialization nothing is rescheduled and nothing is logged.
                if (NetworkMonitorController.getInstance().isInitialized()) {

                    if (CustomTimer.timers != null && CustomTimer.timers.size() > 0) {

                        // The loop runs over a copy, so cancel and schedule can change
                        // CustomTimer.timers without disturbing it.
                        List<CustomTimer> customTimers = new ArrayList<>();
                        customTimers.addAll(CustomTimer.timers);
                        for (CustomTimer timeObj : customTimers) {
                            timeObj.cancel(context);
                            // Each cancelled timer is replaced by a fresh one carrying the old
                            // interval.
                            CustomTimer t = new CustomTimer(timeObj.interval);
                            t.schedule(context);
                        }
                    } else {
                        // A null or empty timer list only produces this log line.
                        if (LogHelper.enabled)
                            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "ManualDateTimeChangeReceiver:onReceive:no timer registered");
                    }
                }
            }
        }
}
