/*
 * Hides call-related notifications when the app asks it to. While the service exists, it listens
 * for an app-internal VAULT_NOTIFICATION_LISTENER_SERVICE broadcast. On each broadcast it scans
 * the active notifications and cancels every one posted by a fixed set of dialer and telephony
 * packages. Newly posted or removed notifications are ignored, so nothing is cancelled between
 * broadcasts. Creating and destroying the service both reset the extended status callback held by
 * ApplicationManager.
 */
package com.bratavio.platform.privacyprotection.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.bratavio.java.ExtendedStatusCallback;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Service to listen for notifications.
 * On a VAULT_NOTIFICATION_LISTENER_SERVICE broadcast it cancels the active
 * notifications posted by dialer and telephony apps.
 */
public class NotificationAccessListenerService extends NotificationListenerService {
    private NotificationReceiver notificationReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        if(LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION",Log.DEBUG,"NotificationAccessListenerService : OnCreate()"
            );
        }

        // The callback is reset before the receiver is registered, so no broadcast can be handled
        // before that reset.
        clearCache();

        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("VAULT_NOTIFICATION_LISTENER_SERVICE");
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG, "NotificationAccessListenerService : OnDestoy()");
        }
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // service.
        unregisterReceiver(notificationReceiver);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // This reset runs on a new thread, off the thread that calls onDestroy, and may
                // finish after the service is gone.
                clearCache();
            }
        })).start();
    }

    /**
     * Both callbacks are intentionally empty: notifications are only acted on when the broadcast
     * arrives.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) { }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) { }

    /**
     * The callback comes from the ApplicationManager singleton. If it is null, nothing is reset
     * and no error is raised.
     */
    private void clearCache() {
        ExtendedStatusCallback callback = ApplicationManager.getInstance().getExtendedCallback();
        if (callback != null) {
            callback.reset();
        }
    }

    class NotificationReceiver extends BroadcastReceiver {
        /**
         * The set is rebuilt from scratch on every broadcast, so earlier contents never carry
         * over. The capacity hint of 1 simply grows as names are added.
         */
        private Set<String> blockedPackages;

        @Override
        public void onReceive(Context context, Intent intent) {
            // package names of call related notifications
            blockedPackages = new HashSet<>(1);
            blockedPackages.add("com.google.android.dialer");
            blockedPackages.add("com.android.server.telecom");
            blockedPackages.add("com.android.dialer");
            blockedPackages.add("com.android.phone");

            try {
                // Any exception while fetching or cancelling is caught and logged, and the rest of
                // that scan is abandoned. This includes a null array, which makes the loop throw.
                StatusBarNotification sbn[] = getActiveNotifications();

                for (StatusBarNotification notif : sbn) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG, "NotificationAccessListenerService : NotiListenerReceiver : notif: " + notif.getPackageName());
                    }
                    // Matching is on the exact package name, so a notification from any other
                    // package is left alone.
                    if (blockedPackages.contains(notif.getPackageName())) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG, "NotificationAccessListenerService : NotiListenerReceiver :removed missedCall notification");
                        }
                        // The notification is cancelled by its key, which identifies that single
                        // notification.
                        cancelNotification(notif.getKey());
                    }
                }
            } catch (Exception ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION",Log.WARN, "NotificationAccessListenerService : NotiListenerReceiver : ex ", ex);
                }
            }
        }
    }
}
