/*
 * Shows a dashboard promo card about premium status and sends its buttons to licence, help and
 * subscription screens. onCreateView binds the card views. onStart calls refreshState, which picks
 * one of three layouts from the premium flag, the days left until the trial ends and whether a
 * subscription is active. The setters that refreshState calls share the action button and its row,
 * so the order of those calls decides what stays visible. The extend button has a click listener
 * only while it is shown, and onDestroyView clears every view field.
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
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class PremiumExpiryFragment extends BasePromoCard implements View.OnClickListener {

    // views
    private ImageView closeButton, summaryImage;
    private CardView cardView;
    private TextView titleView,stateView;
    private Button actionButton,extendButton;
    private View separatorView;
    private LinearLayout actionLayout;
    private View rootView;
    private boolean expiryShown = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LicenseResources.Layouts.frg_expiry_premium_card, container, false);
        closeButton = (ImageView)rootView.findViewById(IdResources.ivClose);
        summaryImage = (ImageView)rootView.findViewById(IdResources.ivSummary);
        cardView = (CardView)rootView.findViewById(IdResources.cvCard);
        titleView = (TextView)rootView.findViewById(IdResources.tvTitle);
        stateView = (TextView)rootView.findViewById(IdResources.tvState);
        actionButton = (Button)rootView.findViewById(IdResources.btnAction);
        extendButton = (Button)rootView.findViewById(IdResources.btnExtend);
        separatorView = rootView.findViewById(IdResources.btnSeperator);
        actionLayout = (LinearLayout)rootView.findViewById(IdResources.llBtnAction);
        // The close, summary and action views are wired here; the extend button gets its listener
        // in setPremiumCardVisible.
        closeButton.setOnClickListener(this);
        summaryImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so titleView is already bound when the app name is set as the
        // title.
        setTitleText(ResourceHelper.getStringResource(StringResources.app_name));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The state is rebuilt on every start, so a change in premium status or remaining days
        // appears the next time the card starts.
        refreshState();
        setColorLevel(3);
    }

    private void refreshState() {
        // The branch below runs when isPremium() returns false; when it returns true, the outer
        // else shows the expired message.
        boolean premiumExpired = Boolean.valueOf(ApplicationManager.getInstance().getDeviceSettings().isPremium());
        if (!premiumExpired) {
              int daysRemaining = PremiumNotifier.getInstance().getDaysUntilTrialEnd();
             // Only an exact count of 3 shows the countdown; 2 or 4 days goes to the else branch,
             // which closes the card.
             if (daysRemaining == 3) {
                  setStateText(getString(LicenseResources.StringResources.msg_premium_expires_in_days, daysRemaining));
                  titleView.setVisibility(View.VISIBLE);
                  setActionVisible(true);
                  setSummaryVisible(true);
                  // With an active subscription, the extend button and separator appear and the
                  // action text changes to the premium heading.
                  boolean activated = RegistrationHelper.isSubscriptionActive();
                  setPremiumCardVisible(activated);
              } else {
            	  setStateText(getString(LicenseResources.StringResources.msg_dlg_act_success_expiry, ApplicationManager.getInstance().getLastCheckDate()));
            	  titleView.setVisibility(View.INVISIBLE);
            	  notifyDashboardSummary();
                  closeCard();
                  // setPremiumCardVisible(false) sets non-null action text, which makes the action
                  // button visible again, so setActionVisible(false) has to come after it to hide
                  // the button.
                  setPremiumCardVisible(false);
                  setActionVisible(false);
                  setSummaryVisible(false);
            	  
              }
          } else {
              // The expired layout keeps the action and summary visible but never shows the extend
              // button.
              setStateText(getString(LicenseResources.StringResources.msg_premium_expired));
              titleView.setVisibility(View.VISIBLE);
              setActionVisible(true);
              setPremiumCardVisible(false);
              setSummaryVisible(true);

          }

    }

    /**
     * Switches between two button layouts: extend button plus separator with the heading text, or
     * only the action button with the button text.
     */
    private void setPremiumCardVisible(boolean premium) {
        if (premium) {
            separatorView.setVisibility(View.VISIBLE);
            extendButton.setVisibility(View.VISIBLE);
            extendButton.setOnClickListener(this);
            setActionText(getString(LicenseResources.StringResources.premium_card_head));
        } else {
            separatorView.setVisibility(View.GONE);
            extendButton.setVisibility(View.GONE);
            // With the listener cleared, a hidden extend button cannot reach the subscription path
            // in onClick.
            extendButton.setOnClickListener(null);
            setActionText(getString(LicenseResources.StringResources.premium_card_button));
        }
    }

    @Override
    public int getCardCount() {
        return 72;
    }

    @Override    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public String getScreenName() {
        return "Registration:GoPremium";
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {

    }
    @Override
    public void onClick(View v) {
        // Close and summary clicks match neither id, so this method does nothing with them.
        int id = v.getId();
        if (id == IdResources.btnAction) {
                // A null intent means nothing is started.
                Intent activateLicense = LicenseHelper.createStatusIntent();
                    if(activateLicense != null){
                        startActivity(activateLicense);
                    }
          } else if (id  == IdResources.btnExtend) {
                // Any connectivity status other than 0 shows the no-network dialog in place of
                // this fragment; only status 0 goes on to the subscription screen.
                if (NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(),  1) != 0) {
                    replaceFragment(DialogFactory.createNoNetworkDialog(), null);
                } else {
                    Intent subscriptionIntent = RegistrationHelper.createBaseActivityIntent(getActivity());
                    if(subscriptionIntent != null){
                        startActivity(subscriptionIntent);
                    }
                }
            }
    }
    @Override
    public void onSummaryClick() {

    }
    /**
     * A null title is ignored and the current text is kept.
     */
    public void setTitleText(String headerText) {
        if (headerText != null) {
            titleView.setText(headerText);
        }
    }
    /**
     * Null text leaves the state view untouched; non-null text also makes it visible.
     */
    public void setStateText(String descriptionText) {
        if (descriptionText != null) {
            stateView.setText(descriptionText);
            stateView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Null hides the button and its row with INVISIBLE, so they keep their layout space; any
     * non-null text shows both.
     */
    public void setActionText(String actionText) {
        if (actionText != null) {
            actionButton.setText(actionText);
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE );
        }  else {
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes visibility only and leaves the button text as it is; hiding uses INVISIBLE, as in
     * setActionText.
     */
    public void setActionVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE );
        } else {
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onActionClick() {
        // The help intent is built from the application context, not the activity; a null result
        // starts nothing.
        Intent healthStatusIntent = LicenseHelper.createHelpIntent(ApplicationManager.getAppContext());
        if(healthStatusIntent != null){
            startActivity(healthStatusIntent);
        }
    }
    @Override
    public void onDestroyView() {
        // References are dropped after super so the card does not hold the destroyed hierarchy;
        // every setter above needs onCreateView to have bound the views again before it runs.
        super.onDestroyView();
        rootView = null;
        closeButton = null;
        summaryImage = null;
        cardView = null;
        titleView = null;
        stateView = null;
        actionButton = null;
        extendButton = null;
        separatorView = null;
        actionLayout = null;
    }
}
