package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Use this instance of the fragment to show promotional card for Security Advisor.
 */
public class SecurityAdviserCard extends PromoCardFragment {

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "SecurityAdvisorCardCreating");
        }
        setTitle(SecurityAdviserResources.Strings.card_title_sa);
        // The state is refreshed in onStart, which always follows this and runs again whenever the
        // card restarts.
        setActionColor(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshState();

    }

    /**
     * see {@link PromoCardFragment#onCardClosed}
     */
    @Override
    public void onCardClosed() {

    }

    /**
     * see {@link PromoCardFragment#onSummaryClick}
     */
    @Override
    public void onSummaryClick() {
        // A summary click opens the Security Adviser screen, while an action click toggles the
        // setting in place.
        Intent settingActivityIntent = new Intent(getActivity(), ScrSecurityAdviser.class);
        getActivity().startActivity(settingActivityIntent);
    }

    /**
     * see {@link PromoCardFragment#hasCriticalCard()}
     */
    @Override
    public int hasCriticalCard() {
        return 0;
    }

    /**
     * see {@link PromoCardFragment#getCardCount}
     */
    @Override
    public int getCardCount() {
        return 9;
    }

    @Override
    public String getScreenName() {
        return "Security Adviser:" + getString(SecurityAdviserResources.Strings.ga_sa_off_card);
    }

    /**
     * see {@link PromoCardFragment#onActionClick}
     */
    @Override
    public void onActionClick() {
        // Stores the opposite of the current off-card flag. refreshState then reads the new value.
        SecurityAdviserSettings
                .onOffCardToggled(!SecurityAdviserSettings.isOffCardActive(), 0);
        refreshState();
        // The label ends with the flag read after the toggle, i.e. the new value, as in "...
        // true".
        AnalyticsTracker.getInstance()
                .sendEvent("Security Adviser",
                        "Setting Changed",
                        getString(SecurityAdviserResources.Strings.ga_sa_off_card) + " : " +
                                getString(SecurityAdviserResources.Strings.ga_subtitle_sa_setting) + " " +
                                SecurityAdviserSettings.isOffCardActive(), null);
        // An active flag after the toggle counts as a completed action, so the card reports to the
        // dashboard and closes.
        if(SecurityAdviserSettings.isOffCardActive()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SECURITY ADVISER", 3, "Action completed on card");
            }
            notifyDashboardSummary();
            closeCard();
        }

    }

    /**
     * Updates the card depending on whether Security Adviser is active.
     */
    private void refreshState() {
        final Boolean isOffCardActive = SecurityAdviserSettings.isOffCardActive();
        // When the flag is active the card closes itself on start, so that state
        // is never left showing.
        if(isOffCardActive) {
            setActionDesc(SecurityAdviserResources.Strings.sa_action_text_on);
            setActionVisible(false);
            notifyDashboardSummary();
            closeCard();
        } else {
            setActionDesc(SecurityAdviserResources.Strings.sa_action_text_off);
            setActionText(SecurityAdviserResources.Strings.sa_button);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

}
