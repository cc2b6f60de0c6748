package com.bratavio.sdk.antivirus;

import android.content.Context;

/**
 * Scanner options.
 */
public class ScanOptions {

    /**
     * Enable engine for scanning
     */
    public boolean useEngine = true;

    /**
     * Use Cloud scan mechanism
     */
    public boolean useCloud = true;

    /**
     * With useCloud and skipCache, any one set keeps CloudScanner initialised. It also gates the
     * vulnerability results.
     */
    public boolean useLocalDb=true;

    public int priority = 1;

    public boolean notifyUser = false;

    /**
     * Enables the cloud scan of app paths before download
     */
    public boolean skipCache = false;

    public ScanListener store;

    public CloudConfig scope;

    public Context context;

    /**
     * Copied as-is to AntivirusManager.scanMode.
     */
    public int scanMode = 0;

}
