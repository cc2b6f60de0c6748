/*
 * Connects app events to the quick settings notification. The two notify methods forward a new
 * value to the notification view only when ApplicationManager.canApply(31) holds, and otherwise do
 * nothing. The three factory methods build broadcast PendingIntents aimed at
 * QuickSettingsNotificationReceiver, which differ only in their action string.
 */
package com.bratavio.platform.antitheft.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.quicksettings.actions.QuickSettingsNotification;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;

public class QuickSettingsNotifications {

    public static void notifyStringChange(String newString) {
        if (ApplicationManager.getInstance().canApply(31)) {
            // The true argument is passed through to updateBatteryView with the new text.
            QuickSettingsNotification.getInstance().updateBatteryView(newString, true);
        }
    }

    public static void notifyIntChange(int newValue) {
        if (ApplicationManager.getInstance().canApply(31)) {
            QuickSettingsNotification.getInstance().updateCardCountView(newValue);
        }
    }

    public static PendingIntent createScanIntent(Context c) {
        Intent tmpIntent = new Intent(c, QuickSettingsNotificationReceiver.class);
        tmpIntent.setAction("quick.settings.action.SCAN");
        // All three factories use request code 0 and FLAG_UPDATE_CURRENT. Because their actions
        // differ, the system keeps them as separate PendingIntents, and a repeated call with the
        // same action reuses and updates the existing one.
        return PendingIntent.getBroadcast(c, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createOptimizeIntent(Context c) {
        Intent tmpIntent = new Intent(c, QuickSettingsNotificationReceiver.class);
        tmpIntent.setAction("quick.settings.action.OPTIMISE");
        return PendingIntent.getBroadcast(c, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCleanCacheIntent(Context c) {
        Intent tmpIntent = new Intent(c, QuickSettingsNotificationReceiver.class);
        tmpIntent.setAction("quick.settings.action.CLEAN_CACHE");
        return PendingIntent.getBroadcast(c, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static String getQuickSettingsTag() {
        // Delegates to BatteryCard, so the tag always matches the battery card's current
        // description.
        return BatteryCard.getBatteryDescription();
    }

}
