/*
 * Deactivates the license and then opens the system uninstaller for this package. deactivate()
 * shows a non-cancelable wait dialog, pauses the uninstall protection service's trace schedule,
 * and starts an asynchronous license update task. Its callback runs launchUninstall() whatever the
 * result, after showing a toast for success or for a known registration error. launchUninstall()
 * restores the trace schedule, tells UninstallMonitor to let the next uninstaller screen through,
 * closes the wait dialog and starts the uninstall activity. The wait dialog is the only mutable
 * state.
 */
package com.bratavio.platform.settings.backend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.bratavio.java.license2.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.services.UninstallProtectionService;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.sdk.intruder.IntruderGallery;

/**
 * Deactivates the license and then launches the system uninstaller for this application.
 */
public class UninstallController
{
	/**
	 * Finished once the uninstaller starts, so it is expected to be an Activity.
	 */
	private final Context context;
	/**
	 * Taken from flag store section 23 and may be null, so every use is null-checked.
	 */
	private final UninstallProtectionService adminService;
	/**
	 * Null whenever no dialog is held; set by showProgressDialog and cleared by
	 * dismissProgressDialog.
	 */
	private WaitDialog progressDialog;

	public UninstallController(Context ctx)
	{
		context = ctx;
		adminService = (UninstallProtectionService) ApplicationManager.getInstance()
						.getFlagStore().getSection(23);
	}
	
	/**
	 * The dialog is shown before the asynchronous task starts, so the user is blocked while
	 * deactivation runs.
	 */
	public void deactivate()
	{
		showProgressDialog();
		
		if (adminService != null)
		{
			// Paired with updateTraceSchedule(false) in launchUninstall, which runs once the
			// license task reports back.
			adminService.updateTraceSchedule(true);
		}
		
		AnalyticsTracker.getInstance()
				.sendEvent("General Settings", "Functionality",
								ResourceHelper.getStringResource(R.string.gs_analytics_uninstall_app), null);
		if (LogHelper.enabled)
			LogHelper.logMessage("SETTINGS", android.util.Log.DEBUG,
							"FrgUninstallApp::starting deactivation process.");

		requestDeactivation();
	}
	
	/**
	 * The message depends on the edition; any failure is only logged, so deactivation goes on
	 * without a dialog.
	 */
	private void showProgressDialog()
	{
		try
		{
			progressDialog = new WaitDialog(context);
			if (EditionFlags.isStandardEdition())
				progressDialog
								.showMessage(R.string.msg_deactivate_progress_dlg);
			else
				progressDialog
								.showMessage(
												R.string.msg_deactivate_processing_progress_dlg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		catch (IllegalArgumentException e)
		{
			if (LogHelper.enabled)
				LogHelper
								.logWithThrowable("SETTINGS", android.util.Log.WARN,
												"IllegalArgumentException occurred while showing dialog.", e);
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SETTINGS", android.util.Log.WARN,
								"Exception occurred while showing dialog.", e);
		}
	}

	public void dismissProgressDialog()
	{
		try
		{
			// Null when the dialog was never created or was already dismissed, so repeated calls
			// do nothing.
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		catch (IllegalArgumentException e)
		{
			if (LogHelper.enabled)
				LogHelper
								.logWithThrowable("SETTINGS", android.util.Log.WARN,
												"IllegalArgumentException occurred while removing dialog.", e);
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SETTINGS", android.util.Log.WARN,
								"Exception occurred while removing dialog.", e);
		}
		finally
		{
			// Cleared even when dismiss throws, so a later call never touches the same dialog
			// again.
			progressDialog = null;
		}
	}
	
	private void requestDeactivation()
	{
		// The license task reports its result through onStateChange; a reset needs no action here.
		final LicenseCallback callback = new LicenseCallback()
		{
			@Override
			public void onStateReset(ValueHolder state)
			{}

			@Override
			public void onStateChange(ValueHolder state)
			{
				boolean data = state.isEnabled();
				if (LogHelper.enabled)
					LogHelper.logMessage("SETTINGS", 1, "Deactivation status: " + data);

				// On success, only the standard edition shows a toast; other editions show nothing
				// before the uninstaller opens.
				if (data)
				{
					if (EditionFlags.isStandardEdition())
					{
						ToastUtils.showStatusById(R.string.toast_message_deactivation_success,
										Toast.LENGTH_SHORT);
					}
				}
				else
				{
					Object obj = state.getPayload();
					RegistrationError regErr = null;
					// A failure whose payload is not a RegistrationError shows no toast at all.
					if (obj != null && obj instanceof RegistrationError)
					{
						regErr = (RegistrationError) obj;
						if (LogHelper.enabled)
							LogHelper.logMessage("SETTINGS", 1, "Deactivation data: "
											+ regErr.getDescription());
						ToastUtils
										.showAlert(
														ResourceHelper.getStringResource(R.string.toast_message_deactivation_fail)
																		+ " "
																		+ ResourceHelper.getStringResource(R.string.toast_message_error)
																		+ " " + regErr.getDescription(),
														Toast.LENGTH_SHORT);
					}
				}
				// Closes the global settings screen when it hosts this controller, before the
				// uninstaller opens.
				if (context != null && context instanceof ScrGlobalSettings) 
				    ((ScrGlobalSettings) context).finish();

				// Runs on both success and failure, so a failed deactivation still leads to the
				// uninstaller.
				launchUninstall();
			}

		};

		LicenseHelper.startUpdateTask(callback, true);
	}

	private void launchUninstall()
	{
		if (adminService != null)
		{
			adminService.updateTraceSchedule(false);
		}
		TelephonyInfo.resetTelephony();
		// Level 23 is set only when the manager reports that it can apply it.
		if(ApplicationManager.getInstance().canApply(23)) 
	    	 ApplicationManager.getInstance().setLevel(23);
		
		Intent intent;

		// ACTION_UNINSTALL_PACKAGE exists only from Ice Cream Sandwich on; older systems get
		// ACTION_DELETE.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			intent = createUninstallIntent();
		else
			intent = new Intent(Intent.ACTION_DELETE);

		intent.setData(Uri.fromParts("package",ApplicationManager.getAppContext().getPackageName(), null));

		// Without this, UninstallMonitor would treat the uninstaller screen opened below as an
		// unauthorized attempt and show the block screen.
		UninstallMonitor.ignoreNext();
		IntruderGallery.hasImages(ApplicationManager.getAppContext());

		// Required because the activity is started from the application context rather than from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The dialog is closed before the uninstaller takes the foreground and the hosting
		// activity finishes.
		dismissProgressDialog();
		ApplicationManager.getAppContext().startActivity(intent);
		if (context != null) 
			((Activity) context).finish();

	}

	/**
	 * Only called after the SDK check in launchUninstall, so the newer action constant is never
	 * used on older systems.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static Intent createUninstallIntent()
	{
		return new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
	}
	

}
