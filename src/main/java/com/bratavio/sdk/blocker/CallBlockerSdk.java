/*
 * Exposes a static facade over call, SMS and WAP-push blocking, keeping the application context,
 * the active BlockPolicy and the registered receivers in static fields shared by every method.
 * init(Context) must run first: it stores the context, sets the initialized flag and prepares the
 * database, and nearly every other method throws IllegalArgumentException until then. start or
 * init(BlockPolicy, SmsBlockListener) then passes the policy to applyFeatures, which registers or
 * unregisters each receiver to match the policy's flags. The remaining public methods check their
 * input and hand the work to the block-list, history, series, keyword, SMS and country stores.
 * release and shutdown undo the registrations, and shutdown also resets the database and clears
 * all state.
 */
package com.bratavio.sdk.blocker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.sdk.callblocker.receiver.CallReceiver;
import com.bratavio.sdk.callblocker.receiver.ContactMonitor;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;
import com.bratavio.sdk.callblock.database.BlockListManager;
import com.bratavio.sdk.callblock.database.CallHistoryHelper;
import com.bratavio.sdk.callblock.database.DatabaseHelper;
import com.bratavio.sdk.callblock.database.InternationalCallBlocker;
import com.bratavio.sdk.callblock.database.SeriesStore;
import com.bratavio.sdk.blocker.keyword.AntiSpamFilter;
import com.bratavio.sdk.blocker.keyword.KeywordStore;
import com.bratavio.sdk.blocker.keyword.SmsDao;
import com.bratavio.sdk.blocker.keyword.receiver.SmsReceiver;
import com.bratavio.sdk.spam.SpamManager;
import com.bratavio.sdk.wappush.SpamSmsReceiver;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;
import com.bratavio.sdk.blocker.BlockEntries.BlockedCallRecord;
import com.bratavio.sdk.blocker.BlockEntries.CallHistoryEntry;
import com.bratavio.sdk.blocker.BlockEntries.CountryInfo;

import java.util.ArrayList;

/**
 * Holds no instances; all state is static, so one configuration and one set of receivers serve the
 * whole process.
 */
public class CallBlockerSdk {
    /**
     * Set by init(Context) and cleared by shutdown; used for every receiver registration made
     * through release and init(BlockPolicy, SmsBlockListener), and for starting calls.
     */
    private static Context appContext = null;
    /**
     * Saved by init(BlockPolicy, SmsBlockListener) and read back through getListener; release and
     * shutdown set it to null.
     */
    private static SmsBlockListener listener = null;
    /**
     * Created lazily by applyFeatures when blockContacts is on; releaseReceivers and the disabled
     * branch stop it and set it to null so the next apply creates a new one.
     */
    private static ContactMonitor callObserver = null;
    /**
     * Non-null only while the SMS_RECEIVED receiver is registered; the null check keeps
     * applyFeatures from registering a second instance.
     */
    private static SmsReceiver smsReceiver = null;
    /**
     * Non-null only while the phone-state receiver is registered, which lets applyFeatures run
     * repeatedly without registering twice.
     */
    private static CallReceiver callReceiver = null;
    /**
     * Non-null only while the WAP-push/MMS receiver is registered.
     */
    private static SpamSmsReceiver wapPushReceiver = null;
    /**
     * Starts as a default BlockPolicy, so applyFeatures has flags to read even before a policy is
     * supplied; shutdown sets it to null, and a later start or init(BlockPolicy, ...) must replace
     * it before applyFeatures reads it again.
     */
    private static BlockPolicy config = new BlockPolicy();
    /**
     * The guard checked by nearly every public method; only init(Context) sets it and only
     * shutdown clears it.
     */
    private static boolean initialized = false;

    /**
     * Stores the context and marks the SDK ready before DatabaseHelper.initialize, then always
     * returns true; it registers no receivers, which happens only when a policy is applied.
     */
    public static boolean init(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Init sdk.");
        }

        appContext = context;
        initialized = true;

