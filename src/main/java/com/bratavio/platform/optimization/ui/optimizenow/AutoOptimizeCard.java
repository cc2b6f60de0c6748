/*
 * Shows a dashboard promo card that offers to turn on auto optimize and reports free RAM as a
 * percentage. The card registers with ApplicationManager under 45 from onCreate until onDestroy.
 * Each incoming event is reposted to the main looper, and only event 96 with a RamInfo payload
 * redraws the RAM text, state and action color. Clicking the action saves the setting, switches
 * the card to its enabled look, refreshes the dashboard summary, cancels the auto optimize
 * notification and sends an analytics event. onStart reapplies that look whenever the setting is
 * already on.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import com.bratavio.lib.logging.LogHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

/** Display auto optimize card and update auto optimize setting */
public class AutoOptimizeCard extends PromoCardFragment implements EventListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removeListener call in onDestroy with the same arguments, so events keep
        // arriving across view re-creation but stop once the fragment is destroyed.
        ApplicationManager.getInstance().addListener(45, this, 0);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceHelper.getStringResource(R.string.strings_opt_settings_title));
        setActionText(ResourceHelper.getStringResource(R.string.btn_opt_set_auto_optimize));
        // Seeds the card with a RAM reading taken when the view is built; later readings arrive
        // through event 96 in handleQhEvent.
        showRamState(OptimizationHelper.loadRamInfo(getActivity()));
    }

    /**
     * Event handling checks only isAdded, so the view may already be gone; the getView check then
     * drops the update. With availableRamPercent 42 the format argument becomes "42%".
     */
    private void showRamState(final OptimizationHelper.RamInfo info) {
        if (getView() != null) {
            setSubText(String.format(ResourceHelper.getStringResource(R.string.strings_opt_settings_subtext),
                    info.availableRamPercent + "%"));
            setState(info.ramState);
            setActionColor(info.ramStateLevel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if auto optimize is already set
        if (OptimizationSettings.isAutoOptimizeEnabled(getActivity())) {
            // yes. Update the UI to reflect this state
            showAutoOptimizeEnabled();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the same three arguments as the addListener call in onCreate for the
        // registration to be removed.
        ApplicationManager.getInstance().removeListener(45, this, 0);
    }

    @Override
    public void onActionClick() {
        // Save state to auto optimize true
        OptimizationSettings.setAutoOptimizeEnabled(getActivity(), true);

        // Update the card to show auto optimize is enabled
        showAutoOptimizeEnabled();
        // Sent only after the setting is saved and the card is updated.
        AnalyticsTracker.getInstance().sendEvent("Optimization", "Setting Changed",
                getString(R.string.analytics_opt_auto_optimize_card_action_clicked), null);

    }

    @Override
    public void onSummaryClick() {
        OptimizationUiHelper.getInstance().openSettings(getActivity());
    }

    @Override
    public int getCardCount() {
        return 34;
    }

    @Override
    public int hasCriticalCard() {
        return 1;
    }

    @Override
    public String getScreenName() {
        return "Optimization" + getString(R.string.analytics_opt_auto_optimize_card_screen_name);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        // nothing
    }

    @Override
    public void onCardClosed() {
        // nothing
    }

    /**
     * Hides the action once auto optimize is on; onStart calls this too, so a card shown later
     * starts in the same state.
     */
    private void showAutoOptimizeEnabled() {
        setActionDesc(ResourceHelper.getStringResource(R.string.string_opt_result_card_set_auto_optimize_action_text));
        setActionVisible(false);
        notifyDashboardSummary();
        // Auto optimize selection done, hide auto optimize notification.
        OptimizationUiHelper.getInstance().cancelAutoOptimizeNotification(getActivity());
    }

    /**
     * Logs the event, queues handleQhEvent on the main looper and returns without waiting for it.
     */
    @Override
    public int onEvent(final int qhEvent, final Object eventObject) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "AutoOptimizeCard: Got qhEvent=" + qhEvent);
        }

        // Events may arrive on background threads; process them on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleQhEvent(qhEvent, eventObject);
            }
        });

        // Returns 2 before the posted runnable runs, so the value from handleQhEvent never reaches
        // the caller.
        return 2;
    }

    /**
     * Runs on the main thread, so showRamState can touch views. It returns 3 when the fragment is
     * not added or event 96 lacks a RamInfo, and 2 otherwise.
     */
    private int handleQhEvent(final int event, final Object data) {
        final int eventHandledStatus = 3;

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "AutoOptimizeCard: processing qhEvent = " + event);
        }

        // Skip events for a fragment that is no longer added.
        if (!isAdded()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + event);
            }
            return eventHandledStatus;
        }
        // Only event 96 is acted on; any other event falls through to return 2.
        switch (event) {
        case 96:
            // Ram in use changed, update card
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "AutoOptimizeCard: Got ram state changed event: " + data);
            }
            // instanceof is also false for null, so a null payload takes the else branch and
            // returns 3.
            if (data instanceof OptimizationHelper.RamInfo) {
                showRamState((OptimizationHelper.RamInfo) data);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "AutoOptimizeCard: Failed to cast eventObject into Ram state info");
                }
                return 3;
            }
            return 2;
        default:
            break;
        }
        return 2;

    }

}
