/*
 * Builds the privacy advisor dashboard card, choosing its priority and text from whether the
 * advisor is enabled and how many high-risk apps it counts, and points the card at the advisor
 * settings screen.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.privacyadvisor.PrivacyTypes.Strings;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;

public class PrivacyAdvisorCard {

    public static Object createPrivacyCard() {
        int priority = 0;
        int descId = -1;
        int disabledDescId = -1;
        String[] descArgs = null;
        // Enabled with 4 high-risk apps gives priority 0 and the risk text with argument "4";
        // enabled with none gives priority 2; disabled gives priority 3 and sets only the disabled
        // description.
        if(PrivacyAdvisorController.isEnabled()) {
            int count = PrivacyAdvisorController.getHighRiskCount();
            if(count > 0) {
                priority = 0;
                descId = Strings.lbl_pa_menu_risk_apps;
                descArgs = new String[] { "" + count };
            } else {
                priority = 2;
                descId = Strings.lbl_pa_menu_no_risk;
            }
        } else {
            priority = 3;
            disabledDescId = Strings.lbl_pa_menu_not_configured;
        }

        Intent intent = privacySettingsIntent();
        // Whichever of descId and disabledDescId was not set is passed as -1; the two go in
        // separate argument positions.
        return PrivacyTypes.newCard(9, Strings.lbl_privacy_advisor_heading,
                priority, disabledDescId, descId , descArgs ,intent, false);
    }

    /**
     * NEW_TASK is needed because the intent is built on the application context.
     */
    public static Intent privacySettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getAppContext(),ScrPrivacyAdvisorSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

}
