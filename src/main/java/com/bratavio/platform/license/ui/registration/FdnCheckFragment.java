/*
 * Fetches the device's registration details in the background behind a progress dialog, then
 * stores them in the UserRegistrationInfo singleton and moves to the next screen, or shows a
 * retry, share or report dialog. Two AsyncTasks report back to this fragment as their
 * LicenseCallback: the fetch task, tagged with fetchType 1, starts at once, and the product-key
 * task, tagged with upgradeType 2, starts from the fetch result only when the backend's last error
 * has type 4 and reason 1. Each result reaches onStateChange, which keeps it in licenseInfo and,
 * unless the resumed flag defers it through pendingRefresh, calls onPendingRefresh. That method
 * posts the decision logic onto a Handler. onPause cancels both tasks, and onResume rebuilds them
 * and restarts the fetch.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.RegistrationDetailsTask;
import com.bratavio.platform.license.backend.LicenseTasks.ProductKeyRegistrationTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;

public class FdnCheckFragment extends BaseRegistrationFragment implements LicenseCallback {
    /**
     * Set by openRegistrationHome; onPendingRefresh dismisses and clears it only when the activity
     * is available, the fragment is resumed and the dialog is not added.
     */
    private BaseDialogFragment progressDialog;
    /**
     * Created in onCreate without a Looper argument, so it is bound to the thread running
     * onCreate; all result handling is posted here.
     */
    private Handler handler2;
    /**
     * Replaced on every call of findWritableExternalPath, because an AsyncTask instance can be
     * executed only once.
     */
    private com.bratavio.platform.license.backend.LicenseTasks.RegistrationDetailsTask fetchTask;
    private com.bratavio.platform.license.backend.LicenseTasks.ProductKeyRegistrationTask upgradeTask;
    /**
     * Last result delivered to onStateChange, null until the first one; its getCode() tells which
     * task produced it (fetchType or upgradeType).
     */
    ValueHolder licenseInfo = null;
    /**
     * Passed to each task's constructor and compared with licenseInfo.getCode() in
     * onPendingRefresh; the two values must differ for that routing to work.
     */
    private int fetchType = 1;
    private int upgradeType = 2;
    /**
     * Singleton taken once when the fragment is constructed; other lines call getInstance() again.
     */
    private com.bratavio.platform.license.UserRegistrationInfo licenseStore = com.bratavio.platform.license.UserRegistrationInfo.getInstance();
    
    @Override
    public String getScreenName() {
        return "Registration:FdnCheck";
    }
    
    @Override
    protected boolean isFormComplete() {
        return true;
    }
    
    @Override
    protected boolean isInputValid() {
        return false;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler2 = new Handler();
        this.findWritableExternalPath();
        // The fetch is started before this check, so the progress dialog appears only on a fresh
        // creation with no saved state and while the fetch has not finished.
        if (savedInstanceState == null && this.fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.openRegistrationHome();
        }
    }
    
    // Creates the fetch and upgrade tasks and starts the fetch task.
    private void findWritableExternalPath() {
        this.fetchTask = new RegistrationDetailsTask(this, this.fetchType);
        this.upgradeTask = new ProductKeyRegistrationTask(this, this.upgradeType);
        // The fetch takes no arguments; the upgrade task is later given the fetched product code.
        this.fetchTask.execute(new String[0]);
    }
    
    // Shows the progress dialog; cancelling it finishes the activity.
    private void openRegistrationHome() {
        (this.progressDialog = LicenseDialogs.createProgressDialog(StringResources.app_name, StringResources.msg_retrieving)).setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(final BaseDialogFragment dialog) {
                if (FdnCheckFragment.this.getActivity() != null) {
                    FdnCheckFragment.this.getActivity().finish();
                }
            }
        });
        this.replaceFragment(this.progressDialog, "");
    }
    
    @Override
    protected void onPendingRefresh() {
        if (!this.isActivityUnavailable() && this.progressDialog != null && !this.progressDialog.isAdded() && this.isResumed()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        // Posting runs the decision logic later, on the handler's thread, instead of inside the
        // current callback.
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                // A null payload means the fetch failed. The backend's last error then chooses the
                // dialog: type 5 or 6 offers a retry, and any other type shows a report fragment.
                // Both tasks are then cancelled.
                if (FdnCheckFragment.this.licenseInfo.getPayload() == null) {
                    final RegistrationError fetchResult = LicenseBackend2.getInstance().getLastError();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("LICENSE_MANAGER", 1, "Fragment3:" + fetchResult.getType() + ", subtype: " + fetchResult.getReason() + ", desc: " + fetchResult.getDescription() + ":" + fetchResult.iStatusCode);
                    }
                    if (fetchResult != null && (fetchResult.getType() == 5 || fetchResult.getType() == 6)) {
                        final BaseDialogFragment temp_dialog = LicenseDialogs.createRetryDialog(fetchResult.getDescription(), new BaseDialogFragment.ButtonCallback() {
                            @Override
                            public boolean onPositive(final DialogFragment dialog) {
                                // A retry rebuilds both tasks and starts a new fetch, because the
                                // old task objects cannot be executed again. The progress dialog
                                // is shown again only if the fetch is still running.
                                FdnCheckFragment.this.findWritableExternalPath();
                                if (FdnCheckFragment.this.fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    FdnCheckFragment.this.openRegistrationHome();
                                }
                                return true;
                            }
                            
                            @Override
                            public boolean onNegative(final DialogFragment dialog) {
                                if (FdnCheckFragment.this.getActivity() != null) {
                                    FdnCheckFragment.this.getActivity().finish();
                                }
                                return false;
                            }
                        });
                        FdnCheckFragment.this.replaceFragment(temp_dialog, "dlg");
                    }
                    else {
                        LicenseDialogs.showReportFragment(FdnCheckFragment.this.getActivity(), -1, fetchResult.getDescription(), false);
                    }
                    // detFetchToday is set to false on every failure path (here, the blank-code
                    // case and the failed upgrade case). It is set to true by each fetch that has
                    // a code and by each upgrade whose error type is 4 or 1.
                    com.bratavio.platform.license.UserRegistrationInfo.getInstance().setDetFetchToday(false);
                    FdnCheckFragment.this.showShareLogsDialog();
                    FdnCheckFragment.this.cancelUpgrade();
                    return;
                }
                final RegistrationDetails details = (RegistrationDetails)FdnCheckFragment.this.licenseInfo.getPayload();
                // A payload whose code is null or blank counts as a failed fetch; for example, "
                // " trims to length 0.
                if (details.getCode() == null || details.getCode().trim().length() == 0) {
                    FdnCheckFragment.this.licenseStore.setDetFetchToday(false);
                    LicenseDialogs.showReportFragment(FdnCheckFragment.this.getActivity(), StringResources.phone_msg_lic_failure_license_fetch, null, false);
                    FdnCheckFragment.this.showShareLogsDialog();
                    return;
                }
                if (FdnCheckFragment.this.licenseInfo.getCode() == FdnCheckFragment.this.fetchType) {
                    FdnCheckFragment.this.licenseStore.setFreshActivation(true);
                    FdnCheckFragment.this.licenseStore.setDetFetchToday(true);
                    final RegistrationError UpgradeMessage = LicenseBackend2.getInstance().getLastError();
                    // A fetch result branches on the last error type. Type 4 with reason 1 stores
                    // the details with regType 1 and starts the upgrade task with the product
                    // code. Type 4 with another reason, type 1 and type 0 store them with regType
                    // 112 and proceed. Type 1 with reason 0 also shows a piracy-warning toast.
                    // Types 5 and 6 show a retry/share dialog. A null error or any other type does
                    // nothing more.
                    if (UpgradeMessage != null && UpgradeMessage.getType() == 4) {
                        if (UpgradeMessage.getReason() == 1) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("LICENSE_MANAGER", 1, "Checking upgrade details.");
                            }
                            FdnCheckFragment.this.applyLicenseDetails(details, 1, false);
                            // The upgrade task's result comes back through onStateChange with
                            // upgradeType, and it is handled in the branch below.
                            FdnCheckFragment.this.upgradeTask.execute(new String[] { details.getCode() });
                            FdnCheckFragment.this.showShareLogsDialog();
                        }
                        else {
                            FdnCheckFragment.this.applyLicenseDetails(details, 112, false);
                            // If proceedToNext throws IllegalStateException, the activity is
                            // finished instead of moving on.
                            try {
                                FdnCheckFragment.this.proceedToNext();
                            }
                            catch (IllegalStateException exception) {
                                FdnCheckFragment.this.finishActivity();
                                if (LogHelper.enabled) {
                                    LogHelper.logWithThrowable("LICENSE_MANAGER", 5, "Fragment: Dont keep activity on" , exception);
                                }
                            }
                        }
                    }
                    else if (UpgradeMessage != null && UpgradeMessage.getType() == 1) {
                        FdnCheckFragment.this.applyLicenseDetails(details, 112, false);
                        if (UpgradeMessage.getReason() == 0) {
                            ToastUtils.makeToast(FdnCheckFragment.this.getString(com.bratavio.platform.license.LicenseResources.StringResources.msg_piracy_warning), 1);
                        }
                        FdnCheckFragment.this.proceedToNext();
                        FdnCheckFragment.this.showShareLogsDialog();
                    }
                    else if (UpgradeMessage != null && (UpgradeMessage.getType() == 5 || UpgradeMessage.getType() == 6)) {
                        final BaseDialogFragment temp_dialog = LicenseDialogs.createRetryShareDialog(UpgradeMessage.getDescription(), new BaseDialogFragment.ButtonCallback() {
                            @Override
                            public boolean onPositive(final DialogFragment dialog) {
                                FdnCheckFragment.this.findWritableExternalPath();
                                if (FdnCheckFragment.this.fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    FdnCheckFragment.this.openRegistrationHome();
                                }
                                return true;
                            }
                            
                            @Override
                            public boolean onNegative(final DialogFragment dialog) {
                                // prepareLogSharing(false) runs on the handler returned by
                                // BackgroundHandler.createLooper(), not in the dialog callback.
                                BackgroundHandler.createLooper().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FdnCheckFragment.this.prepareLogSharing(false);
                                    }
                                });
                                return true;
                            }
                        });
                        FdnCheckFragment.this.replaceFragment(temp_dialog, "dlg");
                    }
                    else if (UpgradeMessage != null && UpgradeMessage.getType() == 0) {
                        FdnCheckFragment.this.applyLicenseDetails(details, 112, false);
                        FdnCheckFragment.this.proceedToNext();
                    }
                }
                else if (FdnCheckFragment.this.licenseInfo.getCode() == FdnCheckFragment.this.upgradeType) {
                    final RegistrationError UpgradeMessage = LicenseBackend2.getInstance().getLastError();
                    if (UpgradeMessage != null && UpgradeMessage.getType() == 4) {
                        FdnCheckFragment.this.licenseStore.setDetFetchToday(true);
                        FdnCheckFragment.this.applyLicenseDetails(details, 1, true);
                        FdnCheckFragment.this.proceedToNext();
                    }
                    else if (UpgradeMessage != null && UpgradeMessage.getType() == 1) {
                        FdnCheckFragment.this.licenseStore.setDetFetchToday(true);
                        FdnCheckFragment.this.applyLicenseDetails(details, 1, true);
                        ToastUtils.makeToast(UpgradeMessage.getDescription(), 1);
                        FdnCheckFragment.this.proceedToNext();
                    }
                    else {
                        com.bratavio.platform.license.UserRegistrationInfo.getInstance().setDetFetchToday(false);
                        LicenseDialogs.showReportFragment(FdnCheckFragment.this.getActivity(), StringResources.phone_msg_lic_failure_license_fetch, null, false);
                    }
                    FdnCheckFragment.this.cancelUpgrade();
                }
            }
        });
    }
    
    @Override
    public void onStateChange(final ValueHolder value) {
        this.licenseInfo = value;
        // When the resumed flag is set, handling is deferred by raising pendingRefresh; otherwise
        // onPendingRefresh runs at once.
        if (this.resumed) {
            this.pendingRefresh = true;
        }
        else {
            this.onPendingRefresh();
        }
    }
    
    /**
     * Does nothing when details is null. Otherwise it copies code, name, vendor and version into
     * the singleton's product key, user name, email and phone fields, in that mapping, and sets
     * regType. Only for active details does it also set upgradeActivation to fdnapi and reload the
     * ScreenFlow screens.
     */
    private void applyLicenseDetails(final RegistrationDetails details, final int type, final boolean fdnapi) {
        if (details != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("FREE TRIAL ACTIVATION", 1, "User is already activated before.");
            }
            com.bratavio.platform.license.UserRegistrationInfo.getInstance().setProductKey(details.getCode());
            com.bratavio.platform.license.UserRegistrationInfo.getInstance().setUserName(details.getName());
            com.bratavio.platform.license.UserRegistrationInfo.getInstance().setEmailId(details.getVendor());
            com.bratavio.platform.license.UserRegistrationInfo.getInstance().setPhoneNumber(details.getVersion());
            com.bratavio.platform.license.UserRegistrationInfo.getInstance().setRegType(type);
            if (details.isActive()) {
                com.bratavio.platform.license.UserRegistrationInfo.getInstance().setUpgradeActivation(fdnapi);
                ScreenFlow.getInstance().reloadScreens(false);
            }
        }
    }
    
    // Cancels the fetch task.
    private void showShareLogsDialog() {
        if (this.fetchTask != null) {
            // cancel(true) also interrupts the task's thread if it is running.
            this.fetchTask.cancel(true);
        }
    }
    
    private void cancelUpgrade() {
        if (this.upgradeTask != null) {
            this.upgradeTask.cancel(true);
        }
    }
    
    @Override
    public void onStateReset(final ValueHolder state) {
    }
    
    public void finishActivity() {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Both tasks are cancelled on pause, and onResume builds new ones and restarts the fetch.
        this.showShareLogsDialog();
        this.cancelUpgrade();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A cancelled AsyncTask cannot run again, so, as on retry, both tasks are rebuilt and the
        // fetch restarted.
        if ((this.fetchTask != null && this.fetchTask.isCancelled())
                || (this.upgradeTask != null && this.upgradeTask.isCancelled())) {
            this.findWritableExternalPath();
        }
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setTitleText(-1);
        this.setDescriptionText(-1);
        // The next, help and back controls are hidden, so the screen advances only through the
        // result handling in onPendingRefresh.
        this.setNextVisible(false);
        this.setHelpVisible(false);
        this.setBackVisible(false);
    }
}
