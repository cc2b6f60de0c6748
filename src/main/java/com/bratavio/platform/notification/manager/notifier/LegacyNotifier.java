/*
 * Shows a single notification, adding a big-picture style when the data has a large icon, then
 * builds and posts it through the BaseNotifier path with sound settings applied. On Lollipop and
 * later the data goes straight to buildAndShow with its own ongoing flag. On older releases a
 * missing content intent is filled first, either with one that opens an action dialog listing the
 * first two actions or, on the oldest releases, with an empty broadcast; ongoing is then passed as
 * false.
 */
package com.bratavio.platform.notification.manager.notifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.notification.ui.activities.SrcTransparentActionDialogActivity;

import java.util.ArrayList;

public class LegacyNotifier extends BaseNotifier {

    /**
     * Eager singleton; showLegacyNotification synchronizes on it.
     */
    private static final LegacyNotifier instance = new LegacyNotifier();

    public static LegacyNotifier getInstance() { return instance; }

    public synchronized void showLegacyNotification(Context context, NotificationData notificationData) {

        NotificationCompat.BigPictureStyle largeIconStyle = null;
        if (null != notificationData.getLargeIcon()) {
            // The expanded view shows the original large icon as the picture and
            // resolveLargeIcon's result as the icon: bigPicture if set, otherwise the scaled large
            // icon.
            largeIconStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(notificationData.getLargeIcon())
                    .bigLargeIcon(notificationData.resolveLargeIcon(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildAndShow(context, notificationData, largeIconStyle, null, notificationData.isOngoing(), true);
        } else {
            // Covers releases up to KitKat. Only when no content intent was given, no big-picture
            // style applies and there is at least one action does tapping open the action dialog.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                    && notificationData.getContentIntent() == null) {
                if (largeIconStyle == null && notificationData.getActions() != null && notificationData.getActions().size() > 0) {
                    // This mutates the caller's data, so later shows of the same object keep this
                    // intent.
                    notificationData.setContentIntent(createActionDialogIntent(context, notificationData));
                }
            }

            // Before Ice Cream Sandwich a content intent is still filled in, here with a broadcast
            // of an empty Intent keyed by the notification id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && notificationData.getContentIntent() == null) {
                notificationData.setContentIntent(PendingIntent.getBroadcast(context, notificationData.getNotificationId(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            }

            buildAndShow(context, notificationData, largeIconStyle, null, false, true);
        }
    }

    /**
     * The intent carries at most the first two actions' intents and titles, plus the title, text
     * and id, as extras. Example: three actions give two entries in each list.
     */
    private PendingIntent createActionDialogIntent(Context context, NotificationData notificationData) {
        Intent actionDialogIntent = new Intent(context, SrcTransparentActionDialogActivity.class);
        actionDialogIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<PendingIntent> listAction = new ArrayList<>();
        ArrayList<String> listActionTitle = new ArrayList<>();
        int count = 0;
        for(NotificationAction action : notificationData.getActions()){
            listAction.add(action.getActionIntent());
            listActionTitle.add(action.getTitle().toString());
            count++;
            if(count >= 2){
                break;
            }
        }
        actionDialogIntent.putParcelableArrayListExtra("pendingIntentList", listAction);
        actionDialogIntent.putStringArrayListExtra("actionTitleList", listActionTitle);
        actionDialogIntent.putExtra("title", notificationData.getTitle());
        actionDialogIntent.putExtra("description", notificationData.getText());
        actionDialogIntent.putExtra("notification_id", notificationData.getNotificationId());
        // Using the notification id as the request code with FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per id and replaces its extras on each call.
        return PendingIntent.getActivity(context, notificationData.getNotificationId(), actionDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
