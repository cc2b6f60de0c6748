/*
 * Top-level Gson wrapper whose appStoreConfigs key yields a list of AppStoreConfig entries; the
 * getter hands back that list directly, or null when the key is missing.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppStoreConfigs {

    @SerializedName("appStoreConfigs")
    private List<AppStoreConfig> appStoreConfigs;

    public List<AppStoreConfig> getAppStoreConfigs() {
        return appStoreConfigs;
    }

    @Override
    public String toString() {
        return "Configs{" +
                "appConfigs=" + appStoreConfigs +
                '}';
    }

}
