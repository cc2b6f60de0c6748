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

public class BatterySaveCardFragment extends BasePromoCard implements EventListener {

    /**
     * Result codes drive refreshState(); RESULT_NONE is the idle state and the only one that
     * leaves the action button offering to start.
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
    private String statusText = "";
    private String subTitle = "";
    private int cardState;
    private PowerSavingTask powerSaveTask = null;
    private int lastCardState;
    private boolean isApInvite = false;
    private int resultCode = RESULT_NONE;

    /**
     * Only event 99 is handled, and it is the ID this fragment registers for. The work is posted
     * to the UI thread because it touches views.
     */
    @Override
    public int onEvent2(int eventID, Object param) {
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
        return 2;
    }

    private void refreshBatteryInfo() {
        final boolean isCharging = DeviceInfo.isCharging(getActivity());
        final int batteryLevel = DeviceInfo.getBatteryLevel(getActivity());
        statusText = ResourceHelper.getStringResource(BatteryUIHelper.getBatteryIconRes(batteryLevel, isCharging));
        subTitle = BatteryUIHelper.getBatteryDescription(batteryLevel, isCharging);
        // cardState feeds the animation and button colour in updateCardState(); it is ignored
        // while an invite is pending, which always shows category 3.
        cardState = BatteryUIHelper.getBatteryLevelCategory(batteryLevel);
        // While a pending invite is shown, charging does not push a dashboard summary update.
        if (isCharging && (!isApInvite)) {
            notifyDashboardSummary();
        }

    }

