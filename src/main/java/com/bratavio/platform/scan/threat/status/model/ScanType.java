/*
 * Holds one scan run: its depth value, start and end times, file, app and folder counts, memory,
 * CPU and batch values, retry count and event source. It also carries six scan-type labels
 * resolved from ScanStatusIds when the class loads. Both constructors fill the same fields, and
 * the longer one also sets the inherited milliseconds field. After construction, setters can
 * change the end time, counts, limits and retry count, while id, depth, start time and event
 * source stay as built.
 */
package com.bratavio.platform.scan.threat.status.model;

import com.bratavio.java.data.DataItem;
import com.bratavio.platform.scan.threat.status.ScanStatusIds;
import com.bratavio.platform.utils.ResourceHelper;

public class ScanType extends DataItem
{
    /**
     * These labels are resolved during static initialization, so ResourceHelper must be ready
     * before the class is first used.
     */
    public static final String QUICK_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_QUICK);

    public static final String FULL_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_FULL);

    public static final String MEMORY_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_MEMORY);

    public static final String CUSTOM_APPS_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_CUSTOM_APPS);

    public static final String CUSTOM_FOLDERS_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_CUSTOM_FOLDERS);

    /**
     * SCAN_NONE shares its id with STATUS_NONE, so this label matches the no-action status text.
     */
    public static final String NO_SCAN_LABEL = ResourceHelper.getStringResource(ScanStatusIds.SCAN_NONE);

    private int depth;

    private long startTime;

    private long endTime;

    private int fileCount;

    private int appCount;

    private int folderCount;

    private int memoryMb;

    private int cpuLimit;

    private int batchSize;

    private boolean changed = false;

    /**
     * Stored as given; setRetryCount overwrites it with no bounds check.
     */
    private int retryCount;

    private int eventSource;

    /**
     * depth takes enumId, endTime timeTo, and the trailing int the event source.
     */
    public ScanType(int id, int enumId, long timeFrom, long timeTo,
            int fileCount, int appCount, int folderCount, int memoryMb,
            int cpuLimit, int batchSize, int retryCount, int eventSource)
    {
        // timeFrom fills both the inherited timestamp and startTime, so the two hold the same
        // value right after construction.
        timestamp = timeFrom;
        this.id = id;
        this.depth = enumId;
        this.startTime = timeFrom;
        this.endTime = timeTo;
        this.fileCount = fileCount;
        this.appCount = appCount;
        this.folderCount = folderCount;
        this.memoryMb = memoryMb;
        this.cpuLimit = cpuLimit;
        this.batchSize = batchSize;
        this.retryCount = retryCount;
        this.eventSource = eventSource;
    }

    public ScanType(int id, int enumId, long timeFrom, long timeTo,
            int fileCount, int appCount, int folderCount, int memoryMb,
            int cpuLimit, int batchSize, int retryCount, long milliseconds,
            String note, int eventSource)
    {
        // Only this constructor sets milliseconds; the shorter one leaves it at whatever DataItem
        // gives it.
        this.milliseconds = milliseconds;
        timestamp = timeFrom;
        this.id = id;
        this.depth = enumId;
        this.startTime = timeFrom;
        this.endTime = timeTo;
        this.fileCount = fileCount;
        this.appCount = appCount;
        this.folderCount = folderCount;
        this.memoryMb = memoryMb;
        this.cpuLimit = cpuLimit;
        this.batchSize = batchSize;
        this.retryCount = retryCount;
        this.eventSource = eventSource;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public int getDepth()
    {
        return depth;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Unlike startTime, endTime has a setter, so a record built with one end time can be updated
     * in place.
     */
    public void setEndTime(long time)
    {
        this.endTime = time;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setFileCount(int fileCount)
    {
        this.fileCount = fileCount;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public void setAppCount(int appCount)
    {
        this.appCount = appCount;
    }

    public int getAppCount()
    {
        return appCount;
    }

    public void setFolderCount(int folderCount)
    {
        this.folderCount = folderCount;
    }

    public int getFolderCount()
    {
        return folderCount;
    }

    public void setMemoryMb(int memoryMb)
    {
        this.memoryMb = memoryMb;
    }

    public int getMemoryMb()
    {
        return memoryMb;
    }

    public void setCpuLimit(int cpuLimit)
    {
        this.cpuLimit = cpuLimit;
    }

    public int getCpuLimit()
    {
        return cpuLimit;
    }

    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    public int getBatchSize()
    {
        return batchSize;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getEventSource()
    {
        return eventSource;
    }

    @Override
    public int getKeyId()
    {
        return KEY_ID;
    }
}
