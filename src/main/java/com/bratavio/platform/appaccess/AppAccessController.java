/*
 * Coordinates the app-locking feature through static entry points: locking and unlocking packages
 * through AppAccessManager, a persisted promo-card job, reactions to intruder captures, a
 * repeating analytics alarm, migration of the old database, and handling of package install,
 * uninstall and modify events. One static listener receives the granted, denied and screen
 * callbacks, so only the most recently registered callback hears them. schedulePromoCard,
 * cancelPromoCardJob, resetPromoTimer and ensurePromoCard share the promo trigger time stored in
 * EncryptedPrefs. reportBlockAppRange writes the last analytics send time, and scheduleAnalytics
 * reads it to place the next alarm. Dashboard cards change through DashboardCardManager and
 * through events posted to ApplicationManager.
 */
package com.bratavio.platform.appaccess;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.appaccess.receiver.AppAccessAnalyticsAlarmReceiver;
import com.bratavio.platform.appaccess.services.AppAccessGcmTaskService;
import com.bratavio.platform.appaccess.services.AppAccessJobSchedulerService;
import com.bratavio.platform.appaccess.ui.addblocklist.AddAppToBlockListDialog;
import com.bratavio.platform.appaccess.applist.view.AppAccessPromoCard;
import com.bratavio.platform.appaccess.applist.view.IntruderCardFragment;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appaccess.AppAccessException;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.appaccess.AppInfo;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller for App Access feature.
 * Contains events and API calls for App Access.
 */
public class AppAccessController {
    /**
     * Shared by every static method and holds at most one callback. Each method that notifies it
     * checks for null first, because clearListener may have emptied it.
     */
    private static AppAccessCallback listener;
    
    public static void setListener(AppAccessCallback listener) {
        // Overwrites any earlier callback, so a second registration silently replaces the first.
        AppAccessController.listener = listener;
    }
    
    public static void clearListener() {
        // After this, lock transitions and screen events are dropped until setListener is called
        // again.
        AppAccessController.listener = null;
    }

