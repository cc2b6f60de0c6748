/*
 * Posts and cancels the battery alerts under fixed notification ids: 3001 for full charge, 3003
 * for low battery and 3004 for auto saving, while 3002 is only cancelled here. The full and low
 * alerts check SettingsUtil.isProtectionEnabled(). When it is true they only play a bundled raw
 * sound as a ringtone on a new thread; otherwise they post a notification that carries that sound.
 * The auto-saving alert is posted as a plain notification in every case. Every method uses the
 * application context from ApplicationManager.
 */
package com.bratavio.platform.battery.settings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.R;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.ResourceHelper;

public class BatteryNotifier {

    static void notifyBatteryFull() {
        boolean isAlarmTone = SettingsUtil.isProtectionEnabled();

        Context context = ApplicationManager.getAppContext();
        String pkgName = context.getResources().getResourcePackageName(R.raw.battery_full_alert);
        Uri alarmSound = Uri.parse("android.resource://" + pkgName + "/raw/battery_full_alert");
        if (isAlarmTone) {

            // Play ringtone
            final Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);

            // Playback runs on its own thread and any exception from play() is swallowed, so an
            // unplayable sound never reaches the caller and leaves no log.
            new Thread() {
                public void run() {
                    try {
                        ringtone.play();
                    } catch (Exception e) {
                    }
                }
            }.start();
        } else { // popup notification with our own sound
            NotificationData notificationData = new NotificationData();
            notificationData.setNotificationId(3001);
            Intent intent = new Intent();
            // Request code 3000 with an empty Intent matches the one built in notifyAutoSaving, so
            // FLAG_CANCEL_CURRENT cancels any PendingIntent made by either method before creating
            // this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationManager.getAppContext(), 3000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationData.setContentIntent(pendingIntent);

            notificationData.setText((CharSequence) ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_full_charge_text));
            notificationData.setTitle(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_full_charge_title));
            notificationData.setTicker(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_full_charge_title));

            notificationData.setSound(alarmSound, false);
            notificationData.setPriority(3);

            NotificationHelper.showNotification(context, notificationData);
        }
    }

    static void notifyAutoSaving() {
        // Show only Notification in both Tone Modes.
        NotificationData notificationData = new NotificationData();
        notificationData.setNotificationId(3004);
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationManager.getAppContext(), 3000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationData.setContentIntent(pendingIntent);

        // Text, title and ticker all come from ResourceHelper string resources, with the title
        // reused as the ticker; no custom sound is set.
        notificationData.setText((CharSequence) ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_auto_saving_text));
        notificationData.setTitle(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_auto_saving_title));
        notificationData.setTicker(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_auto_saving_title));

        notificationData.setPriority(3);

        // The id 3004 posted here is the one cancelAutoSavingNotification removes.
        NotificationHelper.showNotification(ApplicationManager.getAppContext(), notificationData);
    }

    /**
     * Makes the same tone-or-notification choice as notifyBatteryFull, but uses battery_low_alert
     * and notification id 3003.
     */
    static void notifyBatteryLow() {
        boolean isAlarmTone = SettingsUtil.isProtectionEnabled();
        Context context = ApplicationManager.getAppContext();
        String pkgName = context.getResources().getResourcePackageName(R.raw.battery_low_alert);
        Uri alarmSound = Uri.parse("android.resource://" + pkgName + "/raw/battery_low_alert");
        if (isAlarmTone) {
            // Play ringtone
            final Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            new Thread() {
                public void run() {
                    try {
                        ringtone.play();
                    } catch (Exception e) {
                    }
                }
            }.start();
        } else { // popup notification with our own sound
            // Unlike the other two notifications, this one sets no content intent, adds grouping
            // text and title, and goes through showNotificationWithCode with code 1 and priority
            // 41.
            NotificationData notificationData = new NotificationData();
            notificationData.setNotificationId(3003);

            notificationData.setText((CharSequence) ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_critical_charge_text));
            notificationData.setTitle(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_critical_charge_title));
            notificationData.setTicker(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_critical_charge_text));
            notificationData.setGroupingSubText((CharSequence) ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_critical_charge_text));
            notificationData.setGroupingSubTitle(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_critical_charge_title));

            notificationData.setSound(alarmSound, false);
            notificationData.setPriority(41);

            NotificationHelper.showNotificationWithCode(context, notificationData, (short) 1);
        }
    }

    /**
     * Cancels all four ids, including 3002, which none of this class's notify methods posts.
     */
    public static void cancelBatteryNotifications() {
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3003);
        NotificationHelper.cancelNotification(context, 3001);
        NotificationHelper.cancelNotification(context, 3002);
        NotificationHelper.cancelNotification(context, 3004);
    }

    static void cancelBatteryFullNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 3001);
    }

    public static void cancelLowBatteryNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 3003);
    }

    /**
     * BatterySettingsController calls this when auto saving is turned off and whenever the saving
     * percentage changes.
     */
    static void cancelAutoSavingNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 3004);
    }

    /**
     * Id 3002 is cancelled only here and in cancelBatteryNotifications.
     */
    public static void cancelCriticalChargeNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 3002);
    }

}
