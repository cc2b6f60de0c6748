/*
 * Shows three scan switches whose initial values come from SafeBoxController. Turning a switch on
 * applies at once: the item and its checkbox are set to checked, and for ids 1 and 2 the
 * controller is updated. Turning id 1 or 2 off first shows a warning dialog. The static
 * pendingScanType records which switch the dialog is about, and onPositive reads it back to call
 * the matching toggle method.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.AppResources.SafeBoxStrings;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;

public class ScanSettingsFragment extends SettingsListFragment implements BaseDialogFragment.ButtonCallback {

    /**
     * Static, so one value is shared by every instance of this fragment. The initial -1 matches no
     * case, so showConfirmDialog and onPositive do nothing until a click sets it.
     */
    private static short pendingScanType = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addScanItems();
    }

    private void addScanItems() {
        // Item ids: 0 system setting, 1 device setting, 2 network setting
        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(0,
                getString(SafeBoxStrings.sb_lbl_system_sett_title),
                getString(SafeBoxStrings.sb_lbl_system_sett_desc),
                SafeBoxController.isDeviceScanEnabled(), false));

        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(1,
                getString(SafeBoxStrings.sb_lbl_device_sett_title),
                getString(SafeBoxStrings.sb_lbl_device_sett_desc),
                SafeBoxController.isNetworkScanEnabled(), true));

        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(2,
                getString(SafeBoxStrings.sb_lbl_network_sett_title),
                getString(SafeBoxStrings.sb_lbl_network_sett_desc),
                SafeBoxController.isRootScanEnabled(), true));
    }

    @Override
    public String getScreenName() {
        return "Safe Box" + ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_settings);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((BaseActionBarActivity) getActivity()).setTitle(getString(SafeBoxStrings.sb_lbl_scan_settings));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(final SettingsListAdapter adapter, final int position, final View view, final SettingsListAdapter.SettingsItem item, final SettingsListAdapter.SettingsViewHolder holder) {
        if (item.enabled) {
            // The state is read from the visible checkbox before anything below changes it. It
            // decides between applying at once and asking first.
            boolean currentState =  ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.isChecked();

            // Switching on needs no confirmation; switching off asks first
            if (!currentState) {
                ((SettingsListAdapter.DoubleTextSwitchItem) item).checked = true;
                ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.setChecked(true);
            }
            // Only ids 1 and 2 reach the controller here. Id 0 gets just the visual change made
            // above.
            switch (item.getId()) {
                case 1:
                    // The switch stays checked while the dialog is open. It turns off only if OK
                    // is pressed.
                    if (currentState) {
                        pendingScanType = 1;
                        showConfirmDialog();
                    } else {
                        SafeBoxController.setDeviceScanEnabled(true);
                    }
                    break;
                case 2:
                    if (currentState) {
                        pendingScanType = 2;
                        showConfirmDialog();
                    } else {
                        SafeBoxController.setNetworkScanEnabled(true);
                    }
                    break;
            }
        }
    }

    private void toggleDeviceScan() {
        SettingsListAdapter.DoubleTextSwitchItem item = (SettingsListAdapter.DoubleTextSwitchItem) adapter.findItemById(1);
        // Reached only through onPositive while the item is checked, so this flip turns the scan
        // off. For example, checked true becomes false and setDeviceScanEnabled(false) is called.
        boolean checked = !item.checked;
        item.checked = checked;
        adapter.notifyItemChanged(adapter.indexOfId(1));

        SafeBoxController.setDeviceScanEnabled(checked);
    }

    private void toggleNetworkScan() {
        SettingsListAdapter.DoubleTextSwitchItem item = (SettingsListAdapter.DoubleTextSwitchItem) adapter.findItemById(2);
        boolean checked = !item.checked;
        item.checked = checked;
        adapter.notifyItemChanged(adapter.indexOfId(2));

        SafeBoxController.setNetworkScanEnabled(checked);
    }

    private void showConfirmDialog() {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setTitle(SafeBoxStrings.sb_lbl_dlg_warning_title);

        int descMsgId;
        // Returns before the dialog is shown when pendingScanType is neither 1 nor 2.
        switch (pendingScanType) {
            case 1:
                descMsgId = SafeBoxStrings.sb_msg_warning_device_scan_sett;
                break;
            case 2:
                descMsgId = SafeBoxStrings.sb_msg_warning_network_scan_sett;
                break;
            default:
                return;
        }

        dialogFragment.setDescription(descMsgId);
        // This fragment handles OK through onPositive. Cancel has no callback, so the switch
        // simply stays on.
        dialogFragment.setPositiveButton(SafeBoxStrings.btn_ok, this);
        dialogFragment.setNegativeButton(SafeBoxStrings.btn_cancel, null);
        ((BaseActionBarActivity) getActivity()).showFragment(dialogFragment, null);
    }

    @Override
    public boolean onPositive(android.support.v4.app.DialogFragment baseDialogFragment) {
        // pendingScanType is not reset, so it keeps its last value until the next click that needs
        // confirmation.
        switch (pendingScanType) {
            case 1:
                toggleDeviceScan();
                break;
            case 2:
                toggleNetworkScan();
                break;
        }
        return true;
    }

    @Override
    public boolean onNegative(android.support.v4.app.DialogFragment baseDialogFragment) {
        return true;
    }
}
