/*
 * Registers a lazily created listener with the application manager when dispatch gets task id 1 or
 * 2. When an event arrives, the listener reads a flag from encrypted preferences stored under
 * "Mobsec". If the flag is unset it runs LicenseTasks.updateBuildVersion, then deregisters itself
 * and clears the cached instance. The static cache is shared state between dispatch and the
 * listener's self-removal.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;

public class LicenseTaskScheduler {
    /**
     * Ids 1 and 2 perform the same registration, and any other id does nothing.
     */
    public static void dispatch(int taskId) {
        switch (taskId) {
            case 1:
                // Repeated dispatches pass the same cached object until the listener clears the
                // cache.
                ApplicationManager.getInstance().addListener(2, BuildVersionUpdateTask.getInstance(), 0);
            break;
            case 2:
                ApplicationManager.getInstance().addListener(2, BuildVersionUpdateTask.getInstance(), 0);
                break;
            default:
                break;
        }
    }

    private static class BuildVersionUpdateTask implements EventListener {
        /**
         * Holds the listener handed out by getInstance, and later removed in onEvent, so both
         * calls see the same object.
         */
        private static OsVersionUpdateTask instance = null;

        // Hands out the shared OS version task instance
        public static OsVersionUpdateTask getInstance(){
            if(instance == null){
                instance = new OsVersionUpdateTask();
            }
            return instance;
        }

        @Override
        public int onEvent(int eventId, Object params) {
            // The flag defaults to false when it is absent, so the update runs on the first event.
            if (!EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                    "Mobsec",
                    "PREF_BUILD_VERSION_UPDATED",
                    false)) {
                LicenseTasks.updateBuildVersion();
                // Removal has to come before the field is cleared, because removeListener needs
                // the reference; the next getInstance then builds a new object.
                ApplicationManager.getInstance().removeListener(2, instance, 0);
                instance = null;
            }
            // Returns 2 whether or not the update ran.
            return 2;
        }
    }

    private static class OsVersionUpdateTask implements EventListener {
        private static OsVersionUpdateTask instance = null;

        @Override
        public int onEvent(int eventId, Object params) {
            // Same pattern as the build task, but keyed on the OS version flag.
            if (!EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                    "Mobsec",
                    "PREF_OS_VERSION_UPDATED",
                    false)) {
                LicenseTasks.updateBuildVersion();
                ApplicationManager.getInstance().removeListener(2, instance, 0);
                instance = null;
            }
            return 2;
        }
    }
}
