package com.bratavio.lib.compression;

/**
 * <p>Data Compression Exception</p>
 *
 * <p>Description: creates and encapsulate and Compression specific exception which represents
 * error condition occurred during handling compression algorithms.</p>
 */
public class CompressionException extends Exception {
    private int errorCode;

    /**
     * Leaves the message null and errorCode 0.
     */
    public CompressionException() {
    }

    /**
     * Creates CompressionException instance using message and error code.
     *
     * @param msg   the message to be set for the exception instance.
     * @param errCd the error code for the type of Compression error.
     */
    public CompressionException(String msg, int errCd) {
        super(msg);
        // The code is stored as given, with no range check.
        errorCode = errCd;
    }
}
