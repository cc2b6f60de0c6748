package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallLogListItem;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.BaseImageHolder;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists the numbers of the phone's call log, newest first and each once. Tapping a number blocks
 * its calls and SMS, and then opens the list of blocked numbers.
 */
public class BlockFromCallLogFragment extends BaseFragment implements View.OnClickListener {

    private final ArrayList<CallLogListItem> items = new ArrayList<CallLogListItem>();
    private CallLogAdapter adapter;
    private TextView emptyView;
    private CallLogLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CallLogAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_cb_block_from_call_log, container, false);
        emptyView = (TextView) root.findViewById(R.id.tvEmptyListMsg);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.lstCallLog);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_block_number_add_call_log));
        loader = new CallLogLoader(this);
        loader.execute();
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public String getScreenName() {
        return "Block Numbers: Block From Call Log";
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void addItem(CallLogListItem item) {
        for (CallLogListItem shown : items) {
            if (shown.getContactNumber().equals(item.getContactNumber())) {
                return;
            }
        }
        items.add(item);
        adapter.notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onClick(View v) {
        BaseImageHolder holder = (BaseImageHolder) v.getTag();
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= items.size()) {
            return;
        }
        CallLogListItem item = items.get(position);
        String number = item.getContactNumber();
        BlacklistEntry entry = CallBlockerSdk.getNumberInfo(number);
        if (entry != null && (entry.isCallBlocked() || entry.isSmsBlocked())) {
            ToastUtils.makeToastById(R.string.lbl_cb_dlg_number_already_added, Toast.LENGTH_SHORT);
            return;
        }
        if (PrivacyProtectionUtil.isPrivateContact(number)) {
            ToastUtils.makeToastById(R.string.lbl_cb_dlg_number_present_in_private_contacts, Toast.LENGTH_SHORT);
            return;
        }
        long id = CallBlockerSdk.addCallRecord(item.getContactName(), number, 1, 1);
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "Blocked from call log: " + number + " : " + id);
        }
        if (id > 0) {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", NationalCallListFragment.class.getName());
            startActivity(intent);
        }
    }

    private class CallLogAdapter extends RecyclerView.Adapter<BaseImageHolder> {

        @Override
        public BaseImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_icon_double_text, parent, false);
            BaseImageHolder holder = new BaseImageHolder(rowView);
            holder.caption = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.label = (TextView) rowView.findViewById(R.id.tvDescription);
            holder.avatar = (ImageView) rowView.findViewById(R.id.ivIcon);
            rowView.setOnClickListener(BlockFromCallLogFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseImageHolder holder, int position) {
            CallLogListItem item = items.get(position);
            holder.caption.setText(item.getContactName());
            holder.label.setText(item.getContactNumber());
            holder.avatar.setImageResource(R.drawable.ic_contact_black);
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class CallLogLoader extends AsyncTask<Void, CallLogListItem, Void> {

        private final WeakReference<BlockFromCallLogFragment> fragmentRef;

        CallLogLoader(BlockFromCallLogFragment fragment) {
            fragmentRef = new WeakReference<BlockFromCallLogFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                cursor = CallLogUtil.query(ApplicationManager.getAppContext(),
                        new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE}, null, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext() && !isCancelled()) {
                    String number = cursor.getString(0);
                    if (StringUtils.isBlank(number)) {
                        continue;
                    }
                    String uid = ContactLookup.lookupUid(ApplicationManager.getAppContext(), number);
                    String name = uid == null ? null : ContactLookup.getContactName(ApplicationManager.getAppContext(), uid);
                    if (StringUtils.isBlank(name)) {
                        name = number;
                    }
                    publishProgress(new CallLogListItem(name, number, cursor.getLong(1), uid == null ? "" : uid, true));
                }
            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Call log not readable", e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(CallLogListItem... values) {
            BlockFromCallLogFragment fragment = fragmentRef.get();
            if (fragment != null && values[0] != null) {
                fragment.addItem(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            BlockFromCallLogFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateEmptyView();
            }
        }
    }
}
