/*
 * Receives broadcast-message payloads as JSON and filters them by device language, country, OS
 * version and per-item rules. It stores each surviving item as its own database row through
 * BroadcastMessageDbController and schedules one one-off job per row, plus a shared daily periodic
 * job, through JobSchedulerCompat. handleBroadcastMessage drives the main path: deserialize,
 * validate, prune items, save, reload the rows by request token, attach images, then schedule.
 * One-off jobs use the stored row id as their job id, so deleting a row and cancelling its job
 * take the same number. A boolean in encrypted preferences records whether the daily job is
 * scheduled; scheduleDailyJob, cancelDailyJob and forceScheduleDailyJob read or write it, and
 * rescheduleAllJobs and resetBroadcastSchedules rebuild every schedule from the stored pending
 * rows.
 */
package com.bratavio.sdk.broadcastmessage;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.util.version.Version;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the class keeps no instance state; shared state lives in the
 * encrypted preferences file and in the message database.
 */
class BroadcastMessageController {
    /**
     * Preference key for the daily-job flag: scheduleDailyJob sets it before scheduling,
     * cancelDailyJob and forceScheduleDailyJob clear it, and while it is true scheduleDailyJob
     * does nothing.
     */
    public static final String SETTING_SCHEDULE_JOB = "scheduleDailyJob";
    /**
     * Key for the stored language id that getDeviceLanguageId reads; this class only reads it and
     * never writes it.
     */
    public static final String DEVICE_LANG = "Broadcast_message_device_language";
    /**
     * Key for the stored country string that getCountryCode reads; as with the language key,
     * nothing in this class writes it.
     */
    public static final String COUNTRY_CODE = "Broadcast_message_country_code";

    /**
     * Fixed job id for the periodic daily job, passed to the same TaskRequest constructor that
     * one-off jobs receive their row id in.
     */
    private static final int DAILY_JOB_ID = 1001;
    /**
     * Preferences file name used by every encrypted read and write in this class.
     */
    private static final String APP_DATA_PREF = "Mobsec";

    /**
     * Reads the stored country string, handing defaultValue to EncryptedPrefs as the fallback
     * value.
     */
    public static final String getCountryCode(Context context, String defaultValue) {
        return EncryptedPrefs.getString(context, APP_DATA_PREF, COUNTRY_CODE, defaultValue);
    }

    public static final int getDeviceLanguageId(Context context, int defaultValue) {
        return EncryptedPrefs.getInt(context, APP_DATA_PREF, DEVICE_LANG, defaultValue);
    }

    /**
     * Maps the stored language id to the name that validateBroadcastMessage compares, ignoring
     * case, against each message's language, so these spellings have to match the payload's. An
     * unset preference reads as 1 and gives English, and any id outside 1 to 20 also falls to
     * English; for example, id 15 yields German and id 0 yields English.
     */
    public static final String getDeviceLanguageName(Context context) {
        String language;
        int langId = getDeviceLanguageId(context, 1);
        switch (langId) {
            case 1:
                language = "English";
                break;
            case 2:
                language = "Hindi";
                break;
            case 3:
                language = "Korean";
                break;
            case 4:
                language = "French";
                break;
            case 5:
                language = "Tamil";
                break;
            case 6:
                language = "Marathi";
                break;
            case 7:
                language = "Italy";
                break;
            case 8:
                language = "Bangla";
                break;
            case 9:
                language = "Czech";
                break;
            case 10:
                language = "Norway";
                break;
            case 11:
                language = "Spanish";
                break;
            case 12:
                language = "Portuguese";
                break;
            case 13:
                language = "Hungary";
                break;
            case 14:
                language = "Greek";
                break;
            case 15:
                language = "German";
                break;
            case 16:
                language = "Turkey";
                break;
            case 17:
                language = "Russian";
                break;
            case 18:
                language = "SChinese";
                break;
            case 19:
                language = "TChinese";
                break;
            case 20:
                language = "Japanese";
                break;
            default:
                language = "English";
                break;
        }
        return language;
    }

