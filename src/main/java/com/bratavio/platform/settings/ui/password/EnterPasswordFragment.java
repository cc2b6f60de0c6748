/*
 * Shows a dialog that lets the user through to the next screen or screens only after the device
 * password, a one-time code or a fingerprint is accepted. onCreate reads the arguments: a title,
 * one Intent or an array of them, and intruder-capture settings. onCreateView picks the
 * fingerprint or PIN layout, and onResume and onPause start and stop scanning. Typed text, the
 * submit button and the keyboard's Done key all reach verifyPassword, which opens the
 * change-password screen, starts the next intents with RESULT_OK, or counts a failure. Fingerprint
 * callbacks arrive in onSuccess and onResult, and errors fall back to the PIN view either at once
 * or after a 1.4-second timer.
 */
package com.bratavio.platform.settings.ui.password;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.forgotpin.ChangePasswordFragment;
import com.bratavio.platform.settings.ui.forgotpin.ForgotPinFragment;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.fingerprint.FingerprintHelper;
import com.bratavio.sdk.intruder.IntruderGallery;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to display Enter Password dialog.
 */
public class EnterPasswordFragment extends BaseDialogFragment implements
        TextView.OnEditorActionListener, BaseDialogFragment.ButtonCallback,
        FingerprintHelper.FingerprintCallback {

    /**
     * Read once from an integer resource when the class loads; it is also the fallback when the
     * arguments carry no PASSWORD_FAIL_ATTEMPT.
     */
    private static final int maxPasswordAttempts = ResourceHelper.getIntResource(R.integer.wrong_password_attempts);

    /**
     * Number of counted failures that starts intruder capture; the arguments replace it only when
     * DO_INTRUDER_CAPTURE is true.
     */
    private int maxFailAttempt = maxPasswordAttempts;

    private String screenTitle;
    private Intent nextIntent;
    /**
     * Built from a NEXT_INTENT array, keeping only the elements that are Intents, so it can end up
     * empty; it stays null when NEXT_INTENT is a single Intent.
     */
    private ArrayList<Intent> nextIntents;
    private EditText passwordField;
    private LinearLayout pinLayout;
    private RelativeLayout fingerprintLayout;
    private ImageView fingerprintIcon;
    private TextView messageView, errorView;

    /**
     * True only while the fingerprint layout is active. resetState clears it, so after a switch to
     * the PIN view onResume no longer restarts scanning and onPositive acts as submit.
     */
    private boolean fingerprintMode;
    /**
     * Decides how a lockout error is handled: while true the PIN view is shown at once, otherwise
     * only after the retry timer.
     */
    private boolean isFreshLaunch = true;
    /**
     * Last flag passed to onResult; while it is true, stopFingerprintAuthentication leaves the
     * scanner running.
     */
    private boolean forceCall;
    private FingerprintHelper fingerprintHelper;
    private Timer progressTimer;
    private TimerTask waitTimerTask;
    /**
     * Counts failures only when intruder capture is on; it goes back to 0 on any success and each
     * time capture fires.
     */
    private int failCount;
    private boolean doIntruderCapture;
    /**
     * Supplies the keyAction and keyFolder strings handed to the capture task; may be null.
     */
    private Bundle intruderBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not dismiss the dialog, because any dismissal finishes the host
        // activity (see onDismiss).
        setCanceledOnTouchOutside(false);

        // extract required info from arguments
        Bundle args = getArguments();
        // Without arguments every field keeps its default and the title falls back to the resource
        // string below.
        if (args != null) {
            screenTitle = args
                    .getString("SCREEN_TITLE");

            // fetch the next intents (if any)
            Parcelable[] parcelables = args
                    .getParcelableArray("NEXT_INTENT");
            if (parcelables != null) {
                nextIntents = new ArrayList<>();
                for (Parcelable parcelable : parcelables) {
                    // Elements that are not Intents are skipped without notice.
                    if (parcelable instanceof Intent) {
                        nextIntents.add((Intent) parcelable);
                    }
                }
            } else {
                // If NEXT_INTENT is missing this is null, and proceedToNextScreen then starts
                // nothing but still finishes the activity.
                nextIntent = (Intent) args
                        .getParcelable("NEXT_INTENT");
                if (nextIntent == null && LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS",
                            1,
                            "DlgFrgEnterPassword::null next intent");
                }
            }
            doIntruderCapture = args.getBoolean(
                    "DO_INTRUDER_CAPTURE", false);

            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS",
                        1,
                        "DlgFrgEnterPassword::doIntruderCapture: "
                                + doIntruderCapture);
            }

            if (doIntruderCapture) {

                maxFailAttempt = args
                        .getInt("PASSWORD_FAIL_ATTEMPT",
                                maxPasswordAttempts);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS",
                            1,
                            "DlgFrgEnterPassword::maxAllowedFailAttempt: "
                                    + maxFailAttempt);
                }

                intruderBundle = args
                        .getBundle("INTRUDER_CAPTURE_BUNDLE");
            }
        }

        // verify the data
        if (StringUtils.isBlank(screenTitle)) {
            // Also covers a null title, since a missing SCREEN_TITLE key yields null.
            screenTitle = ResourceHelper
                    .getStringResource(R.string.lbl_enter_password);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frg_layout_enter_password,
                container, false);

        passwordField = (EditText) view
                .findViewById(R.id.etPassword);
        pinLayout = (LinearLayout) view
                .findViewById(R.id.vgEnterPin);
        fingerprintLayout = (RelativeLayout) view
                .findViewById(R.id.vgUseFingerPrint);
        fingerprintIcon = (ImageView) view
                .findViewById(R.id.ivFingerPrint);
        errorView = (TextView) view
                .findViewById(R.id.tvUnlockError);
        messageView = (TextView) view
                .findViewById(R.id.tvMsg);

        // Fingerprint mode needs API 23 or later and usable fingerprint hardware. Here only the
        // layout is chosen; scanning starts later, in onResume.
        if (DeviceInfo.isMarshmallowOrLater()
                && FingerprintHelper.isFingerprintAuthAvailable(getActivity())) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "SETTINGS", 1,
                        "DlgFrgEnterPassword::onCreateView:In fingerprint mode.");
            }
            fingerprintMode = true;
            showFingerprintView();
            fingerprintHelper = FingerprintHelper.getInstance(getActivity());
            FingerprintHelper.animateIconIn(fingerprintIcon);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "SETTINGS", 1,
                        "DlgFrgEnterPassword::onCreateView:Not in fingerprint mode.");
            }
            // Passes false, so the keyboard is requested through the window's soft-input mode
            // rather than a delayed showSoftInput call.
            showPasswordView(false);
        }

        return view;
    }

    private void startFingerprintAuthentication() {
        // Does nothing in PIN mode or after resetState has cleared the helper.
        if (fingerprintMode && fingerprintHelper != null) {
            fingerprintHelper.setFingerprintData(getActivity(), fingerprintIcon,
                    messageView, this, false);
            boolean isSuccess = fingerprintHelper.startFingerprintScanning();
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "SETTINGS", 1,
                        "DlgFrgEnterPassword::startFingerprintAuthentication:isSuccess: "
                                + isSuccess);
            }
            if (!isSuccess) {
                // If the scanner cannot start, the dialog falls back to the PIN view with the
                // keyboard shown.
                showPasswordView(true);
            } else {
                // Marks a new scanning session, so a lockout reported as its first result goes
                // straight to the PIN view.
                isFreshLaunch = true;
            }
        }
    }

    private void stopFingerprintAuthentication() {
        if (LogHelper.enabled) {
            LogHelper.logMessage(
                    "SETTINGS", 1,
                    "DlgFrgEnterPassword::stopFingerprintAuthentication:isInFingerPrintMode: "
                            + fingerprintMode
                            + ", forceCall: " + forceCall);
        }
        // Skipped when the last onResult carried forceCall.
        if (!forceCall && fingerprintMode && fingerprintHelper != null) {
            fingerprintHelper.stopFingerprintScanning();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending retry timer and stops scanning when the view is torn down.
        resetState();
    }

    private void showPasswordView(boolean showKeyboard) {
        // Runs first because it stops scanning while fingerprintMode and the helper are still set,
        // then clears them, so this view stays in PIN mode from here on.
        resetState();
        setTitle(screenTitle);
        setPositiveButton(
                R.string.btn_title_pwd_submit,
                this);
        setNegativeButton(
                R.string.btn_title_forgot_password,
                this);
        // The negative button becomes a forgot-password link that leads to onNegative.
        setNegativeLink(true);

        passwordField.setOnEditorActionListener(this);
        pinLayout.setVisibility(View.VISIBLE);
        fingerprintLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        UiUtils.disableContextMenu(passwordField);

        // Submits automatically as soon as the entry reaches getSecretCodeMaxLength characters,
        // without showing an error; a wrong entry checked this way is still counted by
        // handleFailedAttempt.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous error, including the clear done by the shake
                // listener.
                errorView.setVisibility(View.GONE);
                String password = passwordField.getText().toString();
                if (!StringUtils.isBlank(password)
                        && password.length() >= GeneralSettings
                                .getSecretCodeMaxLength()) {
                    verifyPassword(password, false, false);
                }
            }
        };

        passwordField.addTextChangedListener(textWatcher);

        passwordField.requestFocus();
        if (showKeyboard) {
            // Shows the keyboard 60 ms later and skips it if the fragment has been detached by
            // then.
            passwordField.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(EnterPasswordFragment.this.passwordField,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 60);
        } else {
            // With no explicit keyboard request, the window is told to keep the soft input
            // visible.
            this.getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showFingerprintView() {
        errorView.setVisibility(View.GONE);
        setTitle(screenTitle);
        // In fingerprint mode the positive button switches to PIN entry instead of submitting (see
        // onPositive).
        setPositiveButton(R.string.btn_title_use_pin, this);
        pinLayout.setVisibility(View.GONE);
        fingerprintLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(int messageId) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(messageId);
    }

    // dialog callbacks
    @Override
    public boolean onPositive(DialogFragment dialog) {
        // Returns true only when verifyPassword accepts the entry; in fingerprint mode the button
        // only switches views and returns false.
        boolean isAccessGranted = false;
        if (fingerprintMode) {
            showPasswordView(true);
        } else {
            String password = passwordField.getText().toString();
            // With a maximum length of 4, a wrong "123" shows the error and is counted as a
            // failure. A wrong "1234" shows the error but is not counted again, because the text
            // watcher already checked and counted it as it was typed.
            if (!StringUtils.isBlank(password)
                    && password.length() >= GeneralSettings
                            .getSecretCodeMaxLength()) {
                isAccessGranted = verifyPassword(password, true, true);
            } else {
                isAccessGranted = verifyPassword(password, true, false);
            }
        }
        return isAccessGranted;
    }

    /**
     * Checks in a fixed order: blank, one-time code, device password, anything else. A string
     * matching both the code and the password therefore opens the change-password screen.
     */
    private boolean verifyPassword(String password, boolean showError,
            boolean isPositiveClicked) {
        boolean isAccessGranted = false;

        // case of wrong or no password
        if (StringUtils.isBlank(password)) {
            // With showError false, a blank entry skips this block and falls through to be counted
            // as a failure.
            if (showError) {
                shakePasswordField();
                showErrorMessage(R.string.hint_enter_password);
                return isAccessGranted;
            }
        } else if (GeneralSettings.isOtpMatch(password)) {
            // A match resets the failure count before leaving the screen.
            failCount = 0;
            openSetPasswordScreen();
            isAccessGranted = true;
            return isAccessGranted;

        } else if (GeneralSettings.isDevicePassword(password)) {
            failCount = 0;
            isAccessGranted = true;
            proceedToNextScreen();
            return isAccessGranted;

        } else {
            // Any wrong entry leaves the result as canceled, so the host activity reports a cancel
            // if it finishes before access is granted.
            getActivity().setResult(Activity.RESULT_CANCELED);
            if (showError) {
                shakePasswordField();
                showErrorMessage(R.string.msg_invalid_password);
            }

            // set the soft input state back
            passwordField.requestFocus();
            // Restores the keyboard state after a wrong entry.
            this.getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            if (isPositiveClicked) {
                return isAccessGranted;
            }
        }

        // Reached for a wrong entry that did not come from the submit button, and for a blank
        // entry checked with showError false.
        handleFailedAttempt();
        return isAccessGranted;
    }

    private void handleFailedAttempt() {

        // Counts nothing when intruder capture is off.
        if (doIntruderCapture) {
            failCount++;

            // With maxFailAttempt 3, the first two failures do nothing and the third starts
            // capture and resets the count, so the sixth starts it again.
            if (failCount >= maxFailAttempt) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                            "SETTINGS", 1,
                            "DlgFrgEnterPassword::starting intruder capture task.");
                }

                String reason = null;
                String folder = null;
                if (intruderBundle != null) {
                    reason = intruderBundle
                            .getString("keyAction");
                    folder = intruderBundle
                            .getString("keyFolder");
                }

                // reset after max attempt has reached
                failCount = 0;

                // Capture runs on the main thread 50 ms later; reason and folder may still be
                // null.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new IntruderCaptureTask(reason, folder),
                        50);
            }
        }
    }

    /**
     * Holds the action and folder and passes them, with the app-name constant, to
     * IntruderGallery.setData using the application context rather than the fragment's activity.
     */
    private class IntruderCaptureTask implements Runnable {

        private final String intruderAction;
        private final String intruderFolder;

        public IntruderCaptureTask(String action, String folder) {
            this.intruderAction = action;
            this.intruderFolder = folder;
        }

        @Override
        public void run() {
            IntruderGallery.setData(ApplicationManager.getAppContext(),
                    intruderAction, AppNames.appNameNoSpaces,
                    intruderFolder, null);

        }

    }

    /**
     * Clears the entry when the shake ends. The clear fires the text watcher, which hides the
     * error message again.
     */
    private final Animation.AnimationListener shakeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (passwordField != null) {
                passwordField.setText("");
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public void onSuccess() {
        AnalyticsTracker
                .getInstance()
                .sendEvent(
                        "Fingerprint",
                        "Functionality",
                        "General Settings : "
                                + ResourceHelper
                                        .getStringResource(R.string.ga_fp_sucess),
                        null);
        // A fingerprint match clears the failure count in the same way as a correct password.
        failCount = 0;
        isFreshLaunch = false;
        proceedToNextScreen();
    }

    @Override
    public void onResult(int type, int errorCode, CharSequence errorMessage,
            boolean forceCall) {
        // Stored before anything else so that later stop calls honor it.
        this.forceCall = forceCall;
        if (LogHelper.enabled) {
            LogHelper.logMessage(
                    "SETTINGS", 1,
                    "DlgFrgEnterPassword::onFingerprintError:isInFingerPrintMode: "
                            + fingerprintMode
                            + ", isFreshLaunch: "
                            + isFreshLaunch
                            + ", errorType: "
                            + type
                            + ", errorCode: "
                            + errorCode
                            + ", forceCall: " + forceCall
                            + ", errorString: " + errorMessage);
        }

        // Results are ignored once the dialog has switched to the PIN view.
        if (fingerprintMode) {
            switch (type) {
                case 0: // authentication failed
                    AnalyticsTracker
                            .getInstance()
                            .sendEvent(
                                    "Fingerprint",
                                    "Functionality",
                                    "General Settings : "
                                            + ResourceHelper
                                                    .getStringResource(R.string.ga_fp_fail),
                                    null);

                    // A rejected finger counts toward intruder capture in the same way as a wrong
                    // password.
                    handleFailedAttempt();
                    break;

                case 1: // authentication error
                    AnalyticsTracker
                            .getInstance()
                            .sendEvent(
                                    "Fingerprint",
                                    "Functionality",
                                    "General Settings : "
                                            + ResourceHelper
                                                    .getStringResource(R.string.ga_fp_error)
                                            + errorMessage, null);
                    switch (errorCode) {
                        case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                            boolean isDeviceScreenLocked = DeviceInfo
                                            .isDeviceLocked(getActivity());
                            boolean isDeviceScreenOn = UiUtils
                                            .isScreenOn(getActivity());
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(
                                        "SETTINGS",
                                        1,
                                        "DlgFrgEnterPassword::onFingerprintError:isDeviceScreenLocked: "
                                                + isDeviceScreenLocked
                                                + ", isDeviceScreenOn: "
                                                + isDeviceScreenOn);
                            }
                            // The condition holds exactly when the screen is on; with the screen
                            // off, a cancel leaves the view unchanged.
                            if ((!isDeviceScreenLocked && isDeviceScreenOn)
                                    || isDeviceScreenOn) {
                                showPasswordView(true);
                            }

                            break;

                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                            // As the first result of a session, a lockout shows the PIN view at
                            // once; later in the session it waits for the retry timer.
                            if (isFreshLaunch) {
                                showPasswordView(true);
                            } else {
                                startRetryTimer();
                            }
                            break;

                        case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                        case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                        case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                        default:
                            // The listed errors and any unknown code all switch to the PIN view
                            // after the 1.4-second delay.
                            startRetryTimer();
                            break;
                    }
                    break;

                case 2: // authentication help
                    AnalyticsTracker
                            .getInstance()
                            .sendEvent(
                                    "Fingerprint",
                                    "Functionality",
                                    "General Settings : "
                                            + ResourceHelper
                                                    .getStringResource(R.string.ga_fp_help)
                                            + errorMessage, null);
                    break;
                default:
                    break;
            }
            // Any result in fingerprint mode ends the fresh-launch state, including after
            // showPasswordView has just reset it.
            this.isFreshLaunch = false;
        }
    }

    private void resetState() {
        cancelTimers();
        stopFingerprintAuthentication();
        // Cleared only after the stop call above, which needs these values still set in order to
        // reach the scanner.
        fingerprintMode = false;
        isFreshLaunch = true;
        fingerprintHelper = null;
        forceCall = false;
    }

    private void startRetryTimer() {
        // Cancels any earlier timer so that only one switch to the PIN view is pending.
        cancelTimers();
        progressTimer = new Timer();
        waitTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                            "SETTINGS", 1,
                            "DlgFrgEnterPassword::Fingerprint Timer is finished.");
                }

                // Cleared from the timer thread; a later cancelTimers then only cancels the
                // finished task object.
                progressTimer = null;

                // When the fragment has gone, nothing is shown; otherwise the view change is
                // posted to the UI thread, because this runs on the Timer's own thread.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPasswordView(true);
                        }
                    });
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(
                                "SETTINGS", 1,
                                "DlgFrgEnterPassword screen finished.");
                    }
                }
            }
        };
        // Fires once, 1400 ms after the error.
        progressTimer.schedule(waitTimerTask, 1400);

    }

    /**
     * Does nothing when no timer is pending, so it can be called repeatedly, as resetState and
     * startRetryTimer both do.
     */
    private void cancelTimers() {
        if (waitTimerTask != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "SETTINGS", 1,
                        "DlgFrgEnterPassword::cancelling waitTimerTask");
            }
            waitTimerTask.cancel();
            waitTimerTask = null;
        }

        if (progressTimer != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "SETTINGS", 1,
                        "DlgFrgEnterPassword::cancelling progressTimer");
            }
            progressTimer.cancel();
            // Removes the cancelled task from the timer's queue.
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Use to shake the edittext in case user enters wrong password.
     */
    private void shakePasswordField() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_shake);
        // The listener clears the field once the shake finishes.
        shakeAnimation.setAnimationListener(shakeListener);
        passwordField.startAnimation(shakeAnimation);
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(),
                    BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", ForgotPinFragment.class.getName());
            // FLAG_ACTIVITY_FORWARD_RESULT passes the forgot-PIN screen's result to whoever
            // started this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // dismiss triggers onDismiss, which also sets RESULT_CANCELED and finishes the
            // activity; the return is true whether or not an activity was attached.
            dismiss();
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal ends the host activity with a canceled result.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void openSetPasswordScreen() {
        // hide the soft keyboard
        UiUtils.hideSoftKeyboard(getActivity(), getView());

        // set default result and finish
        getActivity().setResult(Activity.RESULT_CANCELED);
        // The result stays canceled even though the one-time code matched, so the caller does not
        // treat this as access granted; the value 1 is passed on unchanged in EXTRA_FRAGMENT_ARGS.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_EVENT_SOURCE", 1);
        Intent intent = new Intent(getActivity(),
                BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ChangePasswordFragment.class.getName());
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sets the stored flag and starts the next screen as per the
     * passed intents.
     */
    private void proceedToNextScreen() {
        // hide the soft keyboard
        UiUtils.hideSoftKeyboard(getActivity(), getView());

        // Set before the OK result and before any intent is started.
        SettingsUtil.setStoredFlag(true);

        // set result as OK
        getActivity().setResult(Activity.RESULT_OK);

        // start next intent
        if (nextIntent != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS",
                        1, "DlgFrgEnterPassword::starting next intent");
            }
            // Only one of nextIntent and nextIntents is set by onCreate; the array form starts
            // its intents together.
            startActivity(nextIntent);
        }
        if (nextIntents != null) {
            Intent[] nextIntentsArray = new Intent[nextIntents.size()];
            nextIntents.toArray(nextIntentsArray);
            // The listed intents are started together from the application context, in list order.
            ApplicationManager.getAppContext().startActivities(nextIntentsArray);
        }

        // finish the current activity
        getActivity().finish();
    }

    // callback for keyboard button clicks
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for Done or Enter so the editor skips its default action, and false for any
        // other action.
        boolean result = true;
        if ((EditorInfo.IME_ACTION_DONE == actionId)
                || ((event != null) && (KeyEvent.KEYCODE_ENTER == event
                        .getKeyCode()))) {
            // For key events only ACTION_DOWN submits, so one Enter press is not submitted twice;
            // nothing is submitted while the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                onPositive(this);
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts scanning on every resume, but only while fingerprint mode is still active.
        startFingerprintAuthentication();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scanner while paused unless the last error carried forceCall.
        stopFingerprintAuthentication();
    }

}
