/*
 * Keeps per-percent battery timing samples in encrypted preferences and turns them into
 * remaining-time estimates. Callers pass each percent reading and its timestamp to
 * monitorChargeStats or monitorDischargeStats. When the percent moves, the elapsed time divided by
 * the percent change becomes one sample in a list of at most seven. That list is written to
 * numbered preference slots, and once enough samples exist an average per percent is stored. The
 * static computeStoredAvg methods read those averages back and multiply them by a percent count,
 * while the key prefix, onAcPower and the fast-discharge threshold are static and shared by every
 * instance.
 */
package com.bratavio.platform.battery.settings;

import android.content.Context;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;

class BatteryMonitor {
    /**
     * Capacity of each sample list and the number of preference slots per key prefix; slots are
     * numbered 1 to MAX_SIZE.
     */
    private static final int MAX_SIZE = 7;
    /**
     * Set by setKeyPrefix from the constructor; loadDiffs and saveDiffs build slot keys as this
     * prefix plus "_" plus the slot number, so the latest constructed instance decides the prefix
     * for all of them.
     */
    private static String timeDiffKey;
    private static boolean onAcPower = false;
    /**
     * Discharge samples above this value go to dischargeDiffs, the rest to fastDischargeDiffs;
     * 120000 ms is used when no discharge average is stored.
     */
    private static long diffThresholdMillis;
    private final ArrayList<Long> chargeDiffs;
    private final ArrayList<Long> dischargeDiffs;
    /**
     * No preference slot holds these samples, so each new instance starts with this list empty.
     */
    private final ArrayList<Long> fastDischargeDiffs;

    static {
        diffThresholdMillis = 120000L;
        // Runs once when the class loads, replacing the default with a third of any stored
        // discharge average.
        loadThreshold();
    }

    BatteryMonitor(boolean isCharging) {
        chargeDiffs = new ArrayList<>();
        dischargeDiffs = new ArrayList<>();
        fastDischargeDiffs = new ArrayList<>();
        // Must run before setKeyPrefix, because the charging prefix depends on onAcPower.
        refreshAcState();
        setKeyPrefix(isCharging);
        // Only the list matching isCharging is filled; the other one stays empty for this
        // instance.
        loadDiffs(isCharging);
    }

