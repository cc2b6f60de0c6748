/*
 * Mutable record of one infected file: its full path, the file name derived from that path, the
 * virus name and type, the action taken and a timestamp.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.lib.exception.SecureFileDeleter;

public class ThreatFile {
    private String fileName;
    private String path;
    private int actionTaken;
    private String virusName;
    private int virusType;
    private long timestamp;

    private void setFileName(String sFName) {
        this.fileName = sFName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setVirusName(String sVName) {
        this.virusName = sVName;
    }

    public String getVirusName() {
        return this.virusName;
    }

    public int getActionTaken() {
        return this.actionTaken;
    }

    /**
     * fileName has only a private setter, so assigning the path here is the only way it changes.
     */
    public void setPath(String sPath) {
        this.path = sPath;
        setFileName(stripDirectory(sPath));
    }

    /**
     * Returns the text after the last occurrence of the first character of
     * SecureFileDeleter.launchedToday. If that character is absent, or appears only at index 0,
     * the path comes back unchanged. For a 10-character path with the character last at index 3,
     * the result is the 6 characters from index 4. A null path throws NullPointerException.
     */
    public static String stripDirectory(String sPath) {
        String sFName = sPath;
        int i = sFName.lastIndexOf(SecureFileDeleter.launchedToday.charAt(0));
        if (i > 0) {
            sFName = sFName.substring(i + 1, sFName.length());
        }
        return sFName;
    }

    public String getPath() {
        return this.path;
    }

    public void setVirusType(int iVType) {
        this.virusType = iVType;
    }

    public int getVirusType() {
        return this.virusType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setActionTaken(int action) {
        this.actionTaken = action;
    }
}
