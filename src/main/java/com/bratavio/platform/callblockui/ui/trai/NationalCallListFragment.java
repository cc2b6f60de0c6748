/*
 * Shows the user's blocked numbers as a list and lets them unblock a number or open its details.
 * In onCreate a background task reads two sets from the SDK: blocked call records, listed once per
 * contact, and block rules that have no blocked calls. It hands each row to the UI thread, where
 * the row is appended to the adapter's shared entries list. Rows bind with contact names and
 * photos, which are loaded off the UI thread and kept in a memory-bounded cache. The close button
 * opens a remove dialog whose positive answer changes that same list. If loading ends with no
 * rows, the add-number screen opens instead.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.dialogs.RemoveBlockedNumberDialog;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.holders.ImageTextHolder;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.BlockEntries;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The fragment is the click listener for each row's close button, the listener for the action bar
 * add item and the button callback for the remove dialog; the two license callbacks do nothing.
 */
public class NationalCallListFragment extends SettingsListFragment
        implements View.OnClickListener, BaseActionBarActivity.ActionItemListener,
                   BaseDialogFragment.ButtonCallback,LicenseCallback {

    private RecyclerView recyclerView;
    private BlockListAdapter adapter;
    private View emptyView;
    /**
     * Kept so that a new load can cancel a load that is still running.
     */
    private BlockListLoaderTask loaderTask;
    /**
     * Created in onCreateView; getCachedPhoto and cachePhoto read it without a null check, so rows
     * must not bind before the view exists.
     */
    private PhotoCache photoCache;
    private TextView emptyMessageView;
    /**
     * onPositive compares the dialog it is given with this field by identity, so only this dialog
     * triggers a removal.
     */
    private BaseDialogFragment removeDialog;

    /**
     * Written by onClick when the dialog opens and read back by onPositive to find the entry being
     * removed.
     */
    private int selectedPosition;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        ((BaseActionBarActivity)getActivity()).setTitle(ResourceHelper.getStringResource(R.string.lbl_block_numbers));
        // Adds the action item with id 1, which onItemSelected matches to open the add-number
        // screen.
        addActionBarButton();
    }

    private void addActionBarButton() {
        ((BaseActionBarActivity)getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(
                1,null,R.drawable.ic_add_white,false,this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_cb_callblocklist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCallBlockList);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so inserts and
        // removals skip a full relayout.
        recyclerView.setHasFixedSize(true);

        // The adapter is created in onCreate. updateEmptyView dereferences adapter.entries
        // without a null check, so the adapter must exist before this method runs.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(),false));
        // Each new view gets a new, empty cache, so photos are fetched again after the view is
        // recreated.
        photoCache = new PhotoCache();

        emptyView = rootView.findViewById(R.id.viewBlank);

        emptyMessageView = (TextView) rootView.findViewById(R.id.tvEmptyListMsg);
        emptyMessageView.setText(getString(R.string.msg_empty_list));
        // The loader may already have filled entries before this view existed, for example when
        // the view is rebuilt, so the empty view is set from the current list right away.
        updateEmptyView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing emptyView makes updateEmptyView do nothing if the loader reports rows after the
        // view is gone.
        recyclerView = null;
        emptyView = null;
        emptyMessageView = null;
    }

    private void updateEmptyView() {
        // Shows the blank view only for an empty list. For example, 0 entries gives VISIBLE and 3
        // entries gives GONE.
        if ((adapter.entries != null) && (emptyView != null)) {
            if (adapter.entries.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only after loading ends. It replaces this screen with the add-number screen when no
     * blocked entries were found.
     */
    private void redirectIfListEmpty() {
        if (adapter.entries != null && adapter.entries.size() <= 0) {
            Intent mIntent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
            mIntent.putExtra("EXTRA_FRAGMENT_NAME", AddBlockedNumberFragment.class.getName());
            // The intent is started from the application context rather than an activity, so
            // Android needs the new-task flag.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationManager.getAppContext().startActivity(mIntent);
            // The task can finish after the fragment is detached, and then there is no activity to
            // close.
            if(getActivity() != null) {
                this.getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadBlockList, because onProgressUpdate appends straight into
        // adapter.entries.
        adapter = new BlockListAdapter();

        // Loading happens once per fragment instance. Coming back from the details screen only
        // runs onStart, which redraws rows without reloading.
        loadBlockList();

        // Dismisses the notifications with these ids when the screen is created; id 1001 is
        // dismissed again on every onStart.
        NotificationHelper.cancelNotification(ApplicationManager
                .getAppContext(), 1004);
        NotificationHelper.cancelNotification(ApplicationManager
                .getAppContext(), 1001);
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1002);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws all rows so that changes made while another screen was open, such as an entry
        // marked read, show up.
        refreshAdapter();
        NotificationHelper.cancelNotification(ApplicationManager
                .getAppContext(), 1001);
    }

    @Override
    public String getScreenName() {
        return "Block Numbers" + ResourceHelper.getStringResource(R.string.analytics_cb_national_call);
    }

    @Override
    public void onStateChange(ValueHolder iIsDefaultSmsApp){
    }

    @Override
    public void onStateReset(ValueHolder aState) {
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled here; row taps go to the adapter's own onClick.
        if (view.getId() == R.id.btnClose) {
            // When CallBlockController.canShowDialog is false, no dialog opens and PermissionUtil
            // state is cleared instead.
            if(!CallBlockController.canShowDialog()){
                PermissionUtil.clearState();
            }else {
                ImageTextHolder holder = (ImageTextHolder) view.getTag();
                // The position at tap time is stored for onPositive, which reads the entry again
                // at that index.
                selectedPosition = holder.getPosition();
                BlockEntries.BlockedCallRecord blockedNumberEntry = adapter.entries.get(selectedPosition);
                String number = blockedNumberEntry.getNumber();
                // A null uid means the number matches no contact; this decides below whether the
                // add-contact option is offered.
                String uid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);

                removeDialog = new RemoveBlockedNumberDialog();
                removeDialog.setTitle(R.string.lbl_cb_dlg_remove_number_heading);
                // International entries get their own message text; all others share the standard
                // sub-heading.
                if (!blockedNumberEntry.isInternational()) {
                    ((RemoveBlockedNumberDialog) removeDialog)
                            .setMessageResId(R.string.lbl_cb_dlg_remove_number_sub_heading);
                } else {
                    ((RemoveBlockedNumberDialog) removeDialog)
                            .setMessageResId(R.string.msg_dlg_remove_international_entry);
                }
                // This fragment receives the positive press through onPositive; the cancel button
                // has no callback.
                removeDialog.setPositiveButton(R.string.lbl_cb_btn_remove, this);
                removeDialog.setNegativeButton(R.string.lbl_cb_btn_cancel, null);
                // The add-contact option appears only for a number that is not saved as a contact
                // and that NumberUtils accepts as a phone number.
                if(uid == null) { // number is not a saved contact
                    if (NumberUtils.isPhoneNumber(number)) {
                        ((RemoveBlockedNumberDialog) removeDialog).setShowAddContact(true);
                    }
                }
                // The dialog is shown through the shared replaceFragment helper instead of
                // DialogFragment.show.
                replaceFragment(removeDialog, null);
            }
        }
    }

    /**
     * Does nothing for a null or empty value. If ContactLookup returns numbers for the value, it
     * calls isCallAllowed with codes 501 and 504 for each of them and then deletes their SMS
     * history as one group. If not, it makes the same two calls with the value as both arguments
     * and reads its SMS count.
     */
    private void addNumberToBlockLog(String number){
        if (number != null && (!number.equals(""))) {  // number is not null
            String[] phones = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), number);
            // An empty or null result sends the value down the single-number branch, where it is
            // used as the number itself.
            if (phones != null && phones.length > 0) {  // number has multiple numbers
                for (String s : phones) {
                    CallBlockerSdk.isCallAllowed(number, s, 501);
                    CallBlockerSdk.isCallAllowed(number, s, 504);
                }
                CallBlockerSdk.deleteSmsHistory(phones);
            } else {            //number has only one number
                CallBlockerSdk.isCallAllowed(number, number, 501);
                CallBlockerSdk.isCallAllowed(number, number, 504);
                CallBlockerSdk.getSmsCount(number);
            }
        }
    }

    private void refreshAdapter() {
        // onStart can run before the adapter exists only if onCreate has not finished, so the
        // check guards that order.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        boolean bHandled = false;
        if (dialog == removeDialog) {
            if(!CallBlockController.canShowDialog()){
                PermissionUtil.clearState();
                bHandled = true;
            }else {
                BlockEntries.BlockedCallRecord blockedEntry = adapter.entries.get(selectedPosition);
                String number = blockedEntry.getNumber();
                String contactUid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
                if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 1,
                        "contact uid  :" + contactUid + " : " + number);
                // For a contact, every row whose number resolves to the same uid is removed,
                // because one contact can have several numbers. A lone number removes just its own
                // row.
                if (contactUid != null) {
                    addNumberToBlockLog(contactUid);
                    removeNumberFromList(contactUid);
                } else {
                    addNumberToBlockLog(number);
                    adapter.entries.remove(blockedEntry);
                    // Removing a single row uses notifyItemRemoved, so only that row animates out.
                    adapter.notifyItemRemoved(selectedPosition);
                }

                String action = getString(R.string.analytics_cb_unblock_number);
                AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
                // Removal only updates the empty view; it never calls redirectIfListEmpty, so the
                // list screen stays open even when it becomes empty.
                updateEmptyView();
                // The add-contact intent starts only when the checkbox was ticked and the number
                // is non-blank and passes the phone-number check.
                if (((RemoveBlockedNumberDialog) dialog).isAddContactChecked() && (!StringUtils.isBlank(number)) && NumberUtils.isPhoneNumber(number)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                " FrgCBNationalCallList: unknown number restored so start add intent");
                    Intent i = UiUtils.getAddContactIntent(number,true);
                    if (null != i) {
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // intent, so this is caught and logged instead of crashing the screen.
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("CALL_BLOCKER", 1,
                                        " FrgCBNationalCallList: failed to open screen");
                        }
                    }
                }

                bHandled = true;
            }
        }
        return bHandled;
    }

    /**
     * Looks up the contact uid for every entry on the UI thread and drops each entry that matches
     * currentContactId. With no adapter or entries list it returns without changes.
     */
    private void removeNumberFromList(String currentContactId){
        if((adapter == null) || (adapter.entries == null)) {
            return;
        }
        Iterator<BlockEntries.BlockedCallRecord> iter = adapter.entries.iterator();

        if (iter != null) {
            while (iter.hasNext()) {
                BlockEntries.BlockedCallRecord entry = iter.next();
                String number = entry.getNumber();
                String contactUid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
                if (contactUid != null && contactUid.equals(currentContactId)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("BACKUP", 1, "checkAndDelete : delete entry :");
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that entries.remove would cause inside this loop.
                    iter.remove();
                }
            }
            // Several rows may have gone, so the whole list is refreshed instead of notifying
            // single positions.
            adapter.notifyDataSetChanged();
        } else {
            if (LogHelper.enabled) LogHelper.logMessage("BACKUP", 1, "checkAndDelete :null iterator");
        }
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        // Returning false reports that cancel was not handled here.
        return false;
    }

    private void loadBlockList() {
        if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3,
                "FrgCBNationalCallList : loadBlockCallList enters :");
        if(loaderTask != null) {
            // Once a task is cancelled, AsyncTask drops its later publishProgress calls and calls
            // onCancelled instead of onPostExecute, so the old task stops adding rows.
            loaderTask.cancel(true);
        }
        loaderTask = new BlockListLoaderTask (this);
        loaderTask.execute();
    }

    // A contact counts as logged when any of its numbers has blocked calls
    private boolean hasCallLog (String number){
        // The flag starts true and is changed only on the paths that find no blocked calls.
        boolean islogadded = true;
        if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3,
                "FrgNationallist : isLogAdded enters ");
        boolean contactExist = false;
        try {
            contactExist = ContactLookup.hasContact(ApplicationManager.getAppContext(), number);
        } catch (SecurityException e) {
            // Without contacts permission the entry counts as having no log, so the loader's
            // second pass lists it.
            return false;
        }

        if (contactExist) {
            if (!StringUtils.isBlank(number)) {
                String[] phones = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), number);
                // A contact with a blank value, or one whose lookup returns no numbers, counts as
                // not logged.
                if ((phones == null) || (phones.length <= 0)) {
                    islogadded = false;
                } else {
                    for (String s : phones) {
                        long blocked = CallBlockerSdk.getBlockedCallCount(s);
                        // The first number with a nonzero count ends the loop as true. For
                        // example, numbers with counts 0 and 3 give false and then true, and the
                        // loop breaks.
                        if (0L != blocked) {
                            islogadded = true;
                            break;
                        }
                        islogadded = false;
                    }
                }
            } else {
                islogadded = false;
            }
        } else {
            // A value that is not a contact is checked directly, and it counts as logged unless
            // its count is exactly 0.
            long blocked = CallBlockerSdk.getBlockedCallCount(number);
            if (0L == blocked) {
                islogadded = false;
            }
        }
        if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3,
                "FrgNationallist : isLogAdded  :" + islogadded);
        return islogadded;
    }

    /**
     * Tries a name by contact uid, then a name by number, and falls back to the unknown label. For
     * example, a null uid with a number that has no saved name returns the unknown label; callers
     * compare against that label to show the number instead.
     */
    private String resolveDisplayName (String contactUid, String number){
        String name = "";
        if (contactUid != null && (!contactUid.equals(""))) {
            name = ContactLookup.getContactName(ApplicationManager.getAppContext(), contactUid);
        }
        if (name == null || name.equals("")) {
            if (number != null && (!number.equals(""))) {
                name = ContactLookup.getContactName(ApplicationManager.getAppContext(), number);
            }
            if (name == null || name.equals("")) {
                name = ResourceHelper.getStringResource(R.string.lbl_cb_unknown);
            }
        }
        return name;
    }

    private Drawable getCachedPhoto(String contactUid) {
        Drawable drawable = null;
        // A null uid is treated as a miss, so the caller starts a photo load.
        if (contactUid != null) {
            drawable = photoCache.get(contactUid);
        }

        return drawable;
    }

    private void cachePhoto(String contactUid, Drawable drawable, ImageView imageView) {
        // The imageView argument is not used; the cache is keyed only by the uid.
        photoCache.put(contactUid, drawable);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent(getActivity(),ScrCbSettings.class);
        // CLEAR_TOP returns to an existing settings activity and removes the screens above it.
        // Returning true tells the activity the back press was consumed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }

    @Override
    public void onItemSelected(BaseActionBarActivity.ActionItem item) {
        // Id 1 is the add button created by addActionBarButton.
        if (item.getItemId() == 1) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "Call block setting : add button clicked ... : ");
            }
            Intent mIntent = new Intent(getActivity(),BaseActionBarActivity.class);
            mIntent.putExtra("EXTRA_FRAGMENT_NAME",AddBlockedNumberFragment.class.getName());
            startActivity(mIntent);
        }
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int pos, View view, SettingsListAdapter.SettingsItem aItem, SettingsListAdapter.SettingsViewHolder holder){
    }

    /**
     * Static, and holds the fragment only through a weak reference, so a running load does not
     * keep a destroyed fragment in memory. Rows reach the list one at a time through
     * publishProgress, which runs onProgressUpdate on the UI thread while loading continues.
     */
    static class BlockListLoaderTask extends AsyncTask<Void, BlockEntries.BlockedCallRecord, ArrayList<BlockEntries.BlockedCallRecord>>{
        WeakReference<NationalCallListFragment> fragmentRef;
        ArrayList<BlockEntries.BlockedCallRecord> resultList = new ArrayList<BlockEntries.BlockedCallRecord>();
        public BlockListLoaderTask(NationalCallListFragment parent) {
            fragmentRef = new WeakReference<NationalCallListFragment>(parent);
        }

        @Override
        protected ArrayList<BlockEntries.BlockedCallRecord> doInBackground(Void... voids) {
            ArrayList<BlockEntries.BlockedCallRecord> entries;
            if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3,
                    "BlockCallListLoaderTask : doinbackground entrs");
            // First pass: blocked call records, which all carry their own timestamps.
            entries = CallBlockerSdk.getBlockedNumbers();
            if (entries != null) {
                // contact uids already shown, so each contact is listed once
                ArrayList<String> numbers = new ArrayList<>();
                for (int i = 0, count = entries.size(); i < count; ++i) {
                    BlockEntries.BlockedCallRecord blockEntry = entries.get(i);
                    boolean isRead = true;
                    String number = blockEntry.getNumber();
                    String contactUid = null;
                    // An entry with a null number keeps a null uid and is handled as a lone number
                    // below.
                    if (number != null) {
                        try {
                            contactUid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
                        }catch(SecurityException e){
                            if (LogHelper.enabled) LogHelper.logWithThrowable("CALL_BLOCKER",
                                    5,"Error : ",e);
                            // Without contacts permission loading stops, and rows already
                            // published stay in the list.
                            return resultList;
                        }
                        if (contactUid != null) {
                            blockEntry.setContactUid(contactUid);
                        }
                    }
                    if (LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 3,
                            "call list with order timestamp " + number);
                    // A record with no contact is read only when both isNumberBlocked and
                    // isSpamSms return true for its number.
                    if (StringUtils.isBlank(contactUid)) {
                        boolean isCallRead = CallBlockerSdk.isNumberBlocked(number);
                        boolean isSmsRead = CallBlockerSdk.isSpamSms(number);

                        if(isCallRead && isSmsRead) isRead = true;
                        else isRead = false;

                        if(LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER",
                                1,"***********phone name1  :  : " + number + " : iscallread :" + isCallRead + " ismsread :" + isSmsRead + " : " + isRead);
                        blockEntry.setRead(isRead);
                        publishProgress(blockEntry);
                    } else if (!numbers.contains(contactUid)){
                        String[] phones = null;
                        try {
                            phones = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), contactUid);
                        }catch(SecurityException e){
                        }
                        if (phones != null) {
                            for (String phoneNumber : phones) {
                                boolean isCallRead = CallBlockerSdk.isNumberBlocked(phoneNumber);
                                boolean isSmsRead = CallBlockerSdk.isSpamSms(phoneNumber);
                                // Read is the AND over all of the contact's numbers and stops at
                                // the first false. For example, a first number giving true, true
                                // and a second giving true, false leaves isRead false after the
                                // second.
                                isRead = isRead && isCallRead && isSmsRead;
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("CALL_BLOCKER", 1, "***********phone name2  :  : " + phoneNumber
                                            + " : iscallread :" + isCallRead + " ismsread :" + isSmsRead + " : " + isRead);
                                }
                                if (!isRead) {
                                    break;
                                }
                            }
                        }
                        blockEntry.setRead(isRead);
                        publishProgress(blockEntry);
                        numbers.add(contactUid);
                    }
                }
            }
            // Second pass: block rules, whose getNumber holds either a contact uid or a plain
            // number.
            ArrayList<BlockEntries.BlacklistEntry> records = CallBlockerSdk.getCallRecords();
            if (records != null) {
                for (int i = 0, count = records.size(); i < count; ++i) {
                    BlockEntries.BlacklistEntry blockEntry = records.get(i);
                    String contactUid = blockEntry.getNumber();

                    if (LogHelper.enabled)
                        LogHelper.logMessage("CALL_BLOCKER", 3, "call list without timestamp contactUid=" + contactUid + ":" + count);

                    // Only rules for which hasCallLog is false become rows here. If the fragment
                    // has been collected, every rule is skipped.
                    if (fragmentRef.get() != null
                            && (!fragmentRef.get().hasCallLog(contactUid))) {
                        BlockEntries.BlockedCallRecord item = new BlockEntries.BlockedCallRecord();
                        boolean hasContact;
                        String[] phones = null;
                        try {
                            hasContact = ContactLookup.hasContact(ApplicationManager.getAppContext(), contactUid);
                            if (hasContact) {
                                phones = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), contactUid);
                            }
                        }catch(SecurityException e){
                            return resultList;
                        }
                        // A contact with no numbers still gets a row, but no number is set on it.
                        if (hasContact) {
                            if (phones != null && phones.length > 0) {
                                if (LogHelper.enabled)
                                    LogHelper.logMessage("CALL_BLOCKER", 3, "call list without timestamp contactUid : set number ");
                                // A contact's row shows its first number.
                                item.setNumber(phones[0]);
                            }
                        } else {
                            if (blockEntry instanceof BlockEntries.ContactRule) {
                                // rule for a contact that no longer exists
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("CALL_BLOCKER", 1, "cleanupBlackList entry :........." + contactUid);
                                }
                                // The rule is deleted from the SDK by its stored uid and given no
                                // row.
                                CallBlockerSdk.removeCalls(new String[]{blockEntry.getNumber()});
                                continue;
                            } else {
                                item.setNumber(contactUid);
                            }
                        }
                        // A zero timestamp marks rows from this pass; the adapter always gives
                        // them the read caption style.
                        item.setTimestamp(0L);
                        publishProgress(item);
                    }
                }
            }
            return resultList;
        }

        @Override
        protected void onProgressUpdate(BlockEntries.BlockedCallRecord... values) {
            super.onProgressUpdate(values);
            if(fragmentRef != null && fragmentRef.get() != null && values != null) {
                // Each publishProgress call carries exactly one record, so only values[0] is used.
                // It is appended and announced at the last index.
                fragmentRef.get().adapter.entries.add(values[0]);
                fragmentRef.get().adapter.
                        notifyItemInserted(fragmentRef.get().adapter.entries.size() - 1);
                fragmentRef.get().updateEmptyView();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BlockEntries.BlockedCallRecord> result) {
            // Not called for a cancelled task, so a replaced load never triggers the redirect.
            if(fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyView();
                fragmentRef.get().redirectIfListEmpty();
            }
        }
    }


    /**
     * Inner class, so binding can use the fragment's name lookup and photo cache. Clicks on the
     * close button go to the fragment's onClick. Clicks on the row go to this class's
     * onClick.
     */
    class BlockListAdapter extends RecyclerView.Adapter<ImageTextHolder>
        implements View.OnClickListener, BaseDialogFragment.ButtonCallback {
        /**
         * Holds only the most recently inflated row; each holder keeps its own views.
         */
        View rootView;
        int pendingOffset = 0;
        /**
         * Filled by the loader on the UI thread, and also changed by the fragment's onPositive and
         * removeNumberFromList.
         */
        public ArrayList<BlockEntries.BlockedCallRecord> entries = new ArrayList<>();

        @Override
        public ImageTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent,viewType);
        }

        public ImageTextHolder inflateViewHolder(ViewGroup parent, int viewType) {
            rootView = LayoutInflater.from(NationalCallListFragment.this.getActivity()).inflate(R.layout.list_item_icon_triple_text_close_btn, parent, false);
            ImageTextHolder holder = new ImageTextHolder(rootView);
            holder.caption = (TextView)rootView.findViewById(R.id.tvTitle);
            holder.avatar = (ImageView)rootView.findViewById(R.id.ivIcon);
            holder.label = (TextView)rootView.findViewById(R.id.tvDescription);
            holder.title = (TextView)rootView.findViewById(R.id.tvDescription2);
            // The close button is stored as the holder's thumbnail, and the fragment's onClick
            // matches it by id.
            holder.thumbnail = (ImageView)rootView.findViewById(R.id.btnClose);
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageTextHolder holder, int position) {
            // Looks up the contact uid on the UI thread each time a row binds.
            BlockEntries.BlockedCallRecord blockedNumberEntry = entries.get(position);
            String number = blockedNumberEntry.getNumber();
            String contactUid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
            boolean isInternational = blockedNumberEntry.isInternational();
            boolean isRead = blockedNumberEntry.isRead();

            String displayName = resolveDisplayName(contactUid, number);
            // When the record has no number, the uid is shown and used for the carrier lookup
            // instead.
            String phoneNum = number;
            if((number == null) || (number.equals(""))){
                phoneNum = contactUid;
            }
            // International rows show the carrier name as the caption, the number below it, a
            // fixed icon and no photo load.
            if (isInternational) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("CALL_BLOCKER", 1, "International entry ..");
                String simInfo = CallBlockerSdk.getCarrierName(phoneNum);
                holder.caption.setText(simInfo);
                holder.title.setVisibility(View.GONE);
                holder.label.setText(phoneNum);
                holder.thumbnail.setOnClickListener(NationalCallListFragment.this);
                // The holder is set as the tag so the fragment's onClick can read the row
                // position.
                holder.thumbnail.setTag(holder);
                holder.itemView.setOnClickListener(this);
                holder.itemView.setTag(holder);
                // Clearing the tag means a photo task left from an earlier binding of this view
                // fails the tag check in applyPhoto and does not replace the icon.
                holder.avatar.setTag(null);
                holder.avatar.setImageResource(R.drawable.ic_contact_black);
                // Read rows use the Title1 caption style and unread rows use Title2.
                if (isRead) {
                    holder.caption.setTextAppearance(holder.caption.getContext(), R.style.QhWidget_TextAppearance_Title1);
                } else {
                    holder.caption.setTextAppearance(holder.caption.getContext(), R.style.QhWidget_TextAppearance_Title2);
                }
            } else {
                holder.caption.setText(displayName);
                // A nonzero timestamp means the row came from the loader's first pass, and its
                // read flag sets the style.
                if (blockedNumberEntry.getTimestamp() != 0L) {
                    holder.title.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);

                    // The raw number replaces the name when it is not a valid phone number or when
                    // no name was found.
                    if(!NumberUtils.isPhoneNumber(phoneNum)
                            || (ResourceHelper.getStringResource(R.string.lbl_cb_unknown).equals(displayName))) {
                        holder.caption.setText(phoneNum);
                        holder.label.setVisibility(View.GONE);
                    }

                    if (isRead) {
                        holder.caption.setTextAppearance(holder.caption.getContext(), R.style.QhWidget_TextAppearance_Title1);
                    } else {
                        holder.caption.setTextAppearance(holder.caption.getContext(), R.style.QhWidget_TextAppearance_Title2);
                    }
                } else {
                    holder.title.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);
                    if(ResourceHelper.getStringResource(R.string.lbl_cb_unknown).equals(displayName)){
                        holder.caption.setText(phoneNum);
                    }
                    holder.caption.setTextAppearance(holder.caption.getContext(), R.style.QhWidget_TextAppearance_Title1);
                }
                holder.thumbnail.setOnClickListener(NationalCallListFragment.this);
                holder.thumbnail.setTag(holder);

                // A recycled view may still have a photo load running for its previous row, so
                // that load is cancelled.
                if(holder.avatar.getTag() != null) {
                    ((ContactPhotoLoaderTask)holder.avatar.getTag()).cancel(true);
                }

                // On a cache hit the photo is set at once and the tag cleared, so no late load can
                // overwrite it.
                Drawable image = getCachedPhoto(contactUid);
                if (image != null) {
                    holder.avatar.setImageDrawable(image);
                    holder.avatar.setTag(null);
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_contact_black);
                    // On a miss a placeholder is shown, and the new task is stored as the tag so
                    // its result is applied only while it is still this view's task.
                    ContactPhotoLoaderTask task = new ContactPhotoLoaderTask(NationalCallListFragment.this, holder.avatar);
                    task.execute(contactUid);
                    holder.avatar.setTag(task);
                }
                holder.itemView.setOnClickListener(this);
                holder.itemView.setTag(holder);
            }
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onClick(View view) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("BACKUP", 3, "FrgCBNatioanalCallList  : onclick");
            }
            if(!CallBlockController.canShowDialog()){
                PermissionUtil.clearState();
            }else {
                int position = ((ImageTextHolder) view.getTag()).getPosition();

                BlockEntries.BlockedCallRecord blockedNumberEntry = entries.get(position);
                String number = blockedNumberEntry.getNumber();
                String contactUid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
                String displayName = resolveDisplayName(contactUid, number);
                int type;

                // Type 1 is sent for national entries and for international entries whose SDK info
                // reports the call as blocked; any other international entry gets type 2.
                if(blockedNumberEntry.isInternational()){
                    BlockEntries.BlacklistEntry blockEntry = CallBlockerSdk.getNumberInfo(number);
                    if(blockEntry != null && blockEntry.isCallBlocked()){
                        type = 1;
                    }else {
                        type = 2;
                    }
                }else {
                    type = 1;
                }

                // Without a number the details screen is not opened, so the row stays unread.
                if (number == null || number.length() <= 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("CALL_BLOCKER", 1,"FrgCbnationalcalllist : Dont start activity as contact number is not there.");
                } else{
                    Intent mIntent = new Intent(NationalCallListFragment.this.getActivity(),BaseActionBarActivity.class);
                    mIntent.putExtra("EXTRA_FRAGMENT_NAME",CallDetailsFragment.class.getName());
                    mIntent.putExtra("NUMBER",number);
                    mIntent.putExtra("NAME",displayName);
                    mIntent.putExtra("UID",contactUid);
                    mIntent.putExtra("TYPE",type);
                    // Marked read before the details screen opens. The onStart refresh then
                    // redraws the caption style.
                    blockedNumberEntry.setRead(true);
                    NationalCallListFragment.this.startActivity(mIntent);
                }
            }
        }

        /**
         * These dialog callbacks only report the press as handled.
         */
        @Override
        public boolean onPositive(DialogFragment dialog) {
            return true;
        }

        @Override
        public boolean onNegative(DialogFragment dialog) {
            return true;
        }
    }

    /**
     * Static with weak references to the fragment and the view, so a pending load keeps neither
     * alive.
     */
    private static class ContactPhotoLoaderTask extends AsyncTask<String, Void, Drawable> {
        WeakReference<NationalCallListFragment> fragmentRef;
        WeakReference<ImageView> imageRef;
        String number;

        public ContactPhotoLoaderTask(NationalCallListFragment parent, ImageView imageView) {
            fragmentRef = new WeakReference<NationalCallListFragment>(parent);
            imageRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            BitmapDrawable drawable = null;
            // Stores the key given to execute, a contact uid, so applyPhoto can use it to cache
            // the photo.
            number = params[0];
            // When the fragment or the view has been collected, nothing is loaded and null is
            // returned.
            if (fragmentRef.get() != null && imageRef.get() != null) {
                Bitmap bitmap = ContactLookup.getContactPhoto(ApplicationManager.getAppContext(), number);
                if (bitmap != null) {
                    // A cancel that arrives after the bitmap was read discards it and returns
                    // null.
                    if (isCancelled()) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("GENERAL", 1,
                                    "Loading photo failed : task cancelled");
                    } else {
                        drawable = new BitmapDrawable(ApplicationManager.getAppContext().getResources(), bitmap);
                    }
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("GENERAL", 1, "Loading photo failed : no photo found");

                }
            }else {
                if (LogHelper.enabled) LogHelper.logMessage("GENERAL", 1, "Loading photo failed parent null");
            }
            return drawable;

        }

        @Override
        protected void onPostExecute(Drawable result) {
            // AsyncTask skips onPostExecute for cancelled tasks, so a load cancelled during
            // binding neither caches nor shows its photo.
            applyPhoto(result);
        }

        protected void applyPhoto(Drawable view) {
            if(fragmentRef.get() != null && imageRef.get() != null) {
                if (view != null) {
                    // The photo is cached even if the view now shows another row, so a later bind
                    // of that contact hits the cache.
                    fragmentRef.get().cachePhoto(number, view, imageRef.get());
                    // only apply if the view has not been rebound to another task
                    if (this == imageRef.get().getTag()) {
                        imageRef.get().setImageDrawable(view);

                    }
                }
            }
        }
    }

    /**
     * Sizes are counted in kilobytes, so the limit and each entry's size share one unit.
     */
    private static class PhotoCache extends LruCache<String, Drawable> {

        @Override
        protected int sizeOf(String key, Drawable value) {
            return photoSize(key, value);
        }

        public PhotoCache() {
            // One eighth of the heap limit, in KB. For example, a 256 MB limit gives 268435456 / 8
            // / 1024 = 32768 KB.
            super((int)(Runtime.getRuntime().maxMemory()/8/1024));
        }

        protected int photoSize(String key, Drawable drawable) {
            int size = 0;
            // Integer division rounds down. For example, 160000 bytes counts as 156 KB, and a
            // photo under 1024 bytes counts as 0.
            size = UiUtils.getBitmapByteCount(drawable)/1024;
            return size;
        }
    }

}