    /**
     * Lock App
     */
    public static synchronized void lockApp(Context context, String packageName) {
        // The method is synchronized on the class, as are unlockApp and removeAppFromLock. Two
        // calls through this class therefore cannot interleave between changing the lock list and
        // reading its count.
        try {
            boolean success = AppAccessManager.addLockedPackage(context, packageName);

            // A successful add cancels job 51 and clears its stored trigger time. ensurePromoCard
            // only shows the promo card while no app is locked, so a pending promo no longer
            // applies.
            if (success) {
                /* Cancel the promo card trigger job */
                AppAccessController.cancelPromoCardJob();

                // A count of exactly 1 after a successful add means the list went from empty to
                // non-empty. onAppAccessGranted fires once for that transition; locking a second
                // app (count 2) stays silent.
                if (1 == AppAccessManager.getLockedPackageCount()) {
                    if (null != AppAccessController.listener) {
                        AppAccessController.listener.onAppAccessGranted();
                    }
                }
            }
        } catch (AppAccessException aae) {
            // An AppAccessException from the add or the count read is logged with its errorCode
            // and swallowed. The caller gets no sign of the failure and the listener is not
            // called.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 5, "Add for lock: " + packageName + " : " + aae.errorCode, aae);
            }
        }
    }

    /**
     * Unlock App
     */
    public static synchronized boolean unlockApp(Context context, String packageName) {
        boolean success = false;

        success = AppAccessManager.removeLockedPackage(context, packageName);

        if (success) {
            /* there are no more packages locked, so notify the listener */
            if (0 >= AppAccessManager.getLockedPackageCount()) {
                if (null != AppAccessController.listener) {
                    AppAccessController.listener.onAppAccessDenied();
                }
            }
        }

        // True only when removeLockedPackage reported success. onPackageInstalled uses this result
        // to decide whether the installed package still counts as locked.
        return success;
    }

    /**
     * There are three outcomes. With no stored trigger time, it computes one, stores it and
     * schedules job 51 for the gap. With a stored time already passed, it calls ensurePromoCard at
     * once. Otherwise it schedules job 51 for the remaining time, so a stored time 10,000 ms ahead
     * gives setMinLatencyMillis(10000).
     */
    public static void schedulePromoCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 3, "Setting promo card timer");
        }

        // if no trigger time is stored, store a new one and schedule the job
        // otherwise compare it with the current time:
        // if the time has already passed add the promo card, else schedule the job for the remaining time

        try {
            // A default of 0 means no trigger time is stored. cancelPromoCardJob removes this key,
            // so after an app is locked the next call starts a fresh three-day countdown instead
            // of resuming.
            long existingTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", Long.valueOf(0));
            long diffTime = 0;

            if (0 >= existingTime) {
                long scheduledTime = AppAccessController.getPromoCardTriggerTime();

                // getPromoCardTriggerTime adds three days before moving the clock to 9:00, so the
                // difference here is normally more than two days.
                diffTime = scheduledTime - Calendar.getInstance().getTimeInMillis();

                /**
                 * Save the trigger time of job to reschedule jobs in case of cancellation
                 * */
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", Long.valueOf(scheduledTime));
            } else {
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // The comparison is strict. A current time exactly equal to the stored one falls
                // to the else branch, gives diffTime 0, and is only logged, not scheduled.
                if (currentTime > existingTime) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 3, "Adding promo card as time is already over");
                    }

                    // show promo card in dashboard if no apps are locked
                    AppAccessController.ensurePromoCard();

                    // Returns without queuing a job. The stored time is cleared only if
                    // ensurePromoCard finds no locked apps; otherwise it stays and is found again
                    // on the next call.
                    return;
                } else {
                    diffTime = existingTime - currentTime;
                }
            }

            // Only a positive delay is scheduled; a zero or negative diffTime is just logged.
            if (0 < diffTime) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "Scheduling promo card after : " + diffTime + " ms");
                }

                // Job id 51 must match the id in cancelPromoCardJob and the case in
                // onJobTriggered. getJobComponent picks the service class by API level, and
                // cancelling must use the same component.
                TaskRequest request = new TaskRequest(51, AppAccessController.getJobComponent(ApplicationManager.getAppContext()));
                request.setMinLatencyMillis(diffTime);
                // A persisted request asks the scheduler to keep the job across reboots. The later
                // settings require neither charging nor device idle.
                request.setPersisted(true);
                request.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
                request.setRequiresCharging(false);
                request.setRequiresDeviceIdle(false);

                JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 5, "Error while scheduling promo card job : " + diffTime);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from EncryptedPrefs, is logged and swallowed, so the
            // caller cannot tell whether the job was scheduled.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 5, "Error while scheduling job : 51", e);
            }
        }

	}

    /* Show promo card 3 days from now at 9:00 */
    private static long getPromoCardTriggerTime() {
        Calendar cal = Calendar.getInstance();

        /* 3 days in milliseconds */
        long millis_now = cal.getTimeInMillis();
        // 259200000 ms is 3 × 24 × 60 × 60 × 1000. The delay is added first and the clock is then
        // set to 9:00:00 on that day. A call at 22:00 on day 1 therefore yields 9:00 on day 4,
        // about 59 hours later, and a call at 8:00 yields 73 hours.
        long millis_delay = millis_now + 259200000L;

        cal = Calendar.getInstance();
        cal.setTimeInMillis(millis_delay);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        // MILLISECOND is not set, so the result keeps the millisecond part of the current time.
        cal.set(Calendar.SECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Cancel the promo card job.
     */
    private static void cancelPromoCardJob() {
        /**
         * Cancel existing job if any
         */
        TaskRequest request = new TaskRequest(51, AppAccessController.getJobComponent(ApplicationManager.getAppContext()));
        // The request only needs the same id and component as the scheduled job to identify it.
        // Removing the stored time afterwards makes the next schedulePromoCard start a new
        // countdown and makes resetPromoTimer do nothing.
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request);

        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD");
    }

    public static void resetPromoTimer() {
        long existingTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", Long.valueOf(0));

        // Reschedules only while a trigger time is still stored, meaning a countdown was started
        // and not cancelled. With nothing stored it stays idle rather than starting a new
        // three-day wait.
        if (existingTime > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "Re-setting promo timer : " + existingTime);
            }

            // schedulePromoCard reads the same stored time again. It either shows the card now, if
            // the time has passed, or schedules job 51 for the remainder.
            AppAccessController.schedulePromoCard();
        }
    }

    /**
     * Add promo card to dashboard.
     */
    public static void showPromoCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Showing promo card");
        }

        DashboardCardManager manager = DashboardCardManager.getInstance();
        // The promo card is added under 49. The intruder card uses 50, which hideIntruderCard
        // passes to removeCard.
        manager.addCard(AppAccessPromoCard.class, 49);
    }

    public static synchronized void removeAppFromLock(Context context, String packageName) {
        // Acts only when isEnabledAt(34) is true; otherwise the call does nothing.
        if (ApplicationManager.getInstance().isEnabledAt(34)) {
            AppAccessManager.processPackageLock(context, packageName);
        }
    }

    public static boolean hasLockedApps() {
        boolean hasLocked = false;

        // getLockedAppCount returns 0 when the count cannot be read, so a failed read shows up
        // here as no locked apps.
        int count = AppAccessController.getLockedAppCount();

        if (0 < count) {
            hasLocked = true;
        }

        return hasLocked;
    }

    /**
     * Show dialog to add app to lock list.
     */
    private static void showAddToListDialog(String packageName) {
        // A null package name shows no dialog.
        if (packageName != null) {
            Bundle args = new Bundle();
            args.putString("PKG_NAME", packageName);

            Intent addToListIntent = new Intent(ApplicationManager.getAppContext(), ScrDialogTransperantActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context rather than an activity. MULTIPLE_TASK and EXCLUDE_FROM_RECENTS give each
            // dialog its own task and keep it out of the recents list.
            addToListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The dialog fragment's class name and its argument bundle travel as extras, so
            // PKG_NAME reaches the dialog inside EXTRA_FRAGMENT_ARGS.
            addToListIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", AddAppToBlockListDialog.class.getName());
            addToListIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);

            ApplicationManager.getAppContext().startActivity(addToListIntent);
        }
    }

    /**
     * Intruder capture callback.
     */
    public static void handleIntruderCapture(Context context, int statusCode, String arg2) {
        // Status -1 or 1, or a blank arg2, counts as a failed capture. Status 2 is a failure that
        // also shows the low-memory card, and any other status with a non-blank arg2 counts as a
        // capture. The blank check comes first, so status 2 with a blank arg2 takes this branch
        // and shows no low-memory card.
        if ((-1 == statusCode) || (1 == statusCode) || StringUtils.isBlank(arg2)) {
            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", ResourceHelper.getStringResource(R.string.aa_analytics_intruder_capture_failed), null);
        } else if (2 == statusCode) {
            GalleryIntruderUtil.showLowMemoryCard();
            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", ResourceHelper.getStringResource(R.string.aa_analytics_intruder_capture_failed), null);
        } else {
            /* Increase intruder count, show card, show notification and send analytics */
            AppAccessController.incrementIntruderCount(context);
            AppAccessController.showIntruderCard();
            // showIntruderNotification reads the count that was just incremented, so its plural
            // text already includes this capture.
            AppAccessController.showIntruderNotification(context);

            /* Update App Access card */
            AppAccessController.updateAppAccessCard(false);

            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", ResourceHelper.getStringResource(R.string.aa_analytics_intruder_capture), null);
        }
    }

    private static void incrementIntruderCount(Context context) {
        int intruderCount = AppAccessSettings.getIntruderCount(context);

        // The count is capped at 5. A stored 4 becomes 5, and a stored 5 stays 5 with no write, so
        // repeated captures never push the count or the notification text past 5.
        if (5 > intruderCount) {
            intruderCount++;
            AppAccessSettings.setIntruderCount(context, intruderCount);
        }
    }

    public static void resetIntruderCount(Context context) {
        // With the count at 0, showIntruderNotification shows nothing until the next capture
        // increments it again.
        AppAccessSettings.setIntruderCount(context, 0);
    }

    private static void showIntruderNotification(Context context) {
        boolean enableNotificationSound = SettingsUtil.isEnabledFor(5);
        int intruderCount = AppAccessSettings.getIntruderCount(context);

        // A notification appears only when SettingsUtil.isEnabledFor(5) is true and the stored
        // count is positive.
        if (enableNotificationSound && (0 < intruderCount)) {
            NotificationData data = new NotificationData();
            // cancelIntruderNotification cancels by the same id 7000, so both must stay equal.
            data.setNotificationId(7000);

            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "Controller : showAppAccessIntruderNotification() : Intruder Count : " + intruderCount);
            }

            // The plural resource picks its form from intruderCount and formats the same number
            // in. A count of 3 selects the form for 3 and inserts 3.
            String message = ResourceHelper.getFormattedPluralString(R.plurals.notification_intruder_description, intruderCount, new Object[]{intruderCount});

            data.setTitle(ResourceHelper.getStringResource(R.string.notification_title_intruder_found));
            data.setTicker(message);
            data.setText(message);
            data.setGroupingSubTitle(ResourceHelper.getStringResource(R.string.notification_title_intruder_found));
            data.setGroupingSubText(message);
            data.setPriority(50);

            /* Show notification with code */
            NotificationHelper.showNotificationWithCode(context,
                                                        data,
                                                        (short) 1);
        }
    }

    public static void cancelIntruderNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 7000);
    }

    /**
     * Add intruder card to dashboard
     */
    private static void showIntruderCard() {
        DashboardCardManager manager = DashboardCardManager.getInstance();

        manager.addCard(IntruderCardFragment.class, 50);
    }

    /**
     * Remove intruder card from dashboard
     */
    public static void hideIntruderCard() {
        DashboardCardManager manager = DashboardCardManager.getInstance();

        manager.removeCard(50);
    }

    /**
     * Remove [or] add the App Access card from Dashboard.
     */
    public static void updateAppAccessCard(boolean remove) {
        // The card item is built fresh from the current state on each call before it is posted
        // with event 39.
        PrivacyTypes.CardItem item = AppAccessCard.buildDashboardCard();

        if (remove) {
            ApplicationManager.getInstance().postEvent(39, item, 98);
        } else {
            ApplicationManager.getInstance().postEvent(39, item, 98);
        }
    }

    public static List<AppInfo> getLockedApps(Context context) {
        return AppAccessManager.getDefaultApps(context);
    }

    public static int getLockedAppCount() {
        int count = 0;

        // An AppAccessException is logged and 0 is returned. Callers such as hasLockedApps and
        // getLockedAppRange therefore read a failure as no locked apps.
        try {
            count = AppAccessManager.getLockedPackageCount();
        } catch (AppAccessException aae) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 5, "Lock app count error", aae);
            }
        }

        return count;
    }

    public static void scheduleAnalytics() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 3, "Setting analytics timer");
        }

        try {
            // reportBlockAppRange writes this send time; 0 means nothing has been sent yet.
            long lastSentTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "KEY_LAST_ANALYTICS_SEND_TIME", Long.valueOf(0));
            long scheduleTime = 0;

            Context context = ApplicationManager.getAppContext();
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same receiver intent as in cancelAnalyticsTimer produce
            // matching PendingIntents, which is what lets that method cancel this alarm.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AppAccessAnalyticsAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            /* Repeat every 30 days, counted from the last send time */
            if ((lastSentTime != 0) && (System.currentTimeMillis() >= lastSentTime)){
                // Reached only when a send time is stored and is not later than now. The next
                // alarm is then placed 30 days after that send.
                long difference = System.currentTimeMillis() - lastSentTime;

                // 2592000000 ms is 30 × 86,400,000. A send 10 days ago gives a first alarm in 30 −
                // 10 = 20 days, while a send 40 days ago is overdue and fires now.
                if (2592000000L < difference) {
                    scheduleTime = System.currentTimeMillis();
                } else {
                    scheduleTime = 2592000000L - difference + System.currentTimeMillis();
                }
            } else {
                // No recorded send, or a stored time later than the current clock, so the first
                // alarm is due immediately.
                scheduleTime = System.currentTimeMillis();
            }

            // Any earlier alarm for this PendingIntent is dropped before the repeating one is set
            // with a 30-day interval from scheduleTime. From API 19 on, the system delivers
            // repeating alarms inexactly.
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, scheduleTime, 2592000000L, pendingIntent);

            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "Analytics timer set successfully at : " + DateUtils.formatDate(scheduleTime, "dd MMM yyyy, hh:mm a"));
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 5, "Error while setting app access analytics timer", e);
            }
        }
    }

    /**
     * Get the block app range.
     */
    public static String getLockedAppRange() {
        /*
         * 0-1, 2-5, 6-10, 11-15, 16 & Above */
        String range = "0-1";
        // Any count below 2, including the 0 returned after a failed read, keeps the default 0-1.
        // For example, 7 locked apps fall in 6-10, and 16 or more in 16 & Above.
        int count = AppAccessController.getLockedAppCount();

        if ((2 <= count) && (5 >= count)) {
            range = "2-5";
        } else if ((6 <= count) && (10 >= count)) {
            range = "6-10";
        } else if ((11 <= count) && (15 >= count)) {
            range = "11-15";
        } else if (16 <= count) {
            range = "16 & Above";
        }

        return range;
    }

    public static void reportBlockAppRange() {
        String defaultRange = null;
        // The null default marks that no range has ever been stored.
        String lastRange = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec", "KEY_LAST_BLOCK_APP_RANGE", defaultRange);
        String newRange = AppAccessController.getLockedAppRange();

        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Analytics : NewBlockAppRange : " + newRange + " : LastBlockAppRange : " + lastRange);
        }

        if (null != newRange) {
            // On the first report, only a range above 0-1 is stored and sent. A 0-1 result leaves
            // the key unset, so the next report is again treated as the first.
            if (null == lastRange) {
                /* store the first interval unless it is 0-1 */
                if (!"0-1".equals(newRange)) {
                    EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "KEY_LAST_BLOCK_APP_RANGE", newRange);

                    // The event label is the resource string with the range text appended directly
                    // after it.
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", ResourceHelper.getStringResource(R.string.aa_analytics_block_apps_range) + newRange, null);
                }
            } else if (!"0-1".equals(newRange)) {
                /* check if newRange is not default */
                if (!lastRange.equals(newRange)) {
                    /* no need to do extra work if the ranges are equal */
                    EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "KEY_LAST_BLOCK_APP_RANGE", newRange);

                    // Once a range is stored, a drop back to 0-1 is neither stored nor sent, so
                    // the key keeps the last range above 0-1. A move from 2-5 to 6-10 stores and
                    // sends 6-10, while a repeated 2-5 sends nothing.
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", ResourceHelper.getStringResource(R.string.aa_analytics_block_apps_range) + newRange, null);
                }
            }
        }

        // The send time is written on every call, even when no event went out, so
        // scheduleAnalytics counts the next 30 days from this call.
        long currentTime = System.currentTimeMillis();

        /* Store the current time as last analytics send time */
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "KEY_LAST_ANALYTICS_SEND_TIME", Long.valueOf(currentTime));
    }

    public static void cancelAnalyticsTimer() {
        try {
            Context context = ApplicationManager.getAppContext();
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Built exactly as in scheduleAnalytics so that it matches the scheduled alarm. Any
            // exception is ignored, so a failed cancel is silent.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AppAccessAnalyticsAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            /* Ignore */
        }
    }

    /**
     * Clears the promo job and its stored time first, then shuts the feature down and posts the
     * card removal, and resets the settings to defaults last.
     */
    public static void resetAppAccess(Context context) {
        /* Cancel the promo card job */
        AppAccessController.cancelPromoCardJob();

        /* Disable the App Access feature */
        AppAccessController.disableAppAccess(context);

        /* Reset shared preferences for App Access */
        AppAccessSettings.resetToDefaults(context);
    }

    public static void disableAppAccess(Context context) {
        AppAccessManager.uninitialize(context);
        ApplicationManager.getInstance().postEvent(10, null, 105);

        AppAccessController.updateAppAccessCard(true);
    }

    public static void migrateDatabase(int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Processing Upgrade event : " + oldVersion + " :: " + newVersion);
        }

        // Runs only for upgrades from version 19 or below; databases from later versions are left
        // untouched.
        if (19 >= oldVersion) {
            Cursor cursor = null;
            try {
                DatabaseWrapper db = ApplicationManager.getInstance().getDatabaseWrapper();
                String table1 = "AppAccessDatabase";
                String[] columns = { "packageName" };
                String selection = "appSettings =?";
                String[] selectionArgs = { String.valueOf(1) };
                String groupBy = null;
                String having = null;
                String orderBy = null;
                String limit = null;

                // The distinct query returns each package whose appSettings is 1 only once, and
                // the HashSet below would absorb any repeat anyway.
                cursor = db.query(true, table1, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                // A null or empty cursor skips the copy but still falls through to dropping the
                // old table and migrating the intruder settings.
                if (cursor != null && cursor.moveToFirst()) {
                    int packageIndex = cursor.getColumnIndex("packageName");
                    Set<String> packages = new HashSet<String>();

                    // The do-while reads the current row before moving on, and moveToFirst has
                    // already placed the cursor on the first row.
                    do {
                        packages.add(cursor.getString(packageIndex));
                    } while (cursor.moveToNext());

                    /* Add the locked packages to preferences */
                    if (!packages.isEmpty()) {
                        AppAccessManager.addLockedPackages(ApplicationManager.getAppContext(), packages);
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("APP ACCESS", 5, "Error while copying old table", e);
                }
                // On any error the method returns before the DROP, so the old table is kept and
                // migrateLegacySettings is not called. The finally block still closes the cursor.
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            /* removing the old table */
            ApplicationManager.getInstance().getDatabaseWrapper().execSQL("DROP TABLE IF EXISTS AppAccessDatabase");

            /* Convert the old intruder database values to new preferences */
            AppAccessSettings.migrateLegacySettings(ApplicationManager.getAppContext());
        }
    }

    /**
     * Show promo card in dashboard if no apps are locked.
     */
    private static void ensurePromoCard() {
        // With apps locked, nothing happens and the stored trigger time remains, so a later
        // resetPromoTimer or schedulePromoCard finds the passed time and calls this again. With
        // none locked, the job and stored time are cleared before the card is added, so the promo
        // is not scheduled again.
        if (!AppAccessController.hasLockedApps()) {
            /* Cancel the promo card job */
            AppAccessController.cancelPromoCardJob();

            /* Add the promo card to dashboard */
            AppAccessController.showPromoCard();
        }
    }

    /**
     * Callback for a triggered scheduled job.
     */
    public static void onJobTriggered(int jobId) {
        // Only id 51, the id schedulePromoCard uses, is handled; any other id is ignored.
        switch (jobId) {
            case 51:
                /* add promo card to dashboard */
                AppAccessController.ensurePromoCard();
                break;
            default:
                break;
        }
    }

    private static ComponentName getJobComponent(Context context) {
        ComponentName componentName;

        // JobScheduler exists only from Lollipop (API 21), so older devices use the GCM task
        // service. Scheduling and cancelling both go through this method, so they use the same
        // component.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            componentName = new ComponentName(context, AppAccessGcmTaskService.class);
        } else {
            componentName = new ComponentName(context, AppAccessJobSchedulerService.class);
        }

        return componentName;
    }

    /**
     * Notification callback when a package is installed.
     * @param isReplaced    - true in case of update; then nothing is done.
     */
    public static void onPackageInstalled(Context context, String packageName, boolean isReplaced) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Processing app install event : " + packageName + ", " + "isReplaced=" + isReplaced);
        }

        // Updates with isReplaced true are ignored entirely: no lock changes and no dialog.
        if (!isReplaced) {
            boolean isLocked = AppAccessManager.isLockedPackage(packageName);

            if (isLocked) {
                // A package that is already in the lock list when it is installed is unlocked if
                // the license has expired and 3 or more packages are locked. The count is read
                // before the unlock.
                boolean isDeviceAdminActive = (ApplicationManager.getInstance().getDeviceSettings() != null) && ApplicationManager.getInstance().getDeviceSettings().isTrialExpired();
                boolean isDeviceAutoLocked = isDeviceAdminActive && (3 <= AppAccessManager.getLockedPackageCount());

                if (isDeviceAutoLocked) {
                    boolean isUnlocked = AppAccessController.unlockApp(context, packageName);

                    if (isUnlocked) {
                        isLocked = false;
                    }
                }

                // This second check reads the count again, after any unlock above. With 3 locked,
                // the first check unlocks the package and leaves 2, so this one does not pass.
                // With 4 locked, both pass and unlockApp is called a second time for the same
                // package. isFdnDisabled requires device settings and either no premium or a
                // rooted device.
                if (EditionFlags.isFdnSupportedCode(34)) {
                    boolean isFdnDisabled = ((ApplicationManager.getInstance().getDeviceSettings() != null) && (!ApplicationManager.getInstance().getDeviceSettings().isPremium() || ApplicationManager.getInstance().getDeviceSettings().isDeviceRooted()));
                    boolean isFdnLockAutoLock = isFdnDisabled && (3 <= AppAccessManager.getLockedPackageCount());

                    if (isFdnLockAutoLock) {
                        boolean isUnLocked = AppAccessController.unlockApp(context, packageName);

                        if (isUnLocked) {
                            isLocked = false;
                        }
                    }
                }

                /* Update App Access card */
                AppAccessController.updateAppAccessCard(false);
            }

            // The dialog is offered only for a package that ends up not locked, and only while
            // AppAccessSettings allows the dialog.
            boolean showDialog = !isLocked;

            showDialog &= AppAccessSettings.isShowAddToLockListDialog(context);

            if (showDialog) {
                PackageManager pm = context.getPackageManager();
                // getLaunchIntentForPackage returns null for packages without a launcher activity,
                // so such packages never get the dialog.
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                boolean isPackageEnabled = true;

                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                    // If getPackageInfo throws, for example because the package is no longer
                    // found, isPackageEnabled stays true and only the launch intent decides.
                    isPackageEnabled = packageInfo.applicationInfo.enabled;
                } catch (Exception e) {
                    /* Ignore Exception */
                }

                showDialog &= (launchIntent != null) && isPackageEnabled;

                if (showDialog) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Showing add to app access list dialog for package : " + packageName);
                    }

                    AppAccessController.showAddToListDialog(packageName);
                }
            }
        }
    }

    /**
     * Notification callback when a package is uninstalled.
     */
    public static void onPackageUninstalled(Context context, String packageName) {
        // Only logs and posts the card update; the lock list itself is not changed here.
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Got Uninstalled event for : " + "package name : "
                    + packageName);
        }

        /* Update App Access card */
        AppAccessController.updateAppAccessCard(true);
    }

    /**
     * Notification callback when a package is modified.
     */
    public static void onPackageModified(Context context, String packageName) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Got Modified event for : " + "package name : " + packageName);
        }

        /* Update App Access card */
        AppAccessController.updateAppAccessCard(false);
    }

    public static void notifyScreenOn() {
        /* Notify through callback if required */
        if (null != AppAccessController.listener) {
            // Screen-on and screen-off reach the listener through onAppAccessError with codes 42
            // and 43, and nothing happens when no listener is registered.
            AppAccessController.listener.onAppAccessError(42);
        }
    }

    public static void notifyScreenOff() {
        /* Notify through callback if required */
        if (null != AppAccessController.listener) {
            AppAccessController.listener.onAppAccessError(43);
        }
    }

}
