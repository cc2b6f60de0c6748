/*
 * Shows the purchase schemes passed in the launching intent as radio rows, tracks which one is
 * chosen, and runs a PremiumPurchaseTask for it when the purchase button is pressed. The task
 * reports back through the LicenseCallback methods: onStateReset shows a message, starts a wait
 * dialog with a 30-second timeout, or forwards to onStateChange, which stores the ValueHolder
 * result. A result that arrives while the activity is paused is kept in purchaseResult and
 * processed in onResume, so dialogs are only raised in the foreground. Activity results with
 * request code 200 go to the running task, and back, destroy and cancelled results cancel it. A
 * successful purchase either clears back to the dashboard or shows a success dialog that leads to
 * the upgrade screen or simply finishes.
 */
package com.bratavio.platform.license.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.license.backend.LicenseTasks.PremiumPurchaseTask;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Allows users to purchase Premium.
 */

public class ScrPurchasePremium extends BaseActionBarActivity implements LicenseCallback {
    /**
     * Scheduled on timer by createOverflowButton; after 30000 ms it swaps the wait dialog for the
     * pending dialog.
     */
    private TimerTask timeoutTask;
    /**
     * Latest result from onStateChange, read by setOverflowListener, which must not run before it
     * is set. isEnabled() selects the success path; otherwise the payload may be an Integer code,
     * an Intent or null.
     */
    private ValueHolder purchaseResult;
    /**
     * When true, a successful purchase returns to ScrDashboard instead of showing the success
     * dialog; it starts false.
     */
    boolean redirectToDashboard = false;
    /**
     * Set while the activity is paused; results arriving then are handled in onResume.
     */
    boolean isPaused = false;
    /**
     * Set when an attempt to restore a result is made when activity is in paused state.
     */
    boolean hasPendingResult = false;
    /**
     * Single timer for the wait timeout; onPremiumResult cancels it on success so the pending
     * dialog cannot replace the success dialog.
     */
    Timer timer = new Timer();
    /**
     * Filled in onCreate from the intent; array order is row order, and index 0 is the default
     * selection.
     */
    SchemeDetails[] renewalOptions;
    private PremiumPurchaseTask purchaseTask;
    /**
     * The scheme handed to the purchase task; restored from the saved-state key "selected_item_id"
     * when present, else the first option.
     */
    private SchemeDetails selectedScheme;
    /**
     * Parallel to renewalOptions; each button's tag holds its SchemeDetails, which updateSelection
     * compares with selectedScheme.
     */
    private RadioButton[] radioButtons;
    LinearLayout renewOptionsLayout;
    RelativeLayout renewDialog;
    private BaseDialogFragment waitDialog;
    BaseDialogFragment premiumDialog;
    /**
     * Kept so showPendingDialog can dismiss whatever message is on screen before showing its own.
     */
    BaseDialogFragment messageDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getIntent().getExtras();

        if (bundle == null) {
            this.finish();
        } else {
            // The options arrive as a parcelable list under "RENEWAL_OPTIONS" and are copied into
            // a fixed-size array of the same length.
            final ArrayList<SchemeDetails> retrivedlist =
                    bundle.getParcelableArrayList("RENEWAL_OPTIONS");
            final int total = retrivedlist.size();
            renewalOptions = new SchemeDetails[total];

            for (int i = 0; i < total; i++) {
                renewalOptions[i] = retrivedlist.get(i);
            }
        }

        this.selectedScheme = null;

        if (savedInstanceState != null) {
            this.selectedScheme = savedInstanceState.getParcelable("selected_item_id");
        }

        // Must follow the copy above, because building the rows reads renewalOptions and
        // selectedScheme.
        countOverflowItems();

