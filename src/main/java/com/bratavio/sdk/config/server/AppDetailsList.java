/*
 * Wraps the JSON array under key appDetailConfigs as a list of PlayStoreAppInfo entries;
 * getAppDetailConfigs returns that same list, or null when Gson found no such key.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppDetailsList {
    @SerializedName(value = "appDetailConfigs")
    private List<PlayStoreAppInfo> appDetailConfigs;

    public List<PlayStoreAppInfo> getAppDetailConfigs() {
        return appDetailConfigs;
    }

    @Override
    public String toString() {
        return "AppDetailsList{" +
                "AppDetailsConfigs=" + appDetailConfigs +
                '}';
    }
}
