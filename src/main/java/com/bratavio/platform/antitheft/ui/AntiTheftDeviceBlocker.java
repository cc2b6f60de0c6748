/*
 * Blocks and unblocks the phone screen for anti-theft through one process-wide instance.
 * recordEventFrom checks overlay permission and configuration, then onExit marks the phone
 * blocked, ends any call when an IMSI is present, and posts this Runnable so run() puts up a
 * full-screen block overlay at once and again after a second. onEnter and
 * dismissBlockScreenOverlay reverse this: they drop the overlay under the shared lock, broadcast
 * the stop action, clear the blocked flag, may show a password overlay and may check both SIMs
 * against the trusted list. onEvent turns notifier commands into pause and resume broadcasts.
 */
package com.bratavio.platform.antitheft.ui;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.java.events.EventRecord;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.backend.SimMonitor;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.overlays.EnterPasswordOverlay;
import com.bratavio.platform.antitheft.ui.overlays.PhoneAtFullScreenBlockOverlay;
import com.bratavio.platform.antitheft.ui.sim.AddTrustedSimFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

public class AntiTheftDeviceBlocker implements Section, EventListener, Runnable
{
	/**
	 * Each action is the app's package name plus a suffix, so a package "x.y" gives "x.y.Start"
	 * and differs from other apps' actions with the same suffix.
	 */
	public static final String ACTION_START = ApplicationManager.getAppContext().getPackageName() + ".Start";
	public static final String ACTION_STOP = ApplicationManager.getAppContext().getPackageName() + ".Stop";
	public static final String ACTION_RESUME = ApplicationManager.getAppContext().getPackageName() + ".Resume";
	public static final String ACTION_PAUSE = ApplicationManager.getAppContext().getPackageName() + ".Pause";
	public static final String ACTION_UNLOCK = ApplicationManager.getAppContext().getPackageName() + ".Unlock";
	public static final String ACTION_ALERT = ApplicationManager.getAppContext().getPackageName() + ".Alert";
	public static final String ACTION_CONTACTNUMBER_FIXED = ApplicationManager.getAppContext().getPackageName() + ".ContactNumberFixed";

	/**
	 * Created eagerly at class load, so ApplicationManager.getAppContext() must already return a
	 * context when this class is first touched; the ACTION_ constants need it too.
	 */
	private static final AntiTheftDeviceBlocker instance = new AntiTheftDeviceBlocker();
	/**
	 * Static but assigned in the constructor; it guards every read and write of phoneOverlay in
	 * run, setOverlay, scheduleNextCheck and dismissBlockScreenOverlay.
	 */
	private static Object lock;

	/**
	 * Returned by getAllowedPackages as this same set object, not a copy, so callers share it.
	 */
	private Set<String> allowedPackages;
	/**
	 * Current full-screen block overlay, or null when none is shown.
	 */
	private static PhoneAtFullScreenBlockOverlay phoneOverlay;
	/**
	 * In-memory source set by recordEventFrom; the next run shows it once as a banner and then
	 * sets it to null. It is separate from the stored value that setSourceAddress writes.
	 */
	private String sourceAddress;
	/**
	 * Password-entry overlay, created on the first pending reset and reattached on later ones.
	 */
	private static EnterPasswordOverlay overlayView;

	public static AntiTheftDeviceBlocker getInstance()
	{
		return instance;
	}

	/**
	 * Builds the allowed set from the device's dialer plus telephony packages chosen by API level,
	 * manufacturer and model.
	 */
	private AntiTheftDeviceBlocker()
	{
		lock = new Object();
		allowedPackages = new HashSet<String>(1);
		allowedPackages.add(ApplicationUtils.getDialerPackageName(ApplicationManager.getAppContext()));

		// Strictly above KitKat, so API 19 skips these four, while the later KitKat check includes
		// 19.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			allowedPackages.add("com.google.android.dialer");
			allowedPackages.add("com.android.phone");
			allowedPackages.add("com.android.providers.telephony");
			allowedPackages.add("com.meizu.experiencedatasync");
		}

