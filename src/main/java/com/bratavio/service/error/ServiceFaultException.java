/*
 * A distinct ServiceException subtype that callers can catch separately; it passes every argument
 * through unchanged.
 */
package com.bratavio.service.error;

public class ServiceFaultException extends ServiceException {

    public ServiceFaultException(String module, String summary,
            String detail, int errorCode, Exception e) {
        super(module, summary, detail, errorCode, e);
    }
}
