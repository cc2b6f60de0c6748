package com.bratavio.sdk.antivirus;

/**
 * Callbacks on the transfer of results.
 */
public interface ScanCallback {

    /**
     * Implementations receive the start, progress and result of a request through these calls.
     */
    void onStarted();

    /**
     * The result object of the request.
     */
    void onResult(Object obj);

    void onProgress(int progress);
}
