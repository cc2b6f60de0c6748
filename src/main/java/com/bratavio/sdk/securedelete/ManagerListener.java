package com.bratavio.sdk.securedelete;

/** Told of the start and end of each delete task and of the end of the whole operation. */
public interface ManagerListener {
    void onStarted(int task, DeleteProgress.Status status);

    void onFinished(int task, DeleteProgress.Status status);

    void onComplete(DeleteProgress progress);
}
