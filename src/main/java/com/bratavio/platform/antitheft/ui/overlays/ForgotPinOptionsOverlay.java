/*
 * Offers ways to recover a forgotten PIN as a tappable list inside a dialog, then opens the
 * matching follow-up dialog. attachWindow shows the dialog and posts setupRecycler, which hides
 * the button bar and fills a RecyclerView from buildOptions. Each row stores its option id in the
 * caption's tag. A tap opens a ForgotPasswordDialog, a GmailAuthOverlay or an
 * InternetNotAvailableOverlay, depending on that id and on current connectivity, and then
 * dismisses this dialog. The child dialogs are kept in fields so detachWindow can pass the call on
 * to each one that exists before dismissing itself.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.dialogs.ContentDialog;
import com.bratavio.platform.holders.BaseTextViewHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

class ForgotPinOptionsOverlay extends ContentDialog implements DialogInterface.OnClickListener {

    /**
     * Pairs a row label with the option id that the adapter stores as the row's tag.
     */
    class OptionItem {

        public String label;
        public int actionId;

        public OptionItem(String label, int actionId) {
            this.label = label;
            this.actionId = actionId;
        }
    }

    private ForgotPasswordDialog tempPinOverlay;
    private GmailAuthOverlay gmailAuthOverlay;
    private InternetNotAvailableOverlay pinRequestOverlay;
    /**
     * Filled by buildOptions; the order in which items are added is the order in which rows are
     * shown.
     */
    private ArrayList<OptionItem> options = new ArrayList<OptionItem>();
    /**
     * Option ids used as switch labels in the adapter and passed as the argument to
     * ForgotPasswordDialog.setup or InternetNotAvailableOverlay.initialize.
     */
    private final int tempPinOption = 0;
    private final int gmailOption = 1;
    private final int rdmOption = 2;

    public ForgotPinOptionsOverlay() {
        super(ApplicationManager.getAppContext());
    }

    public void attachWindow() {
        setTheme(AntiTheftStrings.Styles.QhTheme_Dialog);
        setContentLayout(AntiTheftStrings.Layouts.dlg_frg_forgot_passwd_options_overlay);
        show();
        setDialogTitle(ResourceHelper.getStringResource(
                AntiTheftStrings.Messages.at_title_forgot_pin));
        postOnUi(new Runnable() {

            @Override
            public void run() {
                setupRecycler();
            }
        });
    }

    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) findView(AntiTheftStrings.Ids.rvOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, false));

        LinearLayout btns = (LinearLayout)
                findView(AntiTheftStrings.Ids.vgButtons);
        // The dialog's button bar is hidden, so the option rows are the only controls.
        btns.setVisibility(View.GONE);

        // In airplane mode, buildOptions dismisses this dialog and returns an empty list, so the
        // adapter shows no rows.
        recyclerView.setAdapter(new OptionsAdapter(buildOptions()));
    }

    private class OptionsAdapter extends RecyclerView.Adapter<BaseTextViewHolder> implements View.OnClickListener {

        ArrayList<OptionItem> items = new ArrayList<>();
        /**
         * Holds only the most recently inflated row, because each onCreateViewHolder call
         * overwrites it.
         */
        View inflatedView;

        public OptionsAdapter(ArrayList<OptionItem> items) {
            this.items = items;
        }

        @Override
        public BaseTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(AntiTheftStrings.Layouts.list_item_single_text, parent, false);
            BaseTextViewHolder baseTextViewHolder = new BaseTextViewHolder(inflatedView);
            baseTextViewHolder.caption = (TextView) inflatedView.findViewById(AntiTheftStrings.Ids.tvTitle);
            // The adapter itself listens on every caption, and onClick reads the tag that
            // onBindViewHolder sets.
            baseTextViewHolder.caption.setOnClickListener(this);
            return baseTextViewHolder;
        }

        @Override
        public void onBindViewHolder(BaseTextViewHolder holder, int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element
            OptionItem item = items.get(position);
            holder.caption.setText(item.label);
            holder.caption.setTag(item.actionId);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            // The tag is rewritten on every bind, so it always reflects the item currently shown
            // in that recycled row.
            int actionId = (int) v.getTag();
            // Connectivity is read at tap time, so it may differ from the state seen when the list
            // was built.
            boolean isNetworkConnected = NetworkUtil.isConnected(ApplicationManager.getAppContext());
            switch (actionId) {
                // The temporary PIN path opens its dialog whether or not there is a network
                // connection.
                case tempPinOption:
                    tempPinOverlay = new ForgotPasswordDialog();
                    tempPinOverlay.setup(ForgotPinOptionsOverlay.this.tempPinOption);
                    finishOverlay();
                    break;
                case gmailOption:
                    // Any earlier Gmail or no-network overlay is torn down before being replaced,
                    // so each field tracks only one live overlay.
                    if (isNetworkConnected) {
                        if (gmailAuthOverlay != null) {
                            gmailAuthOverlay.detachWindow();
                        }
                        gmailAuthOverlay = new GmailAuthOverlay();
                        gmailAuthOverlay.attachWindow();
                    } else {
                        if (pinRequestOverlay != null) {
                            pinRequestOverlay.detachWindow();
                        }
                        pinRequestOverlay = new InternetNotAvailableOverlay();
                        pinRequestOverlay.initialize(ForgotPinOptionsOverlay.this.gmailOption);
                    }
                    finishOverlay();
                    break;
                case rdmOption:
                    // Online, this opens a ForgotPasswordDialog with the rdm id; offline, it opens
                    // an InternetNotAvailableOverlay with the same id.
                    if (isNetworkConnected) {
                        tempPinOverlay = new ForgotPasswordDialog();
                        tempPinOverlay.setup(ForgotPinOptionsOverlay.this.rdmOption);

                    } else {
                        pinRequestOverlay = new InternetNotAvailableOverlay();
                        pinRequestOverlay.initialize(
                                ForgotPinOptionsOverlay.this.rdmOption);
                    }
                    finishOverlay();
                    break;
            }
        }
    }

    private void finishOverlay() {
        dismiss();
    }

    /**
     * Forwards teardown to each child that exists: attachWindow on the ForgotPasswordDialog and
     * detachWindow on the others. It dismisses this dialog only if it is still attached.
     */
    public void detachWindow() {
        if (tempPinOverlay != null) {
            tempPinOverlay.attachWindow();
        }
        if (gmailAuthOverlay != null) {
            gmailAuthOverlay.detachWindow();
        }
        if (pinRequestOverlay != null) {
            pinRequestOverlay.detachWindow();
        }
        if (isAttached()) {
            dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {

    }

    private ArrayList<OptionItem> buildOptions() {
        boolean isConnected = NetworkUtil.isConnected(ApplicationManager.getAppContext());
        // In airplane mode the temporary PIN flow is opened directly instead of listing options.
        if (SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
            tempPinOverlay = new ForgotPasswordDialog();
            tempPinOverlay.setup(tempPinOption);
            // No options are added on this path, so an empty list is returned after the dialog has
            // been dismissed.
            finishOverlay();
        } else if (isConnected) {
            if (hasGoogleAccount()) {
                options.add(new OptionItem(ResourceHelper.getStringResource(
                        AntiTheftStrings.Messages.title_forgot_pin_gmail_auth), gmailOption));
            }
            options.add(new OptionItem(ResourceHelper.getStringResource(
                    AntiTheftStrings.Messages.title_forgot_pin_get_temp_pin), tempPinOption));
            // The rdm row appears only when the is_push_allowed boolean resource is true.
            if (getResources().getBoolean(AntiTheftStrings.Flags.is_push_allowed)) {
                options.add(new OptionItem(ResourceHelper.getStringResource(
                        AntiTheftStrings.Messages.title_forgot_pin_rdm), rdmOption));
            }

        } else {
            options.add(new OptionItem(ResourceHelper.getStringResource(
                    AntiTheftStrings.Messages.title_forgot_pin_get_temp_pin), tempPinOption));
            if (hasGoogleAccount()) {
                options.add(new OptionItem(ResourceHelper.getStringResource(
                        AntiTheftStrings.Messages.title_forgot_pin_gmail_auth), gmailOption));
            }
            if (getResources().getBoolean(AntiTheftStrings.Flags.is_push_allowed)) {
                options.add(new OptionItem(ResourceHelper.getStringResource(
                        AntiTheftStrings.Messages.title_forgot_pin_rdm), rdmOption));
            }
        }
        return options;
    }

    /**
     * True when at least one account of type "com.google" is registered with AccountManager. This
     * gates the Gmail row.
     */
    private boolean hasGoogleAccount() {
        AccountManager accountManager = AccountManager.get(this);
        return (accountManager.getAccountsByType("com.google").length >= 1);
    }
}
