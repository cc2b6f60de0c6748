/*
 * Reports Wi-Fi security to the security adviser. Wi-Fi turning off counts as secure, and a
 * connected Wi-Fi network is judged by isCurrentNetworkConfigured. Only when canApply(21) holds,
 * reportWifiSecurity posts a result with id 3 and the flag as event 10, then the dashboard menu
 * item as event 39. It then queues main-looper work that either cancels the open-Wi-Fi
 * notification or reads the SSID into the shared ssid field and shows a notification for it.
 */
package com.bratavio.platform.securityadviser.receivers;

import com.bratavio.lib.logging.LogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.ui.ActivityResult;

/**
 * This receiver listens to intents related to changes in wifi state of the
 * device.
 *
 */
public class WifiStateReceiver extends BroadcastReceiver {

	/**
	 * Written only by the runnable posted for an insecure report, so it holds the SSID read most
	 * recently.
	 */
	private String ssid = new String();

	/**
	 * This placeholder SSID is never shown in a notification.
	 */
	private final String unknownSsid = "<unknown ssid>";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// If Wifi is turned OFF, update Card with secure state
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					-1);

			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				reportWifiSecurity(true);
				break;

			default:
				break;
			}
		}

		// Checked separately from the block above, and calls equals on action, so action must be
		// non-null here.
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			int networkType = networkInfo.getType();
			boolean isConnected = networkInfo.isConnected();

			// Disconnections and non-Wi-Fi types are ignored; a connected Wi-Fi network counts as
			// secure only when isCurrentNetworkConfigured returns true.
			if (ConnectivityManager.TYPE_WIFI == networkType && isConnected) {
				reportWifiSecurity(SystemUtil.WifiUtil
						.isCurrentNetworkConfigured(ApplicationManager.getAppContext()));

			}
		}

	}

	private void reportWifiSecurity(boolean isSecure) {

		// When this check fails, neither event is posted and no notification changes.
		if (ApplicationManager.getInstance().canApply(21)) {

			ActivityResult result = new ActivityResult(6,
					null);
			Bundle bidlists = new Bundle();
			bidlists.putInt("id", 3);
			bidlists.putBoolean("isSecure", isSecure);
			result.setData(bidlists);

			ApplicationManager.getInstance().postEvent(10, result,
					56);

			ApplicationManager.getInstance().postEvent(39,
					SecurityAdviserMenu.getDashboardMenuItem(),
					98);

			if (isSecure) {

				// Notification work is posted to the main looper, so it runs later on the main
				// thread rather than inside this call.
				new Handler(ApplicationManager.getAppContext().getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {
								SecurityAdviserSettings
										.cancelOpenWifiNotification();

							}
						});

			} else {

				new Handler(ApplicationManager.getAppContext().getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {
								ssid = SystemUtil.WifiUtil
										.getWifiSsid(ApplicationManager.getAppContext());
								if (LogHelper.enabled) {
									LogHelper.logMessage("SECURITY ADVISER", 1,
											"WiFi state receiver SSID : " + ssid);
								}

								// A null SSID or the placeholder suppresses the notification, but
								// the events above have already been posted.
								if (ssid != null
										&& !unknownSsid.equals(ssid)) {

									SecurityAdviserSettings
											.showOpenWifiNotification(ssid);
								}
							}
						});

			}
		}

	}
}
