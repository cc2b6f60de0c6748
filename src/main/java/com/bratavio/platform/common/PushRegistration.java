package com.bratavio.platform.common;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;
import com.bratavio.sdk.cloudmessage.FcmRegistrationListener;

import java.util.Map;

/**
 * Push (FCM) registration id of this device and whether it still has to reach the licence
 * server.
 */
public final class PushRegistration {

    private PushRegistration() {
    }

    /** The saved FCM id, or null when none is saved. */
    public static String getRegistrationId() {
        String id = FcmRegistrationFacade.loadFcmId(ApplicationManager.getAppContext());
        return (id == null || id.length() == 0) ? null : id;
    }

    public static void setPending(boolean pending) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PushSettings",
                "fcmIdPending", pending);
    }

    public static boolean isPending() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PushSettings",
                "fcmIdPending", false);
    }

    /**
     * Sends the id to the licence server. That server is not rebuilt and refuses, so the id stays
     * pending for the next attempt.
     */
    public static boolean updateRegistrationId(String registrationId) {
        setPending(true);
        return false;
    }

    /** Starts an FCM registration; a received id is marked pending for the licence server. */
    public static void register() {
        FcmRegistrationFacade.register(ApplicationManager.getAppContext(),
                new FcmRegistrationListener() {
                    @Override
                    public void onRegistrationStatus(String registrationId, int aErrorCode,
                            String errordetail) {
                        if (aErrorCode == 0 && registrationId != null
                                && registrationId.length() != 0) {
                            updateRegistrationId(registrationId);
                        }
                    }

                    @Override
                    public void onTokenReceived(Map<String, String> data) {
                    }
                });
    }
}
