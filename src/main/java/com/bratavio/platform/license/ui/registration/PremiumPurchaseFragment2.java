/*
 * Runs a premium purchase registration in the background and shows its outcome. onCreateView shows
 * a progress dialog. onStart builds a RegisterInfo from the UserRegistrationInfo singleton and
 * runs a PurchaseRecordTask with this fragment as its LicenseCallback. The result arrives in
 * onStateChange. It is shown at once, or held by the paused and resultPending flags until
 * onResume. showPurchaseResult removes the progress dialog and either records the purchase and
 * shows a success dialog or picks an error message. onStop removes open dialogs and detaches the
 * task from this fragment.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.PurchaseRecordTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

public class PremiumPurchaseFragment2 extends BaseFragment implements LicenseCallback {
    /**
     * True between onPause and onResume. While it is set, onStateChange defers showing the result.
     */
    private boolean paused = false;
    /**
     * Set when a result arrives while paused. onResume clears it and shows the stored result once.
     */
    private boolean resultPending = false;
    /**
     * Last result from the task. isEnabled marks success, and the payload may carry a
     * RegistrationError.
     */
    private ValueHolder resultCallback = null;
    private BaseDialogFragment purchaseDialog;
    private BaseDialogFragment resultDialog;
    private PurchaseRecordTask registerTask;

    /**
     * Both buttons finish the activity. The positive button also opens the upgrade screen when
     * LicenseHelper returns an intent.
     */
    private BaseDialogFragment.ButtonCallback dialogListener = new BaseDialogFragment.ButtonCallback() {

        @Override
        public boolean onPositive(DialogFragment dialog) {
            if (getActivity() != null) {
                // finish only schedules closing, so the same activity can still start the upgrade
                // intent right after.
                getActivity().finish();
                Intent intent = LicenseHelper.createUpgradeIntent(getContext());
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
            }

            return false;
        }

        @Override
        public boolean onNegative(DialogFragment dialog) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            return false;
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        // Once registerTask is set it is never cleared here, so later calls to onStart
        // do nothing. That includes calls after onStop has cancelled the task.
        if (registerTask == null) {
            UserRegistrationInfo userInfo = UserRegistrationInfo.getInstance();
            // The register type, product and renewal keys, activation state and promoter id all
            // come from the UserRegistrationInfo singleton.
            RegisterInfo info = LicenseBackend2.getInstance().createRegisterInfo(userInfo.getRegType());
            info.strProductKey = userInfo.getProductKey();
            info.strRenewalKey = userInfo.getRenewalKey();
            info.iActivationMethod = userInfo.getRegistrationState();
            info.promoterId = userInfo.promoterId;
            // Passing this as the callback routes the task's outcome to onStateChange.
            registerTask = new PurchaseRecordTask(this);
            registerTask.execute(info);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title line below needs the host to be a BaseActionBarActivity; any other host throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_purchase_premium));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        purchaseDialog = LicenseDialogs.createProgressDialog(R.string
                .lbl_purchase_premium, R.string.msg_dlg_purchase_desc);
        // Back and outside taps cannot close the progress dialog. The cancel listener still
        // finishes the activity if the dialog is cancelled another way.
        purchaseDialog.setCancelable(false);
        purchaseDialog.setOnDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed(DialogFragment dialog) {

            }
        });
        purchaseDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // The dialog is shown under the "dialog" tag, separately from this fragment's own view,
        // which comes from the base class.
        replaceFragment(purchaseDialog, "dialog");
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
        if (resultPending) {
            // Cleared before showing, so a later resume does not show the same result twice.
            resultPending = false;
            showPurchaseResult();
        }
    }

    private void showPurchaseResult() {
        if (purchaseDialog != null) {
            // The dialog is dismissed and released only when it is attached and not already
            // leaving. Otherwise the reference is kept.
            if (!purchaseDialog.isRemoving() && purchaseDialog.isAdded()) {
                purchaseDialog.dismiss();
                purchaseDialog = null;
            }
        }
        UserRegistrationInfo registrationInfo = UserRegistrationInfo.getInstance();
        // When the singleton already reports registered, no dialog is shown from here.
        if (!registrationInfo.isRegistered()) {
            if (resultCallback != null) {
                RegistrationError backendError = LicenseBackend2.getInstance()
                        .getLastError();
                RegistrationError payloadError = (RegistrationError) resultCallback
                        .getPayload();

                if (resultCallback.isEnabled()) {
                    // Success path: trackPurchase marks the user registered and shows the success
                    // dialog.
                    trackPurchase();
                } else {
                    //if registration failed, show error dialog
                    if ((payloadError != null) && (payloadError.type == 5)) {
                        LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
                    } else if ((payloadError != null) && (payloadError.type == 6)) {
                        LicenseDialogs.showErrorDialog(getActivity(), 400, -1);
                    } else if ((payloadError != null) && (payloadError.getDescription() != null)
                            && (payloadError.getDescription().length() > 0)) {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, payloadError
                                .getDescription());
                    } else if ((backendError != null) && (backendError.getDescription().length
                            () > 0)) {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, backendError
                                .getDescription());
                    } else {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, getString(
                                R.string
                                        .msg_premium_purchase_failed));
                    }

                }
            } else {
                // Without a result holder, the backend's last error supplies the message. When the
                // backend has no error, nothing is shown.
                RegistrationError backendError = LicenseBackend2.getInstance()
                        .getLastError();
                RegistrationError registrationError = LicenseBackend2.getInstance()
                        .getLastError();
                if (backendError != null) {
                    if ((backendError != null) && (backendError.getDescription() != null) &&
                            (backendError.getDescription().length() > 0)) {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, backendError
                                .getDescription());
                    } else if ((registrationError != null) && (registrationError
                            .getDescription().length
                                    () > 0)) {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, registrationError
                                .getDescription());
                    } else {
                        LicenseDialogs.showMessageDialog(getActivity(), -1, getString(R.string.msg_premium_purchase_failed));
                    }
                }


            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dialogs are dismissed only while an activity is available. The fields are nulled after
        // dismissal, so showPurchaseResult will not touch them again.
        if (!isActivityUnavailable() && purchaseDialog != null) {
            if (!purchaseDialog.isRemoving() && purchaseDialog
                    .isAdded()) {
                purchaseDialog.dismiss();
                purchaseDialog = null;
            }
        }

        if (!isActivityUnavailable() && resultDialog != null) {
            if (!resultDialog.isRemoving() && resultDialog.isAdded()) {
                resultDialog.dismiss();
                resultDialog = null;
            }
        }

        if (registerTask != null) {
            // Detaches this fragment as the task's listener before the fragment stops.
            registerTask.detachListener();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onStateChange(ValueHolder result) {
        // Stored before the paused check so the deferred path in onResume can read it.
        resultCallback = result;

        if (paused) {
            // While paused, the result is only marked pending. onResume shows it.
            resultPending = true;
        } else {
            showPurchaseResult();
        }
    }

    private void showSuccessDialog() {
        // Set true only when device settings exist and hold a non-blank license key.
        boolean mobileNumberGiven = false;
        DeviceSettings deviceSettings = ApplicationManager.getInstance()
                .getDeviceSettings();
        if (deviceSettings != null && !StringUtils.isBlank(deviceSettings
                .getLicenseKey())) {
            mobileNumberGiven = true;
        }

        resultDialog = LicenseDialogs.createPremiumPurchaseSuccessDialog(R.string.phone_title_reg_premium_success, R.string.msg_success_premium, mobileNumberGiven);

        // The positive button is always set. A second, ignore button is added only when
        // mobileNumberGiven is true.
        if (mobileNumberGiven) {
            resultDialog.setPositiveButton(R.string
                    .btn_goto_user_details, dialogListener);
            resultDialog.setNegativeButton(R.string.btn_ignore, dialogListener);
        } else {
            resultDialog.setPositiveButton(R.string
                    .btn_goto_user_details, dialogListener);
        }
        replaceFragment(resultDialog, "");
    }

    @Override
    public void onStateReset(ValueHolder result) {

    }

    private void trackPurchase() {
        LogStub.log("purchase_using_key", "1");
        // Clears the stored expired flag, then moves the singleton to its registered state before
        // the success dialog and the analytics event.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                "PREF_APPLICATION_EXPIRED", false);

        UserRegistrationInfo.getInstance().setRegistrationState(UserRegistrationInfo.getInstance().registeredState);
        showSuccessDialog();
        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString
                (R.string.phone_ga_reg_premium_purchased), null);
    }

}
