/*
 * Screen that lists custom blocking rules, each a number series matched by how it starts or ends,
 * and lets the user add or remove them. Creation starts a background load from
 * CallBlockerSdk.getBlockedList. The load clears the adapter first and then fills it, or opens the
 * add dialog straight away when nothing comes back. The add action and the close button on each
 * row both go through CallBlockerSdk and then change the adapter's list in place. The list, the
 * itemCount field and the blank view are therefore kept in step by hand after each change.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.dialogs.AddSeriesDialog;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.platform.holders.BadgeHolder;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomNumberBlockFragment extends SettingsListFragment implements View.OnClickListener, BaseActionBarActivity.ActionItemListener,LicenseCallback {
    /**
     * Latest load task, kept so that a new load can cancel the one still running.
     */
    private LoadNumbersTask loadTask;
    private NumberAdapter adapter;
    /**
     * Number of rules last known to be shown. It is set from the load result and after each add or
     * remove, and it is checked against the limit of 50 before the add dialog opens.
     */
    private int itemCount;
    /**
     * blankView and recyclerView are held only between onCreateView and onDestroyView and are null
     * outside that span.
     */
    private View blankView;
    private RecyclerView recyclerView;
    private AddSeriesDialog addDialog = null;

    /**
     * Sets the activity title and registers the add action each time the view is created; the
     * casts require the host to be a BaseActionBarActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(
                getString(CallBlockR.StringRes.lbl_block_number_add_from_custom));
        showAddButton();
    }

    /**
     * The adapter is built here, not in onCreateView, so it and its list outlive view re-creation.
     * The load begins before any view exists, which is why updateEmptyView tolerates a null blank
     * view and onCreateView calls it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NumberAdapter();
        loadSeries();
    }

    @Override
    public String getScreenName() {
        return "Block Numbers" + getString(CallBlockR.StringRes.analytics_cb_add_custom_number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this screen inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(CallBlockR.LayoutRes.frg_cb_custom_call_block, container, false);
        recyclerView = (RecyclerView) root.findViewById(CallBlockR.IdRes.rvCustomContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        blankView = root.findViewById(CallBlockR.IdRes.viewBlank);
        // Syncs the blank view with whatever the load has already put into the adapter.
        updateEmptyView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references makes later updateEmptyView calls from the load task or row
        // actions return early instead of touching a destroyed view.
        recyclerView = null;
        blankView = null;
    }

    /**
     * Shows the blank view only when the list is empty: 0 rules make it VISIBLE and 2 rules make
     * it GONE.
     */
    private void updateEmptyView() {
        if (adapter.numbers == null || blankView == null) return;
        if (adapter.numbers.size() > 0) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row taps from the settings list are not used here; the rows belong to this fragment's own
     * RecyclerView.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsListAdapter.SettingsItem item,
                            SettingsListAdapter.SettingsViewHolder holder) {
    }

    @Override
    public void onItemSelected(BaseActionBarActivity.ActionItem item) {
        // Id 0 is the add item registered in showAddButton.
        if (item.getItemId() == 0) {
            // Caps the list at 50 rules. With itemCount at 50 only a toast is shown and no dialog
            // opens; at 49 the dialog opens.
            if (itemCount >= 50) {
                ToastUtils.makeToastById(CallBlockR.StringRes.cb_msg_max_limit_reached,Toast.LENGTH_SHORT);
            } else {
            addDialog = new AddSeriesDialog();
            addDialog.setTitle(CallBlockR.StringRes.lbl_block_number_add_from_custom);
            // A confirmed add goes to addCallback; cancel has no callback.
            addDialog.setPositiveButton(CallBlockR.StringRes.btn_add, addCallback);
            addDialog.setNegativeButton(CallBlockR.StringRes.btn_cancel, null);
            replaceFragment(addDialog, null);
            }
        }
    }

    private void showAddButton() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(0, null,
                CallBlockR.DrawableRes.ic_add_white, false, this));
    }

    /**
     * Cancels a load that is still running before starting another. Under AsyncTask rules the
     * cancelled task's onPostExecute is then skipped, so two results are not appended to the same
     * list.
     */
    private void loadSeries() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadNumbersTask(this);
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        BadgeHolder holder;
        if (v.getId() == CallBlockR.IdRes.btnClose) {
            // When canShowDialog is false, the row stays and only PermissionUtil.clearState runs.
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
            } else {
                // bindHolder stored the holder as the button's tag. Its live adapter position
                // locates the rule, and NO_POSITION (a row not currently bound to a position) ends
                // the click.
                holder = (BadgeHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                BlockRule series = adapter.numbers.get(pos);
                try {
                    String label = getString(CallBlockR.StringRes.analytics_cb_unblock_number_custom);
                    AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", label, null);
                    // The row leaves the list only after this SDK call returns; if anything in the
                    // block throws, the remaining steps are skipped.
                    CallBlockerSdk.setCallBlocked(series.getNumber(), series.isStartsWith());
                    adapter.numbers.remove(pos);
                    // itemCount follows the list size, so the 50-rule limit counts the removal.
                    itemCount = adapter.numbers.size();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Inner, non-static class. It reaches the adapter and the empty view through the weak
     * reference, but itemCount, addDialog and replaceFragment are reached directly on the
     * enclosing fragment.
     */
    class LoadNumbersTask extends AsyncTask<Void, Void, ArrayList<BlockRule>> {
        final WeakReference<CustomNumberBlockFragment> activityRef;

        public LoadNumbersTask(CustomNumberBlockFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the list on the UI thread before the background read, so a reload replaces
            // the rows instead of appending to them.
            if (activityRef.get() != null) {
                activityRef.get().adapter.numbers.clear();
                activityRef.get().adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ArrayList<BlockRule> doInBackground(Void... params) {
            return loadNumbers(params);
        }

        @Override
        protected void onPostExecute(ArrayList<BlockRule> result) {
            showResults(result);
        }

        /**
         * Runs on the background thread; the SDK's list is handed to onPostExecute unchanged.
         */
        protected ArrayList<BlockRule> loadNumbers(Void... params) {
            return CallBlockerSdk.getBlockedList();
        }

        // Shows the loaded series, or opens the add dialog when there are none
        protected void showResults(ArrayList<BlockRule> list) {
            // A null list leaves itemCount at its previous value, so on a first load it stays 0
            // and the add dialog opens. A list of 3 rules sets itemCount to 3 and fills the
            // adapter.
            if (activityRef.get() != null) {
                if (list != null) {
                    itemCount = list.size();
                }
                if (itemCount > 0) {
                    activityRef.get().adapter.numbers.addAll(list);
                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().updateEmptyView();
                } else {
                    addDialog = new AddSeriesDialog();
                    addDialog.setTitle(CallBlockR.StringRes.lbl_block_number_add_from_custom);
                    addDialog.setPositiveButton(CallBlockR.StringRes.btn_add, addCallback);
                    addDialog.setNegativeButton(CallBlockR.StringRes.btn_cancel, null);
                    replaceFragment(addDialog, null);
                }
            }
        }
    }

    /**
     * Adapter over the in-memory rule list; the fragment changes numbers directly and calls the
     * notify methods itself.
     */
    class NumberAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        int selectedPosition = 0;
        /**
         * Starts empty and non-null, and is filled by the load task and addCallback.
         */
        private List<BlockRule> numbers = new LinkedList<BlockRule>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BadgeHolder) holder, position);
        }

        public BadgeHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(CallBlockR.LayoutRes.list_item_single_text_close_btn, parent, false);
            BadgeHolder holder = new BadgeHolder(itemView);
            holder.caption = (TextView) itemView.findViewById(CallBlockR.IdRes.tvTitle);
            holder.badge = (ImageView) itemView.findViewById(CallBlockR.IdRes.btnClose);
            return holder;
        }

        public void bindHolder(BadgeHolder holder, int position) {
            BlockRule series = numbers.get(position);
            // Puts the start-with or end-with label before the number, chosen by isStartsWith,
            // with a single space between them.
            String title = series.isStartsWith() ?
                    (getString(CallBlockR.StringRes.rbt_cb_start_with) + " " + series.getNumber()) :
                    (getString(CallBlockR.StringRes.rbt_cb_end_with) + " " + series.getNumber());
            holder.caption.setText(title);
            // Close-button clicks go to the fragment's onClick, which reads this holder back from
            // the tag to find the row position.
            holder.badge.setOnClickListener(CustomNumberBlockFragment.this);
            holder.badge.setTag(holder);
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return numbers.size();
        }

        @Override
        public void onClick(View v) {
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
            } else {
                BadgeHolder holder = (BadgeHolder) v.getTag();
                selectedPosition = holder.getAdapterPosition();
                BlockRule item = numbers.get(selectedPosition);
                String contactName = item.getNumber().toString();
                if (LogHelper.enabled)
                    LogHelper.logMessage("CALL_BLOCKER", 1, "Add series contactName=" + contactName);
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", CallDetailsFragment.class.getName());
                intent.putExtra("NUMBER", contactName);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles the add dialog's positive button. It checks canShowDialog, validates the number's
     * length, asks CallBlockerSdk for an id for the rule, and appends the rule to the list when
     * that id is non-zero.
     */
    private final ButtonCallback addCallback = new ButtonCallback() {

        @Override
        public boolean onPositive(DialogFragment fragment) {
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
            } else {
                AddSeriesDialog dialog = (AddSeriesDialog) fragment;
                BlockRule series = dialog.getSeries();
                if (series != null) {
                    String num = series.getNumber();
                    if (validateNumber(num) == 0) {
                        long res = 0;
                        series.getNumber();
                        res = CallBlockerSdk.getBlockedCallId(series);
                        // A zero id is treated as the rule already existing: a toast is shown and
                        // the list is unchanged.
                        if (res == 0) {
                            showMessage(CallBlockR.StringRes.lbl_cb_dlg_series_already_added);
                        } else {
                            String label = getString(CallBlockR.StringRes.analytics_cb_block_number_custom);
                            AnalyticsTracker.getInstance().sendEvent("Block Numbers","Functionality",label,null);
                            if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 1, "Adding series");
                            adapter.numbers.add(series);
                            itemCount  = adapter.numbers.size();
                            // The new rule is appended last, so with 4 rules the list grows to 5
                            // and position 4 is reported as inserted.
                            adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            updateEmptyView();
                        }
                        // Returns true once the number has passed validation, whether or not it
                        // was new. It returns false when the permission check fails, when there is
                        // no series, or when validation fails.
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onNegative(DialogFragment fragment) {
            // Cancel returns false and does nothing else.
            return false;
        }
    };

    /**
     * Error codes returned by validateNumber, where 0 means no error.
     */
    private int ERR_SHORT = 1;
    private int ERR_LONG = 2;

    // Returns 0 when the number is valid, otherwise ERR_SHORT or ERR_LONG
    private int validateNumber(String num) {
        int res = 0;
        if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3, "Add series validation num =" + num);
        int len = num.length();
        if (len < 3) {
            showMessage(CallBlockR.StringRes.lbl_cb_series_short_number);
            res = ERR_SHORT;
        } else if (len > 20) {
            showMessage(CallBlockR.StringRes.lbl_cb_long_number);
            res = ERR_LONG;
        }
        return res;
    }

    /**
     * Toasts a string resource; used for both the validation messages and the duplicate message.
     */
    private static void showMessage(int stringId) {
        int duration = 20;
        ToastUtils.makeToastById(stringId, duration);
    }

    /**
     * LicenseCallback hooks; this screen takes no action when license state changes.
     */
    @Override
    public void onStateChange(ValueHolder holder) {
    }

    @Override
    public void onStateReset(ValueHolder holder) {
    }

}
