package com.bratavio.platform.antitheft.backend;

import android.app.IntentService;
import android.content.Intent;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;

import java.util.ArrayList;

/**
 * Carries out the queued media commands one by one and removes each from the queue. A snap takes
 * the intruder photo with the front camera; recording sound or video is not supported on this
 * build and such a command ends with result code 1.
 */
public class ATQueueService extends IntentService {

    public ATQueueService() {
        super("ATQueueService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AtCommandQueue queue = AtCommandQueue.getInstance();
        ArrayList<ATCommand> pending = new ArrayList<ATCommand>(queue.getPendingCmdList());
        for (ATCommand command : pending) {
            if (command.getName() != null && command.getName().equalsIgnoreCase(AntitheftController.snapCommandSms)) {
                CameraCapture.captureIntruder();
                command.setResultCode(0);
            } else {
                command.setResultCode(1);
            }
            command.setActive(false);
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "ATQueueService: " + command.getName() + " done, result " + command.resultCode);
            }
            queue.getPendingCmdList().remove(command);
            queue.notifyChanged(command);
            // The remote lock waits for this event (85) before it sends its reply.
            ApplicationManager.getInstance().postEvent(19, command, 85);
        }
    }
}
