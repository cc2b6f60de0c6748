/*
 * Runs the app lock feature by registering this object with ApplicationManager and
 * RunningAppManager and routing their events into AppAccessController. onResume initializes
 * AppAccessManager and registers for events 6 and 23. onExit registers for events 4 and 65, starts
 * foreground polling only when locked apps exist, schedules analytics and sets the controller
 * listener. onEnter removes all of these registrations. Screen, call and foreground events end in
 * removeAppFromLock, while the granted and denied callbacks stop and start polling; the remaining
 * overrides each forward to a single call.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.appaccess.AppAccessCallback;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessSettings;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.appaccess.AppAccessManager;

/**
 * App Lock back-end service
 *
 */
public class AppAccessService implements AppStateListener, Section, EventListener, SizeListener, AppAccessCallback, com.bratavio.sdk.appaccess.AppAccessController {

  /**
   * A blank foreground package is skipped here, so removeAppFromLock only sees the current package
   * when polling actually starts.
   */
  @Override public void onExit() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("APP ACCESS", 3, "Starting Service");
    }

    // Event 4 is handled in onEvent as the case logged CALL_OUTGOING, and it is registered whether
    // or not any app is locked.
    ApplicationManager.getInstance().addListener(4, this, 0);

    // Start polling for foreground apps only if there are some locked apps
    if (AppAccessController.getLockedAppCount() > 0) {
      startPolling();

      String packageName = RunningAppManager.getInstance().getForegroundPackage();
      if (!StringUtils.isBlank(packageName))
        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), packageName);
    }

    // Event 65 is the onEvent case that clears the add-to-lock-list dialog flag.
    ApplicationManager.getInstance().addListener(65, this, 0);

    // Check if analytics has to be triggered
    AppAccessController.scheduleAnalytics();

    AppAccessController.setListener(this);
  }

  /**
   * Undoes the registrations made by both onExit and onResume, including 6 and 23. All steps share
   * one try block, so an exception from any removal skips the later steps and is only logged.
   */
  @Override public void onEnter() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("APP ACCESS", 3, "Stopping service ");
    }
    try {
      ApplicationManager.getInstance().removeListener(6, this, 0);
      ApplicationManager.getInstance().removeListener(4, this, 0);

      ApplicationManager.getInstance().removeListener(23, this, 0);

      stopPolling();

      ApplicationManager.getInstance().removeListener(65, this, 0);
      AppAccessController.cancelAnalyticsTimer();

      AppAccessController.clearListener();
    } catch (Exception exception) {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("APP ACCESS", 5, "Stopping service", exception);
      }
    }
  }

  /**
   * AppAccessManager is initialized before migrateDatabase, which receives both version numbers
   * unchanged.
   */
  @Override public void onSize(int oldVersion, int newVersion) {
    // Initialize access control
    AppAccessManager.initialize(ApplicationManager.getAppContext(), this);
    AppAccessController.migrateDatabase(oldVersion, newVersion);
  }

  @Override public void onResume() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("APP ACCESS", 3, "Service : Initializing service");
    }

    // Initialize access control
    AppAccessManager.initialize(ApplicationManager.getAppContext(), this);
    ApplicationManager.getInstance().addListener(6, this, 0);
    ApplicationManager.getInstance().addListener(23, this, 0);
    // The promo card itself is shown and rescheduled later, through event 93 in onEvent.
    AppAccessController.resetPromoTimer();
  }

  @Override public void onPause() {
  }

  @Override public void onDestroy() {
    AppAccessController.resetAppAccess(ApplicationManager.getAppContext());
  }

  /**
   * Codes 42 and 43 are the cases logged as SCREEN_ON and SCREEN_OFF; any other code does nothing.
   */
  @Override public void onAppAccessError(int error) {
    switch (error) {
      case 42:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : SCREEN_ON");
        }
        RunningAppManager.getInstance().addListener(this, 200L);

        // Check for foreground app
        String foreGroundApp = RunningAppManager.getInstance().queryForegroundPackage(false);
        if (StringUtils.isBlank(foreGroundApp))
          foreGroundApp = RunningAppManager.getInstance().getForegroundPackage();

        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), foreGroundApp);
        break;

      case 43:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : SCREEN_OFF");
        }
        RunningAppManager.getInstance().removeListener(this);

        // The empty-package call is made only while the usage-stats permission is held; without
        // it, removing the listener is the only effect.
        if (PermissionUtil.hasPermissions(new String[]{android.Manifest.permission.PACKAGE_USAGE_STATS})) {
          AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), "");
        }
        break;

      default:
        break;
    }
  }

  /**
   * Returns 2 from cases that return directly and 3 from those that break or fall to default.
   * Cases 38 and 28 both act and still return 3.
   */
  @Override public int onEvent(int event, Object data) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("APP ACCESS", 3, "Service got event : " + event);
    }
    switch (event) {

      case 3:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : CALL_INCOMING");
        }
        RunningAppManager.getInstance().removeListener(this);
        // A fixed marker string is passed here instead of a foreground package.
        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), "com.qh.incoming.call");
        return 2;

      case 4:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : CALL_OUTGOING");
        }
        RunningAppManager.getInstance().removeListener(this);
        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), "");
        return 2;

      case 6:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : CALL_ENDED");
        }
        /*
         * Clear the current app, wait two seconds, then query the foreground app again (falling back to the
         * last known one) and resume polling.
         */
        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), "");
        // The sleep blocks whichever thread delivers this event for two seconds. An interrupt only
        // ends the wait early, and the interrupt flag is not restored.
        try {
          Thread.sleep(2000);
        } catch (InterruptedException exception) {
          // Ignored.
        }
        String foreGroundApp = RunningAppManager.getInstance().queryForegroundPackage(false);
        if (StringUtils.isBlank(foreGroundApp))
          foreGroundApp = RunningAppManager.getInstance().getForegroundPackage();

        AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), foreGroundApp);
        RunningAppManager.getInstance().addListener(this, 200L);
        return 2;

      case 38:
        if (LogHelper.enabled) {
          LogHelper.logMessage("APP ACCESS", 1, "Processing event : SHUT_DOWN");
        }
        RunningAppManager.getInstance().removeListener(this);
        break;

      // Non-String or null data is ignored, but the method still returns 2.
      case 121:
        if (data != null && data instanceof String) {
          final String packageName = (String) data;
          AppAccessController.removeAppFromLock(ApplicationManager.getAppContext(), packageName);
        }
        return 2;

      case 65:
        // The null check guards the second getDeviceSettings call. The dialog flag is cleared only
        // when the feature is enabled and app access is ready.
        if (ApplicationManager.getInstance().getDeviceSettings() != null
            && ApplicationManager.getInstance().getDeviceSettings().isLicensed()
            && ApplicationManager.getInstance().isEnabledAt(34))
          AppAccessSettings.setShowAddToLockListDialog(ApplicationManager.getAppContext(), false);
        return 2;

      case 28:
        AppAccessController.scheduleAnalytics();
        break;
        
      case 22:
        // The instanceof check makes the unboxing cast safe from failing. Only the value 124
        // disables app access; any other Integer still returns 2.
        if (data != null && data instanceof Integer && 124 == (int)data){
          AppAccessController.disableAppAccess(ApplicationManager.getAppContext());
        }
        return 2;

      // Shows the card first and then schedules the next one.
      case 93:
        AppAccessController.showPromoCard();
        AppAccessController.schedulePromoCard();
        return 2;

      default:
        break;
    }

    return 3;
  }

  /**
   * Start monitoring foreground application.
   */
  private void startPolling() {
    // Below Lollipop (API 21), event 35 is also registered with 1000. For example, on API 19 both
    // registrations are made, while on API 21 or later only the RunningAppManager listener is
    // added.
    RunningAppManager.getInstance().addListener(this, 200L);

    if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
      ApplicationManager.getInstance().addListener(35, this, 1000);
    }
  }

  /**
   * Stop monitoring foreground application.
   */
  private void stopPolling() {
    // The removal must use the same event 35, the same argument 1000 and the same API check as
    // startPolling to match that registration.
    RunningAppManager.getInstance().removeListener(this);

    if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
      ApplicationManager.getInstance().removeListener(35, this, 1000);
    }
  }

  /**
   * Together with onAppAccessDenied, this keeps polling running from a denial until the next
   * grant, in addition to the start made in onExit.
   */
  @Override public void onAppAccessGranted() {
    stopPolling();
  }

  @Override public void onAppAccessDenied() {
    startPolling();
  }

  /**
   * This and the following overrides keep no state in this class; each returns a constant or the
   * result of one call.
   */
  @Override public int getCategory() {
    return 2;
  }

  @Override public Drawable getIcon(Context ctx) {
    return ContextCompat.getDrawable(ctx, R.drawable.img_brandname_green);
  }

  @Override public String getName() {
    return SettingsUtil.getDevicePassword();
  }

  @Override public void setPriority(int priority) {
    ToastUtils.showToastById(priority, Toast.LENGTH_SHORT);
  }

  @Override public int getPriority() {
    return SettingsUtil.getStoredCount();
  }

  @Override public String getDescription() {
    return com.bratavio.platform.constants.AppNames.appNameNoSpaces;
  }

  @Override public boolean isEnabled() {
    return SettingsUtil.isLockActive();
  }

  @Override public boolean isSystemApp() {
    return SettingsUtil.checkReadyState(true);
  }

  @Override public void launchApp(Context context) {
    AppAccessController.notifyScreenOn();
  }

  @Override public void refreshState(Context context) {
    AppAccessController.notifyScreenOff();
  }

  /**
   * The addedToLock flag is passed through unchanged to onPackageInstalled.
   */
  @Override public void setLocked(Context context, String string, boolean addedToLock) {
    AppAccessController.onPackageInstalled(context, string, addedToLock);
  }

  @Override public boolean isInstalled(Context context) {
    return AppAccessSettings.isShowScrambleKeyboard(context);
  }

  @Override public void lockWithPin(Context context, int intruderCaptureOption, String packageName) {
    AppAccessController.handleIntruderCapture(context, intruderCaptureOption, packageName);
  }

  @Override
  public void lockApp(Context context, String string) {
    // Behavior is decided by onPackageUninstalled, not by this method's name.
    AppAccessController.onPackageUninstalled(context,string);
    
  }

  @Override
  public void unlockApp(Context context, String string) {
    // Forwards to onPackageModified with the same context and package string.
    AppAccessController.onPackageModified(context, string);
    
  }

}
