/*
 * Public entry point to tip storage, which delegates to the package-private BatteryTipTable.
 * initializeDatabase reseeds the table from resource string arrays, falling back to a single
 * temperature tip, and getNextTip returns the next tip in rotation. dropTable works through
 * ApplicationManager's wrapper, not the one held by BatteryDbHelper.
 */
package com.bratavio.platform.battery.settings.database;

import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.utils.ResourceHelper;

public class BatteryTipsDbController {

    /**
     * method to refill table with the default tips
     */
    public static void initializeDatabase() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryTipsDbController: initializeDatabase()");
        }

        // Clearing first avoids duplicate rows on repeated calls and restarts every show count at
        // zero.
        BatteryTipTable.deleteAll();
        String[] tips_title_array = ApplicationManager.getAppContext().getResources().getStringArray(BatteryResources.BatteryArrays.tip_title_array);
        String[] tip_desc_array = ApplicationManager.getAppContext().getResources().getStringArray(BatteryResources.BatteryArrays.tip_desc_array);
        if (tips_title_array != null && tip_desc_array != null) {
            // Titles and descriptions pair by position: title 0 goes with description 0, title 1
            // with description 1. The loop runs for the length of the title array.
            for(int i =0; i<tips_title_array.length; i++){
                BatteryTip tip = new BatteryTip(tips_title_array[i], tip_desc_array[i], 0, 0);
                BatteryTipTable.insert(tip);
            }
        } else {
            // This branch runs only when either array is null, and then one temperature tip is
            // inserted.
            String title = ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_tip_temperature_title);
            String description = ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_tip_temperature_desc);
            BatteryTip tip = new BatteryTip(title, description, 0, 0);
            BatteryTipTable.insert(tip);
        }
    }

    /**
     * method to create table
     */
    public static void createTable() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryTipsDbController: createTable()");
        }
        BatteryTipTable.createTable();
    }

    /**
     * method to drop table
     */
    public static void dropTable() {
        try {
            DatabaseWrapper batteryDb = ApplicationManager.getInstance().getDatabaseWrapper();
            // "if exists" makes a repeat call harmless, and any exception, such as a null wrapper,
            // is caught and logged.
            batteryDb.execSQL("drop table if exists BatteryTips;");
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", Log.WARN, "BatteryTipsDbController: deleteOldDatabase() exception="+e);
            }
        }
    }

    /**
     * method to get the next tip to show
     */
    public static BatteryTip getNextTip() {
        // Each call also raises the stored show count of the returned tip, so the next call may
        // return a different tip.
        return BatteryTipTable.getNextTip();
    }
}
