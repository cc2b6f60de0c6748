package com.bratavio.sdk.antivirus;

import java.util.Vector;

/**
 * Counters are plain ints and the lists are Vectors. Each single Vector call is synchronized, but
 * an update that touches several fields (a count plus its list) is not atomic. toString leaves out
 * auxCount.
 */
public class ScanResultAggregate {
    public int appThreats;
    public int appsScanned;
    public int auxCount;
    public int totalFiles;
    public int filesScanned = 0;
    public int fileThreats = 0;
    public Vector<String> repairedFilesVector = new Vector<>();
    public Vector<String> deletedFilesVector = new Vector<>();
    public Vector<String> skippedFilesVector = new Vector<>();
    public Vector<String> repairFailedFilesVector = new Vector<>();
    public Vector<String> deleteFailedFilesVector = new Vector<>();
    public Vector<String> systemFilesVector = new Vector<>();
    public Vector<String> appsSkippedVector = new Vector<>();
    public Vector<String> appsRemovedVector = new Vector<>();
    public Vector<String> skippedAppThreatsVector = new Vector<>();
    public Vector<String> removedAppThreatsVector = new Vector<>();
    public Vector<ScanResult2> threatList = new Vector<>();
    public long totalSize;
    public long scannedSize;
    public Vector<String> quarantinedFilesVector = new Vector<>();

    public String toString() {
        return "ScanResultAggregate{totalFiles=" + this.totalFiles + ", filesScanned=" + this.filesScanned + ", fileThreats=" + this.fileThreats + ", appsScanned=" + this.appsScanned + ", appThreats=" + this.appThreats + ", repairedFilesVector=" + this.repairedFilesVector + ", deletedFilesVector=" + this.deletedFilesVector + ", skippedFilesVector=" + this.skippedFilesVector + ", repairFailedFilesVector=" + this.repairFailedFilesVector + ", deleteFailedFilesVector=" + this.deleteFailedFilesVector + ", systemFilesVector=" + this.systemFilesVector + ", appsSkippedVector=" + this.appsSkippedVector + ", appsRemovedVector=" + this.appsRemovedVector + ", skippedAppThreatsVector=" + this.skippedAppThreatsVector + ", removedAppThreatsVector=" + this.removedAppThreatsVector + ", threatList=" + this.threatList + ", totalSize=" + this.totalSize + ", scannedSize=" + this.scannedSize + ", quarantinedFilesVector=" + this.quarantinedFilesVector + '}';
    }
}
