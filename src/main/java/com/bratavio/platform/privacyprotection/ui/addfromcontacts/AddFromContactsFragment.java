package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.holders.SwitchHolder;
import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddFromContactsFragment extends BaseFragment implements View.OnClickListener {
    private ContactsAdapter adapter;
    private ContactLoaderTask loadTask;
    private ThumbnailCache thumbnailCache;
    private Button addButton;
    private ImageView searchIcon;
    private EditText searchEditText;
    private View blankView;
    private WaitDialog progressDialog;

    private static ArrayList<ContactsListItem> selectedContacts;

    @Override
    public String getScreenName() {
        return "Vault" + getString(R.string.add_from_contacts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ContactsAdapter();
        selectedContacts = new ArrayList<>();
        thumbnailCache = new ThumbnailCache();
        startLoadingContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_add_from_contact));
        final View rootView = inflater.inflate(R.layout.frg_pp_add_from_contacts, container, false);

        addButton = (Button) rootView.findViewById(R.id.btnAdd);
        blankView = rootView.findViewById(R.id.viewBlank);

        RecyclerView contactsList = (RecyclerView) rootView.findViewById(R.id.rvContacts);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactsList.setLayoutManager(layoutManager);
        contactsList.setHasFixedSize(true);
        contactsList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        contactsList.setAdapter(adapter);

        searchIcon = (ImageView) rootView.findViewById(R.id.ivSearchContacts);
        searchIcon.setOnClickListener(this);

        searchEditText = (EditText) rootView.findViewById(R.id.etSearchContact);
        searchEditText.setHint(R.string.search_contact_hint);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (null != loadTask) {
                    loadTask.cancel(true);
                }
                if (adapter.items != null) {
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
                loadTask = new ContactLoaderTask(AddFromContactsFragment.this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        toggleAddButtonState();
        updateEmptyView();
        return rootView;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSearchContacts) {
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (view.getId() == R.id.btnAdd) {

            if (selectedContacts == null || selectedContacts.size() <= 0) {
                // Nothing is selected
                return;
            }

            if (DeviceInfo.isMarshmallowOrLater()) {
                ArrayList<String> permissionsToRequest =
                        PermissionUtil.getDeniedPermissions(getContext(), PrivacyPermissions.monitoredPermissions);

                if (permissionsToRequest != null && !permissionsToRequest.isEmpty()) {
                    Intent intentPermission = PermissionUtil.createWizardIntent(getContext());
                    Bundle arguments = new Bundle();
                    arguments.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, permissionsToRequest);
                    intentPermission.putExtra("EXTRA_FRAGMENT_ARGS", arguments);
                    startActivityForResult(intentPermission, 100);
                    return;
                }
            }
            addSelectedContactsToVault();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && data != null) {
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
            if (permissionStatus != null) {
                // If any one of the permissions was denied, clear the state and add nothing.
                for (boolean i : permissionStatus) {
                    if (!i) {
                        PermissionUtil.clearState();
                        return;
                    }
                }
                addSelectedContactsToVault();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        blankView = null;
        addButton = null;
        searchIcon = null;
        searchEditText = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 3, "onDestroy() : Cancelling the task");
            }
            loadTask.cancel(true);
        }
    }

    private void startLoadingContacts() {
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        loadTask = new ContactLoaderTask(AddFromContactsFragment.this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void updateEmptyView() {
        if (blankView != null && addButton != null) {
            if (adapter.items.size() <= 0) {
                blankView.setVisibility(View.VISIBLE);
            } else {
                blankView.setVisibility(View.GONE);
            }
        }
    }

    private void toggleAddButtonState() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : toggleAddButtonState()");
        }
        if (selectedContacts != null && selectedContacts.size() > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : toggleAddButtonState() : enable");
            }
            addButton.setEnabled(true);
            addButton.setOnClickListener(this);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : toggleAddButtonState() : disable");
            }
            addButton.setEnabled(false);
            addButton.setOnClickListener(null);
        }

    }

    void addItem(ContactsListItem item) {
        if (adapter.items != null) {
            adapter.items.add(item);
            adapter.notifyItemInserted(adapter.items.size() - 1);
        }
    }

    int indexOfContact(ContactsListItem item) {
        if (selectedContacts != null) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                ContactsListItem contactsListItem = selectedContacts.get(i);
                if (contactsListItem != null && contactsListItem.getEmail().equalsIgnoreCase(item.getEmail())) {
                    return i;
                }
            }
        }
        return -1;
    }

    Drawable getCachedThumbnail(String key) {
        return thumbnailCache.get(key);
    }

    void cacheThumbnail(String key, Drawable thumbnail) {
        thumbnailCache.put(key, thumbnail);
    }

    void showProgressDialog() {
        try {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.showMessage(getString(R.string.lbl_pp_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPAddFromContact - > showProgressDialog() -> ", e);
            }
        }
    }

    void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "Exception while dismiss progress dialog", e);
            }
        }
    }

    private void addSelectedContactsToVault() {
        AddToVaultTask addToVaultTask = new AddToVaultTask(AddFromContactsFragment.this);
        addToVaultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",
                ResourceHelper.getStringResource(R.string.analytics_vault_contact_added_from_contacts), null);
    }

    private static class PhotoLoaderTask extends AsyncTask<String, Void, Drawable> {
        WeakReference<ImageView> imageViewRef;
        WeakReference<AddFromContactsFragment> fragmentRef;

        /**
         * Key for the contact for which photo is being loaded
         */
        String photoKey;

        public PhotoLoaderTask(AddFromContactsFragment fragment, ImageView imageView) {
            fragmentRef = new WeakReference<>(fragment);
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadPhoto(params);
        }

        protected Drawable loadPhoto(String... params) {
            BitmapDrawable contactImageDrawable = null;
            photoKey = params[0];
            if (fragmentRef.get() != null && imageViewRef.get() != null) {
                Context context = ApplicationManager.getAppContext();
                Bitmap photo = ContactLookup.getContactPhoto(context, photoKey);
                if (photo != null) {
                    if (!isCancelled()) {
                        contactImageDrawable = new BitmapDrawable(context.getResources(), photo);
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Loading photo failed : task cancelled");
                        }
                    }
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : Loading photo failed : no photo found");
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Loading photo failed parent null");
                }
            }
            return contactImageDrawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyPhoto(drawable);
        }

        protected void applyPhoto(Drawable drawable) {
            if (fragmentRef.get() != null && imageViewRef.get() != null && drawable != null) {
                fragmentRef.get().cacheThumbnail(photoKey, drawable);
                if (this == imageViewRef.get().getTag()) {
                    imageViewRef.get().setImageDrawable(drawable);
                }
            }
        }
    }

    private static class ThumbnailCache extends LruCache<String, Drawable> {
        public ThumbnailCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            return entrySize(key, value);
        }

        protected int entrySize(String key, Drawable drawable) {
            return drawableSizeInBytes(drawable) / 1024;
        }

        public static int drawableSizeInBytes(Drawable drawable) {
            int size;
            if (drawable instanceof BitmapDrawable) {
                android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    size = bitmap.getAllocationByteCount();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    size = bitmap.getByteCount();
                } else {
                    size = bitmap.getRowBytes() * bitmap.getHeight();
                }
            } else {
                size = drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
            }
            return size;
        }
    }

    class ContactsAdapter extends RecyclerView.Adapter<SwitchHolder> implements View.OnClickListener {
        ArrayList<ContactsListItem> items = new ArrayList<>();

        @Override
        public SwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_checkbox_icon_double_text, parent, false);
            SwitchHolder holder = new SwitchHolder(convertView);
            holder.caption = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.label = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.switchControl = (CheckBox) convertView.findViewById(R.id.cbSelected);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivIcon);
            return holder;
        }

        @Override
        public void onBindViewHolder(SwitchHolder h, int position) {
            // A photo load still pending for a recycled row is cancelled before this row's photo is loaded.
            final ContactsListItem info = items.get(position);
            h.caption.setText(info.getName());
            h.label.setText(info.getNumber());
            h.switchControl.setChecked(info.isSelected());
            if (h.avatar.getTag() != null) {
                ((PhotoLoaderTask) h.avatar.getTag()).cancel(true);
            }
            Drawable thumbnail = getCachedThumbnail(info.getEmail());
            if (thumbnail != null) {
                h.avatar.setImageDrawable(thumbnail);
                h.avatar.setTag(null);
            } else {
                h.avatar.setImageResource(R.drawable.ic_contact_black);

                PhotoLoaderTask photoLoaderTask = new PhotoLoaderTask(AddFromContactsFragment.this, h.avatar);
                photoLoaderTask.execute(info.getEmail());
                h.avatar.setTag(photoLoaderTask);
            }
            h.itemView.setOnClickListener(this);
            h.itemView.setTag(h);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onClick(View view) {
            SwitchHolder holder = (SwitchHolder) view.getTag();
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                return;
            }
            ContactsListItem info = items.get(position);
            if (info.isSelected()) {
                // Deselect: mark the item as not selected and remove it from the selected contact list.
                int selectedIndex = indexOfContact(info);
                if (-1 != selectedIndex && selectedIndex <= selectedContacts.size()) {
                    selectedContacts.remove(selectedIndex);
                }
                info.setSelected(false);
            } else {
                // select
                if (PrivacyProtectionHelper.isPrivateContactLimitReached(selectedContacts.size())) {
                    // The contact limit is reached, so a toast tells the user about the limit.
                    ToastUtils.makeToast(String.format(getString(R.string.error_pp_private_contact_max_limit_reached), 50), Toast.LENGTH_SHORT);
                    return;
                } else {
                    info.setSelected(true);
                    selectedContacts.add(info);
                }
            }
            holder.switchControl.setChecked(info.isSelected());
            toggleAddButtonState();
        }
    }

    static class ContactLoaderTask extends AsyncTask<Void, ContactsListItem, Void> {
        WeakReference<AddFromContactsFragment> fragmentRef;

        public ContactLoaderTask(AddFromContactsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadContacts(params);
        }

        protected Void loadContacts(Void... params) {
            Cursor contactCursor = null;
            String searchValue = null;

            if (fragmentRef.get().searchEditText != null && fragmentRef.get().searchEditText.getText() != null) {
                searchValue = fragmentRef.get().searchEditText.getText().toString();
            }
            Context context = ApplicationManager.getAppContext();
            try {

                if (searchValue != null && !searchValue.equals("")) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 3,
                                "FrgPPAddFromContact : doInBackground() have a search value to search for");
                    }
                    String condition = "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") LIKE LOWER(?) OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
                    String[] conditionArgs = new String[]{"%" + searchValue + "%", "%" + searchValue + "%"};

                    Uri filterUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                            Uri.encode(searchValue));

                    try {
                        contactCursor = context.getContentResolver().query(filterUri, new String[]{ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY}, null,
                                null, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    } catch (Exception e) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 1,
                                    "FrgPPAddFromContact : doInBackground() search value and no exclusion list");
                        }
                        contactCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY}, condition,
                                conditionArgs, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    }
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : doInBackground() 2");
                    }
                    contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null,
                            null, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                }

                if (contactCursor == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Loading contact list failed : cursor is null");
                    }
                    return null;
                }
                while (contactCursor.moveToNext()) {
                    if (isCancelled()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : Loading contact list task cancelled");
                        }
                        break;
                    }
                    String lookupKey = contactCursor.getString(0);
                    if (null == lookupKey) {
                        continue;
                    }
                    String name = ContactLookup.getContactName(context, lookupKey);
                    if (null == name) {
                        name = "";
                    }
                    String[] number;
                    number = ContactLookup.getContactNumbers(context, lookupKey);
                    String contactNumber = "";
                    if (null != number && number.length > 0) {
                        contactNumber = number[0];
                    }
                    contactNumber = contactNumber.replace("\0", "");
                    contactNumber = contactNumber.replace("\\u0000", "");
                    ContactsListItem contact = new ContactsListItem(name, contactNumber, false, lookupKey);
                    if (!StringUtils.isBlank(name) || !StringUtils.isBlank(contactNumber)) {
                        try {
                            // Contacts already in the vault or blocked are not listed.
                            if (ContactsVaultSdk.hasContact(contactNumber) || CallBlockCard.isNumberBlocked(contactNumber)) {
                                continue;
                            }
                        } catch (Exception e) {
                            // A failed check still lists the contact.
                        }
                        publishProgress(contact);
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Exception while loading contact list", e);
                }
            } finally {
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : onCancelled() 1");
            }
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyView();
            }
        }

        @Override
        protected void onProgressUpdate(ContactsListItem... values) {
            addLoadedContact(values);
        }

        protected void addLoadedContact(ContactsListItem... values) {
            super.onProgressUpdate(values);
            if (fragmentRef.get() != null && values != null) {
                ContactsListItem contact = values[0];
                if (-1 != fragmentRef.get().indexOfContact(contact)) {
                    contact.setSelected(true);
                }
                fragmentRef.get().addItem(contact);
                fragmentRef.get().updateEmptyView();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoading(aVoid);
        }

        protected void finishLoading(Void aVoid) {
            if (fragmentRef.get() != null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : onPostExecute() 1");
                }
                fragmentRef.get().updateEmptyView();
            }
        }
    }

    static class AddToVaultTask extends AsyncTask<Void, String, Void> {
        private WeakReference<AddFromContactsFragment> fragmentRef;

        public AddToVaultTask(AddFromContactsFragment addFromContactsFragment) {
            fragmentRef = new WeakReference<>(addFromContactsFragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().showProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return addContactsToVault(voids);
        }

        protected Void addContactsToVault(Void... voids) {
            try {
                for (ContactsListItem item : selectedContacts) {
                    String contactName = item.getName();
                    if (StringUtils.isBlank(contactName)) {
                        contactName = item.getNumber();
                    }
                    publishProgress(contactName);
                    ContactsVaultSdk.deleteMatchingSms(item.getNumber(), true, true, true);
                }
            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPAddFromContact AddToVaultTask", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showAddingProgress(values);
        }

        protected void showAddingProgress(String... values) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().progressDialog.showMessage(String.format(ResourceHelper
                        .getStringResource(R.string.lbl_pp_adding_data_of_selected_contact), values[0]));
            }
        }

        @Override
        protected void onPostExecute(Void voids) {
            finishAdding(voids);
        }

        protected void finishAdding(Void voids) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().dismissProgressDialog();
                try {
                    ApplicationManager.getInstance().postEvent(39, VaultUtil.getVaultMenuItem(), 98);
                    Intent i = new Intent(fragmentRef.get().getActivity(), BaseActionBarActivity.class);
                    i.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    Bundle bundle = VaultUtil.getIntruderBundle();
                    if (bundle != null) {
                        i.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                    }
                    fragmentRef.get().getActivity().startActivityForResult(i, 1);
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "Exception while finishing AddFromContacts activity", e);
                    }
                }
            }
        }
    }
}
