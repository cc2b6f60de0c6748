/*
 * Turns the system screen-on and screen-off broadcasts into events 42 and 43 for its listeners,
 * and records the latest state in screenOn. The receiver is registered with the application
 * context on the first addListener and unregistered once a removal leaves no listeners, both under
 * the instance lock. Broadcasts reach the lazily created singleton and go out through
 * EventNotifier's background dispatch.
 */
package com.bratavio.java.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratavio.platform.ApplicationManager;

public class ScreenStateMonitor extends EventNotifier {
    private static ScreenStateMonitor instance = null;
    /**
     * Package-visible so ScreenReceiver can write it; it reads true until the first broadcast
     * arrives.
     */
    boolean screenOn = true;
    private ScreenReceiver screenReceiver = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ScreenStateMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenStateMonitor();
        }
        return instance;
    }

    private ScreenStateMonitor() {
    }

    @Override
    public void addListener(EventListener listener, int priority) {
        synchronized (this) {
            // Only the first listener registers the receiver; later adds reuse it.
            if (this.screenReceiver == null) {
                this.screenReceiver = new ScreenReceiver();

                IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");

                filter.addAction("android.intent.action.SCREEN_OFF");
                ApplicationManager.getAppContext().registerReceiver(this.screenReceiver, filter);
            }

            super.addListener(listener, priority);
        }
    }

    @Override
    public void removeListener(EventListener listener, int priority) {
        synchronized (this) {
            super.removeListener(listener, priority);
            // Once the last listener is gone the receiver, if one was registered, is unregistered
            // and cleared, so a later add registers a new one.
            if (listenerCount() <= 0 && this.screenReceiver != null) {
                ApplicationManager.getAppContext().unregisterReceiver(this.screenReceiver);
                this.screenReceiver = null;
            }
        }
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    private static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored. screenOn is updated before the event is queued, so
            // listeners run after the new value is set.
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                ScreenStateMonitor.getInstance().screenOn = false;
                ScreenStateMonitor.getInstance().notifyEvent(43, null);
            } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                ScreenStateMonitor.getInstance().screenOn = true;
                ScreenStateMonitor.getInstance().notifyEvent(42, null);
            }
        }
    }
}
