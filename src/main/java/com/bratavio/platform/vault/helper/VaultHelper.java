/*
 * Schedules a one-off background job that later leads to the vault promo card, and stores its
 * trigger time in encrypted preferences under "KEY_VAULT_TRIGGER_TIME". When the requested time is
 * already due, no job is scheduled: the promo card is added at once and the stored time is
 * removed. The same preferences store also holds the intruder-capture setting and the captured
 * image count.
 */
package com.bratavio.platform.vault.helper;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.vault.services.VaultGcmTaskService;
import com.bratavio.platform.vault.services.VaultJobService;
import com.bratavio.platform.vault.ui.intruder.VaultPromoCard;

public class VaultHelper {

  public static void registerVaultAlarm() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("VAULT", 3, "VaultHelper : registerAlarmForVaultCard()");
    }
    long vaultTriggerAlarmTime = DateUtils.getTimeAfterDays(8, 9, 0, 0);
    scheduleAlarm(vaultTriggerAlarmTime);

    // The trigger time is stored after scheduleAlarm returns, so it is saved even when that call
    // found the time already due and cleared the key.
    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "KEY_VAULT_TRIGGER_TIME", vaultTriggerAlarmTime);

  }

  public static void scheduleAlarm(long time) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("VAULT", 3, "VaultHelper : Register alarm for : " + time);
    }

    long now = System.currentTimeMillis();
    // Delay until the trigger time; for example, a time 60000 ms from now gives a minimum latency
    // of 60000 ms.
    long latencyTimerElapsed = time - now;

    // A zero or negative delay means the time has passed, so the card is shown now instead of
    // scheduling a job.
    if (latencyTimerElapsed <= 0) {
      cancelVaultAlarm();

    } else {
      Context context = ApplicationManager.getAppContext();
      TaskRequest taskReq;
      // Lollipop and later run the job through VaultJobService, older versions through
      // VaultGcmTaskService; both use the same task id.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        taskReq = new TaskRequest(726, new ComponentName(context, VaultJobService.class));
      } else {
        taskReq = new TaskRequest(726, new ComponentName(context, VaultGcmTaskService.class));
      }
      taskReq.setMinLatencyMillis(latencyTimerElapsed);
      JobSchedulerCompat.scheduleJob(context, taskReq);
    }
  }

  /**
   * Adds the promo card and clears the stored trigger time; scheduleAlarm calls it when the
   * trigger time is already due.
   */
  public static void cancelVaultAlarm() {
    addPromoCard();
    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_VAULT_TRIGGER_TIME");
  }

  private static void addPromoCard() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("VAULT", 3, "VaultCardReceiver: Add Vault promo card");
    }
    DashboardCardManager.getInstance()
                        .addCard(VaultPromoCard.class, 52);

  }

  public static boolean isIntruderCaptureEnabled() {
    // Defaults to true when the setting has never been written.
    return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_CAPTURE_INTRUDER_IMAGE", true);
  }

  public static int getIntruderImageCount() {
    // Defaults to 0 when no count has been stored yet.
    return EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "KEY_INTRUDER_IMAGE_COUNT", 0);
  }

  public static void setIntruderImageCount(int intruderImageCount) {
    EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "KEY_INTRUDER_IMAGE_COUNT", intruderImageCount);
  }
}
