package com.bratavio.platform.notification;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;

/**
 * Keeps whether the last upload of the user's location failed, so that it is tried again.
 */
public final class LocationNotifier {

    private static final LocationNotifier INSTANCE = new LocationNotifier();

    private static final String KEY_FAILED = "PREF_LOCATION_UPLOAD_FAILED";

    private LocationNotifier() {
    }

    public static LocationNotifier getInstance() {
        return INSTANCE;
    }

    /** The upload failed: it stays due. */
    public void markFailed() {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", KEY_FAILED, true);
    }

    /** Forget an earlier failure. */
    public void reset() {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", KEY_FAILED, false);
    }

    public boolean isFailed() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", KEY_FAILED, false);
    }
}
