/*
 * Shows the spam SMS list held in CallBlockController.blockedEntries and lets the user delete all
 * of it or a selected subset. onCreateView builds the RecyclerView and starts SpamSmsLoadTask,
 * which reads the shared static list in the background and then appends it to SpamSmsAdapter
 * through a weak reference. A long press starts selection mode; after that, taps toggle items, and
 * updateActionBar replaces the delete-all item with a delete icon titled with the selected count.
 * Deleting may first need this app to become the default SMS app, and onActivityResult then
 * resumes the same action through performAction. Delete-all hands smsLoadListener to
 * CallBlockerSdk, and its onBatch callback replaces both the shared list and the adapter contents.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.BaseActionBarActivity.ActionItem;
import com.bratavio.platform.activities.BaseActionBarActivity.ActionItemListener;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.holders.BaseImageHolder;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBatchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested adapter and load task read selectionMode, deleteInProgress and adapter directly, so
 * all list state lives on this fragment instance.
 */
public class SpamSmsFragment extends BaseFragment {
    private static final String LOG_TAG                                       = "CALL_BLOCKER";
    private static final int    ACTION_ITEM_ID_DELETE_ALL                     = 0;
    private static final int    ACTION_ITEM_ID_DELETE                         = 1;
    private static final int    ACTION_ITEM_ID_COPY                           = 2;
    /**
     * The request codes sent with requestDefaultSmsApp differ from the action ids 0 to 2, so
     * onActivityResult can map each code back to the action that raised it.
     */
    private static final int    ACTION_ITEM_ID_DELETE_DEFAULT_SMS_REQUEST     = 111;
    private static final int    ACTION_ITEM_ID_DELETE_ALL_DEFAULT_SMS_REQUEST = 112;

    /**
     * Set in onCreateView and nulled in onDestroyView; late callbacks check it for null so they do
     * nothing once the view is gone.
     */
    private SpamSmsAdapter adapter;
    private boolean        selectionMode;
    private String         title;
    /**
     * Result of the last per-item delete: 1 when every selected SMS was removed, 0 when none was,
     * 2 when only some were. The same value goes to CallBlockController.setCurrentMode.
     */
    public int             selectionState        = 0;
    /**
     * Set when delete-all starts and cleared only in onBatch; while it is true, onLongClick
     * swallows presses so no selection can start against a list about to be replaced.
     */
    private boolean        deleteInProgress      = false;

    private DefaultSmsAppHelper  defaultSmsHelper   = new DefaultSmsAppHelper();

    private RecyclerView       recyclerView;
    private RelativeLayout     contactInfoLayout;

    /**
     * The last load started. It is kept so that loadSpamSms can cancel it, because applyResults
     * appends rather than replaces and two finished loads would show every SMS twice.
     */
    private SpamSmsLoadTask loadTask;

