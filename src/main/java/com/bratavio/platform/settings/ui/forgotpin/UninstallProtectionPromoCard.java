/*
 * Shows a dashboard promo card that prompts the user to turn on uninstall protection. Tapping the
 * action logs an analytics event, then enables protection through GeneralSettings, or shows a
 * toast if it is already on. From onCreateView until onDestroy the fragment listens on
 * ApplicationManager. When event 56 arrives carrying an ActivityResult with result code 8, it
 * rechecks the setting on the UI thread and closes the card if protection is enabled.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * This class controls the "Uninstall Protection is not turned ON" promo card
 * visible in dashboard.
 */
public class UninstallProtectionPromoCard extends PromoCardFragment implements EventListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the removeListener call in onDestroy using the same arguments (10, this,
		// 0); change both together.
		ApplicationManager.getInstance().addListener(10, this, 0);
		// The listener is added before the view is inflated, so onEvent can fire before
		// onViewCreated has set the card's texts.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the event-10 call from onCreateView so this fragment gets no further onEvent
		// callbacks after destruction.
		ApplicationManager.getInstance().removeListener(10, this, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(getString(R.string.lbl_uninstall_protection_heading));
		setSubText(getString(R.string.lbl_uninstall_protection_promotional_card_subtext));
		setActionColor(3);
		setActionVisible(true);
		setActionText(R.string.btn_title_uninstall_protection_promo_card_action);
	}
	
	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}
	
	@Override
	public String getScreenName() {
		return "General Settings" + getString(R.string.google_analytics_uninstall_protection_promo_card);
	}
	
	@Override
	public void onActionClick() {
		// The event is sent before the state check, so every tap is logged whether or not the
		// setting changes.
		AnalyticsTracker.getInstance().sendEvent("General Settings", "Card Operations",
				ResourceHelper.getStringResource(R.string.gs_analytics_uninstall_protection_promo_card_action), null);
		// Only the off case writes the setting, so a repeated tap never sets it again and shows
		// the toast instead.
		if (!GeneralSettings.isUninstallProtectionEnabled()) {
			GeneralSettings.setUninstallProtection(true);
		} else {
			ToastUtils.makeToastById(R.string.toast_message_uninst_prote_already_enabled, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onSummaryClick() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SETTINGS", 3, "Config clicked from Uninstall Protection Promotional card.");
		}
		
		startActivity(SettingsIntents.createGlobalSettingsIntent());
	}
	
	@Override
	public int getCardCount() {
		return 1;
	}
	
	@Override
	public int hasCriticalCard() {
		return 6;
	}
	
	@Override
	public int onEvent(int eventID, Object object) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SETTINGS", 1, "Uninstall Protection Promotional card::eventNotify():qhEvent: " + eventID);
		}
		// Only event 56 is handled here; every other id, and a 56 that fails the check, falls
		// through to return 3.
		switch (eventID) {
		case 56:
			// Activity result in object
			if ((object != null) && (8 == ((ActivityResult) object).getResultCode())) {
				// onEvent may arrive off the main thread, so the view changes are posted with
				// runOnUiThread; this needs the fragment to still be attached.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshPromoState();
					}
				});
				// 2 is returned only when the refresh was posted.
				return 2;
			}
			break;
		}
		return 3;
	}
	
	/**
	 * This method sets the promo card according to current Settings status.
	 * 
	 */
	private void refreshPromoState() {
		// Nothing changes while protection is off, so the card stays visible with its action
		// shown.
		if (GeneralSettings.isUninstallProtectionEnabled()) {
			
			setSubText(R.string.lbl_uninstall_protection_promotional_card_updated_subtext);
			setActionVisible(false);
			closeCard();
			notifyDashboardSummary();
		}
	}
}
