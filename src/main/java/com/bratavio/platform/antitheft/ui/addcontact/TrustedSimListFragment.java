/*
 * Lists the trusted SIMs kept by TrustedSimManager and lets the user add, remove and rename them.
 * loadSims copies the manager's Vector into a fresh ArrayList and installs a new
 * TrustedSimAdapter. The add, remove and rename paths all end by calling it, so the screen is
 * rebuilt from the manager rather than patched in place. Writes go through a TrustedSimController
 * created in onCreate, while reads come from the TrustedSimManager singleton. onCreate must run
 * before onCreateView because maxSims and the controller are set there, and loadSims needs the
 * views found in onCreateView.
 */
package com.bratavio.platform.antitheft.ui.addcontact;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.settings.TrustedSimManager;
import com.bratavio.platform.antitheft.ui.sim.EditTrustedSimFragment;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.BaseImageHolder;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Screen listing the trusted SIMs. Each SIM is held as an SmsMessage whose address is the display
 * name and whose body is the SIM identifier (IMSI).
 */
public class TrustedSimListFragment extends BaseFragment implements View.OnClickListener, EventListener {

    private RelativeLayout emptyView;
    /**
     * Replaced by a new instance on every loadSims call, so a row's listeners read the list copy
     * from the load that bound them.
     */
    private TrustedSimAdapter adapter;
    /**
     * Performs add, remove, find and update for trusted SIMs; created in onCreate with the hosting
     * activity.
     */
    private TrustedSimController simManager;

    private RecyclerView recyclerView;
    private Button addButton;
    /**
     * Raw Vector from TrustedSimManager; updateEmptyState checks this size rather than simList's.
     */
    private Vector sims;
    /**
     * SIM count taken just before an add, compared with the count after it to decide whether the
     * analytics event is sent.
     */
    private int initialSimCount = 0;
    /**
     * ArrayList copy of sims that backs the adapter and supplies names to getOtherSimNames; null
     * until the first loadSims.
     */
    private ArrayList<SmsMessage> simList;
    /**
     * Removal is refused while the trusted count is at or below this value; 1 by default, raised
     * to 2 in onCreate when the dual-SIM preference is set.
     */
    private int maxSims = 1;

