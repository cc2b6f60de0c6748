/*
 * Drives the user-facing side of antivirus scanning: it schedules and adds dashboard cards, posts
 * and cancels scan notifications, and records scan progress in the scan report database. A scan
 * runs through onScanStarted, which creates the ScanType row and fills the static scanId,
 * scanType, reportFor and currentScanEntry fields. onApplicationScanned and onFileScanned then add
 * ScanEvent rows under that id, and onScanCompleted writes the aggregate counts back into the same
 * row. These static fields are shared by every caller, so the per-item and completion callbacks
 * depend on onScanStarted having run first. Several methods do their work on new threads or on the
 * main looper, so those effects happen after the call returns.
 */
package com.bratavio.platform.scan.antivirus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.database.store.ScanReportDatabase;
import com.bratavio.platform.scan.push.report.PushHelper;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.threat.status.model.ScanEvent;
import com.bratavio.platform.scan.threat.status.model.ScanType;
import com.bratavio.platform.scan.antivirus.vulnerability.VulnerabilityScanController;
import com.bratavio.platform.scan.receivers.AvCardReceiver;
import com.bratavio.platform.scan.ui.vulnerability.AdwareCardFragment;
import com.bratavio.platform.scan.ui.vulnerability.AvBackgroundScanCard;
import com.bratavio.platform.scan.ui.vulnerability.AvCardMalwareFragment;
import com.bratavio.platform.scan.ui.vulnerability.AvScheduleScanCard;
import com.bratavio.platform.scan.ui.vulnerability.FirstScanCardFragment;
import com.bratavio.platform.scan.ui.vulnerability.SdCardFragment;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.InstalledApp;
import com.bratavio.sdk.antivirus.ScanResultAggregate;
import com.bratavio.sdk.antivirus.ThreatEntry;
import com.bratavio.sdk.antivirus.ThreatFile;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;
import com.bratavio.sdk.malwarestats.MalwareReporter;

import java.util.Calendar;
import java.util.List;

/**
 * All members are static, and the only state is the four static fields describing the scan that is
 * currently being recorded.
 */
public class ScanUiHelper {

  /**
   * Label from getScanReportName for the running scan, written into each ScanEvent as its
   * reported_for value.
   */
  private static String reportFor;
  /**
   * Row id that addScanType returns for the running scan; it is cast to int when written to events
   * and to preferences.
   */
  public static long scanId;
  /**
   * Holds the `scan` argument of onScanStarted, not its scanType argument; when it is 1, app
   * results store an icon and file results store a short file name.
   */
  public static int scanType;
  /**
   * The ScanType row for the running scan; onScanCompleted dereferences it without a null check,
   * unlike updateReports and updateScanReports.
   */
  private static ScanType currentScanEntry;

  /**
   * Returns 8 only when virus protection is switched off and
   * AntiVirusController.canScanWithPermissions() is true; in every other case it returns 7.
   */
  public static int getScanCardType() {
    boolean isAVDisabled2 = !AntivirusSettingsController.isVirusProtectionEnabled();
    boolean showInternationalVersionCard = false;
    if (isAVDisabled2 && AntiVirusController.canScanWithPermissions()) {
      showInternationalVersionCard = true;
    }
    return (showInternationalVersionCard) ? 8 : 7;
  }

  /**
   * A plain prefix test, so both "/system/app/x.apk" and the quoted form "\"/system/app/x.apk"
   * match, and so does any path that merely begins with "/system".
   */
  public static boolean isSystemPath(String filePath) {
    return filePath.startsWith("/system") || filePath.startsWith("\"/system");
  }

  /**
   * A file threat counts when its virus name is non-blank, and an app threat counts when its label
   * is non-blank; any other object, including null, returns true.
   */
  public static boolean isExcludedThreat(Object threat) {
    if (threat instanceof ThreatFile) {
      return !StringUtils.isBlank(((ThreatFile) threat).getVirusName());
    } else if (threat instanceof InstalledApp || threat instanceof ApplicationThreat) {
      return !StringUtils.isBlank(((InstalledApp) threat).appLabel);
    }
    return true;
  }

