/*
 * A GCM task service that dispatches call blocker work by task tag. Tag 678 adds the block-number
 * dashboard card unless isEnabledAt(5) is true, and any other tag runs the spam SMS job through
 * CallBlockController. When tasks are initialized on Marshmallow or later, a background thread
 * schedules the block-number card and processes the delete-spam card.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

public class SpamSmsGcmTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {

        // The default of 0 means a missing or non-numeric tag falls through to the spam SMS branch
        // instead of throwing; for example, tag "abc" leaves id at 0.
        int id = 0;

        try {
            id = Integer.parseInt(taskParams.getTag());
        } catch (final NumberFormatException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "CALL_BLOCKER",
                        1,
                        "Call Block GCM id null");
            }
        }

        // 678 is the task that shows the call blocker dashboard card
        if (id == 678) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "CALL_BLOCKER",
                        1,
                        "Call block dashboard card started on its time.");
            }

            // The card is added, and PREF_BN_CARD_ADDED is set to true in the Mobsec encrypted
            // prefs, only when isEnabledAt(5) is false; otherwise this task does nothing.
            if (!ApplicationManager.getInstance()
                    .isEnabledAt(
                            5)) {
                DashboardCardManager.getInstance()
                        .addCard(BlockNumberCardFragment.class, 87);
                EncryptedPrefs
                        .putBoolean(ApplicationManager.getAppContext(),
                                "Mobsec",
                                "PREF_BN_CARD_ADDED", true);
            }

        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "CALL_BLOCKER",
                        1,
                        "Delete spam sms onrun task : ");
            }
            // Reached for every id other than 678, including the 0 left by an unparsable tag.
            CallBlockController.onSmsJobStarted();
        }
        // The work above has already run on this thread.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // On earlier versions, initializing tasks schedules nothing.
                if (DeviceInfo.isMarshmallowOrLater()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "Processing CallBlock GCM onInitializeTasks()");
                    }

                    CallBlockController.scheduleBlockNumberCard();
                    CallBlockController.processDeleteSpamCard();
                }
            }
        }).start();
    }
}
