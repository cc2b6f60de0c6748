/*
 * Extends an InstalledApp with what a scan found: the threat name and type, the detection time, an
 * action value and an opaque payload. The scan routing attaches these as the
 * application_threat_entry extra, and uses the one-argument form when nothing was found.
 */
package com.bratavio.sdk.antivirus;

/**
 * Class to store the malware found during a scan.
 */
public class ApplicationThreat extends InstalledApp {

    /** Name of the virus found */
    private String virusName;
    /** Type of the virus */
    private int threatType;
    /** Time the threat was found at */
    private long detectedTime;
    /** Action taken on the threat */
    private int action;
    /**
     * Untyped; scan results store a new QHVirusInfo here or, through the short constructor, null.
     */
    private Object payload;

    /**
     * Used for clean or unknown results: null name, type 0, time 0, action 0 and null payload.
     */
    public ApplicationThreat(InstalledApp app) {
        this(app, null, 0, 0, null);
    }

    /**
     * Leaves action at 0; setAction can change it later.
     */
    public ApplicationThreat(InstalledApp app, String virusName, int threatType, long time, Object infPayload) {
        this(app, virusName, threatType, time, 0, infPayload);
    }

    public ApplicationThreat(InstalledApp app, String virusName, int threatType, long time, int action,Object infPayload) {
        super(app);
        this.virusName = virusName;
        this.threatType = threatType;
        this.detectedTime = time;
        this.action = action;
        this.payload = infPayload;
    }

    public String getVirusName() {
        return virusName;
    }

    public int getThreatType() {
        return threatType;
    }

    public long getDetectedTime() {
        return detectedTime;
    }

    public int getAction() {
        return action;
    }

    public Object getPayload() {
        return payload;
    }

    public void setAction(int actionSource) {
        this.action = actionSource;
    }
    /**
     * Leaves out the payload and the inherited InstalledApp fields.
     */
    @Override
    public String toString() {
        return "ApplicationThreat{" +
                "virus='" + virusName + '\'' +
                ", type=" + threatType +
                ", time=" + detectedTime +
                ", action=" + action  +
                '}';
    }
}
