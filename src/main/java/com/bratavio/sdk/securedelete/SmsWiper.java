/*
 * Securely wipes each phone SMS id returned by SmsProvider.getSmsIds, reporting progress under
 * category 4 and setting the final status and stage on one shared result object. wipe calls
 * wipeSmsMessages, which polls canRun between ids, and then picks the outcome from the deleted
 * count.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;

import com.bratavio.lib.system.telephony.sms.SmsProvider;

import java.util.ArrayList;

class SmsWiper implements Wiper {
    private ProgressListener control;
    private DeleteProgress.Status result;

    SmsWiper(ProgressListener control2) {
        this.control = control2;
    }

    @Override
    public DeleteProgress.Status wipe(Context context, int algo) {
        // The status starts at 2 here, unlike the other wipers' 0, and is dispatched before any id
        // is read.
        this.result = new DeleteProgress.Status(2, 0);
        this.control.dispatchStarted(4, this.result);
        int deleteCount = wipeSmsMessages(context, algo);
        // Cancellation takes priority; otherwise 0 deletions gives status 4 and a positive count
        // gives status 1, both with stage 4.
        if (!this.control.canRun()) {
            this.result.status = 2;
            this.result.stage = 3;
            LogHelper.logMessage("Secure Delete", 1, "Deletion of SMS cancelled by user ");
        } else if (deleteCount == 0) {
            this.result.status = 4;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "NO SMS: ");
        } else if (deleteCount > 0) {
            this.result.status = 1;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, deleteCount + " SMS WIPED SUCCESSFULLY: ");
        } else {
            this.result.status = 2;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "SMS WIPE FAILED: ");
        }
        return this.result;
    }

    private int wipeSmsMessages(Context context, int algo) {
        int totalSMSDeleted = 0;
        ArrayList<Integer> smsIds = SmsProvider.getSmsIds(context, null, null);
        LogHelper.logMessage("Secure Delete", 1, "wipeAllPhone enters" + smsIds);
        if (!(smsIds == null || smsIds.size() == 0)) {
            int smsCount = smsIds.size();
            int index = 0;
            while (index < smsCount && this.control.canRun()) {
                // A null id is skipped but still advances progress, since percent comes from
                // index.
                if (smsIds.get(index) != null) {
                    // Only ids the provider actually deleted are counted.
                    if (SmsProvider.secureWipeSms(context, smsIds.get(index).intValue(), algo) > 0) {
                        totalSMSDeleted++;
                    }
                }
                // The processed count is used, so 5 ids report 20, 40, 60, 80, 100.
                this.result.percent = (((float) (index + 1)) / ((float) smsCount)) * 100.0f;
                this.control.dispatchStarted(4, this.result);
                index++;
            }
        }
        return totalSMSDeleted;
    }
}
