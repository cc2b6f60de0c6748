/*
 * Maps a JSON object with keys getVersionInfo and getPkgInfo onto two public descriptors, an
 * AppDetails in versionInfo and a SubtitleAppDetails in pkgInfo.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

public class ServerInfos {
    @SerializedName(value = "getVersionInfo")
    public AppDetails versionInfo;

    @SerializedName(value = "getPkgInfo")
    public SubtitleAppDetails pkgInfo;

    @Override
    public String toString() {
        return "ServerInfos{" +
                "appDetails=" + versionInfo +
                ", packageInfo=" + pkgInfo +
                '}';
    }
}
