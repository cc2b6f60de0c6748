package com.bratavio.java;

/**
 * Listener for showing progress as a percentage number
 */
public interface ProgressListener {
    /**
     * Shows an updated progress information
     * @param percentage 0-100 percentage value
     */
    public void onProgress(int percentage);
}
