package com.bratavio.sdk.blocker.keyword.receiver;

import com.bratavio.lib.logging.LogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;

import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockedSms;
import com.bratavio.sdk.blocker.keyword.AntiSpamFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SMS Receiver class
 * 
 * Implements the broadcast receiver which performs the anti spam operation.
 * 
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CallBlockerSdk.isInitialized() && CallBlockerSdk.getConfig().blockContacts) {
			Map<String, BlockedSms> messageMap = extractMessages(intent);

			if (null != messageMap) {
				Set<String> oSet = messageMap.keySet();
				if (null != oSet) {
					for (String sAddress : oSet) {
						try {

							BlockedSms oBlockedSms = messageMap.get(sAddress);
							boolean bIsBlocked = AntiSpamFilter.processMessage(oBlockedSms);
							if (bIsBlocked) {
								// Takes effect only for an ordered broadcast. It stops
								// lower-priority receivers from getting this SMS.
								abortBroadcast();
								reportBlockedSms(oBlockedSms);
							}
						} catch (NullPointerException e) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", Log.WARN, "Could not create QhMessage");
							}
						}
					}
				}
			}
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call Block Sdk not initialized yet OR Sms feature OFF.");
			}
			// When the SDK is not ready or the SMS feature is off, the receiver unregisters itself
			// and gets no further broadcasts until it is registered again.
			if (context != null) {
				context.unregisterReceiver(this);
			}
		}
	}

	private void reportBlockedSms(final BlockedSms blockedSms) {

		// The Handler uses the looper of the thread running onReceive. The report runs 2000 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				SmsProvider.deleteSmsByBodyAndAddress(CallBlockerSdk.getContext(), blockedSms.getBody(), blockedSms.getDate(), blockedSms.getAddress());
			}
		}, 2000);
    }

	/**
	 * Extracts messages in the intent of broadcast as BlockedSms objects
	 * associated with source number as key
	 * 
	 * @param intent
	 *            Intent to extract messages from
	 * 
	 * @return Map of addresses of SMS senders and their messages, or null if
	 *         the intent carries no messages
	 */
	private Map<String, BlockedSms> extractMessages(Intent intent) {
		Object[] pdus;
		SmsMessage[] smsm = null;
		Map<String, BlockedSms> messageMap = null;

		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null && bundle.containsKey("pdus")) {
			pdus = (Object[]) bundle.get("pdus");

			if (pdus != null) {
				int noOfPdus = pdus.length;
				smsm = new SmsMessage[noOfPdus];
				// Parts from the same sender are joined in PDU order into one message per address.
				messageMap = new HashMap<String, BlockedSms>(noOfPdus);

				for (int i = 0; i < noOfPdus; i++) {
					smsm[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

					// Remains "" if the originating address cannot be read.
					String sSenderAddress = "";
					try {
						sSenderAddress = smsm[i].getOriginatingAddress();
					} catch (NullPointerException e) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", Log.WARN, "Could not retrieve source address");
						}
					}
					if (!messageMap.containsKey(sSenderAddress)) {
						BlockedSms blockedSms = buildBlockedSms(smsm[i], "");
						messageMap.put(smsm[i].getOriginatingAddress(), blockedSms);
					} else {
						// Appends this part to the earlier body. For example, "Hel" followed by
						// "lo" gives "Hello".
						String previousMessageBody = messageMap.get(sSenderAddress).getBody();
						messageMap.put(sSenderAddress, buildBlockedSms(smsm[i], previousMessageBody));
					}
				}
			}
		}
		// Null when the intent, its extras or the "pdus" entry is missing.
		return messageMap;
	}

	/**
	 * Builds BlockedSms object with details of current message part added on
	 * the previous message parts
	 * 
	 * @param message
	 *            Current message part to add
	 * @param messageBody
	 *            Previous message parts
	 * 
	 * @return Prepared BlockedSms object
	 */
	private BlockedSms buildBlockedSms(SmsMessage message, String messageBody) {
		String sSenderAddress = "";
		Boolean bIsFlashMessage = false;

		// extract address from message
		try {
			sSenderAddress = message.getOriginatingAddress();

			// check for flash message
			if (message.getMessageClass().name().equals("CLASS_0")) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", Log.DEBUG, "Flash message.");
				}
				bIsFlashMessage = true;
			}
		} catch (NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", Log.WARN, "Could not retrieve source address");
			}
		}

		messageBody += message.getMessageBody();
		// Receipt time on this device, not a timestamp carried in the SMS.
		long messageReceivedDate = System.currentTimeMillis();
		String smsCenterNumber = message.getServiceCenterAddress();

		return new BlockedSms(BlockedSms.TYPE_SMS, sSenderAddress, null, messageBody, messageReceivedDate, smsCenterNumber, bIsFlashMessage);
	}
}
