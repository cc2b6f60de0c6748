/*
 * Collects a mobile number and country code during registration and asks the backend for a
 * one-time code for that number. onCreateView builds the entry form and prefills the stored
 * number, canProceed validates the input, and onClick chooses between reusing the earlier code,
 * refusing because of the daily limit, or showing a progress dialog and starting a
 * ProductKeyCheckTask. The task reports back through onStateChange, which defers to
 * onPendingResume while the fragment is paused. onPendingResume dismisses the progress dialog and,
 * on the handler, either shows an error or retry dialog or records the registration details and
 * advances. The shared UserRegistrationInfo singleton carries the number, code count and
 * activation flags between these steps.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.CancelListener;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.ProductKeyCheckTask;
import com.bratavio.platform.license.backend.LicenseTasks.ProductKeyRegistrationTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;

import java.util.Calendar;

public class MobileNumberFragment extends RegCommonFragment implements
		LicenseCallback {
	private EditText mobileField;
	private EditText countryCodeField;
	private BaseDialogFragment dialog = null;
	private ProductKeyRegistrationTask poller;
	private UserRegistrationInfo userInfo = UserRegistrationInfo.getInstance();
	private ProductKeyCheckTask otpTask;
	private ValueHolder loader;
	/**
	 * Passed to each ProductKeyCheckTask and compared with the result's code in onPendingResume,
	 * so only a result tagged with this value moves on to the next screen.
	 */
	private int requestCode = 11;
	private TextView errorText;
	ScrollView scrollView;
	/**
	 * Set by canProceed from the trimmed input; onClick, showShareLogsDialog and onPendingResume
	 * read it afterwards, so it is non-null once Next has passed validation.
	 */
	private String mobileNumber = null;
	private BaseDialogFragment progressDialog;

	/**
	 * Shows a progress dialog while the code request runs; touches outside it are ignored, and
	 * cancelling it finishes the whole activity rather than returning to the form. The dialog is
	 * kept in progressDialog so onPendingResume can dismiss it.
	 */
	private void launchRegistrationHome() {

		progressDialog = LicenseDialogs.createProgressDialog(
				StringResources.app_name, StringResources.msg_sending_otp);
		progressDialog.setCanceledOnTouchOutside(false);
		((BaseDialogFragment) progressDialog)
				.setOnCancelListener(new CancelListener() {

					@Override
					public void onCancelled(BaseDialogFragment dialog) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				});
		replaceFragment(progressDialog, "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout container1 = (RelativeLayout) v
				.findViewById(IdResources.container);
		setTitleRes(StringResources.enter_mob_no_title);
		setDescriptionRes(StringResources.enter_mob_no_title_desc);

		View entermobileView = inflater.inflate(
				Layouts.frg_enter_mobile_no, container, false);

		mobileField = (EditText) entermobileView
				.findViewById(IdResources.et_mobile_no);

		countryCodeField = (EditText) entermobileView
				.findViewById(IdResources.et_country_code);
		scrollView = (ScrollView) v.findViewById(IdResources.scroll_view);
		errorText = (TextView) entermobileView
				.findViewById(IdResources.tv_mb_error);

		countryCodeField.setOnEditorActionListener(this);
		mobileField.setImeOptions(6);
		mobileField.addTextChangedListener(this);
		mobileField.setOnEditorActionListener(this);
		setBackVisible(false);

		// Prefills the stored number so a returning user can press Next at once; with no stored
		// number Next starts disabled.
		if (StringUtils.isBlank(UserRegistrationInfo.getInstance()
				.getPhoneNumber())) {
			setNextEnabled(false);
		} else {
			mobileField.setText(UserRegistrationInfo.getInstance()
					.getPhoneNumber());
			setNextEnabled(true);
		}

		container1.addView(entermobileView);

		return v;
	}

	/**
	 * Next clears its own listener first so repeated taps cannot start several requests; paths
	 * that stay on this screen put the listener back, while paths that start a request or move on
	 * leave it cleared until an error path in onPendingResume restores it.
	 */
	public void onClick(View v) {
		if (v.getId() == IdResources.btn_next) {
			nextButton.setOnClickListener(null);
			hideKeyboard(v);
			if (canProceed()) {

				// With no code issued yet a request always goes out; otherwise the same number as
				// last time skips straight ahead without a new request.
				if (StringUtils.isBlank(UserRegistrationInfo.getInstance().mobileOtp)) {
					launchRegistrationHome();
					showShareLogsDialog();
				} else {

					if (mobileNumber
							.equals(UserRegistrationInfo.getInstance().oldMobNo)) {
						errorText.setVisibility(View.GONE);
						showNextScreen();
					} else {

						// After three or more sends the limit lifts only when today's day of month
						// is later than the stored day, e.g. dayOfOtp 12 with today 13 resets both
						// counters and sends, while today 12 shows the limit toast and re-enables
						// Next.
						if (UserRegistrationInfo.getInstance().otpCount >= 3) {
							if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > UserRegistrationInfo
									.getInstance().dayOfOtp) {
								UserRegistrationInfo.getInstance().dayOfOtp = 0;
								UserRegistrationInfo.getInstance().otpCount = 0;
								launchRegistrationHome();
								showShareLogsDialog();
							} else {
								ToastUtils.makeToast(
										getString(StringResources.error_otp_exceed),
										Toast.LENGTH_LONG);
								nextButton.setOnClickListener(this);
							}
						} else {

							launchRegistrationHome();
							showShareLogsDialog();
						}

					}
				}

			} else {
				nextButton.setOnClickListener(this);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Focus moves from the country code to the mobile field and the form scrolls down so the
		// number entry is in view.
		countryCodeField.clearFocus();
		mobileField.requestFocus();
		findWritableExternalPath();
	}

	/**
	 * Trims both inputs, treating a missing country code as empty. A validation failure shows the
	 * exception message under the field and scrolls to it; on success the country code is saved
	 * without any plus sign, e.g. "+44" becomes "44".
	 */
	protected boolean canProceed() {
		mobileNumber = mobileField.getText().toString().trim();
		String countryCode = countryCodeField.getText() == null ? "" : countryCodeField
						.getText().toString().trim();

		try {
			RegistrationValidator.validateMobileNumber(mobileNumber);
		} catch (CodedException e) {
			errorText.requestFocus();
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(e.getMessage());
			findWritableExternalPath();
			return false;
		}

		errorText.setVisibility(View.GONE);

		userInfo.setCountryCode(countryCode.replace("+", ""));

		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (poller != null) {
			poller.cancel(true);
		}
	}

	/**
	 * Enables Next for any non-empty text, untrimmed, so a field of spaces counts here until
	 * canProceed trims it; clearing the field also hides a stale error.
	 */
	@Override
	protected boolean isNextInputValid() {
		String mobile = mobileField.getText().toString();
		if (mobile.length() == 0) {
			errorText.setVisibility(View.GONE);
		}
		return mobile.length() > 0;
	}

	@Override
	public String getScreenName() {
		return "Registration:SetMobileNumber";
	}

	/**
	 * Stores the number in the shared info and starts a fresh code request; any earlier task is
	 * detached from this listener and cancelled first.
	 */
	private void showShareLogsDialog() {
		if (otpTask != null) {
			otpTask.detachListener();
			otpTask.cancel(true);
		}
		UserRegistrationInfo.getInstance().setPhoneNumber(mobileNumber);
		otpTask = new ProductKeyCheckTask(this, requestCode);
		otpTask.execute();
	}

	@Override
	protected void onPendingResume() {
		// The progress dialog is dismissed only when the activity, the dialog and this fragment
		// are all attached; otherwise it stays.
		if (!isActivityUnavailable() && progressDialog != null && progressDialog.isAdded()) {

			if (isAdded()) {
				progressDialog.dismiss();
				progressDialog = null;

			}

		}

		handler.post(new Runnable() {
			@Override
			public void run() {

				// A null payload means the request produced no details, so the backend's last
				// error decides the reaction.
				if (loader.getPayload() == null) {
					RegistrationError error = LicenseBackend2.getInstance()
							.getLastError();

					// Error types 5 and 6 get a retry dialog whose positive button repeats the
					// request and whose negative button finishes the activity.
					if (error != null
							&& (error.getType() == 5 ||
							error.getType() == 6)) {

						BaseDialogFragment abort = LicenseDialogs
								.createRetryDialog(error.getDescription(),
										new ButtonCallback() {

											@Override
											public boolean onPositive(
													android.support.v4.app.DialogFragment dialog) {
												launchRegistrationHome();
												showShareLogsDialog();
												return true;
											}

											@Override
											public boolean onNegative(
													android.support.v4.app.DialogFragment dialog) {
												if (getActivity() != null) {
													getActivity().finish();
												}
												return false;
											}
										});
						replaceFragment(abort, "dlg");
					} else {
						// Other failures stay on this screen with a message picked by status code
						// (68 the invalid-number text, 69 the limit text, anything else the
						// not-generated text) and re-enable Next.
						if (error != null && error.iStatusCode == 68) {
							errorText.setVisibility(View.VISIBLE);
							errorText.setText(getString(com.bratavio.platform.license.LicenseResources.StringResources.error_invalid_mobile));
						} else if (error != null && error.iStatusCode == 69) {
							errorText.setVisibility(View.VISIBLE);
							errorText.setText(getString(com.bratavio.platform.license.LicenseResources.StringResources.error_otp_exceed));
						} else {
							errorText.setVisibility(View.VISIBLE);
							errorText.setText(getString(com.bratavio.platform.license.LicenseResources.StringResources.error_otp_not_generated));
						}
						errorText.requestFocus();
						nextButton.setOnClickListener(MobileNumberFragment.this);
					}
					// Every failure branch clears the fetched-today flag and cancels the task.
					UserRegistrationInfo.getInstance().setDetFetchToday(false);
					cancelOtpRequest();

				} else {

					RegistrationDetails details = (RegistrationDetails) loader.getPayload();
					// Details with a blank key are handled like a failure: the not-generated
					// message shows and the method returns before the number is stored.
					if (details.getKey() == null
							|| details.getKey().trim().length() == 0) {


						userInfo.setDetFetchToday(false);
						nextButton.setOnClickListener(MobileNumberFragment.this);
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(getString(com.bratavio.platform.license.LicenseResources.StringResources.error_otp_not_generated));
						errorText.requestFocus();
						cancelOtpRequest();
						return;
					}

					RegistrationError error = LicenseBackend2.getInstance()
							.getLastError();

					// Type 1 or 4 errors with a description do not stop the flow; only type 1 with
					// reason 0 shows that description as a toast.
					if ((error != null && (error.getType() == 4 || error
							.getType() == 1))
							&& error.getDescription() != null) {
						if (error.getType() == 1
								&& error.getReason() == 0) {
							ToastUtils.makeToast(error.getDescription(),
									Toast.LENGTH_LONG);
						}
					}

					// A blank code marks a fresh activation and any code marks an existing one;
					// both mark the details as fetched today.
					if (details.getCode() == null
							|| details.getCode().trim().length() == 0) {
						userInfo.setFreshActivation(true);

						userInfo.setDetFetchToday(true);
					} else {
						userInfo.setFreshActivation(false);
						userInfo.setDetFetchToday(true);
					}
					userInfo.setPhoneNumber(mobileNumber);

					if (loader.getCode() == requestCode) {
						showNextScreen();
					}
				}
			}
		});

	}

	/**
	 * Keeps the result and, while the fragment is paused, only sets pendingResume so the views are
	 * updated later rather than now.
	 */
	@Override
	public void onStateChange(ValueHolder loader) {
		this.loader = loader;
		if (isPaused) {
			pendingResume = true;
		} else {
			onPendingResume();
		}
	}

	/**
	 * Scrolls the form down and stops the current task; unlike showShareLogsDialog it starts no
	 * new one.
	 */
	private void cancelOtpRequest() {
		findWritableExternalPath();

		if (otpTask != null) {
			otpTask.detachListener();
			otpTask.cancel(true);
		}
	}

	@Override
	public void onStateReset(ValueHolder loader) {
	}

	// Scrolls the form down to its end.
	void findWritableExternalPath() {
		// Posting defers the scroll until pending layout work has run, so it reaches the bottom of
		// newly shown content such as the error text.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);

			}
		});
	}
}
