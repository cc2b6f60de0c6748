/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ApkScanResult). Vulnerability verdict on an APK: vulScore -2 pending, vulIdList the vulnerability ids, uploadFile asks for a sample upload.
 */
package com.bratavio.cloudscan;

import java.util.ArrayList;

public class ApkScanResult {
    public int vulScore;
    public ArrayList<Integer> vulIdList;
    public boolean uploadFile;

    public ApkScanResult() {
    }
}
