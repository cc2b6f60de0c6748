/*
 * Connects the privacy advisor SDK to the app lifecycle. onResume initializes the SDK and
 * re-registers any stored alarm, onExit starts a scan with this object as callback, and onEnter
 * stops the scan and hides its UI. Scan results reach onResult and run controller algorithms on a
 * new thread, chosen by whether a list or a single record came back. onPause registers for event
 * 6, and code 93 in onEvent registers the algorithm alarm and drops that registration.
 */
package com.bratavio.platform.services;

import android.content.Context;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;
import com.bratavio.sdk.privacyadvisor.ResultCallback;

import java.util.List;

public class PrivacyAdvisorService
  implements AppStateListener, Section, EventListener, SizeListener, ResultCallback
{
  @Override
  public void onPause()
  {
    if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAService: onFirstRun()");
    ApplicationManager.getInstance().addListener(6, this, 0);
  }

  @Override
  public void onResume()
  {
    if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAService: onInitialize()");
    PrivacyAdvisor.initialize(ApplicationManager.getAppContext());
    checkPendingAlarm();
  }

  @Override
  public void onDestroy()
  {
    Context context = ApplicationManager.getAppContext();
    // The SDK is shut down before its preference stores are cleared.
    PrivacyAdvisor.shutdown();

    EncryptedPrefs.clear(context, "PREF_INSTALLED_APPS");
    EncryptedPrefs.clear(context, "PREF_PRIVACY_ADVISOR");
  }

  @Override
  public void onExit()
  {
    if(LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAService: start()");
    // Passing this object makes onResult the receiver of the scan results.
    PrivacyAdvisor.startScan(this);
  }

  @Override
  public void onEnter()
  {
    if(LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAService: stop()");
    PrivacyAdvisor.stopScan();
    PrivacyAdvisorController.hidePaUi();
  }

  @Override
  public void onSize(int oldVersion, int newVersion)
  {
    PrivacyAdvisorController.handleAppUpgrade();
  }

  @Override
  public int onEvent(int reason, Object arg)
  {
    switch (reason)
    {
    case 93:
      if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAService: eventNotify(): LicenceOneTime");
      PrivacyAdvisorController.registerForAlgorithmExecuteAlarm();
      // Removing the event 6 listener limits this alarm registration to once per onPause
      // registration.
      ApplicationManager.getInstance().removeListener(6, this, 0);
      break;
    default:
    }
    return 2;
  }

  private void checkPendingAlarm() {
    // An end time of 0, the default when nothing is stored, means no pending alarm; any positive
    // value, for example 5000, is registered again unchanged.
    long endTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
        "PREF_PRIVACY_ADVISOR", "KEY_PA_END_TIME", 0L);
    if (endTime > 0L)
    {
      if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAService: checkPendingAlarm(): Register again for time:" + endTime);

      PrivacyAdvisorController.registerAlarmEvent(endTime);
    }
  }

  @Override
  public void onResult(final Object result)
  {
    // Null results are dropped before any thread is created.
    if (result == null) return;

    // Each non-null result gets its own new thread, so several results may be processed
    // concurrently and off the caller's thread.
    Thread listenerThread = new Thread()
    {
      @Override
      public void run()
      {
        // Results that are neither a List nor a PrivacyRecord are ignored.
        if ((result instanceof List))
        {
          if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAService: onScanComplete() :full scan");

          // A full scan posts event 55 with no payload; the list's contents are never read here.
          ApplicationManager.getInstance().postEvent(55, null, 110);
          PrivacyAdvisorController.executeScanAllAlgorithm();
        }
        else if ((result instanceof PrivacyRecord)) {
          PrivacyRecord record = (PrivacyRecord)result;
          if (LogHelper.enabled) LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAService: onScanComplete() :app scan: " + record.getKey());

          ApplicationManager.getInstance().postEvent(55, record, 110);

          // After event 55 carries the record, an app no longer installed triggers the uninstall
          // algorithm, an installed one in state 3 the high-risk algorithm, and any other state
          // nothing.
          boolean installed = ApplicationUtils.isAppInstalled(ApplicationManager.getAppContext(), record.getKey());

          if (!installed) {
            PrivacyAdvisorController.executeAppUninstallAlgorithm();
          }
          else if (record.getState() == 3)
            PrivacyAdvisorController.executeHighRiskAppAlgorithm();
        }
      }
    };
    listenerThread.start();
  }

}
