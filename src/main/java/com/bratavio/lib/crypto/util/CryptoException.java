package com.bratavio.lib.crypto.util;

/** A cipher could not be set up for a stream (bad key, missing algorithm). */
public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
