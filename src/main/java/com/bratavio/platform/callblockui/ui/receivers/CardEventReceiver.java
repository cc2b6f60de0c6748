/*
 * Routes call-block broadcast actions to their handlers. Two actions open a dialog fragment inside
 * a transparent activity, and two add or remove the international call-block card on the dashboard
 * under card id 54. One action blocks a number taken from the intent extras and then cancels
 * notification 1004. Each action is handled on its own inside one switch, and any state shared
 * with other code lives in static flags on CallBlockController and in the DashboardCardManager
 * singleton.
 */
package com.bratavio.platform.callblockui.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.callblockui.ui.cards.InternationalCallBlockCard;
import com.bratavio.platform.callblockui.ui.dialogs.GlobalAddNumberDialog;
import com.bratavio.platform.callblockui.ui.dialogs.InternationalCallBlockDialog;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.CallBlockerSdk;

public class CardEventReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Senders must set an action, because a switch on a null String throws
        // NullPointerException. Actions that match no case fall through to default and are
        // ignored.
        switch ( intent.getAction() )
        {
            case "com.bratavio.platform.ACTION_BLOCK_NUMBERS_SHOW_DIALOG":
            {
                if ( LogHelper.enabled ) LogHelper.logMessage( "CALL_BLOCKER", 1, "Launch CallBlock Block Number Dialog" );
                Bundle fragmentArgs = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
                // The activity is started from the application context rather than the receiver's
                // context, which is why the new-task flag below is required for startActivity to
                // succeed.
                Intent BlockNumberDialogIntent = new Intent(ApplicationManager.getAppContext(), ScrCBDialogTransperantActivity.class);
                // setFlags replaces every flag already set, so it has to come before the two
                // addFlags calls. Otherwise CLEAR_TOP and NO_HISTORY would be wiped.
                BlockNumberDialogIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                // The transparent activity decides which dialog to show from this fragment class
                // name, and it gets the caller's arguments forwarded unchanged.
                BlockNumberDialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", GlobalAddNumberDialog.class.getName());
                BlockNumberDialogIntent.putExtra("EXTRA_FRAGMENT_ARGS",fragmentArgs);
                BlockNumberDialogIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                // NO_HISTORY keeps the dialog host off the back stack once the user leaves it.
                BlockNumberDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ApplicationManager.getAppContext().startActivity( BlockNumberDialogIntent );
                // Publishes that the add-number dialog is up, for CallBlockController to read.
                CallBlockController.isDialogShowing = true;
                break;
            }
            case "com.bratavio.platform.ACTION_INTERNATIONAL_BLOCK_NUMBERS_SHOW_DIALOG":
            {
                if ( LogHelper.enabled ) LogHelper.logMessage( "INTERNATIONAL_CALL_BLOCK", 1, "Launch Int CallBlock Block Number Dialog" );
                Bundle fragmentArgs = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
                Intent BlockNumberDialogIntent = new Intent(ApplicationManager.getAppContext(), ScrCBDialogTransperantActivity.class);
                BlockNumberDialogIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                BlockNumberDialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", InternationalCallBlockDialog.class.getName());
                BlockNumberDialogIntent.putExtra("EXTRA_FRAGMENT_ARGS",fragmentArgs);
                BlockNumberDialogIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                BlockNumberDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ApplicationManager.getAppContext().startActivity( BlockNumberDialogIntent );
                // This path sets dialogSuppressed and leaves isDialogShowing untouched, unlike the
                // plain block-number dialog above.
                CallBlockController.dialogSuppressed = true;
                break;
            }
            case "com.bratavio.platform.ACTION_INTERNATIONAL_COUNTRY_CHANGE":
            {
                if ( LogHelper.enabled ) LogHelper.logMessage( "INTERNATIONAL_CALL_BLOCK", 1, "Launch Int CallBlock Country Change Card " );
                String msg = ResourceHelper.getStringResource( CallBlockR.StringRes.analytics_int_cb_country );
                AnalyticsTracker.getInstance().sendEvent( "Block Numbers", "Functionality", msg, null );
                // Card id 54 is the same id that the remove action below passes to removeCard, so
                // the two actions pair up on one dashboard slot.
                boolean removeRes = DashboardCardManager.getInstance().addCard( InternationalCallBlockCard.class, 54 );
                if ( LogHelper.enabled ) LogHelper.logMessage( "INTERNATIONAL_CALL_BLOCK", 1, "ICB CardReceiver: Remove card result="+removeRes );
                break;
            }
            case "com.bratavio.platform.ACTION_REMOVE_ICB_CARD":
            {
                if ( LogHelper.enabled ) LogHelper.logMessage( "INTERNATIONAL_CALL_BLOCK", 1, "PACardReceiver: Event to remove card" );
                boolean removeRes = DashboardCardManager.getInstance().removeCard( 54, true );
                if ( LogHelper.enabled ) LogHelper.logMessage( "INTERNATIONAL_CALL_BLOCK", 1, "ICB CardReceive: Remove card result="+removeRes );
                break;
            }
            case "com.bratavio.platform.ACTION_BLOCK_NUMBER":
            {
                if ( LogHelper.enabled ) LogHelper.logMessage( "CALL_BLOCKER", 1, "Block given number directly.. " );
                Bundle fragmentArgs = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
                // Requires the EXTRA_FRAGMENT_ARGS bundle to be present. A null bundle throws
                // NullPointerException here, and a non-String BLOCKNUMBER value throws
                // ClassCastException.
                String strNo = (String)fragmentArgs.get("BLOCKNUMBER");
                if ( LogHelper.enabled ) LogHelper.logMessage( "CALL_BLOCKER", 1, "Block given number directly.. : "+strNo );

                BlacklistEntry callLogs = null;
                // A missing or empty number skips all lookups and only logs. The notification
                // below is still cancelled.
                if ( strNo != null && !(strNo.equals( "" )) )
                {
                    callLogs = CallBlockerSdk.getNumberInfo( strNo );
                    // The list check runs before the private-contact check. A number already
                    // blacklisted or whitelisted only gets the already-added toast and is never
                    // stored again.
                    if ( callLogs != null && (callLogs.isBlacklisted() || callLogs.isWhitelisted()) )
                    {
                        ToastUtils.makeToastById(CallBlockR.StringRes.lbl_cb_dlg_number_already_added, Toast.LENGTH_SHORT);
                    }
                    else if ( PrivacyProtectionUtil.isPrivateContact( strNo ) )
                    {
                        ToastUtils.makeToastById(CallBlockR.StringRes.lbl_cb_dlg_number_present_in_private_contacts, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        String msg = ResourceHelper.getStringResource( CallBlockR.StringRes.ga_cb_dnd_add_event );
                        AnalyticsTracker.getInstance().sendEvent( "Block Numbers", "Setting Changed", msg, null );
                        // Only reached when the number is on neither list and is not a private
                        // contact. The returned row value is used just for the log line.
                        long row = CallBlockerSdk.addCallRecord( "", strNo, 1, 0 );
                        if ( LogHelper.enabled ) LogHelper.logMessage( "CALL_BLOCKER", 1, "Global Dialog add number" + strNo + " true false : " + row );
                    }
                }
                else
                {
                    if ( LogHelper.enabled ) LogHelper.logMessage( "CALL_BLOCKER", 1, "Global Dialog add number null" );
                }

                // Runs for every outcome of this action, whether the number was added, rejected or
                // empty, so notification 1004 is always dismissed.
                NotificationHelper.cancelNotification( ApplicationManager.getAppContext(),
                        1004 );
                break;
            }
            default:
                break;
        }
    }


}
