package com.bratavio.java.request;

import com.bratavio.java.events.EventRecord;

/**
 * A request to lock the phone, recorded as an event: the subject, the reason and the source type
 * (1 for the remote console, any other value for SMS).
 */
public class LockRequest extends EventRecord {

    private final int sourceType;

    public LockRequest(long timestamp, String subject, String reason, int sourceType) {
        super(0, timestamp, subject, reason, "", 0L, sourceType, "", null);
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }
}
