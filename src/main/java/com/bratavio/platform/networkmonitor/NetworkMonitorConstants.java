/*
 * Holds the network monitor's preference keys, consumption status labels and usage threshold
 * values. Every field is public, static and non-final, so any code can reassign them at run time.
 */
package com.bratavio.platform.networkmonitor;

public class NetworkMonitorConstants {
  /**
   * The Upgrade handler uses this and the next three keys to move timestamps from the "Mobsec"
   * preference file to "F1PrefNetworkMonitor".
   */
  public static String usageLevel40 = "KEY_DU_PROMO_CARD_TRIGGER_TIME";
  public static String activationTimeStampKey = "KEY_DU_ACTIVATION_TIME_STAMP";
  public static String dailyUsageLimitTriggerTimeKey = "KEY_DU_DAILY_USAGE_LIMIT_TRIGGER_TIME";
  public static String startDataPlanTriggerTimeKey = "KEY_DU_START_DATA_PLAN_TRIGGER_TIME";

  public static String good     = "Good";
  public static String ok       = "Ok";
  public static String overConsumed  = "Over consumed";
  public static String underConsumed = "Under consumed";
  public static String exhausted    = "Exhausted";
  public static String aborted      = "Aborted";

  public static float usageThreshold40  = 40;
  public static float usageThreshold41  = 41;
  public static float usageThreshold80  = 80;
  public static float usageThreshold81  = 81;
  public static float usageThreshold100 = 100;
  public static float usageThreshold120 = 120;
}
