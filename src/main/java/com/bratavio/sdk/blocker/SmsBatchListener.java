package com.bratavio.sdk.blocker;

import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;

import java.util.ArrayList;

/**
 * Callback that receives a list of SMS contents along with the result code of the operation.
 */
public interface SmsBatchListener
{

    /**
     * Receives a batch of SMS contents.
     * 
     * @param resultCode
     *            : Operation result code
     * @param lst
     *            : List of SMS contents
     */
    void onBatch(int resultCode, ArrayList<SmsContent> lst);

}
