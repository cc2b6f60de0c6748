package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Use this instance of the fragment to show promotional card for EncryptionCard.
 */
public class EncryptionCard extends BasePromoCard implements View.OnClickListener {

    /** Card title */
    private TextView titleView;
    /** Card state */
    private TextView stateView;
    /** Description of the action */
    private TextView actionDescription;
    /** Action button */
    private Button actionButton;

    /**
     * Inflates the shared promo card layout and caches its views in fields. The setters below
     * depend on these fields, so they may only run between this call and onDestroyView, which
     * clears them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        final View settingsView = inflater.inflate(SecurityAdviserResources.LayoutRes.frg_promotional_card, container, false);

        final ImageView closeView = (ImageView) settingsView.findViewById(SecurityAdviserResources.IdRes.ivClose);
        final ImageView summaryView = (ImageView) settingsView.findViewById(SecurityAdviserResources.IdRes.ivSummary);
        titleView = (TextView) settingsView.findViewById(SecurityAdviserResources.IdRes.tvTitle);
        stateView = (TextView) settingsView.findViewById(SecurityAdviserResources.IdRes.tvState);
        actionDescription = (TextView) settingsView.findViewById(SecurityAdviserResources.IdRes.tvActionDesc);
        actionButton = (Button) settingsView.findViewById(SecurityAdviserResources.IdRes.btnAction);
        CardAnimationView cvAnimation = (CardAnimationView) settingsView.findViewById(SecurityAdviserResources.IdRes.cvAnimation);
        // Close and summary clicks also reach onClick, but onClick only acts on btnAction.
        closeView.setOnClickListener(this);
        summaryView.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The value from hasCriticalCard() is passed straight in, so changing that override also
        // changes the animation.
        cvAnimation.setAnimationCategory(hasCriticalCard(), 3);
        // This card is the completion listener, and onAnimationCompleted is empty, so finishing
        // the animation has no effect here.
        cvAnimation.setAnimationCompletedListener(this, 0L);
        return settingsView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "EncryptionCardCreating");
        }
        // Title and colour are set once per view. State, description and action are set in
        // onStart instead.
        setTitle(SecurityAdviserResources.Strings.card_title_sa);
        setColorLevel(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The encryption status is read again on every start, so returning from the system
        // settings updates the card. If storage is already encrypted, the card closes.
        updateState();
    }

    @Override
    public void onSummaryClick() {
    }

    /**
     * Opens the Security Adviser screen.
     */
    @Override
    public void onActionClick() {
        Intent settingActivityIntent = new Intent(getActivity(), ScrSecurityAdviser.class);
        getActivity().startActivity(settingActivityIntent);
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public int getCardCount() {
        return 59;
    }

    @Override
    public String getScreenName() {
        return "Security Adviser:" + getString(SecurityAdviserResources.Strings.ga_sa_encryption_card);
    }

    /**
     * Opens the device encryption settings when a secure screen lock is set,
     * otherwise shows a toast asking for a screen lock.
     */
    private void toggleEncryption() {
        // Encryption settings are only opened when the secure setting check passes. Otherwise the
        // user only sees a toast, and no analytics event is sent.
        if(SecurityAdviserSettings.isSettingSecure(0)) {
            AnalyticsTracker.getInstance().sendEvent("Security Adviser",
                    "Setting Changed",
                     getString(SecurityAdviserResources.Strings.ga_sa_encryption_card) + " " + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_action_taken),
                    null);

            // This may be null. In that case nothing is launched, but the state is still
            // refreshed.
            final Intent settingIntent = SecurityAdviserSettings.getSettingIntent(9);
            if(null != settingIntent) {
                getActivity().startActivity(settingIntent);
            }
            updateState();
            // startActivity returns before the settings screen runs, so this check sees the status
            // from before the user acts there. A later onStart picks up any change.
            boolean isEncrypted = SystemUtil.isStorageEncryptionActive(com.bratavio.platform.ApplicationManager.getAppContext());
            if (isEncrypted) {
                notifyDashboardSummary();
                closeCard();
            }
        } else {
            ToastUtils.makeToastById(SecurityAdviserResources.Strings.phone_toast_sa_encryption_screen_lock,
                    0);
        }
    }

    /**
     * Getting called when user clicks on any of the views.
     * @param view on which user has clicked.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == SecurityAdviserResources.IdRes.btnAction) {
            toggleEncryption();
        }
    }

    /**
     * Updates the card depending on whether the storage is encrypted.
     */
    private void updateState() {
        final Boolean isStorageEncrypted = SystemUtil.isStorageEncryptionActive(
                com.bratavio.platform.ApplicationManager.getAppContext());
        // When encrypted, the card hides its action, notifies the dashboard summary and closes
        // itself.
        if(isStorageEncrypted) {
            setState(SecurityAdviserResources.Strings.phone_card_sa_encryption_on);
            setDescription(SecurityAdviserResources.Strings.phone_msg_sa_encryption_info_secure);
            setActionVisible(false);
            notifyDashboardSummary();
            closeCard();
        } else {
            setState(SecurityAdviserResources.Strings.phone_card_sa_encryption_off);
            setDescription(SecurityAdviserResources.Strings.phone_msg_sa_encryption_info);
            setActionText(SecurityAdviserResources.Strings.phone_button_sa_encryption);
        }
    }

    /**
     * Sets card title to the given one.
     * @param title card title.
     */
    private void setTitle(int title) {
        // -1 means no resource, and the current title stays unchanged.
        if (title != -1) {
            titleView.setText(title);
        }
    }

    /**
     * Sets card state to the given one.
     * @param state card state.
     */
    private void setState(int state) {
        // For -1 the previous text and visibility stay as they are. setDescription hides its view
        // in that case instead.
        if (state != -1) {
            stateView.setText(state);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets card description, or hides it for -1.
     * @param description card description
     */
    private void setDescription(int description) {
        if (description != -1) {
            actionDescription.setText(description);
            actionDescription.setVisibility(View.VISIBLE);
        } else {
            actionDescription.setVisibility(View.GONE);
        }
    }

    /**
     *  Sets action text to the given one, or hides the button for -1.
     * @param actionTextId text of the action button.
     */
    private void setActionText(int actionTextId) {
        if (actionTextId != -1) {
            actionButton.setText(actionTextId);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift. The GONE used for
            // the description collapses it.
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  Sets action button to be visible or invisible
     * @param isVisible represents the visibility
     */
    private void setActionVisible(boolean isVisible) {
        if (isVisible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the card holds no destroyed views. Setter calls after this point would hit
        // null fields.
        titleView = null;
        stateView = null;
        actionDescription = null;
        actionButton = null;
    }
}
