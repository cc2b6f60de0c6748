/*
 * Dashboard promo card for the privacy advisor. Each onStart sets the title and picks the enabled
 * or disabled text from PrivacyAdvisorController. The action click enables the feature, switches
 * to the enabled message, notifies the dashboard summary and sends an analytics event. The summary
 * click opens the settings screen. Both clicks do something only when PrivacyAdvisorUiHelper
 * reports the promo card hidden.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.privacyadvisor.R;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class PrivacyAdvisorCard extends PromoCardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionColor(3);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(ResourceHelper.getStringResource(R.string.lbl_privacy_advisor_heading));

        // Card text is rebuilt from the controller's state each time onStart runs.
        if(PrivacyAdvisorController.isEnabled()){
            showEnabledMessage();
        }else {
            setActionDesc(ResourceHelper.getStringResource(R.string.msg_pa_privacy_adviser_disabled));
            setActionText(ResourceHelper.getStringResource(R.string.btn_pa_card_feature_enable));
        }
    }

    @Override
    public void onActionClick() {
        // When isPromoCardHidden returns false, the click is ignored and the controller state does
        // not change.
        if (PrivacyAdvisorUiHelper.isPromoCardHidden()) {
            PrivacyAdvisorController.setEnabled(true);
            showEnabledMessage();
            // Called after setEnabled, so the dashboard is told about the state that has just been
            // set.
            notifyDashboardSummary();
            // The label is the enabled string followed directly by the card string, with no
            // separator between them.
            String event = ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_enabled) + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_card);
            AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Setting Changed", event, null);
        }
    }

    @Override
    public void onSummaryClick() {
        if (PrivacyAdvisorUiHelper.isPromoCardHidden()) {
            Intent intent = new Intent(getContext(), ScrPrivacyAdvisorSettings.class);
            // SINGLE_TOP reuses the settings screen if it is already on top instead of starting a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public int getCardCount() {
        return 56;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public String getScreenName() {
        // The resource string is appended straight after the fixed prefix, with no separator.
        return "Privacy Adviser" + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_enable_card);
    }

    /**
     * The card takes no action when its animation finishes.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

    /**
     * Shared by onStart and onActionClick so both paths show the same enabled state; hiding the
     * action stops a repeat enable.
     */
    private void showEnabledMessage() {
        setActionDesc(ResourceHelper.getStringResource(R.string.msg_pa_card_enable_info));
        setActionVisible(false);
    }
}
