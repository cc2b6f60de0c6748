/*
 * Base checked exception for network failures; toString returns only the message, without the
 * class name.
 */
package com.bratavio.lib.net.exception;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    @Override
    public String toString() {

        return this.getMessage();
    }
}
