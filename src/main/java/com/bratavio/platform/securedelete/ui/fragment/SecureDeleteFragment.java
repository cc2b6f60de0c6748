/*
 * Lets the user choose any of five data kinds (contacts, calendar, messages, SD card, SIM data)
 * and runs a secure wipe of them through SecureDeleteManager, showing per-item progress and a
 * final result. Each kind is keyed by a bit value used with the manager's config: 1 contacts, 2
 * calendar, 4 messages, 8 SD card, 16 SIM data. A delete click passes through a confirm dialog, an
 * optional password screen, a permission wizard and, on KitKat and later, a request to become the
 * default SMS app, with onActivityResult resuming the chain after each screen; performDeletion
 * then builds the config, registers this fragment as listener and starts the manager. Results
 * arrive in onFinished and onComplete, which move to the UI thread to update the rows and header,
 * and onResume rebuilds the screen from the manager's state when a wipe is already running or
 * done.
 */
package com.bratavio.platform.securedelete.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.securedelete.PrivacyTypes.SecureDeleteDrawables;
import com.bratavio.platform.securedelete.PrivacyTypes.SecureDeleteIds;
import com.bratavio.platform.securedelete.PrivacyTypes.SecureDeleteLayouts;
import com.bratavio.platform.securedelete.PrivacyTypes.SecureDeleteStrings;
import com.bratavio.platform.securedelete.ui.dialogs.ConfirmDeleteDialog;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.securedelete.ManagerListener;
import com.bratavio.sdk.securedelete.SecureDeleteConfig;
import com.bratavio.sdk.securedelete.DeleteProgress;
import com.bratavio.sdk.securedelete.SecureDeleteManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as click listener for rows and buttons, as button callback for its dialogs, and as
 * ManagerListener for wipe progress. Fields shared across these roles (selectedItems,
 * deletionStatus, noDataCount, hasNoDataItem, noDataPending, paused) carry the wipe state between
 * callbacks.
 */
