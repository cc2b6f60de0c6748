/*
 * Lets the user edit first name, email and mobile number with country, and enables Save only when
 * a field differs from the loaded values or the stored mobile verification status is not 3. Save
 * validates the inputs, may pass through a permission wizard and onActivityResult, and then
 * proceedWithUpdates picks the path. Name and email go to UpdateUserDetailsTask, whose callback
 * chains into startMobileVerification when the mobile still needs it. Verification starts a
 * service, registers this fragment as a listener and schedules a ten-second timer; onEvent or the
 * timer then runs handleMobileUpdateResult on the UI thread. The original* fields hold confirmed
 * values, and the new* fields hold the values being submitted.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.country.CountryUtils;
import com.bratavio.platform.model.ItemInfo;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.license.backend.LicenseTasks.UpdateUserDetailsTask;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.ValueHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Edits name, email, mobile number and country. Email and name go through UpdateUserDetailsTask;
 * the mobile number goes through a verification service whose result arrives as an event or is
 * read from the stored status when the timer runs out.
 */
public class UserDetailsFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, EventListener {

    /**
     * Last confirmed values, filled from UserRegistrationInfo on load and after successful
     * updates. They start as empty strings, so the equals calls in updateSaveButtonState and
     * onClick never run on null, even when nothing is stored.
     */
    private String originalEmail = "";
    private String originalMobile = "";
    private String originalCountryCode = "";
    private String originalFirstName = "";
    private Spinner countrySpinner;
    private EditText emailField;
    private EditText mobileField;
    private EditText firstNameField;
    private EditText countryCodeField;
    /**
     * Dialing code without the plus sign. Every branch of loadUserDetails overwrites this initial
     * value, and the spinner callback and onClick later replace it with the code for the selected
     * label.
     */
    private String countryCode = "91";
    private Button saveButton;
    private WaitDialog waitDialog;
    /**
     * Values read from the fields in onClick and again on every text change. The callback copies
     * newEmail and newFirstName into the originals on success, and handleMobileUpdateResult copies
     * newMobile.
     */
    private String newMobile;
    private String newEmail;
    private String newFirstName;
    /**
     * Computed in onClick by case-insensitive comparison with the originals. proceedWithUpdates
     * and the callback use them to choose which steps run and which toast text is shown.
     */
    private boolean mobileChanged = false;
    private boolean firstNameChanged = false;
    private boolean emailChanged = false;
    /**
     * Non-null only while a verification wait is scheduled. handleMobileUpdateResult treats null
     * as meaning that the wait has ended.
     */
    private Timer progressTimer;
    // 0 = idle, 1 = updating, 2 = completed, 3 = failed
    private int updateStatus = 0;
    // 0 = idle, 1 = in progress, 2 = completed, 3 = failed
    private int updateState = 0;
    /**
     * Kept so cancelTimers can cancel the pending task separately from its timer.
     */
    private TimerTask waitTimerTask;
    /**
     * Reset to true at each Save that needs the mobile step, and recomputed after the permission
     * wizard returns. A false value makes the mobile step end with a failure toast instead of
     * starting verification.
     */
    private boolean permissionsGranted = true;
    /**
     * Receives the UpdateUserDetailsTask result on success or failure, then chains the mobile step
     * when the number changed or is still unverified.
     */
    private LicenseCallback licenseCallback = new LicenseCallback() {
        // Runs once per UpdateUserDetailsTask result. It sets updateState to 2 or 3, which
        // releases the in-progress guard in onClick.
        @Override
        public void onStateChange(ValueHolder in) {
            // isEnabled on the holder carries the task result: true for success, false for
            // failure.
            boolean res = in.isEnabled();
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "Update email id status: " + res);
            }
            int toastId;
            if (res) {
                // On success the originals take the submitted values, so updateSaveButtonState no
                // longer counts them as changes.
                updateState = 2;
                originalEmail = newEmail;
                originalFirstName = newFirstName;
                if (firstNameChanged) {
                    toastId = StringResources.toast_msg_user_details_update_success;
                    if (null != firstNameField) {
                        firstNameField.setEnabled(false);
                    }
                    // A changed name locks the name field and records in encrypted prefs that the
                    // name was updated.
                    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_USERNAME_UPDATED", true);
                } else {
                    toastId = StringResources.toast_msg_email_id_update_success;
                }
                updateProgressDialog(toastId);
                ToastUtils.showStatusById(toastId, Toast.LENGTH_SHORT);
            } else {
                // On failure the originals keep their old values, so the same edits still count as
                // changes and Save stays enabled.
                updateState = 3;
                if (firstNameChanged) {
                    toastId = StringResources.toast_msg_user_details_update_fail;
                } else {
                    toastId = StringResources.toast_msg_email_id_update_fail;
                }
                updateProgressDialog(toastId);
                ToastUtils.showStatusById(toastId, Toast.LENGTH_SHORT);
            }
            // The mobile step follows whether or not the name and email update succeeded. It runs
            // when the number changed or the stored status is not 3.
            boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
            if (mobileChanged || !isMobileVerificationDone) {
                // Without the permissions the chain stops here. The dialog is closed because no
                // later step would close it.
                if(!permissionsGranted){
                    ToastUtils.makeToastById(StringResources.toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
                    dismissProgressDialog();
                }
                else
                    startMobileVerification(newMobile);
            } else {
                // Nothing else is pending, so the button is refreshed and the dialog closed here.
                updateSaveButtonState();
                dismissProgressDialog();
            }
        }

