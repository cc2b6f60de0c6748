/*
 * Activity that stands in for the splash screen and decides, once per fresh start, which screen
 * the user sees next. onCreate calls routeFromSplash unless a retained non-configuration instance
 * marks the start as a configuration change. routeFromSplash reads the shared device settings and
 * a one-time preference flag, then takes exactly one path. It either shows one of two dialogs
 * whose dismissal finishes this activity, or starts the renew flow, the dashboard or the splash
 * screen and finishes. Saved-state handling lets a recreated instance finish itself when
 * DeviceInfo reports that activities are always finished.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrSplashScreen;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.DismissListener;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.AppPackageUtil;

public class ScrPreDashboard extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash layout stays on screen while routing runs, so any dialog that routeFromSplash
		// shows appears over it.
		setContentView(LicenseResources.Layouts.splash_screen);

		// Route only on a fresh start, not after a configuration change
		if (!Boolean.TRUE.equals(getLastCustomNonConfigurationInstance())) {
            // getExtras can return null, so routeFromSplash checks args before forwarding them to
            // the next screen.
            routeFromSplash(getIntent().getExtras());
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
	public Object onRetainCustomNonConfigurationInstance() {
		// onCreate reads this value back through getLastCustomNonConfigurationInstance, so an
		// instance recreated after rotation skips routing and does not show a second dialog or
		// launch a second screen.
		return Boolean.TRUE;
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen; no routing path is taken.
		finish();
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This marker is the only key read back in onRestoreInstanceState.
        outState.putBoolean("savedInstance", true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getBoolean("savedInstance", false)) {
			// The isFinishing check keeps finish from being called again on an activity that is
			// already closing.
			if (DeviceInfo.isAlwaysFinishActivitiesEnabled(this) && !this.isFinishing()) {
				finish();
			}
		}
	}

	/***
	 * routing logic for splash screen replacement
	 *
	 * @param args extras passed on to the next screen
     */
    private void routeFromSplash(Bundle args) {

        /*
         * Is app already activated and device settings already are read ?
         */
        DeviceSettings device_settings = ApplicationManager.getInstance().getDeviceSettings();
        // Both flags default to false, so null settings never reach the pirated dialog or the
        // renew flow. Such a run goes on to the SD-card check or the splash screen.
        boolean isDebug = false;
        boolean isExpired = false;
        if (device_settings != null) {
            isDebug = device_settings.isDebugEnabled();
            isExpired = device_settings.isTrialExpired();
        }

        // The flag is false on first run, and the SD-card branch sets it to true, so that alert
        // can appear at most once.
        boolean msgShown = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec",
                "PREF_SDCARD_MSG_SHOWN",
                false);
        // This branch is checked first, so it takes precedence over the SD-card alert and the
        // expiry check.
        if (isDebug) {
            String message;
            // Reason 2 selects the deactivated wording; any other value gets the general pirated
            // text.
            if (LicenseManager.getInstance().getPiratedReason() == 2)
                message = getString(LicenseResources.StringResources.phone_msg_dash_pirated_deactivated_text);
            else
                message = getString(LicenseResources.StringResources.phone_msg_dash_pirated_text);

            // Pirated app dialog
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(LicenseResources.StringResources.phone_msg_dash_pirated_title);
            dialog.setDescription(message);
            // The dialog never routes onward; however it is dismissed, this activity finishes and
            // no dashboard or splash is started.
            dialog.setOnDismissListener(new DismissListener() {

                @Override
                public void onDismissed(DialogFragment dialog) {
                    ScrPreDashboard.this.finish();
                }
            });
            dialog.setNegativeButton(LicenseResources.StringResources.btn_cancel, new LicenseDialogs.FinishListener());
            dialog.setPositiveButton(LicenseResources.StringResources.text_uninstall, new ButtonCallback() {

                @Override
                public boolean onPositive(DialogFragment dlg) {
                    Intent uninstall = new Intent(Intent.ACTION_DELETE);
                    // ACTION_DELETE with a package: URI asks the system to uninstall the package
                    // that AppPackageUtil names.
                    uninstall.setData(Uri.fromParts("package", AppPackageUtil.getPackageName(), null));
                    ScrPreDashboard.this.startActivity(uninstall);
                    return true;
                }

                @Override
                public boolean onNegative(DialogFragment dialog) {
                    return false;
                }
            });
            FragmentHelper.showFragment(this, dialog, "dialog");
        } else if (!msgShown && ApplicationUtils.isOwnAppOnExternalStorage(this)) {
            // The flag is stored before the dialog is shown, so the alert counts as shown even if
            // the user leaves without pressing a button.
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_SDCARD_MSG_SHOWN", true);
            /**
             * Display Alert for SD Card application
             */
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(LicenseResources.StringResources.app_name);
            dialog.setDescription(getString(LicenseResources.StringResources.phone_msg_installed_sdcard_reg));
            dialog.setOnDismissListener(new DismissListener() {

                @Override
                public void onDismissed(DialogFragment dialog) {
                    ScrPreDashboard.this.finish();
                }
            });
            dialog.setNegativeButton(LicenseResources.StringResources.btn_cancel, new LicenseDialogs.FinishListener());
            dialog.setPositiveButton(LicenseResources.StringResources.phone_btn_label_goto_settings, new ButtonCallback() {

                @Override
                public boolean onPositive(DialogFragment dlg) {

                    // This opens the system application-details screen for this activity's own
                    // package.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                            getPackageName(), null));
                    ScrPreDashboard.this.startActivity(intent);
                    return true;
                }

                @Override
                public boolean onNegative(DialogFragment dialog) {
                    return false;
                }
            });
            FragmentHelper.showFragment(this, dialog, "dialog");
        } else
            /* expired => show renew screen */
            if (isExpired || (device_settings != null && device_settings.isAutoUpdate() && EditionFlags.isAntivirusEdition())) {

                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Already expired, showing renew flow");
                }
                Intent intent = new Intent(this, BaseActionBarActivity.class);
                intent.putExtra("EXTRA_DONT_SHOW_CARD", true);
                // A fresh flow loaded with the renew screens gives its first fragment name, or
                // null when there is none. On null, the dashboard opens with the original extras
                // instead.
                ScreenFlow scr = ScreenFlow.createFresh();
                scr.reloadRenewScreens();
                String frag = scr.nextScreen();
                if (frag != null) {

                    intent.putExtra("EXTRA_FRAGMENT_NAME", frag);
                    // setFlags replaces any earlier flags, then CLEAR_TOP is added, so the intent
                    // carries exactly NEW_TASK and CLEAR_TOP.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intentDash = new Intent(this, ScrDashboard.class);
                    if (args != null) {
                        intentDash.putExtras(args);
                    }
                    intentDash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentDash);
                }
                // Both renew outcomes end here, so this activity does not remain in the back
                // stack.
                finish();
            } else {
                // Default path: hand over to the regular splash screen, passing on any launch
                // extras.
                Intent intent = new Intent(this, ScrSplashScreen.class);
                if (args != null) {
                    intent.putExtras(args);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
    }
}
