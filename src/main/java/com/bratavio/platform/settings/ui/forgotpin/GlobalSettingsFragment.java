/*
 * Builds and runs the general settings list. buildSettingsItems fills the adapter once in
 * onCreate, onStart refreshes switch states through updateUI, and onItemClick dispatches each tap
 * by row id. A tap either toggles a stored GeneralSettings value in place, opens another screen,
 * or shows a BaseDialogFragment. That dialog's positive button returns to onPositive, which tells
 * dialogs apart by comparing them with the dialog fields. Screens started for a result come back
 * through onActivityResult with request codes 101 to 104 and 1001; code 1001 is read together with
 * pendingAction and pendingPermissions, which are saved at tap time. While resumed, the fragment
 * listens on ApplicationManager and re-runs updateUI when event 56 arrives.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NewsIntents;
import com.bratavio.platform.antitheft.util.NoOpIntents;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchItem;
import com.bratavio.platform.settings.SettingsListAdapter.HeaderSingleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.SingleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchItem;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.UninstallController;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Settings rows are addressed by numeric id, not position. The ids added in buildSettingsItems are
 * the ones that onItemClick, updateUI and the dialog callbacks look up, so changing an id means
 * changing it in every one of those places.
 */
public class GlobalSettingsFragment extends SettingsListFragment implements EventListener, BaseDialogFragment.ButtonCallback {
    /**
     * Set in onStart from the current view and cleared in onPause. Scrolling in onStart is skipped
     * whenever this is still null.
     */
    private RecyclerView settingsList;
    /**
     * These dialog references, together with manageThroughCloudDialog, are kept only so onPositive
     * can match the pressed dialog by identity. Each one is rebuilt on every tap that shows it, so
     * only the most recent instance matches.
     */
    private BaseDialogFragment uninstallProtectionDialog;
    private BaseDialogFragment uninstallProtectionEnableDialog;
    private BaseDialogFragment uninstallAppDialog;
    /**
     * Created when an uninstall goes ahead, from onPositive or from request 101. onDestroy
     * dismisses its progress dialog and drops the reference.
     */
    private UninstallController backendTask;
    private BaseDialogFragment manageThroughCloudDialog;
    /**
     * -1 means no source was passed. 1 scrolls the list to row 7 and 2 scrolls it to row 6; see
     * onStart.
     */
    private int eventSource = -1;
    /**
     * Row id (8 or 22) of the tap that opened the permission screen with request 1001.
     * onActivityResult uses it to decide what to apply once the permissions come back granted.
     */
    private int pendingAction;
    /**
     * Permissions that were still denied at tap time. onActivityResult checks them against the
     * returned data, so this must be set before request 1001 starts.
     */
    private ArrayList<String> pendingPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are added before the view exists, so updateUI and onItemClick can always look them
        // up by id.
        buildSettingsItems();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing argument or missing key leaves the value at -1, which onStart treats as
            // "no scroll".
            eventSource = arguments.getInt("KEY_EVENT_SOURCE", -1);
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 1, "FrgGlobalSettings::onCreate():eventSource: " + eventSource);
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.title_global_settings_screen));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onStart() {
        // Stays -1 unless eventSource maps to a row index. Only a non-negative index leads to a
        // scroll below.
        int position = -1;
        super.onStart();

        // Finishing the activity does not return from this method, so the rest of onStart still
        // runs.
        if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            getActivity().finish();
        }

        // Runs before the list view is looked up, so switch states are refreshed even when
        // getView() returns null.
        updateUI();

        if (getView() != null) {
            settingsList = (RecyclerView) getView().findViewById(R.id.lstSettings);
        }

        // For example, eventSource 1 looks up row 7 (uninstall protection). If that row sits at
        // adapter position 5, the list scrolls to position 5. Source 2 does the same for row 6.
        if (1 == eventSource) {
            position = adapter.indexOfId(7);
        } else if (2 == eventSource) {
            position = adapter.indexOfId(6);
        }

        if ((null != settingsList) && (position >= 0)) {
            settingsList.scrollToPosition(position);
        }
    }

    /**
     * Sends the title resolved from resourceId as the SCREEN_TITLE extra and starts the screen for
     * a result. onActivityResult then receives requestCode (102, 103, 104 or 101) and performs the
     * matching action on RESULT_OK.
     */
    private void startActivityWithTitle(final Intent intent, final int resourceId, final int requestCode) {
        // FLAG_ACTIVITY_SINGLE_TOP stops a second copy of the screen from
        // stacking on repeated taps; the same value is used for every launch below.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("SCREEN_TITLE", ResourceHelper.getStringResource(resourceId));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so event 56 is only handled while the fragment is
        // in the foreground.
        ApplicationManager.getInstance().removeListener(10, this, 0);
        // Drops the view reference so a later onStart finds the list again from the current view.
        settingsList = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause using the same arguments. Listener 10 delivers
        // event 56 to onEvent.
        ApplicationManager.getInstance().addListener(10, this, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only set once an uninstall has started; the null check covers the normal case where none
        // ran.
        if (backendTask != null) {
            backendTask.dismissProgressDialog();
            backendTask = null;
        }
    }

    @Override
    public String getScreenName() {
        // The analytics screen name is the fixed prefix directly followed by the resource string,
        // with no separator.
        return "General Settings" + getString(R.string.google_analytics_settings);
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, final View view, SettingsListAdapter.SettingsItem settingsItem, SettingsListAdapter.SettingsViewHolder holder) {
        // A tap is ignored when settings exist and report not protected. A null settings object
        // lets the tap through to the switch.
        DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();

        if ((settings != null) && (!settings.isProtected())) {
            return;
        }

        switch (settingsItem.getId()) {

            // Tells ChangePasswordFragment whether a password already exists: 3 when none is set
            // (set-password flow), 2 when one exists (change flow). The value is passed through
            // EXTRA_FRAGMENT_ARGS.
            case 2:
                Bundle bundle = new Bundle();

                if (!GeneralSettings.hasPassword()) {
                    bundle.putInt("KEY_EVENT_SOURCE", 3);
                } else {
                    bundle.putInt("KEY_EVENT_SOURCE", 2);
                }

                final Intent setUnlockPinIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                setUnlockPinIntent.putExtra("EXTRA_FRAGMENT_NAME", ChangePasswordFragment.class.getName());
                setUnlockPinIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                setUnlockPinIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(setUnlockPinIntent);
                break;

            case 3:
                // When protected, opens the upgrade screen if LicenseHelper gives an intent.
                // Otherwise it only shows the license message, and skips the toast when that
                // message is blank.
                if (ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
                    final Intent userDetailsIntent = LicenseHelper.createUpgradeIntent(getActivity());

                    if (userDetailsIntent != null) {
                        userDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(userDetailsIntent);
                    }
                    break;
                }

                final String statusMessage = LicenseHelper.getLicenseMessage();
                if (!StringUtils.isBlank(statusMessage)) {
                    ToastUtils.makeToast(statusMessage, Toast.LENGTH_SHORT);
                }
                break;

            case 5:
                final Intent notificationsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                notificationsIntent.putExtra("EXTRA_FRAGMENT_NAME", NotificationSettingsFragment.class.getName());
                notificationsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(notificationsIntent);
                break;

            case 7:
                // The dialog shown depends on the current stored state. When protection is on, the
                // disable dialog appears; when off, the enable dialog appears. The change itself
                // happens only in onPositive, not here.
                final boolean isEnabled = GeneralSettings.isUninstallProtectionEnabled();
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_uninstall_protection) + " current state: " + String.valueOf(isEnabled), null);

                if (isEnabled) {
                    uninstallProtectionDialog = buildDialogWithTwoButtons(R.string.uninstall_protection_dialog_title, R.string.uninstall_protection_dialog_message, R.drawable.ic_appicon, R.string.uninstall_protection_dialog_btn_continue, R.string.uninstall_protection_dialog_btn_cancel);
                    replaceFragment(uninstallProtectionDialog, null);
                } else {
                    uninstallProtectionEnableDialog = buildDialogWithTwoButtons(R.string.uninstall_protection_enable_dialog_title, R.string.uninstall_protection_enable_dialog_message, R.drawable.ic_appicon, R.string.uninstall_protection_dialog_btn_continue, R.string.uninstall_protection_dialog_btn_cancel);
                    replaceFragment(uninstallProtectionEnableDialog, null);
                }
                break;

            case 8:
                // Records the action before the permission check, so a 1001 result knows to call
                // refreshAutoImageCapture.
                pendingAction = 8;
                String deniedPermissions[] = GalleryIntruderUtil.getStoragePermissions();
                pendingPermissions = PermissionUtil.getDeniedPermissions(getContext(), deniedPermissions);
                Intent intent = SettingsIntents.createFragmentIntent(getContext(), pendingPermissions);

                // A non-null intent means at least one storage permission is still denied. The
                // switch is not changed now; the result comes back as request 1001.
                if (intent != null) {
                    startActivityForResult(intent, 1001);
                } else {
                    AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_auto_image_capture) + " current state: " + String.valueOf(GeneralSettings.isAutoImageCaptureEnabled()), null);

                    // The row is acted on when it was built enabled or a front camera is present;
                    // otherwise only a toast is shown.
                    if (settingsItem.enabled || DeviceInfo.isFrontCameraAvailable(getActivity())) {
                        // Both the item model and the visible checkbox are flipped, so the row
                        // shows the new state without waiting for a rebind.
                        final boolean isEnabled2 = GeneralSettings.isAutoImageCaptureEnabled();
                        ((DoubleTextSwitchItem) settingsItem).checked = !isEnabled2;
                        ((DoubleTextSwitchHolder) holder).checkBox.setChecked(!isEnabled2);
                        GeneralSettings.setUninstallProtectionFlag(!isEnabled2);
                    } else {
                        ToastUtils.makeToastById(R.string.msg_front_camera_not_available, Toast.LENGTH_SHORT);
                    }
                }
                break;

            case 19:
                // Nothing is uninstalled here. onPositive decides between starting at once and
                // asking for the password first.
                uninstallAppDialog = buildDialogWithTwoButtons(R.string.uninstall_app_dialog_title, R.string.uninstall_app_dialog_message, R.drawable.ic_appicon, R.string.uninstall_app_dialog_btn_continue, R.string.uninstall_app_dialog_btn_cancel);
                replaceFragment(uninstallAppDialog, null);
                break;

            case 20:
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_fonetastic_app_walk_through), null);
                LicenseHelper.openWalkThrough();
                break;

            case 18:

                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_share_app), null);
                // The activity starts only when a non-null intent comes back; a null intent makes
                // this tap do nothing beyond the analytics event.
                final Intent intentShareApp = NoOpIntents.getEmptyIntent();

                if (null != intentShareApp) {
                    getActivity().startActivity(intentShareApp);
                }

                break;

            case 17:
                // Opens the help screen only when LicenseHelper returns an intent.
                final Intent aboutProductIntent = LicenseHelper.createHelpIntent(getActivity());

                if (aboutProductIntent != null) {
                    aboutProductIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(aboutProductIntent);
                }
                break;

            case 15:
                final Intent contactUsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                contactUsIntent.putExtra("EXTRA_FRAGMENT_NAME", ContactUsFragment.class.getName());
                contactUsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(contactUsIntent);
                break;

            case 14:
                // Opens the FAQ URL through IntruderHelper with the FAQ screen title and analytics
                // name.
                IntruderHelper.openUrl(getActivity(), LicenseUrls.getFaqUrl(), R.string.title_faqs_screen, R.string.google_analytics_faqs, "General Settings", true);
                break;

            case 13:
                String helpUrl = LicenseHelper.getOnlineHelpUrl();
                // A blank help URL shows a long toast and returns. Since this is inside the
                // switch, the effect is the same as break.
                if (StringUtils.isBlank(helpUrl)) {
                    ToastUtils.makeToastById(R.string.toast_msg_invalid_url, Toast.LENGTH_LONG);
                    return;
                }

                IntruderHelper.openUrl(getActivity(), helpUrl, R.string.title_help_screen, R.string.google_analytics_help, "General Settings", true);
                break;

            case 11:

                if (LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS", 3, "FrgGlobalSettings::news item is clicked.");
                }

                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_news), null);
                final Intent newsIntent = NewsIntents.newsSettingsIntent(getActivity());

                if (newsIntent != null) {
                    getActivity().startActivity(newsIntent);
                }
                break;

            case 10:
                // Flips application statistics, then shows a one-button notice matching the new
                // state. For example, isOn true turns the setting off and shows the "off" message.
                final boolean isOn = GeneralSettings.isApplicationStatisticsEnabled();
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_app_statistics) + " current state: " + String.valueOf(isOn), null);
                ((SwitchItem) settingsItem).checked = !isOn;
                ((SwitchHolder) holder).checkBox.setChecked(!isOn);
                GeneralSettings.setApplicationStatisticsEnabled(!isOn);
                final BaseDialogFragment appStatsDialog = isOn ? buildDialogWithOneButton(R.string.application_statistics_dialog_title, R.string.application_statistics_dialog_message_off, R.drawable.ic_appicon, R.string.application_statistics_dialog_btn_got_it) : buildDialogWithOneButton(R.string.application_statistics_dialog_title, R.string.application_statistics_dialog_message_on, R.drawable.ic_appicon, R.string.application_statistics_dialog_btn_got_it);

                // This dialog is not stored in a field, so its button only reaches the final
                // dismiss in onPositive.
                replaceFragment(appStatsDialog, null);

                break;

            case 9:
                // The stored value is read twice here, once for the toggle and once for the
                // analytics text; both report the state before the flip.
                final boolean isEnabled3 = GeneralSettings.isFeature31Enabled();
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_quick_settings_status_bar) + " current state: " + String.valueOf(GeneralSettings.isFeature31Enabled()), null);
                ((SwitchItem) settingsItem).checked = !isEnabled3;
                ((SwitchHolder) holder).checkBox.setChecked(!isEnabled3);
                GeneralSettings.setFeature31Enabled(!isEnabled3);
                break;

            case 6:
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_intruder_gallery), null);

                // A null intent from buildConditionalIntent opens the gallery directly. Otherwise
                // that screen runs first with request 102, and onActivityResult opens the gallery
                // only on RESULT_OK.
                if (settingsItem.enabled || DeviceInfo.isFrontCameraAvailable(ApplicationManager.getAppContext())) {
                    final Intent intent3 = SettingsUtil.buildConditionalIntent(getContext(), false);

                    if (intent3 == null) {
                        launchIntruderGallery();
                    } else {
                        startActivityWithTitle(intent3, R.string.title_intruder_gallery, 102);
                    }
                } else {
                    ToastUtils.makeToastById(R.string.msg_front_camera_not_available, Toast.LENGTH_SHORT);
                }
                break;

            case 24:

                // Acts only while the web console setting is on, and shows a toast instead of
                // opening the page when the URL is blank.
                if (GeneralSettings.isWebConsoleEnabled()) {
                    final String helpUrl3 = LicenseUrls.getMobCloudUrl();
                    if (StringUtils.isBlank(helpUrl3)) {
                        ToastUtils.makeToastById(R.string.toast_msg_invalid_url, Toast.LENGTH_LONG);
                        return;
                    }

                    IntruderHelper.openUrl(getActivity(), helpUrl3, R.string.lbl_sett_desc_rdm_portal, R.string.ga_rdm_link, "Anti-theft", true);
                }
                break;

            case 21:

                // Turning the setting on happens immediately. Turning it off needs confirmation,
                // and onPositive performs the flip when the user continues.
                final boolean isOnCloud = GeneralSettings.isWebConsoleEnabled();
                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_manage_through_web) + " current state: " + String.valueOf(isOnCloud), null);

                if (!isOnCloud) {
                    ((SwitchItem) settingsItem).checked = !isOnCloud;
                    ((SwitchHolder) holder).checkBox.setChecked(!isOnCloud);
                    GeneralSettings.setWebConsoleEnabled(!isOnCloud);
                } else {
                    manageThroughCloudDialog = buildDialogWithTwoButtons(R.string.manage_through_cloud_dialog_title, R.string.manage_through_cloud_dialog_message, R.drawable.ic_appicon, R.string.manage_through_cloud_dialog_btn_continue, R.string.manage_through_cloud_dialog_btn_cancel);
                    replaceFragment(manageThroughCloudDialog, null);
                }

                // Runs after both branches. In the dialog branch the stored value has not changed
                // yet, so the row keeps its current enabled state until onPositive updates it.
                setSettingEnabled(24, GeneralSettings.isWebConsoleEnabled());
                adapter.notifyItemChanged(24);
                break;

            case 22:
                // Same permission-first flow as row 8, but with the permissions OptimizationMenu
                // requires; a granted result leads to enableFloatingWindow.
                pendingAction = 22;
                String deniedPermissions2[] = OptimizationMenu.getRequiredPermissions();
                pendingPermissions = PermissionUtil.getDeniedPermissions(getContext(), deniedPermissions2);
                Intent intent2 = SettingsIntents.createFragmentIntent(getContext(), pendingPermissions);

                if (intent2 != null) {
                    startActivityForResult(intent2, 1001);
                } else {
                    // Here enabled already holds the new, flipped value, so the analytics text
                    // reports the state after the change.
                    final boolean enabled = !GeneralSettings.isFeature40Enabled();
                    AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_quick_settings_fw) + " current state: " + String.valueOf(enabled), null);
                    ((SwitchItem) settingsItem).checked = enabled;
                    ((SwitchHolder) holder).checkBox.setChecked(enabled);
                    GeneralSettings.setFeature40Enabled(enabled);
                }
                break;

            case 23:
                // The store is written before the UI is updated, and the analytics event reports
                // the new value.
                final boolean isEnableSwitch = !GeneralSettings.isLockEnabled();
                GeneralSettings.setLockEnabled(isEnableSwitch);
                ((SwitchItem) settingsItem).checked = isEnableSwitch;
                ((SwitchHolder) holder).checkBox.setChecked(isEnableSwitch);

                AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_one_tap_boost_enabled) + " current state: " + String.valueOf(isEnableSwitch), null);

                break;

            default:
                break;
        }
    }

    private void launchIntruderGallery() {
        // Clears notification 27000 before opening the gallery, whichever path reached this
        // method.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 27000);

        final Intent intent = GalleryIntruderUtil.createGalleryIntent();

        if (intent != null) {
            // The gallery opens on the .Device folder and is marked password protected. NEW_TASK
            // is added alongside SINGLE_TOP.
            intent.putExtra("keyFolder", ".Device");
            intent.putExtra("keyScreenTitle", ResourceHelper.getStringResource(R.string.gs_device_intruder_gallery_title));
            intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Reconciles the stored uninstall protection flag with the device admin state, then re-reads
     * every switch from stored values, permissions and camera availability. Rows that were not
     * added are skipped through the containsId checks and null checks, so conditional rows such as
     * 22 stay safe to look up.
     */
    private void updateUI() {
        final boolean isEnabled = GeneralSettings.isUninstallProtectionEnabled();
        boolean adminActive = DeviceAdminManager.isAdminActive();

        // keep the stored uninstall protection state in line with the device admin state
        if (adminActive != isEnabled) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "FrgGlobalSettings : updateUI() : Device Admin setting mismatch");
            }

            // Device admin is treated as the source of truth. For example, stored true with admin
            // inactive stores false, then calls setLevel(23) and posts event 51. The opposite
            // mismatch calls setVolume(23) instead.
            GeneralSettings.setUninstallProtectionEnabled(adminActive);

            if (adminActive) {
                ApplicationManager.getInstance().setVolume(23);
            } else {
                ApplicationManager.getInstance().setLevel(23);
                ApplicationManager.getInstance().postEvent(51, null, 102);
            }
        }

        // Reads the stored value again after the reconciliation above, so the switch shows the
        // corrected state.
        DoubleTextSwitchItem item = ((DoubleTextSwitchItem) adapter.findItemById(7));

        if (item != null) {
            item.checked = GeneralSettings.isUninstallProtectionEnabled();
            adapter.notifyItemChanged(adapter.indexOfId(7));
        }

        boolean isAvailable = DeviceInfo.isFrontCameraAvailable(ApplicationManager.getAppContext());

        if (adapter.containsId(8) == true) {
            final String deniedPermissions[] = GalleryIntruderUtil.getStoragePermissions();
            final ArrayList<String> listPermissions = PermissionUtil.getDeniedPermissions(getContext(), deniedPermissions);
            // isDisable is true when at least one storage permission is denied.
            boolean isDisable = (listPermissions != null) && (listPermissions.size() > 0);
            // The switch shows on only when no permission is denied, a front camera exists, and
            // the stored value is on. For example, one denied permission shows it off without
            // changing the stored value.
            final boolean enabled = (!isDisable) && (isAvailable) && GeneralSettings.isAutoImageCaptureEnabled();
            setSettingEnabled(8, isAvailable);
            DoubleTextSwitchItem item1 = ((DoubleTextSwitchItem) adapter.findItemById(8));

            if (item1 != null) {
                // The subtitle variant follows the uninstall protection value read at the start of
                // this method. Its number comes from the wrong_password_attempts integer resource.
                item1.subtitle = ResourceHelper.getFormattedString(isEnabled ? R.string.gs_lbl_sett_auto_image_capture_subheading : R.string.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading, new Object[]{ResourceHelper.getIntResource(R.integer.wrong_password_attempts)});
                item1.checked = enabled;
                adapter.notifyItemChanged(adapter.indexOfId(8));
            }
        }

        if (adapter.containsId(6) == true) {
            setSettingEnabled(6, isAvailable);
            adapter.notifyItemChanged(adapter.indexOfId(6));
        }

        SwitchItem item3 = ((SwitchItem) adapter.findItemById(10));

        if (item3 != null) {
            item3.checked = GeneralSettings.isApplicationStatisticsEnabled();
            adapter.notifyItemChanged(adapter.indexOfId(10));
        }

        final SwitchItem cloudSwitchItem = ((SwitchItem) adapter.findItemById(21));

        if (cloudSwitchItem != null) {
            cloudSwitchItem.checked = GeneralSettings.isWebConsoleEnabled();
            adapter.notifyItemChanged(adapter.indexOfId(21));
        }

        if (adapter.containsId(22) == true) {
            final String deniedPermissions[] = OptimizationMenu.getRequiredPermissions();
            final ArrayList<String> floatingPermissions = PermissionUtil.getDeniedPermissions(getContext(), deniedPermissions);
            // isEnable is true only when no permission required by OptimizationMenu is denied.
            boolean isEnable = !((floatingPermissions != null) && (floatingPermissions.size() > 0));

            final boolean enabled2 = GeneralSettings.isFeature40Enabled() && isEnable;
            SwitchItem item4 = ((SwitchItem) adapter.findItemById(22));

            if (item4 != null) {
                item4.checked = enabled2;
                adapter.notifyItemChanged(adapter.indexOfId(22));
            }
        }
    }

    /**
     * Adds rows in display order, under headers 1, 4, 12 and 16. Row 9 depends on the SDK level
     * and row 23 on the edition, so lookups of either id may find nothing.
     */
    private void buildSettingsItems() {

        // Account
        HeaderSingleTextItem headerItem = new HeaderSingleTextItem(1, getString(R.string.lbl_sett_account));
        addSettingItem(headerItem);

        final boolean isFonetasticLoggedIn2 = GeneralSettings.hasPassword();
        // The label depends on whether a password exists; the same check decides the event source
        // passed when row 2 is tapped.
        final String key = (!isFonetasticLoggedIn2) ? getString(R.string.lbl_sett_set_password) : getString(R.string.lbl_sett_change_password);

        SingleTextItem setPinItem = new SingleTextItem(2, key);
        setPinItem.setHideArrow(true);
        addSettingItem(setPinItem);

        final String userProfileKey = getString(R.string.lbl_sett_user_details);
        SingleTextItem userDetailsItem = new SingleTextItem(3, userProfileKey);
        userDetailsItem.setHideArrow(true);
        addSettingItem(userDetailsItem);

        headerItem = new HeaderSingleTextItem(4, getString(R.string.lbl_sett_app));
        addSettingItem(headerItem);

        SingleTextItem notificationItem = new SingleTextItem(5, getString(R.string.lbl_sett_set_notifications));
        notificationItem.setHideArrow(true);
        addSettingItem(notificationItem);

        final boolean isUninstallProtectionEnabled = GeneralSettings.isUninstallProtectionEnabled();
        DoubleTextSwitchItem settingItem = new DoubleTextSwitchItem(7, getString(R.string.lbl_sett_uninstall_protection), ResourceHelper.getStringResource(R.string.gs_lbl_sett_uninstall_protection_subheading), isUninstallProtectionEnabled);
        addSettingItem(settingItem);

        String deniedPermissions[] = GalleryIntruderUtil.getStoragePermissions();
        ArrayList<String> listPermissions = PermissionUtil.getDeniedPermissions(getContext(), deniedPermissions);
        // Here isDisable is true when nothing is denied, the reverse of the same-named variable in
        // updateUI.
        final boolean isDisable = (!(listPermissions != null && listPermissions.size() > 0));

        boolean isFrontCameraAvailable = DeviceInfo.isFrontCameraAvailable(getActivity());

        // Same rule as in updateUI: the switch is on only with no denied permissions, a front
        // camera, and the stored value on.
        boolean enableAutoImage = isDisable && isFrontCameraAvailable
                && (GeneralSettings.isAutoImageCaptureEnabled());
        String subTitle = isUninstallProtectionEnabled ? ResourceHelper.getFormattedString(R.string.gs_lbl_sett_auto_image_capture_subheading, new Object[]{ResourceHelper.getIntResource(R.integer.wrong_password_attempts)}) : ResourceHelper.getFormattedString(R.string.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading, new Object[]{ResourceHelper.getIntResource(R.integer.wrong_password_attempts)});

        // The last argument is the row's enabled flag, which onItemClick checks for rows 8 and 6
        // before falling back to the camera check.
        DoubleTextSwitchItem doubleTextItem = new DoubleTextSwitchItem(8, getString(R.string.lbl_sett_auto_image_capture), subTitle, enableAutoImage, isFrontCameraAvailable);
        addSettingItem(doubleTextItem);

        SingleTextItem singleTextItem = new SingleTextItem(6, getString(R.string.lbl_sett_intruder_gallery), isFrontCameraAvailable);
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        // enable quick status bar settings only for SDK version>=11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            boolean isQsbEnabled = GeneralSettings.isFeature31Enabled();
            SwitchItem statusBarItem = new SwitchItem(9, getString(R.string.lbl_sett_quick_status_bar_settings), isQsbEnabled);
            addSettingItem(statusBarItem);
        }

        String permissionsAdapter[] = OptimizationMenu.getRequiredPermissions();
        ArrayList<String> listPermission = PermissionUtil.getDeniedPermissions(getContext(), permissionsAdapter);
        final boolean isDisablePermissionFloating = (!(listPermission != null && listPermission.size() > 0));
        // The floating window switch shows on only when the stored value is on and no required
        // permission is denied.
        final boolean enabled = GeneralSettings.isFeature40Enabled() && isDisablePermissionFloating;
        addSettingItem(new SwitchItem(22, getString(R.string.lbl_sett_floating_window_settings), enabled));

        // Row 23 is left out of the antivirus edition, so its click case and lookups are never
        // reached there.
        if (!EditionFlags.isAntivirusEdition()) {
            boolean isOneTabBoostEnabled = GeneralSettings.isLockEnabled();
            SwitchItem oneTapBoostItem = new SwitchItem(23, getString(R.string.lbl_sett_one_tap_boost_settings), isOneTabBoostEnabled);
            addSettingItem(oneTapBoostItem);
        }

        final boolean isAppStatisticsEnabled = GeneralSettings.isApplicationStatisticsEnabled();
        SwitchItem switchItem = new SwitchItem(10, getString(R.string.lbl_sett_application_statistics), isAppStatisticsEnabled);
        addSettingItem(switchItem);

        singleTextItem = new SingleTextItem(11, getString(R.string.lbl_sett_news));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        headerItem = new HeaderSingleTextItem(12, getString(R.string.lbl_sett_help_center));
        addSettingItem(headerItem);

        singleTextItem = new SingleTextItem(13, getString(R.string.lbl_sett_help));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        singleTextItem = new SingleTextItem(14, getString(R.string.lbl_sett_faqs));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        singleTextItem = new SingleTextItem(15, getString(R.string.lbl_sett_contact_us));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        headerItem = new HeaderSingleTextItem(16, getString(R.string.lbl_sett_about));
        addSettingItem(headerItem);

        singleTextItem = new SingleTextItem(17, getString(R.string.lbl_sett_about_product));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        singleTextItem = new SingleTextItem(19, getString(R.string.lbl_sett_uninstall_fonetastic_app));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);

        singleTextItem = new SingleTextItem(20, getString(R.string.lbl_sett_fonetastic_app_walk_through));
        singleTextItem.setHideArrow(true);
        addSettingItem(singleTextItem);
    }

    /**
     * Both buttons report to this fragment's onPositive and onNegative, which tell the dialog
     * apart by reference. The caller must keep the returned instance in a field for a positive
     * press to take effect.
     */
    private BaseDialogFragment buildDialogWithTwoButtons(int titleId, int messageId, int icAppicon, int positiveString, int negativeString) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(ResourceHelper.getStringResource(titleId));
        dialog.setDescription(ResourceHelper.getStringResource(messageId));
        dialog.setPositiveButton(ResourceHelper.getStringResource(positiveString), this);
        dialog.setNegativeButton(ResourceHelper.getStringResource(negativeString), this);
        return dialog;
    }

    /**
     * A single confirm button that also routes to onPositive; when the instance is not stored,
     * pressing it only dismisses.
     */
    private BaseDialogFragment buildDialogWithOneButton(int titleId, int messageId, int ic_appicon, int buttonString) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(ResourceHelper.getStringResource(titleId));
        dialog.setDescription(ResourceHelper.getStringResource(messageId));
        dialog.setPositiveButton(ResourceHelper.getStringResource(buttonString), this);
        return dialog;
    }

    @Override
    public boolean onPositive(DialogFragment baseDialogFragment) {
        if (uninstallProtectionEnableDialog == baseDialogFragment) {
            final Intent intent = SettingsUtil.buildConditionalIntent(getContext(), false);
            // When enabling, the verification screen (request 104) runs only when the stored flag
            // is off and an intent exists. Otherwise protection is enabled immediately.
            if ((!SettingsUtil.getStoredFlag()) && (intent != null)) {
                startActivityWithTitle(intent, R.string.title_uninstall_protection, 104);
            } else {
                GeneralSettings.setUninstallProtection(true);
            }
        } else if (uninstallProtectionDialog == baseDialogFragment) {
            final Intent intent = SettingsUtil.buildConditionalIntent(getContext(), false);
            // When disabling, no verification intent means the change is applied at once.
            // Otherwise request 103 applies it on RESULT_OK.
            if (intent == null) {
                GeneralSettings.setUninstallProtection(false);
            } else {
                startActivityWithTitle(intent, R.string.title_uninstall_protection, 103);
            }
        } else if (uninstallAppDialog == baseDialogFragment) {
            // The uninstall starts immediately when the stored flag is set, no password exists, or
            // handleCorruptedPin(false) returns true. Otherwise the password screen runs with
            // request 101, and onActivityResult starts the uninstall on RESULT_OK.
            if (SettingsUtil.getStoredFlag() || (!GeneralSettings.hasPassword()) || GeneralSettings.handleCorruptedPin(false)) {
                backendTask = new UninstallController(getActivity());
                backendTask.deactivate();
            } else {
                startActivityWithTitle(SettingsIntents.createEnterPasswordIntent(getContext()), R.string.title_uninstall_app_screen, 101);
            }
        } else if (manageThroughCloudDialog == baseDialogFragment) {
            // Flips the current value. This dialog is only shown when web console is on, so the
            // usual result is off, with row 24 following it.
            final boolean isOn = GeneralSettings.isWebConsoleEnabled();
            SwitchItem cloudSwitchItem = ((SwitchItem) adapter.findItemById(21));
            cloudSwitchItem.checked = !isOn;
            adapter.notifyItemChanged(adapter.indexOfId(21));
            GeneralSettings.setWebConsoleEnabled(!isOn);
            setSettingEnabled(24, !isOn);
            adapter.notifyItemChanged(24);
        }
        baseDialogFragment.dismiss();

        return false;
    }

    /**
     * Called only after a granted 1001 result for row 22. It switches the feature on regardless of
     * its previous stored value.
     */
    private void enableFloatingWindow() {
        SwitchItem item = ((SwitchItem) adapter.findItemById(22));
        item.checked = true;
        adapter.notifyItemChanged(adapter.indexOfId(22));
        GeneralSettings.setFeature40Enabled(true);
    }

    /**
     * Called after a granted 1001 result for row 8. The row's checked state and the stored flag
     * follow front camera availability, and the subtitle is refreshed the same way updateUI does
     * it.
     */
    private void refreshAutoImageCapture() {
        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_auto_image_capture) + " current state: " + String.valueOf(GeneralSettings.isAutoImageCaptureEnabled()), null);

        boolean isEnabled = GeneralSettings.isUninstallProtectionEnabled();

        boolean isAvailable = DeviceInfo.isFrontCameraAvailable(ApplicationManager.getAppContext());
        setSettingEnabled(8, isAvailable);
        DoubleTextSwitchItem item = ((DoubleTextSwitchItem) adapter.findItemById(8));

        if (item != null) {
            item.subtitle = ResourceHelper.getFormattedString(isEnabled ? R.string.gs_lbl_sett_auto_image_capture_subheading : R.string.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading, new Object[]{ResourceHelper.getIntResource(R.integer.wrong_password_attempts)});

            item.checked = isAvailable;
            adapter.notifyItemChanged(adapter.indexOfId(8));
            GeneralSettings.setUninstallProtectionFlag(isAvailable);
        }
    }

    @Override
    public boolean onNegative(DialogFragment baseDialogFragment) {
        baseDialogFragment.dismiss();

        return false;
    }

    @Override
    public int onEvent(int event, final Object param) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 1, "FrgGlobalSettings::eventNotify():qhEvent: " + event);
        }

        if (56 == event) {
            if ((param != null) && (param instanceof ActivityResult)) {
                final ActivityResult activityResult = (ActivityResult) param;

                if ((activityResult != null) && (8 == activityResult.getResultCode())) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI();
                            }
                        });
                    }

                    return 2;
                }
            }
        }

        return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 101:
                    backendTask = new UninstallController(getActivity());
                    backendTask.deactivate();
                    break;

                case 102:
                    launchIntruderGallery();
                    break;

                case 103:
                    GeneralSettings.setUninstallProtection(false);
                    break;

                case 104:
                    GeneralSettings.setUninstallProtection(true);
                    break;

                default:
                    break;
            }
        }
        // The permission result is handled whatever the result code, but only when data came back.
        // One denied permission clears the saved state and returns before updateUI.
        if (1001 == requestCode && data != null) {
            // True when any permission saved at tap time came back not granted. In that case the
            // saved state is cleared and pendingAction is not applied.
            boolean flag = SettingsIntents.anyFlagFalse(data, pendingPermissions);
            if (flag == true) {
                PermissionUtil.clearState();
                return;
            }
            // Only the two actions that start request 1001 are handled; any other pendingAction
            // value falls through to updateUI.
            switch (pendingAction) {
                case 8:
                    refreshAutoImageCapture();
                    break;

                case 22:
                    enableFloatingWindow();
                    break;
            }

        }
        // Refreshes all rows after any result, so switches reflect changes made by the screen that
        // just returned.
        updateUI();
    }
}
