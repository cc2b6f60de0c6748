/*
 * Shows a list of recent callers and SMS senders so the user can pick one and file a complaint
 * about it. onCreate starts a background AsyncTask that reads three days of non-outgoing calls and
 * then inbox SMS. It hands each entry to the main thread, where entries whose number is already
 * listed are dropped and the rest are appended to the RecyclerView adapter. Each row loads its
 * contact photo through its own AsyncTask and a shared LRU cache keyed by contact uid. Tapping a
 * row builds a complaint message from the entry and opens a single-SIM or dual-SIM dialog. onPause
 * cancels the load and onResume restarts it from an empty list.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony.Sms;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.CallLogListItem;
import com.bratavio.platform.callblockui.ui.SmsInboxUris;
import com.bratavio.platform.callblockui.ui.dialogs.DualSimDialogFragment;
import com.bratavio.platform.callblockui.ui.dialogs.TraiRegisterDialog;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.BaseImageHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The adapter and cache are built and the load is started in onCreate, before onCreateView
 * attaches the adapter, so entries may already be waiting when the list is first drawn.
 */
public class TraiComplaintFragment extends BaseFragment {

    /**
     * Holds the list of entries; rows are added only through addItem, and the list is cleared by
     * the loader and by onResume.
     */
    private ReportAdapter adapter;
    /**
     * Shared by every row's photo task, so a row whose photo is already cached is shown without a
     * new lookup.
     */
    private PhotoCache photoCache;
    /**
     * Null once the view is destroyed; updateEmptyView checks for that before touching it.
     */
    private View emptyView;

    /**
     * Kept so onPause can cancel it and onResume can tell whether it was cancelled.
     */
    private LoadContactsTask loadTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Assumes the host activity is a BaseActionBarActivity; showReportDialog relies on the
        // same cast.
        BaseActionBarActivity activity = (BaseActionBarActivity)getActivity();
        activity.setTitle(getString(CallBlockR.StringRes.title_complaint_to_trai));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        adapter = new ReportAdapter();
        photoCache = new PhotoCache();

