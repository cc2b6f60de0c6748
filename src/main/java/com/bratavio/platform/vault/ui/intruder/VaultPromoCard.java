/*
 * A dashboard promo card that fills in a title, subtext and action button and, when either the
 * action or the summary is tapped, opens settings through an intent from SettingsUtil, adding
 * VaultUtil's intruder bundle when there is one. If no intent can be built, or the launched screen
 * returns RESULT_OK, it opens vault settings through VaultUiHelper, closes the card and notifies
 * the dashboard summary.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.vault.R;
import com.bratavio.platform.vault.ui.VaultUiHelper;
import com.bratavio.platform.views.CardAnimationView;

public class VaultPromoCard extends PromoCardFragment {

	@Override
	public String getScreenName() {
		// The prefix and the localized string are joined with no separator between them.
		return "Vault" + getString(R.string.vault_promotional_card);
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {

	}

	/**
	 * Tasks to be performed after the view is created
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base class sets up its views first, so the setters below have views to act on.
		super.onViewCreated(view, savedInstanceState);
		// Show the promotional content
		setTitle(getString(R.string.lbl_vault_heading));
		setSubText(getString(R.string.lbl_vault_promotional_card_subtext));
		setActionColor(3);
		setActionVisible(true);
		setActionText(getString(R.string.lbl_vault_start_now));
	}

	@Override
	public int getCardCount() {
		return 52;
	}

	@Override
	public int hasCriticalCard() {
		return 5;
	}

	@Override
	public void onActionClick() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("VAULT", Log.DEBUG, "performAction Vault Promotional card");
		}
		// Both tap handlers go through launchVault, so they behave the same.
		launchVault();
	}

	@Override
	public void onSummaryClick() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("VAULT", Log.DEBUG, "Config clicked from Vault Promotional card");
		}
		launchVault();
	}

	private void launchVault() {
		Intent i = SettingsUtil.buildSettingsIntent(getActivity());
		// A null intent sends the card straight to the fallback path instead of starting an
		// activity.
		if (null != i) {
			// if there are any bundles add it
			Bundle bundle = VaultUtil.getIntruderBundle();
			if (null != bundle) {
				i.putExtras(bundle);
			}
			// Request code 0 must match the case in onActivityResult; that is how a successful
			// return reaches showFallback.
			startActivityForResult(i, 0);
		} else {
			showFallback();
		}
	}

	/**
	 * Settings are opened before the card closes, and the dashboard is notified last so its
	 * summary reflects the closed card.
	 */
	private void showFallback() {
		VaultUiHelper.openVaultSettings(getActivity());

		closeCard();

		notifyDashboardSummary();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Results other than RESULT_OK, and other request codes, are ignored.
			switch (resultCode) {
			case Activity.RESULT_OK:
				showFallback();
				break;
			}
			break;
		}
	}

}
