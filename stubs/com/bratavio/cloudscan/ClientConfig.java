/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ClientConfig). Client settings the app passes to ScanClient.
 */
package com.bratavio.cloudscan;

import android.content.Context;

public class ClientConfig {
    public Context context;
    public String encryptionKey;
    public String productVersion;

    public ClientConfig() {
    }
}
