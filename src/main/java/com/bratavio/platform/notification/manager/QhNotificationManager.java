/*
 * Routes notification show and cancel requests to the notifier that handles them. Every public
 * method synchronizes on the one eager instance, so calls from different threads run one at a
 * time. Showing dispatches on a short type code that defaults to 2, which goes to LegacyNotifier;
 * codes 0 and 1 go to NotificationGroupManager with that code. Cancelling tries both group codes
 * before falling back to the system notification service.
 */
package com.bratavio.platform.notification.manager;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.notification.manager.notifier.BaseNotifier;
import com.bratavio.platform.notification.manager.notifier.LegacyNotifier;
import com.bratavio.platform.notification.manager.notifier.NotificationGroupManager;

/**
 * Shows and cancels notifications, either as single notifications
 * or as groups of notifications.
 */

public class QhNotificationManager {

    private static final QhNotificationManager instance = new QhNotificationManager();
    private QhNotificationManager() {}

    public static QhNotificationManager getInstance() { return instance; }

    public synchronized void showNotification(Context context, NotificationData notificationData){
        // With no type given, the legacy single-notification path is used.
        showNotification(context, notificationData, (short) 2);
    }

    public synchronized void showNotification(Context context, NotificationData notificationData, short notificationType) {
        // -1 is NotificationData's unset default, so data whose id was never set is rejected
        // before dispatch.
        if (notificationData.getNotificationId() == -1) {
            throw new IllegalArgumentException("Notification Id must not be negative");
        }

        if (LogHelper.enabled) LogHelper.logMessage("NOTIFICATIONS", 1, "[QhNotificationManager:showNotification] showing notification type: " + notificationType);

        switch (notificationType) {
            case 0:
                NotificationGroupManager.getInstance().postNotification(context, notificationData, (short) 0);
                break;
            case 1:
                NotificationGroupManager.getInstance().postNotification(context, notificationData, (short) 1);
                break;
            case 2:
                LegacyNotifier.getInstance().showLegacyNotification(context, notificationData);
                break;
            // Any other code throws, and nothing is posted.
            default:
                throw new UnsupportedOperationException("Not supported type: " + notificationType);
        }
    }

    public synchronized void cancelNotification(Context context, int notificationId) {
        if (LogHelper.enabled) LogHelper.logMessage("NOTIFICATIONS", 1, "[QhNotificationManager:cancelNotification] canceling notification id: " + notificationId);

        // Tries group code 0, then 1. The system-level cancel by id runs only if neither reports
        // that it cancelled the id.
        boolean isNotifCancelled = NotificationGroupManager.getInstance().cancelNotification(context, notificationId, (short) 0);
        if (!isNotifCancelled){
            isNotifCancelled = NotificationGroupManager.getInstance().cancelNotification(context, notificationId, (short) 1);
        }
        if (!isNotifCancelled) {
            BaseNotifier.cancelNotification(context, notificationId);
        }
    }

    public synchronized void cancelAllNotifications(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("NOTIFICATIONS", 1, "[QhNotificationManager: cancelAllNotification] cancelling all notifications");

        // Clears both group codes' state first, then cancelAll removes every notification this app
        // has posted.
        NotificationGroupManager.getInstance().clearAll((short) 0);
        NotificationGroupManager.getInstance().clearAll((short) 1);
        BaseNotifier.cancelAllNotifications(context);
    }
}
