/*
 * Fetches the registered email in the background using the stored restore key, and blocks the
 * screen with a progress dialog until the result arrives through onStateChange. A result that
 * arrives while the fragment is paused is kept in mStatusHolder and handled on the next onResume.
 * handleRestoreResult dismisses the progress dialog. It then moves on to the next ScreenFlow
 * screen, offers a retry that starts a new task, or shows an error or email-mismatch message. The
 * task is cancelled when the fragment is destroyed, and its listener is detached on stop.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.FetchRegisteredEmailTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

public class RestoreCheckFragment extends BaseFragment 
    implements LicenseCallback{
	
	/**
	 * The blocking dialog while the task runs; set to null once dismissed, so a later result does
	 * not dismiss it again.
	 */
	private BaseDialogFragment mProgressDialog; 
	/**
	 * Latest result from the task; handleRestoreResult reads it either at once or later from
	 * onResume.
	 */
	private ValueHolder mStatusHolder;
	private boolean mIsPaused = false;
	/**
	 * Set when a result arrives during a pause, so that onResume handles it once.
	 */
	private boolean mIsPendingCheck = false;

	private FetchRegisteredEmailTask mFetchRegisteredEmailTask;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A task is started only if this instance has none yet.
        if (mFetchRegisteredEmailTask == null) {
            startRestoreTask();
        }
        // No progress dialog is added when restoring from saved state, or when the task has
        // already finished.
        if (savedInstanceState == null) {
            if (mFetchRegisteredEmailTask.getStatus() != AsyncTask.Status.FINISHED){
                showProgressDialog();
            }
        }
    }

    private void startRestoreTask() {
        UserRegistrationInfo userRegistrationInfo = UserRegistrationInfo.getInstance();
        RegisterInfo regInfo = LicenseBackend2.getInstance()
        		.createRegisterInfo(126);
		// The restore key and activation method from the shared UserRegistrationInfo are copied
		// onto the request before the task runs.
		regInfo.strRestoreKey = userRegistrationInfo.restoreKey;
		regInfo.iActivationMethod = userRegistrationInfo.getRegistrationState();
        // Replaces any earlier task reference, so after a retry the email read in
        // handleRestoreResult comes from the new task.
        mFetchRegisteredEmailTask = new FetchRegisteredEmailTask(this, regInfo);
        mFetchRegisteredEmailTask.execute();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// From here until onResume, results are deferred instead of shown.
    	mIsPaused = true;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
		mIsPaused = false;
		if (mIsPendingCheck){
			// Clearing the flag before handling keeps one deferred result from being handled
			// twice.
			mIsPendingCheck = false;
			handleRestoreResult();
		}
	}  

	private void showProgressDialog(){
        // block the screen
        mProgressDialog = LicenseDialogs.createProgressDialog(
                        StringResources.app_name, StringResources.msg_please_wait);
        // Only an explicit cancel ends the wait, and that finishes the whole activity.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancelled(BaseDialogFragment fragment) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        replaceFragment(mProgressDialog, "");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a fetch still in progress so it does not keep running after the fragment is
        // gone.
        cancelRestoreTask();
    }
    
    private void cancelRestoreTask(){
    	if (mFetchRegisteredEmailTask != null){
    		mFetchRegisteredEmailTask.cancel(true);
        }    	
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mFetchRegisteredEmailTask != null) {
            mFetchRegisteredEmailTask.detachListener();
        }
        if (mFetchRegisteredEmailTask != null) {
            mFetchRegisteredEmailTask.detachListener();
        }
    }
	
	  @Override
		public void onStateChange(ValueHolder valueHolder) {
			// The holder is stored before the pause check, so the deferred path in onResume can
			// read it.
			mStatusHolder = valueHolder;
			if (mIsPaused){
				mIsPendingCheck = true;;
			}else{
				handleRestoreResult();
			}
		}	
	  
		@Override
		public void onStateReset(ValueHolder valueHolder) {
			
		}

	private void handleRestoreResult(){
		// Display pop-up based on error code.
		if (!isActivityUnavailable()){
			if (mProgressDialog != null && !mProgressDialog.isRemoving()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}		
		// A null payload counts as a failed fetch. The backend's last error description is shown,
		// or a generic fetch-failure string when it is blank, and the task is cancelled.
		if (mStatusHolder.getPayload() == null){
			RegistrationError internalError = LicenseBackend2.getInstance().getLastError();
			if (LogHelper.enabled){
				LogHelper.logMessage("LICENSE_MANAGER", 1, "FrgRestoreCheck:"+internalError.getType() + ", subtype: " + internalError.getReason());
			}
			String errorMessage = internalError.getDescription();
	        if (StringUtils.isBlank(errorMessage)){				
				LicenseDialogs.showMessageDialog(getActivity(), -1, getString(StringResources.phone_msg_lic_failure_license_fetch));
	        }else{
	        	LicenseDialogs.showMessageDialog(getActivity(), -1, errorMessage);
	        }
			cancelRestoreTask();
		}else{
			RegistrationError internalError = LicenseBackend2.getInstance().getLastError();
			if (LogHelper.enabled){
				LogHelper.logMessage("LICENSE_MANAGER", 1, "FrgRestoreCheck:"+internalError.getType() + ", subtype: " + internalError.getReason());
			}
			// Integer payloads are checked in this order: 3 advances the flow; otherwise an error
			// of type 5 or 6 offers a retry; otherwise 1 shows the masked registered email; any
			// other value shows the error description. A non-Integer payload shows nothing.
			if (mStatusHolder.getPayload() instanceof Integer) { 
				final int mode = (Integer) mStatusHolder.getPayload();
				if (mode == 3){
					proceedToRestore();
				}else if (internalError != null && (internalError.type == 5 || internalError.type == 6)){
		            replaceFragment(LicenseDialogs.createRetryDialog(internalError.getDescription(), new BaseDialogFragment.ButtonCallback() {
	                    
	                    @Override
	                    public boolean onPositive(DialogFragment dialog) {
	                        // Retry builds a fresh request and task, and its result comes back
	                        // through onStateChange.
	                        startRestoreTask();
	                        return true;
	                    }
	                    
	                    @Override
	                    public boolean onNegative(DialogFragment dialog) {
	                        if (getActivity() != null) {
	                            getActivity().finish();
	                        }
	                        return false;
	                    }
	                }),"dlg");
				}else if (mode == 1){
					String emailId =	mFetchRegisteredEmailTask.getRegisteredEmail();

					if (!StringUtils.isBlank(emailId)){
						// mask the part before '@', keeping its first character
						int indexOfAddress = emailId.indexOf("@");
						String stringToMatch = emailId.substring(indexOfAddress);
						String replacedString = (emailId.charAt(0)) + emailId.substring(1,indexOfAddress).replaceAll("[a-zA-z0-9.]", "*");
						emailId  = replacedString+stringToMatch;
						String emailMismstchMsg = getString(StringResources.msg_email_id_mismatch, new Object[] {emailId});
						LicenseDialogs.showMessageDialog(getActivity(), -1, emailMismstchMsg);
					}else{
						LicenseDialogs.showMessageDialog(getActivity(), -1, getString(StringResources.phone_msg_lic_failure_license_fetch));
					}
				}else{
					LicenseDialogs.showMessageDialog(getActivity(), -1, internalError.getDescription());
				}
			} 
		}
	}

	/**
	 * Reached only when the payload is 3; it is logged when logging is enabled.
	 */
	private void proceedToRestore(){
		if (LogHelper.enabled){
			LogHelper.logMessage("REGISTRATION", 1, "FrgRestoreCheck : proceedToRestore");
		}
		// show the next screen of the flow, or close when there is none
		String nextScreen = ScreenFlow.getInstance().nextScreen();
		if (nextScreen != null) {			
		    Fragment nextFrg = Fragment.instantiate(
		                    getActivity(), nextScreen);
		    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
		                    .beginTransaction();
		    transaction.replace(IdResources.content, nextFrg);
		    // Putting it on the back stack lets back navigation return to this fragment.
		    transaction.addToBackStack((String) null);
		    transaction.commit();
		}else{
            if (getActivity() != null) {
                getActivity().finish();
            }
		}
	}

	@Override
	public String getScreenName() {
		return null;
	}
}
