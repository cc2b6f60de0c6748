/*
 * Shows a searchable, checkable list of device contacts that have phone numbers, and returns the
 * chosen contacts and numbers to the calling activity. onCreate reads the selection limits and the
 * lookup keys to leave out from the launching intent, then starts a ContactLoadTask. That task
 * queries contacts on a background thread and hands each contact back on the main thread, where it
 * becomes a name row followed by its number rows in an ItemListAdapter. Clicks on rows go to
 * onItemClick, which updates check states and depths and keeps the static selectedEntries list in
 * sync through updateEntry. The add button turns that list into QhContact parcels in the activity
 * result.
 */
package com.bratavio.platform.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.ItemListAdapter;
import com.bratavio.platform.settings.ItemListAdapter.CheckBoxItem;
import com.bratavio.platform.settings.ItemListAdapter.CheckBoxViewHolder;
import com.bratavio.platform.settings.ItemListAdapter.ContactViewHolder;
import com.bratavio.platform.settings.ItemListAdapter.GroupItem;
import com.bratavio.platform.settings.ItemListAdapter.IconViewHolder;
import com.bratavio.platform.settings.ItemListAdapter.SelectionEntry;
import com.bratavio.platform.settings.ItemListAdapter.SelectionListener;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ContactListFragment extends BaseFragment implements View.OnClickListener, SelectionListener {

    /**
     * Selected name rows, one GroupItem per contact. The field is static so the static
     * ContactLoadTask can read it when re-adding rows after a reload. onCreate replaces it with an
     * empty list each time the fragment is created.
     */
    private static ArrayList<GroupItem> selectedEntries = null;
    /**
     * Upper limit on how many numbers of one contact can be checked at once. The intent value is
     * used, with 2 when the extra is missing; a value of 1 switches number clicks into swap mode.
     */
    private static int maxSubContacts;
    /**
     * Upper limit on selectedEntries.size(). The default of -1 makes every size check in
     * onItemClick true, so without the intent extra each attempt to check a new contact shows the
     * limit toast.
     */
    private int maxAllowedSelection;
    private EditText searchInput;
    /**
     * Lookup keys that doInBackground turns into a NOT IN filter. It is static so the background
     * task can read it without a fragment reference, and onDestroy sets it to null.
     */
    private static String[] excludedContacts;
    private RecyclerView contactList;
    private Button addButton;
    private ItemListAdapter selectionAdapter;
    /**
     * The load currently running. Each new load cancels this one first, so at most one task keeps
     * adding rows to the shared adapter.
     */
    private ContactLoadTask loadTask;
    private View blankView;

    /** {@inheritDoc} */
    @Override
    public String getScreenName() {
        return "Add From Contacts Screen";
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.title_contact_list));
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three limits are read before the first load starts, because ContactLoadTask reads
        // excludedContacts and maxSubContacts as soon as it runs.
        maxAllowedSelection = getActivity().getIntent().getIntExtra(
                "KEY_MAX_ALLOWED_SELECTION", -1);
        maxSubContacts = getActivity().getIntent().getIntExtra(
                "KEY_MAX_ALLOWED_SUB_CONTACTS", 2);
        excludedContacts = getActivity().getIntent().getStringArrayExtra(
                "KEY_CONTACT_LIST");

        selectionAdapter = new ItemListAdapter();
        selectionAdapter.setOnItemClickListener(this);
        // The adapter and the selection list are created here, not in onCreateView, so they
        // outlive a destroyed and rebuilt view while the fragment itself stays.
        ContactListFragment.selectedEntries = new ArrayList<GroupItem>();
        // This first load starts before onCreateView has created searchInput, so doInBackground
        // finds no search text and queries every contact that has a phone number.
        reloadContacts();
    }

    /**
     * Starts the task to load the conatct list
     */
    private void reloadContacts() {
        // Cancelling with interruption makes the old task's isCancelled check stop its cursor
        // loop, so rows from an old query are not mixed with the new one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ContactLoadTask(this);
        // executeParallel runs the task on the thread pool executor, not the serial default that
        // the text watcher's execute call uses.
        AsyncTaskCompat.executeParallel(loadTask);
    }

    /** {@inheritDoc} */
    @Override
    public Context getContext() {
        // Returns the host activity as the Context, so this returns null while the fragment is not
        // attached.
        return getActivity();
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.frg_contact_list, container, false);
        addButton = (Button) view.findViewById(R.id.btnAdd);
        contactList = (RecyclerView) view.findViewById(R.id.lstContacts);
        blankView = view.findViewById(R.id.viewBlank);

        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list itself,
        // which lets it skip a full layout on each insert or notify.
        contactList.setHasFixedSize(true);
        contactList.setAdapter(selectionAdapter);
        // The button starts disabled when nothing is selected; a view rebuilt while selections
        // still exist starts enabled.
        updateButtonState();
        ((ImageView) view.findViewById(R.id.ivSearchContacts)).setOnClickListener(this);
        searchInput = (EditText) view.findViewById(R.id.actvSearchContacts);
        searchInput.setHint(R.string.search_contact_hint);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts the load. The old task is cancelled and the adapter
                // emptied before the new task publishes rows, so results always match the current
                // text.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                // Unlike reloadContacts, this clears the rows first, because the adapter already
                // holds rows from the previous query.
                selectionAdapter.clearItems();
                loadTask = new ContactLoadTask(ContactListFragment.this);
                loadTask.execute();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are released here while the adapter and selection stay; updateEmptyState
        // checks for these nulls because task callbacks can still arrive after the view is gone.
        addButton = null;
        contactList = null;
        blankView = null;
        searchInput = null;
    }

    /**
     * Adds the entry to the contact list
     * 
     * @param item
     *            entry which has to be added to the contact list
     */
    private void addItem(SelectionEntry item) {
        // Guards against a task callback arriving after onDestroy; rows are appended at the end,
        // so a group's number rows must be added right after it.
        if (selectionAdapter != null) {
            selectionAdapter.addItem(item);
        }
    }

    /**
     * Inserts the entry to the contact list at the specified position
     * 
     * @param item
     *            entry which has to be inserted to the contact list
     * @param position
     *            inseration position
     */
    private void insertItem(SelectionEntry item, int position) {
        if (selectionAdapter != null) {
            selectionAdapter.insertItem(item, position);
        }
    }

    /**
     * Updates the empty state of the blank screen
     */
    private void updateEmptyState() {
        // Returns early when the view has been destroyed, since this is called from task callbacks
        // that may run after onDestroyView.
        if (addButton == null || blankView == null) {
            return;
        }
        // A list with zero rows shows the blank view and hides the add button; any row at all,
        // checked or not, shows the button again.
        boolean isBlank = selectionAdapter != null && selectionAdapter.getItems().size() <= 0;
        if (isBlank) {
            blankView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // The search icon only moves focus to the text field and requests the soft keyboard; the
        // search itself is driven by the text watcher.
        if (v.getId() == R.id.ivSearchContacts) {
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        } else if (v.getId() == R.id.btnAdd) {
            // An empty selection finishes the activity as cancelled, so the caller receives no
            // contact list.
            if (selectedEntries == null || selectedEntries.size() == 0) {
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            } else {
                Intent Intent = new Intent();
                // Parcelling the selected contacts in the bundle
                Bundle bundle = new Bundle();
                ArrayList<QhContact> contactList = new ArrayList<QhContact>();
                int count;
                // Each selected GroupItem becomes one QhContact that holds only the numbers whose
                // CheckBoxItem getPassword() returns true. For example, a contact with three
                // number rows where the first two are checked is returned with two numbers.
                for (SelectionEntry selectionEntry : selectedEntries) {
                    ArrayList<IPhoneNumber> phoneList = new ArrayList<IPhoneNumber>();
                    GroupItem groupItem = (GroupItem) selectionEntry;
                    count = 0;
                    for (CheckBoxItem checkBoxItem : groupItem.getSettingsKey()) {
                        if (checkBoxItem.getPassword()) {
                            // getSettingsKey() of the number row is passed to QhPhoneNumber, the
                            // same constructor doInBackground uses for raw number strings.
                            phoneList.add(new QhPhoneNumber(checkBoxItem.getSettingsKey()));
                            count = count + 1;
                        }
                    }
                    // A contact with no checked numbers is still added, with an empty number
                    // array.
                    IPhoneNumber[] numbers = phoneList.toArray(new IPhoneNumber[phoneList.size()]);
                    // The argument order matches QhContact(lookUpKey, name, numbers) in
                    // doInBackground, with getPassword() and copyLoggerProperties() of the group
                    // in those positions.
                    contactList.add(new QhContact(groupItem.getPassword(),
                            groupItem.copyLoggerProperties(), numbers));
                }
                // The result uses the same key that onCreate reads from the launching intent as
                // the exclusion list.
                bundle.putParcelableArrayList("KEY_CONTACT_LIST", contactList);
                Intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, Intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The task is cancelled so it stops querying and publishing into an adapter that is about
        // to be cleared.
        if (loadTask != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1, "Cancelling the task");
            }
            loadTask.cancel(true);
            loadTask = null;
        }
        if (selectionAdapter != null) {
            selectionAdapter.clearItems();
        }
        // The static fields outlive this instance; clearing them here keeps a later instance from
        // seeing this screen's exclusions or picks before its own onCreate runs.
        excludedContacts = null;
        if (selectedEntries != null) {
            selectedEntries.clear();
        }
        // The result is marked as cancelled during teardown, in any path that reaches onDestroy.
        getActivity().setResult(Activity.RESULT_CANCELED, null);
        super.onDestroy();
    }

    /**
     * Finds the input entry in the selected entry list
     * @param item to find 
     * @return boolean depicting if the input item is selected. 
     */
    private boolean isEntrySelected(SelectionEntry item) {
        // Linear scan that matches on getPassword() with a case-insensitive comparison; it returns
        // false when the list is null or empty.
        boolean found = false;
        if (selectedEntries != null) {
            for (SelectionEntry entry : selectedEntries) {
                // Both the argument and the list entries are cast to GroupItem, so callers must
                // pass a GroupItem; onItemClick passes the group returned by
                // copyLoggerProperties().
                if (((GroupItem) item).getPassword().equalsIgnoreCase(((GroupItem) entry).getPassword())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Removes input item from the selected entry list
     * @param item to remove 
     */
    private void removeFromSelection(SelectionEntry item) {
        if (selectedEntries != null) {
            // Only the first case-insensitive match is removed. The loop breaks right after the
            // removal, because continuing a for-each after changing the list would throw
            // ConcurrentModificationException.
            for (SelectionEntry entry : selectedEntries) {
                if (((GroupItem) item).getPassword().equalsIgnoreCase(((GroupItem) entry).getPassword())) {
                    synchronized (this) {
                        // Changes to the list take the fragment's monitor, the same lock that
                        // updateEntry uses around its changes.
                        boolean removed = selectedEntries.remove(entry);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL",
                                    1, "removeFromSelection : name: " + ((GroupItem) item).copyLoggerProperties()
                                    + ", " + "removed ? " + removed);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Search for the input value in the selection adapter
     * @param name value to find in the list
     * @return the selected entry which contains the input value
     */
    private GroupItem findEntryByName(String name) {
        // Supplies the GroupItem that updateEntry appends when no selected entry matches the name;
        // it returns whatever the adapter's findGroupItem gives for that name.
        return selectionAdapter.findGroupItem(name);
    }

    /**
     * Adds, updates or deletes the input entry from the selected list based on the input count value.
     * @param name name of the entry 
     * @param count indication whether it has to be added, updated or deleted 
     * @param item to add if the entry is not already present
     */
    private void updateEntry(String name, int count, GroupItem item) {
        // Behaviour by count and presence. A match with count 0 or less is removed from the
        // selection, its number rows are dropped from the adapter and its name row is reset. A
        // match with a positive count gets the new depth. No match with a positive count appends
        // item. No match with count 0 or less does nothing. For example, name "Ann" already
        // selected and count 0 removes Ann; Ann not selected and count 2 appends her.
        boolean found = false;
        // Returns early after onDestroy or before onCreate, when the selection list or the adapter
        // is missing.
        if (selectedEntries == null || selectionAdapter == null) {
            return;
        }
        int i = 0;
        // i tracks the position of entry so the positive-count branch can write the entry back at
        // the same index.
        for (SelectionEntry entry : selectedEntries) {
            if (name.equalsIgnoreCase(((GroupItem) entry).getPassword())) {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("GENERAL", 1, "update entry : name: "
                            + ((GroupItem) entry).getPassword() + ", " + "count = " + count);
                }
                // removeFromSelection changes selectedEntries while this for-each is running; the
                // break at the end of this branch leaves the loop before the iterator moves again.
                if (count <= 0) {
                    synchronized (this) {
                        removeFromSelection(entry);
                        // remove the corresponding numbers from the list and reset the name entry
                        ArrayList<SelectionEntry> listOfSubEntries = selectionAdapter
                                .getItemsByKey(name);
                        // getItemsByKey returns both the name row and its number rows, so the loop
                        // handles the two row types separately.
                        for (SelectionEntry selectionEntry : listOfSubEntries) {
                            if (selectionEntry instanceof CheckBoxItem) {
                                // indexOf is recomputed for each number row because each removal
                                // shifts the positions of the rows after it.
                                int index = selectionAdapter.indexOf(selectionEntry);
                                if (index >= 0) {
                                    selectionAdapter.removeItem(index);
                                    if (LogHelper.enabled)
                                    {
                                        LogHelper.logMessage("GENERAL", 1,
                                                "update entry : removed number at position: "
                                                        + index);
                                    }
                                } else {
                                    if (LogHelper.enabled)
                                    {
                                        LogHelper.logMessage("GENERAL", 1,
                                                "update entry : cant not remove numbers from list");
                                    }
                                }
                            } else {
                                // The name row is kept but collapsed and unchecked, with depth 0,
                                // and replaced in place so the adapter redraws it.
                                int index = selectionAdapter.indexOf(selectionEntry);
                                selectionEntry.expanded = false;
                                selectionEntry.checked = false;
                                SelectionEntry entrys = (selectionEntry);
                                ((GroupItem) entrys).setDepth(0);
                                selectionAdapter.replaceItem(selectionEntry, index);
                            }
                        }
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "update entry : removing entry , size : "
                                            + selectedEntries.size());
                        }
                        found = true;
                        break;
                    }
                } else {
                    // A positive count keeps the entry selected and records the new depth on it.
                    synchronized (this) {
                        ((GroupItem) entry).setDepth(count);
                        selectedEntries.set(i, (GroupItem) entry);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "update entry : updating entry size : "
                                            + selectedEntries.size());
                        }
                        found = true;
                        break;
                    }
                }
            }
            i = i + 1;
        }
        // Only reached when no case-insensitive match was found; a count of 0 or less for an
        // unselected name changes nothing.
        if (!found && count > 0) {
            synchronized (this) {
                selectedEntries.add(item);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 1,
                            "update entry : adding entry size : " + selectedEntries.size());
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(ItemListAdapter adapter, int position, View view,
            SelectionEntry item, ContactViewHolder viewHolder) {

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("GENERAL", 1,
                    "onListItemClicked :  selectedEntries Size : " + selectedEntries.size()
                            + ", max allowed: " + maxAllowedSelection);
        }
        // name entry
        if (item.onStart() == 0) {
            // The view holder's checkbox, not the model, decides the direction: an unchecked box
            // means this click checks the contact.
            GroupItem groupItem = (GroupItem) item;
            CheckBoxItem checkBoxItem;
            boolean newChecked = false;
            int count = 0;
            IconViewHolder iconViewHolder = (IconViewHolder) viewHolder;

            // the click toggles the current check state
            if (!iconViewHolder.checkBox.isChecked()) {
                newChecked = true;
            }
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1,
                        "onListItemClicked : TYPE_NAME : Entry for : name: "
                                + ((GroupItem) item).copyLoggerProperties()
                                + " onListItemClicked : TYPE_NAME: expanded :  "
                                + groupItem.resetSettings());
            }

            // count starts as the group's onStop() value and is recomputed below for each row.
            count = groupItem.onStop();
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1,
                        "onListItemClicked : 1 TYPE_NAME: newChecked :  " + newChecked + ", "
                                + "count " + count);
            }
            // When resetSettings() is true, the number rows are already in the adapter and are
            // updated in place. Otherwise they are inserted below the name row in the else branch
            // further down.
            if (groupItem.resetSettings()) {
                if (newChecked) {
                    // Checking a new contact is refused once selectedEntries holds
                    // maxAllowedSelection entries, and a toast shows the limit.
                    if (selectedEntries.size() >= maxAllowedSelection) {
                        ToastUtils.makeToast(
                                getString(R.string.toast_msg_contact_max_limit_reached,
                                        "" + maxAllowedSelection), Toast.LENGTH_SHORT);
                    } else {
                        // How Many contacts need to be pre selected logic
                        // get all the respective detail records of a name record

                        ArrayList<SelectionEntry> listOfSubEntries = selectionAdapter
                                .getItemsByKey(groupItem.getPassword());
                        // index counts only number rows, so the name row returned by getItemsByKey
                        // does not use up one of the maxSubContacts checked slots.
                        int index = 0;
                        for (SelectionEntry selectionEntry : listOfSubEntries) {
                            int pos = selectionAdapter.getItems().indexOf(selectionEntry);

                            if (LogHelper.enabled)
                            {
                                LogHelper.logMessage("GENERAL", 1,
                                        "onListItemClicked : 0 TYPE_NAME: for entry : count "
                                                + count);
                            }
                            // count is onStop() + 1 capped at maxSubContacts. With maxSubContacts
                            // 2, an onStop() of 0 gives 1, and an onStop() of 1 or more gives 2.
                            if (groupItem.onStop() + 1 >= maxSubContacts) {
                                count = maxSubContacts;
                                if (LogHelper.enabled)
                                {
                                    LogHelper.logMessage("GENERAL", 1,
                                            "onListItemClicked : 3 TYPE_NAME:  count " + count);
                                }
                            } else {
                                count = groupItem.onStop() + 1;
                                if (LogHelper.enabled)
                                {
                                    LogHelper.logMessage("GENERAL", 1,
                                            "onListItemClicked : 4 TYPE_NAME:  count " + 1);
                                }
                            }
                            if (selectionEntry instanceof CheckBoxItem) {
                                checkBoxItem = (CheckBoxItem) selectionEntry;
                                checkBoxItem.copyLoggerProperties().setDepth(count);
                                // Only the first maxSubContacts number rows are checked. With
                                // maxSubContacts 2 and three numbers, the first two are checked
                                // and the third is left unchecked.
                                if (index >= maxSubContacts) {
                                    checkBoxItem.checked = false;
                                    if (LogHelper.enabled)
                                    {
                                        LogHelper.logMessage("GENERAL", 1,
                                                "onListItemClicked : 7 TYPE_NAME:  count " + count);
                                    }
                                } else {
                                    checkBoxItem.checked = true;
                                    if (LogHelper.enabled)
                                    {
                                        LogHelper.logMessage("GENERAL", 1,
                                                "onListItemClicked : 8 TYPE_NAME:  count " + count);
                                    }
                                }
                                groupItem.setDepth(count);
                                index = index + 1;
                            }
                            if (LogHelper.enabled)
                            {
                                LogHelper.logMessage("GENERAL", 1,
                                        "onListItemClicked : 9 TYPE_NAME: count = " + count);
                            }
                            // Every row under this key, name or number, is marked expanded and
                            // redrawn at its current position.
                            selectionEntry.expanded = true;
                            selectionAdapter.notifyItemChanged(pos);
                        }
                        // The model and the view holder checkbox are both set, so the row is
                        // correct on screen and when it is rebound later.
                        groupItem.setExpanded(true);
                        groupItem.setChecked(true);
                        iconViewHolder.checkBox.setChecked(true);
                        // The group's final onStop() value decides whether updateEntry adds or
                        // updates the selection; the item from findEntryByName is what gets
                        // appended when the name was not selected yet.
                        updateEntry(groupItem.getPassword(),
                                groupItem.onStop(),
                                findEntryByName(groupItem.getPassword()));
                    }
                } else {
                    // Unchecking the name clears every row under its key and sets both the group
                    // and each number row's group to depth 0.
                    groupItem.setChecked(false);
                    iconViewHolder.checkBox.setChecked(false);
                    ArrayList<SelectionEntry> listOfSubEntries = selectionAdapter
                            .getItemsByKey(groupItem.getPassword());
                    count = groupItem.onStop();
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("GENERAL", 1,
                                "onListItemClicked : TYPE_NAME: initial count " + count);
                    }
                    for (SelectionEntry selectionEntry : listOfSubEntries) {
                        selectionEntry.checked = false;
                        groupItem.setDepth(0);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "onListItemClicked : TYPE_NAME:  count " + 0);
                        }
                        // For number rows, the group returned by copyLoggerProperties() is cleared
                        // too, along with the row itself.
                        if (selectionEntry instanceof GroupItem) {
                            ((GroupItem) selectionEntry).setDepth(0);
                            ((GroupItem) selectionEntry).checked = false;
                        } else {
                            ((CheckBoxItem) selectionEntry).copyLoggerProperties().setDepth(0);
                            ((CheckBoxItem) selectionEntry).copyLoggerProperties().checked = false;
                            selectionEntry.checked = false;
                        }
                        // updateEntry runs once per row under this key. Once the depth reaches 0
                        // or less it removes the selection and drops the number rows from the
                        // adapter.
                        updateEntry(groupItem.getPassword(),
                                groupItem.onStop(),
                                findEntryByName(groupItem.getPassword()));
                    }
                }
            } else {
                // Here the number rows are not in the adapter yet, so this branch creates them
                // directly under the name row.
                if (newChecked) {
                    if (selectedEntries.size() >= maxAllowedSelection) {
                        ToastUtils.makeToast(
                                getString(R.string.toast_msg_contact_max_limit_reached,
                                        "" + maxAllowedSelection), Toast.LENGTH_SHORT);
                    } else {
                        groupItem.setExpanded(true);
                        groupItem.setChecked(true);
                        iconViewHolder.checkBox.setChecked(true);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "onListItemClicked : TYPE_NUMBER:  initial count " + count);
                        }
                        // index is incremented before each insert, so the number rows land at
                        // position + 1, position + 2 and so on, in the group's order. For example,
                        // a name at row 5 with three numbers puts them at rows 6, 7 and 8.
                        int index = 0;
                        for (CheckBoxItem checkBox : groupItem.getSettingsKey()) {
                            checkBox.setExpanded(true);
                            int depth = 0;

                            // Same depth rule as above: onStop() + 1 capped at maxSubContacts.
                            if (groupItem.onStop() + 1 >= maxSubContacts) {
                                depth = maxSubContacts;
                            } else {
                                depth = groupItem.onStop() + 1;
                            }
                            // Rows past maxSubContacts are inserted unchecked, but both branches
                            // set the same depth on the group and on the row's group.
                            if (index < maxSubContacts) {
                                checkBox.setChecked(true);
                                groupItem.setDepth(depth);
                                checkBox.copyLoggerProperties().setDepth(depth);
                            } else {
                                checkBox.setChecked(false);
                                groupItem.setDepth(depth);
                                checkBox.copyLoggerProperties().setDepth(depth);
                            }
                            index = index + 1;
                            insertItem(checkBox, position + index);
                        }
                        // Adds the group to selectedEntries, or updates its depth, after all
                        // number rows are in place.
                        updateEntry(groupItem.getPassword(), groupItem.onStop(),
                                findEntryByName(groupItem.getPassword()));
                    }
                } else {
                    // Unchecking a name whose number rows were never shown changes nothing; the
                    // click is only logged.
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("GENERAL", 1,
                                "onListItemClicked : TYPE_NAME: not expanded . not newChecked: "
                                        + " this should not happen");
                    }
                }
            }
        } else if (1 == item.onStart()) { // number entry
            // Number rows are CheckBoxItems whose copyLoggerProperties() returns their group; the
            // view holder's checkbox decides the direction of the click, as for name rows.
            CheckBoxItem checkBoxItem = (CheckBoxItem) item;
            CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) viewHolder;
            boolean newChecked = false;
            // the click toggles the current check state
            if (!checkBoxViewHolder.checkBox.isChecked()) {
                newChecked = true;
            }
            // selectedCount starts as the group's onStop() value and is compared below with
            // maxSubContacts.
            int selectedCount = checkBoxItem.copyLoggerProperties().onStop();
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1,
                        "onListItemClicked : TYPE_NUMBER : 1. Entry for : name: "
                                + ((CheckBoxItem) item).copyLoggerProperties()
                                .copyLoggerProperties()
                                + " , expanded :  "
                                + checkBoxItem.copyAllAssets() + ", newChecked :  "
                                + newChecked + ", selectedCount = " + selectedCount);
            }
            // Clicks on number rows are acted on only when copyAllAssets() is true; any other
            // click is only logged.
            if (checkBoxItem.copyAllAssets()) { // the number row is expanded
                if (newChecked) {
                    // The contact limit applies only when the group is not selected yet, so adding
                    // another number to an already selected contact is never blocked by
                    // maxAllowedSelection.
                    if (selectedEntries.size() >= maxAllowedSelection
                            && !isEntrySelected(checkBoxItem.copyLoggerProperties())) {
                        ToastUtils.makeToast(
                                getString(R.string.toast_msg_contact_max_limit_reached,
                                        "" + maxAllowedSelection), Toast.LENGTH_SHORT);
                    } else {
                        // At the per-contact cap, a limit of 1 swaps the checked number; any
                        // larger limit refuses the click with a toast showing maxSubContacts.
                        if (maxSubContacts <= selectedCount) {
                            if (1 == maxSubContacts) {
                                // already one is selected, uncheck that and select this number
                                ArrayList<CheckBoxItem> checkBoxSettings = checkBoxItem
                                        .copyLoggerProperties()
                                        .getSettingsKey();
                                if (checkBoxSettings != null) {
                                    // Only the first checked number of the group is unchecked, and
                                    // its row is redrawn when it is present in the adapter.
                                    for (CheckBoxItem settingsItem : checkBoxSettings) {
                                        if (settingsItem.getPassword()) {
                                            settingsItem.setChecked(false);
                                            int i = selectionAdapter.indexOf(settingsItem);
                                            if (-1 != i) {
                                                selectionAdapter.notifyItemChanged(i);
                                            }
                                            break;
                                        }
                                    }
                                }
                                checkBoxItem.setChecked(true);
                                checkBoxViewHolder.checkBox.setChecked(true);
                            } else {
                                ToastUtils.makeToast(
                                        getString(R.string.toast_msg_contact_max_limit_reached,
                                                "" + maxSubContacts), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Below the cap, the number is checked and the depth of every row
                            // under the group's key goes up by one.
                            checkBoxItem.setChecked(true);
                            checkBoxViewHolder.checkBox.setChecked(true);
                            ArrayList<SelectionEntry> listOfSubEntries = selectionAdapter
                                    .getItemsByKey(checkBoxItem.copyLoggerProperties().getPassword());
                            // selectedCount is overwritten when the name row is reached, so number
                            // rows after it in the list use the name row's value, and number rows
                            // before it use the earlier value.
                            for (SelectionEntry selectionEntry : listOfSubEntries) {
                                if (selectionEntry instanceof GroupItem) {
                                    if (LogHelper.enabled)
                                    {
                                        LogHelper.logMessage("GENERAL", 1,
                                                "onListItemClicked : TYPE_NUMBER: 1. found "
                                                        + "releted list item ");
                                    }
                                    selectedCount = ((GroupItem) selectionEntry)
                                            .onStop();
                                    ((GroupItem) selectionEntry).setDepth(selectedCount + 1);
                                    ((GroupItem) selectionEntry).setChecked(true);

                                } else if (selectionEntry instanceof CheckBoxItem) {
                                    ((CheckBoxItem) selectionEntry).copyLoggerProperties()
                                            .setDepth(
                                                    selectedCount
                                                            + 1);
                                }
                                selectionAdapter.notifyItemChanged(selectionAdapter.getItems()
                                        .indexOf(selectionEntry));
                            }
                        }
                    }
                } else {
                    // Unchecking a number lowers the depth of every row under the key by one,
                    // clamped so it never drops below 0.
                    checkBoxItem.setChecked(false);
                    checkBoxViewHolder.checkBox.setChecked(false);
                    ArrayList<SelectionEntry> listOfSubEntries = selectionAdapter
                            .getItemsByKey(checkBoxItem.copyLoggerProperties().getPassword());
                    for (SelectionEntry selectionEntry : listOfSubEntries) {
                        if (selectionEntry instanceof GroupItem) {
                            if (LogHelper.enabled)
                            {
                                LogHelper.logMessage("GENERAL", 1,
                                        "onListItemClicked : TYPE_NUMBER: found related  list"
                                                + " item , count : " + selectedCount);
                            }
                            // Depth becomes max(selectedCount, 1) - 1. A count of 3 gives 2, while
                            // a count of 0 or 1 gives 0.
                            int depth = selectedCount;
                            if (depth - 1 <= 0) {
                                depth = 1;
                            }
                            ((GroupItem) selectionEntry).setDepth(depth - 1);
                            // The name row is unchecked only once its depth reaches 0 or less;
                            // with other numbers still counted, it stays checked.
                            if (((GroupItem) selectionEntry).onStop() <= 0) {
                                ((GroupItem) selectionEntry).setChecked(false);
                            }
                        } else {
                            int depth = selectedCount;
                            if (depth - 1 <= 0) {
                                depth = 1;
                            }
                            ((CheckBoxItem) selectionEntry).copyLoggerProperties()
                                    .setDepth(depth - 1);
                        }
                        selectionAdapter.notifyItemChanged(selectionAdapter.getItems().indexOf(
                                selectionEntry));
                    }
                }
            } else {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("GENERAL", 1,
                            "onListItemClicked : TYPE_NUMBER: not expanded : This should not "
                                    + "happen ");
                }
            }
            // The depth is read again after the changes above. A value of 0 or less makes
            // updateEntry remove the contact and collapse its number rows; a positive value adds
            // or updates the selection.
            selectedCount = checkBoxItem.copyLoggerProperties().onStop();
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1,
                        "onListItemClicked : TYPE_NUMBER: update entry : count = "
                                + selectedCount);
            }
            updateEntry(checkBoxItem.copyLoggerProperties().getPassword(),
                    selectedCount,
                    findEntryByName(checkBoxItem.copyLoggerProperties().getPassword()));
        }
        // The clicked row is redrawn and scrolled into view whatever branch ran, and the add
        // button is re-evaluated after the selection may have changed.
        selectionAdapter.notifyItemChanged(position);
        contactList.scrollToPosition(position);
        updateButtonState();
    }

    /**
     * Updates the button state.
     */
    private void updateButtonState() {
        // Enabled state and listener change together, so a disabled button also has no click
        // handler, and only a non-empty selection makes it respond.
        if (selectedEntries != null && selectedEntries.size() > 0) {
            addButton.setEnabled(true);
            addButton.setOnClickListener(this);
        } else {
            addButton.setEnabled(false);
            addButton.setOnClickListener(null);
        }
    }

    /**
     * An {@link AsyncTask} to load the contact list
     */
    static class ContactLoadTask extends AsyncTask<Void, IContact, Void> {
        /**
         * A weak reference lets a finished or destroyed fragment be collected while the task still
         * runs; every callback that uses the fragment checks get() for null first.
         */
        final WeakReference<ContactListFragment> fragmentRef;

        public ContactLoadTask(ContactListFragment fragment) {
            this.fragmentRef = new WeakReference<ContactListFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // constraint stays null when the view is not created yet, which selects the no-search
            // query branches.
            String constraint = null;
            StringBuffer selectionQry = null;
            String[] selectionArg = null;
            // obtaining the search text and contacts to be excluded.
            if (fragmentRef.get().searchInput != null
                    && fragmentRef.get().searchInput.getText() != null) {
                constraint = fragmentRef.get().searchInput.getText().toString();
            }
            // The exclusion filter has one ? placeholder per excluded key, with the keys bound as
            // separate arguments. Two keys produce LOOKUP_KEY NOT  IN ( ? ,?) with selectionArg
            // holding both keys in order.
            if (excludedContacts != null && excludedContacts.length > 0) {
                selectionQry = new StringBuffer();
                selectionArg = new String[excludedContacts.length];
                selectionQry.append(ContactsContract.Data.LOOKUP_KEY);
                selectionQry.append(" NOT  IN (");

                for (int i = 0; i < excludedContacts.length; i++) {
                    if (i == 0) {
                        selectionQry.append(" ?");
                    } else {
                        selectionQry.append(" ,?");
                    }
                    selectionArg[i] = excludedContacts[i];
                }
                selectionQry.append(")");
            }

            // obtaining contact cursor
            Cursor contactCursor = null;
            try {
                // Four query shapes: search text with or without the exclusion filter, and no
                // search text with HAS_PHONE_NUMBER=1 alone or combined with the exclusion filter.
                // All four sort by the lowercased display name, so the order ignores letter case.
                if (constraint != null && !constraint.equals("")) {
                    if (excludedContacts != null && excludedContacts.length > 0) {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "doInBackground() search value and  exclusion list");
                        }
                        // The search queries use the overload that takes the text separately; the
                        // exclusion filter and its arguments travel alongside it.
                        contactCursor = ContactLookup.queryContacts(
                                ApplicationManager.getAppContext(),
                                constraint,
                                selectionQry != null ? selectionQry.toString() : null,
                                selectionArg,
                                "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    } else {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "doInBackground() search value and no exclusion list");
                        }
                        contactCursor = ContactLookup.queryContacts(
                                ApplicationManager.getAppContext(),
                                constraint,
                                null,
                                null,
                                "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    }
                } else {
                    if (excludedContacts != null && excludedContacts.length > 0) {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "doInBackground()  no search value + exclude list");
                        }
                        // Without search text, only contacts flagged as having a phone number are
                        // queried, and the exclusion filter is joined with AND.
                        StringBuilder whereClause = new StringBuilder();
                        whereClause.append(ContactsContract.Contacts.HAS_PHONE_NUMBER
                                + "=1");
                        if (selectionQry != null) {
                            whereClause.append(" AND " + selectionQry);
                        }
                        contactCursor = ContactLookup.queryContacts(
                                ApplicationManager.getAppContext(),
                                whereClause.toString(),
                                selectionArg,
                                "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    } else {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("GENERAL", 1,
                                    "doInBackground()  no search value + no exclude list");
                        }
                        contactCursor = ContactLookup.queryContacts(
                                ApplicationManager.getAppContext(),
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                                        + "=1",
                                null,
                                "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    }
                }
                // A null cursor ends the load with nothing published; onPostExecute then refreshes
                // the empty state.
                if (null == contactCursor) {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("GENERAL", 1,
                                "Loading contact list failed : cursor is null");
                    }
                    return null;
                }
                // An empty result closes the cursor and returns early, so the list stays empty and
                // the blank view is shown.
                if (contactCursor.getCount() > 0) {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("GENERAL", 1,
                                "Loading contact list size is : " + contactCursor.getCount());
                    }
                } else {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("GENERAL", 1,
                                "Loading contact list failed : contact list size is 0");
                    }
                    contactCursor.close();
                    return null;
                }

                // Cancellation is checked once per row, so cancel(true) from a new search or from
                // onDestroy stops the loop at the next contact and closes the cursor.
                while (contactCursor.moveToNext()) {
                    if (isCancelled()) {
                        contactCursor.close();
                        return null;
                    }
                    // getting lookup key and name(if there is any)
                    String lookUpKey = contactCursor.getString(0);
                    // Column 0 is read as the lookup key and column 1 as the name. Rows without a
                    // key are skipped, and a missing name becomes an empty string.
                    if (null == lookUpKey) {
                        continue;
                    }
                    String name = contactCursor.getString(1);
                    if (null == name) {
                        name = "";
                    }
                    QhPhoneNumber[] qhPhoneNumbers;
                    // The numbers are fetched with a separate lookup for each contact, keyed by
                    // its lookup key.
                    String[] numbers = ContactLookup.getContactNumbers(
                            ApplicationManager.getAppContext(),
                            lookUpKey);
                    if (numbers != null && numbers.length > 0) {
                        int numberOfElements = numbers.length;
                        qhPhoneNumbers = new QhPhoneNumber[numberOfElements];
                        for (int index = 0; index < numberOfElements; index++) {
                            qhPhoneNumbers[index] = new QhPhoneNumber(numbers[index]);
                        }
                    } else {
                        qhPhoneNumbers = null;
                    }

                    // Contacts with no numbers are skipped, so every published contact has at
                    // least one number row.
                    if (qhPhoneNumbers == null || qhPhoneNumbers.length <= 0) {
                        continue;
                    }
                    // Each contact is published on its own, so rows appear one by one on the main
                    // thread while the cursor is still being read.
                    publishProgress(new QhContact(lookUpKey, name, qhPhoneNumbers));

                }

                if (null != contactCursor) {
                    contactCursor.close();
                    contactCursor = null;
                }
            } catch (Exception exp) {
                // Any failure while querying or reading ends the load quietly with the rows
                // already published, and closes the cursor if it is still open.
                if (LogHelper.enabled)
                {
                    LogHelper.logWithStackTrace("GENERAL", 1,
                            "ContactList: Exception while loading contact list", exp, true);
                }
                if (null != contactCursor) {
                    contactCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(IContact... values) {
            // Runs on the main thread, so addContact can change the adapter directly.
            addContact(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // result is always null; onLoadFinished only refreshes the empty state.
            onLoadFinished(result);
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called for a cancelled task, so the empty state is refreshed
            // here instead.
            super.onCancelled();
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1,
                        "FrgContactList : ContactList: onCancelled() 1");
            }
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateEmptyState();
            }
        }

        /**
         * Packs the {@link IContact} in a {@link SelectionEntry} and adds the entry to the contact list
         *
         * @param contact
         *            contact which has to be added to the contact list
         */
        protected void addContact(IContact... contact) {
            // Stops once the fragment has been collected; only the first contact in the array is
            // used, and publishProgress passes exactly one.
            if (fragmentRef.get() == null) {
                return;
            }
            if (contact == null) {
                return;
            }
            if (contact[0] == null) {
                return;
            }
            // A contact without a number array gets no row at all.
            IPhoneNumber[] phoneNumbers = contact[0].getPhoneNumbers();
            if (phoneNumbers == null) {
                return;
            }
            ArrayList<CheckBoxItem> checkBoxList = new ArrayList<CheckBoxItem>();
            boolean isChecked = false;
            // A contact counts as already selected when a selected entry's getPassword() equals
            // the contact name exactly; this restores check marks when a search reload adds the
            // same contact again.
            if (ContactListFragment.selectedEntries != null) {
                for (GroupItem entry : ContactListFragment.selectedEntries) {
                    if (entry.getPassword().equals(contact[0].getName())) {
                        isChecked = true;
                        break;
                    }
                }
            }
            // The group row takes the lookup key, the name and the numbers; the two isChecked
            // arguments carry the earlier selection into the new row.
            GroupItem item = new GroupItem(contact[0].getLookupKey(),
                    contact[0].getName(),
                    contact[0].getPhoneNumbers(), isChecked, isChecked);
            // One number row per phone number, each built with the new group so it can reach its
            // parent through copyLoggerProperties().
            for (IPhoneNumber number : phoneNumbers) {
                checkBoxList.add(new CheckBoxItem(number.getNumber(), contact[0].getName(),
                        contact[0].getPhoneNumbers(), false, false, item));
            }
            // The number rows are stored on the group even when they are not added to the adapter,
            // so a later name click can insert them.
            item.setChildren(checkBoxList);
            fragmentRef.get().addItem(item);
            // set preference if already selected
            if (isChecked) {
                // For an already selected contact, its number rows are appended right after the
                // group row, because rows arrive one contact at a time.
                int i = 0;
                int depth = 0;
                for (CheckBoxItem checkBox : item.getSettingsKey()) {
                    checkBox.setExpanded(true);
                    depth = item.onStop();
                    // Only the first maxSubContacts numbers are checked again, and the depth is
                    // raised by one for each checked number, starting from the group's onStop()
                    // value.
                    if (i < ContactListFragment.maxSubContacts) {
                        checkBox.setChecked(true);
                        int level = (depth + 1);
                        item.setDepth(level);
                        checkBox.copyLoggerProperties().setDepth(level);
                    } else {
                        checkBox.setChecked(false);
                    }
                    i = i + 1;
                    // Unchecked numbers past the limit are still added, so every number stays
                    // visible under the expanded group.
                    fragmentRef.get().addItem(checkBox);
                }
            }
            // The empty state is refreshed after each contact, so the blank view disappears as
            // soon as the first row arrives.
            fragmentRef.get().updateEmptyState();
        }

        /**
         * Refreshes the empty state once loading has finished
         */
        protected void onLoadFinished(Void result) {
            // Nothing happens when the fragment has already been collected; otherwise the empty
            // state is refreshed once the whole cursor has been read.
            if (fragmentRef.get() == null) {
                return;
            }
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 1, "ContactList: onPostExecute() 1");
            }

            fragmentRef.get().updateEmptyState();
        }
    }
}
