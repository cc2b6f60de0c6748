package com.bratavio.platform.antitheft.ui.addcontact;

import com.bratavio.lib.logging.LogHelper;
import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.LocationUtil;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchItem;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;

import java.util.ArrayList;

public class AtSettingsFragment extends SettingsListFragment {
    /**
     * Request codes for the three results handled in onActivityResult. They must differ from each
     * other and from the code 1 used by the screens opened from the list.
     */
    private final int permissionRequestCode = 100;
    private final int pinConfigRequestCode = 101;
    private final int contactConfigRequestCode = 102;
    /**
     * Read once when the fragment is built. The intruder item and its click handler both use this
     * value.
     */
    private boolean frontCameraAvailable = DeviceInfo.isFrontCameraAvailable(ApplicationManager.getAppContext());
    /**
     * Position of the camera permission in the denied-permission list last sent to the wizard, or
     * -1 when camera was not in it.
     */
    private int cameraPermissionIndex = -1;
    /**
     * Which case startAtConfigurationFlow last hit: 0 configured, 1 pin set but no contact, 2
     * contact set but no pin, 3 neither. The pin result uses 3 to go on to the contact screen.
     */
    private int configureOption = -1 ;
    private Toast toast;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateStatusSummary();

    }

    /*****
     *   Method Used to update the action bar title and the status subtitle.
     */
    private void updateStatusSummary() {
        // The host activity must be a BaseActionBarActivity, because the title update casts to it.
        String state;

        // Off when antitheft is disabled. Otherwise the state follows whether the GPS provider is
        // on.
        if (!AntitheftController.isAntitheftEnabled()) {
            state = getString(Messages.str_off);
        } else if (LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext())) {
            state = getString(Messages.phone_tracker_state_on);
        } else {
            state = getString(Messages.phone_tracker_state_off);
        }

        ((BaseActionBarActivity) getActivity()).setTitles(
                ResourceHelper.getStringResource(Messages.at_title),
                state, null);
    }

    /*****
     *  Method Used to set up the settings ui.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // a pin, contact or permission screen opened before recreation returns its result here
            configureOption = savedInstanceState.getInt("configureOption", -1);
            cameraPermissionIndex = savedInstanceState.getInt("cameraPermissionIndex", -1);
        }


        // master antitheft switch
        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(11,
                ResourceHelper.getStringResource(Messages.at_setting_title_antitheft),
                ResourceHelper.getStringResource(Messages.at_setting_subtitle_antitheft),
                AntitheftController.isAntitheftEnabled()));

        // phone tracker: current GPS state if antitheft is on, else the saved state
        boolean checked;
        // While antitheft is on, the switch mirrors the live GPS state and that state is saved in
        // PermissionNames.enabled. While it is off, the last saved value is shown instead.
        if (AntitheftController.isAntitheftEnabled()) {
            checked = LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext());
            PermissionNames.enabled = checked;
        } else {
            checked = PermissionNames.enabled;
        }

        SettingsItem doubleTextSplitSwitchItem = new SettingsListAdapter.DoubleTextSwitchItem(0,
                ResourceHelper.getStringResource(Messages.at_setting_title_phone_tracker),
                ResourceHelper.getStringResource(Messages.at_setting_subtitle_phone_tracker),
                checked);
        doubleTextSplitSwitchItem.selected=true;
        addSettingItem(doubleTextSplitSwitchItem);

        // intruder detection
        addSettingItem(new SettingsListAdapter.SingleTextItem(3,
                ResourceHelper.getStringResource(Messages.at_setting_title_view_intruder), frontCameraAvailable));

        // lock on airplane mode
        addSettingItem(new SettingsListAdapter.SwitchItem(4,
                ResourceHelper.getStringResource(Messages.at_setting_title_block_on_airplane),
                AntitheftSettings.getInstance().isBlockOnAirplaneMode()));

        // lock on sim change
        addSettingItem(new SettingsListAdapter.SwitchItem(5,
                ResourceHelper.getStringResource(Messages.at_setting_title_block_on_sim_chng),
                AntitheftSettings.getInstance().isBlockOnSimChange()));

        // send message on sim change
        addSettingItem(new SettingsListAdapter.SwitchItem(6,
                ResourceHelper.getStringResource(Messages.at_setting_title_noyify_on_sim_chng),
                AntitheftSettings.getInstance().isNotifyOnSimChange()));

        // block screen message
        addSettingItem(new SettingsListAdapter.SingleTextItem(7,
                ResourceHelper.getStringResource(Messages.at_setting_title_customize_block_screen)));

        // trusted contact
        addSettingItem(new SettingsListAdapter.DoubleTextItem(8,
                ResourceHelper.getStringResource(Messages.at_setting_title_add_alternate),
                ResourceHelper.getStringResource(Messages.at_setting_subtitle_add_alternate)));

        // trusted sims
        addSettingItem(new SettingsListAdapter.SingleTextItem(9,
                ResourceHelper.getStringResource(Messages.at_setting_title_trusted_sim)));

        // Remote Actions
        addSettingItem(new SettingsListAdapter.DoubleTextItem(10,
                ResourceHelper.getStringResource(Messages.at_setting_title_remote_actions),
                ResourceHelper.getStringResource(Messages.at_setting_subtitle_remote_actions)));

        // disable sim change notification
        if (!AntitheftSettings.getInstance().isBlockOnSimChange()) {
            // Notify on SIM change depends on lock on SIM change, so it starts disabled when that
            // lock is off.
            setSettingEnabled(6, false);
        }

    }

    /*****
     *  Method used to refresh the settings when the screen starts.
     */
    @Override
    public void onStart() {
        // Coming back from the location settings screen lands here. The phone tracker switch is
        // re-read from GPS only while antitheft is on.
        super.onStart();

        // status text
        updateStatusSummary();

        // check if the antitheft is enabled using Antitheft Controller
        if(AntitheftController.isAntitheftEnabled()) {
            // refresh phone tracker state
            savePhoneTrackerState();
        }

        // enable / disable all settings
        setAllSettingsEnabled(AntitheftController.isAntitheftEnabled());
        // enable / disable notification option
        setSettingEnabled(6, (AntitheftController.isAntitheftEnabled()) && AntitheftSettings.getInstance()
                .isBlockOnSimChange());

        // Redraws every row after the enable states above. Item 6 stays disabled unless both
        // antitheft and lock on SIM change are on.
        adapter.notifyDataSetChanged();

        // post the settings menu item
        ApplicationManager.getInstance().postEvent(39,AntitheftUtil.createSettingsMenuItem(), 98);
    }

    /*****
     *   Method Used to update the Phone Tracker item from the current GPS state.
     */
    private void savePhoneTrackerState() {
        // The item with id 0 must be a DoubleTextSwitchItem, or this cast fails.
        SettingsItem settingItem = adapter.findItemById(0);
        ((DoubleTextSwitchItem) settingItem).checked = LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext());
        adapter.notifyItemChanged(adapter.indexOfId(0));
    }

    /*****
     *   Method Used to update the antitheft switch from the current state.
     */
    private void refreshAntitheftSwitch() {
        // The item with id 11 must be a DoubleTextSwitchItem, or this cast fails.
        SettingsItem settingItem = adapter.findItemById(11);
        ((DoubleTextSwitchItem) settingItem).checked = AntitheftController.isAntitheftEnabled();
        adapter.notifyItemChanged(adapter.indexOfId(11));
    }

    /*****
     *    Method used to enable or disable the antitheft and update the screen.
     */
    private void toggleAntitheft(boolean enable) {
        // set antitheft enabled
        AntitheftController.setAntitheftEnabled(enable);

        // The state is read back from the controller rather than from enable, so the log,
        // analytics and UI show what was actually stored.
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 1, "Set Antitheft : " + AntitheftController.isAntitheftEnabled());

        }
        // When turning off, the current GPS state is saved so the phone tracker switch can keep
        // showing it while antitheft stays off.
        if(!AntitheftController.isAntitheftEnabled()){
            // save current state of phone tracker
            PermissionNames.enabled = LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext());
            String message = String.format(ResourceHelper.getStringResource(Messages.ga_at_event_toggle_anti_theft), ResourceHelper.getStringResource(Messages.ga_at_event_disabled));
            AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                    "Setting Changed", message, null);
        }
        else{
            // refresh phone tracker item
            savePhoneTrackerState();
            String message = String.format(ResourceHelper.getStringResource(Messages.ga_at_event_toggle_anti_theft), ResourceHelper.getStringResource(Messages.ga_at_event_enabled));
            AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                    "Setting Changed", message, null);
        }
        // enable / disable all other settings according to antitheft enabled
        setAllSettingsEnabled(AntitheftController.isAntitheftEnabled());

        // update the antitheft switch
        refreshAntitheftSwitch();

        updateStatusSummary();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("configureOption", configureOption);
        outState.putInt("cameraPermissionIndex", cameraPermissionIndex);
    }

    @Override
    public String getScreenName() {
        return "Anti-theft:" +
                ResourceHelper.getStringResource(Messages.ga_at_antitheft_summury_screen);
    }

    /*****
     *   Method used to handle clicks on the settings items.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View v, SettingsItem item, SettingsViewHolder holder) {
        // master antitheft switch
        if (item.getId() == 11) {
            // Turning on needs a pin and at least one alternate contact. Without them the
            // configuration flow starts and the switch is left as it is. Turning off needs no
            // checks.
            if(!AntitheftController.isAntitheftEnabled()){

                // check if anti-theft is configured
                if(!SettingsUtil.hasPassword()||!hasTrustedSims()){
                    startAtConfigurationFlow(getActivity());
                    return;
                }

                // On Lollipop and later, starting the permission wizard defers the toggle.
                // onActivityResult turns antitheft on only once every permission is granted.
                if (DeviceInfo.isLollipopOrLater()){
                    // request permission if needed
                    if (requestCameraPermissionIfNeeded()) return;
                }
            }

            // toggle
            boolean checked = ((DoubleTextSwitchHolder) holder).checkBox.isChecked();
            ((DoubleTextSwitchItem) item).checked = !checked;
            ((DoubleTextSwitchHolder) holder).checkBox.setChecked(!checked);

            // enable / disable all settings
            toggleAntitheft(!AntitheftController.isAntitheftEnabled());

            return;
        }

        // All other items do nothing while antitheft is off, even if their rows are still drawn
        // enabled.
        if (!AntitheftController.isAntitheftEnabled()) {
            // above item works also if feature is off
            return;
        }

        switch (item.getId()) {
            // Location settings open as a separate activity, so the GPS state read just below is
            // still the old one. onStart refreshes the switch when the user comes back.
            case 0:
                // open location settings
                openLocationSettings();

                //save state of phone tracker to internal shared
                boolean checked = LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext());
                ((DoubleTextSwitchItem) item).checked = checked;
                ((DoubleTextSwitchHolder) holder).checkBox.setChecked(checked);
                String message ;

                  message =  checked ? String.format(ResourceHelper.getStringResource(Messages.ga_at_event_toggle_phone_tracker), ResourceHelper.getStringResource(Messages.ga_at_event_enabled)):
                        String.format(ResourceHelper.getStringResource(Messages.ga_at_event_toggle_phone_tracker), ResourceHelper.getStringResource(Messages.ga_at_event_disabled));

                AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                        "Setting Changed", message, null);

                break;

            case 1:
                // open the remote management link
                if (!NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
                    // show dialog
                    BaseDialogFragment dialog = DialogFactory.createNoNetworkDialog();
                    if (dialog != null) {
                        dialog.show(getFragmentManager(), "Internet Error Dialog");
                    }
                    break;
                }
                IntruderHelper.openUrl(getActivity(), LicenseUrls.getMobCloudUrl(), Messages.at_rdm_link_title, Messages.ga_at_rdm_link, "Anti-theft", true);

                break;

            case 3:
                // intruder log page
                // if front camera not available show toast
                if(!frontCameraAvailable){
                    // The earlier toast is cancelled before a new one is made. The reference is
                    // kept so onDestroy can cancel it too.
                    if (toast!=null){
                        toast.cancel();
                    }
                    toast = ToastUtils.makeToastById(Messages.msg_front_camera_not_available, Toast.LENGTH_SHORT);
                    break;
                }

                // view intruder
                Intent intent = GalleryIntruderUtil.createGalleryIntent();
                // When no gallery intent can be built, nothing opens, but notification 5001 below
                // is still cancelled.
                if (intent != null) {
                    intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    intent.putExtra("keyFolder", ".ATIntruder"); // folder name of gallery
                    intent.putExtra("keyScreenTitle", ResourceHelper.getStringResource(Messages.at_title_antitheft));
                    // Started through the activity with code 1, which matches none of the codes
                    // this fragment handles in onActivityResult.
                    getActivity().startActivityForResult(intent, 1);
                    //GA
                    AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                            "Functionality", ResourceHelper.getStringResource(Messages.ga_at_intruder_image_view), null);
                }

                // cancel the notification
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5001);
                break;

            // The setter runs only after the item and checkbox are updated, so each negation here
            // reads the value from before the toggle.
            case 4:
                // set value
                ((SwitchItem) item).checked = !AntitheftSettings.getInstance().isBlockOnAirplaneMode();
                ((SwitchHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isBlockOnAirplaneMode());

                // After this call the getter returns the new value, which decides whether the
                // first check is scheduled or cancelled below.
                AntitheftSettings.getInstance().setBlockOnAirplaneMode(!AntitheftSettings.getInstance().isBlockOnAirplaneMode(), 0);
                // The registry entry 3 must be an AntitheftService, or this cast fails.
                AntitheftService antitheftService = (AntitheftService) ApplicationManager.getInstance().getFlagStore().getSection(3);
                String value ;
                //GA
                if (AntitheftSettings.getInstance().isBlockOnAirplaneMode()) {
                    antitheftService.scheduleFirstCheck();
                    value = String.format(ResourceHelper.getStringResource(Messages.ga_at_event_lock_on_airplane_mode_toggled), ResourceHelper.getStringResource(Messages.ga_at_event_enabled));

                } else {
                    antitheftService.cancelFirstCheck();
                    value = String.format(ResourceHelper.getStringResource(Messages.ga_at_event_lock_on_airplane_mode_toggled), ResourceHelper.getStringResource(Messages.ga_at_event_disabled));

                }
                AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                        "Setting Changed", value, null);

                // notify changes if airplane is on
                notifyAntitheftChanged();
                break;

            case 5:
                // set value
                ((SwitchItem) item).checked = !AntitheftSettings.getInstance().isBlockOnSimChange();
                ((SwitchHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isBlockOnSimChange());
                AntitheftSettings.getInstance().setBlockOnSimChange(!AntitheftSettings.getInstance().isBlockOnSimChange());

                // enable / disable notify sim change setting
                setSettingEnabled(6, AntitheftSettings.getInstance().isBlockOnSimChange());
                // Keeps item 6 enabled only while lock on SIM change is on.
                adapter.notifyItemChanged(6);

                // add the current sims to the trusted list
                if (AntitheftSettings.getInstance().isBlockOnSimChange()) {
                    // Turning the lock on also adds the SIM currently in use to the trusted list.
                    TrustedSimController controller = new TrustedSimController(getActivity());
                    String simSerial = controller.addSim();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 3, "FrgAtSettings -> onCheckedChanged() -> adding sims to trusted list : " + simSerial);
                    }
                }
                //GA
                String val = AntitheftSettings.getInstance().isBlockOnSimChange() ?
                        String.format(ResourceHelper.getStringResource(Messages.ga_at_event_lock_on_sim_change_toggled), ResourceHelper.getStringResource(Messages.ga_at_event_enabled))
                        : String.format(ResourceHelper.getStringResource(Messages.ga_at_event_lock_on_sim_change_toggled), ResourceHelper.getStringResource(Messages.ga_at_event_disabled));
                AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                        "Setting Changed", val, null);
                break;

            case 6:
                // The notify option flips only while lock on SIM change is on. The analytics event
                // is sent either way and reports the current value.
                if (AntitheftSettings.getInstance().isBlockOnSimChange()) {
                    // set value
                    ((SwitchItem) item).checked = !AntitheftSettings.getInstance().isNotifyOnSimChange();
                    ((SwitchHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isNotifyOnSimChange());
                    AntitheftSettings.getInstance().setNotifyOnSimChange(!AntitheftSettings.getInstance().isNotifyOnSimChange());
                }
                //GA
                String value_ = AntitheftSettings.getInstance().isNotifyOnSimChange()?
                        String.format(ResourceHelper.getStringResource(Messages.ga_at_event_notify_on_sim_change_toggled), ResourceHelper.getStringResource(Messages.ga_at_event_enabled))
                        : String.format(ResourceHelper.getStringResource(Messages.ga_at_event_notify_on_sim_change_toggled),ResourceHelper.getStringResource(Messages.ga_at_event_disabled));
                AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                        "Setting Changed", value_, null);
                break;
            case 7:
                // show BlockScreenEditor
                intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", CustomizeBlockScreenFragment.class.getName());
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                getActivity().startActivityForResult(intent, 1);
                break;

            case 8:
                // show separate Alternate Contact window
                intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                getActivity().startActivityForResult(intent, 1);
                break;

            case 9:
                // show trusted sim list
                intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", TrustedSimListFragment.class.getName());
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                getActivity().startActivityForResult(intent, 1);
                break;

            case 10:
                // show additional remote actions
                intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", RemoteActionCard.class.getName());
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                getActivity().startActivityForResult(intent, 1);
                break;
        }
    }

    /*****
     * Method Used to set all the settings enabled or disable.
     */
    private void setAllSettingsEnabled(boolean value) {
        // The master switch (id 11) is left out so antitheft can always be turned back on.
        setSettingEnabled(0, value);
        setSettingEnabled(3, value);
        setSettingEnabled(4, value);
        setSettingEnabled(5, value);
        setSettingEnabled(6, value);
        setSettingEnabled(7, value);
        setSettingEnabled(8, value);
        setSettingEnabled(9, value);
        setSettingEnabled(10, value);
    }

    /*****
     *  Method Used to post an airplane mode event when airplane mode is on.
     */
    private void notifyAntitheftChanged() {
        if (SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
            ApplicationManager.getInstance().postEvent(1, null, 21);
        }
    }

    /*****
     *   Method Used to open the Location setting when user click on the Phone tracker.
     */
    private void openLocationSettings() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(locationIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any toast still shown when the fragment is destroyed.
        if (toast != null){
            toast.cancel();
        }
    }

    // true when at least one alternate contact is saved
    private boolean hasTrustedSims(){
        // An empty whitelist counts as not configured, which blocks turning antitheft on from the
        // master switch.
        return !new ContactWhitelist().getContacts().isEmpty();
    }

    /*****
     *   Method used to start the configuration flow for whatever is missing (pin and/or contact).
     */
    private void startAtConfigurationFlow(Context context) {
        // The four branches cover every pin and contact combination. Option 0 launches nothing.
        // Option 1 opens only the contact screen. Options 2 and 3 open the pin screen first, and
        // for 3 onActivityResult then opens the contact screen.
        if(SettingsUtil.hasPassword() && hasTrustedSims()){
            // log message
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> already configured");
            }
            configureOption = 0;
            return;
        } else if (SettingsUtil.hasPassword() && !hasTrustedSims()){
            // at configuration flow when pin is set but contact is not set
            configureOption = 1;
            // log message
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> Pin set but contact not set");
            }
            Intent intent = new Intent(context, BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
            // Started from the fragment with contactConfigRequestCode so the result comes back to
            // onActivityResult.
            startActivityForResult(intent, contactConfigRequestCode);
            return;
        } else if (!SettingsUtil.hasPassword() && hasTrustedSims()){
            // at configuration flow when pin is not set but contact is set
            configureOption = 2;
            // log
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() ->  Pin not set but contact set");
            }
            // check pin parameters
            Intent settingsIntent = SettingsUtil.buildDirectSettingsIntent(getActivity());
            startActivityForResult(settingsIntent, pinConfigRequestCode);
            return;
        } else if(!SettingsUtil.hasPassword() && !hasTrustedSims()){
            // at configuration flow when  none of option is set
            configureOption = 3;
            // log message
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> Pin & contact not set");
            }
            // check pin parameters
            Intent settingsIntent = SettingsUtil.buildDirectSettingsIntent(getActivity());
            startActivityForResult(settingsIntent, pinConfigRequestCode);
            return;
        }
    }

    /*****
     *   Method used to request the denied antitheft permissions; returns true if the permission wizard was started.
     */
    private boolean requestCameraPermissionIfNeeded() {
        // Returns true only when the wizard was started, and then the caller must not turn
        // antitheft on itself. A null or empty denied list returns false.
        boolean result = false;
        // request denied permissions
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(),
                PermissionNames.getRequiredPermissions());

        // request
        if (deniedPermissions != null && (deniedPermissions == null || !deniedPermissions.isEmpty())){

            // index of camera permission
            cameraPermissionIndex = -1;
            // Reset on each call so an index from an earlier request never matches a new result
            // array. The result array is read by position, so it is taken to keep the order of
            // this list.
            if (deniedPermissions.contains(permission.CAMERA)) {
                cameraPermissionIndex = deniedPermissions.indexOf(permission.CAMERA);
            }

            // fire the permission wizard
            Intent wizardIntent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
            wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            // The result arrives in onActivityResult under permissionRequestCode.
            startActivityForResult(wizardIntent,permissionRequestCode);

            result = true;
        }

        return result;
    }

    /*****
     *   Method used to handle the results of the permission wizard and the pin / contact configuration screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays false unless a status array comes back. Null data or a missing array leaves
        // antitheft off and changes no saved state.
        boolean allPermissionGranted = false;

        // permissions request
        if (permissionRequestCode == requestCode && data != null) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_PERMISSIONS");
            }

            boolean[] permissions = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
            if (null != permissions) {
                // Starts true, so an empty status array counts as all granted and antitheft is
                // turned on.
                allPermissionGranted = true;
                // The camera check runs before the break. A denied camera shows the intruder promo
                // card only if no earlier permission in the list was denied.
                for (int i = 0; i < permissions.length; i++) {
                    // camera permission
                    if (i == cameraPermissionIndex && !permissions[i]) {
                        // enable front camera preview card
                        GalleryIntruderUtil.showIntruderPromoCard();
                    }

                    // set permission status
                    if (!permissions[i]) {
                        allPermissionGranted = false;
                        break;
                    } else {
                        allPermissionGranted = true;
                    }
                }

                // Configured is set only after a full grant. The denial branch below uses it to
                // tell a first setup from a later request.
                if (allPermissionGranted) {
                    // toggle antitheft
                    toggleAntitheft(true);
                    if (!AntitheftController.isPtCardProcessed()) {
                        // schedule alarm entry in database to generate phone tracker card notification
                        AntitheftController.scheduleOneWeekPhoneTrackerAlarm();
                    }
                    AntitheftController.setAntitheftConfigured(true);

                } else {
                    // On a denied first setup, the saved permission state and the contacts added
                    // during configuration are cleared. The next tap on the switch then restarts
                    // the configuration flow.
                    if (!AntitheftController.isAntitheftConfigured()) {
                        PermissionUtil.clearState();
                        // remove added contact
                        new ContactWhitelist().clearContacts();
                    } else {
                        // clear permissions if permission weren't granted
                        if (!allPermissionGranted) {
                            PermissionUtil.clearState();
                        }

                    }
                }
            }
        }

        // pin configuration finished
        else if (pinConfigRequestCode == requestCode) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_CONFIGURE_PIN :configureOption " + configureOption);
            }

            // Option 3 means no contact is set yet, so a saved pin leads straight to the contact
            // screen, whose result arrives under contactConfigRequestCode. Any result other than
            // RESULT_OK leaves antitheft off.
            if (resultCode == Activity.RESULT_OK && configureOption == 3) {
                // show AddAlternateContactFragment
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
                startActivityForResult(intent, contactConfigRequestCode);

            } else if (resultCode == Activity.RESULT_OK && configureOption != 3) {
                // enable antitheft and finish

                if (!DeviceInfo.isLollipopOrLater()) {
                    // enable antitheft
                    // toggle antitheft to be handled same as permission request done
                    toggleAntitheft(true);
                    // Below Lollipop the permission wizard is skipped, so configuration completes
                    // here.
                    AntitheftController.setAntitheftConfigured(true);

                    // The one-week phone tracker alarm is scheduled only while the phone tracker
                    // card has not been processed.
                    if (!AntitheftController.isPtCardProcessed()) {
                        // schedule alarm entry in database to generate phone tracker card notification
                        AntitheftController.scheduleOneWeekPhoneTrackerAlarm();
                    }
                } else {
                    // request permissions
                    if (!requestCameraPermissionIfNeeded()) {
                        // enable antitheft
                        toggleAntitheft(true);
                        if (!AntitheftController.isPtCardProcessed()) {
                            // schedule alarm entry in database to generate phone tracker card notification
                            AntitheftController.scheduleOneWeekPhoneTrackerAlarm();
                        }
                        AntitheftController.setAntitheftConfigured(true);
                    }
                }

            }
        }

        // contact configuration finished
        else if (contactConfigRequestCode == requestCode) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_CONFIGURE_CONTACT : resultCode " + resultCode);

            }

            // Any result other than RESULT_OK leaves antitheft off, with whatever pin or contacts
            // were already saved. Otherwise this follows the pin branch: below Lollipop antitheft
            // is turned on now, later versions turn it on here only when no wizard is needed.
            if (resultCode == Activity.RESULT_OK) {
                if (!DeviceInfo.isLollipopOrLater()) {
                    // enable antitheft
                    // toggle antitheft to be handled same as permission request done
                    toggleAntitheft(true);
                    AntitheftController.setAntitheftConfigured(true);
                    if (!AntitheftController.isPtCardProcessed()) {
                        // schedule alarm entry in database to generate phone tracker card notification
                        AntitheftController.scheduleOneWeekPhoneTrackerAlarm();
                    }
                } else {
                    // request permissions
                    if (!requestCameraPermissionIfNeeded()) {
                        // enable antitheft
                        toggleAntitheft(true);
                        if (!AntitheftController.isPtCardProcessed()) {
                            // schedule alarm entry in database to generate phone tracker card notification
                            AntitheftController.scheduleOneWeekPhoneTrackerAlarm();
                        }
                        AntitheftController.setAntitheftConfigured(true);
                    }
                }
            }
        }

    }

}
