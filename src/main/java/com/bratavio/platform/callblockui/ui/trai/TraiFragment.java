/*
 * TRAI options screen built as a settings list. onCreate adds six rows with ids 0 to 5, and
 * onItemClick acts by id. Row 0 calls a number taken from resources. Rows 2 and 3 open a full
 * block or full unblock confirmation dialog through showReportDialog. Rows 4 and 5 open the
 * categories and complaint screens. Row 1 is a header with no action, and every click first needs
 * CallBlockController.canShowDialog(). showReportDialog builds the dialog text, using
 * isStopZeroSupported for the unblock wording, and picks a dual-SIM or single dialog.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.dialogs.DualSimDialogFragment;
import com.bratavio.platform.callblockui.ui.dialogs.TraiRegisterDialog;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.HeaderSingleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SingleTextItem;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.Arrays;

public class TraiFragment extends SettingsListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_trai_heading));
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Item ids are what onItemClick switches on, so each id here must match its case below.
        addSettingItem(new SingleTextItem(0, ResourceHelper.getStringResource(CallBlockR.StringRes.title_call_to_trai)).setHighlighted(true).setHideArrow(true));
        // The header row has id 1, which has no case in onItemClick, so tapping it does nothing.
        addSettingItem(new HeaderSingleTextItem(1, ResourceHelper.getStringResource(CallBlockR.StringRes.title_sms_to_trai)).setHighlighted(false).setHideArrow(true));
        addSettingItem(new SingleTextItem(2, ResourceHelper.getStringResource(CallBlockR.StringRes.title_block_all_tele_call_sms)).setHideArrow(true));
        addSettingItem(new SingleTextItem(3, ResourceHelper.getStringResource(CallBlockR.StringRes.title_allow_all_tele_call_sms)).setHideArrow(true));
        // Only the last two rows keep their arrow, since they open new screens rather than acting
        // in place.
        addSettingItem(new SingleTextItem(4, ResourceHelper.getStringResource(CallBlockR.StringRes.title_selective_SMS)));
        addSettingItem(new SingleTextItem(5, ResourceHelper.getStringResource(CallBlockR.StringRes.title_complaint_to_trai)));
    }

    @Override
    public String getScreenName() {
        return "TRAI" + getString(CallBlockR.StringRes.analytics_trai);
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingsViewHolder holder) {
        // Same gate as the add-number screen: without permission to show a dialog, the tap is
        // dropped and PermissionUtil state is cleared.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        switch (item.getId()) {
            case 0:
                // The number to call is a string resource, so changing it needs no code change.
                String traicallNumber = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_register_number);
                callTrai(traicallNumber);
                break;
            case 2:
                // Report type 1 means fully block and 2 means fully unblock; showReportDialog
                // handles no other value.
                showReportDialog(1);
                break;
            case 3:
                showReportDialog(2);
                break;
            case 4:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", Log.DEBUG, "TRAI: block selective ");
                }
                Intent myIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                myIntent.putExtra("EXTRA_FRAGMENT_NAME", TraiCategoriesFragment.class.getName());
                startActivity(myIntent);
                break;
            case 5:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", Log.DEBUG, "TRAI: Complaint to TRAI ");
                }
                Intent myIntent1 = new Intent(getActivity(), BaseActionBarActivity.class);
                myIntent1.putExtra("EXTRA_FRAGMENT_NAME", TraiComplaintFragment.class.getName());
                startActivity(myIntent1);
                break;
        }
    }

    private void showReportDialog(int reportType) {
        // Starts empty, so an unknown reportType would show a dialog with empty text and heading.
        StringBuilder reportNumber = new StringBuilder("");
        String heading = "";
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: showReportDialog : " + reportType);
        }
        if (1 == reportType) {
            // Block text is the start heading, a space, then the option-zero text, e.g. "A" and
            // "B" give "A B".
            reportNumber = new StringBuilder(getString(CallBlockR.StringRes.msg_trai_register_start_heading));
            reportNumber.append(" " + getString(CallBlockR.StringRes.msg_trai_register_option_zero));
            heading = getString(CallBlockR.StringRes.msg_trai_fully_block_confirmation);
            String action = getString(CallBlockR.StringRes.analytics_trai_fully_block);
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", action, null);
        } else if (2 == reportType) {
            // Unblock text uses the stop-0 wording when the operator supports it and the plain
            // stop wording otherwise.
            String verificationCode = isStopZeroSupported() ? getString(CallBlockR.StringRes.msg_trai_register_stop_0_heading) : getString(CallBlockR.StringRes.msg_trai_register_stop_heading);
            reportNumber = new StringBuilder(verificationCode);
            heading = getString(CallBlockR.StringRes.msg_trai_fully_unblock_confirmation);
            String action = getString(CallBlockR.StringRes.analytics_trai_fully_unblock);
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", action, null);
        }
        BaseDialogFragment dialog;

        boolean isDualSimDevice = false;

        // A SecurityException leaves isDualSimDevice false, so the single-SIM TraiRegisterDialog
        // is shown.
        try {
            isDualSimDevice = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimConfigured();
        } catch (SecurityException e) {
        }

        if (isDualSimDevice) {
            // Both dialog types take the same text and heading; only the SIM handling differs.
            dialog = new DualSimDialogFragment(reportNumber.toString(), heading);
        } else {
            dialog = new TraiRegisterDialog(reportNumber.toString(), heading);
        }
        // Block and unblock dialogs share this title.
        dialog.setTitle(CallBlockR.StringRes.lbl_trai_fully_block_dlg_title);
        ((BaseActionBarActivity) getActivity()).showFragment(dialog, null);
    }

    // True unless the device is GSM and its operator is not listed in trai_stop_0_mcc_mnc.
    private boolean isStopZeroSupported() {
        // Stays null if getSystemService throws, and the return below treats null as supported.
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) ApplicationManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", Log.WARN, "Error isStop0supportedMccMnc :", e);
            }
        }
        // The network operator string is the MCC followed by the MNC. A GSM device whose value
        // appears in the array gets true. A non-GSM device gets true, a GSM one not listed false.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM || Arrays.asList(ResourceHelper.getStringArray(CallBlockR.ArrayRes.trai_stop_0_mcc_mnc)).contains(telephonyManager.getNetworkOperator()));
    }

    private void callTrai(String number) {
        // Stays false if callNumber throws, so an exception is reported like a failed call: false
        // analytics event and a no-network toast.
        boolean connected = false;
        try {
            connected = CallManager.callNumber(ApplicationManager.getAppContext(), number);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", Log.WARN, "TRAI: call to TRAI ", e);
            }
        }
        if (connected) {
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(CallBlockR.StringRes.analytics_trai_call_true), null);
        } else {
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(CallBlockR.StringRes.analytics_trai_call_false), null);
            ToastUtils.makeToastById(CallBlockR.StringRes.msg_no_network_found, Toast.LENGTH_SHORT);

        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: call to TRAI " + connected);
        }
    }
}