		allowedPackages.add("com.mediatek.CellConnService");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			allowedPackages.add("com.android.dialer");
		}
		// Motorola devices
		if(Build.MANUFACTURER.equalsIgnoreCase("motorola"))
		{
			allowedPackages.add("com.motorola.android.providers.userpreferredsim");
			allowedPackages.add("com.motorola.ccc.mainplm");
		}
		// The model must match exactly and with the same case, while the manufacturer is compared
		// ignoring case.
		if("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer()) && "Lenovo P780".equals(DeviceInfo.getModel())) //$NON-NLS-1$
		{
			allowedPackages.add("com.android.incallui");
		}
		if("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer()) && "Lenovo A7000-a".equals(DeviceInfo.getModel())) //$NON-NLS-1$
		{
			allowedPackages.add("com.lenovo.powersetting");
		}
		lock = new Object();
	}

	public Set<String> getAllowedPackages()
	{
		return allowedPackages;
	}

	/**
	 * Command 3 sends pause, and 5 or 6 send resume, each returning 2; any other command returns 3
	 * and sends nothing. Example: onEvent(6, null) broadcasts the resume action and returns 2. The
	 * message is ignored.
	 */
	@Override
	public int onEvent(int command, Object message)
	{

		int result = 2;
		switch(command)
		{
			case 3:
				sendPauseAction();
				break;
			case 5:
			case 6:
				sendResumeAction();
				break;

			default:
				result = 3;
		}
		return result;
	}

	public synchronized void sendPauseAction()
	{
		sendAction(ACTION_PAUSE);
	}

	public void sendResumeAction()
	{
		sendAction(ACTION_RESUME);
	}

	/**
	 * Sends an implicit broadcast that carries only the action, from the application context.
	 */
	private static void sendAction(String action)
	{
		ApplicationManager.getAppContext().sendBroadcast(new Intent(action));
	}

	/**
	 * Wraps the values in an EventRecord stamped with the current time and blocks with no source,
	 * so sourceAddress keeps its old value.
	 */
	public void recordEvent(String source, String event, int category)
	{
		EventRecord dto = new EventRecord(0, System.currentTimeMillis(), event, source, "", 0L, category, "", null);

		recordEventDefault(dto);
	}

	private void recordEventDefault(EventRecord eventRecord)
	{
		recordEventFrom(eventRecord, null);
	}

	/**
	 * Returns without blocking when overlay permissions are missing on Marshmallow or later, or
	 * when anti-theft is unconfigured and the admin-tool block flag is false. Otherwise it records
	 * a non-null source for the banner and calls onExit to block.
	 */
	public void recordEventFrom(EventRecord eventRecord, String source)
	{
		if(DeviceInfo.isMarshmallowOrLater())
		{
			if(!PermissionUtil.hasPermissions(PermissionNames.getOverlayPermissions()))
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("AT", 3,
												"AtDeviceBlocker : StartBlockScreen : Permission Denied");
				}
				String mobsecSource = getSource();
				if(SmsMessage.SOURCE_NONE.equals(mobsecSource))
				{
				}
				return;
			}
		}

		// Either anti-theft configuration or the stored admin-tool block flag is enough to go on.
		Boolean deviceBlocker = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
				"KEY_ADMIN_TOOL_BLOCK", false);
		if(!AntitheftController.isAntitheftConfigured() && !deviceBlocker)
		{
			if(LogHelper.enabled)
			{
				LogHelper.logMessage("AT", 1,
											"AtDeviceBlocker : StartBlockScreen : Antitheft not Configured so returning");
			}
			return;
		}
		String psw = PermissionNames.getSavedPassword();
		if(psw != null)
		{
			AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Device Blocked", "",
													 null);
			// Clearing the saved password makes the "Device Blocked" event fire once per saved
			// password.
			PermissionNames.setSavedPassword(null);
		}

		if(source != null)
			sourceAddress = source;

		onExit();
	}

	/**
	 * This is the blocking path. Nothing is blocked in safe mode. The phone is stored as blocked;
	 * the dirty flag stores whether a command is being processed, and dismissBlockScreenOverlay later checks the same condition
	 * to decide on the SIM check.
	 */
	@Override
	public synchronized void onExit()
	{
		PackageManager packageManager = ApplicationManager.getAppContext().getPackageManager();
		if(packageManager.isSafeMode())
		{
			if(LogHelper.enabled)
			{
				LogHelper.logMessage("DEVICE_BLOCKER", 3,
											"Safe Mode is On don't block device");
			}
			return;
		}

		AntitheftSettings.getInstance().setPhoneBlocked(true);
		AntitheftSettings.getInstance().setDirty(AntitheftController.isProcessingCommand());
		// The blocked flag is set before this post because run() returns early without it; front
		// of queue makes the overlay appear ahead of other pending main-thread work.
		new Handler(Looper.getMainLooper()).postAtFrontOfQueue(this);

		// Stays false if reading the IMSI throws SecurityException, and then no call is ended.
		boolean hasImsi = false;
		try
		{
			hasImsi = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
		}
		catch(SecurityException secException)
		{
			if(LogHelper.enabled)
			{
				LogHelper.logWithThrowable("AT", 3,
												  "_startSendSmsToOwnerTask : security exc ", secException);
			}
		}

		/* Don't attempt to end call if there's no sim */
		if(hasImsi)
		{
			try
			{
				CallManager.endCall(ApplicationManager.getAppContext());
			}
			catch(Exception excep)
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("DEVICE_BLOCKER", 3,
												"AtDeviceBlocker : end call excp");
				}
			}
		}

		// After 1000 ms, a second run on the application handler builds the overlay again if the
		// phone is still blocked.
		ApplicationManager.getInstance().getHandler().postDelayed(this,
													1000);
	}

	/**
	 * Unblock request; it returns early on missing overlay permission, just as recordEventFrom
	 * does. When the admin-tool block flag is set, the block may be kept; otherwise the flag is
	 * cleared before the overlay is dismissed.
	 */
	@Override
	public synchronized void onEnter()
	{
		if(DeviceInfo.isMarshmallowOrLater())
		{
			if(!PermissionUtil.hasPermissions(PermissionNames.getOverlayPermissions()))
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("AT", 3,
												"AtDeviceBlocker : StopBlockScreen : Permission Denied");
				}
				String mobsecSource = getSource();
				if(SmsMessage.SOURCE_NONE.equals(mobsecSource))
				{
				}
				return;
			}
		}
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 3, "ATDeviceBlocker : Stop");
		}
		Boolean deviceBlocker = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
				"KEY_ADMIN_TOOL_BLOCK", false);
		Boolean resetPw = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
				"KEY_RESET_PASSWORD", false);
		if(deviceBlocker)
		{
			String mobsecSource = getSource();
			// && binds tighter than ||, so the block stays when the sender is trusted, or when the
			// source is default and no reset is pending. Example: flag true, reset true, source
			// default, untrusted sender gives a false condition, so the flag is cleared and the
			// overlay dismissed.
			if(!resetPw && SmsMessage.SOURCE_DEFAULT.equals(mobsecSource) || AntitheftController.trustedSender)
			{
				return;
			}
			else
			{
				EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
						"KEY_ADMIN_TOOL_BLOCK", false);
			}
		}
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 1, "Dismiss block screen overlay : Stop");
		}
		dismissBlockScreenOverlay();
	}

	/**
	 * Unblocks unconditionally: the overlay is dropped, stop is broadcast, the blocked flag is
	 * cleared and analytics is sent. A pending password reset opens the password overlay, and the
	 * stored source values are blanked. The SIM check runs only while a command is being
	 * processed.
	 */
	public void dismissBlockScreenOverlay()
	{
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 3, "Dismiss block screen overlay");
		}
		synchronized(lock)
		{
			if(phoneOverlay != null)
			{
				phoneOverlay.dismiss();
				phoneOverlay = null;
			}
		}

		sendAction(ACTION_STOP);

		// This removes pending runs and posts one after a second. Because the blocked flag is
		// cleared on the next line, that run returns at once unless the phone is blocked again by
		// then.
		AntiTheftDeviceBlocker.getInstance().scheduleNextCheck();
		AntitheftSettings.getInstance().setPhoneBlocked(false);
		AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality", ApplicationManager.getAppContext()
				.getString(AntiTheftStrings.Messages.ga_settings_event_device_unlocked), null);

		Boolean resetPw = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
				"KEY_RESET_PASSWORD", false);
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 3, "AtDeviceBlocker -> stop -> resetPw: "
					+ resetPw);
		}

		if(resetPw)//reset password here
		{
			// The password overlay is built and attached on the main looper, not on the caller's
			// thread.
			Handler mainHandler = new Handler(ApplicationManager.getAppContext().getMainLooper());
			Runnable myRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if(overlayView == null)
					{
						overlayView = new EnterPasswordOverlay();
						overlayView.attachWindow();
					}
					else
					{
						overlayView.attachWindow();
					}
				}
			};
			mainHandler.post(myRunnable);
		}

		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 1,
										"AtDeviceBlocker -> stop -> Is blocked for sim change : " + AntitheftController
												.isProcessingCommand());
		}

		setSource("");
		setSourceAddress("");

		// calculateSimChangeScenarios clears this flag first, so a command triggers one SIM check.
		if(AntitheftController.isProcessingCommand())
		{
			calculateSimChangeScenarios();
		}
	}

	/**
	 * Checks SIM 1 first. If its IMSI is non-blank and untrusted and the slot is not absent, it
	 * shows the trust dialog and never reads SIM 2. Otherwise, on dual-SIM devices, it checks SIM
	 * 2 the same way. A SecurityException ends the method before the identifiers are saved.
	 */
	private void calculateSimChangeScenarios()
	{
		try
		{
			AntitheftController.setProcessingCommand(false);
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
			String imsi1 = telephonyInfo.getImsi1();
			String imsi2 = "";
			// SIM states arrive as strings and are parsed to compare with
			// TelephonyManager.SIM_STATE_ABSENT; an untrusted IMSI in an absent slot shows no
			// dialog.
			int simState1 = Integer.parseInt(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getSimState1());
			TrustedSimController trustedSimController = new TrustedSimController(ApplicationManager.getAppContext());
			boolean isSim1Trusted = trustedSimController.isSimTrusted(imsi1);
			if(LogHelper.enabled)
			{
				LogHelper.logMessage("AT", 3,
											"AtDeviceBlocker -> _calculateSimChangeScenarios() -> " + imsi1 + " -> "
													+ isSim1Trusted);
			}
			// Example: SIM 1 untrusted, non-blank and present gives the dialog, and imsi2 stays ""
			// for the save below.
			if(!isSim1Trusted && !StringUtils.isBlank(imsi1) &&
					simState1 != TelephonyManager.SIM_STATE_ABSENT)
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("AT", 3,
												"AtDeviceBlocker -> _calculateSimChangeScenarios() -> SIM-1 is not trusted. Showing trust SIM dialog.");
				}
				showTrustSimDialogAsync();
			}
			else
			{
				if(telephonyInfo.isDualSimPref())
				{
					imsi2 = telephonyInfo.getImsi2();
					if(StringUtils.isBlank(imsi2))
					{
						// A blank second IMSI triggers one reload of telephony info before the
						// value is read again.
						TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
						imsi2 = telephonyInfo.getImsi2();
					}
					int simState2 = Integer.parseInt(telephonyInfo.getSimState2());

					boolean isSim2Trusted = trustedSimController.isSimTrusted(imsi2);

					if(LogHelper.enabled)
					{
						LogHelper.logMessage("AT", 3,
													"AtDeviceBlocker -> _calculateSimChangeScenarios() -> Sim2 -> "
															+ imsi2 + " -> "
															+ isSim2Trusted);
					}

					if(!isSim2Trusted && !StringUtils.isBlank(imsi2) &&
							simState2 != TelephonyManager.SIM_STATE_ABSENT)
					{
						if(LogHelper.enabled)
						{
							LogHelper.logMessage("AT", 3,
														"AtDeviceBlocker -> _calculateSimChangeScenarios() -> SIM-2 is not trusted. Showing trust SIM dialog.");
						}
						showTrustSimDialogAsync();
					}
				}
			}
			// The identifiers are saved even when a dialog was shown, so they record the SIMs read
			// now.
			SimMonitor.saveSimIdentifiers(imsi1, imsi2);
		}
		catch(SecurityException e)
		{
			if(LogHelper.enabled)
			{
				LogHelper.logWithThrowable("AT", 3,
												  "_calculateSimChangeScenarios : sec ex ", e);
			}
		}
	}

	/**
	 * Dismisses any overlay still present under lock and drops the reference.
	 */
	private void scheduleNextCheck()
	{
		synchronized(lock)
		{
			if(phoneOverlay != null)
			{
				phoneOverlay.dismiss();
				phoneOverlay = null;
			}
		}

		ApplicationManager.getInstance().getHandler().removeCallbacks(this);
		ApplicationManager.getInstance().getHandler().postDelayed(this, 1000);
	}

	/**
	 * Shows trust sim dialog, from a separate thread.
	 */
	private void showTrustSimDialogAsync()
	{
		// Starts the dialog activity from a new thread rather than the caller's.
		new Thread()
		{
			@Override
			public void run()
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("AT", 3,
												"AtDeviceBlocker -> _showTrustSimDialog() -> Showing dialog for phone.");
				}
				showTrustSimDialog();
			}
		}.start();
	}

	/**
	 * Shows the trust sim dialog
	 */
	private void showTrustSimDialog()
	{
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("AT", 3, "show trusted sim dialog");
		}
		Intent in = new Intent(ApplicationManager.getAppContext(), ScrDialogTransperantActivity.class);
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; the
		// fragment class name is passed under EXTRA_DIALOG_FRAGMENT_NAME.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		in.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", AddTrustedSimFragment.class.getName());
		ApplicationManager.getAppContext().startActivity(in);
	}

	/**
	 * While the phone is blocked, each run replaces any current overlay with a fresh one.
	 */
	@Override
	public void run()
	{
		// This early return turns the delayed runs that are still pending after an unblock into
		// no-ops.
		if(!AntitheftSettings.getInstance().isPhoneBlocked())
		{
			return;
		}
		synchronized(lock)
		{
			if(phoneOverlay != null)
			{
				phoneOverlay.dismiss();
				phoneOverlay = null;
			}
			if(phoneOverlay == null)
			{
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("AT", 1,
												" show block screen overlay " + sourceAddress);
				}

				phoneOverlay = new PhoneAtFullScreenBlockOverlay();
				getInstance().setOverlay(phoneOverlay);
				// Each new overlay clears the pending reset, so a later unblock shows no password
				// overlay unless the flag is set again.
				EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
						"KEY_RESET_PASSWORD", false);
				if(sourceAddress != null)
				{
					ToastUtils.showBanner(sourceAddress, 10000);
				}
			}
			else
			{
				phoneOverlay.show();
			}
			// Clearing sourceAddress means only the first run after recordEventFrom shows the
			// banner, not the delayed one.
			sourceAddress = null;
		}
	}

	/**
	 * Stores the overlay as the shared phoneOverlay; the cast fails for any other OverlayWindow
	 * type.
	 */
	private void setOverlay(OverlayWindow overlayWindow)
	{
		phoneOverlay = (PhoneAtFullScreenBlockOverlay) overlayWindow;
	}

	/**
	 * Public entry to the SIM check, which also clears the processing-command flag.
	 */
	public void checkSimChange()
	{
		calculateSimChangeScenarios();
	}

	public static void setSourceAddress(String source)
	{
		EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_KEY_SOURCE_ADDRESS", source);
	}

	/**
	 * Returns "" when nothing is stored; onEnter compares it with SmsMessage.SOURCE_DEFAULT.
	 */
	public static String getSource()
	{
		return EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_KEY_SOURCE", "");
	}

	public static void setSource(String source)
	{
		EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_KEY_SOURCE", source);
	}
}
