package com.bratavio.platform.storage.backend.Observers;

import com.bratavio.platform.ApplicationManager;

/**
 * This is a job handler
 *
 */
public class StorageJobHandler {

    /**
     * Handle incoming JobId
     * @param jobId incoming Job id
     */
    public static void dispatchJob (int jobId){

        // Job ids other than 826 are ignored.
        switch (jobId){

            //Kick off PhotoContentObserver
            case 826:
                ApplicationManager.getInstance().dispatchEvent(40,
                                                                null,
                                                                94);
                // Content-trigger jobs fire once, so watching is set up again here to catch later
                // image changes.
                PhotoContentObserver.registerObserver();
                break;
        }
    }
}
