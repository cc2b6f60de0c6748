/*
 * Lets the user set or change a device password, in a mode read from an integer event source
 * passed in the fragment arguments. Source 2 shows and requires the old password. Sources 1 and 3
 * hide it, and source 3 also swaps the screen title. A shared text watcher enables the save button
 * only while the checked fields hold text. Both the button and the keyboard's Done or Enter key
 * run one submit path, which validates the input, hands over the new password and finishes the
 * activity with a result.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private TextView oldPasswordLabel;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button saveButton;
    private TextView oldPasswordError;
    private TextView newPasswordError;
    private TextView confirmPasswordError;

    /**
     * Stays 2 when there are no arguments or the key is absent, which is the mode that asks for
     * the old password.
     */
    private int eventSource = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Extract the event source from the fragment arguments.
            this.eventSource = bundle.getInt(
                    "KEY_EVENT_SOURCE",
                    2);
        }
        if(LogHelper.enabled){
            LogHelper.logMessage("SETTINGS", 1, "eventSource: " + this.eventSource);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only source 3 gets the set-password title; 1, 2 and any other value show the
        // change-password title.
        String title = 3 != this.eventSource ? ResourceHelper.getStringResource(R.string.title_change_password_screen)
                : ResourceHelper.getStringResource(R.string.title_set_password_screen);
        ((BaseActionBarActivity)getActivity()).setTitle(title);
        View view = inflater.inflate(R.layout.frg_layout_change_password, container, false);
        oldPasswordLabel = (TextView)view.findViewById(R.id.tvOldPassword);
        oldPasswordInput = (EditText)view.findViewById(R.id.etEnterOldPassword);
        newPasswordInput = (EditText) view.findViewById(R.id.etEnterNewPassword);
        confirmPasswordInput = (EditText) view.findViewById(R.id.etConfirmedNewPassword);
        saveButton = (Button) view.findViewById(R.id.btnSave);
        oldPasswordError = (TextView) view.findViewById(R.id.tvOldPwdError);
        newPasswordError = (TextView) view.findViewById(R.id.tvNewPwdError);
        confirmPasswordError = (TextView) view.findViewById(R.id.tvConfirmedPwdError);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    private void setupListeners() {
        saveButton.setOnClickListener(this);
        newPasswordInput.setOnEditorActionListener(this);
        confirmPasswordInput.setOnEditorActionListener(this);
        // Sources 1 and 3 skip the old-password field, so it gets no listeners and focus starts on
        // the new password; any other source shows it.
        if (1 == this.eventSource
                || 3 == this.eventSource) {
            oldPasswordLabel.setVisibility(View.GONE);
            oldPasswordInput.setVisibility(View.GONE);
            newPasswordInput.requestFocus();
        } else {
            oldPasswordLabel.setVisibility(View.VISIBLE);
            oldPasswordInput.setVisibility(View.VISIBLE);
            oldPasswordInput.setOnEditorActionListener(this);
            oldPasswordInput.requestFocus();
            oldPasswordInput.addTextChangedListener(textWatcher);
        }
        // The watcher and the whitespace filter go on the new and confirm fields in every mode;
        // the old field gets the watcher only in the branch above and never the filter.
        newPasswordInput.addTextChangedListener(textWatcher);
        ToastUtils.addWhitespaceFilter(newPasswordInput);
        confirmPasswordInput.addTextChangedListener(textWatcher);
        ToastUtils.addWhitespaceFilter(confirmPasswordInput);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Only afterTextChanged does work, re-running the full button check on each edit of any
     * watched field.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            updateSaveButtonState();
        }
    };

    /**
     * Stops at the first empty field, hiding that field's error and disabling save, so later
     * fields are not examined. The old password is not trimmed, so a value of only spaces counts
     * as filled, while new and confirm are trimmed. Example in source 2: old "x", new "abc",
     * confirm "  " reaches the third check and disables the button.
     */
    private void updateSaveButtonState() {
        if (2 == this.eventSource) {
            Editable oldPassword = oldPasswordInput.getText();
            if(null == oldPassword || oldPassword.toString().equalsIgnoreCase("")){
                oldPasswordError.setVisibility(View.GONE);
                saveButton.setEnabled(false);
                return;
            }
        }
        Editable password = newPasswordInput.getText();
        if ( null == password || password.toString().trim().equalsIgnoreCase("") ) {
            newPasswordError.setVisibility(View.GONE);
            saveButton.setEnabled(false);
            return;
        }
        Editable confirmedPwd = confirmPasswordInput.getText();
        if (null == confirmedPwd || confirmedPwd.toString().trim().equalsIgnoreCase("") ) {
            confirmPasswordError.setVisibility(View.GONE);
            saveButton.setEnabled(false);
            return;
        }
        saveButton.setEnabled(true);
    }

    @Override
    public String getScreenName() {
        return "General Settings" + ResourceHelper.getStringResource(R.string.google_analytics_change_password);
    }

    /**
     * Returns true only after every check passes; each failure shows one error, moves focus and
     * returns false. All errors are hidden first so text from an earlier attempt does not linger.
     */
    private boolean validateAndSave() {
        oldPasswordError.setVisibility(View.GONE);
        newPasswordError.setVisibility(View.GONE);
        confirmPasswordError.setVisibility(View.GONE);
        boolean isValid;
        String newPassword = newPasswordInput.getText().toString().trim();
        try {
            // The stored password is the comparison value for the reuse check; in source 2 it is
            // replaced by the typed old password once isDevicePassword accepts it.
            String oldPassword = GeneralSettings.getDevicePassword();
            if (2 == this.eventSource) {
                oldPassword = oldPasswordInput.getText().toString();
                isValid = GeneralSettings.isDevicePassword(oldPassword.trim());
                if (!isValid) {
                    oldPasswordError.setVisibility(View.VISIBLE);
                    oldPasswordError.setText(R.string.error_message_invalid_old_password);
                    oldPasswordInput.requestFocus();
                    return false;
                }
            }
            // The new value is checked first, then the confirmation, then that both match; the
            // first failing call throws, so at most one error shows per attempt.
            RegistrationValidator.validatePin(newPassword, false);
            newPasswordError.setVisibility(TextView.GONE);
            String confirmPassword = confirmPasswordInput.getText().toString().trim();
            RegistrationValidator.validatePin(confirmPassword, true);
            confirmPasswordError.setVisibility(TextView.GONE);
            RegistrationValidator.validatePasswordConfirm(newPassword, confirmPassword);
            confirmPasswordError.setVisibility(TextView.GONE);
            // Example: comparison value "1234" and new "1234" shows the already-used message under
            // the new field.
            if (newPassword.equals(oldPassword)) {
                newPasswordError.setVisibility(TextView.VISIBLE);
                newPasswordError.setText(R.string.gs_msg_already_used_pin);
                newPasswordInput.requestFocus();
                return false;
            }
        } catch (CodedException ce) {
            // Code 1 goes to the new-password error, 2 and 9 to the confirm error; any other code
            // returns false with no visible message.
            if (1 == ce.getCode()) {
                newPasswordError.setVisibility(TextView.VISIBLE);
                newPasswordError.setText(ce.getMessage());
                newPasswordInput.requestFocus();
                return false;
            } else if (2 == ce.getCode()) {
                confirmPasswordError.setVisibility(TextView.VISIBLE);
                confirmPasswordError.setText(ce.getMessage());
                confirmPasswordInput.requestFocus();
                return false;
            } else if (9 == ce.getCode()) {
                confirmPasswordError.setVisibility(TextView.VISIBLE);
                confirmPasswordError.setText(ce.getMessage());
                confirmPasswordInput.requestFocus();
            }
            return false;
        }
        GeneralSettings.checkAndClearPassword(newPassword);
        return true;
    }

    @Override
    public void onClick(View v) {
        submitPasswordChange();
    }

    /**
     * Shared by the button and the keyboard action.
     */
    private void submitPasswordChange() {
        AnalyticsTracker.getInstance().sendEvent("General Settings",
                "Functionality",
                ResourceHelper.getStringResource(R.string.gs_analytics_change_pwd_save_btn_click),
                null);
        //Hide the soft-keyboard
        UiUtils.hideSoftKeyboard(getActivity(), saveButton);

        final boolean isValid = validateAndSave();
        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 1, "isValid: " + isValid);
        }
        // On success the activity gets RESULT_OK and closes, with the confirmation toast only in
        // source 2; on failure the screen stays open showing the error.
        if (isValid) {
            SettingsUtil.setStoredFlag(true);
            getActivity().setResult(Activity.RESULT_OK);
            if (2 == this.eventSource) {
                ToastUtils.makeToastById(R.string.toast_message_new_password_save, Toast.LENGTH_LONG);
            }
            getActivity().finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Every Done action or Enter key is consumed, but submission needs the save button visible
        // and enabled, as the watcher set it. Enter delivers a key-down and a key-up, so acting
        // only on ACTION_DOWN or a null event submits once.
        if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if ( null != saveButton && saveButton.getVisibility() == View.VISIBLE
                    && saveButton.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN) ) {
                submitPasswordChange();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the view references are dropped here and rebuilt
        // in the next onCreateView.
        oldPasswordLabel = null;
        oldPasswordInput = null;
        newPasswordInput = null;
        confirmPasswordInput = null;
        saveButton = null;
        oldPasswordError = null;
        newPasswordError = null;
        confirmPasswordError = null;
    }

    @Override
    public boolean onBackPressed() {
        // The cancel result is set before the base class handles back.
        getActivity().setResult(Activity.RESULT_CANCELED);
        return super.onBackPressed();
    }
}
