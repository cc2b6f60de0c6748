package com.bratavio.sdk.intruder;

/**
 * Current path exception.
 */
public class CurrentPathException extends Exception {

    /**
     * Convert exception to string.
     * <p>
     * @return a message giving the missing value
     */
    @Override
    public String toString() {
        // The message is fixed; no cause or detail is carried.
        return "Current path is null.";
    }
}
