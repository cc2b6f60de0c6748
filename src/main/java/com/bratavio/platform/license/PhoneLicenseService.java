package com.bratavio.platform.license;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;

/**
 * License service that prompts for product activation.
 *
 */
public class PhoneLicenseService extends LicenseService {	
	/**
	 * Checks and returns the mode of activation (<code>109</code> or <code>110</code>).
	 * Returns <code>-1</code> if none required.
	 */
	public final static int activationMode() {
		// Flag 256 overrides the rest and yields -1 even when flag 1 is set.
		if(StateUpdater.isFlagSet(256L)) {
			return -1;
		}
		
		boolean requiresActivation = StateUpdater.isFlagSet(1L);
		if(requiresActivation) {
			// With flag 1 set, flag 8 selects 109; without flag 8 the mode is 110.
			return StateUpdater.isFlagSet(8L) 
				? 109 : 110;
		}
		return -1;
	}
	
	@Override
	public void onResume() {
		// Called first so listener 20 is registered even when the checks below return early.
		super.onResume();
		int activationMode = activationMode();
		// Continues only once the promo is dismissed and the notification is not yet dismissed for
		// this mode.
		if(!RegistrationHelper.isPromoDismissed(activationMode)) {
			return;
		}
		
		if(RegistrationHelper.isNotificationDismissed(activationMode)) {
			return;
		}
		
		// Posts an attempt only when the connectivity status is 0. Listener 2 is added in either
		// case, so a later event 35 can post one.
		if (NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(), 1) == 0) {
			BackgroundHandler.createLooper().post(new ActivationCallback());
		}
		
		// Now add a listener for further events
		ApplicationManager.getInstance().addListener(2, this, 5000);
	}
	
	@Override
	public int onEvent(int id, Object data) {
		// The base handling, including event 28, runs before this subclass's cases.
		int status = super.onEvent(id, data);
		
		switch(id) {
		case 35: {
			if (data != null && data instanceof String) {
				// Only a String other than NETWORK_NOT_CONNECTED posts an attempt. The status is 2
				// for any event 35.
				if (!"NETWORK_NOT_CONNECTED".equals(data)) {
					BackgroundHandler.createLooper().post(new ActivationCallback());
				}
			}
			status = 2;
		}
		break;
		}
		
		return status;
	}

	/**
	 * Adds retry functionality if network/server is not reachable. 
	 *
	 */
	private final static class ActivationCallback implements LicenseCallback, Runnable {
		
		/** A flag indicating that an activation attempt is in progress */
		private static boolean retryPending;

		/**
		 * Set by run from activationMode. retry and handleResult use the value from the latest
		 * run.
		 */
		private int mode;
		
		private LicenseTasks.PromoteExtensionTask status;
		
		/**
		 * Show activation message. Error message if <code>error</code>
		 * is not null, else detail message.
		 */
		private void showActivationMessage(int mode, RegistrationError error) {
			String message = error != null ? error.getDescription() 
				: mode == 109 
				? ResourceHelper.getFormattedString(LicenseResources.StringResources.phone_msg_activation_detail, new Object [] {ApplicationManager.getInstance().getDeviceSettings().getRegion()})
				: ResourceHelper.getFormattedString(LicenseResources.StringResources.phone_msg_activation_detail, new Object [] {ApplicationManager.getInstance().getDeviceSettings().getRegion()});
				
			RegistrationHelper.showNotification(14010, LicenseResources.StringResources.app_name, 
					-1, message, RegistrationHelper.getMainPendingIntent());

		}
		
		/**
		 * Stop listening and show the activation message
		 */
		private void retry() {
			// Flag to mark notification dialog has been dismissed
			RegistrationHelper.markNotificationDismissed(mode);
			
			// getInstance returns the singleton that onResume registered, so this removes that
			// same registration.
			ApplicationManager.getInstance().removeListener(2, getInstance(), 5000);
			
			showActivationMessage(mode, null);
			
			// Mark as no retry pending
			retryPending = false;
		}
		
		/**
		 * Handle result from a transaction and perform required action
		 */
		private void handleResult(RegistrationError error) {
			// Detect if there is an activation error. Details may be in the response
			if (error != null && error.getStatusCode() == 1000) {
				
				// Flag to mark notification dialog has been dismissed
				RegistrationHelper.markNotificationDismissed(mode);
				
				ApplicationManager.getInstance().removeListener(2, getInstance(), 5000);
				
				showActivationMessage(mode, error);
				
				// Mark as no retry pending
				retryPending = false;
			}
			else {
				
				// A null error counts as type 3, so it takes the stop-listening branch.
				int type = error != null ? error.getType() : 3;
				// Types 5 and 6 keep listener 2 registered, so a later event 35 can start another
				// attempt. All other types stop listening without showing a message.
				if(type != 5 && type != 6) {
					// Flag to mark notification dialog has been dismissed
					RegistrationHelper.markNotificationDismissed(mode);
					
					ApplicationManager.getInstance().removeListener(2, getInstance(), 5000);
					
					// Mark as no retry pending
					retryPending = false;
				} else {
					// We need to retry again
					retryPending = false;
				}
			}
		}
		
		@Override
		public void run() {
			mode = activationMode();
			// A negative mode means no activation is needed, so listening stops.
			if(mode < 0) {
				ApplicationManager.getInstance().removeListener(2, getInstance(), 5000);
			} else if(!retryPending) {
				// retryPending is static, so every ActivationCallback instance shares it.
				retryPending = true;
			}
		}
		
		@Override
		public void onStateChange(ValueHolder container) {
			if(status.isCancelled()) {
				retry();
			}
			else {
				handleResult((RegistrationError) container.getPayload());
			}
		}

		@Override
		public void onStateReset(ValueHolder container) {
		}
	}
}
