package com.bratavio.java.report;

import com.bratavio.java.request.Request;

/**
 * The outcome of an anti-theft trigger (SIM change, airplane mode, device admin removal) that
 * leads to a lock: its time, subject line and reason.
 */
public class Result extends Request {

    public Result(long timestamp, String subject, String reason, int sourceType) {
        super(timestamp, subject, reason, sourceType);
    }
}
