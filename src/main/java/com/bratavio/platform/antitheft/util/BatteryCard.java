/*
 * Builds the battery dashboard card, a description text and navigation intents from the device's
 * live charging state and battery level. createCard and getBatteryDescription both read
 * DeviceInfo, ask BatteryController for a time-to-full or time-to-empty string, and fall back when
 * that string is blank. The card and batterySettingsIntent open the battery settings screen
 * directly, while openBatteryBackStack starts it above the menu and dashboard screens.
 * refreshBatteryCard adds the low card only after hasBatteryInfo passes.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.activities.ScrBatterySettings;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

public class BatteryCard {


    /**
     * Starts from the application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK
     * is needed; CLEAR_TOP reuses an existing settings screen and closes anything above it.
     */
    public static Intent batterySettingsIntent() {
        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(context ,ScrBatterySettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Object createCard() {
        Context context = ApplicationManager.getAppContext();

        boolean isCharging = DeviceInfo.isCharging(context);
        int percentage = DeviceInfo.getBatteryLevel(context);

        int priority = 0;
        int icon = 0;
        int desc = 0;
        String[] args = null;
        if (isCharging) {
            // While charging, the priority is fixed at 3 whatever the level; only the discharging
            // branch derives it from the level.
            priority = 3;
            icon = BatteryUIHelper.getBatteryIconRes(percentage, true);
            String timeText = BatteryController.getTimeToFullString(percentage);
            // A blank estimate falls back to the bare level, so 42 percent yields the single
            // argument "42%"; otherwise the estimate text is the argument.
            if (StringUtils.isBlank(timeText)) {
                desc = BatteryResources.Strings.battery_desc_perc;
                args = new String[]{percentage + "%"};
            } else {
                desc = BatteryResources.Strings.battery_desc_time_charge;
                args = new String[]{timeText + ""};
            }
        }
        else {
            priority = BatteryUIHelper.getBatteryLevelCategory(percentage);
            icon = BatteryUIHelper.getBatteryIconRes(percentage, false);
            String timeText = BatteryController.getTimeToEmptyString(percentage);
            if(StringUtils.isBlank(timeText)) {
                desc = BatteryResources.Strings.battery_desc_perc;
                args = new String[] {percentage + "%"};
            }
            else {
                desc = BatteryResources.Strings.battery_desc_time_discharge;
                args = new String[] { timeText +""};
            }
        }

        Intent intent = batterySettingsIntent();
        return PrivacyTypes.newCard(2, BatteryResources.Strings.battery_menu_title,
                                     priority, icon, desc, args , intent);
    }

    public static boolean hasBatteryInfo() {
        // Section 37 is the battery service; it must exist and be running.
        return ApplicationManager.getInstance().getFlagStore().getSection(37) != null &&
               ApplicationManager.getInstance().isEnabledAt(37);
    }

    public static void openBatteryBackStack() {
        Context context = ApplicationManager.getAppContext();

        Intent batteryUiIntent = new Intent(context, ScrBatterySettings.class);
        batteryUiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        batteryUiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent menuIntent = new Intent(context, ScrMenuActivity.class);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent dashBoardIntent = new Intent(context, ScrDashboard.class);
        dashBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Intents are stacked in the order they are added, with the dashboard at the root and
        // battery settings on top, so Back from settings goes to the menu and then the dashboard;
        // reordering these calls changes that path.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(dashBoardIntent);
        stackBuilder.addNextIntent(menuIntent);
        stackBuilder.addNextIntent(batteryUiIntent);
        stackBuilder.startActivities();

    }

    /**
     * The charging state picks both which estimate is read and which format it goes into. With no
     * estimate, only a charging battery at level 100 or more gets the full-charge message; a
     * discharging battery at 100 with no estimate gets an empty string.
     */
    public static String getBatteryDescription() {
        Context context = ApplicationManager.getAppContext();
        boolean isCharging = DeviceInfo.isCharging(context);
        int percentage = DeviceInfo.getBatteryLevel(context);

        String timeText;
        if (isCharging)
            timeText = BatteryController.getTimeToFullString(percentage);
        else
            timeText = BatteryController.getTimeToEmptyString(percentage);

        String announcement;

        if (!StringUtils.isBlank(timeText)) {
            if (isCharging) {
                announcement = ResourceHelper.getFormattedString(BatteryResources.Strings.battery_desc_time_charge, new Object[]{timeText});
            }
            else {
                announcement = ResourceHelper.getFormattedString(BatteryResources.Strings.battery_desc_time_discharge, new Object[]{timeText});
            }
        } else if (percentage >= 100 && isCharging) {
            announcement = ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_notify_full_charge_text);
        } else {
            announcement = "";
        }

        return announcement;
    }

    /**
     * The two resources are joined with nothing inserted between them.
     */
    public static String getBatteryDeepLink() {
        return ResourceHelper.getStringResource(BatteryResources.Strings.base_deep_link) + ResourceHelper.getStringResource(BatteryResources.Strings.battery_deeplink);
    }

    /**
     * Skips the low card entirely when the battery section is missing or disabled.
     */
    public static void refreshBatteryCard() {
        if(BatteryCard.hasBatteryInfo()) {
            BatteryUIHelper.addLowCard();
        }
    }
}
