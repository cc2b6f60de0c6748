/*
 * Shows per-app mobile and Wi-Fi data usage over a 30-day window in a RecyclerView, with the usage
 * of uninstalled apps and the OS grouped into one "Android OS Framework" row kept at the end.
 * reloadUsage starts a UsageLoadTask. On API 23 and above the task queries each installed app and
 * publishes rows one by one, and each row is placed in order by AppListAdapter.addSorted. Below
 * API 23 it builds the full sorted list with collectUsageList and swaps it in at the end. Icons
 * load one at a time through IconLoadTask on a single-thread executor and are kept in a
 * kilobyte-sized LruCache. A local broadcast receiver, registered while the view exists, restarts
 * the load whenever the monitor data changes.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.holders.BadgeHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.DataPlanUtils.IdResources;
import com.bratavio.platform.networkmonitor.DataPlanUtils.LayoutResources;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.networkmonitor.AppDataUsage;
import com.bratavio.sdk.networkmonitor.AppInfo;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.UsageConfig;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the app-wise data usage for the last 30 days.
 * Before API 23 the list is built by {@link #collectUsageList()}, called from the background task {@link UsageLoadTask};
 * from API 23 the task queries the usage of each installed app itself.
 * The fragment registers a broadcast receiver in {@link #onCreateView} to reload the list when the network monitor data is updated.
 */
public class AppWiseUsageFragment extends BaseFragment {
    /**
     * Log tag used for every LogHelper call in this class.
     */
    private static final String NETWORK_MONITOR = "NETWORK_MONITOR";
    private AppListAdapter adapter;
    private UsageLoadTask usageLoadTask;
    private RecyclerView recyclerView;
    private TextView dataUsageText;
    private TextView wifiUsageText;
    private View blankView;
    /**
     * Package name to icon cache, shared by onBindViewHolder, which reads it, and setIconInView,
     * which fills it.
     */
    private IconCache iconCache;
    /**
     * Single-thread executor, so IconLoadTask runs one icon lookup at a time in submission order.
     * It is shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * The three default icons are assigned by initDefaultIcons at the start of each usage load,
     * before any row that needs them is bound.
     */
    private Drawable frameworkIcon;
    private Drawable uninstalledAppIcon;
    private Drawable defaultAppIcon;
    private DbUpdateReceiver dbUpdateReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One eighth of the heap limit, divided down to kilobytes so that it uses the same unit as
        // IconCache.sizeOf. For example, a 256 MB heap gives 32768 KB for icons.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8 / 1024;
        iconCache = new IconCache(maxMemory);
        executor = Executors.newSingleThreadExecutor();

