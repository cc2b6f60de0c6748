/*
 * Runs scan work dispatched by the GCM network manager, keyed by a numeric task tag. When tasks
 * are initialized, a background-priority thread checks for a pending background scan card and
 * schedules the system app scan. Each run request parses the tag as an integer, runs the matching
 * action on the calling thread and then reports success. The four task ids are the same numbers
 * the job scheduler service uses as job ids.
 */
package com.bratavio.platform.scan.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;

public class ScanGcmTaskService extends GcmTaskService {

    /**
     * Tags are these ids written as decimal strings; for example, the tag "530" selects the
     * schedule scan case.
     */
    private static final int TASK_ID_SCHEDULE_SCAN_CARD = 528;
    private static final int TASK_ID_BACKGROUND_SCAN_CARD = 529;
    private static final int TASK_ID_SCHEDULE_SCAN = 530;
    private static final int TASK_ID_SYSTEM_APP_SCAN = 531;

    @Override
    public void onInitializeTasks() {
        // The setup runs on its own thread so this callback returns without waiting for it.
        super.onInitializeTasks();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps this setup from competing with foreground threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask() : onInitializeTasks()");

                try
                {
                    // An exception from either call is logged and ends the setup, so if the
                    // pending-card check throws, the system app scan is not scheduled.
                    ScanUiHelper.checkBackgroundScanCardPending();
                    AntiVirusController.scheduleSystemAppScan();
                }
                catch (Exception e)
                {
                    if(LogHelper.enabled)
                        LogHelper.logWithThrowable("SCANNER", 5, "ScanGcmTaskService : onRunTask() : onInitializeTasks()", e);
                }
            }
        }).start();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        if(LogHelper.enabled)
            LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask()");

        // A tag matching none of the four ids skips every case and goes straight to the success
        // return.
        switch(Integer.parseInt(taskParams.getTag())) {
            case TASK_ID_SCHEDULE_SCAN_CARD:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask() : Schedule scan card");

                // run() does the work on this thread, so onRunTask returns after the card is added.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ScanUiHelper.addScheduleScanNowCard();
                    }
                }).run();
                break;

            case TASK_ID_BACKGROUND_SCAN_CARD:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask() : Background scan card");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ScanUiHelper.addBackgroundScanNowCard();
                    }
                }).run();
                break;

            case TASK_ID_SCHEDULE_SCAN:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask() : Schedule scan");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ScheduleScanController.executeScheduledScan();
                    }
                }).run();
                break;

            case TASK_ID_SYSTEM_APP_SCAN:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanGcmTaskService : onRunTask() : System app scan");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AntiVirusController.executeSystemAppScan();
                    }
                }).run();
                break;
        }

        // 0 is GcmNetworkManager.RESULT_SUCCESS, returned after the work has run.
        return 0;
    }
}
