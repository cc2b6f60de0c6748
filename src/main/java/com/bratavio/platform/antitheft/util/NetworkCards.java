/*
 * Builds the data-usage dashboard card and handles SIM changes. createNetworkCard returns a
 * placeholder card at once. With a data plan, the placeholder shows a calculating message, and a
 * background thread works out the real caption and safety state. If monitoring is running, that
 * thread posts the finished card as event 39. Without a plan, the placeholder shows the not-set
 * message. handleSimStateChange restarts monitoring and refreshes the data-plan state on a thread
 * of its own.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

public class NetworkCards {

    /**
     * Reads only the tracker preference. It does not ask NetworkMonitor whether monitoring is
     * actually running.
     */
    public static boolean isNetworkMonitorActive() {
        return TrackerPreference.getInstance().isTrackerEnabled();
    }

    public static Object createNetworkCard() {
        Intent intent;
        String summary = null;
        // The starting safety state is 3, and this outer copy is never changed. Only the
        // runnable's local copy is updated.
        int safetyState = 3;

        // The background runnable captures this same intent, so the placeholder card and the later
        // card open the same settings screen.
        intent = new Intent(ApplicationManager.getAppContext(), ScrDUSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (DataPlanHelper.getInstance().hasDataPlan())
        {
            // This text is passed to the placeholder card in its caption position, with no
            // summary, until the posted card replaces it.
            summary = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.msg_calculating);

            // The computed card reaches the dashboard only through postEvent, never through the
            // return value. Each call starts a separate thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String caption;
                    DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
                    // Status 98 is passed unchanged as the third argument of the posted event.
                    int status = 98;
                    String summary = null;
                    int safetyState = 3;
                    // When monitoring is not running, nothing is posted and the placeholder card
                    // stays as it is.
                    if (NetworkMonitor.isMonitoring()) {

                        int networkType = DataPlanSettingsManager.getInstance().getPlanType("NETWORK_MOBILE");

                        // Plan type 1 always reads the live status, and type 2 does so only while
                        // its bill cycle is in progress. Any other type, or type 2 outside a
                        // cycle, gets the not-set caption, no summary and safety state 3.
                        if (1 != networkType) {
                            if ((2 == networkType)
                                    && NetworkMonitorHelper.isDataPlanCycleInProgress(dataPlanHelper.getBillCycleInfo("NETWORK_MOBILE"))) {
                                summary = dataPlanHelper.getDataPlanStatusMessage("NETWORK_MOBILE");
                                caption = dataPlanHelper.getStatus("NETWORK_MOBILE");

                                // Caption mapping: good and underConsumed give 2, ok gives 1, and
                                // overConsumed, exhausted and aborted give 0. Any other caption
                                // keeps 3. For example, a caption equal to ok yields safety state
                                // 1.
                                if (NetworkMonitorConstants.good.equals(caption)) {
                                    safetyState = 2;

                                }
                                else if (NetworkMonitorConstants.ok.equals(caption)) {
                                    safetyState = 1;
                                }
                                else if(NetworkMonitorConstants.overConsumed.equals(caption)) {
                                    safetyState = 0;
                                }
                                else if (NetworkMonitorConstants.underConsumed.equals(caption)) {
                                    safetyState = 2;
                                }
                                else if (NetworkMonitorConstants.exhausted.equals(caption)) {
                                    safetyState = 0;
                                }
                                else if (NetworkMonitorConstants.aborted.equals(caption)) {
                                    safetyState = 0;
                                }

                                // The raw status key must be compared before it is replaced by its
                                // display message. Swapping the order would make every comparison
                                // miss.
                                caption = NetworkMonitorHelper.getStatusMessage(caption);

                            } else {
                                caption = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);

                                summary = null;

                            }
                        }
                        else {
                            // Applies the same caption mapping as the type 2 branch, without the
                            // bill-cycle check.
                            summary = dataPlanHelper.getDataPlanStatusMessage("NETWORK_MOBILE");
                            caption = dataPlanHelper.getStatus("NETWORK_MOBILE");

                            if (NetworkMonitorConstants.good.equals(caption)) {
                                safetyState = 2;

                            }
                            else if (NetworkMonitorConstants.ok.equals(caption)) {
                                safetyState = 1;
                            }
                            else if(NetworkMonitorConstants.overConsumed.equals(caption)) {
                                safetyState = 0;
                            }
                            else if (NetworkMonitorConstants.underConsumed.equals(caption)) {
                                safetyState = 2;
                            }
                            else if (NetworkMonitorConstants.exhausted.equals(caption)) {
                                safetyState = 0;
                            }
                            else if (NetworkMonitorConstants.aborted.equals(caption)) {
                                safetyState = 0;
                            }
                            caption = NetworkMonitorHelper.getStatusMessage(caption);

                        }

                        boolean animate = false;

                        // Unlike the placeholder, this card carries the caption and the summary as
                        // separate fields.
                        PrivacyTypes.CardItem card = PrivacyTypes.newCardWithDetails(4,
                                ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.lbl_sub_menu_data_network),
                                safetyState,
                                caption,
                                summary,
                                intent,
                                animate,
                                null);

                        ApplicationManager.getInstance().postEvent(39, card, status);
                    }
                }
            };
            (new Thread(runnable)).start();
        }
        else
        {
            summary = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);
        }
        // Returned right away on both paths with safety state 3, since only the runnable changes
        // its own local copy.
        PrivacyTypes.CardItem card = PrivacyTypes.newCardWithDetails(4,
                ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.lbl_sub_menu_data_network),
                safetyState,
                summary,
                null,
                intent,
                false,
                null);
        return card;
    }

    /**
     * Each call starts its own thread and returns at once. It does not wait for monitoring to
     * start or for the plan refresh to finish.
     */
    public static final void handleSimStateChange() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NETWORK_MONITOR", 1, "NetworkMonitorUtil::handleSimStateChange");
                }

                // Setting up the Network.
                NetworkMonitor.startMonitoring(ApplicationManager.getAppContext() , null);

                // Refreshing the data plan.
                DataPlanHelper dataplanHelper = DataPlanHelper.getInstance();
                dataplanHelper.refreshDataPlanState();
            }
        })).start();

    }

}
