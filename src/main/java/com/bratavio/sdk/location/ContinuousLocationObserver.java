package com.bratavio.sdk.location;

import com.bratavio.lib.logging.LogHelper;

class ContinuousLocationObserver {

    private LocationController tracker;

    public ContinuousLocationObserver() {
    }

    /**
     * Method to start the continuous trace
     * 
     * @param requestToken
     *            : Request token from where we received the request for
     *            continuous tracing
     */
    public void startContinuousTrace(String requestToken) {
        try {
	    if (LogHelper.enabled)
		LogHelper.logMessage("CAT_LOCATION", 3,
			"ContinuousLocationObserver.startContinuousTrace()");
            // Each start stops any controller still held from an earlier start, then creates
            // a fresh controller.
            if (tracker != null)
                stopContinuousTrace();
            tracker = new LocationController();
            tracker.setBroadcastEnabled(true);
            tracker.setContinuous(true);
            tracker.startContinuousTrace();
            tracker.setRequestToken(requestToken);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("CAT_LOCATION", 5,
                        "ContinuousLocationObserver.startContinuousTrace(): Exception: ", e);
        }
    }

    /**
     * Method to stop the continuous trace
     * 
     * @return true if tracing is stopped
     */
    public boolean stopContinuousTrace() {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 3, "ContinuousLocationObserver.stopContinuousTrace()");

        boolean isTraceStopped = false;
        // With no tracker, nothing is stopped and false is returned.
        if (tracker != null) {
            isTraceStopped = tracker.stopContinuousTrace();
	    tracker.setBroadcastEnabled(false);
            tracker.setContinuous(false);
            // Cleared so getTracker returns null afterwards and a second stop returns false.
            tracker = null;
        }
        return isTraceStopped;
    }

    /**
     * @return tracker
     */
    public LocationController getTracker() {
        return tracker;
    }

}
