/*
 * Lists recent call-log numbers that are not yet in the contacts vault or blocked, lets the user
 * tick some of them, and passes the ticked ones to a background task that runs the vault SDK's SMS
 * deletion for each one before opening the vault contacts screen. onCreate starts LogsLoaderTask,
 * which reads the call log off the main thread and pushes each eligible entry through
 * onProgressUpdate into LogsAdapter.items, where numbers already listed are dropped. Row taps
 * toggle LogContact.selected and keep the static selectedLogs list in step, and that list enables
 * or disables the add button. Row avatars come from an LruCache keyed by contact name and filled
 * by PhotoLoaderTask. On Marshmallow and later, the add button first goes through a permission
 * wizard, and its result decides whether AddContactsTask runs.
 */
package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The fragment listens for clicks on the add button only; row clicks are handled by LogsAdapter.
 */
public class AddFromLogsFragment extends com.bratavio.platform.contacts.BaseFragment implements View.OnClickListener {

    /**
     * Kept so that loadLogs can cancel an earlier load and onStop can cancel a running one.
     */
    private LogsLoaderTask logsLoaderTask;
    private LogsAdapter adapter;
    /**
     * Static, so the static AddContactsTask can read it without a fragment reference. onCreate
     * replaces it with an empty list. Entries are the same LogContact objects held in the adapter,
     * and removal in LogsAdapter.onClick passes the object that was added.
     */
    private static ArrayList<LogContact> selectedLogs;
    private Button addButton;
    private View blankView;
    /**
     * Created in showProgressDialog and set back to null in dismissProgressDialog; AddContactsTask
     * writes progress text into it.
     */
    private com.bratavio.platform.dialog.WaitDialog progressDialog;
    /**
     * Avatar cache keyed by contact name; ImageCache counts its capacity in kilobytes.
     */
    private ImageCache imageCache;

    @Override
    public String getScreenName() {
        // The label is appended directly after "Vault" with no separator.
        return "Vault" + getString(R.string.add_from_logs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and selection list exist before the loader starts, because onProgressUpdate
        // appends into adapter.items before onCreateView attaches the adapter to the RecyclerView.
        adapter = new LogsAdapter();
        selectedLogs = new ArrayList<>();
        imageCache = new ImageCache();
        // Loading starts here rather than in onCreateView, so entries can arrive before the view
        // exists; updateEmptyView allows a null blankView for that case.
        loadLogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_add_from_logs));

        View view = inflater.inflate(R.layout.frg_pp_add_from_logs, container, false);
        RecyclerView rvLogs = (RecyclerView) view.findViewById(R.id.rvLogs);
        rvLogs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLogs.setHasFixedSize(true);
        rvLogs.addItemDecoration(new com.bratavio.platform.views.DividerItemDecoration(getActivity(), false));
        rvLogs.setAdapter(adapter);

