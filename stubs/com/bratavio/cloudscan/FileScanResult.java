/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.FileScanResult). Verdict on a file or app: status 0 pending, 1 clean, 2 suspicious, 3 threat; threatCode 1-3 kind of threat; extraInfo asks for a sample upload.
 */
package com.bratavio.cloudscan;

public class FileScanResult {
    public int status;
    public int threatCode;
    public String threatName;
    public boolean extraInfo;

    public FileScanResult() {
    }
}
