package com.bratavio.sdk.appinvite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app invite that is waiting to be handled (in the "app_invite" preferences) and the
 * deep-link listeners of the features, each under its key.
 */
public class AppInviteManager {

    private static final String PREFS = "app_invite";
    private static final String KEY_DEEP_LINK = "deep_link";
    private static final String KEY_SENDER = "sender_name";
    private static final String KEY_PROFILE = "profile_name";

    private static final Map<String, DeepLinkListener> listeners = new HashMap<String, DeepLinkListener>();

    private AppInviteManager() {
    }

    /**
     * Registers the listener for the deep links of one feature; a later registration under the
     * same key replaces it.
     */
    public static void registerDeepLinkListener(String key, DeepLinkListener listener) {
        synchronized (listeners) {
            listeners.put(key, listener);
        }
    }

    /**
     * Returns the invite waiting to be handled, or null when there is none.
     */
    public static AppInvite getPendingInvite(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deepLink = prefs.getString(KEY_DEEP_LINK, null);
        if (deepLink == null) {
            return null;
        }
        return new AppInvite(deepLink, prefs.getString(KEY_SENDER, null), prefs.getString(KEY_PROFILE, null));
    }

    /**
     * Forgets the waiting invite once it has been handled.
     */
    public static void clearPendingInvite(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
