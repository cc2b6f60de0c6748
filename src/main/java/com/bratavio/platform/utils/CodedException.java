/*
 * Unchecked exception that carries an integer code alongside its message, read back through
 * getCode.
 */
package com.bratavio.platform.utils;

public class CodedException extends RuntimeException {
    int code;

    public CodedException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
