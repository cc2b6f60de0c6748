/*
 * Keeps the application's data plans in one shared list and checks each plan's network usage
 * against its limits, calling that plan's own listener when a limit is reached or its bill cycle
 * ends. addPlan and removePlan also drive tracking: the add that creates the list registers a
 * screen receiver on API 23 and later, and removing the last plan stops tracking there. Usage
 * comes from NetworkUsageHelper with the plan's subscriberId on API 23 and later, and from
 * NetworkMonitorTrackerDb below that. checkAllPlans and handleNetworkChange test usage limits
 * while holding the read lock, while handleDateChange tests only the bill cycle date, on a copy of
 * the list.
 */
package com.bratavio.sdk.networkmonitor;

import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.share.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Handles all the data plans created by application.
 * Data plan is checked on network change and date change.
 * If any plan is crossed the threshold limit or exhausted or bill cycle over then
 * listener is called.
 */
class DataPlanController {

    /**
     * One read/write lock, shared by every instance, guards dataPlans. Adding, removing and
     * clearing take the write lock. The checks read the list under the read lock. The date check
     * iterates a copy, so its listeners may add or remove plans.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private static final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    /**
     * Null whenever no plan is held: addPlan creates it together with its first element, and
     * removePlan and clearPlans set it back to null, so it is never left empty. Read and written
     * only under rwLock.
     */
    private ArrayList<DataPlanSettings> dataPlans;
    /**
     * Built on the first getInstance call and not reset anywhere in this class; the plan list
     * belongs to this one object.
     */
    private static DataPlanController sharedInstance;

