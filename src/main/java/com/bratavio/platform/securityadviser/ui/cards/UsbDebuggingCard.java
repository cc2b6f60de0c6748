/*
 * A dashboard promo card that reports whether USB debugging (adb) is on and offers a button to
 * open its system setting. onCreateView binds the views, onViewCreated sets the title and color,
 * and each onStart calls updateState. updateState reads SystemUtil.isAdbEnabled. When adb is off,
 * it shows the secure text, hides the button, notifies the dashboard summary and closes the card.
 * When adb is on, it shows the warning text and the action button. Pressing the button runs
 * toggleUsbDebugging, which opens the setting, sends an analytics event and checks the state
 * again.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.IdRes;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.LayoutRes;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.Strings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

public class UsbDebuggingCard extends BasePromoCard implements View.OnClickListener {

    /**
     * All four are set in onCreateView and cleared in onDestroyView. The setters below use them
     * without null checks, so they may run only while the view exists.
     */
    private TextView titleView;
    private TextView stateView;
    private TextView descriptionView;
    private Button actionButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.frg_promotional_card, container, false);

        final ImageView cardClose = (ImageView) view.findViewById(IdRes.ivClose);
        final ImageView drawerSummary = (ImageView) view.findViewById(IdRes.ivSummary);

        titleView = (TextView) view.findViewById(IdRes.tvTitle);
        stateView = (TextView) view.findViewById(IdRes.tvState);
        descriptionView = (TextView) view.findViewById(IdRes.tvActionDesc);
        actionButton = (Button) view.findViewById(IdRes.btnAction);
        final CardAnimationView cardAnimationView = (CardAnimationView) view.findViewById(IdRes.cvAnimation);
        // All three views share this listener, but onClick acts only on btnAction. Taps on the
        // close and summary icons reach it and do nothing there.
        cardClose.setOnClickListener(this);
        drawerSummary.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        cardAnimationView.setAnimationCategory(hasCriticalCard(), 3);
        cardAnimationView.setAnimationCompletedListener(this, 0L);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "UsbDebuggingCardCreating");
        }

        // The state is read in onStart, which always follows this.
        setTitleText(Strings.card_title_sa);
        setColorLevel(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running on every start means that coming back from the settings screen refreshes the
        // card, and closes it if adb was turned off there.
        updateState();
    }

    @Override
    public void onSummaryClick() {
    }

    @Override
    public void onActionClick() {
        Intent intent = new Intent(getActivity(),ScrSecurityAdviser.class);
        getActivity().startActivity(intent);
    }

    @Override
    public int getCardCount() {
        return 61;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    // GA ID
    @Override
    public String getScreenName() {
        return "Security Adviser:"+ getString(Strings.ga_sa_usb_debugging_card);
    }

    private void toggleUsbDebugging() {
        // If no intent is returned, nothing is started, but the analytics event is still sent and
        // the state still rechecked.
        Intent intent = SecurityAdviserSettings.getSettingIntent(1);

        if (intent != null) {
            getActivity().startActivity(intent);
        }

        // Sent on every button press, whether or not the user later changes the setting.
        AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed",getString(Strings.ga_sa_usb_debugging_card)+" "+getString(Strings.ga_subtitle_sa_action_taken), null);

        // This runs right after startActivity, before the user can act on the settings screen, so
        // it sees the old state. onStart reads the state again on return.
        updateState();

        if (!SystemUtil.isAdbEnabled(ApplicationManager.getAppContext())) {
            notifyDashboardSummary();
            closeCard();
        }
    }

    private void updateState() {
        final boolean isUsbDebuggingOn = SystemUtil.isAdbEnabled(ApplicationManager.getAppContext());

        // The button becomes INVISIBLE rather than GONE, so its space in the layout is kept.
        if (!isUsbDebuggingOn) {
            setStateText(Strings.phone_card_sa_usb_debugging_off);
            setDescription(Strings.phone_msg_sa_usb_debugging_info_secure);
            setButtonVisible(false);
            notifyDashboardSummary();
            closeCard();
        } else {
            setStateText(Strings.phone_card_sa_usb_debugging_on);
            setDescription(Strings.phone_msg_sa_usb_debugging_info);
            setButtonText(Strings.phone_button_sa_usb_debugging);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == IdRes.btnAction) {
            toggleUsbDebugging();
        }
    }

    /**
     * -1 means no resource. The title and state setters then leave their view unchanged, while
     * setDescription hides with GONE and setButtonText hides with INVISIBLE.
     */
    private void setTitleText(final int stringResId) {
        if (stringResId != -1) {
            titleView.setText(stringResId);
        }
    }

    private void setStateText(final int stringResId) {
        if (stringResId != -1) {
            stateView.setText(stringResId);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    private void setDescription(final int stringResId) {
        if (stringResId != -1) {
            descriptionView.setText(stringResId);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void setButtonText(final int stringResId) {
        if (stringResId != -1) {
            actionButton.setText(stringResId);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setButtonVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, any setter called before the next onCreateView would throw a
        // NullPointerException.
        titleView = null;
        stateView = null;
        descriptionView = null;
        actionButton = null;
    }

}
