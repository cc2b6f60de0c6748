package com.bratavio.java;

public interface StatusCallback {
    
    /**
     * Called when the task begins.
     */
    public void onStart();

    /**
     * Updated progress information of the running task is set here.
     * 
     * @param percentage
     *            The completed part of the task.
     * @param max
     *            The total of the task.
     */
    public void onProgress(int percentage, int max);

    /**
     * Finishing up routine.
     */
    public void onStop();
}