public class SecureDeleteFragment extends BaseFragment  implements
        View.OnClickListener, BaseDialogFragment.ButtonCallback, ManagerListener {

    /**
     * Request code for the password screen; onActivityResult continues to the permission check
     * when it returns RESULT_OK.
     */
    private static final int REQCODE_PASSWORD = 3;
    /**
     * Request code for the default SMS app request; the result decides whether messages and SIM
     * data stay selected.
     */
    private static final int REQUEST_SET_DEFAULT = 4;
    /**
     * Request code for the permission wizard; its result triggers unchecking of items whose
     * permissions are still denied.
     */
    private static final int REQ_CHECK_PERMISSIONS = 5;

    private static final String LOG_CATEGORY = "CAT_SECURE_DELETE";

    /**
     * Config of the wipe shown on screen: built in performDeletion, or read back from the manager
     * in onResume. Its isEnabled checks decide which rows get progress updates.
     */
    private SecureDeleteConfig selectedItems;
    /**
     * Last full progress snapshot, from getState in onResume or from onComplete; status 1 is idle,
     * 3 canceled, 4 completed.
     */
    private DeleteProgress deletionStatus = null;
    BaseDialogFragment noDataDialog = null;
    BaseDialogFragment confirmDialog = null;
    private View rootView;
    private TextView dataHeaderText;
    private TextView warningText;
    private Button deleteButton;
    private Button doneButton;
    private Button cancelButton;
    private CheckBox contactsBox;
    private CheckBox calendarBox;
    private CheckBox messagesBox;
    private CheckBox sdCardBox;
    private CheckBox simDataBox;
    private ProgressBar contactsProgress;
    private ProgressBar calendarProgress;
    private ProgressBar messagesProgress;
    private ProgressBar sdCardProgress;
    private ProgressBar simDataProgress;
    private ImageView contactsStatus;
    private ImageView calendarStatus;
    private ImageView messagesStatus;
    private ImageView sdCardStatus;
    private ImageView simDataStatus;
    private TextView contactsNoData;
    private TextView calendarNoData;
    private TextView messagesNoData;
    private TextView sdCardNoData;
    private TextView simDataNoData;
    private SecureDeleteManager secureDeleteManager;
    private LinearLayout contactsLayout;
    private LinearLayout messagesLayout;
    private LinearLayout calendarLayout;
    private LinearLayout sdCardLayout;
    private LinearLayout simDataLayout;
    /**
     * Set once any row reports per-item status 4, and compared together with noDataCount in
     * applyStatus.
     */
    private boolean hasNoDataItem = false;
    /**
     * Number of rows that reported per-item status 4; updateDeletionProgress zeroes it before
     * replaying so repeated resumes do not add up.
     */
    private int noDataCount = 0;
    /**
     * Set when the all-no-data result arrives while paused, so the dialog can be shown on the next
     * resume instead.
     */
    private boolean noDataPending = false;
    private boolean paused = false;    //Check if fragment state is in onPause()
    private DefaultSmsAppHelper defaultSmsAppHelper = new DefaultSmsAppHelper();
    /**
     * Phone state permission as it stood when the view was created; the permission result compares
     * against it to load telephony info only when the grant is new.
     */
    private boolean hasPhoneStatePermission;
    private boolean smsContactsGranted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with attachToRoot false because the fragment framework attaches the returned
		// view to the container itself.
		super.onCreateView(inflater, container, savedInstanceState);

		hasPhoneStatePermission = PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
		smsContactsGranted = smsContactsPermissionsGranted();

		getActivity().setTitle(getResources().getString(SecureDeleteStrings.phone_title_secdel));
		rootView = inflater.inflate(SecureDeleteLayouts.frg_secure_delete, container, false);

        // Views must be bound before the manager is fetched and before any resume logic touches
        // the check boxes.
        this.bindViews();
		secureDeleteManager = SecureDeleteManager.getInstance(getContext());

        // Keeps this fragment instance across configuration changes, so selectedItems, the
        // counters and the flags survive a rotation during a wipe.
        this.setRetainInstance(true);

        return rootView;
	}

    /**
     * Replays a full progress snapshot onto the rows, e.g. after returning to a wipe started
     * earlier. Only rows enabled in selectedItems are touched, each through updateItemStatus,
     * which also rebuilds noDataCount; then the buttons and header follow the overall status.
     * Requires selectedItems and deletionStatus to be set, as onResume does before calling it.
     */
    private void updateDeletionProgress() {

        noDataCount = 0;
        if (selectedItems.isEnabled(1)) {
            this.updateItemStatus(contactsProgress, contactsStatus, contactsNoData, deletionStatus.contacts);
        }
        if (selectedItems.isEnabled(2)) {
            this.updateItemStatus(calendarProgress, calendarStatus, calendarNoData, deletionStatus.calendar);
        }
        if (selectedItems.isEnabled(4)) {
            this.updateItemStatus(messagesProgress, messagesStatus, messagesNoData, deletionStatus.messages);
        }
        if (selectedItems.isEnabled(8)) {
            this.updateItemStatus(sdCardProgress, sdCardStatus, sdCardNoData, deletionStatus.sdCard);
        }
        if (selectedItems.isEnabled(16)) {
            this.updateItemStatus(simDataProgress, simDataStatus, simDataNoData, deletionStatus.simData);
        }

        // status 4: completed, status 3: canceled
        if(deletionStatus.status == 4) {
            this.doneButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            // A no-data result that arrived while paused is shown here once the screen is visible
            // again.
            if (noDataPending){
                showNoDataDialog();
            }
            dataHeaderText.setText(SecureDeleteStrings.phone_msg_secdel_deletesuccess);
        }else if (deletionStatus.status == 3) {
            dataHeaderText.setText(SecureDeleteStrings.phone_msg_secdel_cancel_error);
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending no-data flag under the key "noData" in the saved state bundle.
        if (outState != null)
            outState.putBoolean("noData", noDataPending);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused=false;
        boolean clean = true;
        // Because clean is true, this branch is taken exactly when the trial has expired, and the
        // screen then closes without reading any wipe state.
        if(clean == ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }else {
            // Anything other than idle means a wipe is running or has ended while this screen was
            // away, so its selection, progress and listener are restored.
            deletionStatus = secureDeleteManager.getState();

            // status 1: idle
            if (deletionStatus != null && deletionStatus.status != 1) {
                // The manager's config replaces the local one so the checked boxes and row updates
                // match the wipe actually running.
                selectedItems = secureDeleteManager.getConfig();
                this.restoreSelection();
                this.setDeletingUi();
                // register for status updates
                secureDeleteManager.addListener(this);

                // initial updates!
                this.updateDeletionProgress();
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_CATEGORY, 1, "onResume : " + (deletionStatus.status != 4) + " : " + hasNoDataItem + " : " + noDataPending);
            }

            // Once completed, the delete button is hidden and its enabled state no longer matters,
            // so it is refreshed only for the other states.
            if(deletionStatus.status != 4){
                // bind delete button related logic.
                this.updateDeleteButton();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by applyStatus to decide between showing the no-data dialog now and deferring it.
        paused=true;
    }

    /**
     * Only sets boxes to checked, never unchecks, so it assumes the boxes were unchecked or
     * already matched the config.
     */
    private void restoreSelection() {

        if (selectedItems != null) {
            if (selectedItems.isEnabled(1)) {
                contactsBox.setChecked(true);
            }

            if (selectedItems.isEnabled(2)) {
                calendarBox.setChecked(true);
            }

            if (selectedItems.isEnabled(4)) {
                messagesBox.setChecked(true);
            }

            if (selectedItems.isEnabled(8)) {
                sdCardBox.setChecked(true);
            }

            if (selectedItems.isEnabled(16)) {
                simDataBox.setChecked(true);
            }
        }
    }

    /**
     * Looks up every view from rootView once; all later methods use these fields, so this must run
     * right after inflation. Ends with setupViews, which enables the rows and attaches click
     * listeners.
     */
    private void bindViews() {

        this.dataHeaderText = (TextView) rootView.findViewById(SecureDeleteIds.tvDataHeader);
        this.warningText = (TextView) rootView.findViewById(SecureDeleteIds.tvWarning);
        this.deleteButton = (Button) rootView.findViewById(SecureDeleteIds.btnDelete);
        this.doneButton = (Button) rootView.findViewById(SecureDeleteIds.btnDone);
        this.cancelButton = (Button) rootView.findViewById(SecureDeleteIds.btnCancel);

        this.contactsBox = (CheckBox) rootView.findViewById(SecureDeleteIds.cbContacts);
        this.calendarBox = (CheckBox) rootView.findViewById(SecureDeleteIds.cbCalendar);
        this.messagesBox = (CheckBox) rootView.findViewById(SecureDeleteIds.cbMessages);
        this.sdCardBox = (CheckBox) rootView.findViewById(SecureDeleteIds.cbSdCard);
        this.simDataBox = (CheckBox) rootView.findViewById(SecureDeleteIds.cbSimData);
       this.contactsLayout = (LinearLayout) rootView.findViewById(SecureDeleteIds.viewContacts);
        this.messagesLayout = (LinearLayout) rootView.findViewById(SecureDeleteIds.viewMessages);
        this.calendarLayout = (LinearLayout) rootView.findViewById(SecureDeleteIds.viewCalendar);
        this.sdCardLayout = (LinearLayout) rootView.findViewById(SecureDeleteIds.viewSdCard);
        this.simDataLayout = (LinearLayout) rootView.findViewById(SecureDeleteIds.viewSimData);

        this.contactsProgress = (ProgressBar) rootView.findViewById(SecureDeleteIds.pbContacts);
        this.calendarProgress = (ProgressBar) rootView.findViewById(SecureDeleteIds.pbCalendar);
        this.messagesProgress = (ProgressBar) rootView.findViewById(SecureDeleteIds.pbMessages);
        this.sdCardProgress = (ProgressBar) rootView.findViewById(SecureDeleteIds.pbSdCard);
        this.simDataProgress = (ProgressBar) rootView.findViewById(SecureDeleteIds.pbSimData);

        this.contactsStatus = (ImageView) rootView.findViewById(SecureDeleteIds.ivContactStatus);
        this.calendarStatus = (ImageView) rootView.findViewById(SecureDeleteIds.ivCalendarStatus);
        this.messagesStatus = (ImageView) rootView.findViewById(SecureDeleteIds.ivMessagesStatus);
        this.sdCardStatus = (ImageView) rootView.findViewById(SecureDeleteIds.ivSdCardStatus);
        this.simDataStatus = (ImageView) rootView.findViewById(SecureDeleteIds.ivSimDataStatus);

        this.contactsNoData = (TextView) rootView.findViewById(SecureDeleteIds.tvContactsNoData);
        this.calendarNoData = (TextView) rootView.findViewById(SecureDeleteIds.tvCalendarNoData);
        this.messagesNoData = (TextView) rootView.findViewById(SecureDeleteIds.tvMessagesNoData);
        this.sdCardNoData = (TextView) rootView.findViewById(SecureDeleteIds.tvSdCardNoData);
        this.simDataNoData = (TextView) rootView.findViewById(SecureDeleteIds.tvSimDataNoData);

        setupViews();
    }

    @Override
    public String getScreenName() {
        // Appends the localized screen label directly after "Secure Delete", with no separator
        // between them.
        StringBuilder builder = new StringBuilder();
        builder.append("Secure Delete");
        builder.append(this.getString(SecureDeleteStrings.phone_ga_secure_delete_screen));

        return builder.toString();
    }

    /**
     * Each of these five checks reads the live check box, so after a box is toggled later calls
     * see the new selection at once.
     */
    private boolean isContactsChecked() {
        return contactsBox.isChecked();
    }

    private boolean isMessagesChecked() {

        return messagesBox.isChecked();
    }

    private boolean isCalendarChecked() {
        return calendarBox.isChecked();
    }

    private boolean isSdCardChecked() {
        return sdCardBox.isChecked();
    }

    private boolean isSimDataChecked() {

        return simDataBox.isChecked();
    }

    /**
     * Row clicks toggle their box, button clicks drive the wipe, and every path except the early
     * return below ends by refreshing whether Delete is enabled.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == SecureDeleteIds.btnDelete) {
            // SIM data cannot be wiped in airplane mode, so when it is the only selection the box
            // is cleared and no confirm dialog opens. The button refresh is done here because the
            // return skips the one at the end.
            if(SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext()) && isSimDataChecked() && !isContactsChecked() && !isCalendarChecked() && !isSdCardChecked() && !isMessagesChecked()){
                simDataBox.toggle();
                ToastUtils.makeToastById(SecureDeleteStrings.phone_msg_secdel_airplanemode, Toast.LENGTH_SHORT);
                this.updateDeleteButton();
                return;
            }
        this.showConfirmDialog();

        } else if (vid == SecureDeleteIds.viewContacts) {
            contactsBox.toggle();
        } else if (vid == SecureDeleteIds.viewMessages) {
            messagesBox.toggle();
        } else if (vid == SecureDeleteIds.viewCalendar) {
            calendarBox.toggle();
        } else if (vid == SecureDeleteIds.viewSdCard) {
            // show toast message for sd card on kitkat devices
            if (!isSdCardChecked() && DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
                if(DeviceInfo.isKitKat()) {
                    ToastUtils.makeToastById(SecureDeleteStrings.phone_msg_secdel_sdcard_delete_kitkat, Toast.LENGTH_SHORT);
                }
            }
            sdCardBox.toggle();
        } else if (vid == SecureDeleteIds.viewSimData) {
            // show toast message for sim data in airplane mode
            if(!isSimDataChecked() && SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
                ToastUtils.makeToastById(SecureDeleteStrings.phone_msg_secdel_airplanemode, Toast.LENGTH_SHORT);
            }else {
                simDataBox.toggle();
            }
        } else if (vid == SecureDeleteIds.btnDone) {
            // Resets the manager to idle before leaving so the next visit starts a fresh selection
            // rather than replaying the finished wipe.
            this.releaseManager();
            getActivity().finish();
        } else if (vid == SecureDeleteIds.btnCancel) {
            // The final status arrives through onComplete, which switches the buttons.
            secureDeleteManager.finish(true);
        }

        this.updateDeleteButton();
    }

    /**
     * Null check covers a click arriving before onCreateView has fetched the manager.
     */
    private void releaseManager() {
        if(secureDeleteManager != null) {
            secureDeleteManager.reset();
        }
    }

    /**
     * A non-null settings intent means a password must be entered first; its result comes back
     * under REQCODE_PASSWORD. A null intent skips straight to the permission check.
     */
    private void requestPasswordThenDelete() {
        Intent settingsIntent = SettingsUtil.buildSettingsIntent(getActivity());
        if (settingsIntent != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_CATEGORY, 3, "deleteClick : showing password prompt");
            }
            settingsIntent.putExtra(SettingsUtil.getScreenTitleKey(), this.getString(SecureDeleteStrings.phone_title_secdel));
            startActivityForResult(settingsIntent, REQCODE_PASSWORD);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_CATEGORY, 3, "deleteClick : password already entered");
            }

            checkPermissionsThenDelete();
        }
    }

    /**
     * Delete is enabled when at least one of the five boxes is checked.
     */
    private void updateDeleteButton() {
        if (!isContactsChecked() && !isCalendarChecked() && !isMessagesChecked() && !isSdCardChecked() && !isSimDataChecked()) {
            this.deleteButton.setEnabled(false);
        } else {
            this.deleteButton.setEnabled(true);
        }
    }

    /**
     * The SD card row is enabled only with removable storage. The SIM data row is disabled only
     * when phone state permission is granted and TelephonyInfo reports no IMSI; without the
     * permission it stays enabled. Delete starts disabled because no box is checked yet.
     */
    public void setupViews() {

        if(DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
            setViewGroupEnabled(sdCardLayout, true);
        } else {
            setViewGroupEnabled(sdCardLayout, false);
        }

        boolean enableSimData = true;
        if (!PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}) || TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi()) {
            enableSimData = true;
        } else {
            enableSimData = false;
        }
        if(enableSimData)
        {
            setViewGroupEnabled(simDataLayout, true);
        } else {
            setViewGroupEnabled(simDataLayout, false);
        }

        deleteButton.setEnabled(false);
        this.contactsLayout.setOnClickListener(this);
        this.calendarLayout.setOnClickListener(this);
        this.messagesLayout.setOnClickListener(this);
        this.sdCardLayout.setOnClickListener(this);
        this.simDataLayout.setOnClickListener(this);

        this.deleteButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Recurses depth-first so every nested child gets the same enabled state, not just the direct
     * children of the row.
     */
    protected void setViewGroupEnabled(ViewGroup vg, boolean enabled) {
        vg.setEnabled(enabled);
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setEnabled(enabled);
            if (vg.getChildAt(i) instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each case resumes the delete chain after an outside screen returns; any other request
        // code is ignored.
        switch (requestCode) {
            case REQCODE_PASSWORD:
                // A canceled password screen ends the chain with no wipe and no message.
                if (resultCode == Activity.RESULT_OK) {
                    checkPermissionsThenDelete();
                }
                break;

            case REQUEST_SET_DEFAULT:
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_CATEGORY, 3, "DefaultSMSApp return ");
                }
                if (resultCode == Activity.RESULT_OK) {
                    performDeletion();
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // Even on RESULT_CANCELED the app may already hold the SMS role, in which case
                    // the wipe runs as if accepted.
                    if (defaultSmsAppHelper.isDefaultSmsApp()) {
                        performDeletion();
                    }
                    else {
                        // Without the SMS role, messages and SIM data cannot be wiped, so both are
                        // deselected and the wipe continues only with contacts, calendar or SD
                        // card if any are checked; otherwise an error dialog explains why nothing
                        // ran.
                        defaultSmsAppHelper.restoreDefaultSmsApp();
                        if (isMessagesChecked()) {
                            messagesBox.toggle();
                        }
                        if (isSimDataChecked()) {
                            simDataBox.toggle();
                        }

                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_CATEGORY, 1, "isMessageChecked : " + isMessagesChecked());
                        }

                        if (isContactsChecked() || isCalendarChecked() || isSdCardChecked()) {
                            performDeletion();
                        } else {
                            BaseDialogFragment messageFragment = new BaseDialogFragment();
                            messageFragment.setPositiveButton(SecureDeleteStrings.btn_ok, null);
                            messageFragment.setTitle(SecureDeleteStrings.phone_title_secdel);
                            messageFragment.setDescription(SecureDeleteStrings.phone_lbl_secdel_error_sms_delete);
                            this.replaceFragment(messageFragment, null);
                        }
                    }
                }
                break;

            case REQ_CHECK_PERMISSIONS:
                    // first make sure phone state permission is granted
                    if(!hasPhoneStatePermission && PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                        TelephonyInfo.loadVitalInfo(this.getContext());
                    }

                    // now uncheck every checked item whose permissions are still not granted

                    if(isMessagesChecked() && smsPermissionsGranted()){
                        // messages are already checked
                    }else if (isMessagesChecked()) {
                        messagesBox.toggle();
                    }

                    if(isCalendarChecked() && calendarPermissionsGranted()){
                        // calendar is already checked
                    }else if (isCalendarChecked()) {
                        calendarBox.toggle();
                    }

                    if(isContactsChecked() && contactsPermissionsGranted()){
                        // contacts is already checked
                    } else if (isContactsChecked()) {
                        contactsBox.toggle();
                    }

                    if(isSdCardChecked() && sdCardPermissionsGranted()){
                        // sdcard is already checked
                    } else if (isSdCardChecked()) {
                        sdCardBox.toggle();
                    }

                    if(isSimDataChecked() && smsContactsPermissionsGranted()){
                        // sim data is already checked
                    } else if (isSimDataChecked()) {
                        simDataBox.toggle();
                    }

                    // they've asked to delete stuff but we don't have permission to any of them
                    if(!isMessagesChecked() && !isCalendarChecked() && !isContactsChecked() && !isSdCardChecked() && !isSimDataChecked() ) {
                        PermissionUtil.clearState();
                    }else {
                        // check permissions
                        checkPermissionsThenDelete();
                    }
                break;
        }
    }

    /**
     * Decides the last step before the wipe. Missing permissions open the wizard, whose result
     * returns under REQ_CHECK_PERMISSIONS. On KitKat and later, Android lets only the default SMS
     * app write the SMS provider, so messages (when SMS exist) or SIM data require taking the SMS
     * role first, and the result returns under REQUEST_SET_DEFAULT. Every other case calls
     * performDeletion directly.
     */
    private void checkPermissionsThenDelete() {
        if (requiredPermissionsGranted()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                if (isMessagesChecked()) {

                    // With messages checked but no SMS on the device, the role is still requested
                    // when SIM data is checked and the app is not default; otherwise the wipe
                    // starts at once.
                    if (SmsProvider.hasSms(ApplicationManager.getAppContext())) {
                        if (!defaultSmsAppHelper.isDefaultSmsApp()) {

                            // The current default SMS package is stored in the static
                            // previousSmsPackage before the role request is made.
                            DefaultSmsAppHelper.previousSmsPackage = defaultSmsAppHelper.getCurrentSmsPackage();
                            defaultSmsAppHelper.requestDefaultSmsApp(this, REQUEST_SET_DEFAULT);
                        }
                        else {
                            performDeletion();
                        }
                    }
                    else if (isSimDataChecked() && !defaultSmsAppHelper.isDefaultSmsApp()) {
                        DefaultSmsAppHelper.previousSmsPackage = defaultSmsAppHelper.getCurrentSmsPackage();
                        defaultSmsAppHelper.requestDefaultSmsApp(this, REQUEST_SET_DEFAULT);
                    }
                    else {
                        performDeletion();
                    }
                }else if(isSimDataChecked()) {

                    if(!defaultSmsAppHelper.isDefaultSmsApp()) {

                        DefaultSmsAppHelper.previousSmsPackage = defaultSmsAppHelper.getCurrentSmsPackage();
                        defaultSmsAppHelper.requestDefaultSmsApp(this, REQUEST_SET_DEFAULT);
                    }
                    else {
                        performDeletion();
                    }

                }
                else{
                    performDeletion();
                }

            } else {
                performDeletion();
            }
        } else {
            // When createWizardIntent returns null nothing is launched and the delete click has no
            // further effect.
            Intent perms = PermissionUtil.createWizardIntent(this.getContext());
            if (perms != null) {
                Bundle args = new Bundle();
                // Only the permissions still denied for the checked items are passed to the
                // wizard.
                args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, PermissionUtil.getDeniedPermissions(this.getContext(), getRequiredPermissions()));
                perms.putExtra("EXTRA_FRAGMENT_ARGS", args);
                startActivityForResult(perms, REQ_CHECK_PERMISSIONS);
            }
        }
    }

    /**
     * Starts the wipe from the current check boxes. Airplane mode is checked again because it may
     * have changed since the click, nothing happens with an empty selection, and a manager that is
     * not idle shows a toast instead. The config must be set and the listener added before start
     * so that no progress callback is missed.
     */
    private void performDeletion() {
        // if in air plance mode then deselect sim data
        if(SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext()) && isSimDataChecked()) {
            simDataBox.toggle();
            ToastUtils.makeToastById(SecureDeleteStrings.phone_msg_secdel_airplanemode, Toast.LENGTH_LONG);
        }

        if (!isContactsChecked() && !isCalendarChecked() && !isMessagesChecked() && !isSdCardChecked() && !isSimDataChecked()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_CATEGORY, 1, "no data selected to delete ");
            }
            return;
        }

        // perform deletion...
        if (LogHelper.enabled) {
            LogHelper.logMessage(SecureDeleteFragment.LOG_CATEGORY, 1, "secureDeleteManager.getState() : " + secureDeleteManager.getState());
        }

        // only start when the manager is idle (status 1)
        if(secureDeleteManager.getState().status != 1) {
            ToastUtils.makeToastById(SecureDeleteStrings.msg_wipe_in_progress, Toast.LENGTH_SHORT);
            return;
        }
        // set deleting ui state
        this.setDeletingUi();

        // go through each checked item and perform delete
        SecureDeleteConfig.Builder operations = new SecureDeleteConfig.Builder();

        if (isContactsChecked()) {
            operations.add(1);
            // Contacts deletion turns the SMS observer on. It is turned off in onFinished when the
            // messages operation completes, or when contacts complete if messages are not selected.
            PrivacyProtectionUtil.updateSmsObserver(true);
        }

        if (isMessagesChecked()) {
            operations.add(4);
        }

        if (isCalendarChecked()) {
            operations.add(2);
        }

        if (isSdCardChecked()) {
            operations.add(8);
        }

        if (isSimDataChecked()) {
            operations.add(16);
        }

        selectedItems = operations.build();
        secureDeleteManager.setConfig(selectedItems);
        // register to get updates
        secureDeleteManager.addListener(this);
        // perform deletes
        secureDeleteManager.start();

        deleteButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

        // The event label is the started text plus the selected names; getSelectedNames relies on
        // at least one item being selected, which the early return above guarantees.
        AnalyticsTracker.getInstance().sendEvent("Secure Delete",
                "Functionality", this.getString(
                        SecureDeleteStrings.phone_ga_secure_delete_started) + " " + this.getSelectedNames(),
                null);

    }

    @Override
    public boolean onBackPressed() {
        if(secureDeleteManager != null) {
            int status = secureDeleteManager.getState().status;
            if(status == 4 || status == 3) {
                secureDeleteManager.reset();
            }
        }
        return true;
    }

    /**
     * Locks the selection while deleting and shows progress bars for checked rows only. Layouts
     * are disabled with setEnabled on the layout alone, unlike setViewGroupEnabled, so their
     * children keep their own enabled state.
     */
    private void setDeletingUi() {
        contactsLayout.setEnabled(false);
        calendarLayout.setEnabled(false);
        messagesLayout.setEnabled(false);
        simDataLayout.setEnabled(false);
        sdCardLayout.setEnabled(false);

        dataHeaderText.setText(SecureDeleteStrings.phone_title_secdel_deleting);
        if (isContactsChecked()) {
            contactsProgress.setVisibility(View.VISIBLE);
        }

        if (isCalendarChecked()) {
            calendarProgress.setVisibility(View.VISIBLE);
        }

        if (isMessagesChecked()) {
            messagesProgress.setVisibility(View.VISIBLE);
        }

        if (isSdCardChecked()) {
            sdCardProgress.setVisibility(View.VISIBLE);
        }

        if (isSimDataChecked()) {
            simDataProgress.setVisibility(View.VISIBLE);
        }
        this.doneButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a comma-separated list of selected labels and trims the trailing ", ". Example:
     * contacts and calendar give "A, B, ", cut to "A, B". Needs at least one enabled item, or the
     * substring end would be negative.
     */
    private String getSelectedNames() {

        StringBuilder builder = new StringBuilder();
        if (selectedItems.isEnabled(1)) {
            builder.append(this.getString(SecureDeleteStrings.phone_lbl_secdel_contacts)).append(", ");
        }
        if (selectedItems.isEnabled(2)) {
            builder.append(this.getString(SecureDeleteStrings.phone_lbl_secdel_calendar)).append(", ");
        }
        if (selectedItems.isEnabled(4)) {
            builder.append(this.getString(SecureDeleteStrings.phone_lbl_secdel_messages)).append(", ");
        }

        if (selectedItems.isEnabled(8)) {
            builder.append(this.getString(SecureDeleteStrings.phone_lbl_secdel_sdcard)).append(", ");
        }

        if (selectedItems.isEnabled(16)) {
            builder.append(this.getString(SecureDeleteStrings.phone_lbl_secdel_sim_data)).append(", ");
        }

        return builder.substring(0, builder.length() - 2);
    }

    /**
     * Maps one item's status onto its row. Per-item status 1 shows the success icon, 2 the close
     * icon, 4 the no-data text and counts toward noDataCount, and 0 shows the progress bar only
     * when stage is 2; any other value leaves the row unchanged.
     */
    private void updateItemStatus(ProgressBar pb, ImageView iv, TextView tv, DeleteProgress.Status status) {

        {
            int result = status.status;
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_CATEGORY, 1, "Result : " + result);
            }

            switch (result) {
                case 1:
                    pb.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    iv.setImageResource(SecureDeleteDrawables.phone_ic_correct);
                    break;
                case 2:
                    pb.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    iv.setImageResource(SecureDeleteDrawables.ic_close_small);
                    break;
                case 4:
                    hasNoDataItem = true;
                    noDataCount++;
                    pb.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    if (status.stage == 2) {
                        pb.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Removes the listener added in onResume or performDeletion so the manager stops calling into
     * a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (secureDeleteManager != null) {
            secureDeleteManager.removeListener(this);
        }
    }

    /**
     * Resets the manager only when an activity is attached; when it is detached nothing is reset
     * or finished.
     */
    private void finishActivity() {
        Activity activity = this.getActivity();
        if (activity != null) {
            secureDeleteManager.reset();
            activity.finish();
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        if (dialog != null) {
            // Only the confirm dialog carries the "dialogConfirmation" tag; any other dialog's OK,
            // such as the no-data dialog tagged "dialog", resets the manager and closes the
            // screen.
            if ("dialogConfirmation".equals(dialog.getTag())) {
                this.requestPasswordThenDelete();
                this.confirmDialog = null;
            } else {
                this.finishActivity();
            }
        }
        return true;
    }

    /**
     * Counts the 1 bits of val in parallel: first per 2-bit pair, then per nibble, per byte, and
     * finally sums the bytes into the low 6 bits. Example: 21 (binary 10101) gives pairs 1,1,1,
     * nibbles 1 and 2, byte sum 3, so it returns 3.
     */
    private int countSetBits(int val) {
        val = val - ((val >>> 1) & 0x55555555);
        val = (val & 0x33333333) + ((val >>> 2) & 0x33333333);
        val = (val + (val >>> 4)) & 0x0f0f0f0f;
        val = val + (val >>> 8);
        val = val + (val >>> 16);
        return val & 0x0000003f;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        return true;
    }

    /**
     * Called per finished operation. Contacts and messages also remove the app's private entries,
     * and a status of 4 becomes 1 when any were deleted, so the row shows success and is not
     * counted as no-data. Views are then updated through runOnUiThread, which runs the update on
     * the main thread whatever thread delivered the callback.
     */
    @Override
    public void onFinished(final int operationId, final DeleteProgress.Status status) {

        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_CATEGORY, 1, "onDeletionComplete : Operation ID : " + operationId);
        }

        if (operationId == 1 && selectedItems.isEnabled(1)) {
            // check if we deleted any contacts!
            int deletedContactCount = PrivacyProtectionUtil.deleteAllPrivateContacts();
            // With messages not selected, nothing later turns the SMS observer off, so contacts
            // completion does it here.
            if (!selectedItems.isEnabled(4)) {
                PrivacyProtectionUtil.updateSmsObserver(false);
            }
            if (status.status == 4 && deletedContactCount > 0) {
                status.status = 1;
            }
        }

        else if (operationId == 4 && selectedItems.isEnabled(4)) {
            long deletedSmsCount = PrivacyProtectionUtil.deleteAllPrivateSms();
            PrivacyProtectionUtil.updateSmsObserver(false);
            if (status.status == 4 && deletedSmsCount > 0) {
                status.status = 1;
            }
        }

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onOperationComplete(operationId, status);
            }
        });
    }

    /**
     * Routes one operation's status to its row, ignoring operations not enabled in selectedItems
     * and ids outside the five values.
     */
    private void onOperationComplete(int operationId, DeleteProgress.Status status){

        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_CATEGORY, 1, "operationComplete : Operation ID : " + operationId);
        }

        switch (operationId) {
            case 1:
                if (selectedItems.isEnabled(1)) {
                    this.updateItemStatus(contactsProgress, contactsStatus, contactsNoData, status);
                }
                break;

            case 2:
                if (selectedItems.isEnabled(2)) {
                    this.updateItemStatus(calendarProgress, calendarStatus, calendarNoData, status);
                }
                break;

            case 4:
                if (selectedItems.isEnabled(4)) {
                    this.updateItemStatus(messagesProgress, messagesStatus, messagesNoData, status);
                }
                break;

            case 8:
                if (selectedItems.isEnabled(8)) {
                    this.updateItemStatus(sdCardProgress, sdCardStatus, sdCardNoData, status);
                }
                break;

            case 16:
                if (selectedItems.isEnabled(16)) {
                    this.updateItemStatus(simDataProgress, simDataStatus, simDataNoData, status);
                }
                break;
        }
    }

    @Override
    public void onStarted(int operationId, DeleteProgress.Status status) {

    }

    @Override
    public void onComplete(final DeleteProgress progress) {
        // As in onFinished, the status is applied on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStatus(progress);
            }
        });

    }

    /**
     * Records the final progress, gives the SMS role back on KitKat and later when this app holds
     * it, and decides the result. When the count of set bits in the config mask equals noDataCount
     * and some row reported no data, every selected item had nothing to delete: e.g. contacts and
     * calendar selected, both status 4, count 2 equals noDataCount 2, so the no-data message is
     * shown instead of a success or error.
     */
    private void applyStatus(DeleteProgress progress) {
        this.deletionStatus = progress;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if(defaultSmsAppHelper != null) {
                if (defaultSmsAppHelper.isDefaultSmsApp()) {
                    defaultSmsAppHelper.restoreDefaultSmsApp();
                }
            }

        }

        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_CATEGORY, 1,"Completed : contacts : " + progress.contacts + "| SMS : " + progress.messages+
                    "| Calander : " + progress.calendar + "| SdCard : " + progress.sdCard  + "| Personal Data : " + progress.personalData);
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_CATEGORY, 1, "Final status : " + progress.success);
        }

        int mask = selectedItems.getMask();
        int count = this.countSetBits(mask);
        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_CATEGORY, 1, "noDataCount : " + hasNoDataItem + " : " + count + " : " + noDataCount);
        }
        if (count == noDataCount && hasNoDataItem) {
            //Restoring to no data message
            dataHeaderText.setText(SecureDeleteStrings.phone_msg_no_data_to_delete);
            // The dialog is deferred while paused and noDataPending makes the next resume show it.
            if(!paused) {
                showNoDataDialog();
            }else {
                noDataPending = true;
            }
        } else {
            this.doneButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            // Header priority: success first, then canceled (status 3), then a general error.
            if (progress.success) {
                dataHeaderText.setText(ResourceHelper.getStringResource(SecureDeleteStrings.phone_msg_secdel_deletesuccess));
            } else if(progress.status == 3) {
                dataHeaderText.setText(ResourceHelper.getStringResource(SecureDeleteStrings.phone_msg_secdel_cancel_error));
            }
            else{
                dataHeaderText.setText(ResourceHelper.getStringResource(SecureDeleteStrings.phone_msg_secdel_deleteerror));

            }
            // The warning text keeps its current content unless a reboot is required; otherwise it
            // is hidden.
            if (progress.rebootRequired) {
                warningText.setText(ResourceHelper.getStringResource(SecureDeleteStrings.phone_msg_secdel_reboot_required));
            }
            else {
                // hide the warning
                warningText.setVisibility(View.GONE);
            }

        }
    }

    private void showNoDataDialog() {
        // Shown only while the UI is active and before state is saved, so it is not added after
        // the fragment's state has been saved. Both OK and dismissal end by resetting the manager
        // and finishing the activity.
        if(isUiActive() && !isInstanceStateSaved()) {
            this.noDataDialog = new BaseDialogFragment();
            this.noDataDialog.setTitle(SecureDeleteStrings.phone_title_secdel);
            this.noDataDialog.setDescription(SecureDeleteStrings.phone_msg_no_data_to_delete);
            this.noDataDialog.setPositiveButton(SecureDeleteStrings.btn_ok, this);
            this.noDataDialog.setCanceledOnTouchOutside(false);
            this.noDataDialog.setOnDismissListener(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismissed(DialogFragment dialog) {
                    finishActivity();
                }
            });
            this.replaceFragment(this.noDataDialog, "dialog");
        }
    }

    private void showConfirmDialog() {
        // The "dialogConfirmation" tag is what onPositive checks to continue with the password
        // step.
        if(!isInstanceStateSaved()) {
            confirmDialog = ConfirmDeleteDialog.createFragment();
            confirmDialog.setTitle(SecureDeleteStrings.phone_title_secdel);
            confirmDialog.setPositiveButton(SecureDeleteStrings.btn_ok, this);
            confirmDialog.setNegativeButton(SecureDeleteStrings.btn_cancel, this);
            confirmDialog.setCanceledOnTouchOutside(false);
            this.replaceFragment(confirmDialog, "dialogConfirmation");
        }
    }

    /**
     * Before KitKat (DeviceInfo.isKitKatOrLater() false) permissions are treated as granted and
     * only checked items' permissions are considered afterwards.
     */
    private boolean requiredPermissionsGranted() {
        if (!DeviceInfo.isKitKatOrLater()) {
            return true;
        } else {
            return PermissionUtil.hasPermissions(getRequiredPermissions());
        }
    }

    /**
     * Collects permissions for the checked items into a set so shared ones appear once. Example:
     * messages and contacts give RECEIVE_SMS, SEND_SMS, READ_SMS, READ_PHONE_STATE, READ_CONTACTS
     * and WRITE_CONTACTS, six entries rather than seven.
     */
    private String[] getRequiredPermissions(){

        Set<String> permRequest = new HashSet<String>();
        // for each checked item we should check that we have the permission required to delete...
        if(isMessagesChecked()){
            permRequest.add(Manifest.permission.RECEIVE_SMS);
            permRequest.add(Manifest.permission.SEND_SMS);
            permRequest.add(Manifest.permission.READ_SMS);
            permRequest.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(isContactsChecked()){
            permRequest.add(Manifest.permission.READ_CONTACTS);
            permRequest.add(Manifest.permission.WRITE_CONTACTS);
            permRequest.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(isCalendarChecked()){
            permRequest.add(Manifest.permission.READ_CALENDAR);
            permRequest.add(Manifest.permission.WRITE_CALENDAR);
        }

        if(isSdCardChecked()){
            permRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permRequest.add("L_WRITE_SD_CARD");
        }

        if(isSimDataChecked()){
            permRequest.add(Manifest.permission.RECEIVE_SMS);
            permRequest.add(Manifest.permission.SEND_SMS);
            permRequest.add(Manifest.permission.READ_SMS);
            permRequest.add(Manifest.permission.READ_PHONE_STATE);
            permRequest.add(Manifest.permission.READ_CONTACTS);
            permRequest.add(Manifest.permission.WRITE_CONTACTS);
        }

        return permRequest.toArray(new String[permRequest.size()]);
    }

    /**
     * These helpers return true only when the denied list is non-null and empty; each checks the
     * same set getRequiredPermissions adds for its item.
     */
    private boolean smsPermissionsGranted() {
        ArrayList<String> perms = PermissionUtil.getDeniedPermissions(this.getContext(), Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        return perms != null && perms.size() <= 0;
    }

    private boolean contactsPermissionsGranted() {
        ArrayList<String> perms = PermissionUtil.getDeniedPermissions(this.getContext(), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        return perms != null && perms.size() <= 0;
    }

    private boolean calendarPermissionsGranted() {
        ArrayList<String> perms = PermissionUtil.getDeniedPermissions(this.getContext(), Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return perms != null && perms.size() <= 0;
    }

    private boolean sdCardPermissionsGranted() {
        ArrayList<String> perms = PermissionUtil.getDeniedPermissions(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD");
        return perms != null && perms.size() <= 0;
    }

    /**
     * Covers the SIM data item, which needs both the SMS and contacts sets.
     */
    private boolean smsContactsPermissionsGranted() {
        ArrayList<String> perms = PermissionUtil.getDeniedPermissions(this.getContext(), Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        return perms != null && perms.size() <= 0;
    }

}
