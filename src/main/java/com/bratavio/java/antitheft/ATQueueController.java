package com.bratavio.java.antitheft;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.ATQueueService;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;

import java.util.ArrayList;

/**
 * Queues the media commands (snap, record, video) in the stored command queue and starts the
 * service that carries them out.
 */
public class ATQueueController {

    public static final String snapCommand = AntitheftController.snapCommandSms;

    private static ATQueueController instance;

    public static synchronized ATQueueController getInstance() {
        if (instance == null) {
            instance = new ATQueueController();
        }
        return instance;
    }

    /** Queues a command that came from a remote source. */
    public void reportCommand(ATCommand command) {
        submitCommand(command);
    }

    /** Queues a command once and starts the queue service. */
    public synchronized void submitCommand(ATCommand command) {
        AtCommandQueue queue = AtCommandQueue.getInstance();
        ArrayList<ATCommand> pending = queue.getPendingCmdList();
        if (!pending.contains(command)) {
            command.setActive(true);
            pending.add(command);
            queue.notifyChanged(command);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "ATQueueController: queued " + command.getName());
        }
        ApplicationManager.getAppContext().startService(
                new Intent(ApplicationManager.getAppContext(), ATQueueService.class));
    }
}
