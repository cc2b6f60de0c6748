/*
 * Reacts to the news show-notification broadcast. If it carries news text, a dialog host activity
 * is started with NewsDetailDialog and that text, and a news notification is posted either way.
 * Tapping the notification fires a further news broadcast with a settings sub-action.
 */
package com.bratavio.platform.news.ui.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.news.NewsResources;
import com.bratavio.platform.news.ui.dialog.NewsDetailDialog;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;

public class UiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1,
                    "In UiBroadcastReceiver for com.bratavio.ui.news");
        }

        // The action is compared ignoring case; other actions are ignored.
        if (intent.getAction().equalsIgnoreCase("com.bratavio.platform.ACTION_NEWS_SHOW_NOTIFICATION")) {
            if (intent != null) {
                final String _news = intent.getStringExtra("KEY_EXTRA_NEWS");
                if (_news != null) {
                    launchNewsDialog(_news, context);
                }
            }
            // ShowNotification
            showNewsNotification();
        }

    }

    /**
     * Shows the news notification.
     */
    private void showNewsNotification() {
        NotificationData notificationData = new NotificationData();
        // Id 26000 matches the PendingIntent request code below.
        notificationData.setNotificationId(26000);
        notificationData.setTitle(
                ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_title));
        // Auto-cancel removes the notification once it is tapped.
        notificationData.setFlags(Notification.FLAG_AUTO_CANCEL);
        // Ticker and body text both use the sub-title string.
        notificationData.setTicker(
                ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_sub_title));

        notificationData.setText(
                ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_sub_title));


        // Create intent which will be fired when user clicks on notification
        Intent actionIntentClickNotification = new Intent("com.bratavio.platform.ACTION_NEWS");
        actionIntentClickNotification.putExtra("SUBACTION_KEY",
                "SUBACTION_GLOBAL_SETTINGS_NEWS");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // action, so the newest extras are used.
        PendingIntent pendingIntentClickNotification = PendingIntent
                .getBroadcast(ApplicationManager.getAppContext(),
                        26000, actionIntentClickNotification,
                        PendingIntent.FLAG_CANCEL_CURRENT);


        notificationData.setContentIntent(pendingIntentClickNotification);

        //Calling central method to display notification.
        NotificationHelper.showNotification(ApplicationManager.getAppContext(), notificationData);
    }


    private void launchNewsDialog(String news, Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1,
                    "Event received to launch high priority com.bratavio.ui.news");
        }
        // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one. Excluding it from recents keeps the dialog host out of the task list.
        Intent _intentDialog = new Intent(context, ScrDialogTransperantActivity.class);
        // The host activity receives the dialog's class name, and the news text goes under the key
        // NewsDetailDialog reads in onCreate.
        _intentDialog.putExtra("EXTRA_DIALOG_FRAGMENT_NAME",
                NewsDetailDialog.class.getName());
        _intentDialog.putExtra("KEY_EXTRA_NEWS", news);
        _intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _intentDialog.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(_intentDialog);
    }

}