    // Diffs at or below a third of the stored average discharge time count as fast discharge
    private static void loadThreshold() {
        Context context = ApplicationManager.getAppContext();
        long longStoredAvgDisChargeTimeMillis = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME",
                "KEY_DISCHARGING_AVG_DIFF", 0L);
        if (longStoredAvgDisChargeTimeMillis > 0L) {
            // For example, a stored average of 900000 ms per percent gives a threshold of 300000
            // ms.
            diffThresholdMillis = longStoredAvgDisChargeTimeMillis / 3L;
        } else {
            diffThresholdMillis = 120000L;
        }
    }

    /**
     * Three slot sets exist: the AC charging set, the plain charging set, and the discharging set.
     */
    private static void setKeyPrefix(boolean isCharging) {
        if (isCharging) {
            if (onAcPower) {
                timeDiffKey = "KEY_AC_CHARGING_TIMEDIFF";
            } else {
                timeDiffKey = "KEY_CHARGING_TIMEDIFF";
            }
        } else {
            timeDiffKey = "KEY_DISCHARGING_TIMEDIFF";
        }
    }

    private static void refreshAcState() {
        // Only throttle level 1 sets the flag; any other level selects the plain charging keys and
        // average.
        onAcPower = BatterySettingsController.getThrottleLevel() == 1;
    }

    private void loadDiffs(boolean isCharging) {
        ArrayList<Long> arrayList;
        Context context = ApplicationManager.getAppContext();
        long value;
        for (int i = 1; i <= MAX_SIZE; i++) {
            // Missing or zero slots are skipped, so if slot 2 is empty the value in slot 3 becomes
            // the second list element.
            value = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", timeDiffKey + "_" + i, 0L);

            if (value > 0L) {
                if (isCharging) {
                    chargeDiffs.add(value);
                } else {
                    dischargeDiffs.add(value);
                }
            }
        }
        if (LogHelper.enabled) {
            arrayList = isCharging ? chargeDiffs : dischargeDiffs;
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: loaded array with size:" + arrayList.size());
        }
    }

    /**
     * Writes list elements 0 to size-1 into slots 1 to size under the current timeDiffKey, and
     * slots above size keep their old values; a size of 0 resets the whole matching slot set
     * instead.
     */
    private void saveDiffs(int size, boolean isCharging) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: updateSharedPref() with size:" + size + " isCharging:" + isCharging);
        }
        if (size == 0) {
            if (isCharging) {
                resetChargingTimes();
                return;
            } else {
                resetDischargingTimes();
                return;
            }
        }
        Context context = ApplicationManager.getAppContext();
        for (int i = 1; i <= size; i++) {
            if (isCharging) {
                EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", timeDiffKey + "_" + i, chargeDiffs.get(i - 1));
            } else {
                EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", timeDiffKey + "_" + i, dischargeDiffs.get(i - 1));
            }
        }
    }

    /**
     * With both previous percents zeroed, the next monitor call treats its reading as a fresh
     * start and records no sample.
     */
    static void clearChargeStats() {
        Context context = ApplicationManager.getAppContext();
        EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_INITIAL_TIMESTAMP", 0L);
        EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_DISCHARGE_PERC", 0L);
        EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_CHARGING_INITIAL_TIMESTAMP", 0L);
        EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_CHARGE_PERC", 0L);
    }

    private void computeNewAvgChargeTime() {
        // With fewer than five samples the stored average is left unchanged; otherwise all
        // samples, at most seven, are averaged.
        if (chargeDiffs != null && chargeDiffs.size() >= 5) {
            long total = 0;
            for (int i = 0; i < chargeDiffs.size(); i++) {
                total += chargeDiffs.get(i);
            }
            // Integer division, e.g. samples 100000, 110000, 120000, 130000 and 140000 give
            // 120000.
            long avg = total / chargeDiffs.size();
            if (avg >= 0L) {
                // The flag may have been refreshed by computeStoredAvgChargeTime since
                // construction, so the key follows the latest refresh.
                if (onAcPower) {
                    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_AC_CHARGING_AVG_DIFF", avg);
                } else {
                    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_CHARGING_AVG_DIFF", avg);
                }
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: computeNewAvgChargeTime()=" + avg);
                    return;
                }
                return;
            }
            return;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 5, "BatteryMonitor: computeNewAvgChargeTime() return empty as arraysize<5");
        }
    }

    void monitorChargeStats(long timestamp, long percent) {
        Context context = ApplicationManager.getAppContext();
        // The start timestamp is rewritten on every percent change, so each sample measures time
        // since the last change, not since charging began.
        long prevPerc = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_PREV_CHARGE_PERC", 0L);
        // With no stored timestamp, the current clock time is used.
        long initialTimestamp = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_CHARGING_INITIAL_TIMESTAMP", System.currentTimeMillis());
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: monitorChargeStats new=" + percent + "," + timestamp + " | prev=" + prevPerc + "," + initialTimestamp);
        }
        // A previous percent of zero, including a real reading of 0, counts as unseeded: the
        // current reading becomes the start point and, being equal to it, yields no sample.
        if (prevPerc <= 0L) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_CHARGING_INITIAL_TIMESTAMP", timestamp);
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_CHARGE_PERC", percent);
            prevPerc = percent;
            initialTimestamp = timestamp;
        }
        if (percent != prevPerc) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_CHARGING_INITIAL_TIMESTAMP", timestamp);
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_CHARGE_PERC", percent);
            if (percent < prevPerc) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: curr less than prev -> Drained in ChargingStats");
                }
                // The stored slots are zeroed and the chargeDiffs list in memory is emptied too.
                chargeDiffs.clear();
                resetChargingTimes();
            } else {
                long timeDiff;
                // For example, 40 percent stored at time 0 and 42 percent at 240000 give roundOff
                // 2 and a sample of 120000 ms per percent.
                int roundOff = Math.round(percent) - Math.round(prevPerc);
                if (roundOff >= 1) {
                    timeDiff = (timestamp - initialTimestamp) / roundOff;
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: actual diff=" + timeDiff);
                    }
                    if (timeDiff > 0L) {
                        // Samples are capped at 600000 ms per percent.
                        if (timeDiff > 600000L) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: diff>10min -> using TEN_MIN");
                            }
                            timeDiff = 600000L;
                        }
                        // The oldest sample is dropped first, so the list never grows past
                        // MAX_SIZE.
                        if (chargeDiffs.size() >= MAX_SIZE) {
                            chargeDiffs.remove(0);
                        }
                        chargeDiffs.add(timeDiff);
                        saveDiffs(chargeDiffs.size(), true);
                    }
                }
            }
            // Runs after every percent change, including a drop, so the average is rebuilt from
            // whatever samples remain.
            computeNewAvgChargeTime();
        }
    }

    /**
     * The argument is taken as the current percent, and the estimate covers the rest up to 100: at
     * 60 with a stored average of 120000 this gives 40 × 120000 = 4800000 ms. A value of 100 or
     * more, or no stored average, gives 0.
     */
    static long computeStoredAvgChargeTime(long discharge) {
        long remaining;
        // Refreshing the shared flag here also changes which keys later charging calls on any
        // instance use.
        refreshAcState();
        long storedAvg = onAcPower ? EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_AC_CHARGING_AVG_DIFF", 0L) : EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_CHARGING_AVG_DIFF", 0L);
        long total = 0L;
        remaining = 100 - Math.round(discharge);
        if (remaining >= 1) {
            total = storedAvg * remaining;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: computeStoredAvgChargeTime() stored:" + storedAvg + ", total millis:" + total);
        }
        return total;
    }

    /**
     * Zeroes both the AC and plain charging slot sets whatever timeDiffKey is; discharging slots
     * are untouched.
     */
    static void resetChargingTimes() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 3, "BatteryMonitor: resetChargingTimes()");
        }
        Context context = ApplicationManager.getAppContext();
        for (int i = 1; i <= MAX_SIZE; i++) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_CHARGING_TIMEDIFF_" + i, 0L);
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_AC_CHARGING_TIMEDIFF_" + i, 0L);
        }
    }

    private void computeNewAvgDischargeTime() {
        long total;
        long avg;
        boolean normalSizeOk = false;
        // Continues when either list has at least five samples. The normal average is then written
        // only when dischargeDiffs has five, and the fast average from any non-empty fast list,
        // even one holding a single sample.
        if (dischargeDiffs != null && dischargeDiffs.size() >= 5) {
            normalSizeOk = true;
        } else if (fastDischargeDiffs == null || fastDischargeDiffs.size() < 5) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", 5, "BatteryMonitor: computeNewAvgDischargeTime() return empty as both arraysize<5");
            }
            return;
        }
        if (normalSizeOk) {
            total = 0L;
            for (int j = 0; j < dischargeDiffs.size(); j++) {
                total += dischargeDiffs.get(j);
            }
            avg = total / dischargeDiffs.size();
            if (avg >= 0L) {
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_DISCHARGING_AVG_DIFF", avg);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: computeNewAvgDischargeTime() normal=" + avg);
                }
                // Reloads the threshold from the new average, so later samples are sorted against
                // a third of it.
                loadThreshold();
            }
        }
        if (fastDischargeDiffs != null && fastDischargeDiffs.size() > 0) {
            total = 0L;
            for (int i = 0; i < fastDischargeDiffs.size(); i++) {
                total += fastDischargeDiffs.get(i);
            }
            avg = total / fastDischargeDiffs.size();
            if (avg >= 0L) {
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_BATTERY_TIME", "KEY_FAST_DISCHARGING_AVG_DIFF", avg);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: computeNewAvgDischargeTime() fast=" + avg);
                }
            }
        }
    }

    void monitorDischargeStats(long timestamp, long percent) {
        Context context = ApplicationManager.getAppContext();
        // The previous percent is held as a float, so comparisons with the long percent widen
        // percent to float.
        float prevPerc = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_PREV_DISCHARGE_PERC", 0L).longValue();
        long initialTimestamp = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_INITIAL_TIMESTAMP", System.currentTimeMillis());
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: monitorDischargeStats(): new=" + percent + "," + timestamp + " | prev=" + prevPerc + "," + initialTimestamp);
        }
        if (prevPerc <= 0.0F) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_INITIAL_TIMESTAMP", timestamp);
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_DISCHARGE_PERC", percent);
            prevPerc = percent;
            initialTimestamp = timestamp;
        }
        if (percent != prevPerc) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_INITIAL_TIMESTAMP", timestamp);
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_PREV_DISCHARGE_PERC", percent);
            // A rise while discharging empties the fast list and zeroes the stored discharging
            // slots and fast average; dischargeDiffs in memory keeps its samples.
            if (percent > prevPerc) {
                fastDischargeDiffs.clear();
                resetDischargingTimes();
            } else {
                int roundOff = Math.round(prevPerc) - Math.round(percent);
                if (roundOff >= 1) {
                    // For example, 80 percent stored at time 0 and 78 percent at 600000 give
                    // roundOff 2 and a sample of 300000 ms per percent.
                    long timeDiff = (timestamp - initialTimestamp) / roundOff;
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: actual diff=" + timeDiff);
                    }
                    if (timeDiff > 0L) {
                        // With a threshold of 120000, a sample of 300000 goes to dischargeDiffs
                        // and one of 90000 goes to fastDischargeDiffs.
                        if (timeDiff > diffThresholdMillis) {
                            // Normal samples are capped at 3600000 ms per percent.
                            if (timeDiff > 3600000L) {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: diff>60min -> using ONE_HR");
                                }
                                timeDiff = 3600000L;
                            }
                            if (dischargeDiffs.size() >= MAX_SIZE) {
                                dischargeDiffs.remove(0);
                                // This key is added to the estimate in
                                // computeStoredAvgDischargeTime.
                                EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_AVG_DIFF_DUMMY", 0L);
                            }
                            dischargeDiffs.add(timeDiff);
                            saveDiffs(dischargeDiffs.size(), false);
                        } else {
                            if (fastDischargeDiffs.size() >= MAX_SIZE) {
                                fastDischargeDiffs.remove(0);
                            }
                            // Fast samples are never written to slots; they feed only the fast
                            // average.
                            fastDischargeDiffs.add(timeDiff);
                        }
                    }
                }
            }
            computeNewAvgDischargeTime();
        }
    }

    /**
     * The argument is taken as the percent left to discharge.
     */
    static long computeStoredAvgDischargeTime(long discharge) {
        long avgPerPercent;
        Context context = ApplicationManager.getAppContext();
        long normalAvg = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_AVG_DIFF", 0L);
        long fastAvg = EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_FAST_DISCHARGING_AVG_DIFF", 0L);
        if (normalAvg > 0L) {
            // The fast average is subtracted from the normal one, e.g. 300000 and 60000 give
            // 240000 per percent. If the fast average is equal or larger, the normal average is
            // used alone, and with no normal average the fast one is used.
            avgPerPercent = normalAvg - fastAvg;
            if (avgPerPercent <= 0L) {
                avgPerPercent = normalAvg;
            }
        } else {
            avgPerPercent = fastAvg;
        }
        // For example, 50 percent at 240000 ms per percent gives 12000000 ms; below 1 percent the
        // result is 0.
        long remaining = Math.round(discharge);
        long total = 0L;
        if (remaining >= 1L) {
            total = avgPerPercent * remaining;
            if (total > 0L) {
                total += EncryptedPrefs.getLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_AVG_DIFF_DUMMY", 0L);
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "BatteryMonitor: computeStoredAvgDischargeTime() normal=" + normalAvg + ", fast=" + fastAvg + ", total millis:" + total);
        }
        return total;
    }

    /**
     * Zeroing the fast average means computeStoredAvgDischargeTime uses the normal average without
     * subtraction until a new fast average is stored.
     */
    static void resetDischargingTimes() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 3, "BatteryMonitor: resetDischargingTimes()");
        }
        Context context = ApplicationManager.getAppContext();
        for (int i = 1; i <= MAX_SIZE; i++) {
            EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_DISCHARGING_TIMEDIFF_" + i, 0L);
        }
        EncryptedPrefs.putLong(context, "PREF_BATTERY_TIME", "KEY_FAST_DISCHARGING_AVG_DIFF", 0L);
    }
}
