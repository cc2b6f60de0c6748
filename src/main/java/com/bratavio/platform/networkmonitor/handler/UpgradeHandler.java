/*
 * Migrates network monitor state out of legacy storage when an upgrade is reported, then restarts
 * monitoring. Legacy plan settings go to DataPlanSettingsManager. Legacy tracker settings and
 * selected "Mobsec" preferences go to NetworkMonitor.startTracking, and then the legacy table is
 * dropped. The manager is saved, the remaining preference keys move to "F1PrefNetworkMonitor", and
 * settings are reinitialised. The order matters: saveSettings runs after the plan map is set, so
 * the legacy plans are in the manager when it saves. Alarms are set up last, after every migration
 * step.
 */
package com.bratavio.platform.networkmonitor.handler;

import android.content.Context;
import android.os.Build;

import com.bratavio.java.SizeListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.NetworkSettingsLoader;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerSettingsLoader;
import com.bratavio.sdk.networkmonitor.LegacySharedPrefSettings;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.util.HashMap;

/**
 * Handles upgrades of the network monitor module.
 */
public class UpgradeHandler implements SizeListener {

  /**
   * Both version numbers are only logged. upgrade runs the same way for any pair, including equal
   * versions.
   */
  @Override
  public void onSize(int oldVersion, int newVersion) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("NETWORK_MONITOR", 1,
          "NetworkMonitorUpgradeHandler::onUpgrade: " + oldVersion + ", newVersionCode: " + newVersion);
    }
    upgrade();
  }

  /**
   * Migrates the legacy Data Plan and Tracker settings and preferences
   */
  public void upgrade() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("NETWORK_MONITOR", 1,
          "NetworkMonitorUpgradeHandler::onUpgrade");
    }

    // This must stay before saveSettings; run after it, the legacy plan map would not be in the
    // manager when it is saved.
    migrateLegacyPlanSettings();
    migrateLegacyDatabase();
    DataPlanSettingsManager.getInstance().saveSettings();
    migratePreferences();

    // Settings are reinitialised only after all migration steps, and before the alarms that depend
    // on the tracker preference.
    NetworkSettingsLoader.initSettings();
    setupNetworkAlarms();
  }

  /**
   * Starts network monitoring and refreshes the mobile Data Plan state when the tracker is enabled
   */
  public void setupNetworkAlarms() {
    // When the tracker is off, nothing below runs: no monitoring, no plan update and no state
    // refresh.
    if (TrackerPreference.getInstance().isTrackerEnabled()) {
      NetworkMonitor.startMonitoring(ApplicationManager.getAppContext(), null);
      // initialize runs only on API 23 (Marshmallow) and later; older releases get startMonitoring
      // alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        NetworkMonitor.initialize(ApplicationManager.getAppContext());
      }
      DataPlanSettingsManager plnMgr = DataPlanSettingsManager.getInstance();
      // Only an existing mobile plan gets its network type and subscriber id. A null IMSI is
      // stored as an empty string, so the setter never receives null.
      if (plnMgr.isPlanSet("NETWORK_MOBILE")) {
        plnMgr.setNetworkType("NETWORK_MOBILE", "NETWORK_MOBILE");
        String imsi = NetworkMonitorHelper.getImsi();
        plnMgr.setSubscriberId("NETWORK_MOBILE", imsi == null ? "" : imsi);
      }

      // The refresh runs whenever the tracker is enabled, whether or not a mobile plan is set.
      DataPlanHelper.getInstance().refreshDataPlanState();
    }
  }

  /**
   * Migrates the legacy usage, plan and settings database
   */
  private void migrateLegacyDatabase() {
    // TrackerSettingsLoader is tried first, and loadDataUsage is the fallback; both can leave the
    // value null.
    LegacyTrackerSettings legacyTrackerSettings = TrackerSettingsLoader.loadTrackerSettings();

    if (legacyTrackerSettings == null) {
      legacyTrackerSettings = NetworkSettingsLoader.loadDataUsage();
    }

    // A null or disabled result is only logged. The method goes on and passes it to startTracking
    // unchanged, null included.
    if (legacyTrackerSettings == null || !legacyTrackerSettings.isTrackerEnabled) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("NETWORK_MONITOR", 1,
            "NetworkMonitorUpgradeHandler::onMantletUpgrade:null legacyTrackerSettings");
      }
    }

    // Shared preferences
    LegacySharedPrefSettings sharedPrefSettings = new LegacySharedPrefSettings();
    Context currentContext = ApplicationManager.getAppContext();
    // The activation timestamp is read and then removed from "Mobsec". On a second run the key is
    // absent, and activationTimeStamp is not assigned here.
    if (EncryptedPrefs.contains(currentContext,
        "Mobsec",
        NetworkMonitorConstants.activationTimeStampKey)) {
      sharedPrefSettings.activationTimeStamp = EncryptedPrefs.getLong(currentContext, "Mobsec",
          NetworkMonitorConstants.activationTimeStampKey, 0L);
      EncryptedPrefs.remove(currentContext, "Mobsec", NetworkMonitorConstants.activationTimeStampKey);
    }

    // Removing last network used string
    if (EncryptedPrefs.contains(currentContext,
        "Mobsec",
        "KEY_DU_LAST_CONNECTED_NETWORK_TYPE")) {
      // The last connected network type is deleted without being carried over anywhere.
      EncryptedPrefs.remove(currentContext, "Mobsec",
          "KEY_DU_LAST_CONNECTED_NETWORK_TYPE");
    }

    // check for is first run
    if (EncryptedPrefs.contains(currentContext,
        "Mobsec",
        "KEY_DU_IS_FIRST_RUN")) {
      // The first-run flag is copied into sharedPrefSettings and into "F1PrefNetworkMonitor"
      // before it is removed from "Mobsec".
      sharedPrefSettings.isFirstRun = EncryptedPrefs.getBoolean(currentContext, "Mobsec",
          "KEY_DU_IS_FIRST_RUN");
      EncryptedPrefs.putBoolean(currentContext, "F1PrefNetworkMonitor",
          "KEY_DU_IS_FIRST_RUN", sharedPrefSettings.isFirstRun);
      EncryptedPrefs.remove(currentContext, "Mobsec", "KEY_DU_IS_FIRST_RUN");
    }

    DatabaseWrapper databaseWrapper = ApplicationManager.getInstance().getDatabaseWrapper();
    // Exceptions from startTracking are logged and swallowed. The legacy table is then dropped
    // anyway, even if tracking never received its data.
    try {
      NetworkMonitor.startTracking(currentContext, legacyTrackerSettings, sharedPrefSettings,
          databaseWrapper, "NetworkMonitorDB");
    } catch (Exception ex) {
      if (LogHelper.enabled) {
        LogHelper.logWithStackTrace("NETWORK_MONITOR", 5,
            "NetworkMonitorUpgradeHandler::onMantletUpgrade:Exception " + ex.getMessage(), ex, true);
      }
    }

    // Drop the legacy table
    databaseWrapper.execSQL("DROP TABLE IF EXISTS " + "NetworkMonitorDB");
  }

  /**
   * Moves the Data Plan card trigger times and the set-data-plan card count from the legacy
   * preference file to the network monitor preference file
   */
  private static void migratePreferences() {
    // Migrating New Pref file
    Context context = ApplicationManager.getAppContext();
    // Each of the four blocks reads a key from "Mobsec", writes it to "F1PrefNetworkMonitor" and
    // removes it from "Mobsec". An absent key is skipped, so running this again never overwrites
    // values already moved.
    if (EncryptedPrefs.contains(context,
        "Mobsec", NetworkMonitorConstants.usageLevel40)) {
      // GET
      long usageLevel40TimeStamp = EncryptedPrefs.getLong(context,
          "Mobsec", NetworkMonitorConstants.usageLevel40, 0L);
      // PUT
      EncryptedPrefs.putLong(context, "F1PrefNetworkMonitor", NetworkMonitorConstants.usageLevel40,
          usageLevel40TimeStamp);
      // REMOVE
      EncryptedPrefs.remove(context, "Mobsec", NetworkMonitorConstants.usageLevel40);
    }
    if (EncryptedPrefs.contains(context,
        "Mobsec",
        NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey)) {
      long dailyUsageLimitTriggerTimeKeyTimeStamp = EncryptedPrefs.getLong(context,
          "Mobsec", NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey, 0L);
      EncryptedPrefs.putLong(context, "F1PrefNetworkMonitor",
          NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey,
          dailyUsageLimitTriggerTimeKeyTimeStamp);
      EncryptedPrefs.remove(context, "Mobsec",
          NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey);
    }
    if (EncryptedPrefs.contains(context,
        "Mobsec",
        NetworkMonitorConstants.startDataPlanTriggerTimeKey)) {
      long startDataPlanTriggerTimeKeyTimeStamp = EncryptedPrefs.getLong(context,
          "Mobsec", NetworkMonitorConstants.startDataPlanTriggerTimeKey, 0L);
      EncryptedPrefs.putLong(context, "F1PrefNetworkMonitor",
          NetworkMonitorConstants.startDataPlanTriggerTimeKey,
          startDataPlanTriggerTimeKeyTimeStamp);
      EncryptedPrefs.remove(context, "Mobsec",
          NetworkMonitorConstants.startDataPlanTriggerTimeKey);
    }
    if (EncryptedPrefs.contains(context,
        "Mobsec", "KEY_COUNT_SET_DATA_PLAN_CARD")) {
      // The card count is read and written as an int, unlike the three timestamp keys above, which
      // are longs.
      int setDataPlanCardCount = EncryptedPrefs.getInt(context,
          "Mobsec", "KEY_COUNT_SET_DATA_PLAN_CARD", 0);
      EncryptedPrefs.putInt(context, "F1PrefNetworkMonitor",
          "KEY_COUNT_SET_DATA_PLAN_CARD", setDataPlanCardCount);
      EncryptedPrefs.remove(context, "Mobsec",
          "KEY_COUNT_SET_DATA_PLAN_CARD");
    }
  }

  /**
   * Hands the legacy Data Plan settings to the settings manager and sets the set-data-plan card
   * count to -1
   */
  private static void migrateLegacyPlanSettings() {
    // The raw HashMap goes straight to setSettingsMap. A null result means no legacy plans, and
    // then the card count is left as it was.
    HashMap legacyPlanSettings = NetworkSettingsLoader.loadDataPlans();
    if (legacyPlanSettings != null) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("NETWORK_MONITOR", 1,
            "NetworkMonitorUpgradeHandler::handleUpgrade:found NetworkMonitorLegacySettings"
                + ":legacyPlanSettings: "
                + legacyPlanSettings.toString());
      }
      DataPlanSettingsManager.getInstance().setSettingsMap(legacyPlanSettings);
      // The count is set to -1 only when legacy plan settings were found.
      NetworkMonitorHelper.setSetDataPlanCardCount(-1);
    }
  }
}
