/*
 * Lists the apps returned by the safe box controller, sorted with the navigation name comparator,
 * with an empty-list message and a button that opens the manage-apps screen. onCreate builds the
 * adapter, registers for events and starts a load. Each load runs AppLoadTask, which builds the
 * list off the UI thread, hands the apps to the adapter one at a time on the UI thread, and then
 * refreshes the empty view. Event 123 starts a fresh load, which first cancels any running task
 * and clears the adapter. onDestroy unregisters the listener, cancels the task and releases the
 * adapter.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.ui.SafeBoxNavigation;
import com.bratavio.platform.safebox.ui.appadapters.ProtectedAppAdapter;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Fragment to show all protected Apps list
 *
 */
public class ProtectedAppsFragment extends BaseFragment implements EventListener {

    private View emptyView;
    private ProtectedAppAdapter adapter;
    private AppLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, not onCreateView, so it and its loaded rows outlive
        // recreation of the view; onDestroy releases it.
        adapter = new ProtectedAppAdapter();
        // Must match the removeListener arguments in onDestroy.
        ApplicationManager.getInstance()
                .addListener(66, this, 0);

        // Loading starts before any view exists; if it finishes first, updateEmptyView skips
        // because emptyView is still null, and onCreateView sets the empty view later.
        reloadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frg_sb_protected_app_list,
                container, false);

        ((BaseActionBarActivity) getActivity())
                .setTitle(R.string.sb_lbl_protected_apps);

        emptyView = view.findViewById(R.id.viewBlank);
        ((TextView) emptyView.findViewById(R.id.tvEmptyListMsg)).setText(getString(R.string.sb_msg_empty_safe_list));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lstApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that changes to its content do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btnManage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),
                        BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME",
                        ManageAppsFragment.class.getName());
                startActivity(intent);
            }
        });

        // Sets the empty view from the current item count, which covers a load that finished
        // before this view was created.
        updateEmptyView();

        return view;
    }

    @Override
    public int onEvent(int event, Object object) {

        switch (event) {
            // The reload is posted to the UI thread because it touches the adapter and starts an
            // AsyncTask.
            case 123:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SAFE_BOX", 1,
                            "FrgSafeBoxProtectedApps: Event Received DB Update");
                }

                //Running on main thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is null after onDestroy, so an event that arrives late does
                        // not reload.
                        if (adapter != null) {
                            reloadList();
                        }
                    }
                });
                return 2;

            default:
                return 3;
        }
    }

    /* Gets and publishes the list */
    private void reloadList() {

        if (loadTask != null) {
            // cancel(false) does not interrupt a running doInBackground, but afterward
            // publishProgress posts nothing more and onPostExecute is not called, so the old task
            // stops adding rows to the new list.
            loadTask.cancel(false);
            loadTask = null;
        }

        // Rows are cleared before the new task starts so its results build up from an empty list.
        adapter.clearApps();

        loadTask = new AppLoadTask(this);
        // Because the thread pool is used, the new load does not wait for a cancelled task that is
        // still running.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // emptyView belongs to the destroyed view; nulling it makes posted empty-view updates skip
        // until a new view is created.
        emptyView = null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        ApplicationManager.getInstance()
                .removeListener(66, this, 0);
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        if (adapter != null) {
            // release shuts down the icon executor and empties the adapter, so the adapter cannot
            // be reused and the field is cleared.
            adapter.release();
        }

        adapter = null;
    }

    @Override
    public void onLowMemory() {

        if (adapter != null) {
            // Only cached icons are dropped; the rows stay, and icons load again as rows are
            // bound.
            adapter.trimCache();
        }

        super.onLowMemory();
    }

    /**
     * Load list of the Protected Apps.
     *
     * @return list of {@link AppInfo} containing information of Protected Apps.
     */
    private synchronized List<AppInfo> loadAppList() {

        // Runs on the AppLoadTask background thread; being synchronized, overlapping tasks from
        // quick reloads build their lists one after another.
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        try {
            // On any exception the list built so far is returned, unsorted if the sort was not
            // reached.
            Set<String> appSet = SafeBoxController.getSafeApps();

            if (appSet != null && !appSet.isEmpty()) {

                Context context = getContext();

                for (String pkg : appSet) {

                    String appName = SafeBoxController.getAppLabel(context, pkg);
                    // Packages with a blank label are left out of the list.
                    if (StringUtils.isBlank(appName) == false) {

                        AppInfo appInfo = new AppInfo(appName, pkg);
                        appInfoList.add(appInfo);
                    }
                }

                Collections.sort(appInfoList, SafeBoxNavigation.nameComparator);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SAFE_BOX", 5,
                        "FrgSafeBoxProtectedApps - > createList() Exception:" + e);
            }
        }

        return appInfoList;
    }

    /**
     * Updates empty list view
     */
    private void updateEmptyView() {

        // Posting to the main looper lets this be called from any thread; the count is read when
        // the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Both fields are null after the view or the fragment is destroyed, so a late
                // posted check does nothing.
                if (emptyView != null && adapter != null) {
                    if (adapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**Task to load the app, in background
     */
    private static class AppLoadTask extends AsyncTask<Void, AppInfo, Void> {

        /**
         * A weak reference keeps a running load from holding a destroyed fragment in memory.
         */
        private final WeakReference<ProtectedAppsFragment> fragmentRef;

        AppLoadTask(ProtectedAppsFragment reportFragment) {

            fragmentRef = new WeakReference<ProtectedAppsFragment>(reportFragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... empty) {

            if (fragmentRef.get() != null) {
                List<AppInfo> appInfoList = fragmentRef.get().loadAppList();

                if (!appInfoList.isEmpty()) {

                    // Each app is published separately, so rows appear one by one; for example,
                    // three apps give three onProgressUpdate calls, each inserting one row at the
                    // end.
                    for (AppInfo appInfo : appInfoList) {

                        //Each app is handed to the adapter on the UI thread
                        publishProgress(appInfo);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {

            addLoadedApp(values);
        }

        @Override
        protected void onPostExecute(Void empty) {

            onLoadFinished(empty);
        }

        protected void addLoadedApp(AppInfo... params) {

            if (fragmentRef.get() != null) {
                // Only the first value is used because publishProgress is called with one app at a
                // time.
                fragmentRef.get().adapter.addApp(params[0]);
            }
        }

        protected void onLoadFinished(Void empty) {

            if (fragmentRef.get() != null) {
                // This runs once, after every published app has been added, so the empty view
                // reflects the final count.
                fragmentRef.get().updateEmptyView();
            }
        }
    }

    @Override
    public String getScreenName() {

        return "Safe Box" + getString(R.string.analytics_safe_box_safe_list);
    }
}
