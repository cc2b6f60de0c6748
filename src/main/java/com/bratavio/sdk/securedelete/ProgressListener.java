package com.bratavio.sdk.securedelete;

/** What a running delete task reports to and asks of the operation it belongs to. */
interface ProgressListener {
    /** False once the operation was stopped. */
    boolean canRun();

    void dispatchStarted(int task, DeleteProgress.Status status);

    boolean isFinished();
}
