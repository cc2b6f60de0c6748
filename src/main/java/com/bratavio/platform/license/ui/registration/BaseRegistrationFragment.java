/*
 * Provides the common base for the screens of a step-by-step registration flow hosted in one
 * activity: a shared layout with title, description, back, cancel, next and help controls, plus
 * the navigation between screens. Subclasses supply isFormComplete and isInputValid. Text changes
 * enable Next through isInputValid. A Next click checks isFormComplete, then proceedToNext asks
 * the ScreenFlow singleton for the next screen's class name and instantiates it into the frg_reg
 * container. Back either pops the fragment back stack or finishes the activity, depending on
 * ScreenFlow's previous screen. A long press on help offers to copy the logs and launch a support
 * intent, whose result comes back through onActivityResult to finish the activity or advance the
 * flow.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.activities.ScrRegistrationHome;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;

import java.io.File;
import java.util.Iterator;

public abstract class BaseRegistrationFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener
{

	/**
	 * Button callback for the share-logs dialog; the two flags decide what happens when sharing is
	 * declined or cannot be done: advance the flow, finish the activity, or neither.
	 */
	protected class ShareLogsListener implements BaseDialogFragment.ButtonCallback
	{
		private boolean proceedOnCancel = false;
		private boolean finishOnCancel = true;

		/**
		 * When proceed is true it takes precedence, so finish is only consulted when proceed is
		 * false.
		 */
		ShareLogsListener(boolean proceed, boolean finish)
		{
			proceedOnCancel = proceed;
			finishOnCancel = finish;
		}

		ShareLogsListener(boolean proceed)
		{
			this(proceed, true);
		}

		/**
		 * Runs shareLogs on a background looper rather than in the click callback; returns true in
		 * every case.
		 */
		@Override
		public boolean onPositive(android.support.v4.app.DialogFragment dlg)
		{
			BackgroundHandler.createLooper().post(new Runnable()
			{
				@Override
				public void run()
				{
					shareLogs(proceedOnCancel, finishOnCancel);
				}
			});
			return true;
		}

		/**
		 * With (false, false), as built by showShareLogsDialog, declining does nothing beyond what
		 * the dialog itself does with the true return.
		 */
		@Override
		public boolean onNegative(android.support.v4.app.DialogFragment dlg)
		{
			if (proceedOnCancel)
			{
                proceedToNext();
            }
			else if (finishOnCancel)
			{
                getActivity().finish();
            }
			return true;
		}

	}

	/**
	 * Checked in onCreate on Marshmallow and later; a registered user missing any of these is sent
	 * back to the registration home screen.
	 */
	protected static final String[] requiredPermissions =
	{
		"android.permission.READ_PHONE_STATE"
	};
	private ScreenFlow registrationInfo;
	private View backButton;
	private Button nextButton;
	private ImageView helpButton;
	private Button cancelButton;
	private LinearLayout barLayout;
	private TextView titleView;
	private TextView title2View;
	private TextView descView;
	private RelativeLayout titleLayout;
	/**
	 * Request codes that launchEmailIntent uses for the support intent; onActivityResult maps the
	 * first to finishing the activity and the second to proceedToNext.
	 */
	protected final int requestCodeFinish = 2002;
	protected final int requestCodeNext = 2003;
	/** True while paused: results that arrive then wait in pendingRefresh until onResume. */
	protected boolean resumed = false;
	/**
	 * Set when a result must wait until the fragment is resumed; onResume clears it and calls
	 * onPendingRefresh once.
	 */
	protected boolean pendingRefresh = false;
	protected Handler handler = new Handler();
	protected boolean antiTheftSetup = false;
	/**
	 * Time of the last accepted click in milliseconds, used by onClick's 500 ms debounce.
	 */
	private long lastClickTime = 0;

	/**
	 * Returns the first storage directory that is a readable, writable directory, is not /mnt/obb
	 * or /mnt/asec, and whose name does not start with a dot. Returns null if none qualifies or
	 * the list is empty.
	 */
	private static String findWritableExternalPath()
	{
		String extPath = null;
		for (Iterator<String> iterator = StorageUtils.getFilteredStorageDirs().iterator(); iterator.hasNext();)
		{
			String path = iterator.next();
			File fl = new File(path);
			if (LogHelper.enabled) LogHelper.logMessage("LOGGER", 1, (new StringBuilder()).append("external path : ").append(path).toString());
			if (fl.isDirectory() && fl.canRead() && fl.canWrite() && !fl.getPath().equals("/mnt/obb") && !fl.getPath().equals("/mnt/asec") && !fl.getName().startsWith("."))
			{
				extPath = path;
				break;
			}
		}

		return extPath;
	}

	/**
	 * Decides only from the free bytes reported for the data area, not from the given path.
	 */
	private static boolean isStorageInsufficient(String dirpath)
	{
		boolean isInsufficient = false;
		// For example, 39,999 available bytes gives true, while 40,000 or more gives false.
		if (40000L > StorageUtils.getDataAvailableBytes())
		{
			if (LogHelper.enabled) LogHelper.logMessage("AT", 3, "memory insufficient");
			isInsufficient = true;
		}
		return isInsufficient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cached here and used by goBack, proceedToNext and the proceedAfter methods to walk the
		// screen order.
		registrationInfo = ScreenFlow.getInstance();
		antiTheftSetup = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
						"Mobsec", "PREF_ANTI_THEFT_SETUP", false);
		final UserRegistrationInfo statusInfo = UserRegistrationInfo.getInstance();
		// Applies only on Marshmallow or later, to a registered user lacking READ_PHONE_STATE,
		// while the activity is not already finishing. PermissionFragment itself is exempt from
		// this check.
		if (DeviceInfo.isMarshmallowOrLater()
						&& statusInfo != null && statusInfo.isRegistered()
						&& (!(this instanceof PermissionFragment))
						&& !PermissionUtil.hasPermissions(requiredPermissions)
						&& !getActivity().isFinishing())
		{
			// Clears the permission state before the activity is closed and the registration home
			// screen is opened.
			PermissionUtil.clearState();
			if (statusInfo.isRegistered())
			{
				getActivity().finish();
				openRegistrationHome();
			}
			else
			{
				getActivity().finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LicenseResources.Layouts.frg_reg_common, container, false);
		titleView = (TextView) view.findViewById(LicenseResources.IdResources.tv_title);
		title2View = (TextView) view.findViewById(LicenseResources.IdResources.tv_title2);
		descView = (TextView) view.findViewById(LicenseResources.IdResources.tv_title_desc);
		titleLayout = (RelativeLayout) view.findViewById(LicenseResources.IdResources.rel_title);
		barLayout = (LinearLayout) view.findViewById(LicenseResources.IdResources.includeBar);
		nextButton = (Button) view.findViewById(LicenseResources.IdResources.btn_next);
		cancelButton = (Button) view.findViewById(LicenseResources.IdResources.btn_cancel);
		backButton = view.findViewById(LicenseResources.IdResources.btn_back);
		helpButton = (ImageView) view.findViewById(LicenseResources.IdResources.btn_help);
		// The help button has both a short click (open online help) and a long click (offer log
		// sharing).
		helpButton.setOnLongClickListener(this);
		helpButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		nextButton.setOnEditorActionListener(this);
		backButton.setOnClickListener(this);
		return view;
	}

	private void openRegistrationHome()
	{
		Intent regHomeIntent = new Intent(ApplicationManager.getAppContext(), ScrRegistrationHome.class);
		// 0x20000000 is Intent.FLAG_ACTIVITY_SINGLE_TOP, so an existing top instance of the home
		// screen is reused instead of stacking a new one.
		regHomeIntent.addFlags(0x20000000);
		startActivity(regHomeIntent);
	}

	/**
	 * Maps the previous screen to an action: null, an empty name, or a pre-check, FDN or Play
	 * Store screen finishes the whole activity. Any other screen pops one fragment off the back
	 * stack.
	 */
	public void goBack()
	{
		// These two screens ignore back entirely.
		if ((this instanceof ActivationActivity) || (this instanceof AccountSetupFragment))
		{
			return;
		}
		String prev = null;
		if (registrationInfo != null)
			prev = registrationInfo.previousScreen();
		if (prev == null)
		{
			getActivity().finish();
		}
		else if ((prev.length() == 0) || (prev.contains(RegistrationPreCheckActivity.class.getName()))
						|| (prev.contains(FdnCheckFragment.class.getName()))
						|| (prev.contains(PlayStoreActivationFragment.class.getName())))
		{
			getActivity().finish();
		}
		else
		{
			// Falls back to BaseFragment's onBackPressed only when the activity has no support
			// fragment manager.
			if (getActivity().getSupportFragmentManager() != null)
			{
				getActivity().getSupportFragmentManager()
								.popBackStack();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * -1 hides only the primary title view. Any other id sets the same text on both title views
	 * but does not make a hidden one visible again; setBackVisible chooses which one shows.
	 */
	public void setTitleText(int id)
	{
		if (id == -1)
		{
			titleView.setVisibility(8);
		}
		else
		{
			titleView.setText(getString(id));
			title2View.setText(getString(id));
		}
	}

	/**
	 * -1 hides the description; a real id makes it visible again before setting the text.
	 */
	public void setDescriptionText(int id)
	{
		if (id == -1)
		{
			descView.setVisibility(8);
		}
		else
		{
			descView.setVisibility(0);
			descView.setText(getString(id));
		}
	}

	public void setNextEnabled(boolean flag)
	{
		nextButton.setEnabled(flag);
	}

	public void setNextVisible(boolean flag)
	{
		if (flag)
			nextButton.setVisibility(0);
		else
			nextButton.setVisibility(8);
	}

	public void setHelpVisible(boolean flag)
	{
		if (flag)
			helpButton.setVisibility(0);
		else
			helpButton.setVisibility(8);
	}

	/**
	 * The field is inverted relative to its name: it becomes true on pause and false on resume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		resumed = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed = false;
		// Delivers at most one deferred refresh per resume, however many were requested while
		// paused.
		if (pendingRefresh)
		{
			pendingRefresh = false;
			onPendingRefresh();
		}
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void onPendingRefresh()
	{
	}

	public void showDialog(android.support.v4.app.DialogFragment fragment, String tag)
	{
		FragmentHelper.showFragment(getActivity(), fragment, tag);
	}

	/**
	 * Checked on the Next click; false re-enables the Next listener and stays on the screen.
	 */
	protected abstract boolean isFormComplete();

	/**
	 * Checked after every text change to enable or disable Next.
	 */
	protected abstract boolean isInputValid();

	public void setNextButtonText(int id)
	{
		nextButton.setText(getString(id));
	}

	/**
	 * Hiding back also swaps the titles: the second title view is shown and the primary one is
	 * hidden. Showing back does not undo that swap.
	 */
	public void setBackVisible(boolean flag)
	{
		if (flag)
		{
			backButton.setVisibility(0);
		}
		else
		{
			backButton.setVisibility(8);
			title2View.setVisibility(0);
			titleView.setVisibility(8);
		}
	}

	public void setCancelVisible(boolean flag)
	{
		if (flag)
		{
			cancelButton.setVisibility(0);
		}
		else
		{
			cancelButton.setVisibility(8);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Example: clicks at 1000 and 1400 ms are 400 ms apart, so the second is dropped.
		// lastClickTime stays 1000, so a click at 1600 is accepted.
		long currentTime = System.currentTimeMillis();
		// ignore clicks that follow the previous one within 500 ms
		if (currentTime - lastClickTime < 500)
		{
			return;
		}
		lastClickTime = currentTime;
		if (view.getId() == LicenseResources.IdResources.btn_next)
		{
			// Detaching the listener blocks repeat Next clicks while the transition happens. It is
			// restored only when the form is incomplete.
			nextButton.setOnClickListener(null);
			hideKeyboard(view);
			if (isFormComplete())
			{
				// On Marshmallow or later the agreement screen routes to the permission screen
				// unless RegistrationHelper reports the feature enabled. In that case an analytics
				// event is sent and the flow advances.
				if ((this instanceof AgreementFragment) && DeviceInfo.isMarshmallowOrLater())
				{
					if (!RegistrationHelper.isFeatureEnabled())
					{
						showPermissionFragment();
						return;
					}
					else
					{
						AnalyticsTracker.getInstance().sendEvent("Permissions", "Functionality",
										ResourceHelper.getStringResource(LicenseResources.StringResources.analytic_permission_before_act_all_allowed_setting),
										null);
					}
				}
				proceedToNext();
			}
			else
				nextButton.setOnClickListener(this);
		}
		else
			if (view.getId() == LicenseResources.IdResources.btn_cancel)
		{
			getActivity().finish();
		}
		else
			if (view.getId() == LicenseResources.IdResources.btn_back)
		{
			hideKeyboard(view);
			goBack();
		}
		else
			if (view.getId() == LicenseResources.IdResources.btn_help)
		{
			// Online help opens only with a network connection; otherwise a no-network dialog is
			// shown.
			if (NetworkUtil.isConnected(getContext()))
			{
				String url = getString(LicenseResources.StringResources.phone_url_online_help_reg);
				// A null URL string shows an error toast instead of opening a link.
				if (url == null)
				{
					ToastUtils.makeToast(getString(LicenseResources.StringResources.msg_error_unable_to_open_link), 0);
				}
				else
				{
					IntruderHelper.openUrl(getActivity(), url, LicenseResources.StringResources.text_help_header,
									LicenseResources.StringResources.ga_user_help, "Registration", true);
				}
			}
			else
			{
                showDialog(DialogFactory.createNoNetworkDialog(), "");
            }
		}
	}

	protected void hideKeyboard(View view)
	{
		InputMethodManager imgr = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
	}

	/**
	 * Treats IME Done, or an Enter key-down, as a Next click. It fires only when Next is visible
	 * and enabled, and the click still passes through onClick's debounce.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event != null && event.getAction() == KeyEvent.ACTION_DOWN))
		{
			if ((nextButton != null) && (nextButton.getVisibility() == 0) && (nextButton.isEnabled()))
			{
				hideKeyboard(nextButton);
				nextButton.performClick();
			}
			// The Done or Enter event is consumed even when Next could not be clicked.
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// Skips the update once the fragment is no longer added or is detached, so the Next button
		// is not touched then.
		if ((isAdded()) && (!isDetached()))
			if (isInputValid())
			{
				nextButton.setEnabled(true);
			}
			else
			{
				nextButton.setEnabled(false);
			}
	}

	/**
	 * Advances ScreenFlow one step. A null next screen finishes the activity. Otherwise the named
	 * class is instantiated and added with a back stack entry, so back can return here.
	 */
	protected void proceedToNext()
	{
		String nextScreen = registrationInfo.nextScreen();

		if (nextScreen == null)
		{
			if (getActivity() != null)
				getActivity().finish();
		}
		else
		{
			addFragment(android.support.v4.app.Fragment.instantiate(getActivity(), nextScreen), null);
		}
	}

	protected void showPermissionFragment()
	{
		if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "is Marshmallow, and permissions are not granted");
		// Uses replaceFragment, so no back stack entry is made for the permission screen.
		replaceFragment(new PermissionFragment(), null);
	}

	/**
	 * Discards one screen from the flow and opens the one after it. For example, with A then B
	 * still to come, B is opened.
	 */
	protected void proceedAfterSetup()
	{
		// The result is ignored; the call only advances ScreenFlow's position.
		registrationInfo.nextScreen();
		String nextScreen = registrationInfo.nextScreen();
		if (nextScreen == null)
		{
			if (getActivity() != null)
				getActivity().finish();
		}
		else
		{
			addFragment(android.support.v4.app.Fragment.instantiate(getActivity(), nextScreen), null);
		}
	}

	/**
	 * Opens the third upcoming screen. For example, with A, B and C to come, C is opened. A null
	 * result finishes the activity.
	 */
	protected void proceedAfterSecondSetup()
	{
		// skip two screens of the flow
		registrationInfo.nextScreen();
		registrationInfo.nextScreen();
		String nextScreen = registrationInfo.nextScreen();
		if (nextScreen == null)
		{
			if (getActivity() != null)
			{
                getActivity().finish();
            }
		}
		else
		{
			addFragment(android.support.v4.app.Fragment.instantiate(getActivity(), nextScreen), null);
		}
	}

	/**
	 * Replaces whatever is in frg_reg with the fragment, using savedState as its arguments.
	 */
	protected final void addFragment(android.support.v4.app.Fragment fragment, Bundle savedState)
	{
		android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
		fragment.setArguments(savedState);
		ft.replace(LicenseResources.IdResources.frg_reg, fragment);
		// The back stack entry is what goBack's popBackStack later undoes.
		ft.addToBackStack((String) null);
		ft.commit();
	}

	/**
	 * Same as addFragment but without a back stack entry, so a later popBackStack does not return
	 * to the replaced screen.
	 */
	protected final void replaceFragment(android.support.v4.app.Fragment fragment, Bundle savedState)
	{
		android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
		fragment.setArguments(savedState);
		ft.replace(LicenseResources.IdResources.frg_reg, fragment);
		ft.commit();
	}

	/**
	 * Only the two request codes used by launchEmailIntent are handled. Other codes go only to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeFinish)
			getActivity().finish();
		else if (requestCode == requestCodeNext)
			proceedToNext();
	}

	/**
	 * Acts only when WRITE_EXTERNAL_STORAGE is granted. The argument is passed as proceedOnCancel,
	 * so true advances the flow if sharing fails, and otherwise the activity finishes.
	 */
	protected void prepareLogSharing(boolean finish)
	{
		if (PermissionUtil.hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}))
		{
			shareLogs(finish, true);
		}
	}

	/**
	 * Tries storage sources in order: the filtered storage directories, then the platform's
	 * primary external storage, then reports that no card is present. On insufficient space or no
	 * storage, a toast is shown and the two flags choose between advancing, finishing, or staying.
	 */
	protected void shareLogs(boolean proceedOnCancel, boolean finishOnCancel)
	{
		// The path found here is not checked for null before use.
		if (StorageUtils.isExternalMounted())
		{
			if (LogHelper.enabled) LogHelper.logMessage("LOGGER", 1, "Media Available");
			final String extPath = findWritableExternalPath();
			// When space suffices, log files are copied and the support intent is launched.
			if (isStorageInsufficient(extPath))
			{
				ToastUtils.makeToast(ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_al_share_insufficient_space), 1);
				if (proceedOnCancel)
				{
                    proceedToNext();
                }
				else if (finishOnCancel)
				{
                    getActivity().finish();
                }
			}
			else
			{
				LogManager.getInstance().copyLogFiles();
				launchEmailIntent(proceedOnCancel, finishOnCancel);
			}
		}
		else
			if ((Environment.getExternalStorageDirectory() != null) && (Environment.getExternalStorageState().equals("mounted")))
		{
			// Fallback branch: the platform's primary external storage directory when it reports
			// the mounted state.
			final String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (isStorageInsufficient(extPath))
			{
				ToastUtils.makeToast(ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_al_share_insufficient_space), 1);
				if (proceedOnCancel)
				{
                    proceedToNext();
                }
				else if (finishOnCancel)
				{
                    getActivity().finish();
                }
			}
			else
			{
				if (LogHelper.enabled) LogHelper.logMessage("LOGGER", 1, (new StringBuilder()).append("External storage Available ").append(Environment.getExternalStorageDirectory().getAbsolutePath()).toString());
				LogManager.getInstance().copyLogFiles();
				launchEmailIntent(proceedOnCancel, finishOnCancel);
			}
		}
		else
		{
			// No usable storage was found in either branch.
			ToastUtils.makeToast(ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_no_sdcard_present), 1);
			if (proceedOnCancel)
			{
                proceedToNext();
            }
			else if (finishOnCancel)
			{
                getActivity().finish();
            }
		}
	}

	/**
	 * The flags choose how the support intent is started. With proceed set, its result advances
	 * the flow; with neither flag set, it is started without a result; otherwise its result
	 * finishes the activity.
	 */
	private void launchEmailIntent(boolean proceedOnCancel, boolean finishOnCancel)
	{
		try
		{
			Intent intent = LogManager.getInstance().createSupportIntent(getString(LicenseResources.StringResources.msg_support_send_log));
			if (intent != null)
			{
				// proceedOnCancel takes precedence over finishOnCancel.
				if (proceedOnCancel)
				{
                    startActivityForResult(intent, requestCodeNext);
                }
				else if (!finishOnCancel)
				{
                    startActivity(
                            intent);
                }
				else
				{
                    startActivityForResult(intent, requestCodeFinish);
                }
			}
			else
			{
				// A null intent gets the same proceed-or-finish handling as the storage failures.
				ToastUtils.makeToast(getString(LicenseResources.StringResources.phone_msg_send_log_no_attachment), 1);
				if (proceedOnCancel)
				{
                    proceedToNext();
                }
				else if (finishOnCancel)
				{
                    getActivity().finish();
                }
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and swallowed, so neither advancing nor finishing happens on
			// this path.
			if (LogHelper.enabled) LogHelper.logWithThrowable("LOGGER", 5, "ScrSupportHome sendEmail()", e);
			Thread.currentThread().getStackTrace();
		}
	}

	/**
	 * Shows or hides the button bar and the title area together.
	 */
	protected void setBarsVisible(boolean visible)
	{
		if (visible)
		{
			barLayout.setVisibility(0);
			titleLayout.setVisibility(0);
		}
		else
		{
			barLayout.setVisibility(8);
			titleLayout.setVisibility(8);
		}
	}

	/**
	 * Only the help button handles long clicks; other views return false so their default handling
	 * runs.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		if (v.getId() == LicenseResources.IdResources.btn_help)
		{
			showShareLogsDialog();
			return true;
		}
		return false;
	}

	private void showShareLogsDialog()
	{
		final android.support.v4.app.FragmentActivity activity = getActivity();
		// Shows the dialog only while the fragment is resumed and the activity is present and not
		// finishing.
		if (activity != null && isResumed() && !getActivity().isFinishing())
		{
			BaseDialogFragment dialog = new BaseDialogFragment();
			dialog.setTitle(LicenseResources.StringResources.app_name);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setDescription(LicenseResources.StringResources.msg_tap_to_share_logs);
			// The same listener serves both buttons. Its (false, false) flags mean a failed or
			// declined share neither advances nor finishes.
			ShareLogsListener listener = new ShareLogsListener(false, false);
			dialog.setPositiveButton(activity.getString(LicenseResources.StringResources.text_share_logs), listener);
			dialog.setNegativeButton(activity.getString(LicenseResources.StringResources.btn_cancel), listener);
			FragmentHelper.showFragment(activity, dialog, "repDialog");
		}
	}
}
