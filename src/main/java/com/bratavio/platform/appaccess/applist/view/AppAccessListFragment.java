/*
 * Shows launcher apps as a searchable list with a lock switch on each row, and toggles App Access
 * locking when a row is tapped. A background AppLoadTask builds the list, with locked apps first
 * and each group sorted by label, and hands it to the adapter on the UI thread. Row icons load on
 * a single-thread executor through IconLoadTask and are cached in an LruCache sized in kilobytes.
 * Typing in the search field, and some ApplicationManager events, start a fresh load that cancels
 * the previous one. The title shows the locked-app count, which also decides whether locking
 * another app needs a license or premium check.
 */
package com.bratavio.platform.appaccess.applist.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.PremiumDialogFactory;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.appaccess.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as an ApplicationManager listener for event ids 17 and 10 from onCreate until
 * onDestroy.
 */
public class AppAccessListFragment extends BaseFragment implements EventListener {

	private RecyclerView recyclerView;
	private View mEmptyView;
	private AppListAdapter adapter;
	/**
	 * The one load in flight; reloadApps cancels it before starting another, so results from an
	 * older search are normally dropped.
	 */
	private AppLoadTask loadTask;
	private EditText searchEditText;
	private IconCache imageCache;
	private Toast toast;
	/**
	 * Refreshed from AppAccessController in updateTitle; onClick reads it to decide when the
	 * locking limit applies.
	 */
	private int blockedAppCount;
	/**
	 * Set by any row tap; onDestroy then calls updateAppAccessCard(false).
	 */
	private boolean toggled = false;
    /**
     * Single thread, so icon loads run one at a time in the order rows are bound.
     */
    private ExecutorService iconExecutor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AppListAdapter();
		ApplicationManager.getInstance().addListener(17, this, 0);
		ApplicationManager.getInstance().addListener(10, this, 0);
		addSettingsAction();
		// Cache budget in kilobytes, one eighth of the heap limit. The int cast applies to
		// maxMemory before the divisions. For a 256 MB limit: 268435456 / 8 / 1024 = 32768 KB.
		// IconCache.sizeOf also measures in KB.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8 / 1024;
		imageCache = new IconCache(cacheSize);
		// Later replaced by the toast that ToastHelper.configureToast returns in onClick;
		// onDestroy cancels whichever is current.
		toast = new Toast(getActivity());
        iconExecutor = Executors.newSingleThreadExecutor();
		// The load starts before any view exists, so collectApps sees a null search field and
		// applies no filter.
		reloadApps();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateTitle();
	}

	private void addSettingsAction() {
		// addMenuItem below casts the host activity, so this fragment only works inside a
		// BaseActionBarActivity. The settings screen opens in that same activity class, with a
		// flag asking for password protection, under request code 1.
		BaseActionBarActivity.ActionItem actionItem = new BaseActionBarActivity.ActionItem(100, null, R.drawable.ic_feature_settings, false, new BaseActionBarActivity.ActionItemListener() {
			@Override
			public void onItemSelected(BaseActionBarActivity.ActionItem item) {
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
					intent.putExtra("EXTRA_FRAGMENT_NAME", AppAccessSettingsFragment.class.getName());
					intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});
		((BaseActionBarActivity) getActivity()).addMenuItem(actionItem);
	}

	/**
	 * Clears the visible list first, so the empty view shows until the new result arrives.
	 * cancel(true) means the old task ends in onCancelled, not onAppsLoaded.
	 */
	private void reloadApps() {
		if (adapter.getItems() != null) {
			adapter.clearItems();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new AppLoadTask(this);
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public String getScreenName() {
		return "App Access" + getString(R.string.aa_analytics_setting_configure_block_app);
	}

	private void refreshList() {
		updateTitle();
		reloadApps();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.phone_application_list, container, false);
		// Replaces the adapter made in onCreate. onAppsLoaded writes to whichever adapter the
		// field holds when a load finishes, so results still reach the attached one.
		adapter = new AppListAdapter();
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_application);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        searchEditText = (EditText) view.findViewById(R.id.et_search_app);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke. Each call cancels the previous load, and only the
                // latest filter text is used.
                reloadApps();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
        mEmptyView = view.findViewById(R.id.viewBlank);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter outlives the view, so its items are dropped here. The views are nulled so
		// that updateEmptyState and collectApps skip them until onCreateView runs again.
		adapter.clearItems();
		recyclerView = null;
		searchEditText = null;
        mEmptyView = null;
	}

	/**
	 * A null or empty result does not replace items. Because reloadApps already cleared them, the
	 * list stays empty and updateEmptyState shows the blank view.
	 */
	private void onAppsLoaded(final ArrayList<AppItem> apps) {
		if (apps != null && !apps.isEmpty()) {
			adapter.items = apps;
			adapter.notifyDataSetChanged();
		}
		updateEmptyState();
	}

    private void updateEmptyState() {
        // Loads can finish after onDestroyView; with no views there is nothing to toggle.
        if (mEmptyView == null || recyclerView == null)
            return;
        if (adapter.items != null && !adapter.items.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

	private void updateTitle() {
		if (getActivity() == null) {
			return;
		}
		blockedAppCount = AppAccessController.getLockedAppCount();
        if (LogHelper.enabled) {
		    LogHelper.logMessage("APP ACCESS", 1, "Updating block app count : " + blockedAppCount);
        }
		// With a count of 3 the title becomes the list title followed by "(3)" with no space. With
		// 0 the count is left out.
		if(blockedAppCount > 0) {
			String applistTitle = ResourceHelper.getStringResource(R.string.aa_title_app_list);
			getActivity().setTitle(applistTitle + "(" + blockedAppCount + ")");
		} else {
			getActivity().setTitle(ResourceHelper.getStringResource(R.string.aa_title_app_list));
		}
	}

    private Drawable getCachedIcon(String key) {
        return imageCache.get(key);
    }

    /**
     * Caches the drawable under key even if the row has moved on, so a later bind finds it. The
     * tag check keeps a recycled ImageView from showing an icon meant for a different row. If the
     * cache put runs out of memory, all cached icons are dropped.
     */
    private void setIconOnView(String key, Drawable drawable, ImageView view) {
        try {
            if (imageCache != null) {
                imageCache.put(key, drawable);
            }
            if (key.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        } catch (OutOfMemoryError e) {
            if (imageCache != null) {
                imageCache.evictAll();
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Only a screen where a row was tapped refreshes the App Access card.
		if (toggled) {
 			AppAccessController.updateAppAccessCard(false);
		}
        ApplicationManager.getInstance().removeListener(17, this, 0);
        ApplicationManager.getInstance().removeListener(10, this, 0);
		// Runs once per install: the flag defaults to true and is then set to false. The
		// locked-app range at that moment is saved and sent as an analytics event.
		if (EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_IS_FIRST_TIME_ACCESS", true)) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                    "KEY_IS_FIRST_TIME_ACCESS", false);
			String appAccessRange = AppAccessController.getLockedAppRange();
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "KEY_LAST_BLOCK_APP_RANGE", appAccessRange);
			AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", getString(R.string.aa_analytics_block_apps_range)
					+appAccessRange, null);
		}

		if (toast != null) {
			toast.cancel();
		}

		// Interrupts pending icon loads. The cache is emptied and nulled after this, which
		// setIconOnView tolerates.
		iconExecutor.shutdownNow();
        if (imageCache != null) {
            imageCache.evictAll();
            imageCache = null;
        }
	}

	@Override
	public int onEvent(int eventId, Object data) {
		switch (eventId) {
		// Cases 24, 25 and 50 fall through into 105. They schedule refreshList through
		// runOnUiThread and also through a post on the root view. Either path is skipped when the
		// activity or view is gone. Events arrive on an unknown thread, so refreshList is always
		// posted to the UI thread.
		case 24:
		case 25:
		case 50:
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
			// falls through
		case 105:
			if (getView() != null) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
			break;
		default:
			break;
		}
		return 2;
	}

    /**
     * The fragment and ImageView are held weakly so a pending icon load keeps neither alive.
     * Either may be cleared by the time work runs.
     */
    private static class IconLoadTask extends AsyncTask {

        private final WeakReference<AppAccessListFragment> fragmentRef;
        private final WeakReference<ImageView> viewRef;
        private String iconKey;
        private String packageName;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadIcon((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onIconLoaded((Drawable) o);
        }

        IconLoadTask(AppAccessListFragment fragment, ImageView imgView) {
            fragmentRef = new WeakReference<AppAccessListFragment>(fragment);
            viewRef = new WeakReference<ImageView>(imgView);
        }

        /**
         * Expects {name to look up, cache key}. Any exception leaves the icon null, and
         * onIconLoaded then shows the default launcher icon.
         */
        protected Drawable loadIcon(String... strings) {
            Drawable icon = null;
            if (fragmentRef.get() == null || viewRef.get() == null) {
                return icon;
            }

            try {
                packageName = strings[0];
                iconKey = strings[1];
                icon = ApplicationUtils.getAppIcon(fragmentRef.get().getActivity(), packageName);
            } catch (Exception e) {
                // icon stays null; the default launcher icon is used instead
            }
            return icon;
        }

        /**
         * Runs on the UI thread. The default drawable is also cached under the key, so a failed
         * lookup is not retried while it stays cached.
         */
        protected void onIconLoaded(Drawable icon) {
            if (fragmentRef.get() == null || viewRef.get() == null) {
                return;
            }

            if (icon != null) {
                fragmentRef.get().setIconOnView(iconKey, icon, viewRef.get());
            } else {
                fragmentRef.get().setIconOnView(iconKey, ResourceHelper.getDrawableResource(R.drawable.ic_launcher), viewRef.get());
            }
        }
    }

    /**
     * Builds the row list off the UI thread and delivers it through onAppsResult; a cancelled load
     * only refreshes the empty state.
     */
    static class AppLoadTask extends AsyncTask {

        private final WeakReference<AppAccessListFragment> fragmentRef;

        @Override
        protected Object doInBackground(Object[] objects) {
            return collectApps((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAppsResult((ArrayList<AppItem>) o);
        }

        AppLoadTask(AppAccessListFragment fragment) {
            fragmentRef = new WeakReference<AppAccessListFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<AppItem> collectApps(Void... args) {
            ArrayList<AppItem> apps = null;
            if (fragmentRef.get() == null) {
                return null;
            }
            try {
                // Reads the search text on the background thread. It is trimmed; an empty string
                // matches every label through startsWith, and null means no filter.
                String nameFilter = fragmentRef.get().searchEditText != null
                        ? fragmentRef.get().searchEditText.getText().toString().trim() : null;
                // Any failure is logged and turned into a null result, which onAppsLoaded treats
                // as an empty list.
                apps = queryApps(fragmentRef.get().getContext(), nameFilter);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("APP ACCESS", 1, "UI : Error while loading apps", e);
                }
                apps = null;
            }
            return apps;
        }

        private ArrayList<AppItem> queryApps(Context context, String filter) {
            ArrayList<AppItem> lockedApps = new ArrayList<AppItem>();
            ArrayList<AppItem> unlockedApps = new ArrayList<AppItem>();
            // Below Lollipop the controller's list is added as well. Those items carry the app
            // signature as altName with useAltName set, and bindItem passes it to the icon loader
            // in place of the package name.
            if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
                List<AppInfo> monitoredApps = AppAccessController.getLockedApps(context);
                if (monitoredApps != null) {
                    for (AppInfo app : monitoredApps) {
                        // Filtering is a case-insensitive prefix match on the label. Filter "ca"
                        // keeps "Camera" and drops "My Calendar".
                        if (filter != null && !app.getLabel().toLowerCase().startsWith(filter.toLowerCase())) {
                            continue;
                        }
                        if (AppAccessManager.isLockedPackage(app.getPackageName())) {
                            lockedApps.add(new AppItem(app.getLabel(), app.getPackageName(), true, true, app.getSignature()));
                        } else {
                            unlockedApps.add(new AppItem(app.getLabel(), app.getPackageName(), false, true, app.getSignature()));
                        }
                    }
                }
            }

            PackageManager manager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
            // One item per launcher activity, so a package with two launcher entries gives two
            // rows sharing a package name. Packages AppAccessManager excludes are skipped.
            if (!(apps == null || apps.isEmpty())) {
                for (ResolveInfo ri : apps) {
                    String appPackage = ri.activityInfo.packageName;
                    if (appPackage != null && !AppAccessManager.isExcludedPackage(appPackage)) {
                        String appLabel = ri.activityInfo.loadLabel(manager).toString();
                        if (filter != null && !appLabel.toLowerCase().startsWith(filter.toLowerCase())) {
                            continue;
                        }
                        if (AppAccessManager.isLockedPackage(appPackage)) {
                            lockedApps.add(new AppItem(appLabel, appPackage, true));
                        } else {
                            unlockedApps.add(new AppItem(appLabel, appPackage, false));
                        }
                    }
                }
            }
            // Each group is sorted by label ignoring case, then unlocked items are appended after
            // locked ones. Locked "maps" with unlocked "Camera" and "alarm" gives maps, alarm,
            // Camera.
            Collections.sort(lockedApps, new AppAccessListFragment.AppLabelComparator());
            Collections.sort(unlockedApps, new AppAccessListFragment.AppLabelComparator());
            lockedApps.addAll(unlockedApps);
            return lockedApps;
        }

        protected void onAppsResult(ArrayList<AppItem> apps) {
            super.onPostExecute(apps);
            if (fragmentRef.get() != null) {
                fragmentRef.get().onAppsLoaded(apps);
            }
        }

        /**
         * Reached instead of onPostExecute after cancel(true), so the list stays cleared and the
         * empty view is updated.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyState();
            }
        }
    }

    /**
     * Entries are weighed in kilobytes to match the budget computed in onCreate. A 48x48 ARGB_8888
     * bitmap is 9216 bytes, and 9216 >> 10 counts as 9.
     */
    private static class IconCache extends LruCache<String, Drawable> {

        IconCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            return getIconSize(key, value);
        }

        protected int getIconSize(String key, Drawable value) {
            return UiUtils.getBitmapByteCount(value) >> 10;
        }
    }

	/**
	 * Row model. Only locked changes after construction, through taps in onClick.
	 */
	private static class AppItem extends SelectionState {

		final String label;
		final String packageName;
		boolean locked;
        boolean useAltName = false;
        String altName;

		AppItem(String label, String packageName, boolean locked) {
			this.label = label;
			this.packageName = packageName;
			this.locked = locked;
		}

        AppItem(String label, String packageName, boolean locked, boolean useAlt, String altName) {
			this.label = label;
			this.packageName = packageName;
			this.locked = locked;
            this.useAltName = useAlt;
            this.altName = altName;
		}

		void setLocked(boolean locked) {
			this.locked = locked;
		}

		@Override
		public boolean equals(Object o) {
			boolean res = true;

			if (this == o) {
				res = true;
			} else if (o instanceof AppItem) {
				AppItem other = (AppItem) o;
				// Two items are equal when packageName + "." + label match. This is the same key
				// bindItem uses for icons, and onClick relies on it for indexOf.
				res = (packageName + "." + label).equals(other.packageName + "." + other.label);
			} else {
				res = false;
			}

			return res;
		}

	}

	/**
	 * Handles row taps itself; each row's holder is stored as the itemView tag for onClick to read
	 * back.
	 */
	private class AppListAdapter extends RecyclerView.Adapter<AppAccessListFragment.AppViewHolder> implements View.OnClickListener {

		ArrayList<AppItem> items;

		AppListAdapter() {
			items = new ArrayList<AppItem>();
		}

		@Override
		public AppAccessListFragment.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(AppAccessListFragment.AppViewHolder holder, int position) {
			bindItem(holder, position);
		}

		public AppAccessListFragment.AppViewHolder inflateHolder(ViewGroup parent, int i) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.application_list_item, parent, false);
			AppViewHolder holder = new AppViewHolder(view);
			holder.iconView = (ImageView) view.findViewById(R.id.iv_application_icon);
			holder.lockIcon = (ImageView) view.findViewById(R.id.iv_lock_unlock);
			holder.nameText = (TextView) view.findViewById(R.id.tv_application_name);
			return holder;
		}

		public void bindItem(AppAccessListFragment.AppViewHolder holder, int i) {
			AppItem item = items.get(i);
			holder.nameText.setText(item.label);
			if (item.locked) {
				holder.lockIcon.setImageResource(R.drawable.ic_switch_on);
			} else {
				holder.lockIcon.setImageResource(R.drawable.ic_switch_off);
			}
			// The icon cache key is per label, so two launcher entries of one package are cached
			// separately.
			String key = item.packageName + "." + item.label;
			Drawable cachedDrawable = getCachedIcon(key);
			if (cachedDrawable != null) {
				holder.iconView.setImageDrawable(cachedDrawable);
				holder.iconView.setTag(key);
			} else {
				// The tag is set after the task starts, but onPostExecute runs later on this same
				// UI thread, so setIconOnView always sees the current tag. The image is cleared so
				// a recycled row does not keep the previous app's icon while loading.
				IconLoadTask task = new IconLoadTask(AppAccessListFragment.this, holder.iconView);
				task.executeOnExecutor(iconExecutor, new String[]{item.useAltName ? item.altName : item.packageName, key});
				holder.iconView.setImageDrawable(null);
				holder.iconView.setTag(key);
			}
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(holder);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		ArrayList<AppItem> getItems() {
			return items;
		}

		void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		AppItem getItem(int index) {
			return items.get(index);
		}

		/**
		 * Taps that fall outside a valid adapter position, such as during a layout change, are
		 * ignored.
		 */
		@Override
        public void onClick(View view) {
            toggled = true;
            AppViewHolder holder = (AppViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            if (-1 != position) {
                final AppItem appItem = adapter.getItem(position);

                // locking a further app once three are locked depends on the license
                if (!appItem.locked && 3 <= blockedAppCount) {
                    // The limit only applies to locking a new app once at least 3 are locked;
                    // unlocking is always allowed. An expired trial shows the license message, if
                    // any, and stops. Next, if edition flag 34 is set and the device is
                    // non-premium or rooted, the premium dialog opens with 3 in its message, and
                    // the tap is ignored.
                    if (ApplicationManager.getInstance().getDeviceSettings() != null
                            && ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
                        String licenseNotification = LicenseHelper.getLicenseMessage();
                        if (!TextUtils.isEmpty(licenseNotification)) {
                            ToastUtils.makeToast(licenseNotification, Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    if (EditionFlags.isFdnSupportedCode(34)
                            && (!ApplicationManager.getInstance().getDeviceSettings().isPremium()
                            || ApplicationManager.getInstance().getDeviceSettings().isDeviceRooted())) {
                        BaseDialogFragment premiumDialog = PremiumDialogFactory.createPremiumDialog();
                        if (premiumDialog != null) {
                            String premiumMsg = ResourceHelper.getFormattedString(R.string.aa_premium_purchase_msg, (short) 3);
                            premiumDialog.setDescription(premiumMsg);
                            replaceFragment(premiumDialog, "PREMIUM_DIALOG");
                        }
                        return;
                    }
                }

                // The switch image changes right away; the controller then applies the lock or
                // unlock.
                appItem.setLocked(!appItem.locked);
                if (appItem.locked) {
                    holder.lockIcon.setImageResource(R.drawable.ic_switch_on);
                } else {
                    holder.lockIcon.setImageResource(R.drawable.ic_switch_off);
                }

                if (appItem.locked) {
                    AppAccessController.lockApp(getContext(), appItem.packageName);
                } else {
                    AppAccessController.unlockApp(getContext(), appItem.packageName);
                }
                // collect the labels of all launcher activities of the package
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                // Finds the other launcher entries of the same package so their rows show the new
                // state too. Each row is swapped for a new item found by the package-plus-label
                // key. An entry not in the list, such as one hidden by the search filter, makes
                // indexOf return -1, and remove(-1) throws; the loop logs this and moves on.
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(appItem.packageName);
                PackageManager pm = ApplicationManager.getAppContext().getPackageManager();
                List<ResolveInfo> launchApps = pm.queryIntentActivities(mainIntent, 0);
                StringBuilder appLabels = new StringBuilder();//List of all app labels
                // The message lists the tapped label first, then the other labels. For "Mail" with
                // a second entry "Inbox" it ends " Mail, Inbox".
                appLabels.append(" ").append(appItem.label);
                if (launchApps != null && !launchApps.isEmpty()) {
                    for (ResolveInfo app : launchApps) {
                        String label = app.activityInfo.loadLabel(pm).toString();
                        if (!appItem.label.equals(label)) {
                            appLabels.append(", ").append(label);

                            try {
                                AppItem item = new AppItem(label, appItem.packageName, appItem.locked, appItem.useAltName, appItem.altName);
                                int index = adapter.items.indexOf(item);
                                adapter.items.remove(index);
                                adapter.items.add(index, item);
                                adapter.notifyItemChanged(index);
                            } catch (Exception e) {
                                if (LogHelper.enabled) {
                                    LogHelper.logWithThrowable("APP ACCESS", 1,
                                            "Error while getting info for other launching activity", e);
                                }
                            }
                        }
                    }
                }

                // Re-reads the locked count so the title and the next limit check include this
                // tap.
                updateTitle();
                String notificationMsg = appItem.locked ?
                        getString(R.string.aa_msg_app_locked) + appLabels : getString(R.string.aa_msg_app_unlocked) + appLabels;
                // The same toast object is reused, so quick taps update one message instead of
                // queueing many.
                toast = ToastHelper.configureToast(toast, notificationMsg, 1000);
                toast.show();
            }
        }
	}

	/**
	 * Its view fields are filled by inflateHolder right after construction.
	 */
	private class AppViewHolder extends RecyclerView.ViewHolder {

		ImageView iconView;
		TextView nameText;
		ImageView lockIcon;

		AppViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Raw Comparator; it casts both arguments, so it only sorts lists of AppItem.
	 */
	static class AppLabelComparator implements Comparator {

		public int compareLabels(AppItem o1, AppItem o2) {
			return o1.label.compareToIgnoreCase(o2.label);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareLabels((AppItem) o1, (AppItem) o2);
		}

	}

}
