/*
 * Holds the settings of one scheduled job as a mutable value object: the job id and target
 * component are given at construction, and each constraint or timing is set afterwards through its
 * setter and read back through its getter. Nothing is checked or derived; every getter returns
 * exactly what was last stored or the field default.
 */
package com.bratavio.lib.jobscheduler;

import android.content.ComponentName;
import android.net.Uri;
import android.os.BaseBundle;

public class TaskRequest
{
    private int jobId;
    private BaseBundle extras;
    private ComponentName component;
    private boolean requiresCharging;
    private boolean requiresDeviceIdle;
    /**
     * -1 marks the network type as not set, and -1L does the same for each millisecond field
     * below, so a stored value of -1 reads back as no setting at all.
     */
    private int networkType = -1;
    private long minLatencyMillis = -1L;
    private long maxExecutionDelayMillis = -1L;
    private long intervalMillis = -1L;
    /**
     * Starts true, so a request is persisted unless setPersisted(false) is called; the boolean
     * constraint fields start false instead.
     */
    private boolean persisted = true;
    private Uri triggerContentUri;
    private boolean requiresBatteryNotLow;
    private long initialDelayMillis = -1L;
    private long deadlineMillis = -1L;

    /**
     * Leaves jobId at 0 and component null, since neither has a setter; only the two-argument
     * constructor fills them.
     */
    @Deprecated
    public TaskRequest()
    {
        //Nothing
    }

    /**
     * jobId and component are fixed here, while every other setting keeps its field default until
     * its setter is called.
     */
    public TaskRequest(int jobId, ComponentName component)
    {
        this.jobId = jobId;
        this.component = component;
    }

    public int getJobId()
    {
        return jobId;
    }

    public BaseBundle getExtras()
    {
        return extras;
    }

    public ComponentName getComponent()
    {
        return component;
    }

    public boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    public void setRequiresCharging(boolean requiresCharging)
    {
        this.requiresCharging = requiresCharging;
    }

    public boolean isRequiresDeviceIdle()
    {
        return requiresDeviceIdle;
    }

    public void setRequiresDeviceIdle(boolean requiresDeviceIdle)
    {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    /**
     * Stores the value with no range check, so passing -1 puts the field back to not set.
     */
    public void setNetworkType(int networkType)
    {
        this.networkType = networkType;
    }

    public long getMinLatencyMillis()
    {
        return minLatencyMillis;
    }

    public void setMinLatencyMillis(long minLatencyMillis)
    {
        this.minLatencyMillis = minLatencyMillis;
    }

    public long getMaxExecutionDelayMillis()
    {
        return maxExecutionDelayMillis;
    }

    public void setMaxExecutionDelayMillis(long maxExecutionDelayMillis)
    {
        this.maxExecutionDelayMillis = maxExecutionDelayMillis;
    }

    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    public long getIntervalMillis()
    {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis)
    {
        this.intervalMillis = intervalMillis;
    }

    public Uri getTriggerContentUri()
    {
        return triggerContentUri;
    }

    public void setTriggerContentUri(Uri triggerContentUri)
    {
        this.triggerContentUri = triggerContentUri;
    }

    public boolean isRequiresBatteryNotLow()
    {
        return requiresBatteryNotLow;
    }

    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow)
    {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public long getInitialDelayMillis()
    {
        return initialDelayMillis;
    }

    public void setInitialDelayMillis(long initialDelayMillis)
    {
        this.initialDelayMillis = initialDelayMillis;
    }

    public long getDeadlineMillis()
    {
        return deadlineMillis;
    }

    public void setDeadlineMillis(long deadlineMillis)
    {
        this.deadlineMillis = deadlineMillis;
    }
}