        loadContacts();
    }

    // Loads all the recent contacts in a background thread.
    private void loadContacts() {

        // Cancelling with interruption allowed means an earlier loader stops before a new one
        // starts filling the same list.
        if(loadTask != null){
            loadTask.cancel(true);
        }

        loadTask = new LoadContactsTask(this);
        // The thread pool executor lets this load run alongside the photo tasks, which use plain
        // execute and so the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(CallBlockR.LayoutRes.frg_cb_trai, container, false);

        TextView view = (TextView) rootView.findViewById(CallBlockR.IdRes.tvComplainAgainst);
        view.setText(CallBlockR.StringRes.lbl_trai_report_number_desc);

        // Only the message of the empty-list layout is used here; its icon is hidden.
        emptyView = rootView.findViewById(CallBlockR.IdRes.viewBlank);
        View iconView = emptyView.findViewById(CallBlockR.IdRes.ivEmptyList);
        iconView.setVisibility(View.GONE);

        TextView labelView = (TextView)emptyView.findViewById(CallBlockR.IdRes.tvEmptyListMsg);
        labelView.setText(CallBlockR.StringRes.msg_trai_empty_list_no_logs);

        RecyclerView lstContacts = (RecyclerView) rootView.findViewById(CallBlockR.IdRes.lstReport);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lstContacts.setLayoutManager(linearLayoutManager);
        lstContacts.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        lstContacts.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Dropping the reference lets a late updateEmptyView run skip the update instead of
        // touching a view that is gone.
        emptyView = null;
    }

    @Override
    public String getScreenName() {

        // The screen name is the fixed prefix joined directly to the text of the string resource,
        // with no separator.
        return "TRAI" + getString(CallBlockR.StringRes.analytics_trai_number);
    }

    /**
     * Adds the given contact to the list.
     */
    private void addItem(CallLogListItem newNumber) {

        // Appends at the end and announces only that one position, so existing rows are not
        // rebound; with five entries after the add, position 4 is announced.
        adapter.items.add(newNumber);
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    /**
     * One adapter instance is the click listener for every row; each row's holder is stored in its
     * tag so onClick can recover the current position.
     */
    private class ReportAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private ArrayList<CallLogListItem> items = new ArrayList<CallLogListItem>();

        /**
         * Holds only the most recently inflated row; bindItem and onClick use the holder and view
         * passed to them instead.
         */
        View rowView ;

        /**
         * Called from onCreateViewHolder; the holder comes back with caption, label and avatar
         * already found, so binding needs no view lookups.
         */
        public BaseImageHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflate a new view hierarchy from the specified xml resource.
            rowView = LayoutInflater.from(getActivity()).inflate(
                    CallBlockR.LayoutRes.list_item_icon_double_text, parent, false);
            BaseImageHolder holder = new BaseImageHolder(rowView);

            holder.caption = (TextView)rowView.findViewById(CallBlockR.IdRes.tvTitle);
            holder.label = (TextView)rowView.findViewById(CallBlockR.IdRes.tvDescription);
            holder.avatar = (ImageView)rowView.findViewById(CallBlockR.IdRes.ivIcon);

            return holder;
        }

        public void bindItem(BaseImageHolder holder, int position) {
            // Get the item for this position
            final CallLogListItem item = items.get(position);

            //Get item name
            String name = item.getContactName();

            // Get date and time of the call or SMS
            long date = item.getContactTimeStamp();
            // The list shows a four-digit year, while the complaint message built on click uses a
            // two-digit year.
            String timeStamp = DateUtils.formatDateTime(ApplicationManager.getAppContext(),
                    date, "dd/MM/yyyy");

            holder.caption.setText(name);
            holder.label.setText(timeStamp);

            // set photo, which will typically be loaded asynchronously
            PhotoLoadTask imageTask = (PhotoLoadTask) holder.avatar.getTag();
            // A recycled row may still have a photo task running for its previous entry;
            // cancelling stops that work, and replacing the tag below makes setPhoto ignore any
            // late result from it.
            if (imageTask != null) {
                imageTask.cancel(true);
            }

            // The cache key is the contact uid, which the loader sets to an empty string for
            // numbers with no contact, so all such entries share one key.
            Drawable photo = getCachedPhoto(item.getUid());

            if (photo != null) {
                holder.avatar.setImageDrawable(photo);
                // With no task in the tag, a late result from an earlier task no longer matches
                // the view's tag and is not shown.
                holder.avatar.setTag(null);
            } else {
                // A placeholder is set at once so a recycled row does not keep showing the
                // previous entry's photo while the lookup runs.
                holder.avatar.setImageResource(CallBlockR.DrawableRes.ic_contact_black);
                imageTask = new PhotoLoadTask(TraiComplaintFragment.this, holder.avatar);
                imageTask.execute(item.getUid());
                // The tag marks which task owns this image view; setPhoto applies a result only
                // when its own task is still the tag.
                holder.avatar.setTag(imageTask);
            }

            // Attach click listener to report the number
            holder.itemView.setTag(holder);
            // Setting the holder as the tag on every bind lets onClick find the current adapter
            // position even for recycled rows.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public CallLogListItem getItem(int position){
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseImageHolder)holder,position);
        }

        @Override
        public void onClick(View view) {

            // When the controller reports that no dialog may be shown, the permission state is
            // reset and nothing else happens.
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
            } else {
                BaseImageHolder baseViewHolder = (BaseImageHolder) view.getTag();
                // The position is read at click time rather than captured at bind time, so it
                // reflects rows inserted since the row was bound.
                int position = baseViewHolder.getAdapterPosition();

                CallLogListItem contact = adapter.getItem(position);
                String number = contact.getContactNumber();
                boolean isBlocked = contact.isBlocked();
                String date = DateUtils.formatDate(contact.getContactTimeStamp(), "dd/MM/yy");

                // The number variable is reused to hold the full complaint message, which the
                // dialog receives as its preview text.
                number = buildComplaintMessage(number, date, isBlocked);

                showReportDialog(number);
            }
        }
    }

    //LruCache available in support compatibility library
    private static class PhotoCache extends LruCache<String, Drawable> {

        public PhotoCache() {
            // The limit is one eighth of the VM's maximum heap, in kilobytes: a 268,435,456-byte
            // heap gives 33,554,432 bytes, a budget of 32,768 units.
            super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            // Sizes are in kilobytes to match the limit, rounded down by integer division: a byte
            // count of 160,000 costs 156 units.
            return UiUtils.getBitmapByteCount(value) / 1024;
        }
    }

    /**
     * Static, and holds the fragment and image view only weakly, so a pending lookup does not keep
     * either alive after the screen goes away.
     */
    private static class PhotoLoadTask extends AsyncTask<String, Void, Drawable> {

        WeakReference<TraiComplaintFragment> fragmentRef;
        WeakReference<ImageView> imageRef;
        /**
         * Set from the first parameter in the background step and read again in onPostExecute as
         * the cache key; bindItem passes the contact uid here.
         */
        String number;

        public PhotoLoadTask(TraiComplaintFragment parent, ImageView imageView) {
            this.fragmentRef = new WeakReference<TraiComplaintFragment>(parent);
            this.imageRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadPhoto(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            setPhoto(result);
        }

        /**
         * Returns null in three cases, each logged: the fragment or view is already gone, no photo
         * exists for the uid, or the task was cancelled after the lookup.
         */
        protected Drawable loadPhoto(String... params) {

            Drawable drawable = null;
            number = params[0];

            if (fragmentRef.get() != null && imageRef.get() != null) {
                // Uses the application context rather than the fragment's, so the lookup does not
                // need the fragment to be attached.
                Bitmap photo = ContactLookup.getContactPhoto(ApplicationManager.getAppContext(), number);

                if (photo != null) {
                    // A cancelled task still finishes the lookup but skips wrapping the bitmap,
                    // and AsyncTask then calls onCancelled instead of onPostExecute.
                    if (!isCancelled()) {
                        drawable = new BitmapDrawable(ApplicationManager.getAppContext().getResources(), photo);
                    } else {
                        if(LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "TRAI: Report  Number: Loading photo failed :task cancelled");
                        }
                    }
                } else {
                    if(LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "TRAI : Report Number: Loading photo failed : no photo found");
                    }
                }
            } else {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "TRAI: Report  Number: Loading photo failed parent null");
                }
            }
            return drawable;
        }

        protected void setPhoto(Drawable result) {
            // A null result changes nothing, so the placeholder set in bindItem stays.
            if (fragmentRef.get() != null && imageRef.get() != null && result != null) {
                // The photo is cached even when the row has moved on to another entry, so this
                // entry's photo is ready the next time it is bound.
                fragmentRef.get().cachePhoto(number, result, imageRef.get());
                // Only the task still stored as the view's tag may set the image; a task left over
                // from a recycled row is ignored here.
                if (this == imageRef.get().getTag()) {
                    imageRef.get().setImageDrawable(result);
                }
            }

        }
    }

    private void cachePhoto(String uid, Drawable photo, ImageView imageView) {
        // A later put for the same uid replaces the earlier photo, and eviction follows the
        // kilobyte sizes defined in PhotoCache.
        photoCache.put(uid, photo);
    }

    private Drawable getCachedPhoto(String uid) {
        // A miss returns null, which makes bindItem show the placeholder and start a photo task.
        return photoCache.get(uid);
    }

    // Returns true if the contact about to be added already exists in adapter.items
    private boolean isItemAdded(String newNumber){
        String contactNumber;
        if (!StringUtils.isBlank(newNumber)) {
            // Matching uses the shortened form when shortening yields a non-blank value, and the
            // raw number otherwise.
            String shrtenAddr = NumberUtils.shortenAddress(newNumber);
            if(StringUtils.isBlank(shrtenAddr)){
                shrtenAddr = newNumber;
            }
            if(LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "TRAI: isItemAdded: newNumber=" + newNumber +" shrtenAddr="+shrtenAddr);
            }
            // Runs on the main thread from addRecentItem and walks the whole list, so each new
            // entry costs time in proportion to the rows already shown.
            for (CallLogListItem item : adapter.items) {
                contactNumber = item.getContactNumber();
                if (!StringUtils.isBlank(contactNumber)) {
                    // Matching is by substring, not equality: a stored "+10123" counts as a match
                    // for a new number whose shortened form is "0123".
                    if (contactNumber.contains(shrtenAddr)) {
                        if(LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "TRAI: isItemAdded: equal: returning true");
                        }
                        return true;
                    }
                } else {
                    if(LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "TRAI: isItemAdded: contactNumber is null or empty :skipping");
                    }
                    continue;
                }
            }
            if(LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "TRAI: isItemAdded: No match :returning false");
            }
            return false;
        }
        if(LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1,
                    "TRAI: isItemAdded: newNumber is null or empty :returning false");
        }
        // A blank number never counts as already added, so entries with no number are always
        // appended.
        return false;
    }

    /**
     * Entries are published one at a time, so rows appear while the queries are still running; the
     * fragment is reached through the weak reference for the item list and for addItem.
     */
    private class LoadContactsTask extends AsyncTask<Void, CallLogListItem, Void> {

        WeakReference <TraiComplaintFragment> fragmentRef;

        public LoadContactsTask (TraiComplaintFragment parent) {
            this.fragmentRef = new WeakReference<TraiComplaintFragment>(parent);

        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadRecentCalls(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(CallLogListItem... values) {
            addRecentItem(values);
        }

        // Loads the numbers of recent non-outgoing calls and of recent SMS and publishes them.
        protected  Void loadRecentCalls(Void... params) {
            Cursor cursor = null;
            String name;
            String contactNumber;
            String date;
            String uid;
            // Clearing at the start means a reload begins from an empty list.
            fragmentRef.get().adapter.items.clear();
            Context context = ApplicationManager.getAppContext();
            // The cutoff below is now minus 259,200,000 ms, which is 3 × 24 × 3,600 × 1,000.
            try {
                // Three days back
                long startMillis = System.currentTimeMillis() - 259200000L;
                // Outgoing calls are excluded; the same one-value argument array is reused for the
                // SMS query below.
                String where = CallLog.Calls.DATE + ">=? AND " + CallLog.Calls.TYPE
                        + "!=" + CallLog.Calls.OUTGOING_TYPE;
                String[] selArgs = new String[] {Long.toString(startMillis)};

                String[] projection = {
                        CallLog.Calls.DATE,
                        CallLog.Calls.NUMBER
                };

                String[] smsProjection = {
                        Sms.DATE,
                        Sms.ADDRESS
                };

                // Calls are read newest first and before any SMS, so the newest call from a number
                // is the entry kept, and SMS from a number already listed are dropped.
                cursor = CallLogUtil.query(ApplicationManager.getAppContext(),
                        projection,
                        where,
                        selArgs,
                        CallLog.Calls.DEFAULT_SORT_ORDER);

                if (cursor != null) {

                    int clNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);

                    int callDate = cursor.getColumnIndex(CallLog.Calls.DATE);

                    while (cursor.moveToNext()) {

                        boolean isCall = true;
                        contactNumber = cursor.getString(clNumber);

                        // Get call date
                        date = cursor.getString(callDate);
                        // A number with no contact gets an empty uid and falls back to showing the
                        // number as its name.
                        uid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), contactNumber);
                        if (uid == null) {
                            name = "";
                            uid = "";
                        } else {
                            name = ContactLookup.getContactName(ApplicationManager.getAppContext(), uid);
                        }

                        if (name == null || name.equals("")) {
                            name = contactNumber;
                        }

                        // Create contact and add to adapter.tems
                        CallLogListItem newCall = new CallLogListItem(name, contactNumber, Long.valueOf(date), uid, isCall);
                        // Each entry reaches onProgressUpdate on the main thread; once the task is
                        // cancelled, AsyncTask stops delivering these updates.
                        publishProgress(newCall);
                    }

                    // Closed here because the SMS query below reassigns the cursor; the finally
                    // block only sees the cursor held last.
                    cursor.close();
                }

                // Queries the inbox URI for the same three-day window, newest first, leaving out
                // addresses that contain the fixed text in the LIKE pattern.
                cursor = context.getContentResolver().query(
                        SmsInboxUris.inboxUri, smsProjection,Sms.DATE + ">=? AND "+ Sms.ADDRESS +" NOT LIKE '%QHRGST%'",
                        selArgs,
                        Sms.DATE + " DESC");

                if(cursor != null){

                    int clNumber = cursor.getColumnIndex(Sms.ADDRESS);
                    int callDate = cursor.getColumnIndex(Sms.DATE);

                    if(LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "SMS curosr not null");
                    }

                    while (cursor.moveToNext()) {
                        if(LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "In moveToNext()");
                        }
                        boolean isCall = false;
                        contactNumber = cursor.getString(clNumber);
                        // Get SMS date
                        date = cursor.getString(callDate);
                        uid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), contactNumber);
                        if (uid == null) {
                            name = "";
                            uid = "";
                        } else {
                            name = ContactLookup.getContactName(ApplicationManager.getAppContext(), uid);
                        }

                        if (name == null || name.equals("")) {
                            name = contactNumber;
                        }
                        if(LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "Item is name : "+ name +"number is : "+contactNumber);
                        }
                        // Create contact and add to adapter.tems
                        CallLogListItem newSms = new CallLogListItem(name, contactNumber, Long.valueOf(date), uid, isCall);
                        publishProgress(newSms);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure, including a date that Long.valueOf cannot parse, ends the whole
                // load here; entries already published stay in the list and onPostExecute still
                // runs.
                if(LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "TRAI: Report number: Loading contacts Exception: " + e);
                }
            } finally {
                // Closes whichever cursor was open when an exception was thrown; the normal paths
                // have already closed theirs.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return null;
        }

        protected void addRecentItem(CallLogListItem... values) {

            // The base onProgressUpdate does nothing; only the first value is read because each
            // publishProgress call passes a single entry.
            super.onProgressUpdate(values);
            if (fragmentRef.get() != null && values[0]!= null) {
                // The duplicate check runs here on the main thread, in publish order, against the
                // entries already in the list.
                if (!isItemAdded(values[0].getContactNumber())) {
                    fragmentRef.get().addItem(values[0]);
                }
            }
        }

        protected void onLoadFinished(Void aVoid){

            if (fragmentRef.get() != null) {
                // Reached only when the task was not cancelled, since a cancelled AsyncTask skips
                // onPostExecute.
                TraiComplaintFragment.this.updateEmptyView();
            }
        }
    }

    /**
     * Shows different dialog for SimCard Selection according to configurations
     * @param previewMessage must contain a formatted complaint message related to trai
     * */
    private void showReportDialog(String previewMessage) {

        BaseDialogFragment reportDialog;

        // Verify the number and confirm.
        String msgPreview = getString(CallBlockR.StringRes.msg_trai_complain_number_confirmation);
        boolean isDualSimPresent = false;
        // A SecurityException from the dual-SIM check is treated the same as a single SIM.
        try {
            isDualSimPresent = TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                    .isDualSimConfigured();
        } catch (SecurityException e) {
            isDualSimPresent = false;
        }

        // The dual-SIM dialog is used only when a second SIM is configured; every other case gets
        // the register dialog.
        if(isDualSimPresent) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "TRAI: Report  Number: Report Dialog: IsDualSimPresent()");
            }
            reportDialog = new DualSimDialogFragment(previewMessage, msgPreview);
        } else {
            if(LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "TRAI: Report  Number: Report Dialog: not dual sim present");
            }
            reportDialog = new TraiRegisterDialog(previewMessage, msgPreview);
        }

        String analyticsAction = getString(CallBlockR.StringRes.analytics_trai_report_number);

        // The event is sent before the dialog is shown, so each tap is counted whether or not the
        // complaint is then sent.
        com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent
                ("TRAI",
                        "Functionality", analyticsAction, null);

        // Both dialog kinds get the same title, and the confirmation text is passed to the
        // constructor and set again as the description.
        reportDialog.setTitle(CallBlockR.StringRes.title_complaint_to_trai);
        reportDialog.setDescription(msgPreview);
        ((BaseActionBarActivity)getActivity()).showFragment(reportDialog, null);
    }


    /**
     * Creates a detailed message for the recipient to complain against
     *
     * @param number   the number to be complained against
     * @param time the date when the call/sms was received
     * @param isBlocked true if the entry is a call, false if it is an SMS
     */
    private String buildComplaintMessage(String number, String time, boolean isBlocked) {
        String msgInfo =null;
        // Both branches fill the same template with the same number and date; they differ only in
        // the first argument, the text for calls or for SMS, which isBlocked chooses.
        if(isBlocked){
            msgInfo = ResourceHelper.getFormattedString(CallBlockR.StringRes.
                                    msg_trai_complain_block_number_message_for_other_operator,
                                ResourceHelper.getStringResource(CallBlockR.
                                        StringRes.msg_trai_complain_block_number_calls),number,time);
        }else{
            msgInfo = ResourceHelper.getFormattedString(CallBlockR.StringRes.msg_trai_complain_block_number_message_for_other_operator,
                            ResourceHelper.getStringResource(CallBlockR.StringRes.phone_msg_dnd_complain_block_number_sms),number,time);
        }
            if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "The message is : " + msgInfo);
        }

        return msgInfo;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Restart a load that was cancelled when the screen was paused.
        if (loadTask != null && loadTask.isCancelled()) {
            // Clearing and notifying first keeps stale rows from showing while the new task fills
            // the list again.
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            loadContacts();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Cancel the loader
        if (loadTask != null) {
            // cancel(false) does not interrupt a running query, but it stops further updates and
            // onPostExecute, and afterwards isCancelled reports true, so onResume reloads after
            // every pause.
            loadTask.cancel(false);
        }
    }

    private void updateEmptyView() {

        // Posting to the main looper runs the visibility change on the UI thread, whatever thread
        // calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed before the posted code runs; in that case the
                // update is skipped.
                if (emptyView != null && adapter != null) {
                    // Because rows arrive one by one, this is only decided after the load ends,
                    // from the final count.
                    if (adapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
