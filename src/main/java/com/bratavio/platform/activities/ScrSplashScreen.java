/*
 * Shows a full-screen splash image chosen by edition and licence state, then replaces itself with
 * the dashboard after about one second. onCreate sets up the image and runs initOptionalFeature
 * once. It then posts a main-thread task that drops full-screen mode after 1000 ms. It also starts
 * a worker thread that sleeps 1000 ms and calls openDashboard unless the activity is finishing or
 * onDestroy has set splashDestroyed. openDashboard finishes this activity and starts ScrDashboard
 * with the original extras.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.ui.R;

/**
 * This Screen is used as splash screen
 */
public class ScrSplashScreen extends com.bratavio.platform.activities.BaseFragmentActivity {
	private ImageView splashImage;
	/**
	 * Written by onDestroy on the main thread and read by the worker thread; volatile makes that
	 * write visible there, so a destroyed splash does not open the dashboard.
	 */
	private volatile boolean splashDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, which is why it comes ahead
		// of the image setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (LogHelper.enabled) {
			LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG,
					"splash screen start");
		}

		this.splashImage = new ImageView(ScrSplashScreen.this);
		// The standard image shows only when none of the three edition flags is set and either no
		// premium licence is set or it has expired. Every other case gets the pro image.
		if (!EditionFlags.isFpEdition() && !EditionFlags.isAdvancePaid()
				&& !EditionFlags.isGpe()
				&& (!ApplicationManager.getInstance().getDeviceSettings().isPremium() || ApplicationManager.getInstance().getDeviceSettings().isTrialExpired())) {
			this.splashImage.setBackgroundResource(R.drawable.img_splashscreen);
		} else {
			this.splashImage.setBackgroundResource(R.drawable.img_splashscreen_pro);
		}
		this.splashImage.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(this.splashImage);
		initOptionalFeature();
		if (LogHelper.enabled) {
			LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG,
					"splash screen displaying");
		}
		// Fires on the main thread at about the time the worker thread wakes; any exception from
		// setFlags is dropped.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					ScrSplashScreen.this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				} catch (Exception e) {
				}
			}
		}, 1000L);

		Thread splashTread = new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupt ends the sleep early and logs a warning, but the dashboard
					// still opens as long as the check below passes.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable(
								"DASHBOARD_UI", Log.WARN,
								"splash screen", e);
					}
				}
				// This check runs on the worker thread after the sleep.
				if (!ScrSplashScreen.this.isFinishing() && !ScrSplashScreen.this.splashDestroyed) {
					ScrSplashScreen.this.openDashboard();
				}
			}
		});
		splashTread.start();
		if (LogHelper.enabled) {
			LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG,
					"splash screen end");
		}

	}

	private void initOptionalFeature() {
		ApplicationManager manager = ApplicationManager.getInstance();

		// Returns before any launch bookkeeping until the manager reports the algorithm started.
		if (!(manager.isPtAlgoStarted())) {
			if (LogHelper.enabled) {
				LogHelper .logMessage("AT", 1,
								"processAntitheftAlgorithm : First time algo not end");
			}
			return;
		}
		boolean isGpsHas = manager.isGpsEnabled();

		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", Log.DEBUG,
					"Dashboard isGps on : " + isGpsHas + " getApplaunchCount:"
							+ manager.getLaunchCount());
		}
		// Bookkeeping happens only while GPS is off and the launch count is 8 or less; for
		// example, with a count of 9 neither the recording nor the event runs.
		if (!isGpsHas) {
			if (manager.getLaunchCount() <= 8) {
				manager.checkFirstLaunch();
				manager.recordLaunchTime();
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage(
						"AT", Log.DEBUG,
						"AppLaunchCount : "
								+ manager.getLaunchCount()
								+ "isAppLaunched : "
								+ ApplicationManager.launchedToday);
			}
			if ((manager.getLaunchCount() <= 8)
					&& (ApplicationManager.launchedToday)) {
				// The static flag is cleared before posting, so event 41 is posted at most once
				// each time launchedToday becomes true.
				ApplicationManager.launchedToday = false;
				ApplicationManager.getInstance()
						.postEvent(
								41,
								null, 95);
			}
		}
	}

	private void openDashboard() {
		// Finishing first keeps the splash off the back stack, and CLEAR_TOP below also removes
		// any activities above an existing dashboard instance.
		finish();
		Intent intent = new Intent(this, ScrDashboard.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (LogHelper.enabled) {
			LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG,
					"dashboard launched after splash screen ");
		}
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		// Set before super.onDestroy so the worker thread's check sees it as early as possible.
		splashDestroyed = true;
		super.onDestroy();
		 try {
	            splashImage = null;

	        } catch (Exception e) {

	        }
	}
}
