package com.bratavio.platform.antitheft.backend;

import android.app.PendingIntent;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Tells the user that an intruder photo was taken; the notification opens the intruder gallery.
 */
public class IntruderImageNotifier {

    private static final int NOTIFICATION_ID = 5003;

    public static void notifyIntruder(String imagePath) {
        NotificationData data = new NotificationData();
        data.setNotificationId(NOTIFICATION_ID);
        data.setTitle(ResourceHelper.getStringResource(AntiTheftStrings.Messages.phone_title_found_intruder));
        data.setText(imagePath);
        Intent intent = GalleryIntruderUtil.createGalleryIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        data.setContentIntent(PendingIntent.getActivity(ApplicationManager.getAppContext(), NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationHelper.showNotification(ApplicationManager.getAppContext(), data);
    }
}
