// Stand-in for Google Analytics' com.google.android.gms.analytics.ExceptionParser (not served by
// any reachable registry).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
