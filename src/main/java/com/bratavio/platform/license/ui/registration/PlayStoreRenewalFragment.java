/*
 * Checks whether the current Play Store licence can be renewed and routes the user to the right
 * next screen. On a rooted device onCreate only shows a not-supported message. Otherwise it reads
 * the vendor id from the arguments, starts a background renewal-check task with this fragment as
 * its callback, and shows a progress dialog. The task reports through onStateChange, which stores
 * the result in licenseResult. The result is applied at once, or held until onStart if the
 * fragment is stopped. applyResult then opens the renewal options screen, or shows a
 * version-mismatch or generic failure message. onDestroy detaches the fragment from the task and
 * cancels it.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.activities.ScrPlaystoreRenewal;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;

public class PlayStoreRenewalFragment extends BaseFragment implements DialogInterface.OnCancelListener,LicenseCallback
{

	/**
	 * Progress dialog shown while the task runs; it is set back to null once dismissed in
	 * applyResult or onDestroy.
	 */
	private BaseDialogFragment progressDialog;
	/**
	 * Background check task; applyResult reads its scheme list and its serviceUnavailable flag
	 * after it reports.
	 */
	private LicenseTasks.PlayStoreRenewalCheckTask renewalTask;
	/**
	 * Last state delivered by onStateChange; isEnabled() marks success, and its payload is then
	 * cast to RegistrationError.
	 */
	private ValueHolder licenseResult;
	/**
	 * True from onStop until the next onStart; while set, results are queued instead of applied.
	 */
	private boolean paused = false;
	/**
	 * Set when a result arrives while paused; onStart clears it before calling applyResult so the
	 * result is applied once.
	 */
	private boolean pendingResult = false;
	private String pendingMessage = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    ((BaseActionBarActivity) this.getActivity()).setTitle(this.getString(StringResources.text_renew_header));
	    Bundle extras =null;
	    int showMsgId = -1;
		String message = null;
		// Rooted devices never start the task, so no progress dialog or callback follows the
		// message dialog.
		boolean isDeviceRooted = DeviceInfo.isDeviceRooted(); 
		if (isDeviceRooted) {
			if(LogHelper.enabled)
				LogHelper.logMessage("GENERAL", Log.DEBUG, "Device is rooted. DIssmiss fragment");//$NON-NLS-1$
			showMsgId = -1;
			message = getString(StringResources.phone_msg_lic_playstore_renewal_not_support);
			LicenseDialogs.showMessageDialog(getActivity(), showMsgId, message);
		} else {
			// With no arguments bundle nothing is started, and the fragment stays without a
			// progress dialog.
			extras = getArguments();
			if(extras!= null)	
			{
				// Bundle.getInt returns 0 when the key is absent, and that 0 is then passed to the
				// task.
				int vendorId = extras.getInt("VENDOR_ID");
				if(LogHelper.enabled)
					LogHelper.logMessage("GENERAL", Log.DEBUG, "Device is not rooted. Continue with renewal process");//$NON-NLS-1$
				renewalTask = new LicenseTasks.PlayStoreRenewalCheckTask(this);
				renewalTask.execute(vendorId);
				
				// The progress dialog is shown only when the task has not finished by the time
				// execute returns.
				if(renewalTask.getStatus() != AsyncTask.Status.FINISHED)   
				{
					showProgress();
				}
				else if(renewalTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					ToastUtils.makeToast("Renewal task already finished.", Toast.LENGTH_SHORT); //$NON-NLS-1$
				}
				
			}
		}

	}
	
	
    private void showProgress()
    {
        progressDialog = LicenseDialogs.createProgressDialog(LicenseResources.StringResources.text_renew_header, LicenseResources.StringResources.phone_msg_lic_please_wait);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog finishes the host activity; the null check covers a
        // fragment already detached from it.
        progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener()
        {
            @Override
            public void onCancelled(BaseDialogFragment dialog)
            {
                if (getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        });
        replaceFragment(progressDialog, "");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
	
    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        if(pendingResult) {
            pendingResult = false;
            applyResult();
        }
    }

    private void applyResult() {
        // Update ui as per result
        if(!isActivityUnavailable()) {
            if(progressDialog != null && progressDialog.isAdded() && !progressDialog.isRemoving()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // On success the scheme list comes from the task and the error from the payload;
        // onRenewalOptions picks between them by whether the list is null.
        if (licenseResult != null && licenseResult.isEnabled()) {
            // result is OK
            onRenewalOptions(this.renewalTask.getSchemeList(), (RegistrationError) licenseResult.getPayload());
        } else if (renewalTask != null && renewalTask.serviceUnavailable){
			LicenseDialogs.showMessageDialog(getActivity(), -1, getString(StringResources.phone_lbl_lic_playstore_renewal_version_mismatch));
	        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",getString(StringResources.phone_ga_reg_renew_fail), null);
		} else{
            LicenseDialogs.showMessageDialog(getActivity(), -1, getString(LicenseResources.StringResources.phone_msg_lic_renewal_failure));
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",getString(StringResources.phone_ga_reg_renew_fail), null);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!isActivityUnavailable()) {
            if(progressDialog != null && progressDialog.isAdded() && !progressDialog.isRemoving()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        if(renewalTask != null) {
            // The listener is detached before cancelling, so this fragment is no longer the task's
            // callback when it is destroyed.
            renewalTask.detachListener();
            renewalTask.cancel(true);
        }
    }
    
    @Override
    public void onStateReset(ValueHolder state) {
        // The state's label is shown to the user as a long toast.
        ToastUtils.makeToast(state.getLabel(), Toast.LENGTH_LONG);
    }

    @Override
    public void onStateChange(ValueHolder state) {
        licenseResult = state;
        // while stopped, defer applying the result until the fragment starts again
        if(paused) {
            pendingResult = true;
        }
        else {
            applyResult();
        }
    }

    public void onRenewalOptions(ArrayList<SchemeDetails> renewaloptionsList,
            RegistrationError error) 
    {
	
	    // Any non-null list, even an empty one, opens the options screen; only a null list goes to
	    // error handling.
	    if (renewaloptionsList != null){
			UserRegistrationInfo.getInstance().setRegType(6); 
			if(LogHelper.enabled)
				LogHelper.logMessage("RENEW", 1, "onResult : size : "+renewaloptionsList.size());//$NON-NLS-1$
			Intent i = new Intent(getActivity(), ScrPlaystoreRenewal.class);
			i.putParcelableArrayListExtra("RENEWAL_OPTIONS", renewaloptionsList);//$NON-NLS-1$
			startActivity(i);
			AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",getString(StringResources.phone_ga_reg_renew_success), null);
			// The host activity is finished after launching the options screen, so back navigation
			// skips this check.
			this.getActivity().finish();
		
		}			
	    else 
	    {
	    	// A null list hands the error to RegistrationHelper, which decides what the user sees.
	    	RegistrationHelper.handleLicenseStatus(getActivity(), error, 107);
	        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",getString(StringResources.phone_ga_reg_renew_fail), null);
	    }
    }

    /**
     * Dialog cancellation is handled by the progress dialog's own listener in showProgress, so
     * this is left empty.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public String getScreenName() {
        return "Registration:PlayStoreRenewalCheck"; //$NON-NLS-1$
    }
}
