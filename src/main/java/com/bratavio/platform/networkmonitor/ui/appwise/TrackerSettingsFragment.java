/*
 * A settings screen with three list items: a tracker switch (id 0), an item that opens
 * DataUsageSummaryFragment (id 1) and an item that opens DataPlanFragment (id 2). Turning the
 * switch off goes through a confirm dialog. A change runs on a background ToggleTrackerTask, and
 * all three items stay disabled until the task calls onToggleFinished. On API 23 and above, each
 * click first checks for denied permissions and may open a recovery screen; onActivityResult then
 * replays the saved click. The fragment also listens to ApplicationManager events 46 and 109 to
 * redraw its titles and items, registering when the view is created and unregistering when it is
 * destroyed.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.services.NetworkMonitorService;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TrackerSettingsFragment extends SettingsListFragment implements EventListener, BaseDialogFragment.ButtonCallback {

    /**
     * Cached copy of TrackerPreference, re-read in onCreate, onResume and refreshScreen;
     * toggleTrackerState flips it before the background task writes the real state.
     */
    private boolean trackerEnabled;
    /**
     * Key passed to DataPlanHelper and DataPlanSettingsManager for every plan lookup on this
     * screen.
     */
    private String networkType = "NETWORK_MOBILE";
    private boolean simPresent;
    private BaseDialogFragment confirmDialog;
    private BaseDialogFragment noSimDialog;
    /**
     * Non-null only while a toggle task runs; toggleTracker uses it to reject a second toggle and
     * onToggleFinished clears it.
     */
    private ToggleTrackerTask toggleTask;
    /**
     * The id of the clicked item and the denied permissions are kept so that onActivityResult can
     * repeat the click after the recovery screen returns.
     */
    private int itemType;

    private ArrayList<String> permissions;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        trackerEnabled = TrackerPreference.getInstance().isTrackerEnabled();
        simPresent = DataPlanHelper.getInstance().hasDataPlan();
        buildSettingItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshScreen();
        // Paired with removeListener using the same values in onDestroyView, so events stop once
        // the view is gone.
        ApplicationManager.getInstance().addListener(54, this, 950);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void buildSettingItems() {

        final NetworkMonitorService dataUsageService = (NetworkMonitorService) ApplicationManager.getInstance().getFlagStore().getSection(13);
        final boolean isServiceTransitioning = dataUsageService.isTransitioning();
        final boolean isUsageStatsPermissionGranted = NetworkMonitorHelper.hasUsageStatsPermission();
        // The switch shows checked only when the tracker is on and usage-stats access is granted,
        // and it can be tapped only while the service is not transitioning.
        addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(0, getString(DataPlanUtils.ResourceIds.du_settings_title_tracker), getString(DataPlanUtils.ResourceIds.du_settings_sub_title_tracker), trackerEnabled && isUsageStatsPermissionGranted, !isServiceTransitioning));
        // Items 1 and 2 need the tracker on, no transition and the permission; for example,
        // tracker on but permission missing leaves the switch unchecked and both items disabled.
        final boolean trackerFlag = !dataUsageService.isTransitioning() && isUsageStatsPermissionGranted;
        final SettingsListAdapter.SingleTextItem summaryItem = new SettingsListAdapter.SingleTextItem(1, getString(DataPlanUtils.ResourceIds.du_settings_title_summary), trackerEnabled && trackerFlag);
        summaryItem.highlighted = true;
        addSettingItem(summaryItem);

        addSettingItem(new SettingsListAdapter.SingleTextItem(2, getString(DataPlanUtils.ResourceIds.du_settings_title_data_plan), trackerEnabled && trackerFlag));
    }

    @Override
    public String getScreenName() {
        // The resource text is appended with no separator.
        return "Network Monitor" + getString(DataPlanUtils.ResourceIds.du_ga_settings_home_screen);
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder) {
        if (Build.VERSION.SDK_INT >= 23) {
            itemType = item.getId();
            // Only on API 23 and above; when buildFragmentArgsIntent returns an intent, the click
            // goes to the recovery screen instead of the switch below.
            permissions = PermissionUtil.getDeniedPermissions(getContext(), NetworkMonitorHelper.getRequiredPermissions());
            Intent intent = NetworkMonitorHelper.buildFragmentArgsIntent(getContext(), permissions);

            if (null != intent) {
                // Summary and data plan items are blocked while they are disabled
                if(2 == itemType || 1 == itemType) {
                    // A disabled summary or plan item shows the tracker-off toast rather than
                    // asking for permissions, while the switch always reaches the recovery screen.
                    if(!item.enabled) {
                        ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_off, 1);
                        return;
                    }
                }

                // Display permission recovery screen.
                startActivityForResult(intent, 1001);
                return;
            }
        }

        switch (item.getId()) {
            case 0:
                toggleTracker();
                break;

            case 1:
                openDataPlanScreen();
                break;

            case 2:
                handleTrackerClick();
                break;
        }
    }

    /**
     * Below API 23 the SIM checks are skipped and the flow goes straight to openTrackerDetails.
     */
    private void handleTrackerClick() {
        SettingsListAdapter.SettingsItem settingsItem = adapter.findItemById(2);

        if(!settingsItem.enabled) {
            ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_off, 1);
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
                // Without an IMSI the no-SIM dialog is shown, and its button only dismisses it
                // because onPositive matches no field for it.
                if (!telephonyInfo.hasImsi()) {
                    showNoSimDialog();
                    return;
                }

                DataPlanHelper mDataPlanHelper = DataPlanHelper.getInstance();

                // If SIM is changed, show dialog to ask to create a new data plan
                if (mDataPlanHelper.isDataPlanAborted()) {
                    showNewSimDialog();
                    return;
                }
            }
            // openTrackerDetails checks the item's enabled state again and opens nothing while
            // trackerEnabled is false.
            openTrackerDetails();
        }
    }

    /**
     * Also reached from the new-SIM dialog's positive button, so the enabled check is repeated
     * here.
     */
    private void openTrackerDetails() {
        SettingsListAdapter.SettingsItem settingsItem = adapter.findItemById(2);

        if(!settingsItem.enabled) {
            ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_off, 1);
        } else if (trackerEnabled) {
            Intent detailIntent = new Intent(getActivity(), BaseActionBarActivity.class);
            detailIntent.putExtra("EXTRA_FRAGMENT_NAME", DataPlanFragment.class.getName());
            startActivity(detailIntent);
        }
    }

    /**
     * The dialog is not stored in a field, so onPositive treats its button as a plain dismiss.
     */
    private void showNoSimDialog() {
        BaseDialogFragment noSimDialogFragment = new BaseDialogFragment();
        noSimDialogFragment.setTitle((CharSequence) ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_lbl_data_plan));
        noSimDialogFragment.setDescription(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_msg_sim_not_present));
        noSimDialogFragment.setPositiveButton(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_dlg_no_sim_btn_title), this);
        noSimDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Stored in noSimDialog so that onPositive can tell its positive button apart and continue to
     * openTrackerDetails; the negative button only dismisses.
     */
    private void showNewSimDialog() {
        noSimDialog = new BaseDialogFragment();
        noSimDialog.setTitle((CharSequence) ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_lbl_data_plan));
        noSimDialog.setDescription(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_msg_configured_sim_not_present));
        noSimDialog.setPositiveButton(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_dlg_new_sim_btn1_title), this);
        noSimDialog.setNegativeButton(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_dlg_new_sim_btn2_title), this);
        noSimDialog.show(getFragmentManager(), null);
    }

    private void openDataPlanScreen() {
        SettingsListAdapter.SettingsItem settingsItem = adapter.findItemById(1);

        if(!settingsItem.enabled) {
            ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_off, 1);
        } else if (trackerEnabled) {
            Intent detailIntent = new Intent(getActivity(), BaseActionBarActivity.class);
            detailIntent.putExtra("EXTRA_FRAGMENT_NAME", DataUsageSummaryFragment.class.getName());
            startActivity(detailIntent);
        }
    }


    /**
     * Turning the tracker on takes effect at once, while turning it off waits for the confirm
     * dialog's positive button.
     */
    private void toggleTracker() {

        if (toggleTask != null) {

            ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_task_in_progress, 1);
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR", 1, "DuSettings: cannot toggle tracker as toggle tracker task is running");
            return;
        }
        SettingsListAdapter.SettingsItem trackerItem = adapter.findItemById(0);
        // The switch is disabled during a service transition or while a toggle is still finishing;
        // both cases show the same in-progress toast.
        if (!trackerItem.enabled) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR", 1, "DuSettings: tracker list item is disabled.");
            ToastUtils.makeToastById(DataPlanUtils.ResourceIds.du_msg_tracker_task_in_progress, 1);
            return;
        }

        if (trackerEnabled) {
            showTrackerOffConfirm();
        } else {
            toggleTrackerState();
        }
    }

    private void showTrackerOffConfirm() {

        confirmDialog = new BaseDialogFragment();

        confirmDialog.setTitle(DataPlanUtils.ResourceIds.du_title_tracker_off_confirm_dlg);

        int descId = DataPlanUtils.ResourceIds.du_desc_tracker_off_confirm_dlg;
        // API 23 and above get a different description text.
        if (Build.VERSION.SDK_INT >= 23)
            descId = DataPlanUtils.ResourceIds.du_desc_tracker_off_confirm_dlg_m;
        confirmDialog.setDescription(descId);
        confirmDialog.setPositiveButton(DataPlanUtils.ResourceIds.btn_ok, this);
        confirmDialog.setNegativeButton(DataPlanUtils.ResourceIds.btn_cancel, this);
        confirmDialog.show(getFragmentManager(), null);
    }

    private void toggleTrackerState() {
        SettingsListAdapter.DoubleTextSwitchItem trackerItem = (SettingsListAdapter.DoubleTextSwitchItem) adapter.findItemById(0);
        // The flip must come before the task is built, because ToggleTrackerTask reads
        // trackerEnabled in its constructor to decide between enabling and disabling.
        trackerEnabled = !trackerEnabled;
        trackerItem.checked = trackerEnabled;
        toggleTask = new ToggleTrackerTask(this);
        android.support.v4.os.AsyncTaskCompat.executeParallel(toggleTask, new Void[0]);
        // All three items stay disabled until onToggleFinished calls updateSettingItems, which
        // blocks further clicks while the task runs.
        setSettingEnabled(0, false);
        setSettingEnabled(1, false);
        setSettingEnabled(2, false);
        adapter.notifyDataSetChanged();

        String value = trackerEnabled ? getString(DataPlanUtils.ResourceIds.du_ga_status_enabled) : getString(DataPlanUtils.ResourceIds.du_ga_status_disabled);

        AnalyticsTracker.getInstance().sendEvent("Network Monitor", "Setting Changed", getString(DataPlanUtils.ResourceIds.du_ga_action_settings_changed_tracker) + value, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerEnabled = TrackerPreference.getInstance().isTrackerEnabled();
        simPresent = DataPlanHelper.getInstance().hasDataPlan();
        refreshScreen();
    }

    /**
     * Reloads the cached flags, sets the activity's three titles and posts a network card event;
     * the host must be a BaseActionBarActivity because of the cast below.
     */
    private void refreshScreen() {

        String dataPlanStatusMessage = null;
        String dataUsageStatus3 = null;
        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
        trackerEnabled = TrackerPreference.getInstance().isTrackerEnabled();
        simPresent = dataPlanHelper.hasDataPlan();


        // Without a data plan both status strings stay null.
        if (simPresent) {
            dataPlanStatusMessage = dataPlanHelper.getDataPlanStatusMessage(networkType);
            int dataPlanType = DataPlanSettingsManager.getInstance().getPlanType(networkType);
            // The third title is set only for plan type 1, or for plan type 2 while its bill cycle
            // is in progress; for any other type it stays null.
            if (1 == dataPlanType || (2 == dataPlanType && NetworkMonitorHelper.isDataPlanCycleInProgress(dataPlanHelper.getBillCycleInfo(networkType)))) {
                dataUsageStatus3 = NetworkMonitorHelper.getStatusMessage(dataPlanHelper.getStatus(networkType));
            }
        }

        ((BaseActionBarActivity) getActivity()).setTitles(getString(DataPlanUtils.ResourceIds.du_settings_scr_title), dataUsageStatus3, dataPlanStatusMessage);
        ApplicationManager.getInstance().postEvent(39, NetworkCards.createNetworkCard(), 98);
    }

    /**
     * Runs on the UI thread from onPostExecute; clearing toggleTask here is what lets the next
     * toggle through.
     */
    private void onToggleFinished() {
        toggleTask = null;
        simPresent = DataPlanHelper.getInstance().hasDataPlan();
        refreshScreen();
        updateSettingItems();
    }

    /**
     * Re-reads the tracker state from TrackerPreference instead of using the flip made in
     * toggleTrackerState; the local variable shadows the field and leaves it unchanged.
     */
    private void updateSettingItems() {

        NetworkMonitorService dataUsageService = (NetworkMonitorService) ApplicationManager.getInstance().getFlagStore().getSection(13);
        boolean isServiceTransitioning = dataUsageService.isTransitioning();
        boolean enabled = !isServiceTransitioning;
        boolean trackerEnabled = TrackerPreference.getInstance().isTrackerEnabled();

        SettingsListAdapter.DoubleTextSwitchItem item = (SettingsListAdapter.DoubleTextSwitchItem) adapter.findItemById(0);
        if (item != null)
            item.checked = trackerEnabled;

        // Unlike buildSettingItems, usage-stats access is not checked here; only the service
        // transition and the saved tracker state count.
        setSettingEnabled(0, enabled);
        setSettingEnabled(2, enabled && trackerEnabled);
        setSettingEnabled(1, enabled && trackerEnabled);

        adapter.notifyDataSetChanged();
    }

    private void refresh() {
        refreshScreen();
    }

    @Override
    public int onEvent(int eventType, Object object) {

        // 2 when the event was handled, 0 otherwise
        int result = 0;
        switch (eventType) {

            case 46:
                if (getActivity() != null) {
                    // The work is posted to the UI thread because it changes the adapter and the
                    // activity titles.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
                result = 2;
                break;
            case 109:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSettingItems();
                            refresh();
                        }
                    });
                }
                result = 2;
                break;
        }
        return result;
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {

        // Only the confirm dialog and the new-SIM dialog trigger actions; any other dialog, such
        // as the no-SIM one, is just dismissed.
        if (dialog == confirmDialog) {
            toggleTrackerState();
        }

        if (dialog == noSimDialog) {
            openTrackerDetails();
        }
        dialog.dismiss();
        return false;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        dialog.dismiss();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApplicationManager.getInstance().removeListener(54, this, 950);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TrackerPreference trackerPrefsMgr = TrackerPreference.getInstance();
        // Settings are unloaded only when the tracker ends up off; an enabled tracker keeps them
        // loaded after the screen closes.
        if (!trackerPrefsMgr.isTrackerEnabled()) {
            NetworkMonitorHelper.unloadSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1001 == requestCode) {

            // A result with no data intent is ignored, so the saved click is not repeated.
            if (null == data)
                return;

            // If any permission is still denied, PermissionUtil state is cleared and the click is
            // dropped.
            if (NetworkMonitorHelper.hasDeniedPermission(data, permissions)) {
                PermissionUtil.clearState();
            } else {
                switch (itemType) {
                    case 1:
                        openDataPlanScreen();
                        break;

                    case 2:
                        handleTrackerClick();
                        break;

                    case 0:

                        // After permissions are granted, a switch click turns the tracker on when
                        // it was off; when it was already on, only the items are refreshed, so the
                        // switch shows checked now that access is available.
                        if (!trackerEnabled) {
                            toggleTracker();
                        } else {
                            updateSettingItems();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Static with a weak reference so that a running task does not keep a closed fragment in
     * memory.
     */
    private static class ToggleTrackerTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<TrackerSettingsFragment> fragmentRef;
        private final boolean enable;

        public ToggleTrackerTask(TrackerSettingsFragment settingsFragment) {
            this.fragmentRef = new WeakReference<TrackerSettingsFragment>(settingsFragment);
            // Captures the state after toggleTrackerState has flipped it, so enable is the state
            // the user asked for.
            this.enable = settingsFragment.trackerEnabled;
        }

        @Override
        protected Void doInBackground(Void... args) {

            TrackerHelper helper = TrackerHelper.getInstance();

            // A failure is only logged; onPostExecute still runs and the screen is rebuilt from
            // TrackerPreference.
            try {
                if (enable) {
                    helper.enableTracker();
                } else {
                    helper.disableTracker();
                }
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("NETWORK_MONITOR", 5, "DuSettings: Error in ToggleTrackerTask doInBackground", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // If the fragment has already been collected, the result is dropped and nothing is
            // redrawn.
            if (fragmentRef.get() != null) {
                try {
                    // Exceptions from redrawing, for example a detached fragment without an
                    // activity, are logged instead of crashing the UI thread.
                    fragmentRef.get().onToggleFinished();
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("NETWORK_MONITOR", 5, "DuSettings: Error in ToggleTrackerTask onPoseExecute", e);
                }
            }
        }
    }
}
