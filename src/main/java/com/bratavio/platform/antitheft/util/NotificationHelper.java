/*
 * Static pass-throughs to the QhNotificationManager singleton for showing, cancelling and clearing
 * notifications, each forwarding its arguments unchanged.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Context;

import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.notification.manager.QhNotificationManager;

public class NotificationHelper {

    public static void showNotification(Context context, NotificationData notificationData) {
        QhNotificationManager.getInstance().showNotification(context, notificationData);
    }

    /**
     * The short code goes to the manager's three-argument showNotification overload, which decides
     * what it selects.
     */
    public static void showNotificationWithCode(Context context, NotificationData notificationData, short notificationCode) {
        QhNotificationManager.getInstance().showNotification(context, notificationData, notificationCode);
    }
    
    public static void cancelNotification(Context context, int notificationId) {
        QhNotificationManager.getInstance().cancelNotification(context , notificationId);
    }
    
    public static void clearNotifications(Context context) {
        QhNotificationManager.getInstance().cancelAllNotifications(context);
    }
}
