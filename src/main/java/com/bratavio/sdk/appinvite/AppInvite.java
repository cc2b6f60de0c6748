package com.bratavio.sdk.appinvite;

/**
 * An app invite that reached this device: the deep link it opens, who sent it and the profile
 * name it carries.
 */
public class AppInvite {

    private final String deepLink;
    private final String senderName;
    private final String profileName;

    public AppInvite(String deepLink, String senderName, String profileName) {
        this.deepLink = deepLink;
        this.senderName = senderName;
        this.profileName = profileName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getProfileName() {
        return profileName;
    }
}
