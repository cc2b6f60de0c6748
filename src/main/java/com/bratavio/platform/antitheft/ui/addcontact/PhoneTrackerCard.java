/*
 * Runs a dashboard card that asks the user to turn on GPS location. It inflates the shared promo
 * card layout itself and keeps the title, state, description and action button views in fields.
 * Every start checks the GPS provider. When it is enabled, the card hides the button, notifies the
 * dashboard summary and closes; otherwise it shows the off texts and the button. The action button
 * opens the system location settings, and on return the next onStart check picks up the change.
 */
package com.bratavio.platform.antitheft.ui.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.LocationUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings.Ids;
import com.bratavio.platform.antitheft.AntiTheftStrings.Layouts;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

/**
 *
 * Phone Tracker Card class
 */
public class PhoneTrackerCard extends BasePromoCard implements View.OnClickListener {
    /**
     * These are assigned in onCreateView, so the setters below only work after the view exists;
     * calling them earlier hits null views.
     */
    private TextView title;
    private TextView stateText;
    private TextView actionDesc;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(Layouts.frg_promotional_card, container,
                false);

        ImageView closeButton = (ImageView) result.findViewById(Ids.ivClose);
        ImageView summaryButton = (ImageView) result.findViewById(Ids.ivSummary);
        CardView cvCard = (CardView) result.findViewById(Ids.cvCard);
        title = (TextView) result.findViewById(Ids.tvTitle);
        stateText = (TextView) result.findViewById(Ids.tvState);
        TextView subText = (TextView) result.findViewById(Ids.tvSubText);
        actionDesc = (TextView) result.findViewById(Ids.tvActionDesc);
        actionButton = (Button) result.findViewById(Ids.btnAction);
        CardAnimationView animationView = (CardAnimationView) result.findViewById(Ids.cvAnimation);

        // All three views share this listener, and onClick tells them apart by id; only the action
        // button does anything, so close and summary taps have no effect here.
        closeButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The first argument is whatever hasCriticalCard returns, so changing that return value
        // also changes this animation setup.
        animationView.setAnimationCategory(hasCriticalCard(), 3);

        // This card is the completion listener, and its onAnimationCompleted is empty.
        animationView.setAnimationCompletedListener(this, 0L);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is safe to call here because onCreateView, which assigns title, runs before
        // onViewCreated.
        setTitle(Messages.at_title);

    }

    /**
     * State is checked on every onStart rather than once. This lets a return from the location
     * settings screen pick up the new GPS setting.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateState();
        setColorLevel(3);

    }

    /**
     * Updates card state depending on whether location services are on.
     */
    private void updateState() {

        // Only the GPS provider is checked, queried with the application context rather than the
        // fragment's activity.
        if (LocationUtil.isGpsProviderEnabled(
                ApplicationManager.getAppContext())) {
            setStateText(Messages.phone_tracker_state_on);
            setActionDesc(Messages.phone_tracker_action_text_on);
            setActionButtonVisible(false);
            notifyDashboardSummary();
            closeCard();

        } else {

            setStateText(Messages.phone_tracker_state_off);
            setActionDesc(Messages.phone_tracker_action_text_off);

            setActionButtonText(Messages.phone_tracker_button);
        }

    }

    private void setTitle(int resId) {
        // -1 means no resource, and in that case the title is left as it is.
        if (resId != -1) {
            title.setText(resId);
        }
    }

    private void setStateText(int resId) {
        // Unlike setActionDesc, a -1 leaves the state text and its visibility unchanged rather
        // than hiding it.
        if (resId != -1) {
            stateText.setText(resId);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    private void setActionDesc(int resId) {
        if (resId != -1) {
            actionDesc.setText(resId);
            actionDesc.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the description from the layout so it takes no space.
            actionDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Phone Tracker card action text
     */
    private void setActionButtonText(int resId) {
        if (resId != -1) {
            actionButton.setText(resId);
            actionButton.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setActionButtonVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onSummaryClick() {

    }

    @Override
    public void onClick(View v) {

        // A tap on the action button leads to location settings, not to the summary screen that
        // onActionClick opens.
        if (v.getId() == Ids.btnAction) {
            openLocationSettings();
        }
    }

    @Override
    public void onActionClick() {

        // This opens the anti-theft summary screen, unlike the card's own button, which onClick
        // sends to location settings.
        PermissionNames.launchSummaryScreen(getActivity());
    }

    @Override
    public int getCardCount() {
        return 5;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public String getScreenName() {
        return "Anti-theft:"
                + ResourceHelper.getStringResource(Messages.ga_at_phone_tracker_card);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // switch for request code for handling the activity result
        switch (requestCode) {
            // Unlike AntitheftCard, an OK result here starts ScrAntitheftUiActivity with no extras
            // and not for a result.
            case 100:
                if (Activity.RESULT_OK == resultCode) {
                    Intent enterpasswordIntent = new Intent();
                    enterpasswordIntent.setClass(getActivity(),
                            ScrAntitheftUiActivity.class);

                    startActivity(enterpasswordIntent);
                }
                break;

        }
    }

    /**
     * Open location setting screen
     */
    private void openLocationSettings() {
        // Opening the system location source settings screen stops this fragment, so onStart runs
        // again on return and re-checks GPS.
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onAnimationCompleted(CardAnimationView v) {

    }

}
