package com.bratavio.sdk.optimization;

import java.util.ArrayList;

/**
 * interface to notify client application about auto/periodic or screen on/off optimization for client app to do it's own optimization
 */
public interface OptimizeCallback {

    /**
     * Function called by SDK library to notify client about auto/periodic or screen on/off optimization
     */
    void onTrigger();

    /**
     * Function called by SDK library to pass list of applications to be stopped if optimized by client application
     *
     * @param list of applications to be stopped
     */
    void onAppList(ArrayList<String> list);

}
