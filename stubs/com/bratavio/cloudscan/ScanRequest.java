/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ScanRequest). Identity of the calling product sent with each request.
 */
package com.bratavio.cloudscan;

public class ScanRequest {
    public final short requestType;
    public final String appId;
    public final String apiKey;
    public final String clientVersion;
    public final int flags;

    public ScanRequest(short requestType, String appId, String apiKey, String clientVersion, int flags) {
        this.requestType = requestType;
        this.appId = appId;
        this.apiKey = apiKey;
        this.clientVersion = clientVersion;
        this.flags = flags;
    }
}
