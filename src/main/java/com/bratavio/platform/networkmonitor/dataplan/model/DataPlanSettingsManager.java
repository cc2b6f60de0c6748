/*
 * Keeps one DataPlan per string key in a process-wide singleton map and persists the whole map as
 * one JSON string in encrypted preferences. The map is filled from preferences when the singleton
 * is first built, and can be filled again by clearSettings, loadFromPrefs or importFromProperties.
 * Getters read the in-memory map and return fixed defaults when no entry exists. Every setter
 * creates the entry on demand, mutates it, then re-serializes and writes the entire map. The
 * private DataPlanStorage inner class does all JSON conversion against the outer instance's map.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public method names use older setting names, and DataPlan stores them under other names: daily
 * notifications are mobileAlerts, plan notifications are wifiAlerts, the status card is
 * wifiCardSettings, the updated daily limit card is mobileCardSettings, actualStartOffset is
 * dailyRatio, monthlyPlanStartDay is billDate, subscriberId is planName and networkType is planId.
 */
public class DataPlanSettingsManager {
   /**
    * Created lazily by getInstance; there is no reset, so the same map lives for the rest of the
    * process.
    */
   private static DataPlanSettingsManager instance = null;
   /**
    * Keyed by the network string passed to the public methods; after a reload from storage the key
    * is each plan's planId, because that is what gets saved under "networkType".
    */
   private HashMap<String, DataPlan> settingsByNetwork = new HashMap<String, DataPlan>();

   /**
    * Private so getInstance is the only way to obtain an instance; loading here means the map
    * already reflects stored preferences before any getter runs.
    */
   private DataPlanSettingsManager() {
      this.loadFromPrefs();
   }

   public static DataPlanSettingsManager getInstance() {
      // The check and the assignment are not synchronized, so first use is expected to happen from
      // a single thread.
      if (instance == null) {
         instance = new DataPlanSettingsManager();
      }

      return instance;
   }

   /**
    * Returns false both for an unknown key and for an entry that exists but was never completed
    * through updateSettings, which is the only method here that sets the flag to true.
    */
   public boolean isPlanSet(String network) {
      if (this.settingsByNetwork == null) {
         return false;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? false : dataPlanSetting.isDataPlanSet();
      }
   }

   /**
    * Returns -1 when there is no entry, matching the "planType" default used when parsing stored
    * JSON.
    */
   public int getPlanType(String network) {
      if (this.settingsByNetwork == null) {
         return -1;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? -1 : dataPlanSetting.getSelectedDataPlan();
      }
   }

   /**
    * Defaults to 1 when there is no entry; the value is the stored bill date, written by
    * updateSettings from monthlyPlanStartDay.
    */
   public int getMonthlyPlanStartDay(String network) {
      if (this.settingsByNetwork == null) {
         return 1;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 1 : dataPlanSetting.getBillDate();
      }
   }

   /**
    * Returns the raw stored number; its unit comes separately from getDataUsageMaxAlertValueUnit,
    * so callers must read both.
    */
   public double getDataUsageMaxAlertValue(String network) {
      if (this.settingsByNetwork == null) {
         return 0.0D;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 0.0D : dataPlanSetting.getMaxAlertValue();
      }
   }

   /**
    * Default 2 here matches the optInt default used when parsing "dataUsageMaxAlertValueUnit", so
    * a missing entry and a missing JSON key look the same to callers.
    */
   public int getDataUsageMaxAlertValueUnit(String network) {
      if (this.settingsByNetwork == null) {
         return 2;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 2 : dataPlanSetting.getMaxAlertUnit();
      }
   }

   /**
    * Same value/unit split as the max alert value; pair it with getStartOffsetDataValueUnit.
    */
   public double getStartOffsetDataValue(String network) {
      if (this.settingsByNetwork == null) {
         return 0.0D;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 0.0D : dataPlanSetting.getStartOffsetValue();
      }
   }

   public int getStartOffsetDataValueUnit(String network) {
      if (this.settingsByNetwork == null) {
         return 2;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 2 : dataPlanSetting.getStartOffsetUnit();
      }
   }

