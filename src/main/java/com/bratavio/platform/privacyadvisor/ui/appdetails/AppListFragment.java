/*
 * Shows the installed apps whose privacy records belong to one category, passed in the fragment
 * arguments, and keeps that list in step with scan events. onCreate reads the category, registers
 * for events, sets up an icon cache and a single-thread executor, and starts LoadAppsTask. That
 * task queries the records off the UI thread, skips packages that are not installed, and publishes
 * rows one at a time into AppListAdapter. onEvent either reloads the whole list when a scan
 * completes or inserts, updates or removes a single row for a changed record. Icons load lazily
 * through LoadIconTask into an LRU cache keyed by package name, with the ImageView tag guarding
 * against recycled rows. Tapping a row opens AppDetailFragment for that package.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

import static com.bratavio.lib.logging.LogHelper.logMessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.ImageHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.privacyadvisor.R;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fragment to display the list of apps marked as high, medium and low privacy risks.
 */
public class AppListFragment extends BaseFragment implements EventListener {
    /**
     * Single worker thread, so icon loads run one at a time in the order rows are bound; onDestroy
     * shuts it down with shutdownNow.
     */
    private ExecutorService iconExecutor;
    private AppListAdapter appAdapter;
    /**
     * LRU cache whose size is counted in kilobytes, because IconCache.sizeOf returns KB, and whose
     * capacity is set in onCreate.
     */
    private IconCache iconCache;
    /**
     * The load task currently running; loadAppList cancels the previous one before it starts a new
     * one.
     */
    private LoadAppsTask loadAppsTask;
    private View emptyView;
    private TextView subtitleView;
    /**
     * Category shown by this fragment. CATEGORY_TRUSTED_APPS (9) selects the trusted list, and any
     * other value is passed to queryRecords as the permission filter. It stays 0 when no arguments
     * are given.
     */
    private int permissionType = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // onClick passes the same key on to the detail fragment.
            permissionType = bundle.getInt("Permission_Type");
        }

        // Track the privacy advisor screen firing anolytic event.
        String catName = PrivacyAdvisorUiHelper.getCategoryAnalyticsName(permissionType);
        AnalyticsTracker.getInstance().sendScreenView("Privacy Adviser:" + catName);

        appAdapter = new AppListAdapter();
        // Must be matched by removeListener in onDestroy with the same three arguments, or the
        // manager keeps calling this fragment.
        ApplicationManager.getInstance().addListener(
                55, this,
                0);

        // The cache budget is one eighth of the heap limit, in KB. For example, a 268,435,456-byte
        // limit gives 268,435,456 / 8 / 1024 = 32,768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        final int cacheSize = maxMemory / 8 / BYTES_TO_KB;
        iconCache = new IconCache(cacheSize);
        iconExecutor = Executors.newSingleThreadExecutor();

        // Loading starts before any view exists. Rows added early wait in the adapter until
        // onCreateView attaches it, and updateEmptyState does nothing while the views are null.
        loadAppList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View view = inflater.inflate(R.layout.frg_pa_applist, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lstApps);
        subtitleView = (TextView) view.findViewById(R.id.tvPermissionSubtext);
        emptyView = view.findViewById(R.id.viewBlank);
        // Only the message of the shared empty-state layout is shown here; its image is hidden.
        emptyView.findViewById(R.id.ivEmptyList).setVisibility(View.GONE);
        TextView textView = (TextView) emptyView.findViewById(R.id.tvEmptyListMsg);
        // The trusted category gets its own empty message, and every other category shares the
        // permission message.
        if (CATEGORY_TRUSTED_APPS != permissionType) {
            textView.setText(getString(R.string.msg_pa_empty_permission_list));
        } else {
            textView.setText(getString(R.string.msg_no_trusted_apps));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        String title = PrivacyAdvisorUiHelper.getCategoryTitle(permissionType);
        String caption = PrivacyAdvisorUiHelper.getCategoryLabel(permissionType);

        ((BaseActionBarActivity) getActivity()).setTitle(title);
        subtitleView.setText(caption);

        recyclerView.setAdapter(appAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these turns any updateEmptyState runnable that runs after the view is gone into
        // a no-op.
        subtitleView = null;
        emptyView = null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public int onEvent(int eventType, Object arg) {
        // Returns 3 for event types other than 110, and 2 once a 110 event has been handled.
        int eventStatus = 3;
        if (eventType == 110) {
            try {
                // The full list is reloaded on the UI thread because loadAppList clears and
                // notifies the adapter.
                if (arg == null) { // Received complete scan event
                    if (LogHelper.enabled)
                        logMessage(LOG_TAG, 3,
                                "PAAppList - > Event Received Full Scan Complete");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAppList();
                        }
                    });
                } else if (arg instanceof PrivacyRecord) {
                    final PrivacyRecord record = (PrivacyRecord) arg;
                    final String packageName = record.getKey();
                    final int index = appAdapter.indexOfPackage(packageName);
                    // The add/update branch runs when the package is not listed yet, or when the
                    // record has a non-blank name and fails matchesPermissionType. Every other
                    // case, such as a listed record with a blank name, goes to removal.
                    if (index < 0 || (!StringUtils.isBlank(record.getPackageName()) && !matchesPermissionType(record))) { // Need to add new item or update existing item
                        if (LogHelper.enabled)
                            logMessage(LOG_TAG, 3,
                                    "PAAppList - > Event Received To Add/Update App");
                        // A fresh query decides whether the record belongs to this category. Only
                        // a record found in that result is inserted or updated, matched through
                        // PrivacyRecord equality by contains and indexOf. Otherwise nothing
                        // changes.
                        final List<PrivacyRecord> list = queryApps(permissionType);
                        if (list != null && list.contains(record)) {
                            // Title and key come from the queried copy of the record, while the
                            // risk label comes from the state of the event's record.
                            PrivacyRecord tempRecord = list.get(list.indexOf(record));
                            String description;
                            int riskType = record.getState();
                            // State 3 is high risk, 2 is medium, and any other value is low risk,
                            // the same mapping LoadAppsTask uses.
                            if (riskType == 3) {
                                description = getString(R.string.lbl_high_risk_app);
                            } else if (riskType == 2) {
                                description = getString(R.string.lbl_medium_risk_app);
                            } else {
                                description = getString(R.string.lbl_low_risk_app);
                            }
                            final AppItem item = new AppItem(tempRecord.getPackageName(),
                                    tempRecord.getKey(), description);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (index < 0) { // add new
                                        if (LogHelper.enabled)
                                            logMessage(LOG_TAG, 3,
                                                    "PAAppList - > Adding new app to list");
                                        // The index is taken from the query list and capped at
                                        // the adapter size, so it stays within the adapter.
                                        insertItem(item, Math.min(list.indexOf(record),
                                                appAdapter.items.size()));
                                    } else {
                                        if (LogHelper.enabled)
                                            logMessage(LOG_TAG, 3,
                                                    "PAAppList - > Updating new app to list");
                                        // Replaces the row in place at the index found before the
                                        // query, so its position is kept.
                                        updateItem(item, index);
                                    }
                                }
                            });
                        }
                    } else { // remove existing
                        if (LogHelper.enabled)
                            logMessage(LOG_TAG, 3,
                                    "PAAppList - > Event Received To Remove App");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // removeItem refreshes the empty state itself, after the row is
                                // gone.
                                removeItem(index);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception while handling the event, including a null activity after detach,
                // is only logged, and the empty state is still refreshed below.
                if (LogHelper.enabled)
                    logMessage(LOG_TAG, 5,
                            "PAAppList - > Exception in eventNotify():" + e);
            }
            // updateEmptyState posts to the main looper after the runnables above were queued, so
            // it counts items after the add, update or remove has been applied.
            updateEmptyState();
            eventStatus = 2;
        }
        return eventStatus;
    }

    /**
     * Check if the provided record matches the permission type that this fragment contains.
     * For trusted apps the record must not be enabled; for any other type it must be enabled.
     * @param record the record to match with permission type this fragment shows.
     * @return status true if matched, false if not.
     */
    private boolean matchesPermissionType(PrivacyRecord record) {
        // Trusted apps must have the record disabled, while every other category needs it enabled.
        return (permissionType != CATEGORY_TRUSTED_APPS && record.isEnabled()) ||
                (permissionType == CATEGORY_TRUSTED_APPS && !record.isEnabled());
    }

    private void loadAppList() {
        if (loadAppsTask != null) {
            // cancel(false) lets the running query finish, but publishProgress on a cancelled
            // AsyncTask delivers nothing and onPostExecute is skipped, so the old task adds no
            // rows.
            loadAppsTask.cancel(false);
            loadAppsTask = null;
        }
        // Clearing first means the new task's progressive adds fill an empty list, with no
        // duplicates from the previous load.
        appAdapter.items.clear();
        appAdapter.notifyDataSetChanged();

        if (LogHelper.enabled)
            logMessage(LOG_TAG, 3,
                    "PAAppList - > Starting PA App List task");
        loadAppsTask = new LoadAppsTask(this);
        // Runs on the shared AsyncTask pool rather than iconExecutor, so the record query never
        // waits behind icon loads.
        loadAppsTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                permissionType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadAppsTask != null) {
            loadAppsTask.cancel(false);
        }
        ApplicationManager.getInstance().removeListener(
                55, this,
                0);

        // Pending LoadIconTasks are dropped and a running one is interrupted; later rows get no
        // icon loads.
        iconExecutor.shutdownNow();
        if (appAdapter != null) {
            appAdapter.items.clear();
            appAdapter.notifyDataSetChanged();
            // Nulled so late updateEmptyState runnables skip their work.
            appAdapter = null;
        }
        if (iconCache != null) {
            iconCache.evictAll();
            iconCache = null;
        }
    }

    /**
     * Used by LoadAppsTask progress, so rows keep the order of the query result.
     */
    private void addItem(AppItem app) {
        appAdapter.items.add(app);
        appAdapter.notifyItemInserted(appAdapter.items.size() - 1);
    }

    /**
     * index must be between 0 and the current size, otherwise add throws
     * IndexOutOfBoundsException.
     */
    private void insertItem(AppItem app, int index) {
        appAdapter.items.add(index, app);
        appAdapter.notifyItemInserted(index);
    }

    private void updateItem(AppItem app, int index) {
        appAdapter.items.set(index, app);
        appAdapter.notifyItemChanged(index);
    }

    private void removeItem(int index) {
        appAdapter.items.remove(index);
        appAdapter.notifyItemRemoved(index);
        updateEmptyState();
    }

    /**
     * Any exception, such as a null cache after onDestroy, counts as a miss. A null result makes
     * onBindViewHolder start a LoadIconTask.
     */
    private Drawable getCachedIcon(String packageName) {
        Drawable drawable = null;
        try {
            drawable = iconCache.get(packageName);
        } catch (Exception e) {
            // treated as not cached
        }
        return drawable;
    }

    /**
     * The icon is cached even when the view has been recycled, but it is only applied if the
     * view's tag still equals this package. onBindViewHolder retags each recycled view with its
     * new package.
     */
    private void setIconIfTagMatches(String packageName, Drawable icon, ImageView imageView) {
        if (iconCache != null) {
            iconCache.put(packageName, icon);
        }
        if (packageName.equals(imageView.getTag())) {
            imageView.setImageDrawable(icon);
        }
    }

    /**
     * In both places it is built, title holds record.getPackageName() and the third argument holds
     * the risk label, stored as description.
     */
    static class AppItem extends SelectionState {
        final String title;
        final String packageName;
        final String description;

        public AppItem(String appName, String packageName, String packageVers) {
            this.title = appName;
            this.packageName = packageName;
            this.description = packageVers;
        }
    }

    private class AppListAdapter extends RecyclerView.Adapter<ImageHolder>
            implements View.OnClickListener
    {
        /**
         * The fragment changes this list directly through addItem, insertItem, updateItem and
         * removeItem, each followed by the matching notify call.
         */
        final ArrayList<AppItem> items = new ArrayList<AppItem>();

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_item_icon_single_arrow, parent, false);
            ImageHolder imageHolder = new ImageHolder(itemView);
            imageHolder.caption = (TextView) itemView.findViewById(R.id.tvTitle);
            imageHolder.label = (TextView) itemView.findViewById(R.id.tvDescription);
            imageHolder.avatar = (ImageView) itemView.findViewById(R.id.ivIcon);
            return imageHolder;
        }

        @Override
        public void onBindViewHolder(ImageHolder viewHolder, int position) {
            AppItem item = items.get(position);

            viewHolder.caption.setText(item.title);
            viewHolder.label.setText(item.description);

            // On a cache hit the icon is set at once. On a miss a load starts and the image is
            // cleared, so a recycled row shows no stale icon. The tag is set in both cases for
            // onClick and setIconIfTagMatches.
            Drawable drawable = getCachedIcon(item.packageName);
            if (drawable != null) {
                viewHolder.avatar.setImageDrawable(drawable);
                viewHolder.avatar.setTag(item.packageName);
            } else {
                new LoadIconTask(AppListFragment.this, viewHolder.avatar)
                        .executeOnExecutor(iconExecutor, item.packageName);
                viewHolder.avatar.setImageDrawable(null);
                viewHolder.avatar.setTag(item.packageName);
            }

            // The holder is stored as the row's tag so onClick can reach the avatar and its
            // package tag.
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setTag(viewHolder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        int indexOfPackage(String packageName) {
            for (int i = 0; i < items.size(); i++) {
                // Linear scan with a case-insensitive match; -1 means the package is not listed.
                if (items.get(i).packageName.equalsIgnoreCase(packageName)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onClick(View v) {
            ImageHolder holder = (ImageHolder) v.getTag();

            Bundle args = new Bundle();
            // The package comes from the avatar tag that onBindViewHolder set, not from the items
            // list.
            args.putString("Package_Name",
                    holder.avatar.getTag().toString());
            args.putInt("Permission_Type", permissionType);
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    AppDetailFragment.class.getName());
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            startActivity(intent);
        }
    }

    private static class IconCache extends LruCache<String, Drawable> {
        @Override
        protected int sizeOf(String packageName, Drawable value) {
            // Integer division truncates. For example, 36,864 bytes weighs 36 KB, and an icon
            // under 1,024 bytes weighs 0 and does not count against the budget.
            int sizeInBytes = UiUtils.getBitmapByteCount(value);
            return (sizeInBytes / BYTES_TO_KB);
        }

        IconCache(int maxSize) {
            super(maxSize);
        }
    }

    private static class LoadAppsTask extends AsyncTask<Integer, AppItem, Void> {
        /**
         * A weak reference, so a running task does not keep a destroyed fragment alive. Each
         * callback checks it for null.
         */
        private final WeakReference<AppListFragment> fragmentRef;

        LoadAppsTask(AppListFragment fragment) {
            fragmentRef = new WeakReference<AppListFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... categoryTypes) {
            //Non UI Thread
            if (fragmentRef.get() != null) {
                // LOAD_APPS_DATA_IDX is 0, the single category argument given by loadAppList.
                // queryApps returns null for an empty result, hence the null check.
                List<PrivacyRecord> results = fragmentRef.get().queryApps(categoryTypes[LOAD_APPS_DATA_IDX]);
                if (results != null && !results.isEmpty()) {
                    for (PrivacyRecord privacyRecord : results) {
                        String packageName = privacyRecord.getKey();
                        Context context = fragmentRef.get().getContext();
                        // Records for packages that are no longer installed are skipped and never
                        // shown.
                        if (ApplicationUtils.isAppInstalled(context, packageName)) {
                            String title = privacyRecord.getPackageName();
                            String description;
                            int riskType = privacyRecord.getState();
                            if (riskType == 3) {
                                description = context.getString(R.string.lbl_high_risk_app);
                            } else if (riskType == 2) {
                                description = context.getString(R.string.lbl_medium_risk_app);
                            } else {
                                description = context.getString(R.string.lbl_low_risk_app);
                            }
                            // Each row is published on its own, so the list fills in gradually on
                            // the UI thread through onProgressUpdate.
                            publishProgress(new AppItem(title, packageName, description));

                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(AppItem... values) {
            if (fragmentRef.get() != null) {
                // publishProgress is called with a single item, so index 0 is the only value.
                fragmentRef.get().addItem(values[LOAD_APPS_DATA_IDX]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyState();
            }
        }
    }

    private static class LoadIconTask extends AsyncTask<String, Void, Drawable> {
        private final WeakReference<AppListFragment> fragmentRef;
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the UI-thread callback.
         */
        private String packageName;

        LoadIconTask(AppListFragment fragment, ImageView imageView) {
            fragmentRef = new WeakReference<AppListFragment>(fragment);
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... names) {
            packageName = names[0];
            Drawable drawable = null;
            // Skips the icon lookup if the fragment or the row's view has already been collected.
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                try {
                    drawable = ApplicationUtils.getAppIcon(fragmentRef.get().getActivity(),
                            packageName);
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        logMessage(LOG_TAG, 5, e.getMessage());
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                if (drawable != null) {
                    fragmentRef.get().setIconIfTagMatches(packageName, drawable, imageViewRef.get());
                } else {
                    // On failure the launcher icon is used, and it is also cached, so that package
                    // is not retried until the entry is evicted.
                    fragmentRef.get().setIconIfTagMatches(packageName, ResourceHelper.getDrawableResource(R.drawable.ic_launcher), imageViewRef.get());
                }
            }
        }
    }

    /**
     * Synchronized on the fragment, so the LoadAppsTask query and event-driven queries never
     * overlap. Trusted apps use queryRecords(1, -1), and other categories use (2, permissions).
     * Exceptions and empty lists both become null, so callers check only for null.
     */
    private synchronized List<PrivacyRecord> queryApps(int permissions) {
        List<PrivacyRecord> lstRecord = null;
        try {
            if (CATEGORY_TRUSTED_APPS == permissions) {
                lstRecord = PrivacyAdvisor.queryRecords(1, -1);
            } else {
                lstRecord = PrivacyAdvisor.queryRecords(2, permissions);
            }
        } catch (Exception e) {
            // treated as an empty result
        }
        if (lstRecord == null || lstRecord.size() == 0)
            return null;
        else
            return lstRecord;
    }

    private void updateEmptyState() {
        // Posting to the main looper lets any thread call this. The null checks run when the
        // runnable executes, so after onDestroyView or onDestroy it does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (emptyView != null && subtitleView != null && appAdapter != null) {
                    if (appAdapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        subtitleView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private static final String LOG_TAG = "PRIVACY ADVISOR";
    private static final int CATEGORY_TRUSTED_APPS = 9;
    private static final int BYTES_TO_KB = 1024;
    /**
     * Index of the single value in both the task's argument array and its progress array.
     */
    private static final int LOAD_APPS_DATA_IDX = 0;
}
