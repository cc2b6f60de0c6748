/*
 * Shows a dashboard card with the battery level and charging state, and lets the user start, stop
 * or be refused a power-saving run; a nested settings screen controls what that run changes. The
 * card listens for battery event 99 through ApplicationManager. On each event it recomputes the
 * status text, description and level category, then redraws on the UI thread. A button press walks
 * a chain of checks that sets a result code or starts a PowerSaveTask, whose completion sets the
 * success code; refreshState() then turns the current code into text, button visibility and
 * animation. The settings fragment reads and writes PREF_BATTERY_SETTINGS values through
 * EncryptedPrefs for brightness, radio switches and screen timeout, and sends analytics events for
 * the changes.
 */
package com.bratavio.platform.battery.ui.batterysaving;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.battery.R;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.settings.BatteryNotifier;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.PowerSavingTask;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

import java.lang.ref.WeakReference;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.views.DividerItemDecoration;

/**
 * Implements EventListener so ApplicationManager can call onEvent(). The view fields below are set
 * in onCreateView() and nulled in onDestroyView(), so the UI helpers only make sense between those
 * two calls.
 */
public class BatterySaveCardFragment extends BasePromoCard implements EventListener {

    /**
     * Values stored in resultCode. RESULT_NONE means no action result is on show; refreshState()
     * switches on these values to pick the message, the button visibility and the animation.
     */
    private static final int RESULT_SUCCESS = 3;
    private static final int RESULT_FAIL_PERM = 4;
    private static final int RESULT_INTERRUPT = 1;
    private static final int RESULT_NONE = -1,
            RESULT_ALREADY_OPTIMIZED = 5,
            RESULT_FEATURE_DISABLED = 6;

    private TextView titleView;
    private TextView stateView;
    private TextView subTextView;
    private TextView descriptionView;
    private Button saveButton;
    private View includedLayout;
    private CardAnimationView animationView2;
    /**
     * statusText, subTitle and cardState are cached by refreshBatteryInfo() and pushed to the
     * views by updateCardState(), so the two calls must run in that order.
     */
    private String statusText = "";
    private String subTitle = "";
    private int cardState;
    /**
     * A non-null task means, from the button's side, that a run is in progress: the next press
     * takes the interrupt branch instead of starting a new run.
     */
    private PowerSavingTask powerSaveTask = null;
    /**
     * Last level category applied to the animation and the button colour; updateCardState() only
     * redraws those when the category differs from this value.
     */
    private int lastCardState;
    private boolean isApInvite = false;
    /**
     * Starts at RESULT_NONE and is a fragment field, so a shown result survives a view rebuild and
     * is reapplied by refreshState() in onCreateView().
     */
    private int resultCode = RESULT_NONE;

