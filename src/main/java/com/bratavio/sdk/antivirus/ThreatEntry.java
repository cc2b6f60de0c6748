/*
 * Holds one detected threat, either a file or an installed application, with its foundIn and
 * resolution values, the action taken, the scan id, and the virus-database version and date. The
 * three constructors fill the same fields from raw values, from a ThreatFile or from an
 * ApplicationThreat. Each of them can take the database version and date from AntivirusController.
 * toRecord goes the other way and rebuilds a ThreatFile or an ApplicationThreat according to
 * threatType.
 */
package com.bratavio.sdk.antivirus;

public class ThreatEntry {

    private int threatType; // 1 = file, 0 = application
    private int foundIn;
    private int resolution;
    private int actionTaken;
    private String location;
    private String virusName;
    private int virusType;
    private long timestamp;
    private int scanId;
    private String applicationThreatName;
    private String applicationThreatPackageName;
    /**
     * Stores the launchedFrom constructor argument, which getEventSource returns.
     */
    private int eventSource;
    private String virusDbVersion;
    private long virusDbDate;

    /**
     * Raw-value constructor. A null application name or package name becomes an empty string, but
     * location and virusName are stored as given and can stay null.
     */
    public ThreatEntry(int threatType, int foundIn, int resolution, int actionTaken, String location, String virusName
                       , int virusType, long timestamp, int scanId, String applicationThreatName, String
                               applicationThreatPackageName, int launchedFrom, String virusDbVersion, long virusDbDate) {
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.location = "";
        this.virusName = "";
        this.virusDbVersion = "";

        this.threatType = threatType;
        this.foundIn = foundIn;
        this.resolution = resolution;
        this.actionTaken = actionTaken;
        this.location = location;
        this.virusName = virusName;
        this.virusType = virusType;
        this.timestamp = timestamp;
        this.scanId = scanId;
        if (applicationThreatPackageName == null) {
            applicationThreatPackageName = "";
        }
        if (applicationThreatName == null) {
            applicationThreatName = "";
        }
        this.applicationThreatName = applicationThreatName;
        this.applicationThreatPackageName = applicationThreatPackageName;
        this.eventSource = launchedFrom;
        if(virusDbVersion == null){
            virusDbVersion = AntivirusController.getVdbVersion();
        }
        // A null virusDbVersion or a virusDbDate of -1 is replaced by the controller's current
        // value. Passing null and -1 therefore stamps the entry with the database in use at
        // construction time.
        if(virusDbDate == -1){
            virusDbDate = AntivirusController.getVdbDate();
        }
        this.virusDbVersion = virusDbVersion;
        this.virusDbDate = virusDbDate;
    }

    /**
     * Builds a file entry (threatType 1) from a ThreatFile. The action, path, virus name and type
     * come from the ThreatFile, but the timestamp comes from the argument. The database version
     * and date are always read from AntivirusController and are never passed in.
     */
    public ThreatEntry(ThreatFile threatFile, int foundIn, int resolution, long timestamp,
                       int scanId, int launchedFrom) {
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.location = "";
        this.virusName = "";
        this.virusDbVersion = "";

        this.threatType = 1;
        this.foundIn = foundIn;
        this.resolution = resolution;
        this.actionTaken = threatFile.getActionTaken();
        this.location = threatFile.getPath();
        this.virusName = threatFile.getVirusName();
        this.virusType = threatFile.getVirusType();
        this.timestamp = timestamp;
        this.scanId = scanId;
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.eventSource = launchedFrom;
        this.virusDbVersion = AntivirusController.getVdbVersion();
        this.virusDbDate = AntivirusController.getVdbDate();
    }

    /**
     * Builds an application entry (threatType 0). location comes from the threat's sourcePath and
     * virusType from its getThreatType(). Unlike the raw-value constructor, this one copies the
     * app label and package name without null checks.
     */
    public ThreatEntry(ApplicationThreat applicationThreat, int foundIn, int resolution, long timestamp,
                       int scanId, int launchedFrom) {
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.location = "";
        this.virusName = "";
        this.virusDbVersion = "";

        this.threatType = 0;
        this.foundIn = foundIn;
        this.resolution = resolution;
        this.actionTaken = applicationThreat.getAction();
        this.location = applicationThreat.sourcePath;
        this.virusName = applicationThreat.getVirusName();
        this.virusType = applicationThreat.getThreatType();
        this.timestamp = timestamp;
        this.scanId = scanId;
        this.applicationThreatName = applicationThreat.appLabel;
        this.applicationThreatPackageName = applicationThreat.packageName;
        this.eventSource = launchedFrom;
        this.virusDbVersion = AntivirusController.getVdbVersion();
        this.virusDbDate = AntivirusController.getVdbDate();
    }

    public int getThreatType() {
        return threatType;
    }

    public int getFoundIn() {
        return foundIn;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * resolution is the only field with a setter; every other value is fixed once a constructor
     * returns.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getActionTaken() {
        return actionTaken;
    }

    public String getLocation() {
        return location;
    }

    public String getVirusName() {
        return virusName;
    }

    public int getVirusType() {
        return virusType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getScanId() {
        return scanId;
    }

    public String getApplicationThreatName() {
        return applicationThreatName;
    }

    public int getEventSource(){
        return eventSource;
    }

    public String getVirusDbVersion(){
        return virusDbVersion;
    }

    public long getVirusDbDate(){
        return virusDbDate;
    }

    /**
     * Rebuilds a record from the entry. threatType 1 yields a ThreatFile, whose setPath also
     * derives the file name. Any other value yields an ApplicationThreat built around an
     * InstalledApp for the stored package name, and the stored location is not passed into it.
     * foundIn, resolution, scanId, eventSource and the database version and date are not carried
     * over in either branch.
     */
    public Object toRecord() {
        if(threatType == 1) {
            ThreatFile threatFile = new ThreatFile();
            threatFile.setActionTaken(actionTaken);
            threatFile.setPath(location);
            threatFile.setTimestamp(timestamp);
            threatFile.setVirusName(virusName);
            threatFile.setVirusType(virusType);
            return threatFile;
        }
        else{
            ApplicationThreat applicationThreat = new ApplicationThreat(new InstalledApp(applicationThreatPackageName),
                    virusName, virusType, timestamp, actionTaken, null);
            applicationThreat.appLabel = this.applicationThreatName;
            return applicationThreat;
        }
    }

    public String getApplicationThreatPackageName() {
        return applicationThreatPackageName;
    }

    @Override
    public String toString() {
        return "ThreatEntry{" +
                "threatType=" + threatType +
                ", foundIn=" + foundIn +
                ", resolution=" + resolution +
                ", actionTaken=" + actionTaken +
                ", location='" + location + '\'' +
                ", virusName='" + virusName + '\'' +
                ", virusType=" + virusType +
                ", timestamp=" + timestamp +
                ", scanId=" + scanId +
                ", applicationThreatName='" + applicationThreatName + '\'' +
                ", applicationThreatPackageName='" + applicationThreatPackageName + '\'' +
                ", eventSource=" + eventSource +
                ", virusDbVersion='" + virusDbVersion + '\'' +
                ", virusDbDate=" + virusDbDate +
                '}';
    }
}
