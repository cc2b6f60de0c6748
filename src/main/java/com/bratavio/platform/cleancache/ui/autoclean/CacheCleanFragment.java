/*
 * Runs a one-screen cache clean: storage permissions are checked first, then a storage animation
 * plays while the cache size is requested and, if non-zero, the cache is cleaned. Control passes
 * from onCreateView to requestPermissions, then either straight to startCleaning or through the
 * permission wizard and onActivityResult. startCleaning may start a worker thread whose manager
 * calls answer through onCacheSizeCalculated and onCacheCleanFinished, both filtered by id 106.
 * Those callbacks set cacheSize and cacheCleaned and post updateCleanedView to the UI thread,
 * which swaps the stop button for the done button and shows the result text.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.cleancache.CleanCacheRes.StringRes;
import com.bratavio.platform.cleancache.CleanCacheRes.IdRes;
import com.bratavio.platform.cleancache.CleanCacheRes.LayoutRes;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CacheSizeListener;
import com.bratavio.sdk.cleancache.CleanCacheManager;

import java.util.ArrayList;

public class CacheCleanFragment extends BaseFragment implements OnClickListener, CacheSizeListener, CacheCleanListener{
	
	private TextView titleText;
	private TextView subText;
	private TextView stateText;
	private TextView actionDescText;
	private Button stopButton;
	private Button doneButton;
	private CardAnimationView animationView;
	/**
	 * Set by startCleanThread and interrupted by the stop button; it stays null when startCleaning
	 * takes the already-cleaned branch.
	 */
	private Thread cleanThread;
	/**
	 * Decides which button updateButtonColors colours: the stop button while false, the done
	 * button and state label once true.
	 */
	private boolean cacheCleaned = false;
	private FragmentActivity activity;
	/**
	 * Written by computePercent with each reported size; updateCleanedView(false) shows the
	 * empty-cache message when it is zero and the formatted size otherwise.
	 */
	private long cacheSize = 0;
	
	private void requestPermissions() {
		String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE ,  Manifest.permission.READ_EXTERNAL_STORAGE, "L_WRITE_SD_CARD" };
		ArrayList<String> requestedPermissions = PermissionUtil.getDeniedPermissions(getContext(), permissions);
		// A null or empty denied list means nothing needs granting, so cleaning starts at once
		// without the wizard.
		if (null != requestedPermissions && !requestedPermissions.isEmpty()) {
			Intent wizard = PermissionUtil.createWizardIntent(getContext());
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, requestedPermissions);

			// The denied names travel in a nested bundle under "EXTRA_FRAGMENT_ARGS" rather than
			// as top-level extras.
			wizard.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
			// 101: request code of the permission wizard, checked in onActivityResult
			startActivityForResult(wizard, 101);
		} else {
			startCleaning();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.frg_clean_cache, container, false);
		titleText = (TextView)view.findViewById(IdRes.tvTitle);
		animationView = (CardAnimationView)view.findViewById(IdRes.cvAnimation);
		subText = (TextView)view.findViewById(IdRes.tvSubText);
		stateText = (TextView)view.findViewById(IdRes.tvState);
		actionDescText = (TextView)view.findViewById(IdRes.tvActionDesc);
		stopButton = (Button)view.findViewById(IdRes.btnActionStop);
		stopButton.setOnClickListener(this);
		doneButton = (Button)view.findViewById(IdRes.btnActionDone);
		doneButton.setVisibility(View.INVISIBLE);
		doneButton.setOnClickListener(this);
		// Called only after every view is bound, because startCleaning may run synchronously from
		// here and writes to those views.
		requestPermissions();
		return view;
	}
	
	private void startCleaning() {
		resetViews();
		
		int percent = StorageCards.getUsedPercent();
		// The storage state is derived from the used percent, so the animation reflects current
		// usage before any cleaning result arrives.
		this.animationView.setAnimationCategory(3, StorageCards.getStorageState(percent));
		this.animationView.startAnimation();
		
		// When canCleanCache returns false the size request starts on a worker thread; when it
		// returns true no manager request is made and the finished view is shown straight away.
		boolean needsToClean = CleanCacheUtil.canCleanCache();

		if (LogHelper.enabled) {
			LogHelper.logMessage("SCAN_CACHE", 1, "cleaning cache : isCacheCleaned:" + needsToClean);
		}
		
		if (!needsToClean) {
			startCleanThread();
		} else {
			cacheCleaned = true;
			updateCleanedView(true);
			if (LogHelper.enabled) {
				LogHelper.logMessage("SCAN_CACHE", 1, "done cleaning cache");
			}
		}
		
		// Both branches reach the tracking calls, so the event is logged whether or not a clean
		// was started.
		LogStub.trace("type_cache", getString(StringRes.ga_clean_cache_from_settings));
		AnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality", ResourceHelper.getStringResource(StringRes.ga_clean_cache_from_settings), null);
	
	}
	
	@Override
	public String getScreenName() {
		
		return "Clean Cache" + getString(StringRes.ga_clean_cache_settings);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		int percent = StorageCards.getUsedPercent();
		
		updateButtonColors(StorageCards.getStorageState(percent));
		
		// Refreshes the storage text on every start, since usage may have changed while the screen
		// was hidden.
		subText.setText(getString(StringRes.storage_left, percent + "%"));
	}

	private void updateButtonColors(int level) {
		// The storage level becomes a colour resource id, which getColor resolves to the actual
		// colour.
		int textColor = CardStateMapper.toUiState(level);
		int color = getResources().getColor(textColor);
        
		// Before cleaning only the stop button is visible, so only it is coloured; afterwards the
		// label and done button take the colour.
		if(cacheCleaned) {
			stateText.setText(StorageCards.getStateLabel(level));
			doneButton.setTextColor(color);
		} else {
			stopButton.setTextColor(color);
		}
	}
	
	/** Calculates the percentage of the cache size from the total storage */
	private float computePercent(long size) {
		long totalSpace = StorageUtils.getTotalSpace(ApplicationManager.getAppContext());
		// Stores the size for updateCleanedView; onCacheSizeCalculated calls this only for that
		// side effect and ignores the return value.
		cacheSize = size;
	    return (int)((size/totalSpace))*100;
	}
	
	private void resetViews() {
		// Hides the result texts while the animation runs; updateCleanedView makes them visible
		// again.
		stateText.setVisibility(View.INVISIBLE);
		titleText.setText(ResourceHelper.getStringResource(StringRes.status_for_cleaning));
		subText.setVisibility(View.INVISIBLE);
		actionDescText.setVisibility(View.INVISIBLE);
	}
	
	private void updateCleanedView(boolean alreadyCleaned) {
		// The true branch comes synchronously from startCleaning on the UI thread; the false
		// branch is posted from callbacks and checks isRemoving and isAdded first, because by then
		// the fragment may be detached and its views nulled.
		if(alreadyCleaned) {
			int percent = StorageCards.getUsedPercent();
			animationView.stopAnimation(StorageCards.getStorageState(percent));
			stopButton.setVisibility(View.INVISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			subText.setVisibility(View.VISIBLE);
			actionDescText.setVisibility(View.VISIBLE);
			animationView.setAnimationCategory(3, StorageCards.getStorageState(percent));
			updateButtonColors(StorageCards.getStorageState(percent));
			subText.setText(getString(StringRes.storage_left, percent + "%"));

			if(LogHelper.enabled) {
				LogHelper.logMessage("SCAN_CACHE", 3, "Already " + " cache cleaned");
			}
			titleText.setText(StorageCards.getStorageTitle());
			actionDescText.setText(ResourceHelper.getStringResource(StringRes.empty_cache_notification));
		} else if(!isRemoving() && isAdded()){
			int percent = StorageCards.getUsedPercent();
			animationView.stopAnimation(StorageCards.getStorageState(percent));
			stopButton.setVisibility(View.INVISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			subText.setVisibility(View.VISIBLE);
			actionDescText.setVisibility(View.VISIBLE);
			animationView.setAnimationCategory(3, StorageCards.getStorageState(percent));
			updateButtonColors(StorageCards.getStorageState(percent));
			subText.setText(getString(StringRes.storage_left, percent + "%"));
			titleText.setText(StorageCards.getStorageTitle());
			// For example, a reported size of 0 shows the empty-cache notification, while a
			// non-zero size is formatted with formatBytesShort and inserted into the success
			// message.
			if(0 == cacheSize) {
				actionDescText.setText(ResourceHelper.getStringResource(StringRes.empty_cache_notification));
			} else {
				String size = ByteSizes.formatBytesShort(cacheSize);	
				String string = ResourceHelper.getFormattedString(StringRes.cache_cleaned_success_msg, size);
				actionDescText.setText(string);
			}
		} 
	}

	@Override
	public void onCacheCleanFinished(final int id) {
		// 106 identifies the requests made by this screen
		if (id == 106) {
			// Set before the UI update so updateButtonColors colours the done button.
			cacheCleaned = true;
			activity = getActivity();
			// If the activity is gone the result is dropped and the view is not updated.
			if(null != activity && !isActivityUnavailable()) {
				// The manager may call back off the main thread, so the view update is posted to
				// the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCleanedView(false);
						if(LogHelper.enabled) {
							LogHelper.logMessage("SCAN_CACHE", 1, "done cleaning cache");
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == IdRes.btnActionStop) {
			AnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality", ResourceHelper.getStringResource(StringRes.ga_clean_cache_interrupted_from_settings), null);
			CleanCacheManager.isTaskPending(106);
			CleanCacheManager.isCleanTaskPending(106);
			
			// Interrupting only signals the worker thread; requests already handed to the manager
			// may still answer later.
			if(null != cleanThread) {
				cleanThread.interrupt();
			}
			// Set before finishing so any later colour update targets the done button.
			cacheCleaned = true;
			int percent = StorageCards.getUsedPercent();
			animationView.stopAnimation(StorageCards.getStorageState(percent));
			getActivity().finish();
		} else if(v.getId() == IdRes.btnActionDone) {
			getActivity().finish();
		}
	}
	
	private void startCleanThread() {
		// The manager calls run off the UI thread; requestCacheSize registers this fragment as
		// listener with id 106 and the alarm is set with 30000L.
		cleanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				CleanCacheManager.requestCacheSize(CacheCleanFragment.this, 106);
				CleanCacheManager.setAlarm(ApplicationManager.getAppContext(), 30000L);
			}
		});
		cleanThread.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CleanCacheManager.isTaskPending(106);
		CleanCacheManager.isCleanTaskPending(106);
	}
		
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are released here, while callbacks may still arrive; updateCleanedView(false)
		// checks isAdded before touching them.
		stopButton = null;
		doneButton = null;
		subText = null;
		stateText = null;
		actionDescText = null;
		titleText = null;
		animationView.clearAnimation();
		// The bitmap is recycled and then nulled so it cannot be drawn again after recycling.
		animationView.currentBitmap.recycle();
		animationView.currentBitmap = null;
		animationView.listener = null;
		animationView = null;
	}

	@Override
	public void onCacheSizeCalculated(long size, int id) {
		if (id == 106) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("SCAN_CACHE", 1, "frgcleancache : onCacheSizeCalculated enters");
			}

			computePercent(size);
			// A zero size ends the flow with no clean request; a non-zero size asks for a clean,
			// and completion comes back through onCacheCleanFinished.
			if (0 == size) {
				cacheCleaned = true;
				activity = getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateCleanedView(false);
						}
					});
				}
			} else {
				if(LogHelper.enabled) {
					LogHelper.logMessage("SCAN_CACHE", 1, "frgcleancache : onCacheSizeCalculated enters case 2");
				}
				CleanCacheManager.requestCacheClean(this, 106);
				// Auto clean is scheduled only when there was cache to clean.
				CleanCacheManager.scheduleAutoClean(ApplicationManager.getAppContext());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only wizard results that carry data are handled; a result without data leaves the screen
		// as it is.
		if (requestCode == 101 && null != data) {
			boolean[] status = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
			if (null != status) {
				// Any denied permission, or a missing status array, closes the screen; cleaning
				// starts only when every entry is true.
				for (int i = 0; i < status.length; i++) {
					if (!status[i]) {
						getActivity().finish();
						return;
					}
				}
				startCleaning();
			} else {
				getActivity().finish();

			}
		}
	}
}
