/*
 * Keeps scanner UI state in static fields shared by every caller and wraps calls into the
 * antivirus SDK. The scanState field is set to 0 or 1 by updateIdleState, to 1 after startScan
 * succeeds and to 3 by startScanThread, and formatElapsedTime reads it to choose how elapsed time
 * is measured. The other public fields are plain shared storage with no logic here. Whether the
 * rate-now dialog has been shown is kept in encrypted preferences.
 */
package com.bratavio.platform.scan.ui;

import android.util.Log;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanProgress;

import java.util.List;

public class ScanHelper {
  private static String logPrefix = "ScanHelper: ";
  private static int scanState;
  public static String scanStatusText;
  public static String scanResultText;
  public static int scanResultCode;
  public static int scanRound;
  private static long lastUpdateTime = 0;

  /**
   * Resets scanRound to 0, then sets scanState to 0 only when the SDK error code is 10, and to 1
   * for any other code.
   */
  public static void updateIdleState(){
    if(LogHelper.enabled){
      LogHelper.logMessage("SCANNER", Log.DEBUG, logPrefix + " onScanInit");
    }
    scanRound = 0;

    if((AntivirusSdk.getErrorCode() == 10)
        && (AntivirusSdk.getErrorCode() != 40)){
      scanState = 0;
      if(LogHelper.enabled){
        LogHelper.logMessage("SCANNER", Log.DEBUG, logPrefix + "IDLE");
      }
    }
    else{
      scanState = 1;
      if(LogHelper.enabled){
        LogHelper.logMessage("SCANNER", Log.DEBUG, logPrefix + "! IDLE");
      }
    }
  }

  /**
   * Starts a path scan for the current card type with scan type 0 and showNow false; scanState
   * becomes 1 only if scanPaths returns without throwing, otherwise the state stays as it was and
   * a warning is logged.
   */
  public static void startScan(){
    if(LogHelper.enabled){
      LogHelper.logMessage("SCANNER", Log.DEBUG, logPrefix + " startScan");
    }
    try{
      int scanCardType = ScanUiHelper.getScanCardType();
      int scanType = 0;
      boolean showNow = false;
      AntivirusSdk.scanPaths(scanCardType, scanType, showNow);
      scanState = 1;
    }
    catch(Exception e){
      if(LogHelper.enabled){
        LogHelper.logWithThrowable("SCANNER", Log.WARN, logPrefix + "init scan", e);
      }
    }
  }

  public static int getScanState(){
    return scanState;
  }

  public static void setScanState(int scanState){
    ScanHelper.scanState = scanState;
  }

  /**
   * scanState is set to 3 at once, without waiting for the background stopService call to finish.
   */
  public static void startScanThread(){
    // Stops the antivirus service off the calling thread
    new Thread(new Runnable() {
      @Override
      public void run() {
        AntivirusSdk.stopService();
      }
    }).start();
    scanState = 3;
  }

  /**
   * Example with scanState not 1: start 10000, end 75000, paused 5000 gives 60000 ms, plus the
   * added second gives 61000 ms, which is passed to the DateUtils getters.
   */
  public static String formatElapsedTime(ScanProgress progress) {
    long currentTime = System.currentTimeMillis();
    long elapsedTime;
    if(scanState != 1){
      elapsedTime = (progress.endTime - progress.startTime - progress.pausedTime);
    }
    else{
      // Still running: measure up to now and leave out the pause in progress
      long pauseDiffTime = 0;
      // A pausedAt of 0 means no pause is underway, so nothing extra is subtracted.
      if(progress.pausedAt != 0){
        pauseDiffTime = currentTime - progress.pausedAt;
      }
      elapsedTime = (currentTime - progress.startTime - progress.pausedTime - pauseDiffTime);
    }
    long oneSec = 1000;
    // A negative result is clamped to 0 before the extra second is added, so a zero duration still
    // yields 1000 ms.
    elapsedTime = (elapsedTime >= 0) ? elapsedTime : 0;
    elapsedTime += oneSec;
    return String.format("%02d:%02d:%02d",
        DateUtils.getHours(elapsedTime),
        DateUtils.getMinutes(elapsedTime),
        DateUtils.getSeconds(elapsedTime));
  }

  /**
   * Returns the low color when the threat list for 2 is null or empty, and the good color when it
   * has any entry.
   */
  public static int getCardState(){
    int cardStateTextColor;
    List quarantined = ScanUiHelper.getThreatList(2);
    int quarantineCount = quarantined != null ? quarantined.size() : 0;
    if(quarantineCount == 0){
      cardStateTextColor = PrivacyTypes.Colors.card_state_low;
    }
    else{
      cardStateTextColor = PrivacyTypes.Colors.card_state_good;
    }
    return cardStateTextColor;
  }

  public static void setRateNowDialogShown(boolean rateNowShown){
    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
        "KEY_RATE_NOW_DIALOG_SHOWN", rateNowShown);
  }

  /**
   * Reads the same preference file and key that setRateNowDialogShown writes, returning false
   * before the first write.
   */
  public static boolean getRateNowDialogShown(){
    return EncryptedPrefs.
        getBoolean(ApplicationManager.getAppContext(),
            "PREF_ANTIVIRUS",
            "KEY_RATE_NOW_DIALOG_SHOWN", false);
  }
}
