/*
 * Runs a Google Play license activation task as soon as the fragment is created, shows a progress
 * dialog that a touch outside cannot dismiss, and turns the task's reported result into the next
 * registration step. The task calls back through onStateChange, which stores the result in
 * licenseResult and then either handles it at once or marks a pending refresh. onPendingRefresh
 * then shows an error report or a retry/share dialog, or copies the task's registration details
 * into the shared UserRegistrationInfo and moves on. The task reference is replaced on each retry,
 * and the task is detached and cancelled in onDestroy.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks.PlayLicenseActivationTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;

/**
 * Fragment to retrieve the premium details via google play store
 */
public class PlayStoreActivationFragment extends BaseRegistrationFragment implements
		LicenseCallback {

	/**
	 * Last state delivered by the task. It is null until the first callback and is read only in
	 * onPendingRefresh.
	 */
	ValueHolder licenseResult;
	/**
	 * Current task. On success its getUserId and getRegistrationDetails feed storeLicenseResult.
	 */
	PlayLicenseActivationTask activationTask;
	private BaseDialogFragment progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findWritableExternalPath();
		AnalyticsTracker
				.getInstance()
				.sendEvent(
						"Registration",
						"Functionality",
						getString(LicenseResources.StringResources.phone_ga_reg_gpe_retrieve),
						null);
		// The progress dialog is shown only if the task just started has not already reached
		// FINISHED. The retry button repeats the same check.
		if (activationTask.getStatus() != AsyncTask.Status.FINISHED)
			openRegistrationHome();
	}

	/**
	 * Starts a new PlayLicenseActivationTask that reports back to this fragment. The retry button reuses
	 * this, and each call replaces the previous task reference.
	 */
	private void findWritableExternalPath() {
		activationTask = new PlayLicenseActivationTask(PlayStoreActivationFragment.this);
		activationTask.execute();
	}

	/**
	 * Show the progress dialog while the license details are retrieved
	 */
	private void openRegistrationHome() {
		progressDialog = LicenseDialogs.createProgressDialog(
				LicenseResources.StringResources.app_name,
				LicenseResources.StringResources.msg_retrieving);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new BaseDialogFragment.CancelListener() {
					@Override
					public void onCancelled(BaseDialogFragment dialog) {
						// Cancelling the progress dialog ends the whole host activity. The null
						// check covers a cancel that arrives after the fragment has lost its
						// activity.
						if(getActivity() != null)
						getActivity().finish();
					}
				});
		replaceFragment(progressDialog, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected boolean isInputValid() {
		return false;
	}

	@Override
	protected boolean isFormComplete() {
		return true;
	}

	@Override
	public String getScreenName() {
		return "Registration:PlayStoreActivationCheck";
	}

	@Override
	public void onStateChange(ValueHolder state) {
		licenseResult = state;
		if (resumed)
			pendingRefresh = true;
		else
			onPendingRefresh();
	}

	@Override
	public void onStateReset(ValueHolder state) {
	}

	@Override
	protected void onPendingRefresh() {
		// Remove the progress dialog.
		if (!isActivityUnavailable() && progressDialog != null
				&& !progressDialog.isVisible()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Failure path, for a null result or one that is not enabled. With an error payload, the
		// error type picks the reaction; without a payload, or with no result at all, the generic
		// check-failed message is shown.
		if (licenseResult == null || !licenseResult.isEnabled()) {
			// Some problem.
			if (licenseResult != null) {
				if (licenseResult.getPayload() != null) {
					// The payload is cast without a type check, so on this path it must be a
					// RegistrationError or a ClassCastException is thrown.
					RegistrationError error = ((RegistrationError) licenseResult
							.getPayload());

					switch (error.getType()) {
					// Type 1 reports the error's own description, passing -1 where the other
					// branches pass a string resource.
					case 1:
						LicenseDialogs
								.showReportFragment(getActivity(), -1,
										error.getDescription(),
										false);
						break;
					
					// Types 5 and 6 replace the screen with a dialog whose positive button retries
					// and whose negative button shares logs.
					case 5:
					case 6:
						replaceFragment(LicenseDialogs
								.createRetryShareDialog(
										error.getDescription(),
										new BaseDialogFragment.ButtonCallback() {
											@Override
											public boolean onPositive(
													DialogFragment dialog) {
												// Retry starts a fresh task, which replaces
												// activationTask, and reopens the progress dialog
												// under the same FINISHED check as onCreate.
												findWritableExternalPath();
												if (activationTask
														.getStatus() != AsyncTask.Status.FINISHED)
													openRegistrationHome();
												return true;
											}

											@Override
											public boolean onNegative(
													DialogFragment dialog) {
												// Log sharing is posted to the looper from
												// BackgroundHandler instead of running inside the
												// button callback.
												BackgroundHandler
														.createLooper().post(
																new Runnable() {
																	@Override
																	public void run() {
																		prepareLogSharing(false);
																	}
																});
												return true;
											}

										}), "dlg");
						break;

					default:
						LicenseDialogs
								.showReportFragment(
										getActivity(),
										LicenseResources.StringResources.phone_msg_lic_playstore_activation_license_retry,
										null, false);
						break;
					}
				} else {
					LicenseDialogs
							.showReportFragment(
									getActivity(),
									LicenseResources.StringResources.phone_msg_lic_reg_playstore_check_fail,
									null, false);
				}
			} else {
				LicenseDialogs
						.showReportFragment(
								getActivity(),
								LicenseResources.StringResources.phone_msg_lic_reg_playstore_check_fail,
								null, false);
			}

		} else {
			// Success.
			if (activationTask != null) {
				// Even on success the payload may carry a RegistrationError. Type 1 with a
				// description is shown as a toast, and the error is passed on so
				// storeLicenseResult can report it if no details came back.
				RegistrationError error = null;
				if(licenseResult.getPayload() instanceof RegistrationError)
					error = (RegistrationError) licenseResult.getPayload();
				if(error != null && error.getDescription() != null && error.type == 1){
					ToastUtils.makeToast(error.getDescription(), 1);
				}
				
				storeLicenseResult(activationTask.getUserId(),
						activationTask.getRegistrationDetails(), error);
			} else {
				// Without a task reference there are no details to store, so the retry message is
				// shown.
				LicenseDialogs
						.showReportFragment(
								getActivity(),
								LicenseResources.StringResources.phone_msg_lic_playstore_activation_license_retry,
								null, false);
			}
		}
	}

	/**
	 * Store the response content after licensing validation.
	 *
	 * @param username Username who used for validation.
	 * @param licensingResponse RegistrationDetails object as response (would be null
	 *            incase of error).
	 * @param error Error to report when there is no response, may be null.
	 */
	private void storeLicenseResult(String username,
			RegistrationDetails licensingResponse, RegistrationError error) {
		// When details are present, they are copied into the UserRegistrationInfo singleton and
		// the flow continues. Otherwise the passed error's description is shown or, when there is
		// no error, the generic retry message.
		if (licensingResponse != null) {

			UserRegistrationInfo licenseStore = UserRegistrationInfo
					.getInstance();

			licenseStore.setVendor(licensingResponse.getVendor());

			licenseStore.setUserIdentifier(username);
			// The email id is first set from the vendor value. When the vendor is null, it is
			// replaced by the account name from RegistrationHelper.getGoogleAccountName.
			licenseStore.setEmailId(licensingResponse.getVendor());
			if(licensingResponse.getVendor() == null){
				licenseStore.setEmailId(RegistrationHelper.getGoogleAccountName());
			}

			licenseStore.setUpgradeActivation(licensingResponse
					.getUpgradeActivation());

			licenseStore
					.setProductKey(licensingResponse.getCode());

			licenseStore.setRenewalKey(licensingResponse.getRenewalKey());

			licenseStore.setRegType(5);

			// Screens are reloaded with false only for an active license; proceedToNext runs
			// either way.
			if (licensingResponse.isActive()) {
				ScreenFlow.getInstance().reloadScreens(
						false);
			}
			proceedToNext();
		} else if (error != null) {
			LicenseDialogs.showReportFragment(getActivity(), -1,
					error.getDescription(), false);
		} else {
			LicenseDialogs
					.showReportFragment(
							getActivity(),
							LicenseResources.StringResources.phone_msg_lic_playstore_activation_license_retry,
							null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task is detached from this fragment and then cancelled with interruption allowed.
		if (activationTask != null) {
			activationTask.detachListener();
			activationTask.cancel(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Title and description get -1, and the next, help and back controls are hidden, so only
		// the progress and result dialogs drive this screen.
		setTitleText(-1);
		setDescriptionText(-1);
		setNextVisible(false);
		setHelpVisible(false);
		setBackVisible(false);
	}

}
