/*
 * Dashboard promo card that prompts the user to set a mobile data plan and shows usage figures. On
 * every resume, updateScreen picks one of two displays. With a plan set, showResult fills in the
 * usage text, hides the action button and closes the card. Without a plan, the card shows total
 * usage, the daily average and the mobile/Wi-Fi split, plus an action button. The action runs a
 * chain: a tracker check, then a runtime permission request on API 23+ whose answer returns in
 * onActivityResult, then openDataPlanSettings, which opens either the plan editor or a no-SIM
 * dialog. The ApplicationManager listener is added in onCreateView and removed in onDestroyView,
 * so onEvent only arrives while the view exists.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPlanCard extends PromoCardFragment implements EventListener,BaseDialogFragment.ButtonCallback
{
    /**
     * Formatted totals, rewritten by every updateScreen or showResult call; dataRemaining holds
     * the formatted daily average, not a remaining amount.
     */
    private String dataUsed, dataRemaining;
    /**
     * Network key passed to every TrackerHelper query in this card; nothing here reassigns it, so
     * all figures shown are mobile ones.
     */
    private String networkType = "NETWORK_MOBILE";

    /**
     * Permissions found denied at the last action click on API 23+, kept so onActivityResult can
     * check the same list against the returned Intent; null until such a click happens.
     */
    private ArrayList<String> permissions;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Paired with removeListener in onDestroyView using the same arguments (10, this, 0), so
        // each view lifetime registers exactly once.
        ApplicationManager.getInstance().addListener( 10, this, 0 );

        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ApplicationManager.getInstance().removeListener( 10, this, 0 );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        setTitle(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_settings_scr_title));
        setActionColor( 3 );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( LogHelper.enabled )
            LogHelper.logMessage( "NETWORK_MONITOR", 3, "card onresume" );

        // Rerun on every resume so the card picks up a plan saved in the settings screen this card
        // opened.
        updateScreen();
    }

    @Override
    public void onActionClick()
    {
        // With the tracker off, the user only gets a toast; no permission request or navigation
        // happens.
        if ( TrackerPreference.getInstance().isTrackerEnabled() )
        {
            if( Build.VERSION.SDK_INT >= 23 )
            {
                // Stored in the field before the request Intent is built, because onActivityResult
                // later checks the answer against this list.
                permissions = PermissionUtil.getDeniedPermissions( getContext(), NetworkMonitorHelper.getRequiredPermissions() );

                // When this returns null, control falls through to openDataPlanSettings without
                // any request.
                Intent intent = NetworkMonitorHelper.buildFragmentArgsIntent( getContext(), permissions );

                // Missing permissions are requested first; the answer comes back in onActivityResult
                if( intent != null )
                {
                    startActivityForResult( intent, 1001 );
                    return;
                }
            }

            // Reached on devices below API 23, or when no request Intent was built.
            openDataPlanSettings();
        }
        else
            ToastUtils.makeToastById( DataPlanUtils.ResourceIds.du_msg_enable_tracker, Toast.LENGTH_SHORT );
    }

    private void openDataPlanSettings()
    {
        // On API 23+, a missing IMSI is treated as no SIM and the dialog replaces the editor;
        // older versions skip this check entirely.
        if( Build.VERSION.SDK_INT >= 23 && ( !TelephonyInfo.getInstance( getActivity() ).hasImsi() ) )
            showNoSimDialog();
        else
        {
            Intent intent = new Intent( getActivity(), BaseActionBarActivity.class );
            // The fragment to host is passed by its class name in EXTRA_FRAGMENT_NAME.
            intent.putExtra( "EXTRA_FRAGMENT_NAME", DataPlanFragment.class.getName() );
            startActivity( intent );

            // The event is sent only on this branch, after the editor starts, never when the
            // no-SIM dialog is shown; the label is two strings joined by a space.
            AnalyticsTracker.getInstance().sendEvent( "Network Monitor"
                    , "Setting Changed"
                    , getString( DataPlanUtils.ResourceIds.du_ga_plan_set_from_card )
                            + " " + getString( DataPlanUtils.ResourceIds.du_ga_action_card_action_taken )
                    , null );
        }
    }

    private void showNoSimDialog()
    {
        BaseDialogFragment noSimDialog = new BaseDialogFragment();

        noSimDialog.setTitle( (CharSequence) ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_lbl_data_plan));
        noSimDialog.setDescription(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_msg_sim_not_present));
        // The card itself is the button callback, so pressing the button ends in onPositive, which
        // only dismisses the dialog.
        noSimDialog.setPositiveButton(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_dlg_no_sim_btn_title), this );

        replaceFragment( noSimDialog, null );
    }

    @Override
    public void onSummaryClick()
    {
        if ( LogHelper.enabled )
            LogHelper.logMessage( "NETWORK_MONITOR", 3, "Config clicked on set data plan promo card" );

        startActivity( new Intent( getActivity(), ScrDUSettings.class ) );
    }

    @Override
    public int getCardCount()
    {
        return 43;
    }

    @Override
    public int hasCriticalCard()
    {
        return 4;
    }

    @Override
    public String getScreenName()
    {
        return "Network Monitor" + ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_set_data_plan_card);
    }

    /**
     * Used when a plan exists: the card text is set first, then the action is hidden, the card
     * closed and the dashboard summary notified, in that order.
     */
    private void showResult()
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("NETWORK_MONITOR", 3, "showResultScreen");

        final TrackerHelper tracker = TrackerHelper.getInstance();
        // Example: a total usage value is passed through formatBytesShort and the result fills the
        // placeholder of the state string.
        dataUsed =ByteSizes.formatBytesShort(tracker.getTotalDataUsage(networkType));
        dataRemaining =ByteSizes.formatBytesShort(tracker.getDailyAverageUsage(networkType));

        setState(String.format(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_state_set_data_plan_card), dataUsed));
        setSubText(String.format(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_sub_state_set_data_plan_card), dataRemaining));
        setActionDesc(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_result_set_data_plan_card));
        setActionVisible(false);
        closeCard();
        notifyDashboardSummary();
    }

    private void updateScreen()
    {
        if ( LogHelper.enabled )
            LogHelper.logMessage( "NETWORK_MONITOR", 3, "handleScreen" );

        TrackerHelper tracker = TrackerHelper.getInstance();

        if ( DataPlanHelper.getInstance().hasDataPlan() )
        {
            if ( LogHelper.enabled )
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "data plan is set." );

            showResult();
        }
        else
        {
            if ( LogHelper.enabled )
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "data plan is not yet set." );

            // Zero or negative usage counts as no usage: the zero-usage state text is used and the
            // sub text and action description are hidden.
            long dataUsage = tracker.getTotalDataUsage(networkType);
            String stateText;

            if( dataUsage <= 0 )
            {
                stateText = ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_state_set_data_plan_card_zero_usage );
                setSubTextVisible( false );
                setActionDescVisible( false );
            }
            else
            {
                // Visibility is set back to true because an earlier resume with zero usage may
                // have hidden these views.
                setSubTextVisible( true );
                setActionDescVisible( true );
                dataUsed =ByteSizes.formatBytesShort(dataUsage);
                dataRemaining =ByteSizes.formatBytesShort(tracker.getDailyAverageUsage(networkType));

                stateText = String.format( ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_state_set_data_plan_card ), dataUsed );
                setSubText( String.format( ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_sub_state_set_data_plan_card ), dataRemaining ) );

                // Percentages are looked up by network key; a missing key gives null, which
                // String.format renders as the text null.
                HashMap<String, String> usage = tracker.getUsagePercentages();
                String mobileUsage = usage.get( "NETWORK_MOBILE" );
                String wifiUsage = usage.get( "NETWORK_WIFI" );

                setActionDesc( String.format( ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_action_desc_set_data_plan_card ), mobileUsage, wifiUsage ) );
            }

            setState( stateText );
            // Both branches end with the action shown, undoing setActionVisible(false) from
            // showResult if the plan is no longer set.
            setActionVisible(true);
            setActionText(ResourceHelper.getStringResource( DataPlanUtils.ResourceIds.du_btn_action_set_data_plan_card));
        }
    }

    @Override
    public void onAnimationCompleted( CardAnimationView animationView )
    {

    }

    @Override
    public void onCardClosed()
    {
        super.onCardClosed();
    }

    @Override
    public int onEvent( int event, Object eventData )
    {
        // 3 is returned for every event this card does not handle; 2 is returned only when event
        // 56 carries result code 12.
        int eventResult = 3;

        if ( LogHelper.enabled )
            LogHelper.logMessage( "NETWORK_MONITOR", 1, "Uninstall Protection Promotional card::eventNotify():qhEvent: " + event );

        if( 56 == event )
        {
            // A null payload is tolerated by the check below; any other non-ActivityResult payload
            // would fail this cast.
            ActivityResult result = (ActivityResult)eventData;

            if( result != null )
            {
                int resultCode = result.getResultCode();
                if( 12 == resultCode )
                {
                    // runOnUiThread runs the handler on the main thread, whichever thread
                    // delivered the event.
                    getActivity().runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onNoSimConfirmed();
                        }
                    } );

                    eventResult = 2;
                }
            }
        }

        return eventResult;
    }

    private void onNoSimConfirmed()
    {

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Only the permission request started in onActionClick uses code 1001; a null data Intent
        // leads to no action.
        if( 1001 == requestCode )
        {
            if( data != null )
            {
                // If any stored permission is still denied, PermissionUtil state is cleared and
                // settings stay closed; otherwise the flow resumes at openDataPlanSettings, which
                // still applies the SIM check.
                if( NetworkMonitorHelper.hasDeniedPermission( data, permissions ) )
                    PermissionUtil.clearState();
                else
                    openDataPlanSettings();
            }
        }
    }

    @Override
    public boolean onPositive( DialogFragment dialog )
    {
        // Both buttons only dismiss the dialog and return false.
        dialog.dismiss();
        return false;
    }

    @Override
    public boolean onNegative( DialogFragment dialog )
    {
        dialog.dismiss();
        return false;
    }
}
