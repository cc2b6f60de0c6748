/*
 * Checks connectivity and root status, then runs a background purchase check for the vendor id
 * passed in the arguments and shows a wait dialog until it reports back. The task calls back
 * through onStateChange. Results are held while the fragment is stopped and delivered on the next
 * onStart. A state that is present and enabled forwards the task's scheme list to
 * onSchemesReceived, which opens the purchase screen or reports the error. Other states show a
 * failure message and send an analytics event. On destroy, the task is detached and cancelled.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks.PremiumPurchaseCheckTask;
import com.bratavio.platform.license.ui.activities.ScrPurchasePremium;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;

/**
 * Acts as the task's LicenseCallback, so state changes from the background check land in this
 * fragment.
 */
public class PremiumPurchaseCheckFragment extends BaseFragment
		implements DialogInterface.OnCancelListener, LicenseCallback {

	/**
	 * Created only when network is available, the device is not rooted and arguments exist;
	 * onDestroy detaches it and cancels it.
	 */
	private PremiumPurchaseCheckTask purchaseTask;
	private BaseDialogFragment waitDialog;
	/**
	 * True between onStop and onStart; while set, onStateChange defers delivery instead of
	 * touching dialogs.
	 */
	private boolean paused = false;
	/**
	 * Records that a state arrived while stopped, so onStart delivers it once and clears the flag.
	 */
	private boolean pendingUpdate = false;
	private String pendingTag = null;
	/**
	 * Latest state received from the task; onStateChange overwrites it, so several changes while
	 * stopped leave only the last one.
	 */
	private ValueHolder pendingState;

	@Override
	public void onCreate(Bundle savedInstanceStatecooc) {
		super.onCreate(savedInstanceStatecooc);
		((BaseActionBarActivity) getActivity()).setTitle(
				getString(StringResources.text_purchase_header));

		// Without a connection only an error dialog is shown and no task is started; dismissing it
		// with OK or cancelling it finishes the activity.
		boolean isConnected = NetworkUtil.isConnected(getContext());
		if (!isConnected) {
			BaseDialogFragment dlg = new BaseDialogFragment();
			dlg.setTitle(StringResources.phone_title_reg_error_no_network);
			dlg.setDescription(StringResources.phone_msg_updt_network_none_desc);
			dlg.setPositiveButton(StringResources.btn_ok,
					new LicenseDialogs.FinishListener());
			dlg.setOnCancelListener(new BaseDialogFragment.CancelListener() {
				@Override
				public void onCancelled(BaseDialogFragment dialog) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			replaceFragment(dlg, "dialog");

		} else {
			// A rooted device gets an unsupported-renewal message instead of the purchase check.
			boolean isDevicerooted = DeviceInfo.isDeviceRooted();
			if (isDevicerooted) {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage(
									"GENERAL",
									Log.DEBUG,
									"Device is rooted. DIssmiss fragment");
				}

				LicenseDialogs
						.showMessageDialog(
								getActivity(),
								-1,
								getString(StringResources.phone_msg_lic_playstore_renewal_not_support));
			} else {
				Bundle extras = getArguments();
				if (extras != null) {
					// Bundle.getInt returns 0 when the key is absent, so a missing VENDOR_ID sends
					// 0 to the task.
					int vendorId = extras.getInt("VENDOR_ID");
					if (LogHelper.enabled) {
						LogHelper
								.logMessage("GENERAL", Log.DEBUG,
										"Device is not rooted. Continue with renewal process");
					}
					// Passes this fragment as the listener that receives onStateChange and
					// onStateReset.
					purchaseTask = new PremiumPurchaseCheckTask(this);
					purchaseTask.execute(vendorId);
				}
				// The wait dialog appears only while the task has not yet finished.
				if (purchaseTask.getStatus() != AsyncTask.Status.FINISHED)
					showProgressDialog();
				else if (purchaseTask.getStatus() == AsyncTask.Status.FINISHED)
					ToastUtils.makeToast("Purchase task already finished.", Toast.LENGTH_SHORT);
			}
		}
	}

	private void showProgressDialog() {
		waitDialog = LicenseDialogs
				.createProgressDialog(
						StringResources.text_purchase_header,
						StringResources.phone_msg_lic_please_wait);
		// The dialog cannot be closed by touching outside it; a cancel, for example with the back
		// button, finishes the hosting activity.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		replaceFragment(waitDialog, "");
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
							 ViewGroup paramViewGroup, Bundle savedInstanceStatecooc) {
		return super.onCreateView(paramLayoutInflater, paramViewGroup,
				savedInstanceStatecooc);
	}

	@Override
	public void onStop() {
		super.onStop();
		paused = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		paused = false;
		// A state change that arrived while stopped is delivered now
		if (pendingUpdate) {
			pendingUpdate = false;
			deliverPendingState();
		}
	}

	/**
	 * Runs immediately when the fragment is started, or from onStart after a deferred change,
	 * always with the stored pendingState.
	 */
	private void deliverPendingState() {
		if (!isActivityUnavailable()) {
			if (waitDialog != null && !waitDialog.isAdded()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}

		// An enabled state counts as a result: its payload is cast to RegistrationError and passed
		// along with the task's scheme list.
		if (pendingState != null && pendingState.isEnabled()) {
			onSchemesReceived(purchaseTask.getSchemeList(),
					(RegistrationError) pendingState.getPayload());
		} else {
			// With auto renewal enabled the failure is reported as a version
			// mismatch, otherwise as a general purchase failure
			if (purchaseTask != null && purchaseTask.serviceUnavailable) {
				LicenseDialogs
						.showMessageDialog(
								getActivity(),
								-1,
								getString(StringResources.phone_lbl_lic_playstore_renewal_version_mismatch));
				AnalyticsTracker.getInstance().sendEvent(
						"Registration",
						"Functionality",
						getString(StringResources.phone_ga_reg_renew_fail),
						null);
			} else {
				LicenseDialogs
						.showMessageDialog(
								getActivity(),
								-1,
								getString(StringResources.phone_msg_lic_premium_failure));
				AnalyticsTracker.getInstance().sendEvent(
						"Registration",
						"Functionality",
						getString(StringResources.phone_ga_reg_renew_fail),
						null);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isActivityUnavailable()) {
			if (waitDialog != null && !waitDialog.isAdded()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
		if (purchaseTask != null) {
			purchaseTask.detachListener();
			// Detaching comes before cancel, and cancel(true) allows the running work to be
			// interrupted.
			purchaseTask.cancel(true);
		}
	}

	@Override
	public void onStateReset(ValueHolder valueHolder) {
		// A reset only shows the state's label as a long toast; no dialog or pending flag changes.
		ToastUtils.makeToast(valueHolder.getLabel(),
				Toast.LENGTH_LONG);

	}

	@Override
	public void onStateChange(ValueHolder newState) {
		this.pendingState = newState;
		// While stopped, the state is kept and the flag set, and onStart delivers it.
		if (paused) {

			pendingUpdate = true;
		} else {
			deliverPendingState();
		}
	}

	@Override
	public String getScreenName() {
		return "Registration:FrgPremiumPurchaseCheck";
	}

	public void onSchemesReceived(
			final ArrayList<SchemeDetails> schemeDetails,
			RegistrationError errCode) {
		// A non-null list counts as success even if it is empty; registration type 119 is set and
		// the list goes to ScrPurchasePremium under RENEWAL_OPTIONS before this activity finishes.
		if (schemeDetails != null) {
			UserRegistrationInfo.getInstance().setRegType(
					119);
			Intent intent = new Intent(
					getActivity(),
					ScrPurchasePremium.class);
			intent.putExtra(
					"RENEWAL_OPTIONS", schemeDetails);
			startActivity(intent);
			getActivity().finish();
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PLAY STORE", 1, "options null");
			}
			// With no list, the error code and type 119 go to RegistrationHelper, and a renewal
			// failure event is sent.
			RegistrationHelper.handleLicenseStatus(getActivity(), errCode,
					119);
			AnalyticsTracker.getInstance().sendEvent(
					"Registration",
					"Functionality",
					getString(StringResources.phone_ga_reg_renew_fail),
					null);
		}
	}

	/**
	 * Does nothing; the wait dialog's cancellation is handled by the CancelListener set in
	 * showProgressDialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
