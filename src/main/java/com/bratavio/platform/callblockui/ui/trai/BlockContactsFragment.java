/*
 * Lists device contacts in a RecyclerView so the user can pick some to block, leaving out any
 * contact with a number that CallBlockerSdk already reports as call- or SMS-blocked.
 * ContactListLoader queries contacts in the background and streams each row to the main thread
 * through publishProgress, and addContacts appends it to the adapter. Each text change cancels the
 * current loader, clears the list and starts a new one. Checkbox clicks in ContactAdapter keep
 * selectedItems in step with each row's two flags. The Add button writes every selected entry
 * through CallBlockerSdk and then opens NationalCallListFragment. Row photos load in
 * ContactPhotoLoader tasks and are kept in a memory-bounded PhotoCache.
 */
package com.bratavio.platform.callblockui.ui.trai;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.holders.ToggleHolder;
import com.bratavio.platform.phone.CallNSmsLogListItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.BlockEntries;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BlockContactsFragment extends SettingsListFragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * Set in onCreate from DeviceInfo.isKitKatOrLater(); when true the first checkbox of each row
     * and the selection-type layout are hidden, so only the second checkbox can change an item.
     */
    private boolean hideSelection;
    /**
     * Holds photo drawables keyed by the item's getDate() value, which is also the key passed to
     * ContactPhotoLoader.
     */
    private PhotoCache photoCache;
    private Button addButton;
    private ImageView searchIcon;
    private EditText searchEdit;
    private RelativeLayout selectionLayout;
    private View blankView;
    /**
     * The loader whose rows belong in the list; onCancelled compares against it so that a replaced
     * loader cannot clear rows added by its successor.
     */
    private ContactListLoader contactLoader;
    /**
     * Checked rows, matched by getDate() in indexOfItem; it lives with the fragment rather than
     * the view, so it survives onDestroyView, and addContacts reuses these instances when a new
     * search returns the same contact.
     */
    private ArrayList<CallNSmsLogListItem> selectedItems;

    /**
     * Holds the fragment only weakly so a query still running after the fragment is gone does not
     * keep it in memory; each callback re-reads the reference and skips its work once it is null.
     */
    static class ContactListLoader extends AsyncTask<Void,CallNSmsLogListItem,ArrayList<CallNSmsLogListItem>> {
        final WeakReference<BlockContactsFragment> fragmentRef;
        String searchText = null;
        public ContactListLoader(BlockContactsFragment parent) {
            fragmentRef = new WeakReference<BlockContactsFragment>(parent);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so this is where the EditText is read; when started from
            // onCreate the view does not exist yet, searchText stays null and the full list is
            // queried.
            super.onPreExecute();
            if(fragmentRef.get().searchEdit != null && fragmentRef.get().searchEdit.getText() != null)
                searchText = fragmentRef.get().searchEdit.getText().toString();
        }

        @Override
        protected ArrayList<CallNSmsLogListItem> doInBackground(Void... voids) {
            Cursor phones = null;
            String cName = null, cNumber = "";
            // filter call logs whose both number and cname is blank
            ApplicationManager.getAppContext();
            try{
                // A non-empty search uses the search-text form of queryContacts; otherwise only
                // contacts whose HAS_PHONE_NUMBER column equals 1 are requested. Both sort by
                // lower-cased display name, so the order ignores case.
                if (searchText != null && !searchText.equals("")) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "doInBackground() have a search value to search for");
                    }
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "doInBackground() search value and no exclusion list");
                    }
                    phones = ContactLookup.queryContacts(ApplicationManager.getAppContext(), searchText, null, null, "LOWER("
                            + ContactsContract.Contacts.DISPLAY_NAME + ")" + " ASC");
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "doInBackground() 2");
                    }
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "doInBackground()  no search value + no exclude list");
                    }
                    phones = ContactLookup.queryContacts(ApplicationManager.getAppContext(), ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1", null, "LOWER("
                            + ContactsContract.Contacts.DISPLAY_NAME + ")" + " ASC");
                }
                // A null cursor ends the task with no rows; onPostExecute still runs and refreshes
                // the empty view.
                if (phones == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "Loading contact list failed : cursor is null");
                    }
                    return null;
                }
                // Column 0 is read as the contact id and column 1 as the display name; rows with a
                // null id are skipped.
                while (phones.moveToNext()) {
                    // Checked on every row so that cancel(true) from a new keystroke stops the
                    // scan early instead of posting rows for a stale search.
                    if (isCancelled()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1, "Loading contact list task cancelled");
                        }
                        return null;
                    }
                    final String uid = phones.getString(0);
                    if (uid != null) {
                        cName = phones.getString(1);
                        if (cName == null)
                            cName = "";
                        // check whether any of the contact's numbers is already blocked
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1, "Uid = " + uid + ":name=" + cName);
                        }
                        // Each number of the contact is looked up; one blocked number (call or
                        // SMS) is enough to drop the whole contact from the list.
                        String[] logNumbers = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), uid);
                        BlockEntries.BlacklistEntry blockedNumberEntry ;
                        boolean toBeBlocked = false;
                        if( logNumbers != null && logNumbers.length > 0) {
                            for(String number : logNumbers) {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("CALL_BLOCKER", 1, "Checking logNumbers: " + number);
                                }
                                blockedNumberEntry = CallBlockerSdk.getNumberInfo(number);

                                if (blockedNumberEntry != null) {
                                    if (blockedNumberEntry.isCallBlocked() || blockedNumberEntry.isSmsBlocked()) {
                                        toBeBlocked = true;
                                    }
                                }
                            }
                        }
                        // Every surviving contact is posted on its own, so the list grows row by
                        // row while the cursor is still being read.
                        if (!StringUtils.isBlank(cName) || !StringUtils.isBlank(cNumber)) {
                            if(!toBeBlocked) {
                                publishProgress(new CallNSmsLogListItem(cName,cNumber,false,false,uid));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("CALL_BLOCKER", 1, "Exception while loading contact list", e, true);
                }
            } finally {
                if (phones != null) {
                    phones.close();
                    phones = null;
                }
            }
            // Rows are delivered only through publishProgress, so the result is always null.
            return null;
        }

        @Override
        protected void onProgressUpdate(CallNSmsLogListItem... values) {
            // A row posted before the loader was cancelled arrives after the list was cleared for
            // the newer search, so it is dropped.
            if (!isCancelled())
                addContacts(values);
        }

        @Override
        protected void onPostExecute(ArrayList<CallNSmsLogListItem> callNSmsLogListItems) {
            onContactsLoaded(callNSmsLogListItems);
        }

        /**
         * Runs on the main thread instead of onPostExecute once the task is cancelled. Unless a
         * newer loader has replaced it, it empties the list so rows from the abandoned query do
         * not stay visible.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(fragmentRef.get() != null && fragmentRef.get().contactLoader == this) {
                fragmentRef.get().adapter.items.clear();
                fragmentRef.get().adapter.notifyDataSetChanged();
                fragmentRef.get().updateEmptyView();
            }
        }

        /**
         * Called with exactly one item per publishProgress call, so only values[0] is used.
         */
        protected  void addContacts(CallNSmsLogListItem... values) {
            super.onProgressUpdate(values);

            int addLocation = 0;
            if(fragmentRef.get() != null && values != null) {
                // If the contact was checked in an earlier search, its index in selectedItems is
                // found by getDate(); for example, tick a contact, type a letter, and the reloaded
                // row shows the same instance with its ticks kept.
                addLocation = fragmentRef.get().indexOfItem(values[0]);
            }

            if(fragmentRef.get() != null) {
                // -1 means the contact is not in selectedItems.
                if (-1 != addLocation)// Item is actually added
                {

                    CallNSmsLogListItem selectedCallNSmsLogListItems = fragmentRef.get().selectedItems
                            .get(addLocation);
                    // The selected instance is inserted instead of the new one so the adapter and
                    // selectedItems share one object and later clicks update both.
                    fragmentRef.get().adapter.items.add(selectedCallNSmsLogListItems);
                    fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
                } else {
                    fragmentRef.get().adapter.items.add(values[0]);
                    fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
                    // Only this branch refreshes the empty view; the other branch always adds a
                    // row to a list that onContactsLoaded also refreshes at the end.
                    fragmentRef.get().updateEmptyView();
                }
            }
        }

        /**
         * Called from onPostExecute once the scan ends, so the blank view reflects the final list,
         * including a search with no matches.
         */
        protected void onContactsLoaded(ArrayList<CallNSmsLogListItem> contacts) {
            if(fragmentRef.get() != null)
                fragmentRef.get().updateEmptyView();
        }
    }

    /**
     * Loads one contact photo by key off the main thread; the ImageView is held weakly because
     * RecyclerView recycles and can drop it before the task ends.
     */
    private static class ContactPhotoLoader extends AsyncTask<String,Void,Drawable> {
        final WeakReference<ImageView> imageRef;
        final WeakReference<BlockContactsFragment> fragmentRef;
        String number;

        public ContactPhotoLoader(BlockContactsFragment parent, ImageView image) {
            fragmentRef = new WeakReference<BlockContactsFragment>(parent);
            imageRef = new WeakReference<ImageView>(image);
        }

        protected Drawable loadPhoto(String... params) {
            Drawable result = null;
            // The key is stored so applyPhoto can cache the result under the same key bindHolder
            // looks up.
            number=params[0];
            if(fragmentRef.get() != null && imageRef.get() != null) {
                Bitmap photo = ContactLookup.getContactPhoto(ApplicationManager.getAppContext() ,number);
                if (photo != null) {
                    // A task cancelled after the photo was read returns null, so neither the cache
                    // nor the view is updated.
                    if (isCancelled()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1, "Loading photo failed : task cancelled");
                        }
                    } else {
                        result = new BitmapDrawable(ApplicationManager.getAppContext().getResources(), photo);
                    }
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "Loading photo failed : no photo found");
                    }
                }
            }else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "Loading photo failed parent null");
                }
            }
            return result;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadPhoto(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyPhoto(result);
        }

        /**
         * Runs on the main thread with the loaded drawable or null.
         */
        protected void applyPhoto(Drawable result) {
            if(fragmentRef.get() != null && imageRef.get() != null && result != null) {
                // The photo is cached even if the row has been rebound since, so a later bind of
                // that contact finds it without another load.
                fragmentRef.get().cachePhoto(number, result, imageRef.get());
                // bindHolder stores the current loader as the ImageView's tag; a recycled view
                // holds a newer loader or null, so an older result is not drawn onto a different
                // contact.
                if(this == imageRef.get().getTag())
                    imageRef.get().setImageDrawable(result);
            }
        }
    }

    /**
     * Rows come from items, filled by ContactListLoader and cleared on each new search; the
     * adapter is also the click listener for both checkboxes of every row.
     */
    class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener{

        final ArrayList<CallNSmsLogListItem> items = new ArrayList<>();
        /**
         * Holds the last inflated row view; holders keep their own reference, so this field is not
         * read back by the adapter.
         */
        View itemView;

        public ToggleHolder createHolder(ViewGroup parent, int viewType) {
            itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_icon_double_text_double_checkbox, parent, false);
            ToggleHolder holder = new ToggleHolder(itemView);
            holder.caption = (TextView) itemView.findViewById(R.id.tvTitle);
            holder.label = (TextView) itemView.findViewById(R.id.tvDescription);
            holder.avatar = (ImageView) itemView.findViewById(R.id.ivIcon);
            // cbSelected drives the item's selected flag and cbSelected2 its read flag; onClick
            // tells them apart by view id.
            holder.switchControl = (CheckBox)itemView.findViewById(R.id.cbSelected);
            if(hideSelection)
            {
                holder.switchControl.setVisibility(View.GONE);
            }
            holder.toggle = (CheckBox)itemView.findViewById(R.id.cbSelected2);
            return holder;
        }

        public void bindHolder(ToggleHolder holder, int position) {
            CallNSmsLogListItem item = items.get(position);
            // The caption shows getNumber() and the name label is hidden, so the name does not
            // appear in the row.
            holder.caption.setText(item.getNumber());
            holder.label.setText(item.getName());
            holder.label.setVisibility(View.GONE);

            // The hidden checkbox gets no listener or tag, so with hideSelection only the read
            // flag can change.
            if(!hideSelection){
            	holder.switchControl.setOnClickListener(this);
                // The holder is stored as the tag so onClick can find the row position from the
                // clicked view.
                holder.switchControl.setTag(holder);
                holder.switchControl.setChecked(item.isSelected());
            }
            
            holder.toggle.setOnClickListener(this);
            holder.toggle.setTag(holder);
            holder.toggle.setChecked(item.isRead());

            // cancel if there is existing loading task
            if(holder.avatar.getTag() != null) {
                ContactPhotoLoader loader = (ContactPhotoLoader)holder.avatar.getTag();
                loader.cancel(true);
            }
            Drawable photo = getCachedPhoto(item.getDate());
            if(photo != null) {
                holder.avatar.setImageDrawable(photo);
                // The tag is cleared so no earlier loader still in flight can match it in
                // applyPhoto and replace this photo.
                holder.avatar.setTag(null);
            } else {
                // A placeholder is shown first so a recycled row does not keep the previous
                // contact's photo while loading.
                holder.avatar.setImageResource(R.drawable.ic_contact_black);
                ContactPhotoLoader loader = new ContactPhotoLoader(BlockContactsFragment.this, holder.avatar);
                // execute() runs photo loads one after another on AsyncTask's serial executor,
                // while the contact list uses executeParallel so it is not queued behind them.
                loader.execute(item.getDate());
                holder.avatar.setTag(loader);
            }

            holder.itemView.setTag(holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ToggleHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            final ToggleHolder holder = (ToggleHolder) v.getTag();
            // The position is read from the holder at click time because rows can shift as new
            // contacts are inserted.
            final int pos = holder.getAdapterPosition();
            if(v.getId()==R.id.cbSelected || v.getId()==R.id.cbSelected2) {
                
                // The clicked checkbox flips only its own flag; the other flag is kept as is.
                final CallNSmsLogListItem item = adapter.items.get(pos);
                boolean isSelectedOverlay = item.isSelected();
                boolean isReadOverlay = item.isRead();
                
                if(v.getId()==R.id.cbSelected) {
                    item.setSelected(!isSelectedOverlay);
                    holder.switchControl.setChecked(!isSelectedOverlay);
                }
                else {
                    item.setRead(!isReadOverlay);
                    holder.toggle.setChecked(!isReadOverlay);
                }
                
                // selectedItems holds each item that has at least one of its two flags set: an
                // unlisted item is added; a listed one is removed and, unless both flags are now
                // false, added again at the end. For example, ticking cbSelected2 adds the item
                // with read true; ticking it again leaves both false and the item is dropped.
                if(selectedItems.isEmpty()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 3, "1st AddFromContact  ="+item.getDate());
                    }
                    selectedItems.add(item);
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "Calling is item added");
                    }
                    int isItemAdded =  indexOfItem(item);
                    // The flags are re-read after the toggle so the test below sees the new state.
                    isSelectedOverlay = item.isSelected();
                    isReadOverlay = item.isRead();
                    if(isItemAdded==-1){
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 3, "AddFromContact  ="+item.getDate());
                        }
                        selectedItems.add(item);
                    }  else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 3, "AddFromContact  Remove="+item.getDate());
                        }
                        selectedItems.remove(isItemAdded);
                        if (!isSelectedOverlay && isReadOverlay == isSelectedOverlay) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 3, "AddFromContact both removed ="+item.getDate());
                            }
                        } else {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 3, "AddFromContact  EDIT="+item.getDate());
                            }
                            selectedItems.add(item);
                        }
                    }
                }
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 3, "AddFromContact  size=="+selectedItems.size());
                }
                // The Add button is enabled exactly when something is in selectedItems.
                if(selectedItems.size() >= 1){
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * A raw LruCache; sizeOf casts keys to String and values to Drawable, so only those types may
     * be stored.
     */
    private static class PhotoCache extends LruCache {

        public PhotoCache() {
            // The budget is one eighth of the VM's maximum heap in kilobytes; with a 128 MB heap,
            // 134217728 / 8 / 1024 gives 16384, a 16 MB cache.
            super((int)(Runtime.getRuntime().maxMemory() / 8 / 1024));
        }

        protected int sizeOfPhoto(String key, Drawable value) {
            // Entries are measured in kilobytes to match the budget; a 96 by 96 ARGB_8888 bitmap
            // takes 36864 bytes, so it counts as 36.
            return UiUtils.getBitmapByteCount(value) / 1024;
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfPhoto((String)key, (Drawable)value);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity)getActivity()).setTitle(getString(R.string.title_contact_list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter, selection list and cache are created here rather than in onCreateView so
        // they survive view recreation, and loading starts before the view exists.
        hideSelection = DeviceInfo.isKitKatOrLater();
        adapter = new ContactAdapter();
        selectedItems = new ArrayList<>();
        photoCache = new PhotoCache();
        startContactLoader();
    }

    /**
     * Called from loader callbacks that can run before the view is created or after it is
     * destroyed, so a null blankView is tolerated.
     */
    private void updateEmptyView() {
        if(adapter.items != null && blankView != null) {
            if(adapter.items.size()>0) {
                blankView.setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getScreenName() {
        // The fixed prefix is joined directly to the string resource, with no separator.
        return "Block Numbers" + getString(R.string.analytics_cb_add_from_contact);
    }

    /**
     * Cancels any running loader first so two loaders never add rows to the same list.
     */
    private void startContactLoader() {
        if (contactLoader != null) {
            contactLoader.cancel(true);
        }
        contactLoader = new ContactListLoader(this);
        // executeParallel puts the loader on the thread pool, so it runs even while photo loaders
        // occupy the serial executor.
        AsyncTaskCompat.executeParallel(contactLoader, new Void[0]);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_cb_layout_contact_list, container, false);

        addButton = (Button) view.findViewById(R.id.btnAdd);
        addButton.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lstContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row height and count changes do not resize the RecyclerView itself, which lets it skip a
        // layout pass when rows are inserted.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        recyclerView.setAdapter(adapter);
        selectionLayout = (RelativeLayout)view.findViewById(R.id.rlselectiontype);
        if(hideSelection){
            selectionLayout.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(this);
        searchIcon = (ImageView)view.findViewById(R.id.ivSearchContacts);
        searchIcon.setOnClickListener(this);
        searchEdit = (EditText)view.findViewById(R.id.tvSearchContacts);
        searchEdit.setHint(R.string.search_contact_hint);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the old loader before it is replaced; its onCancelled
                // runs later, sees contactLoader is no longer itself and leaves the new rows
                // alone, while onProgressUpdate drops any rows it had already posted.
                if (contactLoader != null) {
                    contactLoader.cancel(true);
                }
                // The list is cleared right away so results of the old search do not mix with the
                // new one.
                if(adapter.items != null) {
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
                contactLoader = new ContactListLoader(BlockContactsFragment.this);
                AsyncTaskCompat.executeParallel(contactLoader, new Void[0]);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        blankView = view.findViewById(R.id.viewBlank);
        // Rows may have arrived before the view was created, so the blank view is set from the
        // current list here.
        updateEmptyView();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are released, but the adapter and selectedItems stay with the fragment; loader
        // callbacks check blankView and searchEdit for null while no view exists.
        super.onDestroyView();
        addButton = null;
        recyclerView = null;
        selectionLayout = null;
        searchIcon = null;
        searchEdit = null;
        blankView = null;
    }

    @Override
    public void onClick(View v) {
        // When CallBlockController.canShowDialog() is false, the permission state is cleared and
        // neither the search icon nor the Add button does anything.
        if(!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        if (v.getId() == R.id.ivSearchContacts) {

            // Focusing the field first lets showSoftInput attach the keyboard to it.
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

        } else if (v.getId() == R.id.btnAdd) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "selectedCallNSmsLogListItems size is " + selectedItems.size());
            }
            boolean recordSuccess =false;
            for (int i = 0; i < selectedItems.size(); i++) {
                final CallNSmsLogListItem item =selectedItems.get(i);
                String name = item.getName();
                String date = item.getDate();
                long pairingResult=0;

                // A blank getDate() value leads to addCallRecord and any other value to
                // updateCallRecord; both get the read flag as the third argument and the selected
                // flag as the fourth, each as 1 or 0.
                if(StringUtils.isBlank(date)) {
                    pairingResult=CallBlockerSdk.addCallRecord(date,name,item.isRead()?1:0,item.isSelected()?1:0);
                } else {
                    pairingResult=CallBlockerSdk.updateCallRecord(date,name,item.isRead()?1:0,item.isSelected()?1:0);
                }

                // A result above zero counts as success; one success among the selected items is
                // enough to continue.
                if(pairingResult > 0){
                    recordSuccess = true;
                }
            }
            // If no record was written, the screen stays as is and nothing is sent.
            if(recordSuccess){
                String blockNumberString = getString(R.string.analytics_cb_block_number_contact);
                AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", blockNumberString, null);
                // A loader still running is cancelled before leaving the screen so it stops
                // querying contacts.
                if(contactLoader != null && contactLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("CALL_BLOCKER", 1, "Found the task running");
                    }
                    contactLoader.cancel(true);
                }
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                // The target activity is told by this extra which fragment to show.
                intent.putExtra("EXTRA_FRAGMENT_NAME", NationalCallListFragment.class.getName());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only a running loader is cancelled; a pending or finished one is left as is.
        if(contactLoader != null && contactLoader.getStatus() == AsyncTask.Status.RUNNING) {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("CALL_BLOCKER", 1, "Found the task running");
            }
            contactLoader.cancel(true);
        }
        // The hosting activity's result is set to cancelled whenever this fragment is destroyed,
        // including after a successful Add.
        getActivity().setResult(Activity.RESULT_CANCELED, null);
        super.onDestroy();
    }

    /**
     * Rows are handled by ContactAdapter's own listeners, so this callback from
     * SettingsListFragment does nothing.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View convertView, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder) {

    }

    /**
     * Linear search of selectedItems by equal getDate() values; returns the first matching index,
     * or -1 when none match, including when the list is empty.
     */
    private int indexOfItem(CallNSmsLogListItem newLogEntry) {
        int isItemAdded=-1;
        for (int i = 0; i < selectedItems.size(); i++) {
            final CallNSmsLogListItem item =selectedItems.get(i);
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "isItemAdded "+newLogEntry.getDate()+" #"+item.getDate());
            }
            if(newLogEntry.getDate().equals(item.getDate())){
                isItemAdded=i;
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 3, "isItemAdded is true = "+i);
                }
                break;
            }
        }
        return isItemAdded;
    }

    /**
     * Returns null on a miss, which makes bindHolder start a ContactPhotoLoader.
     */
    private Drawable getCachedPhoto(String number) {
        return (Drawable) photoCache.get(number);
    }

    private void cachePhoto(String number, Drawable photo, ImageView view) {
        // Adding an entry may evict the least recently used photos once the kilobyte budget set in
        // PhotoCache is exceeded.
        photoCache.put(number, photo);
    }
}
