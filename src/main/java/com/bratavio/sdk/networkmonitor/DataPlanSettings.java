package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

/**
 * One data plan that DataPlanController watches: its network and SIM, its bill cycle, the limit it
 * alerts at and the listener told when the plan is exhausted or over.
 */
public class DataPlanSettings {
    public int planId;
    public String networkType;
    public String subscriberId;
    public boolean monthly;
    public BillCycleInfo billCycleInfo = new BillCycleInfo();
    /** The usage, in bytes, at which the plan counts as exhausted. */
    public long maxAlertValue;
    /** Bytes already used before tracking began, added to the tracked usage. */
    public long actualStartOffset;
    public long totalThreshold;
    public long rxThreshold;
    public long txThreshold;
    public DataUsageListener listener;

    /**
     * The last day of the bill cycle, or null without a cycle.
     */
    public Calendar getBillCycleDate() {
        if (billCycleInfo == null) {
            return null;
        }
        return NetworkMonitorController.getEndOfDay(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);
    }

    @Override
    public String toString() {
        return "DataPlanSettings{planId=" + planId + ", networkType=" + networkType + ", monthly=" + monthly
                + ", billCycleInfo=" + billCycleInfo + ", maxAlertValue=" + maxAlertValue
                + ", actualStartOffset=" + actualStartOffset + '}';
    }
}
