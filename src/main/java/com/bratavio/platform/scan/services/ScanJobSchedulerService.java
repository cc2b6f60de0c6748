/*
 * Runs scan work when the platform job scheduler starts a job, choosing the action from the job
 * id. Id 528 adds the schedule scan card, 529 the background scan card, 530 runs the scheduled
 * scan and 531 runs the system app scan. Each action runs on a new thread and reports the job
 * finished from a finally block, so the job ends even when the action throws.
 */
package com.bratavio.platform.scan.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;

@TargetApi(21)
public class ScanJobSchedulerService extends JobService
{
    @Override
    public boolean onStartJob(final JobParameters params)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("SCANNER", 1, "ScanJobSchedulerService : onStartJob()");

        // These ids match the task tags handled by the GCM task service.
        switch(params.getJobId()) {
            case 528:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanJobSchedulerService : onStartJob() : Schedule scan card");

                // The work leaves this callback's thread because onStartJob is called on the
                // application's main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            ScanUiHelper.addScheduleScanNowCard();
                        } finally {
                            // The job is reported finished when the work ends. false requests no
                            // reschedule.
                            jobFinished(params, false);
                        }
                    }
                }).start();
                break;
            case 529:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanJobSchedulerService : onStartJob() : Background scan card");

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            ScanUiHelper.addBackgroundScanNowCard();
                        } finally {
                            jobFinished(params, false);
                        }
                    }
                }).start();
                break;
            case 530:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanJobSchedulerService : onStartJob() : Schedule scan");

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            ScheduleScanController.executeScheduledScan();
                        } finally {
                            jobFinished(params, false);
                        }
                    }
                }).start();
                break;
            case 531:
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCANNER", 1, "ScanJobSchedulerService : onStartJob() : System app scan");

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            AntiVirusController.executeSystemAppScan();
                        } finally {
                            jobFinished(params, false);
                        }
                    }
                }).start();
                break;
        }

        // true tells the scheduler the work continues on another thread, which keeps the job alive
        // until that thread calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // false asks the scheduler not to reschedule a job stopped before it finished; the running
        // thread is not interrupted here.
        return false;
    }
}
