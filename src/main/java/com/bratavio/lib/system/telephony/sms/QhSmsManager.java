/*
 * Sends one text message as SMS parts and blocks the calling worker thread until the radio reports
 * back on those parts. sendMessage checks the record, takes a telephony lock and splits the body
 * with whichever SMS manager class the device offers. It builds one sent and one delivered
 * PendingIntent per part, tagged with a per-send id, then waits on a shared monitor. The two
 * nested receivers route the broadcasts into handleSentResult and handleDeliveredResult, which
 * write per-part codes and notify the sender. Two Runnables end the wait by interrupting the
 * sender or by writing a final code, and all shared send state is guarded by one lock object.
 */
package com.bratavio.lib.system.telephony.sms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.MSimSmsManager;
import android.telephony.MultiSimSmsManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.gemini.GeminiSmsManager;

import com.bratavio.lib.background.DefaultBackgroundHandler;
import com.bratavio.lib.background.ReentrantThreadLock;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberChecks;
import com.bratavio.lib.system.telephony.TelephonyInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/** Handles sending and acknowledgment of SMS messages (single and multipart). */
public class QhSmsManager
{
    /**
     * Lazily created singleton, so the receivers reach the same lock and send state as the thread
     * blocked in sendMessage.
     */
    private static QhSmsManager instance = null;

    /**
     * Acquired before any part is sent and released after the wait; if lock() returns false,
     * sendMessage gives up with status 0.
     */
    private final ReentrantThreadLock telephonyCapabilities
            = new ReentrantThreadLock();

    /**
     * Holds the application context supplied by getInstance; it is used for PendingIntents,
     * receiver targets and TelephonyInfo lookups.
     */
    private Context context = null;

    /**
     * Monitor for the send state below; the sending thread waits on it, and the sent, delivered
     * and timeout paths notify it.
     */
    private final Object lock = new Object();
    /**
     * Random id for the send in progress, or null when idle; callbacks whose URI carries another
     * id are ignored.
     */
    private String messageId = null;
    /**
     * One result code per message part, indexed by part number; it is only allocated while a
     * multipart send is active.
     */
    private int[] statuses = null;
    /**
     * Index of the part whose code was written last; the waiting loop reads statuses at this index
     * after each wake-up.
     */
    private int statusIndex = 0;
    /**
     * Thread blocked in sendMessage, kept so interruptSending and the network timeout can break
     * its wait.
     */
    private Thread sendingThread = null;
    /**
     * True after a sent callback produced code 8 and before a delivery callback or the 10 second
     * delivery timeout settles that part.
     */
    private boolean waitingForDelivery = false;

