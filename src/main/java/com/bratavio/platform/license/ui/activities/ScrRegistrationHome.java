/*
 * Hosts the license registration flow and puts its pages into the frg_reg container. On first
 * creation only, onCreate runs a chain of gates: piracy, a MIPS CPU, a non-admin user, no network
 * (where other related apps are looked for) and, once online, whether the device is already
 * protected. A failing gate shows a dialog or toast and usually ends the activity, while a passing
 * chain adds the first registration fragment. Results and back presses are then forwarded to
 * whichever fragment fills frg_reg. Logging is switched on in onCreate and off in onDestroy, and
 * onResume leaves the flow once the device reports itself protected.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.FragmentCallback;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.DismissListener;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.license.ui.registration.ActivationActivity;
import com.bratavio.platform.license.ui.registration.ActivationFragment;
import com.bratavio.platform.license.ui.registration.AgreementFragment;
import com.bratavio.platform.license.ui.registration.BaseRegistrationFragment;
import com.bratavio.platform.license.ui.registration.LicenseAgreementFragment;
import com.bratavio.platform.license.ui.registration.PermissionFragment;
import com.bratavio.platform.license.ui.registration.RegCommonFragment;
import com.bratavio.platform.license.ui.registration.RegHomeFragment;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.ToastUtils;

/**
 * Implements FragmentCallback so hosted fragments can ask this activity to show dialogs.
 */
public class ScrRegistrationHome extends FragmentActivity implements FragmentCallback {

