package com.bratavio.platform.securedelete.remote;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.securedelete.DeleteProgress;
import com.bratavio.sdk.securedelete.ManagerListener;
import com.bratavio.sdk.securedelete.SecureDeleteManager;
import com.bratavio.sdk.securedelete.SecureDeleteConfig;

/**
 * Runs the wipe that an anti-theft command asks for: contacts, calendar, messages, storage, SIM
 * data and the call log are overwritten and deleted, with no screen.
 */
public class RemoteDataWipeService implements ManagerListener {

    private static final String TAG = "Secure Delete";

    private static RemoteDataWipeService instance;

    public static synchronized RemoteDataWipeService getInstance() {
        if (instance == null) {
            instance = new RemoteDataWipeService();
        }
        return instance;
    }

    /**
     * Starts the wipe unless one is running. A finished operation is cleared first.
     *
     * @param sourceType 1 when the command came from the remote console, else 0
     */
    public void requestWipe(int sourceType, String source, String message) {
        SecureDeleteManager manager = SecureDeleteManager.getInstance(ApplicationManager.getAppContext());
        int status = manager.getState().status;
        if (status == DeleteProgress.IN_PROGRESS) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "Remote wipe: a wipe is already running");
            }
            return;
        }
        if (status != DeleteProgress.IDLE) {
            manager.reset();
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "Remote wipe requested, source type " + sourceType + " : " + source);
        }
        manager.setConfig(new SecureDeleteConfig.Builder()
                .add(SecureDeleteConfig.CONTACTS)
                .add(SecureDeleteConfig.CALENDAR)
                .add(SecureDeleteConfig.SMS)
                .add(SecureDeleteConfig.SECURE_DELETE)
                .add(SecureDeleteConfig.SIM)
                .add(SecureDeleteConfig.DATA_WIPE)
                .build());
        manager.addListener(this);
        manager.start();
    }

    @Override
    public void onStarted(int task, DeleteProgress.Status status) {
    }

    @Override
    public void onFinished(int task, DeleteProgress.Status status) {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "Remote wipe: task " + task + " done " + status);
        }
    }

    @Override
    public void onComplete(DeleteProgress progress) {
        // It stays registered (the manager's listener set holds it once): removing itself here
        // would change the set while the manager iterates it.
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "Remote wipe complete, success " + progress.success);
        }
    }
}
