/*
 * One app store entry read by Gson: a package name, a detail config string and a store name taken
 * from JSON key "name". Only the package name and detail config have getters, so the store name
 * shows up only through toString.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

public class AppStoreConfig {
    @SerializedName(value = "packageName")
    private String packageName;

    @SerializedName(value = "detailConfig")
    private String detailConfig;

    @SerializedName(value = "name")
    private String appStoreName;

    public String getPackageName() {
        return packageName;
    }

    public String getDetailConfig() {
        return detailConfig;
    }

    @Override
    public String toString() {
        // The output starts with "Config", not with the class name.
        return "Config{" +
                "packageName='" + packageName + '\'' +
                ", detailConfig='" + detailConfig + '\'' +
                ", appStoreName='" + appStoreName + '\'' +
                '}';
    }
}
