/*
 * Shows a dashboard card about license expiry and lets the user renew or extend. onCreateView
 * inflates the layout and binds every view into fields that all later methods rely on. onStart
 * then calls updateCardState, which picks one of five states from the device settings, the
 * subscription flag and the days until expiry, and uses the setters to fill text and toggle
 * buttons. Clicks go through onClick either to the renew screen flow or, after a network check, to
 * the registration activity. onDestroyView drops the view references, so the setters only work
 * between onCreateView and onDestroyView.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.license.PremiumNotifier;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.views.CardAnimationView;

/**
 * The fragment is its own click listener, so every click it registers arrives in onClick and is
 * told apart by view id.
 */
public class RenewCardFragment extends BasePromoCard implements View.OnClickListener {
    private ImageView closeIcon;
    private ImageView summaryIcon;
    private CardView cardView;
    private TextView stateText;
    private TextView subText;
    private TextView actionDescText;
    private Button actionButton;
    private Button extendButton;
    private CardAnimationView animationView;
    private View rootView;
    private TextView titleView;
    private View separator;
    private LinearLayout actionLayout;

    private boolean cardVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating the card layout
        rootView = inflater.inflate(
                LicenseResources.Layouts.frg_card_renew, container, false);

        // Getting references to different views of the card layout
        closeIcon = (ImageView) rootView.findViewById(LicenseResources.IdResources.ivClose);
        summaryIcon = (ImageView) rootView.findViewById(LicenseResources.IdResources.ivSummary);
        cardView = (CardView) rootView.findViewById(LicenseResources.IdResources.cvCard);
        titleView = (TextView) rootView.findViewById(LicenseResources.IdResources.tvTitle);
        stateText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvState);
        subText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvSubText);
        actionDescText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvActionDesc);
        actionButton = (Button) rootView.findViewById(LicenseResources.IdResources.btnAction);

        animationView = (CardAnimationView) rootView.findViewById(LicenseResources.IdResources.cvAnimation);
        // The extend button gets no listener here; it becomes clickable only when
        // setExtendVisible(true) runs from updateCardState.
        extendButton = (Button) rootView.findViewById(LicenseResources.IdResources.btnExtend);
        separator = rootView.findViewById(LicenseResources.IdResources.btnSeperator);
        actionLayout = (LinearLayout) rootView.findViewById(LicenseResources.IdResources.llbtnAction);

        // Set on click listener on close button
        closeIcon.setOnClickListener(this);

        // Set on click listener on summary button
        summaryIcon.setOnClickListener(this);

        // Click listener for ACTION
        actionButton.setOnClickListener(this);

        // Setting animation category
        animationView.setAnimationCategory(hasCriticalCard(), 3);

        // Starting animation
        animationView.setAnimationCompletedListener(this, 0);

        // The view is returned before onStart fills in any text, so the card first appears with
        // the layout's defaults.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here rather than in onCreateView; titleView is already bound because
        // onCreateView always runs first.
        setTitle(getString(LicenseResources.StringResources.app_name));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the card's text and buttons are recomputed each time the
        // fragment comes back into view.
        updateCardState();

        // Setting color according to the priority
        setColorLevel(3);
    }

    /**
     * The branches are tested in order and the first match wins, so an expired trial shows the
     * expired text whatever the day count is. For example, with 12 days left and nothing expired
     * or scheduled, the range branch shows the countdown text with "12". With 1 day left, the
     * single-day message gets "1". With 30 or more days, or with 0 or fewer, the final branch
     * shows the install-date message.
     */
    private void updateCardState() {
        // License settings and subscription type
        final DeviceSettings mSettings = ApplicationManager.getInstance().getDeviceSettings();
        // Read once up front so every branch can use the same value when deciding whether to show
        // the extend button.
        final boolean isSubscription = RegistrationHelper.isSubscriptionActive();

        if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "**** CARD - Renew: " + com.bratavio.platform.license.backend.LicenseBackend2.getInstance().getLicenseStatus() + ":" + mSettings.isTrialExpired() + ":" + PremiumNotifier.getInstance().getDaysUntilExpiry());
        if (mSettings != null && mSettings.isTrialExpired()) {
            // For expired subscription
            setStateText(getString(LicenseResources.StringResources.phone_msg_notif_license_expired_ticker));
            setActionText(getString(LicenseResources.StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isSubscription);
        } else if (mSettings.isScanScheduled()) {
            // Subscription expires today
            setStateText(getString(LicenseResources.StringResources.msg_license_about_to_expire_today));
            setActionText(getString(LicenseResources.StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isSubscription);
            // Every branch except the expired one notifies the dashboard card.
            notifyDashboardCard();
        } else if (PremiumNotifier.getInstance().getDaysUntilExpiry() == 1) {
            // Subscription expires in 1 day
            setStateText(getString(LicenseResources.StringResources.msg_license_about_to_expire_1, "1"));
            setActionText(getString(LicenseResources.StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isSubscription);
            notifyDashboardCard();
        } else if (PremiumNotifier.getInstance().getDaysUntilExpiry() > 1 && PremiumNotifier.getInstance().getDaysUntilExpiry() < 30) {
            // Subscription expires within 30 days
            setStateText(getString(LicenseResources.StringResources.msg_license_about_to_expire, "" + PremiumNotifier.getInstance().getDaysUntilExpiry()));
            // The action button gets the same description string in all four expiry branches; only
            // the state text differs.
            setActionText(getString(LicenseResources.StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isSubscription);
            notifyDashboardCard();
        } else {
            // For every other case i.e. still valid card
            setStateText(getString(LicenseResources.StringResources.msg_dlg_act_success_expiry, ApplicationManager.getInstance().getInstallDate()));
            setExtendVisible(false);
            // INVISIBLE keeps the action row's space in the layout, while the extend button and
            // separator use GONE and collapse.
            setActionVisible(false);
            notifyDashboardCard();
            // Only this last branch also notifies the dashboard summary.
            notifyDashboardSummary();
        }
    }

    /**
     * The separator and extend button are shown or hidden together, so the divider never appears
     * without the button.
     */
    private void setExtendVisible(boolean isSubscription) {

        if (isSubscription) {
            separator.setVisibility(View.VISIBLE);
            extendButton.setVisibility(View.VISIBLE);
            // The listener is attached only when the button is visible and removed when it is
            // hidden, so a hidden extend button cannot reach onClick.
            extendButton.setOnClickListener(this);
        } else {
            separator.setVisibility(View.GONE);
            extendButton.setVisibility(View.GONE);
            extendButton.setOnClickListener(null);
        }
    }

    public void setTitle(String label) {
        // A null label leaves whatever title is already showing.
        if (label != null) titleView.setText(label);
    }

    public void setStateText(String text) {
        // A null text is ignored, so the previous text and visibility stay as they were.
        if (text != null) {
            stateText.setText(text);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message becomes the button's own label. Null hides the button and its row, keeping their
     * space.
     */
    public void setActionText(String message) {
        if (message != null) {
            actionButton.setText(message);
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            // Just hide the button if no button text available
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Same visibility switch as setActionText, but it leaves the button's label untouched.
     */
    public void setActionVisible(boolean show) {
        if (show) {
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSummaryClick() {
        // Do nothing as of now

    }

    /**
     * Only the action and extend ids are handled here. Clicks on the close and summary icons also
     * arrive, but they match neither branch and have no effect in this method.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == LicenseResources.IdResources.btnAction) {
            openRenewScreen();
        } else if (id == LicenseResources.IdResources.btnExtend) {
            // A non-zero status means no usable network
            if (NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(), 1) != 0) {
                // The no-network dialog replaces the current fragment, and the registration
                // activity is not started.
                replaceFragment(DialogFactory.createNoNetworkDialog(), null);
            } else {
                Intent intent = RegistrationHelper.createBaseActivityIntent(getActivity());
                // A null intent means nothing is launched and the click has no visible effect.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Opens help from the card's action and records the click.
     */
    @Override
    public void onActionClick() {
        // Help attached with this action button
        Intent intent = LicenseHelper.createHelpIntent(getActivity());
        if (intent != null) {
            getActivity().startActivity(intent);
        }
        // The analytics event is sent even when no help intent could be built.
        AnalyticsTracker.getInstance().sendEvent("Registration",
                "Card Operations",
                "Renew card config clicked", null);

    }

    /**
     * A stored last card id takes precedence over both fallbacks. If none is stored (-1), the
     * method returns 3 for an expired trial and 2 otherwise. For example, a stored id of 5 returns
     * 5 no matter the trial state.
     */
    @Override
    public int getCardCount() {
        int lastCardId = 0;
        if (PremiumNotifier.getInstance().lastCardId != -1) {
            lastCardId = PremiumNotifier.getInstance().lastCardId;
            if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "**** Returned lastCardId = " + lastCardId);
        } else if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            lastCardId = 3;
            if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "**** Returned expired id");
        } else {
            lastCardId = 2;
            if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "**** Returned near expury id");
        }
        return lastCardId;
    }

    @Override
    public int hasCriticalCard() {
        // The same constant is also passed to setAnimationCategory when the view is created.
        return 6;
    }

    @Override
    public String getScreenName() {
        // Fixed name under which this card is reported as a screen.
        return "Registration:RenewNow";
    }

    /**
     * Builds a fresh screen flow and starts the activity at the flow's first renew screen.
     */
    private void openRenewScreen() {
        // Opening BaseActionBarActivity with the next renew screen
        Intent dashboardLaunchIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        // Tells the launched activity not to show a card.
        dashboardLaunchIntent.putExtra("EXTRA_DONT_SHOW_CARD", true);
        // A fresh flow is reloaded with the renew screens before nextScreen is asked, so the first
        // screen comes from the renew sequence.
        ScreenFlow screenFlow = ScreenFlow.createFresh();
        screenFlow.reloadRenewScreens();
        String fragmentClassName = screenFlow.nextScreen();
        // If the flow yields no screen, no activity starts, but the "Renew from card" event below
        // is still sent.
        if (fragmentClassName != null) {
            dashboardLaunchIntent.putExtra("EXTRA_FRAGMENT_NAME", fragmentClassName);
            // NEW_TASK makes the launched activity start in a new task.
            dashboardLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(dashboardLaunchIntent);
        }

        // Tracking renew from card
        AnalyticsTracker.getInstance().sendEvent("Registration",
                "Functionality",
                "Renew from card", null);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView completedView) {
        // Do nothing as of now

    }

    /**
     * Clears every view reference so the fragment no longer holds the view hierarchy after its
     * view is gone.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        rootView = null;
        closeIcon = null;
        summaryIcon = null;
        cardView = null;
        titleView = null;
        stateText = null;
        subText = null;
        actionDescText = null;
        actionButton = null;

        // The animation view's bitmap and listener are cleared before animationView itself is
        // nulled, because afterwards they can no longer be reached through this fragment.
        animationView.currentBitmap = null;
        animationView.listener = null;
        animationView = null;
        extendButton = null;
        separator = null;
        actionLayout = null;

    }

}
