/*
 * Static entry points that route licensing, registration and navigation requests to the license
 * backend singletons, background AsyncTasks and BaseActionBarActivity screens. The state these
 * methods share lives in the "Mobsec" EncryptedPrefs store: storeAndVerifyMobile saves the number
 * and country there, and several pending flags are kept there too. checkPendingActions reads those
 * flags and restarts the matching work, such as a location upload, a mobile re-verification, a
 * renewal or a premium purchase. Renewal and premium purchase are retried through delayed
 * runnables that reschedule themselves until the backend reports success or the flag is cleared.
 * encrypt derives an AES key and IV from the device IMEI and feeds buildDeviceId.
 */
package com.bratavio.platform.licensehelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.lib.encoding.Base64Util;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.license.PhoneLicenseService;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.backend.LocationUploadTask;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.services.StartEvents;
import com.bratavio.platform.license.ui.activities.ScrRegistrationHome;
import com.bratavio.platform.license.ui.activities.ScrWalkThrough;
import com.bratavio.platform.license.ui.registration.AboutProductFragment;
import com.bratavio.platform.license.ui.registration.PremiumPurchaseFragment;
import com.bratavio.platform.license.ui.registration.UserDetailsFragment;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseHelper {

	/**
	 * Forwards the outcome of a mobile verification, a done flag plus message, to the
	 * RegistrationManager singleton.
	 */
	public static void updateMobileStatus(boolean isDone,String message){
		RegistrationManager.getInstance().notifyResult(isDone, message);
	}
	public static void resetMobileState(){
		RegistrationManager.getInstance().markSubmitted();
	}
	/**
	 * Encrypts the specified text using AES encryption.
	 * 
	 * @param str
	 *            the text to be encrypted.
	 * @return the encrypted text or null.
	 */
	public static String encrypt(String str) {
		final String imei = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getImei1();

		// the key is the IMEI, zero-padded to 16 characters
		String encryptionKey;
		// Pads a short IMEI on the right with '0' characters up to 16 characters. For example, a
		// 15-character IMEI builds the format "%01d" and appends "0", and a 14-character one
		// builds "%02d" and appends "00".
		if (imei.length() < 16) {
			encryptionKey = imei
					.concat(String.format("%0" + (16 - imei.length()) + "d",
							0));
		} else {
			// A value of 16 or more characters is used unchanged. AES accepts only 16, 24 or 32
			// key bytes, and CBC needs a 16-byte IV. The same bytes serve as both, so any length
			// other than 16 ends in one of the exceptions caught below and the method returns
			// null.
			encryptionKey = imei;
		}

		// Uses the platform default charset, so the byte count equals the character count only for
		// single-byte characters such as digits.
		byte[] s = new String(encryptionKey).getBytes();
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(s, "AES");
			// The key bytes are reused as the IV, so equal IMEI and input always give equal
			// ciphertext.
			cipher.init(Cipher.ENCRYPT_MODE, key,
					new IvParameterSpec(s));
			byte[] encrypted = cipher.doFinal(str.getBytes());
			// Base64-encodes the ciphertext so the result can be carried as a string.
			return Base64Util.encodeBase64(encrypted);
		} catch (InvalidKeyException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		} catch (NoSuchAlgorithmException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		} catch (NoSuchPaddingException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		} catch (InvalidAlgorithmParameterException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		} catch (IllegalBlockSizeException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		} catch (BadPaddingException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION",
						5, "RegistrationUtil.encrypt()", e);
			}
		}
		// Reached only after a crypto exception, which is logged when logging is on. Callers must
		// therefore handle a null result.
		return null;
	}

	public static boolean isLicenseActive(){
		return LicenseBackend2.getInstance().isLicenseActive();
	}
	
	/**
	 * The number and country are saved before the task starts, so checkPendingActions can read
	 * them back later and retry. A null callback is passed in that retry path.
	 */
	public static void storeAndVerifyMobile(LicenseCallback callback,String country, String mobileNumber){
		EncryptedPrefs.putString(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_MOBILE_NUMBER", mobileNumber);
		EncryptedPrefs
		.putString(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_COUNTRY_CODE",
				country);
		LicenseTasks.UpdateMobileNumberAsyncTask updateMobileNumber = new LicenseTasks.UpdateMobileNumberAsyncTask(callback,1000);
		// The task gets its parameters in the order country, then number.
		updateMobileNumber.execute(new String[]{country,mobileNumber});

	}

	public static int getLicenseStatus(){
		return LicenseBackend2.getInstance().getLicenseStatus();
	}
	
	/**
	 * Checks the flags in priority order and returns the first match, so pirated (256) wins over
	 * every other state. For example, when only flag 128 is set, the 256, 12 and 4 checks fail and
	 * the unregistered message is returned. When no listed flag is set, the result is the empty
	 * string.
	 */
	public static String getLicenseMessage(){
		return StateUpdater.isFlagSet(256L)
				? ResourceHelper.getStringResource(StringResources.phone_msg_svc_pirated)
				: StateUpdater.isFlagSet(12L)
				? ResourceHelper.getStringResource(StringResources.phone_msg_svc_trial_expired)
				: StateUpdater.isFlagSet(4L)
				? ResourceHelper.getStringResource(StringResources.phone_msg_svc_license_expired)
				: StateUpdater.isFlagSet(128L)
				? ResourceHelper.getStringResource(StringResources.phone_msg_svc_unregistered)
				: StateUpdater.isFlagSet(8L)
				? ResourceHelper.getStringResource(StringResources.phone_msg_svc_unavailable_trial)
				: "";
	}
	
	public static boolean isTrialAvailable(){
		return RegistrationHelper.isNotificationDismissed(PhoneLicenseService.activationMode());
	}
	
	/**
	 * Builds an explicit intent for the StartEvents component. It carries IS_OTHER_MODULE,
	 * MOBILE_NUMBER and COUNTRY_CODE extras, and the caller decides how to deliver it.
	 */
	public static Intent createStartEventsIntent(Context context,boolean isOtherModule,String country,String number){
		Intent intent = null;
	    
	    final String CLASS_NAME;
	    CLASS_NAME = StartEvents.class.getName();

	    if(CLASS_NAME != null)
	    {
	        intent = new Intent();
	        intent.setClassName(context, CLASS_NAME);
	        
	        intent.putExtra("IS_OTHER_MODULE", isOtherModule);
	        intent.putExtra("MOBILE_NUMBER", number);
	        intent.putExtra("COUNTRY_CODE", country);

	    }
	    else
	    {
	        if (LogHelper.enabled) {
	            LogHelper.logMessage("REGISTRATION", 5, "Retrieving class name of service StartEvents failed.");
	        }
	    }
	    return intent;
	}
	
	/**
	 * Starts a LicenseSyncTask with arguments 2 and 1000. The show parameter does not reach the
	 * task.
	 */
	public static void startUpdateTask(LicenseCallback callback,boolean show){
		LicenseTasks.LicenseSyncTask version = new LicenseTasks.LicenseSyncTask(callback, 2, 1000);
		version.execute();
	}
	
	/**
	 * Returns null without READ_PHONE_STATE, because the IMEI read needs that permission.
	 * Otherwise it encrypts "productKey IMEI" (a single space between them), so the result is also
	 * null whenever encrypt fails.
	 */
	public static String buildDeviceId(){
		String deviceId;
		if(!PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})){
			return null;
		}
		deviceId= encrypt(UserRegistrationInfo.getInstance()
				.getProductKey()
				+ " "
				+ TelephonyInfo.getInstance(
						ApplicationManager.getAppContext()).getImei1());
		
		return deviceId;
		
	}
	
	/**
	 * Runs five independent checks in a fixed order. Only the location send and the mobile
	 * re-verification require a network connection; the renewal, concern and premium checks run
	 * regardless.
	 */
	public static void checkPendingActions(){
		boolean isAvailable = NetworkUtil
				.isConnected(ApplicationManager.getAppContext());
		// A location send needs a connection plus both PREF_SEND_LOCATION and PREF_ONE_DAY_ALLOWED
		// to be true.
		if (isAvailable
				&& EncryptedPrefs
						.getBoolean(
								ApplicationManager.getAppContext(),
						        "Mobsec",
						        "PREF_SEND_LOCATION",
										false)
				&& EncryptedPrefs
						.getBoolean(
								ApplicationManager.getAppContext(),
						        "Mobsec",
						        "PREF_ONE_DAY_ALLOWED",
										false)) {
			// Clears PREF_ONE_DAY_ALLOWED before sending, so later calls skip the send until
			// something sets the flag again.
			EncryptedPrefs.putBoolean(
							ApplicationManager.getAppContext(),
					        "Mobsec",
					        "PREF_ONE_DAY_ALLOWED",
							false);
			if (LogHelper.enabled) {
				LogHelper
						.logMessage(
								"GENERAL",
								1,
								"ConnectivityBroadcastReceiver : PREF_SEND_LOCATION");
			}
			RegistrationHelper.sendLocationToServer(true);
		}
		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"GENERAL",
							1,
							"checkIfAnythingPending : status :"
									+ EncryptedPrefs
											.getInt(
													ApplicationManager.getAppContext(),
									        "Mobsec",
									        "PREF_MOB_VER_STATUS",
															Integer.valueOf(-1))
									+ " network available :"
									+ isAvailable);
		}

		// A stored status of 2 triggers re-verification. A missing key reads as -1 and is skipped.
		if (isAvailable
				&& EncryptedPrefs
						.getInt(
								ApplicationManager.getAppContext(),
						        "Mobsec",
						        "PREF_MOB_VER_STATUS", Integer.valueOf(-1)).intValue() == 2) {

			if (LogHelper.enabled) {
				LogHelper
						.logMessage(
								"GENERAL",
								1,
								"ConnectivityBroadcastReceiver : updating mobile number if pending ");
			}
			final String phoneNumber = EncryptedPrefs
					.getString(
							ApplicationManager.getAppContext(),
					        "Mobsec",
					        "PREF_MOBILE_NUMBER",
							(String) null);
			final String countryCode = EncryptedPrefs
					.getString(
							ApplicationManager.getAppContext(),
					        "Mobsec",
					        "PREF_COUNTRY_CODE",
							(String) null);
			// Re-runs the verification with the stored values, which also writes them back to the
			// preferences unchanged.
			storeAndVerifyMobile(null, countryCode, phoneNumber);
		}
		if (EncryptedPrefs
				.getBoolean(
						ApplicationManager.getAppContext(),
				        "Mobsec",
				        "PREF_IS_RENEW_PENDING", false)) {
			// Schedules rather than runs the restart, so the first attempt happens after the
			// 60-second delay.
			scheduleRenewalRestart();
		}
		if (EncryptedPrefs
				.getBoolean(
						ApplicationManager.getAppContext(),
				        "Mobsec",
				        "PREF_USER_CONCERN_PENDING", false)) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage(
								"GENERAL",
								1,
								"ConnectivityBroadcastReceiver : PREF_USER_CONCERN_PENDING");
			}
			// Builds a LocationUploadTask and calls refreshConcernPending on it.
			final LocationUploadTask uploadTask = new LocationUploadTask();
			uploadTask.refreshConcernPending();
		}
		if (EncryptedPrefs
				.getBoolean(
						ApplicationManager.getAppContext(),
				        "Mobsec",
				        "PREF_PREMIUM_PURCHASE_PENDING",
						false)) {
			schedulePremiumRestart();
		}

	}
	
	public static void resetLicenseState(){
		LicenseBackend2.getInstance().resetLicenseState();
	}
	
	/**
	 * Posts a runnable that fires 60000 ms (60 s) later on the handler from
	 * BackgroundHandler.createLooper.
	 */
	public static final void scheduleRenewalRestart() {
		final Runnable renewalRestart = new Runnable() {
			@Override
			public void run() {
				// Re-reads the flag when the runnable fires, so clearing PREF_IS_RENEW_PENDING in
				// the meantime cancels the attempt and stops the retry chain.
				final boolean pendingHere = EncryptedPrefs
						.getBoolean(
								ApplicationManager.getAppContext(),
						        "Mobsec",
						        "PREF_IS_RENEW_PENDING", false);
				if (pendingHere) {
					final LicenseBackend2 instance = LicenseBackend2
							.getInstance();

					boolean success = instance
							.restartRenewal();

					if (LogHelper.enabled) {
						LogHelper
								.logMessage(
										"RENEW",
										1,
										"restart renewal :"
												+ success);
					}

					if (!success) {
						// A failed restart schedules another attempt 60 s later, so retries
						// continue until success or until the flag is cleared.
						LicenseHelper.scheduleRenewalRestart();
					} else {
						// The flag is cleared only on success, before notification 14013 is shown.
						// After that, checkPendingActions no longer starts a new chain.
						EncryptedPrefs
								.putBoolean(
										ApplicationManager.getAppContext(),
								        "Mobsec",
								        "PREF_IS_RENEW_PENDING",
										false);
						final String message = ResourceHelper
								.getFormattedString(
										StringResources.msg_success_renewal,
										new Object[]{ResourceHelper
												.getAppName()});
						RegistrationHelper
								.showNotification(
										14013,
										StringResources.app_name,
										-1,
										message,
										RegistrationHelper
												.getLaunchPendingIntent());
					}
				}
			}
		};
		BackgroundHandler.createLooper().postDelayed(
				renewalRestart, 60000L);
	}

	/**
	 * Works like scheduleRenewalRestart but is driven by PREF_PREMIUM_PURCHASE_PENDING, with the
	 * same 60-second delay and self-rescheduling on failure.
	 */
	public static final void schedulePremiumRestart() {
		final Runnable renewalRestart = new Runnable() {
			@Override
			public void run() {
				final boolean pendingHere = EncryptedPrefs
						.getBoolean(
								ApplicationManager.getAppContext(),
				        "Mobsec",
				        "PREF_PREMIUM_PURCHASE_PENDING",
								false);
				if (pendingHere) {
					final LicenseBackend2 instance = LicenseBackend2
							.getInstance();
					
					boolean success = instance
							.restartPremiumPurchase();

					if (LogHelper.enabled) {
						LogHelper
								.logMessage(
										"PREMIUM_PURCHASE",
										1,
										"restart premium purchase :"
												+ success);
					}

					if (!success) {
						LicenseHelper.schedulePremiumRestart();
					} else {
						// On success the flag is cleared, then the stored premium info is cleared
						// in LicenseManager, and notification 14014 is shown.
						EncryptedPrefs
								.putBoolean(
										ApplicationManager.getAppContext(),
								        "Mobsec",
								        "PREF_PREMIUM_PURCHASE_PENDING",
										false);
						LicenseManager.getInstance()
						.clearPremiumInfo();
						final String message = ResourceHelper
								.getFormattedString(
										StringResources.msg_success_premium,
										new Object[]{ResourceHelper
												.getAppName()});
						RegistrationHelper
								.showNotification(
										14014,
										StringResources.app_name,
										-1,
										message,
										RegistrationHelper
												.getLaunchPendingIntent());

					}
				}
			}
		};
		BackgroundHandler.createLooper().postDelayed(
				renewalRestart, 60000L);
	}

	public static boolean hasRegisteredUser(){
		return RegistrationHelper.isPromoDismissed(PhoneLicenseService.activationMode());
	}
	
	public static String getPromoteLink(){
		return ResourceHelper.getStringResource(StringResources.msg_promote_link);
	}
	/**
	 * Does nothing when device settings are null or auto-update is off. Otherwise it calls
	 * LicenseTasks.updateBuildVersion.
	 */
	public static void checkAndRefreshLicense(){
		com.bratavio.java.status.DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
		if (deviceSettings != null && deviceSettings.isAutoUpdate()) {
			LicenseTasks.updateBuildVersion();
		}
	}
	public static void startBackendService(){
		LicenseTasks.updateOsVersion();
	}
	/**
	 * Starts the walkthrough from the application context. That context is not an Activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required. SINGLE_TOP reuses an instance already at the top.
	 */
	public static void openWalkThrough(){
		Intent goWalkThroughMain = new Intent(ApplicationManager.getAppContext(), ScrWalkThrough.class);
        goWalkThroughMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goWalkThroughMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ApplicationManager.getAppContext().startActivity(goWalkThroughMain);
	}
	/**
	 * Returns an unstarted intent aimed at PremiumPurchaseFragment. It includes NEW_TASK, so it
	 * can be started from a non-Activity context.
	 */
	public static Intent createStatusIntent(){
		final Intent statusIntent = new Intent(
				ApplicationManager.getAppContext(),
				BaseActionBarActivity.class);
		statusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		statusIntent.putExtra(
				"EXTRA_FRAGMENT_NAME",
				PremiumPurchaseFragment.class.getName());
		return statusIntent;
	}
	/**
	 * Builds a fresh ScreenFlow loaded with renew screens and opens the first one with
	 * EXTRA_DONT_SHOW_CARD set. Nothing starts when the flow yields no screen. No NEW_TASK flag is
	 * added, so the context should be an Activity.
	 */
	public static void openCardFragment(Context context){
		final Intent actionbarIntent = new Intent(
				context,
				BaseActionBarActivity.class);
		actionbarIntent.putExtra(
				"EXTRA_DONT_SHOW_CARD", true);
		ScreenFlow screenFlow = ScreenFlow.createFresh();
		screenFlow.reloadRenewScreens();
		final String nextScreen = screenFlow.nextScreen();
		if (nextScreen != null) {
			actionbarIntent
					.putExtra(
							"EXTRA_FRAGMENT_NAME",
							nextScreen);
			context.startActivity(actionbarIntent);
		}
	}
	/**
	 * Same pattern as openCardFragment but loads the restore screens and does not set
	 * EXTRA_DONT_SHOW_CARD.
	 */
	public static void openNextFragment(Context context){
		final Intent actionbarIntent = new Intent(
				context,
				BaseActionBarActivity.class);
		ScreenFlow screenFlow = ScreenFlow.createFresh();
		screenFlow.reloadRestoreScreens();
		final String nextScreen = screenFlow.nextScreen();
		if (nextScreen != null) {
			actionbarIntent
					.putExtra(
							"EXTRA_FRAGMENT_NAME",
							nextScreen);
			context.startActivity(actionbarIntent);
		}
	}
	public static String getOnlineHelpUrl(){
		return ResourceHelper.getStringResource(StringResources.phone_url_online_help);
	}
	public static final void stopBackend(){
		LicenseTasks.updateVirusDatabase();
	}
	public static void openInsuranceHome(Context context){
		final Intent insuranceHome = new Intent(
				context, ScrRegistrationHome.class);
		context.startActivity(insuranceHome);
	}
	
	/**
	 * Returns null while location sending is enabled. Otherwise it returns an unstarted
	 * LicenseStatusTask that the caller must execute.
	 */
	public static AsyncTask createVerificationTask(LicenseCallback callback){
		if (RegistrationHelper.isLocationSendingEnabled())
			return null;
		LicenseTasks.LicenseStatusTask statusTask = new LicenseTasks.LicenseStatusTask(callback);		
		return statusTask;
		
	}
	
	public static boolean isCardVisible(){
		return RegistrationHelper.isSubscriptionActive();
	}
	public static boolean isTestBuild(){
		return false;
	}
	public static Intent createHelpIntent(Context context){
		final Intent infoIntent = new Intent(
				context,
				BaseActionBarActivity.class);
		infoIntent
				.putExtra(
						"EXTRA_FRAGMENT_NAME",
						AboutProductFragment.class
								.getName());
		return infoIntent;
	}
	public static final Intent createUpgradeIntent(Context context){
		final Intent intent = new Intent(
				context,
				BaseActionBarActivity.class);
		intent.putExtra(
				"EXTRA_FRAGMENT_NAME",
				UserDetailsFragment.class
						.getName());
		return intent;
	}

	public static void dismissCard(){
		RegistrationHelper.rescheduleIfPending();
	}


	/**
	 * Targets the same AboutProductFragment as createHelpIntent, but also passes a one-entry
	 * Bundle under EXTRA_FRAGMENT_ARGS with EXTRA_UPDATE_VDB set to true.
	 */
	public static Intent createVdbUpdateIntent(Context context){
		Bundle bundle = new Bundle(1);
		bundle.putBoolean(
				"EXTRA_UPDATE_VDB", true);
		final Intent intent = new Intent(
				context,
				BaseActionBarActivity.class);
		intent.putExtra(
				"EXTRA_FRAGMENT_NAME",
				AboutProductFragment.class
						.getName());
		intent.putExtra(
				"EXTRA_FRAGMENT_ARGS",
				bundle);
		return intent;
	}
	/**
	 * Compares oldVersion against Build.VERSION_CODES.KITKAT (19). For example, oldVersion 19
	 * triggers the legacy upgrade handling and 20 skips it. newVersion is not read.
	 */
	public static void onBuildVersionChanged(int oldVersion,int newVersion ){

		if (oldVersion <= Build.VERSION_CODES.KITKAT) {
			LicenseBackend2
					.getInstance()
					.handleLegacyVersionUpgrade();
		}
		// Clears PREF_BUILD_VERSION_UPDATED before the auto-update check runs.
		EncryptedPrefs
				.putBoolean(
						ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_BUILD_VERSION_UPDATED",
						false);
		
		checkAndRefreshLicense();
	}

}
