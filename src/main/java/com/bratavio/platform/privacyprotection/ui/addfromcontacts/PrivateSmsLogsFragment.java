/*
 * Shows one contact's SMS conversation stored in the vault, lets the user type and send a message
 * through a chosen SIM slot, and supports long-press selection to delete, copy or forward
 * messages, plus clearing the whole conversation. onCreate reads the contact from the arguments
 * and starts SmsLoaderTask, which fetches the conversation on a background thread and, on the main
 * thread, refills the adapter's message list, puts type 3 entries into the edit box and scrolls to
 * the end. An event with id 62 whose SmsEntry matches this uid triggers a fresh load. The
 * adapter's messages list is shared by the loader, the clear and send tasks and the delete action,
 * and every change to it runs on the main thread. inSelectionMode and the adapter's selected
 * positions together decide which action-bar items are shown.
 */
package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.BaseActionBarActivity.ActionItem;
import com.bratavio.platform.activities.BaseActionBarActivity.ActionItemListener;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.BaseImageHolder;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.VaultEntry;
import com.bratavio.sdk.contactsvault.VaultEntry.SmsEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Handles clicks on the two send buttons itself and registers as an event listener while its view
 * exists.
 */
public class PrivateSmsLogsFragment extends BaseFragment implements View.OnClickListener, EventListener {

    /**
     * The contact uid of this fragment's conversation, set in onCreate. The static SmsLoaderTask
     * copies it when the task is created.
     */
    private String uid;

    /**
     * Set by a long press and cleared only by exitSelectionMode; while it is true, taps toggle
     * selection and Back leaves the mode instead of leaving the screen.
     */
    private boolean inSelectionMode;
    private Button btnSim1, btnSim2;
    private TextView tvTitle, tvSubtitle;
    private ImageView ivIcon;
    private EditText etMessage;

    /**
     * The view fields are assigned in onCreateView and set to null in onDestroyView, so code that
     * can run without a view, such as the loader's result, must check them for null.
     */
    private View viewBlank;
    /**
     * At most one load is tracked; loadSmsLogs cancels the previous task before starting another,
     * and onStop cancels it and clears the field.
     */
    private SmsLoaderTask loaderTask;
    private SmsLogsAdapter adapter;
    private RecyclerView rvSmsLogs;

    private String phoneNumber;
    private String contactName;
    private String fileName;

