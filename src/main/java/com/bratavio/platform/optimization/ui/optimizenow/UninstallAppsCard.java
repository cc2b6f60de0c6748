/*
 * Shows a dashboard card that lists up to four of the top RAM-consuming apps, each with a
 * checkbox, and uninstalls the checked ones when the action button is pressed. A background task
 * looks up each app's label, icon and RAM figure and hands each finished item to the card on the
 * UI thread, where it is appended to appList and drawn into one of four pre-inflated rows.
 * Uninstalling does not change the screen by itself: the card waits for an app-uninstalled event
 * from ApplicationManager, posted to the main thread, before adding up the freed RAM and switching
 * to the result screen. The flags resultShown and freedSize, and appList, outlive the views, so a
 * recreated view shows the same rows or the same result.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationHelper.RamInfo;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.appusage.AppRamUsageDao;
import com.bratavio.platform.optimization.appusage.PrefsFileInfo;
import com.bratavio.platform.optimization.appusage.UninstalledAppsDb;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registered as an event listener from onCreate until onDestroy; it also listens to its own action
 * button.
 */
public class UninstallAppsCard extends BasePromoCard implements View.OnClickListener, EventListener {
	/**
	 * One row of the list; selected starts true, so every loaded app is checked until the user
	 * unticks it.
	 */
	private static class AppItem {
		public String packageName;
		public CharSequence label;
		public Drawable icon;
		public long ramKb;
		public boolean selected = true;
		
		/**
		 * Compares by package name only, so appList.remove(item) drops the first entry with the
		 * same package.
		 */
		@Override
		public boolean equals(Object o) {
			boolean isEqual = false;
			if (this == o)
				isEqual = true;
			else if(o == null)
				isEqual = false;
			else if(o instanceof AppItem)
				isEqual = packageName.equals(((AppItem) o).packageName);
			return isEqual;
		}
	}
	
	/**
	 * Builds the list items off the UI thread and publishes them one at a time, so rows appear as
	 * each app resolves.
	 */
	private static class LoadAppsTask extends AsyncTask<Void, AppItem, Void> {
		/**
		 * Held weakly so a running task does not keep a discarded card in memory; items published
		 * after the card is gone are dropped.
		 */
		WeakReference<UninstallAppsCard> ownerRef;
		
