/*
 * Turns Bluetooth adapter state changes into security-adviser updates. On "on" or "off" it builds
 * an ActivityResult whose bundle holds id 4 and an isSecure flag, posts it as event 10, and then
 * posts the dashboard menu item as event 39, in that order. Every other state is ignored.
 */
package com.bratavio.platform.securityadviser.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.ui.ActivityResult;

public class BluetoothStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// A missing extra yields BluetoothAdapter.ERROR, which matches neither case and so
			// reaches the default branch, which posts nothing.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR);

			switch (state) {

			case BluetoothAdapter.STATE_ON:
				ActivityResult new_result = new ActivityResult(
						6);

				Bundle bundle_on = new Bundle();
				bundle_on.putInt("id", 4);
				// Bluetooth switched on is reported as not secure.
				bundle_on.putBoolean("isSecure", false);
				new_result.setData(bundle_on);

				ApplicationManager.getInstance().postEvent(10, new_result,
						56);

				ApplicationManager.getInstance().postEvent(
						39,
						SecurityAdviserMenu.getDashboardMenuItem(),
						98);

				break;
			case BluetoothAdapter.STATE_OFF:
				ActivityResult new_result1 = new ActivityResult(
						6);

				Bundle bundle_off = new Bundle();
				bundle_off
						.putInt("id", 4);
				// Bluetooth switched off is reported as secure; apart from this flag, the branch
				// repeats the "on" branch.
				bundle_off.putBoolean("isSecure", true);
				new_result1.setData(bundle_off);

				ApplicationManager.getInstance().postEvent(10, new_result1,
						56);


				ApplicationManager.getInstance().postEvent(
						39,
						SecurityAdviserMenu.getDashboardMenuItem(),
						98);
				break;
			default:
				break;

			}
		}
	}

}
