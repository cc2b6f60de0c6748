package com.bratavio.platform.networkmonitor.handler;

import com.bratavio.java.notifier.DailyEventNotifier;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.notifier.ScreenStateMonitor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;

/**
 * Singleton listener that routes platform, screen state and daily events to the Data Plan and
 * tracker helpers.
 */
public class EventHandler implements EventListener {

  private static EventHandler INSTANCE;
  private boolean disabled = false;

  private EventHandler() {

  }

  public static EventHandler getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new EventHandler();
    }
    return INSTANCE;
  }

  /**
   * The next getInstance call builds a new instance, with disabled back at false.
   */
  public static void resetInstance() {
    INSTANCE = null;
  }

  @Override
  public int onEvent(int evtCode, Object evtInfo) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("NETWORK_MONITOR", 3,
          "NetworkMonitorEventHandler: Inside : eventNotify : " + evtCode);
    }

    // Every code, handled or not, returns 2.
    switch (evtCode) {
      case 10:
      case 28:
        // The date change is handled only when the day has changed for the mobile network.
        if(NetworkMonitorHelper.isDayChanged("NETWORK_MOBILE"))
          DataPlanHelper.getInstance().handleDateChange();
        break;
      case 38:
        notifyCurrentNetwork();
        break;
      case 35: {
        if (!disabled) {
          // A String in evtInfo is taken as the network type. Anything else, including null, falls
          // back to the current simplified network type.
          String networkType = (evtInfo != null && evtInfo instanceof String) ? (String) evtInfo
              : NetworkUtil.getSimplifiedNetworkType(
                  ApplicationManager.getAppContext());
          forwardNetworkEvent(networkType);
        }
        break;
      }
      case 42:
        handleScreenOnOff(true);
        break;
      // Code 43 reaches handleScreenOnOff with false, which does nothing. Only code 42 shows the
      // status card.
      case 43:
        handleScreenOnOff(false);
        break;
      case 93:
        TrackerHelper.getInstance().handleLicenseOneTimeEvent();
        break;
      default:
        break;
    }
    return 2;
  }

  /**
   * Forwards the current network type to the Data Plan helper
   */
  private void notifyCurrentNetwork() {
    String networkState = NetworkUtil.getSimplifiedNetworkType(ApplicationManager.getAppContext());
    forwardNetworkEvent(networkState);
  }

  /**
   * Forwards a network change to the Data Plan helper unless the handler is disabled
   * @param networkState - Network type to notify to
   */
  private void forwardNetworkEvent(String networkState) {
    // This check also covers notifyCurrentNetwork, which has no disabled check of its own.
    if (!disabled) {
      DataPlanHelper.getInstance().handleNetworkChange(networkState);
    }
  }

  /**
   * Function for dealing with On and Off switching of the screen from the Data Plan - Used for
   * showing the status card
   * @param isOn - true if screen is on
   */
  private void handleScreenOnOff(boolean isOn) {
    if (isOn) {
      // Exceptions from showStatusCard are logged and swallowed, so a failure never propagates out
      // of onEvent.
      try {
        DataPlanHelper.getInstance().checkAndShowStatusCard("NETWORK_MOBILE");
      } catch (Exception e) {
        if (LogHelper.enabled) {
          LogHelper.logWithThrowable("NETWORK_MONITOR", 5,
              "handleScreenOnOffEvent::Exception is thrown by handleAlarmEvent: " + e, e);
        }
      }
    }
  }

  public void unregisterListeners() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("NETWORK_MONITOR", 3,
          "NetworkMonitorEventHandler: un-registering listeners");
    }
    ApplicationManager.getInstance().removeListener(65,
        this, 950);
    ApplicationManager.getInstance().removeListener(6,
        this, 1000);
    DailyEventNotifier.getInstance().removeListener(this,
        0);
    ApplicationManager.getInstance().removeListener(
        4, this, 950);
    ApplicationManager.getInstance()
        .removeListener(2,
            this, 950);
    try {
      ScreenStateMonitor.getInstance().removeListener(this, 1000);
    } catch (IllegalArgumentException illegalArgumentException) {
      // Not registered, nothing to remove
    }
  }

  /**
   * Registers this handler for the platform, screen state and daily events
   */
  public void registerListeners() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("NETWORK_MONITOR", 3,
          "NetworkMonitorEventHandler: registering listeners.");
    }
    ApplicationManager.getInstance().addListener(6, this,
        1000);
    ScreenStateMonitor.getInstance().addListener(this,
        1000);
    ApplicationManager.getInstance().addListener(2, this,
        950);
    ApplicationManager.getInstance().addListener(4, this,
        950);
    DailyEventNotifier.getInstance().addListener(this,
        0);
    ApplicationManager.getInstance().addListener(65, this,
        950);
  }
}
