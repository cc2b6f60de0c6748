/*
 * Carries two public fields for a scan before download, a config file name and a ScanCallback
 * listener, and prints both in toString.
 */
package com.bratavio.sdk.appscan;

public class BeforeDownloadScanConfig {

    public String configFileName;
    public ScanCallback listener;


    @Override
    public String toString() {
        return "BeforeDownloadScanConfig{" +
                "listener=" + listener +
                ", configFileName='" + configFileName + '\'' +
                '}';
    }
}
