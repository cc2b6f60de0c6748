/*
 * Shows the "new SIM detected" dialog and acts on the user's answer. Trust registers the SIM
 * through TrustedSimController and shows the message it returns as a toast. Unless airplane mode
 * is on or reading is refused, it also stores the current SIM identifiers as the previous ones in
 * AntitheftSettings, then sends an analytics event. Both buttons dismiss the dialog and finish the
 * host activity. onDestroy also finishes the host, except during a configuration change.
 */
package com.bratavio.platform.antitheft.ui.sim;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class AddTrustedSimFragment extends BaseDialogFragment implements BaseDialogFragment.ButtonCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside do not close the dialog, so it ends only through its buttons or a back or
        // cancel action.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view, and the setters below fill in its title, icon, text and
        // buttons. Both buttons call back into this fragment through ButtonCallback.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.at_dlg_trusted_sim_title);
        setIcon(R.drawable.ic_appicon);
        setDescription(R.string.new_sim_detected);
        setPositiveButton(R.string.at_btn_trust, this);
        setNegativeButton(R.string.btn_cancel, this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // During a rotation the activity is recreated and must survive. In every other case the
        // host closes together with the dialog. With no activity attached, finishActivity does
        // nothing.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        // addSim runs before any identifier is read, so the SIM is trusted even if the reads below
        // are skipped or fail. Its return value becomes the toast text.
        String stringMsg = new TrustedSimController(getActivity()).addSim();
        boolean isDualSim = false;
        // Remember the current SIM identifiers as the previous ones
        TelephonyInfo telephonyInfo = null;
        // In airplane mode telephonyInfo stays null, so the previous identifiers keep their old
        // values.
        if (!SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
            try {
                telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
                // isDualSim stays false unless this read succeeds.
                isDualSim = telephonyInfo.isDualSimPref();
            } catch (SecurityException e) {
                // The SIM was already added by addSim, so it is still reported and the dialog
                // closed below, though the identifiers cannot be read.
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 1, new StringBuilder("Cannot read sim identifiers : ").append(e.getMessage()).toString());
                }
                telephonyInfo = null;
            }
        }
        if (telephonyInfo != null) {
            String IMSI1 = telephonyInfo.getImsi1();
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, new StringBuilder("Setting previous sim1identifier : ").append(IMSI1).toString());
            }
            AntitheftSettings.getInstance().setPreviousSim1Identifier(IMSI1);
            // The second identifier is stored only on dual-SIM devices. Otherwise the stored
            // previous SIM2 value is left as it was.
            if (isDualSim) {
                String preSIM2identifier = telephonyInfo.getImsi2();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 1, new StringBuilder("Setting previous sim2identifier : ").append(preSIM2identifier).toString());
                }
                AntitheftSettings.getInstance().setPreviousSim2Identifier(preSIM2identifier);
            }
        }
        Toast.makeText(getActivity(), stringMsg, Toast.LENGTH_SHORT).show();
        AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(R.string.ga_at_event_trusted_sim_add_from_dialog), null);
        // The dialog is dismissed and the host activity finished on this path as well as on
        // Cancel.
        dismiss();
        finishActivity();
        return false;
    }

    @Override
    public boolean onNegative(DialogFragment fragment) {
        dismiss();
        finishActivity();
        return false;
    }
}