    /**
     * Receives the outcome of a delete-all. It first updates the shared static state, which does
     * not need the activity. It then rebuilds the adapter on the UI thread only if the fragment is
     * still attached.
     */
    SmsBatchListener           smsLoadListener   = new SmsBatchListener() {

                                                     @Override
                                                     public void onBatch(final int mode,
                                                             final ArrayList<SmsContent> spamSmsList) {
                                                         CallBlockController.setCurrentMode(mode);
                                                         // Replacing the static list's contents means any
                                                         // later SpamSmsLoadTask returns the post-delete
                                                         // entries, even if the activity is gone and the
                                                         // adapter below is not refreshed.
                                                         CallBlockController.blockedEntries.clear();
                                                         CallBlockController.blockedEntries
                                                                 .addAll(spamSmsList);
                                                         // Cleared before the UI work so long presses work
                                                         // again even when no activity is available to run
                                                         // it.
                                                         deleteInProgress = false;
                                                         Activity activity = getActivity();
                                                         if (activity != null) {
                                                             // The callback can arrive off the main thread, so
                                                             // adapter changes and the toast are posted to the UI
                                                             // thread.
                                                             activity.runOnUiThread(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     // mode 0: nothing was deleted
                                                                     if (mode == 0) {
                                                                         showDeleteFailedToast();
                                                                     }
                                                                     if (adapter != null) {
                                                                         if (recyclerView != null) {
                                                                             // Stops any fling before the contents are swapped,
                                                                             // so the RecyclerView does not keep laying out rows
                                                                             // against a list that is being emptied.
                                                                             recyclerView.stopScroll();
                                                                         }
                                                                         // Clears and notifies before refilling, so the view
                                                                         // drops all old rows before the new list is added
                                                                         // and notified again.
                                                                         adapter.spamSmsList.clear();
                                                                         adapter.notifyDataSetChanged();
                                                                         adapter.spamSmsList.addAll(spamSmsList);
                                                                         adapter.notifyDataSetChanged();
                                                                     }
                                                                 }

                                                             });
                                                         }
                                                     }
                                                 };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity())
                .setTitle(ResourceHelper.getStringResource(R.string.lbl_spam_sms));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds the delete-all item here rather than in onCreateView, because it needs the hosting
        // BaseActionBarActivity from getActivity().
        setupDeleteAllAction();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        contactInfoLayout = null;
        // Asks the helper to restore the default SMS app when the view goes away, so a switch made
        // for deleting does not outlive this screen.
        defaultSmsHelper.restoreDefaultSmsApp();
        // Nulling the adapter makes pending applyResults and onBatch runs skip their list updates.
        adapter = null;
    }

    @Override
    public String getScreenName() {
        // The analytics screen name is the fixed prefix followed by the resource string, with no
        // separator between them.
        return "Block Numbers" + ResourceHelper.getStringResource(R.string.analytics_spam_sms_view);
    }

    /**
     * Loads the spam SMS list asynchronously and displays it
     */
    private void loadSpamSms() {
      // Cancelling with AsyncTask.cancel prevents the old task's onPostExecute from running, so
      // only the newest load appends its results.
      if (loadTask!=null) {
          loadTask.cancel(true);
      }
      loadTask=new SpamSmsLoadTask(this);
      loadTask.execute();
    }
    

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout in an outer View
        View outerView = inflater.inflate(R.layout.frg_cb_blocknumber_details, container, false);

        contactInfoLayout = (RelativeLayout) outerView.findViewById(R.id.rlContactInfo);
        // The contact-info header in the shared layout is hidden because this screen shows only
        // the SMS list.
        contactInfoLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) outerView.findViewById(R.id.rvCallBlockList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size is declared because item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), false);
        // Add the decoration
        recyclerView.addItemDecoration(itemDecoration);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(),
                false);
        recyclerView.addItemDecoration(dividerDecoration);

        adapter = new SpamSmsAdapter();
        recyclerView.setAdapter(adapter);

        title = ResourceHelper.getStringResource(R.string.lbl_spam_sms);

        // The load starts only after the adapter exists, because applyResults returns early when
        // fragment.adapter is null.
        loadSpamSms();
        return outerView;
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, Back only leaves selection mode and returns false; otherwise the base
        // class decides.
        if (selectionMode) {
            exitSelectionMode();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    private void exitSelectionMode() {
        // The guard makes repeat calls harmless; onClick and onLongClick call this whenever the
        // selection count reaches zero.
        if (selectionMode) {
            ((BaseActionBarActivity) getActivity()).removeMenuItem(ACTION_ITEM_ID_DELETE);
            // Delete-all is added back because updateActionBar cleared the whole action bar when
            // selection began.
            setupDeleteAllAction();
            ((BaseActionBarActivity) getActivity()).setTitle(title);
            adapter.clearSelection();
            selectionMode = false;
        }
    }

    private void enableSelectionMode() {
        selectionMode = true;
    }

    private void updateActionBar() {
        ((BaseActionBarActivity) getActivity()).clearActionBar();
        String title = adapter.getSelectedCount() + "";
        ((BaseActionBarActivity) getActivity()).setTitle(title);
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(ACTION_ITEM_ID_DELETE, null,
                R.drawable.ic_delete_white, false, new ActionItemListener() {

                    @Override
                    public void onItemSelected(ActionItem actionItem) {
                        // Without default SMS support the delete runs at once. Otherwise, if this
                        // app is not the default, the current package is stored in the static
                        // previousSmsPackage and the switch is requested with code 111, so
                        // onActivityResult can resume it.
                        if (defaultSmsHelper.isDefaultSmsSupported()) {
                            if (defaultSmsHelper.isDefaultSmsApp()) {
                                performAction(ACTION_ITEM_ID_DELETE);
                            } else {
                                DefaultSmsAppHelper.previousSmsPackage = defaultSmsHelper
                                        .getCurrentSmsPackage();
                                defaultSmsHelper.requestDefaultSmsApp(SpamSmsFragment.this,
                                        ACTION_ITEM_ID_DELETE_DEFAULT_SMS_REQUEST);
                            }
                        } else {
                            performAction(ACTION_ITEM_ID_DELETE);
                        }
                    }
                }));

    }

    private void performAction(final int requestCode) {
        // When CallBlockController.canShowDialog() is false, only PermissionUtil.clearState runs
        // and nothing is deleted or copied.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
        } else {
            if (requestCode == ACTION_ITEM_ID_DELETE_ALL) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "execute action for delete all sms");
                }
                // Marked in progress before the listener is registered; the flag is cleared only
                // when onBatch delivers the result.
                deleteInProgress = true;
                requestDeleteAll();
            } else {
                // The positions are read before exitSelectionMode, because clearSelection empties
                // selectedItems, and reading them afterwards would return an empty list.
                List<Integer> selectedItemsPosition = adapter.getSelectedPositions();
                if (selectedItemsPosition == null || adapter.spamSmsList == null) {
                    return;
                }
                exitSelectionMode();
                if (selectedItemsPosition != null) {
                    switch (requestCode) {
                        case ACTION_ITEM_ID_DELETE: {
                            String action = getString(R.string.analytics_spam_menu_delete);
                            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(LOG_TAG, 1,
                                        "selectedItemsPosition size :::::::::::: "
                                                + selectedItemsPosition.size()
                                                + " ::::::::spamSmsListAdapter.fillMapsList size :"
                                                + adapter.spamSmsList.size());
                            }
                            if (adapter.spamSmsList != null) {
                                int resultCount = 0;
                                int selectedCount = selectedItemsPosition.size();

                                // SparseBooleanArray keys come back in ascending order, so
                                // removing from the end keeps the lower indices valid. For
                                // selections 1, 3 and 4, removing 4, then 3, then 1 works;
                                // removing 1 first would move the old item 3 to index 2.
                                for (int count = selectedItemsPosition.size()-1; count >=0; count--) {
                                    SmsContent sms = adapter.spamSmsList.get(selectedItemsPosition.get(count));
                                    if (sms != null) {
                                        long timeStampToDelete = sms.getDate();
                                        String mobileNum = sms.getBody();
                                        String textMsg = sms.getAddress();
                                        // CallBlockerSdk.getSmsLimit is called with the message
                                        // id, and only a result above zero counts as a success and
                                        // removes the row.
                                        int id = CallBlockerSdk.getSmsLimit(sms.getId());
                                        if (LogHelper.enabled) {
                                            LogHelper.logMessage(LOG_TAG, 1,
                                                    " selected sms timeStampToDelete= "
                                                            + timeStampToDelete + " : "+selectedItemsPosition.get(count)+" : "+id);
                                        }
                                        if (id > 0) {
                                            resultCount++;

                                            // The cast to int selects List.remove(int index);
                                            // passing the Integer would call remove(Object) and
                                            // look for an equal element instead.
                                            SmsContent smsRemoveFromSpam = adapter.spamSmsList
                                                    .remove((int)selectedItemsPosition.get(count));
                                            if (LogHelper.enabled) {
                                                LogHelper.logMessage(LOG_TAG, 1,
                                                        " selected sms selectedItemsPosition.get(0)= "
                                                                + selectedItemsPosition.get(count) + " isRemoved="
                                                                + smsRemoveFromSpam);
                                            }
                                            adapter.notifyItemRemoved((int)selectedItemsPosition.get(count));
                                        }
                                    }     
                                }
                                // 1: all deleted, 0: none deleted, 2: some deleted
                                if (selectedCount == resultCount) {
                                    // Example: 3 selected and 2 removed gives neither equal counts
                                    // nor zero, so the state is 2.
                                    selectionState = 1;
                                } else if (0 == resultCount) {
                                    selectionState = 0;
                                } else {
                                    selectionState = 2;
                                }
                                CallBlockController.setCurrentMode(selectionState);

                            }
                            break;
                        }

                        case ACTION_ITEM_ID_COPY: {
                            String action = getString(R.string.analytics_cb_menu_copy);
                            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
                            // Copy acts on the lowest selected position only and puts that SMS's
                            // body on the clipboard.
                            SmsContent sms = adapter.spamSmsList.get(selectedItemsPosition.get(0));
                            if (sms != null) {
                                String number = sms.getBody();
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage(LOG_TAG, 3,
                                            " selected sms copyText= " + number);
                                }
                                SystemUtil.copyToClipboard(ApplicationManager.getAppContext(), number);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a text-only action item (icon 0). The same method restores it when selection mode ends.
     */
    private void setupDeleteAllAction() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(ACTION_ITEM_ID_DELETE_ALL,
                getString(R.string.lbl_spam_delete_all_sms), 0, true, new ActionItemListener() {

                    @Override
                    public void onItemSelected(ActionItem actionItem) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1,
                                    "delete spam sms clicked");
                        }
                        if (!CallBlockController.canShowDialog()) {
                            PermissionUtil.clearState();
                        } else {
                            // With an empty or null list, only a toast is shown, and no
                            // default-app request or delete is started.
                            if (adapter.spamSmsList != null && adapter.spamSmsList.size() > 0) {

                                if (LogHelper.enabled) {
                                    LogHelper.logMessage(LOG_TAG, 1,
                                            " clear all spam sms ");
                                }
                                // This mirrors the single delete flow but uses request code 112,
                                // which onActivityResult maps back to delete-all.
                                if (defaultSmsHelper.isDefaultSmsSupported()) {
                                    if (defaultSmsHelper.isDefaultSmsApp()) {
                                        performAction(ACTION_ITEM_ID_DELETE_ALL);
                                    } else {
                                        DefaultSmsAppHelper.previousSmsPackage = defaultSmsHelper
                                                .getCurrentSmsPackage();
                                        defaultSmsHelper.requestDefaultSmsApp(SpamSmsFragment.this,
                                                ACTION_ITEM_ID_DELETE_ALL_DEFAULT_SMS_REQUEST);
                                    }
                                } else {
                                    performAction(ACTION_ITEM_ID_DELETE_ALL);
                                    String action = getString(R.string.analytics_spam_action_delete);
                                    AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", action,
                                            null);
                                }
                            } else {
                                ToastUtils.makeToastById(R.string.msg_cd_no_spam_to_clear,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }));
    }

    private void requestDeleteAll() {
        // Registering the listener is the whole request here; the resulting list and mode arrive
        // later through smsLoadListener.onBatch.
        CallBlockerSdk.setSmsListener(smsLoadListener);
    }

    private void showDeleteFailedToast() {
        Toast.makeText(ApplicationManager.getAppContext(),
                ResourceHelper.getStringResource(R.string.msg_card_result_failed), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_TAG, 3,
                    "DefaultSMSApp return ");
        }
        // Map the default SMS app request back to the action that triggered it
        int afterDefaultAppChangedAction = -1;
        // Any other request code leaves the action at -1, which matches no case in performAction's
        // switch.
        switch (requestCode) {
            case ACTION_ITEM_ID_DELETE_ALL_DEFAULT_SMS_REQUEST:
                afterDefaultAppChangedAction = ACTION_ITEM_ID_DELETE_ALL;
                break;
            case ACTION_ITEM_ID_DELETE_DEFAULT_SMS_REQUEST:
                afterDefaultAppChangedAction = ACTION_ITEM_ID_DELETE;
                break;

        }
        // Even on RESULT_CANCELED the user may have made this app the default, so the role is
        // checked again. Only when it is still missing is the previous app restored and nothing
        // deleted.
        if (resultCode == Activity.RESULT_OK) {
            performAction(afterDefaultAppChangedAction);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (defaultSmsHelper.isDefaultSmsApp()) {
                performAction(afterDefaultAppChangedAction);
            } else {
                defaultSmsHelper.restoreDefaultSmsApp();
            }
        }
    }

    /**
     * The adapter is an inner class so it can read selectionMode and deleteInProgress and call the
     * fragment's selection and action-bar methods.
     */
    class SpamSmsAdapter extends RecyclerView.Adapter implements View.OnClickListener,
            View.OnLongClickListener {

        List<SmsContent>          spamSmsList      = new ArrayList();
        /**
         * Positions map to true only while selected; unselected positions are deleted rather than
         * set to false, so size() equals the selected count.
         */
        private SparseBooleanArray selectedItems    = new SparseBooleanArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BaseImageHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(getActivity())
                    .inflate(
                            R.layout.list_item_icon_double_text,
                            parent,
                            false);

            BaseImageHolder holder = new BaseImageHolder(view);
            holder.caption = (TextView) view.findViewById(R.id.tvTitle);
            holder.label = (TextView) view.findViewById(R.id.tvDescription);
            holder.avatar = (ImageView) view.findViewById(R.id.ivIcon);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            holder.itemView.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseImageHolder) holder, position);
        }

        public void bindHolder(BaseImageHolder holder, int position) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 3,
                        " onBindViewHolder");
            }
            // A stale or out-of-range position leaves the recycled row as it was instead of
            // throwing on get().
            if (position == RecyclerView.NO_POSITION || position >= adapter.spamSmsList.size()) {
                return;
            }
            SmsContent spamSmsNumber = spamSmsList.get(position);
            holder.label.setText(formatDate(spamSmsNumber.getDate()));
            holder.avatar
                    .setImageDrawable(ResourceHelper.getDrawableResource(R.drawable.ic_chat_black_18dp));
            holder.caption.setText(spamSmsNumber.getAddress() + " : "
                    + spamSmsNumber.getBody());
            // The listener and tag are set again on every bind, so the click and long-click
            // handlers can recover the holder from the view.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(holder);
            // The row's selected state follows selectedItems, so toggled rows show as selected
            // after recycling.
            holder.itemView.setSelected(selectedItems.get(position, false));

        }

        @Override
        public int getItemCount() {
            return spamSmsList.size();
        }

        @Override
        public void onClick(View v) {
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
            } else {
                BaseImageHolder holder = (BaseImageHolder) v.getTag();
                // The adapter position is read at click time, because rows removed by a delete
                // shift the positions of the rows after them.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= adapter.spamSmsList.size()) {
                    return;
                }
                SmsContent spamSmsNumber = adapter.spamSmsList.get(position);
                // Outside selection mode a tap changes nothing; only a long press enters selection
                // mode.
                if (selectionMode) {
                    toggleSelection(position);

                }
                // Deselecting the last item leaves selection mode; outside selection mode the
                // count is already zero and exitSelectionMode does nothing.
                if (getSelectedCount() <= 0) {
                    exitSelectionMode();
                }

            }
        }

        public String formatDate(long dateObj) {
            return DateUtils.formatDateTime(ApplicationManager.getAppContext(), dateObj, "dd/MM/yyyy");
        }

        @Override
        public boolean onLongClick(View v) {
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
                return false;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 3, "Is Delete in progress: "+deleteInProgress);
                }
                // Returning true consumes the press, so no selection can start while delete-all is
                // pending.
                if (deleteInProgress) {
                    return true;
                }
                BaseImageHolder holder = (BaseImageHolder) v.getTag();
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= adapter.spamSmsList.size()) {
                    return true;
                }
                SmsContent spamSmsNumber = adapter.spamSmsList.get(position);
                enableSelectionMode();
                toggleSelection(position);
                // A long press on the only selected row deselects it, which brings the count to 0
                // and ends selection mode at once.
                if (getSelectedCount() <= 0) {
                    exitSelectionMode();
                }
                return true;
            }
        }

        public void toggleSelection(int pos) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            } else {
                selectedItems.put(pos, true);
            }
            // Only the toggled row is rebound, and the action bar is rebuilt so its title shows
            // the new count.
            adapter.notifyItemChanged(pos);
            updateActionBar();
        }

        public void clearSelection() {
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        public List<Integer> getSelectedPositions() {
            // Keys are copied in ascending order, which the reverse delete loop and the copy
            // action depend on.
            List<Integer> items = new ArrayList(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }
    }

    /**
     * The task is static and holds the fragment weakly, so a running load does not keep a
     * destroyed fragment alive.
     */
    static class SpamSmsLoadTask extends AsyncTask<String, Integer, List<SmsProvider.SmsContent>> {
        WeakReference<SpamSmsFragment> fragmentRef;

        public SpamSmsLoadTask(SpamSmsFragment frag) {
            fragmentRef = new WeakReference(frag);

        }

        @Override
        protected void onPostExecute(List<SmsContent> result) {
            applyResults(result);
        }

        @Override
        protected List<SmsContent> doInBackground(String... params) {
            return loadSpamSmsList(params);
        }

        protected List<SmsContent> loadSpamSmsList(String...params) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "Spam sms loading ...");
            }
            // The shared static list is returned as the result; applyResults then adds its
            // elements to the adapter's own list.
            return CallBlockController.blockedEntries;
        }

        protected void applyResults(List<SmsContent> spamSmsList) {
            // The fragment may already be collected or its view destroyed, or the result may be
            // null. In any of these cases nothing is applied.
            SpamSmsFragment fragment = fragmentRef.get();
            // The fragment may already be collected or its view destroyed, or the result may be
            // null; in any of these cases nothing is applied.
            if (fragment != null && fragment.adapter != null && spamSmsList!=null) {
                // New rows go after the existing ones. Example: with 2 rows and 5 results, the
                // range inserted starts at 2 and has length 5.
                int start = fragment.adapter.spamSmsList.size();
                fragment.adapter.spamSmsList.addAll(spamSmsList);
                fragment.adapter.notifyItemRangeInserted(start, spamSmsList.size());
            }
        }

    }

}
