/*
 * A dashboard promo card that first shows a title, a description and an OK action, then switches
 * to a result state once the action is accepted. Both clicks go through
 * CallBlockController.canShowDialog(): when it is false they only call
 * PermissionUtil.clearState(). When it is true, the action click shows the result, cancels
 * notification 1003 and notifies the dashboard summary, while the summary click opens
 * ScrCbSettings. The resultShown flag lets onStart redraw whichever state the card was last in.
 */
package com.bratavio.platform.callblockui.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.blocker.CallBlockerSdk;

public class InternationalCallBlockCard extends PromoCardFragment {

	private String countryName = "";
	private String networkCountry = "";

	/**
	 * Only showResultCard sets this, and nothing here clears it, so after the first accepted
	 * action every later onStart skips the prompt text.
	 */
	private boolean resultShown;

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);
		this.setActionColor(2);

		// These values fill the placeholder in the prompt description, and showResultCard later
		// joins both of them for the result text.
		this.countryName = CallBlockerSdk.getSdkVersion();
		this.networkCountry = CallBlockerSdk.getSdkBuild();
	}

	@Override
	public void onStart() {

		super.onStart();
		// The result state hides the action button, so rebuilding the prompt here would not make
		// the button visible again.
		if (this.resultShown) {
			this.showResultCard();
		} else {
			this.setTitle(this
					.getString(CallBlockR.StringRes.msg_block_number_international_country_change_title));
			this.setActionDesc(this.getString(
					CallBlockR.StringRes.msg_block_number_international_country_change_desc,
					this.countryName));
			this.setActionText(this.getString(CallBlockR.StringRes.btn_ok));
		}
	}

	@Override
	public void onActionClick() {

		if (!CallBlockController.canShowDialog()) {
			PermissionUtil.clearState();
		} else {
			this.showResultCard();
			// dismiss the international call block notification
			NotificationHelper.cancelNotification(
					ApplicationManager.getAppContext(),
					1003);
			if (LogHelper.enabled) {
				LogHelper
						.logMessage(
								"INTERNATIONAL_CALL_BLOCK",
								3,
								"Removing card as action performed");
			}
			// This runs only after the card has switched to its result state.
			this.notifyDashboardSummary();
		}
	}

	@Override
	public void onSummaryClick() {

		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"INTERNATIONAL_CALL_BLOCK",
							3,
							"Config clicked from Promo card");
		}

		if (!CallBlockController.canShowDialog()) {
			PermissionUtil.clearState();
		} else {
			final Intent setting = new Intent(this.getContext(),
					ScrCbSettings.class);
			// With SINGLE_TOP, a ScrCbSettings already on top of the task is reused instead of a
			// second copy being stacked.
			setting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(setting);
		}
	}

	@Override
	public int getCardCount() {

		return 54;
	}

	@Override
	public int hasCriticalCard() {

		return 5;
	}

	@Override
	public String getScreenName() {

		// The resource string is appended directly, with no separator in between.
		return "Block Numbers"
				+ this.getString(CallBlockR.StringRes.analytics_int_cb_country_chng);
	}

	@Override
	public void onAnimationCompleted(final CardAnimationView anim) {

	}

	private void showResultCard() {

		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"INTERNATIONAL_CALL_BLOCK",
							3,
							"Display Result card");
		}
		this.setActionDesc(this
				.getString(
						CallBlockR.StringRes.msg_block_number_international_country_change_subdesc,
						this.countryName + " & " + this.networkCountry));
		this.setActionVisible(false);
		this.resultShown = true;
	}
}
