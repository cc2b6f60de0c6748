/*
 * Builds the Safe Box settings list: a switch that turns the feature on or off, plus four entries
 * that each open their own screen. Tapping the switch first checks the permissions that
 * SafeBoxController requires. If any are missing, it opens a permission wizard and waits for its
 * result in onActivityResult. Once every permission is granted, toggleSafeBoxEnabled flips the
 * switch, saves the new state through SafeBoxController, enables or disables entries 2–5 to match,
 * and refreshes the action bar titles. Entries 2–5 open their screen by starting
 * BaseActionBarActivity with the fragment's class name as an extra.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SafeBoxCards;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.AppResources.SafeBoxStrings;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.ArrayList;

public class SafeBoxHelpDialog extends SettingsListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, so all five items start from the same snapshot. Later changes come only
        // from toggleSafeBoxEnabled, not from reading this again.
        final boolean sbConfigured = SafeBoxCards.isSafeBoxConfigured();

        // Item ids: 1 Safe Box switch, 2 protected apps, 3 manage apps, 4 genuine apps, 5 scan settings
        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(1,
                getString(SafeBoxStrings.sb_lbl_title),
                getString(SafeBoxStrings.sb_lbl_feature_desc),
                sbConfigured));

        SettingsListAdapter.SettingsItem pApps;
        pApps = new SettingsListAdapter.SingleTextItem(
            2,
                getString(SafeBoxStrings.sb_lbl_protected_apps),
                sbConfigured);
        // Only the protected-apps item gets this explicit setEnabled call. The other entries rely
        // on their constructor argument alone.
        pApps.setEnabled(sbConfigured);
        addSettingItem(pApps);

        addSettingItem(new SettingsListAdapter.SingleTextItem(3,
                getString(SafeBoxStrings.sb_lbl_manage_apps),
                sbConfigured));

        addSettingItem(new SettingsListAdapter.SingleTextItem(4,
                getString(SafeBoxStrings.sb_lbl_genuine_apps),
                sbConfigured));

        addSettingItem(new SettingsListAdapter.SingleTextItem(5,
                getString(SafeBoxStrings.sb_lbl_scan_settings),
                sbConfigured));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Titles are set before the list view is built. The cast in updateActionBarTitles requires
        // the host activity to be a BaseActionBarActivity, otherwise a ClassCastException is
        // thrown.
        updateActionBarTitles();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void updateActionBarTitles() {
        int SbStrId;
        // The configured state is read again on every call, so calling this after a toggle picks
        // up whatever SafeBoxCards reports at that moment.
        SbStrId = SafeBoxCards.isSafeBoxConfigured() ? SafeBoxStrings.sb_lbl_menu_configured :
            SafeBoxStrings.sb_lbl_menu_not_configured;

        ((BaseActionBarActivity) getActivity()).setTitles(
                getString(SafeBoxStrings.sb_lbl_title_uppercase),
                getString(SbStrId),
                null);
    }

    @Override
    public String getScreenName() {
        // The fixed prefix is joined directly to the resource text, with no separator added.
        return "Safe Box" + ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_launch);
    }

    @Override
    public void onItemClick(final SettingsListAdapter adapter, final int position,
                            final View view, final SettingsListAdapter.SettingsItem item,
                            final SettingsListAdapter.SettingsViewHolder holder) {

        int id = item.getId();

        switch (id) {
            case 1:
                // If permissions are missing, this returns false and the toggle waits until
                // onActivityResult reports that all of them were granted.
                if (ensurePermissionsGranted()) {
                    toggleSafeBoxEnabled();
                }
                break;
            default :
                // Entries 2–5 ignore taps while disabled, that is, while Safe Box is off.
                if (item.enabled)
                    openSettingScreen(id);
                break;
        }
    }

    private void openSettingScreen(int itemId) {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        String fragName = null;
        switch (itemId) {
            case 2 :
                fragName = ProtectedAppsFragment.class.getName();
                break;
            case 3:
                fragName = ManageAppsFragment.class.getName();
                break;
            case 4 :
                fragName = GenuineAppListFragment.class.getName();
                break;
            case 5 :
                fragName = ScanSettingsFragment.class.getName();
                break;
        }

        // Any id other than 2–5 leaves fragName null, so no activity is started.
        if (fragName != null) {
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    fragName);
            startActivity(intent);
        }
    }

    private boolean ensurePermissionsGranted() {
        boolean permissionGranted = false;
        ArrayList<String> denied = PermissionUtil.getDeniedPermissions(getActivity(), SafeBoxController
                .getRequiredPermissions());

        // A null or empty denied list counts as every permission granted, so the toggle runs at
        // once.
        if (denied != null && denied.size() > 0) {
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle fragArgs = new Bundle();
            fragArgs.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, denied);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", fragArgs);

            // 101 is the request code of the permission wizard
            startActivityForResult(intent, 101);
        } else {
            permissionGranted = true;
        }

        return permissionGranted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101)  {
            if (data != null) {
                // Only a result that carries the status array is acted on. A missing Intent or a
                // missing array does nothing, and the switch keeps its current state.
                boolean[] granted = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
                if (granted != null) {
                    boolean allGranted = true;
                    // One false entry is enough to fail. For example, {true, false} clears the
                    // wizard state, while an empty array leaves allGranted true and toggles.
                    for (boolean permGranted : granted) {
                        if (!permGranted) {
                            allGranted = false;
                            break;
                        }
                    }

                    if (allGranted) {
                        toggleSafeBoxEnabled();
                    } else {
                        PermissionUtil.clearState();
                    }
                }
            }
        }
    }

    private void toggleSafeBoxEnabled() {
        SettingsListAdapter.DoubleTextSwitchItem sbItem = (SettingsListAdapter.DoubleTextSwitchItem) adapter.findItemById(1);
        // The new state comes from the switch item, not from SafeBoxController, so the two stay in
        // step only while every change passes through this method.
        boolean newState = !sbItem.checked;
        sbItem.checked = newState;
        adapter.notifyItemChanged(adapter.indexOfId(1));

        // Toggle safe box enable status
        SafeBoxController.setSafeBoxEnabled(newState);

        // All four screen entries follow the switch, so they can be tapped only while Safe Box is
        // on.
        setSettingEnabled(5, newState);
        setSettingEnabled(3, newState);
        setSettingEnabled(2, newState);
        setSettingEnabled(4, newState);

        // Refreshed last so the subtitle reflects the state that was just saved.
        updateActionBarTitles();
    }
}
