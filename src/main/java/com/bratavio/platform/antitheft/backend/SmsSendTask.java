package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.platform.ApplicationManager;

/**
 * Sends anti-theft replies. A reply on the SMS channel goes out as an SMS on its own thread; a
 * reply for the remote console is only logged, since that server is not part of this build.
 */
class SmsSendTask implements Runnable {

    private final String address;
    private final String message;
    private final int slotId;

    private SmsSendTask(String address, String message, int slotId) {
        this.address = address;
        this.message = message;
        this.slotId = slotId;
    }

    static void sendSms(String channel, String address, String message) {
        sendSmsOnSlot(channel, address, message, TelephonyInfo.slotZero);
    }

    static void sendSmsOnSlot(String channel, String address, String message, int slotId) {
        if (!ContactsVault.COMMAND_TYPE_SMS.equals(channel)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "SmsSendTask: reply on channel " + channel + " not sent: " + message);
            }
            return;
        }
        if (address == null || address.length() == 0 || message == null) {
            return;
        }
        new Thread(new SmsSendTask(address, message, slotId)).start();
    }

    @Override
    public void run() {
        int result = QhSmsManager.getInstance(ApplicationManager.getAppContext())
                .sendMessage(new SmsRecord(address, message), slotId);
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "SmsSendTask: sent to " + address + " result " + result);
        }
    }
}
