/*
 * Shows the vault call history for one contact. onCreate reads the contact's uid, number, name and
 * photo file from the arguments and starts CallLogLoaderTask, which fetches entries off the UI
 * thread and fills CallLogAdapter.items. That list is shared by the adapter, the event handler and
 * the clear action. onCreateView builds the header and list and registers the fragment for events,
 * so onEvent can insert each new CallLogEntry at its time-ordered place. The call button dials the
 * number, on Marshmallow or later passing through a permission wizard first, while onStop cancels
 * a running load and onStart restarts it.
 */
package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.IndicatorHolder;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.VaultEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Private Call logs fragment.
 * Loads logs from contacts vault and displays it in a list.
 */
public class PrivateCallLogsFragment  extends BaseFragment implements View.OnClickListener, EventListener {
    /**
     * Vault key for this contact, read from the "uid" argument; used for the call-log load, the
     * clear task's count and the events posted in onCreateView and onDestroyView.
     */
    private String phoneUid;
    private String phoneNumber;
    private String displayName;
    /**
     * Name of the contact photo in the vault; when blank, bindHeader leaves the icon as the layout
     * set it.
     */
    private String fileName;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private Button callButton;
    /**
     * Created once in onCreate and reused by each onCreateView, so the loaded list survives view
     * recreation.
     */
    private CallLogAdapter callLogAdapter;
    private RecyclerView callLogsView;
    private View blankView;

    /**
     * Last started load; only onStop sets it back to null, and onStart checks for that null before
     * loading again, so a load that finished normally is not repeated.
     */
    private CallLogLoaderTask loaderTask;

