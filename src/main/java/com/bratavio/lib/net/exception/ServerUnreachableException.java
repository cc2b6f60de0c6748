/*
 * Signals that requests timed out; it is a NetworkException, and toString returns only the bare
 * message.
 */
package com.bratavio.lib.net.exception;

public class ServerUnreachableException extends NetworkException {

    public ServerUnreachableException(String message) {
        super(message);
    }

    @Override
    public String toString() {

        return this.getMessage();
    }
}
