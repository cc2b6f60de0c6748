/*
 * Turns NotificationData into a platform Notification and posts it through the system
 * NotificationManager; subclasses choose the style and call the protected entry points.
 * showNotification and showNotificationGroup decide whether the ongoing treatment applies, which
 * happens only on Lollipop and later, and the group variant builds an inbox view from its list.
 * Both then hand one data object to buildAndShow. That method fills a compat builder, may force
 * the ringer to normal so the sound plays and restore it from a background thread, merges the
 * data's flags into the result, and posts it under the data's id.
 */
package com.bratavio.platform.notification.manager.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.notification.AppResources;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseNotifier {
    /**
     * Milliseconds the ringer stays in normal mode before the background thread restores the
     * previous mode.
     */
    private final int soundResetDelay = 2000;

    protected void showNotification(Context context, NotificationData data, short notificationType, boolean checkSetting) {

        // Below Lollipop the ongoing treatment is never applied, whatever the data says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (data.isOngoing()) {
                buildAndShow(context, data, null, null, true, checkSetting);
            } else {
                buildAndShow(context, data, null, null, false, checkSetting);
            }
        } else {
            buildAndShow(context, data, null, null, false, checkSetting);
        }

    }

    /**
     * Posts one notification built from summaryNotificationData; the list only supplies inbox
     * lines and decides the ongoing treatment.
     */
    protected void showNotificationGroup(Context context, List<NotificationData> notificationDataList,
                                         NotificationData summaryNotificationData, PendingIntent deleteIntent, short notificationType, boolean checkSetting) {
        if (LogHelper.enabled) LogHelper.logMessage("NOTIFICATIONS", 1, "[showNotification list] showing notification list");
        boolean isOngoingNotificationExist = false;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
           // A single ongoing item is enough to give the whole group the ongoing treatment.
           for (final NotificationData notificationData : notificationDataList) {
               if(notificationData.isOngoing()){
                   isOngoingNotificationExist=true;
                   break;
               }
            }
        }
        if (LogHelper.enabled) LogHelper.logMessage("NOTIFICATIONS", 1, "[showNotification list] notification list size: " + notificationDataList.size());
        NotificationCompat.InboxStyle groupStyle = null;
        // With a single item no inbox style is set, so the summary shows as a plain notification.
        // With three items, the expanded view shows the app name and three lines in list order.
        if (notificationDataList.size() > 1) {
            groupStyle = new NotificationCompat.InboxStyle();
            groupStyle.setBigContentTitle(context.getString(AppResources.StringResources.app_name));

            for (int i = 0; i < notificationDataList.size(); i++) {
                groupStyle.addLine(notificationDataList.get(i).getInboxLine());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildAndShow(context, summaryNotificationData, groupStyle, deleteIntent, isOngoingNotificationExist, checkSetting);
        } else {
            buildAndShow(context, summaryNotificationData, groupStyle, deleteIntent, false, checkSetting);
        }
    }

    protected void buildAndShow(Context context, NotificationData notificationData, NotificationCompat.Style style,
                                PendingIntent deleteIntent, boolean isOngoing, boolean checkSetting) {
        // Auto-cancel starts on, and the timestamp is hidden, with a fixed when value of 0.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(notificationData.getSmallIcon())
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getText())
                .setAutoCancel(true)
                .setShowWhen(false)
                .setWhen(0l)
                .setVisibility(notificationData.getVisibility());

        builder.setContentIntent(notificationData.getContentIntent());

        if (style != null) {
            builder.setStyle(style);
        }
        // This is either the unscaled big picture or a scaled large icon; null leaves the large
        // icon unset.
        Bitmap bitmap = notificationData.resolveLargeIcon(context);
        if ( null != bitmap) {
            builder.setLargeIcon(bitmap);
        }
        if (isOngoing) {
            // Ongoing data gets a one-entry zero vibration pattern together with high priority.
            builder.setVibrate(new long[]{0L});
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The ticker and sound are applied only when checkSetting is true. A null sound skips the
        // ringer handling entirely.
        if (checkSetting) {
            builder.setTicker(notificationData.getTicker());
            Uri sound = notificationData.getSound();
            if (null != sound){
                builder.setSound(sound);
                final int ringerMode = getRingerMode(context);
                if(notificationData.isSoundEnabled()){
                    // The ringer is touched only when it isn't already normal, so the mode
                    // captured above is the one that gets restored.
                    if (AudioManager.RINGER_MODE_NORMAL != ringerMode) {
                        // switch to normal ringer mode so the sound is heard, then restore the previous mode
                        setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                        // The thread holds the context weakly, so it doesn't keep the caller's
                        // context reachable during the delay.
                        final WeakReference<Context> mContext = new WeakReference<Context>(context);

                        Thread thr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Waiting on the anonymous Runnable's own monitor acts as a
                                    // timed delay of soundResetDelay ms before the restore.
                                    synchronized (this) {
                                        wait(soundResetDelay);
                                        setRingerMode(mContext.get(), ringerMode);
                                    }
                                } catch (Exception e) {
                                    // Failures while restoring are logged, not rethrown, because
                                    // this runs off the caller's thread.
                                    if (LogHelper.enabled) LogHelper.logWithThrowable("NOTIFICATIONS", 5, "Exception while changing sound setting: ", e);
                                }
                            }
                        });
                        thr.start();
                    }
                }
            }
        }

        if (null != deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
        }

        List<NotificationAction> actions = notificationData.getActions();
        if(null != actions && actions.size() > 0){
            for (NotificationAction action : actions) {
                builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
            }
        }

        // Data carrying FLAG_NO_CLEAR overrides the setAutoCancel(true) set in the chain
        // above.
        if ((notificationData.getFlags() & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR) {
            builder.setAutoCancel(false);
        }
        // Flags are OR'd in after build, so every bit the builder set stays and the data's bits
        // are added; the data can add flags but not remove them.
        Notification pendingNotif = builder.build();
        // applying remaining flags
        pendingNotif.flags |= notificationData.getFlags();
        // Calling notify with an id that is already showing replaces that notification.
        postNotification(context, notificationData.getNotificationId(), pendingNotif);
    }

    private void setRingerMode(Context context, int type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(type);
    }

    private int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    protected void postNotification(Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Exceptions, including a failed service lookup, are ignored, so cancelling never throws to
     * the caller.
     */
    public static void cancelNotification(Context context, int notificationId) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Removes every notification this app has posted; any exception is ignored.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            // do nothing
        }
    }
}