		public LoadAppsTask(UninstallAppsCard owner) {
			ownerRef = new WeakReference<UninstallAppsCard>(owner);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: load apps task: do in back");
			Context ctx = ApplicationManager.getAppContext();
			// The cancel check runs before each app, so cancel(true) from reset stops the loop at
			// the next app rather than mid-item.
			for(String app: AppRamUsageDao.getTopRamApps(4)) {
				//check if task has been cancelled
				if(isCancelled()) {
					if(LogHelper.enabled)
						LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: load apps task cancelled");
					break;
				}
				CharSequence appLabel = OptimizationHelper.getAppLabel(ctx, app);
				// Apps whose label cannot be resolved are skipped, so the list can end up shorter
				// than the number of apps asked for.
				if(appLabel != null) {
					AppItem appInfo = new UninstallAppsCard.AppItem();
					appInfo.packageName = app;
					appInfo.label = appLabel;
					appInfo.ramKb = AppRamUsageDao.getRamUsage(app);
					appInfo.icon = OptimizationHelper.getAppIcon(ctx, app);
					if(LogHelper.enabled)
						LogHelper.logMessage("OPTIMIZATION", 1,"UninstallAppsCard: Top ram consuming app: name="+appInfo.label+", Ram [KB]="+appInfo.ramKb);
					publishProgress(appInfo);
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(AppItem... values) {
			onAppLoaded(values);
		}
		
		/**
		 * Runs on the UI thread through onProgressUpdate; only the first value is used because
		 * doInBackground publishes one item per call.
		 */
		protected void onAppLoaded(AppItem... values) {
			if(ownerRef.get() != null) {
				ownerRef.get().addListItem(values[0]);
			}
		}
	}
		
	
	/**
	 * Null before onCreate and after reset; a null list means the card is detached, and every
	 * handler that reads it returns early.
	 */
	private ArrayList<AppItem> appList = null;
	private LoadAppsTask loadTask = null;
	
	private TextView stateText;
	private TextView subText;
	private TextView actionDescText;
	private ViewGroup appListView;
	/**
	 * Set once the result screen has been shown, so onCreateView and onViewStateRestored skip
	 * building the app rows.
	 */
	private boolean resultShown;
	/**
	 * Running total, in kilobytes, of RAM used by checked apps whose uninstall was confirmed by an
	 * event.
	 */
	private long freedSize = 0L;
	
	/**
	 * Always four rows; the row at index i shows appList item i and is hidden when the list has no
	 * item there.
	 */
	private View[] itemViews = null;
	private CardAnimationView animationView5;
	private Button actionButton = null;
	
	/**
	 * Starts loading the apps as soon as the fragment is created, so the data can arrive before
	 * the view exists; addListItem then only stores the items until rows are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: on create");
		super.onCreate(savedInstanceState);
		appList = new ArrayList<UninstallAppsCard.AppItem>(4);
		resultShown = false;
		loadTask = new LoadAppsTask(this);
		AsyncTaskCompat.executeParallel(loadTask);
		ApplicationManager.getInstance().addListener(45, this, 0);
		ApplicationManager.getInstance().addListener(17, this, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: on create view");
		// After reset has cleared appList and cancelled the task, a new view starts a fresh load
		// instead of showing an empty card.
		if(appList == null) {
			appList = new ArrayList<UninstallAppsCard.AppItem>(4);
			resultShown = false;
			loadTask = new LoadAppsTask(this);
			AsyncTaskCompat.executeParallel(loadTask);
		}
		View v = inflater.inflate(R.layout.frg_opt_uninstall_apps_card, container, false);
	
		stateText = (TextView) v.findViewById(R.id.tvState);
		subText = (TextView) v.findViewById(R.id.tvSubText);
		actionDescText = (TextView) v.findViewById(R.id.tvActionDesc);
		stateText.setVisibility(View.VISIBLE);
		subText.setVisibility(View.VISIBLE);
		animationView5 = (CardAnimationView) v.findViewById(R.id.cvAnimation);
		actionButton = (Button) v.findViewById(R.id.btnAction);
		actionButton.setOnClickListener(this);
		appListView = (ViewGroup)v.findViewById(R.id.vgAppList);
		// On the result screen only the result text matters, so no rows are inflated and itemViews
		// stays as it was.
		if(resultShown) {
			showResultScreen();
		} else {
			itemViews = new View[4]; 
			ViewGroup parentContainer = (ViewGroup)v.findViewById(R.id.llAppList);
			for(int i = 0; i<itemViews.length; i++) {
				itemViews[i] = inflater.inflate(R.layout.list_item_uninstall_app_checkbox, parentContainer, false);
				parentContainer.addView(itemViews[i]);
			}
			// Fills rows for items that arrived before the view existed; items arriving later are
			// drawn by addListItem.
			initListItemViews();
		}
		// Reads the current RAM state once so the card is populated before any RAM-change event
		// arrives.
		setRamData(OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext()));
		return v;
	}
	
	/**
	 * Drops every view reference so later events and task callbacks see null views and skip
	 * drawing; the animation's bitmap and listener are cleared as well.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stateText = null;
		subText = null;
		actionDescText = null;
		appListView = null;
		itemViews = null;
		actionButton = null;
		animationView5.currentBitmap = null;
		animationView5.listener = null;
		animationView5 = null;
		
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: on view state restored");
		super.onViewStateRestored(savedInstanceState);
		// Redraws the rows from appList after restoration, so the checkboxes show the stored
		// selected flags rather than restored widget state.
		if(!resultShown)
			initListItemViews();

		if (null != stateText) {
			try {
				stateText.setVisibility(View.VISIBLE);
				subText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("OPTIMIZATION", 5, "UninstallAppsCard: Error making text view visible", e);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: on destroy");
		super.onDestroy();
		ApplicationManager.getInstance().removeListener(45, this, 0);
		ApplicationManager.getInstance().removeListener(17, this, 0);
	}
	
	/**
	 * Detaches the card's data: the cleared list makes pending callbacks no-ops, and the load is
	 * cancelled so a later view starts over.
	 */
	@Override
	public void reset() {
		super.reset();
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: detachCard()");
		
		try {
			appList = null;
			if(loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		} catch (Exception e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("OPTIMIZATION", 5, "UninstallAppsCard: Error in detachCard()", e);
		}
	}
	
	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}
	
	@Override
	public int getCardCount() {
		return 35;
	}
	
	@Override
	public int hasCriticalCard() {
		return 1;
	}
	
	@Override
	public String getScreenName() {
		return "Optimization" + getString(R.string.analytics_opt_uninstall_apps_card_screen_name);
	}
	
	/**
	 * Rebuilds every row from appList and attaches one shared click listener that tells rows apart
	 * by their index tag.
	 */
	private void initListItemViews() {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: init list item views");
		if(itemViews != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(appList == null) {
						if(LogHelper.enabled)
							LogHelper.logMessage("OPTIMIZATION", 5, "UninstallAppsCard: item onClick: app list is null");
						return ;
					}
					
					// The tag is the row index set below; a tap on a row with no list item, e.g.
					// tag 3 with two apps loaded, is ignored.
					int id = (Integer)v.getTag();
					if(id < appList.size()) {
						AppItem app = appList.get(id);
						app.selected = ! app.selected;
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbSelected);
						checkBox.setChecked(app.selected);
						if(LogHelper.enabled)
							LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: clicked on "+app.packageName);
					}
				}
			};
			
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: size of apps list="+appList.size());
			
			for(int i = 0; i<4; i++) {
				itemViews[i].setTag(i);
				itemViews[i].setOnClickListener(listener);
				// With three apps loaded, rows 0 to 2 are filled and row 3 is set to GONE.
				if(appList != null && i < appList.size()) {
					itemViews[i].setVisibility(View.VISIBLE);
					UninstallAppsCard.AppItem app = appList.get(i);
					ImageView appIcon = (ImageView)itemViews[i].findViewById(R.id.ivIcon);
					appIcon.setImageDrawable(app.icon);
					TextView appName = (TextView) itemViews[i].findViewById(R.id.tvAppName);
					appName.setText(app.label);
					CheckBox checkBox = (CheckBox) itemViews[i].findViewById(R.id.cbSelected);
					checkBox.setChecked(app.selected);
				} else {
					itemViews[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Appends the item and, when rows exist, draws it into the row matching its new position; the
	 * index must stay below four, the length of itemViews.
	 */
	void addListItem(AppItem app) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: adding app: "+app.packageName);
		if(appList == null) {
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 5, "UninstallAppsCard: addListItem: app list is null");
			return ;
		}
		appList.add(app);
		if(itemViews != null) {
			int index = appList.size()-1;
			itemViews[index].setVisibility(View.VISIBLE);
			
			ImageView appIcon = (ImageView)itemViews[index].findViewById(R.id.ivIcon);
			appIcon.setImageDrawable(app.icon);
			TextView appName = (TextView) itemViews[index].findViewById(R.id.tvAppName);
			appName.setText(app.label);
			CheckBox checkBox = (CheckBox) itemViews[index].findViewById(R.id.cbSelected);
			checkBox.setChecked(app.selected);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnAction == id)
			onUninstallClicked();
	}
	
	/**
	 * Starts an uninstall for each checked app and records it in the uninstalled-apps store;
	 * unchecked apps are passed to AppRamUsageDao.ignoreApp instead. The screen does not change
	 * here.
	 */
	private void onUninstallClicked() {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Uninstall clicked.");
		boolean noAppSelected = true;
		
		if(appList == null) {
			if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 5, "UninstallAppsCard: onClickBtnUninstall: app list is null");
			return ;
		}
		
		for(AppItem app: appList) {
			if(app.selected) {
				noAppSelected = false;
				if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Unistalling app: "+app.packageName);
				OptimizationHelper.uninstallApp(getContext(), app.packageName);
				if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Adding app to uninstalled apps database: "+app.packageName);
				UninstalledAppsDb.insertUninstalledApp(new PrefsFileInfo(app.label.toString(), app.packageName));
			} else {
				if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Reducing priority of: "+app.packageName);
				AppRamUsageDao.ignoreApp(app.packageName);
			}
		}
		
		// With nothing checked, only a toast is shown, but the unchecked apps have still been
		// passed to ignoreApp above.
		if(noAppSelected) {
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: No apps selected. showing toast");
			ToastUtils.makeToastById(R.string.opt_card_uninstall_apps_no_app_selected, Toast.LENGTH_SHORT);
		}

		// The analytics event is sent on every click, whether or not an app was selected.
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", getString(R.string.analytics_opt_uninstall_apps_card_action_clicked), null);
	}
	
	/**
	 * Can run after the view is gone: the view changes are skipped when actionButton is null, but
	 * the flag, dashboard notice, list pruning and notification cancel still happen.
	 */
	private void showResultScreen() {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: show result screen");
		resultShown = true;
		if(actionButton != null) {
			actionButton.setVisibility(View.INVISIBLE);
			appListView.removeAllViews();
			if(freedSize > 0) {
				// freedSize is in kilobytes; shifting left by ten multiplies by 1024, so 2048 KB
				// becomes 2097152 before formatting.
				actionDescText.setText(getString(R.string.opt_card_uninstall_apps_actiontext_result_with_size, OptimizationHelper.formatRamSize(freedSize<<10)));
			} else {
				actionDescText.setText(getString(R.string.opt_card_uninstall_apps_actiontext_result));
			}
		}
		notifyDashboardSummary();
		// Keeps only the checked apps, so a list of three with one unchecked drops to two entries.
		removeUnselectedItems();

        OptimizationUiHelper.getInstance().cancelUninstallAppsNotification(getContext());

	}
	
	/**
	 * Removes through the iterator, since removing from an ArrayList inside a for-each loop would
	 * throw ConcurrentModificationException.
	 */
	private void removeUnselectedItems() {
		if(appList != null) {
			Iterator<AppItem> iter = appList.iterator();
			while(iter.hasNext()) {
				if(!iter.next().selected) {
					iter.remove();
				}
			}
		} 
	}
	
	/**
	 * Does nothing once the view is destroyed; it needs the animation view, texts and button that
	 * onCreateView sets.
	 */
	private void setRamData(RamInfo ramInfo) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: set ram data = "+ramInfo);
		if(animationView5 != null) {
			animationView5.setAnimationCategory(1, ramInfo.ramStateLevel);
			stateText.setText(ramInfo.ramState);
			subText.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext, ramInfo.availableRamPercent+"%"));
			
