/*
 * Shows the device's installed apps in a sortable, selectable list and uninstalls the selected
 * ones one at a time. A background task builds one item per installed app that is neither flagged
 * nor protected and hands each to insertItem, which keeps the adapter list ordered by the current
 * comparator; event 24 adds the app it carries the same way. Icons load through a separate task
 * and are held in a memory-bounded LRU cache keyed by package name. Uninstalling chains system
 * screens through startActivityForResult and onActivityResult, with the static pendingPackageName
 * carrying the package between calls, until no selected item remains.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.SwitchHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.appusage.AppRamUsageDao;
import com.bratavio.platform.optimization.appusage.LeastUsedAppsDb;
import com.bratavio.platform.optimization.appusage.PrefsFileInfo;
import com.bratavio.platform.optimization.appusage.UninstalledAppsDb;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstalledAppsFragment extends BaseFragment implements View.OnClickListener, EventListener {

	/**
	 * These three values are the stored sort setting. Before Nougat they also equal spinner
	 * positions; from Nougat on the first spinner item is not offered, so sortOrder holds the
	 * stored value minus one and createComparator adds the one back.
	 */
	private static final int DEFAULT_SORT_ORDER = 0;

	private static final int IMPROVED_SORT_ORDER = 1;

	private static final int LEAST_USAGE_SORT_ORDER = 2;

	/**
	 * Static, so one value is shared by every instance of this fragment; it holds the package
	 * whose device-admin or uninstall screen was last started, and onActivityResult and
	 * uninstallNext read it when that screen returns.
	 */
	private static String pendingPackageName = null;

	private ArrayAdapter<String> sortAdapter = null;

	/**
	 * Number of items in appsAdapter.items with selected2 set. insertItem, removeItem,
	 * deselectItem and the adapter's onClick each adjust it as they change an item, and
	 * updateUninstallButton enables the button only while it is above zero.
	 */
	private int selectedCount;

	/**
	 * Icon cache keyed by package name and sized in kilobytes; IconLoadTask fills it and
	 * bindViewHolder reads it before starting a new load.
	 */
	private IconCache iconCache;

	/**
	 * Non-null from onCreate until the task reaches onPostExecute and calls clearLoadTask;
	 * sortItems treats a non-null value as loading still in progress.
	 */
	private AppsLoadTask loadAppsTask;

	private View emptyView;

	private Button uninstallButton;

	private RecyclerView appList;

	/**
	 * Spinner position of the current sort, not the stored setting value; see the adjustment in
	 * onCreate.
	 */
	private int sortOrder;

	/**
	 * Single worker for IconLoadTask on Honeycomb and later, so icons load one at a time; left
	 * null on older versions, where bindViewHolder uses plain execute instead.
	 */
	private ExecutorService iconExecutor = null;

	private Comparator<AppItem> comparator;

	private Spinner sortSpinner;

	private InstalledAppsAdapter appsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: onCreate");
		super.onCreate(savedInstanceState);

		appsAdapter = new InstalledAppsAdapter();
		selectedCount = 0;

		// Reads the stored value, which uses the 0 to 2 scheme of the constants above.
		sortOrder = OptimizationSettings.getAppsSortType(getActivity());

		// Without the first sort item the saved sort order is one more than the spinner position
		if (!OptimizationUiHelper.isPreNougat()) {
			// Example on Nougat: a stored 2 (least used) becomes spinner position 1 and a stored 1
			// (name) becomes 0; a stored 0 is left as 0, which createComparator then turns into
			// order 1, the name sort.
			if (LEAST_USAGE_SORT_ORDER == sortOrder) {
				sortOrder = IMPROVED_SORT_ORDER;
			} else if (IMPROVED_SORT_ORDER == sortOrder) {
				sortOrder = DEFAULT_SORT_ORDER;
			}
		}

		// Must run after the adjustment above, because createComparator reads sortOrder and
		// assumes it is a spinner position.
		comparator = createComparator();

		// The listener registered here is removed with the same arguments in onDestroy; events are
		// delivered to onEvent.
		final ApplicationManager applicationManager = ApplicationManager.getInstance();
		// Register for event notification:
		applicationManager.addListener(17, this, 0);

		// A tenth of the max VM memory, in kilobytes, for the icon cache
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10 >> 10);
		// Example: with a max heap of 268435456 bytes, a tenth is 26843545, and shifting right by
		// 10 gives 26214, the cache budget in the same kilobyte units that iconSize returns.
		iconCache = new IconCache(maxMemory);
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			// Created only where executeOnExecutor exists; onDestroy shuts it down.
			iconExecutor = Executors.newSingleThreadExecutor();
		}

		// Loading starts before any view exists; insertItem adds to the adapter list either way
		// and skips view work while appList is null, so items loaded before onCreateView appear
		// once the adapter is attached.
		loadAppsTask = new AppsLoadTask(this);
		AsyncTaskCompat.executeParallel(loadAppsTask, new Void[0]);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: onCreateView");


        final String actionBarTitle = getString(R.string.strings_opt_settings_listitem_title_installed_apps);
        getActivity().setTitle(actionBarTitle);

		final View view = inflater.inflate(R.layout.frg_opt_install_app_list, container, false);

		uninstallButton = (Button) view.findViewById(R.id.btnUninstall);
		uninstallButton.setOnClickListener(this);

		this.appList = (RecyclerView) view.findViewById(R.id.rvAppList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        appList.setLayoutManager(linearLayoutManager);
        // Declares that the list's own size does not change with its contents, so inserts and
        // removals need not resize the RecyclerView itself.
        appList.setHasFixedSize(true);
        appList.setAdapter(appsAdapter);

		this.emptyView = view.findViewById(R.id.emptyListView);

		sortAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item);
		sortAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);

		final String sortItems[] = ResourceHelper.getStringArray(R.array.opt_frg_apps_list_sort_items);

		// Pre-Nougat the spinner gets every sort item; later versions drop index 0, so each
		// spinner position is one less than its index in the string array.
		final boolean isPreNougat = OptimizationUiHelper.isPreNougat();
		// Add items:
		for (int i = 0; i < sortItems.length; i++) {
			// The first sort item is only offered when isPreNougat() is true:
			if (0 == i) {
				if (isPreNougat) {
					sortAdapter.add(sortItems[i]);
				}
			} else {
				sortAdapter.add(sortItems[i]);
			}
		}

		sortSpinner = (Spinner) view.findViewById(R.id.spinnerSort);
		sortSpinner.setAdapter(sortAdapter);
		// sortOrder was already mapped to a spinner position in onCreate, so it can be used as the
		// selection directly.
		sortSpinner.setSelection(sortOrder);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: On items selected pos=" + pos);
				// pos is a spinner position; setSortOrder maps it back to the stored scheme when
				// saving.
				setSortOrder(pos);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		// Items may already have arrived from the load task before the view existed, so the empty
		// view and button are set from the current state here.
		updateEmptyState();
		updateUninstallButton();

		return view;
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (R.id.btnUninstall == id) {
			// Either uninstalls at once or shows a confirmation dialog; the analytics event is
			// sent in both cases, before the user confirms anything.
			confirmUninstall();
			final AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
			analyticsTracker.sendEvent("Optimization",
					"Functionality",
					getString(R.string.analytics_opt_installed_apps_uninstall_clicked), null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped while the fragment, its adapter and the load task live on; the helpers
		// check these fields for null because items can still be inserted after this point.
		uninstallButton = null;
		appList = null;
		emptyView = null;
		sortSpinner = null;
	}

	@Override
	public void onDestroy() {
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: destroy");
		super.onDestroy();
		final ApplicationManager applicationManager = ApplicationManager.getInstance();
		applicationManager.removeListener(17, this, 0);
		if (null != loadAppsTask) {
			// cancel(false) does not interrupt the worker; doInBackground sees isCancelled and
			// stops at its next check, and onPostExecute is then not called.
			loadAppsTask.cancel(false);
		}
		if (null != iconExecutor) {
			// shutdownNow interrupts the running icon load and drops queued ones.
			iconExecutor.shutdownNow();
		}
	}

	/**
	 * Shows the empty view only when the adapter list has no items; without a view it only logs.
	 */
	private void updateEmptyState() {
		if (null == emptyView) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: blank list view = null");
		} else if (null == appsAdapter) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: blank list view: adapter = null");
		} else {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
					"InstalledAppsList: blank list view: List size=" + appsAdapter.items.size());
			if (appsAdapter.items.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Enables uninstall only when at least one item is selected; without a button it only logs.
	 */
	private void updateUninstallButton() {
		if (null == uninstallButton) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: uninstall button = null");
		} else {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
					"InstalledAppsList: enable disable button: selected items count = " + selectedCount);
			if (selectedCount > 0) {
				uninstallButton.setEnabled(true);
			} else {
				uninstallButton.setEnabled(false);
			}
		}
	}

	/**
	 * Inserts item keeping the list ordered by comparator, updates selectedCount, and refreshes
	 * the empty view and button.
	 */
	private void insertItem(final AppItem item) {
		int pos = appsAdapter.items.size();
		// Finds the first existing item that sorts after the new one, so ties land after their
		// equals. Example with the RAM sort and usages 500, 300, 100: inserting 300 compares -1,
		// then 0, then 1, so pos is 2. If no item sorts after it, pos stays at the end.
		for (int i = 0; i < pos; i++) {
			final int c = comparator.compare(appsAdapter.items.get(i), item);
			if (c > 0) {
				pos = i;
				break;
			}
		}
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
				"InstalledAppsList: Inserting list item = " + item.label + " at pos = " + pos);
		appsAdapter.items.add(pos, item);
		appsAdapter.notifyItemInserted(pos);

		// Items built by buildAppItem start unselected, so this only counts an item inserted
		// already selected.
		if (item.selected2) {
			selectedCount++;
		}

		// After inserting at the head, the old first item moves to position 1. If the first
		// visible child is at 0 or 1 the list was at the top, so scrolling to 0 reveals the new
		// head; further down, the scroll position is left alone. Any exception in this lookup is
		// only logged.
		if (0 == pos && null != appList) {
			try {
				final int p = appList.getLayoutManager().getPosition(appList.getLayoutManager().getChildAt(0));
				if (p >= 0 && p <= 1) {
					appList.scrollToPosition(0);
				}
			} catch (final Exception ex) {
				if (LogHelper.enabled) LogHelper.logWithThrowable("OPTIMIZATION", Log.WARN,
						"InstalledAppsList: Error in getting first item position for scrolling to top", ex);
			}
		}

		updateEmptyState();
		updateUninstallButton();
	}

	/**
	 * Removes the item for packageName, if present, and keeps selectedCount in step; an unknown
	 * package changes nothing.
	 */
	private void removeItem(final String packageName) {
		final int pos = indexOfPackage(packageName);
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
				"InstalledAppsList: removing list item at pos=" + pos);

		if (-1 != pos) {
			if (appsAdapter.items.get(pos).selected2) {
				selectedCount--;
			}
			appsAdapter.items.remove(pos);
			appsAdapter.notifyItemRemoved(pos);
			updateEmptyState();
			updateUninstallButton();
		}
	}

	/**
	 * Clears the selection of the item for packageName but keeps it in the list; used when an
	 * uninstall did not remove the app.
	 */
	private void deselectItem(final String packageName) {
		final int pos = indexOfPackage(packageName);
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
				"InstalledAppsList: removing list item at pos=" + pos);

		if (-1 != pos) {
			final AppItem item = appsAdapter.items.get(pos);
			if (item.selected2) {
				selectedCount--;
			}
			// Clearing the flag is what stops uninstallFirstSelected from picking this package
			// again.
			item.selected2 = false;
			appsAdapter.notifyItemChanged(pos);
			updateUninstallButton();
		}
	}

	/**
	 * Linear search returning the first index whose package matches, or -1. packageName must not
	 * be null, since equals is called on it.
	 */
	private int indexOfPackage(final String packageName) {
		final int size = appsAdapter.items.size();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(appsAdapter.items.get(i).packageName)) {
				return i;
			}
		}
		return -1;
	}

	private void clearLoadTask() {
		loadAppsTask = null;
	}

	/**
	 * Applies a new spinner position: rebuilds the comparator, resorts the list and stores the
	 * choice.
	 */
	private void setSortOrder(final int order) {
		sortOrder = order;
		comparator = createComparator();
		sortItems();
		final boolean isPreNougat = OptimizationUiHelper.isPreNougat();
		// Example on Nougat: spinner position 0 (name) is stored as 1 and position 1 as 2;
		// pre-Nougat the position is stored unchanged.
		int sortPos = order;
		if (!isPreNougat) {
			// Increase the sort order (from selection pos) to work with Apps Sorting methods:
			sortPos++;
		}
		// Adds the removed first item back so the stored value uses the same 0..2 scheme that
		// onCreate reads.
		OptimizationSettings.setAppsSortType(getActivity(), sortPos);
	}

	/**
	 * Builds the comparator for the current sortOrder, first turning the spinner position back
	 * into the stored scheme.
	 */
	private Comparator<AppItem> createComparator() {
		Comparator<AppItem> comp;
		int order = sortOrder;
		final boolean isPreNougat = OptimizationUiHelper.isPreNougat();
		if (!isPreNougat) {
			// Increase the sort order (from selection pos) to work with Apps Sorting methods:
			order++;
		}
		// Example pre-Nougat: sortOrder 0 stays 0 and falls to the default RAM sort. On Nougat
		// positions 0 and 1 give 1 and 2, so the default branch is reached only for a value other
		// than those.
		switch (order) {
			case IMPROVED_SORT_ORDER :
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Sorting list by name");
				comp = new NameComparator();
				break;

			case LEAST_USAGE_SORT_ORDER :
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Sorting list by least used");
				final long startTime = OptimizationSettings.getOptimizationStartTime();
				// Shows a notice naming the optimization start date while the current time is not
				// yet past one month after that start, as computed by nextMonthMillis; the
				// least-used comparator is chosen either way.
				if (System.currentTimeMillis() <= nextMonthMillis(startTime)) {
					ToastUtils.showAlert(getString(R.string.strings_opt_settings_installed_apps_rarely_used_msg,
							DateUtils.formatDate(startTime, "dd/MM/yyyy")),
							0);
				}
				comp = new LeastUsedComparator();
				break;

			default :
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Sorting list by ram usage");
				comp = new RamUsageComparator();
				break;
		}
		return comp;
	}

	/**
	 * Returns local midnight one calendar month after startTime; a startTime of 0 means the
	 * current time is used instead.
	 */
	private static long nextMonthMillis(final long startTime) {

		final Time time = new Time();
		time.set(startTime);
		if (0 == startTime) {
			time.setToNow();
		}
		time.second = 0;
		time.minute = 0;
		time.hour = 0;
		// Incrementing month may step past the year's last month or the month's last day;
		// normalize rolls such values over. Example: a time on day 15 at 10:30 becomes day 15 of
		// the next month at midnight, and a day 31 whose next month is shorter rolls into the
		// month after.
		time.month++;
		time.normalize(true);

		return time.toMillis(true);
	}

	/**
	 * Resorts the whole list with the current comparator. While loading continues it only resorts,
	 * since insertItem keeps later items in the same order; after loading it also scrolls to the
	 * top and sends the sort analytics event. An empty list is left untouched.
	 */
	private void sortItems() {
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: Sorting list items");

		if (appsAdapter.items.size() <= 0) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: Nothing to sort as list is empty");
		} else if (null != loadAppsTask) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: Sorting loaded items while more are being added");
			Collections.sort(appsAdapter.items, comparator);
			appsAdapter.notifyDataSetChanged();
		} else {
			Collections.sort(appsAdapter.items, comparator);
			appsAdapter.notifyDataSetChanged();
			if (null != appList) {
				appList.scrollToPosition(0);
			}

			final AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
			// The analytics array is indexed by the stored scheme, so sortOrder gets the same plus
			// one as in setSortOrder on Nougat and later.
			analyticsTracker.sendEvent("Optimization",
					"Functionality",
					getString(R.string.analytics_opt_installed_apps_sort_by,
							getResources().getStringArray(R.array.analytics_opt_installed_apps_sort_by_options)[OptimizationUiHelper.isPreNougat() ? sortOrder : sortOrder + 1]), null);
		}
	}

	/**
	 * Called by IconLoadTask on the main thread after a successful load.
	 */
	private void cacheIcon(final String packageName, final Drawable icon) {
		iconCache.put(packageName, icon);
	}

	private Drawable getCachedIcon(final String packageName) {
		return iconCache.get(packageName);
	}

	/**
	 * With exactly one selected app, starts its uninstall without asking; otherwise shows a dialog
	 * listing every selected label, one per line, before uninstalling.
	 */
	private void confirmUninstall() {
		if (selectedCount == 1) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Only 1 app is selected. Uninstalling it");
			uninstallFirstSelected();
		} else {
			final BaseDialogFragment confirmDialog = new BaseDialogFragment();
			final StringBuilder nameList = new StringBuilder("\n");
			for (final AppItem item : appsAdapter.items) {
				if (item.selected2) {
					nameList.append("- ");
					nameList.append(item.label);
					nameList.append("\n");
				}
			}

			// Reached from the uninstall button, which is enabled only above zero, selectedCount
			// is at least 2 on this path; the single title covers any other count.
			confirmDialog.setTitle(selectedCount > 1
                    ? getString(R.string.title_uninstall_dialog, selectedCount)
                    : getString(R.string.title_uninstall_single_dialog, selectedCount));
			confirmDialog.setDescription(getString(R.string.subtitle_uninstall_dialog) + nameList.toString());
			confirmDialog.setPositiveButton(getString(R.string.btn_uninstall), new BaseDialogFragment.ButtonCallback() {
				@Override
				public boolean onPositive(DialogFragment dialog) {
					// Starts only the first package. The rest follow one by one through
					// onActivityResult and uninstallNext.
					uninstallFirstSelected();
					return true;
				}

				@Override
				public boolean onNegative(DialogFragment dialog) {
					return false;
				}
			});
			confirmDialog.setNegativeButton(getString(R.string.strings_opt_format_phone_uninstall_dialog_btn_cancel), null);
			((BaseActionBarActivity) getActivity()).showFragment(confirmDialog, null);
		}


	}

	/**
	 * Remembers packageName, then opens the device-admin settings (request code 10) for an app
	 * that is a device admin, otherwise the system uninstall screen (request code 11). A null
	 * package does nothing.
	 */
	private void startUninstall(final String packageName) {

		if (null != packageName) {
			pendingPackageName = packageName;
			try {
				if (ApplicationUtils.isAppDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
					final Intent intent = UiUtils.getDeviceAdminSettingsIntent(false);
					if (null != intent) {
						startActivityForResult(intent, 10);
					}
				} else {
					final Intent intent = UiUtils.getUninstallPackageIntent(packageName, false, Intent.FLAG_ACTIVITY_NO_HISTORY);
					if (null != intent) {
						startActivityForResult(intent, 11);
					}
				}
			} catch (final Exception ex) {
				// Failures are only printed; pendingPackageName stays set, and with no screen
				// started no onActivityResult follows, so the uninstall chain stops here.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Starts the uninstall of the first selected item in list order; with none selected, the chain
	 * ends.
	 */
	private void uninstallFirstSelected() {
		for (final AppItem item : appsAdapter.items) {
			if (item.selected2) {
				startUninstall(item.packageName);
				break;
			}
		}
	}

	/**
	 * Acts only while the fragment is added. For event 24 it builds an item from the carried
	 * AppInfo and posts insertItem to the manager's handler; other ids are ignored. Returns 2 when
	 * the fragment is added, whatever the id, and 3 otherwise.
	 */
	@Override
	public int onEvent(int eventId, Object data) {
		int retVal = 3;
		if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: Got qhEvent = " + eventId);

		if (!isAdded()) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
					"Fragment is not added. not processing the event = " + eventId);
		} else {
			switch (eventId) {
				case 24 :
					final AppInfo appInfo = (AppInfo) data;
					if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
							"InstalledAppsList: Received installed event for app: " + appInfo);
					if (null != appInfo) {
						final String packageName = appInfo.getPackageName();
						if (packageName == null) {
							if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
									"InstalledAppsList: installed app package name is null");
						} else {
							final Context context = getActivity();
							// buildAppItem returns null for flagged or protected apps, which are
							// then not shown. With a null usage map, RAM usage comes from
							// AppRamUsageDao only.
							final AppItem item = AppsLoadTask.buildAppItem(context, packageName, null);
							if (item != null) {
								// Insert the item on the handler's thread
								final ApplicationManager applicationManager = ApplicationManager.getInstance();
								final Handler handler = applicationManager.getHandler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										insertItem(item);
									}
								});
							}
						}
					}
					break;

				default :
					break;
			}
			retVal = 2;
		}
		return retVal;
	}

	/**
	 * Method to handle the result received from other activities
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (LogHelper.enabled) LogHelper.logMessage("SCANNER", Log.DEBUG, "InstalledAppsList: onActivityResult()");

		// Request code 10 follows the device-admin settings screen and 11 the uninstall screen,
		// matching startUninstall.
		switch (requestCode) {
			case 10 :
				// Only RESULT_OK continues; any other result stops the chain with
				// pendingPackageName still set.
				if (resultCode == Activity.RESULT_OK) {
					if (LogHelper.enabled) LogHelper.logMessage("SCANNER", 1,
							"InstalledAppsList: onActivityResult() : Device admin deactivated");
					try {
						// Launches the uninstall screen only if the app is no longer a device
						// admin when checked here.
						if (!ApplicationUtils.isAppDeviceAdmin(ApplicationManager.getAppContext(), pendingPackageName)) {
							if (LogHelper.enabled) LogHelper.logMessage("SCANNER", 1,
									"InstalledAppsList: onActivityResult() : Launch uninstall screen");
							final int[] parameters = {Intent.FLAG_ACTIVITY_NO_HISTORY};
							final Intent intent = UiUtils.getUninstallPackageIntent(pendingPackageName, false, parameters);
							if (null != intent) {
								startActivityForResult(intent, 11);
							}
						}
					} catch (final Exception ex) {
						if (LogHelper.enabled) LogHelper.logWithThrowable("SCANNER", Log.WARN, "InstalledAppsList: onActivityResult()",
								ex);
					}
				}
				break;

			case 11 :
				if (LogHelper.enabled) LogHelper.logMessage("SCANNER", 1,
						"InstalledAppsList: onActivityResult() : Application uninstalled");
				// The result code is not checked here; uninstallNext asks whether the package is
				// still installed instead.
				uninstallNext();
				break;
		}

	}

	/**
	 * Settles the pending package and moves on: an app that is gone is recorded in
	 * UninstalledAppsDb with its label and removed from the list, one still installed is
	 * deselected, and then the next selected app is started.
	 */
	private void uninstallNext() {
		if (LogHelper.enabled) LogHelper.logMessage("SCANNER", Log.DEBUG, "InstalledAppsList: getNextAppToUninstall()");
		if (!ApplicationUtils.isAppInstalled(ApplicationManager.getAppContext(), pendingPackageName)) {
			final int pos = indexOfPackage(pendingPackageName);
			if (-1 != pos) {
				final AppItem item = appsAdapter.items.get(pos);
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
						"InstalledAppsList: Adding app to uninstalled apps database: " + item.packageName);
				// The item is read before removeItem, because its label is needed for the record.
				final PrefsFileInfo info = new PrefsFileInfo(item.label, item.packageName);
				UninstalledAppsDb.insertUninstalledApp(info);
			}
			removeItem(pendingPackageName);
		} else {
			deselectItem(pendingPackageName);
		}
		// Because each handled package leaves the selection, this loop through onActivityResult
		// ends once every selected app has been tried.
		uninstallFirstSelected();
	}

	@Override
	public String getScreenName() {
		return "Optimization" + getString(R.string.analytics_opt_installed_apps_screen_name);
	}

	/**
	 * Adapter over the fragment's item list, and also the click listener for each row.
	 */
	private class InstalledAppsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		/**
		 * Kept in comparator order by insertItem and sortItems; every change is followed by the
		 * matching notify call.
		 */
		ArrayList<AppItem> items = new ArrayList<AppItem>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public InstalledAppsAdapter() {
		}

		/**
		 * Holder fields are looked up once here, so binding only sets values.
		 */
		public SwitchHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_icon_double_text_horizontal_checkbox, parent, false);
			SwitchHolder holder = new SwitchHolder(itemView);
			holder.caption = (TextView) itemView.findViewById(R.id.tvTitle);
			holder.label = (TextView) itemView.findViewById(R.id.tvSize);
			holder.avatar = (ImageView) itemView.findViewById(R.id.ivIcon);
			holder.switchControl = (CheckBox) itemView.findViewById(R.id.cbSelected);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindViewHolder((SwitchHolder) holder, position);
		}

		public void bindViewHolder(SwitchHolder holder, int position) {

			final AppItem item = items.get(position);
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
					"InstalledAppsList: bind view holder for: " + item.label);

			holder.caption.setText(item.label);

			// Memory text is shown only pre-Nougat and only for a nonzero value; the value is
			// shifted left by 10 (times 1024) before formatting, so 2048 becomes 2097152.
			if (0 != item.ramUsage && OptimizationUiHelper.isPreNougat()) {
				holder.label.setText(OptimizationHelper.formatRamSize(item.ramUsage << 10));
			} else {
				holder.label.setText("");
			}

			holder.switchControl.setChecked(item.selected2);

			// A cache hit sets the icon at once; a miss clears the old image and starts an
			// IconLoadTask.
			final Drawable image = getCachedIcon(item.packageName);
			if (null != image) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
						"InstalledAppsList: Found app icon in cache");
				holder.avatar.setImageDrawable(image);
				holder.avatar.setTag(item.packageName);
			} else {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
						"InstalledAppsList: App icon not in cache");
				holder.avatar.setImageDrawable(null);
				// The tag records which package this recycled view now shows; IconLoadTask
				// compares it before setting a late icon.
				holder.avatar.setTag(item.packageName);
				final IconLoadTask iconLoadTask = new IconLoadTask(InstalledAppsFragment.this, holder.avatar);
				if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
					iconLoadTask.executeOnExecutor(iconExecutor, item.packageName);
				} else {
					iconLoadTask.execute(item.packageName);
				}
			}

			// The whole row toggles selection; the holder is stored as the tag so onClick can find
			// its position.
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(holder);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onClick(final View view) {
			final SwitchHolder holder = (SwitchHolder) view.getTag();
			final int position = holder.getAdapterPosition();

			// -1 means the holder has no adapter position, for example while its item is being
			// removed, so the click is ignored.
			if (-1 == position) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
						"InstalledAppsList: Error getting position of ViewHolder in onClick.");
			} else {
				final AppItem item = items.get(position);
				item.selected2 = !item.selected2;
				// The checkbox is updated directly instead of through a rebind.
				holder.switchControl.setChecked(item.selected2);

				if (item.selected2) {
					selectedCount++;
				} else {
					selectedCount--;
				}

				updateUninstallButton();
			}
		}

	}

	/**
	 * Loads one package's icon off the main thread. Both references are weak, so a pending task
	 * does not keep the fragment or a recycled view alive.
	 */
	private static class IconLoadTask extends AsyncTask<String, Void, Drawable> {
		private WeakReference<InstalledAppsFragment> fragmentRef;
		private WeakReference<ImageView> imageViewRef;

		private String packageName;

		public IconLoadTask(final InstalledAppsFragment frg, final ImageView imgView) {
			this.fragmentRef = new WeakReference<InstalledAppsFragment>(frg);
			this.imageViewRef = new WeakReference<ImageView>(imgView);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Drawable doInBackground(final String... params) {
			// packageName is kept in a field because showIcon needs it after the background step.
			packageName = params[0];

			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
					"InstalledAppsList: load app icon do in background for package=" + packageName);
			Drawable icon = null;
			// Skips the load if the fragment or view has already been collected; the icon is
			// fetched through the application context, not the fragment.
			if (null != fragmentRef.get() && null != imageViewRef.get()) {
				final Context context = ApplicationManager.getAppContext();
				icon = OptimizationHelper.getAppIcon(context, packageName);
			} else {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
						"InstalledAppsList: frg or imgview is null");
			}
			return icon;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Drawable result) {
			showIcon(result);
		}

		/**
		 * Caches any non-null icon, but sets it only if the view's tag still names this package; a
		 * view rebound to another app keeps its new content.
		 */
		protected void showIcon(final Drawable icon) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.DEBUG,
					"InstalledAppsList: load app icon post execute for package=" + packageName);

			if (null != fragmentRef.get() && null != imageViewRef.get()) {
				if (null == icon) {
					if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
							"InstalledAppsList: icon is null for package=" + packageName);
				} else {
					fragmentRef.get().cacheIcon(packageName, icon);

					if (packageName.equals(imageViewRef.get().getTag())) {
						imageViewRef.get().setImageDrawable(icon);
					} else {
						if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
								"InstalledAppsList: Package name of image view tag is different");
					}
				}
			} else {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
						"InstalledAppsList: frg or imgview is null");
			}
		}
	}

	/**
	 * Builds items for the installed apps in the background and publishes each one, so the list
	 * fills in step by step on the main thread.
	 */
	private static class AppsLoadTask extends AsyncTask<Void, AppItem, Void> {

		private WeakReference<InstalledAppsFragment> fragmentRef;

		private Comparator<AppItem> defaultComparator = new RamUsageComparator();

		public AppsLoadTask(final InstalledAppsFragment frg) {
			fragmentRef = new WeakReference<InstalledAppsFragment>(frg);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(final Void... params) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: load apps do in background");
			final Context context = ApplicationManager.getAppContext();
			// The running-app memory map is fetched once up front and reused for every item.
			final HashMap<String, Long> ramUsageMap = OptimizationHelper.getRunningAppsWithMemory(context, true);
			if (!isCancelled()) {
				for (final ApplicationInfo installedApp : OptimizationHelper.getInstalledApps(context)) {
					// Cancellation is checked before each app, so after onDestroy the loop stops
					// within one item.
					if (isCancelled()) {
						if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN,
								"InstalledAppsList: load apps task cancelled 2");
						return null;
					}
					final AppItem item2 = buildAppItem(context, installedApp.packageName, ramUsageMap);
					if (item2 != null) {
						// Items are published one at a time; onProgressUpdate receives exactly one
						// value per call from this loop.
						publishProgress(item2);
						if (item2.ramUsage > 0) {
							// After each item with nonzero RAM usage the worker waits 130 ms
							// before the next app.
							SystemClock.sleep(130);
						}
					}
				}
			} else {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", Log.WARN, "InstalledAppsList: load apps task cancelled");
			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(final AppItem... values) {
			publishAppItems(values);
		}

		protected void publishAppItems(final AppItem... values) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
					"InstalledAppsList: load apps task publish progress");
			if (null == fragmentRef.get()) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: fragment is null");
			} else {
				// Runs on the main thread, so adapter changes stay on the same thread as binding
				// and clicks.
				fragmentRef.get().insertItem(values[0]);
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Void result) {
			onLoadComplete(result);
		}

		protected void onLoadComplete(final Void result) {
			if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: load apps task post exec");
			if (null == fragmentRef.get()) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1, "InstalledAppsList: fragment is null");
			} else {
				// Clearing the task marks the load as finished for sortItems. A cancelled task
				// ends in onCancelled instead, so this is skipped.
				fragmentRef.get().clearLoadTask();
			}
		}

		/**
		 * Returns null for an app that is flagged or protected, else an unselected item with its
		 * label (falling back to the package name), RAM usage and usage count. Shared by the load
		 * task and onEvent.
		 */
		static AppItem buildAppItem(final Context context, final String packageName, final HashMap<String, Long> stiTotalUsage) {
			if (!OptimizationHelper.isAppFlagged(context, packageName) && !OptimizationHelper.isAppProtected(context, packageName)) {
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
						"InstalledAppsList: load apps task: app package=" + packageName);
				CharSequence label = OptimizationHelper.getAppLabel(context, packageName);
				if (null == label) {
					label = packageName;
				}
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
						"InstalledAppsList: load apps task: app name=" + label);

				// Running-app memory wins; a zero or missing entry falls back to the stored value
				// from AppRamUsageDao.
				long ramUsage = getRamUsage(stiTotalUsage, packageName);
				if (0 != ramUsage) {
					if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
							"InstalledAppsList: load apps task: app ram usage from running app=" + ramUsage);
				} else {
					ramUsage = AppRamUsageDao.getRamUsage(packageName);
					if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
							"InstalledAppsList: load apps task: app ram usage from database =" + ramUsage);
				}

				final long noOfTimesUsed = LeastUsedAppsDb.getUsageCount(packageName);
				if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 1,
						"InstalledAppsList: load apps task: app no of times used=" + noOfTimesUsed);

				return new AppItem(packageName, label.toString(), ramUsage, noOfTimesUsed);
			}
			return null;
		}

		/**
		 * Returns the map entry, or 0 for a null map, a blank package name or no entry.
		 */
		private static long getRamUsage(final HashMap<String, Long> ramUsageMap, final String packageName) {
			if (null != ramUsageMap) {
				if (!StringUtils.isBlank(packageName)) {
					if (ramUsageMap.containsKey(packageName)) {
						return ramUsageMap.get(packageName);
					}
				}
			}
			return 0;
		}

	}

	/**
	 * One list row's data. selected2 is the selection flag this fragment reads and writes; the
	 * constructor takes the package name first and the label second.
	 */
	static class AppItem extends SelectionState {
		public String label, packageName;

		public long ramUsage;

		public long timesUsed;

		public boolean selected2;

		public AppItem(String package_name, String apk_name, long ram_usage, long ld) {
			this.label = apk_name;
			this.packageName = package_name;
			this.ramUsage = ram_usage;
			this.timesUsed = ld;
			this.selected2 = false;
		}
	}

	/**
	 * Orders by ramUsage, largest first; equal usage compares as 0, so ties keep arrival order in
	 * insertItem.
	 */
	private static class RamUsageComparator implements Comparator<AppItem> {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */

		@Override
		public int compare(final AppItem lhs, final AppItem rhs) {
			int retVal = 0;
			if (lhs.ramUsage > rhs.ramUsage) {
				retVal = -1;
			} else if (lhs.ramUsage == rhs.ramUsage) {
				retVal = 0;
			} else {
				retVal = 1;
			}
			return retVal;
		}

	}

	/**
	 * Orders by label alphabetically, ignoring case.
	 */
	private static class NameComparator implements Comparator<AppItem> {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final AppItem lhs, final AppItem rhs) {
			return lhs.label.compareToIgnoreCase(rhs.label);
		}

	}

	/**
	 * Orders by timesUsed, smallest first, so the least used apps lead.
	 */
	private static class LeastUsedComparator implements Comparator<AppItem> {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */

		@Override
		public int compare(final AppItem lhs, final AppItem rhs) {
			int retVal = 0;
			if (lhs.timesUsed < rhs.timesUsed) {
				retVal = -1;
			} else if (lhs.timesUsed == rhs.timesUsed) {
				retVal = 0;
			} else {
				retVal = 1;
			}
			return retVal;
		}

	}

	/**
	 * LRU cache whose budget and entry sizes are both in kilobytes, so the least recently used
	 * icons are evicted once the summed sizes pass the budget.
	 */
	private static class IconCache extends LruCache<String, Drawable> {

		/*
		 * (non-Javadoc)
		 *
		 * @see android.support.v4.util.LruCache#sizeOf(java.lang.Object, java.lang.Object)
		 */
		@Override
		protected int sizeOf(final String iconName, final Drawable icon) {
			return iconSize(iconName, icon);
		}

		public IconCache(final int maxSize) {
			super(maxSize);
		}

		/**
		 * Measures the icon size in kilobytes.
		 */
		protected int iconSize(final String iconName, final Drawable icon) {
			// Bytes reported by getDrawableSize, shifted right by 10; example: 9216 bytes count as
			// 9.
			return OptimizationHelper.getDrawableSize(icon) >> 10;
		}

	}

}