    /**
     * Chooses JobSchedulerService on Lollipop or later and GcmJobService otherwise; every
     * TaskRequest built here uses this component, so scheduling and cancelling target the same
     * service.
     */
    public static ComponentName getJobService(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In getJobService");
        ComponentName jobService;
        if (DeviceInfo.isLollipopOrLater()) {
            jobService = new ComponentName(context, JobSchedulerService.class);
        } else {
            jobService = new ComponentName(context, GcmJobService.class);
        }
        return jobService;
    }

    /**
     * Enables the same component getJobService picks, with DONT_KILL_APP so the running process is
     * not stopped; resetBroadcastSchedules calls this before it reschedules anything.
     */
    public static void enableComponent(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In enableComponent");
        ComponentName jobService;
        if (!DeviceInfo.isLollipopOrLater()) {
            jobService = new ComponentName(context, GcmJobService.class);
        } else {
            jobService = new ComponentName(context, JobSchedulerService.class);
        }
        context.getPackageManager().setComponentEnabledSetting(jobService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Only a preference of 1 maps to FALLBACK; 0, 2 and every other value, including negatives,
     * map to SECONDARY. For example, prefNetwork 2 yields SECONDARY and 1 yields FALLBACK.
     */
    public static int getMapPreNetworkType(int prefNetwork) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In getMapPreNetworkType");
        int networkType;
        if (0 == prefNetwork) {
            networkType = JobSchedulerCompat.SCHEDULER_MODE_SECONDARY;
        } else if (1 == prefNetwork) {
            networkType = JobSchedulerCompat.SCHEDULER_MODE_FALLBACK;
        } else if (2 == prefNetwork) {
            networkType = JobSchedulerCompat.SCHEDULER_MODE_SECONDARY;
        } else {
            networkType = JobSchedulerCompat.SCHEDULER_MODE_SECONDARY;
        }
        return networkType;
    }

    /**
     * Accepts a message only if it is non-null, its language and country each match the device's
     * values ignoring case (or either side of that pair is blank), and the OS version lies inside
     * the message's range. The range check is inclusive at both ends: with from 5.0 and to 9, OS 9
     * passes and OS 4.4 fails.
     */
    public static boolean validateBroadcastMessage(BroadcastMessageData broadcastmessage, String deviceLang, String deviceCountry) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In validateBroadcastMessage");
        if (broadcastmessage != null
         && (StringUtils.isBlank(broadcastmessage.getLanguage())
          || StringUtils.isBlank(deviceLang)
          || broadcastmessage.getLanguage().equalsIgnoreCase(deviceLang))
         && (StringUtils.isBlank(broadcastmessage.getCountry())
          || StringUtils.isBlank(deviceCountry)
          || broadcastmessage.getCountry().equalsIgnoreCase(deviceCountry))) {
            try{
                String osVersion = DeviceInfo.getOsVersion();
                if (LogHelper.enabled)
                    LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastMessage message.getFromOsVersion(): "
                            + broadcastmessage.getFromOsVersion() + " message.getToOsVersion(): "
                            + broadcastmessage.getToOsVersion() + " osVersion: "
                            + osVersion);
                // Version comparison uses compareTo, so a from or to value equal to the OS version
                // passes; a null bound is not checked at all.
                Version version = new Version(osVersion);
                if (broadcastmessage.getFromOsVersion() != null
                 && version.compareTo(broadcastmessage.getFromOsVersion()) < 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastMessage getFromOsVersion() returning false");
                    //msg not valide as from version is higher then the os version
                    return false;
                }
                if (broadcastmessage.getToOsVersion() != null
                 && version.compareTo(broadcastmessage.getToOsVersion()) > 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastMessage getToOsVersion() returning false");
                    //msg not valide as TO version is lower then the os version
                    return false;
                }
            } catch(Exception e){
                // A failure while reading or parsing the OS version is only logged, and control
                // falls through to accept the message.
                if (LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Version exception", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses insertBroadcastInfo as a validator for each item and drops failures in place through
     * the iterator, so the caller's list shrinks without a ConcurrentModificationException; a null
     * list is ignored.
     */
    public static void removeInvalidBroadcastInfo(Context context, List<BroadcastMessage> infolist) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: removeInvalidBroadcastInfo");
        if (infolist != null) {
            Iterator<BroadcastMessage> iterator = infolist.iterator();
            while (iterator.hasNext()) {
                if (!insertBroadcastInfo(context, iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Writes nothing; it only reports whether one item is usable. A null item or blank type fails,
     * and a Download or News item with a blank link fails. An UpgradeBroadcastInfo passes only if
     * one of its upgrade entries has a from version equal to the installed app version, and every
     * other item passes. Example: installed 2.3.1 with entries from 2.3.0 and from 2.3.1 returns
     * true on the second entry.
     */
    public static boolean insertBroadcastInfo(Context context, BroadcastMessage info) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In validateBroadcastInfo");
        if (info != null && !StringUtils.isBlank(info.getType())) {
            if (("Download".equalsIgnoreCase(info.getType()) || "News".equalsIgnoreCase(info.getType())) && StringUtils.isBlank(info.getLink())) {
                return false;
            } else if(info instanceof UpgradeBroadcastInfo) {
                if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastInfo info instanceof UpgradeBroadcastInfo");
                UpgradeBroadcastInfo upgradeBroadcastInfo = (UpgradeBroadcastInfo) info;
                // When the installed version name is blank the upgrade check is skipped entirely
                // and the method reaches the final return true.
                String strVersion = ApplicationUtils.getAppVersionName(context, context.getPackageName());
                if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastInfo strVersion: " + strVersion);
                if(!StringUtils.isBlank(strVersion)) {
                    Version version = new Version(strVersion);
                    List<UpgradeItem> upgradeList = upgradeBroadcastInfo.getUpgrades();
                    if (upgradeList != null && upgradeList.size() > 0) {
                        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastInfo upgradeList.size(): " + upgradeList.size());
                        for (UpgradeItem upgradeItem : upgradeList) {
                            Version fromVer = upgradeItem.getVersionFrom();
                            Version toVer = upgradeItem.getVersionTo();
                            if (LogHelper.enabled)
                                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastInfo fromVersion: " + fromVer.toString() + " toVersion: " + toVer.toString());
                            // Only the from version decides the match; the to version is read but
                            // used only in the log line.
                            if(version.compareTo(fromVer)==0) {
                                return true;
                            }
                        }
                        // A non-empty upgrade list with no matching from version rejects the item.
                        return false;
                    } else {
                        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validateBroadcastInfo upgradeList.size(): 0 or null");
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Processes one JSON payload and returns the scheduling outcome of the last row handled: an
     * IllegalArgumentException on the final row gives false even if earlier rows were scheduled.
     * Action-id removal and the daily-job decision run for any non-blank body, even when the
     * message fails validation.
     */
    public static boolean handleBroadcastMessage(Context mContext, String jsonBody) {
        boolean broadcastSet = false;
        if(!StringUtils.isBlank(jsonBody)) {
            BroadcastMessageData broadcast = new BroadcastMessageData();
            broadcast.deSerialize(jsonBody);
            if(validateBroadcastMessage(broadcast, getDeviceLanguageName(mContext), getCountryCode(mContext, "91"))) {
                // Invalid items are pruned before saving, so only accepted items get database
                // rows.
                removeInvalidBroadcastInfo(mContext, broadcast.getInfos());
                insertOrUpdateMultipleData(mContext, broadcast);
                // Rows are reloaded by request token so each carries its database row id, which
                // then serves as its job id.
                List<BroadcastMessageData> broadcastMessageList = getBroadcastMessageList(mContext, broadcast.getRequestToken());
                if(broadcastMessageList != null) {
                    for (BroadcastMessageData broadcastMessage : broadcastMessageList) {
                        List<BroadcastMessage> infolist = broadcastMessage.getInfos();
                        if(infolist != null && infolist.size() > 0) {
                            // insertOrUpdateMultipleData stores one item per row, so the first
                            // item is the row's only item.
                            BroadcastMessage info = infolist.get(0);
                            String imageURL = info.getImageLink();
                            if(!TextUtils.isEmpty(imageURL)) {
                                // When the image downloads it is attached to the in-memory item
                                // and deleteMessage is called with this row; the in-memory copy is
                                // still scheduled below under its row id.
                                byte[] image = DownloadUtil.getImageFromURL(mContext, imageURL);
                                if(image != null) {
                                    info.setImage(image);
                                    BroadcastMessageDbController.getInstance().deleteMessage(mContext, broadcastMessage);
                                }
                            }

                            if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: handleBroadcastMessage info:" + info.toString());

                            // Any job already registered under this row id is cancelled before the
                            // new one is scheduled.
                            cancelJob(mContext, broadcastMessage.getRowId());

                            try {
                                scheduleBroadcastJob(mContext, broadcastMessage, true);
                                broadcastSet = true;
                            } catch (IllegalArgumentException e) {
                                if (LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "BroadcastMessageController :handleBroadcastMessage :Error scheduling broadcast", e);
                                broadcastSet = false;
                            }
                        }
                    }
                }
            }
            // Each action id is a message id, mapped to a row id through the msg_id lookup.
            // Long.parseLong throws NumberFormatException on a non-numeric id, and an unmatched id
            // yields -1, which is then passed to removeBroadcastMessage.
            String[] actionIds = broadcast.getActionIds();
            if(actionIds != null) {
                for (String actionId : actionIds) {
                    if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: handleBroadcastMessage jobId to removeDownload: " + actionId);
                    removeBroadcastMessage(mContext, getBroadcastMessageId(mContext, Long.parseLong(actionId)));
                }
            }
            // The daily job is kept only while pending rows remain; scheduleDailyJob itself does
            // nothing if the flag is already set.
            if(getBroadcastCount(mContext) <= 0) {
                cancelDailyJob(mContext);
            } else {
                scheduleDailyJob(mContext);
            }
        }
        return broadcastSet;
    }

    /**
     * Schedules a one-off job whose id is the row id. Its earliest start comes from
     * computeDelayMillis and its window extends to the midnight after the display time. The row
     * must hold at least one item, since get(0) throws on an empty list.
     */
    public static void scheduleBroadcastJob(Context context, BroadcastMessageData broadcast, boolean isBroadcast) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In scheduleBroadcastJob");
        BroadcastMessage info = broadcast.getInfos().get(0);
        TaskRequest request = new TaskRequest(broadcast.getRowId(), getJobService(context));
        long scheduleAfter = computeDelayMillis(info, isBroadcast);
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In scheduleBroadcastJob scheduleAfter: " + scheduleAfter);
        request.setMinLatencyMillis(scheduleAfter);

        // the job may run until midnight after the display day
        Calendar maxTime = info.getDisplayTime();
        // Example: a display time of 14:30 on day D gives a maxTime of 00:00 on D+1, a gap of
        // 34,200,000 ms, so maxDelay is the minimum latency plus 34,200,000. The lenient Calendar
        // rolls DATE past the month end, and MILLISECOND is not reset.
        maxTime.set(Calendar.DATE, maxTime.get(Calendar.DATE) + 1);
        maxTime.set(Calendar.HOUR_OF_DAY, 0);
        maxTime.set(Calendar.MINUTE, 0);
        maxTime.set(Calendar.SECOND, 0);
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In scheduleBroadcastJob -> MaxExecutionDelayMillis: "
                + (maxTime.getTimeInMillis() - info.getDisplayTime().getTimeInMillis()));
        long maxDelay = request.getMinLatencyMillis()
                + maxTime.getTimeInMillis() - info.getDisplayTime().getTimeInMillis();
        // If the computed gap is negative, the deadline is clamped so it never falls before the
        // minimum latency.
        if(maxDelay<request.getMinLatencyMillis()) {
            maxDelay = request.getMinLatencyMillis();
        }
        request.setMaxExecutionDelayMillis(maxDelay);

        request.setNetworkType(getMapPreNetworkType(broadcast.getPrefNetwork()));
        // The job may run while the device is in use; no idle state is required.
        request.setRequiresDeviceIdle(false);
        JobSchedulerCompat.scheduleJob(context, request);
    }

    /**
     * Synchronized on the class lock, as is cancelDailyJob, so checking and setting the flag
     * cannot interleave with a cancel. The flag is set before scheduling and stays set if
     * scheduling throws, so later calls skip until forceScheduleDailyJob or cancelDailyJob clears
     * it.
     */
    public static synchronized void scheduleDailyJob(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In scheduleDailyJob");
        boolean isAlreadyScheduled = EncryptedPrefs.getBoolean(context, APP_DATA_PREF, SETTING_SCHEDULE_JOB, false);
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In scheduleDailyJob  isAlreadyScheduled: " + isAlreadyScheduled);
        if (!isAlreadyScheduled) {
            EncryptedPrefs.putBoolean(context, APP_DATA_PREF, SETTING_SCHEDULE_JOB, true);
            TaskRequest request = new TaskRequest(DAILY_JOB_ID, getJobService(context));
            // Repeats every AlarmManager.INTERVAL_DAY (one day) under the PRIMARY network mode,
            // with no idle requirement.
            request.setIntervalMillis(AlarmManager.INTERVAL_DAY);
            request.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
            request.setRequiresDeviceIdle(false);
            try {
                JobSchedulerCompat.schedulePeriodicJob(context, request);
            } catch (IllegalArgumentException e) {
                if (LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception:scheduling Daily Job", e);
            }
        }
    }

    /**
     * Clears the flag so the following scheduleDailyJob call schedules again regardless of earlier
     * state; this method is not synchronized, so the clear and the schedule are two separate
     * locked steps.
     */
    public static void forceScheduleDailyJob(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In forceScheduleDailyJob");
        EncryptedPrefs.putBoolean(context, APP_DATA_PREF, SETTING_SCHEDULE_JOB, false);
        scheduleDailyJob(context);
    }

    /**
     * A job is identified only by id and service component, so a fresh TaskRequest is enough to
     * cancel it.
     */
    public static void cancelJob(Context context, int jobId) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In cancelJob id: " + jobId);
        JobSchedulerCompat.cancelJob(context, new TaskRequest(jobId, getJobService(context)));
    }

    /**
     * The flag is cleared first, so a later scheduleDailyJob call schedules anew.
     */
    public static synchronized void cancelDailyJob(Context context) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: cancelDailyJob");
        EncryptedPrefs.putBoolean(context, APP_DATA_PREF, SETTING_SCHEDULE_JOB, false);
        cancelJob(context, DAILY_JOB_ID);
    }

    /**
     * Returns every stored row id. The list is empty for a null or empty cursor, and after an
     * error it holds the ids read so far; the cursor is closed on every path.
     */
    private static ArrayList<Integer> getAllBroadcastMessageIds(Context mContext) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getAllBroadcastsMessageIds");
        ArrayList<Integer> broadcastMsgIdList = new ArrayList<>();
        Cursor cursor = BroadcastMessageDbController.getInstance().queryIds(mContext);
        try{
            if(cursor != null && cursor.moveToFirst()){
                do{
                    int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    broadcastMsgIdList.add(messageId);
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            if(LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return broadcastMsgIdList;
    }



    /**
     * Counts pending rows, returning 0 for a null cursor or any query error;
     * handleBroadcastMessage uses the count to keep or cancel the daily job.
     */
    public static int getBroadcastCount(Context mContext){
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In getBroadcastCount");
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = BroadcastMessageDbController.getInstance().queryPendingMessages(mContext);
            if (cursor == null) return count;
            if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In getBroadcastCount cursor.getCount(): " + cursor.getCount());
            count = cursor.getCount();
        }catch(Exception e){
            if(LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Deletes the row, then cancels the job with the same id, since row id and job id are one
     * number.
     */
    public static void removeBroadcastMessage(Context mContext, int rowId)
    {
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: In removeBroadcastMessage id: " + rowId);
        BroadcastMessageDbController.getInstance().deleteMessageById(mContext, rowId);
        cancelJob(mContext, rowId);
    }

    /**
     * Returns null rather than an empty list when no row carries the token or the cursor is null,
     * so callers have to check for null.
     */
    public static List<BroadcastMessageData> getBroadcastMessageList(Context mContext, String requestToken){
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getBroadcastMessageList");
        List<BroadcastMessageData> broadcastMsgList = null;
        Cursor cursor = BroadcastMessageDbController.getInstance().queryMessages(mContext,
                "request_token=?" , new String[] {requestToken});
        try{
            if(cursor!= null && cursor.moveToFirst()){
                broadcastMsgList = new ArrayList<>();
                do{
                    BroadcastMessageData broadcastMsg =  new BroadcastMessageData();
                    broadcastMsg.fromCursor(cursor);
                    broadcastMsgList.add(broadcastMsg);
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            if(LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return broadcastMsgList;
    }
    /**
     * Returns the row id for a message id, or -1 when none matches. A null cursor throws inside
     * the try and is caught, so the result is still -1.
     */
    public static int getBroadcastMessageId(Context mContext, long messageId) {
        if (LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getBroadcastMessageId id: " + messageId);
        int id = -1;
        Cursor cursor = BroadcastMessageDbController.getInstance().queryMessages(mContext,
                "msg_id=?" , new String[] {String.valueOf(messageId)});
        try{
            if(cursor.moveToFirst()){
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }catch (Exception e){
            if (LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Returns the row with this id, or null when no row matches or reading fails; a null cursor
     * ends in the catch the same way.
     */
    public static BroadcastMessageData getBroadcastInfo(Context mContext,long broadcastMessageRowId){
        Cursor cursor = BroadcastMessageDbController.getInstance().queryMessages(mContext,
                "_id=?" , new String[] {String.valueOf(broadcastMessageRowId)});
        BroadcastMessageData broadcastMessageData = null;
        try{
            if(cursor.moveToFirst()){
                if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getBroadcastInfo moveToFirst true  cursor.getCount: "
                        + cursor.getCount());
                broadcastMessageData = new BroadcastMessageData();
                broadcastMessageData.fromCursor(cursor);
            }
        }catch (Exception e){
            if(LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return broadcastMessageData;
    }

    /**
     * Each item is saved as its own row: the message is cloned and the clone's item list is
     * replaced with a single-item list, so every row carries the shared message fields plus one
     * item.
     */
    public static void insertOrUpdateMultipleData(Context mContext, BroadcastMessageData broadCast) {
        if(broadCast != null && broadCast.getInfos() != null) {
            List<BroadcastMessage> infos = broadCast.getInfos();
            for(BroadcastMessage info : infos) {
                if(info instanceof UpgradeBroadcastInfo){
                    if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "insertOrUpdateMutipleData" +" info instanceof  UpgradeBroadcastInfo");
                }
                // each info is stored as its own row
                BroadcastMessageData broadcastCopy = (BroadcastMessageData) broadCast.clone();
                List<BroadcastMessage> infoList = new ArrayList<>();
                infoList.add(info);
                broadcastCopy.setInfos(infoList);
                BroadcastMessageDbController.getInstance().saveOrUpdate(mContext, broadcastCopy);
            }
        }
    }

    /**
     * Uses the same matching rule as insertBroadcastInfo: returns the first entry whose from
     * version equals the installed app version, or null when the version name is blank, the list
     * is empty or nothing matches.
     */
    public static UpgradeItem getNextUpgradeItem(Context mContext, UpgradeBroadcastInfo upgradeInfo) {
        String strVersion = ApplicationUtils.getAppVersionName(mContext, mContext.getPackageName());
        if(!StringUtils.isBlank(strVersion)) {
            Version version = new Version(strVersion);
            List<UpgradeItem> upgradeList = upgradeInfo.getUpgrades();
            if (upgradeList != null && upgradeList.size() > 0) {
                for (UpgradeItem upgradeItem : upgradeList) {
                    Version fromVer = upgradeItem.getVersionFrom();
                    if(version.compareTo(fromVer)==0) {
                        return upgradeItem;
                    }
                }
            }
        }
        return null;
    }

    public static void updateDownloadStatus(Context mContext, long ref, int status, long downloadRef) {
        BroadcastMessageDbController.getInstance().updateStatusAndReference(mContext, ref, status, downloadRef);
    }

    /**
     * Status 4 marks the row; getLastScheduleTime deletes rows with status 4, so cancelled rows
     * are purged on the next rescheduleAllJobs.
     */
    public static void markBroadcastCancelled(Context mContext, int actionId) {
        BroadcastMessageDbController.getInstance().updateStatusById(mContext, actionId, 4);
        cancelJob(mContext, actionId);
    }

    /**
     * Returns the row whose download reference matches, or null. The cursor is closed before
     * returning on success, and after a read failure control falls through to the close below.
     */
    public static BroadcastMessageData getBroadcastByDownloadReference(Context mContext, long reference) {
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "getBroadcastByDownloadReference:reference:" + reference);

        BroadcastMessageData broadcastMessageData = new BroadcastMessageData();
        Cursor cursor = BroadcastMessageDbController.getInstance().queryMessages(mContext, "download_ref=?", new String[]{String.valueOf(reference)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "getBroadcastByDownloadReference: if");
                    broadcastMessageData.fromCursor(cursor);
                    cursor.close();
                    return broadcastMessageData;
                } catch (Exception ex) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 1, "getBroadcastByDownloadReference:exception:" + ex, ex);
                }
            }
            cursor.close();
        } else {
            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "getBroadcastByDownloadReference: else");
        }
        return null;
    }

    /**
     * Returns milliseconds until the item should fire, never negative. No-repeat items fire today
     * at the display hour and minute, keeping the current seconds and milliseconds. Repeating
     * items read a seven-character repetition string indexed by DAY_OF_WEEK minus 1, with Sunday
     * at index 0. Example: repetition 0100000 (Monday only) on a Wednesday with isBroadcast true
     * steps through Thursday, Friday, Saturday and Sunday to Monday, giving afterDays 5.
     */
    public static long computeDelayMillis(BroadcastMessage info, boolean isBroadcast) {
        long delay = 0;
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "executeAfterDays isOneTime() " + info.isNoRepeat());
        Calendar fireDate = Calendar.getInstance();
        if(info.isNoRepeat()){
            Calendar displayTime = info.getDisplayTime();
            fireDate.set(Calendar.HOUR_OF_DAY, displayTime.get(Calendar.HOUR_OF_DAY));
            fireDate.set(Calendar.MINUTE, displayTime.get(Calendar.MINUTE));

            long currentTime = Calendar.getInstance().getTimeInMillis();
            delay = fireDate.getTimeInMillis() - currentTime;
            // A display time already past today gives 0, so the job fires immediately instead of
            // the next day.
            if(delay<0)
                delay = 0;
        }else {
            int afterDays = 0;
            // one '1'/'0' flag per weekday
            String repetition = info.getRepetition();

            // When isBroadcast is false the search starts tomorrow, so today is never chosen even
            // if its flag is 1.
            if(!isBroadcast) {
                afterDays = 1;
                fireDate.add(Calendar.DATE, 1);
            }
            // Each character has to be a digit, because Integer.valueOf throws on anything else; a
            // string shorter than seven characters throws StringIndexOutOfBoundsException. A flag
            // of 1 stops the search on that day.
            while ((!(1 == Integer.valueOf(repetition.charAt(fireDate.get(Calendar.DAY_OF_WEEK) - 1) + "")))) {
                // / SUN - SAT = 1 - 7
                if(afterDays > 6){
                    // The search stops after seven steps with no day flagged, leaving fireDate
                    // seven days ahead.
                    break;
                }
                afterDays += 1;
                fireDate.add(Calendar.DATE, 1);
            }
            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "executeAfterDays final afterDays " + afterDays);

            Calendar displayTime = info.getDisplayTime();
            fireDate.set(Calendar.HOUR_OF_DAY, displayTime.get(Calendar.HOUR_OF_DAY));
            fireDate.set(Calendar.MINUTE, displayTime.get(Calendar.MINUTE));

            long currentTime = Calendar.getInstance().getTimeInMillis();
            delay = fireDate.getTimeInMillis() - currentTime;
            // If the chosen day is today and its time has passed, the delay is clamped to 0 rather
            // than moving to the next flagged day.
            if(delay<0)
                delay = 0;

        }
        return delay;
    }

    public static long getLastScheduleTime(Context context) {
        // Returns the result of deleteByStatus for status 4, the status markBroadcastCancelled
        // writes.
        return BroadcastMessageDbController.getInstance().deleteByStatus(context, 4);
    }

    /**
     * A no-repeat Download or Upgrade item whose status is anything other than -1 is refused.
     * Otherwise the item must pass insertBroadcastInfo and either repeat today or be no-repeat.
     */
    public static boolean validForExecution(Context mContext,BroadcastMessage info) {
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: validForExecution");
        if(info.isNoRepeat() && ("Download".equalsIgnoreCase(info.getType())
                        || "Upgrade".equalsIgnoreCase(info.getType()))
                        && info.getStatus() != -1) {
            return false;
        }
        return insertBroadcastInfo(mContext, info) && (info.isRepeatToday() || info.isNoRepeat());
    }

    /**
     * Cancels existing one-off jobs, one per stored row id on Lollipop or later and through
     * cancelAllJobs on older devices. It then purges status-4 rows, reloads the schedulable rows
     * and schedules each with isBroadcast true, so today can still be chosen.
     */
    public static void rescheduleAllJobs(Context context) {
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: rescheduleAllJobs");
        if(DeviceInfo.isLollipopOrLater()){
            ArrayList<Integer> listOfBroadcastMsgId = getAllBroadcastMessageIds(context);
            for(int i=0; i<listOfBroadcastMsgId.size(); i++){
                cancelJob(context,listOfBroadcastMsgId.get(i));
            }
        }else{
            JobSchedulerCompat.cancelAllJobs(context, new TaskRequest(0, getJobService(context)));
        }
        // Rows marked cancelled are deleted before the pending rows are read, so they are not
        // rescheduled.
        getLastScheduleTime(context);
        List<BroadcastMessageData> listToSchedule = getBroadcastsToSchedule(context);
        if(listToSchedule != null || listToSchedule.size() > 0) {
            if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: listToSchedule size: " + listToSchedule.size());
            for(BroadcastMessageData bMessage : listToSchedule) {
                // No try surrounds this call, so an IllegalArgumentException stops scheduling of
                // the remaining rows and leaves the method.
                scheduleBroadcastJob(context, bMessage, true);
            }
        }
    }

    /**
     * Keeps a pending row only if its message matches the current language and country, it has at
     * least one item, that item passes insertBroadcastInfo, and it either repeats or is no-repeat
     * with status -1. An error is logged and the rows collected so far are returned; a null cursor
     * lands in the catch and gives an empty list.
     */
    private static List<BroadcastMessageData> getBroadcastsToSchedule(Context mContext) {
        if(LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getBroadcastsToSchedule");
        String currentLanguage = getDeviceLanguageName(mContext);
        String currentCountry = getCountryCode(mContext, "91");
        List<BroadcastMessageData> broadcastList = new ArrayList<>();
        Cursor cursor = BroadcastMessageDbController.getInstance().queryPendingMessages(mContext);
        try{
            if(cursor.moveToFirst()){
                do{
                    BroadcastMessageData broadcastMessageData = new BroadcastMessageData();
                    broadcastMessageData.fromCursor(cursor);
                    if(validateBroadcastMessage(broadcastMessageData, currentLanguage, currentCountry) && broadcastMessageData.getInfos() != null && broadcastMessageData.getInfos().size()  > 0) {
                        BroadcastMessage info = broadcastMessageData.getInfos().get(0);
                        if(insertBroadcastInfo(mContext, info)) {
                            if((info.isNoRepeat() && -1 == info.getStatus()) || !info.isNoRepeat()) {
                                broadcastList.add(broadcastMessageData);
                            }
                        }
                    }
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            if(LogHelper.enabled) LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        if(broadcastList != null && LogHelper.enabled) LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageController:: getBroadcastsToSchedule count: " + broadcastList.size());
        return broadcastList;
    }

    /**
     * The order matters: the job service is enabled before any job targets it, one-off jobs are
     * rebuilt, and then the daily job is scheduled regardless of the stored flag.
     */
    public static void resetBroadcastSchedules(Context context) {
        enableComponent(context);
        rescheduleAllJobs(context);
        forceScheduleDailyJob(context);
    }

    /**
     * Starts a download that is restricted to Wi-Fi when the item's network type is SECONDARY. It
     * then stores the returned reference with status 1 on the row, and
     * getBroadcastByDownloadReference later queries by that reference.
     */
    public static void saveBroadcastInfo(Context mContext, BroadcastMessageInfo broadcastMessageInfo, String fileName) {
        boolean isWifi = false;
        if(JobSchedulerCompat.SCHEDULER_MODE_SECONDARY == broadcastMessageInfo.getNetworkType()) {
            isWifi = true;
        }
        long reference = DownloadUtil.enqueueDownload(mContext, broadcastMessageInfo.getFileName(), broadcastMessageInfo.getUrl(), isWifi, fileName);
        BroadcastMessageDbController.getInstance().updateStatusAndReference(mContext, broadcastMessageInfo.getId(), 1, reference);
    }

    public static boolean removeMessage(Context context, DatabaseWrapper messageModel) {
        return BroadcastMessageDbController.getInstance().handleUpgrade(context, messageModel);
    }
}
