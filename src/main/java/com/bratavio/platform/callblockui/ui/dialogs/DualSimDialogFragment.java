/*
 * Lets the user pick one or both SIM slots, then sends an SMS whose body is the stored phone
 * number, to a number taken from resources, from each chosen slot, and reports the outcome.
 * onCreateView builds the two SIM rows with both boxes checked, and onClick keeps the report
 * button enabled only while at least one box is checked. The positive button runs
 * sendTraiRegistration, which either shows an error dialog or starts TraiSendTask. The task reads
 * the checkbox states on the UI thread, sends one message per slot in the background, then closes
 * its wait dialog and this fragment and shows the result. The static statusMessage is written by
 * the task and read by the toast fallback in showStatusDialog.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.SimStateListener;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DualSimDialogFragment extends BaseDialogFragment implements View.OnClickListener, BaseDialogFragment.ButtonCallback {
    // Last result, kept for the toast fallback when the status dialog cannot be shown
    private static String statusMessage = "";
    /**
     * Set in onCreateView and cleared in onDestroyView; onClick and the task's onPreExecute read
     * it, so both need a live view.
     */
    private CheckBox simOneCheckBox;
    private CheckBox simTwoCheckBox;
    /**
     * Becomes the body of every SMS the task sends; the no-argument constructor leaves it and
     * description empty.
     */
    private String phoneNumber = "";
    private String description = "";

    public DualSimDialogFragment() {
    }

    public DualSimDialogFragment(String number, String description) {
        this.phoneNumber = number;
        this.description = description;
    }

    @Override // com.bratavio.platform.dialog.BaseDialogFragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; this fragment inflates and returns its
        // own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(CallBlockR.LayoutRes.dlg_frg_dual_sim_selection, container, false);
        TextView tvDescription = (TextView) view.findViewById(CallBlockR.IdRes.tvDescription);
        tvDescription.setText(this.description);
        View simOnelayout = view.findViewById(CallBlockR.IdRes.layoutSelectSimOne);
        // Both SIM rows reuse the ids cbSelected and tvTitle, so each lookup is scoped to its
        // row's layout rather than the root view.
        this.simOneCheckBox = (CheckBox) simOnelayout.findViewById(CallBlockR.IdRes.cbSelected);
        this.simOneCheckBox.setOnClickListener(this);
        // The row and its checkbox share one listener: a row click toggles the box in onClick,
        // while a checkbox click toggles itself and onClick only recomputes the button state,
        // since cbSelected matches neither row id.
        simOnelayout.setOnClickListener(this);
        TextView tvTitle = (TextView) simOnelayout.findViewById(CallBlockR.IdRes.tvTitle);
        tvTitle.setText(buildSimOneLabel());
        View simTwolayout = view.findViewById(CallBlockR.IdRes.layoutSelectSimTwo);
        this.simTwoCheckBox = (CheckBox) simTwolayout.findViewById(CallBlockR.IdRes.cbSelected);
        this.simTwoCheckBox.setOnClickListener(this);
        simTwolayout.setOnClickListener(this);
        TextView tvTitles = (TextView) simTwolayout.findViewById(CallBlockR.IdRes.tvTitle);
        tvTitles.setText(buildSimTwoLabel());
        setPositiveButton(CallBlockR.StringRes.btn_report, this);
        setNegativeButton(CallBlockR.StringRes.btn_cancel, this);
        // Both slots start selected, which is why the positive button can start enabled, matching
        // the rule onClick enforces.
        this.simTwoCheckBox.setChecked(true);
        this.simOneCheckBox.setChecked(true);
        setPositiveEnabled(true);
        return view;
    }

    @Override // com.bratavio.platform.dialog.BaseDialogFragment
    public void onDestroyView() {
        super.onDestroyView();
        this.simOneCheckBox = null;
        this.simTwoCheckBox = null;
    }

    /**
     * Static so TraiSendTask can rebuild the label without a view. A SecurityException leaves the
     * operator null. A blank name, one containing "null", or one equal to "SIM" ignoring case
     * gives the bare label. For example, label "L" with operator "X" gives "L:X", and with
     * operator "sim" gives "L".
     */
    private static String buildSimOneLabel() {
        String label = ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_sim1);
        String operator1 = null;
        try {
            operator1 = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getOperator1();
        } catch (SecurityException e) {
        }
        if (!StringUtils.isBlank(operator1) && !operator1.contains("null") && !operator1.equalsIgnoreCase("SIM")) {
            return label + ":" + operator1;
        }
        return label;
    }

    /**
     * Same rules as buildSimOneLabel, applied to the second slot's operator name.
     */
    private static String buildSimTwoLabel() {
        String label = ResourceHelper.getStringResource(CallBlockR.StringRes.lbl_sim2);
        String operator2 = null;
        try {
            operator2 = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getOperator2();
        } catch (SecurityException e) {
        }
        if (!StringUtils.isBlank(operator2) && !operator2.contains("null") && !operator2.equalsIgnoreCase("SIM")) {
            return label + ":" + operator2;
        }
        return label;
    }

    @Override // com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback
    public boolean onPositive(DialogFragment fragment) {
        sendTraiRegistration();
        return false;
    }

    private void sendTraiRegistration() {
        // When CallBlockController refuses dialogs, the PermissionUtil state is cleared and
        // nothing is sent; this fragment stays open.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        // Two independent checks. A SecurityException from the IMSI lookup is logged and leaves
        // simPresent false.
        boolean networkAvailable = SimStateListener.isPhoneStateReady(ApplicationManager.getAppContext());
        boolean simPresent = false;
        try {
            simPresent = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Error :", e);
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: networkAvailable=" + networkAvailable + " simPresent=" + simPresent);
        }
        // The error is shown only when both checks fail; either a SIM with an IMSI or a ready
        // phone state is enough to proceed.
        if (!simPresent && !networkAvailable) {
            BaseDialogFragment errorDialog = new BaseDialogFragment();
            errorDialog.setTitle(CallBlockR.StringRes.lbl_dlg_title_error);
            errorDialog.setDescription(CallBlockR.StringRes.msg_no_network_found);
            errorDialog.setPositiveButton(CallBlockR.StringRes.btn_ok, (BaseDialogFragment.ButtonCallback) null);
            ((BaseActionBarActivity) getActivity()).showFragment(errorDialog, null);
            dismiss();
            return;
        }
        // The task keeps only a weak reference to this fragment and reads the checkbox states
        // itself in onPreExecute.
        new TraiSendTask(this).execute(new Void[0]);
    }

    @Override // com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback
    public boolean onNegative(DialogFragment fragment) {
        return true;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == CallBlockR.IdRes.layoutSelectSimOne) {
            this.simOneCheckBox.setChecked(!this.simOneCheckBox.isChecked());
        } else if (v.getId() == CallBlockR.IdRes.layoutSelectSimTwo) {
            this.simTwoCheckBox.setChecked(!this.simTwoCheckBox.isChecked());
        }
        // Recomputed after every click, so the report button is disabled exactly when neither slot
        // is selected.
        if (!this.simOneCheckBox.isChecked() && !this.simTwoCheckBox.isChecked()) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }
    }

    /**
     * Shows the result dialog on the host activity and then dismisses this fragment. A
     * NullPointerException, such as getActivity returning null once detached, is only logged. Any
     * other exception also falls back to a toast built from the static statusMessage. That field
     * holds the same text as message when the task is the caller, because sendTraiSms returns it.
     */
    private void showStatusDialog(String message) {
        BaseDialogFragment statusDialog = new BaseDialogFragment();
        statusDialog.setTitle(CallBlockR.StringRes.lbl_message_status);
        statusDialog.setDescription(message);
        statusDialog.setPositiveButton(CallBlockR.StringRes.btn_ok, (BaseDialogFragment.ButtonCallback) null);
        try {
            ((BaseActionBarActivity) getActivity()).showFragment(statusDialog, null);
            dismiss();
        } catch (NullPointerException ne) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: status dialog: " + ne);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: status dialog: " + e);
            }
            if (!StringUtils.isBlank(statusMessage)) {
                ToastUtils.showStatus("TRAI:" + statusMessage, 1);
            }
        }
    }

    /**
     * Static nested task holding the fragment through a WeakReference, so a running send does not
     * keep the fragment strongly reachable.
     */
    private static class TraiSendTask extends AsyncTask<Void, Integer, String> {
        String sim1Label;
        String sim2Label;
        private WaitDialog progressDialog;
        /**
         * Snapshots taken on the UI thread in onPreExecute, so the background thread never touches
         * the checkboxes.
         */
        boolean sim1Checked = false;
        boolean sim2Checked = false;
        WeakReference<DualSimDialogFragment> dialogRef;

        public TraiSendTask(DualSimDialogFragment dialogFragment) {
            this.dialogRef = new WeakReference<>(dialogFragment);
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            // If the fragment is already gone, nothing is captured: both flags stay false and no
            // wait dialog is created.
            if (this.dialogRef.get() != null) {
                this.sim1Label = DualSimDialogFragment.buildSimOneLabel();
                this.sim2Label = DualSimDialogFragment.buildSimTwoLabel();
                this.sim1Checked = this.dialogRef.get().simOneCheckBox.isChecked();
                this.sim2Checked = this.dialogRef.get().simTwoCheckBox.isChecked();
                showProgressDialog();
            }
        }

        /**
         * Sends from slot zero, then slot one, one synchronous sendMessage call each, and a
         * returned status of 4 counts as success. Each send first publishes a stage number for the
         * wait dialog. The per-slot lines and the success and failure counts then choose the
         * summary stored in the static statusMessage.
         */
        protected String sendTraiSms(Void... urls) {
            String number = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_register_number);
            // The message body is read through the weak reference on the background thread.
            String text = this.dialogRef.get().phoneNumber;
            String sim1Status = "";
            String sim2Status = "";
            // numMessages is the number of selected slots, 0 to 2, and is later compared with the
            // success and failure counts.
            int numMessages = 0;
            if (this.sim1Checked) {
                numMessages = 0 + 1;
            }
            if (this.sim2Checked) {
                numMessages++;
            }
            int success = 0;
            int failure = 0;
            if (this.sim1Checked) {
                publishProgress(1);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sending message: " + text + " from sim: 0");
                }
                int sendStatus = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(new SmsRecord(number, text), 20000L, TelephonyInfo.slotZero);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sent message status:" + sendStatus);
                }
                if (sendStatus == 4) {
                    sim1Status = this.sim1Label + ": " + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_success_sim);
                    success = 0 + 1;
                } else {
                    sim1Status = this.sim1Label + ": " + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_fail_sim);
                    failure = 0 + 1;
                }
                // The trailing newline stacks the two per-slot lines when both are joined into the
                // mixed result.
                sim1Status = sim1Status + "\n";
            }
            if (this.sim2Checked) {
                publishProgress(2);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sending message: " + text + " from sim: 1");
                }
                int sendStatus2 = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(new SmsRecord(number, text), 20000L, TelephonyInfo.slotOne);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: Sent message status:" + sendStatus2);
                }
                if (sendStatus2 == 4) {
                    success++;
                    sim2Status = this.sim2Label + ": " + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_success_sim);
                } else {
                    failure++;
                    sim2Status = this.sim2Label + ": " + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_fail_sim);
                }
                sim2Status = sim2Status + "\n";
            }
            // With one message, the generic success or failure text is used. With two, both
            // failing or both succeeding also gives generic text. A mixed result gives per-slot
            // detail: slot zero succeeds and slot one fails gives "label1: <success>\nlabel2:
            // <fail>\n<info>".
            if (numMessages == 1) {
                if (success == 1) {
                    DualSimDialogFragment.statusMessage = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_success);
                } else if (failure == 1) {
                    DualSimDialogFragment.statusMessage = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_failed);
                }
            }
            if (numMessages == 2) {
                if (failure == 2) {
                    DualSimDialogFragment.statusMessage = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_failed);
                } else if (success == 2) {
                    DualSimDialogFragment.statusMessage = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_success);
                } else {
                    DualSimDialogFragment.statusMessage = sim1Status + sim2Status + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_sms_sent_success_info);
                }
            }
            // When numMessages is 0 neither branch assigns, so the value left by an earlier run,
            // or the initial empty string, is returned.
            return DualSimDialogFragment.statusMessage;
        }

        @Override // android.os.AsyncTask
        protected String doInBackground(Void... params) {
            return sendTraiSms(params);
        }

        /**
         * Both stages set the same resource text; nothing happens when the fragment is gone or the
         * wait dialog was never created.
         */
        protected void updateProgress(Integer... progress) {
            if (this.dialogRef.get() != null && this.progressDialog != null) {
                if (progress[0].intValue() == 1) {
                    this.progressDialog.setMessage(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_progress_dialog));
                } else if (progress[0].intValue() == 2) {
                    this.progressDialog.setMessage(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_progress_dialog));
                }
            }
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        /**
         * The wait dialog and this fragment are dismissed first; the status dialog is then
         * requested only if the fragment is still reachable.
         */
        protected void showTraiResult(String message) {
            dismissProgressDialog();
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "TRAI: result status :" + message);
            }
            if (this.dialogRef.get() != null) {
                this.dialogRef.get().showStatusDialog(message);
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(String message) {
            showTraiResult(message);
        }

        /**
         * Made non-cancelable so the user cannot close it mid-send. A failure, such as a null
         * fragment or activity, is only logged and leaves progressDialog null, which
         * updateProgress and dismissProgressDialog both check.
         */
        private void showProgressDialog() {
            try {
                WeakReference<DualSimDialogFragment> weakReference = this.dialogRef;
                this.progressDialog = new WaitDialog(weakReference.get().getActivity());
                this.progressDialog.showMessage(ResourceHelper.getStringResource(CallBlockR.StringRes.msg_trai_progress_dialog));
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.show();
            } catch (NullPointerException ne) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: error in display dialog " + ne);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: error in display dialog " + e);
                }
            }
        }

        /**
         * Nulls the wait dialog after dismissing it so a second call skips it, then dismisses this
         * fragment itself. Any exception, including a cleared weak reference, is logged and
         * swallowed.
         */
        private void dismissProgressDialog() {
            try {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                this.dialogRef.get().dismiss();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 5, "TRAI: cancel progress dialog: " + e);
                }
            }
        }
    }
}
