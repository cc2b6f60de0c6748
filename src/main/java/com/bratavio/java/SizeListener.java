package com.bratavio.java;

/**
 * Listener for getting the visible size from a view
 */
public interface SizeListener {
    /**
     * Shows an updated view dimension information
     */
    public void onSize(int width, int height);
}
