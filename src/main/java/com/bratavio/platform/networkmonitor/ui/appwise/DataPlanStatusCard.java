/*
 * Informational dashboard card that shows how the mobile data plan is doing once a plan is active.
 * On each resume, it sets the sub text from DataPlanHelper, then hasActiveDataPlan decides whether
 * a status is shown. The status string maps to an animation state, a state text resource and an
 * optional tip resource, and setCardState applies all three together. The config action opens the
 * usage settings screen.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.dashboard.components.card.InformationalCardFragment;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;

public class DataPlanStatusCard extends InformationalCardFragment
{

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        setTitle(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_settings_scr_title));
        setShareVisible( false );
        setUnderstandWhyVisible( false );
    }

    @Override
    public String getDialogBody()
    {
        return "";
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();

        // Set before the active check, so the sub text appears even when the card falls back to
        // state 3 with no state or tip.
        setSubText( dataPlanHelper.getDataPlanCardMessage( "NETWORK_MOBILE" ) );

        if ( hasActiveDataPlan() )
        {
            // -1 means no resource; branches that leave the tip at -1 make setCardState clear any
            // tip left from an earlier resume.
            int stateResourceId = -1;
            int tipResourceId = -1;
            int animationState;

            // The mobile plan status picks the card state, its text and the tip shown
            String status = dataPlanHelper.getStatus( "NETWORK_MOBILE" );

            if ( NetworkMonitorConstants.ok.equals( status ) )
            {
                animationState = 1;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_ok;
            }
            else if ( NetworkMonitorConstants.good.equals( status ) )
            {
                animationState = 2;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_good;
            }
            else if ( NetworkMonitorConstants.overConsumed.equals( status ) )
            {
                // Example: status overConsumed gives animation 0, the low state text and the
                // over-usage tip.
                animationState = 0;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_low;
                tipResourceId = DataPlanUtils.ResourceIds.du_card_msg_data_usage_over;
            }
            else if ( NetworkMonitorConstants.underConsumed.equals( status ) )
            {
                animationState = 2;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_underconsumed;
                tipResourceId = DataPlanUtils.ResourceIds.du_card_msg_underconsumed;
            }
            else if ( NetworkMonitorConstants.exhausted.equals( status ) )
            {
                animationState = 0;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_exhausted;
                tipResourceId = DataPlanUtils.ResourceIds.du_card_msg_data_usage_exhausted;

            }
            else if ( NetworkMonitorConstants.aborted.equals( status ) )
            {
                animationState = 0;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_aborted;
                tipResourceId = DataPlanUtils.ResourceIds.du_card_msg_data_usage_aborted;

                // Without usage-stats permission, the aborted case swaps both texts for the
                // missing-permission ones and keeps animation 0.
                if( !NetworkMonitorHelper.hasUsageStatsPermission() )
                {
                    stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_aborted_perm_missing;
                    tipResourceId = DataPlanUtils.ResourceIds.du_card_msg_data_usage_aborted_perm_missing;
                }
            }
            else
            {
                // Any status not matched above is displayed the same as ok.
                animationState = 1;
                stateResourceId = DataPlanUtils.ResourceIds.du_settings_scr_sub_title_state_ok;
            }

            setCardState( animationState, stateResourceId, tipResourceId );
        }
        else
        {
            // No active plan: animation 3 with both the state and the tip cleared.
            setCardState( 3, -1, -1 );
        }
    }

    @Override
    public int getCardCount()
    {
        return 46;
    }

    @Override
    public int hasCriticalCard()
    {
        return 4;
    }

    @Override
    public String getScreenName()
    {
        return "Network Monitor" + getString( DataPlanUtils.ResourceIds.du_ga_frg_status_card_ok);
    }

    @Override
    public void onConfigClicked()
    {
        super.onConfigClicked();

        if ( LogHelper.enabled )
            LogHelper.logMessage( "NETWORK_MONITOR", 3, "Config clicked on status card card" );

        startActivity( new Intent( getActivity(), ScrDUSettings.class ) );
    }

    @Override
    public void onCardClosed()
    {
        super.onCardClosed();
    }

    /**
     * True only when the tracker is on and a plan is set, except that a plan type 2 whose bill
     * cycle isDataPlanOver reports as over counts as inactive; a null bill cycle leaves the plan
     * active.
     */
    private boolean hasActiveDataPlan()
    {
        boolean dataPlanActive = false;

        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();

        if ( TrackerPreference.getInstance().isTrackerEnabled() && dataPlanHelper.hasDataPlan() )
        {
            dataPlanActive = true;

            BillCycleInfo billCycleInfo = dataPlanHelper.getBillCycleInfo( "NETWORK_MOBILE" );

            if ( 2 == DataPlanSettingsManager.getInstance().getPlanType( "NETWORK_MOBILE" ) && billCycleInfo != null && NetworkMonitorHelper.isDataPlanOver( billCycleInfo ) )
            {
                if ( LogHelper.enabled )
                    LogHelper.logMessage( "NETWORK_MONITOR", 1, "Data plan is over." );

                dataPlanActive = false;
            }
        }
        else
        {
            if ( LogHelper.enabled )
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "Tracker is OFF or data plan is not set." );
        }

        return dataPlanActive;
    }

    /**
     * Applies animation, state and tip in one call; a resource of -1 passes null so old text is
     * cleared rather than left in place.
     */
    private void setCardState( int animationState, int stateResourceId, int tipResourceId )
    {
        setAnimationState( animationState );

        if ( -1 == stateResourceId )
            setState( (String) null );
        else
            setStateResource( stateResourceId );

        if ( -1 == tipResourceId )
            setTip( null );
        else
            setTipResource( tipResourceId );
    }
}
