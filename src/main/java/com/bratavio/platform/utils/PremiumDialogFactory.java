/*
 * Builds the go-premium dialog and the intent that it can launch. createPremiumDialog fills a
 * cancelable BaseDialogFragment with resource strings and wires one PremiumDialogHandler to both
 * buttons. The handler's positive callback may start the intent from getPremiumIntent using the
 * application context.
 */
package com.bratavio.platform.utils;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.resources.AppResources.StringRes;

/**
 * Dialog that allows to go premium.
 */
public class PremiumDialogFactory {

	public static BaseDialogFragment createPremiumDialog() {
		BaseDialogFragment premiumDialog = new BaseDialogFragment();
		premiumDialog.setTitle((CharSequence) ResourceHelper.getStringResource(StringRes.premium_title));
		premiumDialog.setDescription(ResourceHelper
				.getStringResource(StringRes.premium_dialog_description));
		// One handler instance serves both buttons, and each callback dismisses the dialog itself.
		PremiumDialogHandler premiumDialogHandler = new PremiumDialogHandler();
		premiumDialog.setPositiveButton(ResourceHelper
				.getStringResource(StringRes.premium_dialog_btn_go_premium), premiumDialogHandler);
		premiumDialog.setNegativeButton(ResourceHelper
				.getStringResource(StringRes.premium_dialog_btn_cancel), premiumDialogHandler);
		premiumDialog.setCancelable(true);
		return premiumDialog;
	}

	public static Intent getPremiumIntent() {
		// Returns the status intent from LicenseHelper as is, with no extras added here.
		Intent intent = LicenseHelper.createStatusIntent();
		return intent;
	}

	/**
	 * Actions associated with premium dialog buttons
	 */
	public static class PremiumDialogHandler implements BaseDialogFragment.ButtonCallback {

		@Override
		public boolean onPositive(DialogFragment dialog) {
			// Dismisses the dialog before any launch, and every path through this method returns
			// false.
			dialog.dismiss();
			if (!ToastUtils.checkNetworkAvailable()) {
				Intent premiumIntent = getPremiumIntent();
				// The intent is started from the application context, not from the dialog's
				// activity.
				ApplicationManager.getAppContext().startActivity(premiumIntent);
				return false;
			}
			return false;
		}

		@Override
		public boolean onNegative(DialogFragment dialog) {
			dialog.dismiss();
			return false;
		}

	}
}
