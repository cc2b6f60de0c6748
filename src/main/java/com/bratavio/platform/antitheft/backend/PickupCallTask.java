package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;

/**
 * Carries out the remote "pick up" command: the next call from the sender is answered
 * automatically.
 */
public class PickupCallTask implements Runnable {

    /** Set while the anti-theft block screen forwards calls. */
    public static boolean forwardServiceActivated = false;

    private final String source;
    private final String sender;

    public PickupCallTask(String source, String sender) {
        this.source = source;
        this.sender = sender;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "PickupCallTask: auto answer for " + sender + " from " + source);
        }
        AtCommandQueue.getInstance().setAutoAnswerNumber(sender);
        if (!ApplicationManager.getInstance().canApply(3)) {
            ApplicationManager.getInstance().setVolume(3);
        }
    }
}
