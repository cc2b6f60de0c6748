/*
 * Runs a dashboard promo card that offers to turn on automatic power saving, with a subtitle
 * describing the battery from its current level and charging state. onCreate registers the card
 * with ApplicationManager for event 99 and onDestroyView unregisters it; each such event re-reads
 * the battery and updates the subtitle on the UI thread. onStart shows the result text with the
 * action hidden when auto saving is already on, and otherwise shows the offer and its button. The
 * action turns the setting on, logs an analytics event, switches to the result text and notifies
 * the dashboard summary.
 */
package com.bratavio.platform.battery.ui.batterysaving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

public class AutoSavePromoCard extends PromoCardFragment implements EventListener{
	
	/**
	 * Battery description shown as the subtitle; refreshAutoSaveState fills it and
	 * refreshPromoText copies it into the view.
	 */
	private String promoText;
	
	public AutoSavePromoCard() {
		promoText = "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationManager.getInstance().addListener
										(28, this, 99);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(BatteryResources.Strings.battery_lbl_title_line_1));
		setActionColor(3);
		// The order matters because refreshPromoText only copies promoText, so the battery must be
		// read first or the subtitle would show stale or empty text.
		refreshAutoSaveState();	
		refreshPromoText();	
	}
	
	@Override
	public void onAnimationCompleted(CardAnimationView cardView) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Decides on every start, so turning the setting on from the settings screen swaps the
		// offer for the result text when the card comes back.
		if (BatterySettingsController.isAutoPowerSavingEnabled()) {
			updatePromoText();
		}else {
			setActionDesc(getString(BatteryResources.Strings.msg_battery_auto_card_action_text));
			setActionText(getString(BatteryResources.Strings.btn_battery_promo_card_action));
		}
	}
	
	@Override
	public int getCardCount() {
		return 38;
	}
	
	@Override
	public int hasCriticalCard() {
		return 2;
	}
	
	@Override
	public String getScreenName() {		
		return "Battery" 
				+ ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_auto_saving_card);
	}
	
	@Override
	public void onActionClick() {
		// The setting is saved before the text update and the dashboard notification, so both see
		// the enabled state.
		BatterySettingsController.setAutoPowerSavingEnabled(true);

		String label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_auto_enabled) +
						ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_card);
		AnalyticsTracker.getInstance().sendEvent("Battery",
				"Setting Changed", label, null);

		updatePromoText();
		notifyDashboardSummary();
	}
	
	@Override
	public void onSummaryClick() {
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", PowerSaveSettingsFragment.class.getName());
        getActivity().startActivity(intent);
	}
	
	private void updatePromoText(){		
		int noOfTimesPS = BatterySettingsController.getNoOfTimesPowerSaved();
		// The count gets a percent sign appended before formatting, so a stored value of 5 is
		// passed to the string as "5%".
		setActionDesc(getString
						(BatteryResources.Strings.msg_battery_promo_card_action_result_conditional, new Object[]{noOfTimesPS+"%"}));
		// Hiding the action stops the setting from being re-enabled from this card once it is on.
		setActionVisible(false);
	}
	
	@Override
	public int onEvent(int nEventId, Object objExtra) {
		switch (nEventId) {
		case 99:
			// Listener callbacks may arrive off the UI thread, so view updates are posted to it,
			// and any failure is logged rather than thrown.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						refreshAutoSaveState();
						refreshPromoText();							

					} catch (Exception e) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("BATTERY", 5, "FrgAutoSavePromoCard: eventNotify(): Exception " + e);
						}
					}
				}
			});
			break;
		default:
			break;
		}
		// Returns 2 for every event id, handled or not.
		return 2;
	}
	
	private void refreshAutoSaveState() {
		int batteryLevel = DeviceInfo.getBatteryLevel(getActivity());
		boolean isCharging = DeviceInfo.isCharging(getActivity());
		promoText = BatteryUIHelper.getBatteryDescription(batteryLevel, isCharging);
	}
	
	private void refreshPromoText() {
		setSubText(promoText);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeListener(28, this, 
									99);
		promoText = null;
	}

}
