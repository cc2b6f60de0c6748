package com.bratavio.sdk.appinvite;

import java.util.Map;

/**
 * What an app invite shares: its texts, the deep link that the invited app opens, the image and
 * the link parts, the analytics tracking id and the extra parameters (country code "sn" and
 * carrier "spk" of a protected device).
 */
public class AppInviteInfo {

    public String title;
    public String message;
    /** Text of the invite's call-to-action button. */
    public String action;
    /** Text shown to a receiver who has not installed the app. */
    public String installMessage;
    public String deepLink;
    public String imageUri;
    public String baseImageLink;
    public String scheme;
    public String host;
    public String trackingId;
    public Map<String, String> customParams;

    @Override
    public String toString() {
        return "AppInviteInfo{title=" + title + ", message=" + message + ", action=" + action
                + ", installMessage=" + installMessage + ", deepLink=" + deepLink + ", imageUri=" + imageUri
                + ", baseImageLink=" + baseImageLink + ", scheme=" + scheme + ", host=" + host
                + ", trackingId=" + trackingId + ", customParams=" + customParams + "}";
    }
}