        AnalyticsTracker.getInstance()
                .sendScreenView("Registration:ScrPurchasePremium");
    }

    /**
     * Inflates the options layout into the content card, then one row per scheme into the
     * subscription container, wires this activity as click listener for the purchase button and
     * every radio button, and finally checks the selected row.
     */
    private void countOverflowItems() {
        this.setTitle(this.getString(StringResources.phone_title_reg_premium));
        final LayoutInflater inflater = LayoutInflater.from(this);
        final CardView selected_layout = (CardView) this.findViewById(IdResources.content);
        final View merge = inflater.inflate(Layouts.phone_frg_premium_options, null);
        selected_layout.addView(merge);
        final Button btnGoPremium =
                (Button) this.findViewById(IdResources.btn_go_premium);
        renewOptionsLayout = (LinearLayout) this.findViewById(IdResources.ll_renew_options);
        renewDialog = (RelativeLayout) this.findViewById(IdResources.ll_renew_dialog);
        final ViewGroup container =
                (ViewGroup) this.findViewById(IdResources.container_subscription_options);

        btnGoPremium.setOnClickListener(this);

        final int noOfSchemes = renewalOptions.length;
        radioButtons = new RadioButton[noOfSchemes];

        for (int index = 0; index < noOfSchemes; ++index) {
            final View view = inflater.inflate(Layouts.phone_frg_act_renewal_buttons,
                    container, false);
            final TextView tvName = (TextView) view.findViewById(IdResources.tvName);
            final RadioButton selectRb = (RadioButton) view.findViewById(IdResources.rbSelect);
            final TextView tvPrice = (TextView) view.findViewById(IdResources.tvPrice);

            radioButtons[index] = selectRb;
            radioButtons[index] = selectRb;
            final String id = renewalOptions[index].getToken();
            if (LogHelper.enabled) {
                LogHelper.logMessage("RENEW", 1, "Renewal option id : " + id);
            }

            // Row title comes from RegistrationHelper using the scheme amount; a null title is
            // replaced with an empty string before setText.
            String title = RegistrationHelper.getPurchaseDescription(3,
                    renewalOptions[index].getAmount());
            // The price column shows the scheme's getOrderId value.
            final String price = renewalOptions[index].getOrderId();

            if (title == null) {
                title = "";
            }

            // The tag links the button back to its scheme; onClick and updateSelection both read
            // it.
            selectRb.setTag(renewalOptions[index]);

            tvName.setText(title);
            tvPrice.setText(price);

            selectRb.setOnClickListener(this);
            // Disabling state saving stops Android from restoring checked flags on its own, so
            // checks come only from updateSelection.
            selectRb.setSaveEnabled(false);

            container.addView(view, view.getLayoutParams());
        }

        // The list must hold at least one scheme, since index 0 becomes the default when nothing
        // was restored.
        if (this.selectedScheme == null) {
            this.selectedScheme = renewalOptions[0];
        }

        updateSelection();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 is handled: a cancelled result cancels the task, any other result
        // is passed to the task's onPurchaseResult.
        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (this.purchaseTask != null) {
                        this.purchaseTask.cancel(true);
                    }
                    break;
                }
                if (this.purchaseTask != null) {
                    this.purchaseTask.onPurchaseResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (this.purchaseTask != null) {
            // The interrupt flag passed to cancel is the task's own isNotCancelled() value.
            this.purchaseTask.cancel(this.purchaseTask
                    .isNotCancelled());
        }
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        // Each row is inflated separately, so single choice is kept by storing the tapped scheme
        // and rechecking all buttons in updateSelection.
        if (view.getId() == IdResources.rbSelect) {
            this.selectedScheme = (SchemeDetails) view.getTag();
            updateSelection();
        } else if (view.getId() == IdResources.btn_go_premium) {
            // A new task is created per press and replaces the field, so later cancel calls reach
            // only the newest task.
            this.purchaseTask = new PremiumPurchaseTask(this, this);
            this.purchaseTask.execute(this.selectedScheme);
        }
    }

    @Override
    public void onStateReset(final ValueHolder value) {
        // Code 1 shows a message dialog with the holder's label, code 2 starts the wait dialog and
        // timeout, code 3 is handled as a final result; other codes are ignored.
        final int code = value.getCode();

        if (code == 1) {
            LicenseDialogs.showMessageDialog(this, -1,
                    value.getLabel());
        } else if (code == 2) {
            createOverflowButton();
        } else if (code == 3) {
            onStateChange(value);
        }
    }

    /**
     * Mark the activity as paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Check for a pending result and clear the activity pause status.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Replays a result deferred by onStateChange exactly once, clearing the flag first.
        if (hasPendingResult) {
            hasPendingResult = false;
            setOverflowListener();
        }
    }

    private void setOverflowListener() {
        // The success path reads the outcome and order id from purchaseTask, so the task must
        // still be set, and the payload is cast to RegistrationError.
        if (this.purchaseResult.isEnabled()) {

            onPremiumResult(this.purchaseTask.isPurchaseSuccessful(),
                    this.purchaseTask.getPurchaseOrderId(),
                    (RegistrationError) this.purchaseResult.getPayload());
        } else {
            if (this.purchaseResult.getPayload() != null) {

                if (this.purchaseResult.getPayload() instanceof Integer) {
                    final int errcode = (Integer) this.purchaseResult.getPayload();

                    // REQUEST_CODE_DEFAULT stores a pending-purchase flag in encrypted prefs under
                    // "Mobsec" and shows the network-problem message.
                    if (errcode == PremiumPurchaseTask.REQUEST_CODE_DEFAULT) {
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_PREMIUM_PURCHASE_PENDING", true);
                        showMessage(getString(StringResources.phone_msg_premium_failed_net_problem));

                    } else if (errcode == PremiumPurchaseTask.REQUEST_CODE_GPE) {
                        showMessage(getString(StringResources.phone_msg_premium_failed_server_problem));
                        LicenseHelper.schedulePremiumRestart();
                    }
                } else {
                    // An Intent payload only has its extras logged key by key when logging is on;
                    // every non-Integer payload then ends in the generic failure toast.
                    if (this.purchaseResult.getPayload() instanceof Intent) {

                        Bundle intentmap = ((Intent) this.purchaseResult.getPayload()).getExtras();
                        if (intentmap != null) {
                            Iterator<String> iterator = intentmap.keySet().iterator();
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("PLAY STORE", 5,
                                        "Iterating failure intent ");
                            }
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("PLAY STORE", 5,
                                            "Key: " + key + ": Value = " + intentmap.get(key));
                                }
                            }

                            if (LogHelper.enabled) {
                                LogHelper.logMessage("PLAY STORE", 5,
                                        "Iterating intentdone ");
                            }
                        }

                    }
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("PLAY STORE", 5,
                                "Failure Intent");
                    }

                    showPurchaseFailed();
                }
            } else {
                showPurchaseFailed();
            }
        }
    }

    @Override
    public void onStateChange(final ValueHolder value) {
        // The result is stored before the pause check so onResume can replay it through
        // setOverflowListener.
        this.purchaseResult = value;
        if (isPaused) {
            hasPendingResult = true;
        } else {
            setOverflowListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling with interruption keeps the task from reporting to a destroyed activity.
        if (this.purchaseTask != null) {
            this.purchaseTask.cancel(true);
        }
    }

    private void updateSelection() {
        for (int i = 0, count = radioButtons.length; i < count; ++i) {
            final RadioButton current = radioButtons[i];

            // Exactly one button ends up checked when selectedScheme equals one of the tags; every
            // other button is unchecked.
            if (current.getTag().equals(this.selectedScheme)) {
                current.setChecked(true);
            } else {
                current.setChecked(false);
            }
        }
    }

    private void showPurchaseFailed() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PLAY STORE", 5,
                    "Task purchase failed ");
        }
        // Toast text comes from the Play Store failure string resource, with 1 as the duration
        // argument.
        ToastUtils.makeToastById(
                StringResources.phone_msg_playstore_premium_purchase_failed,
                1);
    }

    /**
     * riskFree is the success flag and purchaseID is only logged, under the label "Expiry".
     */
    private void onPremiumResult(final boolean riskFree, final String purchaseID, final RegistrationError error) {
        final String expiry = purchaseID;
        boolean result = riskFree;


        if (LogHelper.enabled) {
            LogHelper.logMessage("PLAY STORE", 1,
                    "Premium Expiry: " + expiry + " : Result: " + result);
        }

        if (result) {
            if (redirectToDashboard) {
                final Intent intent = new Intent(this, ScrDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
            } else {
                // Cancels the timeout so the pending dialog does not appear over the success
                // dialog.
                timer.cancel();
                showSuccessDialog();
            }

        } else {
            // On failure the toast text is built by RegistrationHelper from the error, then the
            // activity finishes.
            ToastUtils.makeToast(RegistrationHelper.getLicenseStatusMessage(this, error, 118),
                    1);

            this.finish();
        }
    }

    private void showSuccessDialog() {
        final DeviceSettings devicesettings = ApplicationManager.getInstance()
                .getDeviceSettings();
        boolean registered = false;
        // The user counts as registered only when device settings exist and hold a non-blank user
        // id.
        if ((devicesettings != null) && !StringUtils.isBlank(devicesettings.getUserId())) {
            registered = true;
        }


        premiumDialog =
                LicenseDialogs
                        .createPremiumPurchaseSuccessDialog(
                                StringResources.phone_title_reg_premium_success,
                                StringResources.msg_success_premium, registered);

        // Registered users get both the user-details and ignore buttons; others get only user
        // details.
        if (registered) {
            premiumDialog.setPositiveButton(StringResources.btn_goto_user_details,
                    this.dialogListener);
            premiumDialog.setNegativeButton(StringResources.btn_ignore, this.dialogListener);
        } else {
            premiumDialog.setPositiveButton(StringResources.btn_goto_user_details,
                    this.dialogListener);
        }

        if (registered) {
            premiumDialog.setPositiveButton(StringResources.btn_goto_user_details,
                    this.dialogListener);
            premiumDialog.setNegativeButton(StringResources.btn_ignore, this.dialogListener);
        } else {
            premiumDialog.setPositiveButton(StringResources.btn_goto_user_details,
                    this.dialogListener);
        }

        showFragment(premiumDialog, "");
        // Logs the in-app purchase event with the token of the scheme that was bought.
        LogStub.log("purchase_inapp", this.selectedScheme.getToken());
    }

    private void showMessage(final String message) {
        messageDialog = new BaseDialogFragment();
        messageDialog.setTitle(StringResources.phone_title_reg_premium);
        messageDialog.setDescription(message);
        messageDialog.setPositiveButton(StringResources.btn_ok,
                new LicenseDialogs.FinishListener());
        // Outside touches cannot close it; the OK button uses LicenseDialogs.FinishListener.
        messageDialog.setCanceledOnTouchOutside(false);
        showFragment(messageDialog, "");
    }

    /**
     * Replaces any visible message dialog with one saying the request is still in progress.
     */
    private void showPendingDialog() {
        if (!isFinishing()) {
            if (messageDialog != null) {
                // Only a dialog that is attached and not already being removed is dismissed, so
                // dismiss is never called on a detached fragment.
                if (messageDialog.isAdded() && !messageDialog.isRemoving()) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            }
            messageDialog = new BaseDialogFragment();
            messageDialog.setTitle(StringResources.phone_title_reg_premium);
            messageDialog.setDescription(StringResources.phone_msg_reg_error_in_progress_renew);
            messageDialog.setPositiveButton(StringResources.btn_ok, new LicenseDialogs.FinishListener());
            showFragment(messageDialog, "");
        }

    }


    /**
     * Shows a wait dialog; if no result has arrived after 30 seconds, shows the pending dialog.
     */
    public void createOverflowButton() {
        if (!isFinishing()) {
            showWaitDialog();
        }
        // java.util.Timer runs this task on its own background thread, not the main thread.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dismissWaitDialog();
                    showPendingDialog();
                }
            }
        };

        // Scheduled once, 30000 ms after the wait dialog is shown.
        this.timer.schedule(timeoutTask, 30000);
    }

    private void showWaitDialog() {
        waitDialog =
                LicenseDialogs.createProgressDialog(StringResources.app_name,
                        StringResources.msg_please_wait);
        waitDialog.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog, for example with back, finishes the activity.
        waitDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment dialog) {
                if (ScrPurchasePremium.this != null) {
                    ScrPurchasePremium.this.finish();
                }
            }
        });
        showFragment(waitDialog, "dialg");
    }

    private void dismissWaitDialog() {
        // The null check and reset make repeated calls, such as from the timeout after a
        // dismissal, do nothing.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }

    }

    /**
     * Button listener for the purchase success dialog.
     */
    private BaseDialogFragment.ButtonCallback dialogListener =
            new BaseDialogFragment.ButtonCallback() {
                @Override
                public boolean onPositive(final DialogFragment dlg) {
                    // The positive button finishes this screen and then opens the upgrade intent
                    // when LicenseHelper returns one.
                    ScrPurchasePremium.this.finish();
                    final Intent intent = LicenseHelper.createUpgradeIntent(ApplicationManager
                            .getAppContext());

                    if (intent != null) {
                        ScrPurchasePremium.this.startActivity(intent);
                    }

                    return false;
                }

                @Override
                public boolean onNegative(final DialogFragment dlg) {
                    // The ignore button only finishes the activity.
                    ScrPurchasePremium.this.finish();
                    return false;
                }
            };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