  @Override
  public void showFragment(DialogFragment fragment, String tag) {
    // Delegates to FragmentHelper with this activity as the host.
    FragmentHelper.showFragment(this, fragment, tag);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.license_main);
    // When the activity is recreated, the fragment manager restores the fragment already in
    // frg_reg, so the gates and the add run only on first creation to avoid a second copy of the
    // page.
    if (savedInstanceState == null) {
      // Keep logging enabled while the registration flow is running.
      LoggerConfig.setEnabled(true);
      DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();

      // check if app is pirated. if pirated, show pirated dialog.
      if (PermissionUtil.hasPermissions(new String[] {android.Manifest.permission.READ_PHONE_STATE}) &&
          LicenseManager.getInstance().isPirated()) {
        BaseDialogFragment piratedDialog = LicenseDialogs.createPiratedDialog();
        FragmentHelper.showFragment(ScrRegistrationHome.this, piratedDialog, "dialog");
        return;
      }

      // stop if the device architecture is not supported
      if (ScanUtil.isMipsArchitecture()) {
        // An unsupported CPU gets a long toast, and the activity ends before any dialog or
        // fragment is shown.
        ToastUtils.showToastById(R.string.phone_err_architecture_not_supported, Toast.LENGTH_LONG);
        finish();
        return;
      }

      // check if current user is Admin, if not show the uninstall prompt
      if (!DeviceInfo.isCurrentUserAdmin(ScrRegistrationHome.this)) {

        // uninstall dialog
        BaseDialogFragment uninstallDialog = new BaseDialogFragment();

        // OK opens the system uninstaller for this app's own package and then finishes.
        uninstallDialog.setPositiveButton(R.string.btn_ok, new ButtonCallback() {

          @Override
          public boolean onPositive(DialogFragment dialog) {
            Intent intent;
            // On API 14 and later ACTION_UNINSTALL_PACKAGE is used, otherwise ACTION_DELETE; both
            // take the package: URI set below.
            if (Build.VERSION.SDK_INT >= 14) {
              intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            } else {
              intent = new Intent(Intent.ACTION_DELETE);
            }
            intent.setData(Uri.fromParts("package", ScrRegistrationHome.this.getPackageName(), null));
            // The uninstaller starts in a new task, because this activity finishes on the next
            // line.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScrRegistrationHome.this.startActivity(intent);
            ScrRegistrationHome.this.finish();
            return true;
          }

          @Override
          public boolean onNegative(DialogFragment dialog) {
            // Cancel only dismisses, and the dismiss listener below then finishes the activity, so
            // the non-admin path always ends the flow.
            return true;
          }
        });

        // Touching outside cannot dismiss the dialog, so the user must pick a button.
        uninstallDialog.setCanceledOnTouchOutside(false);
        uninstallDialog.setTitle(R.string.phone_title_qh_alert_dialog);
        uninstallDialog.setOnDismissListener(new DismissListener() {
          @Override
          public void onDismissed(DialogFragment dialog) {
            ScrRegistrationHome.this.finish();
          }
        });

        uninstallDialog.setDescription(getString(R.string.phone_msg_alert_not_admin));
        FragmentHelper.showFragment(ScrRegistrationHome.this, uninstallDialog, "dialog");
        return;
      }

      // is network connected ?
      if (!deviceSettings.isNetworkAvailable()) {

        String[] whichInstalled1 = AppInfo.findAppLabels(AppPackageUtil.platformPackage);
        String[] whichInstalled2 = AppInfo.findAppLabels(AppPackageUtil.thirtySevenPackage);
        String[] whichInstalled3 = AppInfo.findAppLabels(AppPackageUtil.clientPackage);
        String[] whichInstalled4 = AppInfo.findAppLabels(AppPackageUtil.seqritePackage);
        String[] whichInstalled5 = AppInfo.findAppLabels(AppPackageUtil.fonetasticPackage);
        String[] whichInstalled6 = AppInfo.findAppLabels(AppPackageUtil.mobileAntivirusPackage);

        BaseDialogFragment fragment = new BaseDialogFragment();

        // Only when all six lookups are null does registration go on offline, starting at an
        // agreement page; the antivirus edition gets LicenseAgreementFragment and other editions
        // AgreementFragment.
        if (whichInstalled1 == null && whichInstalled2 == null && whichInstalled3 == null
            && whichInstalled4 == null && whichInstalled5 == null && whichInstalled6 == null) {

          ScreenFlow flow = ScreenFlow.createFresh();
          if (EditionFlags.isAntivirusEdition()) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frg_reg, new LicenseAgreementFragment()).commit();
          } else {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frg_reg, new AgreementFragment()).commit();
          }

        } else {
          // another related app is installed; tell the user and exit
          fragment.setPositiveButton(R.string.btn_got_it, new LicenseDialogs.FinishListener());
          fragment.setTitle(R.string.phone_msg_install_alert);
          fragment.setCanceledOnTouchOutside(false);
          fragment.setDescription(getString(R.string.phone_msg_install_multi_app));

          fragment.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismissed(DialogFragment dialog) {
              ScrRegistrationHome.this.finish();
            }
          });
          FragmentHelper.showFragment(ScrRegistrationHome.this, fragment, "dialog");
        }
      } else if (!deviceSettings.isProtected()) { // check if app is already
                                                  // activated
        ScreenFlow screenFlow = ScreenFlow.createFresh();
        // A flow with no screens means there is nothing to register, so the activity ends.
        if (!screenFlow.hasScreens()) {
          // no screens to display, exit.
          if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "No Screens to show");
          }
          finish();
          return;
        }

        // Starts a fresh log file and cancels any pending deletion. onDestroy schedules deletion
        // again if registration is left unprotected.
        LoggerConfig.setEnabled(true);
        LogManager.getInstance().createLogFile();
        LogManager.getInstance().cancelDeletionTimer();

        boolean callApiReport = false;

        // The "report" extra defaults to false when absent and is passed to the first page through
        // its arguments.
        if (null != getIntent()) {
          callApiReport = getIntent().getBooleanExtra("report", false);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("report", callApiReport);

        // Gets the fragment instance of the first page to show
        Fragment fragment;
        // On Marshmallow or later, when RegistrationHelper.isFeatureEnabled() is false, the first
        // page is fixed instead of taken from the flow: RegHomeFragment for the antivirus edition,
        // PermissionFragment otherwise.
        if (DeviceInfo.isMarshmallowOrLater() && !RegistrationHelper.isFeatureEnabled()) {
          if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1,
                "is Marshmallow, and permissions are not granted");
          }

          if (EditionFlags.isAntivirusEdition()) {
            fragment = new RegHomeFragment();
          } else {
            fragment = new PermissionFragment();
          }
        } else {
          // nextScreen yields a fragment class name for Fragment.instantiate, and null ends the
          // activity.
          String screenId = screenFlow.nextScreen();
          if (screenId == null) {
            // no screens to display. so exit!
            finish();
            return;
          }
          fragment = Fragment.instantiate(this, screenId);
        }
        // Arguments must be set before the fragment is added, because a fragment whose state is
        // already saved rejects setArguments.
        fragment.setArguments(bundle);

        if (LogHelper.enabled) {
          LogHelper.logMessage("REGISTRATION", 1, "Fragment in use : "
              + fragment);
        }

        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, accepting that the page may not be restored.
        getSupportFragmentManager().beginTransaction().add(R.id.frg_reg, fragment)
            .commitAllowingStateLoss();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go only to the page in frg_reg, and only when it is a BaseRegistrationFragment or
    // RegCommonFragment.
    Fragment currentFragment =
        getSupportFragmentManager().findFragmentById(R.id.frg_reg);
    if (currentFragment != null) {
      if (currentFragment instanceof BaseRegistrationFragment) {
        BaseRegistrationFragment fragment = (BaseRegistrationFragment) currentFragment;
        // A page that is not attached or is being removed is skipped, so it never handles a result
        // without a live host.
        if (!(fragment.isAdded() && !fragment.isRemoving())) {
          return;
        } else {
          fragment.onActivityResult(requestCode, resultCode, data);
        }
      } else if (currentFragment instanceof RegCommonFragment) {
        RegCommonFragment regCommonFragment = (RegCommonFragment) currentFragment;
        if (!(regCommonFragment.isAdded() && !regCommonFragment.isRemoving())) {
          return;
        } else {
          regCommonFragment.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back is handled by the current page, and the default behaviour, which finishes the activity,
    // runs only when frg_reg is empty. A page can therefore keep the user in the flow.
    Fragment currentFragment =
        getSupportFragmentManager().findFragmentById(R.id.frg_reg);
    if (currentFragment != null) {
      if (currentFragment instanceof BaseRegistrationFragment) {
        ((BaseRegistrationFragment) currentFragment).onBackPressed();
      } else if (currentFragment instanceof RegCommonFragment) {
        ((RegCommonFragment) currentFragment).onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // When DeviceInfo reports this setting as enabled, the activity finishes as soon as it stops
    // rather than waiting in the background.
    if (DeviceInfo.isAlwaysFinishActivitiesEnabled(this)) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After protection succeeds, an activation page stays visible; any other page gives way to
    // ScrLauncher, and an empty container just finishes without opening it.
    if (ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
      Fragment currentFragment =
          getSupportFragmentManager().findFragmentById(R.id.frg_reg);
      if (currentFragment != null) {
        if ((currentFragment instanceof ActivationActivity)
            || (currentFragment instanceof ActivationFragment)) {
          return;
        } else {
          startActivity(new Intent(this, ScrLauncher.class));
          finish();
        }
      } else {
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LoggerConfig.getInstance();
    // Pairs with the enabling in onCreate, so logging stays on only while this activity exists.
    LoggerConfig.setEnabled(false);

    // Logs are scheduled for deletion only when the device is still unprotected, for example after
    // registration is abandoned; a protected device keeps them.
    if (!ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
      LogManager.getInstance().scheduleLogDeletion();
    }
  }
}
