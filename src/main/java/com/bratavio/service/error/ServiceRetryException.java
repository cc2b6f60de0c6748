/*
 * A distinct ServiceException subtype that callers can catch separately; it passes every argument
 * through unchanged.
 */
package com.bratavio.service.error;

public class ServiceRetryException extends ServiceException {

    public ServiceRetryException(String module, String summary,
            String detail, int errorCode, Exception e) {
        super(module, summary, detail, errorCode, e);
    }
}
