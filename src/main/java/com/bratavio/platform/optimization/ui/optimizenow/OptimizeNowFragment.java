/*
 * A screen that shows the device's available-RAM state and kills running apps in the background,
 * then reports how much memory was freed. onCreate loads RAM figures into fields and, unless an
 * optimization ran recently, starts KillAppsTask at once. The task shows progress, measures RAM
 * before and after killing apps, and hands the freed kilobytes to onKillAppsCompleted. That method
 * reloads RAM figures and stops the card animation, whose completion callback stores the time,
 * clears killTask and renders the result. A non-null killTask marks "in optimization" across these
 * steps. Events from ApplicationManager are reposted to the main thread, and a RAM-change event
 * refreshes the card.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.views.CardAnimationView;

import java.lang.ref.WeakReference;

/**
 * OptimizeNowFragment displays the Optimization/Ram state and hold the button for optimizing and animation.
 *
 */
public class OptimizeNowFragment extends BaseFragment implements View.OnClickListener, EventListener,
		CardAnimationView.AnimationListener {

	//Ram state card components
	private TextView titleView;
	private TextView stateView;
	private TextView subTextView;
	private TextView actionDescView;
	private Button actionButton;
	private CardAnimationView animationView;
	/**
	 * Set when optimization starts and cleared only in onAnimationCompleted, so it stays non-null
	 * through the whole run including the closing animation; several methods treat non-null as "in
	 * optimization".
	 */
	private KillAppsTask killTask = null;

	/**
	 * Once true, the action button finishes the activity instead of starting another run, and
	 * onCreateView renders the result card directly.
	 */
	private boolean optimizationDone = false; //whether user has done optimization after fresh launch
	/**
	 * Clamped to zero or more by KillAppsTask; zero selects the "already optimized" text in
	 * onAnimationCompleted.
	 */
	private long freedKb = 0; //ram freed from last optimization
	private boolean alreadyOptimized = false; //true if last optimization is recent
	//RAM state info
	private int cardState;
	/**
	 * A string resource id passed straight to setText, not a literal.
	 */
	private int stateText;
	/**
	 * The baseline the background task reads to compute freed memory, so it must be loaded before
	 * the task starts.
	 */
	private long ramBeforeKb;
	private int percent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: onCreate");
		}

		//update Ram state
		OptimizationHelper.RamInfo ramState = OptimizationHelper.loadRamInfo(getActivity());
		// Loaded before the optimization may start below, so ramBeforeKb already holds the
		// baseline when KillAppsTask reads it.
		updateRamState(ramState);

		//if previous optimization is recent fetch its result
		alreadyOptimized = OptimizationSettings.isRecentlyOptimized(getActivity());
		if (alreadyOptimized) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Already optimized");
			}
			optimizationDone = true;
		}

		//if not recent, start the optimization
		if (!alreadyOptimized) {
			// The view does not exist yet, so showKillProgress skips the UI here; onCreateView
			// sees the non-null killTask and calls it again. onActionClicked never reads its
			// button argument, so null is accepted.
			onActionClicked((Button) null);
		}

		// Registered with the same arguments that onDestroy passes to removeListener.
		ApplicationManager.getInstance().addListener(45, this, 0);

	}

	/**
	 * Copies the four figures into fields without touching views; callers that need the card
	 * refreshed call updateActionCard afterwards. ramState is dereferenced, so it must not be
	 * null.
	 */
	private void updateRamState(OptimizationHelper.RamInfo ramState) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: RamStateInfo: " + ramState);
		}
		ramBeforeKb = ramState.availableRamKb;
		percent = ramState.availableRamPercent;
		cardState = ramState.ramStateLevel;
		stateText = ramState.stateResId;
	}

	/**
	 * Does nothing until the views exist, with stateView standing for all of them. While killTask
	 * is set, the colour and animation category are left alone so the running animation is not
	 * reset.
	 */
	private void updateActionCard() {

		if (stateView != null) {
			stateView.setText(stateText);

			subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext, percent + "%"));

			if (killTask == null) {
				// not in optimization
				if (null != actionButton) {
					switch (cardState) {
						case 0:
							actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_low));
							break;
						case 1:
							actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_ok));
							break;
						case 2:
							actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_good));
							break;
					}
				}
				animationView.setAnimationCategory(1,cardState);
			} else {
				// in optimization
				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 1,
							"OptimizeNow: Cannot set action button text color as animation is running");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: onCreateView:");
		}

		// The host activity must be a BaseActionBarActivity or this cast throws.
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		activity.setTitle(getString(R.string.strings_opt_settings_optimize_now_title));

		View layout = inflater.inflate(R.layout.frg_opt_optimize_now, container, false);

		titleView = (TextView) layout.findViewById(R.id.tvTitle);
		stateView = (TextView) layout.findViewById(R.id.tvState);
		subTextView = (TextView) layout.findViewById(R.id.tvSubText);
		actionDescView = (TextView) layout.findViewById(R.id.tvActionDesc);
		animationView = (CardAnimationView) layout.findViewById(R.id.cvAnimation);
		actionButton = (Button) layout.findViewById(R.id.btnAction);

		actionButton.setOnClickListener(this);
		animationView.setAnimationCompletedListener(this, 0); //set the callback animation completed

		//set initial state if optimization is not done, or optimization is ongoing
		if (optimizationDone || alreadyOptimized) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: Optimization is completed. showing result.");
			}
			// When the result is already known, the view is recreated or the last run is recent,
			// so onAnimationCompleted is called directly to draw the result card without
			// animating. This also stores the optimization time again and clears killTask.
			animationView.setAnimationCategory(1,cardState);
			onAnimationCompleted(animationView);
		} else {
			switch (cardState) {
				case 0:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_low));
					break;
				case 1:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_ok));
					break;
				case 2:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_good));
					break;
			}
			animationView.setAnimationCategory(1,cardState);
			// killTask can already be running here because onCreate may start it before any view
			// exists.
			if (killTask != null) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 1,
							"OptimizeNow: showing action card: Optimization in progress.");
				}
				showKillProgress();
			} else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 3,
							"OptimizeNow: showing action card: Optimization not yet done.");
				}
				titleView.setText(R.string.strings_opt_settings_optimize_now_card_title);
				stateView.setText(stateText);
				subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext,percent + "%"));
				titleView.setVisibility(View.VISIBLE);
				stateView.setVisibility(View.VISIBLE);
				subTextView.setVisibility(View.VISIBLE);
				actionDescView.setVisibility(View.GONE);
				actionButton.setText(R.string.strings_opt_settings_optimize_now_card_action_btn);
			}
		}

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		titleView = null;
		subTextView = null;
		actionDescView = null;
		actionButton = null;
		stateView = null;
		// Clearing the listener and the animation's bitmap stops the detached view from calling
		// back into this fragment; onAnimationCompleted also null-checks titleView for the same
		// situation.
		animationView.clearAnimation();
		animationView.currentBitmap.recycle();
		animationView.currentBitmap = null;
		animationView.listener = null;
		animationView = null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: on Destroy:");
		}

		if (killTask != null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: kill task running. cancelling it");
			}
			// cancel(true) interrupts the worker thread, so killRunningApps throws
			// InterruptedException and the task returns null. A cancelled AsyncTask skips
			// onPostExecute, so onKillAppsCompleted is not reached.
			killTask.cancel(true);
		}

		ApplicationManager.getInstance().removeListener(45, this, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the action button is handled; clicks from any other view are ignored.
		if (R.id.btnAction == id) {
			onActionClicked((Button) view);
		}
	}

	private void onActionClicked(Button button) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: Action button clicked:");
		}

		// While running, the button reads "stop", and pressing it finishes the activity; onDestroy
		// then cancels the task.
		if (killTask != null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Optimization in progress. exiting");
			}
			FragmentActivity activity = getActivity();
			activity.finish();
		} else if (optimizationDone) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Optimization finished. exiting");
			}
			FragmentActivity activity = getActivity();
			activity.finish();
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: Starting optimization");
			}

			killTask = new KillAppsTask(this);
			// executeParallel uses the thread-pool executor, so the task is not queued behind
			// other serial AsyncTasks.
			AsyncTaskCompat.executeParallel(killTask);

			// Analytics are sent only when a run actually starts, not when the button exits.
			LogStub.trace("type_optimize", getString(R.string.analytics_opt_optimize_now_optimize_clicked));
			AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", getString(R.string.analytics_opt_optimize_now_optimize_clicked), null);
		}
	}

	/**
	 * Updates the UI to show the optimization in progress
	 */
	private void showKillProgress() {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: on Kill apps task started");
		}
		// Can run from onPreExecute before onCreateView, so the check avoids touching views that
		// do not exist yet; the other views are set together with animationView.
		if (animationView != null) {
			animationView.startAnimation();
			actionButton.setText(R.string.strings_opt_settings_optimize_now_action_btn_stop);
			titleView.setText(R.string.strings_opt_settings_optimize_now_card_title_optimizing);
			stateView.setVisibility(View.GONE);
			subTextView.setVisibility(View.GONE);
		}

	}

	/**
	 * Updates the UI after the optimization is completed
	 *
	 * @param result the result of the optimization
	 */
	private void onKillAppsCompleted(long result) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: on Kill apps task completed");
		}
		optimizationDone = true;
		freedKb = result;

		// The application context is used because the fragment may be detached by the time the
		// task finishes.
		OptimizationHelper.RamInfo ramState = OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext());
		updateRamState(ramState);

		// If the view is gone, nothing is animated; the fields are already set, so onCreateView
		// later shows the result through onAnimationCompleted.
		if (animationView != null) {
			// killTask is not cleared here but in onAnimationCompleted, so the card counts as "in
			// optimization" until the animation ends.
			animationView.stopAnimation(cardState);
		}

	}

	@Override
	public void onAnimationCompleted(CardAnimationView view) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: on animation completed");
		}
		// The stored time is what isRecentlyOptimized checks in a later onCreate to avoid starting
		// another run automatically.
		OptimizationSettings.setLastOptimizationTime(ApplicationManager.getAppContext());
		killTask = null;
		if (titleView != null) {

			titleView.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.VISIBLE);
			subTextView.setVisibility(View.VISIBLE);
			actionDescView.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);

			titleView.setText(R.string.strings_opt_settings_optimize_now_card_title);
			stateView.setText(stateText);
			subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext,
					percent + "%"));

			// Also covers a run whose computed gain was clamped to zero by KillAppsTask.
			if (alreadyOptimized || freedKb <= 0) {
				actionDescView.setText(R.string.strings_opt_settings_optimize_now_card_result_already_optimized);
			} else {
				// Shifting left by 10 multiplies by 1024, turning kilobytes into bytes: 2048 KB
				// becomes 2,097,152.
				actionDescView.setText(getString(
						R.string.strings_opt_settings_optimize_now_card_result,
						OptimizationHelper.formatRamSize(freedKb << 10)));
			}

			actionButton.setText(R.string.strings_opt_settings_optimize_now_card_action_btn_done);

			switch (cardState) {
				case 0:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_low));
					break;
				case 1:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_ok));
					break;
				case 2:
					actionButton.setTextColor(OptimizationHelper.getColor(getActivity(), R.color.card_state_good));
					break;
			}


		}

	}


	/**
	 * Static, holding the fragment only weakly, so a running task does not keep a destroyed
	 * fragment in memory.
	 */
	private static class KillAppsTask extends AsyncTask<Void, Void, Long> {

		private WeakReference<OptimizeNowFragment> fragmentRef;

		/**
		 * Creates a KillAppsTask with the given parent fragment
		 *
		 * @param fragment the parent fragment
		 */
		public KillAppsTask(OptimizeNowFragment fragment) {
			fragmentRef = new WeakReference<OptimizeNowFragment>(fragment);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, which switches the card to its progress
			// state when the view exists.
			fragmentRef.get().showKillProgress();
		}

		@Override
		protected Long doInBackground(Void... params) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: KillAppsTask do in background");
			}
			Context context = ApplicationManager.getAppContext();

			// The baseline is read from the fragment's field on the worker thread.
			long ramBeforeKb = fragmentRef.get().ramBeforeKb;
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Ram before optimization(KB)=" + ramBeforeKb);
			}

			try {
				OptimizationHelper.killRunningApps(context, true);
			} catch (InterruptedException e) {
				// An interruption without cancellation falls through and RAM is still measured as
				// if the kill finished.
				if (isCancelled()) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: KillAppsTask cancelled");
					}
					return null;
				}
			}

			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Finished KillAppsTask");
			}

			//Calculate and return the memory freed
			long ramAfterKb = OptimizationHelper.getAvailableRamKb(context);
			//add 6400kb to Ram available after optimization to compensate for memory consumed by the app used for monitoring and
			//for the activity in foreground
			final int memPerceptibleKb = 6400;
			// Example: 500000 KB before and 520000 KB after gives 20000 + 6400 = 26400 KB freed.
			long ramFreedKb = ramAfterKb - ramBeforeKb + memPerceptibleKb;
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNow: Ram after optimization(KB)=" + ramAfterKb);
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Ram freed after optimization(KB)=" + ramFreedKb);
			}

			// Example: 500000 before and 490000 after gives -10000 + 6400 = -3600, reported as 0.
			return ramFreedKb < 0 ? 0 : ramFreedKb;
		}

		@Override
		protected void onPostExecute(Long result) {
			reportResult(result);
		}

		protected void reportResult(Long result) {
			// The fragment may already have been garbage collected, in which case the result is
			// dropped.
			if (fragmentRef.get() != null) {

				fragmentRef.get().onKillAppsCompleted(result);
			}
		}
	}

	@Override
	public String getScreenName() {
		// Joins "Optimization" and the resource string with no separator.
		StringBuilder sb = new StringBuilder();
		sb.append("Optimization");
		sb.append(getString(R.string.analytics_opt_optimize_now_screen_name));
		return sb.toString();
	}

	@Override
	public int onEvent(final int qhEvent, final Object eventObject) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Got qhEvent=" + qhEvent);
		}
		// Events can arrive on any thread, so handling is posted to the main looper, where views
		// can be changed.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleEvent(qhEvent, eventObject);
			}
		});

		// Returned right away; the value from handleEvent, which runs later, is discarded.
		return 2;
	}

	private int handleEvent(int qhEvent, Object eventObject) {

		// 3 is returned when the fragment is detached or the payload is not RamInfo, and 2 once
		// processing is done, including for unhandled event codes.
		int res = 3;

		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: processing qhEvent = " + qhEvent);
		}

		//If user navigated away from the fragment ignore the event
		if (!isAdded()) {
			// isAdded is checked because the posted runnable can run after the fragment was
			// removed.
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 5,
						"Fragment is not added. not processing the event = " + qhEvent);
			}
			return res;
		}

		//Process the event
		switch (qhEvent) {

			case 96:

				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNow: Got ram state changed event: " + eventObject);
				}
				// instanceof also rejects a null payload.
				if (!(eventObject instanceof OptimizationHelper.RamInfo)) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("OPTIMIZATION", 5,
								"OptimizeNow: Failed to cast eventObject into Ram state info");
					}
					return res;
				}

				OptimizationHelper.RamInfo ramState = (OptimizationHelper.RamInfo) eventObject;
				updateRamState(ramState);
				updateActionCard();
				break;

			default:
				break;
		}

		res = 2;

		return res;
	}


}
