package com.bratavio.platform.antitheft.backend;

/**
 * Raised by the anti-theft code when its input (such as a remote key) cannot be used.
 */
public class AntitheftException extends Exception {

    public AntitheftException(String message) {
        super(message);
    }
}
