/*
 * Receives the screen on/off broadcasts that OptimizeController registers and forwards them on a
 * background-priority thread to onScreenStateChanged, which replaces any pending screen
 * optimization job.
 */
package com.bratavio.sdk.optimization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class OptimizeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Any other action is ignored; the registered filter carries only these two.
                if (Intent.ACTION_SCREEN_OFF.equals(action)
                        || Intent.ACTION_SCREEN_ON.equals(action)) {
                    OptimizeController.onScreenStateChanged(context.getApplicationContext(), action);
                }
            }
        }, "OptimizeReceiverThread").start();
    }
}
