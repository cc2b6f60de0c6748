package com.bratavio.java.request;

/**
 * A service request passed to the anti-theft command dispatcher.
 */
public class Request extends LockRequest {

    public Request(long timestamp, String subject, String reason, int sourceType) {
        super(timestamp, subject, reason, sourceType);
    }
}
