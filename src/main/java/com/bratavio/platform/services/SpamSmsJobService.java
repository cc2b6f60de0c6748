/*
 * The job scheduler version of the call blocker task. Job id 678 adds the block-number dashboard
 * card when isEnabledAt(5) is false, and any other job id runs the spam SMS job. All work runs on
 * the thread that calls onStartJob, which then marks the job finished without a reschedule.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.TargetApi;
import android.os.Build;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SpamSmsJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The id comes straight from the job id, so unlike a tag it needs no parsing that could
        // fail.
        int id = jobParameters.getJobId();

        // 678 is the job that shows the call blocker dashboard card
        if (id == 678) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "CALL_BLOCKER",
                        1,
                        "Call block dashboard card started on its time.");
            }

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
                        "Delete Spam card started on its time.");
            }

            CallBlockController.onSmsJobStarted();
        }

        // The job is reported finished, with no reschedule, before onStartJob returns, since all
        // the work above has already run on this thread.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the scheduler is not rescheduled.
        return false;
    }

}
