/*
 * Collects a Wi-Fi network name, a security type and a password in a dialog, then asks
 * WifiConfigurator to join that network. initDialog shows the dialog and posts detachWindow to the
 * UI queue. detachWindow looks up the views, fills the security spinner and wires the listeners.
 * onClick validates the input and submits it. After a successful connect, it starts an
 * InternetNotAvailableOverlay with the stored mode, schedules that overlay's status update, and
 * dismisses itself. attachWindow later cancels that update. The spinner position is the shared
 * key: the three index fields decide both whether the password row is visible and which security
 * name goes into the CommandRecord.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.CommandRecord;
import com.bratavio.platform.antitheft.backend.WifiConfigurator;
import com.bratavio.platform.dialogs.ContentDialog;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

class ConfigureWifiOverlay extends ContentDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText ssidInput;
    private EditText passwordInput;
    private Spinner securitySpinner;
    private Button submitButton;
    /**
     * Set only after a successful connect, so it stays null if the user never connected.
     * attachWindow uses it to cancel the scheduled status update.
     */
    private InternetNotAvailableOverlay pinTimer;
    private TextView passwordLabel;
    /**
     * Stored by initDialog and passed unchanged to InternetNotAvailableOverlay.initialize after a
     * successful connect.
     */
    private int mode;
    /**
     * The three index fields must match the order of entries in the security string array loaded
     * into the spinner, because the visibility listener and securityName both compare raw
     * positions against them. They are constant, which lets them serve as switch case labels in
     * securityName.
     */
    private final int securityNoneIndex = 0;
    private final int securityWepIndex = 1;
    private final int securityWpaIndex = 2;

    public ConfigureWifiOverlay() {
        super(ApplicationManager.getAppContext());
    }

    public void initDialog(int option) {
        mode = option;
        setTheme(AntiTheftStrings.Styles.QhTheme_Dialog);
        setContentLayout(AntiTheftStrings.Layouts.dlg_frg_at_configure_wifi_overlay);
        // View lookups are deferred to the runnable posted below, so every view field read by
        // onClick and onEditorAction stays null until that runnable has run.
        show();
        setDialogTitle(getString(
                AntiTheftStrings.Messages.at_title_configure_wifi_dlg));

        postOnUi(new Runnable() {
            @Override
            public void run() {
                detachWindow();
            }
        });
    }

    private void detachWindow() {
        securitySpinner = (Spinner) findView(AntiTheftStrings.Ids.spSecurityOption);
        // The order of the loaded string array defines spinner positions 0 to 2, which are
        // compared against the index fields.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                AntiTheftStrings.Layouts.spinner_item,
                ResourceHelper.getStringArray(AntiTheftStrings.Arrays.array_configure_wifi_security_optionn));
        adapter.setDropDownViewResource(AntiTheftStrings.Layouts.dropdown_item_single_text);
        securitySpinner.setAdapter(adapter);

        ssidInput = (EditText) findView(AntiTheftStrings.Ids.etNetworkSSId);
        ssidInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ssidInput.setOnEditorActionListener(this);
        ssidInput.requestFocus();

        passwordInput = (EditText) findView(AntiTheftStrings.Ids.etWifiPassword);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        Button cancelButton = (Button) findView(AntiTheftStrings.Ids.btnCancelPw);
        cancelButton.setOnClickListener(this);

        submitButton = (Button) findView(AntiTheftStrings.Ids.btnSubmit);
        submitButton.setOnClickListener(this);
        submitButton.setText(getString(AntiTheftStrings.Messages.btn_connect));

        passwordLabel = (TextView) findView(AntiTheftStrings.Ids.tvWifiPassword);
        // The password row starts hidden to match security index 0, which needs no password.
        passwordLabel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 2 matches neither branch, so visibility is left as it
                // was.
                if (position == securityNoneIndex) {
                    passwordLabel.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                } else if ((position == securityWepIndex) || (position == securityWpaIndex)) {
                    passwordLabel.setVisibility(View.VISIBLE);
                    passwordInput.setVisibility(View.VISIBLE);
                    passwordInput.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Turns a spinner position into the security name stored in the CommandRecord; for example,
     * position 2 gives "WPA_WPA2_PSK". Any other position, including -1 when nothing is selected,
     * yields an empty string.
     */
    private String securityName(int position) {
        String name = "";
        switch (position) {
            case securityNoneIndex:
                name = "NONE";
                break;
            case securityWepIndex:
                name = "WEP";
                break;
            case securityWpaIndex:
                name = "WPA_WPA2_PSK";
                break;
        }
        return name;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == AntiTheftStrings.Ids.btnSubmit) {
            try {
                String networkSSID = ssidInput.getText().toString();
                String networkPassword = passwordInput.getText().toString();
                int selectedSecurityIndex = securitySpinner.getSelectedItemPosition();
                String securityOption = securityName(selectedSecurityIndex);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 1, "DlgFrgConfigureWifiOverlay "
                            + "networkSSID: " + networkSSID
                            + " securityOption: " + securityOption);
                }
                // Checks run in order and each returns early with the dialog left open: a blank
                // SSID is rejected first, then a blank password, but only when the security is not
                // none. For example, SSID "Home" with WEP and an empty password shows the
                // password-empty banner. With none selected, the hidden password text is still
                // read and passed on.
                if (StringUtils.isBlank(networkSSID)) {
                    ToastUtils.showBanner(
                            getString(AntiTheftStrings.Messages.at_configure_wifi_error_msg_id_empty),
                            Toast.LENGTH_SHORT);
                    return;
                } else if (selectedSecurityIndex != securityNoneIndex
                        && StringUtils.isBlank(networkPassword)) {
                    ToastUtils.showBanner(
                            getString(AntiTheftStrings.Messages.at_configure_wifi_error_msg_password_empty),
                            Toast.LENGTH_SHORT);
                    return;
                }
                CommandRecord commandRecord = new CommandRecord(networkSSID, securityOption, networkPassword);
                // connectToNetwork receives this dialog and the record, and its boolean result
                // chooses between the success path and the failure path.
                if (WifiConfigurator.getInstance().connectToNetwork(this, commandRecord)) {
                    ToastUtils.showBanner(
                            getString(AntiTheftStrings.Messages.at_configure_wifi_success_msg),
                            Toast.LENGTH_SHORT);

                    // Each success assigns a new overlay to pinTimer, so attachWindow can cancel
                    // only the most recent one.
                    pinTimer = new InternetNotAvailableOverlay();
                    pinTimer.initialize(mode);
                    pinTimer.scheduleStatusUpdate(6000L);
                } else {
                    ToastUtils.showBanner(
                            getString(AntiTheftStrings.Messages.at_configure_wifi_failed_msg),
                            Toast.LENGTH_SHORT);
                    ToastUtils.showBanner(
                            getString(AntiTheftStrings.Messages.at_configure_wifi_failed_msg),
                            Toast.LENGTH_SHORT);
                    // On failure the dialog stays open so the user can edit the fields and try
                    // again.
                    return;
                }

            } catch (Exception e) {
                // Any exception during submit ends here. It is logged, reported as a failure, and
                // the dialog stays open for another attempt.
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 1, "DlgFrgConfigureWifiOverlay submit failed: " + e);
                }
                ToastUtils.showBanner(
                        getString(AntiTheftStrings.Messages.at_configure_wifi_failed_msg),
                        Toast.LENGTH_SHORT);
                return;
            }
        } else if (id == AntiTheftStrings.Ids.btnCancelPw) {

        }
        // Reached after a successful connect and after cancel.
        closeOverlay();
    }

    private void closeOverlay() {
        dismiss();
    }

    /**
     * Cancels the status update of the overlay started on connect, if there is one. It dismisses
     * only while the dialog is still attached, so calling it after closeOverlay does not dismiss a
     * second time.
     */
    public void attachWindow() {
        if (pinTimer != null) {
            pinTimer.cancelStatusUpdate();
        }
        if (isAttached()) {
            dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handledEvent = false;
        // Fires on the DONE action or on any Enter key event. The event is null when the action
        // comes from the soft keyboard.
        if ((actionId == EditorInfo.IME_ACTION_DONE)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            // Only the password field submits. For a hardware Enter key, it submits only on
            // key-down, so the matching key-up does not trigger a second submit.
            if ((EditText) findView(textView.getId())
                    == (EditText) findView(AntiTheftStrings.Ids.etWifiPassword)
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                UiUtils.hideSoftKeyboard(ApplicationManager.getAppContext(), ssidInput);
                submitButton.performClick();
            }
            // DONE or Enter is reported as handled from any field, even from the SSID field, where
            // nothing is submitted.
            handledEvent = true;
        } else {
            // NEXT from the SSID field hides the keyboard and moves focus to the security spinner
            // instead of the password field, which may be hidden.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if ((EditText) findView(textView.getId())
                        == (EditText) findView(AntiTheftStrings.Ids.etNetworkSSId)) {
                    UiUtils.hideSoftKeyboard(ApplicationManager.getAppContext(), ssidInput);
                    securitySpinner.requestFocus();
                } else if ((Spinner) findView(textView.getId())
                        == (Spinner) findView(AntiTheftStrings.Ids.spSecurityOption)) {
                    UiUtils.showSoftKeyboard(ApplicationManager.getAppContext(), passwordInput);
                    passwordInput.requestFocus();
                }
                handledEvent = true;
            }
        }
        return handledEvent;
    }
}
