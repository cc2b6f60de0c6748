package com.bratavio.sdk.appinvite;

/**
 * Told of each deep link of an app invite that was opened, under the key it registered with.
 */
public interface DeepLinkListener {

    void onDeepLinkEvent(String deepLink);
}
