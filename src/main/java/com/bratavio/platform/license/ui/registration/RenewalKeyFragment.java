/*
 * Restores a premium registration by running a PremiumPurchaseRecordTask with registration data
 * taken from UserRegistrationInfo, behind a non-cancellable progress dialog. The task's result
 * arrives in onStateChange. If the fragment is paused, the result is held and handled in onResume;
 * otherwise it is handled at once. showRestoreOutcome dismisses the progress dialog and, only for
 * a registered user, either completes the restore or shows an error or message dialog.
 * completeRestore clears stored flags, logs out, posts an event on a background thread and shows a
 * notice dialog that finishes the activity. onStop dismisses both dialogs and cancels the task.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.PremiumPurchaseRecordTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

public class RenewalKeyFragment extends BaseFragment implements LicenseCallback {

    /**
     * Created at most once per instance and never reset, so only the first onStart runs a task.
     */
    private PremiumPurchaseRecordTask registerTask;
    private BaseDialogFragment restoreDialog;
    private BaseDialogFragment noticeDialog;
    /**
     * Set between onPause and onResume; onStateChange reads it to decide whether to defer the
     * result.
     */
    private boolean paused = false;
    /**
     * Set when a result arrives while paused, so onResume handles that stored result exactly once.
     */
    private boolean resumePending = false;
    private ValueHolder pendingResult = null;

    @Override
    public void onStart(){
        super.onStart();
        RegisterInfo regInfo;
        UserRegistrationInfo userRegistrationInfo = UserRegistrationInfo.getInstance();
        // The RegisterInfo is rebuilt on every onStart but only passed to a task when none exists
        // yet.
        regInfo = LicenseBackend2.getInstance().createRegisterInfo(userRegistrationInfo.getRegType());
        regInfo.strProductKey = userRegistrationInfo.getProductKey();
        regInfo.strRestoreKey = userRegistrationInfo.restoreKey;
        // The current registration state is passed to the task as the activation method.
        regInfo.iActivationMethod = userRegistrationInfo.getRegistrationState();
        if (registerTask == null) {
            registerTask = new PremiumPurchaseRecordTask(this);
            registerTask.execute(regInfo);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(LicenseResources.StringResources.text_restore_header));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // show loading dialog
        restoreDialog = LicenseDialogs.createProgressDialog(
                LicenseResources.StringResources.text_restore_header,
                LicenseResources.StringResources.msg_dlg_restore_desc);
        // Back presses do not dismiss it; it is closed by showRestoreOutcome or onStop.
        restoreDialog.setCancelable(false);
        restoreDialog.setOnDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed(android.support.v4.app.DialogFragment fragment) {
            }
        });
        restoreDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment dialog) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        // The notice dialog later uses the same "dialog" tag.
        replaceFragment(restoreDialog, "dialog");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (resumePending) {
            resumePending = false;
            // The flag is cleared before handling the result, so a later resume does not handle it
            // again.
            showRestoreOutcome();
        }
    }

    private void showRestoreOutcome() {
        // Nulling the field after dismissal stops onStop from dismissing the same dialog again.
        if (restoreDialog != null && !restoreDialog.isRemoving() && restoreDialog.isAdded()) {
            restoreDialog.dismiss();
            restoreDialog = null;
        }
        // For an unregistered user, nothing beyond dismissing the progress dialog happens.
        if (UserRegistrationInfo.getInstance().isRegistered()) {
            if (pendingResult != null) {
                RegistrationError restoreError = LicenseBackend2.getInstance()
                        .getLastError();
                // The payload must be a RegistrationError or null; any other type throws
                // ClassCastException.
                RegistrationError registerError = (RegistrationError) pendingResult
                        .getPayload();
                // An enabled result counts as success; any other result is treated as a failure
                // and reported.
                if (pendingResult.isEnabled()) {
                    completeRestore();
                } else {
                    // Two specific error types map to fixed error dialog codes; any other failure
                    // falls through to a text message.
                    if (registerError != null && registerError.type == 5) {
                        LicenseDialogs.showErrorDialog(getActivity(),
                                300, -1);
                    } else if (registerError != null && registerError.type == 6) {
                        LicenseDialogs.showErrorDialog(getActivity(),
                                400, -1);
                    } else {
                        // The message comes from the result's error description first, then the
                        // backend's last error, then the generic restore_failed text. For example,
                        // an empty result description and a backend error of "Expired" show
                        // "Expired".
                        String message = registerError != null ? registerError.getDescription() : null;
                        if (message != null && message.length() > 0) {
                            LicenseDialogs.showMessageDialog(
                                    getActivity(), -1,
                                    registerError.getDescription());
                        } else {
                            // Here getDescription() on the backend error is assumed to return
                            // non-null.
                            if (restoreError != null
                                    && restoreError.getDescription().length() > 0) {
                                LicenseDialogs.showMessageDialog(
                                        getActivity(), -1,
                                        restoreError.getDescription());
                            } else {
                                LicenseDialogs.showMessageDialog(
                                        getActivity(), -1,
                                        getString(LicenseResources.StringResources.restore_failed));
                            }
                        }
                    }
                }
            } else {
                // With no stored result, the backend's last error supplies the message; if it is
                // null, no dialog is shown at all.
                RegistrationError pendingError = LicenseBackend2.getInstance()
                        .getLastError();
                RegistrationError restoreError = LicenseBackend2.getInstance()
                        .getLastError();
                if (pendingError != null) {
                    String message = pendingError.getDescription();
                    if (message != null && message.length() > 0) {
                        LicenseDialogs.showMessageDialog(getActivity(),
                                -1, pendingError.getDescription());
                    } else {
                        if (restoreError != null
                                && restoreError.getDescription().length() > 0) {
                            LicenseDialogs.showMessageDialog(
                                    getActivity(), -1,
                                    restoreError.getDescription());
                        } else {
                            LicenseDialogs.showMessageDialog(
                                    getActivity(), -1,
                                    getString(LicenseResources.StringResources.restore_failed));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStateChange(ValueHolder result) {
        // The result is stored before the pause check so that onResume can read it later.
        pendingResult = result;
        // while paused, the outcome is shown once the fragment starts again
        if (paused) {
            resumePending = true;
        } else {
            showRestoreOutcome();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are closed when the fragment stops and their fields are nulled, so a later
        // showRestoreOutcome skips dismissing them.
        if (!isActivityUnavailable() && restoreDialog != null
                && !restoreDialog.isRemoving() && restoreDialog.isAdded()) {
            restoreDialog.dismiss();
            restoreDialog = null;
        }
        if (!isActivityUnavailable() && noticeDialog != null
                && !noticeDialog.isRemoving() && noticeDialog.isAdded()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        if (registerTask != null) {
            // registerTask stays non-null after cancel, so a later onStart on this
            // instance starts no new task.
            registerTask.cancel(true);
        }
    }

    @Override
    public String getScreenName() {
        return "Registration:RenewalKeyActivation";
    }

    private void showNoticeDialog() {
        // The notice dialog's OK button uses FinishListener, and the field is kept so onStop can
        // dismiss it.
        noticeDialog = LicenseDialogs.createRestoreDialog(-1, -1);
        noticeDialog.setPositiveButton(LicenseResources.StringResources.btn_ok,
                new LicenseDialogs.FinishListener());
        // Touches outside the dialog do not dismiss it, so the user must use the OK button.
        noticeDialog.setCanceledOnTouchOutside(false);
        replaceFragment(noticeDialog, "dialog");
    }

    private void completeRestore() {
        // The expired flag is cleared in encrypted prefs before the logout.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_APPLICATION_EXPIRED", false);
        UserRegistrationInfo.getInstance().logout();
        // The event is posted on a separate thread, so it may run before or after the notice
        // dialog appears.
        new Thread(new Runnable() {

                @Override
                public void run() {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("LICENSE_MANAGER",
                            1, "Notifying one time services for: ");
                    }
                    ApplicationManager.getInstance().postEvent(
                        6, null,
                        93);
                }
            }).start();
        showNoticeDialog();
        AnalyticsTracker.getInstance()
                .sendEvent(
                        "Registration",
                        "Functionality",
                        getString(LicenseResources.StringResources.phone_ga_reg_restore_success),
                        null);
        // This write uses the fragment's context, while the earlier write uses the application
        // context.
        EncryptedPrefs.putInt(getContext(),
                "Mobsec", "PREF_MOB_VER_STATUS", -1);
    }


    @Override
    public void onStateReset(ValueHolder result) {
    }
}
