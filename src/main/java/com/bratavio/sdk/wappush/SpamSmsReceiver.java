/*
 * Handles an incoming WAP push broadcast by reading the sender and payload from the intent extras
 * and turning the payload into text with WapPushDecoder. The text is wrapped as a BlockedSms, and
 * AntiSpamFilter decides whether to block it. A blocked message stops the broadcast and is deleted
 * from the SMS store two seconds later, matched by body, date and address.
 */
package com.bratavio.sdk.wappush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockedSms;
import com.bratavio.sdk.blocker.keyword.AntiSpamFilter;

import java.util.HashMap;
import java.util.Map;

public class SpamSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the SDK is not ready or blocking is off, the receiver unregisters itself instead of
        // filtering.
        if (!CallBlockerSdk.isInitialized() || !CallBlockerSdk.getConfig().blockEnabled) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call Block Sdk not initialized yet Or Wap Push Off.");
            }
            if (context != null) {
                context.unregisterReceiver(this);
            }
            return;
        }

        Map<String, BlockedSms> messages = extractMessages(intent);
        if (messages != null) {
            for (String originAddress : messages.keySet()) {
                try {
                    BlockedSms message = messages.get(originAddress);
                    // abortBroadcast keeps the push from lower-priority receivers of an ordered
                    // broadcast; a NullPointerException in this step is logged, and the loop moves
                    // on to the next sender.
                    if(AntiSpamFilter.processMessage(message)) {
                        abortBroadcast();
                        deleteMessageDelayed(message);
                    }
                } catch (NullPointerException exception) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "Could not create QhMessage");
                    }
                }
            }
        }
    }

    private void deleteMessageDelayed(final BlockedSms message) {
        // The Handler binds to the looper of the thread running onReceive, so the deletion runs
        // there after 2000 ms; the date passed is the receipt time set in buildMessage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsProvider.deleteSmsByBodyAndAddress(CallBlockerSdk.getContext(), message.getBody(),
                        message.getDate(), message.getAddress());
            }
        }, 2000);
    }

    private Map<String, BlockedSms> extractMessages(Intent intent) {
        Map<String, BlockedSms> messages = null;
        Bundle bundle = intent.getExtras();
        // Fixed at 1, so the loop below runs once and the map holds one entry keyed by the sender.
        int pdusCount = 1;
        if (bundle != null && bundle.containsKey("origaddr")) {
            String addr = (String) bundle.get("origaddr");

            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            String msg = "";
            // A decode failure is only logged, leaving msg empty, and a message with an empty body
            // is still built.
            try {
                msg = WapPushDecoder.decodeUrl(byteArrayExtra);
            } catch (WapPushDecoder.DecodeException e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "Error : " + e);
                }
            }
            if (addr != null) {
                messages = new HashMap<String, BlockedSms>(pdusCount);
                for (int i = 0; i < pdusCount; i++) {
                    if (!messages.containsKey(addr)) {
                        messages.put(addr, buildMessage(addr, msg, ""));
                    }
                    else {
                        // Previous parts are present, append the data
                        BlockedSms previousSms = messages.get(addr);
                        String previousPart = previousSms.getBody();
                        messages.put(addr, buildMessage(addr, msg, previousPart));
                    }
                }
            }
        }
        // Null when there are no extras, no origaddr key, or a null origaddr value, and onReceive
        // then does nothing.
        return messages;
    }

    private BlockedSms buildMessage(String addr, String body, String smsBody) {
        // Earlier text goes first, so a previous part "ab" and body "cd" give "abcd"; the time is
        // taken when the message is built, not from the push.
        String mBody = smsBody + body;
        long time = System.currentTimeMillis();
        return new BlockedSms(BlockedSms.TYPE_WAP_PUSH, addr, addr, mBody, time, "", true);
    }
}
