/*
 * Confirms and sends a registration SMS whose body and explanation come from the caller. Pressing
 * the positive button runs handleNetwork, which either shows a no-network error or starts
 * SendTraiSmsTask. That task shows a wait dialog, sends the SMS off the main thread, and maps the
 * result code to a status text kept in the static statusMessage. The task holds the dialog only
 * through a weak reference. It closes the wait dialog and this dialog, and it has the dialog show
 * the status text in a new dialog if the dialog is still reachable.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.SimStateListener;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class TraiRegisterDialog extends BaseDialogFragment implements com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback {

	/**
	 * Body of the SMS sent by the task; it stays empty when the no-argument constructor is used.
	 */
	private String message = "";
	private String description = "";
	/**
	 * Static, so every instance shares it and it outlives this dialog; showStatusDialog's toast
	 * fallback uses the value from the most recent send.
	 */
	private static String statusMessage = "";

	public TraiRegisterDialog() {
	}

	public TraiRegisterDialog(String message, String description) {
		this.message = message;
		this.description = description;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		super.onCreateView(layoutinflater, viewgroup, bundle);
		// Only the description is shown; message is never displayed and goes out as the SMS body.
		View view = layoutinflater.inflate(com.bratavio.platform.callblockui.CallBlockR.LayoutRes.dlg_desc_text, viewgroup, false);
		((TextView) view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.tvDescription)).setText(description);
		setPositiveButton(com.bratavio.platform.callblockui.CallBlockR.StringRes.btn_report, this);
		setNegativeButton(com.bratavio.platform.callblockui.CallBlockR.StringRes.btn_cancel, this);
		return view;
	}

	private void handleNetwork()

	{
		// When canShowDialog is false nothing is sent; only PermissionUtil state is cleared.
		if (!CallBlockController.canShowDialog()) {
			PermissionUtil.clearState();
		} else {
			boolean networkAvailable = SimStateListener.isPhoneStateReady(ApplicationManager.getAppContext());
			boolean simPresent = false;
			try {
				// A SecurityException leaves simPresent false, so whether the send happens then
				// depends only on the phone-state check.
				simPresent = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
			} catch (SecurityException e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Error :", e);
				}
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: handleNetwork: networkAvailable=" + networkAvailable + " simPresent=" + simPresent);
			}
			// The send goes ahead if either check passes; only when both fail does the user see
			// the error, and this dialog closes.
			if (!simPresent && !networkAvailable) {
				BaseDialogFragment dlg = new BaseDialogFragment();
				dlg.setTitle(com.bratavio.platform.callblockui.CallBlockR.StringRes.lbl_dlg_title_error);
				dlg.setDescription(com.bratavio.platform.callblockui.CallBlockR.StringRes.msg_no_network_found);
				dlg.setPositiveButton(com.bratavio.platform.callblockui.CallBlockR.StringRes.btn_ok, (BaseDialogFragment.ButtonCallback) null);
				((com.bratavio.platform.activities.BaseActionBarActivity) getActivity()).showFragment(dlg, null);
				dismiss();
			} else {
				new SendTraiSmsTask(this).execute(new Void[0]);
			}
		}
	}

	@Override
	public boolean onPositive(DialogFragment dialog) {
		handleNetwork();
		// On the sending path this dialog is closed by the task after the result arrives, not
		// here.
		return false;
	}

	@Override
	public boolean onNegative(DialogFragment dialog) {
		return true;
	}

	/**
	 * Shows the send result, then closes this dialog. A NullPointerException is only logged. Any
	 * other failure falls back to ToastUtils.showStatus with the stored statusMessage, unless that
	 * is blank.
	 */
	private void showStatusDialog(String message) {
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setTitle(com.bratavio.platform.callblockui.CallBlockR.StringRes.lbl_message_status);
		dlg.setDescription(message);
		dlg.setPositiveButton(com.bratavio.platform.callblockui.CallBlockR.StringRes.btn_ok, (BaseDialogFragment.ButtonCallback) null);
		try {
			((com.bratavio.platform.activities.BaseActionBarActivity) getActivity()).showFragment(dlg, null);
			dismiss();
		} catch (NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: showStatusDialog(): NullPointerException " + e);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: showStatusDialog(): Exception " + e);
			}
			if (!StringUtils.isBlank(statusMessage)) {
				ToastUtils.showStatus("TRAI: " + statusMessage, 1);
			}
		}
	}

	private static class SendTraiSmsTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Created in onPreExecute on the main thread and cleared in dismissProgressDialog.
		 */
		private WaitDialog progressDialog;
		/**
		 * Weak, so a running send does not keep a closed dialog alive; each use goes through
		 * get(), which can return null.
		 */
		final WeakReference<TraiRegisterDialog> activityRef;

		@Override
		protected Integer doInBackground(Void params[])

		{
			// Runs on a background thread, and the returned status code reaches onPostExecute on
			// the main thread.
			return sendSms(params);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			showSendResult(integer);
		}

		public SendTraiSmsTask(TraiRegisterDialog dialog) {
			activityRef = new WeakReference<TraiRegisterDialog>(dialog);
		}

		@Override
		protected void onPreExecute() {
			if (activityRef.get() != null) {
				showProgressDialog();
			}
		}

		protected Integer sendSms(Void params[])

		{
			// Slot zero is the default; slot one is used only when the first IMSI is blank and the
			// second is not, and a SecurityException keeps slot zero.
			int id = TelephonyInfo.slotZero;
			String message = activityRef.get().message;
			// The destination number comes from a string resource.
			String address = ResourceHelper.getStringResource(com.bratavio.platform.callblockui.CallBlockR.StringRes.msg_trai_register_number);
			try {
				if (!StringUtils.isBlank(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getImsi1())) {
					id = TelephonyInfo.slotZero;
				} else if (!StringUtils.isBlank(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getImsi2())) {
					id = TelephonyInfo.slotOne;
				}

			} catch (SecurityException e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Error :", e);
				}
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sending message: " + message + " from sim: " + id);
			}
			// The send is given a 20000 ms timeout, and its integer status is returned unchanged
			// to onPostExecute.
			int status = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(new SmsRecord(address, message), 20000L, id);
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sent message status:" + status);
			}
			return status;
		}

		protected void showSendResult(Integer integer) {
			// Only status 4 counts as a successfully sent message
			switch (integer) {
			case 4:
				statusMessage = ResourceHelper.getStringResource(com.bratavio.platform.callblockui.CallBlockR.StringRes.msg_trai_sms_sent_success);
				break;
			case 0:
			case 7:
			case 8:
			default:
				// Codes 0, 7 and 8 and any unlisted code all get the failure text.
				statusMessage = ResourceHelper.getStringResource(com.bratavio.platform.callblockui.CallBlockR.StringRes.msg_trai_sms_sent_failed);
				break;
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: DlgSingleSim: SendMsgTask: Status Message Text:" + statusMessage);
			}
			// Closes the wait dialog and this dialog before the status dialog is shown.
			dismissProgressDialog();
			if (activityRef.get() != null) {
				// Skipped when the dialog has been collected; statusMessage is still updated.
				activityRef.get().showStatusDialog(statusMessage);
			}
		}

		private void showProgressDialog() {
			try {
				progressDialog = new WaitDialog(activityRef.get().getActivity());
				progressDialog.showMessage(ResourceHelper.getStringResource(com.bratavio.platform.callblockui.CallBlockR.StringRes.msg_trai_progress_dialog));
				// Back presses and outside taps cannot cancel it, so it stays up until
				// dismissProgressDialog runs.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (NullPointerException ex) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: NullPointerException while showing progress dialog: " + ex);
				}
			} catch (Exception ex) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: Exception while showing progress dialog: " + ex);
				}
			}
		}

		private void dismissProgressDialog() {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Also closes the registration dialog itself; if the weak reference is empty, the
				// resulting exception is caught and only logged.
				activityRef.get().dismiss();
			} catch (Exception ex) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: Exception while cacneling progress dialog: " + ex);
				}
			}
		}
	}

}
