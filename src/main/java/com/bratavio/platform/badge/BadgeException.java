package com.bratavio.platform.badge;

/**
 * Checked exception that carries only a message, with no cause attached.
 */
@SuppressWarnings("serial")
public class BadgeException extends Exception {

    public BadgeException(String message) {
        super(message);
    }
}
