/*
 * Throws IllegalStateException if either argument is null, otherwise starts a WifiScanTask and
 * returns while its thread runs.
 */
package com.bratavio.sdk.wifiscan;

import android.content.Context;

public class WifiScanner {

    public static void start(Context context, ResultCallback resultCallback) {
        if (context==null||resultCallback==null){

            throw new IllegalStateException("null input parameters.");
        }

        new WifiScanTask(context,resultCallback).start();
    }
}
