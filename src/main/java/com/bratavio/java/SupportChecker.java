package com.bratavio.java;

/**
 * Checks whether a feature may be used.
 */
public interface SupportChecker {
    /**
     * Checks whether the app may be used or not
     */
    public boolean isSupported();
}