   /**
    * Reads DataPlan's daily limit field; 0.0 when no entry exists.
    */
   public double getDailyDataUsageAlertValue(String network) {
      if (this.settingsByNetwork == null) {
         return 0.0D;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 0.0D : dataPlanSetting.getDailyLimitUsage();
      }
   }

   /**
    * Creates a blank DataPlan for an unknown key, which also makes the key appear in the next save
    * even though isPlanSet stays false for it.
    */
   public void setDailyDataUsageAlertValue(String network, double usageLimit) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      dataPlanSetting.setDailyLimitUsage(usageLimit);
      this.saveSettings();
   }

   /**
    * 0.0 when no entry exists; set through setIdealDailyUsage or restored from the
    * "idealDailyUsage" JSON key.
    */
   public double getIdealDailyUsage(String network) {
      if (this.settingsByNetwork == null) {
         return 0.0D;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 0.0D : dataPlanSetting.getIdealDailyUsage();
      }
   }

   /**
    * Like the other setters, this writes the whole map to preferences on every call, so batching
    * several changes costs one full save each.
    */
   public void setIdealDailyUsage(String network, double idealDailyUsage) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      dataPlanSetting.setIdealDailyUsage(idealDailyUsage);
      this.saveSettings();
   }

   /**
    * Returns the plan's own BillCycleInfo object rather than a copy made here, or null when there
    * is no entry.
    */
   public BillCycleInfo getBillCycleInfo(String network) {
      if (this.settingsByNetwork == null) {
         return null;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? null : dataPlanSetting.getBillCycle();
      }
   }

   /**
    * The "daily" settings are the plan's mobileAlerts object, saved under the
    * "dailyNotificationSettings" JSON key.
    */
   public NotificationSettings getDailyNotificationSettings(String network) {
      if (this.settingsByNetwork == null) {
         return null;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? null : dataPlanSetting.getMobileAlerts();
      }
   }

   /**
    * Copies three fields into the plan's existing mobile alerts object instead of replacing the
    * object, so any other fields it holds are kept; the argument must be non-null.
    */
   public void setDailyNotificationSettings(String network, NotificationSettings dailyNotificationSettings) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      // Uses the object DataPlan already holds, so a freshly created entry relies on DataPlan
      // supplying a non-null mobileAlerts.
      NotificationSettings dailyNotificationSetting = dataPlanSetting.getMobileAlerts();
      dailyNotificationSetting.setNotifyOnUsageOver(dailyNotificationSettings.getNotifyOnUsageOver());
      dailyNotificationSetting.setAlertNotified(dailyNotificationSettings.getAlertNotified());
      dailyNotificationSetting.setDisconnectedForUsageOver(dailyNotificationSettings.getDisconnectedForUsageOver());
      this.saveSettings();
   }

   /**
    * Mirror of setDailyNotificationSettings, but it targets the wifiAlerts object, which is saved
    * under "planNotificationSettings".
    */
   public void setPlanNotificationSettings(String network, NotificationSettings planNotificationSettings) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      // Only notifyOnUsageOver, alertNotified and disconnectedForUsageOver are copied; the rest of
      // the passed object is ignored.
      NotificationSettings planNotificationSetting = dataPlanSetting.getWifiAlerts();
      planNotificationSetting.setNotifyOnUsageOver(planNotificationSettings.getNotifyOnUsageOver());
      planNotificationSetting.setAlertNotified(planNotificationSettings.getAlertNotified());
      planNotificationSetting.setDisconnectedForUsageOver(planNotificationSettings.getDisconnectedForUsageOver());
      this.saveSettings();
   }

   public NotificationSettings getPlanNotificationSettings(String network) {
      if (this.settingsByNetwork == null) {
         return null;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? null : dataPlanSetting.getWifiAlerts();
      }
   }

   /**
    * Returns the field DataPlan calls dailyRatio, which updateSettings fills from its
    * actualStartOffset argument and storage keeps under "actualStartOffset".
    */
   public double getActualStartOffset(String network) {
      if (this.settingsByNetwork == null) {
         return 0.0D;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? 0.0D : dataPlanSetting.getDailyRatio();
      }
   }

   /**
    * The status card is DataPlan's wifiCardSettings, saved under "statusCardSettings".
    */
   public CardSettings getStatusCardSettings(String network) {
      if (this.settingsByNetwork == null) {
         return null;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? null : dataPlanSetting.getWifiCardSettings();
      }
   }

   /**
    * Copies only the displayed flag and display timestamp into the plan's existing card object,
    * then saves the whole map.
    */
   public void setStatusCardSettings(String network, CardSettings statusCardSettings) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      CardSettings statusCardSetting = dataPlanSetting.getWifiCardSettings();
      statusCardSetting.setCardDisplayed(statusCardSettings.isCardDisplayed());
      statusCardSetting.setCardDisplayTimestamp(statusCardSettings.getCardDisplayTimestamp());
      this.saveSettings();
   }

   /**
    * The updated daily limit card is DataPlan's mobileCardSettings, saved under
    * "updatedDailyLimitCardSettings".
    */
   public CardSettings getUpdatedDailyLimitCardSettings(String network) {
      if (this.settingsByNetwork == null) {
         return null;
      } else {
         DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
         return dataPlanSetting == null ? null : dataPlanSetting.getMobileCardSettings();
      }
   }

   /**
    * Same copy-two-fields pattern as setStatusCardSettings, applied to the mobile card object.
    */
   public void setUpdatedDailyLimitCardSettings(String network, CardSettings updatedDailyLimitCardSettings) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      CardSettings updatedDailyLimitCardSetting = dataPlanSetting.getMobileCardSettings();
      updatedDailyLimitCardSetting.setCardDisplayed(updatedDailyLimitCardSettings.isCardDisplayed());
      updatedDailyLimitCardSetting.setCardDisplayTimestamp(updatedDailyLimitCardSettings.getCardDisplayTimestamp());
      this.saveSettings();
   }

   /**
    * Stores the subscriber id in DataPlan's planName field, which is written to JSON as
    * "subscriberId" and read back by findSubscriberId.
    */
   public void setSubscriberId(String network, String subscriberId) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(network);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(network, dataPlanSetting);
      }

      dataPlanSetting.setPlanName(subscriberId);
      this.saveSettings();
   }

   /**
    * The first parameter is used as the map key and the second becomes planId; since the save
    * writes planId as "networkType" and reload keys by that, passing a different value moves the
    * entry to that new key after the next reload.
    */
   public void setNetworkType(String planName, String networkType) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(planName);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(planName, dataPlanSetting);
      }

      dataPlanSetting.setPlanId(networkType);
      this.saveSettings();
   }

   // Returns the subscriber id of the first plan whose key starts with the given prefix.
   public String findSubscriberId(String network) {
      // Stays null when the map is null or no key matches, so the method returns null in those
      // cases.
      DataPlan dataPlanSetting = null;
      if (this.settingsByNetwork != null) {
         Iterator<String> iterator = this.settingsByNetwork.keySet().iterator();

         while(iterator.hasNext()) {
            String planType = iterator.next();
            // Prefix match on the key, not equality; with keys "net-a" and "net-b" and prefix
            // "net", whichever the HashMap iterator yields first wins, and that order is not
            // defined.
            if (planType.startsWith(network)) {
               dataPlanSetting = this.settingsByNetwork.get(planType);
               break;
            }
         }
      }

      // A matching entry whose planName was never set yields whatever DataPlan holds for planName
      // by default.
      return dataPlanSetting == null ? null : dataPlanSetting.getPlanName();
   }

   /**
    * Removes the stored string and then reloads; because the load clears the map first and then
    * finds nothing, the map ends up empty.
    */
   public void clearSettings() {
      EncryptedPrefs.remove(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "DATA_PLAN_SETTINGS_LIST");
      // A later saveSettings with this empty map writes nothing, so the preference entry stays
      // absent until some entry is added.
      this.loadFromPrefs();
   }

   /**
    * Delegates parsing to DataPlanStorage, which clears and refills this instance's map; any
    * exception is logged and reported as false.
    */
   public boolean loadFromPrefs() {
      try {
         DataPlanSettingsManager.DataPlanStorage dataPlanStorage = new DataPlanSettingsManager.DataPlanStorage();
         // True only when at least one plan entry was parsed; false covers a blank preference, an
         // empty array and a parse failure alike.
         if (dataPlanStorage.loadFromPrefs()) {
            return true;
         }
      } catch (Exception e) {
         if (LogHelper.enabled) {
            LogHelper.logWithThrowable("NETWORK_MONITOR", 5, " ", e);
         }
      }

      return false;
   }

   /**
    * Replaces the map reference itself, not its contents, so later changes the caller makes to the
    * passed map are seen here; it is saved immediately.
    */
   public void setSettingsMap(HashMap<String, DataPlan> settingsByNetwork) {
      this.settingsByNetwork = settingsByNetwork;
      this.saveSettings();
   }

   /**
    * Serialization errors are logged and swallowed, so callers never learn that a save failed and
    * the in-memory map simply stays ahead of storage.
    */
   public void saveSettings() {
      try {
         DataPlanSettingsManager.DataPlanStorage dataPlanStorage = new DataPlanSettingsManager.DataPlanStorage();
         dataPlanStorage.saveToPrefs();
      } catch (Exception e) {
         if (LogHelper.enabled) {
            LogHelper.logWithThrowable("NETWORK_MONITOR", 5, " ", e);
         }
      }

   }

   /**
    * One-way import: plans read from the properties file replace the map and are written to
    * preferences only when the read succeeded.
    */
   public void importFromProperties() {
      DataPlanSettingsManager.DataPlanStorage dataPlanStorage = new DataPlanSettingsManager.DataPlanStorage();
      if (dataPlanStorage.loadFromProperties()) {
         dataPlanStorage.saveToPrefs();
      }

      // Runs whether or not the import succeeded, so a file that failed to parse is also restored
      // to its default contents.
      SettingsFileStore.restoreDefault("DataPlanSettings.properties");
   }

   /**
    * Full plan setup: creates the entry if needed, overwrites every scalar setting, marks the plan
    * as set and saves once at the end.
    */
   public void updateSettings(String planType, int selectedDataplan, double maxAlertValue, int maxAlertUnit, double startOffsetValue, int startOffsetUnit, boolean isWifiNotifyOnUsageOver, boolean isMobileNotifyOnUsageOver, Calendar cal, Calendar cal2, double actualStartOffset, long dataPlanActivationTimestamp, int monthlyPlanStartDay, String subscriptionId) {
      DataPlan dataPlanSetting = this.settingsByNetwork.get(planType);
      if (dataPlanSetting == null) {
         dataPlanSetting = new DataPlan();
         this.settingsByNetwork.put(planType, dataPlanSetting);
      }

      // This is the only place isPlanSet becomes true, which is what isPlanSet(network) reports
      // afterwards.
      dataPlanSetting.setDataPlanSet(true);
      dataPlanSetting.setSelectedDataPlan(selectedDataplan);
      dataPlanSetting.setMaxAlertValue(maxAlertValue);
      dataPlanSetting.setMaxAlertUnit(maxAlertUnit);
      dataPlanSetting.setStartOffsetValue(startOffsetValue);
      dataPlanSetting.setStartOffsetUnit(startOffsetUnit);
      dataPlanSetting.getWifiAlerts().setNotifyOnUsageOver(isWifiNotifyOnUsageOver);
      dataPlanSetting.getMobileAlerts().setNotifyOnUsageOver(isMobileNotifyOnUsageOver);
      dataPlanSetting.setBillDate(monthlyPlanStartDay);
      // Mutates the BillCycleInfo already held by the plan, so fields for a null calendar keep
      // their previous values.
      BillCycleInfo billCycle = dataPlanSetting.getBillCycle();
      // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR; MONTH is zero-based, so day
      // 15 of the fourth month stores startDay 15 and startMonth 3.
      if (cal != null) {
         billCycle.startDay = cal.get(5);
         billCycle.startMonth = cal.get(2);
         billCycle.startYear = cal.get(1);
      }

      // End date is handled independently of the start date, so callers may update just one side
      // by passing null for the other.
      if (cal2 != null) {
         billCycle.endDay = cal2.get(5);
         billCycle.endMonth = cal2.get(2);
         billCycle.endYear = cal2.get(1);
      }

      // The actualStartOffset argument lands in dailyRatio and the activation timestamp in
      // resetTimestamp, the fields getActualStartOffset and the storage code read.
      dataPlanSetting.setDailyRatio(actualStartOffset);
      dataPlanSetting.setResetTimestamp(dataPlanActivationTimestamp);
      dataPlanSetting.setPlanName(subscriptionId);
      // Setting planId to the map key keeps the key stable across a save and reload, since the
      // saved "networkType" comes from planId.
      dataPlanSetting.setPlanId(planType);
      // One save after all fields are set, unlike the single-field setters that each save
      // separately.
      this.saveSettings();
   }

   /**
    * Non-static so its methods read and replace the outer instance's settingsByNetwork directly; a
    * new instance is made for every load or save and holds no state of its own.
    */
   private class DataPlanStorage {
      /**
       * Parses the stored JSON into the outer map; keys read with opt* fall back to defaults,
       * while keys read with get* throw when missing and end the whole load in the catch block.
       */
      public boolean loadFromPrefs() {
         boolean isLoadSuccessful = false;

         try {
            // Cleared before anything is read, so a blank or unparsable preference leaves the map
            // empty, and entries parsed before a failing one stay in it.
            DataPlanSettingsManager.this.settingsByNetwork.clear();
            String dataPlanSettingsStr = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "DATA_PLAN_SETTINGS_LIST", "");
            // A missing preference yields the "" default passed above, which counts as blank and
            // returns false with an empty map.
            if (StringUtils.isBlank(dataPlanSettingsStr)) {
               if (LogHelper.enabled) {
                  LogHelper.logMessage("NETWORK_MONITOR", 5, "Data plan setting from shared pref failed, null data.");
               }

               return isLoadSuccessful;
            }

            JSONObject dataPlanSettings = new JSONObject(dataPlanSettingsStr);
            JSONArray dataPlanSettingsArray = dataPlanSettings.optJSONArray("dataPlanSettings");
            // An empty or absent "dataPlanSettings" array falls through to the warning below and
            // returns false.
            if (dataPlanSettingsArray != null && dataPlanSettingsArray.length() > 0) {
               for(int i = 0; i < dataPlanSettingsArray.length(); ++i) {
                  JSONObject dataPlanObject = dataPlanSettingsArray.getJSONObject(i);
                  DataPlan dataPlanSetting = new DataPlan();
                  dataPlanSetting.setDataPlanSet(dataPlanObject.optBoolean("isPlanSet", false));
                  dataPlanSetting.setSelectedDataPlan(dataPlanObject.optInt("planType", -1));
                  dataPlanSetting.setMaxAlertValue(dataPlanObject.optDouble("dataUsageMaxAlertValue", 0.0D));
                  dataPlanSetting.setMaxAlertUnit(dataPlanObject.optInt("dataUsageMaxAlertValueUnit", 2));
                  dataPlanSetting.setStartOffsetValue(dataPlanObject.optDouble("startOffsetDataValue", 0.0D));
                  dataPlanSetting.setStartOffsetUnit(dataPlanObject.optInt("startOffsetDataValueUnit", 2));
                  // From here on the keys are required; an older stored object lacking any of them
                  // makes getDouble or getJSONObject throw.
                  dataPlanSetting.setDailyLimitUsage(dataPlanObject.getDouble("dailyDataUsageAlertValue"));
                  dataPlanSetting.setIdealDailyUsage(dataPlanObject.getDouble("idealDailyUsage"));
                  BillCycleInfo billCycleInfo = new BillCycleInfo();
                  billCycleInfo.fromJson(dataPlanObject.getJSONObject("billCycleInfo"));
                  dataPlanSetting.setBillCycle(billCycleInfo);
                  NotificationSettings dailyNotificationSetting = new NotificationSettings();
                  // This is the only nested object read with optJSONObject, so a missing
                  // "dailyNotificationSettings" passes null to loadFromJson instead of failing the
                  // load.
                  dailyNotificationSetting.loadFromJson(dataPlanObject.optJSONObject("dailyNotificationSettings"));
                  dataPlanSetting.setMobileAlerts(dailyNotificationSetting);
                  NotificationSettings planNotificationSetting = new NotificationSettings();
                  planNotificationSetting.loadFromJson(dataPlanObject.getJSONObject("planNotificationSettings"));
                  dataPlanSetting.setWifiAlerts(planNotificationSetting);
                  dataPlanSetting.setResetTimestamp(dataPlanObject.getLong("dataPlanActivationTimestamp"));
                  dataPlanSetting.setDailyRatio(dataPlanObject.getDouble("actualStartOffset"));
                  CardSettings statusCardSetting = new CardSettings();
                  statusCardSetting.fromJson(dataPlanObject.getJSONObject("statusCardSettings"));
                  dataPlanSetting.setWifiCardSettings(statusCardSetting);
                  CardSettings updatedDailyLimitCardSetting = new CardSettings();
                  updatedDailyLimitCardSetting.fromJson(dataPlanObject.getJSONObject("updatedDailyLimitCardSettings"));
                  dataPlanSetting.setMobileCardSettings(updatedDailyLimitCardSetting);
                  dataPlanSetting.setBillDate(dataPlanObject.getInt("monthlyPlanStartDay"));
                  dataPlanSetting.setPlanName(dataPlanObject.getString("subscriberId"));
                  dataPlanSetting.setPlanId(dataPlanObject.getString("networkType"));
                  // Keyed by the stored "networkType", which saveToPrefs wrote from planId, so a
                  // duplicate value in the array keeps only the last entry.
                  DataPlanSettingsManager.this.settingsByNetwork.put(dataPlanObject.getString("networkType"), dataPlanSetting);
               }

               // Values read from preferences are used as stored, with no 1024 scaling, unlike
               // loadFromProperties.
               isLoadSuccessful = true;
               return isLoadSuccessful;
            }

            if (LogHelper.enabled) {
               LogHelper.logMessage("NETWORK_MONITOR", 5, "Data plan setting file read failed, null or empty dataPlanSettingsArray.");
            }
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithStackTrace("NETWORK_MONITOR", 5, " ", e, true);
            }
         }

         return isLoadSuccessful;
      }

      /**
       * Reads the bundled properties file as JSON into the outer map; it mirrors the preference
       * parser except for the 1024 scaling and an optional subscriberId.
       */
      public boolean loadFromProperties() {
         boolean isLoadSuccessful = false;

         try {
            // A null result from the file store skips parsing and returns false without touching
            // the map.
            JSONObject dataPlanSettings = SettingsFileStore.read("DataPlanSettings.properties");
            if (dataPlanSettings != null) {
               // getJSONArray throws when the key is absent, which is caught below; the null check
               // after it never sees a missing key.
               JSONArray dataPlanSettingsArray = dataPlanSettings.getJSONArray("dataPlanSettings");
               if (dataPlanSettingsArray != null && dataPlanSettingsArray.length() > 0) {
                  // Cleared only once a non-empty array is found, so a failed or empty import
                  // leaves the current map intact, unlike loadFromPrefs.
                  DataPlanSettingsManager.this.settingsByNetwork.clear();

                  for(int i = 0; i < dataPlanSettingsArray.length(); ++i) {
                     JSONObject dataPlanObject = dataPlanSettingsArray.getJSONObject(i);
                     DataPlan dataPlanSetting = new DataPlan();
                     dataPlanSetting.setDataPlanSet(dataPlanObject.optBoolean("isPlanSet", false));
                     dataPlanSetting.setSelectedDataPlan(dataPlanObject.optInt("planType", -1));
                     // Data values from the properties file are scaled by 1024 when imported.
                     dataPlanSetting.setMaxAlertValue(dataPlanObject.optDouble("dataUsageMaxAlertValue", 0.0D) * 1024.0D);
                     dataPlanSetting.setMaxAlertUnit(dataPlanObject.optInt("dataUsageMaxAlertValueUnit", 2));
                     dataPlanSetting.setStartOffsetValue(dataPlanObject.optDouble("startOffsetDataValue", 0.0D) * 1024.0D);
                     dataPlanSetting.setStartOffsetUnit(dataPlanObject.optInt("startOffsetDataValueUnit", 2));
                     // All four data values are scaled, while their unit fields are copied
                     // unchanged; for example a file value of 2.5 is stored as 2560.0.
                     dataPlanSetting.setDailyLimitUsage(dataPlanObject.getDouble("dailyDataUsageAlertValue") * 1024.0D);
                     dataPlanSetting.setIdealDailyUsage(dataPlanObject.getDouble("idealDailyUsage") * 1024.0D);
                     BillCycleInfo billCycleInfo = new BillCycleInfo();
                     billCycleInfo.fromJson(dataPlanObject.getJSONObject("billCycleInfo"));
                     dataPlanSetting.setBillCycle(billCycleInfo);
                     NotificationSettings dailyNotificationSetting = new NotificationSettings();
                     dailyNotificationSetting.loadFromJson(dataPlanObject.optJSONObject("dailyNotificationSettings"));
                     dataPlanSetting.setMobileAlerts(dailyNotificationSetting);
                     NotificationSettings planNotificationSetting = new NotificationSettings();
                     planNotificationSetting.loadFromJson(dataPlanObject.getJSONObject("planNotificationSettings"));
                     dataPlanSetting.setWifiAlerts(planNotificationSetting);
                     dataPlanSetting.setResetTimestamp(dataPlanObject.getLong("dataPlanActivationTimestamp"));
                     dataPlanSetting.setDailyRatio(dataPlanObject.getDouble("actualStartOffset"));
                     CardSettings statusCardSetting = new CardSettings();
                     statusCardSetting.fromJson(dataPlanObject.getJSONObject("statusCardSettings"));
                     dataPlanSetting.setWifiCardSettings(statusCardSetting);
                     CardSettings updatedDailyLimitCardSetting = new CardSettings();
                     updatedDailyLimitCardSetting.fromJson(dataPlanObject.getJSONObject("updatedDailyLimitCardSettings"));
                     dataPlanSetting.setMobileCardSettings(updatedDailyLimitCardSetting);
                     dataPlanSetting.setBillDate(dataPlanObject.getInt("monthlyPlanStartDay"));
                     // Imported entries take planId from networkType, matching the map key, so the
                     // key survives a save and reload. planName comes from subscriberId if present.
                     dataPlanSetting.setPlanName(dataPlanObject.optString("subscriberId"));
                     dataPlanSetting.setPlanId(dataPlanObject.getString("networkType"));
                     // Requires "networkType" in each entry; a missing one throws, aborts the rest
                     // of the import and leaves the entries already added in the cleared map.
                     DataPlanSettingsManager.this.settingsByNetwork.put(dataPlanObject.getString("networkType"), dataPlanSetting);
                  }

                  isLoadSuccessful = true;
                  return isLoadSuccessful;
               }

               if (LogHelper.enabled) {
                  LogHelper.logMessage("NETWORK_MONITOR", 5, "Data plan setting file read failed, null or empty dataPlanSettingsArray.");
               }
            }
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithStackTrace("NETWORK_MONITOR", 5, " ", e, true);
            }
         }

         return isLoadSuccessful;
      }

      /**
       * Serializes every non-null entry of the outer map into one JSON object and writes it as a
       * single preference string, replacing the previous one.
       */
      public void saveToPrefs() {
         try {
            // An empty map is never written, so the previous stored string is kept rather than
            // overwritten with an empty list.
            if (DataPlanSettingsManager.this.settingsByNetwork == null || DataPlanSettingsManager.this.settingsByNetwork.isEmpty()) {
               if (LogHelper.enabled) {
                  LogHelper.logMessage("NETWORK_MONITOR", 5, "Data plan setting file write failed, null or empty dataPlanSettingsHashMap.");
               }

               return;
            }

            JSONArray dataPlanSettingsArray = new JSONArray();
            // HashMap iteration order decides the array order; loading does not depend on it
            // because entries are re-keyed by "networkType".
            Set<String> networkTypes = DataPlanSettingsManager.this.settingsByNetwork.keySet();
            Iterator<String> iterator = networkTypes.iterator();

            while(iterator.hasNext()) {
               String networkType = iterator.next();
               DataPlan dataPlanSetting = DataPlanSettingsManager.this.settingsByNetwork.get(networkType);
               // A null value for a key is logged and left out of the saved array, so that key
               // disappears after the next reload.
               if (dataPlanSetting == null) {
                  if (LogHelper.enabled) {
                     LogHelper.logMessage("NETWORK_MONITOR", 5, "null setting of data plan of type: " + networkType);
                  }
               } else {
                  JSONObject dataPlanSettingObject = new JSONObject();
                  // The map key itself is not saved; "networkType" holds planId, so an entry whose
                  // planId differs from its key comes back under planId.
                  dataPlanSettingObject.put("networkType", dataPlanSetting.getPlanId());
                  dataPlanSettingObject.put("isPlanSet", dataPlanSetting.isDataPlanSet());
                  dataPlanSettingObject.put("planType", dataPlanSetting.getSelectedDataPlan());
                  dataPlanSettingObject.put("dataUsageMaxAlertValue", dataPlanSetting.getMaxAlertValue());
                  dataPlanSettingObject.put("dataUsageMaxAlertValueUnit", dataPlanSetting.getMaxAlertUnit());
                  dataPlanSettingObject.put("startOffsetDataValue", dataPlanSetting.getStartOffsetValue());
                  dataPlanSettingObject.put("startOffsetDataValueUnit", dataPlanSetting.getStartOffsetUnit());
                  dataPlanSettingObject.put("dailyDataUsageAlertValue", dataPlanSetting.getDailyLimitUsage());
                  dataPlanSettingObject.put("idealDailyUsage", dataPlanSetting.getIdealDailyUsage());
                  dataPlanSettingObject.put("billCycleInfo", dataPlanSetting.getBillCycle().toJson());
                  dataPlanSettingObject.put("dailyNotificationSettings", dataPlanSetting.getMobileAlerts().toJson());
                  dataPlanSettingObject.put("planNotificationSettings", dataPlanSetting.getWifiAlerts().toJson());
                  dataPlanSettingObject.put("dataPlanActivationTimestamp", dataPlanSetting.getResetTimestamp());
                  dataPlanSettingObject.put("actualStartOffset", dataPlanSetting.getDailyRatio());
                  dataPlanSettingObject.put("statusCardSettings", dataPlanSetting.getWifiCardSettings().toJson());
                  dataPlanSettingObject.put("updatedDailyLimitCardSettings", dataPlanSetting.getMobileCardSettings().toJson());
                  dataPlanSettingObject.put("monthlyPlanStartDay", dataPlanSetting.getBillDate());
                  dataPlanSettingObject.put("subscriberId", dataPlanSetting.getPlanName());
                  dataPlanSettingsArray.put(dataPlanSettingObject);
               }
            }

            JSONObject dataPlanSettings = new JSONObject();
            dataPlanSettings.put("dataPlanSettings", dataPlanSettingsArray);
            // Only the preference write is synchronized on the outer instance; building the JSON
            // above reads the map without that lock.
            synchronized(DataPlanSettingsManager.this) {
               EncryptedPrefs.putString(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "DATA_PLAN_SETTINGS_LIST", dataPlanSettings.toString());
            }
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithStackTrace("NETWORK_MONITOR", 5, " ", e, true);
            }
         }

      }
   }
}
