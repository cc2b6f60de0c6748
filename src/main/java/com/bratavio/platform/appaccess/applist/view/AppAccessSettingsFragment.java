/*
 * Builds the App Access settings list and reacts to taps on it. onCreate reads the stored values
 * and the front camera check once and adds three rows: two switches and one text row. onItemClick
 * chooses what to do by matching these numeric row ids. A switch tap flips the state read from the
 * row's checkbox, writes the new value to the list item, the stored setting and the checkbox, then
 * sends an analytics event naming the new state. The intruder row opens the picture gallery and
 * clears the intruder count, notification and card.
 */
package com.bratavio.platform.appaccess.applist.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessSettings;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

/**
 * Fragment to show Settings screen where user will configure existing settings
 * and perform related actions e.g. view intruder.
 * <p/>
 * Customization of {@link SettingsListFragment}
 */
public class AppAccessSettingsFragment extends SettingsListFragment {
    // Whether a front camera is available for taking intruder pictures.
    private boolean frontCameraAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation; the intruder row and the click checks both use this value, so a
        // camera change after creation is not seen until the fragment is created again.
        frontCameraAvailable = DeviceInfo.isFrontCameraAvailable(getContext());

        // Show add to app access dialog setting.
        boolean showAppAccessDialog = AppAccessSettings.isShowAddToLockListDialog(getContext());
        // Id 2 is the key matched in onItemClick; the starting checked state comes from the stored
        // setting, so the row opens showing the saved value.
        SettingsListAdapter.SwitchItem showDialogItem = new SettingsListAdapter.SwitchItem(
                2,
                ResourceHelper.getStringResource(R.string.aa_lbl_show_add_to_app_access_dialog),
                showAppAccessDialog);
        addSettingItem(showDialogItem);

        // Scramble keyboard setting.
        boolean showKeyboard = AppAccessSettings.isShowScrambleKeyboard(getContext());
        // Id 4 pairs with the scramble keyboard branch of onItemClick and, like id 2, is built as
        // a switch so that branch can cast its holder.
        SettingsListAdapter.SwitchItem showKbItem = new SettingsListAdapter.SwitchItem(
                4,
                ResourceHelper.getStringResource(R.string.aa_lbl_scramble_keyboard),
                showKeyboard);
        addSettingItem(showKbItem);

