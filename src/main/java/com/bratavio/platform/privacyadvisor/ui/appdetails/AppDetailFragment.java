/*
 * Shows one installed app's privacy record: its name, icon and trusted or risk status, a list of
 * permission categories that expand in place, and buttons to uninstall the app or toggle its
 * trusted flag. onCreate reads the package and source category from the arguments, fetches the
 * record and starts LoadDetailsTask, which builds rows off the UI thread through loadAppDetails
 * and feeds them one by one into AppDetailAdapter, then switches the empty message on or off.
 * Confirming the trust dialog flips the flag, saves it on a new thread, posts event 110 with the
 * updated record through ApplicationManager, and closes the screen. onEvent also closes the screen
 * when event 110 arrives carrying a record for this package, so onCreate's listener registration
 * must stay paired with its removal in onDestroy.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

import com.bratavio.lib.logging.LogHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.BadgeHolder;
import com.bratavio.platform.holders.BaseTextViewHolder;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.privacyadvisor.R;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppDetailFragment
        extends BaseFragment
        implements View.OnClickListener, EventListener, BaseDialogFragment.ButtonCallback {
    /**
     * Package whose details are shown, read from the "Package_Name" argument and used for lookups,
     * the icon and event matching.
     */
    private String packageName = "";
    private Button untrustButton;
    private View emptyView;
    /**
     * Kept so onDestroy and onEvent can cancel the background load.
     */
    private LoadDetailsTask loadTask;
    private AppDetailAdapter adapter;
    /**
     * Category the user came from; buildPermissionItems leaves it out of the header list, and the
     * value 9 selects the generic screen heading when the app is not trusted.
     */
    private int permissionType = 0;
    /**
     * Holds the newline-joined short names of the non-sensitive permissions, shown when the
     * category 8 header is expanded.
     */
    private String packageNames = "";
    private TextView subtitleView;
    private PrivacyRecord privacyRecord;
    /**
     * Set from the record's enabled flag in onCreateView and flipped in onPositive; it picks the
     * button label, the status text and the dialog wording.
     */
    private boolean trusted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().addListener(55, this, 0);
        Bundle args = getArguments();
        // The fragment must be created with arguments, otherwise this call throws a
        // NullPointerException.
        packageName = args.getString("Package_Name");
        permissionType = args.getInt("Permission_Type", 0);
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 1,
                    "PAAppDetails: onCreate(): " + packageName + " & Permission:" + permissionType);
        }
        // Fetched before the view is built, because onCreateView and the background item builder
        // both read it; a null record makes onCreateView close the screen and buildPermissionItems
        // produce no headers.
        privacyRecord = PrivacyAdvisor.getAppPermission(getContext(), packageName);
        adapter = new AppDetailAdapter();
        loadTask = new LoadDetailsTask(this);
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAAppDetails: Starting PAAppDetails task");
        }
        // The pool executor lets this load run in parallel instead of waiting on the default
        // serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_pa_appdetails, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.lstPermissions);
        // use a linear layout manager
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        // specify an adapter
        list.setAdapter(adapter);

        Button uninstallButton = (Button) view
                .findViewById(R.id.btnUninstall);
        uninstallButton.setOnClickListener(this);

        untrustButton = (Button) view
                .findViewById(R.id.btnUntrust);
        untrustButton.setOnClickListener(this);
        // The record must exist and the app must still be installed; otherwise the activity is
        // finished, trusted stays false, and the rest of the view is still built because finish()
        // does not stop this method.
        if (null != privacyRecord && ApplicationUtils.isAppInstalled(getContext(), packageName)) {
            trusted = privacyRecord.isEnabled();
            TextView title = (TextView) view
                    .findViewById(R.id.tvAppName);
            title.setText(privacyRecord.getPackageName());
        } else {
            // the app is no longer installed, so close the screen
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAAppDetails: onCreateViw(): App is uninstalled hence finishing");
            }
            getActivity().finish();
        }
        ImageView icon = (ImageView) view
                .findViewById(R.id.ivAppIcon);
        // Any failure while loading the real icon falls back to the generic app icon.
        try {
            icon.setImageDrawable(ApplicationUtils.getAppIcon(getActivity(), packageName));
        } catch (Exception e) {
            icon.setImageDrawable(ResourceHelper.getDrawableResource(R.drawable
                    .ic_appicon));
        }
        emptyView = view.findViewById(R.id.viewBlank);
        ImageView blankIcon = (ImageView) emptyView
                .findViewById(R.id.ivEmptyList);
        // The empty-list area shows only the "no permissions" message, never its icon.
        blankIcon.setVisibility(View.GONE);
        TextView blankTextView = (TextView) emptyView
                .findViewById(R.id.tvEmptyListMsg);
        blankTextView.setText(ResourceHelper.getStringResource(R.string.msg_pa_no_permissions));

        subtitleView = (TextView) view.findViewById(R.id.tvPermissionSubtext);
        String status;
        // Trusted apps get the trusted label; otherwise state 3 gives high risk, state 2 medium
        // risk, and any other state or a null record gives low risk. For example, an untrusted
        // record in state 2 shows the medium-risk text and a Trust button.
        if (trusted) {
            status = getString(R.string.msg_pa_app_details_desc,
                    getString(R.string.lbl_pa_trusted));
            untrustButton.setText(R.string.btn_untrust);
        } else {
            untrustButton.setText(R.string.btn_trust);
            if (privacyRecord != null && privacyRecord.getState() == 3) status = getString(R.string.msg_pa_app_details_desc,
                    getString(R.string.lbl_pa_highrisk));
            else if (privacyRecord != null && privacyRecord.getState() == 2)
                status = getString(R.string.msg_pa_app_details_desc,
                        getString(R.string.lbl_pa_mediumrisk));
            else status = getString(R.string.msg_pa_app_details_desc,
                    getString(R.string.lbl_pa_lowrisk));
        }
        subtitleView.setText(status);
        // Only an untrusted app opened from category 9 gets the general heading; every other case
        // uses the title of the source category.
        if (!trusted && 9 == permissionType) {
            ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_privacy_advisor_heading));
        } else {
            ((BaseActionBarActivity) getActivity()).setTitle(PrivacyAdvisorUiHelper.getCategoryTitle(permissionType));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released so that later posts from updateEmptyState see null and skip the
        // update.
        untrustButton = null;
        emptyView = null;
        subtitleView = null;
    }

    @Override
    public String getScreenName() {
        return "Privacy Adviser"
                + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_app_details_list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            //If required then cancel running background process
            loadTask.cancel(false);
            loadTask = null;
        }

        ApplicationManager.getInstance().removeListener(55, this, 0);
        if (adapter != null) {
            // Cleared and nulled here, so publishItem and updateEmptyState must keep their null
            // checks.
            adapter.clearItems();
            adapter = null;
        }
    }

    private ArrayList<DetailItem> buildPermissionItems() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAAppDetails: load details");
        }
        ArrayList<DetailItem> subPermissionItems = new ArrayList<>();
        if (null != privacyRecord) {
            // Loops over categories 0 to 7 and adds a collapsed header for each one the record
            // enables, except the source category. For example, with permissionType 2 and
            // categories 1, 2 and 5 enabled, headers are added for 1 and 5. This runs on the
            // background thread.
            for (int categoryItem = 0; categoryItem < 8; categoryItem++) {
                if (PrivacyAdvisorUiHelper.isCategoryEnabled(categoryItem, privacyRecord) && permissionType != categoryItem) {
                    SettingsToggleItem subitem = new SettingsToggleItem(PrivacyAdvisorUiHelper.getCategoryTitle(categoryItem), false, categoryItem);
                    subPermissionItems.add(subitem);
                }
            }
        }
        return subPermissionItems;
    }

    private ArrayList<DetailItem> loadAppDetails() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 3, "PAAppDetails: Getting app details");
        }
        ArrayList<DetailItem> appDetailItems = null;
        try {
            //build permission specific sub items
            appDetailItems = buildPermissionItems();
            // build non-sensitive permissions sub items
            List<String> permList = PrivacyAdvisor.getNonSensitivePermissions(getContext(), packageName);
            StringBuilder name = new StringBuilder();
            if (null != permList) {
                for (String perm : permList) {
                    // Keeps only the last dotted segment, so "android.permission.CAMERA" becomes
                    // "CAMERA", and each name is followed by a newline.
                    String[] parts = perm.split("\\.");
                    if (parts.length > 0) perm = parts[parts.length - 1];
                    name.append(perm).append("\n");
                }
            }
            // The extra category 8 header is added only when at least one permission name was
            // collected; its expanded text comes from packageNames.
            if (!StringUtils.isBlank(name.toString()) && !name.toString().equals("/n")) {
                SettingsToggleItem subitem = new SettingsToggleItem(PrivacyAdvisorUiHelper.getCategoryTitle(8), false, 8);
                appDetailItems.add(subitem);
                packageNames = name.toString();
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY ADVISOR", 5,
                        "PAAppDetails: Exception while getting app details : "
                                + e);
            }
        }
        return appDetailItems;
    }

    private void uninstallApp(String packageName) {
        // Starts the uninstall flow for the package and then records an analytics event.
        PrivacyAdvisorUiHelper.showAppUninstallation(packageName);
        String analyticsLabel = ResourceHelper
                .getStringResource(R.string.analytics_privacy_advisor_app_uninstall);
        AnalyticsTracker.getInstance().sendEvent(
                "Privacy Adviser",
                "Functionality", analyticsLabel, null);
    }

    @Override
    public int onEvent(int eventId, Object objSender) {
        // Only event 110 with a PrivacyRecord whose key matches this package (ignoring case) is
        // handled: the dashboard is refreshed, the load is cancelled and the screen closes. It
        // returns 2 in that case and 3 for every other event.
        if (eventId == 110) {
            if (objSender instanceof PrivacyRecord) {
                PrivacyRecord record = (PrivacyRecord) objSender;
                if (record.getKey().equalsIgnoreCase(packageName)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY ADVISOR", 3,
                                "PAAppDetails: DB Event->Removing App & updating sub-menu");
                    }
                    PrivacyAdvisorController.refreshDashboard();
                    if (loadTask != null) {
                        loadTask.cancel(false);
                    }
                    finishActivity();
                    return 2;
                }
            }
        }
        return 3;
    }

    private void finishActivity() {
        if (null != getActivity()) {
            // Event delivery can happen off the UI thread, so finish is posted to it, and the
            // activity is checked again because the fragment may be detached by the time the
            // runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception from either button is logged and swallowed.
        try {
            if (v.getId() == R.id.btnUntrust) {
                // Installation is checked again at click time because the app may have been
                // removed while the screen was open; in that case a toast is shown instead of the
                // dialog.
                if (null != privacyRecord && ApplicationUtils.isAppInstalled(getContext(), packageName)) {
                    showConfirmDialog();
                } else {
                    ToastUtils.makeToast(getString(R.string.msg_pa_app_not_found),
                            Toast.LENGTH_SHORT);
                }
            } else if (v.getId() == R.id.btnUninstall) {
                uninstallApp(packageName);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY ADVISOR", 5,
                        "PAAppDetails: Exception in onClick() : " + e);
            }
        }
    }

    private void updateEmptyState() {
        // Posted to the main looper and guarded against released views or adapter. For example,
        // zero rows shows the empty message and hides the status subtitle.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (emptyView != null && subtitleView != null && adapter != null) {
                    if (adapter.getItemCount() > 0) {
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

    private void showConfirmDialog() {
        BaseDialogFragment confirmDialog = new BaseDialogFragment();
        // Title and description follow the current trusted value, and both buttons call back into
        // this fragment through ButtonCallback.
        if (!trusted) {
            confirmDialog.setTitle((CharSequence) getString(R.string.lbl_pa_confirm_trust, privacyRecord.getPackageName()));
            confirmDialog.setDescription(getString(R.string.msg_pa_confirm_trust));
        } else {
            confirmDialog.setTitle((CharSequence) getString(R.string.lbl_pa_confirm_untrust, privacyRecord.getPackageName()));
            confirmDialog.setDescription(getString(R.string.msg_pa_confirm_untrust));
        }
        confirmDialog.setPositiveButton(getString(R.string.btn_pa_yes),
                this);
        confirmDialog
                .setNegativeButton(getString(R.string.btn_pa_cancel), this);
        ((BaseActionBarActivity) getActivity()).showFragment(confirmDialog, null);
    }

    @Override
    public boolean onPositive(DialogFragment fragment) {
        String analyticsLabel;
        if (!trusted) {
            analyticsLabel = ResourceHelper
                    .getStringResource(R.string.analytics_privacy_advisor_trust);
            ToastUtils.makeToast(getString(R.string.msg_pa_app_trusted),
                    Toast.LENGTH_SHORT);
            // The button label is set to the state the app is about to enter, before the flag is
            // flipped below.
            untrustButton.setText(R.string.btn_untrust);
        } else {
            analyticsLabel = ResourceHelper
                    .getStringResource(R.string.analytics_privacy_advisor_untrust);
            ToastUtils.makeToast(getString(R.string.msg_pa_app_untrusted),
                    Toast.LENGTH_SHORT);
            untrustButton.setText(R.string.btn_trust);
        }
        trusted = !trusted;
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 1,
                    "PAAppDetails: onPositiveButtonClicked() notify DB update, made trusted=" +
                            trusted);
        }
        // Saved on a separate thread that reads the already flipped field; the in-memory record
        // and the event below go ahead without waiting for the write to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrivacyAdvisor.setTrusted(packageName, trusted);
            }
        }).start();
        privacyRecord.setEnabled(trusted);
        ApplicationManager.getInstance().postEvent(55, privacyRecord, 110);
        AnalyticsTracker.getInstance().sendEvent(
                "Privacy Adviser",
                "Functionality", analyticsLabel, null);
        // Every confirmed change closes the screen.
        finishActivity();
        return true;
    }

    @Override
    public boolean onNegative(DialogFragment fragment) {
        // Cancelling changes nothing.
        return true;
    }

    /**
     * Static, holding only a weak reference, so a pending load does not keep a destroyed fragment
     * alive; every step checks the reference again.
     */
    private static class LoadDetailsTask extends AsyncTask<Void, DetailItem, Void> {
        private final WeakReference<AppDetailFragment> fragmentRef;

        LoadDetailsTask(final AppDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return loadDetails(arg0);
        }

        protected Void loadDetails(Void...args) {
            if (fragmentRef.get() != null) {
                // loadAppDetails runs on the worker thread and reads the fragment's record and
                // context there.
                ArrayList<DetailItem> permItems = fragmentRef.get().loadAppDetails();
                if (permItems != null && !permItems.isEmpty()) {
                    for (DetailItem item : permItems) {
                        // Each row is published separately, so the list grows row by row on the UI
                        // thread through onProgressUpdate.
                        publishProgress(item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(DetailItem... perms) {
            publishItem(perms);
        }

        protected void publishItem(DetailItem... perms) {
            AppDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.adapter != null) {
                // Only the first element is used, because each publishProgress call carries
                // exactly one item.
                fragment.adapter.addItem(perms[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after all progress updates, so the empty state reflects the final row count.
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyState();
            }
        }
    }

    /**
     * An inner class so that its click handler can read the fragment's packageNames.
     */
    class AppDetailAdapter extends RecyclerView.Adapter<BaseTextViewHolder> implements
            View.OnClickListener {
        private final ArrayList<DetailItem> items = new ArrayList<>();

        void addItem(final DetailItem item) {
            items.add(item);
            // New rows are always appended at the last index; insertItem and removeItem handle
            // expanding and collapsing in the middle of the list.
            notifyItemInserted(items.size() - 1);
        }

        void insertItem(final DetailItem item, final int position) {
            items.add(position, item);
            notifyItemInserted(position);
        }

        void removeItem(int index) {
            items.remove(index);
            notifyItemRemoved(index);
        }

        void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public BaseTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseTextViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // View type 0 is a header row with an arrow badge, and type 1 is a grey detail row.
            switch (viewType) {
                case 0: {
                    View view = inflater.inflate(R.layout.list_item_single_text_down_arrow, parent, false);
                    BadgeHolder badgeHolder = new BadgeHolder(view);
                    badgeHolder.caption = (TextView) view.findViewById(R.id.tvTitle);
                    badgeHolder.badge = (ImageView) view.findViewById(R.id.ivIcon);
                    holder = badgeHolder;
                }
                break;
                case 1: {
                    View view = inflater.inflate(R.layout.list_item_single_text_grey, parent, false);
                    try {
                        // setBackground exists only from Jelly Bean on, so older devices use
                        // setBackgroundDrawable, and a missing method is logged instead of
                        // crashing.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackgroundDrawable(null);
                        } else {
                            view.setBackground(null);
                        }
                    } catch (NoSuchMethodError e) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY ADVISOR", 5,
                                    "PAAppDetails: setBackground(null) NoSuchMethod Error");
                        }

                    }
                    holder = new BaseTextViewHolder(view);
                    holder.caption = (TextView) view.findViewById(R.id.tvTitle);
                }
                break;
                default:
                    break;

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseTextViewHolder holder, int position) {
            // The holder is stored as the row's tag so that the shared click handler can find its
            // position and type.
            holder.caption.setText(items.get(position).text);
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each item reports its own type, which selects the layout in onCreateViewHolder.
            return items.get(position).getItemType();
        }

        @Override
        public void onClick(View v) {
            BaseTextViewHolder holder = (BaseTextViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // A negative position means the row is being removed, and only header rows (type 0)
            // react to clicks.
            if (position >= 0 && holder.getItemViewType() == 0) {
                // clicked on a header item
                SettingsToggleItem headerItem = null;
                //do not throw exception on invalid class cast
                try {
                    headerItem = (SettingsToggleItem) items
                            .get(position);
                } catch (ClassCastException ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY ADVISOR", 5,
                                "PAAppDetails: exception on click of header item:" + ex);
                    }
                }
                if (null != headerItem) {
                    // A checked header is expanded, and its detail row sits directly below it. For
                    // example, a header at position 2 inserts its detail at 3 when opened and
                    // removes index 3 when closed.
                    if (headerItem.isChecked()) {
                        headerItem.setChecked(false);
                        removeItem(position + 1);
                        ((BadgeHolder) holder).badge.setImageResource(R.drawable.ic_arrow_medium_down);
                    } else {
                        headerItem.setChecked(true);
                        String permissionNames;
                        // Category 8 shows the collected permission names, and any other category
                        // shows its label.
                        if (headerItem.getId() == 8) {
                            permissionNames = packageNames;
                        } else {
                            permissionNames = PrivacyAdvisorUiHelper.getAppCategoryLabel(headerItem.getId());
                        }
                        RiskItem subHeaderItem = new RiskItem(permissionNames);
                        insertItem(subHeaderItem, position + 1);
                        ((BadgeHolder) holder).badge.setImageResource(R.drawable.ic_arrow_medium_up);
                    }
                }
            }
        }
    }

    /**
     * Base class for a list row: it carries the display text, and each subclass reports the view
     * type that selects its layout.
     */
    abstract static class DetailItem extends SelectionState {
        String text = "";

        DetailItem(final String name) {
            text = name;
        }

        abstract int getItemType();
    }
}
