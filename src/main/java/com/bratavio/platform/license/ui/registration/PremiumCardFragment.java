/*
 * Dashboard promo card that either invites the user to buy premium or, for premium users, shows
 * the validity and then collapses. onCreateView inflates the layout and caches its views. Each
 * onStart reads the premium flag from the device settings and rebuilds the card in
 * updateCardState. The action button and onActionClick both open the screen built by
 * LicenseHelper.createStatusIntent. onDestroyView clears the cached views, so the setters that use
 * them work only between onCreateView and onDestroyView.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class PremiumCardFragment extends BasePromoCard implements View.OnClickListener {

    /**
     * Clicks on this button are routed to onClick, because this fragment is set as its listener.
     */
    private Button actionButton;

    private TextView stateText;
    private View rootView;
    private TextView titleText;
    private TextView backupActionText;
    /**
     * Feature lines that are filled for non-premium users and hidden for premium ones.
     */
    private TextView atActionText, vaultActionText, appAccessActionText;

    public PremiumCardFragment() 
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) 
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LicenseResources.Layouts.frg_premium_card, container,
                false);
        titleText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvTitle);
        stateText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvState);
        backupActionText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvActionBkp);
        atActionText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvActionAT);
        vaultActionText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvActionVault);
        appAccessActionText = (TextView) rootView.findViewById(LicenseResources.IdResources.tvActionAppAccess);
        actionButton = (Button) rootView.findViewById(LicenseResources.IdResources.btnAction);
        actionButton.setOnClickListener(this);
        return rootView;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView, after the base class has handled the view;
        // setTitle writes to titleText, which must already exist.
        setTitle(ResourceHelper.getStringResource(StringResources.premium_card_head));
	}

    @Override
    public void onStart()
    {
        super.onStart();

        // Refreshed on every start, so a purchase made on another screen shows when the card
        // becomes visible again.
        updateCardState();
        setColorLevel(3);

    }

    private void updateCardState() {
        ApplicationManager manager = ApplicationManager.getInstance();
        boolean isPremium = manager.getDeviceSettings().isPremium();

        if(isPremium) {
            // The last check date is formatted into the validity message.
            setStateMessage(getString(StringResources.msg_premium_valid_till,
                    manager.getLastCheckDate()));
            // INVISIBLE keeps the lines' layout space while hiding them; unlike setActionText's
            // GONE, nothing collapses.
            backupActionText.setVisibility(View.INVISIBLE);
            atActionText.setVisibility(View.INVISIBLE);
            vaultActionText.setVisibility(View.INVISIBLE);
            appAccessActionText.setVisibility(View.INVISIBLE);
            setButtonVisible(false);
            // The premium path also notifies the dashboard summary, closes the card and hides its
            // summary.
            notifyDashboardSummary();
            closeCard();
            setSummaryVisible(false);
        }
        else {
            setStateMessage(getString(LicenseResources.StringResources.premium_card_title));
            
                // Each line goes through setActionText, so a null string from ResourceHelper hides
                // that line with GONE instead of showing empty text.
                setActionText(backupActionText,
                        ResourceHelper.getStringResource(StringResources.premium_card_action_text_bkp));

            
                setActionText(atActionText,
                        ResourceHelper.getStringResource(StringResources.premium_card_action_text_adv_at));
            
            
                setActionText(vaultActionText,
                        ResourceHelper.getStringResource(StringResources.premium_card_action_text_vault));
             
            
                setActionText(appAccessActionText,
                        ResourceHelper.getStringResource(StringResources.premium_card_action_text_app_access));
          

            setSummaryVisible(true);
            setButtonText(getString(LicenseResources.StringResources.premium_card_button));

        }
    }

    public void setTitle(String title)
    {
        // A null title is ignored and the previous text stays.
        if (title != null) {
            titleText.setText(title);
        }
    }

    public void setStateMessage(String message)
    {
        // A null message leaves both the current text and the visibility unchanged.
        if (message != null) {
            stateText.setText(message);
            stateText.setVisibility(View.VISIBLE);
        }
    }
    public void setActionText(TextView actionText, String message)
    {
        if (actionText != null) {
            if (message != null) {
                actionText.setText(message);
                actionText.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the line from the layout, so the remaining lines close up.
                actionText.setVisibility(View.GONE);
            }
        }
    }

    public void setButtonText(String text)
    {
        // A null text hides the button but keeps its space, because INVISIBLE is used rather than
        // GONE.
        if (text != null) {
            actionButton.setText(text);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setButtonVisible(boolean visible)
    {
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
    public void onClick(View view) {
        int id = view.getId();
        // Only the action button is handled; it opens the purchase screen, then records an
        // analytics event.
        if (id == LicenseResources.IdResources.btnAction) {
            openPremiumPurchase();
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", "premium from card", null);
        }
    }

    @Override
    public int getCardCount() 
    {
        return 71;
    }
    @Override
    public int hasCriticalCard() 
    {
        return 6;
    }

    @Override
    public String getScreenName() 
    {

        return "Registration:GoPremium"; //$NON-NLS-1$
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animView) {
        
    }

    private void openPremiumPurchase() 
    {
        Intent intent = LicenseHelper.createStatusIntent();
        startActivity(intent);
    }

    @Override
    public void  onActionClick()
    {
        // Same destination as the button, but no analytics event is sent from this path.
        openPremiumPurchase();
    }
    
	@Override
	public void onDestroyView() {
		// The view references are dropped with the view, so updateCardState and the setters must
		// not run again until onCreateView re-inflates.
		super.onDestroyView();
		rootView = null;
		titleText = null;
		stateText = null;
		backupActionText = null;
		atActionText = null;
		vaultActionText = null;
		appAccessActionText = null;
		actionButton = null;
	}
}