        // View intruder item, enabled only when a front camera is available;
        // tap launches the gallery screen.
        SettingsListAdapter.SingleTextItem intruderItem = new SettingsListAdapter.SingleTextItem(3,
                ResourceHelper.getStringResource(R.string.aa_lbl_view_intruder), frontCameraAvailable);
        // The last constructor argument is the front camera flag, the same value case 3 checks
        // before it opens the gallery.
        addSettingItem(intruderItem);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(ResourceHelper.getStringResource(R.string.aa_title_capital));
    }

    @Override
    public String getScreenName() {
        // The screen name is the fixed prefix followed directly by the string resource, with no
        // separator added here.
        return "App Access" + getString(R.string.aa_analytics_settings);
    }

    /**
     * Branches on the item id rather than the position, so rows can be reordered freely; each
     * branch casts the holder and item to the types its row was built with, so every id must stay
     * paired with its row type.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View convertView, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder viewHolder) {
        SettingsListAdapter.SwitchHolder switchHolder;
        SettingsListAdapter.SwitchItem switchItem;
        boolean wasEnabled;
        switch (item.getId()) {
            case 2:
                // Show add to app access dialog setting.
                switchHolder = (SettingsListAdapter.SwitchHolder) viewHolder;
                // The current state is read from the visible checkbox, not from the item; for
                // example, a checked box gives wasEnabled true, and every write below then stores
                // false.
                wasEnabled = switchHolder.checkBox.isChecked();
                // Enabling is refused while the license has expired. Only the license message is toasted, and only if it is non-empty.
                // The switch, item and stored setting all stay off. Disabling always goes through.
                if (!wasEnabled && ApplicationManager.getInstance().getDeviceSettings() != null && ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
                    String licenseMessage = LicenseHelper.getLicenseMessage();
                    if (!TextUtils.isEmpty(licenseMessage)) {
                        ToastUtils.makeToast(licenseMessage, Toast.LENGTH_SHORT);
                    }

                } else {
                    // Item, stored setting and checkbox all receive the same new value, so the
                    // item's checked field matches what is shown and what is saved.
                    switchItem = (SettingsListAdapter.SwitchItem) item;
                    switchItem.checked = !wasEnabled;
                    AppAccessSettings.setShowAddToLockListDialog(getContext(), !wasEnabled);
                    switchHolder.checkBox.setChecked(!wasEnabled);
                    // The event label names the resulting state, so a switch that was on reports
                    // the disabled label.
                    if (wasEnabled) {
                        AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                                getString(R.string.aa_analytics_setting_show_add_to_app_access_dialog_disabled), null);
                    } else {
                        AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                                getString(R.string.aa_analytics_setting_show_add_to_app_access_dialog_enabled), null);
                    }
                }
                break;

            case 4:
                // Scramble keyboard setting.
                switchHolder = (SettingsListAdapter.SwitchHolder) viewHolder;
                // The same toggle as id 2 but without the license check, so a tap always flips it;
                // here the checkbox is set before the stored setting.
                wasEnabled = switchHolder.checkBox.isChecked();
                switchItem = (SettingsListAdapter.SwitchItem) item;
                switchItem.checked = !wasEnabled;
                switchHolder.checkBox.setChecked(!wasEnabled);
                AppAccessSettings.setShowScrambleKeyboard(getContext(), !wasEnabled);
                if (wasEnabled) {
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                            getString(R.string.aa_analytics_setting_scramble_keyboard_disabled), null);
                } else {
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                            getString(R.string.aa_analytics_setting_scramble_keyboard_enabled), null);
                }

                break;

            case 1:
                // Capture Intruder image setting.
                if (frontCameraAvailable) {
                    switchHolder = (SettingsListAdapter.SwitchHolder) viewHolder;
                    wasEnabled = switchHolder.checkBox.isChecked();
                    switchItem = (SettingsListAdapter.SwitchItem) item;
                    switchItem.checked = !wasEnabled;
                    AppAccessSettings.setCaptureIntruderEnabled(getContext(), !wasEnabled);
                    switchHolder.checkBox.setChecked(!wasEnabled);
                    if (wasEnabled) {
                        AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                                getString(R.string.aa_analytics_setting_capture_intruder_image_disabled), null);
                    } else {
                        AnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed",
                                getString(R.string.aa_analytics_setting_capture_intruder_image_enabled), null);
                    }
                } else {
                    // Show no camera error message.
                    ToastUtils.makeToastById(R.string.msg_front_camera_not_available, Toast.LENGTH_SHORT);
                }
                break;

            case 3:
                // View Intruder image action.
                if (frontCameraAvailable) {
                    // The gallery intent may be null; then nothing is launched, no intruder state
                    // is reset and no event is sent.
                    Intent viewWallpaperIntent = GalleryIntruderUtil.createGalleryIntent();
                    if (viewWallpaperIntent != null) {
                        // The extras give the gallery its title, the folder to list and the
                        // password-protected flag the host activity reads.
                        viewWallpaperIntent.putExtra("keyScreenTitle",
                                getString(R.string.aa_title));
                        viewWallpaperIntent.putExtra("keyFolder",
                                ".App Access");
                        viewWallpaperIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                        // Started from the host activity with request code 1, so the result goes
                        // to the activity's onActivityResult, not to this fragment.
                        getActivity().startActivityForResult(viewWallpaperIntent,
                                1);
                        // Clear intruder state once the user goes to view intruder pictures.
                        resetLockState();
                        AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
                                getString(R.string.aa_analytics_setting_view_intruder_image), null);
                    }
                } else {
                    // Show no camera error message.
                    ToastUtils.makeToastById(R.string.msg_front_camera_not_available, Toast.LENGTH_SHORT);
                }
                break;
            default:
                // do nothing
        }
    }

    /**
     * Resets the stored intruder count, cancels the intruder notification and hides the intruder
     * card, then refreshes the app access card with false; runs only after the gallery has been
     * launched.
     */
    private void resetLockState() {
        AppAccessController.resetIntruderCount(getContext());
        AppAccessController.cancelIntruderNotification();
        AppAccessController.hideIntruderCard();
        AppAccessController.updateAppAccessCard(false);
    }
}
