/*
 * Lists apps recorded in UninstalledAppsDb that are not installed now. onCreate builds the
 * adapter, registers with ApplicationManager under 17 and starts LoadAppsTask. That task reads the
 * database in the background and publishes each missing app to the adapter on the main thread. It
 * also deletes entries for apps it finds installed again. Event 24 with an AppInfo payload removes
 * the matching row and its database entry, and the Clear all button empties both the list and the
 * database. Tapping a row passes the package name stored in the caption tag to
 * OptimizationHelper.launchUninstalledAppInPlay. Views are dropped in onDestroyView, while the
 * adapter and its items stay until onDestroy cancels the task and unregisters.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import com.bratavio.lib.logging.LogHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.BaseTextViewHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.appusage.PrefsFileInfo;
import com.bratavio.platform.optimization.appusage.UninstalledAppsDb;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the uninstalled apps.
 */
public class UninstallAppsFragment extends BaseFragment implements EventListener {
    /**
     * Created in onCreate rather than onCreateView, so the loaded items outlive view re-creation
     * and each new RecyclerView is attached to the same adapter.
     */
    private AppListAdapter adapter;

    /**
     * Kept so onDestroy can cancel the load.
     */
    private LoadAppsTask loadTask;
    private RecyclerView recyclerView;
    private View blankView;

