/*
 * Runs the activation step of registration. On first creation it checks a precondition, registers
 * this fragment as an ApplicationManager listener, and passes the phone number, country code and
 * state from UserRegistrationInfo to the RegistrationManager singleton. It then starts activation
 * and shows a progress dialog. Results come back through onEvent, which turns each
 * ActivationResult into a numbered message for activationHandler. The handler closes the progress
 * dialog and shows a report, success, SMS wait or retry dialog. While the fragment is paused, the
 * message is kept in pendingMessage and resent from onPendingResume; onDestroy unregisters,
 * cancels the SMS timer and marks the registration submitted.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.device.BluetoothReceiver;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.license.ui.activities.ScrWalkThrough;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.RegistrationValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements EventListener so ApplicationManager can deliver activation results to onEvent. The
 * dialogs are kept in fields so later steps can dismiss the ones still on screen.
 */
public class ActivationFragment extends RegCommonFragment implements
                EventListener {
    /**
     * Read for the phone number, country code, registration state and the registered and
     * fresh-activation flags; the singleton is fetched once, when the fragment is constructed.
     */
    private UserRegistrationInfo license         = UserRegistrationInfo
                                                    .getInstance();
    /**
     * Progress dialog built by showActivatedDialog; the handler dismisses it and clears the field
     * before acting on a message.
     */
    private BaseDialogFragment   activationDialog= null;
    /**
     * Success dialog built by showActivationResult; ButtonListener handles both of its buttons.
     */
    private BaseDialogFragment   resultDialog    = null;
    /**
     * Built for message 300; showActivationResult dismisses it and clears the field if it is still
     * added.
     */
    private BaseDialogFragment   smsWaitDialog   = null;

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
     * so messages posted from the Timer thread are handled there. Each message first closes the
     * progress dialog, then stops if the fragment is detached or not added, so no follow-up dialog
     * is attached to a fragment without an activity.
     */
    Handler                activationHandler = new Handler() {
                                                    @Override
                                                    public void handleMessage(
                                                                    Message msg) {
                                                        if (LogHelper.enabled) {
                                                            LogHelper.logMessage(
                                                                            "ACTIVATION",
                                                                            1,
                                                                            "Inside msg: "
                                                                                            + msg.what);
                                                        }
                                                        // The dismissal comes before the detached and added
                                                        // checks, so the progress dialog is removed even
                                                        // when the follow-up dialog cannot be shown.
                                                        if (!isActivityUnavailable()) {
                                                            if (activationDialog != null) {
                                                                // A detached dialog is left alone and keeps its
                                                                // reference, so a later message can try again.
                                                                if (!activationDialog
                                                                                .isDetached()) {
                                                                    activationDialog
                                                                                    .dismiss();
                                                                    activationDialog = null;
                                                                }
                                                            }
                                                        }

                                                        if (isDetached()) {
                                                            return;
                                                        }

                                                        if (!isAdded()) {
                                                            return;
                                                        }

                                                        // Codes come from onEvent and startSmsTimer: 100 and
                                                        // 400 carry the failure text in msg.obj, 200 shows
                                                        // the success result, and 300 comes from the SMS
                                                        // timer.
                                                        switch (msg.what) {
                                                            case 100:
                                                                LicenseDialogs
                                                                                .showReportFragment(
                                                                                                getActivity(),
                                                                                                -1,
                                                                                                (String) msg.obj,
                                                                                                false);
                                                                break;
                                                            case 200:
                                                                showActivationResult();
                                                                break;
                                                            case 300:
                                                                if (LogHelper.enabled) {
                                                                    LogHelper.logMessage(
                                                                                    "REGISTRATION",
                                                                                    1,
                                                                                    "Show SMS wait dialog");
                                                                }
                                                                // The OK button uses LicenseDialogs.FinishListener,
                                                                // and taps outside the dialog do not close it, so
                                                                // the user has to take a button path.
                                                                smsWaitDialog = new BaseDialogFragment();
                                                                smsWaitDialog
                                                                                .setPositiveButton(StringResources.btn_ok,
                                                                                                new LicenseDialogs.FinishListener());
                                                                smsWaitDialog
                                                                                .setCanceledOnTouchOutside(false);
                                                                // Once the dialog is dismissed, a protected device
                                                                // goes on to the success dialog. Otherwise the
                                                                // dialog is dismissed, the walkthrough opens and the
                                                                // activity finishes.
                                                                smsWaitDialog
                                                                                .setOnDismissListener(new BaseDialogFragment.DismissListener() {
                                                                                    @Override
                                                                                    public void onDismissed(
                                                                                                    android.support.v4.app.DialogFragment dialog) {
                                                                                        if (ApplicationManager
                                                                                                        .getInstance()
                                                                                                        .getDeviceSettings()
                                                                                                        .isProtected()) {
                                                                                            showActivationResult();
                                                                                        } else {
                                                                                            dialog.dismiss();
                                                                                            openWalkThrough();
                                                                                            getActivity()
                                                                                                            .finish();
                                                                                        }
                                                                                    }
                                                                                });
                                                                smsWaitDialog
                                                                                .setTitle(StringResources.title_dlg_act_success);
                                                                smsWaitDialog
                                                                                .setDescription(getString(StringResources.msg_dlg_sms_act_wait));
                                                                // Uses the same "dialog" tag as the success dialog,
                                                                // so either replaces the other.
                                                                replaceFragment(
                                                                                smsWaitDialog,
                                                                                "dialog");
                                                                break;

                                                            case 400:
                                                                // Retry dialog for result codes 5 and 6. Positive
                                                                // restarts activation without verification using the
                                                                // same stored data. Negative requests storage
                                                                // permission instead.
                                                                BaseDialogFragment dialog = LicenseDialogs
                                                                                .createRetryShareDialog(
                                                                                                (String) msg.obj,
                                                                                                new BaseDialogFragment.ButtonCallback() {
                                                                                                    @Override
                                                                                                    public boolean onPositive(
                                                                                                                    android.support.v4.app.DialogFragment dialog) {
                                                                                                        // The progress dialog is shown again first, so the
                                                                                                        // next handler message has something to dismiss.
                                                                                                        showActivatedDialog();
                                                                                                        RegistrationManager manager = RegistrationManager
                                                                                                                        .getInstance();
                                                                                                        manager.setRegistrationData(
                                                                                                                        license.getCountryCode(),
                                                                                                                        license.getPhoneNumber(),
                                                                                                                        license.getRegistrationState());
                                                                                                        manager.startWithoutVerification();
                                                                                                        return true;
                                                                                                    }
                                                                                                    @Override
                                                                                                    public boolean onNegative(
                                                                                                                    android.support.v4.app.DialogFragment dialog) {
                                                                                                        // The permission request is posted to the handler
                                                                                                        // returned by BackgroundHandler.createLooper rather
                                                                                                        // than run inside the button callback.
                                                                                                        BackgroundHandler
                                                                                                                        .createLooper()
                                                                                                                        .post(new Runnable() {
                                                                                                                            @Override
                                                                                                                            public void run() {
                                                                                                                                requestStoragePermission(false);
                                                                                                                            }
                                                                                                                        });
                                                                                                        return true;
                                                                                                    }
                                                                                                });
                                                                replaceFragment(
                                                                                dialog,
                                                                                "dlg");
                                                                break;
                                                        }
                                                    }
                                                };
    /**
     * A single slot: a second message produced while paused replaces the first. onPendingResume
     * replays it.
     */
    private Message        pendingMessage    = null;
    private boolean                waitingForSms     = false;

    private boolean                registrationStarted = false;

    /**
     * Set in onCreate once activation has started or resumed. onViewCreated reads it to decide
     * whether to show the progress dialog; onCreate runs first, so the flag is already set.
     */
    private boolean                activationStarted =false;
    /**
     * True when the license was already registered. In onEvent a successful type 2 result then
     * goes straight to message 200. When false, resultCode 1 starts the SMS timer and resultCode 2
     * cancels it and sends 200.
     */
    private boolean                smsPathActive     = false;

    /**
     * Created at most once by startSmsTimer. Cancelled when resultCode 2 arrives and again in
     * onDestroy.
     */
    private Timer                  smsTimer          = null;

    /**
     * Override hook from the base class; it resends whatever setPendingMessage stored while the
     * fragment was paused.
     */
    @Override
    protected void onPendingResume() {
        if (pendingMessage != null) {
            activationHandler.sendMessage(pendingMessage);
        }
    }

    /**
     * Without saved state it checks a precondition for the current license state and starts
     * activation. When recreated, it either shows the result directly or reattaches to activation
     * and restarts it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Registered path: if findWritableExternalPath returns false, error 300 is shown and
            // the method returns before activationStarted is set, so no progress dialog appears.
            if (license.isRegistered()) {
                smsPathActive = true;
                if (!findWritableExternalPath()) {
                    LicenseDialogs.showErrorDialog(
                                    getActivity(),
                                    300,
                                    -1);
                    return;
                }
            } else {
                // Unregistered path: if RegistrationValidator reports no SMS support, error 700 is
                // shown, with the same early return.
                smsPathActive = false;
                if (!RegistrationValidator.isSmsSupported(getActivity())) {
                    LicenseDialogs
                                    .showErrorDialog(
                                                    getActivity(),
                                                    700,
                                                    -1);
                    return;
                }
            }
            activationStarted = true;
            startActivation();
        } else {
            // A protected device on recreation means activation has already finished, so the
            // success result is shown without contacting RegistrationManager.
            if (ApplicationManager
                            .getInstance()
                            .getDeviceSettings()
                            .isProtected()) {
                showActivationResult();
            } else {
               activationStarted = true;
                // Registered again because the previous instance removed the listener in its
                // onDestroy.
                registerActivationListener();
                // Restarts only when the manager is not pending, so a request already running is
                // not started twice; its result reaches this instance through the new listener.
                if (!RegistrationManager.getInstance()
                                .isPending()) {
                    String phone = license.getPhoneNumber();
                    String countryCode = license.getCountryCode();
                    RegistrationManager manager = RegistrationManager
                                    .getInstance();
                    manager.setRegistrationData(countryCode, phone,
                                    license.getRegistrationState()
                                              );
                    // Same start rule as startActivation: the antivirus edition always starts
                    // without verification; otherwise the fresh-activation flag chooses between
                    // the two starts.
                    if (EditionFlags.isAntivirusEdition()) {
                        manager.startWithoutVerification();
                    } else {
                        if (license.isFreshActivation()) {
                            manager.startFreshActivation();
                        } else {
                            manager.startWithoutVerification();
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the listener before starting the manager, so a result raised during the start is
     * not missed. Then it sends an analytics event.
     */
    private void startActivation() {
        registrationStarted = true;
        String phone;
        String countryCode;

        phone = license.getPhoneNumber();
        countryCode = license.getCountryCode();

        registerActivationListener();

        RegistrationManager manager = RegistrationManager.getInstance();
        manager.setRegistrationData(countryCode, phone,
                                                    license.getRegistrationState()
                                       );

        // Example: a non-antivirus edition with isFreshActivation true calls startFreshActivation;
        // with it false, or in the antivirus edition, startWithoutVerification is called.
        if (EditionFlags.isAntivirusEdition()) {
            manager.startWithoutVerification();
        } else {
            if (license.isFreshActivation()) {
                manager.startFreshActivation();
            } else {
                manager.startWithoutVerification();
            }
        }
        // With an expired trial the label is the install string, read through the application
        // context, plus a space and the verify string; otherwise it is the verify string alone.
        if (EditionFlags.isTrialExpired()) {
            AnalyticsTracker.getInstance().sendEvent(
                            "Registration",
                            "Functionality",
                            (ApplicationManager
                                            .getInstance()
                                            .getContext()
                                            .getString(
                                                            StringResources.phone_ga_reg_ins)
                                            + " " + getString(StringResources.phone_ga_reg_verify)),
                            null);
        } else {
            AnalyticsTracker
                            .getInstance()
                            .sendEvent("Registration",
                                            "Functionality",
                                  getString(StringResources.phone_ga_reg_verify), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The activation screen shows no title, description or navigation buttons; -1 is passed to
     * both resource setters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,
                        savedInstanceState);
        setTitleRes(-1);
        setDescriptionRes(-1);
        setNextVisible(false);
        setBackVisible(false);
        setHelpVisible(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(activationStarted){
            showActivatedDialog();
        }
        BluetoothReceiver bluetoothReceiver=new BluetoothReceiver(getContext());
       bluetoothReceiver.turnBluetoothOff(getContext());
    }
    /**
     * Registers for event id 12 with the value 5000; unregisterActivationListener must pass the
     * same three arguments to remove it.
     */
    private void registerActivationListener() {
        ApplicationManager
                        .getInstance()
                        .addListener(
                                        12,
                                        this,
                                        5000);
    }

    private void unregisterActivationListener() {
        ApplicationManager
                        .getInstance()
                        .removeListener(
                                        12,
                                        this,
                                        5000);
    }

    /**
     * True only when NetworkUtil.getConnectivityStatus with argument 1 returns 0; onCreate uses it
     * to gate the registered path.
     */
    protected boolean findWritableExternalPath() {
        return NetworkUtil.getConnectivityStatus(
                        getContext(),
                        1) == 0;
    }

    /**
     * Always false; the Next button is hidden in onCreateView anyway.
     */
    @Override
    protected boolean isNextInputValid() {
        return false;
    }

    @Override
    protected boolean canProceed() {
        return true;
    }

    /**
     * Closes the SMS wait dialog if it is still added. The advanced edition then skips dialogs and
     * opens the walkthrough. Otherwise an active VPN picks the renew message, and the remaining
     * case builds the dialog from the fresh-user and account checks.
     */
    private void showActivationResult() {
        if (!isActivityUnavailable()) {
            if (smsWaitDialog != null) {
                if (smsWaitDialog.isAdded()) {
                    smsWaitDialog.dismiss();
                    smsWaitDialog = null;
                }
            }
        }
        if (EditionFlags.isAdvanceFdn()) {
            openWalkThrough();
            getActivity().finish();
        } else {
            if (ApplicationManager.getInstance()
                            .getDeviceSettings().isVpnActive()) {
                resultDialog = LicenseDialogs
                                .createActivationSuccessDialog(
                                                StringResources.phone_title_reg_activation_success,
                                                StringResources.phone_msg_reg_show_renew_now);
            } else {
                // The stored flag is inverted, with a default of false, so an absent preference
                // counts as a fresh user. Example: preference absent and a non-blank account name
                // gives isFreshUser true and a title of -1; a blank name gives the success title.
                boolean isFreshUser = !(EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_FRESH_USER", false));
                String backupPath = RegistrationHelper.getGoogleAccountName();
                resultDialog = LicenseDialogs
                .createActivationSuccessDialog((isFreshUser && !(StringUtils.isBlank(backupPath))) ? -1 :
                                StringResources.phone_title_reg_activation_success,
                         -1,isFreshUser);
            }
            // Both buttons of this dialog go through ButtonListener, which treats them the same
            // way.
            resultDialog.setPositiveButton(StringResources.btn_ok,
                            new ButtonListener());
            replaceFragment(resultDialog, "dialog");
        }
    }

    public void recordTransaction() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Cancelling the progress dialog finishes the activity when one is attached. The dialog is
     * added with an empty tag, and SettingsUtil's stored flag is set to true whenever this dialog
     * is shown.
     */
    private void showActivatedDialog() {
        activationDialog = LicenseDialogs
                        .createProgressDialog(
                                        StringResources.title_dlg_act_success,
                                        StringResources.msg_dlg_act_desc);
        activationDialog.setCanceledOnTouchOutside(false);
        activationDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        replaceFragment(activationDialog, "");
        SettingsUtil.setStoredFlag(true);
    }

    /**
     * Both buttons dismiss the dialog, open ScrLauncher when a VPN is active or the walkthrough
     * otherwise, and then finish the activity.
     */
    private class ButtonListener implements BaseDialogFragment.ButtonCallback {
        @Override
        public boolean onPositive(android.support.v4.app.DialogFragment dialog) {
            dialog.dismiss();
            if (ApplicationManager.getInstance()
                            .getDeviceSettings().isVpnActive()) {
                startActivity(new Intent(
                                ApplicationManager.getAppContext(),
                                ScrLauncher.class));
            } else {
                openWalkThrough();
            }
            getActivity().finish();
            return false;
        }

        @Override
        public boolean onNegative(android.support.v4.app.DialogFragment dialog) {
            dialog.dismiss();
            if (ApplicationManager.getInstance()
                            .getDeviceSettings().isVpnActive()) {
                startActivity(new Intent(
                                ApplicationManager.getAppContext(),
                                ScrLauncher.class));
            } else {
                openWalkThrough();
            }
            getActivity().finish();
            return false;
        }
    }

    private void openWalkThrough() {
        // The walkthrough is started with the extra "id" set to 1.
        Intent intent = new Intent(getActivity(), ScrWalkThrough.class);
        intent.putExtra("id", 1);
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "Registration:ActivateUser";
    }

    /**
     * Returns 2 for any other event and 1 for any event 78 that carries an ActivationResult,
     * whatever its type. Only type 2 results lead to a handler message.
     */
    @Override
    public int onEvent(int eventId, Object eventData) {
        int returnCode = 2;
        switch (eventId) {
        case 78:
            if (eventData instanceof RegistrationManager.ActivationResult) {
                RegistrationManager.ActivationResult result = (RegistrationManager.ActivationResult) eventData;
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                                    "ACTIVATION",
                                    1,
                                    "eventNotify = ."
                                                    + result.success
                                                    + ":"
                                                    + result.type);
                }

                // Example with smsPathActive false: success with resultCode 1 starts the timer,
                // and ten seconds later message 300 shows the SMS wait dialog unless resultCode 2
                // arrives first, which cancels the timer and sends 200 instead.
                if (result.type == 2) {
                    if (result.success) {
                        if (smsPathActive) {
                            if (!isPaused) {
                                activationHandler.sendEmptyMessage(200);
                            } else {
                                pendingResume = true;
                                setPendingMessage(activationHandler
                                                .obtainMessage(200));
                            }
                        } else {
                            if (result.resultCode == 1) {
                                startSmsTimer();
                            } else if (result.resultCode == 2) {
                                // cancel leaves the field set, so a later resultCode 1 does not
                                // schedule a new timer in startSmsTimer.
                                if (smsTimer != null) {
                                    smsTimer.cancel();
                                    if (LogHelper.enabled) {
                                        LogHelper.logMessage(
                                                        "REGISTRATION",
                                                        1,
                                                        "Sms Activation Timer canceled");
                                    }
                                }
                                // While paused, the message is stored and pendingResume is set
                                // instead of sending it, so the handler does not run fragment
                                // transactions while the fragment is paused.
                                if (!isPaused) {
                                    activationHandler.sendEmptyMessage(200);
                                } else {
                                    pendingResume = true;
                                    setPendingMessage(activationHandler
                                                    .obtainMessage(200));
                                }
                            }
                        }
                    } else {
                        // Result codes 5 and 6 map to the retry dialog (400); every other failure
                        // maps to the report dialog (100). Both carry result.message as obj.
                        Message message=null;
                        if(result.resultCode != 5
                        		&& result.resultCode != 6 ){
                            message = activationHandler
                                            .obtainMessage(
                                            		100,
                                            		result.message);
                        }
                        else{
                                message = activationHandler
                                        .obtainMessage(
                                        		400,
                                        		result.message);

                        }
                        if (!isPaused) {
                            activationHandler
                                            .sendMessage(message);
                        } else {
                            pendingResume = true;
                            setPendingMessage(message);
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(
                                            "ACTIVATION",
                                            1,
                                            "eventNotify = .Fail2 : "
                                                            + result.message);
                        }
                    }
                }
                returnCode = 1;
            }
        }
        return returnCode;
    }

    /**
     * Schedules a single run after 10000 ms on the Timer's own thread. The handler message carries
     * the work back to the handler's thread, or it is stored if the fragment is paused by then.
     */
    private void startSmsTimer() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1,
                            "startSmsTimer");
        }
        if (smsTimer == null) {
            smsTimer = new Timer();
            smsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused) {
                        activationHandler.sendEmptyMessage(300);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(
                                            "REGISTRATION",
                                            1,
                                            "activationHandler.sendEmptyMessage(SMS_TIMEOUT);");
                        }
                    } else {
                        pendingResume = true;
                        setPendingMessage(activationHandler
                                        .obtainMessage(300));
                    }
                }
            }, 10000L);
        }
    }

    /**
     * Runs on every destroy, including a configuration change. That is why onCreate registers
     * again and checks isPending when recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActivationListener();
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        RegistrationManager.getInstance().markSubmitted();
    }

    /**
     * Overwrites any earlier stored message; onPendingResume sends it.
     */
    private void setPendingMessage(Message msg) {
        pendingMessage = msg;
    }

}