    private DataPlanController() {
        // Below API 23 every usage check reads NetworkMonitorTrackerDb, so its instance is fetched
        // here when the controller is built, before any check runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkMonitorTrackerDb.getInstance();
        }
    }

    public static DataPlanController getInstance() {
        // Lazy creation with no lock around it; every later call returns the same object.
        if (sharedInstance == null) {
            sharedInstance = new DataPlanController();
        }
        return sharedInstance;
    }

    public void clearPlans() {
        writeLock.lock();
        try {
            // Setting the list to null keeps the null-or-non-empty rule for dataPlans, so hasPlans
            // reports false afterwards.
            if (dataPlans != null) {
                dataPlans.clear();
                dataPlans = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * True only for a non-null, non-empty list. The read lock is released before returning, so a
     * caller that locks again afterwards must recheck for null.
     */
    public boolean hasPlans() {
        readLock.lock();
        try {
            if (dataPlans != null && dataPlans.size() > 0) {
                return true;
            }
        } finally {
            readLock.unlock();
        }
        return false;
    }

    /**
     * Runs the usage checks on every plan whatever its network type. Per plan the order is:
     * exhausted calls onDataChanged and nothing else; otherwise a crossed total threshold calls
     * onDataPlanChanged and skips the rest; otherwise onNetworkConnected fires for a crossed rx
     * threshold and onNetworkDisconnected for a crossed tx threshold, and both may fire in one
     * pass.
     */
    public synchronized void checkAllPlans() {
        if (hasPlans()) {
            readLock.lock();
            try {
                // Another thread may clear the list or remove its last plan between hasPlans
                // releasing its lock and this one being taken, leaving dataPlans null.
                if (dataPlans == null) {
                    return;
                }
                // Each listener is called while the read lock is still held.
                for (DataPlanSettings planSettings : dataPlans) {

                    if (isPlanExhausted(planSettings)) {
                        planSettings.listener.onDataChanged(planSettings);

                    } else {

                        if (isThreshHoldCrossed(planSettings)) {
                            planSettings.listener.onDataPlanChanged(planSettings);
                            // Skips the rx and tx checks for this plan once the total threshold
                            // has fired.
                            continue;
                        }

                        if (isRxCrossed(planSettings)) {
                            planSettings.listener.onNetworkConnected(planSettings);
                        }

                        if (isTxCrossed(planSettings)) {
                            planSettings.listener.onNetworkDisconnected(planSettings);
                        }
                    }
                }
            } finally {
                readLock.unlock();
            }
        }
    }

    /**
     * function called on network type change.
     * Checks if the data plan has crossed the limit.
     */
    public synchronized void handleNetworkChange() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                    "DataPlanController:handleNetworkChange");
        }

        if (hasPlans()) {
            // Read once before locking; each plan's networkType is compared with it ignoring case,
            // and plans for any other type are skipped.
            String currentNetworkType = NetworkUtil.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());

            readLock.lock();
            try {
                if (dataPlans == null) {
                    return;
                }
                for (DataPlanSettings planSettings : dataPlans) {
                    if (currentNetworkType.equalsIgnoreCase(planSettings.networkType)) {
                        // Same decision order as checkAllPlans: exhausted, then total threshold,
                        // then rx and tx separately.
                        if (isPlanExhausted(planSettings)) {
                            planSettings.listener.onDataChanged(planSettings);

                        } else {

                            if (isThreshHoldCrossed(planSettings)) {
                                planSettings.listener.onDataPlanChanged(planSettings);
                                continue;
                            }


                            if (isRxCrossed(planSettings)) {
                                planSettings.listener.onNetworkConnected(planSettings);
                            }


                            if (isTxCrossed(planSettings)) {
                                planSettings.listener.onNetworkDisconnected(planSettings);
                            }
                        }

                    }
                }
            } finally {
                readLock.unlock();
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                        "DataPlanController:handleNetworkChange:Data plan not set");
            }
        }
    }

    public synchronized void handleDateChange() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                    "DataPlanController:handleDateChange");
        }

        // Only the bill cycle date is checked here, not usage; every plan whose cycle is over is
        // passed to handlePlanOver.
        if (hasPlans()) {
            ArrayList<DataPlanSettings> plans;
            readLock.lock();
            try {
                // If the list became null after hasPlans returned, the copy is empty and the loop
                // does nothing.
                plans = (dataPlans != null) ? new ArrayList<DataPlanSettings>(dataPlans) : new ArrayList<DataPlanSettings>();
            } finally {
                readLock.unlock();
            }
            for (DataPlanSettings planSettings : plans) {
                if (isPlanOverOnDate(planSettings)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                                "DataPlanController:handleDateChange:bill cycle changed:planSettings: " + planSettings.toString());
                    }
                    handlePlanOver(planSettings);
                }
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                        "DataPlanController:handleDateChange:data plan not set");
            }
        }
    }

    /**
     * The monitor is already held when this is called from handleDateChange, and Java monitors are
     * re-entrant, so this does not block; onUsageUpdated runs with neither rwLock lock held.
     */
    private synchronized void handlePlanOver(DataPlanSettings planSettings) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR_SDK", 1,
                    "DataPlanController:handleBillCycleChange:plan over:planSettings: " + planSettings.toString());
        }
        planSettings.listener.onUsageUpdated(planSettings);
    }

    /**
     * Duplicates are not checked, so the same object can be added twice and is then reported twice
     * per check. Every add, not only the first, updates the tracking frequency from the current
     * screen state while the write lock is held.
     */
    public void addPlan(DataPlanSettings planSettings) {

        writeLock.lock();
        try {
            if (null == dataPlans) {
                dataPlans = new ArrayList<DataPlanSettings>();
                dataPlans.add(planSettings);
                // registering screen receiver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkMonitorController.getInstance().registerScreenReceiver();
                }
            } else {
                dataPlans.add(planSettings);
            }
            //update frequency according to screen status
            NetworkMonitorController controller = NetworkMonitorController.getInstance();
            controller.updateTrackingFrequency(UiUtils.isScreenOn(controller.getContext()));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to planSettings, and a plan that
     * is not in the list changes nothing. When the last plan goes, the list becomes null and, on
     * API 23 and later, tracking is stopped, the counterpart of the receiver registration in
     * addPlan.
     */
    public void removePlan(DataPlanSettings planSettings) {

        writeLock.lock();
        try {
            if (dataPlans != null && dataPlans.size() > 0) {
                dataPlans.remove(planSettings);
                if (dataPlans.isEmpty()) {
                    dataPlans = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NetworkMonitorController.getInstance().stopTracking();
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A plan with no bill cycle date always counts as over, so its listener is told on every date
     * change. Otherwise the plan is over when DateUtils.daysBetween of the cycle date and the
     * current time, with the flags given here, returns more than zero.
     */
    private static boolean isPlanOverOnDate(DataPlanSettings planSettings) {
        Calendar cycleDate = planSettings.getBillCycleDate();
        if (null == cycleDate || DateUtils.daysBetween(cycleDate, Calendar.getInstance(), false, true) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures usage over the whole bill cycle, from the start to the end date in billCycleInfo,
     * and adds actualStartOffset before comparing with maxAlertValue. Example: 700 bytes used plus
     * an offset of 300 gives 1000, which meets a maxAlertValue of 1000 and returns true. There is
     * no positive-value guard here as in the threshold checks, and missing bill cycle info means
     * not exhausted.
     */
    private static boolean isPlanExhausted(DataPlanSettings planSettings) {
        boolean status;
        BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
        if (null == billCycleInfo) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR_SDK", 5,
                        "DataPlanController:isPlanExhausted:Invalid bill cycle info");
            }
            status = false;
        } else {
            DataUsage dataUsage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dataUsage = NetworkUsageHelper.getDataUsageForDateRange(planSettings.networkType, planSettings.subscriberId, billCycleInfo.startYear, billCycleInfo.startMonth
                        , billCycleInfo.startDay, billCycleInfo.endYear, billCycleInfo.endMonth
                        , billCycleInfo.endDay);
            } else {
                dataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForRange(planSettings.networkType, billCycleInfo.startYear, billCycleInfo.startMonth
                        , billCycleInfo.startDay, billCycleInfo.endYear, billCycleInfo.endMonth
                        , billCycleInfo.endDay);
            }

            if (dataUsage.getTotalBytes() + planSettings.actualStartOffset >= planSettings.maxAlertValue) {
                status = true;
            } else {
                status = false;
            }
        }
        return status;
    }

    /**
     * checks if the threshold is crossed for the total usage.
     *
     * @param planSettings the data plan set by application
     * @return if threshold is crossed or not
     */
    private static boolean isThreshHoldCrossed(DataPlanSettings planSettings) {
        // A totalThreshold of zero or less turns this check off.
        if (planSettings.totalThreshold > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (null == billCycleInfo) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NETWORK_MONITOR_SDK", 5,
                            "DataPlanController:isThreshHoldCrossed:Invalid bill cycle info");
                }
                return false;
            } else {
                // The range ends today; Calendar.MONTH is zero-based, so January gives 0.
                Calendar now = Calendar.getInstance();
                int curDay = now.get(Calendar.DAY_OF_MONTH);
                int curMonth = now.get(Calendar.MONTH);
                int curYear = now.get(Calendar.YEAR);
                DataUsage dataUsage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dataUsage = NetworkUsageHelper.getDataUsageForDateRange(planSettings.networkType, planSettings.subscriberId, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                } else {
                    dataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForRange(planSettings.networkType, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                }

                // Same sum as in isPlanExhausted: 400 bytes used plus an offset of 100 gives 500,
                // which crosses a totalThreshold of 500.
                long totalUsage = dataUsage.getTotalBytes() + planSettings.actualStartOffset;

                if (totalUsage >= planSettings.totalThreshold) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks if the threshold is crossed for the downloaded usage.
     *
     * @param planSettings the data plan set by application
     * @return if threshold is crossed or not
     */
    private static boolean isRxCrossed(DataPlanSettings planSettings) {
        // An rxThreshold of zero or less turns this check off.
        if (planSettings.rxThreshold > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (null == billCycleInfo) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NETWORK_MONITOR_SDK", 5,
                            "DataPlanController:isRxCrossed:Invalid bill cycle info");
                }
                return false;
            } else {
                final Calendar now = Calendar.getInstance();
                int curDay = now.get(Calendar.DAY_OF_MONTH);
                int curMonth = now.get(Calendar.MONTH);
                int curYear = now.get(Calendar.YEAR);
                DataUsage dataUsage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dataUsage = NetworkUsageHelper.getDataUsageForDateRange(planSettings.networkType, planSettings.subscriberId, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                } else {
                    dataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForRange(planSettings.networkType, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                }

                // Only received bytes from cycle start to today count, and actualStartOffset is
                // not added, unlike the total checks.
                long totalUsage = dataUsage.rxBytes;

                if (totalUsage >= planSettings.rxThreshold) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks if the threshold is crossed for the uploaded usage.
     *
     * @param planSettings the data plan set by application
     * @return if threshold is crossed or not
     */
    private static boolean isTxCrossed(DataPlanSettings planSettings) {
        // A txThreshold of zero or less turns this check off.
        if (planSettings.txThreshold > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (null == billCycleInfo) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NETWORK_MONITOR_SDK", 5,
                            "DataPlanController:isTxCrossed:Invalid bill cycle info");
                }
                return false;
            } else {
                final Calendar now = Calendar.getInstance();
                int curDay = now.get(Calendar.DAY_OF_MONTH);
                int curMonth = now.get(Calendar.MONTH);
                int curYear = now.get(Calendar.YEAR);
                DataUsage dataUsage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dataUsage = NetworkUsageHelper.getDataUsageForDateRange(planSettings.networkType, planSettings.subscriberId, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                } else {
                    dataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForRange(planSettings.networkType, billCycleInfo.startYear, billCycleInfo.startMonth
                            , billCycleInfo.startDay, curYear, curMonth, curDay);
                }

                // Only sent bytes count, again without actualStartOffset.
                long totalUsage = dataUsage.txBytes;

                if (totalUsage >= planSettings.txThreshold) {
                    return true;
                }
            }
        }
        return false;
    }

}