    private void updateCardState(){
        setStateText(statusText);
        setSubText(subTitle);
        // Level changes only restyle the card while no result screen is shown. Success, permission
        // failure and already-optimized keep their own visuals until the card is rebuilt.
        if ((resultCode == RESULT_NONE || resultCode == RESULT_INTERRUPT || resultCode == RESULT_FEATURE_DISABLED) && lastCardState != cardState) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", 1, "FrgSaveCard: status change so setting new state: " + cardState);
            }
            animationView2.setAnimationCategory2(2, isApInvite ? 3 : cardState);
            saveButton.setTextColor(ResourceHelper.getColorResource(CardStateMapper.toUiState(isApInvite ? 3 : cardState)));
            lastCardState = cardState;
        }
    }

    @Override
    public void onCreate4(Bundle savedInstanceState) {
        super.onCreate4(savedInstanceState);
        ApplicationManager.getInstance().register(28, this, 99);
        // The invite flag is consumed once: it is cleared in settings so only this card instance
        // shows the invite message.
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
                onActionClick2();
            }
        });
        animationView2.setAnimationCompletedListener(this, 0L);
        // A fresh view has no animation category yet; -1 forces the first updateCardState() to
        // apply the current level.
        lastCardState = -1;
        refreshBatteryInfo();
        updateCardState();
        refreshState();
        // A new view has no running animation, so any leftover task reference is dropped.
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

    private void onActionClick2() {
        if (!BatterySettingsController.isChargeMonitoringEnabled()) {
            resultCode = RESULT_FEATURE_DISABLED;
            refreshState();
        } else if (!BatteryController.isAutoSaveEnabled()) {
            // Show no permission message
            resultCode = RESULT_FAIL_PERM;
            refreshState();
        } else {

            String eventName = "";
            // A running task turns the button into Stop. cancel(false) does not interrupt the
            // worker, but AsyncTask then skips onPostExecute, so finishTask() never marks success.
            if (powerSaveTask != null) {
                powerSaveTask.cancel(false);
                showResult(cardState);
                // showResult() has already re-registered for battery events, and RESULT_INTERRUPT
                // lets them restyle the card again.
                resultCode = RESULT_INTERRUPT;
                refreshState();
                eventName = ResourceHelper.getStringResource(R.string.analytics_battery_interupt_power_save)
                        + ResourceHelper.getStringResource(R.string.analytics_battery_card);
            } else {
                // Auto saving is active but not yet marked as optimized, so no new task is started
                // and the card shows the already-saved result.
                if (BatterySettingsController.isAutoSavingActive() && !BatteryUIHelper.isAlreadyOptimized()) {
                    resultCode = RESULT_ALREADY_OPTIMIZED;
                    refreshState();
                    eventName = ResourceHelper.getStringResource(R.string.analytics_battery_no_power_save)
                            + ResourceHelper.getStringResource(R.string.analytics_battery_card);
                } else {
                    // startPowerSave() runs first so the animation and Stop label are showing
                    // before the task can finish.
                    startPowerSave();
                    powerSaveTask = new PowerSaveTask(this);
                    powerSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                    BatterySettingsController.resetPowerSavingStates();
                    BatteryController.updateAutoSaveCounter();

                    eventName = ResourceHelper.getStringResource(R.string.analytics_battery_power_save)
                            + ResourceHelper.getStringResource(R.string.analytics_battery_card);
                }
            }


            // Only the three task branches set an event name; the disabled and permission branches
            // never reach this block.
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
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.btn_power_save_action_stop));
        setStatusText(getString(R.string.msg_battery_power_save_progress));
        setDashboardSummaryVisible(false);
        includedLayout.setVisibility(View.INVISIBLE);
        // Battery events are ignored while saving, so level changes cannot restyle the running
        // animation; showResult() registers again.
        ApplicationManager.getInstance().unregister(28, this, 99);
    }

    // Stops the card animation and listens for battery updates again
    private void showResult(int cardState) {
        // This may run after onDestroyView() has cleared the view, so the animation is only
        // stopped while it still exists.
        if (null != animationView2) {
            animationView2.stopAnimation(isApInvite ? 3 : cardState);
        }
        includedLayout.setVisibility(View.VISIBLE);
        ApplicationManager.getInstance().register(28, this, 99);
        setDashboardSummaryVisible(true);

    }

    @Override
    public void onAnimationCompleted2(CardAnimationView view) {
        // The task is treated as finished once its animation ends, so a later click starts a new
        // run instead of interrupting.
        powerSaveTask = null;
        BatteryNotifier.cancelCriticalChargeNotification();
        setDashboardSummaryVisible(true);
        notifyDashboardSummary();
    }

    @Override
    public void onActionClick() {
        Intent settingsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", PowerSaveSettingsFragment.class.getName());
        getActivity().startActivity(settingsIntent);
    }

    /**
     * RESULT_NONE returns early, so it neither clears powerSaveTask nor notifies the dashboard
     * summary. Every other result does both.
     */
    private void refreshState() {
        switch (resultCode) {
            case RESULT_NONE:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.btn_power_save_action));
                String savingMessage = getString(R.string.battery_lbl_extend_battery_by);
                if (isApInvite) {
                    final String throttleProfileName = BatterySettingsController.getThrottleProfileName();
                    // With no blank-free sender name, the generic invite text is used.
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
                // Success uses category 2, or 3 while an invite is pending.
                animationView2.setAnimationCategory2(2, isApInvite ? 3 : 2);
                break;
            case RESULT_FAIL_PERM:
                setStatusText(getString(R.string.msg_save_action_result_fail_perm));
                saveButton.setVisibility(View.INVISIBLE);
                animationView2.setAnimationCategory2(2, 3);
                break;
            case RESULT_ALREADY_OPTIMIZED:
                // Starting and then stopping at once jumps the animation straight to its category
                // 2 end frame.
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
        powerSaveTask = null;
        notifyDashboardSummary();
    }

    /**
     * Title, state and sub text treat null as empty and do nothing once the view is destroyed.
     * setStatusText() has neither check.
     */
    private void setTitleText(String text) {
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
        super.onDestroyView();
        descriptionView = null;
        titleView = null;
        stateView = null;
        subTextView = null;
        saveButton = null;
        includedLayout = null;
        // The bitmap and listener are cleared so the animation view no longer holds this fragment
        // or its image.
        animationView2.currentBitmap = null;
        animationView2.listener = null;
        animationView2 = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getString(R.string.battery_lbl_title_line_1));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops battery updates and drops the task. Because AsyncTask skips
        // onPostExecute after cancel, no success result is applied to this fragment.
        ApplicationManager.getInstance().unregister(28, this, 99);
        if (powerSaveTask != null) {
            powerSaveTask.cancel(false);
            powerSaveTask = null;
        }
    }


    /**
     * The task is static and holds only a weak reference, so a running task does not keep a
     * destroyed fragment in memory.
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
            // Results pass through finishTask(), so the superclass handling always runs before the
            // card is updated.
            finishTask((Void) result);
        }

        @Override
        protected void finishTask(Void result) {
            super.finishTask(result);
            // If the fragment has been collected, only the superclass completion runs.
            if (fragmentRef.get() != null) {
                fragmentRef.get().resultCode = RESULT_SUCCESS;
                // The success result always shows category 2, whatever the current battery level.
                fragmentRef.get().showResult(2);
                fragmentRef.get().refreshState();
            }
        }


    }


}
