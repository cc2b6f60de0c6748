/*
 * Runs the dashboard card that shows whether anti-theft protection is on. The card re-reads the
 * enabled flag from AntitheftController each time it refreshes. When protection is on, it hides
 * its action, notifies the dashboard summary and closes itself; otherwise it shows the off texts
 * and a button. Summary and action clicks both open the anti-theft summary screen, and a summary
 * click also sends an analytics event. An OK result for request code 100 opens
 * ScrAntitheftUiActivity flagged as password protected.
 */
package com.bratavio.platform.antitheft.ui.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Antitheft maincard
 */
public class AntitheftCard extends PromoCardFragment {

    /**
     * Card refreshes its state here and again in onStart, so a change made elsewhere shows once
     * the card starts again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(Messages.at_title);
        updateState();
        setActionColor(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateState();
    }

    @Override
    public void onCardClosed() {

    }

    @Override
    public void onSummaryClick() {
        PermissionNames.launchSummaryScreen(getActivity());
        // The event label comes from formatting the summary-click message with the card title
        // string; the last argument is passed as null.
        AnalyticsTracker.getInstance().sendEvent("Anti-theft","Card Operations", getString( Messages.ga_at_event_click_on_card_summary, ResourceHelper.getStringResource(Messages.at_title)),null);
        
    }

    @Override
    public int getCardCount() {
        // Fixed value; it does not change with the anti-theft state.
        return 8;
    }

    @Override
    public int hasCriticalCard() {
        return 0;
    }

    @Override
    public String getScreenName() {
        return "Anti-theft:" + ResourceHelper.getStringResource(Messages.ga_at_antitheft_off_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView v)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // switch for request code for handling the activity result
        switch (requestCode)
        {
            // Only request code 100 with RESULT_OK does anything here; any other code or result
            // only reaches the superclass call above.
            case 100:
                if (Activity.RESULT_OK == resultCode)
                {
                    Intent enterpasswordIntent = new Intent();
                    enterpasswordIntent.setClass(getActivity(), ScrAntitheftUiActivity.class);
                    enterpasswordIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    // Request code 1 is not handled by this switch, so that result only reaches
                    // the superclass.
                    startActivityForResult(enterpasswordIntent,
                            1);
                }
                break;

        }
    }

    @Override
    public void onActionClick() {
        PermissionNames.launchSummaryScreen(getActivity());
    }

    /**
     * Updates card state depending on AntiTheft state.
     */
    private void updateState() {

        // Because this runs at every start, an enabled card closes itself again whenever it
        // starts.
        if (isAntitheftOn()) {
            setState(Messages.antitheft_state_on);
            setActionDesc(Messages.antitheft_action_text_on);
            setActionVisible(false);
            notifyDashboardSummary();
            closeCard();

        } else {
            setState(Messages.antitheft_state_off);
            setActionDesc(Messages.antitheft_action_text_off);
            setActionText(Messages.antitheft_button);
        }
    }

    private boolean isAntitheftOn() {
        // There is no caching, so each refresh sees the current controller state.
        return AntitheftController.isAntitheftEnabled();
    }

}
