/*
 * Thrown by the client when a request's host name cannot be resolved.
 */
package com.bratavio.lib.net.exception;

public class HostException extends NetworkException {

    public HostException(String message) {
        super(message);
    }
}
