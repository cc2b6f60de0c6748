package com.bratavio.platform.analytics;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.mobileantivirus.R;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Singleton that sends screen views and events through one shared Google Analytics tracker.
 * Creating it also installs a process-wide uncaught-exception reporter.
 */
public class AnalyticsTracker {

	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	private static AnalyticsTracker instance = null;

	/**
	 * Created lazily on the first call. Because construction replaces the default
	 * uncaught-exception handler, that first call has a global side effect.
	 */
	public static AnalyticsTracker getInstance() {
		if (instance == null)
			instance = new AnalyticsTracker();

		return instance;
	}

	/**
	 * Setup failures are only logged, so the instance still exists. If setup failed before
	 * newTracker, tracker stays null, and later sends throw inside their try blocks and are
	 * logged.
	 */
	private AnalyticsTracker() {
		try {
			initTracker();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("ANALYTICS", 5,
						"Error while initiating Analytics");
			}
		}
	}

	/**
	 * Sets up a tracker to automatically report uncaught exceptions to
	 * Google Analytics. The reporter uses a parser that describes each
	 * exception by its full stack trace.
	 */
	private void initTracker() {
		
		// Create a tracker using analytics and specifying Your Tracking ID.
		if (analytics == null) {
			// Kept in a static field, so it is created at most once per process.
			analytics = GoogleAnalytics
					.getInstance(ApplicationManager.getAppContext());
		}

		// Read from a string resource, so the target account follows the build's resources.
		String trackerId = getTrackingId();

		tracker = analytics.newTracker(trackerId);

		analytics
				.setLocalDispatchPeriod(getDispatchPeriod());

		// Retrieve the exception handler for catching uncaught errors.
		ExceptionReporter handler = new ExceptionReporter(
				tracker, Thread.getDefaultUncaughtExceptionHandler(),
				ApplicationManager.getAppContext());

		// Create an exception parser that reports the full stack trace.
		ExceptionParser exceptionParser = new ExceptionParser() {
			@Override
			public String getDescription(String threadName, Throwable throwable) {
				// The thread name is ignored. The description is the printed stack trace,
				// including any chained causes.
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				throwable.printStackTrace(printWriter);
				return writer.toString();
			}
		};

		// Assign the exception parser to uncaught exceptions.
		handler.setExceptionParser(exceptionParser);

		// Make it the default exception handler.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	/**
	 * Returns whether analytics reporting is enabled.
	 */
	public boolean isEnabled(){
		// Checked on every send, so a change takes effect on the next call.
		return SettingsUtil.isPendingAction();
	}

	/**
	 * Report a screen view.
	 *
	 * @param screenName the string that will appear in the Google Analytics
	 *            reports as the page/screen view that was visited.
	 */
	public void sendScreenView(String screenName) {
		// Tested before the blank check, so even a blank name is logged as not sent while
		// disabled.
		if (isEnabled()){
			// Names rejected by isBlank are dropped without any log entry.
			if (StringUtils.isBlank(screenName)) {
				return;
			}
	
			// Trimmed so that " Home" and "Home" report as the same screen.
			screenName = screenName.trim();
			try {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder()
						.build());
				if (LogHelper.enabled) {
					LogHelper.logMessage("ANALYTICS", 1,
							"Google Analytics screen view queued up for sending: "
									+ screenName);
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("ANALYTICS", 5,
							"Error while sending screen view: " + screenName, e);
				}
			}
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("ANALYTICS", 1,
						"Google Analytics is disabled. sendScreenView event: "
								+ screenName + " not sent.");
			}
		}
	}

	/**
	 * Report an action taken in the app to Google Analytics.
	 *
	 * @param category the approximate grouping of actions. Usually the mode name
	 * @param action the action taken in the category or mode
	 * @param label an arbitrary label to include as part of the action
	 * @param value not reported
	 */
	public void sendEvent(String category, String action, String label, Long value) {

		if (isEnabled()){
			try {
	
				// The value argument is never added to the hit. Only category, action and label
				// are passed.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category).setAction(action)
						.setLabel(label).build());
	
				if (LogHelper.enabled) {
					LogHelper.logMessage("ANALYTICS", 1,
							"Google Analytics event queued for sending:" + label);
				}
	
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("ANALYTICS", 5,
							"Error while sending analytics event: ", e);
				}
			}
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("ANALYTICS", 1,
						"Google Analytics is disabled. Event: "
								+ label + " not sent.");
			}
		}
	}

	private int getDispatchPeriod() {
		return ResourceHelper.getIntResource(R.integer.ga_dispatchPeriod);
	}

	/**
	 * Return the ID used to identify the Google Analytics account. This is
	 * tracking ID associated to the account to which the data will be reported
	 * to.
	 *
	 * @return the tracking ID for the google analytics account.
	 */
	public String getTrackingId() {
		return ResourceHelper.getStringResource(R.string.ga_trackingId);
	}
}