    private QhSmsManager(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the instance of {@link QhSmsManager}.
     * 
     * @param context
     *            the application context
     */
    public static QhSmsManager getInstance(Context context)
    {
        // The first call fixes the application context; later calls return the same object and
        // ignore their argument.
        if (instance == null)
        {
            instance = new QhSmsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Interrupts an ongoing send operation. */
    public void interruptSending()
    {
        // Interrupting the sender makes its lock.wait() throw InterruptedException, so the record
        // ends with 0 if the first wait was interrupted, otherwise 3. Nothing happens when no send
        // is active.
        synchronized (lock)
        {
            if (sendingThread != null)
            {
                sendingThread.interrupt();
            }
        }
    }

    /**
     * Sends a record via SMS providing a flag for telephony status.
     * 
     * @param record
     *            the record to be sent
     * @return the resulting send status
     */
    public int sendMessage(SmsRecord record)
    {
        // Passes 0L, which selects the long overload, so no network timeout is posted; the sender
        // waits until callbacks or interruptSending end the wait.
        return sendMessage(record, 0L);
    }

    /**
     * Sends a record via SMS providing a flag for telephony status.
     * 
     * @param record
     *            the record to be sent
     * @param simId
     *            the SIM ID to be used for sending SMS message
     * @return the resulting send status
     */
    public int sendMessage(SmsRecord record, int simId)
    {
        // Overload resolution matters here: an int second argument lands in this simId overload,
        // not the timeout one, so a caller who wants a timeout must pass a long.
        return sendMessage(record, 0, simId);
    }

    /**
     * Sends a record via SMS providing a flag for telephony status.
     * 
     * @param record
     *            the record to be sent
     * @param networkTimeout
     *            the timeout value for sending
     * @return the resulting send status
     */
    public int sendMessage(SmsRecord record, long networkTimeout)
    {
        // Sends on TelephonyInfo.slotZero with the given timeout in milliseconds, which is what
        // postDelayed expects.
        return sendMessage(record, networkTimeout, TelephonyInfo.slotZero);
    }
    /**
     * Sends a record via SMS providing a flag for telephony status.
     * 
     * @param record
     *            the record to be sent
     * @param networkTimeout
     *            the timeout value for sending
     * @param simId
     *            the SIM ID to be used for sending SMS message
     * @return the resulting send status
     */
    public int sendMessage(SmsRecord record, long networkTimeout, int simId)
    {
        // The method blocks in lock.wait() until callbacks arrive, so it is refused on the main
        // looper's thread, which also delivers those broadcasts.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread()))
        {
            throw new UnsupportedOperationException("Cannot send message from main thread");
        }
        int sendStatus = 0;

        String address = record.getAddress();
        String body = record.getBody();

        // Validating the phone number before sending the message.
        if (address == null || !PhoneNumberUtils.isGlobalPhoneNumber(address))
        {
            // Null or non-global addresses end here with 5, stored on the record and returned,
            // before any lock or radio work.
            sendStatus = 5;
            record.setStatus(sendStatus);
        }
        else if (body == null || body.length() == 0)
        {
            // An empty or null body yields 6 without touching the telephony lock.
            sendStatus = 6;
            record.setStatus(sendStatus);
        }
        else
        {
            // The record shows 1 while the telephony lock is being acquired, then 2 once it is
            // held and sending starts.
            record.setStatus(1);
            if (!telephonyCapabilities.lock())
            {
                record.setStatus(0);
                return 0;
            }
            record.setStatus(2);
            SmsManager smsManager;

            // get the right number of segments for all cases
            boolean isMSimSmsManager = false;
            boolean isGeminiSmsManager = false;
            ArrayList<String> messages = null;
            // For dual-SIM preference the body is split by the first vendor manager that loads:
            // MSimSmsManager, then GeminiSmsManager, then the platform SmsManager. The flags set
            // here choose the pre-Lollipop send path later.
            if (TelephonyInfo.getInstance(context).isDualSimPref())
            {
                // Both Exception and Error are caught because referring to a class absent from the
                // device throws linkage errors such as NoClassDefFoundError, which are not
                // Exceptions.
                try
                {
                    Class.forName("android.telephony.MSimSmsManager");
                    MSimSmsManager mSmsMgr = MSimSmsManager.getDefault();
                    messages = mSmsMgr.divideMessage(body);
                    isMSimSmsManager = true;
                }
                catch (Exception cnfe)
                {
                    // MSimSmsManager is not available
                    try
                    {
                        Class.forName("android.telephony.gemini.GeminiSmsManager");
                        messages = GeminiSmsManager.divideMessage(body);
                        isGeminiSmsManager = true;
                    }
                    catch (Exception cnfe2)
                    {
                        // GeminiSmsManager is not available
                        smsManager = SmsManager.getDefault();
                        messages = smsManager.divideMessage(body);
                    }
                    catch (Error err)
                    {
                        // GeminiSmsManager is not available
                        smsManager = SmsManager.getDefault();
                        messages = smsManager.divideMessage(body);
                    }

                }
                catch (Error err)
                {
                    // MSimSmsManager is not available
                    try
                    {
                        // The same Gemini probe as above, taken when the MSim probe failed with an
                        // Error instead of an Exception.
                        Class.forName("android.telephony.gemini.GeminiSmsManager");
                        messages = GeminiSmsManager.divideMessage(body);
                        isGeminiSmsManager = true;
                    }
                    catch (Exception cnfe2)
                    {
                        // GeminiSmsManager is not available
                        smsManager = SmsManager.getDefault();
                        messages = smsManager.divideMessage(body);
                    }
                    catch (Error err2)
                    {
                        // GeminiSmsManager is not available
                        smsManager = SmsManager.getDefault();
                        messages = smsManager.divideMessage(body);
                    }

                }
            }
            else
            {
                // Devices without dual-SIM preference always split with the default SmsManager.
                smsManager = SmsManager.getDefault();
                messages = smsManager.divideMessage(body);
            }

            // Parts exist only for a non-empty split; n is the part count used for the intent
            // lists, the statuses array and the wait loop.
            if (null != messages && messages.size() > 0)
            {
                int n = messages.size();

                // intent to receive notifications from the SMS sent and delivered broadcasts
                ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>(n);
                ArrayList<PendingIntent> deliveredPendingIntents 
                        = new ArrayList<PendingIntent>(n);
                // The new id, the statuses array and the sender thread are published together
                // under the lock, so callbacks never see a new id paired with an old array.
                synchronized (lock)
                {
                    sendingThread = Thread.currentThread();
                    statuses = new int[n];
                    messageId = UUID.randomUUID().toString();
                }
                // For a three-part message this builds three sent intents for indexes 0, 1 and 2;
                // each carries the send id and its part index.
                for (int i = 0; i < n; i++)
                {
                    Intent sentIntent = new Intent(context, SmsSentReceiver.class);
                    // The id goes in the scheme-specific part and the index in the fragment, which
                    // is where the handlers read them back. Because each URI differs, the
                    // PendingIntents stay distinct even though they all use request code 0.
                    sentIntent.setData(Uri.fromParts("", messageId, Integer.toString(i)));
                    sentPendingIntents.add(PendingIntent.getBroadcast(context, 0, sentIntent, 0));
                }
                for (int i = 0; i < n; i++)
                {
                    // Delivered intents use the same id and index scheme but target
                    // SmsDeliveredReceiver.
                    Intent deliveredIntent = new Intent(context, SmsDeliveredReceiver.class);
                    deliveredIntent.setData(Uri.fromParts("", messageId,
                            Integer.toString(i)));
                    deliveredPendingIntents.add(PendingIntent.getBroadcast(
                            context, 0, deliveredIntent, 0));
                }
                // The lock is held through the whole send, so a callback that arrives early blocks
                // until lock.wait() releases the monitor and cannot update the state before the
                // sender is waiting.
                synchronized (lock)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("SMS",
                                1, "Time out for send  : " + networkTimeout);
                    }
                    // The timeout is posted before sending, so a radio call that never reports
                    // still ends the wait through interruptSending.
                    if (networkTimeout > 0)
                    {
                        DefaultBackgroundHandler.getInstance().postDelayed(timeoutRunnable,
                                networkTimeout);
                    }
                    try
                    {
                        // send the messages
                        if (TelephonyInfo.getInstance(context).isDualSimPref())
                        {
                            // On Lollipop and later the subscription-based path is tried first; if
                            // it returns false, the default SmsManager sends on whichever SIM it
                            // uses.
                            if (NumberChecks.isLollipop())
                            {
                                boolean isSmsSent = sendViaSubscription(context, address, 
                                        messages, sentPendingIntents, deliveredPendingIntents,
                                        simId);
                                if (LogHelper.enabled)
                                {
                                    LogHelper.logMessage("SMS", 1,
                                            "send :: Lollipop send success : " + isSmsSent);
                                }
                                // sendViaSubscription returns false when SubscriptionManager gives
                                // no ids or a reflection step fails with one of its caught
                                // exceptions.
                                if (!isSmsSent)
                                {
                                    smsManager = SmsManager.getDefault();
                                    smsManager.sendMultipartTextMessage(address, null, messages,
                                            sentPendingIntents, deliveredPendingIntents);
                                }
                            }
                            else
                            {
                                // Pre-Lollipop order: MSim or Gemini if they loaded during the
                                // split, then the two reflective helpers, each of which returns
                                // true only after its invoke succeeds.
                                if (isMSimSmsManager)
                                {
                                    sendViaMultiSim(context, address, messages,
                                            sentPendingIntents, deliveredPendingIntents, simId);
                                }
                                else if (isGeminiSmsManager)
                                {
                                    sendViaGemini(context, address, messages, sentPendingIntents,
                                            deliveredPendingIntents, simId);
                                }
                                else if (tryMultiSimSmsManager(context, address, messages,
                                        sentPendingIntents, deliveredPendingIntents, simId))
                                {
                                    // Alternative for getting multi sim manager
                                }
                                else if (tryAlternative(context, address, messages,
                                        sentPendingIntents, deliveredPendingIntents, simId))
                                {
                                }
                                else
                                {
                                    // Reached only when neither reflective helper reported a send.
                                    smsManager = SmsManager.getDefault();
                                    smsManager.sendMultipartTextMessage(address, null, messages,
                                            sentPendingIntents, deliveredPendingIntents);
                                }
                            }
                        }
                        else
                        {
                            if (LogHelper.enabled)
                            {
                                LogHelper.logMessage("SMS", 1,
                                        "Single Sim device, send using default");
                            }
                            smsManager = SmsManager.getDefault();
                            // Single-SIM devices send all parts through the default manager in one
                            // multipart call.
                            smsManager.sendMultipartTextMessage(address, null, messages,
                                    sentPendingIntents, deliveredPendingIntents);
                        }

                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("SMS",
                                    1, "Msgs sent :: waiting for processing");
                        }

                        // wait for the messages to be sent or the timeout to occur
                        int i = 0;
                        // Each wake-up handles one result. An OK code (4) on a part other than the
                        // last continues to the next wait, while any other code, or OK on the last
                        // part, is stored on the record and breaks. Example with n = 3: OK for
                        // parts 0 and 1 continue, and OK for part 2 sets 4 and breaks.
                        for (; i < n; i++)
                        {
                            try
                            {
                                // Releases the lock so the handlers and the delivery timeout can
                                // run and notify; the network timeout ends it with an interrupt
                                // instead.
                                lock.wait();
                                // Only the part named by statusIndex is read, the one the
                                // notifying callback wrote last.
                                if (statuses[statusIndex] != 4)
                                {
                                    record.setStatus(statuses[statusIndex]);
                                }
                                else
                                {
                                    // Intermediate OKs are not copied to the record, so it keeps 2
                                    // until a failure or the last part settles.
                                    if (statusIndex != n - 1)
                                    {
                                        continue;
                                    }
                                    record.setStatus(statuses[statusIndex]);
                                }
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupt during the first wait gives 0; an interrupt after
                                // at least one part reported gives 3.
                                if (i == 0)
                                {
                                    record.setStatus(0);
                                }
                                else
                                {
                                    record.setStatus(3);
                                }
                            }
                            // Any path that did not continue ends the loop, so only one non-OK
                            // result is ever recorded.
                            break;
                        }

                        // The status is still 2 only if the loop ran all n waits without storing a
                        // code, and then it becomes 4. Any stored code leads to canceling every
                        // part's sent and delivered PendingIntents.
                        if (record.getStatus() == 2)
                        {
                            record.setStatus(4);
                        }
                        else
                        {
                            // cancel sent pending intents
                            for (int j = 0; j < n; j++)
                            {
                                sentPendingIntents.get(j).cancel();
                                deliveredPendingIntents.get(j).cancel();
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        // Any Exception or Error from the send calls or the wait marks the record
                        // 8 and falls through to the shared cleanup.
                        record.setStatus(8);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logWithThrowable("SMS", 5,
                                    "Send Message error : " + e.getMessage(), e);
                        }
                    }
                    catch (final Error e)
                    {
                        record.setStatus(8);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logWithThrowable("SMS", 5,
                                    "Send Message error : " + e.getMessage(), e);
                        }
                    }
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("SMS",
                                1, "_bWaitingForDelivery :: " + waitingForDelivery);
                    }

                    // stop waiting for the delivery status
                    if (waitingForDelivery)
                    {
                        // Clearing the flag and removing the delivery timeout keeps that runnable
                        // from writing into statuses after they are reset below.
                        waitingForDelivery = false;
                        DefaultBackgroundHandler.getInstance()
                                .removeCallbacks(deliveryTimeoutRunnable);
                    }

                    // cleanup all handles and posted runnables
                    sendingThread = null;
                    // Clearing the id makes late broadcasts for this send fail the id check in
                    // both handlers.
                    statuses = null;
                    messageId = null;

                    // Removes the pending network timeout so it cannot interrupt a later send on
                    // this thread.
                    if (networkTimeout > 0)
                    {
                        DefaultBackgroundHandler.getInstance().removeCallbacks(timeoutRunnable);
                    }
                }

                // return the status
                sendStatus = record.getStatus();

                // release the telephony lock
                telephonyCapabilities.unlock();

                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS",
                            1, "send message success : " + record.getStatus());
                }
            }
            else
            {
                sendStatus = 6;
            }
        }
        // return the status
        return sendStatus;

    }

    /**
     * Posted with the network timeout; when it fires, interruptSending breaks the sender's wait.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1, "Aborting since timed out");
            }
            interruptSending();
        }
    };

    /**
     * Posted for 10 seconds when a part's sent result is 8. If still waiting, it writes 9 into the
     * last part's slot, points statusIndex there and notifies, so the sender records 9 and stops.
     */
    private Runnable deliveryTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                if (waitingForDelivery)
                {
                    waitingForDelivery = false;
                    // The last slot is used whichever part actually failed, so the waiting loop
                    // treats the result as final.
                    statuses[statuses.length - 1] = 9;
                    statusIndex = statuses.length - 1;
                    lock.notify();
                }
            }
        }
    };

    /**
     * Handles SMS sent callbacks (either normally or no service etc). A failed part waits for the
     * delivery callback or a 10 second timeout; any other result notifies the sending thread.
     * 
     * @param data
     *            the SMS identifier {@link Uri}
     * @param resultCode
     *            the resultCode passed in callback
     * @param errorCode
     *            the errorCode passed in callback
     */
    public void handleSentResult(Uri data, int resultCode, int errorCode)
    {
        // Called by SmsSentReceiver. The URI's id must match the active send, and the fragment
        // must parse as a part index in range; then the mapped code is stored. A code other than 8
        // wakes the sender right away, while 8 waits for a delivery report.
        synchronized (lock)
        {
            // sanity check and ensure that messageId is valid and matches
            if (messageId == null || !data.getSchemeSpecificPart().equals(messageId))
            {
                return;
            }
            // get the correct message index, while checking sanity
            String indexStr = data.getFragment();
            try
            {
                // A missing or non-numeric fragment throws NumberFormatException and the callback
                // is dropped.
                int i = Integer.parseInt(indexStr);
                if (i >= 0 && i <= statuses.length)
                {
                    // For example, RESULT_OK for part 1 stores 4 at statuses[1] and sets
                    // statusIndex to 1.
                    int status = getStatus(resultCode, errorCode);
                    statuses[i] = status;
                    statusIndex = i;
                }
                else
                {
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                return;
            }
            // Codes other than 8, such as 4, 6 or 7, notify the sender at once and cancel any
            // earlier wait for a delivery report.
            if (statuses[statusIndex] != 8)
            {
                // notify the sending thread
                lock.notify();
                waitingForDelivery = false;
            }
            else
            {
                // wait up to 10 seconds for the delivery broadcast
                DefaultBackgroundHandler.getInstance().postDelayed(deliveryTimeoutRunnable, 
                        10000L);
                // The sender is not notified here; handleDeliveredResult or
                // deliveryTimeoutRunnable will wake it.
                waitingForDelivery = true;
            }
        }
    }

    /**
     * Handles SMS delivered callbacks (either normally or no service etc). Notifies the sending
     * thread if it is waiting for the delivery status.
     * 
     * @param data
     *            the SMS identifier {@link Uri}
     * @param resultCode
     *            the resultCode passed in callback
     */
    public void handleDeliveredResult(Uri data, int resultCode)
    {
        // Called by SmsDeliveredReceiver with the same id and index checks as the sent handler.
        // The report is only used while waitingForDelivery is set, so delivery broadcasts for
        // parts that sent normally change nothing.
        synchronized (lock)
        {
            // sanity check and ensure that messageId is valid and matches
            if (messageId == null || !data.getSchemeSpecificPart().equals(messageId))
            {
                return;
            }
            // get the correct message index, while checking sanity
            String indexStr = data.getFragment();
            int i;
            try
            {
                i = Integer.parseInt(indexStr);
                if (i < 0 || i > statuses.length)
                {
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                return;
            }

            // update the status and notify the sending thread
            int status = 8;
            // Only RESULT_OK maps to 4; every other delivery result stays 8.
            switch (resultCode)
            {
            case Activity.RESULT_OK:
                status = 4;
                break;
            }
            // Removing the delivery timeout before notifying stops it from later overwriting the
            // last slot with 9.
            if (waitingForDelivery)
            {
                waitingForDelivery = false;
                DefaultBackgroundHandler.getInstance().removeCallbacks(deliveryTimeoutRunnable);
                statuses[i] = status;
                statusIndex = i;
                lock.notify();
            }
        }
    }

    /**
     * Returns SMS status given SMS send result and error code.
     * 
     * @param resultCode
     *            the resultCode passed in callback
     * @param errorCode
     *            the errorCode passed in callback
     */
    private int getStatus(int resultCode, int errorCode)
    {
        // Maps a sent-broadcast result code to the status codes the wait loop reads; codes not
        // listed below, and generic failure, give 8.
        int status = 8;
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("SMS", 1,
                    "getStatus : " + resultCode + " : " + errorCode);
        }
        // errorCode only affects the generic-failure log line and never the returned status.
        switch (resultCode)
        {
        case Activity.RESULT_OK:
            status = 4;
            break;

        // Generic failure keeps the default 8, which makes handleSentResult wait for a delivery
        // report.
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 5,
                        "Got generic failure error with code " + errorCode);
            }
            break;

        // Radio off and no service both give 7.
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
            status = 7;
            break;

        // A null PDU gives 6, the same code used for an empty body.
        case SmsManager.RESULT_ERROR_NULL_PDU:
            status = 6;
            break;

        default:
            break;
        }
        return status;
    }

    /**
     * Target of each part's sent PendingIntent; it passes the broadcast result code, the errorCode
     * extra and the id URI to the singleton.
     */
    public static class SmsSentReceiver extends BroadcastReceiver
    {
        private String errorCodeKey = "errorCode";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int errorCode = 0;
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1, "sms sent");
            }
            try
            {
                // A missing extra gives 0; if reading it throws, the failure is logged and
                // errorCode stays 0.
                errorCode = intent.getIntExtra(errorCodeKey, 0);
            }
            catch (Exception e)
            {

                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                        "SmsSentReceiver could not get error code " +  e.toString());
                }
            }
            // getResultCode() returns the result the radio attached when it fired this part's
            // PendingIntent.
            getInstance(context).handleSentResult(intent.getData(), getResultCode(), errorCode);
        }
    }

    /**
     * Target of each part's delivered PendingIntent; it forwards the result code and id URI to
     * handleDeliveredResult.
     */
    public static class SmsDeliveredReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1, "sms delivered");
            }
            // The singleton lookup reaches the same instance and lock the sender is waiting on.
            getInstance(context).handleDeliveredResult(intent.getData(), getResultCode());
        }
    }

    /**
     * Sends through MSimSmsManager. The requested slot is used when its IMSI check fails, and the
     * other slot when it passes: slotZero with a valid IMSI1 sends on slotOne. A simId equal to
     * neither slot makes no call.
     */
    private void sendViaMultiSim(Context context, String address,
            ArrayList<String> messages, ArrayList<PendingIntent> sentPendingIntents,
            ArrayList<PendingIntent> deliveredPendingIntents, int simId)
    {
        // sending through the first sim slot
        if (simId == TelephonyInfo.slotZero)
        {
            // isValidImsi is negated here, so an IMSI that fails the check keeps the requested
            // slotZero.
            if (!NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi1()))
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isMSimSmsManager -> getSimIdentifier1");
                }
                MSimSmsManager mSmsMgr = MSimSmsManager.getDefault();
                mSmsMgr.sendMultipartTextMessage(address, null, messages,
                        sentPendingIntents, deliveredPendingIntents,TelephonyInfo.slotZero);
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isMSimSmsManager -> getSimIdentifier1");
                }
                MSimSmsManager mSmsMgr = MSimSmsManager.getDefault();
                mSmsMgr.sendMultipartTextMessage(address, null, messages,
                        sentPendingIntents, deliveredPendingIntents,TelephonyInfo.slotOne);
            }
        }
        // sending through the second sim slot
        else if (simId == TelephonyInfo.slotOne)
        {
            // Mirror of the slotZero branch for IMSI2: a failed check keeps slotOne, and a passed
            // one sends on slotZero.
            if (!NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                    .getImsi2()))
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isMSimSmsManager -> getSimIdentifier2");
                }
                MSimSmsManager mSmsMgr = MSimSmsManager.getDefault();
                mSmsMgr.sendMultipartTextMessage(address, null, messages,sentPendingIntents,
                    deliveredPendingIntents,TelephonyInfo.slotOne);
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isMSimSmsManager -> getSimIdentifier2");
                }
                MSimSmsManager mSmsMgr = MSimSmsManager.getDefault();
                mSmsMgr.sendMultipartTextMessage(address, null, messages,
                        sentPendingIntents, deliveredPendingIntents,TelephonyInfo.slotZero);
            }
        }
    }

    /**
     * Same slot choice as sendViaMultiSim, through the static Gemini call, which takes the slot
     * before the intent lists.
     */
    private void sendViaGemini(Context context, String address, 
            ArrayList<String> messages, ArrayList<PendingIntent> sentPendingIntents,
            ArrayList<PendingIntent> deliveredPendingIntents, int simId)
    {
        // sending through the first sim slot
        if (simId == TelephonyInfo.slotZero)
        {
            if (!NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi1()))
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isGeminiSmsManager -> getSimIdentifier1");
                }
                // Arguments are address, null service centre, parts, slot, then the sent and
                // delivered intent lists.
                GeminiSmsManager.sendMultipartTextMessageGemini(address, null,
                        messages,TelephonyInfo.slotZero, sentPendingIntents, 
                        deliveredPendingIntents);
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isGeminiSmsManager -> getSimIdentifier1");
                }
                GeminiSmsManager.sendMultipartTextMessageGemini(address, null,
                        messages,TelephonyInfo.slotOne, sentPendingIntents,
                        deliveredPendingIntents);
            }
        }
        // sending through the second sim slot
        else if (simId == TelephonyInfo.slotOne)
        {
            if (!NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                    .getImsi2()))
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isGeminiSmsManager -> getSimIdentifier2");
                }
                GeminiSmsManager.sendMultipartTextMessageGemini(address, null,
                    messages,TelephonyInfo.slotOne,sentPendingIntents,deliveredPendingIntents);
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 5,
                            "Send Message-> isGeminiSmsManager -> getSimIdentifier2");
                }
                GeminiSmsManager.sendMultipartTextMessageGemini(address, null,
                        messages,TelephonyInfo.slotZero, sentPendingIntents,
                        deliveredPendingIntents);
            }
        }


    }

    /**
     * Try this in case message is not sent from above code.
     */
    private boolean tryAlternative(Context context, String address, 
            ArrayList<String> messages, ArrayList<PendingIntent> sentPendingIntents,
            ArrayList<PendingIntent> deliveredPendingIntents, int simId)
    {
        // sending through the first sim slot
        if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi1()) && simId == TelephonyInfo.slotZero)
        {
            // The slot is flipped when the requested slot's IMSI passes the check; otherwise simId
            // is left as given. tryMultiSimSmsManager and sendViaSubscription use the same rule.
            simId = TelephonyInfo.slotOne;
        }
        // sending through the second sim slot
        else if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi2()) && simId == TelephonyInfo.slotOne)
        {
            simId = TelephonyInfo.slotZero;
        }

        if (LogHelper.enabled)
        {
            LogHelper
                    .logMessage(
                            "SMS",
                            5,
                            "Send Message-> !isMSimSmsManager -> !isGeminiSmsManager -> !getSimIdentifier1");
        }
        // Searches the default SmsManager's runtime class, not just the platform API, for a vendor
        // method whose signature text contains sendMultipartTextMessageExt.
        SmsManager smsMgr = SmsManager.getDefault();
        Class<?> c = smsMgr.getClass();
        Method[] methods = c.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) // methods
        {

            // The match is on the whole toString of the method, so any method whose name or
            // signature contains the text qualifies.
            if (methods[i].toString().contains("sendMultipartTextMessageExt"))
            {

                // The expected shape is two Strings, three ArrayLists, a Bundle and an int;
                // getMethod finds only a public method with exactly these types.
                Class<?>[] par = new Class<?>[7];
                par[0] = String.class;
                par[1] = String.class;
                par[2] = ArrayList.class;
                par[3] = ArrayList.class;
                par[4] = ArrayList.class;
                par[5] = Bundle.class;
                par[6] = int.class;

                try
                {
                    // Invoked with a null service centre, a null Bundle and the possibly flipped
                    // simId; a normal return counts as sent.
                    Method method = c.getMethod(methods[i].getName(), par);
                    method.invoke(smsMgr, address, null, messages,
                            sentPendingIntents, deliveredPendingIntents, null,
                            simId);
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("SMS", 1,
                                "QhSmsManager.tryAlternative :: Sent");
                    }
                    return true;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (Error er)
                {
                    er.printStackTrace();
                }
                // Only the first matching method is tried; after a failure the loop stops and
                // false is returned.
                break;
            }
        } // methods
        return false;
    }

    /**
     * Try this in case message is not sent from above code.
     */
    private boolean tryMultiSimSmsManager(Context context, String address, 
            ArrayList<String> messages, ArrayList<PendingIntent> sentPendingIntents,
            ArrayList<PendingIntent> deliveredPendingIntents, int simId)
    {
        // Only ClassNotFoundException-style Exceptions are caught by this presence check, so the
        // method returns false quietly when the class is absent.
        boolean ismMultiSimSmsManager = false;
        try
        {

            Class.forName("android.telephony.MultiSimSmsManager");
            ismMultiSimSmsManager = true;
        }
        catch (Exception cnfe2)
        {
            // MultiSimSmsManager is not available

        }

        // Uses the same IMSI-based slot flip as tryAlternative before asking MultiSimSmsManager
        // for a per-slot manager.
        if (ismMultiSimSmsManager)
        {
            // sending through the first sim slot
            if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                    .getImsi1()) && simId == TelephonyInfo.slotZero)
            {
                simId = TelephonyInfo.slotOne;
            }
            // sending through the second sim slot
            else if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                    .getImsi2()) && simId == TelephonyInfo.slotOne)
            {
                simId = TelephonyInfo.slotZero;
            }

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1,
                        "QhSmsManager.tryMultiSimSmsManager :: simID : " + simId);
            }

            // The per-slot manager's runtime class is scanned for a method whose signature text
            // contains sendMultipartTextMessage, invoked with five arguments.
            SmsManager smsMgr = MultiSimSmsManager.getDefault(simId);
            Class<?> managerClass = smsMgr.getClass();
            Method[] declaredMethods = managerClass.getDeclaredMethods();
            try
            {
                // The try wraps the whole loop, so the first lookup or invoke failure ends the
                // search and the method returns false.
                for (int j = 0; j < declaredMethods.length; j++)
                {

                    if (declaredMethods[j].toString().contains("sendMultipartTextMessage"))
                    {
                        Class<?>[] par = new Class<?>[5];

                        par[0] = String.class;
                        par[1] = String.class;
                        par[2] = ArrayList.class;
                        par[3] = ArrayList.class;
                        par[4] = ArrayList.class;

                        // getMethod needs a public method taking two Strings and three ArrayLists
                        // under the matched name; otherwise NoSuchMethodException ends the
                        // attempt.
                        Method method = managerClass.getMethod(declaredMethods[j].getName(), par);
                        method.invoke(smsMgr, address, null, messages, 
                                sentPendingIntents, deliveredPendingIntents);

                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("SMS", 
                                    1, "QhSmsManager.tryMultiSimSmsManager :: Sent");
                        }
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("SMS", 1,
                            "QhSmsManager.tryMultiSimSmsManager :: Exception ", e);
                }
            }
            catch (Error e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("SMS", 1,
                            "QhSmsManager.tryMultiSimSmsManager :: Exception ", e);
                }
            }

        }
        return false;
    }

    /**
     * Lollipop path: maps the possibly flipped slot to subscription ids through
     * SubscriptionManager.getSubId via reflection, gets an SmsManager for the first id and sends
     * all parts. It returns false on empty ids or on the four caught reflection exceptions; other
     * exceptions reach sendMessage's catch, which records 8.
     */
    private boolean sendViaSubscription(Context context, String phoneNumber, 
            ArrayList<String> messages, ArrayList<PendingIntent> sentPendingIntents,
            ArrayList<PendingIntent> deliveredPendingIntents, int simId)
    {

        // Stays false unless the reflective path finishes without a caught exception.
        boolean issent = false;
        // sending through the first sim slot
        if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi1()) && simId == TelephonyInfo.slotZero)
        {
            // Same slot flip as the other helpers, applied before the slot is turned into a
            // subscription id.
            simId = TelephonyInfo.slotOne;
        }
        // sending through the second sim slot
        else if (NumberChecks.isValidImsi(TelephonyInfo.getInstance(context)
                .getImsi2()) && simId == TelephonyInfo.slotOne)
        {
            simId = TelephonyInfo.slotZero;
        }
        try
        {

            long[] subId;
            Method method;
            Class<?> methodReturnType;

            // Loaded by name so that builds without SubscriptionManager end in
            // ClassNotFoundException and return false.
            Class<?> subscriptionManager = Class
                    .forName("android.telephony.SubscriptionManager");

            // Builds differ in whether getSubId takes an int or a long; if neither exists, the
            // second getMethod throws NoSuchMethodException to the outer catch.
            try {
                // look for getSubId(int) first, then fall back to getSubId(long)
                method = subscriptionManager.getMethod(
                        "getSubId", Integer.TYPE);
                methodReturnType = method.getReturnType();
            } catch (NoSuchMethodException e) {
                method = subscriptionManager.getMethod(
                        "getSubId", Long.TYPE);
                methodReturnType = method.getReturnType();
            }

            // The return type chooses the branch: long[] ids use getSmsManager(long), and int[]
            // ids use getSmsManager(int).
            if (methodReturnType.equals(long[].class))
            {
                // getSubId is static, so the Class object passed as receiver is ignored;
                // Method.invoke widens the int slot when the parameter is long.
                subId = (long[]) method.invoke(subscriptionManager, simId);
                if (subId == null || subId.length == 0)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("SMS", 1,
                                "Sub ids are null or empty");
                    }
                    return false;
                }
                // Only the first subscription id for the slot is used.
                SmsManager smsMgr = getSmsManager(subId[0]);
                smsMgr.sendMultipartTextMessage(phoneNumber, null, messages,
                    sentPendingIntents, deliveredPendingIntents);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "Sent from long sim slot : " + simId);
                }

            }
            else if (methodReturnType.equals(int[].class))
            {
                int[] intSubId;
                // Same call as the long branch, but the ids come back as int[].
                intSubId = (int[]) method.invoke(subscriptionManager, simId);

                if (intSubId == null || intSubId.length == 0)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("SMS", 1,
                                "Sub ids are null or empty");
                    }
                    return false;
                }
                SmsManager smsMgr = getSmsManager(intSubId[0]);
                smsMgr.sendMultipartTextMessage(phoneNumber, null, messages, 
                        sentPendingIntents, deliveredPendingIntents);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "Sent from int sim slot : " + simId);
                }
            }
            // Set once either branch has handed the parts to the per-subscription manager.
            issent = true;
        }
        catch (final NoSuchMethodException e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("SMS", 1,
                        "sendSmsForLollipop", e);
            }
        }
        catch (final ClassNotFoundException e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("SMS", 1,
                        "sendSmsForLollipop", e);
            }
        }
        catch (final InvocationTargetException e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("SMS", 1,
                        "sendSmsForLollipop", e);
            }

        }
        catch (final IllegalAccessException e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("SMS", 1,
                        "sendSmsForLollipop", e);
            }
        }

        // The caller falls back to the default SmsManager when this returns false.
        return issent;

    }

    /**
     * Returns a per-subscription SmsManager found by name among the public methods of the default
     * manager's class, stopping at the first name that matches. If neither name exists, the
     * default manager is returned.
     */
    @TargetApi(21)
    private SmsManager getSmsManager(long subscriptionID)
            throws IllegalAccessException, InvocationTargetException
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("SMS", 1, "getSmsManager(long)");
        }
        SmsManager sm = SmsManager.getDefault();

        // getMethods lists methods in no fixed order, so if a class had both names, whichever came
        // first would be used.
        Method[] methods = sm.getClass().getMethods();
        for (Method method : methods)
        {

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1, "Method is : " + method);
            }

            if (method.getName().equals("getSmsManagerForSubscriptionId"))
            {
                // Invoked as a static call; the SmsManager.class receiver is ignored and the id is
                // passed as the only argument.
                sm = (SmsManager) method.invoke(SmsManager.class, subscriptionID);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "getSmsManager :: found getSmsManagerForSubscriptionId");
                }
                break;
            }
            else if (method.getName().equals("getSmsManagerForSubscriber"))
            {
                sm = (SmsManager) method.invoke(SmsManager.class, subscriptionID);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "getSmsManager :: found getSmsManagerForSubscriber");
                }
                break;
            }

        }

        return sm;
    }

    /**
     * int counterpart of getSmsManager(long), used when getSubId returns int[]; the lookup and
     * fallback are the same.
     */
    @TargetApi(21)
    private SmsManager getSmsManager(int subscriptionID)
            throws IllegalAccessException, InvocationTargetException
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("SMS", 1, "getSmsManager(int)");
        }
        SmsManager sm = SmsManager.getDefault();

        // Same lookup as getSmsManager(long), for builds whose getSubId returns int ids.
        Method[] methods = sm.getClass().getMethods();
        // The first method named getSmsManagerForSubscriptionId or getSmsManagerForSubscriber
        // wins; with no match the default manager is returned.
        for (Method method : methods)
        {

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SMS", 1, "Method is : " + method);
            }

            if (method.getName().equals("getSmsManagerForSubscriptionId"))
            {
                sm = (SmsManager) method.invoke(SmsManager.class, subscriptionID);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "getSmsManager :: found getSmsManagerForSubscriptionId");
                }
                break;
            }
            else if (method.getName().equals("getSmsManagerForSubscriber"))
            {
                sm = (SmsManager) method.invoke(SmsManager.class, subscriptionID);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SMS", 1,
                            "getSmsManager :: found getSmsManagerForSubscriber");
                }
                break;
            }

        }

        return sm;
    }

}
