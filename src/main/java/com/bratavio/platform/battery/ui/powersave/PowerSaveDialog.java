/*
 * Shows a confirmation dialog for applying power saving, with a do-not-show-again checkbox.
 * Confirming calls BatteryUIHelper.savePower, and each button sends its own analytics event under
 * the same category and action. However the dialog is closed, onDismiss finishes the hosting
 * activity, so the screen behind it closes too.
 */
package com.bratavio.platform.battery.ui.powersave;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.R;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceHelper;

public class PowerSaveDialog extends BaseDialogFragment implements View.OnClickListener, BaseDialogFragment.ButtonCallback {


    private CheckBox doNotShowBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dlg_frg_battery_confirm_power_save, container, false);
        // Set Message
        ((TextView)view.findViewById(R.id.tvDescription)).setText(getString(R.string.lbl_battery_dlg_save_desc));
        // Set Title
        setTitle(R.string.lbl_battery_dlg_save_title);

        // Kept as a field so onClick can read the checkbox state. It is released in onDismiss.
        doNotShowBox = (CheckBox)view.findViewById(R.id.cbDoNotShow);
        doNotShowBox.setOnClickListener(this);

        // Positive button
        setPositiveButton(getString(R.string.btn_battery_save_now), this);
        // Negative button
        setNegativeButton(R.string.btn_battery_cancel, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbDoNotShow:
            {
                // The choice is stored on every click rather than when a button is pressed, so it
                // is kept even if the user cancels.
                BatteryUIHelper.setDoNotShowAgain(doNotShowBox.isChecked());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        // Apply Power Save
        BatteryUIHelper.savePower();

        // Analytics
        String eventMsg = ResourceHelper.getStringResource(R.string.analytics_battery_dlg_ok);
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", eventMsg, null);
        // Both button callbacks return true unconditionally, after their analytics event is sent.
        return true;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        // Analytics
        String eventMsg = ResourceHelper.getStringResource(R.string.analytics_battery_dlg_cancel);
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", eventMsg, null);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared so the dismissed fragment no longer holds a reference to the view.
        doNotShowBox = null;
        // The fragment may already be detached from its activity, in which case nothing is
        // finished.
        if(getActivity() !=null)  {
            getActivity().finish();
        }
    }
}
