/*
 * Holds one battery tip as it moves in and out of the BatteryTips table: its title, its
 * description, how often it was shown and when it was last shown. There are no setters, so a tip's
 * values are fixed once it is constructed.
 */
package com.bratavio.platform.battery.settings.database;

public class BatteryTip {

    private String title, description;
    private long numberOfTimesShown;
    private long timestampWhenShown;

    /**
     * Empty text and zero counts describe a tip that has never been shown.
     */
    public  BatteryTip() {
        title = "";
        description = "";
        numberOfTimesShown = 0;
        timestampWhenShown = 0;
    }

    public BatteryTip(String _title, String _description, long _numberOfTimesShown, long _timeStampWhenShown) {
        title = _title;
        numberOfTimesShown = _numberOfTimesShown;
        timestampWhenShown = _timeStampWhenShown;
        description = _description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestampWhenShown() {
        return timestampWhenShown;
    }

    public long getNumberOfTimesShown() {
        return numberOfTimesShown;
    }
    
    @Override
    public String toString() {
        // The timestamp comes before the count, so a new tip prints as "Heat | Keep cool | 0 | 0".
        return  title + " | " + description+ " | " + timestampWhenShown + " | " + numberOfTimesShown;
    }
}
