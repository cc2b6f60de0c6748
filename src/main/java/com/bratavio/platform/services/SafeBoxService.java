/*
 * Manages the safe box feature's database, app lists and event handling. onPause opens the
 * database and loads the genuine-app and safe lists on a new thread, and onResume only reopens the
 * database. onExit scans the device and registers for events 17 and 2 plus the foreground-app
 * listener, and onEnter removes them and sends a feature-disabled broadcast. onEvent passes
 * install, uninstall, network and foreground-package events to SafeBoxController, and onDestroy
 * clears the feature's preferences and deletes its database.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.backend.genuineapps.SafeBoxDbHelper;
import com.bratavio.platform.utils.AppInfo;

public class SafeBoxService implements AppStateListener, Section, SupportChecker, EventListener, SizeListener {

  @Override
  public boolean isSupported() {
    // Support depends only on the usage-stats permission check.
    return SafeBoxController.hasUsageStatsPermission();
  }

  @Override
  public void onPause() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: onFirstRun()");
    }

    final Context context = ApplicationManager.getAppContext();
    // The database is opened on the calling thread before the worker starts, so both loaders run
    // against an open database. The thread is not joined, so onPause returns before the lists are
    // loaded.
    SafeBoxDbHelper.open(context);

    Thread bgThread = new Thread(new Runnable() {

      @Override
      public void run() {
        SafeBoxController.loadGenuineAppList(context);
        SafeBoxController.initSafeList(context);
      }
    });
    bgThread.start();
  }

  @Override
  public void onResume() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: onInitialize()");
    }

    final Context context = ApplicationManager.getAppContext();
    SafeBoxDbHelper.open(context);
  }

  @Override
  public void onEnter() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: stop()");
    }

    ApplicationManager.getInstance().removeListener(17, this, 0);
    ApplicationManager.getInstance().removeListener(2, this, 0);

    RunningAppManager.getInstance().removeListener(this);

    // LocalBroadcastManager delivers this intent only to receivers registered in the same process.
    LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).sendBroadcast(new Intent("com.bratavio.safepe.ACTION_FEATURE_DISABLED"));
  }

  @Override
  public void onExit() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: start()");
    }

    // The scan runs synchronously, before any listener is registered.
    SafeBoxController.scanDevice(ApplicationManager.getAppContext());

    ApplicationManager.getInstance().addListener(17, this, 0);
    ApplicationManager.getInstance().addListener(2, this, 0);

    RunningAppManager.getInstance().addListener(this, 200L);
  }

  @Override
  public int onEvent(int event, Object data) {
    // Returns 3 when a handled event arrives with null or wrong-typed data, and 2 otherwise,
    // including for unknown events. For example, event 35 with "NETWORK_MOBILE" returns 2 without
    // scanning.
    switch (event) {
      case 24:
        if (data != null && data instanceof AppInfo) {
          String packageName = ((AppInfo) data).getPackageName();
          SafeBoxController.processAppInstall(ApplicationManager.getAppContext(), packageName);
        } else
          return 3;
        break;

      case 25:
        if (data != null && data instanceof AppInfo) {
          String packageName = ((AppInfo) data).getPackageName();
          SafeBoxController.processAppUninstall(ApplicationManager.getAppContext(), packageName);
        } else
          return 3;
        break;

      case 35:
        if (data != null && data instanceof String) {
          String state = (String) data;
          if (LogHelper.enabled) {
            LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxService: eventNotify(): nw chng=" + state);
          }
          if (state.equals("NETWORK_WIFI"))
            SafeBoxController.scanNetwork(ApplicationManager.getAppContext());
        } else
          return 3;
        break;

      case 121:
        if (data != null && data instanceof String) {
          String packaName = (String) data;
          SafeBoxController.handleForegroundApp(ApplicationManager.getAppContext(), packaName);
        } else
          return 3;
        break;

      default:
        break;
    }
    return 2;
  }

  @Override
  public void onDestroy() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: onDeinitialize()");
    }

    Context context = ApplicationManager.getAppContext();
    // The preferences are cleared before the database is deleted, both with the application
    // context.
    EncryptedPrefs.clear(context, "PREF_SAFE_BOX");
    SafeBoxDbHelper.delete(context);
  }

  @Override
  public void onSize(int oldVersion, int newVersion) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxService: onUpgrade(old,new)");
    }

    // The version numbers are not used; every upgrade runs the same background initialization.
    SafeBoxController.initInBackground(ApplicationManager.getAppContext());
  }
}