    @Override
    public String getScreenName() {
        // Screen name is the localized label appended to "Vault" with no separator.
        return "Vault" + getString(R.string.private_call_logs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneUid = bundle.getString("uid");
            phoneNumber = bundle.getString("phoneNumber");
            displayName = bundle.getString("name");
            fileName = bundle.getString("fileName");

            // Blank or missing names fall back to the unknown label; number, uid and file name
            // keep whatever the bundle held, possibly null.
            if(StringUtils.isBlank(displayName)){
                displayName = getString(R.string.lbl_pp_unknown);
            }
        }
        // The adapter must exist before loadCallLogs, because the loader's onPreExecute clears
        // adapter.items as soon as the task is executed.
        callLogAdapter = new CallLogAdapter();
        loadCallLogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_call_logs_title));
        // The clear action is added to the action bar each time a view is created.
        setupMenu();

        View view = inflater.inflate(R.layout.frg_pp_private_call_logs, viewGroup, false);

        //Set content details.
        callLogsView = (RecyclerView) view.findViewById(R.id.rvCallLogs);
        //Linear Layout Manager.
        callLogsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        callLogsView.setHasFixedSize(true);
        //Divider between each item.
        callLogsView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        callLogsView.setAdapter(callLogAdapter);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        subtitleView = (TextView) view.findViewById(R.id.tvSubtitle);
        iconView = (ImageView) view.findViewById(R.id.ivIcon);
        callButton = (Button) view.findViewById(R.id.btnCall);
        callButton.setOnClickListener(this);

        // A number that fails validation disables calling here; dialNumber repeats the check and
        // shows an invalid-number toast for any path that still reaches it.
        if (!NumberUtils.isValidNumber(phoneNumber)) {
            callButton.setEnabled(false);
        }

        bindHeader();
        blankView = view.findViewById(R.id.viewBlank);
        // blankView must be assigned before this call, since updateEmptyState does nothing while
        // it is null; a load may already have filled the list by now.
        updateEmptyState();

        // Any IllegalStateException from the vault is swallowed so view creation continues.
        try {
            ContactsVaultSdk.getLastSmsTime(phoneUid);
        } catch (IllegalStateException e) {
            //Ignore.
        }

        //Register for new call logs.
        ApplicationManager.getInstance().postEvent(10, phoneUid, 63);

        //Register this fragment as listener.
        ApplicationManager.getInstance().addListener(10, this, 999);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the call button is handled. On Marshmallow or later, if any call permission is
        // denied, the wizard is launched with request code 100 and the denied list, and dialing
        // waits for onActivityResult; otherwise the number is dialed at once and the tap is
        // tracked.
        if (R.id.btnCall == view.getId()) {
            if (DeviceInfo.isMarshmallowOrLater()) {
                //Check permissions.
                ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), PrivacyPermissions.callPermissions);
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    Intent wizardIntent = PermissionUtil.createWizardIntent(getContext());
                    final Bundle b = new Bundle();
                    b.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
                    wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", b);
                    startActivityForResult(wizardIntent, 100);
                    return;
                }
            }
            dialNumber(phoneNumber);
            AnalyticsTracker.getInstance()
                    .sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_call_this_number), null);
        }
    }

    @Override
    public int onEvent(int type, Object eventPayload) {
        // Only event type 63 with a CallLogEntry payload is handled, returning 2 whether or not
        // the entry was inserted; any other type or payload returns 3.
        switch (type) {
            case 63: {
                if (eventPayload != null && eventPayload instanceof VaultEntry.CallLogEntry) {

                    //Add a call log item in array list and notify adapter.
                    final VaultEntry.CallLogEntry entry = (VaultEntry.CallLogEntry) eventPayload;
                    // The index is computed from the list as it is now, before the UI-thread
                    // runnable adds the entry.
                    int position = findInsertIndex(entry.getTimestamp());
                    // The bound allows position equal to size, which appends after the oldest
                    // entry.
                    if (-1 != position && callLogAdapter.items != null && position <= callLogAdapter.items.size()) {
                        final int notifyPosition = position;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Insert, notify and scroll run together on the UI thread so the
                                // adapter is told about exactly the position that changed;
                                // updateEmptyState then hides the blank view.
                                callLogAdapter.items.add(notifyPosition, entry);
                                callLogAdapter.notifyItemInserted(notifyPosition);
                                //Scroll to position.
                                callLogsView.scrollToPosition(notifyPosition);
                                updateEmptyState();
                            }
                        });

                    }
                    return 2;
                }
            }
            break;
            default:
                break;
        }
        return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the wizard launched in onClick are handled. A single false in the
        // status array shows the denied message and stops; dialing happens only when every entry
        // is true, and a missing array does nothing.
        if (100 == requestCode && data != null) {
            boolean[] grantResults = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
            if (grantResults != null) {
                for (boolean granted : grantResults) {
                    if (!granted) {
                        PermissionUtil.showPermissionDeniedMessage();
                        return;
                    }
                }
                dialNumber(phoneNumber);
                AnalyticsTracker.getInstance()
                        .sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_call_this_number), null);
            }
        }
    }

    /**
     * Find index where to insert new item for given  time stamp.
     *
     * @param timeStamp time stamp of the new call log
     * @return position of the first item older than the time stamp
     */
    private int findInsertIndex(long timeStamp) {
        // The scan treats the list as ordered newest first and stops at the first entry older than
        // timeStamp. Example: timestamps 300, 200, 100 with a new 250 stop at 1; a new 50 passes
        // all three and returns 3, the size, so it is appended; an equal timestamp lands after the
        // existing one because the comparison is strict.
        int position = 0;
        if (null != callLogAdapter.items && callLogAdapter.items.size() > 0) {
            for (position = 0; position < callLogAdapter.items.size(); position++) {
                if (timeStamp > callLogAdapter.items.get(position).getTimestamp()) {
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onDestroyView() {
        // The listener added in onCreateView is removed here, pairing each registration with one
        // view, and the view fields are nulled so the destroyed hierarchy is not held. Because
        // updateEmptyState checks blankView for null, a load finishing after this point only
        // changes the adapter's list.
        super.onDestroyView();

        //Unregister this fragment as listener.
        ApplicationManager.getInstance().removeListener(10, this, 999);

        //Register for change in list.
        try {
            ContactsVaultSdk.getLastSmsTime(phoneUid);
        } catch (IllegalStateException e) {
            //Ignore.
        }
        // The same event posted in onCreateView is posted again, after the listener has been
        // removed.
        ApplicationManager.getInstance().postEvent(10, phoneUid, 63);

        titleView = null;
        subtitleView = null;
        iconView = null;
        callButton = null;
        blankView = null;
    }

    @Override
    public void onStart() {
        // On the first start after onCreate the field already holds that load, so nothing is
        // started twice.
        super.onStart();
        // A load cancelled in onStop is started again here.
        if (loaderTask == null) {
            loadCallLogs();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the field lets onStart begin a fresh load; that task's
        // onPreExecute empties the list first, so entries are not duplicated.
        if (loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }
    }

    /**
     * Adds the clear call logs action to the action bar.
     */
    private void setupMenu() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(new BaseActionBarActivity.ActionItem(0, getString(R.string.lbl_pp_clear_call_logs), 0, true, new BaseActionBarActivity.ActionItemListener() {
            @Override
            public void onItemSelected(BaseActionBarActivity.ActionItem actionItem) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("PRIVACY PROTECTION", 1, "Clear all logs clicked");
                }
                // The clear task runs only when the list shows entries; otherwise a toast says
                // there is nothing to delete. The analytics event is sent in both cases.
                if ((callLogAdapter.items != null) && (callLogAdapter.items.size() > 0)) {
                    new ClearCallLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastUtils.makeToastById(R.string.error_pp_no_call_logs_to_delete, Toast.LENGTH_SHORT);
                }
                AnalyticsTracker.getInstance()
                        .sendEvent("Vault", "Functionality", ResourceHelper.getStringResource(R.string.analytics_vault_clear_call_logs), null);
            }
        }));
    }

    /**
     * Bind header.
     */
    private void bindHeader() {
        // Needs the views found in onCreateView. A null photo or any exception while reading it
        // leaves the icon as laid out; exceptions are also logged.
        titleView.setText(displayName);
        subtitleView.setText(phoneNumber);
        if (!StringUtils.isBlank(fileName)) {
            try {
                Drawable photo = ContactsVaultSdk.getContactPhoto(fileName);
                if (photo != null) {
                    iconView.setImageDrawable(photo);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION",
                            5,
                            "Exception", e);
                }
            }
        }
    }

    /**
     * Loads logs from vault.
     */
    private void loadCallLogs() {
        // Cancelling marks the old task cancelled, so AsyncTask skips its onPostExecute and it
        // cannot add entries to the list the new task is about to clear.
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        loaderTask = new CallLogLoaderTask(this);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Show blank view if no items are there. Else show list view.
     */
    void updateEmptyState() {
        // Returns early before onCreateView has set blankView or after onDestroyView cleared it.
        if (null == callLogAdapter.items || null == blankView) {
            return;
        }

        if (callLogAdapter.items.size() > 0) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize dialer activity.
     */
    private void dialNumber(String number) {
        // A null intent from CallManager and any exception while creating or starting it both show
        // the no-network toast; exceptions are also logged.
        if (NumberUtils.isValidNumber(number)) {
            try {
                Intent intent = CallManager.createCallIntent(number, false, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (null != intent) {
                    startActivity(intent);
                } else {
                    ToastUtils.makeToastById(R.string.msg_no_network_found, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                ToastUtils.makeToastById(R.string.msg_no_network_found, Toast.LENGTH_SHORT);
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPrivateCallLogs call : ", e);
                }
            }
        } else {
            ToastUtils.makeToastById(R.string.phone_lbl_dnd_invalid_number, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Inner adapter whose items list is read and changed directly by the fragment, its loader
     * task, onEvent and the clear task.
     */
    class CallLogAdapter extends RecyclerView.Adapter<IndicatorHolder> {

        ArrayList<VaultEntry.CallLogEntry> items = new ArrayList<>();

        /**
         * {@inheritDoc}
         */
        @Override
        public IndicatorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row uses the icon-and-three-text layout; the holder fields are found once here
            // so onBindViewHolder does not look them up again.
            final View notificationItemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_icon_triple_text, viewGroup, false);
            final IndicatorHolder holder = new IndicatorHolder(notificationItemView);
            //Set icon.
            holder.indicator = (ImageView) notificationItemView.findViewById(R.id.ivIcon);
            //Call type.
            holder.caption = (TextView) notificationItemView.findViewById(R.id.tvTitle);
            //Date and time.
            holder.label = (TextView) notificationItemView.findViewById(R.id.tvDescription);
            //Duration.
            holder.summary = (TextView) notificationItemView.findViewById(R.id.tvDescription2);
            return holder;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(IndicatorHolder holder, int i) {
            VaultEntry.CallLogEntry item = items.get(i);

            String typeStr;
            int icon;
            // Call type 3 is shown as missed, 1 as incoming and 2 as outgoing; any other value
            // falls back to the incoming label and icon.
            switch (item.getCallType()) {
                case 3:
                    typeStr = ResourceHelper.getStringResource(R.string.lbl_pp_call_type_missed);
                    icon = R.drawable.ic_call_missed_black;
                    break;
                case 1:
                    typeStr = ResourceHelper.getStringResource(R.string.lbl_pp_call_type_incoming);
                    icon = R.drawable.ic_call_received_black;
                    break;
                case 2:
                    typeStr = ResourceHelper.getStringResource(R.string.lbl_pp_call_type_outgoing);
                    icon = R.drawable.ic_call_made_black;
                    break;

                default:
                    typeStr = ResourceHelper.getStringResource(R.string.lbl_pp_call_type_incoming);
                    icon = R.drawable.ic_call_received_black;
                    break;
            }
            holder.indicator.setImageResource(icon);
            holder.caption.setText(typeStr);
            holder.label.setText(DateUtils.formatDate(item.getTimestamp(), "EEEE, MMMM dd, yyyy, hh:mm a"));
            // Duration appears only when it is positive and the call is not missed; visibility is
            // set in both branches because holders are recycled between rows.
            if (item.getDuration() > 0 && item.getCallType() != 3) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(formatDuration(item.getDuration()));
            } else {
                holder.summary.setVisibility(View.GONE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Splits a duration in seconds into hours, minutes and seconds and joins the non-zero parts as
     * plural strings, each followed by a space. Example: 3725 gives 1 hour, leaves 125, then 2
     * minutes and 5 seconds; 0 gives an empty string. The cast applies to duration before the
     * division.
     */
    public String formatDuration(long duration) {
        int hours = (int) duration / 3600;
        int remaining = (int) duration - hours * 3600;
        int mins = remaining / 60;
        remaining = remaining - mins * 60;
        int secs = remaining;

        StringBuilder stringBuilder = new StringBuilder();
        if (hours > 0) {
            stringBuilder.append(ResourceHelper.getFormattedPluralString(R.plurals.hours, hours, hours)).append(" ");
        }
        if (mins > 0) {
            stringBuilder.append(ResourceHelper.getFormattedPluralString(R.plurals.mins, mins, mins)).append(" ");
        }
        if (secs > 0) {
            stringBuilder.append(ResourceHelper.getFormattedPluralString(R.plurals.secs, secs, secs)).append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Call logs loader task run on separate thread.
     */
    static class CallLogLoaderTask extends AsyncTask<Void, Void, ArrayList<VaultEntry.CallLogEntry>> {
        /**
         * Weak reference so a pending load does not keep a destroyed fragment alive; each callback
         * checks it for null and does nothing if the fragment is gone.
         */
        WeakReference<PrivateCallLogsFragment> fragmentRef;
        String uid;

        public CallLogLoaderTask(PrivateCallLogsFragment frag) {
            fragmentRef = new WeakReference<>(frag);
            uid = frag.phoneUid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread when the task is executed, so the list is emptied before the
            // background fetch starts and old entries are not kept alongside the new ones.
            if (fragmentRef.get() != null) {
                // Clear the current list.
                fragmentRef.get().callLogAdapter.items.clear();
            }
        }

        @Override
        protected ArrayList<VaultEntry.CallLogEntry> doInBackground(Void... voids) {
            ArrayList<VaultEntry.CallLogEntry> logs = null;
            try {
                // The task is a static class, so it uses the uid copied from its fragment when
                // it was created. Any exception leaves logs null, which
                // showLogs treats like an empty result.
                logs = ContactsVaultSdk.getCallLogs(uid);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPrivateCallLogs PrivateCallLogsLoaderTask", e);
                }
            }


            return logs;

        }

        @Override
        protected void onPostExecute(ArrayList<VaultEntry.CallLogEntry> logs) {
            showLogs(logs);
        }

        /**
         * A null or empty result adds nothing but still refreshes the empty state, so the blank
         * view appears when the contact has no logs.
         */
        protected void showLogs(ArrayList<VaultEntry.CallLogEntry> logs) {
            if (fragmentRef.get() != null) {
                if (logs != null && logs.size() > 0) {
                    fragmentRef.get().callLogAdapter.items.addAll(logs);
                    fragmentRef.get().callLogAdapter.notifyDataSetChanged();
                }
                fragmentRef.get().updateEmptyState();
            }
        }
    }

    /**
     * Deletes all call logs from the vault.
     */
    class ClearCallLogsTask extends AsyncTask<Void, Void, Long> {

        /**
         * An inner class, so it reads phoneUid and the fragment's adapter directly. doInBackground
         * returns the vault's call-log count for that uid, or -1 when the call throws.
         */
        @Override
        protected Long doInBackground(Void... params) {
            long logCount = -1;
            try {
                logCount = (long) ContactsVaultSdk.countCallLogs(phoneUid);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPrivateCallLogs ClearAllLogsTask", e);
                }
            }

            return logCount;
        }

        @Override
        protected void onPostExecute(Long logs) {
            // Only a positive count empties the list and shows the blank view; a count of 0 or -1
            // leaves the list as it is. Unboxing is safe because doInBackground returns a
            // primitive long, never null.
            if (logs > 0) {
                if (callLogAdapter.items != null) {
                    callLogAdapter.items.clear();
                    callLogAdapter.notifyDataSetChanged();
                }

                updateEmptyState();

            }
        }
    }
}
