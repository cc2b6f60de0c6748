/*
 * Wipes SIM contacts and then SIM SMS, reporting progress under category 16 through one shared
 * result object. wipe first stores the total SMS count in smsCount, which deleteSimSms later uses
 * as its progress divisor. It then runs wipeSimContacts and wipeSimSms in that order, each only
 * while canRun allows. Contacts from the SIM1 and SIM2 maps go through ContactLookup.wipeContact
 * and messages through SmsProvider.secureWipeSimSms, and the two success counts decide the final
 * status and stage.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.net.Uri;

import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.sms.SmsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SimWiper implements Wiper {
    /**
     * Polled before each contact and message; dispatchStarted receives category 16.
     */
    private ProgressListener control;
    private DeleteProgress.Status result;
    /**
     * Set by wipe before any SMS work and read as the divisor for SMS progress.
     */
    private int smsCount;

    SimWiper(ProgressListener control2) {
        this.control = control2;
    }

    @Override
    public DeleteProgress.Status wipe(Context context, int algo) {
        this.result = new DeleteProgress.Status(0, 0);
        this.control.dispatchStarted(16, this.result);
        // An early cancel returns status 2 and stage 3 before any SIM data is read.
        if (!this.control.canRun()) {
            this.result.status = 2;
            this.result.stage = 3;
            return this.result;
        }
        this.smsCount = SmsProvider.getSmsCount(context);
        int delContacts = 0;
        int delSms = 0;
        if (this.control.canRun()) {
            delContacts = wipeSimContacts(context, algo);
        }
        // SMS wiping is skipped when hasSmsMessages reports none, which leaves delSms at 0.
        if (this.control.canRun() && SmsProvider.hasSmsMessages(context)) {
            delSms = wipeSimSms(context, algo);
        }
        // Cancellation takes priority over the counts. When both counts are zero the status is 4,
        // and when either count is positive it is 1, both with stage 4.
        if (!this.control.canRun()) {
            this.result.status = 2;
            this.result.stage = 3;
            LogHelper.logMessage("Secure Delete", 1, "Sim data : cancelled by user : ");
        } else if (delContacts == 0 && delSms == 0) {
            this.result.status = 4;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "NO SIM DATA: ");
        } else if (delContacts > 0 || delSms > 0) {
            this.result.status = 1;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "SIM DATA WIPED SUCCESSFULLY: " + delContacts + " : " + delSms);
        } else {
            this.result.status = 2;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "SIM DATA WIPE FAILED: " + delContacts + " : " + delSms);
        }
        return this.result;
    }

    private int wipeSimContacts(Context context, int algo) {
        int sim2Count = 0;
        int delCount;
        HashMap<String, String> sim1Contacts = ContactLookup.getSim1Contacts(context);
        HashMap<String, String> sim2Contacts = ContactLookup.getSim2Contacts(context);
        // Null maps count as 0, so a missing SIM still gives a usable total.
        int totalCount = (sim1Contacts != null ? sim1Contacts.size() : 0) + (sim2Contacts != null ? sim2Contacts.size() : 0);
        // Progress is divided by the number of SIM1 and SIM2 contacts together.
        if (sim1Contacts != null && !sim1Contacts.isEmpty()) {
            int sim1Count = 0;
            delCount = 0;
            for (Map.Entry<String, String> contact : sim1Contacts.entrySet()) {
                // Returning here keeps the SIM1 deletions counted so far, and SIM2 is never
                // touched.
                if (!this.control.canRun()) {
                    return delCount;
                }
                String num = contact.getKey();
                String name = contact.getValue();
                // SIM1 contacts are wiped against ContactLookup.launchedToday, while SIM2 contacts
                // use the URI from getContactsUri.
                if (ContactLookup.wipeContact(context, ContactLookup.launchedToday, num, name, algo)) {
                    delCount++;
                }
                sim1Count++;
                this.result.percent = (((float) sim1Count) / ((float) totalCount)) * 100.0f;
                this.control.dispatchStarted(16, this.result);
            }
        } else {
            LogHelper.logMessage("Secure Delete", 1, "no contacts in sim1");
            delCount = 0;
        }
        if (sim2Contacts != null && !sim2Contacts.isEmpty()) {
            // This equals the SIM1 map size even when that map was null or empty; with 3 SIM1 and
            // 2 SIM2 contacts, the SIM2 entries report 80 and 100.
            sim2Count = totalCount - sim2Contacts.size();
            Uri androidUri = ContactLookup.getContactsUri(context.getContentResolver());
            // A null contacts URI skips every SIM2 contact, so only SIM1 deletions are returned.
            if (androidUri != null) {
                for (Map.Entry<String, String> contact2 : sim2Contacts.entrySet()) {
                    if (!this.control.canRun()) {
                        return delCount;
                    }
                    if (ContactLookup.wipeContact(context, androidUri, contact2.getKey(), contact2.getValue(), algo)) {
                        delCount++;
                    }
                    // This counter continues from the SIM1 count, so percent keeps rising through SIM2.
                    sim2Count++;
                    this.result.percent = (((float) sim2Count) / ((float) totalCount)) * 100.0f;
                    this.control.dispatchStarted(16, this.result);
                }
            }
        } else {
            LogHelper.logMessage("Secure Delete", 1, "no contacts in sim2");
        }
        return delCount;
    }

    private int wipeSimSms(Context context, int algo) {
        // A -1 is folded into 0, so wipe treats it as nothing deleted.
        int ret = deleteSimSms(context, algo);
        return ret == -1 ? 0 : ret;
    }

    private int deleteSimSms(Context context, int algo) {
        int smsDeleteCount = 0;
        // A null or empty list from getAllSms skips the loop and returns 0.
        ArrayList<SmsProvider.SmsContent> simSms = SmsProvider.getAllSms(context, (String[]) null);
        if (simSms != null && simSms.size() > 0) {
            int simCount = simSms.size();
            LogHelper.logMessage("Secure Delete", 1, "sim sms count :" + simCount);
            for (int i = 0; i < simCount && this.control.canRun(); i++) {
                SmsProvider.SmsContent sms = simSms.get(i);
                // Null entries are skipped entirely, so they neither count nor update progress.
                if (sms != null) {
                    if (SmsProvider.secureWipeSimSms(context, sms.getId(), algo)) {
                        smsDeleteCount++;
                    }
                    // The processed count is divided by the total SMS count, not by the list size,
                    // so the two can disagree. A count of 0 gives Infinity or NaN.
                    this.result.percent = (((float) (i + 1)) / ((float) this.smsCount)) * 100.0f;
                    this.control.dispatchStarted(16, this.result);
                }
            }
        }
        LogHelper.logMessage("Secure Delete", 1, "deleteAllSIM :: deleteCount : " + smsDeleteCount);
        return smsDeleteCount;
    }
}
