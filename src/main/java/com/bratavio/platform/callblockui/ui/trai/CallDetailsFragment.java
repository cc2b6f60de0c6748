/*
 * Shows the call history for one phone number or contact and lets the user change the number's
 * call and SMS block flags. onCreate reads the NUMBER, NAME, UID and TYPE extras from the host
 * activity's intent, sets the title and starts the static loader task. Before KitKat it also reads
 * the stored block flags. The task queries the history on a background thread and publishes each
 * row, which is appended to the adapter's list as it arrives. onCreateView binds the checkboxes to
 * the stored flags, checkbox clicks change the working flags, and onDestroyView writes them back
 * through the SDK only when they differ from the originals. Long-pressing a row whose TYPE is not
 * "Call" starts selection mode, which swaps the action bar for delete, move, copy and forward
 * items that performMenuAction carries out.
 */
package com.bratavio.platform.callblockui.ui.trai;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.deactivation.DatabaseResetter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.IndicatorHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.BlockEntries.CallHistoryEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment will be launched to show Call details for the particular contact
 */

public class CallDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Number taken from the NUMBER extra in onCreate. It is empty until then, and null if the
     * intent has no such extra.
     */
    private String phoneNumber = "";

    /**
     * Contact id from the UID extra. When it is blank, the loader and the menu actions work on
     * phoneNumber alone; otherwise they work on the numbers the contact lookup returns for this
     * id.
     */
    private String contactUid = "";

    /**
     * Created in onCreate before loadCallDetails starts the task, so published rows always have a
     * list to be appended to.
     */
    private CallDetailsAdapter adapter;

    /**
     * Assigned in onCreateView and set to null again in onDestroyView.
     */
    private RecyclerView callList;

    /**
     * The contact name, or the number when the name equals the unknown-contact label.
     * exitSelectionMode puts it back in the action bar.
     */
    private String title;

    /**
     * This field is static, so every instance shares it and the last onCreate to run wins. The
     * static loader task reads it from its background thread to choose between blocked and
     * non-blocked history.
     */
    private static int callType;

    /**
     * True while rows are being picked. selectionModeOn sets it on a long press, exitSelectionMode
     * clears it, and onBackPressed checks it.
     */
    private boolean selectionMode;

    /**
     * Looked up and given a listener only when the contact info panel is shown; otherwise it stays
     * null.
     */
    private CheckBox callCheckBox;

    /**
     * Same lifecycle as callCheckBox; its checked state feeds smsBlocked.
     */
    private CheckBox smsCheckBox;

    /**
     * Panel holding both checkboxes. It is visible only for type 1 on a device older than KitKat
     * with a valid number, and only when at least one flag was already set.
     */
    private RelativeLayout contactInfoLayout;

    /**
     * Call flag read from the blacklist entry in onCreate. It does not change afterwards and is
     * the baseline onDestroyView compares against.
     */
    private boolean originalCallBlocked;

    /**
     * SMS counterpart of originalCallBlocked, read at the same time.
     */
    private boolean originalSmsBlocked;

    /**
     * Working call flag. It starts equal to originalCallBlocked and follows the call checkbox.
     */
    private boolean callBlocked;

    /**
     * Working SMS flag. It starts equal to originalSmsBlocked and follows the SMS checkbox.
     */
    private boolean smsBlocked;

    /**
     * Copies the clicked checkbox's new state into the matching working flag. Nothing is saved
     * here; onDestroyView writes the change when the view goes away.
     */
    @Override
    public void onClick(View v) {
        // When the controller reports that no dialog can be shown, the permission state is cleared
        // and the click is dropped, leaving both flags as they were.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        // Only the two checkbox ids are matched, so a click from any other view changes neither
        // flag.
        final int idOfView = v.getId();
        if (idOfView == R.id.cbCall) {
            callBlocked = callCheckBox.isChecked();
        } else if (idOfView == R.id.cbSMS) {
            smsBlocked = smsCheckBox.isChecked();
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3,
                    "onclick ::::::: sms " + smsBlocked + " :: call :" + callBlocked);
        }
    }

    /**
     * Loads data asynchronously for the fragment and then populates view
     */
    static class CallDetailsLoaderTask extends AsyncTask<String, HashMap<String, Object>, List<HashMap<String, Object>>> {
        /**
         * A weak reference, so a task still running after the fragment is gone does not keep the
         * fragment alive. addDetailItem checks for a cleared reference before touching the
         * adapter.
         */
        WeakReference<CallDetailsFragment> fragmentRef;

        public CallDetailsLoaderTask(CallDetailsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Getting all the call entries for specific call type
         */
        protected List<HashMap<String, Object>> queryCallLogs(String... args) {
            // Returns null when args does not hold exactly two values. Otherwise it returns a list
            // of row maps keyed TIMESTAMP, PHONE_NUMBER, MESSAGE, TYPE and ISREAD, publishing each
            // row as soon as it is built.
            List<HashMap<String, Object>> callDetails = null;
            // The arguments are the phone number and then the contact id, in the order
            // loadCallDetails passes them.
            if (args != null && args.length == 2) {
                callDetails = new ArrayList<>(2);
                String number = args[0];
                String contactUid = args[1];
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "call details : number :" + number + " : contact uid :" + contactUid);
                }
                long callLogEntries[] = null;
                // Reads the static callType from the background thread. Any type other than 1 asks
                // the SDK for blocked history.
                final boolean shouldReadBlocked = (callType != 1);
                // With no contact id, history is fetched by the number alone.
                if (StringUtils.isBlank(contactUid)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "CallDetailListLoaderTask : doinbackground : " + callType + " parameter 1 :" + args[0]);
                    }
                    try {
                        // If a SecurityException is thrown, callLogEntries stays null, the row
                        // loop below is skipped, and the method still goes on to the block check.
                        callLogEntries = CallBlockerSdk.getCallTimes(shouldReadBlocked, args[0]);
                    } catch (SecurityException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("CALL_BLOCKER", 5,
                                    "error :", e);
                        }
                    }
                    // Each timestamp becomes one row carrying the number passed in.
                    if (callLogEntries != null && callLogEntries.length > 0) {
                        for (int i = 0; i < callLogEntries.length; i++) {
                            HashMap<String, Object> data = new HashMap<>(2);
                            data.put("TIMESTAMP", callLogEntries[i]);
                            data.put("PHONE_NUMBER", args[0]);
                            // For example, a blank report for a timestamp gives MESSAGE equal to
                            // the number and TYPE "Call", which bindHolder draws with the call
                            // icon. A non-empty report gives TYPE "" and is drawn with the chat
                            // icon as "number : report", and only rows like that can be selected.
                            String spamDetail = CallBlockerSdk.getAntiSpamReport(args[0], callLogEntries[i]);
                            if (spamDetail == null || spamDetail.equals("")) {
                                data.put("MESSAGE", args[0]);
                                data.put("TYPE", "Call");
                            } else {
                                data.put("MESSAGE", spamDetail);
                                data.put("TYPE", "");
                            }
                            data.put("ISREAD", true);
                            // publishProgress hands this map to the UI thread to be appended right
                            // away. The same map also goes into the list returned to
                            // onPostExecute.
                            publishProgress(data);
                            callDetails.add(data);
                        }
                    }
                    //check block status for this phone number
                    CallBlockerSdk.isBlocked(args[0]);
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "CallDetailListLoaderTask : doinbackground : " + callType + " parameter 2 :" + args[1]);
                    }
                    // With a contact id, history comes from the SDK's call log for that contact.
                    ArrayList<CallHistoryEntry> callLogEntriesList;
                    try {
                        callLogEntriesList = CallBlockerSdk.getCallLog(shouldReadBlocked, args[1]);
                    } catch (SecurityException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("CALL_BLOCKER", 5,
                                    "error :", e);
                        }
                        // A SecurityException here ends the query and returns the still-empty
                        // list.
                        return callDetails;
                    }
                    // Each entry carries its own number, so rows for one contact can show
                    // different numbers. MESSAGE and TYPE are chosen as in the number branch.
                    if (callLogEntriesList != null && callLogEntriesList.size() > 0) {
                        for (CallHistoryEntry entry : callLogEntriesList) {
                            HashMap<String, Object> data = new HashMap<>(2);
                            data.put("TIMESTAMP", entry.getTimestamp());
                            data.put("PHONE_NUMBER", entry.getNumber());
                            String spamDetail = CallBlockerSdk.getAntiSpamReport(entry.getNumber(), entry.getTimestamp());
                            if (spamDetail == null || spamDetail.equals("")) {
                                data.put("MESSAGE", entry.getNumber());
                                data.put("TYPE", "Call");
                            } else {
                                data.put("MESSAGE", spamDetail);
                                data.put("TYPE", "");
                            }
                            data.put("ISREAD", true);
                            publishProgress(data);
                            callDetails.add(data);
                        }
                    }
                    String[] contactNumbers;
                    try {
                        // Looks up every number stored for the contact so each one can be checked
                        // against the block list.
                        contactNumbers = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), contactUid);
                    } catch (SecurityException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("CALL_BLOCKER", 5,
                                    "error :", e);
                        }
                        // A SecurityException here returns the rows already built and published.
                        return callDetails;
                    }
                    // A null lookup result skips the per-number checks.
                    if (contactNumbers != null) {
                        for (String number1 : contactNumbers) {
                            //check block status for this phone number
                            CallBlockerSdk.isBlocked(number1);
                        }
                    }
                }
            } else {
                // Any other argument count is only logged, and the method returns null.
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "not valid parametrs passed .....");
                }
            }
            return callDetails;
        }

        /**
         * Runs on the UI thread and passes the published rows to addDetailItem.
         */
        @Override
        protected void onProgressUpdate(HashMap<String, Object>... values) {
            addDetailItem(values);
        }

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... args) {
            // Runs on the background thread; its result is handed to onPostExecute.
            return queryCallLogs(args);
        }

        /**
         * Appends only the first map of each batch; every publishProgress call in this task passes
         * exactly one. Nothing is added once the fragment has been collected. For example, with 3
         * rows already listed, the new row goes to index 3 and notifyItemInserted(3) animates that
         * single insertion.
         */
        protected void addDetailItem(HashMap<String, Object>... contact) {
            super.onProgressUpdate(contact);
            if (fragmentRef.get() != null && contact != null) {
                fragmentRef.get().adapter.items.add(contact[0]);
                fragmentRef.get().adapter.notifyItemInserted((fragmentRef.get().adapter.items.size() - 1));
            }
        }

        protected void onLoadFinished(List<HashMap<String, Object>> entries) {
        }

        /**
         * Passes the full result list, or null, to onLoadFinished. The rows themselves are already
         * in the adapter from the progress updates.
         */
        @Override
        protected void onPostExecute(List<HashMap<String, Object>> hashMaps) {
            onLoadFinished(hashMaps);
        }
    }

    /**
     * Inflates the details layout, adds the default action bar items for type 1, decides whether
     * the block panel is shown, and attaches the adapter created in onCreate to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View statesView = inflater.inflate(R.layout.frg_cb_blocknumber_details, container, false);
        // The clear item and the optional call item are added only for type 1.
        if (callType == 1) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3,
                        "Add action bar menu items as type = NATIONAL");
            }
            setupActionBarMenu();
        }
        contactInfoLayout = (RelativeLayout) statesView.findViewById(R.id.rlContactInfo);
        // The checkboxes show the stored flags, and a box that is already checked is disabled. So
        // on this screen blocking can be turned on but not turned off.
        if (callType == 1 && !DeviceInfo.isKitKatOrLater() && NumberUtils.isValidNumber(phoneNumber)) {
            callCheckBox = (CheckBox) statesView.findViewById(R.id.cbCall);
            smsCheckBox = (CheckBox) statesView.findViewById(R.id.cbSMS);
            callCheckBox.setOnClickListener(this);
            smsCheckBox.setOnClickListener(this);
            callCheckBox.setChecked(originalCallBlocked);
            callCheckBox.setEnabled(!originalCallBlocked);
            smsCheckBox.setChecked(originalSmsBlocked);
            smsCheckBox.setEnabled(!originalSmsBlocked);
            contactInfoLayout.setVisibility(View.VISIBLE);
        } else {
            contactInfoLayout.setVisibility(View.GONE);
        }

        // This runs after the first test and can hide the panel again. For example, with call
        // blocked and SMS not blocked the panel stays visible, with the call box checked and
        // disabled and the SMS box unchecked and enabled; with neither blocked the panel is
        // hidden.
        if (!originalSmsBlocked && !originalCallBlocked) {
            contactInfoLayout.setVisibility(View.GONE);
        }

        callList = (RecyclerView) statesView.findViewById(R.id.rvCallBlockList);
        callList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that changes to the adapter's contents do not change the list's
        // own size.
        callList.setHasFixedSize(true);
        callList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        // Any rows the loader appended before this point are already in the adapter and appear
        // once it is attached.
        callList.setAdapter(adapter);
        return statesView;
    }

    /**
     * Replaces the contact title set in onCreate with the fixed details label. The contact title
     * comes back only when selection mode ends.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity())
                .setTitle(ResourceHelper.getStringResource(R.string.lbl_block_number_details));
    }

    /**
     * Reads the intent extras, creates the adapter, sets the title, starts loading and, where it
     * applies, reads the stored block flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = this.getActivity().getIntent().getStringExtra("NUMBER");
        String contactName = this.getActivity().getIntent().getStringExtra("NAME");
        contactUid = this.getActivity().getIntent().getStringExtra("UID");
        adapter = new CallDetailsAdapter();
        // TYPE defaults to 1 when the extra is missing. It is written to the static field, which
        // the loader task and other instances also read.
        callType = this.getActivity().getIntent().getIntExtra("TYPE", 1);

        // For example, if NAME equals the unknown-contact label, the number becomes the title.
        if (!ResourceHelper.getStringResource(R.string.lbl_cb_unknown).equals(contactName)) {
            title = contactName;
        } else {
            title = phoneNumber;
        }

        ((BaseActionBarActivity) getActivity()).setTitle(title);

        // Loading starts before the block flags are read; the loader does not use those flags.
        loadCallDetails();

        final boolean validNumber = NumberUtils.isValidNumber(phoneNumber);
        // Flags are read only before KitKat and only for a valid number. Otherwise, or when there
        // is no blacklist entry, all four flags stay false.
        if (!DeviceInfo.isKitKatOrLater() && validNumber) {
            final BlacklistEntry blacklistEntry = CallBlockerSdk.getNumberInfo(phoneNumber);
            if (blacklistEntry != null) {
                // The chained assignment makes the working and original values equal, so
                // onDestroyView writes nothing unless a checkbox was clicked.
                callBlocked = originalCallBlocked = blacklistEntry.isCallBlocked();
                smsBlocked = originalSmsBlocked = blacklistEntry.isSmsBlocked();
            }
        }
    }

    /**
     * Saves any changed block flags through the SDK when the view is destroyed, sends an analytics
     * event when something was saved, then drops the view references.
     */
    @Override
    public void onDestroyView() {
        // The value passed for a set flag; a cleared flag is passed as 0.
        final int FLAG_TYPE = 1;
        super.onDestroyView();
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3,
                    "ondestroyview called : " + originalCallBlocked + ":" + callBlocked + ":" + originalSmsBlocked + ":" + smsBlocked);
        }

        // On KitKat and later only the call flag is compared and saved, and the SMS argument is
        // always 0.
        if (DeviceInfo.isKitKatOrLater()) {
            if (callBlocked != originalCallBlocked) {
                // A non-blank contact id updates that contact's record; otherwise a record is
                // added with an empty id for the bare number.
                if (!StringUtils.isBlank(contactUid)) {
                    CallBlockerSdk.updateCallRecord(contactUid, phoneNumber, ((callBlocked) ? FLAG_TYPE:0), 0);
                } else {
                    CallBlockerSdk.addCallRecord("", phoneNumber, ((callBlocked) ? FLAG_TYPE : 0), 0);
                }
                // The label is the resource text followed by both flags, for example "<text>true :
                // false".
                final String label = ResourceHelper.getStringResource(R.string.ga_cb_block_other_option) + callBlocked + " : " + smsBlocked;
                AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                        "Functionality",
                        label,
                        null);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "ondestroyview called : value not changed");
                }
            }
        } else {
            // Before KitKat, a change to either flag saves both. For example, call going from
            // false to true with SMS unchanged at false passes 1 and 0.
            if (callBlocked != originalCallBlocked || smsBlocked != originalSmsBlocked) {
                if (!StringUtils.isBlank(contactUid)) {
                    CallBlockerSdk.updateCallRecord(contactUid, phoneNumber, ((callBlocked) ? 1 : 0), ((smsBlocked) ? FLAG_TYPE:0));
                } else {
                    CallBlockerSdk.addCallRecord("", phoneNumber, ((callBlocked) ? 1 : 0), ((smsBlocked) ? FLAG_TYPE:0));
                }
                final String label = ResourceHelper.getStringResource(R.string.ga_cb_block_other_option) + callBlocked + " : " + smsBlocked;
                AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                        "Functionality",
                        label,
                        null);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "ondestroyview called : value not changed");
                }
            }
        }
        // Cleared so the fragment does not hold on to the destroyed views; onCreateView assigns
        // them again.
        callList = null;
        contactInfoLayout = null;
        callCheckBox = null;
        smsCheckBox = null;
    }

    /**
     * The analytics screen name is "Block Numbers" followed by a suffix chosen by type: type 1
     * uses the blocked call details string, and any other type uses the other string.
     */
    @Override
    public String getScreenName() {
        return callType == 1 ?  "Block Numbers"
                + ResourceHelper.getStringResource(R.string.analytics_cb_blocked_call_details) : "Block Numbers"
                + ResourceHelper.getStringResource(R.string.analytics_int_cb_details);
    }

    /**
     * Getting all the calls for the specific phone number
     */
    private CallDetailsLoaderTask loaderTask;

    /**
     * Cancels any task still running, then starts a fresh one with the number and contact id in
     * the order queryCallLogs expects.
     */
    private void loadCallDetails() {
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        loaderTask = new CallDetailsLoaderTask(this);
        loaderTask.execute(phoneNumber, contactUid);
    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * In selection mode, a back press only leaves selection mode and the method returns false.
     * Otherwise the base fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        if (selectionMode) {
            exitSelectionMode();
        } else {
            consumed = super.onBackPressed();
        }

        return consumed;
    }

    /**
     * The guard makes extra calls do nothing. The removed ids 1, 2, 3 and 5 are the ones
     * setupSelectionMenu adds. After that the default items and the title are restored and every
     * selection is cleared.
     */
    private void exitSelectionMode() {
        if (selectionMode) {
            ((BaseActionBarActivity) getActivity()).removeMenuItem(2);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(1);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(3);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(5);
            setupActionBarMenu();
            ((BaseActionBarActivity) getActivity()).setTitle(title);
            adapter.clearSelections();
            selectionMode = false;
        }
    }

    /**
     * Holds the row maps in items and the picked rows in a sparse array keyed by adapter position,
     * and handles row taps and long presses. The loader appends to items, and performMenuAction
     * and the clear item remove from it.
     */
    class CallDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Row maps built by the loader, in the order they were published.
         */
        List<HashMap<String, Object>> items;

        /**
         * Overwritten with each newly inflated row, so it refers to the latest row created.
         */
        View rowView;

        public CallDetailsAdapter() {
            items = new ArrayList<>(2);
        }

        /**
         * Only selected positions are stored, since deselecting deletes the key. Its size is
         * therefore the selected count.
         */
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((IndicatorHolder) holder, position);
        }

        /**
         * Each row gets click and long-click listeners on this adapter and stores its own holder
         * as the tag. The listeners read the tag back to find the row's position.
         */
        public IndicatorHolder createItemViewHolder(ViewGroup parent, int viewType) {
            rowView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_icon_triple_text, parent, false);
            IndicatorHolder holder = new IndicatorHolder(rowView);
            holder.caption = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.label = (TextView) rowView.findViewById(R.id.tvDescription);
            holder.indicator = (ImageView) rowView.findViewById(R.id.ivIcon);
            holder.summary = (TextView) rowView.findViewById(R.id.tvDescription2);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            holder.itemView.setTag(holder);
            return holder;
        }

        public void bindHolder(IndicatorHolder holder, int position) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3,
                        "FrgCBCallDetails onBindViewHolder");
            }
            // Looks up the row map by adapter position.
            HashMap<String, Object> data = items.get(position);
            // The cast expects the TIMESTAMP value to be a Long; it is unboxed for formatDate.
            holder.label.setText(formatDate((Long) data.get("TIMESTAMP")));
            // Any TYPE other than "Call" (the loader uses "") gets the chat icon and a "number :
            // message" caption. "Call" rows show MESSAGE alone, which the loader set to the
            // number.
            if (!data.get("TYPE").toString().equals("Call")) {
                holder.indicator.setImageDrawable(ResourceHelper.getDrawableResource(R.drawable.ic_chat_black_18dp));
                holder.summary.setText("" + data.get("ISREAD"));
                holder.caption.setText(data.get("PHONE_NUMBER").toString() + " : " + data.get("MESSAGE").toString());
            } else {
                holder.indicator.setImageDrawable(ResourceHelper.getDrawableResource(R.drawable.ic_call_black_18dp));
                holder.summary.setText("");
                holder.caption.setText(data.get("MESSAGE").toString());
            }
            // Runs after both branches, so every row ends with an empty summary.
            holder.summary.setText("");
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(holder);
            // The highlight comes from selectedPositions, so the rebind after notifyItemChanged
            // shows the toggled state.
            holder.itemView.setSelected(selectedPositions.get(position, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * In selection mode, tapping a non-"Call" row toggles it. In either mode, if nothing is
         * selected afterwards exitSelectionMode runs, and it does nothing when selection mode is
         * already off.
         */
        @Override
        public void onClick(View v) {
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
                return;
            }
            IndicatorHolder holder = (IndicatorHolder) v.getTag();
            // The holder's current position indexes items directly.
            int position = holder.getPosition();
            HashMap<String, Object> selectedItem = adapter.items.get(position);
            if (selectionMode) {
                if (!selectedItem.get("TYPE").toString().equals("Call")) {
                    toggleSelection(position);
                }
            }

            if (getSelectedCount() <= 0) {
                exitSelectionMode();
            }
        }

        /**
         * Formats with the pattern "dd/MM/yyyy", so two calls on the same day show the same date
         * text.
         */
        public String formatDate(long timestamp) {
            return DateUtils.formatDateTime(ApplicationManager.getAppContext(), timestamp, "dd/MM/yyyy");
        }

        /**
         * Returns true only for a non-"Call" row, which turns selection mode on and toggles that
         * row. For example, long-pressing an unselected message row makes the count 1 and shows
         * all four selection items. Long-pressing it again deselects it, the count drops to 0, and
         * selection mode ends.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;
            // Blocked the same way as the other handlers; the press is not consumed.
            if (!CallBlockController.canShowDialog()) {
                PermissionUtil.clearState();
                return consumed;
            }
            IndicatorHolder holder = (IndicatorHolder) v.getTag();
            int position = holder.getPosition();
            HashMap<String, Object> selectedItem = adapter.items.get(position);
            if (!selectedItem.get("TYPE").toString().equals("Call")) {
                selectionModeOn();
                toggleSelection(position);
                consumed = true;
                if (getSelectedCount() <= 0) {
                    exitSelectionMode();
                }
            }
            return consumed;
        }

        /**
         * Flips the row's entry, rebinds that row so its highlight changes, and rebuilds the
         * action bar for the new count.
         */
        public void toggleSelection(int position) {
            if (selectedPositions.get(position, false)) {
                selectedPositions.delete(position);
            } else {
                selectedPositions.put(position, true);
            }
            adapter.notifyItemChanged(position);
            setupSelectionMenu();
        }

        /**
         * A full rebind is needed because every highlighted row has to be redrawn.
         */
        public void clearSelections() {
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * SparseBooleanArray keeps its keys in ascending order, so positions come out lowest
         * first. performMenuAction relies on this when it walks the list backwards.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> positions = new ArrayList<Integer>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                positions.add(selectedPositions.keyAt(i));
            }
            return positions;
        }
    }

    /**
     * Only sets the flag; the selection menu itself is built by toggleSelection.
     */
    private void selectionModeOn() {
        selectionMode = true;
    }

    /**
     * Clears the action bar and shows the selected count as the title, for example "2". Delete (id
     * 1, action 0) and move (id 5, action 3) are always added.
     */
    private void setupSelectionMenu() {
        ((BaseActionBarActivity) getActivity()).clearActionBar();

        ((BaseActionBarActivity) getActivity()).setTitle("" + adapter.getSelectedCount());

        ((BaseActionBarActivity) getActivity()).addMenuItem(new
                BaseActionBarActivity.ActionItem(1, null,
                R.drawable.ic_delete_white, false, new BaseActionBarActivity.ActionItemListener() {
            @Override
            public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                performMenuAction(0);
            }
        }));

        ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(5,
                null, R.drawable.ic_move_white, false, new BaseActionBarActivity.ActionItemListener() {
            @Override
            public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                performMenuAction(3);
            }
        }));

        // Copy (id 2, action 1) and forward (id 3, action 2) are added only for exactly one
        // selected row, because those actions use only the first selected row.
        if (adapter.getSelectedCount() == 1) {
            ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(2,
                    null, R.drawable.ic_content_copy_white, false, new BaseActionBarActivity.ActionItemListener() {
                @Override
                public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                    performMenuAction(1);
                }
            }));

            ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(3,
                    null, R.drawable.ic_forward_white, false, new BaseActionBarActivity.ActionItemListener() {
                @Override
                public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                    performMenuAction(2);
                }
            }));
        }
    }

    /**
     * Builds the forward intent with the shared utility. A null intent is logged and no activity
     * is started.
     */
    private void forwardMessage(String smsContent) {
        Intent sendIntent = UiUtils.getForwardMessageIntent(ApplicationManager.getAppContext(), smsContent, true);
        if (sendIntent != null) {
            startActivity(sendIntent);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "null intent found");
            }
        }
    }

    /**
     * The which values are 0 delete, 1 copy, 2 forward and 3 move to inbox. Each action sends an
     * analytics event before it runs.
     */
    private void performMenuAction(int which) {
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        // Positions must be read before exitSelectionMode below, because that call clears the
        // selections.
        List<Integer> selectedItemsPosition = adapter.getSelectedPositions();
        String messageText, copyText;
        if (selectedItemsPosition == null || adapter.items == null) {
            return;
        }
        exitSelectionMode();
        if (selectedItemsPosition != null) {
            // The lowest selected position; copy and forward use this row.
            HashMap<String, Object> data = adapter.items.get(selectedItemsPosition.get(0));
            if (data == null) {
                return;
            }
            switch (which) {
                case 0:
                    final String labelDel = getString(R.string.analytics_cb_menu_delete);
                    AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                            "Functionality",
                            labelDel,
                            null);
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "selectedItemsPosition size :::::::::::: " + selectedItemsPosition.size() + " ::::::::callDetailListAdapter.fillMapsList size :" + adapter.items.size());
                    }
                    if (adapter.items == null) {
                        return;
                    }

                    // Walking from the highest position down means each removal leaves the lower
                    // indices still pointing at the rows that were selected.
                    for (int i = selectedItemsPosition.size() - 1; i >= 0; i--) {
                        final int currentPosition = selectedItemsPosition.get(i);
                        HashMap<String, Object> details = adapter.items.get(currentPosition);
                        if (details == null) {
                            continue;
                        }
                        final String currentTimeStamp = details.get("TIMESTAMP").toString();
                        // A row is removed from the list only when isSpam returns true for its
                        // timestamp string, and the same result posts event 8 to the resetter.
                        boolean annulmentResult = CallBlockerSdk.isSpam(currentTimeStamp);
                        if (annulmentResult) {
                            DatabaseResetter.getInstance().postEvent(8, null);
                        }

                        final String messageBody = details.get("MESSAGE").toString();
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "FrgCBCallDetails selected sms timeStampToDelete= " + currentTimeStamp + " : "
                                            + currentPosition + " : " + messageBody);
                        }
                        if (annulmentResult) {
                            // The int argument selects List.remove by index, followed by
                            // notifyItemRemoved at the same index.
                            final HashMap<String, Object> isRemoved = adapter.items.remove(currentPosition);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 1,
                                        "FrgCBCallDetails selected sms" + " selectedItemsPosition.get(0)= " + currentPosition + " isRemoved=" + isRemoved);
                            }
                            adapter.notifyItemRemoved(currentPosition);
                        }
                    }
                    break;
                case 1:
                    final String labelCopy = getString(R.string.analytics_cb_menu_copy);
                    AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                            "Functionality",
                            labelCopy,
                            null);
                    // For a message row, MESSAGE holds the report text, and that text is put on
                    // the clipboard.
                    copyText = data.get("MESSAGE").toString();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 3,
                                "FrgCBCallDetails selected sms copyText= " + copyText);
                    }
                    SystemUtil.copyToClipboard(ApplicationManager.getAppContext(), copyText);
                    break;
                case 2:
                    final String labelFrwd = getString(R.string.analytics_cb_menu_frwd);
                    AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                            "Functionality",
                            labelFrwd,
                            null);
                    messageText = data.get("MESSAGE").toString();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 3,
                                "FrgCBCallDetails selected sms messageText= " + messageText);
                    }
                    forwardMessage(messageText);
                    break;
                case 3:
                    final String moveToInboxLabelFrwd = getString(R.string.ga_cb_menu_move_to_inbox);
                    AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                            "Functionality",
                            moveToInboxLabelFrwd,
                            null);

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER", 1,
                                "move to inbox : selectedItemsPosition size :::::::::::: " + selectedItemsPosition.size() + " ::::::::callDetailListAdapter.fillMapsList size :" + adapter.items.size());
                    }
                    if (adapter.items == null) {
                        return;
                    }

                    // Walks the positions from highest to lowest, as in the delete case.
                    for (int i = selectedItemsPosition.size() - 1; i >= 0; i--) {
                        final int currentPosition = selectedItemsPosition.get(i);
                        HashMap<String, Object> details = adapter.items.get(currentPosition);
                        if (details == null) {
                            continue;
                        }

                        final String message = details.get("MESSAGE").toString();
                        // The timestamp is parsed back from the stored value's string form.
                        final long timeStamp = Long.valueOf(details.get("TIMESTAMP").toString());
                        final String senderNumber = details.get("PHONE_NUMBER").toString();
                        // Rebuilds the row as SMS content so the SDK can judge it. Only rows it
                        // reports as spam are removed from the list.
                        SmsProvider.SmsContent smsContent = new SmsProvider.SmsContent();
                        smsContent.setBody(message);
                        smsContent.setAddress(senderNumber);
                        smsContent.setDate(timeStamp);
                        boolean isSpam = CallBlockerSdk.isSmsSpam(smsContent);
                        if (isSpam) {
                            // Event 8 is posted only when the timestamp check also returns true;
                            // the row is removed either way once isSmsSpam is true.
                            if (CallBlockerSdk.isSpam(details.get("TIMESTAMP").toString())) {
                                DatabaseResetter.getInstance().postEvent(8, null);
                            }
                            HashMap<String, Object> isRemoved = adapter.items.remove(currentPosition);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 1,
                                        "FrgCBCallDetails selected sms" + " selectedItemsPosition.get(0)= " + currentPosition + " isRemoved=" + isRemoved);
                            }
                            adapter.notifyItemRemoved(currentPosition);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the clear item (id 0) every time. The call item (id 4) is added only when the condition
     * further down holds.
     */
    private void setupActionBarMenu() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(0,
                getString(R.string.lbl_cb_clear_conversation), 0, true,
                new BaseActionBarActivity.ActionItemListener() {
                    @Override
                    public void onItemSelected(BaseActionBarActivity.ActionItem item2) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "clear conversations clicked");
                        }
                        if (!CallBlockController.canShowDialog()) {
                            PermissionUtil.clearState();
                            return;
                        }
                        // With rows present, history is deleted for the number or for all of the
                        // contact's numbers, and the list is then emptied. An empty list shows a
                        // toast and leaves the history alone.
                        if (adapter.items != null && adapter.items.size() > 0) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 1,
                                        "FrgCBCallDetails clear all call+sms for number " + phoneNumber);
                            }

                            if (StringUtils.isBlank(contactUid)) {
                                // When the contact id is blank and the number is null, nothing is
                                // deleted, but the list is still cleared below.
                                if (phoneNumber != null) {
                                    CallBlockerSdk.deleteCallHistory(new String[]{phoneNumber});
                                    CallBlockerSdk.getSmsCount(phoneNumber);
                                }
                            } else {
                                // For a contact, both call and SMS history are deleted for every
                                // stored number; an empty or null lookup deletes nothing.
                                final String contactNumbers[] = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(), contactUid);
                                if (contactNumbers != null && contactNumbers.length > 0) {
                                    CallBlockerSdk.deleteCallHistory(contactNumbers);
                                    CallBlockerSdk.deleteSmsHistory(contactNumbers);
                                }
                            }
                            // The list is emptied whether or not anything was deleted above.
                            adapter.items.clear();
                            adapter.notifyDataSetChanged();

                            final String actionLabel = getString(R.string.analytics_cb_menu_clear);
                            AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                    "Functionality",
                                    actionLabel,
                                    null);
                        } else {
                            ToastUtils.makeToastById(R.string.msg_cd_no_logs_to_clear, Toast.LENGTH_SHORT);
                        }
                    }
                }));

        // The call item needs a valid number, type 1, and isNumberValid returning false for that
        // number.
        if (NumberUtils.isValidNumber(phoneNumber) && callType == 1 && !CallBlockerSdk.isNumberValid(phoneNumber)) {
            ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(4,
                    ResourceHelper.getStringResource(R.string.cb_action_call), 0, true,
                    new BaseActionBarActivity.ActionItemListener() {
                        @Override
                        public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("CALL_BLOCKER", 3,
                                        "call option clicked");
                            }
                            if (!CallBlockController.canShowDialog()) {
                                PermissionUtil.clearState();
                                return;
                            }
                            // The number to call is the phone number when there is no contact id.
                            // Otherwise it is the contact's first stored number, or null when the
                            // lookup finds none.
                            String numberToCall = null;
                            if (StringUtils.isBlank(contactUid)) {
                                numberToCall = phoneNumber;
                            } else {
                                final String contactNumbers[] = ContactLookup.getContactNumbers(ApplicationManager.getAppContext(),
                                        contactUid);
                                numberToCall = (contactNumbers != null && contactNumbers.length > 0 ? contactNumbers[0] : null);
                            }
                            final String actionLabel = getString(R.string.ga_cb_menu_call);
                            AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                    "Functionality",
                                    actionLabel,
                                    null);

                            CallBlockerSdk.makeCall(numberToCall);

                        }
                    }));
        }
    }
}
