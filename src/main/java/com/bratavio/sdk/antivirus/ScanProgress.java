/*
 * Holds the counters, byte totals, timestamps and current file path of a running scan as public
 * fields that callers read and write directly, with no checks or locking.
 */
package com.bratavio.sdk.antivirus;

/*
Progress data reported while a scan runs.
*/

public class ScanProgress
{
    public int applicationThreatCount;
    public int appsSkipped;
    public long bytesScanned;
    public int cleanedFiles;
    public int deletedFiles;
    public long elapsedTime;
    public int errorCount;
    public int fileCount;
    public String fileBeingScanned;
    public int repairedFiles;
    public int scanPercentage;
    public int scanStatus;
    public int skippedFiles;
    public int systemFileCount;
    public long totalBytes;
    public int totalFiles;
    public int threatCount;
    public long startTime;
    public long endTime;
    public long pausedTime;
    public long pausedAt;
    public long filesCounted;
    public int skippedCount;
    public int deleteFailedCount;
    public int repairedCount;
    public int appDeleteFailedCount;
    public int appRepairFailedCount;
    public int deleteFailedTotal;
    public int appThreatCount;
    public int reservedCount;
    public int unresolvedAppCount;
 
    
    /**
     * Assigning zero matches Java's default for long fields, so a new instance starts with every
     * number at zero and fileBeingScanned null.
     */
    public ScanProgress()  
    {
        bytesScanned = 0;
        totalBytes = 0;
    }

    @Override
    public String toString()
    {
        // Prints only four fields, labelling the path fileBeingScan; a null path appears as 'null'
        // inside the quotes.
        return "ScanProgress{scanPercentage=" + this.scanPercentage + ", fileCount=" + this.fileCount + ", applicationThreatCount=" + this.applicationThreatCount + ", fileBeingScan=\'" + this.fileBeingScanned + "\'}";
    }
}
