package com.bratavio.sdk.blocker.keyword;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;
import com.bratavio.sdk.blocker.BlockEntries.BlockedSms;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBlockListener;
import com.bratavio.sdk.callblock.database.BlockListManager;
import com.bratavio.sdk.callblock.database.SeriesStore;

import java.util.ArrayList;

public class AntiSpamFilter
{

    /**
     * Checks the message against the whitelist, the config, the blacklist, the series and the
     * keywords, and blocks it when one of them matches.
     * 
     * @return true if the message is blocked
     */
    public static boolean processMessage(Object object)
    {
        boolean bResult = false;
        // The object must be a BlockedSms, or the cast throws ClassCastException.
        BlockedSms msg = (BlockedSms) object;
        String sNumber = msg.getAddress();
        String sMessage = msg.getBody();
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "------------processMessage----------------" + sNumber + "  " + sMessage);
        }

        // after the whitelist, checks are done in the order of
        // 1. wap/Push SMS
        // 2. the Black listed contacts
        // 3. the block series
        // 4. the keywords

        BlacklistEntry entry = null;
        BlockRule srule = null;

        // A whitelisted sender skips every check, so the message is never blocked.
        entry = BlockListManager.findWhiteEntryByUids(new String[] { sNumber });
        if (entry != null)
        {
            // alternate num is whitelisted.
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "SMS_INCOMING Alternate ContactNot Blocked ");
            }
        }
        else
        {
            // when enabled in the config, wap/push messages are blocked.
            if (CallBlockerSdk.getConfig().blockEnabled)
            {

                if (msg.isWapPush())
                {
                    // block msg, reason 3.
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "block wap/push sms");
                    }
                    blockSms(msg, 3);
                    // Only this path marks the message undeliverable and returns at once. Other
                    // reasons just return true.
                    msg.setDeliverable(false);
                    return true;
                }
            }

            // blacklisted address with blocking enabled, reason 1.

            entry = BlockListManager.findBlockEntry(sNumber);
            // A blacklist entry that is not blocked falls through to the series and keyword
            // checks.
            if (entry != null && entry.isSmsBlocked())
            {
                blockSms(msg, 1);
                bResult = true;
            }
            else
            {
                // series in message, reason 4.
                srule = SeriesStore.findSeries(sNumber);
                // The series rule is looked up by sender address. Only the keyword check reads the
                // message body.
                if (srule != null && srule.isSmsBlocked())
                {
                    blockSms(msg, 4);
                    bResult = true;
                }
                else
                {
                    // key words in the message, reason 5.
                    if (KeywordStore.containsBlockedKeyword(sMessage))
                    {
                        blockSms(msg, 5);
                        bResult = true;
                    }
                }
            }
        }

        return bResult;
    }

    /**
     * Stores the blocked SMS and notifies the listener. The work is done on a new thread, so
     * the caller returns quickly.
     * 
     */
    private static void blockSms(final BlockedSms sms, final int reason)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 3, "In Anti Spam blockSMS(): reason=" + reason);
        }
        // Storage and notification run on a new thread, so processMessage returns before the row
        // is inserted.
        Thread block = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String dispName = ContactLookup.getContactName(CallBlockerSdk.getContext(), sms.getAddress());
                    if (dispName == null)
                    {
                        // dispName is only logged. insertSms does its own lookup and stores a null
                        // name as is.
                        dispName = sms.getAddress();
                    }
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 3, "Anti Spam blockSMS():dispaly Name=" + dispName);
                    }
                    // store the blocked sms and notify the listener.

                    Thread.yield();
                    // The listener is notified even when insertSms returns -1, because that
                    // failure is signalled by value and not by an exception.
                    SmsDao.insertSms(sms, reason);
                    SmsBlockListener callBack = CallBlockerSdk.getListener();
                    if (null != callBack)
                    {
                        callBack.notifyBlocked(sms.getDisplayAddress(), reason);
                    }
                }
                catch (Exception e)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logWithThrowable("CALL_BLOCKER_ANTI_SPAM", 5, "catch()", e);
                    }
                }
            }
        };
        block.start();
    }

    /**
     * Restores the sms logs.
     * 
     * @param sms
     *            SMS to be moved to the inbox
     * @return true if the SMS was restored
     */
    public static boolean restoreSms(SmsContent sms)
    {
        boolean bStatus = false;

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "restoreSMSLogs enters ");
        }
        // A null SMS returns false without touching the inbox.
        if (null != sms)
        {
            // adds the sms content to Inbox.
            ArrayList<SmsContent> lstBlocked = new ArrayList<SmsContent>();
            lstBlocked.add(sms);
            try
            {
                SmsProvider.insertSms(CallBlockerSdk.getContext(), lstBlocked);
                // True only if the provider insert returns without throwing.
                bStatus = true;
            }
            catch (Exception ex)
            {
                bStatus = false;
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("CALL_BLOCKER_ANTI_SPAM", 1, "Error while moving sms to inbox ", ex);
                }
            }
            finally
            {
                lstBlocked.clear();
            }
        }
        return bStatus;
    }

}
