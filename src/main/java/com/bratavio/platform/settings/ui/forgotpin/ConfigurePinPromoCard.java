/*
 * Shows a dashboard promo card that asks the user to configure a PIN. Its action opens the
 * settings screen, and its summary handler opens global settings. Each time the fragment starts,
 * it checks GeneralSettings, and once a password exists the card updates its text, hides the
 * action and closes itself.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class ConfigurePinPromoCard extends PromoCardFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the flag is set before onViewCreated builds the card.
		setAnimate(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(R.string.lbl_configure_pin_heading);
		setActionDesc(R.string.lbl_configure_pin_promo_card_subtext);
		setActionColor(3);
		setActionVisible(true);
		setSummaryVisible(false);
		setActionText(R.string.btn_title_configure_pin_promo_card_action);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Rechecking in onStart means the card also reacts after the user returns from the
		// settings screen opened by onActionClick.
		refreshPromoState();
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}

	@Override
	public String getScreenName() {
		return "General Settings" + ResourceHelper.getStringResource(R.string.analytics_gs_card_configure_pin);
	}

	@Override
	public void onActionClick() {
		// getActivity() is used for both the context and the launch, so the fragment must be
		// attached when the action is tapped.
		getActivity().startActivity(SettingsIntents.createSettingsIntent(getActivity()));
	}

	@Override
	public void onSummaryClick() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SETTINGS", 3, "Config clicked from Configure PIN Promotional card.");
		}

		startActivity(SettingsIntents.createGlobalSettingsIntent());
	}

	@Override
	public int getCardCount() {
		return 83;
	}

	@Override
	public int hasCriticalCard() {
		return 6;
	}

	/**
	 * This method sets the promo card according to current PIN status.
	 *
	 */
	private void refreshPromoState() {
		// Because && short-circuits, handleCorruptedPin(false) runs only when hasPassword() is
		// true, and the card changes only when that call returns false.
		if (GeneralSettings.hasPassword() && !GeneralSettings.handleCorruptedPin(false)) { // PIN is set and not corrupted.

			setActionDesc(R.string.lbl_configure_pin_promo_card_updated_subtext);
			setActionVisible(false);
			// The description and action are updated first, then the card is closed and the
			// dashboard summary is told to refresh.
			closeCard();
			notifyDashboardSummary();
		}
	}
}
