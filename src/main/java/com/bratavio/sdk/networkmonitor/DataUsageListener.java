/*
 * Callbacks that receive DataPlanSettings on connect, disconnect, usage updates, data changes and
 * data plan changes.
 */
package com.bratavio.sdk.networkmonitor;

public interface DataUsageListener {
    void onNetworkConnected(DataPlanSettings dps);
    void onNetworkDisconnected(DataPlanSettings dps);
    void onUsageUpdated(DataPlanSettings dps);
    void onDataChanged(DataPlanSettings dps);
    void onDataPlanChanged(DataPlanSettings dps);
}
