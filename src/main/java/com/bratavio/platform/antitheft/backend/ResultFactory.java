package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.report.Result;

/**
 * Builds the results that lock requests carry.
 */
public class ResultFactory {

    public static Result createResult(long timestamp, String subject, String reason, int sourceType) {
        return new Result(timestamp, subject, reason, sourceType);
    }
}
