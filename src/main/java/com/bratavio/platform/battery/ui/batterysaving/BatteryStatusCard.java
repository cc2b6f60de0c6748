/*
 * Runs a dashboard card that shows a battery status line, a subtitle and a tip, and changes its
 * tip, buttons, animation and some battery settings by battery level category.
 * showUnderstandWhyDialog reads the charge level and charging state, stores the status texts and
 * applies per-category changes only when the category differs from lastState. shareTip then pushes
 * the stored texts to the view, so the two are always called in that order. The default tip comes
 * from the tips database, with a temperature tip as fallback, and the share action builds an app
 * invite.
 */
package com.bratavio.platform.battery.ui.batterysaving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.settings.database.BatteryTip;
import com.bratavio.platform.battery.settings.database.BatteryTipsDbController;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.components.card.InformationalCardFragment;
import com.bratavio.platform.antitheft.util.BatteryCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

/**
 * Dashboard card that shows the current battery status and a tip. It refreshes on start and on
 * event 99, which it receives only between onCreate and onDestroyView.
 */
public class BatteryStatusCard extends InformationalCardFragment implements EventListener{

	private String statusTitle;
	private String statusDescription;

	private String defaultTitle = "";
	private String defaultDescription = "";

	/**
	 * Last category applied while discharging; -1 means none, which forces the next discharging
	 * read to apply its category in full.
	 */
	private int lastState;

	public BatteryStatusCard(){
		statusTitle = "";
		statusDescription = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationManager.getInstance().addListener(28, this, 99);

		// Picks the tip once per creation; with no tip in the database, the built-in temperature
		// tip is used instead.
		BatteryTip nextTip = BatteryTipsDbController.getNextTip();
		if (nextTip != null) {
			defaultTitle = nextTip.getTitle();
			defaultDescription = nextTip.getDescription();
		}else{
			defaultTitle = getString(BatteryResources.Strings.msg_battery_tip_temperature_title);
			defaultDescription = getString(BatteryResources.Strings.msg_battery_tip_temperature_desc);
		}

		lastState = -1;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(ResourceHelper.getStringResource(BatteryResources.Strings.battery_lbl_title_line_1));
		setTipVisible(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resetting here makes every start reapply the category, even if it has not changed since
		// the card was last shown.
		lastState = -1;

		// Failures are only logged, so a battery read error never aborts onStart.
		try {
			showUnderstandWhyDialog();
			// shareTip must follow showUnderstandWhyDialog, since it only displays the texts that
			// call just computed.
			shareTip();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("BATTERY", 5, "FrgStatusCard: onResume(): Exception: " + e);
			}
		}
	}

	@Override
	public String getDialogBody() {
		// The dialog body is the default tip's description, from the database tip or the
		// temperature fallback chosen in onCreate.
		return defaultDescription;
	}

	@Override
	public int getCardCount() {
		return 42;
	}

	@Override
	public int hasCriticalCard() {
		return 2;
	}

	@Override
	public void onConfigClicked() {
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", PowerSaveSettingsFragment.class.getName());
		getActivity().startActivity(intent);
	}

	@Override
	public String getScreenName() {
		return "Battery"
				+ ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_status_card);
	}

	@Override
	public int onEvent(int nEventId, Object objExtra) {
		switch (nEventId) {
		case 99:
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						showUnderstandWhyDialog();
						shareTip();

					} catch (Exception e) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("BATTERY", 5, "FrgStatusCard: eventNotify(): Exception: " + e);
						}
					}
				}
			});
			break;
		default:
			break;
		}

		return 2;
	}

	/**
	 * Despite its name, it shows no dialog; it computes the status texts and sets the tip, button
	 * visibility and animation for the current battery state.
	 */
	private void showUnderstandWhyDialog() {
		boolean isCharging = DeviceInfo.isCharging(getActivity());
		int level = DeviceInfo.getBatteryLevel(getActivity());

		statusTitle = getString(BatteryUIHelper.getBatteryIconRes(level, isCharging));
		statusDescription = BatteryUIHelper.getBatteryDescription(level, isCharging);
		// The category is derived from the level alone, and charging is checked separately below.
		int state = BatteryUIHelper.getBatteryLevelCategory(level);
		if (isCharging) {
			setTip(getString(BatteryResources.Strings.msg_battery_charging_tip));
            setShareVisible(false);
            setUnderstandWhyVisible(false);
			// Clearing lastState while charging means that once the charger is removed, the
			// discharging branch always reapplies its category.
			lastState = -1;
			notifyDashboard();
		} else {
			// The guard makes the settings changes, the animation and the tip run only on a
			// category change, not on every event.
			if (lastState != state) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("BATTERY", 1, "FrgStatusCard: status change so setting new state: " + state);
				}
				setAnimationState(state);
				lastState = state;
				switch (state) {
					case 1:
						// Adaptive mode is enabled only on entering category 1, and screen dimming
						// only on entering category 2; neither is turned off here.
						BatterySettingsController.setAdaptiveModeEnabled(true);
						setTip(defaultTitle);
						setShareVisible(true);
						setUnderstandWhyVisible(true);
						break;

					case 2:
						setTip(defaultTitle);
						setShareVisible(true);
						setUnderstandWhyVisible(true);
						BatterySettingsController.setScreenDimmingEnabled(true);
						break;

					// Any category other than 1 or 2 shows the low battery tip, hides the share
					// and explain buttons and notifies the dashboard.
					default:
						setTip(getString(BatteryResources.Strings.msg_battery_discharging_low_tip));
						setShareVisible(false);
						setUnderstandWhyVisible(false);
						notifyDashboard();
						break;
				}
			}
		}
	}

	private void shareTip() {
            // Shows the values from the latest showUnderstandWhyDialog call; before the first call
            // they are the empty strings set by the constructor.
            setState(statusTitle);
            setSubText(statusDescription);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeListener(28, this, 99);
	}

	@Override
	protected AppInviteInfo prepareShare() {
		AppInviteInfo lib = new AppInviteInfo();
		lib.title = getString(BatteryResources.Strings.lbl_invite_title);
		lib.message = getString(BatteryResources.Strings.lbl_invite_message);
		lib.action = getString(BatteryResources.Strings.btn_invite_action);
		lib.deepLink = BatteryCard.getBatteryDeepLink();
		lib.imageUri = getString(BatteryResources.Strings.uri_invite_img);
		lib.scheme = getString(BatteryResources.Strings.app_invite_scheme);
		lib.host = getString(BatteryResources.Strings.app_invite_host);
		lib.trackingId = AnalyticsTracker.getInstance().getTrackingId();
		HashMap<String, String> params = new HashMap<String, String>();
		DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
		// The sn and spk parameters are added only for protected device settings; otherwise the
		// invite carries an empty parameter map.
		if (settings != null && settings.isProtected()) {
			params.put("sn", settings.getCountryCode());
			params.put("spk", settings.getCarrierName());
		}
		lib.customParams = params;
		return lib;
	}

}