        addButton = (Button) view.findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);
        // Starts disabled; updateAddButton below re-evaluates it from selectedLogs, which matters
        // when the view is recreated while a selection is still held.
        addButton.setEnabled(false);

        blankView = view.findViewById(R.id.viewBlank);

        updateAddButton();
        // Covers entries that reached the adapter before the view existed.
        updateEmptyView();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnAdd) {

            // Runtime permissions apply only from Marshmallow on; earlier versions go straight to
            // adding.
            if (DeviceInfo.isMarshmallowOrLater()) {
                ArrayList<String> deniedPermissionList = PermissionUtil.getDeniedPermissions(getContext(), PrivacyPermissions.monitoredPermissions);
                // A null or empty denied list means every monitored permission is granted.
                if ((null != deniedPermissionList) && !deniedPermissionList.isEmpty()) {
                    Intent permissionWizardIntent = PermissionUtil.createWizardIntent(getContext());
                    Bundle args = new Bundle();
                    args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissionList);
                    permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                    // Request code 100 is matched in onActivityResult, which resumes the add only
                    // when the wizard reports every permission granted.
                    startActivityForResult(permissionWizardIntent, 100);
                    return;
                }
            }
            addSelectedContacts();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // With no data or no status array, nothing is added and the selection stays as it
                // is.
                if ((null != data)) {
                    boolean[] permissionsStatus = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
                    if (null != permissionsStatus) {
                        for (boolean permissionStatus : permissionsStatus) {
                            // One false entry aborts: the permission state is cleared and nothing
                            // is added. For example, a result of {true, false} returns here on the
                            // second element.
                            if (!permissionStatus) {
                                PermissionUtil.clearState();
                                return;
                            }
                        }
                        // Reached only when no entry is false, which includes an empty array.
                        addSelectedContacts();
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are dropped after the view is destroyed; updateEmptyView checks blankView for
        // null because of this.
        addButton = null;
        blankView = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running loader is cancelled. cancel(true) may interrupt doInBackground, and
        // onCancelled then runs in place of onPostExecute.
        if (logsLoaderTask!=null && logsLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
            logsLoaderTask.cancel(true);
        }
    }

    private void loadLogs() {
        // An earlier loader is asked to stop before a new one is created.
        if (logsLoaderTask!=null) {
            logsLoaderTask.cancel(true);
        }
        logsLoaderTask = new LogsLoaderTask(this);
        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind tasks started with execute, such as PhotoLoaderTask.
        logsLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the blank placeholder only when the adapter has no items, and does nothing while the
     * view is absent.
     */
    void updateEmptyView() {

        if (null != adapter.items && null != blankView) {
            if (adapter.items.size() > 0) {
                blankView.setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateAddButton() {
        // The listener is removed as well as the button being disabled, so a click cannot reach
        // onClick with an empty selection. This method reads addButton without a null check, so it
        // needs the view to exist.
        if (selectedLogs != null && selectedLogs.size() > 0) {
            addButton.setEnabled(true);
            addButton.setOnClickListener(this);
        } else {
            addButton.setEnabled(false);
            addButton.setOnClickListener(null);
        }
    }

    Drawable getCachedPhoto(String name) {
        // Returns null on a miss; the cast is needed because ImageCache extends the raw LruCache
        // type.
        return (Drawable) imageCache.get(name);
    }

    void cachePhoto(String name, Drawable drawable) {
        imageCache.put(name, drawable);
    }

    /**
     * Publishes one LogContact at a time, so rows appear while the cursor is walked. The weak
     * reference lets the fragment be collected while the task runs, and each callback checks it.
     */
    static class LogsLoaderTask extends AsyncTask<Void, LogContact, Void> {

        WeakReference<AddFromLogsFragment> fragmentRef;

        public LogsLoaderTask(AddFromLogsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Cursor callLogs = null;
            try {
                // Uses the application context, so the background work holds no reference to the
                // fragment's activity.
                Context context = ApplicationManager.getAppContext();
                // A null selection and null arguments return every call-log row; the default sort
                // order puts the newest calls first.
                callLogs = CallLogUtil.query(context, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                // A null cursor ends the task with nothing published; the finally block still runs
                // but has nothing to close.
                if (null == callLogs) return null;
                while (callLogs.moveToNext()) {

                    String number = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.NUMBER));
                    long callTime = callLogs.getLong(callLogs.getColumnIndex(CallLog.Calls.DATE));

                    boolean isInVault = false;
                    // Any exception from the vault lookup counts as not in the vault, so one
                    // failing number does not end the whole scan.
                    try {
                        isInVault = ContactsVaultSdk.hasContact(number);
                    } catch (Exception ex) {
                    }

                    boolean blocked = CallBlockCard.isNumberBlocked(number);

                    // Numbers already in the vault or blocked are never offered.
                    if (isInVault || blocked) continue;

                    String name = com.bratavio.lib.system.telephony.contact.ContactLookup.getContactName(context, number);
                    String label = "";

                    // An unknown number gets an empty name and an empty label; a known contact's
                    // label is looked up by name, not by number.
                    if (null == name) name = "";
                    else label = com.bratavio.lib.system.telephony.contact.ContactLookup.getContactLabel(context, name);

                    LogContact contact = new LogContact(name, label, number, callTime, false);
                    // Delivers the entry to onProgressUpdate on the main thread, where the
                    // duplicate check happens.
                    publishProgress(contact);
                }

            } catch (Exception ex) {
                // Any failure while reading stops the scan; rows already published stay in the
                // list.
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromLogs : LogsLoaderTask: Exception : ", ex);
                }
            } finally {
                // Closed on every path out of the try, including failure and cancellation.
                if (null != callLogs) callLogs.close();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation skips onPostExecute, so the empty view is refreshed here instead.
            if (fragmentRef.get() != null) fragmentRef.get().updateEmptyView();
        }

        @Override
        protected void onProgressUpdate(LogContact... values) {
            super.onProgressUpdate(values);
            if (fragmentRef.get() == null || values == null) return;
            LogContact contact = values[0];
            // The call log has one row per call, so a number called several times is published
            // several times; entries whose number isNumberSelected finds among those listed are
            // dropped.
            if (!fragmentRef.get().isNumberSelected(contact.getNumber())) {
                fragmentRef.get().adapter.items.add(values[0]);
                // Only the single inserted position is notified, so rows already bound keep their
                // state.
                fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
            }
            fragmentRef.get().updateEmptyView();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected void onLoadFinished(Void aVoid) {
            if (fragmentRef.get() != null) fragmentRef.get().updateEmptyView();
        }
    }

    /**
     * One call-log entry as shown in the list; selected is the tick state that LogsAdapter toggles
     * and mirrors into selectedLogs.
     */
    static class LogContact extends com.bratavio.platform.holders.SelectionState {


        private String name;
        private String label;
        /**
         * Call time in epoch milliseconds as stored by the call-log provider; bindViewHolder
         * formats it.
         */
        private long date;
        private boolean selected;
        private String number;

        LogContact(String name, String label, String number, long date, boolean selected) {
            this.name = name;
            this.label = label;
            this.date = date;
            this.selected = selected;
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public long getDate() {
            return date;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public com.bratavio.platform.holders.SelectionState setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

    }

        /*
     * Returns true if the number is already listed
     */

    private boolean isNumberSelected(String number) {
        // Searches the numbers already in adapter.items, not selectedLogs. A blank number or a
        // null list counts as not found.
        if (com.bratavio.lib.datetime.StringUtils.isBlank(number) || adapter.items == null)
            return false;

        // prefer the normalized form when available
        String cannonicalNumber = com.bratavio.lib.system.telephony.NumberUtils.normalizeNumber(number);
        // Falls back to the raw number when normalization gives a blank result.
        if (!com.bratavio.lib.datetime.StringUtils.isBlank(cannonicalNumber))
            number = cannonicalNumber;

        for (LogContact cont : adapter.items) {
            // Matching is by substring of each listed number. If the search value were 5550100, a
            // listed +15550100 contains it and counts as found.
            if (cont.getNumber().contains(number))
                return true;
        }

        return false;
    }

    /**
     * An inner, non-static class, so it can reach the fragment's activity, photo cache,
     * selectedLogs and updateAddButton.
     */
    class LogsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        ArrayList<LogContact> items = new ArrayList<>();
        /**
         * Holds only the most recently inflated row view; each createHolder call overwrites it.
         */
        View inflatedView;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so the cast to SwitchHolder holds.
            bindViewHolder((com.bratavio.platform.holders.SwitchHolder) holder, position);
        }


        public com.bratavio.platform.holders.SwitchHolder createHolder(ViewGroup parent, int viewType) {
            inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_icon_double_text_checkbox, parent, false);
            com.bratavio.platform.holders.SwitchHolder holder = new com.bratavio.platform.holders.SwitchHolder(inflatedView);
            holder.caption = (TextView) inflatedView.findViewById(R.id.tvTitle);
            holder.label = (TextView) inflatedView.findViewById(R.id.tvDescription);
            holder.avatar = (ImageView) inflatedView.findViewById(R.id.ivIcon);
            holder.switchControl = (CheckBox) inflatedView.findViewById(R.id.cbSelected);
            return holder;
        }

        public void bindViewHolder(com.bratavio.platform.holders.SwitchHolder holder, int position) {

            LogContact contacts = items.get(position);
            // The caption shows the contact label when there is one, otherwise the raw number; the
            // contact name is used only as the photo key.
            String name = contacts.getLabel();
            String number = contacts.getNumber();
            String displayName = StringUtils.isBlank(name) ? number : name;
            holder.caption.setText(displayName);
            // The pattern gives day/month/year, then 12-hour time with an AM/PM marker.
            holder.label.setText(com.bratavio.lib.datetime.DateUtils.formatDate(contacts.getDate(), "dd/MM/yyyy, hh:mm a"));

            holder.switchControl.setChecked(contacts.isSelected());
            holder.itemView.setOnClickListener(this);
            // The holder replaces this tag at the end of the method, and onClick reads the tag as
            // a SwitchHolder.
            holder.itemView.setTag(contacts);

            // load the contact photo from the cache or in the background
            if (holder.avatar.getTag() != null)
                ((PhotoLoaderTask) holder.avatar.getTag()).cancel(true);

            // A recycled avatar may still carry a PhotoLoaderTask from its previous row; that task
            // is cancelled just above, before this row's photo is looked up.
            Drawable photo = getCachedPhoto(contacts.getName());
            if (photo != null) {
                holder.avatar.setImageDrawable(photo);
                // Clearing the tag marks that no task owns this view, so an older task that is
                // still running fails the tag check in showPhoto.
                holder.avatar.setTag(null);
            } else {
                // The placeholder stays if the task finds no photo.
                holder.avatar.setImageResource(R.drawable.ic_contact_black);
                PhotoLoaderTask task = new PhotoLoaderTask(AddFromLogsFragment.this, holder.avatar);
                //noinspection unchecked
                task.execute(new String[]{contacts.getName()});
                // The tag records which task owns the view; showPhoto sets the image only if the
                // finishing task is still this tag.
                holder.avatar.setTag(task);
            }

            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            com.bratavio.platform.holders.SwitchHolder holder = (com.bratavio.platform.holders.SwitchHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Stale clicks are ignored: NO_POSITION while the row is being removed or laid out, or
            // an index past the list.
            if (RecyclerView.NO_POSITION == position || position >= items.size()) return;
            LogContact contact = items.get(position);
            if (contact != null) {
                boolean isSelected = contact.isSelected();
                if (!isSelected) {
                    // Only selecting is checked; deselecting always goes through. A number that
                    // fails the global-format check is refused with a toast and stays unticked.
                    if (!com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper.isGlobalNumber(contact.number)) {
                        ToastUtils.showToastById(R.string.phone_lbl_dnd_invalid_number, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The limit is checked against the current selection size before adding; the
                    // message is formatted with 50.
                    if (PrivacyProtectionHelper.isPrivateContactLimitReached(selectedLogs.size())) {
                        String logs = String.format(getString(R.string.error_pp_private_contact_max_limit_reached), 50);
                        ToastUtils.showToast(logs, Toast.LENGTH_SHORT);
                        return;
                    }
                    selectedLogs.add(contact);
                } else {
                    selectedLogs.remove(contact);
                }
                // The state flips only after the checks pass, so a refused row keeps its checkbox
                // unticked.
                contact.setSelected(!isSelected);
                holder.switchControl.setChecked(contact.isSelected());
            }
            // Runs after each click on a valid position that is not refused, so the button matches
            // selectedLogs.
            updateAddButton();
        }

    }

    /**
     * Capacity is in kilobytes, an eighth of the VM's maximum heap. For example, a 256 MB heap
     * gives 268435456 / 8 / 1024 = 32768 KB.
     */
    private static class ImageCache extends LruCache {
        public ImageCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
        }

        protected int sizeInKb(String key, Drawable value) {
            // Integer division means a drawable under 1024 bytes counts as 0 KB against the
            // capacity.
            return getDrawableSize(value) / 1024;
        }

        @Override
        @SuppressWarnings("SuspiciousMethodCalls")
        protected int sizeOf(Object key, Object value) {
            // LruCache weighs each entry with this value, so it uses the same unit, kilobytes, as
            // the capacity passed to the constructor.
            return sizeInKb((String) key, (Drawable) value);
        }

        public static int getDrawableSize(Drawable value) {
            if (value instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                // Byte count by API level: allocation size from KitKat, used bytes from Honeycomb
                // MR1, and row bytes times height before that. A 96 x 96 ARGB_8888 bitmap gives 96
                // * 96 * 4 = 36864 bytes, which is 36 KB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return bitmap.getAllocationByteCount();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return bitmap.getByteCount();
                } else {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            }

            // Non-bitmap drawables are estimated from their intrinsic size at 8 bytes per pixel.
            // For example, 48 x 48 gives 18432 bytes, which is 18 KB.
            return (value.getIntrinsicHeight() * value.getIntrinsicWidth() * 8);
        }
    }

    /**
     * A raw AsyncTask type, so doInBackground and onPostExecute cast their parameters and result.
     */
    private static class PhotoLoaderTask extends AsyncTask {
        /**
         * Holds the key passed to execute, which bindViewHolder supplies as the contact name;
         * showPhoto caches under this key.
         */
        String number;
        WeakReference<AddFromLogsFragment> fragmentRef;
        WeakReference<ImageView> imageViewRef;

        public PhotoLoaderTask(AddFromLogsFragment fragment, ImageView imageView) {
            fragmentRef = new WeakReference<>(fragment);
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        protected Drawable loadPhoto(String... params) {
            Drawable photo = null;
            number = params[0];
            // If the fragment or the view is already gone, no lookup is made and null is returned.
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                Context context = com.bratavio.platform.ApplicationManager.getAppContext();
                Bitmap contactPhoto = com.bratavio.lib.system.telephony.contact.ContactLookup.getContactPhoto(context, number);

                if (contactPhoto != null) {
                    // A photo found after cancellation is discarded rather than wrapped.
                    if (isCancelled()) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG, "Loading photo failed : task cancelled");
                    } else {
                        photo = new BitmapDrawable(context.getResources(), contactPhoto);
                    }
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG, "Loading photo failed : no photo found");
                }
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY PROTECTION", Log.WARN, "Loading photo failed parent null");
            }
            return photo;
        }

        protected void showPhoto(Drawable photo) {
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                // A null result leaves the placeholder in place and caches nothing.
                if (photo == null) return;
                // Cached even if the view now belongs to another row, so the next bind for this
                // key finds it in the cache.
                fragmentRef.get().cachePhoto(number, photo);

                // Set only if this task is still the view's tag; a view recycled for another
                // contact has a different tag or null.
                if (this == imageViewRef.get().getTag())
                    imageViewRef.get().setImageDrawable(photo);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPhoto((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Not called if the task was cancelled.
            showPhoto((Drawable) result);
        }
    }

    /*
    AsyncTask to show progress dialog and add contacts to vault
     */
    static class AddContactsTask extends AsyncTask<Void, String, Void> {

        WeakReference<AddFromLogsFragment> fragmentRef;

        public AddContactsTask(AddFromLogsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the main thread before the background loop starts.
            if (fragmentRef.get() != null)
                fragmentRef.get().showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showAddingProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Walks the static selection in the order the rows were ticked.
                for (LogContact log : selectedLogs) {
                    String name = log.getLabel();
                    if (StringUtils.isBlank(name))
                        name = log.getNumber();
                    // The progress text uses the label when there is one, otherwise the number, as
                    // the list caption does.
                    publishProgress(name);

                    // Called once per selected number with three true flags, whose meaning is
                    // defined by the vault SDK.
                    ContactsVaultSdk.deleteMatchingSms(log.getNumber(), true, true, true);
                }
            } catch (SecurityException s) {
                // Only a SecurityException is caught; it ends the loop, so later numbers are not
                // processed, and onPostExecute still runs.
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromLogs AddContactToVaultTask", s);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAddComplete(aVoid);
        }

        protected void showAddingProgress(String... values) {
            if (fragmentRef.get() != null)
                fragmentRef.get().progressDialog.showMessage(String.format(ResourceHelper.getStringResource(R.string.lbl_pp_adding_data_of_selected_contact), values[0]));
        }

        protected void onAddComplete(Void aVoid) {
            // With the fragment gone, there is no dismissal and no navigation.
            if (fragmentRef.get() == null)
                return;

            fragmentRef.get().dismissProgressDialog();
            try {
                // Posts event 39 with the vault menu item and 98 before opening the vault contacts
                // screen.
                ApplicationManager.getInstance().postEvent(39, VaultUtil.getVaultMenuItem(), 98);
                Intent itemIntent = new Intent(fragmentRef.get().getActivity(), BaseActionBarActivity.class);
                itemIntent.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
                // CLEAR_TOP removes activities above an existing instance of the target instead of
                // stacking a new one above them.
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                itemIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                Bundle bundle = VaultUtil.getIntruderBundle();

                if (bundle != null) {
                    itemIntent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }
                // Started from the activity with request code 1, so the result goes to the
                // activity and not to this fragment's onActivityResult.
                fragmentRef.get().getActivity().startActivityForResult(itemIntent, 1);

            } catch (Exception e) {
                // A failure while building or starting the intent is logged; the dialog has
                // already been dismissed by then.
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "Exception while finishing AddFromLogs activity", e);
            }
        }
    }

    private void showProgressDialog() {
        try {
            // Each call creates a new dialog and replaces the field.
            progressDialog = new com.bratavio.platform.dialog.WaitDialog(getActivity());
            progressDialog.showMessage(getString(R.string.lbl_pp_please_wait));
            // It cannot be closed by the back key or an outside touch, so it stays until
            // dismissProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ex) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromLogs -> showProgressDialog(): ", ex);

        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Reset to null, so a second call does nothing.
                progressDialog = null;
            }
        } catch (Exception ex) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "Exception while dismiss progress dialog", ex);

        }
    }

    private void addSelectedContacts() {
        // Uses the thread-pool executor so the add is not queued behind photo loads on the serial
        // executor; the analytics event is sent when the task is started, not when it finishes.
        new AddContactsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_contact_added_from_logs), null);
    }
}
