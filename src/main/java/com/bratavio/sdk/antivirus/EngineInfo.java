/*
 * Holds engine details: version string, virus database date and whether system apps are scanned,
 * in public mutable fields.
 */
package com.bratavio.sdk.antivirus;

public class EngineInfo {

    public String   version;
    public long     virusDatabaseDate;
    public boolean  scanSystemApps;

    /**
     * Leaves fields at their defaults (null, 0, false) so they can be set afterwards.
     */
    EngineInfo() {
    }

    EngineInfo(String version, long virusDatabaseDate, boolean scanSystemApps) {
        this.version = version;
        this.virusDatabaseDate = virusDatabaseDate;
        this.scanSystemApps = scanSystemApps;
    }

    @Override
    public String toString() {
        return "EngineInfo{" +
                "version='" + version + '\'' +
                ", virusDatabaseDate=" + virusDatabaseDate +
                ", scanSystemApps=" + scanSystemApps +
                '}';
    }
}
