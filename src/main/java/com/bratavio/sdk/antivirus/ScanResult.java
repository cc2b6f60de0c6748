/*
 * Carries the outcome for one scanned item: threat type, result codes, source, virus info and
 * name, an optional VulnerabilityScanResult and a map of named extras. resultCode starts at 4 and
 * scanSource at 1.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.scanapi.QHVirusInfo;

import java.util.Hashtable;

public class ScanResult {
    int actionTaken;
    private Hashtable extras = new Hashtable();
    public VulnerabilityScanResult extraInfo;
    public int result;
    public int resultCode = 4;
    public int scanSource = 1;
    public int threatType;
    public QHVirusInfo virusInfo;

    public Object getExtra(String str) {
        return this.extras.get(str);
    }

    void putExtra(String str, Object obj) {
        // Hashtable rejects null values, so a null obj removes the key instead; a null key still
        // throws.
        if (obj == null) {
            this.extras.remove(str);
        } else {
            this.extras.put(str, obj);
        }
    }

    public String threatName;
    public boolean isUpload = false;

    public String toString() {
        // virusInfo, extraInfo and the extras are left out of this text.
        return "ScanResult{actionTaken=" + this.actionTaken + ", result=" + this.result + ", resultCode=" + this.resultCode + ", threatType=" + this.threatType + ", scanSource=" + this.scanSource + ", threatName='" + this.threatName + "', isUpload=" + this.isUpload + '}';
    }
}
