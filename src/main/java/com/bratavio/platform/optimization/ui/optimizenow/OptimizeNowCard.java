/*
 * Shows a dashboard card that reports available RAM as a state text and percentage, and lets the
 * user kill background apps with one button. RAM figures arrive through applyRamState, both from a
 * load in onCreate and from events given to onEvent, which moves to the main thread before
 * updating the card. A click starts KillAppsTask, whose onPreExecute switches the card to its
 * in-progress look; the background step measures RAM before and after killing apps and hands the
 * freed amount to onKillAppsCompleted. The result layout is drawn by onAnimationCompleted, the
 * callback registered on the animation view, which is also called directly when the user stops a
 * run or a view is rebuilt after optimizing. The static optimizationDone flag and the killAppsTask
 * field together decide whether a new view shows the standby, in-progress or result layout.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.ads.BaseAd;

import java.lang.ref.WeakReference;

public class OptimizeNowCard extends BasePromoCard implements View.OnClickListener, EventListener
{
	/**
	 * Static, so once any instance sets it, every instance of this card in the process shows the
	 * result layout; nothing in this class sets it back to false.
	 */
	public static boolean optimizationDone=false; 
	/**
	 * Holds available RAM in KB from the latest applyRamState; the stop path in onActionClicked
	 * subtracts it from a fresh reading to estimate freed RAM.
	 */
	private long startTime;
	private int percent;
	/**
	 * RAM state level; 0, 1 and 2 pick the low, ok and good button colors, and it is passed to
	 * setAnimationCategory, setInitialState and stopAnimation.
	 */
	private int cardState;
	/**
	 * String resource id of the state text, shown as is in stateView.
	 */
	private int stateTextRes;

	private TextView titleView;
	private TextView stateView; 
    private TextView subTextView;
    private TextView actionDescView;
    private CardAnimationView animationView;
    private Button actionButton = null;
    /**
     * Non-null only while an app invite is pending; set in onCreate and cleared on the first
     * action click.
     */
    private String appInviteMessage = null;
    
    /**
     * Non-null from the click that starts a run until onAnimationCompleted clears it; the click
     * handler, onCreateView and updateCardState treat non-null as a run in progress.
     */
    private KillAppsTask killAppsTask = null;
    /**
     * Freed RAM in KB from the last run; zero or less yields the already-optimized result text.
     */
    private long freedRam = 0;
    /**
     * Refreshed in onResume only while optimizationDone is false; since onCreateView runs before
     * onResume, it sees the value from the previous resume, false on first creation.
     */
    private boolean alreadyOptimized = false;
    
    /**
     * Hidden while the kill animation plays and shown again with the result.
     */
    private View includeView;
	
    // Interstitial ads
    private BaseAd interstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: onCreate");
		// 45: RAM state changed broadcast
		ApplicationManager.getInstance().addListener(45, this, 0);
		// Seeds the RAM fields before any view exists, so onCreateView can pick the button color
		// and texts from them.
		applyRamState(OptimizationHelper.loadRamInfo(getActivity()));
		
		if(OptimizationSettings.isAppInviteReceived(getContext()))
		{
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: App invite received");
			String sender = OptimizationSettings.getAppInviteSenderName(getContext());
			// A blank sender name falls back to the generic invite text instead of one with an
			// empty name.
			if(StringUtils.isBlank(sender))
			{
				if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: Sender is null");
				appInviteMessage = getString(R.string.opt_app_invite_msg);
			}
			else
			{
				if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: Sender is " + sender);
				appInviteMessage = getString(R.string.opt_app_invite_msg_with_sender_name, sender);
			}
		}
		else
		{
			appInviteMessage = null;
		}
		
		// The interstitial is only built and preloaded here; onAnimationCompleted shows it when a
		// run reports freed RAM above zero.
		if(LicenseHelper.isTestBuild())
		{
			// Interstitial ad initialization
			interstitialAd = new BaseAd.AdBuilder()
				.setAdUnitId(getString(R.string.ad_optimize_card_interstitial))
				.setAdType(BaseAd.AdType.INTERSTITIAL)
				.setContext(getActivity())
				.build();
			
			// ad load procedure
			if(interstitialAd != null)
			{
				interstitialAd.load();
			}
		}
	}
	
	/**
	 * Just to reduce the repeating code. Apply the ram information in the UI
	 * @param ramInfo
	 */
	private void applyRamState(OptimizationHelper.RamInfo ramInfo)
	{
		// Copies the four RAM fields without touching any view; callers that need the screen
		// redrawn follow it with updateCardState or onAnimationCompleted.
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: RamStateInfo: " +ramInfo);
		startTime = ramInfo.availableRamKb;
		percent = ramInfo.availableRamPercent;
		cardState = ramInfo.ramStateLevel;
		stateTextRes = ramInfo.stateResId;
	}
	
	/**
	 * Update the card state only if action is not started yet
	 */
	private void updateCardState()
	{
		// update the ui only if fragment ui is created
		if(stateView != null)
		{
			// Text and percentage follow the latest RAM state even while a run is in progress.
			stateView.setText(stateTextRes);
			subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext ,percent +"%")); 
			// update card color and animation only if action was not started
			if(killAppsTask == null)
			{
				// update the card color based on the card state color
				switch(cardState)
				{
					// A cardState outside 0 to 2 matches no case and leaves the button color as it
					// was.
					case 0:
						if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_low));
						break;
					case 1:
						if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_ok));
						break;
					case 2:
						if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_good));
						break;
				}
				
				// update animation file
				animationView.setAnimationCategory(1, cardState);
			}
			else
			{
				if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: Cannot set action button text color as animation is running");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: onCreateView:"); 
		
		// Every view reference is fetched again here because onDestroyView clears them; other
		// methods check those references for null to tell whether a view exists.
		View entireView = inflater.inflate(R.layout.frg_opt_optimize_now_card, container, false);
		titleView = (TextView)entireView.findViewById(R.id.tvTitle);
		stateView = (TextView)entireView.findViewById(R.id.tvState);
		subTextView = (TextView)entireView.findViewById(R.id.tvSubText);
		actionDescView = (TextView)entireView.findViewById(R.id.tvActionDesc);
		animationView = (CardAnimationView)entireView.findViewById(R.id.cvAnimation);
		actionButton = (Button)entireView.findViewById(R.id.btnAction);
		includeView = entireView.findViewById(R.id.include);
	
		// register on click listeners
		actionButton.setOnClickListener(this);
		
		// register for the animation callback
		animationView.setAnimationCompletedListener(this, 0);
		
		// Update the ui depending upon the state of optimization 
		if(!optimizationDone && !alreadyOptimized)
		{
			// update the card color based on the card state color
			switch(cardState)
			{
			case 0:
				if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_low));
				break;
			case 1:
				if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_ok));
				break;
			case 2:
				if(actionButton != null)	actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_good));
				break;
			}
			
			// update animation file
			animationView.setAnimationCategory(1, cardState);			
	
			// If Kill apps task is not running then render standby ui
			if(killAppsTask == null)
			{
				if(LogHelper.enabled) 	LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: showing action card: Optimization not yet done.");
				titleView.setText(R.string.strings_opt_settings_optimize_now_card_title);
				stateView.setText(stateTextRes);
				subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext ,percent +"%"));
				titleView.setVisibility(View.VISIBLE);
				stateView.setVisibility(View.VISIBLE);
				subTextView.setVisibility(View.VISIBLE);
				if(appInviteMessage != null)
				{
					actionDescView.setVisibility(View.VISIBLE);
					actionDescView.setText(appInviteMessage);
				}
				else
				{
					actionDescView.setVisibility(View.GONE);
				}
				actionButton.setText(R.string.strings_opt_settings_optimize_now_card_action_btn);
			}
			else
			{
				// optimization task is running. Render the killAppsTask in progress UI
				if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: showing action card: Optimization in progress.");
				// A task that outlived the previous view keeps running, so the new view is put
				// straight into the in-progress look.
				showKillingProgress();
			}
		}
		else
		{
			// Since the fragment recreated show the appropriate optimization result UI.
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: Optimization is completed. showing result.");
			// After a finished run the standby layout is skipped: the last state's animation is
			// set and the completion callback is called directly to draw the result.
			animationView.setAnimationCategory(1, cardState); // set the last state animation
			onAnimationCompleted(animationView);
		}
		OptimizationHelper.loadRamInfo(getActivity());
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");
		return entireView;
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		titleView = null;
		stateView = null;
		subTextView = null;
		actionDescView = null;
		actionButton = null;
		// The animation view's bitmap and listener are cleared too, since the listener is this
		// fragment, which outlives its view.
		animationView.currentBitmap = null;
		animationView.listener = null;
		animationView = null;
		includeView = null;
	}
	

	@Override
	public void onResume() 
	{
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: onResume:");
		super.onResume();
		// Once optimizationDone is set this read is skipped and alreadyOptimized keeps its last
		// value.
		if(optimizationDone == false)
		{
			alreadyOptimized = OptimizationSettings.isRecentlyOptimized(getActivity());
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: Already optimized="+alreadyOptimized);
		}
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: ---------------------");
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: on Destroy:");
		
		// Cancel the Killapp task if running
		if(killAppsTask != null)
		{
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: kill task running. cancelling it");
			// cancel(true) interrupts the worker, so killApps returns null; AsyncTask does not
			// call onPostExecute for a cancelled task, so onKillAppsCompleted is not reached.
			killAppsTask.cancel(true);
		}
		
		// remove listener for RAM state change event
		ApplicationManager.getInstance().removeListener(45, this, 0);
		
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");
	}

	@Override
	public void onClick(View v) 
	{
		int viewId = v.getId();
		if(R.id.btnAction == viewId)
		{
			onActionClicked((Button)v);
		}
	}
	
	private void onActionClicked(Button button)
	{
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: Action button clicked:");
		
		// set other settings to default values
		if(appInviteMessage != null)
		{
			// Any click clears the invite text and its stored settings, so the invite message
			// shows only until the user first acts on the card.
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: Resetting app invite data");
			appInviteMessage = null;
			actionDescView.setVisibility(View.GONE);
			OptimizationSettings.setAppInviteReceived(getContext(), false);
			OptimizationSettings.setAppInviteSenderName(getContext(), null);
		}
		
		// Case 1: Optimization completed
		if(alreadyOptimized)
		{
			// just render the UI already optimized
			optimizationDone = true;
			// freedRam is left as it was; because alreadyOptimized is true, the result reads as
			// already optimized whatever its value.
			onAnimationCompleted(null);
		}
		// Case 2: Optimization is in progress.
		else if(killAppsTask != null)
		{
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,"OptimizeNowCard: Optimization in progress. stopping it.");
			killAppsTask.cancel(true);
			// get the result and display the results.
			long ramAfter = OptimizationHelper.getAvailableRamKb(getActivity());
			// startTime is the last applyRamState value, not a reading taken when the task began,
			// and no offset is added: a baseline of 500000 KB and a reading of 520000 KB give
			// 20000 KB, and a reading below the baseline becomes 0.
			long freedRam = ramAfter - startTime;
			if(freedRam<0)
			{
				freedRam = 0;
			}
			optimizationDone = true;
			this.freedRam = freedRam;
			// Reloading the RAM state before drawing makes the result texts show post-run figures.
			applyRamState(OptimizationHelper.loadRamInfo(getActivity()));
			animationView.setInitialState(cardState);
			// The result is drawn by calling the completion callback directly instead of going
			// through stopAnimation as onKillAppsCompleted does.
			onAnimationCompleted(animationView);
			actionButton.setVisibility(View.INVISIBLE);
			// a cancelled optimization is not counted
			int val = OptimizationSettings.getTimesOptimized(getActivity());
			// Undoes the count added when the run was started, so a stopped run is not counted.
			OptimizationSettings.setTimesOptimized(getActivity(), val-1);
		}
		// Case 3: Action button clicked for optimizing. Optimization is not yet done or is not running currently
		else
		{
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3,"OptimizeNowCard: Starting optimization");
			
			// Start kill apps task
			killAppsTask = new KillAppsTask(this);
			
			// Run on the thread pool where executeOnExecutor is available
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				// From API 11, plain execute runs tasks one at a time on a shared serial executor;
				// the thread pool lets this run alongside other AsyncTasks.
				killAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0] );
			}
			else
			{
				killAppsTask.execute();
			}
			
			// Counted once per started run; the stop path above subtracts one again.
			int val = OptimizationSettings.getTimesOptimized(getActivity());
			OptimizationSettings.setTimesOptimized(getActivity(), val + 1);
			
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");
			// log and send event
			LogStub.trace("type_optimize", getString(R.string.analytics_opt_optimize_now_card_action_clicked));
			// The analytics event is sent only when a run starts, not on stop or on the
			// already-optimized path.
			AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", getString(R.string.analytics_opt_optimize_now_card_action_clicked),null);
		}
	}

    @Override
    public int onEvent(final int eventId, final Object eventObject) 
    {
    	if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,"OptimizeNowCard: Got qhEvent="+eventId);
    	
    	// process the event on main thread
    	new Handler(Looper.getMainLooper()).post(new Runnable() 
    	{
			@Override
			public void run() 
			{
				try
				{
					// Handling is posted to the main looper so views are touched only on the main
					// thread, whatever thread delivered the event; any exception is logged and
					// dropped.
					handleQhEvent(eventId, eventObject);
				}
				catch (Exception e) 
				{
					if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 5,"OptimizeNowCard: Error processing qhEvent="+eventId);
				}
			}
		});
        // The return is fixed at 2 and given before the posted handling runs; handleQhEvent's own
        // result does not reach the caller.
        return 2;
    }
    
    // Returns 2 when the event is handled, 3 when it is not
    private int handleQhEvent(int eventId,Object eventObject)
    {
    	int ret = 2;
     	if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,"OptimizeNowCard: processing qhEvent = " + eventId);

		//if this fragment is added to parent activity then process the event otherwise ignore the event.
		if(isAdded())
		{
			// Only id 96 is acted on; any other id matches no case and still returns 2.
			switch(eventId)
			{
				// RAM state changed
				case 96:
					if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,"OptimizeNowCard: Got ram state changed event: " + eventObject );
					if(eventObject instanceof OptimizationHelper.RamInfo)
					{
						OptimizationHelper.RamInfo ramInfo = (OptimizationHelper.RamInfo) eventObject;
						// updateCardState redraws the texts right away but leaves color and
						// animation alone while killAppsTask is set.
						applyRamState(ramInfo);
						updateCardState();
					}
					else
					{
						ret = 3;
						if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 5,"OptimizeNowCard: Failed to cast eventObject into Ram state info");
						break;
					}
					break;
			}
		}
		else
		{
			// Events arriving while the fragment is detached are dropped, since getString and
			// getContext need an attached fragment.
			ret = 3;
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 5,"Fragment is not added. not processing the event = " + eventId);
		}
		return ret;
    }
	
	/**
	 * This method is view the ui to show the killing progress. 
	 */
	private void showKillingProgress()
	{		
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: on Kill apps task started");
		// The check lets onPreExecute call this when no view exists; the task still runs and
		// onCreateView applies the in-progress look if a new view is built.
		if(animationView != null)
		{
			includeView.setVisibility(View.INVISIBLE);
			animationView.startAnimation();
			
			actionButton.setText(R.string.strings_opt_settings_optimize_now_card_action_btn_stop);
			titleView.setText(R.string.strings_opt_settings_optimize_now_card_title_optimizing);
			titleView.setText(R.string.strings_opt_settings_optimize_now_card_title_optimizing);
			stateView.setVisibility(View.GONE);
			subTextView.setVisibility(View.GONE);
			// Hides the dashboard summary during the run; onAnimationCompleted shows it again.
			setDashboardSummaryVisible(false);
		}
		else if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 5, "OptimizeNowCard: getView()=null");
	}
	
	/**
	 * This method is called when we successfully killed RAM hoggers.
	 * @param freedRam
	 * KB
	 */
	void onKillAppsCompleted(final long freedRam)
	{
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: on Kill apps task completed");
		
		// Set before the view check, so if no view exists now, the next onCreateView sees it and
		// calls onAnimationCompleted itself.
		optimizationDone = true;
		this.freedRam = freedRam;
		// Uses the application context because the fragment may no longer be attached to an
		// activity when the task finishes.
		applyRamState(OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext()));
		
		if(animationView != null)
		{
			animationView.stopAnimation(cardState);
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) 
	{
		if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: on animation completed");	
		
		// Persist last optimization time
		OptimizationSettings.setLastOptimizationTime(ApplicationManager.getAppContext());
		// Clearing the task here is what returns the click handler and updateCardState to their
		// not-running branches.
		killAppsTask = null; // just for a safe side
		// With no view, only the saved optimization time and the cleared task take effect.
		if(titleView != null)
		{
			titleView.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.VISIBLE);
			subTextView.setVisibility(View.VISIBLE);
			actionDescView.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			titleView.setText(R.string.strings_opt_settings_optimize_now_card_title);
			stateView.setText(stateTextRes);
			subTextView.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext ,percent +"%"));
			// A freedRam of 0 or a recent earlier optimization gives the already-optimized text;
			// 43200 KB goes to the else branch.
			if(alreadyOptimized ||(freedRam <=0))
			{
				actionDescView.setText(R.string.strings_opt_settings_optimize_now_card_result_already_optimized);
			}
			else
			{
				// 43200 KB shifted left by 10 is 44236800 bytes, the unit the formatter receives.
				String availableRam = OptimizationHelper.formatRamSize(freedRam<<10); // KB to bytes
				String result = getString(R.string.strings_opt_settings_optimize_now_card_result, availableRam);
				actionDescView.setText(result);
				if(interstitialAd != null)
				{
					interstitialAd.show();
				}
			}
			actionButton.setText(R.string.strings_opt_settings_optimize_now_card_action_btn_done);
			// The button gets the done label but is hidden straight after.
			actionButton.setVisibility(View.INVISIBLE);
			
			notifyDashboardSummary(); 
			setDashboardSummaryVisible(true);
		
			// Showing the result also cancels the pending optimize-now notification.
			OptimizationUiHelper.getInstance().cancelOptimizeNowNotification(getActivity());
			includeView.setVisibility(View.VISIBLE);
		}
	}
   
    /**
     * A static nested class with a weak reference, so a running task holds no strong link to the
     * card, and onResult drops results for a collected card.
     */
    private static class KillAppsTask extends AsyncTask<Void, Void, Long>
    {
    	private WeakReference<OptimizeNowCard> cardRef;
		public KillAppsTask(OptimizeNowCard card)
		{
			cardRef = new WeakReference<OptimizeNowCard>(card);
		}
    	
		@Override
		protected void onPreExecute()
		{
			// Runs on the main thread before the background work, switching the card to its
			// in-progress look.
			cardRef.get().showKillingProgress();
		}
		
		@Override
		protected Long doInBackground(Void... params) {
			return killApps(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onResult(result);
		}

		/**
		 * Kills the apps running in the background. This method is called on a background thread
		 * 
		 * @param arg
		 * @return The freed amount of ram (KB).
		 */
		protected Long killApps(Void... arg) 
		{
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: KillAppsTask do in background");
			
			long ramFreed = 0;
			Context ctx = ApplicationManager.getAppContext();
			final long startTime = OptimizationHelper.getAvailableRamKb(ctx);
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: Available Ram before optimization(KB)="+startTime);
			
			try 
			{
				// An InterruptedException from cancel() ends the task with null; one without
				// cancellation falls through to the second reading.
				OptimizationHelper.killRunningApps(ctx,true);				
			} 
			catch (InterruptedException e)
			{
				if(isCancelled())
				{
					if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION",1, "OptimizeNowCard: KillAppsTask cancelled");
					return null;
				}
			}
			final long endTime = OptimizationHelper.getAvailableRamKb(ctx);
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: Available Ram after optimization(KB)="+endTime);
			
			// Example: 500000 KB before and 540000 KB after give 40000 + 3200 = 43200 KB; 490000
			// after gives -6800, which is set to 0 below.
			ramFreed = endTime - startTime + 3200; // fixed 3200 KB offset
			if(LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "OptimizeNowCard: Ram freed after optimization(KB)="+ramFreed);
			if(ramFreed < 0)
			{
				ramFreed = 0;
			}
			return ramFreed;
		}

		/**
		 * Called on the main thread with the result of the task.
		 * @param result
		 * KB
		 * 
		 */
		protected void onResult(final Long result)
		{
			// The card may have been collected while the task ran, in which case the result is
			// dropped.
			if(cardRef.get() != null)
			{
				cardRef.get().onKillAppsCompleted(result.longValue());
			}
		}
    }
    
	@Override
	public String getScreenName() 
	{
		// Puts "Optimization" in front of the card's screen-name resource for analytics.
		return "Optimization" + getString(R.string.analytics_opt_optimize_now_card_screen_name);
	}
	
	@Override
	public int getCardCount()
	{
		return 33;
	}
	
	@Override
	public int hasCriticalCard()
	{
		return 1;
	}

	@Override
	public void onActionClick() 
	{
		 // Separate from the card's own button, which onClick handles; this opens the optimization
		 // settings screen.
		 OptimizationUiHelper.getInstance().openSettings(getActivity());
	}
}