    /**
     * Sets the action bar title; the cast means the host activity must be a BaseActionBarActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(R.string.at_trusted_sim_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSimManager();
        // listen for trusted SIM changes (event 34)
        ApplicationManager.getInstance().addListener(34, this, 0);
        // If reading the dual-SIM preference throws SecurityException, isDualSim stays false and
        // maxSims keeps its default of 1.
        boolean isDualSim = false;
        try {
            isDualSim = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimPref();
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AT", Log.DEBUG, "_startSendSmsToOwnerTask : security exc ", e);
            }
        }
        if (isDualSim) {
            maxSims = 2;
        }

    }

    private void initSimManager() {
        simManager = new TrustedSimController(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_trusted_sim_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.lstTrustedSim);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        addButton = ((Button) v.findViewById(R.id.btnAdd));
        addButton.setOnClickListener(this);

        emptyView = ((RelativeLayout) v.findViewById(R.id.rlEmpty));

        // Must come after the view lookups above, because loadSims sets the adapter on
        // recyclerView, toggles emptyView and enables addButton.
        loadSims();
        // Baseline for the add analytics event. It is refreshed before each add, so an add is
        // compared with the count just before it.
        initialSimCount = adapter.getItemCount();
        return v;
    }

    /**
     * Rebuilds the list from TrustedSimManager. Each call makes a new ArrayList copy and a new
     * adapter, so the adapter holds the copy rather than the Vector, and later changes to the
     * stored SIMs appear only after the next reload.
     */
    private void loadSims() {
        TrustedSimManager trustedSimManager = TrustedSimManager.getInstance();
        sims = trustedSimManager.getSims();

        simList = new ArrayList<>(sims);


        adapter = new TrustedSimAdapter(getActivity(), simList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
        addButton.setEnabled(true);
    }

    /**
     * Shows the empty placeholder and hides the list when there are no SIMs, and the reverse
     * otherwise; with 0 SIMs only rlEmpty is visible.
     */
    private void updateEmptyState() {
        if (sims.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) {
            // When isMarshmallowOrLater is true and the required permissions are missing, the add
            // is skipped and only PermissionUtil's state is cleared; this method shows nothing to
            // the user in that case.
            if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", Log.DEBUG, "FrgAtTrustedSimList: onClick : Permission denied");
                }
                PermissionUtil.clearState();
            } else {
                // The count is refreshed here so the comparison below measures only this add.
                initialSimCount = adapter.getItemCount();
                String localizedSelectedOption = simManager.addSim();
                loadSims();
                int afterAddCount = adapter.getItemCount();
                // Example: 1 SIM before this add and 2 after this add sends the event. If addSim
                // adds nothing, the count stays at 1 and no event is sent.
                if (initialSimCount < afterAddCount) {
                    AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality", getString(R.string.ga_at_event_trusted_sim_add), null);
                }
                // The toast shows addSim's returned text whether or not a SIM was actually added.
                ToastUtils.makeToast(localizedSelectedOption, Toast.LENGTH_LONG);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate.
        ApplicationManager.getInstance().removeListener(34, this, 0);
    }

    /**
     * Analytics screen name, built by prefixing the localized ga_at_trusted_sim string with the
     * section name.
     */
    @Override
    public String getScreenName() {
        return "Anti-theft:" + ResourceHelper.getStringResource(R.string.ga_at_trusted_sim);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK and non-null data has an effect here; other codes and
        // results do nothing beyond the superclass call.
        switch (requestCode) {
            // result of the trusted SIM edit dialog
            case 5:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        if (data != null) {
                            // The identifier extra is the lookup key and the edited text is the
                            // new name; findSim locates the stored entry by identifier, then
                            // updateSim renames it.
                            String simImsi = data.getStringExtra("MESSAGE_TEXT");
                            String simName = data.getStringExtra("EDITTEXt_MESSAGE_TEXT");
                            SmsMessage sim = simManager.findSim(simImsi);
                            simManager.updateSim(sim, simName);
                            AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(R.string.ga_at_event_trusted_sim_rename), null);
                            loadSims();
                        }
                    }
                    break;
                }
        }
    }

    /**
     * Collects the display names of every SIM in simList, including the one being edited, for the
     * edit dialog. Before the first load it returns a one-element array holding an empty string.
     * Example: SIMs named Work and Home give {Work, Home}.
     */
    private String[] getOtherSimNames() {
        String[] otherSimNames = {""};
        if (simList != null) {
            otherSimNames = new String[simList.size()];
            for (int i = 0; i < simList.size(); i++) {
                otherSimNames[i] = simList.get(i).getAddress();
            }
        }

        return otherSimNames;
    }


    /**
     * Adapter over the list copy made by loadSims. Each row shows the SIM name as caption and the
     * identifier as label. Its close button removes the SIM, and tapping the row opens the rename
     * dialog.
     */
    class TrustedSimAdapter extends RecyclerView.Adapter<BaseImageHolder> implements View.OnClickListener {

        private List<SmsMessage> sims;

        public TrustedSimAdapter(Context context, List<SmsMessage> recipients) {
            this.sims = recipients;
        }

        @Override
        public int getItemCount() {
            return sims.size();
        }

        @Override
        public BaseImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder's avatar field holds the row's close button, not an image.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_double_text_close_btn_clickable, parent, false);
            BaseImageHolder holder = new BaseImageHolder(view);
            holder.caption = ((TextView) view.findViewById(R.id.tvTitle));
            holder.label = ((TextView) view.findViewById(R.id.tvDescription));
            holder.avatar = ((ImageView) view.findViewById(R.id.btnClose));
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.llTrustSimInfo);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseImageHolder holder, int position) {
            bindSim(holder, position);
        }

        /**
         * Binds one row and attaches two listeners. A per-row close listener captures position.
         * The adapter itself handles row clicks, reading the SmsMessage back from the view tag.
         */
        public void bindSim(BaseImageHolder holder, final int position) {
            SmsMessage sim = sims.get(position);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", Log.DEBUG, "FrgAtTrustedSimList : onClick : remove button : Permission denied");
                        }
                        PermissionUtil.clearState();
                    } else {
                        SmsMessage sim = sims.get(position);
                        // Removal is refused when the SIM matches a stored previous SIM
                        // identifier, or when the count from a fresh controller is at or below
                        // maxSims. Example: single-SIM device with maxSims 1 and two trusted SIMs,
                        // the tapped one not stored; 2 > 1, so it is removed. With one trusted
                        // SIM, 1 <= 1 and the refusal toast shows.
                        if (isOwnerNumber(sim.getBody()) || ((new TrustedSimController(getActivity()).getTrustedSimCount() <= maxSims))) {
                            // Dual-SIM state is read again only to choose the refusal message; a
                            // SecurityException selects the single-SIM text.
                            boolean isDualSim = false;
                            try {
                                isDualSim = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimPref();
                            } catch (SecurityException e) {
                                if (LogHelper.enabled) {
                                    LogHelper.logWithThrowable("AT", Log.DEBUG, "_startSendSmsToOwnerTask : security exc ", e);
                                }
                            }
                            if (isDualSim) {
                                ToastUtils.makeToastById(R.string.phone_msg_settings_at_failed_to_remove_trusted_dual_sim, Toast.LENGTH_LONG);
                            } else {
                                ToastUtils.makeToastById(R.string.phone_msg_settings_at_failed_to_remove_trusted_sim, Toast.LENGTH_LONG);
                            }
                        } else {
                            simManager.removeSim(sim);
                            AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(R.string.ga_at_event_trusted_sim_remove), null);
                            Bundle args = new Bundle();
                            args.putString("SIM_IMSI", sim.getBody());
                            ToastUtils.makeToastById(R.string.phone_msg_settings_at_trusted_sim_deleted, Toast.LENGTH_LONG);

                        }
                        // Runs after both refusal and removal, rebuilding the adapter and its row
                        // positions.
                        loadSims();
                    }
                }


            });
            holder.caption.setText(sim.getAddress());
            holder.label.setText(sim.getBody());

            // The tag carries the SmsMessage to the adapter's onClick below.
            holder.itemView.setTag(sims.get(position));
            holder.itemView.setOnClickListener(this);


        }


        /**
         * Opens EditTrustedSimFragment with the SIM's name, identifier and all listed names. Its
         * dismiss listener performs the rename, using the same steps as the onActivityResult path.
         */
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", Log.DEBUG, "FrgAtTrustedSimList : onClick :EditDialog: Permission denied");
                }
                PermissionUtil.clearState();
            } else {

                SmsMessage sim = ((SmsMessage) v.getTag());
                Bundle bundle = new Bundle();
                bundle.putString("EDITTEXt_MESSAGE_TEXT", sim.getAddress());
                bundle.putString("MESSAGE_TEXT", sim.getBody());
                bundle.putStringArray("OTHER_SIM_NAMES_ARRAY", getOtherSimNames());
                EditTrustedSimFragment editDialog = new EditTrustedSimFragment();
                editDialog.setArguments(bundle);
                replaceFragment(editDialog, null);
                editDialog.setOnDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismissed(DialogFragment dialogFragment) {

                        final EditTrustedSimFragment d = (EditTrustedSimFragment) dialogFragment;
                        // The rename applies only when the dialog's static simNameValid flag is
                        // set. The identifier is read back from the dialog's identifier view, and
                        // the new name is trimmed before updateSim.
                        if (EditTrustedSimFragment.simNameValid) {
                            d.simIdentifierView.getText();
                            String simImsi = d.simIdentifierView.getText().toString();
                            String simName = d.editText.getText().toString().trim();
                            SmsMessage sim = simManager.findSim(simImsi);
                            simManager.updateSim(sim, simName);
                            AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(R.string.ga_at_event_trusted_sim_rename), null);
                            loadSims();
                        }
                    }
                });
            }
        }

        /**
         * True when the identifier equals either stored previous SIM identifier, or when both
         * stored identifiers are empty strings; in that second case any non-null identifier counts
         * as protected and cannot be removed.
         */
        private boolean isOwnerNumber(String simImsi) {
            AntitheftSettings atSettings = AntitheftSettings.getInstance();
            return simImsi.equals(atSettings.getPreviousSim1Identifier()) || simImsi.equals(atSettings.getPreviousSim2Identifier()) || ("".equals(atSettings.getPreviousSim1Identifier()) && "".equals(atSettings.getPreviousSim2Identifier()));
        }
    }

    /**
     * Reloads the list through runOnUiThread so the view updates run on the UI thread. The reload
     * is skipped when getActivity is null, and the event id is returned unchanged.
     */
    @Override
    public int onEvent(int eventId, Object extra) {
        switch (eventId) {
            // trusted SIM list changed, reload on the UI thread
            case 53:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSims();
                        }
                    });
                }
                break;
        }
        return eventId;
    }
}