  /**
   * Does nothing but log once a schedule scan has been used; otherwise it sets an alarm about a
   * week ahead. If scheduleJob reports it is not available, it falls back to
   * addScheduleScanNowCard, which checks its own conditions again.
   */
  public static void scheduleAddCardScan() {


    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "ScanUiHelper: registerAddCardScheduleScan()");
    }
    
    if(!ScheduleScanController.isScheduleScanUsed()) {

      long currTime = System.currentTimeMillis();
      Calendar calendar = Calendar.getInstance();
      // one week from now, at 07:00
      calendar.setTimeInMillis(System.currentTimeMillis() + 604800000L);
      // Keeps the date and resets the time of day; for example, Monday 15:30 plus seven days
      // becomes next Monday 07:00, which is a delay of 6 days and 15.5 hours.
      calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 07, 00, 00);
      calendar.set(Calendar.MILLISECOND, 0);


      long alarmTime = calendar.getTimeInMillis();
      Context context = ApplicationManager.getAppContext();
      ComponentName scheduleAlarmId = AntiVirusController.getComponentName(context);
      // Job 528 gets the delay until alarmTime and alarmTime itself, along with the type-2 card
      // PendingIntent; a false result means the card is shown right away instead of waiting.
      boolean isAvailable = AntiVirusController.scheduleJob(528, scheduleAlarmId, (alarmTime - currTime), true, false, false, 0, alarmTime, getCardPendingIntent(2));
      if (!isAvailable) {
        addScheduleScanNowCard();
      }
    }
    else{
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : registerAddCardScheduleScan() : no need to Add");
      }
    }


  }

  /**
   * Adds the schedule-scan card under id 19 only when no schedule scan has been used and scanning
   * permissions are present; otherwise it only logs.
   */
  public static void addScheduleScanNowCard() {

    if (!ScheduleScanController.isScheduleScanUsed() && AntiVirusController.canScanWithPermissions()) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "ScanUiHelper: addScheduleScanNowCard()");

      }
      DashboardCardManager.getInstance().addCard(AvScheduleScanCard.class, 19);


    } else {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: Schedule scan already added");
      }
    }
  }

  /**
   * When true, it schedules the two-day job and also adds card 17 at once. When false, it cancels
   * job 529, removes card 17 and resets the stored alarm to 0, which
   * checkBackgroundScanCardPending and addCardIfNeeded both treat as nothing pending. Exceptions
   * are logged and not passed on to the caller.
   */
  public static void addOrRemoveBackgroundScanCard(final boolean isBackgroundScanDisabled) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: addOrRemoveBackgroundScanCard() : isBackgroundScanDisabled: " +
              isBackgroundScanDisabled);
    }
    try {
      if (isBackgroundScanDisabled) {
        ScanUiHelper.scheduleBackgroundScanNowCard();
        DashboardCardManager.getInstance().addCard(AvBackgroundScanCard.class, 17);
      } else {

        // getCardPendingIntent(1) rebuilds the same request code and intent that were used when
        // job 529 was scheduled, so the cancel targets that same alarm.
        AntiVirusController.cancelJob(529, getCardPendingIntent(1));
        DashboardCardManager.getInstance().removeCard(17, true);
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", 0l);
      }
    } catch (Exception e) {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "ScanUiHelper: addOrRemoveBackgroundScanCard() ", e);
      }
    }
  }

  /**
   * Sets job 529 for two days ahead and saves the alarm time whether or not scheduling succeeded,
   * so checkBackgroundScanCardPending can register it again later. The card is added immediately
   * only when the job is unavailable and protection is off.
   */
  public static void scheduleBackgroundScanNowCard() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: registerAddCardBackgroundScanNow()");
    }
    long currTime = System.currentTimeMillis();
    Calendar calendar = Calendar.getInstance();
    // two days from now, at 09:00
    calendar.setTimeInMillis(System.currentTimeMillis() + 172800000L);
    // For example, Friday 22:00 plus two days becomes Sunday 09:00, a delay of 35 hours.
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 9, 00, 00);
    calendar.set(Calendar.MILLISECOND, 0);
    long alarmTime = calendar.getTimeInMillis();
    Context context = ApplicationManager.getAppContext();
    ComponentName backgroundAlarmId = AntiVirusController.getComponentName(context);
    boolean isAvailable = AntiVirusController.scheduleJob(529, backgroundAlarmId, (alarmTime - currTime), true, false, false, 0, alarmTime, getCardPendingIntent(1));
    if (!isAvailable && !AntivirusSettingsController.isVirusProtectionEnabled()) {
      DashboardCardManager.getInstance().addCard(AvBackgroundScanCard.class, 17);
    }
    // This stored time is what getAlarmTime reads back later; the value 0 means no card is
    // pending.
    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", alarmTime);
  }

  /**
   * Acts only while protection is off. It adds card 17, clears the stored time, and then calls
   * scheduleBackgroundScanNowCard, which overwrites the cleared time with a new alarm two days
   * ahead.
   */
  public static void addBackgroundScanNowCard() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: addBackgroundScanNowCard()");
    }
    if (!AntivirusSettingsController.isVirusProtectionEnabled()) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: addBackgroundScanNowCard() : Background scan is disabled");
      }
      DashboardCardManager.getInstance().addCard(AvBackgroundScanCard.class, 17);
      EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", 0l);
      ScanUiHelper.scheduleBackgroundScanNowCard();
    }
  }

  /**
   * Registers job 529 again from the stored time, for example after the process has restarted. If
   * that time has already passed, the negative delay is passed through as it is. When scheduling
   * is unavailable, addBackgroundScanNowCard adds the card and starts a new two-day cycle.
   */
  public static void checkBackgroundScanCardPending() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "checkBackgroundScanCardPending()");
    }
    if (!AntivirusSettingsController.isVirusProtectionEnabled()) {
      long alarmTime = getAlarmTime("KEY_BACKGROUND_SCAN_NOW");
      if (0 != alarmTime) {
        long currTime = System.currentTimeMillis();
        Context context = ApplicationManager.getAppContext();
        ComponentName backgroundAlarmId = AntiVirusController.getComponentName(context);
        boolean isAvailable = AntiVirusController.scheduleJob(529, backgroundAlarmId, (alarmTime - currTime), true, false, false, 0, alarmTime, getCardPendingIntent(1));
        if (!isAvailable) {
          addBackgroundScanNowCard();
        }
      }
    }
  }

  /**
   * Reads any long key from the PREF_ANTIVIRUS store and returns 0 when the key is absent.
   */
  private static long getAlarmTime(final String BGnow) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: getAlarmTime()");
    }
    return EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", BGnow, 0l);
  }

  /**
   * Compares only the day-of-month of the stored alarm with today's day. The card is added when
   * the two are equal or when the stored day is exactly two more than today; for example, an alarm
   * on the 14th matches on the 12th and on the 14th, but not on the 13th.
   */
  public static void addCardIfNeeded() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: isNeedToAddCard ");
    }
    long lastBGScanTime = getAlarmTime("KEY_BACKGROUND_SCAN_NOW");
    if (lastBGScanTime > 0) {
      Calendar lastTime = Calendar.getInstance();
      lastTime.setTimeInMillis(lastBGScanTime);
      Calendar currentTime = Calendar.getInstance();
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: isNeedToAddCard lastTime.monthDay=" + lastTime.get(Calendar.DATE));
      }
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: isNeedToAddCard currentTime.monthDay=" + currentTime.get(Calendar.DATE));
      }
      // Because only the DATE field is compared, an alarm on the 1st does not match the 30th of
      // the month before.
      if ((lastTime.get(Calendar.DATE) - 2 == currentTime.get(Calendar.DATE)) || (lastTime.get(Calendar.DATE) == currentTime.get(Calendar.DATE))) {
        if (!AntivirusSettingsController.isVirusProtectionEnabled()) {
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : isNeedToAddCard() : add card");
          }
          DashboardCardManager.getInstance().addCard(AvBackgroundScanCard.class, 17);
        }
      } else {
        if (LogHelper.enabled) {
          LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: isNeedToAddCard() : NoNeedToAddCard ");
        }
      }
    }
  }

  /**
   * Id 29004 builds a text notification that is shown only when SettingsUtil.isEnabledFor(9) is
   * true. Every other id goes to showThreatsDetectedNotification, and in that case msg and
   * isOngoing are ignored.
   */
  public static void showNotification(final String msg, final int notificationId, boolean isOngoing) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : showNotification() id:" + notificationId + " ticket text: " +
              msg);
    }
    Context context = ApplicationManager.getAppContext();
    NotificationData notificationData = new NotificationData();
    if (notificationId == 29004) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : showNotification() : prepare App scanning/clean notification");
      }
      notificationData.setTicker(msg);
      notificationData.setTitle(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_anti_virus_heading));
      notificationData.setPriority(3);
      // Schedules the removal of this same id 4 seconds later, so the notification shown below is
      // cancelled after about 4 seconds even when isOngoing is true.
      ScanUiHelper.removeTickerNotification(notificationId);
      notificationData.setText(msg);
      notificationData.setNotificationId(notificationId);
      notificationData.setOngoing(isOngoing);
      try {
        // Any exception from the setting check or from showing the notification is logged and not
        // rethrown.
        if (SettingsUtil.isEnabledFor(9)) {
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : showNotification() : show App scanning/clean notification");
          }
          // shows notification when app scanning/clean is running in background.
          NotificationHelper.showNotification(context, notificationData);
        }
      } catch (Exception e) {
        if (LogHelper.enabled) {
          LogHelper.logWithThrowable("SCANNER", 5, "ScanUiHelper : showNotification() : Exception ", e);
        }
      }
    } else {
      // Shows notification on threat detection notification for adware threats and normal threats.
      showThreatsDetectedNotification(notificationId);
    }
  }

  /**
   * Shortcut for a notification that is not ongoing.
   */
  public static void showNotification(final String ticketText, final int notificationId) {
    showNotification(ticketText, notificationId, false);
  }

  /**
   * Builds a custom-layout notification whose title begins with a threat count. Id 29002 counts
   * with countThreats(2), and id 29001 counts with countThreats(1) after posting an event; either
   * one adds its dashboard card when the count is at least 1. Any other id leaves the count at -1,
   * so nothing is posted. The notification is posted only when the count is above 0 and setting 9
   * is enabled.
   */
  public static void showThreatsDetectedNotification(final int notificationId) {

    System.out.println("showThreatsDetectedNotification");
    NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationManager.getAppContext());
    RemoteViews remoteViews = new RemoteViews(ApplicationManager.getAppContext().getPackageName(), PrivacyTypes.Layouts.notification_threats_deteted);
    builder.setContent(remoteViews);

    Bundle bundle = new Bundle();
    Intent intent = new Intent();
    intent.setAction("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG");
    // Stays at -1 for ids other than 29001 and 29002, so the nCount > 0 check further down blocks
    // the notify.
    int nCount = -1;
    if (notificationId == 29002) {
      nCount = countThreats(2);
      remoteViews.setTextViewText(PrivacyTypes.ViewIds.tvTitle, nCount + " " + ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_adware_detected_title));
      bundle.putInt("VIRUS_TYPE", 2);
      if (nCount >= 1) {
        addThreatCard(2);
      }
    } else if (notificationId == 29001) {
      ApplicationManager.getInstance().postEvent(10, null, 103);
      nCount = countThreats(1);
      remoteViews.setTextViewText(PrivacyTypes.ViewIds.tvTitle, nCount + " " + ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_threat_detected_title));
      bundle.putInt("VIRUS_TYPE", 1);
      if (nCount >= 1) {
        addThreatCard(1);
      }
    }
    intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
    // Using the notification id as the request code keeps a separate PendingIntent per id, and
    // FLAG_CANCEL_CURRENT replaces any earlier one so the VIRUS_TYPE extra is current.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationManager.getAppContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    builder.setContentIntent(pendingIntent);
    remoteViews.setTextViewText(PrivacyTypes.ViewIds.tvSubTitle, ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_threat_detected_subtitle));
    builder.setSmallIcon(PrivacyTypes.Drawables.ic_notification_status_red);
    builder.setPriority(1);
    Notification notification = builder.build();
    notification.contentView = remoteViews;
    // Ongoing and no-clear together keep the notification until code cancels it, through
    // removeNotification or cancelAllNotifications.
    notification.flags |= Notification.FLAG_ONGOING_EVENT;
    notification.flags |= Notification.FLAG_NO_CLEAR;
    if (nCount > 0 && SettingsUtil.isEnabledFor(9)) {
      NotificationManager notificationManager = (NotificationManager) ApplicationManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(null, notificationId, notification);
    }

  }

  /**
   * Every removal, including ids 29004 and 29005, also checks threat cards 15 and 16 again and
   * removes any whose count has dropped to zero.
   */
  public static void removeNotification(final int notificationId) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : removeNotification() : ID: " + notificationId);
    }
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), notificationId);
    removeEmptyThreatCards();
  }

  /**
   * The Handler is bound to the main looper, so this can be called from the worker threads this
   * class starts, which have no looper of their own.
   */
  public static void removeTickerNotification(final int notificationId) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScaUiHelper : removeTickerNotification(): ID: " + notificationId);
    }
    Handler handler = new Handler(ApplicationManager.getAppContext().getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (LogHelper.enabled) {
          LogHelper.logMessage("SCANNER", 3, "ScaUiHelper : removeTickerNotification(): run() : ID: " + notificationId);
        }
        removeNotification(notificationId);
      }
    }, 4000);

  }

  /**
   * Card 15 follows countThreats(1) and card 16 follows countThreats(2), the same pairing that
   * addThreatCard uses.
   */
  private static void removeEmptyThreatCards() {
    if (countThreats(1) <= 0) {
      DashboardCardManager.getInstance().removeCard(15);
    }
    if (countThreats(2) <= 0) {
      DashboardCardManager.getInstance().removeCard(16);
    }
  }

  /**
   * Always reads SDK list 1, whatever nType is. It counts only app records that are either not
   * system apps or are enabled system apps, and that are still installed. nType 2 counts threat
   * types 2 and 3, nType 0 counts everything, and any other value counts the rest. For example,
   * types 1,2,3,1 give 2 for nType 2, 2 for nType 1 and 4 for nType 0. A null list gives 0.
   */
  public static int countThreats(final int nType) {
    List alist = getThreatList(1);
    int nCount = 0;
    if (alist != null) {
      for (int i = 0; i < alist.size(); i++) {
        Object object = alist.get(i);
        if (object instanceof ThreatEntry) {
          object = ((ThreatEntry) object).toRecord();
          if (object instanceof InstalledApp) {
            InstalledApp app = (InstalledApp) object;
            if (!app.isSystemApp || isApplicationEnabled(ApplicationManager.getAppContext(), app.packageName)) {
              if (ApplicationUtils.isAppInstalled(ApplicationManager.getAppContext(), app.packageName)) {
                int threatType = ((ApplicationThreat) object).getThreatType();
                if (LogHelper.enabled) {
                  LogHelper.logMessage("SCANNER", 3, "ScaUiHelper getThreatCount " + threatType);
                }
                // Placing default before case 0 does not change matching; 0 still reaches its own
                // case, and only values other than 2 and 0 fall to default.
                switch (nType) {
                  case 2:
                    if (threatType == 2 || threatType == 3) {
                      nCount++;
                    }
                    break;
                  default:
                    if (threatType == 2 || threatType == 3) {
                    } else {
                      nCount++;
                    }
                    break;
                  case 0:
                    nCount++;
                    break;
                }
              }
            }
          }
        }
      }
    }
    return nCount;
  }

  /**
   * Size of SDK list 3, or 0 when getThreatList returned null because the SDK threw an exception.
   */
  public static int getScanItemCount() {
    List alist = getThreatList(3);
    return alist != null ? alist.size() : 0;
  }

  /**
   * Type 1 adds the malware card with id 15; every other value adds the adware card with id 16.
   */
  public static void addThreatCard(int nType) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper addCard threatType=" + nType);
    }
    Intent addCardIntent = new Intent();
    if (nType == 1) {
      DashboardCardManager.getInstance().addCard(AvCardMalwareFragment.class, 15);
    } else {
      DashboardCardManager.getInstance().addCard(AdwareCardFragment.class, 16);
    }
    ApplicationManager.getAppContext().sendBroadcast(addCardIntent);
  }

  /**
   * Does nothing when aggregate is null. Failure counts take priority over successes. For example,
   * 2 deleted files and 1 failed repair give subtitle1 and result 3; 2 deleted files and no
   * failures give result 2; all four vectors empty give subtitle2 and result 1.
   */
  public static void addSDCard(final ScanResultAggregate aggregate) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : addSDCard()");
    }
    if (aggregate != null) {
      String subtext;
      int nDelFailed = aggregate.deletedFilesVector.size();
      int nQFailed = aggregate.deleteFailedFilesVector.size();
      int nRepaired = aggregate.repairedFilesVector.size();
      int nRepairFailed = aggregate.repairFailedFilesVector.size();

      subtext = ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_sdcard_detected_subtitle2);
      // 3: threats left unresolved, 2: threats resolved, 1: no threats
      int result = 3;
      if (nQFailed > 0 || nRepairFailed > 0) {
        if (LogHelper.enabled) {
          LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : addSDCard() : threats detected but access denied");
        }
        subtext = ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_sdcard_detected_subtitle1);
      } else if (nDelFailed > 0 || nRepaired > 0) {
        if (LogHelper.enabled) {
          LogHelper.logMessage("SCANNER", 3, "ScanUiHelper : addSDCard() : threats detected and resolved");
        }
        subtext = ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_sdcard_detected_subtitle);
        result = 2;
      } else if (nQFailed < 1 && nRepairFailed < 1 && nDelFailed < 1 && nRepaired < 1) {
        result = 1;
      }
      showSdCardNotification(subtext);
      // The result code, the SD flag set to true and card 66 are written even when setting 9 keeps
      // the notification hidden.
      EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SD_CARD_SCAN_RESULT", result);
      EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", true);
      DashboardCardManager.getInstance().addCard(SdCardFragment.class, 66);
    }
  }

  /**
   * First cancels any earlier 29005 notification, which also goes through the threat-card check in
   * removeNotification, and then shows the new one only when setting 9 is enabled.
   */
  private static void showSdCardNotification(String subText) {
    removeNotification(29005);
    Context context = ApplicationManager.getAppContext();
    NotificationData notification = new NotificationData();
    notification.setPriority(66);
    notification.setText(subText);
    notification.setTicker(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_sdcard_detected_title));
    notification.setTitle(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_av_notification_sdcard_detected_title));
    notification.setOngoing(false);
    notification.setPriority(66);
    notification.setNotificationId(29005);
    if (SettingsUtil.isEnabledFor(9)) {
      NotificationHelper.showNotificationWithCode(context, notification, (short) 1);
    }
  }

  /**
   * Removes both the 29005 notification and card 66; onFileThreatQuarantined depends on this
   * before it adds the card again.
   */
  public static void removeSDInsertedCard() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper removeSDInsertedCard");
    }
    removeNotification(29005);
    DashboardCardManager.getInstance().removeCard(66);
  }

  /**
   * Cancels the four threat and SD ids directly, without going through removeNotification, so the
   * dashboard cards stay and id 29004 is not touched.
   */
  public static void cancelAllNotifications() {
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 29002);
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 29001);
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 29005);
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 29009);
  }

  /**
   * Reuses id 29005, so this replaces any SD card notification. The notification and the card
   * removal happen only when setting 9 is enabled. KEY_IS_SD_CARD is set to false and card 66 is
   * added again either way.
   */
  public static void onFileThreatQuarantined() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: onFileThreatQuarantined()");
    }
    NotificationData notification = new NotificationData();
    notification.setPriority(66);
    notification.setTitle(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_quarantine_file_notification_title));
    notification.setText(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_quarantine_file_notification_subtext));
    notification.setTicker(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_quarantine_file_notification_ticker));
    notification.setOngoing(false);
    notification.setPriority(66);
    notification.setNotificationId(29005);
    if (SettingsUtil.isEnabledFor(9)) {
      removeSDInsertedCard();
      NotificationHelper.showNotificationWithCode(ApplicationManager.getAppContext(), notification, (short) 1);
    }
    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", false);
    DashboardCardManager.getInstance().addCard(SdCardFragment.class, 66);
  }

  /**
   * The request code equals nType, so types 1 and 2 give separate PendingIntents. With flags 0, an
   * existing matching PendingIntent is returned unchanged, and its nType extra is already the
   * same.
   */
  public static PendingIntent getCardPendingIntent(int nType) {
    Intent intent = new Intent(ApplicationManager.getAppContext(), AvCardReceiver.class);
    intent.putExtra("KEY_CARD_TYPE", nType);
    return PendingIntent.getBroadcast(ApplicationManager.getAppContext(), nType, intent, 0);
  }

  /**
   * Does its work on a new thread and returns immediately. A null result refreshes both threat
   * notifications. Types 2 and 3 refresh 29002, and type 1 refreshes 29001; each refresh removes
   * first so empty cards are pruned, and then counts again. When the result carries an app threat
   * entry, it saves a malware report and, for non-system apps, adds a category-105 ScanEvent.
   */
  public static void onApplicationScanned(final ScanResult scanResult) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        if (scanResult == null) {
          removeNotification(29002);
          showNotification("", 29002);
          removeNotification(29001);
          showNotification("", 29001);
        } else {
          if (scanResult.threatType == 3 || scanResult.threatType == 2) {
            removeNotification(29002);
            showNotification("", 29002);
          } else if (scanResult.threatType == 1) {
            removeNotification(29001);
            showNotification("", 29001);
          }
          try {
            Object obj = scanResult.getExtra("application_threat_entry");
            if (obj != null && obj instanceof ApplicationThreat) {
              ApplicationThreat appThreat = (ApplicationThreat) obj;
              AntiVirusController.doSaveMalwareReport(ApplicationManager.getAppContext(), appThreat.appLabel, scanResult.virusInfo, appThreat.packageName);
              if (!ApplicationUtils.isSystemApp(ApplicationManager.getAppContext(), appThreat.packageName)) {

                // When scanType is 1 and the scan option is 4, no event row is added for the app
                // at all.
                if (scanType == 1) {
                  if (AntivirusPrefs.getScanOption() != 4) {
                    // JPEG at quality 100; the bytes are stored as a string only when
                    // isImageSizeAllowed passes, otherwise the icon field stays null.
                    byte[] image = UiUtils.drawableToBytes(AppInfo.getAppIcon(appThreat.packageName), Bitmap.CompressFormat.JPEG, 100);
                    String imageByteValue = null;
                    if (isImageSizeAllowed(image)) {
                      imageByteValue = UiUtils.bytesToString(image);
                    }
                    addScanResultEntry(0, (int) scanId, reportFor, true, appThreat.getVirusName(), appThreat.appLabel, 105, "", 0l, System.currentTimeMillis(), appThreat.appLabel, imageByteValue, 1);
                  }
                } else {
                  addScanResultEntry(0, (int) scanId, reportFor, true, appThreat.getVirusName(), appThreat.appLabel, 105, "", 0l, System.currentTimeMillis(), appThreat.appLabel, null, 1);
                }
              }
            }
          } catch (Exception ex) {
            if (LogHelper.enabled) {
              LogHelper.logWithThrowable("VP", 5, "ScanUiHelper: onApplicationScanned()", ex);
            }
          }
        }
      }
    }).start();

  }

  private static boolean isImageSizeAllowed(byte[] image) {
    // Integer division by 1024 lets images up to 33791 bytes through, since 33791/1024 is 32, and
    // rejects 33792 bytes, since that divides to 33.
    return (image.length / 1024L) <= 32L;
  }

  /**
   * Runs on the caller's thread. A missing or blank file_path does nothing, and a non-String extra
   * throws a ClassCastException that is caught and logged. Rows use category 1 and status 0, and
   * when scanType is 1 the short file name goes into the app_package_name column.
   */
  public static void onFileScanned(ScanResult scanResult) {
    if (scanResult != null) {
      try {
        String filePath = (String) scanResult.getExtra("file_path");
        if (!StringUtils.isBlank(filePath)) {
          AntiVirusController.doSaveMalwareReport(ApplicationManager.getAppContext(), filePath, scanResult.virusInfo, null);
          if (scanType == 1) {
            addScanResultEntry(0, (int) scanId, reportFor, true, scanResult.threatName, filePath, 1, "", 0l, System.currentTimeMillis(), extractFileName(filePath), null, 0);
          } else {
            addScanResultEntry(0, (int) scanId, reportFor, true, scanResult.threatName, filePath, 1, "", 0l, System.currentTimeMillis(), null, null, 0);
          }
        }
      } catch (Exception ex) {
        if (LogHelper.enabled) {
          LogHelper.logWithThrowable("VP", 5, "ScanUiHelper: onApplicationScanned()", ex);
        }
      }
    }

  }

  /**
   * Starts a thread that calls VulnerabilityScanController.showScanResult and returns without
   * waiting for it.
   */
  public static void runBackgroundScanTask(VulnerabilityScanResult result) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        VulnerabilityScanController.showScanResult();
      }

    }).start();
  }

  public static void onScanCancelled(final VulnerabilityScanResult result) {
  }

  /**
   * On a new thread, in this order: it copies auxCount into the retry count, writes the end time
   * and counts, adds the SD card result for type 3 when storage permissions are granted, sends the
   * report when scan is 1, runs the first-scan check, and uploads malware statistics when the
   * device is protected and an action is pending.
   */
  public static void onScanCompleted(final int completedScanType, final int scan, final ScanResultAggregate aggregate) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "ScanUiHelper: onScanCompleted() : ScanType: " + completedScanType);
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        // currentScanEntry and aggregate are dereferenced here first, so onScanStarted must have
        // run and aggregate must be non-null, or the thread ends before anything is written.
        currentScanEntry.setRetryCount(aggregate.auxCount);

        updateReports(aggregate, true);
        if (3 == completedScanType && PermissionUtil.hasPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
          addSDCard(aggregate);
        }
        if (scan == 1) {
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: Send scan report to RDM");
          }
          PushHelper.sendScanReport();
        }
        checkFirstScanResult();
        // upload malware statistics when the subscription includes them
        if (ApplicationManager.getInstance().getDeviceSettings().isProtected() && SettingsUtil.isPendingAction()) {
          if (LogHelper.enabled) {
            LogHelper.logMessage("MALWARE STAT UPLOAD", 3, "INCLUDE_MALWARE_STAT : true");
          }
          String url = LicenseUrls.getUploadContactsUrl();
          String abbrName = ApplicationManager.getInstance().getDeviceSettings().getDeviceId();
          MalwareReporter.upload(ApplicationManager.getAppContext(), url, abbrName);
        }
      }
    }).start();
  }

  /**
   * The scanType parameter, such as 3, 7 or 8, goes into the ScanType row and the report label,
   * while the scan parameter is stored in the static scanType field.
   */
  public static void onScanStarted(int scanType, final int scan) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("GENERAL", 3, "ScanUiHelper: onScanStarted");
    }
    // The class name is needed here because the parameter named scanType hides the static field.
    ScanUiHelper.scanType = scan;
    currentScanEntry = new ScanType(0, scanType, System.currentTimeMillis(), 0l, 0, 0, 0, 0, 0, 0, 2, scan);
    // The returned row id becomes scanId, which every later ScanEvent and updateScanType call
    // uses.
    scanId = ScanReportDatabase.getInstance().addScanType(currentScanEntry);
    if (LogHelper.enabled) {
      LogHelper.logMessage("GENERAL", 3, "ScanUiHelper: onScanStarted : ID: " + scanId);
    }
    saveScanId(scanId);
    reportFor = getScanReportName(scanType);
    if (LogHelper.enabled) {
      LogHelper.logMessage("GENERAL", 3, "ScanUiHelper: onScanStarted : ReportFor: " + reportFor);
    }
    // Sets the id on the entry itself so that later updates describe the same row that was
    // inserted.
    currentScanEntry.setId((int) scanId);
  }


  /**
   * The event's scan id is always taken from the static scanId field, not from the scan_id
   * argument.
   */
  private static void addScanResultEntry(int id, int scan_id, String reported_for, boolean result, String virus_name
          , String virus_file, int category, String virus_duration, long virus_size, long virus_scan_time, String app_package_name,
                                         String imageIconByteArray, int scan_status) {

    ScanEvent entry = new ScanEvent(id, (int) scanId, reported_for, result, virus_name, virus_file, category, virus_duration, virus_size,
            virus_scan_time, app_package_name, imageIconByteArray, scan_status);

    ScanReportDatabase.getInstance().addScanEvent(entry);
  }

  /**
   * Maps 3, 7 and 8 to the memory, quick and full labels; any other key gives NO_SCAN_LABEL.
   */
  private static String getScanReportName(int key) {
    String report_for = ScanType.NO_SCAN_LABEL;
    switch (key) {
      case 3:
        report_for = ScanType.MEMORY_SCAN_LABEL;
        break;
      case 7:
        report_for = ScanType.QUICK_SCAN_LABEL;
        break;
      case 8:
        report_for = ScanType.FULL_SCAN_LABEL;
        break;

    }
    return report_for;
  }

  /**
   * apply() writes to disk in the background; the id is stored as an int under SCAN_ID in the
   * default preferences.
   */
  private static void saveScanId(long scanId) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("GENERAL", 3, "ScanUiHelper: setScanId() : scanId: " + scanId);
    }
    Context context = ApplicationManager.getAppContext();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("SCAN_ID", (int) scanId);
    editor.apply();
  }

  /**
   * The end time is set only when currentScanEntry exists, and the counts are written only for a
   * non-null aggregate.
   */
  public static void updateReports(ScanResultAggregate aggregate, boolean bTimeUpdate) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: updateReports() : updateEndTime: " + bTimeUpdate);
    }
    if (bTimeUpdate && (currentScanEntry != null)) {
      currentScanEntry.setEndTime(System.currentTimeMillis());
    }
    if (aggregate != null) {
      updateScanReports(aggregate);
    }
  }


  /**
   * Copies aggregate totals into the ScanType row and saves it under scanId. Apps removed are
   * counted with repaired files under scan option 1, with deleted files under option 2, and with
   * neither otherwise. For example, 2 repaired, 3 deleted and 1 removed app give 3 and 3 under
   * option 1, 2 and 4 under option 2, and 2 and 3 otherwise.
   */
  private static void updateScanReports(ScanResultAggregate aggregate) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: updateReports()");
    }
    if (aggregate == null) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: updateReports() : aggregate null");
      }
    } else if (currentScanEntry == null) {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: updateReports() : scanTypeEntry null");
      }
    } else {

      // The file count includes scanned apps, and the app count is the total of app threats and
      // file threats.
      currentScanEntry.setFileCount(aggregate.filesScanned + aggregate.appsScanned);
      currentScanEntry.setAppCount(aggregate.appThreats + aggregate.fileThreats);

      // update different parameter based on scan interaction
      if (AntivirusPrefs.getScanOption() == 1) {
        currentScanEntry.setFolderCount(aggregate.repairedFilesVector.size() + aggregate.appsRemovedVector.size());
        currentScanEntry.setCpuLimit(aggregate.deletedFilesVector.size());
      } else if (AntivirusPrefs.getScanOption() == 2) {
        currentScanEntry.setFolderCount(aggregate.repairedFilesVector.size());
        currentScanEntry.setCpuLimit(aggregate.deletedFilesVector.size() + aggregate.appsRemovedVector.size());
      } else {
        currentScanEntry.setFolderCount(aggregate.repairedFilesVector.size());
        currentScanEntry.setCpuLimit(aggregate.deletedFilesVector.size());
      }

      // Everything left unhandled: skipped files, skipped apps, failed repairs and failed
      // deletions.
      currentScanEntry.setBatchSize(aggregate.skippedFilesVector.size() + aggregate.appsSkippedVector
              .size() + aggregate.repairFailedFilesVector
              .size() + aggregate.deleteFailedFilesVector.size());
      currentScanEntry.setMemoryMb(aggregate.deletedFilesVector.size() + aggregate.repairedFilesVector.size());


      long updatedId = ScanReportDatabase.getInstance().updateScanType(scanId, currentScanEntry);
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "ScanUiHelper: updateReports() : updateScanTypeResult: " + updatedId);
      }
    }
  }


  /**
   * Splits on the first character of the separator. "/sdcard/Download/a.apk" gives "a.apk", and a
   * path with no separator is returned whole. A path whose only separator is at index 0, such as
   * "/a.apk", is also returned unchanged, because position must be above 0.
   */
  private static String extractFileName(String filePath) {

    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScanUiHelper: extractFileName() : path: " + filePath);
    }
    String fileName = filePath;
    int position = filePath.lastIndexOf(SecureFileDeleter.separator.charAt(0));
    if (position > 0) {
      fileName = filePath.substring(position + 1, fileName.length());
    }
    return fileName;
  }

  public static void showScanResultsCard() {
    DashboardCardManager.getInstance().addCard(FirstScanCardFragment.class, 85);
  }


  /**
   * Any exception from the SDK is swallowed and produces null, which is why every caller checks
   * for null.
   */
  public static List getThreatList(int id) {
    List threatLlst = null;
    try {
      threatLlst = AntivirusSdk.getList(id);
    } catch (Exception e) {

    }
    return threatLlst;
  }

  /**
   * Runs only until the first completed scan: the done flag is set before counting, so later
   * completions skip it. If any threat exists, card 85 is removed; if none exists, the
   * first-result preference is set and card 85 is shown.
   */
  private static void checkFirstScanResult() {
    if (!AntivirusPrefs.isInitialScanDone()) {
      AntivirusPrefs.setInitialScanDone(true);
      if (countThreats(0) > 0) {
        DashboardCardManager.getInstance().removeCard(85);
      } else {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_SHOW_FIRST_SCAN_RESULT", true);
        showScanResultsCard();
      }
    }
  }

  /**
   * Returns false for a package that is not installed, and otherwise returns the
   * manifest/PackageManager enabled flag from ApplicationInfo.
   */
  public static boolean isApplicationEnabled(Context context, String packageName) {
    ApplicationInfo appInfo = null;
    boolean state = false;
    try {
      appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "ScanUiHelper: updateReports() : isApplicationEnabled: ", e);
      }
      return state;
    }
    return appInfo.enabled;
  }


  /**
   * new Handler() binds to the calling thread's looper, so the caller must be on a thread that has
   * one; the path is shown as a toast after 550 ms.
   */
  public static void scanPathDelayed(final String path) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ToastUtils.showToast(path, 1);
      }
    }, 550);
  }
}
