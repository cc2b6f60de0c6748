/*
 * Per-app rules read by Gson from an appDetailConfigs entry: a starting version code and API
 * level, a server config string, and string ids for the app name, the publisher, the activity
 * names and five buttons (install, update, uninstall, open, image). Every field is private and has
 * no setter or constructor, so values come only from deserialization. Read-only getters expose
 * every field except activityNames. Numeric fields stay 0 when the JSON leaves them out, and the
 * strings and the list stay null.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayStoreAppInfo {
    /**
     * Held as a long, so JSON numbers beyond the int range still fit.
     */
    @SerializedName(value = "versionCodeStart")
    private long versionCodeStart;

    @SerializedName(value = "apiLevel")
    private int apiLevel;

    @SerializedName(value = "serverConfig")
    private String serverConfig;

    @SerializedName(value = "appNameId")
    private String appNameId;

    @SerializedName(value = "publisherId")
    private String publisherId;

    /**
     * No getter reads this list; only toString prints it.
     */
    @SerializedName(value = "activityNames")
    private List<String> activityNames;

    @SerializedName(value = "installButtonId")
    private String installButtonId;

    @SerializedName(value = "updateButtonId")
    private String updateButtonId;

    @SerializedName(value = "uninstallButtonId")
    private String uninstallButtonId;

    @SerializedName(value = "openButtonId")
    private String openButtonId;

    @SerializedName(value = "imageButtonId")
    private String imageButtonId;

    public int getApiLevel() {
        return apiLevel;
    }

    public long getVersionCodeStart() {
        return versionCodeStart;
    }


    public String getAppNameId() {
        return this.appNameId;
    }

    public String getPublisherId() {
        return this.publisherId;
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public String getInstallButtonId() {
        return this.installButtonId;
    }

    public String getUpdateButtonId() {
        return updateButtonId;
    }

    public String getUninstallButtonId() {
        return uninstallButtonId;
    }

    public String getOpenButtonId() {
        return openButtonId;
    }

    public String getImageButtonId() {
        return this.imageButtonId;
    }

    @Override
    public String toString() {
        // Prints only some fields: the install, update, uninstall and open button ids are left
        // out, so a log line does not show them.
        return "PlayStoreAppInfo{" +
                "serverConfig='" + this.serverConfig + '\'' +
                ", apiLevel=" + this.apiLevel +
                ", versionCodeStart=" + this.versionCodeStart +
                ", appNameId=" + this.appNameId +
                ", publisherId=" + this.publisherId +
                ", lActivityNames=" + this.activityNames +
                ", imageButtonId= " + this.imageButtonId +
                '}';
    }

}
