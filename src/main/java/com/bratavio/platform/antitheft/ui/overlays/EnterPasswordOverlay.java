/*
 * Shows a dialog that either checks the anti-theft password to lift a device block or collects a
 * new password twice. It collects the new password when the encrypted "Mobsec" flag
 * KEY_RESET_PASSWORD is set or an entered value passes verifyStoredValue. attachWindow shows the
 * dialog, picks the mode from that flag and posts bindViews, which wires the two text fields
 * differently for each mode. The submit button and the keyboard Done/Enter action route through
 * passwordMode to submitUnlockPassword or submitResetPassword, and both can reach unblockDevice,
 * which may still refuse while an admin-tool block is active. Wrong unlock attempts are counted in
 * AntitheftSettings, and reaching a configured limit triggers an intruder photo and a broadcast
 * receiver registration.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CameraCapture;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.receivers.AntitheftCardEventReceiver;
import com.bratavio.platform.dialogs.ContentDialog;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ToastUtils;

/**
 * This class displays an overlay which prompts user to enter/reset
 * anti-theft password.
 */
public class EnterPasswordOverlay extends ContentDialog implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Set only when an intruder capture starts; unblockDevice unregisters it when non-null.
     */
    private AntitheftCardEventReceiver cardEventReceiver;
    /**
     * Null until the forgot-password link is tapped; kept so dismissWithForgotPasswordOverlay can
     * close that dialog as well.
     */
    private ForgotPinOptionsOverlay forgotPasswordOverlay;
    private static final String TAG = "AT";
    private Button submitButton;
    private EditText confirmPasswordField;
    private EditText passwordField;
    /**
     * Decides which fields bindViews shows and which submit method onClick calls; set in
     * attachWindow and switched to reset by a successful verifyStoredValue check in
     * submitUnlockPassword.
     */
    private int passwordMode = UNLOCK_PASSWORD_MODE;
    private static final int UNLOCK_PASSWORD_MODE = 1;
    private static final int RESET_PASSWORD_MODE = 2;



    /**
     * Builds the dialog on the context from ApplicationManager.getAppContext(); nothing is shown
     * until attachWindow is called.
     */
    public EnterPasswordOverlay() {
	super(ApplicationManager.getAppContext());
    }

    public void attachWindow() {
	setTheme(AntiTheftStrings.Styles.QhTheme_Dialog);
	setContentLayout(AntiTheftStrings.Layouts.dlg_frg_enter_password);
	show();
	// Reset on every attach so a reused instance starts in unlock mode unless the stored flag
	// below says otherwise.
	passwordMode = UNLOCK_PASSWORD_MODE;
	Boolean keyResetPassword = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
		"KEY_RESET_PASSWORD", false);
	if (keyResetPassword) {
	    passwordMode = RESET_PASSWORD_MODE;
	}

	if (LogHelper.enabled) {
	    LogHelper.logMessage(TAG, 3, "DlgFrgenterPW : password type " + passwordMode);
	}
	
	// Views are looked up in a posted task after setContentLayout and show(); passwordMode must
	// already be decided here because bindViews reads it.
	postOnUi(new Runnable() {
	    @Override
	    public void run() {
		bindViews();
	    }
	});
    }

    /**
     * In unlock mode the single visible field is the etConfirmPassword view and etEnterPassword is
     * hidden; in reset mode etEnterPassword takes the new password and etConfirmPassword its
     * repeat. submitUnlockPassword calls this again after switching mode, so each branch resets
     * texts, hints, visibility and listeners.
     */
    private void bindViews() {
	Button btnCancel = (Button) findView(AntiTheftStrings.Ids.btnCancelPw);
	btnCancel.setOnClickListener(this);
	submitButton = (Button) findView(AntiTheftStrings.Ids.btnSubmit);
        submitButton.setOnClickListener(this);
        TextView forgotPasswordLink = (TextView) findView(AntiTheftStrings.Ids.linkForgotPassword);
	if (passwordMode == UNLOCK_PASSWORD_MODE) {
	    AnalyticsTracker.getInstance().sendEvent("Anti-theft",
		    "Functionality",
		    getString(AntiTheftStrings.Messages.ga_at_enter_password_overlay), null);

	    passwordField = (EditText) findView(AntiTheftStrings.Ids.etConfirmPassword);
            passwordField.setText("");
	    passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    submitButton.setText(getString(AntiTheftStrings.Messages.phone_btn_settings_unlock));
            setDialogTitle(getString(AntiTheftStrings.Messages.phone_title_settings_unblock_device));
	    passwordField.setHint(AntiTheftStrings.Messages.hint_enter_password);
            forgotPasswordLink.setOnClickListener(this);
            forgotPasswordLink.setTextColor(getResources().getColor(AntiTheftStrings.Colors.link));
	    // Hidden so only one field shows while unlocking; the reset branch makes it visible again
	    // when bindViews reruns.
	    findView(AntiTheftStrings.Ids.etEnterPassword).setVisibility(View.GONE);

	} else if (passwordMode == RESET_PASSWORD_MODE) {
	    AnalyticsTracker.getInstance().sendEvent("Anti-theft",
		    "Functionality",
		    getString(AntiTheftStrings.Messages.ga_at_reset_password_overlay), null);

            forgotPasswordLink.setVisibility(View.GONE);

	    passwordField = (EditText) findView(AntiTheftStrings.Ids.etEnterPassword);
	    passwordField.setText("");
	    // Next moves focus to the confirmation field through onEditorAction, and Done on that
	    // field submits.
	    passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            submitButton.setText(getString(AntiTheftStrings.Messages.phone_btn_settings_submit));
            setDialogTitle(getString(AntiTheftStrings.Messages.phone_title_settings_reset_pwd));
	    passwordField.setHint(AntiTheftStrings.Messages.hint_confirm_enter_password);

	    findView(AntiTheftStrings.Ids.etEnterPassword).setVisibility(View.VISIBLE);
	    confirmPasswordField = (EditText) findView(AntiTheftStrings.Ids.etConfirmPassword);
	    confirmPasswordField.setHint(AntiTheftStrings.Messages.hint_confirm_password);
	    confirmPasswordField.setText("");
	    confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    confirmPasswordField.setOnEditorActionListener(this);
	    confirmPasswordField.clearFocus();

	    // Applied only in reset mode; the unlock field gets no such filter.
	    ToastUtils.addWhitespaceFilter(passwordField);
	    ToastUtils.addWhitespaceFilter(confirmPasswordField);
	}
        // Common tail: passwordField now points at whichever view the branch chose, so listener,
        // focus and keyboard go to that field.
        passwordField.setText("");
	passwordField.setOnEditorActionListener(this);
	passwordField.requestFocus();
	// The keyboard request waits 100 ms, so it follows the focus request above.
	passwordField.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
	    }
	}, 100);

    }

    /**
     * Both entries are trimmed and validated. Any CodedException ends the reset, and only codes 1,
     * 2 and 9 show its message as a banner. A new password equal to the stored one is refused;
     * otherwise it is stored, reported to analytics and the device is unblocked.
     */
    private void submitResetPassword() {
	String newPassword = passwordField.getText().toString().trim();
	String confirmPassword = confirmPasswordField.getText().toString().trim();
	try {
	    RegistrationValidator.validatePin(newPassword, false);
	    RegistrationValidator.validatePin(confirmPassword, true);
	    RegistrationValidator.validatePasswordConfirm(newPassword, confirmPassword);
	} catch (CodedException e) {
	    if (1 == e.getCode()) {
		ToastUtils.showBanner(e.getMessage(), Toast.LENGTH_SHORT);
		return;
	    } else if (2 == e.getCode()) {
		ToastUtils.showBanner(e.getMessage(), Toast.LENGTH_SHORT);
		return;
	    } else if (9 == e.getCode()) {
		ToastUtils.showBanner(e.getMessage(), Toast.LENGTH_SHORT);
	    }
	    return;
	}

	if (SettingsUtil.matchesStoredValue(newPassword)) {
	    ToastUtils.showBannerById(AntiTheftStrings.Messages.at_msg_already_used_pin, Toast.LENGTH_SHORT);
	} else {
	    SettingsUtil.setStoredValue(newPassword);
	    AnalyticsTracker.getInstance().sendEvent("Anti-theft", 
		    "Setting Changed",
		    ApplicationManager.getAppContext().getString(AntiTheftStrings.Messages.ga_settings_event_password_reset)
		    , null);
	    unblockDevice();
	}
    }

    /**
     * Refuses with the invalid-password banner when an admin-tool block is active and either the
     * block came from the RDM command with no reset pending or AntitheftController.trustedSender
     * is set; the dialog then stays open. Otherwise it clears the admin flag, drops the intruder
     * receiver and closes the dialogs.
     */
    private void unblockDevice() {
	Boolean keyAdminToolBlock = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
		"KEY_ADMIN_TOOL_BLOCK", false);
	Boolean keyResetPassword = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
		"KEY_RESET_PASSWORD", false);
	if (LogHelper.enabled) {
	    LogHelper.logMessage(TAG, 1, "DlgFrgenterPW : unblockDevice() : adminToolBlock " + keyAdminToolBlock + ": resetPassword :"
		    + keyResetPassword);
	}
	if (keyAdminToolBlock) {

	    String msgSource = AntiTheftDeviceBlocker.getSource();
	    if (LogHelper.enabled) {
		LogHelper.logMessage(TAG, 1, "DlgFrgenterPW : unblockDevice() : msgSource " + msgSource);
	    }
	    // Nested if: the RDM check applies only while KEY_RESET_PASSWORD is false, and only this
	    // refusal also clears the field.
	    if (!keyResetPassword)
		if (ContactsVault.COMMAND_TYPE_RDM.equals(msgSource)) {
		    ToastUtils.showBannerById(AntiTheftStrings.Messages.phone_msg_settings_invalid_pwd_toast, Toast.LENGTH_LONG);
		    passwordField.setText("");
		    return;
		}

	    if (AntitheftController.trustedSender) {

		ToastUtils.showBannerById(AntiTheftStrings.Messages.phone_msg_settings_invalid_pwd_toast, Toast.LENGTH_LONG);
		return;
	    }

	    // Cleared only after both refusals are passed; submitUnlockPassword reads this flag
	    // afterwards to learn whether the unblock went through.
	    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
		    "KEY_ADMIN_TOOL_BLOCK", false);

	}
	if (LogHelper.enabled) {
	    LogHelper.logMessage(TAG, 3, "DlgFrgenterPW : unblockDevice ");
	}
	if (cardEventReceiver != null) {
	    LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).unregisterReceiver(
		    cardEventReceiver);
	}
	// The block screen is removed only when no reset is pending, while both dialogs are closed in
	// either case.
	dismissOverlayIfReset();
	dismissWithForgotPasswordOverlay();
    }

    /**
     * The trimmed entry has three outcomes: a value accepted by verifyStoredValue switches to
     * reset mode and rebinds, and a value accepted by matchesStoredValue unblocks the device.
     * Anything else, blank included, counts as a wrong attempt. The verify check runs first, so a
     * value that both methods accept leads to the reset form.
     */
    private void submitUnlockPassword() {
	String password = passwordField.getText().toString().trim();
	if (!StringUtils.isBlank(password) && SettingsUtil.verifyStoredValue(password)) {
	    passwordMode = RESET_PASSWORD_MODE;
	    bindViews();
	} else {
	    if (!StringUtils.isBlank(password) && SettingsUtil.matchesStoredValue(password)) {
		unblockDevice();
		// unblockDevice leaves KEY_ADMIN_TOOL_BLOCK set when it refused, and then the counter and
		// phone-blocked state stay as they were.
		if (EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
			"KEY_ADMIN_TOOL_BLOCK", false)) {
		    return;
		}
		// A correct password clears the persisted wrong-attempt count and the stored phone-blocked
		// state.
		AntitheftSettings.getInstance().setCounter(0);
		new AntitheftController();
		if (AntitheftSettings.getInstance().isPhoneBlocked()) {
		    AntitheftSettings.getInstance().setPhoneBlocked(false);
		}
		} else {
		    // Each wrong entry clears the field and raises the persisted counter by one before the
		    // camera check below.
		    ToastUtils.showBannerById(AntiTheftStrings.Messages.msg_invalid_password, Toast.LENGTH_LONG);
		    passwordField.setText("");
		    AntitheftSettings.getInstance().setCounter(AntitheftSettings.getInstance().getCounter() 
			    + 1);
		    // The camera check runs later from the field's message queue, after this click handler
		    // has returned.
		    passwordField.post(new Runnable() {
			@Override
		    public void run() {
			ApplicationManager
				.getInstance()
				.getCameraState();
			if (LogHelper.enabled) {
			    LogHelper.logMessage(
				    TAG, 1,
				    "DlgFrgenterPW : unblockDevice "
					    + ApplicationManager
						    .getInstance()
						    .getCameraState()
						    .isCameraEnabled()
					    + ":"
					    + ApplicationManager
						    .getInstance()
						    .getCameraState()
						    .isCameraBusy()
					    + ":"
					    + AntitheftSettings
						    .getInstance().getCounter()
					    + ":"
					    + getWrongPasswordAttempts());
			}
			// Capture the intruder once the allowed wrong attempts are used up
			if (ApplicationManager
				.getInstance()
				.getCameraState()
				.isCameraEnabled()
				&& !ApplicationManager
					.getInstance()
					.getCameraState()
					.isCameraBusy()
				&& AntitheftSettings
					.getInstance().getCounter() == getWrongPasswordAttempts()) {
			    // Registered before the capture starts so a receiver is listening for the image
			    // broadcast; unblockDevice later unregisters it.
			    registerActionReceiver("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE");
			    CameraCapture.captureIntruder();

			    // With a limit of 3 the counter reads 1, 2, then 3; if the camera is enabled and
			    // free at 3, the photo is taken and the count restarts at 0, so another capture
			    // needs three more wrong entries.
			    AntitheftSettings
				    .getInstance()
				    .setCounter(0);
			}
		    }
		    });
		}

	    }

	
    }

    /**
     * Creates a fresh AntitheftCardEventReceiver for a single action on the local broadcast
     * manager and keeps it in cardEventReceiver for later unregistering.
     */
    private void registerActionReceiver(String intentFilterAction) {

	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(intentFilterAction);
	cardEventReceiver = new AntitheftCardEventReceiver();
	LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).registerReceiver(
		cardEventReceiver,intentFilter);
    }

    /**
     * Read from an integer resource on each call; the counter must equal it exactly for a capture
     * to start.
     */
    private int getWrongPasswordAttempts() {
	return ApplicationManager.getAppContext().getResources().getInteger(AntiTheftStrings.Integers.wrong_password_attempts);
    }

    /**
     * Submit dispatches on passwordMode, and Cancel just closes. The forgot-password link opens
     * ForgotPinOptionsOverlay before closing this dialog and keeps the reference in
     * forgotPasswordOverlay.
     */
    @Override
    public void onClick(View view) {
	int id = view.getId();
	if (id == AntiTheftStrings.Ids.btnSubmit) {
	    if (passwordMode == UNLOCK_PASSWORD_MODE) {
		    submitUnlockPassword();
	    } else if (passwordMode == RESET_PASSWORD_MODE) {
		    submitResetPassword();
	    }
	} else if (id == AntiTheftStrings.Ids.btnCancelPw) {
	    detachWindow();
	} else if (id == AntiTheftStrings.Ids.linkForgotPassword) {
	    AnalyticsTracker.getInstance().sendEvent("Anti-theft", 
		    "Setting Changed",
		    ApplicationManager.getAppContext().getString(AntiTheftStrings.Messages.ga_settings_event_link_to_forget_password)
		    , null);
	    forgotPasswordOverlay = new ForgotPinOptionsOverlay();
            forgotPasswordOverlay.attachWindow();
            detachWindow();
	}
    }

    /**
     * Acts only when KEY_RESET_PASSWORD is false: it shows the unblocked banner and removes the
     * block screen; with a reset pending the block screen stays.
     */
    private void dismissOverlayIfReset() {
	Boolean keyResetPassword = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
		"KEY_RESET_PASSWORD", false);
	if (!keyResetPassword) {
	    if (LogHelper.enabled) {
		LogHelper.logMessage(TAG, 3, "DlgFrgenterPW : DissmissOverlay");
	    }
	    ToastUtils.showBannerById(AntiTheftStrings.Messages.phone_msg_settings_at_phone_unblocked, Toast.LENGTH_SHORT);
	    AntiTheftDeviceBlocker antiTheftDeviceBlocker =  AntiTheftDeviceBlocker.getInstance();
            antiTheftDeviceBlocker.dismissBlockScreenOverlay();
	}
    }

    /**
     * Hides the keyboard for passwordField before dismissing; used by Cancel and by the
     * forgot-password link.
     */
    public void detachWindow() {
	UiUtils.hideSoftKeyboard(this, passwordField);
        dismiss();
        if (isAttached()) {
            dismiss();
        }
    }
    
    /**
     * Closes the forgot-password dialog if this instance opened one, then this dialog if it is
     * still attached.
     */
    public void dismissWithForgotPasswordOverlay() {
	UiUtils.hideSoftKeyboard(this, passwordField);

        if (forgotPasswordOverlay != null) {
            forgotPasswordOverlay.detachWindow();
        }

        if (isAttached()) {
            dismiss();
        }
    }
	


    /**
     * Done or a hardware Enter submits through submitButton.performClick, so it follows the same
     * path as a tap. With a key event, only the ACTION_DOWN press clicks, so one Enter does not
     * submit twice, yet both down and up are reported as handled. Next moves focus to the
     * confirmation field and returns false.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	boolean handled = false;
	if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
		submitButton.performClick();
	    handled = true;
	} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
	    confirmPasswordField.requestFocus();
	}
	return handled;
    }
}
