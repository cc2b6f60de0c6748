/*
 * Stores the call- and SMS-blocking settings and reacts to blocking events, all through static
 * methods and shared static state. Settings are booleans in EncryptedPrefs under
 * "CallBlockSettings". loadSettings folds them into a BlockPolicy, and each setter writes one key
 * and then restarts CallBlockerSdk with one policy field changed. The migrate methods copy legacy
 * JSON settings files into those prefs or into the SDK, then delete each file once it has been
 * read through. Jobs 676 and 678 bring back the spam SMS and Block Number dashboard cards; their
 * due times are kept in "Mobsec" prefs so a later call can resume or replay them.
 */
package com.bratavio.platform.callblockui.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.constants.SettingsFiles;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.services.SpamSmsGcmTaskService;
import com.bratavio.platform.services.SpamSmsJobService;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.blocker.BlockPolicy;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, and the static initializer further down fills the
 * final file-name fields when the class loads.
 */
public class CallBlockController {

    /**
     * Legacy SMS settings file name that migrateSmsSettings reads and then deletes. It is resolved
     * once from resources in the static initializer.
     */
    private static final String smsSettingsFile;
    /**
     * Holds -1 from class load until setCurrentMode stores a value. It is only read back through
     * getCurrentMode.
     */
    private static int currentMode;
    public static ArrayList<SmsProvider.SmsContent> blockedEntries;
    /**
     * onCallEvent reads this flag and shows no reject dialog while it is true. Nothing in this
     * class sets it, so code outside the class must keep it current.
     */
    public static boolean isDialogShowing = false;
    /**
     * An in-memory override checked next to the persisted ICB_GDIALOG pref in
     * onInternationalCallDetected. Either one being true stops the international dialog.
     */
    public static boolean dialogSuppressed = false;
    /**
     * Legacy file of blocked number series, read by migrateSeriesSettings.
     */
    private static final String blockedSeriesSettingsFile;
    /**
     * Legacy black list file, read by migrateBlackList.
     */
    private static final String blacklistSettingsFile;
    /**
     * Legacy call blocker settings file, read by migrateCallBlockerSettings.
     */
    private static final String callBlockerSettingsFile;

    /**
     * Builds a fresh BlockPolicy from the stored prefs; each getter falls back to its resource
     * default when its key was never written. The field-to-getter pairing here must match the
     * setters below. For example, setCallRejectionEnabled changes blockLogging, which is the field
     * that isCallRejectionEnabled feeds here. A policy loaded here therefore agrees with one the
     * setters pushed to the SDK.
     */
    public static BlockPolicy loadSettings(Context context) {
        BlockPolicy policy = new BlockPolicy();
        // The pairings below are taken as they stand. Change a pairing only together with the
        // setter that writes the same policy field.
        policy.blockContacts = isCallBlockEnabled(context);
        policy.blockEnabled = isBlockSmsFromWapAndPush(context);
        policy.blockKeywords = isInternationalCallRejectionEnabled(context);
        policy.blockSpam = isNonContactCallBlocked(context);
        policy.blockNumbers = isBlockSmsFromNonNumericNum(context);
        policy.blockHidden = isBlockSeries(context);
        policy.blockLogging = isCallRejectionEnabled(context);
        policy.blockWapPush = isSmsFromContactsBlocked(context);
        return policy;
    }