    private View rootView;
    /**
     * Set in onCreateView and cleared in onDestroyView together with blankView, so it is non-null
     * whenever blankView is.
     */
    Button clearAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AppListAdapter();
        // Registered once per fragment creation; onDestroy unregisters it and also cancels loadTask.
        ApplicationManager.getInstance().addListener(17, this, 0);
        // Started before any view exists; items published before onCreateView go into the adapter
        // and appear once the RecyclerView is attached to it.
        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_opt_uninstall_applist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lstApps);
        clearAllButton = (Button) rootView.findViewById(R.id.btnClearAll);
        // Called before blankView is looked up below. It still works because updateEmptyState
        // posts its check, which runs after this method returns and both blankView and
        // clearAllButton are set.
        updateEmptyState();
        // Empties the in-memory list and the whole database in one step; notifyDataSetChanged is
        // used because every row goes at once.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clear adapter
                adapter.items.clear();
                // clear all database entries
                UninstalledAppsDb.removeAllUninstalledApps();
                // notify adapter
                adapter.notifyDataSetChanged();
                // update empty view
                updateEmptyState();
                AnalyticsTracker.getInstance().sendEvent("Optimization",
                        "Functionality",
                        getString(R.string.analytics_opt_uninstalled_apps_clear_clicked), null);
            }
        });
        blankView = rootView.findViewById(R.id.viewBlank);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        // The same adapter instance is attached to each new RecyclerView, so items loaded earlier
        // show again after view re-creation.
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String myTitle = getString(R.string.strings_opt_settings_listitem_title_uninstalled_apps);
        getActivity().setTitle(myTitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With blankView null, a later updateEmptyState returns early instead of touching a
        // destroyed view; the adapter and its items are kept.
        blankView = null;
        recyclerView = null;
        rootView = null;
        clearAllButton = null;
    }

    @Override
    public int onEvent(int qhEvent, final Object data) {
        try {
            // A payload that is not an AppInfo throws ClassCastException here; the catch below
            // logs it and the method still returns 2.
            final AppInfo app = (AppInfo) data;
            switch (qhEvent) {
                case 24:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 3, "Uninstall App List: Received Install event");
                    }
                    // The lookup and removal run on the UI thread, where the load task and the
                    // Clear all button also change adapter.items.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // indexOfPackage compares names ignoring case and returns -1 when the
                            // app is not listed, so nothing is removed or deleted for an unlisted
                            // app.
                            final int index = adapter.indexOfPackage(app.getPackageName());
                            if (index >= 0) {
                                // The installed app is listed; remove it from the adapter
                                removeAppAt(index);
                                UninstalledAppsDb.removeUninstalledApp(app.getPackageName());
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns 2 for every event, including after an exception.
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) does not interrupt doInBackground, but AsyncTask then skips
            // onProgressUpdate and onPostExecute, so no further rows are added.
            loadTask.cancel(false);
        }
        ApplicationManager.getInstance().removeListener(17, this, 0);
    }

    /**
     * Appends at the end and reports that index; with 3 items the new one lands at index 3, which
     * is size() - 1 after the add.
     */
    void addAppItem(AppItem item) {
        adapter.items.add(item);
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    /**
     * pos comes from indexOfPackage. Refreshing the empty state here shows the blank view when the
     * last row is removed.
     */
    void removeAppAt(int pos) {
        adapter.items.remove(pos);
        adapter.notifyItemRemoved(pos);
        updateEmptyState();
    }

    /**
     * Posted to the main looper, so a caller on any thread gets the view change on the UI thread,
     * and a call made early in onCreateView runs after the views are found. Without a view,
     * blankView is null and nothing happens.
     */
    private void updateEmptyState() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (blankView == null || adapter == null) {
                    return;
                }

                if (adapter.getItemCount() > 0) {
                    // list is not empty.
                    blankView.setVisibility(View.GONE);
                    // The button is enabled only while the list has rows.
                    clearAllButton.setEnabled(true);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    clearAllButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * As built in doInBackground, label holds the record's path and packageName holds its name.
     */
    class AppItem extends SelectionState {
        public String label;
        public String packageName;

        public AppItem(String label, String packageName) {
            this.label = label;
            this.packageName = packageName;
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, AppItem, Void> {

        private WeakReference<UninstallAppsFragment> fragment;

        public LoadAppsTask(UninstallAppsFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * For each database record, AppInfo.isNotFound decides its fate. For example, with records
         * a (not found) and b (found), a is published as a row and b is deleted from the database.
         * A null or empty list publishes nothing.
         */
        protected Void doInBackground(Void... params) {
            if (fragment.get() != null) {
                List<PrefsFileInfo> uninstalledApps = UninstalledAppsDb.getUninstalledApps();
                if (uninstalledApps != null) {
                    if (!uninstalledApps.isEmpty()) {
                        for (PrefsFileInfo fileItem : uninstalledApps) {
                            String fileName = fileItem.getPath();
                            String pkgName = fileItem.getName();
                            if (new AppInfo(pkgName).isNotFound()) {
                                // App is not installed, so list it
                                publishProgress(new AppItem(fileName, pkgName));
                            } else {
                                // App is installed again
                                // lets delete from uninstalled db list
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("OPTIMIZATION", 3,
                                            "Uninstall App List: App already installed hence removing");
                                }
                                UninstalledAppsDb.removeUninstalledApp(pkgName);
                            }
                        }
                    } else {
                        // uninstalledApps is empty
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("OPTIMIZATION", 3,
                                    "Uninstall App List: Is empty");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            onLoadFinished(v);
        }

        @Override
        protected void onProgressUpdate(AppItem... values) {
            addPublishedItems(values);
        }

        /**
         * publishProgress is always called with a single item, so only values[0] is read.
         */
        protected void addPublishedItems(AppItem... values) {
            if (fragment.get() != null) {
                fragment.get().addAppItem(values[0]);
            }
        }

        /**
         * The result is unused. updateEmptyState runs on the enclosing fragment after every item
         * has been published, so an empty database ends with the blank view shown.
         */
        protected void onLoadFinished(Void result) {
            if (fragment.get() != null) {
                updateEmptyState();
            }
        }

    }

    private class AppListAdapter extends RecyclerView.Adapter<BaseTextViewHolder> implements View.OnClickListener {
        /**
         * Package-private so the fragment and the Clear all button can change it directly; each
         * change is followed by a notify call.
         */
        ArrayList<AppItem> items = new ArrayList<AppItem>();

        public AppListAdapter() {

        }

        @Override
        public BaseTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseTextViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Every row shares the same icon, so it is set once per holder here; bindItem sets only
         * the text and the tags.
         */
        public BaseTextViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                                                         .inflate(R.layout.list_item_icon_single_text, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
            icon.setImageDrawable(ResourceHelper.getDrawableResource(R.drawable.ic_uninstalled_app));
            BaseTextViewHolder myHolder = new BaseTextViewHolder(view);
            myHolder.caption = (TextView) view.findViewById(R.id.tvTitle);
            return myHolder;
        }

        /**
         * The caption tag holds the package name and the item view tag holds the holder. A single
         * adapter serves as the click listener for all rows, and onClick follows both tags back to
         * the package.
         */
        public void bindItem(BaseTextViewHolder holder, int position) {
            AppItem item = items.get(position);
            holder.caption.setText(item.label);
            // using tag as app package name.
            holder.caption.setTag(item.packageName);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Linear scan that returns the first case-insensitive match, or -1 when none matches.
         */
        public int indexOfPackage(String packageName) {
            for (int i = 0; i < items.size(); ++i) {
                AppItem item = items.get(i);
                if (item.packageName.equalsIgnoreCase(packageName)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onClick(final View v) {
            // Appending "" turns the tag into a String; a null tag would become "null".
            String packageName = ((BaseTextViewHolder)v.getTag()).caption.getTag() + "";
            // Tag as package name
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 3, "Launching play store");
            }
            OptimizationHelper.launchUninstalledAppInPlay(getActivity(), packageName);
            AnalyticsTracker.getInstance().sendEvent("Optimization",
                    "Functionality",
                    getString(R.string.analytics_opt_uninstalled_apps_app_restored), null);
        }

    }

    @Override
    public String getScreenName() {
        return "Optimization" + getString(R.string.analytics_opt_uninstalled_apps_screen_name);
    }

}
