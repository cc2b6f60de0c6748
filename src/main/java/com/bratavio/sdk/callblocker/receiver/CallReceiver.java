/*
 * Listens for phone-state, outgoing-call and date-change broadcasts, and handles each one on a new
 * thread. On the first RINGING broadcast of a call, when the current user is the admin user, the
 * incoming number is checked against the white list, black list, series rules and international
 * check. A match ends the call, then the blocked call is recorded and the listener is notified.
 * Static fields carry call state across broadcasts: lastCallState drops repeats of the same state,
 * and the RINGING, OFFHOOK and IDLE sequence sets the answered, in-progress and duration values.
 * On IDLE after an unanswered incoming call that was not blocked, the listener may hear of an
 * international number or, after a throttled and delayed look at the newest call log entry, of a
 * rejected number that no rule covers.
 */
package com.bratavio.sdk.callblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBlockListener;
import com.bratavio.sdk.callblock.database.BlockListManager;
import com.bratavio.sdk.callblock.database.CallHistoryHelper;
import com.bratavio.sdk.callblock.database.InternationalCallBlocker;
import com.bratavio.sdk.callblock.database.SeriesStore;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;
import com.bratavio.sdk.blocker.BlockEntries.CallLogEntry;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;

public class CallReceiver
  extends BroadcastReceiver
{
  /**
   * Compared with the action string through equals, so the extended phone-state action is handled
   * exactly like PHONE_STATE.
   */
  private static final Object phoneStateExtAction = "android.intent.action.PHONE_STATE_EXT";
  /**
   * Number of the current call, taken from the RINGING or NEW_OUTGOING_CALL extras; it is
   * "Unknown" when the extra is absent, which is not blank and so still goes through the list
   * lookups.
   */
  private static String phoneNumber;
  /**
   * True from the first RINGING until IDLE resets it; it separates incoming calls from outgoing
   * ones in the OFFHOOK and IDLE branches.
   */
  private static boolean callInProgress;
  /**
   * Set on OFFHOOK during an incoming call, so that IDLE can tell an answered call from one that
   * was rejected or missed.
   */
  private static boolean answeredCall = false;
  // Duration of the last incoming call in seconds; 100 for outgoing calls.
  public static int callDuration = 100;
  /**
   * Time of the RINGING broadcast in milliseconds, reset to 0 on IDLE so that no duration is
   * computed without a start.
   */
  private static long callStartTime;
  /**
   * Set on the first OFFHOOK of an incoming call and cleared on IDLE; if it is still set when a
   * new RINGING arrives, as with a waiting call, callDuration is reset to 0.
   */
  private static boolean offHookSeen = false;
  /**
   * Result of checkAndBlock for the ringing call; it keeps the IDLE branch from reporting a call
   * this SDK handled itself.
   */
  private static boolean numberBlocked = false;
  /**
   * Each state branch runs only when the new state differs from this one, so duplicate broadcasts,
   * such as PHONE_STATE and the extended action for one change, are handled once; the empty start
   * lets the first state through.
   */
  private static String lastCallState = "";
  /**
   * Instance fields, unlike the others, so the rejection-check throttle spans only calls seen by
   * the same receiver object.
   */
  private long lastRejectCheckTime = 0L,lastRejectTime = 0L;
  
  // Returns true when the number is whitelisted or the call was blocked.
  private static boolean checkAndBlock(String phoneNumber)
  {
    // Checks stop at the first match, in this order: blank number, white list, black list, series,
    // then international when blockKeywords is set. The white list comes first, so a whitelisted
    // number is not ended here even if it also has a black list entry. The code passed to
    // blockCall records the matching rule: 1 for black list, 4 for series, 2 for international.
    boolean numberBlocked = false;
    if (StringUtils.isBlank(phoneNumber))
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Phone number is empty.");
      }
      // A blank number matches no rule and the phone keeps ringing.
      numberBlocked = false;
    }
    else if (BlockListManager.findWhiteEntryByUids(new String[] { phoneNumber }) != null)
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Entry found in white list.");
      }
      // True here does not mean the call was ended; it only keeps the IDLE branch from treating
      // this call as unanswered and not blocked.
      numberBlocked = true;
    }
    else
    {
      BlacklistEntry blackListEntry = BlockListManager.findBlockEntry(phoneNumber);
      // An entry that exists but has call blocking off falls through to the series and
      // international checks.
      if ((blackListEntry != null) && (blackListEntry.isCallBlocked()))
      {
        if (LogHelper.enabled) {
          LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Entry found in black list.");
        }
        blockCall(phoneNumber, 1);
        numberBlocked = true;
      }
      else
      {
        BlockRule series = SeriesStore.findSeries(phoneNumber);
        if ((series != null) && (series.isCallBlocked()))
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Entry found in series");
          }
          blockCall(phoneNumber, 4);
          numberBlocked = true;
        }
        else if ((CallBlockerSdk.getConfig().blockKeywords) && (InternationalCallBlocker.isPresent(phoneNumber)))
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Entry found in international");
          }
          blockCall(phoneNumber, 2);
          numberBlocked = true;
        }
        else if (LogHelper.enabled)
        {
          LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Finished checking.");
        }
      }
    }
    return numberBlocked;
  }
  
   private static void blockCall(String phoneNumber, int seriesStateBlocked)
  {
    // Only a successful endCall leads to the call being recorded and reported. If endCall returns
    // false or throws, a headset button press is simulated instead and nothing is recorded or
    // notified, although checkAndBlock still returns true.
    boolean processed = false;
    try
    {
      processed = CallManager.endCall(CallBlockerSdk.getContext());
    }
    catch (Exception e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Exception while blocking call", e);
      }
      processed = false;
    }
    if (processed)
    {
      removeBlockedCallLog(phoneNumber, seriesStateBlocked);
    }
    else
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Failed to block call.");
      }
      try
      {
         // A failure here is only logged, so the call may keep ringing.
         CallManager.simulateHeadsetButtonPress(CallBlockerSdk.getContext());
      }
      catch (Exception e)
      {
        if (LogHelper.enabled) {
          LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Exception while hanging up call", e);
        }
      }
    }
  }
  
   private static void removeBlockedCallLog(String phoneNumber, int seriesStateBlocked)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Remove blocked call log from system= " + phoneNumber + " :" + seriesStateBlocked);
    }
    // Blank numbers skip every step. Steps run in order: watch the number with CallLogCleaner,
    // look up the contact name, insert a history record with the current time and rule code, then
    // notify onAddressEvent. An exception at any step is only logged and skips the steps after it.
    if (!StringUtils.isBlank(phoneNumber)) {
      try
      {
        CallLogCleaner.watch(phoneNumber);
        String contactName = ContactLookup.getContactName(CallBlockerSdk.getContext(), phoneNumber);
        String displayName;
        // displayName is used only in log lines; the history record stores the raw contactName,
        // which may be blank.
        if (StringUtils.isBlank(contactName)) {
          displayName = phoneNumber;
        } else {
          displayName = contactName;
        }
        if (LogHelper.enabled) {
          LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Adding call block event=" + displayName + ":" + phoneNumber + ":" + contactName + ":" + seriesStateBlocked);
        }
        CallHistoryHelper.insertRecord(phoneNumber, contactName, System.currentTimeMillis(), seriesStateBlocked);
        SmsBlockListener listener = CallBlockerSdk.getListener();
        if (listener != null)
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Notify call block event=" + displayName);
          }
          listener.onAddressEvent(phoneNumber, seriesStateBlocked);
        }
        else if (LogHelper.enabled)
        {
          LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Failed to notify call block event=" + displayName);
        }
      }
      catch (Exception e)
      {
        if (LogHelper.enabled) {
          LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Exception while removing call log", e);
        }
      }
    }
  }
  
  @Override
  public void onReceive(Context context, final Intent intent)
  {
    // An uninitialized SDK makes the receiver unregister itself instead of handling the broadcast;
    // unregisterReceiver throws IllegalArgumentException when this receiver was not registered
    // through that context.
    if (!CallBlockerSdk.isInitialized())
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call Block Sdk not initialized yet");
      }
      if (context != null) {
        context.unregisterReceiver(this);
      }
    }
    else
    {
      // onReceive returns at once and all work runs on the IncomingCallReceiver thread, so list
      // lookups and ending a call happen off the main thread. Threads for successive broadcasts
      // may overlap and they share the static state.
      Thread thread = new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          String action = intent.getAction();
          if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Receiving call: " + action);
          }
          if ((action.equals("android.intent.action.PHONE_STATE")) || (action.equals(CallReceiver.phoneStateExtAction)))
          {
            String stateStr = intent.getStringExtra("state");
            if (LogHelper.enabled) {
              LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Receiving call state: " + stateStr);
            }
            // Only the first RINGING of a call starts tracking and runs the block check.
            if ((stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) && (!CallReceiver.lastCallState.equals(TelephonyManager.EXTRA_STATE_RINGING)))
            {
              CallReceiver.lastCallState = TelephonyManager.EXTRA_STATE_RINGING;
              CallReceiver.callInProgress = true;
              if (CallReceiver.offHookSeen) {
                CallReceiver.callDuration = 0;
              }
              CallReceiver.callStartTime = System.currentTimeMillis();
              // Incoming numbers are trimmed before the lookups; outgoing numbers are not.
              CallReceiver.phoneNumber = intent.getStringExtra("incoming_number");
              if (CallReceiver.phoneNumber == null) {
                CallReceiver.phoneNumber = "Unknown";
              } else {
                CallReceiver.phoneNumber = CallReceiver.phoneNumber.trim();
              }
              // When the current user is not the admin user, no check runs and numberBlocked keeps
              // its value, false after the last IDLE reset, so IDLE may still report the call.
              if (DeviceInfo.isCurrentUserAdmin(CallBlockerSdk.getContext()))
              {
                if (LogHelper.enabled) {
                   LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Verify incoming call");
                }
                CallReceiver.answeredCall = false;
                CallReceiver.numberBlocked = CallReceiver.checkAndBlock(CallReceiver.phoneNumber);
              }
              else if (LogHelper.enabled)
              {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Device is not in admin profile");
              }
            }
            else if ((stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) && (!CallReceiver.lastCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)))
            {
              CallReceiver.lastCallState = TelephonyManager.EXTRA_STATE_OFFHOOK;
              // During an incoming call, OFFHOOK means it was answered. Otherwise the call is
              // outgoing: callDuration becomes 100 and callInProgress stays false, so IDLE
              // computes no duration and skips the unanswered-call handling.
              if (CallReceiver.callInProgress)
              {
                if (!CallReceiver.offHookSeen) {
                  CallReceiver.offHookSeen = true;
                }
                CallReceiver.answeredCall = true;
              }
              else
              {
                CallReceiver.callInProgress = false;
                CallReceiver.callDuration = 100;
              }
              if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Mobile off hook:" + CallReceiver.answeredCall + ":" + CallReceiver.callInProgress + ":" + CallReceiver.offHookSeen + ":" + CallReceiver.numberBlocked);
              }
            }
            else if ((stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) && (!CallReceiver.lastCallState.equals(TelephonyManager.EXTRA_STATE_IDLE)))
            {
              CallReceiver.lastCallState = TelephonyManager.EXTRA_STATE_IDLE;
              CallReceiver.offHookSeen = false;
              if ((CallReceiver.callInProgress) && (0L != CallReceiver.callStartTime)) {
                // Duration counts from RINGING, so ringing time is included; for example, a ring
                // at 10000 ms and IDLE at 55000 ms gives 45000 / 1000 = 45 seconds.
                CallReceiver.callDuration = ((int)(System.currentTimeMillis() - CallReceiver.callStartTime) / 1000);
              }
              CallReceiver.callStartTime = 0L;
              if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Mobile Idle hook:" + CallReceiver.answeredCall + ":" + CallReceiver.callInProgress + "::" + CallReceiver.numberBlocked);
              }
              // Unanswered incoming call that was not blocked
              if ((!CallReceiver.answeredCall) && (CallReceiver.callInProgress) && (!CallReceiver.numberBlocked) && (!StringUtils.isBlank(CallReceiver.phoneNumber)))
              {
                // With blockKeywords off and an international number, onAddressRemoved is called
                // at once; otherwise, if blockLogging is set, a throttled rejection check may
                // start.
                if ((!CallBlockerSdk.getConfig().blockKeywords) && (InternationalCallBlocker.isPresent(CallReceiver.phoneNumber)))
                {
                  SmsBlockListener listener = CallBlockerSdk.getListener();
                  if (listener != null)
                  {
                    if (LogHelper.enabled) {
                      LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "Notify international reason");
                    }
                    listener.onAddressRemoved(CallReceiver.phoneNumber);
                  }
                  else if (LogHelper.enabled)
                  {
                    LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "No international reason.");
                  }
                }
                else if (CallBlockerSdk.getConfig().blockLogging)
                {
                  CallReceiver.this.lastRejectCheckTime = System.currentTimeMillis();
                  if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Checking rejection logic: " + CallReceiver.this.lastRejectCheckTime + ":" + CallReceiver.this.lastRejectTime + ":10000");
                  }
                  // A check runs only when more than 10000 ms have passed since the last check
                  // that ran; for example, attempts at 0 and 5000 ms run once, since 5000 is not
                  // above 10000, while a third at 12000 ms runs. The first attempt always runs,
                  // because lastRejectTime starts at 0.
                  if (CallReceiver.this.lastRejectCheckTime - CallReceiver.this.lastRejectTime > 10000L)
                  {
                    CallReceiver.this.lastRejectTime = CallReceiver.this.lastRejectCheckTime;
                    Thread thread = new Thread(new Runnable()
                    {
                      @Override
                      public void run()
                      {
                        boolean checkPassed = false;
                        try
                        {
                          // Give the system time to write the call log entry
                          Thread.sleep(1000L);
                        }
                        catch (InterruptedException ignored) {}
                        // The newest call log entry must match the tracked number after both go
                        // through normalizeNumbers and a case-insensitive compare; a missing
                        // entry, a blank number or a mismatch ends the check without notifying
                        // anyone.
                        CallLogEntry rec = CallHistoryHelper.getLatestCallLogEntry();
                        checkPassed = (rec != null) && (!StringUtils.isBlank(rec.getNumber()));
                        if (checkPassed)
                        {
                          String[] output = CountryInfoRepository.normalizeNumbers(new String[] { CallReceiver.phoneNumber, rec.getNumber() });
                          if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Checking :" + output[0] + ":" + output[1]);
                          }
                          checkPassed = output[0].equalsIgnoreCase(output[1]);
                        }
                        if (!checkPassed)
                        {
                          if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Checking - No Rejection:");
                          }
                        }
                        else
                        {
                          // Filters run in order: saved contact, international, blocked series,
                          // then a black list entry; a match at any of them skips the
                          // notification, so only a number none of them covers reaches onAddress.
                          boolean skipReason = ContactLookup.hasContact(CallBlockerSdk.getContext(), rec.getNumber());
                          if (skipReason)
                          {
                            if (LogHelper.enabled) {
                              LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Skip rejection: Contact Number ");
                            }
                          }
                          else
                          {
                            boolean internationalCall = InternationalCallBlocker.isPresent(rec.getNumber());
                            if (internationalCall)
                            {
                              if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Skip rejection: International Number ");
                              }
                            }
                            else
                            {
                              BlockRule series = SeriesStore.findSeries(rec.getNumber());
                              boolean seriesBlockRule = (series != null) && (series.isCallBlocked());
                              if (seriesBlockRule)
                              {
                                if (LogHelper.enabled) {
                                  LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Skip rejection: Series Number ");
                                }
                              }
                              else
                              {
                                boolean explicitBlockRule = false;
                                boolean partialMatchRule = false;
                                 BlacklistEntry entry = BlockListManager.findBlockEntry(rec.getNumber());
                                if (entry != null)
                                {
                                  explicitBlockRule = entry.isCallBlocked();
                                  // An entry with only SMS blocking on still counts, and it also
                                  // skips the notification.
                                  partialMatchRule = entry.isSmsBlocked();
                                }
                                if (LogHelper.enabled) {
                                  LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Check rejection: " + explicitBlockRule + ":" + seriesBlockRule + ":" + skipReason + ":" + internationalCall + ":" + partialMatchRule);
                                }
                                if ((explicitBlockRule) || (partialMatchRule))
                                {
                                  if (LogHelper.enabled) {
                                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Skip rejection: Black listed Number ");
                                  }
                                }
                                else
                                {
                                  SmsBlockListener listener2 = CallBlockerSdk.getListener();
                                  if (listener2 != null)
                                  {
                                    if (LogHelper.enabled) {
                                      LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Notify rejection:" + rec.getNumber());
                                    }
                                    listener2.onAddress(rec.getNumber());
                                  }
                                  else if (LogHelper.enabled)
                                  {
                                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No Rejection caller");
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }, "CallRejectionCheck");
                     thread.start();
                  }
                }
              }
              // Reset after every IDLE, whatever branch ran, so the next call starts clean;
              // phoneNumber and lastCallState keep their values.
              CallReceiver.answeredCall = false;
              CallReceiver.callInProgress = false;
              CallReceiver.numberBlocked = false;
            }
            // Logged after every phone-state broadcast, including those that did act.
            if (LogHelper.enabled) {
              LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No action from Call Block SDK.");
            }
          }
          else if (action.equals("android.intent.action.NEW_OUTGOING_CALL"))
          {
            CallReceiver.phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            // Setting the state to the action string makes the next RINGING, OFFHOOK or IDLE
            // differ from it, so none of them is dropped as a duplicate.
            CallReceiver.lastCallState = "android.intent.action.NEW_OUTGOING_CALL";
            if (CallReceiver.phoneNumber == null) {
              CallReceiver.phoneNumber = "Unknown";
            }
            if (LogHelper.enabled) {
              LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Outgoing call inside SDK.");
            }
          }
          else if ((action.equals("android.intent.action.DATE_CHANGED")) && (CallBlockerSdk.getConfig().blockKeywords))
          {
            if (LogHelper.enabled) {
              LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Check country changes for device");
            }
            InternationalCallBlocker.updateCountryIfChanged();
          }
        }
      }, "IncomingCallReceiver");
      thread.start();
    }
  }
}
