package com.bratavio.sdk.networkmonitor;

/**
 * Stores the values of all the keys which are used for storing preferences.
 */
public class DataUsageKeys {

    /**
     * Preference key names. Renaming them leaves previously stored values unread.
     */
    static String activationTimeStampKey = "KEY_DU_ACTIVATION_TIME_STAMP";
    static String previousDayTimestampKey = "KEY_DU_PREVIOUS_DAY_TIMESTAMP";
}
