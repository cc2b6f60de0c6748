/*
 * Schedules and cancels one persisted background job that runs a news service after a delay, using
 * JobSchedulerCompat. On Lollipop or later the job targets NewsJobService, otherwise
 * NewsGCMTaskService. Both methods build the request with job id 351 and the same component, which
 * is how stopTimer cancels the job that startTimer scheduled.
 */
package com.bratavio.platform.news.items.scheduler;

import android.content.ComponentName;
import android.os.SystemClock;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.NewsConstants;
import com.bratavio.platform.news.services.NewsGCMTaskService;
import com.bratavio.platform.news.services.NewsJobService;

public class NewsScheduler {
    private static final long elapsedDeadline(long newsTimeoutMillis) {
        return SystemClock.elapsedRealtime() + newsTimeoutMillis;
    }

    public static final long startTimer(long newsTimeoutMillis) {
        // A zero or negative timeout falls back to NewsConstants.newsTimeoutMillis.
        if (newsTimeoutMillis <= 0)
            newsTimeoutMillis = NewsConstants.newsTimeoutMillis;

        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS",1,"News start timer "+newsTimeoutMillis);
        }

        TaskRequest taskRequest=new TaskRequest(351,getServiceComponent());
        taskRequest.setMinLatencyMillis(newsTimeoutMillis);
        taskRequest.setPersisted(true);
        taskRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_SECONDARY);
        taskRequest.setRequiresCharging(false);
        taskRequest.setRequiresDeviceIdle(false);

        // The deadline uses the elapsed-realtime clock and is taken just before scheduling: with
        // elapsedRealtime at 50000 and a timeout of 60000, the method returns 110000.
        long deadline=elapsedDeadline(newsTimeoutMillis);
        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(),taskRequest);

        return deadline;
    }

    private static ComponentName getServiceComponent() {
        if(DeviceInfo.isLollipopOrLater())
            return new ComponentName(ApplicationManager.getAppContext(), NewsJobService.class);
        else
            return new ComponentName(ApplicationManager.getAppContext(),NewsGCMTaskService.class);
    }

    /**
     * The argument is only logged; which job is cancelled depends solely on the id and the
     * component.
     */
    public static final void stopTimer(long l) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS",1, "News stop timer "+l);
        }

        TaskRequest taskRequest=new TaskRequest(351,getServiceComponent());
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(),taskRequest);
    }
}