    @Override
    public String getScreenName() {
        // The prefix and the resource string are joined with no separator.
        return "Vault" + ResourceHelper.getStringResource(R.string.private_sms_logs);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every contact field stays null, and a null uid is then passed to the
        // loader and the SDK calls.
        final Bundle arguments = getArguments();
        if (arguments != null) {

            uid = arguments.getString("uid");
            phoneNumber = arguments.getString("phoneNumber");
            contactName = arguments.getString("name");
            fileName = arguments.getString("fileName");
            if (StringUtils.isBlank(contactName)) {
                contactName = ResourceHelper.getStringResource(R.string.lbl_pp_unknown);
            }
        }

        // The adapter exists before any view, because the load started on the next line can finish
        // before onCreateView; publishMessages and updateEmptyView check the view fields for that
        // reason.
        adapter = new SmsLogsAdapter();
        loadSmsLogs();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_sms_logs_title));
        // The hosting activity must be a BaseActionBarActivity, otherwise this cast throws
        // ClassCastException.
        setupClearAction();

        final View view = inflater.inflate(R.layout.frg_pp_private_sms_logs, container, false);

        rvSmsLogs = (RecyclerView) view.findViewById(R.id.rvSmsLogs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Anchoring the list at its end keeps the last entries of the conversation at the bottom
        // of the screen.
        layoutManager.setStackFromEnd(true);
        rvSmsLogs.setLayoutManager(layoutManager);
        rvSmsLogs.setHasFixedSize(true);
        rvSmsLogs.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        rvSmsLogs.setAdapter(adapter);

        // Configure header layout views
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        btnSim1 = (Button) view.findViewById(R.id.btnSim1);
        btnSim2 = (Button) view.findViewById(R.id.btnSim2);
        btnSim1.setOnClickListener(this);
        btnSim2.setOnClickListener(this);
        etMessage = (EditText) view.findViewById(R.id.etMessage);
        etMessage.addTextChangedListener(new MessageTextWatcher());

        // On KitKat and later the box cannot be edited, so neither send button can be enabled by
        // typing; the loader can still fill it from a type 3 entry.
        if (DeviceInfo.isKitKatOrLater()) {
            etMessage.setEnabled(false);
        }

        // Needs the header views and both buttons found above.
        bindHeaderData();

        viewBlank = view.findViewById(R.id.viewBlank);
        // viewBlank must be assigned first, because updateEmptyView does nothing while it is null.
        updateEmptyView();

        ContactsVaultSdk.getEarliestSmsTime(uid);
        // The data posted here is the uid string, which onEvent's SmsEntry check skips; the
        // listener for channel 10 is added only after this post.
        ApplicationManager.getInstance().postEvent(10, uid, 62);
        ApplicationManager.getInstance().addListener(10, this, 999);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static field holds this contact's uid only between onResume and onPause, which sets
        // it back to null.
        PrivacyProtectionHelper.lastSenderNumber = uid;
    }

    @Override
    public int onEvent(int eventId, Object data) {
        // The result is 2 for event 62 whether or not a reload happened, and 3 for any other
        // event.
        int result;
        switch (eventId) {
            case 62:
                // reload when an SMS of this contact has changed
                if (data instanceof SmsEntry) {
                    SmsEntry entry = (SmsEntry) data;
                    // A null uid in this fragment makes the comparison false, so nothing reloads.
                    if (entry != null && entry.getUid().equalsIgnoreCase(uid)) {
                        loadSmsLogs();
                    }
                }
                result = 2;
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (R.id.btnSim1 == v.getId()) {
            sendSms(TelephonyInfo.slotZero);
        } else if (R.id.btnSim2 == v.getId()) {
            sendSms(TelephonyInfo.slotOne);
        }

        // Sent on every click that reaches this handler, including a click with blank text that
        // sends nothing.
        AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_send_sms), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        PrivacyProtectionHelper.lastSenderNumber = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is removed first, so this fragment is no longer registered when the event
        // below is posted.
        ApplicationManager.getInstance().removeListener(10, this, 999);
        ContactsVaultSdk.getEarliestSmsTime(uid);
        ApplicationManager.getInstance().postEvent(10, uid, 62);

        // The text has to be read here, before etMessage is set to null at the end of this method.
        String newMessage = etMessage.getText().toString();

        // Unsent text is kept when the view goes away: a count of -1 saves a new entry of type 3
        // with the current time, while any other count passes the text to insertSmsMessage and
        // posts event 62 for the uid.
        if (!StringUtils.isBlank(newMessage)) {
            int count = ContactsVaultSdk.countSmsByUidValue(uid);
            if (-1 == count) {
                ContactsVaultSdk.saveSms(new VaultEntry(uid, phoneNumber, 3, true, System.currentTimeMillis(), -1, newMessage).smsEntry);
            } else {
                ContactsVaultSdk.insertSmsMessage(newMessage, uid);
                ApplicationManager.getInstance().postEvent(10, uid, 62);
            }
        } else {
            ContactsVaultSdk.countSmsByPhoneNumber(uid);
        }

        // Releasing the views stops the fragment from holding the destroyed hierarchy and makes
        // later callbacks see null.
        rvSmsLogs = null;
        tvTitle = null;
        tvSubtitle = null;
        ivIcon = null;
        btnSim1 = null;
        btnSim2 = null;
        etMessage = null;
        viewBlank = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loaderTask != null) {
            // With cancel(true) AsyncTask does not call onPostExecute, so an unfinished load never
            // publishes into a stopped screen; nothing restarts it in onStart.
            loaderTask.cancel(true);
            loaderTask = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // When a selection is active, Back only ends the selection and returns false; otherwise
        // the base class decides.
        if (inSelectionMode) {
            exitSelectionMode();
        } else {
            return super.onBackPressed();
        }
        return false;
    }

    /** Show clear conservation menu */
    private void setupClearAction() {

        // add clear conversation action
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(0, getString(R.string.lbl_pp_clear_conversation),
                0, true, new ActionItemListener() {

                    // Action item 0 is added here and again by exitSelectionMode, because
                    // updateActionBar clears the whole bar when a selection starts.
                    @Override
                    public void onItemSelected(ActionItem item) {

                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 3, "clear conversations clicked");
                        }

                        // The clear task runs only when the list currently shows messages;
                        // otherwise a toast reports that there is nothing to delete.
                        if (adapter.messages != null && adapter.messages.size() > 0) {
                            new ClearAllSmsLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ToastUtils.makeToastById(R.string.error_pp_no_conversations_to_delete, Toast.LENGTH_SHORT);
                        }

                        AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_clear_conversation), null);
                    }
                }));
    }

    private void loadSmsLogs() {

        // Cancelling the older task keeps it from publishing after a newer one, since a cancelled
        // AsyncTask skips onPostExecute.
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }

        // The task copies uid now and holds the fragment only weakly, so a pending load does not
        // keep the fragment alive.
        loaderTask = new SmsLoaderTask(this);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindHeaderData() {
        tvTitle.setText(contactName);
        tvSubtitle.setText(phoneNumber);
        // The photo is set only when there is a file name and the SDK returns a drawable;
        // otherwise the layout's default image stays.
        if (!StringUtils.isBlank(fileName)) {
            Drawable photo = ContactsVaultSdk.getContactPhoto(fileName);
            if (photo != null) {
                ivIcon.setImageDrawable(photo);
            }
        }

        // If the telephony check throws SecurityException, both buttons stay visible with their
        // layout labels.
        try {
            // If system is not Dual sim present then hide 2nd Sim button.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
            if (!telephonyInfo.isDualSimConfigured()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PRIVACY PROTECTION", 3, "Private SMS -> system is not Dual SIM Present");
                }
                // On a single-SIM setup the second button is hidden and the first is relabelled as
                // a plain send; it still sends with slotZero.
                btnSim2.setVisibility(View.GONE);
                btnSim1.setText(ResourceHelper.getStringResource(R.string.btn_pp_send));
            }
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "bindHeaderViewData", e);
            }
        }
    }

    /** Show/hide blank view */
    void updateEmptyView() {
        // Does nothing until the view exists; after that the blank view is shown exactly when the
        // list is empty.
        if (adapter.messages != null && viewBlank != null) {
            if (adapter.messages.size() > 0) {
                viewBlank.setVisibility(View.GONE);
            } else {
                viewBlank.setVisibility(View.VISIBLE);
            }
        }
    }

    private void copySelectedSms() {
        // The copy action exists only while exactly one item is selected (see updateActionBar), so
        // index 0 is that item.
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected != null && adapter.messages != null) {
            SmsEntry sms = adapter.messages.get(selected.get(0));
            // Any exception from the clipboard, the toast or exitSelectionMode is only logged, and
            // in that case selection mode may stay on.
            try {
                if (sms != null) {
                    copyMessage(sms.getSmsBody());
                }
                exitSelectionMode();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PRIVACY PROTECTION", 5, " FrgPPPrivateSmsLogs : copySms() : ");
                }
            }
        }
    }

    private void copyMessage(String message) {
        copyToClipboard(message);
        ToastUtils.makeToastById(R.string.lbl_pp_message_copied, Toast.LENGTH_SHORT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String text) {
        // The clipboard service used here is the android.content one from API 11, which the
        // annotation marks; the clip is labelled "sms".
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("sms", text);
        clipboard.setPrimaryClip(clip);
    }

    private void forwardSelectedSms() {

        // Same single-selection rule as copying; selection mode ends even when the entry at that
        // position is null.
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected != null && adapter.messages != null) {
            SmsEntry sms = adapter.messages.get(selected.get(0));
            if (sms != null) {
                forwardMessage(sms.getSmsBody());
            }

            exitSelectionMode();
        }
    }

    private void forwardMessage(String message) {
        try {
            Intent intent = null;

            // Three intent forms: from KitKat, a text/plain ACTION_SEND aimed at the default SMS
            // app when the platform reports one; on older Sony devices, the same send without a
            // package; otherwise ACTION_VIEW with an sms_body extra and the MMS-SMS directory
            // type.
            if (DeviceInfo.isKitKatOrLater()) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // Target the default SMS app when there is one
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("SONY")) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", message);
                intent.setType("vnd.android-dir/mms-sms");
            }

            // If no activity handles the intent, the exception is caught below and only logged.
            startActivity(intent);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPPrivateSmsLogs : forwardMessage() : ", e);
            }
        }

    }

    private void deleteSelectedSms() {
        List<Integer> selected = adapter.getSelectedPositions();
        if (adapter.messages != null) {
            // Selected positions come back in ascending order, so walking from the end removes
            // higher positions first and keeps the lower ones valid; for selection [1, 4], 4 is
            // removed and then 1, whereas removing 1 first would move the second item to 3.
            for (int i = selected.size() - 1; i >= 0; i--) {
                int position = selected.get(i);
                SmsEntry sms = adapter.messages.get(position);
                if (sms != null) {
                    // An entry leaves the list only when the SDK call made with its SMS id returns
                    // more than 0; otherwise it stays visible.
                    if (ContactsVaultSdk.getSmsCountByType(sms.getSmsId()) > 0) {
                        adapter.messages.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                }
            }
        }

        // exitSelectionMode clears the selection and refreshes every row, so highlights from
        // removed positions do not linger.
        exitSelectionMode();
        updateEmptyView();
    }

    /**
     * Despite its name, the parameter is the message box passed in by sendSms.
     */
    private void hideKeyboard(final EditText mEtPassword) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
    }

    /** Send sms message for selected phone & specific sim slot */
    private void sendSms(int slot) {

        // Blank text starts nothing and leaves the box as it is; the slot is passed as a string
        // because the task's parameters are Strings, and sendInBackground parses it back.
        String smsText = etMessage.getText().toString();
        if (!StringUtils.isBlank(smsText)) {

            // Each send gets a new thread of its own through ThreadPerTaskExecutor instead of the
            // shared AsyncTask pool.
            new SendMessageTask().executeOnExecutor(new ThreadPerTaskExecutor(), smsText, "" + slot);
            // The box is cleared before the send finishes; this fires MessageTextWatcher, which
            // disables both buttons.
            etMessage.setText("");
            ContactsVaultSdk.countSmsByPhoneNumber(uid);

            hideKeyboard(etMessage);
        }

    }

    /**
     * Runs on the main thread through publishProgress; every entry whose SMS id matches gets type
     * 5 and is redrawn, which makes bindMessage show the failed icon. If a reload has dropped the
     * entry, nothing changes.
     */
    private void onMessageStatusChanged(long id) {
        if (adapter.messages != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 1, "FrgPPPrivateSmsLogs : eventNotify() : message ID: " + id);
            }

            for (int i = 0; i < adapter.messages.size(); i++) {
                SmsEntry sms = adapter.messages.get(i);
                if (sms.getSmsId() == id) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 1, "FrgPPPrivateSmsLogs : eventNotify() : Process");
                    }
                    sms.setSmsType(5);
                    adapter.messages.set(i, sms);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    public static String getSmsStatusText(int statusCode) {

        String[] statusMessages = ResourceHelper.getStringArray(R.array.sms_status_messages);
        // A code below 0 or past the array's end falls back to the last string; with a 9-entry
        // array, code 12 maps to index 8 and code -1 also maps to index 8.
        int statusIndex = (statusCode < 0 || statusCode >= statusMessages.length) ? statusMessages.length - 1 : statusCode;

        return statusMessages[statusIndex];
    }

    /**
     * The four types 3, 4, 5 and 6 get a status icon in bindMessage.
     */
    private boolean isFailedStatus(int statusCode) {
        return (statusCode == 5 || statusCode == 6
                || statusCode == 4 || statusCode == 3);
    }

    private void enterSelectionMode() {
        // Only sets the flag; the action bar is rebuilt by toggleSelection, which the long press
        // calls right after this.
        inSelectionMode = true;
    }

    private void exitSelectionMode() {
        // The guard makes repeated calls harmless; it removes items 2, 1 and 3 added by
        // updateActionBar, restores the title, re-adds item 0 and clears the selection.
        if (inSelectionMode) {
            ((BaseActionBarActivity) getActivity()).removeMenuItem(2);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(1);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(3);
            ((BaseActionBarActivity) getActivity()).setTitle(R.string.lbl_pp_sms_logs_title);
            setupClearAction();
            adapter.clearSelection();
            inSelectionMode = false;
        }
    }

    /**
     * Rebuilt on every toggle: clearActionBar also removes the clear item, the title becomes the
     * selected count, delete is always offered, and copy and forward are added only when exactly
     * one item is selected.
     */
    private void updateActionBar() {

        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).setTitle("" + adapter.getSelectedCount());

        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(1, null, R.drawable.ic_delete_white, false,
                new ActionItemListener() {

                    @Override
                    public void onItemSelected(ActionItem item) {
                        deleteSelectedSms();
                        AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_delete_sms), null);
                    }
                }));

        if (adapter.getSelectedCount() == 1) {

            ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(2, null, R.drawable.ic_content_copy_white, false,
                    new ActionItemListener() {

                        @Override
                        public void onItemSelected(ActionItem item) {
                            copySelectedSms();
                            AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_copy_sms), null);
                        }
                    }));

            ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionItem(3, null, R.drawable.ic_forward_white,
                    false, new ActionItemListener() {

                        @Override
                        public void onItemSelected(ActionItem item) {
                            forwardSelectedSms();
                            AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_forward_sms), null);
                        }
                    }));
        }
    }

    /** Adapter for RecyclerView */
    class SmsLogsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Display order equals the order the loader added entries; the loader, the clear task, the
         * delete action and status updates all change this list, each on the main thread.
         */
        ArrayList<SmsEntry> messages = new ArrayList<SmsEntry>();
        /**
         * Holds only true values, because deselecting deletes the key, so size() is the number of
         * selected rows.
         */
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindMessage((BaseImageHolder) viewHolder, position);
        }

        public BaseImageHolder createItemViewHolder(ViewGroup parent, int type) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // getItemViewType returns only 0 or 1, so one of these layouts is always inflated.
            if (type == 0) {
                view = inflater.inflate(R.layout.frg_pp_private_sms_logs_list_item_left, parent, false);
            } else if (1 == type) {
                view = inflater.inflate(R.layout.frg_pp_private_sms_logs_list_item_right, parent, false);
            }

            BaseImageHolder holder = new BaseImageHolder(view);
            holder.caption = (TextView) view.findViewById(R.id.tvMessage);
            holder.label = (TextView) view.findViewById(R.id.tvDateTime);
            holder.avatar = (ImageView) view.findViewById(R.id.ivMessage);

            return holder;
        }

        public void bindMessage(BaseImageHolder holder, int position) {

            SmsEntry sms = messages.get(position);
            holder.caption.setText(sms.getSmsBody());
            // Shows day/month/year with a 12-hour clock and an AM/PM marker.
            holder.label.setText(DateUtils.formatDate(sms.getTimestamp(), "dd/MM/yyyy, hh:mm a"));

            // Set on every bind so recycled rows do not keep another row's highlight.
            holder.itemView.setSelected(selectedPositions.get(position, false));
            // Type 3 shows the edit icon and types 4, 5 and 6 the failed icon; any other type
            // hides it. Both branches set visibility because rows are recycled.
            if (isFailedStatus(sms.getSmsType())) {

                if (sms.getSmsType() == 3) {
                    holder.avatar.setImageResource(R.drawable.ic_edit_grey);
                } else
                    holder.avatar.setImageResource(R.drawable.ic_sms_failed_grey);

                holder.avatar.setVisibility(View.VISIBLE);
            } else {
                holder.avatar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);

            // The holder is stored on the row so the click handlers can get its adapter position
            // back.
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            SmsEntry message = messages.get(position);
            // Type 1 uses the left layout (view type 0); every other type uses the right one.
            return ((message.getSmsType() == 1) ? 0 : 1);
        }

        @Override
        public void onClick(final View v) {
            BaseImageHolder holder = (BaseImageHolder) v.getTag();
            // NO_POSITION can be returned while the list is changing its layout, and such taps are
            // ignored.
            int position = holder.getPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }

            // Outside selection mode a tap does nothing.
            if (inSelectionMode) {
                toggleSelection(position);
            }
        }

        @Override
        public boolean onLongClick(final View v) {
            BaseImageHolder holder = (BaseImageHolder) v.getTag();
            int position = holder.getPosition();
            if (RecyclerView.NO_POSITION == position) {
                return false;
            }

            // A long press always enters selection mode; on a row that is already selected it
            // deselects that row, and if none remain, toggleSelection ends the mode again.
            enterSelectionMode();
            toggleSelection(position);

            return true;
        }

        public void toggleSelection(int position) {

            // For example, long-pressing row 2 selects it, and tapping row 2 again brings the
            // count to 0, which restores the normal action bar.
            if (selectedPositions.get(position, false)) {
                selectedPositions.delete(position);
            } else {
                selectedPositions.put(position, true);
            }

            // Rebinding the row updates its highlight before the action bar is rebuilt for the new
            // count.
            notifyItemChanged(position);
            updateActionBar();
            if (getSelectedCount() <= 0) {
                exitSelectionMode();
            }
        }

        public void clearSelection() {
            selectedPositions.clear();
            // A full refresh, because any number of rows may have been highlighted.
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        public List<Integer> getSelectedPositions() {
            // SparseBooleanArray keeps its keys sorted, so selecting 5 and then 2 yields [2, 5];
            // deleteSelectedSms depends on this order. The returned list is new and empty when
            // nothing is selected.
            List<Integer> positions = new ArrayList<Integer>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                positions.add(selectedPositions.keyAt(i));
            }

            return positions;
        }
    }

    /**
     * Static so a pending load holds no strong reference to the fragment; results reach it only if
     * the fragment still exists.
     */
    static class SmsLoaderTask extends AsyncTask<Void, Void, ArrayList<SmsEntry>> {

        WeakReference<PrivateSmsLogsFragment> fragmentRef;
        final String uid;

        public SmsLoaderTask(PrivateSmsLogsFragment fragment) {
            fragmentRef = new WeakReference<PrivateSmsLogsFragment>(fragment);
            uid = fragment.uid;
        }

        @Override
        protected ArrayList<SmsEntry> doInBackground(Void... params) {
            // Runs on a background thread; any SDK exception other than SecurityException is not
            // caught here.
            return loadMessages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<SmsEntry> result) {
            publishMessages(result);
        }

        protected ArrayList<SmsEntry> loadMessages(Void... params) {
            ArrayList<SmsEntry> list = null;
            try {
                // A SecurityException leaves the list null, so publishing clears the screen and
                // shows the blank view.
                list = ContactsVaultSdk.getSmsConversation(uid);
            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPrivateSmsLogs PrivateSmsLoaderTask", e);
                }
            }

            return list;
        }

        protected void publishMessages(ArrayList<SmsEntry> result) {

            // If the fragment is gone, the result is dropped. Otherwise the list is emptied and
            // refilled one entry at a time; a type 3 entry replaces the edit box text instead, and
            // with several such entries the last one wins.
            if (fragmentRef.get() != null) {
                fragmentRef.get().adapter.messages.clear();
                fragmentRef.get().adapter.notifyDataSetChanged();

                if (result != null && result.size() > 0) {

                    for (SmsEntry sms : result) {
                        if (sms.getSmsType() != 3) {
                            fragmentRef.get().adapter.messages.add(sms);
                            fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.messages.size() - 1);
                        }
                        // draft type message
                        else {
                            if (fragmentRef.get().etMessage != null) {
                                fragmentRef.get().etMessage.setText(sms.getSmsBody());
                            }
                        }
                    }
                }

                // jump to last message
                if (fragmentRef.get().rvSmsLogs != null) {
                    // Only when the view exists; onCreateView's own layout settings keep the end
                    // in view for a later bind.
                    fragmentRef.get().rvSmsLogs.scrollToPosition(fragmentRef.get().adapter.messages.size() - 1);
                }

                // Does nothing before the view exists; onCreateView calls it again once viewBlank
                // is set.
                fragmentRef.get().updateEmptyView();
            }
        }
    }

    /**
     * An inner class, so it reads the fragment's uid and adapter directly.
     */
    class ClearAllSmsLogsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return clearAllInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onClearDone(result);
        }

        protected Integer clearAllInBackground(Void... params) {
            Integer result = -1;
            try {
                // A SecurityException leaves -1, which keeps the list on screen.
                result = Integer.valueOf(ContactsVaultSdk.countSmsFor(uid));
            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPrivateSmsLogs ClearAllSmsLogsTask", e);
                }
            }

            return result;
        }

        protected void onClearDone(Integer result) {
            // The list is emptied only for a result above 0; a result of 0 or -1 leaves it as it
            // was.
            if (result > 0 && adapter.messages != null) {
                adapter.messages.clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Parameter 0 is the message text, parameter 1 is the slot as a string, and progress carries
     * the id of the saved record.
     */
    class SendMessageTask extends AsyncTask<String, Long, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return sendInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            onSendProgress(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSendResult(result);
        }

        protected Integer sendInBackground(String... params) {
            // Starts at 8 and keeps that value when sending throws; 4 is the only result the
            // checks below let through without retrying and marking the record.
            int result = 8;
            long id = -1;
            try {
                // Only the network portion of the stored number is dialled, while the vault record
                // keeps phoneNumber as it was given.
                String destination = PhoneNumberUtils.extractNetworkPortion(phoneNumber);
                SmsRecord sms = new SmsRecord(destination, params[0]);

                // The message is saved with type 2 and the current time before it is sent; posting
                // its SmsEntry makes a listening fragment with the same uid reload and show it.
                VaultEntry voi = new VaultEntry(uid, phoneNumber, 2, true, System.currentTimeMillis(), -1, params[0]);

                id = ContactsVaultSdk.saveSms(voi.smsEntry);
                ApplicationManager.getInstance().postEvent(10, voi.smsEntry, 62);

                String simSlot = params[1];
                try {
                    // sendSms always passes a number, so the default-slot overload runs only for a
                    // blank slot string.
                    if (StringUtils.isBlank(simSlot)) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 3, "Private SMS -> send SMS using default");
                        }
                        result = QhSmsManager.getInstance(getContext()).sendMessage(sms, 10000L);
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("PRIVACY PROTECTION", 1, "Private SMS -> send SMs using slot " + simSlot);
                        }
                        result = QhSmsManager.getInstance(getContext()).sendMessage(sms, 10000L, Integer.parseInt(simSlot));
                    }
                } catch (Exception e) {
                    // result keeps its error status
                }

                // The retry on slotOne happens only when the slot was slotZero and no dual SIM is
                // configured; a blank slot makes parseInt throw, which sets the result to 8.
                if (4 != result) {
                    // retry on slot one when slot zero failed and no dual SIM is configured
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 3, "Private SMS -> send SMS failed 1");
                    }
                    try {
                        if (TelephonyInfo.slotZero == Integer.parseInt(simSlot)
                                && !TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimConfigured()) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("PRIVACY PROTECTION", 3, "Private SMS -> slot0 & !dualSimPresent->trying slot1");
                            }
                            result = QhSmsManager.getInstance(getContext()).sendMessage(sms, 10000L, TelephonyInfo.slotOne);
                        }

                    } catch (Exception e) {
                        result = 8;
                    }
                }

                // Still not 4: the record's status becomes 5 in the vault, and publishing its id
                // updates the row on screen through onMessageStatusChanged.
                if (4 != result) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PRIVACY PROTECTION", 3, "Private SMS -> send SMS failed 2");
                    }
                    ContactsVaultSdk.updateSmsStatus(id, 5);
                    publishProgress(Long.valueOf(id));
                }

            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPPrivateSmsLogs SendMessageTask", e);
                }
            }
            return Integer.valueOf(result);
        }

        protected void onSendProgress(Long... values) {
            super.onProgressUpdate(values);

            if (values != null) {
                // Only the first value is used; the send path publishes exactly one id.
                long id = values[0].longValue();
                onMessageStatusChanged(id);
            }
        }

        protected void onSendResult(Integer result) {
            super.onPostExecute(result);
            // Every outcome shows a toast, and a result outside the string array gets the last
            // string.
            ToastUtils.makeToast(getSmsStatusText(result), Toast.LENGTH_SHORT);
        }
    }

    private class ThreadPerTaskExecutor implements Executor {

        @Override
        public void execute(Runnable r) {
            // Starts an unpooled thread for each task.
            new Thread(r).start();
        }
    }

    /** Validate message Edit text */
    class MessageTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both buttons are enabled only when the trimmed text is non-empty and the telephony
            // check reports an IMSI; the hidden second button is switched too, so whitespace-only
            // text keeps both disabled.
            int length = s.toString().trim().length();

            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
            if (length > 0) {
                btnSim1.setEnabled(telephonyInfo.hasImsi());
                btnSim2.setEnabled(telephonyInfo.hasImsi());
            } else {
                btnSim1.setEnabled(false);
                btnSim2.setEnabled(false);
            }
        }
    }
}
