/*
 * Lists the device's launcher apps, leaving out home launchers and this app's own package, and
 * lets the user mark which ones are in the safe set kept by SafeBoxController. LoadAppsTask builds
 * the rows on a worker thread and hands them to the adapter one at a time while a wait dialog is
 * up. When the load ends, the list is sorted and the empty view is toggled. A tap on an unmarked
 * app adds it at once; a tap on a marked app opens a confirmation dialog, and pendingApp carries
 * that app to onPositive. ApplicationManager events with id 123 reload the list, drop an
 * uninstalled app or add a safe one.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.ui.appadapters.AppListAdapter;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own event listener, dialog button callback and adapter selection listener, so every
 * one of those callbacks works on the fields below.
 */
public class ManageAppsFragment extends com.bratavio.platform.contacts.BaseFragment implements EventListener, BaseDialogFragment.ButtonCallback, AppListAdapter.SelectionListener {

    private RecyclerView recyclerView;
    private View emptyView;
    private AppListAdapter adapter;
    private WaitDialog progressDialog;
    /**
     * App waiting for the user to confirm its removal. onAppClicked sets it, and onPositive or
     * onDestroy clears it. A second tap before confirming replaces it.
     */
    private AppListAdapter.SelectableApp pendingApp;
    /**
     * Kept so that a reload or onDestroy can cancel the running load.
     */
    private LoadAppsTask loadTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with removeListener in onDestroy using the same arguments. Change both
        // together, or events keep arriving after the fragment is gone.
        ApplicationManager.getInstance().addListener(66, this, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.frg_sb_manage_app_list, container, false);
        ((BaseActionBarActivity) this.getActivity()).setTitle(R.string.sb_lbl_manage_apps);
        recyclerView = root.findViewById(R.id.rvSafeList);
        emptyView = root.findViewById(R.id.viewBlank);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), false));
        // initList is also called from onEvent when an event carries null data, so it serves as
        // both first setup and full reload.
        initList();
        return root;
    }

    private void initList() {
        TextView emptyTv = emptyView.findViewById(R.id.tvEmptyListMsg);
        emptyTv.setText(this.getString(R.string.sb_msg_empty_manage_list));

        // Each call builds a new adapter, so a reload starts from an empty list instead of adding
        // to the old rows.
        adapter = new AppListAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        loadApps();
    }

    private void loadApps() {
        // The task holds this fragment only weakly. A fragment destroyed mid-load is not kept
        // alive, and onDestroy cancels the task, so its callbacks then do nothing. A reload
        // likewise cancels a load still running and closes its dialog.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        hideProgress();
        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    @Override
    public String getScreenName() {
        return "Safe Box" + this.getString(R.string.analytics_safe_box_manage_apps);
    }

    @Override
    public void onLowMemory() {
        // The adapter is null after onDestroy, so a low-memory call that late only reaches super.
        if (adapter != null) {
            adapter.clearIconCache();
        }
        super.onLowMemory();
    }

    /**
     * Called once per row from onProgressUpdate. Rows arrive in query order and are sorted only at
     * the end, in updateEmptyState.
     */
    private void addAppItem(AppListAdapter.SelectableApp app) {
        if (adapter != null) {
            adapter.addItem(app);
        }
    }

    @Override
    public void onAppClicked(AppListAdapter.SelectableApp app) {
        // An unmarked app is added to the safe set at once. A marked app is only removed after the
        // confirmation dialog, so removal takes an extra step.
        if (app != null) {
            if (!app.isSelected()) {
                // The store is written even when the adapter is already gone. Only the row update
                // depends on the adapter.
                SafeBoxController.addSafeApp(app.getPackageName());
                if (adapter != null) {
                    app.setSelected(true);
                    adapter.updateItem(app);
                }
            } else {
                this.pendingApp = app;
                confirmRemove();
            }
        }
    }

    /**
     * The positive button calls onPositive on this fragment. The negative button has no callback,
     * so cancelling leaves pendingApp set until the next tap or onDestroy.
     */
    private void confirmRemove() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(R.string.sb_lbl_dlg_warning_title);
        dialog.setDescription(R.string.sb_msg_warning_remove_safe_app);
        dialog.setPositiveButton(R.string.btn_ok, this);
        dialog.setNegativeButton(R.string.btn_cancel, null);
        ((BaseActionBarActivity) this.getActivity()).showFragment(dialog, null);
    }

    private void showProgress() {
        // Back and outside touches cannot dismiss it. Only hideProgress, run from onPostExecute,
        // a reload or onDestroy, closes it.
        progressDialog = new WaitDialog(this.getActivity());
        progressDialog.showMessage(this.getString(R.string.sb_msg_progress_dialog));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs after the load. Rows are sorted only when there are any; with no rows or no adapter,
     * the empty message is shown instead of the list.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.sortItems();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int onEvent(int eventId, Object data) {
        if (eventId == 123) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        if (data == null) {
                            initList();
                        } else if (data instanceof AppInfo) {
                            AppInfo appInfo = (AppInfo) data;
                            if (appInfo.getAppName().isEmpty()) {
                                Activity activity = getActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    if (!ApplicationUtils.isAppInstalled(activity, appInfo.getPackageName())) {
                                        adapter.removeItem(appInfo.getPackageName());
                                    }
                                }
                            } else if (SafeBoxController.isSafeApp(appInfo.getPackageName())) {
                                // Stays 0 when package info cannot be read; the exception is
                                // swallowed and the row is still added.
                                long firstInstallTime = 0;
                                try {
                                    Activity activity = getActivity();
                                    // This return leaves run() without adding a row, because the
                                    // fragment no longer has a live activity.
                                    if (activity == null || activity.isFinishing()) return;
                                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(appInfo.getPackageName(), 0);
                                    if (packageInfo != null) {
                                        firstInstallTime = packageInfo.firstInstallTime;
                                    }
                                } catch (Exception ignored) {
                                }
                                AppListAdapter.SelectableApp app = new AppListAdapter.SelectableApp(
                                        appInfo.getAppName(),
                                        appInfo.getPackageName(),
                                        firstInstallTime,
                                        true
                                );
                                // No sortItems follows, so the row goes wherever addItem puts it.
                                adapter.addItem(app);
                            }
                        }
                    }
                }
            });
            return 2;
        }
        return 3;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the adapter is nulled, so no new events are queued
        // afterwards. Runnables already posted find a null adapter and do nothing.
        super.onDestroy();
        ApplicationManager.getInstance().removeListener(66, this, 0);
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        hideProgress();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        recyclerView = null;
        emptyView = null;
        pendingApp = null;
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        // Does nothing after onDestroy or without a pending app. The row is unmarked before the
        // package leaves the safe set.
        if (pendingApp != null && adapter != null) {
            pendingApp.setSelected(false);
            adapter.updateItem(pendingApp);
            SafeBoxController.removeSafeApp(pendingApp.getPackageName());
            pendingApp = null;
        }
        return true;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        return true;
    }

    /**
     * Takes no input, publishes one SelectableApp per launcher entry as progress, and returns no
     * result.
     */
    private static class LoadAppsTask extends AsyncTask<Void, AppListAdapter.SelectableApp, Void> {
        private final WeakReference<ManageAppsFragment> ownerRef;

        LoadAppsTask(ManageAppsFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // the first row arrives.
            if (ownerRef.get() != null) {
                ownerRef.get().showProgress();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. Only the context is taken from the fragment; all other data
            // comes from SafeBoxController and PackageManager.
            ManageAppsFragment fragment = ownerRef.get();
            if (fragment != null) {
                Context context = fragment.getContext();
                // Null once the fragment is detached; nothing is listed then.
                if (context == null) return null;
                Set<String> safeApps = SafeBoxController.getSafeApps();
                List<String> homePackages = ApplicationUtils.getHomeLauncherPackages(context);
                PackageManager pm = context.getPackageManager();
                // The MAIN plus LAUNCHER query returns one entry per matching activity, so a
                // package with two launcher activities is published twice.
                Intent queryIntent = new Intent();
                queryIntent.setAction(Intent.ACTION_MAIN);
                queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(queryIntent, 0);

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    ComponentInfo componentInfo;
                    // activityInfo is preferred and serviceInfo is the fallback. Entries with
                    // neither are skipped.
                    if (resolveInfo.activityInfo != null) {
                        componentInfo = resolveInfo.activityInfo;
                    } else if (resolveInfo.serviceInfo != null) {
                        componentInfo = resolveInfo.serviceInfo;
                    } else {
                        continue;
                    }

                    if (!homePackages.contains(componentInfo.packageName)
                            && !componentInfo.packageName.equals(context.getPackageName())) {
                        // When getSafeApps returns null, no row starts marked.
                        boolean isSelected = safeApps != null && safeApps.contains(componentInfo.packageName);
                        long firstInstallTime = 0;
                        try {
                            // NameNotFoundException, for example from a package removed after the
                            // query, leaves the install time at 0.
                            PackageInfo packageInfo = pm.getPackageInfo(componentInfo.packageName, 0);
                            if (packageInfo != null) {
                                firstInstallTime = packageInfo.firstInstallTime;
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }

                        // The label is loaded here on the worker thread. Each publishProgress is
                        // delivered to onProgressUpdate on the UI thread.
                        publishProgress(new AppListAdapter.SelectableApp(
                                componentInfo.loadLabel(pm).toString(),
                                componentInfo.packageName,
                                firstInstallTime,
                                isSelected
                        ));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AppListAdapter.SelectableApp... values) {
            // Rows a cancelled load had already posted are dropped as well.
            if (ownerRef.get() != null && !isCancelled()) {
                // Each publishProgress call passes exactly one row, so only values[0] is read.
                ownerRef.get().addAppItem(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled load's dialog is
            // closed by loadApps or onDestroy instead.
            if (ownerRef.get() != null) {
                ownerRef.get().updateEmptyState();
                ownerRef.get().hideProgress();
            }
        }
    }
}
