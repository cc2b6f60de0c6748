/*
 * Collects a one-time code typed one character per field into four EditTexts, checks it against
 * the code held in the UserRegistrationInfo singleton, and lets the user request a new code
 * through a background ProductKeyCheckTask. A resend shows a progress dialog and starts the task.
 * The task reports through onStateChange, which either runs onPendingResume at once or defers it
 * with pendingResume while the fragment is paused. onPendingResume dismisses the dialog and, on
 * failure, shows a retry dialog or an inline error. The Next listener is removed while a check
 * runs and put back whenever the check or a resend fails.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.ProductKeyCheckTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;

import java.util.Calendar;

public class SetOtpFragment extends RegCommonFragment implements LicenseCallback {

    /**
     * Each field holds one character; canProceed joins them in order 1 to 4 to form the code.
     */
    private EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4;
    private TextView resendOtpView, errorText;
    /**
     * At most one task is kept here; it is detached and cancelled before a new one replaces it.
     */
    private ProductKeyCheckTask otpTask;
    /**
     * Last task result, kept so onPendingResume can read it later when the fragment was paused on
     * arrival.
     */
    private ValueHolder response;
    /**
     * Set by launchRegistrationHome and cleared by onPendingResume once dismissed.
     */
    private BaseDialogFragment progressDialog;
    /**
     * Passed unchanged to every ProductKeyCheckTask created in showShareLogsDialog.
     */
    private int maxAttempts = 11;
    ScrollView scrollView;
    /**
     * Captured once from the singleton; only setDetFetchToday goes through it, while other code
     * calls getInstance directly.
     */
    private UserRegistrationInfo settings = UserRegistrationInfo.getInstance();

    /**
     * Shows a progress dialog that ignores outside touches. Cancelling it finishes the host
     * activity, guarded because the fragment may already be detached. The reference is kept so
     * onPendingResume can dismiss it when the task answers.
     */
    private void launchRegistrationHome() {

        progressDialog = LicenseDialogs.createProgressDialog(StringResources.app_name
                , StringResources.msg_sending_otp);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment dialog) {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        });
        replaceFragment(progressDialog, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view supplies the shared layout with the container and scroll_view; the OTP
        // layout is inflated separately and added into that container.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout containerLayout = (RelativeLayout) v.findViewById(IdResources.container);
        setTitleRes(StringResources.enter_otp_title);
        String temp1 = getString(StringResources.enter_otp_title_desc) + " "
                + UserRegistrationInfo.getInstance().getCountryCode() + "-"
                + UserRegistrationInfo.getInstance().getPhoneNumber();
        setDescription(getString(StringResources.enter_otp_title_desc));
        // Inflated with attachToRoot false and added manually at the end, after every listener is
        // wired.
        View container2 = inflater.inflate(Layouts.frg_enter_otp, container, false);
        otpDigit1 = (EditText) container2.findViewById(IdResources.et_otp1);
        otpDigit2 = (EditText) container2.findViewById(IdResources.et_otp2);
        otpDigit3 = (EditText) container2.findViewById(IdResources.et_otp3);
        otpDigit4 = (EditText) container2.findViewById(IdResources.et_otp4);
        scrollView = (ScrollView) v.findViewById(IdResources.scroll_view);
        errorText = (TextView) container2.findViewById(IdResources.tv_otp_error);
        resendOtpView = (TextView) container2.findViewById(IdResources.tv_resend_otp);
        resendOtpView.setOnClickListener(this);
        otpDigit1.setOnEditorActionListener(this);
        otpDigit2.setOnEditorActionListener(this);
        otpDigit3.setOnEditorActionListener(this);
        otpDigit4.setOnEditorActionListener(this);

        // The fragment itself is a TextWatcher on all four fields, so each field ends up with two
        // watchers: this one and the focus watcher added below.
        otpDigit1.addTextChangedListener(this);
        otpDigit2.addTextChangedListener(this);
        otpDigit3.addTextChangedListener(this);
        otpDigit4.addTextChangedListener(this);

        otpDigit1.clearFocus();
        otpDigit2.clearFocus();
        otpDigit3.clearFocus();
        otpDigit4.clearFocus();
        setNextVisible(false);
        // Move focus forward on input and back when a digit is cleared
        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty content jumps to the next field with its cursor hidden, so typing
                // "1234" fills the four fields in turn.
                if (s.length() > 0) {
                    otpDigit2.requestFocus();
                    otpDigit2.setCursorVisible(false);
                }
            }
        });
        otpDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing in field 2 moves focus to field 3, and deleting its
                // character moves focus back to field 1.
                if (s.length() > 0) {
                    otpDigit3.requestFocus();
                    otpDigit3.setCursorVisible(false);
                } else if (s.length() == 0) {
                    otpDigit1.requestFocus();
                    otpDigit1.setCursorVisible(false);
                }
            }
        });
        otpDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit4.requestFocus();
                    otpDigit4.setCursorVisible(false);

                } else if (s.length() == 0) {
                    otpDigit2.requestFocus();
                    otpDigit2.setCursorVisible(false);
                }
            }
        });
        // The last field only moves focus back, since no field follows it.
        otpDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    otpDigit3.requestFocus();
                    otpDigit3.setCursorVisible(false);
                }
            }
        });
        containerLayout.addView(container2);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The listener is removed before checking so repeated taps cannot re-enter. It is restored
        // only when the check fails; on success navigation proceeds and it stays off.
        if (v.getId() == IdResources.btn_next) {
            nextButton.setOnClickListener(null);
            hideKeyboard(v);
            if (canProceed()) {
                // A fresh activation goes to showNextScreen; any other registration goes to
                // openNextScreen.
                if (UserRegistrationInfo.getInstance().isFreshActivation()) {
                    showNextScreen();
                } else {
                    openNextScreen();
                }
            } else {
                nextButton.setOnClickListener(this);
            }
        } else if (v.getId() == IdResources.tv_resend_otp) {
            // At the resend limit, the counters reset only when today's day of month is greater
            // than dayOfOtp. For example, with dayOfOtp 10, a tap on day 11 clears both and
            // resends, while a tap on day 10 only shows the toast.
            if (UserRegistrationInfo.getInstance().otpCount
                    >= UserRegistrationInfo.getInstance().otpLimit) {
                // Resend limit reached: allow again only on a later day of the month
                if (Calendar.getInstance().get
                        (Calendar.DAY_OF_MONTH) > UserRegistrationInfo.getInstance().dayOfOtp) {
                    UserRegistrationInfo.getInstance().dayOfOtp = 0;
                    UserRegistrationInfo.getInstance().otpCount = 0;
                    // The dialog is shown before the task starts, so onPendingResume has a dialog
                    // to dismiss when the result arrives.
                    launchRegistrationHome();
                    showShareLogsDialog();
                } else {
                    ToastUtils.makeToast(
                            getString(StringResources.error_otp_exceed), Toast.LENGTH_LONG);
                }
            } else {
                launchRegistrationHome();
                showShareLogsDialog();
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Detaches and cancels any earlier task before starting a new one with this fragment as
     * callback, so only the latest task reports back.
     */
    private void showShareLogsDialog() {
        if (null != otpTask) {
            otpTask.detachListener();
            otpTask.cancel(true);
        }
        otpTask = new ProductKeyCheckTask(this, maxAttempts);
        otpTask.execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when the fields were bound in onCreateView: it focuses the first field and
        // scrolls the form to the bottom.
        if (null != otpDigit1) {
            otpDigit1.requestFocus();
            findWritableExternalPath();
        }
    }

    @Override
    protected boolean canProceed() {
        // Null text counts as empty and each part is trimmed, so fields "1", "2", "" and "4" yield
        // "124". validateOtp may throw a CodedException, and a mismatch throws one with code 16,
        // so both failures share the catch below.
        StringBuilder otp = new StringBuilder();
        String value1 = otpDigit1.getText() == null ? "" : otpDigit1.getText().toString().trim();
        String value2 = otpDigit2.getText() == null ? "" : otpDigit2.getText().toString().trim();
        String value3 = otpDigit3.getText() == null ? "" : otpDigit3.getText().toString().trim();
        String value4 = otpDigit4.getText() == null ? "" : otpDigit4.getText().toString().trim();
        otp.append(value1);
        otp.append(value2);
        otp.append(value3);
        otp.append(value4);
        try {

            RegistrationValidator.validateOtp(otp.toString());

            // The typed code is on the left of equals, so a null mobileOtp counts as a mismatch
            // rather than throwing.
            if (otp.toString().equals(UserRegistrationInfo.getInstance().mobileOtp) == true) {
                // A matching code stores 3 under this key in the encrypted preferences before
                // returning true.
                EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 3);
                //success
            } else {
                throw new CodedException(ApplicationManager.getAppContext().getString(AppResources.StringRes.error_invalid_otp), 16);
            }
        } catch (CodedException ce) {

            // Shows the exception message, focuses it and scrolls down so it stays visible below
            // the fields.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(ce.getMessage());
            errorText.requestFocus();
            findWritableExternalPath();
            return false;
        }
        // Hides any error left from an earlier failed attempt.
        errorText.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean isNextInputValid() {
        // Only checks that all four trimmed fields are non-empty; content and correctness are left
        // to canProceed.
        String text1 = otpDigit1.getText() == null ? "" : otpDigit1.getText().toString().trim();
        String text2 = otpDigit2.getText() == null ? "" : otpDigit2.getText().toString().trim();
        String text3 = otpDigit3.getText() == null ? "" : otpDigit3.getText().toString().trim();
        String text4 = otpDigit4.getText() == null ? "" : otpDigit4.getText().toString().trim();
        return text1.length() > 0 && text2.length() > 0
                && text3.length() > 0 && text4.length() > 0;
    }

    @Override
    public String getScreenName() {
        return "Registration:SetOTP";
    }

    @Override
    public void onStateChange(ValueHolder response) {
        // The response is stored first so the deferred path can still read it. While paused,
        // pendingResume is set instead of touching the UI.
        this.response = response;
        if (isPaused) {
            pendingResume = true;
        } else {
            onPendingResume();
        }
    }

    @Override
    protected void onPendingResume() {

        // The dialog is dismissed only when the activity is available, the dialog is still
        // attached and the fragment is resumed; otherwise it is left showing.
        if (!isActivityUnavailable() && null != progressDialog && !progressDialog.isDetached()
                && isResumed()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Posted to the handler so the result is handled after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Based on this response warn user or retry OTP
                // generation here
                if (null == response.getPayload()) {
                    RegistrationError error = LicenseBackend2.getInstance()
                            .getLastError();
                    // Error types 5 and 6 get a retry dialog: positive resends exactly as the
                    // resend link does, and negative finishes the activity.
                    if (null != error && (error.getType() == 5
                            || error.getType() == 6)) {
                        BaseDialogFragment dialog = LicenseDialogs.
                                createRetryDialog(error.getDescription(), new BaseDialogFragment.ButtonCallback() {
                                    @Override
                                    public boolean onPositive(android.support.v4.app.DialogFragment fragment) {

                                        launchRegistrationHome();
                                        showShareLogsDialog();
                                        return true;
                                    }

                                    @Override
                                    public boolean onNegative(android.support.v4.app.DialogFragment fragment) {

                                        if (null != getActivity()) {
                                            getActivity().finish();
                                        }
                                        return false;
                                    }
                                });
                        replaceFragment(dialog, "dlg");

                    } else {
                        // show error for not sending OTP
                        if (null != error && error.iStatusCode
                                == 69) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(getString(StringResources.error_otp_exceed));

                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(getString(StringResources.error_otp_not_generated));
                        }
                        errorText.requestFocus();
                        nextButton.setOnClickListener(SetOtpFragment.this);
                    }
                    // The task is cancelled after every failed result, whichever message was
                    // shown.
                    cancelOtpTask();
                } else {
                    // A payload is cast to RegistrationDetails. A blank or null key counts as
                    // failure: the fetched-today flag is cleared, Next is re-enabled and the error
                    // is shown. A non-blank key changes nothing here.
                    RegistrationDetails details = (RegistrationDetails) response.getPayload();

                    if (null == details.getKey() || details.getKey().trim().length() == 0) {
                        settings.setDetFetchToday(false);
                        nextButton.setOnClickListener(SetOtpFragment.this);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(StringResources.error_otp_not_generated));
                        errorText.requestFocus();
                        cancelOtpTask();
                    }
                }
            }
        });
    }

    /**
     * Scrolls the form down, then detaches and cancels the current task; the otpTask field still
     * refers to it afterwards.
     */
    private void cancelOtpTask() {
        findWritableExternalPath();
        if (null != otpTask) {
            otpTask.detachListener();
            otpTask.cancel(true);
        }
    }

    @Override
    public void onStateReset(ValueHolder response) {
    }

    /**
     * Scrolls the ScrollView to its bottom. The scroll is posted so it runs after any pending
     * layout, such as a newly shown error line.
     */
    void findWritableExternalPath() {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
