/*
 * Card for the plan-aborted state: once its view is created it fills its title, state and
 * description text from plan resources and hides its action, and a tap on its summary opens the
 * ScrDUSettings screen. Animation completion and action clicks do nothing.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class PlanAbortedCard extends PromoCardFragment {
    @Override
    public int hasCriticalCard() {
        return 4;
    }

    @Override
    public int getCardCount() {
        return 90;
    }

    @Override
    public String getScreenName() {
        // The screen name is the fixed prefix joined directly to the card's resource string, with
        // no separator between them.
        return "Network Monitor" + ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_plan_aborted_card);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_settings_scr_title));
        setState(DataPlanUtils.ResourceIds.du_state_plan_aborted_card);
        setActionDesc(DataPlanUtils.ResourceIds.du_sub_text_plan_aborted_card);
        setActionColor(3);
        // The action stays hidden, which fits onActionClick having no behaviour.
        setActionVisible(false);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onSummaryClick() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR", 3, "Config clicked on plan aborted card");
        }
        // Starts the settings activity from the fragment's own context and passes no extras.
        startActivity(new Intent(getContext(), ScrDUSettings.class));
    }
}