        @Override
        public void onStateReset(ValueHolder in) {
        }
    };

    /**
     * Also writes the new* fields as a side effect. Example: unchanged name and email, a mobile
     * equal ignoring case, status 3 and an unchanged code disable Save. The same inputs with
     * status -1, the default when nothing is stored, enable it.
     */
    private void updateSaveButtonState() {
        if (null == saveButton)
            return;

        // Any blank field, after trimming, disables Save before anything is compared.
        if(null != firstNameField){
            Editable nameEdit = firstNameField.getText();
            if(null == nameEdit || nameEdit.toString().trim().equalsIgnoreCase("")){
                saveButton.setEnabled(false);
                return;
            }

        }
        if (null != emailField) {
            Editable emailEdit = emailField.getText();
            if (null == emailEdit || emailEdit.toString().trim().equalsIgnoreCase("")) {
                saveButton.setEnabled(false);
                return;
            }
        }
        if (null != mobileField) {
            Editable mobileNoEdit = mobileField.getText();
            if (null == mobileNoEdit || mobileNoEdit.toString().trim().equalsIgnoreCase("")) {
                saveButton.setEnabled(false);
                return;
            }
        }
        // A null field skips both the blank check and the comparison, so the button keeps its
        // previous state.
        if ((null == emailField) || (null == mobileField) || (null==firstNameField))
            return;

        newEmail = emailField.getText().toString();
        newMobile = mobileField.getText().toString();
        newFirstName = firstNameField.getText().toString();
        boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
        // Email and name are compared case-sensitively here, while onClick compares them ignoring
        // case. So a case-only edit enables Save, but no update runs.
        if (originalFirstName.equals(newFirstName) && originalEmail.equals(newEmail) && originalMobile.equalsIgnoreCase(newMobile) && isMobileVerificationDone && originalCountryCode.equals(countryCode))
            saveButton.setEnabled(false);
        else
            saveButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        // The host activity is cast to BaseActionBarActivity to set the title, so the fragment
        // must be hosted by one.
        super.onStart();
        ((BaseActionBarActivity) getActivity()).setTitle(ResourceHelper.getStringResource(StringResources.title_user_details_screen));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each editable field reports text changes to this fragment, which refreshes Save, and
        // reports Done or Enter, which triggers Save.
        View fragmentRootView = inflater.inflate(Layouts.frg_layout_user_details, container, false);
        countrySpinner = (Spinner) fragmentRootView.findViewById(IdResources.spCountry);
        saveButton = (Button) fragmentRootView.findViewById(IdResources.btnSave);
        saveButton.setOnClickListener(this);
        firstNameField = (EditText) fragmentRootView.findViewById(IdResources.etFirstName);
        firstNameField.setOnEditorActionListener(this);
        firstNameField.addTextChangedListener(this);
        emailField = (EditText) fragmentRootView.findViewById(IdResources.etEmailId);
        emailField.setOnEditorActionListener(this);
        emailField.addTextChangedListener(this);
        mobileField = (EditText) fragmentRootView.findViewById(IdResources.etMobileNumber);
        mobileField.setOnEditorActionListener(this);
        mobileField.addTextChangedListener(this);
        countryCodeField = (EditText) fragmentRootView.findViewById(IdResources.etCountryCode);
        // Fires for user picks and for the setSelection call in loadUserDetails. After that the
        // code field and countryCode follow the spinner label.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = (String) parent.getSelectedItem();
                String selectedCountryCode = CountryUtils.getCountryCode(label);
                // A label with no dialing code falls back to the default code instead of leaving
                // the field blank.
                if (StringUtils.isBlank(selectedCountryCode)) {
                    selectedCountryCode = CountryUtils.getDefaultCountryCode();
                }
                countryCodeField.setText("+" + selectedCountryCode);
                countryCode = selectedCountryCode;
                if(LogHelper.enabled){
                    LogHelper.logMessage("SETTINGS", 1, "Selected countryName: "+label+", countryCode: "+selectedCountryCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return fragmentRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must be in place before loadUserDetails selects an index in the spinner.
        populateCountrySpinner();
        loadUserDetails();
    }

    /**
     * Replaces waitDialog with a new dialog without dismissing an earlier one. Errors while
     * showing are only logged, so callers go on whether or not a dialog appears.
     */
    private void showProgressDialog(int msgId) {
        try {
            waitDialog = new WaitDialog(getActivity());
            waitDialog.showMessage(msgId);
            waitDialog.show();
        } catch (IllegalArgumentException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "IllegalArgumentException occurred while showing dialog.", e);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "Exception occurred while showing dialog.", e);
            }
        }
    }

    /**
     * The finally block clears the reference even when dismiss throws. Later update and dismiss
     * calls then do nothing until a new dialog is shown.
     */
    private void dismissProgressDialog() {
        try {
            if (null != waitDialog) {
                waitDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "IllegalArgumentException occurred while removing dialog.", e);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "Exception occurred while removing dialog.", e);
            }
        } finally {
            waitDialog = null;
        }
    }

    /**
     * Changes only the text of a dialog that is already showing; with no dialog the call has no
     * effect.
     */
    private void updateProgressDialog(int msgId) {
        try {
            if (null != waitDialog) {
                waitDialog.showMessage(msgId);
            }
        } catch (IllegalArgumentException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "IllegalArgumentException occurred while updating dialog.", e);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "Exception occurred while updating dialog.", e);
            }
        }
    }

    private void populateCountrySpinner() {
        List<String> countryList = CountryUtils.getCountryList();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), Layouts.spinner_item, IdResources.tvTitle, countryList);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(Layouts.dropdown_item_single_text);
        // attaching data adapter to spinner
        countrySpinner.setAdapter(dataAdapter);

    }

    @Override
    public String getScreenName() {
        // The analytics string is appended with no separator.
        return "General Settings" + ResourceHelper.getStringResource(StringResources.google_analytics_user_details);
    }

    /**
     * Blank stored values leave both the field and its original untouched, so the original stays
     * an empty string.
     */
    private void loadUserDetails() {
        String firstName = UserRegistrationInfo.getInstance().getUserName();
        if (!StringUtils.isBlank(firstName)) {
            firstNameField.setText(firstName);
            originalFirstName = firstName;
        }
        // The name is editable only when RegistrationHelper reports that no username prompt is
        // needed.
        if(!RegistrationHelper.shouldPromptUsername()){
            firstNameField.setEnabled(true);
        } else {
            firstNameField.setEnabled(false);
        }

        String email = UserRegistrationInfo.getInstance().getEmailId();
        if (!StringUtils.isBlank(email)) {
            originalEmail = email;
            emailField.setText(email);
        }
        String mobile = UserRegistrationInfo.getInstance().getPhoneNumber();
        if (!StringUtils.isBlank(mobile)) {
            mobileField.setText(mobile);
            originalMobile = mobile;
            // In the antivirus edition a stored number is locked here. setInputsEnabled(true)
            // below unlocks it again when verification is not done.
            if(EditionFlags.isAntivirusEdition())
                mobileField.setEnabled(false);
        }
        String iso = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getCountryIso();
        // Country fallback: a blank ISO, or one whose label has no spinner position (-1), switches
        // to the default code and index together. The dialing code for the ISO's label becomes
        // countryCode.
        int countryIndex = -1;
        // Example: an ISO whose item label sits at position 5 gives that label's code and index 5.
        // If getCountryItem returns null, the index stays -1 and the fallback applies.
        if (!StringUtils.isBlank(iso)) {
            ItemInfo countryItem = CountryUtils.getCountryItem(iso);
            if (null != countryItem) {
                countryCode = CountryUtils.getCountryCode(countryItem.getLabel());
                countryIndex = getCountryPosition(countryItem.getLabel());
            }
        } else {
            countryCode = CountryUtils.getDefaultCountryCode();
            countryIndex = CountryUtils.getDefaultCountryIndex();
        }
        if (-1 == countryIndex) {
            countryCode = CountryUtils.getDefaultCountryCode();
            countryIndex = CountryUtils.getDefaultCountryIndex();
        }
        // Taken before setSelection, so a spinner callback that produces a different code makes
        // Save count the country as changed.
        originalCountryCode = countryCode;
        countryCodeField.setText("+" + countryCode);
        // A selection callback from this call sets countryCode from the spinner label.
        countrySpinner.setSelection(countryIndex);
        boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 1, "FrgUserDetails:: isMobileVerificationDone: " + isMobileVerificationDone);
        }
        // A verified mobile (status 3) locks the country and number. Otherwise both stay editable,
        // and Save starts enabled until the check below looks for blank fields.
        if (isMobileVerificationDone) {
            setInputsEnabled(false);
        } else {
            setInputsEnabled(true);
            saveButton.setEnabled(true);
        }
        updateSaveButtonState();
    }

    /**
     * Called on the UI thread from both onEvent and the timer. It reads the stored status first,
     * then the event result in updateStatus, and then whether the timer is gone.
     */
    private synchronized void handleMobileUpdateResult() {
        boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
        // Status 3 counts as success whatever the event reported. The new number and code become
        // the originals, and the inputs are locked.
        if (isMobileVerificationDone) {
            originalMobile = newMobile;
            originalCountryCode = countryCode;
            updateProgressDialog(StringResources.toast_msg_mobile_no_update_success);
            ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_success, Toast.LENGTH_SHORT);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "Mobile number is updated successfully.");
            }
            setInputsEnabled(false);
        } else if (3 == updateStatus) {
            updateProgressDialog(StringResources.toast_msg_mobile_no_update_fail);
            ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "Mobile number is not updated.");
            }
            setInputsEnabled(true);
        } else if (progressTimer == null) {
            updateProgressDialog(StringResources.toast_msg_mobile_no_update_status);
            ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_status, Toast.LENGTH_SHORT);
            setInputsEnabled(false);
        } else {
            setInputsEnabled(true);
        }
        updateSaveButtonState();
        // The dialog stays open only while a timer is pending and the step is still marked 1.
        // onEvent cancels the timers first, so on that path the dialog is always dismissed.
        if (progressTimer != null && 1 == updateStatus) {
            return;
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Touches only the country spinner and the mobile field; the name and email fields keep their
     * own state.
     */
    private void setInputsEnabled(boolean enable) {

        if (null != countrySpinner) {
            countrySpinner.setEnabled(enable);
            countrySpinner.setFocusable(enable);
        }
        if (null != mobileField) {
            mobileField.setEnabled(enable);
            mobileField.setFocusable(enable);
            mobileField.setFocusableInTouchMode(enable);
        }
    }

    @Override
    public int onEvent(int type, Object in) {
        // Only type 56 with a non-null payload is handled, and the payload is unboxed as a
        // boolean. Any other call returns 0 with no effect.
        if (56 == type && null != in) {
            boolean ret = (boolean) in;
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "FrgUserDetails::eventNotify():ret: " + ret);
            }
            if (ret) {
                updateStatus = 2;
            } else {
                updateStatus = 3;
            }
            // The listener that startMobileVerification registers under 50 is removed after the
            // first handled result.
            ApplicationManager.getInstance().removeListener(50, this, 0);
            // Without an attached activity, only a toast reports the result. The timer is not
            // cancelled here, and its task checks for the activity again.
            if (getActivity() != null && !isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTimers();
                        handleMobileUpdateResult();
                    }
                });
            } else {
                if (ret) {
                    ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
                }
            }
        }
        return 0;
    }

    /**
     * Each reference is cleared after it is cancelled, so repeated calls do nothing; purge drops
     * the cancelled tasks from the timer queue.
     */
    private void cancelTimers() {
        if (null != waitTimerTask) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "FrgUserDetails::cancelling waitTimerTask");
            }
            waitTimerTask.cancel();
            waitTimerTask = null;
        }
        if (null != progressTimer) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "FrgUserDetails::cancelling progressTimer");
            }
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * The nulled references are what the null checks in updateSaveButtonState, setInputsEnabled
     * and the callback guard against when a result arrives after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countrySpinner = null;
        saveButton = null;
        firstNameField = null;
        emailField = null;
        mobileField = null;
        countryCodeField = null;

    }

    /**
     * Stopping abandons any pending wait. The timers and dialog are removed, and updateState
     * returns to 0 so onClick no longer reports an update in progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelTimers();
        dismissProgressDialog();
        updateState = 0;
    }

    @Override
    public void onDestroy() {
        // Removes the listener in case the fragment is destroyed before a result has unregistered
        // it.
        ApplicationManager.getInstance().removeListener(50, this, 0);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The first failing check shows a toast, or an offline dialog, and returns before any
        // update starts.
        if (view.getId() == IdResources.btnSave) {
            // Only updateState is checked. A running name and email task blocks another Save, but
            // a pending mobile verification does not.
            if (1 == updateState) {
                ToastUtils.makeToastById(StringResources.gs_msg_email_id_update_in_progress, Toast.LENGTH_LONG);
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(StringResources.gs_analytics_user_details_save_btn), null);
            // An unregistered user is blocked only when LicenseHelper supplies a non-blank
            // message.
            if (!UserRegistrationInfo.getInstance().isRegistered()) {
                String message = LicenseHelper.getLicenseMessage();
                if (!StringUtils.isBlank(message)) {
                    ToastUtils.makeToast(message, Toast.LENGTH_SHORT);
                    return;
                }
            }
            newEmail = emailField.getText().toString();
            newMobile = mobileField.getText().toString();
            newFirstName = firstNameField.getText().toString();

            if(StringUtils.isBlank(newFirstName)){
                ToastUtils.makeToastById(StringResources.toast_msg_invalid_name, Toast.LENGTH_SHORT);
                return;
            } else {
                try{
                    RegistrationValidator.validateName(newFirstName);
                } catch (CodedException e){
                    ToastUtils.makeToastById(StringResources.toast_msg_invalid_name, Toast.LENGTH_SHORT);
                    return;
                }
            }
            if (StringUtils.isBlank(newEmail) || !RegistrationValidator.isValidEmail(newEmail)) {
                ToastUtils.makeToastById(StringResources.toast_msg_invalid_email_id, Toast.LENGTH_SHORT);
                return;
            }
            if (StringUtils.isBlank(newMobile)) {
                ToastUtils.makeToastById(StringResources.toast_msg_invalid_mobile_no, Toast.LENGTH_SHORT);
                return;
            } else {
                try {
                    RegistrationValidator.validateRecipient(newMobile);
                } catch (CodedException e) {
                    ToastUtils.makeToastById(StringResources.toast_msg_invalid_mobile_no, Toast.LENGTH_SHORT);
                    return;
                }
            }

            if (!NetworkUtil.isConnected(getActivity())) {
                IntruderHelper.showFragmentDialog(getActivity());
                return;
            }
            emailChanged = !(originalEmail.equalsIgnoreCase(newEmail));
            firstNameChanged = !(originalFirstName.equalsIgnoreCase(newFirstName));
            mobileChanged = !(originalMobile.equalsIgnoreCase(newMobile));
            // When only the mobile step could run, a device with the phone-state permission but no
            // IMSI is rejected early, and mobileChanged is reset.
            if(!emailChanged && !firstNameChanged){
                boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
                if((mobileChanged || !isMobileVerificationDone) && PermissionUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE) && !(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi())){
                    ToastUtils.makeToastById(StringResources.mobver_msg_sim_not_present, Toast.LENGTH_LONG);
                    mobileChanged = false;
                    return;
                }
            }
            UiUtils.hideSoftKeyboard(getActivity(), saveButton);
            // countryCode is read again from the selected spinner label at Save time.
            countryCode = CountryUtils.getCountryCode((String) countrySpinner.getSelectedItem());
            boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
            // Denied SMS or phone-state permissions open the wizard with request 101, and
            // onActivityResult resumes from there. If no wizard intent is created, the update goes
            // on without it.
            if(mobileChanged || !isMobileVerificationDone ){
                permissionsGranted = true;
                ArrayList<String> requestedPermissions = PermissionUtil.getDeniedPermissions(getContext(), Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
                if (requestedPermissions != null && !requestedPermissions.isEmpty()) {
                    Intent permissionIntent = PermissionUtil.createWizardIntent(getContext());
                    if (permissionIntent != null) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, requestedPermissions);
                        permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                        startActivityForResult(permissionIntent, 101);
                        return;
                    }
                }
            }

            proceedWithUpdates();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done, or an Enter key, clicks Save only while it is visible and enabled, and only on
        // ACTION_DOWN, so one press saves once. These actions are consumed even when no click
        // happens.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || ((keyEvent != null) && (KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()))) {
            if (null != saveButton) {
                if ((saveButton.getVisibility() == View.VISIBLE) && saveButton.isEnabled()
                        && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    UiUtils.hideSoftKeyboard(getActivity(), saveButton);
                    saveButton.performClick();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * With name or email changed and the mobile also needing work, the email task runs first, and
     * its callback chains the mobile step. With nothing to do, no branch runs.
     */
    private void proceedWithUpdates() {
        boolean isMobileVerificationDone = (3 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
        boolean eventStarted = mobileChanged || !isMobileVerificationDone;
        if (eventStarted && (emailChanged || firstNameChanged)) {
            showProgressDialog(StringResources.msg_update_email_id_progress_dlg);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "Both email id and mobile no are changed.");
            }
            // Marks the mobile step as pending for handleMobileUpdateResult before the email task
            // begins.
            updateStatus = 1;
            startEmailUpdateTask();
        } else if (eventStarted) {
            if(!permissionsGranted){
                ToastUtils.makeToastById(StringResources.toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
            } else if(0 == EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1)) {
                ToastUtils.makeToastById(StringResources.toast_msg_mobile_no_update_status, Toast.LENGTH_SHORT);
            } else {
                showProgressDialog(StringResources.msg_update_mobile_no_progress_dlg);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS", 1, "Mobile no is changed.");
                }
                mobileChanged = true;
                updateStatus = 1;
                startMobileVerification(newMobile);
            }
        } else if (emailChanged || firstNameChanged) {
            showProgressDialog(StringResources.msg_update_email_id_progress_dlg);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 1, "Email id is changed.");
            }
            // Cleared so the callback decides on the mobile step from the stored status alone.
            mobileChanged = false;
            startEmailUpdateTask();
        }
    }

    private void startEmailUpdateTask() {
        // Set before execute so that a Save pressed while the task runs is refused until the
        // callback sets 2 or 3.
        updateState = 1;
        UpdateUserDetailsTask task = new UpdateUserDetailsTask(licenseCallback, 1000);
        task.setUserName(newFirstName);
        task.setEmail(newEmail);
        task.execute();
    }

    /**
     * Reached from proceedWithUpdates or from the callback. Each early exit closes the dialog
     * itself, since no later step will.
     */
    private void startMobileVerification(String number) {
        int mobileStatus = EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
        if (0 == mobileStatus) {
            updateSaveButtonState();
            dismissProgressDialog();
            ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_status, Toast.LENGTH_SHORT);
            return;
        }
        TelephonyInfo teleHUtils = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
        // A device without an IMSI ends the attempt without changing updateStatus.
        if (!teleHUtils.hasImsi()) {
            updateProgressDialog(StringResources.toast_msg_sim_not_present);
            dismissProgressDialog();
            ToastUtils.showStatusById(StringResources.mobver_msg_sim_not_present, Toast.LENGTH_LONG);
            return;
        }
        updateProgressDialog(StringResources.msg_update_mobile_no_progress_dlg);
        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 1, "FrgUserDetails::number: " + number + ", newCountryCode: " + countryCode);
        }
        // Cancelling first means a repeated start never leaves two timers pending.
        cancelTimers();
        Intent intent = LicenseHelper.createStartEventsIntent(getActivity(), true, countryCode, number);
        if (intent != null) {
            // Registered before the service starts so a quick result cannot arrive before the
            // listener exists; onEvent unregisters it after the first result.
            ApplicationManager.getInstance().addListener(50, this, 0);
            getActivity().startService(intent);
            // If no event cancels it, the task runs after 10000 ms, ten seconds, and posts
            // handleMobileUpdateResult.
            progressTimer = new Timer();
            waitTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SETTINGS", 1, "Update user details Timer is finished.");
                    }
                    // progressTimer is cleared before handleMobileUpdateResult runs, so that
                    // method treats the wait as over and dismisses the dialog.
                    Timer finishedTimer = progressTimer;
                    progressTimer = null;
                    if (null != finishedTimer) {
                        finishedTimer.cancel();
                    }
                    if (getActivity() != null && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleMobileUpdateResult();
                            }
                        });
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("SETTINGS", 3, "activity finished.");
                        }
                    }
                }
            };
            progressTimer.schedule(waitTimerTask, 10000L);
        } else {
            // Without a start intent no listener or timer is set up, and the attempt is reported
            // as failed.
            updateSaveButtonState();
            dismissProgressDialog();
            ToastUtils.showStatusById(StringResources.toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Blank names map to the default index. Otherwise CountryUtils gives the position, and
     * loadUserDetails treats -1 as not found.
     */
    private int getCountryPosition(String countryName) {
        int position;
        if (StringUtils.isBlank(countryName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Invalid country name.");
            }
            position = CountryUtils.getDefaultCountryIndex();
        } else {
            position = CountryUtils.getCountryIndex(countryName);
        }
        return position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit in any of the three fields re-evaluates Save and refreshes the new* fields.
        updateSaveButtonState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only request 101 from onClick is handled. permissionsGranted comes from the
                // permissions actually held, not from resultCode.
                permissionsGranted = PermissionUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
                if(permissionsGranted) {
                    boolean vitalInfoAvailable = TelephonyInfo.loadVitalInfo(getContext().getApplicationContext());
                    if(LogHelper.enabled){
                        LogHelper.logMessage("SETTINGS", 1, "Vital info success : "+vitalInfoAvailable);
                    }
                    // When the telephony info has not loaded yet, the thread sleeps 200 ms before
                    // the update continues.
                    if(!vitalInfoAvailable){
                        try{
                            Thread.sleep(200);
                        } catch(InterruptedException ignored){

                        }
                    }
                }
                // Runs whether or not the permissions were granted; without them the mobile step
                // ends in a failure toast.
                proceedWithUpdates();
            break;
            default:
                break;
        }
    }
}
