/*
 * Shows a dashboard card that prompts the user to turn on call blocking and changes to a completed
 * state once that feature is on. onCreateView inflates the layout, keeps the title, description,
 * button and action row, and routes button clicks to onClick. onViewCreated sets the starting
 * color level. Each onResume checks ApplicationManager.canApply(5) and, when it passes, rewrites
 * the texts, hides the controls and closes the card. The button and the card action both open the
 * call block settings screen, and returning from it brings the fragment back through onResume,
 * where the check runs again.
 */
package com.bratavio.platform.callblockui.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.views.CardAnimationView;

public class BlockNumberCardFragment extends BasePromoCard implements View.OnClickListener {

    private Button activateButton;
    private TextView actionDescView;
    private TextView titleView;
    private LinearLayout actionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "onCreateView()");

        View rootView = inflater.inflate(CallBlockR.LayoutRes.card_frg_block_number,
                container, false);

        // These four views are found once here, and onResume reads all of them without null
        // checks, so it relies on onCreateView having run first.
        activateButton = (Button) rootView.findViewById(CallBlockR.IdRes.btnActivateCall);
        actionDescView = (TextView) rootView.findViewById(CallBlockR.IdRes.tvActionDesc);
        titleView = (TextView) rootView.findViewById(CallBlockR.IdRes.tvTitle);
        activateButton.setOnClickListener(this);
        actionLayout = (LinearLayout) rootView.findViewById(CallBlockR.IdRes.rlbtnAction);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card starts at color level 3 until onResume sees the feature enabled.
        setColorLevel(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the check fails the card is left as it was built, at color level 3 with its button
        // visible; only a log line is written.
        if (ApplicationManager.getInstance().canApply(5)) {
            notifyDashboardSummary();
            titleView.setText(getString(CallBlockR.StringRes.lbl_activate_call_block_complete));
            actionDescView.setText(getString(CallBlockR.StringRes.desc_activate_call_block_success));
            // INVISIBLE rather than GONE keeps the space of the button and action row, so the
            // card's height does not change when they disappear.
            activateButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
            // closeCard runs last, after the completion texts are set and the controls hidden.
            closeCard();
        } else {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER", 3, "Feature is not running.");
        }
    }

    @Override
    public int getCardCount() {
        return 87;
    }

    @Override
    public void onActionClick() {
        // The base class handles the click first; after that this opens the same settings intent
        // as the button, but without notifying the dashboard summary.
        super.onActionClick();
        Intent intent = CallBlockCard.callBlockSettingsIntent();
        startActivity(intent);
    }

    @Override
    public int hasCriticalCard() {
        return 5;
    }

    @Override
    public String getScreenName() {
        return "Block Numbers: Card Block Number";
    }

    @Override
    public void onAnimationCompleted(CardAnimationView sender) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "Card Animation Completed");
    }

    @Override
    public void onClick(View v) {
        Intent intent = CallBlockCard.callBlockSettingsIntent();
        startActivity(intent);
        // The summary is notified when settings open, before the feature is confirmed enabled.
        // onResume notifies again once it is.
        notifyDashboardSummary();
    }
}
