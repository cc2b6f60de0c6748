/*
 * Handles the broadcast fired when a user taps an Upgrade or Download notification built in
 * BroadcastMessageReceiver, and passes the attached message to initDownload.
 */
package com.bratavio.platform.broadcast.backend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.broadcast.backend.controller.BroadcastMessageController;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

public class BroadcastActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null) {
        	// The extra key must match the one getPrePendingIntent writes. A missing extra ends
        	// handling silently.
        	BroadcastMessageInfo broadcastInfo = intent.getParcelableExtra("BroadcastInfo");
        	if (broadcastInfo != null) {
        	    if (LogHelper.enabled) {
        	        LogHelper.logMessage("BROADCAST_MESSAGE", 1, "BroadcastActionReceiver::onReceive id:" + broadcastInfo.getId());
        	    }
        	    int id = broadcastInfo.getId();
        	    if (LogHelper.enabled) {
        	        LogHelper.logMessage("BROADCAST_MESSAGE", 1, "BroadcastActionReceiver::onReceive id:" + id);
        	    }
        	    // An id of -1 is skipped, so no download is attempted for it.
        	    if(-1 != id) {
        	        try {
        	            BroadcastMessageController.initDownload(broadcastInfo);
        	        } catch (NullPointerException e) {
        	            if (LogHelper.enabled) {
        	                LogHelper.logWithThrowable("BROADCAST_MESSAGE", 5, "BroadcastActionReceiver Exception: ", e);
        	            }
        	        }
        	    }
        	}
        }
    }
}