        DatabaseHelper.initialize(context);
        return true;
    }

    /**
     * Unlike start, it does not check the initialized flag or reject a null policy, and it
     * registers receivers through the context stored by init(Context), so that call must come
     * first.
     */
    public static boolean init(BlockPolicy privacy, SmsBlockListener smsListener) {
        config = privacy;
        listener = smsListener;
        applyFeatures(getContext());
        
        return true;
    }

    /**
     * Unregisters receivers and drops the listener but keeps the context, the policy and the
     * initialized flag, so start can reapply features afterwards without calling init(Context)
     * again.
     */
    public static boolean release() {
        
        releaseReceivers(getContext());
        listener = null;
        return true;
    }

    public static Context getContext() {
        return appContext;
    }

    public static SmsBlockListener getListener() {
        return listener;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Rejects an uninitialized SDK or a null policy before replacing config, so applyFeatures
     * always reads a non-null policy here; the receivers are registered on the context passed in,
     * not on the stored one.
     */
    public static boolean start(Context context , BlockPolicy privacy) {
        if (!initialized)
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        if (privacy == null)
            throw new IllegalArgumentException("Call Block configurations null");
        config = privacy;
        applyFeatures(context);
        return true;
    }

    /**
     * Can return null if init(BlockPolicy, null) stored a null policy.
     */
    public static BlockPolicy getConfig() {
        if (!initialized)
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        return config;
    }

    /**
     * The log line is written before the initialized check, so a second shutdown logs and then
     * throws.
     */
    public static boolean shutdown() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Deinit sdk.");
        }
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized.");
        } else {
        	
            // Receivers are released while the context and config are still set, because
            // releaseReceivers reads config.blockLogging and needs a context to unregister on.
            releaseReceivers(getContext());
            DatabaseHelper.reset ( getContext() );
            
            listener = null;
            appContext = null;
            initialized = false;
            // Leaves config null, so start with a new policy is needed after the next
            // init(Context) before features can be applied.
            config = null;
        }
        return true;
    }

    /**
     * Brings each receiver in line with the current policy: a flag that is on registers the
     * missing component, and a flag that is off unregisters it. Because every registration is
     * guarded by a null check, calling this repeatedly with the same policy registers each
     * receiver at most once.
     */
    private static void applyFeatures(Context context) {
        if (config.blockContacts) {
            if (callObserver == null) {
            	if (LogHelper.enabled) {
                	LogHelper.logMessage("CALL_BLOCKER_SDK", 1,"Call Block Observer.");
                }
                callObserver = new ContactMonitor();
            }
            // start is called on every apply, even when the observer already existed, before pause
            // or resume is chosen.
            callObserver.start();
            if (config.blockLogging) {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1,"Call Rejection Enabled.");
                }
                // With blockLogging on, the observer is paused; releaseReceivers later resumes it
                // on the same flag, so the two must stay in step.
                callObserver.pause();
            } else {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1,"Call Rejection Disabled.");
                }
                if (callObserver != null) {
                    callObserver.resume();
                }
            }
            // The call receiver is registered only once per lifetime of this field, even if
            // applyFeatures runs again with changed settings.
            if (callReceiver == null) {
            	if (LogHelper.enabled) {
                	LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call Block Enabled.");
                }
                IntentFilter callFilter = new IntentFilter();
                callFilter.addAction("android.intent.action.PHONE_STATE");
                callFilter.addAction("android.intent.action.PHONE_STATE_EXT");
                callFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
                callFilter.addAction("android.intent.action.DATE_CHANGED");
                callReceiver = new CallReceiver();
                // Android delivers ordered broadcasts to receivers with higher priority first; the
                // same value is used for the SMS and WAP-push filters below.
                callFilter.setPriority(2147483641);
                context.registerReceiver(callReceiver, callFilter);
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Unregister Call rejection and Call block disabled.");
            }
            if (callObserver != null) {
                // The observer is resumed before it is stopped, so a pause left by blockLogging is
                // undone before it is thrown away.
                callObserver.resume();
                callObserver.stop();
                callObserver = null;
            }
            if (callReceiver != null) {
                context.unregisterReceiver(callReceiver);
                callReceiver = null;
            }
        }

        // SMS interception depends on blockContacts rather than on a separate flag, and is set up
        // only on devices older than KitKat; on KitKat or later the else branch removes any
        // receiver left registered.
        if ((config.blockContacts) && (!DeviceInfo.isKitKatOrLater())) {
            if (smsReceiver == null) {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Sms Block Enabled.");
                }
                IntentFilter smsFilter = new IntentFilter();
                smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                smsReceiver = new SmsReceiver();
                smsFilter.setPriority(2147483641);
                context.registerReceiver(smsReceiver, smsFilter);
            }
        } else {
        	if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Disable sms component.");
            }
            
            if (smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }

        // WAP-push and MMS interception follow blockEnabled independently of the call and SMS
        // settings.
        if (config.blockEnabled) {
            if (wapPushReceiver == null) {
                wapPushReceiver = new SpamSmsReceiver();
                
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Wap Push Enabled.");
                }

                IntentFilter worker = new IntentFilter();
                worker.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
                worker.addAction("android.provider.Telephony.MMS_RECEIVED");
                // If the MIME type is rejected the exception is only printed, and the filter is
                // still registered with just the two actions.
                try {
					worker.addDataType("application/vnd.wap.sic");
				} catch (IntentFilter.MalformedMimeTypeException e) {
					e.printStackTrace();
				}
                // With a data type set, the filter matches only intents that carry that type;
                // intents with no type do not match.
                worker.setPriority(2147483641);
                context.registerReceiver(wapPushReceiver, worker);
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Wap Push Disabled.");
            }
            if (wapPushReceiver != null) {
                context.unregisterReceiver(wapPushReceiver);
                wapPushReceiver = null;
            }
        }
        // Country data is refreshed only when blockKeywords is on; nothing is cleared when the
        // flag is off.
        if (config.blockKeywords) {
        	if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Load country details.");
            }
            loadCountryDetails();
        }
    }

    /**
     * Each receiver is unregistered inside its own try block and its field is set to null whether
     * or not that succeeds, so one stale registration does not stop the rest from being released.
     */
    private static void releaseReceivers(Context context) {
        if (callObserver != null) {
            callObserver.stop();
            // config is read only when an observer exists; after shutdown the observer is already
            // null, so a later release does not read the nulled policy.
            if (config.blockLogging) {
                callObserver.resume();
            }
        }
        callObserver = null;
        if (callReceiver != null) {
            try {
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered; that case is only logged.
                context.unregisterReceiver(callReceiver);
            }
            catch (IllegalArgumentException ex) {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call is not registered.");
                }
            }
        }
        callReceiver = null;
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            }
            catch (IllegalArgumentException ex) {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Sms is not registered.");
                }
            }
        }
        smsReceiver = null;
        if (wapPushReceiver != null) {
            try {
                context.unregisterReceiver(wapPushReceiver);
            }
            catch (IllegalArgumentException ex) {
            	if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Wap is not registered.");
                }
            }
        }
        wapPushReceiver = null;
    }

    private static void loadCountryDetails() {
        InternationalCallBlocker.refreshHomeCountry();
    }

    /**
     * Does nothing when the SDK is not initialized; otherwise copies the rows chosen by query from
     * the SDK database into destination, passing true as the last argument.
     */
    public static void log(DatabaseWrapper destination, String query) {
        if (initialized) {
            DatabaseHelper.getDatabase().copyTable(getContext(), destination, query, true);
        }
    }

    /**
     * Returns an empty list instead of throwing when uninitialized, unlike most methods here.
     */
    public static ArrayList<BlockedCallRecord> getBlockedNumbers() {
        if (!initialized) {
            return new ArrayList <> ();
        }
        return CallHistoryHelper.getAllHistory();
    }


    /**
     * A blank number returns -1 without touching the store; otherwise the id comes from
     * BlockListManager.addBlackListNumber.
     */
    public static long addCallRecord(String name, String number, int numberType, int note) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        return BlockListManager.addBlackListNumber(name, number, numberType, note);
    }


    /**
     * Same checks as addCallRecord, but the entry is written through addWhiteListEntry.
     */
    public static long addCallRecordDefault(String name, String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }

        return BlockListManager.addWhiteListEntry(name, number);
    }

    public static ArrayList<BlacklistEntry> getCallRecords() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        
        return BlockListManager.getBlackList();
    }

    /**
     * Adds the replacement first and removes the old number only when the add returns a positive
     * id; for example, a result of -1 or 0 leaves the original entry in place, so a failed update
     * never loses it.
     */
    public static long updateCallRecord(String number, String newNumber, int option, int status) {
        long l = -1L;
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        l = BlockListManager.addBlackListUid(number, newNumber, option, status);
        if(l > 0)
        	BlockListManager.removeNumberFromBlackList(number);
        return l;
    }

    /**
     * Returns null for a blank number as well as whatever findBlockEntry returns when nothing
     * matches.
     */
    public static BlacklistEntry getNumberInfo(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        
        return BlockListManager.findBlockEntry(number);
    }

    /**
     * A null or empty array returns false without calling the store.
     */
    public static boolean removeCalls(String[] skipable) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((skipable == null) || (skipable.length == 0)) {
            return false;
        }
        return BlockListManager.removeBlackListUids(skipable);
    }


    /**
     * Despite its name, it forwards the array to removeWhiteListUids; null or empty input returns
     * false.
     */
    public static boolean blockCalls(String[] allowances) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((allowances == null) || (allowances.length == 0)) {
            return false;
        }
        
        return BlockListManager.removeWhiteListUids(allowances);
    }

    /**
     * Does not check the initialized flag; a non-blank number is passed to addBlackListUid with an
     * empty replacement value, and the id from that call is returned.
     */
    public static long getCallCount(String number, int action, int read) {
        long i = -1L;
        if (StringUtils.isBlank(number)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Return null = ");
            }
            return -1L;
        }
        else
        	i = BlockListManager.addBlackListUid(number, "", action, read);

        return i;
    }

    /**
     * Also skips the initialized check; forwards the value and both bounds unchanged to
     * addBlackListName.
     */
    public static long getCallCountInRange(String whiteList, int low, int high) {
        long i = -1L;
        if (StringUtils.isBlank(whiteList)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Return null = ");
            }

            return -1L;
        }
        else
        	i = BlockListManager.addBlackListName(whiteList, low, high);

        return i;
    }

    /**
     * Returns the count from SmsDao.deleteByAddress, so calling it removes the stored messages for
     * that address; blank input returns -1.
     */
    public static int getSmsCount(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1;
        }
        return SmsDao.deleteByAddress(number);
    }

    /**
     * Builds a tel: URI and starts an ACTION_CALL activity; false means blank input, no URI, or a
     * failed start, and true only means the activity was started.
     */
    public static boolean makeCall(String whiteList) {
    	boolean didCall = false;
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(whiteList))
        {
            return false;
        }
        Uri number = toTelUri(whiteList);
        if (number == null) {
        	if (LogHelper.enabled) {
        		LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "number uri null");
        	}
        	return false;
        }
        Intent callIntent = new Intent("android.intent.action.CALL");
        callIntent.setData(number);
        // The platform requires FLAG_ACTIVITY_NEW_TASK when
        // an activity is started from a context that is not an Activity, such as the one saved by
        // init.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Every exception is caught and logged at level 5, which includes a SecurityException
            // when the app lacks the call permission.
            getContext().startActivity(callIntent);
            didCall = true;
        } catch (Exception ex) {
        	if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Exception in make call: " + ex);
            }
        }
        return didCall;
    }

    /**
     * Prefixes the raw string with tel: without validating or escaping it; for example, 5551234
     * becomes tel:5551234.
     */
    private static Uri toTelUri(String phoneNumber) {
        if (StringUtils.isBlank(phoneNumber)) {
            return null;
        }
        return Uri.parse("tel:" + phoneNumber);
    }

    /**
     * Marks the address read in both the SMS store and the call history. The SMS update runs first
     * and unconditionally, so both updates always happen; the result is true if either changed at
     * least one row, for example 0 calls and 2 messages gives true.
     */
    public static boolean isBlocked(String allowList) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(allowList)) {
            return false;
        }
        int read = 0;
        read = SmsDao.markAddressRead(allowList);
        if ((CallHistoryHelper.markCallsAsRead(allowList) > 0) || (read > 0)) {
            return true;
        }
        return false;
    }

    /**
     * A blank number is logged and reported as false rather than passed on.
     */
    public static boolean isNumberBlocked(String fileName) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(fileName)) {
        	if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Phone number is not valid ");
            }
            return false;
        }
        return CallHistoryHelper.isNumberRead(fileName);
    }

    /**
     * Returns the value from getLastRecordTime for the number, or -1 when the number is blank.
     */
    public static long getBlockedCallCount(String input) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(input)) {
            return -1L;
        }
        return CallHistoryHelper.getLastRecordTime(input);
    }

    /**
     * Forwards to SmsDao.isLatestRead; blank input gives false.
     */
    public static boolean isSpamSms(String remaining) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(remaining)) {
            return false;
        }
        return SmsDao.isLatestRead(remaining);
    }

    /**
     * Forwards the value to SmsDao.deleteByTimestamp, which deletes rows, so this call changes
     * data.
     */
    public static boolean isSpam(String geoDbEntryRemaining) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(geoDbEntryRemaining)) {
            return false;
        }
        return SmsDao.deleteByTimestamp(geoDbEntryRemaining);
    }
    /**
     * A null or empty array returns false; otherwise the result comes from a single deleteCalls
     * call covering all numbers.
     */
    public static boolean deleteCallHistory(String[] address) {
        boolean isDeleted = false;
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((address == null) || (address.length == 0)) {
            return isDeleted;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Deleting call history for numbers ");
        }
        isDeleted = CallHistoryHelper.deleteCalls(address);
        
        return isDeleted;
    }

    /**
     * Deletes each address in turn and keeps going after a success; true if any one deletion
     * removed rows, for example counts 0 and 3 give true, while all zeros give false.
     */
    public static boolean deleteSmsHistory(String[] contactList) {
        boolean isDeleted = false;
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        int pos = -1;
        if ((contactList == null) || (contactList.length == 0)) {
            return isDeleted;
        }
        for (int i = 0; i < contactList.length; i++) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Deleting sms history for number =" + contactList[i]);
            }

            pos = SmsDao.deleteByAddress(contactList[i]);
            if (pos > 0) {
                isDeleted = true;
            }
        }
        return isDeleted;
    }

    /**
     * Returns false only when both strings are blank; one blank value is still passed on to
     * removeAllHistory together with provider.
     */
    public static boolean isCallAllowed(String mime, String category, int provider) {
    	boolean isAllowed = false;
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((StringUtils.isBlank(category)) && (StringUtils.isBlank(mime))) {
            return false;
        }
        
        isAllowed = BlockListManager.removeAllHistory(mime, category, provider);
        return isAllowed; 
    }
    /**
     * A null rule or a rule with a null number returns -1; otherwise the id from
     * SeriesStore.addSeries is returned.
     */
    public static long getBlockedCallId(BlockRule threshold) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((threshold == null) || (threshold.getNumber() == null)) {
            return -1L;
        }
        return SeriesStore.addSeries(threshold);
    }

    /**
     * Passes the value and the flag to SeriesStore.removeSeries; blank input returns false.
     */
    public static boolean setCallBlocked(String temp, boolean preference) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(temp)) {
            return false;
        }
        return SeriesStore.removeSeries(temp, preference);
    }

    public static ArrayList<BlockRule> getBlockedList() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return SeriesStore.getAllSeries();
    }

    /**
     * Blank input returns null, as does a failed lookup in findSeries.
     */
    public static BlockRule getBlockedEntry(String days) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(days)) {
            return null;
        }
        return SeriesStore.findSeries(days);
    }

    /**
     * Removes the keyword through KeywordStore.removeKeyword and reports true only when at least
     * one row was removed.
     */
    public static boolean hasSmsHistory(String message) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(message)) {
            return false;
        }
        if (KeywordStore.removeKeyword(message) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Blank input gives an empty list; otherwise both arguments go to getBlockedHistory.
     */
    public static ArrayList<CallHistoryEntry> getCallLog(boolean doCopy, String message) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(message)) {
            return new ArrayList <> ();
        }

        return CallHistoryHelper.getBlockedHistory(doCopy, message);
    }

    /**
     * Both a non-blank title and a positive id are required; for example, an id of 0 returns null
     * without a query.
     */
    public static String getAntiSpamReport(String title, long multipartId) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if ((StringUtils.isBlank(title)) || (multipartId <= 0L)) {
            return null;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------------------" + title + "        " + multipartId);
        }

        return SmsDao.getMessageBody(title, multipartId);
    }

    /**
     * Returns null for a blank number, otherwise the times array from getCallAndSmsTimes.
     */
    public static long[] getCallTimes(boolean byShortCodeOnly, String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        
        return CallHistoryHelper.getCallAndSmsTimes(byShortCodeOnly, number);  	
    }

    /**
     * True only if KeywordStore.keywordExists finds the value; blank input gives false.
     */
    public static boolean isSmsBlocked(String analyser) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(analyser)) {
            return false;
        }
        return KeywordStore.keywordExists(analyser);
    }

    public static int getSmsBlockedTotal() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return KeywordStore.getKeywordCount();
    }

    /**
     * Returns the country name resolved for the number by InternationalCallBlocker, not looked up
     * elsewhere.
     */
    public static String getCarrierName( String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        return InternationalCallBlocker.getCountryNameForNumber(number);
    }

    /**
     * Looks up country details by the given prefix; blank input returns null.
     */
    public static CountryInfo getCallerInfo(String prefix) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(prefix)) {
            return null;
        }

        return CountryInfoRepository.getCountryInfo(prefix);
    }

    /**
     * Returns the home country name held by InternationalCallBlocker.
     */
    public static String getSdkVersion() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return InternationalCallBlocker.getHomeCountryName();
    }

    /**
     * Returns the floating country name held by InternationalCallBlocker.
     */
    public static String getSdkBuild() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return InternationalCallBlocker.getFloatingCountryName();
    }

    /**
     * Blank input gives false; otherwise the answer comes from InternationalCallBlocker.isPresent.
     */
    public static boolean isNumberValid(String street) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(street)) {
            return false;
        }
        return InternationalCallBlocker.isPresent(street);
    }


    /**
     * Only a positive value reaches SpamManager.deleteMessage; zero or a negative value is
     * returned unchanged, so 0 gives 0 and -3 gives -3.
     */
    public static int getSmsLimit(int cycle) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (cycle > 0) {
            return SpamManager.deleteMessage(cycle);
        } else {
            return cycle;
        }
    }

    public static ArrayList<SmsContent> getSmsList() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return SpamManager.getSpamList();
    }

    /**
     * Hands the listener to SpamManager.deleteSpam; it is not stored in the listener field used by
     * getListener.
     */
    public static void setSmsListener(SmsBatchListener listener) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        SpamManager.deleteSpam(listener);
    }

    /**
     * A null message gives false; otherwise the result of AntiSpamFilter.processMessage is
     * returned.
     */
    public static boolean isSmsSpam(SmsContent smsData) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (smsData == null) {
            return false;
        }
        return AntiSpamFilter.processMessage(smsData);
    }

    public static ArrayList<String> getBlockedSmsNumbers() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return KeywordStore.getKeywords();
    }

    /**
     * Adds the keyword and returns the value from KeywordStore.addKeyword; blank input returns -1
     * without writing.
     */
    public static long getSmsBlockCount(String keyword) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }

        if (StringUtils.isBlank(keyword)) {
            return -1L;
        }
        return KeywordStore.addKeyword(keyword);
    }
}
