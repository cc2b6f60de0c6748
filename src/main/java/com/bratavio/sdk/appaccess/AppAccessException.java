/*
 * Unchecked exception that carries a numeric error code, as a public final field, alongside its
 * message.
 */
package com.bratavio.sdk.appaccess;

public class AppAccessException extends RuntimeException {
    public final int errorCode;
    
    public AppAccessException(final int errorCode, final String errorString) {
        super(errorString);
        this.errorCode = errorCode;
    }
}
