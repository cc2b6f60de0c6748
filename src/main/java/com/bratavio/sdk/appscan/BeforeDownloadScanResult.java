/*
 * Plain holder for the outcome of a scan before download: two integer status values, an integer
 * threat type and a threat name, all public and unchecked.
 */
package com.bratavio.sdk.appscan;

public class BeforeDownloadScanResult {

    public int status;
    public int statusCode;
    public int threatType;
    public String threatName;

    @Override
    public String toString() {
        return "BeforeDownloadScanResult{" +
                "status=" + status +
                ", statusCode=" + statusCode +
                ", threatType=" + threatType +
                ", threatName='" + threatName + '\'' +
                '}';
    }
}
