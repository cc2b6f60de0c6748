/*
 * Shows a purchase layout with two clickable rows, one for Google Play and one for a product key,
 * and opens BaseActionBarActivity when either is clicked. The fragment to show travels in the
 * EXTRA_FRAGMENT_NAME extra. The Google row names PremiumPurchaseCheckFragment with a VENDOR_ID
 * argument. The product-key row loads the premium purchase screens into ScreenFlow and takes the
 * next one from there. onAttach sets the host activity's title, so the host must be a
 * BaseActionBarActivity or the cast throws.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.sdk.premium.VendorType;

/**
 * Fragment to choose starting point for premium purchase
 */
public class PremiumPurchaseFragment extends BaseFragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(LicenseResources.Layouts.frg_purchase_with_details, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both rows must exist in the inflated layout; a missing id makes findViewById return null
		// and the listener call fail.
		LinearLayout llGoogle = (LinearLayout) view.findViewById(LicenseResources.IdResources.llGoogle);
		LinearLayout llProductKey = (LinearLayout) view.findViewById(LicenseResources.IdResources.llProductKey);
		llGoogle.setOnClickListener(this);
		llProductKey.setOnClickListener(this);
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// One intent serves both rows; its extras tell BaseActionBarActivity which fragment to show
		// and with what arguments.
		Intent intent = new Intent(ApplicationManager.getAppContext(),
				BaseActionBarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		if (id == LicenseResources.IdResources.llGoogle) {
			if (LogHelper.enabled)
				LogHelper.logMessage("REGISTRATION", 1,
						"premium purchase via google");
			// The vendor goes in as its integer value, inside the bundle stored under
			// EXTRA_FRAGMENT_ARGS. The product-key branch sends no arguments.
			args.putInt("VENDOR_ID", VendorType.GOOGLE_PLAY.getValue());
			intent.putExtra("EXTRA_FRAGMENT_ARGS",
					args);
			intent.putExtra("EXTRA_FRAGMENT_NAME",
					PremiumPurchaseCheckFragment.class.getName());
		} else if (id == LicenseResources.IdResources.llProductKey) {
			if (LogHelper.enabled)
				LogHelper.logMessage("REGISTRATION", 1,
						"premium purchase via product key");
			ScreenFlow screenList = ScreenFlow.getInstance();
			screenList.loadPremiumPurchaseScreens();
			String nextScreene = screenList.nextScreen();
			// If ScreenFlow has no next screen, the activity still starts, but without a fragment
			// name.
			if (nextScreene != null)
				intent.putExtra("EXTRA_FRAGMENT_NAME", nextScreene);
		}
		startActivity(intent);

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		((BaseActionBarActivity) getActivity()).setTitle(LicenseResources.StringResources.lbl_purchase_premium);
	}

}