        // The adapter is created here rather than in onCreateView, so it and its rows outlive a
        // destroyed and recreated view. The load can therefore start before any view exists.
        adapter = new AppListAdapter();
        reloadUsage();
    }

    private void reloadUsage() {
        // Cancels a running load so that two tasks never feed rows into the same adapter at once.
        if (usageLoadTask != null) {
            if (!usageLoadTask.isCancelled())
                usageLoadTask.cancel(true);
        }
        // On API 23 and above, rows are inserted one by one as they are published, so the old rows
        // must be cleared first or every reload would add duplicates. Below API 23 the whole list
        // is replaced in onPostExecute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
        usageLoadTask = new UsageLoadTask(this);
        usageLoadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((BaseActionBarActivity)getActivity()).setTitle(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_title_app_wise_breakup));

        View view = inflater.inflate(LayoutResources.frg_du_appwise_data_usage, container, false);
        // The adapter may already hold rows from a load started in onCreate, and these show as
        // soon as it is attached.
        recyclerView = ((RecyclerView)view.findViewById(IdResources.rvDataUsage));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        blankView = view.findViewById(IdResources.viewBlank);

        dataUsageText = (TextView)view.findViewById(IdResources.tvDataUsage);
        wifiUsageText = (TextView)view.findViewById(IdResources.tvWifiUsage);

        // Reload the list whenever the network monitor data is updated
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");
        dbUpdateReceiver = new DbUpdateReceiver();
        // Registered on each view creation and unregistered in onDestroyView, so reloads only
        // happen while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dbUpdateReceiver, filter);

        return view;
    }

    /**
     * Reloads the usage list when the network monitor data is updated.
     */
    private class DbUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LogHelper.enabled)
                LogHelper.logMessage(NETWORK_MONITOR, 1, "DbUpdateReceiver");

            // After the fragment detaches, getActivity() is null and the update is dropped.
            // runOnUiThread ensures reloadUsage touches the adapter on the main thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadUsage();
                    }
                });
            }
        }
    }

    @Override
    public String getScreenName() {
        // The name is the fixed prefix joined directly, with no separator, to the localized
        // resource string.
        return "Network Monitor" + ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_frg_appwise_breakup);
    }


    /**
     * Builds the list of app usage for the last 30 days from
     * {@link com.bratavio.sdk.networkmonitor.NetworkMonitor#getUsageMap(com.bratavio.sdk.networkmonitor.UsageConfig)}.
     * Usage of uninstalled apps and the framework usage are added up into one OS framework entry,
     * which is appended after the apps sorted by {@link com.bratavio.platform.networkmonitor.ui.appwise.AppWiseUsageFragment.ListItemApp#sortComparator}
     *
     * @return the array list
     */
    private ArrayList<ListItemApp> collectUsageList() {
        initDefaultIcons();
        HashMap<AppInfo, AppDataUsage> usage;
        UsageConfig uconfig = new UsageConfig();
        uconfig.toDate = Calendar.getInstance();
        // The end date is rebuilt from today's year, month and day through
        // NetworkMonitor.createUtcCalendar, which drops the local time of day.
        uconfig.toDate = NetworkMonitor.createUtcCalendar(uconfig.toDate.get(Calendar.YEAR), uconfig.toDate.get(Calendar.MONTH), uconfig.toDate.get(Calendar.DATE));
        Calendar calFrom = Calendar.getInstance();
        // The Calendar is lenient, so a negative day rolls back into the previous month. For
        // example, on 10 March the date becomes -19, which resolves to 9 February. Counting today,
        // that spans 30 days once truncated to the start of the day.
        calFrom.set(Calendar.DATE, calFrom.get(Calendar.DATE) - 29);
        uconfig.fromDate = com.bratavio.lib.datetime.DateUtils.truncateToDay(calFrom);
        uconfig.includeRx = true;
        uconfig.includeTx = true;
        uconfig.subscriberId = NetworkMonitorHelper.getSimIdentifier();
        // Only the SIM returned by getSimIdentifier is queried here, unlike the API 23 path, which
        // sums over every supported IMSI.
        uconfig.usageType = 1;
        try {
            usage = NetworkMonitor.getUsageMap(uconfig);
        } catch (Exception e) {
            // A failed query is treated as no usage, so the method returns an empty list instead
            // of throwing.
            usage = new HashMap<AppInfo, AppDataUsage>();
        }
        ArrayList<ListItemApp> appUsageList = new ArrayList();

        if (usage != null && !usage.isEmpty()) {
            HashSet<Long> uniqueUidSet = new HashSet<Long>();
            Iterator<AppInfo> iter = usage.keySet().iterator();
            AppInfo appInfo;
            long totalFrameworkMobileUsage = 0;
            long totalFrameworkWifiUsage = 0;
            AppDataUsage uninstalledusageData = new AppDataUsage();
            while (iter.hasNext()) {
                appInfo = iter.next();
                long uid = appInfo.uid;
                AppDataUsage appDataUsage;

                appDataUsage = usage.get(appInfo);

                // The uid decides the bucket: -999999 is added to the framework totals, zero or
                // above becomes an app row, and any other negative uid goes into the uninstalled
                // bucket.
                if (uid == -999999L || !(uid < 0)) {
                    ListItemApp appInfoItem = new ListItemApp();
                    if (uid == -999999L) {
                        totalFrameworkMobileUsage += appDataUsage.getMobileUsage();
                        totalFrameworkWifiUsage += appDataUsage.getWifiUsage();
                    } else {
                        // Only the first entry for a shared uid creates a row. Later entries with
                        // that uid add no bytes; they only mark the existing row as a group.
                        if (uniqueUidSet.add(uid)) {
                            appInfoItem.packageName = appInfo.packageName;
                            appInfoItem.appName = appInfo.appName;
                            appInfoItem.mobileDataUsage = ByteSizes.formatBytes(appDataUsage.getMobileUsage(), 0, false);
                            appInfoItem.wifiUsage = ByteSizes.formatBytes(appDataUsage.getWifiUsage(), 0, false);
                            // totalBytes holds only the mobile bytes, so the list is ranked by
                            // mobile usage and Wi-Fi only breaks no ties.
                            appInfoItem.totalBytes = appDataUsage.getMobileUsage();
                            appInfoItem.uid = uid;
                            appInfoItem.isGroup = false;
                            ArrayList<String> grouppedApp = new ArrayList<String>();
                            grouppedApp.add(appInfo.appName);
                            appUsageList.add(appInfoItem);
                        } else {
                            if (LogHelper.enabled)
                                LogHelper.logMessage(NETWORK_MONITOR, Log.DEBUG, "Adding grp : ");
                            // This is a linear search for the row already created for this uid.
                            // uid 1000 is renamed "Android System" once it is known to be shared.
                            for (ListItemApp item : appUsageList) {
                                if (item.uid == appInfo.uid) {
                                    if (item.uid == 1000) {
                                        item.appName = "Android System";
                                    }
                                    item.isGroup = true;
                                    break;
                                }
                            }// for
                        }
                    }
                } else {
                    // Receive and transmit bytes are summed separately for each network, so that
                    // getMobileUsage and getWifiUsage on the total give the combined figures.
                    uninstalledusageData.wifiUsage.txBytes += appDataUsage.wifiUsage.txBytes;
                    uninstalledusageData.wifiUsage.rxBytes += appDataUsage.wifiUsage.rxBytes;
                    uninstalledusageData.mobileUsage.txBytes += appDataUsage.mobileUsage.txBytes;
                    uninstalledusageData.mobileUsage.rxBytes += appDataUsage.mobileUsage.rxBytes;
                }
            }// while

            // Uninstalled apps have no row of their own; their usage is folded into the framework
            // totals.
            if (uninstalledusageData.getTotalUsage() > 0) {
                totalFrameworkMobileUsage += uninstalledusageData.getMobileUsage();
                totalFrameworkWifiUsage += uninstalledusageData.getWifiUsage();
            }

            // Sorting happens before the framework row is added, so that row always ends up last,
            // whatever its size.
            Collections.sort(appUsageList, ListItemApp.sortComparator);

            // The framework row appears only if one of the two totals is non-zero. For example, 0
            // mobile and 5 MB of Wi-Fi still creates it.
            if (totalFrameworkMobileUsage > 0 || totalFrameworkWifiUsage > 0) {
                ListItemApp appInfoItem = new ListItemApp();
                appInfoItem.packageName = "Android OS Framework";
                appInfoItem.appName = "Android OS Framework";
                appInfoItem.mobileDataUsage = ByteSizes.formatBytes(totalFrameworkMobileUsage, 0, false);
                appInfoItem.wifiUsage = ByteSizes.formatBytes(totalFrameworkWifiUsage, 0, false);
                appInfoItem.totalBytes = totalFrameworkMobileUsage;
                appInfoItem.isGroup = false;
                // This sentinel uid matches the one that marks framework usage in the usage map
                // above.
                appInfoItem.uid = -999999L;
                appUsageList.add(appInfoItem);
            }
        }

        return appUsageList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here balances the registration in onCreateView. The null check and reset
        // stop a second unregister.
        if (dbUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dbUpdateReceiver);
            dbUpdateReceiver = null;
        }

        // The views are cleared while the adapter, cache and load task stay alive.
        // updateEmptyState and scrollToTopIfNeeded check each view for null because of this.
        recyclerView = null;
        wifiUsageText = null;
        dataUsageText = null;
        blankView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load task is cancelled so it stops publishing rows. The executor is shut down, so no
        // new icon task can be scheduled on it.
        if (usageLoadTask != null)
            usageLoadTask.cancel(true);
        executor.shutdown();
    }

    private void initDefaultIcons() {
        // The framework row and the default for grouped rows both use the launcher icon.
        frameworkIcon = ResourceHelper.getDrawableResource(DataPlanUtils.DrawableResources.ic_launcher);
        uninstalledAppIcon = ResourceHelper.getDrawableResource(DataPlanUtils.DrawableResources.phone_ic_uninstalled_app);
        defaultAppIcon = ResourceHelper.getDrawableResource(DataPlanUtils.DrawableResources.ic_launcher);
    }

    /**
     * Returns the cached icon of an application.
     *
     * @param appName the package name of the application whose icon is required
     * @return the cached icon, or null if it is not cached
     */
    Drawable getCachedIcon(String appName) {
        // The key is a package name. The result is null when the icon was never loaded or the
        // LruCache has evicted it.
        return iconCache.get(appName);
    }

    /**
     * Caches the icon and shows it if the view is still tagged with the same package.
     */
    void setIconInView(String packageName, Drawable drawable, ImageView badge) {
        iconCache.put(packageName, drawable);
        // RecyclerView reuses holders, so the ImageView may now be showing another row. Its tag is
        // compared with the package so that a late icon never lands on the wrong row. The icon is
        // cached either way.
        if (packageName.equals(badge.getTag()))
            badge.setImageDrawable(drawable);
    }

    /**
     * One row of the usage list, ordered by {@link com.bratavio.platform.networkmonitor.ui.appwise.AppWiseUsageFragment.ListItemApp#sortComparator}
     */
    private static class ListItemApp extends SelectionState{

        /**
         * Sorts in descending order of total usage in bytes.
         * In case of tie it sorts by case-insensitive app name in ascending order
         */
        public static Comparator<ListItemApp> sortComparator = new Comparator<ListItemApp>() {

            @Override
            public int compare(ListItemApp lhs, ListItemApp rhs) {
                // If the two names differ only in case, or appName is null and compareToIgnoreCase
                // throws, diff stays 0 and the two rows count as equal.
                int diff = 0;

                // Larger totals come first. For example, 500 bytes against 300 gives -1, so the
                // 500-byte row sorts ahead.
                if (lhs.totalBytes > rhs.totalBytes) {
                    diff = -1;
                } else if (lhs.totalBytes < rhs.totalBytes) {
                    diff = 1;
                } else {
                    try {
                        diff = lhs.appName.compareToIgnoreCase(rhs.appName);
                    } catch (Exception ignored) {

                    }
                }
                return diff;
            }
        };
        /**
         * Display label; for shared uid 1000 it is replaced by "Android System".
         */
        public String appName;
        public String packageName;
        public String mobileDataUsage;
        public String wifiUsage;
        /**
         * Sort key; both loaders set it to the mobile bytes only.
         */
        public long totalBytes;
        public long uid;
        /**
         * Marks a row standing for several apps that share one uid. onBindViewHolder shows such a
         * row with the default icon instead of loading one.
         */
        public boolean isGroup;

        public ListItemApp() {

        }

        @Override
        public String toString() {
            return "ListItemApp{" +
                    "appName='" + appName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", mobileDataUsage='" + mobileDataUsage + '\'' +
                    ", wifiUsage='" + wifiUsage + '\'' +
                    ", uid=" + uid +
                    ", isGroup=" + isGroup +
                    '}';
        }
    }

    private static class AppViewHolder extends BadgeHolder {
        public TextView dataUsageText;
        public TextView wifiUsageText;

        public AppViewHolder(View view) {
            super(view);
            // onCreateViewHolder looks up both of these fields again, and the values assigned
            // there are the ones onBindViewHolder uses.
            dataUsageText = (TextView)view.findViewById(IdResources.tvWifiUsage);
            wifiUsageText = (TextView)view.findViewById(IdResources.tvDataUsage);
        }
    }

    private class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        ArrayList<ListItemApp> items = new ArrayList<ListItemApp>();

        public void setItems(ArrayList<ListItemApp> items) {
            // The list is replaced rather than copied, so the adapter then holds the list built by
            // collectUsageList.
            this.items = items;
        }

        public int addSorted(ListItemApp item) {
            int count = items.size();
            // If no existing row sorts after the new one, the new row goes at the end.
            int position = count;

            // The framework row is always appended. Any other row is placed before the first
            // existing row that sorts after it. For example, with totals 500, 300 and 100, a
            // 200-byte row compares as greater only against 100, so it goes in at index 2.
            if(!item.packageName.equals("Android OS Framework")){
                for (int i = 0; i < count; i++) {
                    if (ListItemApp.sortComparator.compare(items.get(i), item) > 0) {
                        position = i;
                        break;
                    }
                }
            }

            items.add(position, item);
            // notifyItemInserted animates the single new row instead of rebinding the whole list.
            // The position is returned so the caller can tell whether the row became the first
            // one.
            notifyItemInserted(position);
            return position;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates through getActivity(), so view holders can only be created while the
            // fragment is attached.
            View view = LayoutInflater.from(getActivity()).inflate(LayoutResources.list_item_icon_single_text_two_texts, parent, false);

            AppViewHolder viewHolder = new AppViewHolder(view);

            viewHolder.caption = (TextView)view.findViewById(IdResources.tvTitle);
            viewHolder.badge = (ImageView)view.findViewById(IdResources.ivIcon);
            viewHolder.wifiUsageText = (TextView)view.findViewById(IdResources.tvWifiUsage);
            viewHolder.dataUsageText = (TextView)view.findViewById(IdResources.tvDataUsage);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            ListItemApp item = items.get(position);
            holder.caption.setText(item.appName);
            holder.dataUsageText.setText(item.mobileDataUsage);
            holder.wifiUsageText.setText(item.wifiUsage);

            // A cached icon is shown first, even for the special rows, and the tag is updated so
            // that a pending load for an earlier package is ignored.
            Drawable cachedIcon = getCachedIcon(item.packageName);
            if (cachedIcon != null) {
                holder.badge.setImageDrawable(cachedIcon);
                holder.badge.setTag(item.packageName);
            } else {
                if ("Android OS Framework".equals(item.packageName)) {
                    holder.badge.setImageDrawable(frameworkIcon);
                    // The framework row also replaces its caption with the localized label, passed
                    // as a string resource id.
                    holder.caption.setText(DataPlanUtils.ResourceIds.lbl_framework_other_apps);
                } else if (Long.valueOf(item.uid) == -4L) {
                    holder.badge.setImageDrawable(uninstalledAppIcon);
                } else if (Boolean.valueOf(item.isGroup)) {
                    holder.badge.setImageDrawable(defaultAppIcon);
                } else {
                    IconLoadTask iconTask = new IconLoadTask(AppWiseUsageFragment.this, holder.badge);

                    // Below Honeycomb, executeOnExecutor is not available, so the platform's own
                    // executor is used.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        iconTask.executeOnExecutor(executor, item.packageName);
                    } else {
                        iconTask.execute(item.packageName);
                    }
                    // The old icon is cleared at once so a recycled row does not show the previous
                    // app's icon while the new one loads. The tag set next is checked by
                    // setIconInView when the load ends.
                    holder.badge.setImageDrawable(null);
                    holder.badge.setTag(item.packageName);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }
    /**
     * Loads the app usage in the background.
     * From API 23 each item is published as soon as it is known and inserted into {@link #adapter};
     * on older versions the whole list is handed to {@link #adapter} at the end.
     */
    private class UsageLoadTask extends AsyncTask<Void, ListItemApp, ArrayList<ListItemApp>> {
        /**
         * Reached only through this weak reference, so a task that outlives the fragment stops
         * publishing instead of working on a dead screen.
         */
        private WeakReference<AppWiseUsageFragment> fragmentRef;

        public UsageLoadTask(AppWiseUsageFragment fragment) {
            this.fragmentRef = new WeakReference<AppWiseUsageFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            AppWiseUsageFragment fragment = fragmentRef.get();
            if (fragment != null) {

            }
        }

        @Override
        protected ArrayList<ListItemApp> doInBackground(Void... voids) {
            AppWiseUsageFragment fragment = fragmentRef.get();
            if (fragment == null)
                return null;
            initDefaultIcons();
            ArrayList<ListItemApp> result = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /**
                 * From API 23 the usage of each app and the framework usage are queried here directly.
                 */
                // Start of the 30-day window
                Calendar calFrom = Calendar.getInstance();
                // The same 30-day start as in collectUsageList, truncated to the start of its day
                // below.
                calFrom.set(Calendar.DATE, calFrom.get(Calendar.DATE) - 29);

                /**
                 * Config for querying the per app usage for the last 30 days
                 */
                UsageConfig uconfigApp = new UsageConfig();
                uconfigApp.toDate = Calendar.getInstance();
                uconfigApp.toDate = NetworkMonitor.createUtcCalendar(uconfigApp.toDate.get(Calendar.YEAR), uconfigApp.toDate.get(Calendar.MONTH), uconfigApp.toDate.get(Calendar.DATE));
                uconfigApp.fromDate = com.bratavio.lib.datetime.DateUtils.truncateToDay(calFrom);
                uconfigApp.includeRx = true;
                uconfigApp.includeTx = true;
                uconfigApp.usageType = 1;

                FragmentActivity activity = fragment.getActivity();
                ArrayList<String> supportedImsiList = NetworkMonitorHelper.getSupportedImsiList(activity);
                HashSet<Integer> uniqueUidSet = new HashSet<Integer>();

                long totalMobileUsage = 0;
                long totalWifiUsage = 0;

                /**
                 * Query the WiFi and mobile usage of every installed app.
                 * The summed app usage is later subtracted from the total usage to get the OS framework usage.
                 */
                for (ApplicationInfo appInfo : ApplicationUtils.getInstalledApplications(activity)) {
                    // Checking for cancellation once per app lets reloadUsage or onDestroy stop a
                    // long scan between queries.
                    if (isCancelled())
                        return null;
                    ListItemApp listItemApp = new ListItemApp();

                    int uid = appInfo.uid;
                    uconfigApp.uid = uid;
                    long appWifiUsage = 0;
                    long appMobileUsage = 0;
                    uconfigApp.networkType = "NETWORK_WIFI";
                    // For Wi-Fi the subscriber is cleared; mobile usage below is queried once per
                    // supported IMSI and the results are added up. For example, 40 MB on one SIM
                    // and 10 MB on another give 50 MB.
                    uconfigApp.subscriberId = null;
                    try {
                        // A failed query leaves that network's usage at zero for this app instead
                        // of dropping the app.
                        appWifiUsage = NetworkMonitor.getLastSession(uconfigApp).getTotalBytes();
                    } catch (Exception ignored) {

                    }

                    uconfigApp.networkType = "NETWORK_MOBILE";
                    for (String subsUser : supportedImsiList) {
                        uconfigApp.subscriberId = subsUser;
                        try {
                            /**
                             * Adding usage of each sim
                             */
                            appMobileUsage += NetworkMonitor.getLastSession(uconfigApp).getTotalBytes();
                        } catch (Exception ignored) {

                        }
                    }
                    // Apps with no traffic on either network get no row.
                    if (appMobileUsage > 0 || appWifiUsage > 0) {
                        listItemApp.packageName = appInfo.packageName;
                        listItemApp.appName = ApplicationUtils.getAppLabel(activity, appInfo.packageName);
                        listItemApp.mobileDataUsage = ByteSizes.formatBytes(appMobileUsage, 0, false);
                        listItemApp.wifiUsage = ByteSizes.formatBytes(appWifiUsage, 0, false);
                        listItemApp.totalBytes = appMobileUsage;
                        listItemApp.uid = appInfo.uid;

                        if (uid == 1000) {
                            listItemApp.appName = "Android System";
                            listItemApp.isGroup = true;
                        }

                        // Apps sharing a uid are shown only once
                        if (uniqueUidSet.add(uid)) {
                            listItemApp.isGroup = false;

                            totalWifiUsage += appWifiUsage;
                            // Each row is handed to the main thread through onProgressUpdate,
                            // where it is inserted in sorted order. The 100 ms pause after each
                            // one means that 30 apps with usage take at least 3 seconds.
                            publishProgress(listItemApp);
                            SystemClock.sleep(100);
                            // The running totals hold only the usage of the published apps. They
                            // are subtracted from the device-wide totals below.
                            totalMobileUsage += appMobileUsage;
                        }
                    }
                }

                /**
                 * Now get the total WiFi and mobile usage (summed over each sim), which includes the app usage.
                 * OS Framework usage = Total Usage - App Usage.
                 */
                uconfigApp.networkType = "NETWORK_WIFI";
                uconfigApp.subscriberId = null;
                DataUsage performanceTimeWifiData = null;
                try {
                    performanceTimeWifiData = NetworkMonitor.getSession(uconfigApp);
                } catch (Exception e) {
                    // A failed total query counts as an empty DataUsage, so the framework figure
                    // for that network becomes zero minus the app sum.
                    performanceTimeWifiData = new DataUsage();
                }
                long totalWifiUsageOnMobile = performanceTimeWifiData.getTotalBytes();
                uconfigApp.networkType = "NETWORK_MOBILE";
                DataUsage performanceTimeMobileData = null;
                long totalMobileUsageOnMobile = 0;
                for (String subsUser : supportedImsiList) {
                    uconfigApp.subscriberId = subsUser;
                    try {
                        performanceTimeMobileData = NetworkMonitor.getSession(uconfigApp);
                    } catch (Exception e) {
                        performanceTimeMobileData = new DataUsage();
                    }
                    totalMobileUsageOnMobile += performanceTimeMobileData.getTotalBytes();
                }

                // Framework usage is the device total minus the published apps. For example, a
                // total of 900 MB of mobile data against 700 MB for the apps gives a 200 MB
                // framework row.
                long appUsageMobile = totalMobileUsageOnMobile - totalMobileUsage;
                long appUsageWifi = totalWifiUsageOnMobile - totalWifiUsage;

                // The row is published only if one difference is positive. It is appended last
                // because addSorted never searches for the framework package's position.
                if (appUsageMobile > 0 || appUsageWifi > 0) {
                    ListItemApp frameworkItem = new ListItemApp();
                    frameworkItem.packageName = "Android OS Framework";
                    frameworkItem.appName = "Android OS Framework";
                    frameworkItem.mobileDataUsage = ByteSizes.formatBytes(appUsageMobile, 0, false);
                    frameworkItem.wifiUsage = ByteSizes.formatBytes(appUsageWifi, 0, false);
                    frameworkItem.totalBytes = appUsageMobile;
                    frameworkItem.isGroup = false;
                    frameworkItem.uid = -999999L;

                    publishProgress(frameworkItem);
                    SystemClock.sleep(130);
                }
            } else {
                // Below API 23 the list is built in one pass and returned whole for onPostExecute
                // to apply. On API 23 and above the result stays null, because the rows have
                // already been published.
                result = collectUsageList();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(ListItemApp... progress) {
            super.onProgressUpdate(progress);
            AppWiseUsageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (progress != null && progress.length >= 1) {
                    // Each publishProgress call carries a single row, so only the first element is
                    // used.
                    fragment.scrollToTopIfNeeded(progress[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ListItemApp> listItemApps) {
            super.onPostExecute(listItemApps);
            AppWiseUsageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Only the pre-API-23 path returns a list to apply. On newer versions the adapter
                // already holds the published rows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    adapter.setItems(listItemApps);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        }
    }

    private void scrollToTopIfNeeded(ListItemApp item) {
        // Inserts the row, and uses the returned position to decide whether to scroll.
        int position = adapter.addSorted(item);

        // Scroll to the top of the list if the item is added to be the first item
        // and the first item is already visible.
        if (position == 0 && recyclerView != null) {
            try {
                // When row 0 is not laid out, findViewByPosition returns null and getPosition
                // fails into the catch, so no scroll takes place. A row inserted at the top is
                // therefore scrolled into view only while the top of the list is on screen.
                View topItem = recyclerView.getLayoutManager().findViewByPosition(0);
                int positionFirst = recyclerView.getLayoutManager().getPosition(topItem);
                if (positionFirst >= 0 && positionFirst <= 1) {
                    recyclerView.scrollToPosition(0);
                }
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable(NETWORK_MONITOR, Log.WARN, "Error in getting first item position for scrolling to top", e);
            }
        }
    }

    private static class IconLoadTask extends AsyncTask<String, Void, Drawable> {
        private String packageName;
        /**
         * Weak references let a finished load be dropped if the fragment or the row's view has
         * already gone.
         */
        private WeakReference<AppWiseUsageFragment> fragmentRef;
        private WeakReference<ImageView> imageViewRef;

        public IconLoadTask(AppWiseUsageFragment fragment, ImageView badge) {
            super();
            fragmentRef = new WeakReference<AppWiseUsageFragment>(fragment);
            imageViewRef = new WeakReference<ImageView>(badge);
        }

        /**
         * Loads package icon from PackageManager
         *
         * @param params package names to load (only the 1st will be loaded)
         * @return app icon drawable, or null if it cannot be loaded
         */
        @Override
        protected Drawable doInBackground(String... params) {
            // The package is kept in a field so that onPostExecute can pass it to setIconInView as
            // the cache key and tag to match.
            packageName = params[0];
            Drawable appIcon = null;
            AppWiseUsageFragment fragment = fragmentRef.get();
            FragmentActivity activity = fragment != null ? fragment.getActivity() : null;
            // With no activity or no view left, the icon is not loaded and null is returned.
            if (activity != null && imageViewRef.get() != null) {
                PackageManager mPackageManager = activity.getPackageManager();
                try {
                    appIcon = mPackageManager.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // return as null
                }
            }
            return appIcon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                // A null icon, whether the package is gone or the load was skipped, is neither
                // cached nor shown, so the row keeps the empty image set when it was bound.
                if (drawable != null) {
                    fragmentRef.get().setIconInView(packageName, drawable, imageViewRef.get());
                }
            }
        }
    }

    /**
     * Memory cache of app icons keyed by package name.
     */
    private static class IconCache extends LruCache<String, Drawable> {

        /**
         * Instantiates a new icon cache.
         *
         * @param maxSize the maximum size of the cache in kilobytes
         */
        public IconCache(int maxSize) {
            // LruCache evicts the least recently used icons once the sum of sizeOf values would
            // exceed this limit.
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return getDrawableSize(value) >> 10;
        }
    }

    /**
     * Gets drawable size in bytes.
     *
     * @param drawable the drawable
     * @return the drawable size
     */
    @SuppressLint("NewApi")
	public static int getDrawableSize(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Each branch uses the most exact size method the running API level offers.
            // getAllocationByteCount also counts reused buffer space larger than the current
            // bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return bitmap.getAllocationByteCount();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getByteCount();
            } else {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        } else if (drawable.getIntrinsicHeight() >= 0 && drawable.getIntrinsicWidth() >= 0) {
            // A non-bitmap drawable is sized from its intrinsic dimensions at 8 bytes per pixel.
            // For example, 48×48 gives 18432 bytes, or 18 KB in the cache.
            return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
        } else {
        	if(LogHelper.enabled)
            LogHelper.logMessage(NETWORK_MONITOR, Log.WARN, "FrgDuAppwiseUsageFailed to get the size of drawable: " + drawable);
            // Drawables with no intrinsic size, such as a size of -1, count as 0 and are cached at
            // no cost to the limit.
            return 0;
        }
    }

	private void updateEmptyState() {
        // The change is posted to the main looper, so this is safe to call from any thread and
        // runs after work already queued there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The list and its two column headers show only when there is at least one row.
                // Otherwise the blank view replaces them. Each view is null-checked because
                // onDestroyView may have cleared it.
                if (adapter != null && adapter.getItemCount() > 0) {
                    if (blankView != null)
                        blankView.setVisibility(View.GONE);
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.VISIBLE);
                    if (wifiUsageText != null)
                        wifiUsageText.setVisibility(View.VISIBLE);
                    if (dataUsageText != null)
                        dataUsageText.setVisibility(View.VISIBLE);
                } else {
                    if (blankView != null)
                        blankView.setVisibility(View.VISIBLE);
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.GONE);
                    if (wifiUsageText != null)
                        wifiUsageText.setVisibility(View.GONE);
                    if (dataUsageText != null)
                        dataUsageText.setVisibility(View.GONE);
                }
            }
        });
    }
}
