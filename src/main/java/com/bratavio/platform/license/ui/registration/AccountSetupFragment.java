/*
 * Runs a registration request and reports its result as dialogs. On the first resume it copies the
 * shared UserRegistrationInfo into a RegisterInfo and starts a RegistrationPurchaseTask, with this
 * fragment as its callback. A non-cancelable progress dialog is shown from onCreateView. Results
 * arrive through onStateChange; while the fragment is stopped they are held in pendingState and
 * replayed by onStart. onPendingRefresh closes the progress dialog and then either marks the
 * registration successful and shows a success dialog, or shows an error message chosen from the
 * state payload, the backend's last error or a generic string.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.RegistrationPurchaseTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

import java.util.GregorianCalendar;

public class AccountSetupFragment extends BaseRegistrationFragment implements LicenseCallback
{
	/**
	 * Built once in onResume. A non-null value stops later resumes from sending a second request,
	 * and onDestroy uses it to detach this fragment.
	 */
	private RegistrationPurchaseTask		registrationTask;
	private BaseDialogFragment				progressDialog, successDialog;
	/**
	 * True between onStop and onStart. While it is set, onStateChange only records the state and
	 * sets pendingRefresh instead of showing dialogs.
	 */
	private boolean							stopped				= false;
	private boolean							pendingRefresh	= false;
	/**
	 * Latest state from the task. Its enabled flag selects the success path, and its payload
	 * carries the RegistrationError used on failure.
	 */
	private ValueHolder						pendingState		= null;

	@Override
	public void onResume()
	{
		super.onResume();

		if (registrationTask == null)
		{
			UserRegistrationInfo userInfo = UserRegistrationInfo.getInstance();

			final RegisterInfo info = LicenseBackend2.getInstance().createRegisterInfo(userInfo.getRegType());
			info.strProductKey = userInfo.getProductKey();
			info.transactionKey = userInfo.getTransactionKey();
			info.iActivationMethod = userInfo.getRegistrationState();
			info.iRegistrationType = 0x7F;

			// When syncPending is set, only the key, transaction key, activation method and type
			// are sent, and every detail field below keeps whatever createRegisterInfo gave it.
			if (!userInfo.syncPending)
			{
				if (StringUtils.isBlank(userInfo.storeId))
				{
					// A blank store id is sent as "0000".
					info.storeId = "0000";
				}
				else
				{
					info.storeId = userInfo.storeId;
				}

				int stateIndex = RegistrationHelper.getStateIndex(userInfo.insState);
				String invDateText, birthDateText;

				// Invoice and birth dates are stored as epoch milliseconds and formatted with the
				// same resource pattern.
				GregorianCalendar invoiceCalendar = new GregorianCalendar();
				invoiceCalendar.setTimeInMillis(userInfo.invoiceDate);
				invDateText = DateUtils.formatDate(invoiceCalendar.getTime(), ResourceHelper.getStringResource(R.string.phone_hint_ins_inv_date_2));

				GregorianCalendar birthCalendar = new GregorianCalendar();
				birthCalendar.setTimeInMillis(userInfo.birthDate);
				birthDateText = DateUtils.formatDate(birthCalendar.getTime(), ResourceHelper.getStringResource(R.string.phone_hint_ins_inv_date_2));

				info.invDate = "" + invDateText;
				info.invNumber = userInfo.invoiceNo;
				info.rate = userInfo.rate;
				info.taxAmt = userInfo.txAmount;
				info.netSale = userInfo.netSale;
				info.fatherName = userInfo.father;
				info.birthDate = "" + birthDateText;
				info.otherDet = userInfo.otherDetails;
				// The state index is sent 1-based, so index 0 becomes 1.
				info.insuranceState = (stateIndex + 1);
				info.strOSVersion = DeviceInfo.getOsVersion();
				info.iIsMobOrTab = userInfo.devType;
				info.strMake = userInfo.make;
				info.strModel = userInfo.model;
				info.strUserName = userInfo.getUserName();
				info.strEmailID = userInfo.getEmailId();
				info.strMobileNumber = userInfo.getPhoneNumber();
				info.insImei = userInfo.insIMEI;

				if (StringUtils.isBlank(userInfo.promoterId))
				{
					// The promoter id always carries the resource prefix. A blank id gets "0000"
					// after it.
					info.promoterId = ResourceHelper.getStringResource(R.string.phone_lbl_reg_ins_promoter_prefix) + "0000";
				}
				else
				{
					info.promoterId = ResourceHelper.getStringResource(R.string.phone_lbl_reg_ins_promoter_prefix) + userInfo.promoterId;
				}

				TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getContext());

				// The IMEI list is replaced only under the dual-SIM preference with an activation
				// method other than 1. It then holds just the second IMEI, or is null when that
				// IMEI is blank. Otherwise the list from createRegisterInfo stays.
				if (telephonyInfo.isDualSimPref() && info.iActivationMethod != 1)
				{
					String imei = telephonyInfo.getImei2();
					if (!StringUtils.isBlank(imei))
					{
						info.imeiList = new String[]
						{ imei };
					}
					else
					{
						info.imeiList = null;
					}
				}

				int cityIndex = RegistrationHelper.getCityIndex(userInfo.insState, userInfo.insCity);

				// A city not found in the list is sent as entered, otherwise as its 1-based index
				if (cityIndex < 0)
					info.insuranceCity = userInfo.insCity;
				else
				{
					// Found cities are sent 1-based, so index 2 becomes "3".
					cityIndex++;
					info.insuranceCity = "" + cityIndex;
				}
			}

			// The task reports back through the LicenseCallback methods onStateChange and
			// onStateReset.
			registrationTask = new RegistrationPurchaseTask(this);
			registrationTask.execute(info);
		}

		setBarsVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.text_activate_insurance_header));
	}

	@Override
	protected boolean isFormComplete()
	{
		return false;
	}

	@Override
	protected boolean isInputValid()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		progressDialog = LicenseDialogs.createProgressDialog(R.string.text_activate_insurance_header, R.string.msg_dlg_activating_insurance);
		// The progress dialog cannot be cancelled by the user. The cancel listener still finishes
		// the activity if a cancel does occur while it is attached.
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new BaseDialogFragment.DismissListener()
		{
			@Override
			public void onDismissed(android.support.v4.app.DialogFragment dialog)
			{
			}
		});
		progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener()
		{
			@Override
			public void onCancelled(BaseDialogFragment dialog)
			{
				if (getActivity() != null)
					getActivity().finish();
			}
		});

		// Shown under the tag "dialog", the same tag showSuccessDialog uses.
		replaceFragment(progressDialog, "dialog");

		final DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();

		// Next is enabled only when the device settings are not protected. When the settings are
		// null, it is left as it was.
		if (settings != null)
			setNextEnabled(!settings.isProtected());

		return view;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		stopped = true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		stopped = false;

		if (pendingRefresh)
		{
			// The flag is cleared before the call so a deferred result is replayed once.
			pendingRefresh = false;
			onPendingRefresh();
		}
	}

	@Override
	protected void onPendingRefresh()
	{
		String message;

		// Dismisses the dialog only while it is attached and not already being removed. Nulling it
		// keeps onDestroy from dismissing it again.
		if (progressDialog != null && !progressDialog.isRemoving() && progressDialog.isAdded())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// When the user is already registered, only the progress dialog is closed and nothing else
		// is shown.
		if (!UserRegistrationInfo.getInstance().isRegistered())
		{
			if (pendingState != null)
			{
				RegistrationError backendError = LicenseBackend2.getInstance().getLastError();
				RegistrationError payloadError = (RegistrationError) pendingState.getPayload();

				// An enabled state counts as success. It resets the registration state and shows
				// the success dialog.
				if (pendingState.isEnabled())
				{
					handleLicenseExpired();
				}
				else
				{
					// Payload error types 5 and 6 get fixed error dialogs. Any other failure shows
					// the first non-empty text among the payload description, the backend's last
					// error description and the generic failure string.
					if (payloadError != null && payloadError.type == 5)
					{
						LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
					}
					else if (payloadError != null && payloadError.type == 6)
					{
						LicenseDialogs.showErrorDialog(getActivity(), 400, -1);
					}
					else
					{
						message = (payloadError != null) ? payloadError.getDescription() : null;

						if (message != null && message.length() > 0)
							LicenseDialogs.showMessageDialog(getActivity(), -1, payloadError.getDescription());
						else if (backendError != null && backendError.getDescription().length() > 0)
							LicenseDialogs.showMessageDialog(getActivity(), -1, backendError.getDescription());
						else
							LicenseDialogs.showMessageDialog(getActivity(), -1, getString(R.string.insurance_activation_failed));
					}
				}
			}
			else
			{
				// Without a recorded state, only the backend's last error is used. If it is null,
				// no dialog is shown.
				RegistrationError firstError = LicenseBackend2.getInstance().getLastError();
				RegistrationError secondError = LicenseBackend2.getInstance().getLastError();

				if (firstError != null)
				{
					message = firstError.getDescription();

					if (message != null && message.length() > 0)
						LicenseDialogs.showMessageDialog(getActivity(), -1, firstError.getDescription());
					else if (secondError != null && secondError.getDescription().length() > 0)
						LicenseDialogs.showMessageDialog(getActivity(), -1, secondError.getDescription());
					else
						LicenseDialogs.showMessageDialog(getActivity(), -1, getString(R.string.insurance_activation_failed));
				}
			}
		}
	}

	//#region destroy

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The activity is checked first, and a dialog is dismissed only while it is attached and
		// not already being removed.
		if (!this.isActivityUnavailable() && progressDialog != null && !progressDialog.isRemoving() && progressDialog.isAdded())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (!this.isActivityUnavailable() && successDialog != null && !successDialog.isRemoving() && successDialog.isAdded())
		{
			successDialog.dismiss();
			successDialog = null;
		}
		
		// Detaches this fragment from the task, which may still be running.
		if (registrationTask != null)
			registrationTask.detachListener();
	}
	//#endregion

	//#region methods

	@Override
	public String getScreenName()
	{
		return "Registration:InsuranceActivation";
	}

	@Override
	public void onStateChange(ValueHolder state)
	{
		// The state is stored before the stopped check so onStart can replay it. A second callback
		// while stopped overwrites the first.
		pendingState = state;

		if (stopped)
			pendingRefresh = true;
		else
			onPendingRefresh();
	}

	private void showSuccessDialog()
	{
		successDialog = LicenseDialogs.createActivationSuccessDialog(R.string.text_activate_insurance_header, R.string.text_insurance_activation_successful);
		// OK uses FinishListener, and an outside touch cannot dismiss the dialog.
		successDialog.setPositiveButton(R.string.btn_ok, new LicenseDialogs.FinishListener());
		successDialog.setCanceledOnTouchOutside(false);

		replaceFragment(successDialog, "dialog");

		// LogStub is reset only after a successful activation.
		LogStub.reset();
	}

	private void handleLicenseExpired()
	{
		// Clear the stored expiry flag before refreshing the registration state
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);

		// The registration state is set to registeredState on the calling thread before the event
		// is posted.
		UserRegistrationInfo.getInstance().setRegistrationState(UserRegistrationInfo.getInstance().registeredState);

		// postEvent runs on its own thread, so the success dialog does not wait for it.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("LICENSE_MANAGER", 1, "Notifying one time services for: ");
				}

				ApplicationManager.getInstance().postEvent(6, (Object) null, 93);
			}
		}).start();

		showSuccessDialog();
	}

	@Override
	public void onStateReset(ValueHolder state)
	{
	}

	//#endregion
}