    @Override
    public int onEvent(int eventID, Object param) {
        // Only event 99, the id registered with addListener(28, this, 99), is handled. The work is
        // posted to the UI thread because it touches views, and any exception from the refresh is
        // caught, so a failed redraw never reaches the caller; it is logged only when
        // LogHelper.enabled is set.
        switch (eventID) {
            case 99:
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            refreshBatteryInfo();
                            updateCardState();
                        } catch (Exception e) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BATTERY", 5, "FrgSaveCard: eventNotify(): Exception: " + e);
                            }
                        }
                    }
                });

                break;
        }
        // Returns 2 for every event id, handled or not.
        return 2;
    }

    /**
     * Reads the charging flag and the level once, and derives all three cached values from that
     * same pair, so the text, description and category always agree. While charging, the dashboard
     * summary is notified, unless an invite is pending.
     */
    private void refreshBatteryInfo() {
        final boolean isCharging = DeviceInfo.isCharging(getActivity());
        final int batteryLevel = DeviceInfo.getBatteryLevel(getActivity());
        statusText = ResourceHelper.getStringResource(BatteryUIHelper.getBatteryIconRes(batteryLevel, isCharging));
        subTitle = BatteryUIHelper.getBatteryDescription(batteryLevel, isCharging);
        cardState = BatteryUIHelper.getBatteryLevelCategory(batteryLevel);
        if (isCharging && (!isApInvite)) {
            notifyDashboardSummary();
        }

    }

    /**
     * The state and sub text are written on every call. The animation category and the button
     * colour change only when no result is showing, or the result is interrupt or
     * feature-disabled, and the category has moved since the last redraw. A success, permission or
     * already-optimized result therefore keeps its look while the battery changes.
     */
    private void updateCardState(){
        setStateText(statusText);
        setSubText(subTitle);
        if ((resultCode == RESULT_NONE || resultCode == RESULT_INTERRUPT || resultCode == RESULT_FEATURE_DISABLED) && lastCardState != cardState) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", 1, "FrgSaveCard: status change so setting new state: " + cardState);
            }
            // A pending invite forces category 3 for both the animation and the button colour,
            // whatever the battery level.
            animationView2.setAnimationCategory(2, isApInvite ? 3 : cardState);
            saveButton.setTextColor(ResourceHelper.getColorResource(CardStateMapper.toUiState(isApInvite ? 3 : cardState)));
            lastCardState = cardState;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to battery event 99. startPowerSave() and onPause() remove this subscription,
        // and showResult() and onResume() add it again.
        ApplicationManager.getInstance().addListener(28, this, 99);
        // The pending-invite flag is read once and then cleared, so later creations see false
        // unless something sets the flag again.
        isApInvite = BatterySettingsController.isApInvitePending();
        if (isApInvite) {
            BatterySettingsController.setApInvitePending(false);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "FrgSaveCard: onCreate():isApInvite=" + isApInvite);
        }
        BatteryNotifier.cancelCriticalChargeNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.frg_battery_save_card, container, false);
        titleView = (TextView) fragmentView.findViewById(R.id.tvTitle);
        stateView = (TextView) fragmentView.findViewById(R.id.tvState);
        subTextView = (TextView) fragmentView.findViewById(R.id.tvSubText);
        descriptionView = (TextView) fragmentView.findViewById(R.id.tvDescription);
        saveButton = (Button) fragmentView.findViewById(R.id.btnAction);
        includedLayout = fragmentView.findViewById(R.id.include);
        animationView2 = (CardAnimationView) fragmentView.findViewById(R.id.cvAnimation);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSaveButtonClick();
            }
        });
        animationView2.setAnimationCompletedListener(this, 0L);
        // Forces the category check in updateCardState() to see a change on the first pass after a
        // rebuild, as long as the category isn't -1.
        lastCardState = -1;
        refreshBatteryInfo();
        updateCardState();
        // Reapplies whatever resultCode the fragment already holds, so a result shown before the
        // view was rebuilt appears again.
        refreshState();
        // Drops the reference without cancelling the task, so the next press starts a new run
        // instead of interrupting. Any task still running reaches the fragment only through its
        // weak reference.
        if (null != powerSaveTask) {
            powerSaveTask = null;
        }

        return fragmentView;
    }

    @Override
    public String getScreenName() {
        return "Battery" +
                ResourceHelper.getStringResource(R.string.analytics_battery_saving_card);
    }

    @Override
    public int getCardCount() {
        return 37;
    }

    @Override
    public int hasCriticalCard() {
        return 2;
    }

    /**
     * Checks run in a fixed order. Charge monitoring off gives feature-disabled, and auto-save off
     * gives the permission failure; neither sends analytics. A running task is interrupted. An
     * already active auto-save with nothing more to gain gives already-optimized. Any other press
     * starts a new run.
     */
    private void onSaveButtonClick() {
        if (!BatterySettingsController.isChargeMonitoringEnabled()) {
            resultCode = RESULT_FEATURE_DISABLED;
            refreshState();
        } else if (!BatteryController.isAutoSaveEnabled()) {
            // Show no permission message
            resultCode = RESULT_FAIL_PERM;
            refreshState();
        } else {

            String eventName = "";
            if (powerSaveTask != null) {
                // cancel(false) lets the background work finish but stops onPostExecute, so
                // finishTask() does not set success. showResult() restores the animation and the
                // listener with the current category, and refreshState() then nulls powerSaveTask.
                powerSaveTask.cancel(false);
                showResult(cardState);
                resultCode = RESULT_INTERRUPT;
                refreshState();
                eventName = ResourceHelper.getStringResource(R.string.analytics_battery_interupt_power_save)
                        + ResourceHelper.getStringResource(R.string.analytics_battery_card);
            } else {
                // Both conditions must hold: if auto-saving is not active, a run starts even when
                // canSaveMorePower() is false.
                if (BatterySettingsController.isAutoSavingActive() && !BatteryUIHelper.canSaveMorePower()) {
                    resultCode = RESULT_ALREADY_OPTIMIZED;
                    refreshState();
                    eventName = ResourceHelper.getStringResource(R.string.analytics_battery_no_power_save)
                            + ResourceHelper.getStringResource(R.string.analytics_battery_card);
                } else {
                    // startPowerSave() swaps the button to its stop label and unsubscribes from
                    // battery events before the task starts, so no event can redraw the card
                    // mid-run. The task holds only a weak reference to this fragment.
                    startPowerSave();
                    powerSaveTask = new PowerSaveTask(this);
                    powerSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                    BatterySettingsController.resetPowerSavingStates();
                    BatteryController.updateAutoSaveCounter();

                    eventName = ResourceHelper.getStringResource(R.string.analytics_battery_power_save)
                            + ResourceHelper.getStringResource(R.string.analytics_battery_card);
                }
            }


            // eventName stays blank only if no branch above set it. Interrupt, already-optimized
            // and start each send one trace and one analytics event.
            if (!StringUtils.isBlank(eventName)) {
                LogStub.trace("type_battery", eventName);
                com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent("Battery",
                        "Functionality", eventName, null);
            }
        }
    }

    // Called when start power save task
    private void startPowerSave() {
        if (null != animationView2) {
            animationView2.startAnimation();
        }
        // The button stays visible with the stop label, so a second press reaches the interrupt
        // branch of onSaveButtonClick().
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.btn_power_save_action_stop));
        setStatusText(getString(R.string.msg_battery_power_save_progress));
        setDashboardSummaryVisible(false);
        includedLayout.setVisibility(View.INVISIBLE);
        // With no battery events during the run, the progress text set above is not overwritten.
        ApplicationManager.getInstance().removeListener(28, this, 99);
    }

    // Stops the card animation and listens for battery updates again
    private void showResult(int cardState) {
        if (null != animationView2) {
            // A pending invite forces the stop category to 3, as in updateCardState().
            animationView2.stopAnimation(isApInvite ? 3 : cardState);
        }
        includedLayout.setVisibility(View.VISIBLE);
        ApplicationManager.getInstance().addListener(28, this, 99);
        setDashboardSummaryVisible(true);

    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        // Clearing the task here means the next press starts a new run even if refreshState() was
        // not called. The summary is then shown and notified.
        powerSaveTask = null;
        BatteryNotifier.cancelCriticalChargeNotification();
        setDashboardSummaryVisible(true);
        notifyDashboardSummary();
    }

    @Override
    public void onActionClick() {
        // Opens BaseActionBarActivity with the fully qualified class name of
        // PowerSaveSettingsFragment in the EXTRA_FRAGMENT_NAME extra.
        Intent settingsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", PowerSaveSettingsFragment.class.getName());
        getActivity().startActivity(settingsIntent);
    }

    private void refreshState() {
        // Only the six known codes are handled; any other value changes no view but still clears
        // the task and notifies the summary below.
        switch (resultCode) {
            // RESULT_NONE returns early, so unlike the other cases it leaves powerSaveTask as is
            // and skips notifyDashboardSummary(). With an invite pending, the sender-name message
            // is used when a throttle profile name is set, and the plain invite message otherwise.
            case RESULT_NONE:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.btn_power_save_action));
                String savingMessage = getString(R.string.battery_lbl_extend_battery_by);
                if (isApInvite) {
                    final String throttleProfileName = BatterySettingsController.getThrottleProfileName();
                    savingMessage = StringUtils.isBlank(throttleProfileName)
                            ? getString(R.string.lbl_invite_msg)
                            : getString(R.string.lbl_invite_msg_sender_name, throttleProfileName);
                }
                setStatusText(savingMessage);
                return;
            case RESULT_INTERRUPT:
                setStatusText(getString(R.string.msg_battery_power_save_interrupted));
                saveButton.setVisibility(View.INVISIBLE);
                break;
            case RESULT_SUCCESS:
                setStatusText(getString(R.string.msg_battery_power_save_action_result_text));
                saveButton.setVisibility(View.INVISIBLE);
                // Success uses category 2, or 3 with an invite pending.
                animationView2.setAnimationCategory(2, isApInvite ? 3 : 2);
                break;
            case RESULT_FAIL_PERM:
                setStatusText(getString(R.string.msg_save_action_result_fail_perm));
                saveButton.setVisibility(View.INVISIBLE);
                animationView2.setAnimationCategory(2, 3);
                break;
            case RESULT_ALREADY_OPTIMIZED:
                // Plays start and stop back to back with category 2, without any task running, so
                // the card shows the finished look at once.
                animationView2.startAnimation();
                animationView2.stopAnimation(2);
                setStatusText(getString(R.string.msg_battery_already_saved_power));
                saveButton.setVisibility(View.INVISIBLE);
                break;
            case RESULT_FEATURE_DISABLED:
                setStatusText(getString(R.string.msg_feature_disabled));
                saveButton.setVisibility(View.INVISIBLE);
                break;
        }
        // Runs for every code except RESULT_NONE, so after an interrupt, a failure or a success
        // the next press can start a fresh run.
        powerSaveTask = null;
        notifyDashboardSummary();
    }

    private void setTitleText(String text) {
        // Null text becomes an empty string, and the call does nothing once the view is gone, so
        // these setters are harmless after onDestroyView().
        if (text == null) {
            text = "";
        }
        if (null != titleView) {
            titleView.setText(text);
        }
    }

    private void setStateText(String text) {
        if (text == null) {
            text = "";
        }
        if (null != stateView) {
            stateView.setText(text);
        }
    }

    private void setSubText(String text) {
        if (text == null) {
            text = "";
        }
        if (null != subTextView) {
            subTextView.setText(text);
        }
    }

    private void setStatusText(String msg) {
        descriptionView.setText(msg);
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the fragment does not keep a destroyed layout.
        super.onDestroyView();
        descriptionView = null;
        titleView = null;
        stateView = null;
        subTextView = null;
        saveButton = null;
        includedLayout = null;
        // The animation view's public bitmap and listener fields are cleared before the view
        // itself is dropped.
        animationView2.currentBitmap = null;
        animationView2.listener = null;
        animationView2 = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here, not in onCreateView(), and setTitleText() ignores a missing view.
        setTitleText(getString(R.string.battery_lbl_title_line_1));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Battery events stop while paused, and onResume() subscribes again. Cancelling the task
        // means its onPostExecute, and so the success path, does not run for this run, and the
        // cleared reference lets the next press start a new run.
        ApplicationManager.getInstance().removeListener(28, this, 99);
        if (powerSaveTask != null) {
            powerSaveTask.cancel(false);
            powerSaveTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Battery updates resume when the screen returns; removing first avoids a double
        // registration after onCreate().
        ApplicationManager.getInstance().removeListener(28, this, 99);
        ApplicationManager.getInstance().addListener(28, this, 99);
    }


    /**
     * Static nested class with a weak reference, so a run in progress does not keep a destroyed
     * fragment alive.
     */
    private static class PowerSaveTask extends PowerSavingTask {

        private final WeakReference<BatterySaveCardFragment> fragmentRef;

        PowerSaveTask(BatterySaveCardFragment saveCardFrag) {
            super();
            fragmentRef = new WeakReference<>(saveCardFrag);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The raw result is cast to Void and passed to finishTask().
            finishTask((Void) result);
        }

        @Override
        protected void finishTask(Void result) {
            super.finishTask(result);
            // When the fragment has been collected, the parent's finishTask() still runs but the
            // card is left alone. Otherwise success is recorded first, then the animation is
            // stopped with category 2 and the listener restored, and refreshState() shows the
            // success text.
            if (fragmentRef.get() != null) {
                fragmentRef.get().resultCode = RESULT_SUCCESS;
                fragmentRef.get().showResult(2);
                fragmentRef.get().refreshState();
            }
        }


    }


    /**
     * Settings screen of the saving mode: what power saving switches off and the limits it sets.
     */
    public static class SavingModeConfigFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, SettingsListAdapter.OnItemClickListener {
        private final int DEFAULT_SCREEN_TIMEOUT = 60 * 1000;
        private final int UPDATE_INTERVAL = 1000;
        /**
         * Static, so it is shared by every instance. It is false while a finger is on the
         * brightness slider and true once a drag ends; onPause() reads it to decide whether to
         * report the brightness change.
         */
        private static boolean sliderIdle = false;
        private BatterySettingsAdapter settingsAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The adapter is built in onCreate(), so it already holds its items when
            // onCreateView() attaches it to the list.
            settingsAdapter = new BatterySettingsAdapter();
            settingsAdapter.setOnItemClickListener(this);
            setupSettings();
        }

        private void setupSettings() {
            // The stored limit is shown as slider progress minus 10. With the default of 20 the
            // slider shows 10, and onStopTrackingTouch() adds the 10 back when it saves.
            final int brightnessLimit = EncryptedPrefs.getInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);
            settingsAdapter.addItem(new BrightnessItem(1, getString(BatteryResources.Strings.lbl_brightness_level), getString(BatteryResources.Strings.lbl_battery_brightness_config_subheading), brightnessLimit-10));
            settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(3, getString(BatteryResources.Strings.lbl_wifi_battery), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", false)));
            settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(4, getString(BatteryResources.Strings.lbl_sync), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", false)));
            settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(5, getString(BatteryResources.Strings.lbl_bluetooth), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", false)));
            // The mobile data switch, id 6, is listed only below Lollipop (API 21).
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(6, getString(BatteryResources.Strings.lbl_mobile_data), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", false)));

            // Spinner row with id 7. Its starting index comes from timeoutIndex(), and this
            // fragment gets its selections through onItemSelected().
            final SettingsListAdapter.SingleTextSpinnerItem screenTimeout = new SettingsListAdapter.SingleTextSpinnerItem(7, getString(BatteryResources.Strings.lbl_screen_timeout), getResources().getStringArray(BatteryResources.BatteryArrays.screen_timeout_array), timeoutIndex(), this, true);
            settingsAdapter.addItem(screenTimeout);
        }

        /**
         * Converts the stored screen timeout into an index of the screen timeout array
         *
         * @return Index of timeoutMs
         */
        private int timeoutIndex() {
            // Reverses the mapping in onItemSelected(): a stored 60000 ms gives index 3. A value
            // that matches no case, such as the 10000 ms written for position 0, gives index 0, so
            // that value maps back to position 0.
            int index = 0;

            //convert the user's value into an index of the screen_timeout_array
            final int timeoutMs = EncryptedPrefs.getInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30 * 1000);
            switch (timeoutMs) {
                case 15 * 1000:
                    index = 1;
                    break;
                case 30 * 1000:
                    index = 2;
                    break;
                case 60 * 1000:
                    index = 3;
                    break;
                case 120 * 1000:
                    index = 4;
                    break;
                case 300 * 1000:
                    index = 5;
                    break;
                case 600 * 1000:
                    index = 6;
                    break;
            }
            return index;
        }

        @Override
        public void onPause() {
            super.onPause();

            // Sends a brightness event only if the last slider touch has ended.
            if (sliderIdle) {
                //send analytics event
                final String label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_brightness);
                AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", label, null);
            }
        }

        @Override
        public String getScreenName() {
            return "Battery" + ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_config);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View mView = inflater.inflate(BatteryResources.Layouts.frg_battery_saving_mode, container, false);
            RecyclerView mSettingsList = (RecyclerView) mView.findViewById(BatteryResources.Ids.lstBatterySaverItems);
            mSettingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mSettingsList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
            mSettingsList.setAdapter(settingsAdapter);
            String title = ResourceHelper.getStringResource(BatteryResources.Strings.battery_lbl_configure_title);
            ((BaseActionBarActivity) getActivity()).setTitle(title);
            return mView;
        }

        @Override
        public void onItemClick(SettingsListAdapter parent, int position, View view, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder) {
            final int id = item.getId();
            // The brightness row (id 1) and the timeout row (id 7) return here because their own
            // slider and spinner listeners handle them; the switch casts below would not fit those
            // rows.
            if (1 == id || 7 == id) {
                return;
            }

            // Every other row is taken to be a switch. The new state is the opposite of the
            // checkbox's current state, and it is written to both the item model and the checkbox
            // so a rebind shows the same value.
            boolean isChecked = !((SettingsListAdapter.SwitchHolder) holder).checkBox.isChecked();
            ((SettingsListAdapter.SwitchItem) item).checked = isChecked;
            ((SettingsListAdapter.SwitchHolder) holder).checkBox.setChecked(isChecked);

            String analyticsLabel = "";
            final FragmentActivity activity = this.getActivity();
            // Each case stores the new state under its own preference key and picks an analytics
            // label. An unknown id stores nothing and leaves the label blank, so no event is sent.
            switch (id) {
                case 2:
                    EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_VIBRATION", isChecked);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setVibration: " + isChecked);
                    analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_vibrate);
                    break;
                case 3:
                    EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", isChecked);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setWiFi: " + isChecked);
                    analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_wifi);
                    break;
                case 4:
                    EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", isChecked);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setSync: " + isChecked);
                    analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_sync);
                    break;
                case 5:
                    EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", isChecked);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setBluetooth: " + isChecked);
                    analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_bt);
                    break;
                case 6:
                    EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", isChecked);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setMobileData: " + isChecked);
                    analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_mobile_data);
                    break;
                default:
                    break;
            }
            if (!StringUtils.isBlank(analyticsLabel)) {
                //send analytics event
                AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", analyticsLabel, null);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Looks the spinner item up by id 7 and records the position, so the row keeps the
            // choice when it is rebound.
            SettingsListAdapter.SingleTextSpinnerItem item = (SettingsListAdapter.SingleTextSpinnerItem) settingsAdapter.findItemById(7);
            item.selectedPosition = position;
            // Position 0, and any position above 6, falls through to the 10000 ms default;
            // positions 1 to 6 map to 15, 30, 60, 120, 300 and 600 seconds.
            int timeoutMs = 10 * 1000;
            switch (position) {
                case 1:
                    timeoutMs = 15 * 1000;
                    break;
                case 2:
                    timeoutMs = 30 * 1000;
                    break;
                case 3:
                    timeoutMs = 60 * 1000;
                    break;
                case 4:
                    timeoutMs = 120 * 1000;
                    break;
                case 5:
                    timeoutMs = 300 * 1000;
                    break;
                case 6:
                    timeoutMs = 600 * 1000;
                    break;
                default:
                    break;
            }

            // Every selection is stored and reported, even when the position is unchanged.
            EncryptedPrefs.putInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", timeoutMs);
            //send analytics event
            String label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_timeout);
            AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", label, null);
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setScreenTimeout: " + timeoutMs);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }


        public static class BrightnessItem extends SettingsListAdapter.DoubleTextItem {
            /**
             * Slider position for the row, already reduced by 10 from the stored brightness limit.
             */
            public final int progress;

            BrightnessItem(int id, String title, String subtitle, int progress) {
                super(id, title, subtitle);
                this.progress = progress;
            }

            @Override
            public int getViewType() {
                // View type 99 makes BatterySettingsAdapter.createHolder() build a SeekBarHolder
                // for this item.
                return 99;
            }
        }

        private static class SeekBarHolder extends SettingsListAdapter.DoubleTextHolder {
            final SeekBar seekBar;

            SeekBarHolder(View view) {
                super(view);
                seekBar = (SeekBar) view.findViewById(BatteryResources.Ids.sbSeekBar);
            }

            @Override
            public void setEnabledState(boolean enable) {
                super.setEnabledState(enable);
                seekBar.setEnabled(enable);
            }

            @Override
            public void bind(SettingsListAdapter.SettingsItem item, View.OnClickListener onClickListener) {
                super.bind(item, onClickListener);
                // The progress comes from the item as built in setupSettings(); changes made while
                // dragging are saved to preferences, not to the item.
                seekBar.setProgress(((BrightnessItem) item).progress);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        sliderIdle = false;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saves only when the drag ends, adding back the 10 taken off in
                        // setupSettings(): progress 35 stores a limit of 45. The application
                        // context is used because the holder has no activity.
                        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", seekBar.getProgress() + 10);
                        if(LogHelper.enabled){
                            LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: stopTracking: setBrightness: " + (seekBar.getProgress() + 10));
                        }
                        sliderIdle = true;
                    }
                });
            }
        }

        private static class BatterySettingsAdapter extends SettingsListAdapter implements View.OnClickListener {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routes through createHolder() so view type 99 gets the seek bar holder, and
                // every other type goes to the base adapter.
                return createHolder(parent, viewType);
            }

            @Override
            public SettingsViewHolder createHolder(ViewGroup parent, int viewType) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                SettingsViewHolder holder;

                // Only type 99 is handled here; every other view type gets the base adapter's
                // holder.
                switch (viewType) {
                    case 99:
                        holder = new SeekBarHolder(inflater.inflate(BatteryResources.Layouts.list_item_single_text_single_seekbar, parent, false));
                        break;
                    default:
                        holder = super.createHolder(parent, viewType);
                        break;
                }
                return holder;
            }
        }
    }

}