    /**
     * The value passed third is used as the default until the key has been written. It comes from
     * a boolean resource, so builds can differ in their default.
     */
    public static boolean isCallBlockEnabled(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "enableCallBlock", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.enableCallBlock));
    }

    public static boolean isNonContactCallBlocked(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockCallsFromNonContacts", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockCallsFromNonContacts));
    }

    /**
     * Persists first and then pushes the change. A restart that fails still leaves the pref set,
     * so the next loadSettings call sees the new value. Only blockLogging is changed in the policy
     * taken from CallBlockerSdk.getConfig; every other field keeps its current runtime value.
     */
    public static void setCallRejectionEnabled(Context context, boolean enabled) {
        EncryptedPrefs.putBoolean(context, "CallBlockSettings", "callRejectionEnabled", enabled);
        BlockPolicy policy = CallBlockerSdk.getConfig();
        policy.blockLogging = enabled;
        CallBlockerSdk.start(context, policy);
    }

    public static boolean isCallRejectionEnabled(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "callRejectionEnabled", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.callRejectionEnabled));
    }

    /**
     * Writes the pref and changes only policy.blockKeywords before restarting the SDK.
     * loadSettings fills the same field from isInternationalCallRejectionEnabled.
     */
    public static void setInternationalCallRejectionEnabled(Context context, boolean enabled) {
        EncryptedPrefs.putBoolean(context, "CallBlockSettings", "internationalCallRejectionEnabled", enabled);
        BlockPolicy policy = CallBlockerSdk.getConfig();
        policy.blockKeywords = enabled;
        CallBlockerSdk.start(context, policy);
    }
    public static boolean isInternationalCallRejectionEnabled(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "internationalCallRejectionEnabled", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.internationalCallRejectionEnabled));
    }

    /**
     * On Marshmallow or later the default is a hard false no matter what the resource says.
     * Earlier releases default to the blockSmsFromContacts resource. A value already stored wins
     * on every release.
     */
    public static boolean isSmsFromContactsBlocked(final Context context) {
        return DeviceInfo.isMarshmallowOrLater() ? EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockSmsFromContacts", false)
                : EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockSmsFromContacts", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromContacts));
    }

    /**
     * Same persist-then-restart pattern. Here policy.blockEnabled carries the value, matching what
     * loadSettings reads from isBlockSmsFromWapAndPush.
     */
    public static void setBlockSmsFromWapAndPush(Context context, boolean enabled) {
        EncryptedPrefs.putBoolean(context, "CallBlockSettings", "blockSmsFromWAPAndPush", enabled);
        BlockPolicy policy = CallBlockerSdk.getConfig();
        policy.blockEnabled  = enabled;
        CallBlockerSdk.start(context, policy);
    }

    public static boolean isBlockSmsFromWapAndPush(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockSmsFromWAPAndPush", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromWAPAndPush));
    }

    public static boolean isBlockSmsFromNonNumericNum(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockSmsFromNonNumericNum", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromNonNumericNum));
    }

    public static boolean isBlockSeries(final Context context) {
        return EncryptedPrefs.getBoolean(context, "CallBlockSettings", "blockSeries", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSeries));
    }

    /**
     * Turning the feature off calls setLevel(35), removes the dashboard card by broadcast, and
     * cancels notifications 1002 and 1003. These are the ids used by
     * showInternationalCallBlockedNotification and showCountryChangeNotification. Turning it on
     * only calls setVolume(35). Both paths end by writing ICB_GDIALOG equal to the flag, so
     * enabling stops the international dialog.
     */
    public static void setInternationalCallBlocking(final boolean enabled) {
        if (!enabled) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "enable : Call BLock Controller: International Call settings disabling service");
            }
            ApplicationManager.getInstance().setLevel(35);
            removeIcbCard();
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing notifications");
            }
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1002);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1003);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "enable : Call BLock Controller: International Call settings enabling service");
            }
            ApplicationManager.getInstance().setVolume(35);
        }
        // This runs on both paths. Passing true suppresses onInternationalCallDetected from then
        // on, and passing false allows it again.
        setDoNotShowAgain(enabled);
    }

    /**
     * Asks for card removal through a broadcast that carries no extras. Whatever receives
     * ACTION_REMOVE_ICB_CARD does the actual removal.
     */
    private static void removeIcbCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing cards");
        }
        Intent intiIntent = new Intent();
        intiIntent.setAction("com.bratavio.platform.ACTION_REMOVE_ICB_CARD");
        ApplicationManager.getAppContext().sendBroadcast(intiIntent);
    }

    /**
     * Writes the flag that isInternationalDialogSuppressed reads. The key lives in the "Mobsec"
     * file, not in "CallBlockSettings".
     */
    private static void setDoNotShowAgain(final boolean doNotShowAgain) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "Int Settings setDonotShowAgain " + doNotShowAgain);
        }
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "ICB_GDIALOG", doNotShowAgain);
    }

	static {
        // The resource lookups run once when the class loads, so ResourceHelper must be usable
        // before any member of this class is first touched.
        smsSettingsFile = ResourceHelper.getStringResource(SettingsFiles.antispamSettingsFile);
        // currentMode starts at -1, the value getCurrentMode returns until setCurrentMode is
        // called.
        CallBlockController.currentMode = -1;
        CallBlockController.blockedEntries = new ArrayList<>();
        CallBlockController.isDialogShowing = false;
        CallBlockController.dialogSuppressed = false;
        blockedSeriesSettingsFile = ResourceHelper.getStringResource(SettingsFiles.blockedSeriesSettingsFile);
        blacklistSettingsFile = ResourceHelper.getStringResource(SettingsFiles.blacklistSettingsFile);
        callBlockerSettingsFile = ResourceHelper.getStringResource(SettingsFiles.callBlockerSettingsFile);
    }

	/**
	 * Moves each legacy series entry into the SDK as a BlockRule, then deletes the file. A missing
	 * file, where read returns null, is a no-op. A file with no "blockedSeries" array makes
	 * getJSONArray throw, the outer catch logs it, and the file is kept. A failure on one entry is
	 * caught inside the loop, so the remaining entries still migrate and the file is still
	 * removed.
	 */
	public static void migrateSeriesSettings()
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "Series copyOldPropertyFileToDb()");
        }
		JSONObject settingsFile;
		try {
		    settingsFile = SettingsFileStore.read(blockedSeriesSettingsFile);
			if (settingsFile != null) {
			    JSONArray jSONArray = settingsFile.getJSONArray("blockedSeries");
			    if (jSONArray != null) {
			        int lenght = jSONArray.length();
			        for (int count = 0; count < lenght; ++count) {
			            JSONObject jSONObject = jSONArray.getJSONObject(count);
			            ContentValues values = new ContentValues();
			            String series = jSONObject.optString("series", null);
			            // A missing blockValue becomes 0, so both flags below come out 0 for that
			            // entry.
			            int blockValue = jSONObject.optInt("blockValue", 0);
			            values.put("series", series);
			            values.put("blockValue", Integer.valueOf(blockValue));
			            boolean startsWith = jSONObject.optBoolean("startsWith");
			            // Bit 1 (value 2) sets blockFlag and bit 0 (value 1) sets blockCallsFlag.
			            // For example, blockValue 3 gives 1 and 1, 2 gives 1 and 0, and 1 gives 0
			            // and 1.
			            int blockFlag = (blockValue & 0x2) == 0x2 ? 1 : 0;
			            int blockCallsFlag = (blockValue & 0x1) == 0x1 ? 1 : 0;
			            values.put("startsWith", Integer.valueOf(startsWith ? 1 : 0));
			            long id = 0;
			            try {
			                // If the SDK call throws, id stays 0 and the log line below still
			                // prints for this entry.
			                id = CallBlockerSdk.getBlockedCallId(new BlockRule(series, blockFlag, blockCallsFlag, startsWith));
			            }catch(Exception ex) {
			                if (LogHelper.enabled) {
			                    LogHelper.logMessage("CALL_BLOCKER", 1, "Series insertion failed for  :::: " + series + ":" + startsWith + ":" + blockValue);
			                }
			            }
			            if (LogHelper.enabled) {
			                LogHelper.logMessage("CALL_BLOCKER", 1, "Series inserted successfully .." + ":" + id + " :::: " + series + ":" + startsWith + ":" + blockValue + ":" + blockFlag + ":" + blockCallsFlag);
			            }
			        }
			    }
			    // Reached only when no JSON read threw, so the legacy file is deleted only after a
			    // full pass over its entries.
			    SettingsFileStore.remove(blockedSeriesSettingsFile);
			}
		} catch (Exception exception) {
		    if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Series copyOldPropertyFileToPrefs()", exception);
            }
		}
	}

	/**
	 * Replays each legacy black list entry into the SDK using the same bit split as the series
	 * migration. This loop has no per-entry try, so the first SDK or JSON failure ends the loop.
	 * The outer catch then logs it, and the file is kept for a later attempt.
	 */
	public static void migrateBlackList()
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "Black list copyOldPropertyFileToDb()");
        }
	    JSONObject settingsFile;
	    try {
	        settingsFile = SettingsFileStore.read(blacklistSettingsFile);
	        if (settingsFile != null) {
	            JSONArray jSONArray = settingsFile.getJSONArray("blackList");
	            long id = 0;
	            if (jSONArray != null) {
	                int lenght = jSONArray.length();
	                for (int count = 0; count < lenght; ++count) {
	                    JSONObject jSONObject = jSONArray.getJSONObject(count);
	                    // A missing identifier becomes an empty string, which is still passed to
	                    // the SDK.
	                    String identifier = jSONObject.optString("identifier", "");
	                    int blockValue = jSONObject.optInt("blockValue", 0);
	                    boolean block = (blockValue & 0x2) == 0x2;
	                    boolean block_calls = (blockValue & 0x1) == 0x1;
	                    int type = jSONObject.optInt("type", 0);
	                    // Entries whose type is 1 go to getCallCount; any other type, including a
	                    // missing one that defaults to 0, goes to getCallCountInRange. For
	                    // example, blockValue 2 with type 0 calls getCallCountInRange(identifier,
	                    // 1, 0).
	                    id = type == 1 ? CallBlockerSdk.getCallCount(identifier, block ? 1 : 0, block_calls ? 1 : 0) :
	                        CallBlockerSdk.getCallCountInRange(identifier, block ? 1 : 0, block_calls ? 1 : 0);
	                    if (LogHelper.enabled) {
	                        LogHelper.logMessage("CALL_BLOCKER", 1, "Black list inserted:" + id + " :::: " + identifier + ":" + block + ":" + block_calls + ":" + type + ":" + blockValue);
	                    }
	                }
	            }
	            SettingsFileStore.remove(blacklistSettingsFile);
	        }
	    } catch ( Exception exception ) {
	        if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Black list copyOldPropertyFileToPrefs()", exception);
            }
	    }
	}

	/**
	 * Picks the service that JobSchedulerCompat targets. Lollipop or later uses SpamSmsJobService,
	 * and earlier releases use SpamSmsGcmTaskService. Scheduling and cancelling both call this
	 * method, so a cancel request always names the same component as the job it removes.
	 */
	private static ComponentName getSpamSmsComponent()
	{
	    if (DeviceInfo.isLollipopOrLater()) {
	        return new ComponentName(ApplicationManager.getAppContext(), SpamSmsJobService.class);
	    }
	    return new ComponentName(ApplicationManager.getAppContext(), SpamSmsGcmTaskService.class);
	}

	/**
	 * Runs when the spam SMS job (676) is due, and also from processDeleteSpamCard once the stored
	 * time has passed. In both branches it ends by scheduling the next run.
	 */
	public static void onSmsJobStarted()
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "SmsController : onjobstarted called .. ");
        }
	    // The alarm is cancelled and the card refreshed only when feature 4 is enabled. They run on
	    // a new thread, so this method returns before they and the new schedule, set after them, run.
	    if (ApplicationManager.getInstance().canApply(4)) {
	        new Thread(new Runnable() {
                   @Override
                   public void run() {
                       // This cancel must come before scheduleDeleteSpamCard. It cancels job 676
                       // and resets PREF_SPAM_SMS_SCHEDULE to 0, so running it after the new
                       // schedule would delete that schedule and its stored time.
                       CallBlockController.cancelSpamSmsAlarm();
		                CallBlockCard.refreshSpamSmsCard();
		                CallBlockController.scheduleDeleteSpamCard();
	            }
	        }).start();
	    } else {
	        // When feature 4 cannot be applied, the card is not refreshed, but the next run is
	        // still scheduled on the calling thread.
	        scheduleDeleteSpamCard();
	    }
	}

	/**
	 * Builds a persisted request with jobId as its id. time is the minimum delay in milliseconds
	 * before the job may run, and timeinMillis is only logged. Both callers reuse ids 676 and 678
	 * so that a later request with the same id can find and cancel the job.
	 */
	private static void scheduleSpamSmsAlarm(int jobId, int before, long time, long timeinMillis)
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "Delete spam sms set schedule : " + timeinMillis + " : " + time);
        }
	    TaskRequest mTaskRequest = new TaskRequest(jobId, getSpamSmsComponent());
	    mTaskRequest.setMinLatencyMillis(time);
	    // Persisting keeps the job scheduled across a device reboot, as the platform job scheduler
	    // does for persisted jobs.
	    mTaskRequest.setPersisted(true);
	    mTaskRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
	    mTaskRequest.setRequiresCharging(false);
	    mTaskRequest.setRequiresDeviceIdle(false);
	    JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), mTaskRequest);
	}

	/**
	 * Computes the next due time from the arguments (7, 9, 0, 0) passed to DateUtils, stores it in
	 * PREF_SPAM_SMS_SCHEDULE, and schedules job 676 for the remaining delay. The stored time lets
	 * processDeleteSpamCard resume the schedule later.
	 */
	public static void scheduleDeleteSpamCard()
	{
	    if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 3, "Processing next schedule of Delete Spam card");
	    }
	    // diff is the delay the job will wait and time is the absolute due time. Both come from
	    // separate DateUtils calls with the same arguments.
	    long diff = DateUtils.millisUntil(7, 9, 0, 0);
	    long time = DateUtils.getTimeAfterDays(7, 9, 0, 0);
	    if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 1, "Delete Spam card schedule at : Time :" + new Date(time) + "," + "schedule for " + diff);
	    }

	    // If DateUtils reports no time left, the delay is worked out again from the absolute time.
	    // For example, time = now + 5000 gives diff 5000. If that is still zero or less, the
	    // method returns without saving a time or scheduling a job.
	    if(diff <= 0){
	    	diff = time - Calendar.getInstance().getTimeInMillis();
	    	if(diff <= 0){
	    		return;
	    	}
	    }
	    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", Long.valueOf(time));
	    scheduleSpamSmsAlarm(676, 676, diff , time);
	}

	/**
	 * PREF_BN_CARD_SCHEDULE holds the due time of the Block Number card, and 0 means none has been
	 * set. With no stored time, one is computed and saved. With a stored time that is already
	 * past, the card is added at once and nothing is rescheduled. Otherwise job 678 waits out the
	 * rest of the time. For example, a stored time one hour ahead gives diff 3600000 and a
	 * one-hour minimum latency.
	 */
	public static void scheduleBlockNumberCard() {
	    if (LogHelper.enabled) {
	       LogHelper.logMessage("CALL_BLOCKER", 3, "Processing next schedule of Block Number dashboard card");
	    }
	    long time = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", Long.valueOf(0));
	    long cTime = Calendar.getInstance().getTimeInMillis();
	    long diff;
	    if (time == 0) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Block Number card set for first time.");
            }
	        time = DateUtils.getTimeAfterDays(7, 9, 0, 0);
	        diff = time - cTime;
	        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", Long.valueOf(time));
	    } else {
	        // Only a time strictly before now counts as elapsed. When the stored time equals now,
	        // diff is 0 and the check below schedules nothing.
	        if (cTime > time) {
	            if (LogHelper.enabled) {
	                LogHelper.logMessage("CALL_BLOCKER", 3, "Block Number card time is elapsed hence adding card.");
	            }
	            DashboardCardManager.getInstance().addCard(BlockNumberCardFragment.class, 87);
	            // Marks the card as added. The stored schedule time is left as it is, so another
	            // call to this method adds the card again.
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_ADDED", true);
	            return;
	        }
	        diff = time - cTime;
	    }

	    if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 1, "Schedule Block Number card at: Time :" + new Date(time) + "," + "schedule for " + diff);
	    }

	    if(diff > 0){
	    	//Save next schedule to preference for retrieval at a later time
	    	EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", Long.valueOf(time));
	    	// The second argument is not used by scheduleSpamSmsAlarm; the job id is 678.
	    	scheduleSpamSmsAlarm(678, 676, diff, time);
	    }
	}

	/**
	 * Cancels job 678 by building a request with the same id and component. PREF_BN_CARD_SCHEDULE
	 * is not cleared, so a later scheduleBlockNumberCard call resumes from the stored time or adds
	 * the card if that time has passed.
	 */
	public static void cancelBlockNumberCardSchedule() {
		if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 3, "Removing block number card schedule");
	    }
	    TaskRequest mTaskRequest = new TaskRequest(678, getSpamSmsComponent());
	    JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), mTaskRequest);
	}

	/**
	 * Resumes the spam SMS schedule from PREF_SPAM_SMS_SCHEDULE. With no stored time (0), one is
	 * computed, saved, and scheduled. With a stored time already past, onSmsJobStarted runs now in
	 * place of the job. Otherwise job 676 is scheduled again for the time still left.
	 */
	public static void processDeleteSpamCard()
	{
	    if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 3, "Process Delete Spam card if pending....");
	    }
	    long time = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", Long.valueOf(0));
	    long cTime = Calendar.getInstance().getTimeInMillis();
	    long diff;
	    if (time == 0) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Delete Spam card set for first time.");
            }
	        time = DateUtils.getTimeAfterDays(7, 9, 0, 0);
	        diff = time - cTime;
	        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", Long.valueOf(time));
	    } else {
	        if (cTime > time) {
	            if (LogHelper.enabled) {
	                LogHelper.logMessage("CALL_BLOCKER", 3, "Delete spam card time is elapsed hence adding card.");
	            }
	            // Catches up on a run that was missed. onSmsJobStarted also clears and reschedules
	            // the stored time, so no scheduling is needed here.
	            onSmsJobStarted();
	            return;
	        }
	        diff = time - cTime;
	    }

	    if (LogHelper.enabled) {
	        LogHelper.logMessage("CALL_BLOCKER", 1, "Schedule Delete Spam card at: Time :" + new Date(time) + "," + "schedule for " + diff);
	    }


	    // Unlike scheduleBlockNumberCard, this path does not save the time again. It relies on the
	    // value already stored in the pref or written in the first-time branch.
	    if(diff > 0){
	    	scheduleSpamSmsAlarm(676, 676, diff, time);
	    }
	}

	/**
	 * Besides cancelling job 676, this resets the stored time to 0. A following
	 * processDeleteSpamCard call then takes the first-time branch and computes a new due time.
	 */
	public static void cancelSpamSmsAlarm()
	{
	    TaskRequest mTaskRequest = new TaskRequest(676, getSpamSmsComponent());
	    JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), mTaskRequest);
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "Cancel alarm task for spam sms:");
        }
	    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", Long.valueOf(0));
	}

	/**
	 * Copies the legacy call blocker JSON into "CallBlockSettings" prefs and deletes the file.
	 * Keys missing from the file take the resource defaults, so the defaults end up stored
	 * explicitly. A missing file does nothing, and a failure is logged with the file kept.
	 */
	public static void migrateCallBlockerSettings() {
		if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "CallBlockerSettings copyOldPropertyFileToPrefs()");
        }
		JSONObject settingsFile;
		try {
            settingsFile = SettingsFileStore.read(callBlockerSettingsFile);
			if (settingsFile != null) {
			    boolean enable = settingsFile.optBoolean("enableCallBlock", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.enableCallBlock));
			    boolean nonContact = settingsFile.optBoolean("blockCallsFromNonContacts", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockCallsFromNonContacts));
			    boolean notification = settingsFile.optBoolean("notificationsEnabled", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.notificationsEnabled));
			    boolean callReject = settingsFile.optBoolean("callRejectionEnabled", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.callRejectionEnabled));
			    boolean internationalcallReject = settingsFile.optBoolean("internationalCallRejectionEnabled", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.internationalCallRejectionEnabled));
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "enableCallBlock", enable);
			    // blockSeries has no key of its own in the legacy file and takes the value of
			    // enableCallBlock.
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSeries", enable);
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockCallsFromNonContacts", nonContact);
			    // Writes the same notificationsEnabled key as migrateSmsSettings, so whichever
			    // migration runs later decides its value.
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "notificationsEnabled", notification);
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "callRejectionEnabled", callReject);
			    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "internationalCallRejectionEnabled", internationalcallReject);
			    SettingsFileStore.remove(callBlockerSettingsFile);
			}
		} catch (Exception exception) {
		    if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "CallBlockerSettings copyOldPropertyFileToPrefs()", exception);
            }
		}
	}

	/**
	 * Picks one of two card variants by canApply(5). The two calls differ only in which argument
	 * slot receives the status label, on or off, with -1 in the other slot. Both open
	 * CallBlockCard.callBlockSettingsIntent. The returned object is a PrivacyTypes.CardItem typed
	 * as Object, so callers must cast it.
	 */
	public static Object buildBlockNumberDashboardCard() {
		PrivacyTypes.CardItem mItem;
	    if (ApplicationManager.getInstance().canApply(5)) {
	        mItem = PrivacyTypes.newCard(8, CallBlockR.StringRes.lbl_block_number_card_heading, 3, -1, CallBlockR.StringRes.lbl_block_number_status_on, null, CallBlockCard.callBlockSettingsIntent(), false);
	    } else {
	        mItem = PrivacyTypes.newCard(8, CallBlockR.StringRes.lbl_block_number_card_heading, 3, CallBlockR.StringRes.lbl_block_number_status_off, -1, null, CallBlockCard.callBlockSettingsIntent(), false);
	    }
	    // Tags the card with the Android permissions the blocker relies on, covering contacts,
	    // call log, phone, SMS, and WAP push.
	    mItem.setTags(new String[] {"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_WAP_PUSH"});
	    return mItem;
	}

	/**
	 * Releases before Marshmallow always give true. On Marshmallow or later the result is false
	 * when any permission from CallBlockCard.getCallBlockPermissions is still denied. A null or
	 * empty denied list gives true.
	 */
	public static boolean canShowDialog() {
	    boolean canShow = true;
	    if (DeviceInfo.isMarshmallowOrLater()) {
	        ArrayList<String> permissionsNeeded = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), CallBlockCard.getCallBlockPermissions());
	        if (permissionsNeeded != null && !permissionsNeeded.isEmpty()) {
	            canShow = false;
	        }
	    }
	    return canShow;
	}

	public static void setCurrentMode(int mode)
	{
	    currentMode = mode;
	}

	public static int getCurrentMode()
	{
	    return currentMode;
	}

	/**
	 * Handles a call event for a number. Nothing happens for a null number or while
	 * isDialogShowing is true. The anti-theft alternate contact and private contacts are only
	 * logged, and any other number goes to showCallRejectDialog. Exceptions from the lookups or
	 * the broadcast are logged and not rethrown.
	 */
	public static void onCallEvent(String number)
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "eventNotify checkShowDialog - " + isDialogShowing + ":" + number);
        }
	    try {
            if ((number != null) && (!isDialogShowing)) {
	            boolean isAntiTheftNumber = AntitheftUtil.isAlternateContact(number);
	            boolean isProtectedNumber = PrivacyProtectionUtil.isPrivateContact(number);
	            if ((isAntiTheftNumber) || (isProtectedNumber)) {
	                if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "eventNotify CALL_REJECTED dlg isAntitheftNumber=" + isAntiTheftNumber);
                    }
	            } else {
	                if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "CAll REJECT event for " + number);
                    }
	                showCallRejectDialog(number);
	            }
	        } else {
	            if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "eventNotify CALL_REJECTE   D number present");
                }
	        }
	    } catch (Exception exception) {
	        if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "eventNotify CALL_REJECTED exception ", exception);
            }
	    }
	}

	/**
	 * The intent is built first but used only when the screen is not locked. On a locked screen,
	 * showBlockNumberNotification builds its own copy for the notification content.
	 */
	private static void showCallRejectDialog(final String number)
	{
	    Intent intiIntent = createBlockDialogIntent(number);
	    if (UiUtils.isScreenLocked(ApplicationManager.getAppContext())) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Screen is lockedddddddddd");
            }
	        showBlockNumberNotification(number);
	    } else {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Screen is not lockedddddddddd");
            }
	        ApplicationManager.getAppContext().sendBroadcast(intiIntent);
	    }
	}

	/**
	 * The number and type "CALL" travel inside a Bundle under EXTRA_FRAGMENT_ARGS, so receivers
	 * must read that bundle, not top-level extras.
	 */
	private static Intent createBlockDialogIntent(final String number)
	{
	    Intent callRejectionIntent = new Intent();
	    callRejectionIntent.setAction("com.bratavio.platform.ACTION_BLOCK_NUMBERS_SHOW_DIALOG");
	    Bundle bundle = new Bundle();
	    bundle.putString("BLOCKNUMBER", number);
	    bundle.putString("BLOCKTYPE", "CALL");
	    callRejectionIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
	    return callRejectionIntent;
	}

	/**
	 * Returns without showing anything when SettingsUtil.isEnabledFor(7) is false. The
	 * notification has no content intent. Its id 1001 is the same id used by
	 * showBlockedSmsNotification.
	 */
	public static void showNationalCallBlockedNotification()
	{

	    if (!SettingsUtil.isEnabledFor(7)) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Call blocker -> notification not enabled,hence returning");
            }
	        return;
	    }

	    Context context = ApplicationManager.getAppContext();

	    NotificationData notiData = new NotificationData();
	    notiData.setNotificationId(1001);
	    notiData.setContentIntent((PendingIntent)null);

	    notiData.setText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked));
	    notiData.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_block_number_notification_heading));
	    notiData.setTicker(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked));

	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "showInternationalGroupNotification exits notifying national call block : ");
        }
	    NotificationHelper.showNotificationWithCode(context, notiData, (short)0);
	}

	/**
	 * Returns early under the same isEnabledFor(7) gate. A blank or null number gets the generic
	 * description, and any other number is formatted into the detailed text. Id 1002 is one of the
	 * two ids cancelled when international blocking is turned off.
	 */
	public static void showInternationalCallBlockedNotification(String number)
	{

	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "showInternationalGroupNotification enters : " + number);
        }
	    if (!SettingsUtil.isEnabledFor(7)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "International Call Controller country change-> notification not enabled,hence returning");
            }
            return;
        }

	    Context context = ApplicationManager.getAppContext();

	    NotificationData notiData = new NotificationData();
	    notiData.setNotificationId(1002);
	    notiData.setContentIntent((PendingIntent)null);
	    notiData.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_title));
	    notiData.setTicker(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_ticker));
	    if (StringUtils.isBlank(number))
	    {
	        notiData.setText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_desc));
	    }
	    else
	    {
	        notiData.setText((CharSequence)ResourceHelper.getFormattedString(CallBlockR.StringRes.msg_notify_int_call_blocked_detail_desc, new Object[] { number }));
	    }

	    notiData.setGroupingSubTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_title));
	    notiData.setGroupingSubText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_desc));
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "showInternationalGroupNotification with name : notifying user");
        }
	    NotificationHelper.showNotificationWithCode(context, notiData, (short)0);
	}

	/**
	 * Builds a notification for a locked screen with two broadcasts. Tapping the body opens the
	 * block dialog, and the "Block" action sends ACTION_BLOCK_NUMBER with the number.
	 */
	private static void showBlockNumberNotification(final String number)
	{

	    if (!SettingsUtil.isEnabledFor(7)) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "Call blocker -> notification not enabled,hence returning");
            }
	        return;
	    }

	    Context context = ApplicationManager.getAppContext();
	    // Both PendingIntents use request code 1004, but their actions differ, so Android keeps
	    // them as separate PendingIntents. FLAG_CANCEL_CURRENT replaces an earlier one with the
	    // same action, so the latest number's extras are the ones delivered.
	    PendingIntent pCallRejction = PendingIntent.getBroadcast(context, 1004, createBlockDialogIntent(number), PendingIntent.FLAG_CANCEL_CURRENT);

	    NotificationData notiData = new NotificationData();
	    NotificationAction notiAction = new NotificationAction();
	    notiAction.setTitle("Block");

	    Intent intent = new Intent("com.bratavio.platform.ACTION_BLOCK_NUMBER");
	    Bundle extras = new Bundle();
	    extras.putString("BLOCKNUMBER", number);

	    intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
	    PendingIntent actionIntent = PendingIntent.getBroadcast(context, 1004, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    notiAction.setActionIntent(actionIntent);
	    notiData.addAction(notiAction);

	    notiData.setNotificationId(1004);
	    notiData.setContentIntent(pCallRejction);

	    // Text and ticker are built from literal strings, not resources, and contain the raw
	    // number.
	    notiData.setText((CharSequence)("Block " + number + " to black list"));
	    notiData.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_block_number_notification_heading));
	    notiData.setTicker("Block " + number);

	    NotificationHelper.showNotification(context, notiData);
	}

	/**
	 * Returns early when isEnabledFor(7) is false. It shares id 1001 with
	 * showNationalCallBlockedNotification but uses the SMS message text.
	 */
	public static void showBlockedSmsNotification()
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("AS", 1, "Showing notification for blocked sms ");
        }
	    if (!SettingsUtil.isEnabledFor(7)) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("AS", 3, "Call blocker -> notification not enabled,hence returning");
            }
	        return;
	    }

	    Context context = ApplicationManager.getAppContext();

	    NotificationData notiData = new NotificationData();

	    notiData.setNotificationId(1001);
	    notiData.setContentIntent((PendingIntent)null);
	    notiData.setText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_sms_blocked));
	    notiData.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_block_number_notification_heading));
	    notiData.setTicker(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_sms_blocked));

	    NotificationHelper.showNotificationWithCode(context, notiData, (short)0);
	}

	/**
	 * number must be non-null, because trim() is called on it without a check. Nothing is shown
	 * when the persisted ICB_GDIALOG flag or the in-memory dialogSuppressed flag is true. Nothing
	 * is shown either for a blank number or a private contact.
	 */
	public static void onInternationalCallDetected(String number) {
	    if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "feature not disabled and is present - " + number);
        }

	    if (isInternationalDialogSuppressed() || dialogSuppressed) {
	        return;
	    }

	    boolean isProtected = PrivacyProtectionUtil.isPrivateContact(number);
	    if ((!number.trim().equals("")) && (!isProtected)) {
	        showInternationalCallDialog(number);
	    }
	}

	/**
	 * Sends the dialog broadcast with the name returned by CallBlockerSdk.getCarrierName(number)
	 * as CALLING_COUNTRY_NAME. The number itself is not sent. Any exception from the lookup or the
	 * broadcast is logged and dropped.
	 */
	private static void showInternationalCallDialog(final String number) {
	    if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : show global dialog() for number: " + number);
        }
	    try {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : showDialog() : feature is not enabled & isPresent");
            }

	        Bundle extras = new Bundle();
	        Intent intiIntent = new Intent();

	        intiIntent.setAction("com.bratavio.platform.ACTION_INTERNATIONAL_BLOCK_NUMBERS_SHOW_DIALOG");
	        String country = CallBlockerSdk.getCarrierName(number);
	        extras.putString("CALLING_COUNTRY_NAME", country);
	        intiIntent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
	        ApplicationManager.getAppContext().sendBroadcast(intiIntent);
	    } catch (Exception e) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 5, "International Call Service : showDialog() : Exception " + e);
            }
	    }
	}

	/**
	 * Reads the ICB_GDIALOG flag that setDoNotShowAgain writes. It defaults to false, so the
	 * dialog is allowed until the flag is first written.
	 */
	private static boolean isInternationalDialogSuppressed() {
	    boolean doNotShow = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "ICB_GDIALOG", false);
	    if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : is doNotShow dialog : " + doNotShow);
        }
	    return doNotShow;
	}

	/**
	 * Returns early when isEnabledFor(7) is false. A blank carrier name gets the generic
	 * description, and any other name is formatted into the detailed text. Id 1003 is cancelled
	 * when international blocking is turned off. This method alone sets priority 54 and passes
	 * code 1 instead of 0.
	 */
	public static void showCountryChangeNotification(String carrieName)
	{
	    if (!SettingsUtil.isEnabledFor(7)) {
	        if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "International Call Controller country change-> notification not enabled,hence returning");
            }
	        return;
	    }

	    Context context = ApplicationManager.getAppContext();

	    NotificationData notiData = new NotificationData();
	    notiData.setNotificationId(1003);
	    notiData.setTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_title));
	    notiData.setTicker(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_country_change_ticker));
	    if (StringUtils.isBlank(carrieName))
	    {
	        notiData.setText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_country_change_desc));
	    }
	    else
	    {
	        notiData.setText((CharSequence)ResourceHelper.getFormattedString(CallBlockR.StringRes.msg_notify_int_call_country_change_detail_desc, new Object[] { carrieName }));
	    }

	    notiData.setGroupingSubTitle(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_blocked_title));
	    notiData.setGroupingSubText((CharSequence)ResourceHelper.getStringResource(CallBlockR.StringRes.msg_notify_int_call_country_change_desc));
	    notiData.setPriority(54);

	    NotificationHelper.showNotificationWithCode(context, notiData, (short)1);
	}

	/**
	 * Does the same work as setInternationalCallBlocking and then also persists the flag and
	 * restarts the SDK through setInternationalCallRejectionEnabled. Callers that need the SDK
	 * policy changed must use this method.
	 */
	public static void setInternationalCallBlockingEnabled(final boolean enabled)
	{
	    if (!enabled) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings disabling service");
            }
            ApplicationManager.getInstance().setLevel(35);
            removeIcbCard();
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing notifications");
            }
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1002);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1003);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings enabling service");
            }
            ApplicationManager.getInstance().setVolume(35);
        }
	    setDoNotShowAgain(enabled);
	    // Runs last, after the notifications and card are handled, and rewrites
	    // policy.blockKeywords before restarting CallBlockerSdk.
	    setInternationalCallRejectionEnabled(ApplicationManager.getAppContext(), enabled);
	}

	/**
	 * Copies the legacy SMS JSON into "CallBlockSettings" prefs and deletes the file. Five keys
	 * are written, each taking its resource default when missing from the file. The legacy
	 * "notification" key is stored as notificationsEnabled, the key migrateCallBlockerSettings
	 * also writes. Failures are logged, and the file is then kept.
	 */
	public static void migrateSmsSettings()
	{
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "CallBlockerSettings SMS copyOldPropertyFileToPrefs()");
        }
	    JSONObject settingsFile;
	    try {
	        settingsFile = SettingsFileStore.read(smsSettingsFile);
	        if (settingsFile != null) {
	            boolean blockContacts = settingsFile.optBoolean("blockSmsFromContacts", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromContacts));
	            boolean blockNonContacts = settingsFile.optBoolean("blockSmsFromNonContacts", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromNonContacts));
	            boolean blockNonNumeric = settingsFile.optBoolean("blockSmsFromNonNumericNum", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromNonNumericNum));
	            settingsFile.optBoolean("alertOnDeleteSms", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.alertOnDeleteSms));
	            boolean notificationsEnabled = settingsFile.optBoolean("notification", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.notification));
	            settingsFile.optBoolean("smsScanNotification", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.smsScanNotification));
	            settingsFile.optBoolean("alertOnKitkat", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.alertOnKitkat));
	            boolean blockWapPush = settingsFile.optBoolean("blockSmsFromWAPAndPush", ResourceHelper.getBooleanResource(CallBlockR.AttrRes.blockSmsFromWAPAndPush));
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromContacts", blockContacts);
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromNonContacts", blockNonContacts);
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromNonNumericNum", blockNonNumeric);
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromWAPAndPush", blockWapPush);
	            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "notificationsEnabled", notificationsEnabled);
	            SettingsFileStore.remove(smsSettingsFile);
	        }
	    } catch ( Exception exception ) {
	        if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "CallBlockerSettings SMS copyOldPropertyFileToPrefs()", exception);
            }
	    }
	}

	/**
	 * Unlike the other migrations, this method looks up its file name on every call instead of in
	 * the static initializer. Each keyword is passed to CallBlockerSdk.getSmsBlockCount. A failure
	 * on one keyword is logged and the loop moves on. The file is deleted after the pass, unless
	 * reading the file or its blockKeywordList array throws.
	 */
	public static void migrateBlockKeywords()
	{
	    String blockKeywordsFile = ResourceHelper.getStringResource(SettingsFiles.blockKeywordListSettingsFile);
	    if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "Block Keywords copyOldPropertyFileToDb()");
        }
	    JSONObject settingsFile;
	    try {
	        settingsFile = SettingsFileStore.read(blockKeywordsFile);
	        if (settingsFile != null) {
	            JSONArray jSONArray = settingsFile.getJSONArray("blockKeywordList");
	            if (jSONArray != null) {
	                int lenght = jSONArray.length();
	                for (int count = 0; count < lenght; ++count) {
	                    JSONObject jSONObject = jSONArray.getJSONObject(count);
	                    ContentValues values = new ContentValues();
	                    // A missing blockKeyword becomes null and is still passed to the SDK. If
	                    // the SDK throws for it, the catch below handles that and id stays 0.
	                    String keyword = jSONObject.optString("blockKeyword", null);
	                    values.put("keywords", keyword);
	                    long id = 0;
	                    try {
	                        id = CallBlockerSdk.getSmsBlockCount(keyword);
	                    } catch (Exception ex) {
	                        if (LogHelper.enabled) {
	                            LogHelper.logMessage("CALL_BLOCKER", 1, "Failed to add keyword :::: " + keyword);
	                        }
	                    }
	                    if (LogHelper.enabled) {
	                        LogHelper.logMessage("CALL_BLOCKER", 1, "Keyword inserted successfully .." + ":" + id + " :::: " + keyword);
	                    }
	                }
	            }
	            SettingsFileStore.remove(blockKeywordsFile);
	        }
	    } catch ( Exception exception ) {
	        if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Series copyOldPropertyFileToPrefs()", exception);
            }
	    }
	}
}
