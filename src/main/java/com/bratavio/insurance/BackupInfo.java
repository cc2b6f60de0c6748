/*
 * Holds two backup strings that Gson maps to and from the JSON keys BKS and BKT. The getters and
 * setters only read and write these fields, and toString prints both.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BackupInfo {

    @SerializedName("BKS")
    @Expose
    private String backupSpace;
    @SerializedName("BKT")
    @Expose
    private String backupType;

    public String getBackupSpace() {
        return this.backupSpace;
    }

    public void setBackupSpace(String backupSpace) {
        this.backupSpace = backupSpace;
    }

    public String getBackupType() {
        return this.backupType;
    }

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    /**
     * Each value is quoted, so a field that was never set prints as 'null'.
     */
    @Override
    public String toString() {
        return "BackupInfo{" +
                "backupSpace='" + backupSpace + '\'' +
                ", backupType='" + backupType + '\'' +
                '}';
    }
}
