/*
 * A dashboard card that shows the mobile-network daily data limit next to the usage left for the
 * plan's remaining days. When no plan applies, it shows a not-set message instead. onViewCreated
 * sets the title and hides the share and why controls once. onResume rebuilds the text each time
 * the card returns. It is gated by showUnderstandWhyDialog, which checks the tracker, the plan
 * and, for plan type 2, whether the cycle is over. The config action opens the ScrDUSettings
 * activity.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.format.size.SizeValue;
import com.bratavio.platform.dashboard.components.card.InformationalCardFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;

public class DailyLimitCard extends InformationalCardFragment
{

    public DailyLimitCard()
    {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        setTitle(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_settings_scr_title));
        setShareVisible(false);
        setUnderstandWhyVisible(false);
        setAnimationState(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When the check fails, only the fixed message is set. Only the other branch calls
        // setShouldRefresh.
        if(!showUnderstandWhyDialog())
        {
            setSubTextResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);
        } 
		
		else
        {
            // The bytes reported for the plan's remaining days are formatted in short form. They
            // fill the second placeholder of the card text.
            String s = ByteSizes.formatBytesShort(DataPlanHelper.getInstance().getPlanRemainingDaysUsage("NETWORK_MOBILE"));
            // The daily alert value for the mobile network is read as a double. It is wrapped in a
            // SizeValue so ByteSizes can format it.
            double d = DataPlanSettingsManager.getInstance().getDailyDataUsageAlertValue("NETWORK_MOBILE");
            String s1 = ByteSizes.formatSize(new SizeValue(d, 0), 2, true);
            if(LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR", 1, (new StringBuilder("msg: ")).append(s1).toString());
            // The card text resource takes two placeholders: the formatted daily alert value s1
            // first, then the remaining-days usage s.
            setSubText(String.format(getString(DataPlanUtils.ResourceIds.du_status_card_text), new Object[] {
                s1, s
            }));
            setShouldRefresh(true);
        }
    }

    @Override
    public int getCardCount()
    {
        return 48;
    }

    @Override
    public int hasCriticalCard()
    {
        return 4;
    }

    @Override
    public String getScreenName()
    {
        // The resource string is appended straight after the fixed prefix, with no separator
        // between them.
        return (new StringBuilder("Network Monitor")).append(getString(DataPlanUtils.ResourceIds.du_ga_frg_daily_limit_updated_card)).toString();
    }

    @Override
    public String getDialogBody()
    {
        return "";
    }

    @Override
    public void onConfigClicked()
    {
        super.onConfigClicked();
        if(LogHelper.enabled)
            LogHelper.logMessage("NETWORK_MONITOR", 3, "Config clicked on updated daily limit card");
        // The settings activity is started from this card's host activity.
        Intent intent = new Intent(getActivity(), ScrDUSettings.class);
        startActivity(intent);
    }

    // True only when the tracker is on, a data plan is set and a type-2 plan is not over yet.
    private boolean showUnderstandWhyDialog()
    {
        // The flag starts true and is cleared by either failing branch. The tracker and plan test
        // runs first, so the bill cycle is read only when a plan exists.
        boolean flag = true;
        DataPlanHelper dataplanhelper = DataPlanHelper.getInstance();
        if(!TrackerPreference.getInstance().isTrackerEnabled() || !dataplanhelper.hasDataPlan())
        {
            flag = false;
            if(LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR", 3, "Tracker is OFF or data plan is not set.");
        } 
		
		else
        {
            BillCycleInfo billcycleinfo = dataplanhelper.getBillCycleInfo("NETWORK_MOBILE");
            // The null check keeps a missing cycle away from isDataPlanOver. With a null cycle or
            // any plan type other than 2, the flag stays true.
            if(2 == DataPlanSettingsManager.getInstance().getPlanType("NETWORK_MOBILE") && billcycleinfo != null && NetworkMonitorHelper.isDataPlanOver(billcycleinfo))
            {
                flag = false;
                if(LogHelper.enabled)
                    LogHelper.logMessage("NETWORK_MONITOR", 3, "Data plan is over.");
            }
        }
        return flag;
    }
}
