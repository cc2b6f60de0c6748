/*
 * Collects one scan's totals: file and app counts, total and scanned byte sizes, and Vectors of
 * threat files, installed apps and application threats under named outcomes, plus quarantined
 * files and their ListenerHolders. Every Vector starts empty rather than null. Vector methods
 * synchronize on the vector, so single calls from several threads don't interleave.
 */
package com.bratavio.sdk.antivirus;

import java.util.Vector;

public class ScanResultAggregate {
    public int appThreats;
    public int appsScanned;
    public int auxCount;
    public int totalFiles;
    public int filesScanned = 0;
    public int fileThreats = 0;
    public Vector<ThreatFile> repairedFilesVector = new Vector<>();
    public Vector<ThreatFile> deletedFilesVector = new Vector<>();
    public Vector<ThreatFile> skippedFilesVector = new Vector<>();
    public Vector<ThreatFile> repairFailedFilesVector = new Vector<>();
    public Vector<ThreatFile> deleteFailedFilesVector = new Vector<>();
    public Vector<ThreatFile> systemFilesVector = new Vector<>();
    public Vector<InstalledApp> appsSkippedVector = new Vector<>();
    public Vector<InstalledApp> appsRemovedVector = new Vector<>();
    public Vector<ApplicationThreat> skippedAppThreatsVector = new Vector<>();
    public Vector<ApplicationThreat> removedAppThreatsVector = new Vector<>();
    public Vector<ApplicationThreat> threatList = new Vector<>();
    /**
     * Sizes are longs while the counts are ints; all start at 0.
     */
    public long totalSize;
    public long scannedSize;
    public Vector<ThreatFile> quarantinedFilesVector = new Vector<>();
    public Vector<ListenerHolder> quarantineHolders = new Vector<>();

    public String toString() {
        // Each vector is printed through its elements' toString, so the output grows with the
        // number of entries. auxCount and quarantineHolders are left out.
        return "ScanResultAggregate{totalFiles=" + this.totalFiles + ", filesScanned=" + this.filesScanned + ", fileThreats=" + this.fileThreats + ", appsScanned=" + this.appsScanned + ", appThreats=" + this.appThreats + ", repairedFilesVector=" + this.repairedFilesVector + ", deletedFilesVector=" + this.deletedFilesVector + ", skippedFilesVector=" + this.skippedFilesVector + ", repairFailedFilesVector=" + this.repairFailedFilesVector + ", deleteFailedFilesVector=" + this.deleteFailedFilesVector + ", systemFilesVector=" + this.systemFilesVector + ", appsSkippedVector=" + this.appsSkippedVector + ", appsRemovedVector=" + this.appsRemovedVector + ", skippedAppThreatsVector=" + this.skippedAppThreatsVector + ", removedAppThreatsVector=" + this.removedAppThreatsVector + ", threatList=" + this.threatList + ", totalSize=" + this.totalSize + ", scannedSize=" + this.scannedSize + ", quarantinedFilesVector=" + this.quarantinedFilesVector + '}';
    }
}
