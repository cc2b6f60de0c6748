/*
 * Shows a titleless dialog that asks the user to turn on blocking of international calls for the
 * country named in the fragment arguments, with an optional ad under it. Clicking the consent row
 * toggles its checkbox and sets the OK button and the do-not-show checkbox to opposite enabled
 * states. OK saves the consent state through CallBlockController, posts a dashboard card event and
 * an analytics event, then dismisses. Cancel only dismisses, and each click on do-not-show saves
 * its state to encrypted preferences. Every dismissal clears CallBlockController.dialogSuppressed
 * and finishes the host activity.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.sdk.ads.AdSizeHolder;
import com.bratavio.sdk.ads.BaseAd;

/**
 * International calls blocking dialog. Displayed to get user consent as well.
 */
public class InternationalCallBlockDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Consent checkbox inside the row layout; its checked state is the value OK saves as the
	 * international blocking setting.
	 */
	private CheckBox selectCheckBox = null;

	/**
	 * Opt-out checkbox whose state is written to encrypted preferences on every click, not when
	 * the dialog closes.
	 */
	private CheckBox doNotShowCheckBox = null;
	private Button okButton;
	
	/**
	 * Filled from the "CALLING_COUNTRY_NAME" argument in onCreate and formatted into the
	 * description text; it keeps its default when no arguments were passed.
	 */
	private String countryName="";
	
	private FrameLayout adContainer;
	private View separator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate and before the dialog itself is built, so the
		// titleless theme applies to it.
		setStyle(STYLE_NO_TITLE,
				CallBlockR.StyleRes.QhTheme_Dialog_CBGlobal);
		super.onCreate(savedInstanceState);
		Bundle activityBundle = getArguments();
		if(activityBundle != null)
		{
			countryName = activityBundle.getString("CALLING_COUNTRY_NAME");
			// The screen view is sent only when arguments exist, and the two strings are joined
			// without a separator.
			AnalyticsTracker.getInstance().sendScreenView("Block Numbers" +
					ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_global_dialog));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(
				CallBlockR.LayoutRes.dlg_frg_international_cb_global,
				container, false);
		// The click listener sits on the whole row rather than the checkbox, so onClick sees the
		// row id layoutSelectCall and toggles the checkbox itself.
		View selectCheckLayout = layout
				.findViewById(CallBlockR.IdRes.layoutSelectCall);

		TextView tvDesc = (TextView) layout
				.findViewById(CallBlockR.IdRes.tvDescription);
		String messageStr = ResourceHelper.getFormattedString(
				CallBlockR.StringRes.lbl_block_number_international_dialog_desc,
				this.countryName);
		tvDesc.setText(messageStr);

		TextView tvSelectCallTitle = (TextView) selectCheckLayout
				.findViewById(CallBlockR.IdRes.tvTitle);
		tvSelectCallTitle
				.setText(CallBlockR.StringRes.lbl_block_number_international_dialog_checkable_desc);
		selectCheckBox = (CheckBox) selectCheckLayout
				.findViewById(CallBlockR.IdRes.cbSelected);
		selectCheckLayout.setOnClickListener(this);

		doNotShowCheckBox = (CheckBox) layout
				.findViewById(CallBlockR.IdRes.cbDoNotShow);
		doNotShowCheckBox.setOnClickListener(this);

		okButton = (Button) layout.findViewById(CallBlockR.IdRes.btnOk);
		Button cancelButton = (Button) layout
				.findViewById(CallBlockR.IdRes.btnCancel);
		
		adContainer = (FrameLayout)layout.findViewById(CallBlockR.IdRes.flAdHolder);
		separator = layout.findViewById(CallBlockR.IdRes.seperator);
		

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// loadAd also runs from onActivityCreated. Each call builds and shows a new ad into the
		// same container.
		loadAd();
		
		return layout;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAd();
	}
	
	/**
	 * Runs only on test builds. The ad is 100 high and as wide as IntruderHelper reports for the
	 * activity. The container is shown before loading, the listener shows the separator once the
	 * ad loads, and it hides both on failure. If build() returns null, the container stays visible
	 * with no ad in it.
	 */
	private void loadAd()
	{
		// ads are loaded only for test builds
		if(LicenseHelper.isTestBuild())
		{
			int adWidth = IntruderHelper.getAdDialogWidth(getActivity());
			adContainer.setVisibility(View.VISIBLE);
			BaseAd ad = new BaseAd.AdBuilder()
			.setAdSize(new AdSizeHolder(adWidth, 100))
			.setAdType(BaseAd.AdType.NATIVE_EXPRESS)
			.setAdUnitId(getString(CallBlockR.StringRes.ad_cb_international_global_bottom))
			.setContainer(adContainer)
			.build();
			if(ad != null)
			{
				ad.setListener(new BaseAd.AdEventListener() {
					
					@Override
					public void onAdOpened() {}
					
					@Override
					public void onAdLoaded() {
						if(LogHelper.enabled)
							LogHelper.logMessage("CALL_BLOCKER", 1, "Global dialog : ad loaded");
						adContainer.setVisibility(View.VISIBLE);
						separator.setVisibility(View.VISIBLE);
						
					}
					
					@Override
					public void onAdLeftApplication() {}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if(LogHelper.enabled)
							LogHelper.logMessage("CALL_BLOCKER", 1, "Global dialog : failed to load "+errorCode);
						adContainer.setVisibility(View.GONE);
						separator.setVisibility(View.GONE);
					}
					
					@Override
					public void onAdClosed() {}
				});
				ad.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Manual toggle, for example unchecked becomes checked, which enables OK and disables
		// do-not-show, so the user cannot consent and opt out at the same time. Unchecking does
		// the reverse.
		if (clickId == CallBlockR.IdRes.layoutSelectCall) {
			boolean isCheckBoxEnabled = selectCheckBox.isChecked();
			if (!isCheckBoxEnabled) {
				isCheckBoxEnabled = true;
			} else {
				isCheckBoxEnabled = false;
			}
			selectCheckBox.setChecked(isCheckBoxEnabled);
			if(selectCheckBox.isChecked())
			{
				okButton.setEnabled(true);
				doNotShowCheckBox.setEnabled(false);
			}else{
				okButton.setEnabled(false);
				doNotShowCheckBox.setEnabled(true);
			}
		} else if (clickId == CallBlockR.IdRes.cbDoNotShow) {
			onDoNotShowChanged();
		} else if (clickId == CallBlockR.IdRes.btnOk) {
			onOkClicked();
		} else if (clickId == CallBlockR.IdRes.btnCancel) {
			onCancelClicked();
		}
	}

	public void onOkClicked() {
		// When canShowDialog() is false, permission state is cleared and dismiss() runs
		// without saving the setting.
		if (!CallBlockController.canShowDialog()) {
			PermissionUtil.clearState();
			if (LogHelper.enabled)
				LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1,
						"Permission error");
			dismiss();
			return;
		}
		// The saved value comes straight from the checkbox, so it reflects the last toggle in
		// onClick.
		boolean isInternationalCallsBlockerEnabled = selectCheckBox
				.isChecked();
		if (LogHelper.enabled)
			LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1,
					"Feature settings:" + isInternationalCallsBlockerEnabled);
		// The application context is used rather than the activity, which is finished when the
		// dialog is dismissed.
		Context context = ApplicationManager
				.getAppContext();
		CallBlockController.setInternationalCallRejectionEnabled(context, isInternationalCallsBlockerEnabled);
		// report the changed block number setting
		ApplicationManager.getInstance()
				.postEvent(
						39,
						CallBlockController
								.buildBlockNumberDashboardCard(),
						98);
		// send analytics event
		String trackingEvent = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_enabled)
				+ ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_dialog);
		// The event label is the two string resources joined directly, with no separator.
		AnalyticsTracker.getInstance().sendEvent(
				"Block Numbers",
				"Setting Changed", trackingEvent, null);
		dismiss();
	}

	public void onCancelClicked() {
		if (LogHelper.enabled)
			LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3,
					"Cancelled action");
		dismiss();
	}

	private void onDoNotShowChanged() {
		if (LogHelper.enabled)
			LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1,
					"Do not show status: " + doNotShowCheckBox.isChecked());
		// Stored under the "Mobsec" group with the key "ICB_GDIALOG", overwriting any earlier
		// value each time the box is clicked.
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"Mobsec", "ICB_GDIALOG",
				doNotShowCheckBox.isChecked());

		// send analytics event
		String eventType = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_dnd)
				+ " :" + doNotShowCheckBox.isChecked();
		AnalyticsTracker.getInstance().sendEvent(
				"Block Numbers",
				"Setting Changed", eventType, null);

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (LogHelper.enabled)
			LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3,
					"Dismissing dialog.");
		// Every dismissal resets dialogSuppressed and finishes whatever getActivity()
		// returns, when it is non-null.
		CallBlockController.dialogSuppressed = false;
		// getActivity() can be null if the fragment is already detached, so the finish() call is
		// guarded.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the checkbox references tied to the destroyed view hierarchy.
		doNotShowCheckBox = null;
		selectCheckBox = null;

	}

	
}
