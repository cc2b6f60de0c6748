/*
 * Runs the first registration screen, which picks a dialog or the next step as soon as the
 * fragment is created. onCreate first checks for a recent phone verification. It then records a
 * registration state from the connectivity check. Next it either shows a share-logs dialog
 * requested through the arguments or routes by connectivity, airplane mode, edition and country.
 * The UserRegistrationInfo singleton supplies flags and receives the state. onActivityResult
 * resumes the flow when request code 101 returns, depending on whether SEND_SMS is held.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.LicenseMessages;
import com.bratavio.platform.utils.AirplaneModeReceiver;

public class RegistrationPreCheckActivity extends BaseRegistrationFragment{
	/**
	 * Singleton that is read for the fetch flag and registration type, and written with the
	 * registration state, fetch flag and product key.
	 */
	private UserRegistrationInfo licenseStore;
	
    public RegistrationPreCheckActivity() {
        licenseStore = UserRegistrationInfo.getInstance();
    }
    
    /**
     * Reports the form complete while isInputValid reports it invalid, both unconditionally.
     */
    @Override
	protected boolean isFormComplete() {
		return true;
	}
	
	@Override
	protected boolean isInputValid() {
		return false;
	}

	/**
	 * Returns true only when getConnectivityStatus with argument 1 yields 0, which onCreate treats
	 * as connected. Any other status returns false.
	 */
	protected boolean findWritableExternalPath(){
    	if(NetworkUtil.getConnectivityStatus(getContext(), 1) != 0){
    		return false;
    	}
    	return true;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A phone verified within the last ten minutes ends onCreate with error dialog 1100, and
		// no registration state is set.
		if(showShareLogsDialog()){
		    LicenseDialogs.showErrorDialog(getActivity(), 1100, -1);
		}
		else{
		    boolean isConnected = findWritableExternalPath();
		
	        if(isConnected) {
	            // State 2 means connected and 1 means not. It is set before any branch, so every
	            // later dialog or step runs with it already stored.
	            licenseStore.setRegistrationState(2);
	        } else {
	            licenseStore.setRegistrationState(1);
	        }
	
	        Bundle args = null;
	        // When the caller passes report=true, the share-logs dialog replaces all connectivity
	        // routing. A msgId other than -1 takes precedence over the msg text, and the continue
	        // flag goes to the listener.
	        if((args = getArguments()) != null && args.getBoolean("report", false)){
	            LicenseMessages.getRegistrationTitle(licenseStore.getRegType());  
	            int msgId = args.getInt("msgId", -1);
	            boolean continue_bln = args.getBoolean("continue", false);
	            if(msgId != -1){
	                LicenseDialogs.showShareLogsDialog(getActivity(), 200, msgId, null, new ShareLogsListener(continue_bln));
	            }
	            else{
	                String text = args.getString("msg");
	                LicenseDialogs.showShareLogsDialog(getActivity(), 200, -1, text, new ShareLogsListener(continue_bln));
	            }
	        } else {
	            if(isConnected) {
	                   // A same-day fetch on an FDN edition skips ahead through proceedAfterSetup.
	                   // Every other connected case goes to proceedToNext.
	                   if (licenseStore.isDetFetchToday() && EditionFlags.isFdn() ){
	            	       proceedAfterSetup();
	                   } else {
	                       proceedToNext();
	                   }
	            }  else {
	                //This case means no Internet available
	                if(AirplaneModeReceiver.isAirplaneModeOn()){
	                    if(LogHelper.enabled){
	                        LogHelper.logMessage("REGISTRATION", 1, "In Airplane mode. Show dialog" );
	                    }
	                    
	                    LicenseDialogs.showErrorDialog(getActivity(), 900, -1);
	                }
	                else if(!EditionFlags.isFdn() && EditionFlags.isTrialExpired()) {
	                	if(LogHelper.enabled) {
	                		LogHelper.logMessage("REGISTRATION", 1, "Is Insurance build");
	                	}
	                    LicenseDialogs.showErrorDialog(getActivity(), 300, -1);	                    
	                    AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(LicenseResources.StringResources.phone_ga_reg_ins_internet), null);
	                }
	                else if(!"IN".equalsIgnoreCase(TelephonyInfo.getInstance(getContext()).getCountryIso())){
	                    if(LogHelper.enabled){
	                        LogHelper.logMessage("REGISTRATION", 1, "Current network is not India" );
	                    }
	                    LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
	                }
	                else{
	                    if(LogHelper.enabled){
	                        LogHelper.logMessage("REGISTRATION", 1, "GPE build" );
	                    }
	                    LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
	                }
	            }
	        }
		}
	}
	
	private void openRegistrationHome() {
        // Clearing the same-day fetch flag means a later connected onCreate routes to
        // proceedToNext instead of proceedAfterSetup.
        if ((EditionFlags.isFreeOrBasicFdn() || EditionFlags.isAdvanceFdn())) {
            licenseStore.setDetFetchToday(false);
            licenseStore.setProductKey(null);
            proceedAfterSetup();
        } else {
            proceedToNext();
        }
	
	}
	
	 private boolean showShareLogsDialog(){
    	UserRegistrationInfo info = UserRegistrationInfo.getInstance();
    	if(info.isMobVerifyDone()) { // Phone already verified 
    		// Example: a verification 300000 ms ago gives 300000 < 600000, so true. At 600000 ms
    		// or more, or with no verification, the result is false.
    		long detDuration = System.currentTimeMillis() - info.getMobVerifyTime();
    		if(detDuration < (10 * 60 * 1000)) { // Within 10 minutes of detection 
    			return true;
    		} 
    	}
    	
    	return false;
    }
    
	@Override
	public String getScreenName() {
		return "Registration:ActivationPreCheck";
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Passes -1 for title and description and hides next, help and back, leaving the screen
		// without navigation controls.
		setTitleText(-1);
		setDescriptionText(-1);
		setNextVisible(false);
		setHelpVisible(false);
		setBackVisible(false);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case 101:
			// Without SEND_SMS, the permission state is cleared and the host activity finished,
			// ending registration. Other request codes are ignored.
			if(PermissionUtil.hasPermissions(new String[]{"android.permission.SEND_SMS"}))
				openRegistrationHome();
			else {
				PermissionUtil.clearState();
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
}
