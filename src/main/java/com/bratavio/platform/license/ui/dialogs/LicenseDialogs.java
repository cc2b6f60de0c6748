/*
 * Builds the license and registration dialogs. Static helpers do one of three things: show a
 * BaseDialogFragment at once through FragmentHelper, swap a report fragment into the registration
 * container, or return a configured dialog for the caller to show. The returned progress and
 * success dialogs are nested subclasses that receive title and description resource ids, plus
 * flags, in an argument Bundle. Each one reads those keys back in onCreateView and writes them
 * again in onSaveInstanceState, and -1 for an id selects a built-in default. Most button, cancel
 * and dismiss paths end by finishing the hosting activity, and FinishListener packages that
 * behavior for reuse.
 */
package com.bratavio.platform.license.ui.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.CancelListener;
import com.bratavio.platform.dialog.BaseDialogFragment.DismissListener;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseSnapshot;
import com.bratavio.platform.license.ui.registration.RegistrationPreCheckActivity;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.ResourceHelper;

public class LicenseDialogs {

	/**
	 * Shows a non-cancelable error dialog whose title and text are chosen by the numeric type, and
	 * every way of closing it finishes the activity. messageId is read only for type 900, where -1
	 * falls back to the airplane-mode text. For example, (900, -1) shows the no-network title with
	 * the airplane-mode text, while (900, someId) shows that string instead. A type matching no
	 * case still shows the dialog, with only the OK button set by this method.
	 */
	public static void showErrorDialog(final FragmentActivity activity, int type,
			int messageId) {
		// The anonymous listeners capture this local; activity is already final, so both names
		// refer to the same activity.
		final FragmentActivity _activity = activity;
		BaseDialogFragment dlg = new BaseDialogFragment();
		// Non-cancelable so the user leaves through the buttons, and those also finish the
		// activity through FinishListener.
		dlg.setCancelable(false);
		dlg.setOnDismissListener(new DismissListener() {

			@Override
			public void onDismissed(DialogFragment dialog) {
				_activity.finish();
			}
		});
		// One stateless FinishListener serves the OK button and, for type 200 only, the Cancel
		// button, since both just dismiss and finish.
		FinishListener listener = new FinishListener();
		dlg.setPositiveButton(
				activity.getString(LicenseResources.StringResources.btn_ok),
				listener);
		dlg.setOnCancelListener(new CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1,
							"dialog canceled");
				}
				_activity.finish();
			}
		});
		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1,
					"showErrorDialog :: Type : " + type);
		}
		// Only type 200 adds a second button and uses the app name as title; every other case sets
		// a type-specific title and description, and only some cases log their name.
		switch (type) {
		case 200:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_REGISTATION_FAILED");
			}
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_server_issue));
			dlg.setNegativeButton(
					activity.getString(LicenseResources.StringResources.btn_cancel),
					listener);
			dlg.setTitle(activity.getString(LicenseResources.StringResources.app_name));
			break;

		case 100:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_SHOW_SMS_ERROR");
			}

			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_network));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_no_internet));

			break;
		case 300:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_NETWORK_ERROR");
			}
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_network));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_error_no_network));
			break;

		case 400:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_SERVER_ERROR");
			}
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_server));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.msg_qh_server_communication_error_no_sim));
			break;

		case 600:
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_sim));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_error_no_sim));
			break;

		case 700:
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_sms_support));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.msg_sms_activation_notification));
			break;

		case 500:
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_balance));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_error_no_balance));
			break;

		case 800:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_SHOW_SMS_DEACTIVATION");
			}

			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_deactivation));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_deactivate_no_internet));

			break;

		case 1000:
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1,
						"showErrorDialog :: DIALOG_TYPE_SHOW_SMS_RENEWAL");
			}
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_network));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_renew_no_internet));
			break;

		// messageId lets a caller supply its own text for this type; -1 means none was given and
		// the airplane-mode text is used.
		case 900:
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.phone_title_reg_error_no_network));
			if (messageId != -1)
				dlg.setDescription(activity.getString(messageId));
			else
				dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_error_airplane_mode));
			break;

		case 1100:
			dlg.setTitle(activity
					.getString(LicenseResources.StringResources.title_dlg_act_success));
			dlg.setDescription(activity
					.getString(LicenseResources.StringResources.phone_msg_reg_error_in_progress));
			break;
		}

		// Shown under the tag "dialog", whereas showShareLogsDialog and showMessageDialog use
		// "repDialog".
		FragmentHelper.showFragment(activity, dlg, "dialog");

	}

	/**
	 * Shows a non-cancelable dialog titled with the app name that offers Share logs and Cancel.
	 * Both buttons go to the caller's callback, so what each button does is decided by the caller.
	 * The text comes from msgId unless it is -1, in which case msgStr is used; type is never read.
	 * A cancel reported by the dialog finishes the activity.
	 */
	public static void showShareLogsDialog(final FragmentActivity activity, final int type,
			int msgId, String msgStr, final ButtonCallback callback) {
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setTitle(StringResources.app_name);
		dlg.setCancelable(false);
		if (msgId != -1) {
			dlg.setDescription(msgId);
		} else {
			dlg.setDescription(msgStr);
		}
		dlg.setPositiveButton(
				activity.getString(LicenseResources.StringResources.text_share_logs),
				callback);
		dlg.setNegativeButton(
				activity.getString(LicenseResources.StringResources.btn_cancel),
				callback);

		dlg.setOnCancelListener(new CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				activity.finish();
			}
		});
		FragmentHelper.showFragment(activity, dlg, "repDialog");

	}

	/**
	 * First records the maximum attempt count as the last failure reason on the shared
	 * UserRegistrationInfo. It then replaces whatever occupies the frg_reg container with a new
	 * RegistrationPreCheckActivity fragment in report mode. The message id, the text and the
	 * continued-failure flag travel as arguments under "msgId", "msg" and "continue", with
	 * "report" set true, and the receiving fragment must read these same keys.
	 */
	public static void showReportFragment(final FragmentActivity activity, int msgId,
			String msgStr, boolean isContinuedRegFailed) {
		UserRegistrationInfo.getInstance().setLastFailReason(
				UserRegistrationInfo.getInstance().maxAttempts);
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment fragment = Fragment
				.instantiate(activity,
						RegistrationPreCheckActivity.class.getName());
		Bundle params = new Bundle();
		params.putBoolean("report", true);
		params.putInt("msgId", msgId);
		params.putString("msg", msgStr);
		params.putBoolean("continue", isContinuedRegFailed);
		fragment.setArguments(params);
		transaction.replace(IdResources.frg_reg, fragment);
		// commit schedules the replacement on the main thread rather than applying it at once, and
		// the support library throws if the activity has already saved its state.
		transaction.commit();
	}

	/**
	 * Shows the given text under the app name with a single OK button. messageId is not read, so
	 * callers must pass the text itself. OK, cancel and dismiss all finish the activity.
	 */
	public static void showMessageDialog(final FragmentActivity activity, int messageId,
			String message) {
		BaseDialogFragment dlg = new BaseDialogFragment();
		FinishListener listener = new FinishListener();
		dlg.setPositiveButton(
				activity.getString(LicenseResources.StringResources.btn_ok),
				listener);
		dlg.setOnDismissListener(new DismissListener() {
			@Override
			public void onDismissed(DialogFragment dialog) {
				activity.finish();
			}
		});
		dlg.setCancelable(false);
		dlg.setOnCancelListener(new CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				activity.finish();
			}
		});
		dlg.setTitle(activity
				.getString(LicenseResources.StringResources.app_name));
		dlg.setDescription(message);
		FragmentHelper.showFragment(activity, dlg, "repDialog");

	}

	/**
	 * Returns an unshown, non-cancelable ProgressDialog2 with its progress indicator on. The ids
	 * go into the arguments so the dialog can rebuild its text after recreation, and passing -1
	 * for either id gives the default title or the retrieving message.
	 */
	public static BaseDialogFragment createProgressDialog(int titleId, int desId) {
		ProgressDialog2 dlg = new ProgressDialog2();
		Bundle bundle = new Bundle();
		bundle.putInt("title", titleId);
		bundle.putInt("desc", desId);
		dlg.setArguments(bundle);
		dlg.setCancelable(false);
		dlg.setShowProgress(true);
		if (LogHelper.enabled) {
			LogHelper
					.logMessage("REGISTRATION", 1,
							"calling empty constructor for ProgressDlg title:"
									+ bundle.getInt("title") + " desc:"
									+ bundle.getInt("desc"));
		}
		return dlg;
	}

	/**
	 * Shortcut that builds the activation dialog with the react flag off.
	 */
	public static BaseDialogFragment createActivationSuccessDialog(int titleId,
			int desId) {
		return createActivationSuccessDialog(titleId, desId, false);
	}

	/**
	 * Builds an unshown ActivationSuccessDialog with renew fixed to false. updateActivationKey is
	 * stored as "react" and only matters when titleId is -1, where it asks for the welcome title
	 * built from the carrier name.
	 */
	public static BaseDialogFragment createActivationSuccessDialog(int titleId,
			int desId, boolean updateActivationKey) {
		ActivationSuccessDialog dlg = new ActivationSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("title", titleId);
		bundle.putInt("desc", desId);
		bundle.putBoolean("react", updateActivationKey);
		bundle.putBoolean("renew", false);
		dlg.setArguments(bundle);
		dlg.setCancelable(false);
		dlg.setShowProgress(false);
		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"REGISTRATION",
							1,
							"calling empty constructor for ActivationSuccesDlg title:"
									+ bundle.getInt("title") + " desc:"
									+ bundle.getInt("desc"));
		}
		return dlg;
	}
	
	/**
	 * Same dialog class as activation, but with renew true and react false. Setting renew skips
	 * the family-pack line, so the expiry line shows unless the advanced edition flag is set.
	 */
	public static BaseDialogFragment createRenewSuccessDialog(int titleId, int desId) {
		ActivationSuccessDialog dlg = new ActivationSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("title", titleId);
		bundle.putInt("desc", desId);
		bundle.putBoolean("renew", true);
		bundle.putBoolean("react", false);
		dlg.setArguments(bundle);
		dlg.setCancelable(false);
		dlg.setShowProgress(false);
		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1,
					"calling empty constructor for ActivationSuccesDlg title:"
							+ bundle.getInt("title") + " desc:"
							+ bundle.getInt("desc"));
		}
		return dlg;
	}

	/**
	 * create restore success dialog
	 */
	public static BaseDialogFragment createRestoreDialog(int titleId, int desId) {
		// Passing -1 for either id makes the dialog fall back to the restore title or the restore
		// description.
		RestoreSuccessDialog dlg = new RestoreSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("title", titleId);
		bundle.putInt("desc", desId);
		dlg.setArguments(bundle);
		dlg.setCancelable(false);
		dlg.setShowProgress(false);
		if (LogHelper.enabled) {
			LogHelper
					.logMessage("REGISTRATION", 1,
							"calling empty constructor for RestoreDlg title:"
									+ bundle.getInt("title") + " desc:"
									+ bundle.getInt("desc"));
		}
		return dlg;
	}

	/**
	 * create purchase premium success dialog
	 */
	public static BaseDialogFragment createPremiumPurchaseSuccessDialog(int titleId,
			int desId, boolean userEnrolmentDetailsPresent) {
		// userEnrolmentDetailsPresent is stored under "userDetailsPresent" next to the usual title
		// and description keys.
		PremiumPurchaseSuccessDialog dlg = new PremiumPurchaseSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("title", titleId);
		bundle.putInt("desc", desId);
		bundle.putBoolean("userDetailsPresent", userEnrolmentDetailsPresent);
		dlg.setArguments(bundle);
		dlg.setCancelable(false);
		dlg.setShowProgress(false);
		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"REGISTRATION",
							1,
							"calling empty constructor for PremiumPurchaseSuccessDialog title:"
									+ bundle.getInt("title") + " desc:"
									+ bundle.getInt("desc"));
		}
		return dlg;
	}

	/**
	 * create a retry dialog with a message, using
	 * LicenseResources.StringResources.btn_try_again and
	 * LicenseResources.StringResources.btn_cancel as buttons
	 * 
	 * @param message
	 *            Message to show
	 * @param listener
	 *            ButtonCallback listener for dialog button click
	 * @return BaseDialogFragment dialog
	 */
	public static BaseDialogFragment createRetryDialog(String message,
			ButtonCallback listener) {
		// No title is set, and the caller's listener handles both buttons. A reported cancel
		// finishes whichever activity hosts the dialog at that moment.
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setDescription(message);
		dlg.setPositiveButton(LicenseResources.StringResources.btn_try_again, listener);
		dlg.setNegativeButton(LicenseResources.StringResources.btn_cancel, listener);
		dlg.setCancelable(false);
		dlg.setOnCancelListener(new CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				// The activity is looked up from the dialog when the cancel happens, not captured
				// when the dialog is built, so the factory needs no activity argument.
				if (dialog != null) {
					FragmentActivity localActivity = dialog.getActivity();
					localActivity.finish();
				}
			}
		});
		return dlg;
	}

	/**
	 * Same as createRetryDialog except that the negative button reads Share logs, so the
	 * listener's negative path is where log sharing must be handled.
	 */
	public static BaseDialogFragment createRetryShareDialog(String message,
			ButtonCallback listener) {
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setDescription(message);
		dlg.setPositiveButton(LicenseResources.StringResources.btn_try_again, listener);
		dlg.setNegativeButton(LicenseResources.StringResources.text_share_logs, listener);
		dlg.setCancelable(false);
		dlg.setOnCancelListener(new CancelListener() {
			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				if (dialog != null) {
					FragmentActivity localActivity = dialog.getActivity();
					localActivity.finish();
				}
			}
		});
		return dlg;
	}

	/**
	 * Returns a non-cancelable dialog with the pirated title and emulator text, offering Uninstall
	 * and Cancel. Dismissing it finishes the host activity, which is looked up from the dialog at
	 * that time.
	 */
	public static BaseDialogFragment createPiratedDialog() {
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setCancelable(false);
		dlg.setOnDismissListener(new DismissListener() {
			@Override
			public void onDismissed(DialogFragment dialog) {
				dialog.getActivity().finish();
			}
		});
		ButtonCallback listener = new ButtonCallback() {
			@Override
			public boolean onPositive(DialogFragment dialog) {
				// ACTION_DELETE with a package: URI naming this app's own package asks the system
				// to show its uninstall prompt for the app.
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.fromParts("package",
						ApplicationManager.getAppContext().getPackageName(), null));
				dialog.getActivity().startActivity(intent);
				return true;
			}

			@Override
			public boolean onNegative(DialogFragment dialog) {
				// Cancel closes the dialog and ends the activity, leaving the app installed.
				dialog.dismiss();
				dialog.getActivity().finish();
				return false;
			}
		};
		dlg.setTitle(StringResources.phone_msg_dash_pirated_title);
		String desc = ResourceHelper
				.getStringResource(StringResources.phone_msg_emulator_text);
		dlg.setDescription(desc);
		dlg.setNegativeButton(LicenseResources.StringResources.btn_cancel, listener);
		dlg.setPositiveButton(LicenseResources.StringResources.text_uninstall, listener);
		return dlg;
	}

	/**
	 * Shared close handler: either button dismisses the dialog and finishes the activity it is
	 * attached to, and a cancel finishes that activity directly. It holds no state, so one
	 * instance can back several buttons and dialogs.
	 */
	public static class FinishListener implements CancelListener, ButtonCallback {
		@Override
		public boolean onPositive(DialogFragment dialog) {
			dialog.dismiss();
			dialog.getActivity().finish();
			return false;
		}

		@Override
		public boolean onNegative(DialogFragment dialog) {
			dialog.dismiss();
			dialog.getActivity().finish();
			return false;
		}

		@Override
		public void onCancelled(BaseDialogFragment dialog) {
			dialog.getActivity().finish();
		}
	}

	/**
	 * progress dialog
	 *
	 */
	public static class ProgressDialog2 extends BaseDialogFragment {
		/**
		 * Title and text resource ids are kept as fields so that onSaveInstanceState can write
		 * back what onCreateView loaded.
		 */
		private int titleRes;
		private int descRes;

		/**
		 * Inflates the verification layout; title and description come from the
		 * arguments or the saved state, -1 selects the defaults.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					LicenseResources.Layouts.frg_act_verify, container,
					false);
			// Arguments take priority over saved state. Bundle.getInt returns 0 for a missing key,
			// so only an explicit -1 selects a default, and a missing id yields 0.
			Bundle sbundle = getArguments();
			if (sbundle != null) {
				titleRes = sbundle.getInt("title");
				descRes = sbundle.getInt("desc");
			} else if (savedInstanceState != null) {
				titleRes = savedInstanceState.getInt("title");
				descRes = savedInstanceState.getInt("desc");
			}
			// The id is resolved to a String here, whereas the other dialogs pass the id straight
			// to setTitle.
			if (titleRes != -1)
				setTitle(getString(titleRes));
			else
				setTitle(LicenseResources.StringResources.title_dlg_act_success);
			TextView desc = (TextView) view.findViewById(IdResources.tv_title_desc);
			View sep = view.findViewById(IdResources.view_seperator);
			// The layout's own title and separator are hidden, leaving the dialog title and the
			// single description line.
			sep.setVisibility(View.GONE);
			View tv_title = view.findViewById(IdResources.tv_title);
			tv_title.setVisibility(View.GONE);
			if (descRes != -1)
				desc.setText(getString(descRes));
			else
				desc.setText(StringResources.msg_retrieving);
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (outState != null) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1,
							"Progress Dialog onSaveInstanceState() resID:"
									+ titleRes + " descID:" + descRes);
				}
				outState.putInt("title", titleRes);
				outState.putInt("desc", descRes);
			}
		}
	}

	/**
	 * activation success dialog
	 *
	 */
	public static class ActivationSuccessDialog extends BaseDialogFragment {
		/**
		 * react selects the carrier-name welcome title when no title id is given, and renew
		 * suppresses the family-pack line; both are saved with the ids across recreation.
		 */
		private int titleRes, descRes;
		private boolean react;
		private boolean renew;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(LicenseResources.Layouts.frg_act_success,
					container, false);
			Bundle sbundle = getArguments();
			if (sbundle != null) {
				titleRes = sbundle.getInt("title");
				descRes = sbundle.getInt("desc");
				react = sbundle.getBoolean("react");
				renew = sbundle.getBoolean("renew");
			} else if (savedInstanceState != null) {
				titleRes = savedInstanceState.getInt("title");
				descRes = savedInstanceState.getInt("desc");
				react = savedInstanceState.getBoolean("react", false);
				renew = savedInstanceState.getBoolean("renew", false);
			}
			// An explicit title id wins. With -1 and react set, the welcome title is used only if
			// the carrier name is non-blank; otherwise this method sets no title.
			if (titleRes != -1)
				setTitle(titleRes);
			else if (react) {
				String activation_key = ApplicationManager.getInstance()
						.getCarrierName();

				if (!StringUtils.isBlank(activation_key))
					setTitle(getString(
							StringResources.msg_activation_welcome,
							activation_key));
			}
			TextView desc = (TextView) view.findViewById(IdResources.tv_title_desc);
			// A -1 description hides the first text line instead of showing a default text.
			if (descRes != -1)
				desc.setText(descRes);
			else
				desc.setVisibility(View.GONE);
			TextView desc_premium = (TextView) view
					.findViewById(IdResources.tv_title_desc_2);
			// The second line depends on the edition. The advanced flag shows fixed text, and the
			// family-pack edition, when not renewing, shows the install date and the remaining
			// license count. Every other case formats the install date into the expiry text.
			if (EditionFlags.isAdvanceFdn()) {
				desc_premium.setText(StringResources.lbl_license_status_fdn_copy);
			} else if (EditionFlags.isFpEdition() && !renew) {
				// The remaining count is allowed minus activated, for example 5 allowed and 2
				// activated shows 3. A new LicenseSnapshot is built on every view creation, so the
				// count reflects its state at that moment.
				LicenseSnapshot licenseSnapshot = new LicenseSnapshot();
				int noOfLicenses = licenseSnapshot.getActivatedLicenseCount();
				int totalLicenses = licenseSnapshot.getTotalAllowedLicenses();
				desc_premium
						.setText(getString(
								StringResources.msg_dlg_act_success_familyPack,
								ApplicationManager.getInstance()
										.getInstallDate(),
								totalLicenses - noOfLicenses));
			} else {
				desc_premium.setText(getString(
						StringResources.msg_dlg_act_success_expiry,
						ApplicationManager.getInstance().getInstallDate()));
			}
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (outState != null) {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("REGISTRATION", 1,
									"ActivationSuccess Dialog onSaveInstanceState() resID:"
											+ titleRes + " descID:" + descRes);
				}
				outState.putInt("title", titleRes);
				outState.putInt("desc", descRes);
				outState.putBoolean("react", react);
				outState.putBoolean("renew", renew);
			}
		}
	}

	/**
	 * RestoreSuccess dialog
	 *
	 */
	public static class RestoreSuccessDialog extends BaseDialogFragment {
		private int titleRes, descRes;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					LicenseResources.Layouts.frg_act_success, container, false);
			Bundle sbundle = getArguments();
			if (sbundle != null) {
				titleRes = sbundle.getInt("title");
				descRes = sbundle.getInt("desc");
			} else if (savedInstanceState != null) {
				titleRes = savedInstanceState.getInt("title");
				descRes = savedInstanceState.getInt("desc");
			}
			// Unlike the activation dialog, -1 for either id yields restore defaults rather than a
			// missing title or a hidden line.
			if (titleRes != -1)
				setTitle(titleRes);
			else
				setTitle(LicenseResources.StringResources.msg_dlg_title_restore);
			TextView desc = (TextView) view.findViewById(IdResources.tv_title_desc);

			if (descRes != -1)
				desc.setText(descRes);
			else
				desc.setText(LicenseResources.StringResources.msg_dlg_restore_success_desc);
			TextView desc_premium = (TextView) view
					.findViewById(IdResources.tv_title_desc_2);
			// The second line always shows the install date through the valid-till text,
			// regardless of edition.
			String expiryDate = ApplicationManager.getInstance()
					.getInstallDate();
			desc_premium.setText(getString(
					LicenseResources.StringResources.msg_premium_valid_till, expiryDate));
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (outState != null) {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("REGISTRATION", 1,
									"Restore Success Dialog onSaveInstanceState() resID:"
											+ titleRes + " descID:" + descRes);
				}
				outState.putInt("title", titleRes);
				outState.putInt("desc", descRes);
			}
		}
	}

	/**
	 * Premium PurchaseSuccess dialog
	 *
	 */
	public static class PremiumPurchaseSuccessDialog extends BaseDialogFragment {
		private int titleRes, descRes;
		private boolean userDetailsPresent;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					LicenseResources.Layouts.dlg_frg_premium_success, container, false);
			// Reads the same title and description keys as the other dialogs, plus the
			// user-details flag from the arguments.
			Bundle sbundle = getArguments();
			if (sbundle != null) {
				titleRes = sbundle.getInt("title");
				descRes = sbundle.getInt("desc");
				userDetailsPresent = sbundle.getBoolean("userDetailsPresent", false);
			} else if (savedInstanceState != null) {
				titleRes = savedInstanceState.getInt("title");
				descRes = savedInstanceState.getInt("desc");
			}
			if (titleRes != -1)
				setTitle(titleRes);
			else
				setTitle(LicenseResources.StringResources.phone_title_reg_premium);
			TextView desc = (TextView) view
					.findViewById(IdResources.tv_user_detail_desc);
			// The user-details text is a fixed string rendered with Html.fromHtml, so tags inside
			// the string become styled spans.
			desc.setText(Html.fromHtml(getString(
					LicenseResources.StringResources.msg_missing_user_details)));
			TextView desc_premium = (TextView) view
					.findViewById(IdResources.tv_title_desc_2);
			String expiryDate = ApplicationManager.getInstance()
					.getInstallDate();
			desc_premium.setText(getString(
					LicenseResources.StringResources.msg_premium_valid_till, expiryDate));
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (outState != null) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1,
							"Restore Success Dialog onSaveInstanceState() resID:"
									+ titleRes + " descID:" + descRes);
				}
				outState.putInt("title", titleRes);
				outState.putInt("desc", descRes);
				outState.putBoolean("userDetailsPresent", userDetailsPresent);
			}
		}
	}

}