			// Level 0 gives the low colour, 1 the ok colour, and any other level the good colour.
			switch(ramInfo.ramStateLevel) {
			case 0 :
				actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_low));
				break;
			case 1 :
				actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_ok));
				break;
			default :
				actionButton.setTextColor(OptimizationHelper.getColor(getContext(), R.color.card_state_good));
				break;
			}
		}
	}
	
	@Override
	public void onActionClick() {
		OptimizationUiHelper.getInstance().openSettings(getContext());
	}

	/**
	 * Events can arrive on any thread, so handling is posted to the main looper where views may be
	 * touched; the returned 2 does not reflect the posted work.
	 */
	@Override
	public int onEvent(final int qhEvent, final Object eventObject) {
		if(LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Got qhEvent="+qhEvent);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					processQhEvent(qhEvent, eventObject);
				} catch(Exception e) {
					if(LogHelper.enabled)
						LogHelper.logMessage("OPTIMIZATION", 5, "UninstallAppsCard: Error processing qhEvent="+qhEvent);
				}
			}
		});
		return 2;
	}

	/**
	 * Returns 3 when the fragment is not added or a RAM event carries the wrong type, and 2
	 * otherwise, including for codes it does not handle.
	 */
	int processQhEvent(int qhEvent, Object eventObject) {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: processing qhEvent = " + qhEvent);
		if (!isAdded()) {
			if (LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
			return 3;
		}
		boolean isProcessed = true;
		switch(qhEvent) {
		
		case 25 :
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Got app uninstalled event: "+eventObject);
			// Only an AppInfo payload is handled; any other object falls through and still returns
			// 2.
			if(eventObject instanceof com.bratavio.platform.utils.AppInfo) {
				com.bratavio.platform.utils.AppInfo updatedApp = (com.bratavio.platform.utils.AppInfo) eventObject;
				String packageName = updatedApp.getPackageName();
				if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: App uninstalled : "+packageName);
				if(appList == null) {
					if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 5, "UninstallAppsCard: onQhEvent: app list is null");
					return 2;
				}
				// Each branch breaks right after removing an item, so the for-each iterator is
				// never advanced after the list changes.
				for(AppItem app: appList) {
					if(app.packageName.equals(packageName)) {
						if(app.selected) {
							if(LogHelper.enabled)
								LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Uninstalled App is in the list");
							// Only checked apps add to freedSize; e.g. apps of 30000 KB and 20000
							// KB give a total of 50000 KB.
							freedSize += app.ramKb;
							appList.remove(app);
							showResultScreen();
							break;
						}
						
						else { //not selected
							if(LogHelper.enabled)
								LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Uninstalled App is in the list but was not selected");
							// An unchecked app removed outside the card leaves the list shorter;
							// the result screen is shown only if that empties it, otherwise the
							// rows are redrawn so they shift up.
							appList.remove(app);
							if(appList.size() == 0) {
								showResultScreen();
								break;
							}
							initListItemViews();
							break;
						}
					}
				}
			}
			break;
		// A RAM-state event refreshes the texts, animation and button colour; a payload that is
		// not RamInfo makes the method return 3.
		case 96 :
			if(LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1, "UninstallAppsCard: Got ram state changed event: "+eventObject);
			if(eventObject instanceof RamInfo) {
				RamInfo ramInfo = (RamInfo) eventObject;
				setRamData(ramInfo);
			} else {
				isProcessed = false;
				if(LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 5,"UninstallAppsCard: Failed to cast eventObject into Ram state info");
			}
			break;
		}
		if(isProcessed)
			return 2;
		else
			return 3;
	}
	
}
