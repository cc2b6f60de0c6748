/*
 * Drives license activation: callers store an auth code, session key and activation method, then
 * start activation. Activation fills a RegisterInfo from the UserRegistrationInfo singleton and
 * hands it to an ActivationAsyncTask, which calls back onStateChange. onStateChange builds an
 * ActivationResult from the task's ValueHolder and the backend's errors and dispatches it with 12
 * and 78. On failure it may also post a notification, record a fail reason and send an analytics
 * event. setRegistrationData must run before a start method, since fActMethod picks both the
 * checks made and the method sent.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.model.ItemInfo;
import com.bratavio.platform.country.CountryUtils;
import com.bratavio.platform.utils.AirplaneModeReceiver;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Singleton that turns the stored registration data into a RegisterInfo, runs it through
 * LicenseTasks.ActivationAsyncTask with itself as the callback, and reports each outcome as an
 * ActivationResult dispatched with 12 and 78.
 */
public class RegistrationManager implements LicenseCallback {

	/**
	 * getInstance creates this lazily without any synchronization.
	 */
	private static RegistrationManager instance;

	/**
	 * Application context taken at construction and used for string lookups in the activation call
	 * and in the callback.
	 */
	private Context context = null;

	private String authCode;

	private String sessionKey;

	/**
	 * Activation method from setRegistrationData. Value 2 enables the mobile-verification checks
	 * and is labeled Internet in analytics. Value 1 sends no GCM id and marks mobile verification
	 * done on success. Any value other than 2 is labeled SMS.
	 */
	private int fActMethod;

	private final String whitespaceChars = " \t\n\r\f";

	/**
	 * These states are public instance fields, not constants. state starts at stateIdle,
	 * startActivation sets statePending, markSubmitted sets stateSubmitted, and no method here
	 * returns it to idle.
	 */
	public int stateIdle = 0;
	public int stateSubmitted = 1;
	public int statePending = 2;
	public int state = stateIdle;
	private StringBuffer m_Buffer = null;

	/**
	 * True when TelephonyInfo reported no GSM SIM at construction; the singleton never rereads it,
	 * so a SIM inserted later is not reflected.
	 */
	private boolean ucNoSim2 = false;

	/**
	 * Event payload passed to dispatchEvent. Every path here sets type 2. resultCode is 0 or 1 on
	 * success, the error type on failure, and 2 from notifyResult.
	 */
	public class ActivationResult {
		public final int codeOne = 1;
		public final int codeTwo = 2;
		public final int codeThree = 3;
		public final int codeFour = 4;
		public int type;
		public boolean success;
		public int resultCode;
		public String message;
	}

	private RegistrationManager() {
		context = ApplicationManager.getAppContext();
		state = stateIdle;
		ucNoSim2 = !((TelephonyInfo.getInstance(ApplicationManager				.getAppContext()).hasGsmSim()));
	}

	public static RegistrationManager getInstance() {
		if (instance == null) {
			instance = new RegistrationManager();
		}

		return instance;
	}

	/**
	 * Starts activation directly, skipping the checks startFreshActivation makes for method 2.
	 */
	public void startWithoutVerification() {

		if (LogHelper.enabled == true) {
			LogHelper
					.logMessage(
							"REGISTRATION",
							5,
							"Starting without verification..");
		}
		startActivation();

	}

	public void startFreshActivation() {
		boolean fIsAirplaneModeOn = false;
		boolean fIsMobVerificationDone = false;
		boolean fIsMobVerMsgSent = false;
		boolean mobileNumberChanged = false;
		if (LogHelper.enabled == true) {
			LogHelper.logMessage("REGISTRATION",
					5, "Starting fresh activation...");
		}
		// Only method 2 reads airplane mode and the stored verification status; every other method
		// goes straight to activation.
		if (fActMethod == 2) {
			fIsAirplaneModeOn = AirplaneModeReceiver.isAirplaneModeOn();

			int iStatus = EncryptedPrefs.getInt(
					ApplicationManager.getAppContext(), "Mobsec",
					"PREF_MOB_VER_STATUS", -1);
			//Mobile verification is done

			if (iStatus == 3) {
				fIsMobVerificationDone = true;

			}

			fIsMobVerMsgSent = EncryptedPrefs.getBoolean(
					ApplicationManager.getAppContext(), "Mobsec",
					"PREF_MOB_VER_MSG_SENT", false);

			// Set only when the verification message was sent and the number is unchanged
			if (fIsMobVerMsgSent == true) {
				if (LogHelper.enabled == true)
					LogHelper
							.logMessage(
									"REGISTRATION",
									5,
									"verification message is sent, mobileNumberCHanged : "
											+ UserRegistrationInfo
													.getInstance()
													.isPhoneNumberChanged());
				// The flag is inverted against its name: it becomes true when isPhoneNumberChanged
				// returns false.
				mobileNumberChanged = ((UserRegistrationInfo.getInstance()
						.isPhoneNumberChanged()) ? false : true);
				// The status was already read above, so this reset to 0 only affects later calls,
				// which will no longer see status 3.
				EncryptedPrefs.putInt(ApplicationManager.getAppContext(),
						"Mobsec",
						"PREF_MOB_VER_STATUS", 0);

			}

			TelephonyInfo telephonyInfo = TelephonyInfo
					.getInstance(ApplicationManager.getAppContext());

			if (LogHelper.enabled == true)
				LogHelper.logMessage("REGISTRATION",
						5, ucNoSim2 + " : "
								+ telephonyInfo.hasImsi() + " : "
								+ fIsAirplaneModeOn + " : "
								+ fIsMobVerificationDone + " : "
								+ mobileNumberChanged);
			// Both branches call startActivation, so the computed flags decide only which log line
			// is written.
			if ((ucNoSim2 == true || telephonyInfo.hasImsi() == false
					|| fIsAirplaneModeOn == true
					|| fIsMobVerificationDone == true || mobileNumberChanged == true)) {
				startActivation();
			} else {
				if (LogHelper.enabled == true) {
					LogHelper.logMessage(
							"REGISTRATION",
							5,
							"Start Sending Message Service");
				}

				startActivation();

			}

		} else {
			startActivation();
		}

	}

	/**
	 * Must be called before any start method, because fActMethod is read again when the task's
	 * callback arrives.
	 */
	public void setRegistrationData(String authCode, String sessionKey,
			int fActMethod) {

		this.authCode = authCode;
		this.sessionKey = sessionKey;
		this.fActMethod = fActMethod;

	}

	/**
	 * Marks pending before the task starts, so isPending and notifyResult see the pending state
	 * until markSubmitted runs.
	 */
	private void startActivation() {
		state = statePending;
		executeActivation(fActMethod);
	}

	private void executeActivation(int iActivationMethod) {

		if (LogHelper.enabled == true) {
			LogHelper.logMessage("ACTIVATION",
					1, "Activating...");
		}

		// executes asyncTask
		LicenseTasks.ActivationAsyncTask task = new LicenseTasks.ActivationAsyncTask(
				this);

		UserRegistrationInfo userRegistrationInfo = UserRegistrationInfo
				.getInstance();
		// The cloud account flag is refreshed from the promo state on every attempt, before the
		// RegisterInfo is built.
		userRegistrationInfo.setCloudAccountOn(EditionFlags.isPromoActive());

		RegisterInfo register_info = LicenseBackend2.getInstance()
				.createRegisterInfo(userRegistrationInfo.getRegType());

		register_info.strUID = userRegistrationInfo.getUserIdentifier();
		register_info.strProductKey = userRegistrationInfo.getProductKey();
		register_info.iActivationMethod = iActivationMethod;
		register_info.strMobileNumber = userRegistrationInfo.getPhoneNumber();
		// Each resolve helper replaces only a blank value. Country comes from the SIM ISO code;
		// email and user name come from the device account, and only on a fresh activation.
		register_info.strCountryCode = resolveCountryCode(userRegistrationInfo
				.getCountryCode());

		register_info.strEmailID = resolveEmail(
				userRegistrationInfo.getEmailId(),
				userRegistrationInfo.isFreshActivation());

		register_info.strUserName = resolveUserName(
				userRegistrationInfo.getUserName(),
				userRegistrationInfo.isFreshActivation());

		register_info.iCreateAccount = 0;

		register_info.userConsent = userRegistrationInfo.getUserConsent();

		register_info.otp = userRegistrationInfo.mobileOtp;

		// masterKey repeats the product key.
		register_info.masterKey = userRegistrationInfo.getProductKey();

		// Method 1 sends no GCM registration id; any other method sends NoOpApi's stub text.
		if (iActivationMethod == 1) {
			register_info.strGCMRegistrationId = null;
		} else {
			register_info.strGCMRegistrationId = NoOpApi.getStubText();
		}

		// Insurance fields are filled only when the trial has expired and no sync is pending.
		// Otherwise they keep whatever createRegisterInfo set.
		if (EditionFlags.isTrialExpired() && userRegistrationInfo.syncPending == false) {
			if(StringUtils.isBlank(userRegistrationInfo.storeId)){
				register_info.storeId = "0000";
			}else{
				register_info.storeId = userRegistrationInfo.storeId;
			}
			int stateIndex = RegistrationHelper.getStateIndex(userRegistrationInfo.insState);

			GregorianCalendar insInvDate = new GregorianCalendar();
			// invoiceDate and birthDate are epoch milliseconds, and both are formatted with the
			// same pattern resource.
			insInvDate.setTimeInMillis(userRegistrationInfo.invoiceDate);
			Date toDate = insInvDate.getTime();
			String strInvoiceDate = DateUtils
					.formatDate(
							toDate,
							ResourceHelper
									.getStringResource(LicenseResources.StringResources.phone_hint_ins_inv_date_2));

			insInvDate = new GregorianCalendar();
			insInvDate.setTimeInMillis(userRegistrationInfo.birthDate);
			toDate = insInvDate.getTime();
			String strBirthDate = DateUtils
					.formatDate(
							toDate,
							ResourceHelper
									.getStringResource(LicenseResources.StringResources.phone_hint_ins_inv_date_2));
			register_info.invDate = strInvoiceDate;
			register_info.invNumber = userRegistrationInfo.invoiceNo;
			register_info.fatherName = userRegistrationInfo.father;
			register_info.rate = userRegistrationInfo.rate;
			register_info.netSale = userRegistrationInfo.netSale;
			register_info.otherDet = userRegistrationInfo.otherDetails;
			register_info.taxAmt = userRegistrationInfo.txAmount;
			register_info.strMake = userRegistrationInfo.make;
			register_info.strModel = userRegistrationInfo.model;
			register_info.birthDate = strBirthDate;
			register_info.iIsMobOrTab = userRegistrationInfo.devType;
			// The state index is shifted by one, so index 0 is sent as 1.
			register_info.insuranceState = stateIndex + 1;
			register_info.insImei = userRegistrationInfo.insIMEI;
			// The promoter id always carries the prefix resource; a blank id becomes the prefix
			// followed by 0000.
			if (StringUtils.isBlank(userRegistrationInfo.promoterId)) {
				register_info.promoterId = ResourceHelper
						.getStringResource(LicenseResources.StringResources.phone_lbl_reg_ins_promoter_prefix)
						+ "0000";
			} else {
				register_info.promoterId = ResourceHelper
						.getStringResource(LicenseResources.StringResources.phone_lbl_reg_ins_promoter_prefix)
						+ userRegistrationInfo.promoterId;
			}
			int cityIndex = RegistrationHelper.getCityIndex(userRegistrationInfo.insState,userRegistrationInfo.insCity );
			// A city index above 0 is sent as its shifted number in text, e.g. index 3 becomes
			// "4". An index of 0 or below sends the stored city name instead.
			if (cityIndex > 0) {
				register_info.insuranceCity = cityIndex + 1+"";
			}
			else{
				register_info.insuranceCity =userRegistrationInfo.insCity;
			}

		}
		// The task runs asynchronously and its outcome reaches onStateChange. The analytics event
		// below is sent right after starting, before any result arrives.
		task.execute(register_info);
		AnalyticsTracker.getInstance().sendEvent(
				"Registration",
				"Functionality",
				context.getString(LicenseResources.StringResources.phone_ga_reg_verify_activation), null);
	}

	/**
	 * Falls back to the country item for the SIM's ISO code and returns null when no item matches.
	 * A non-blank input is returned unchanged.
	 */
	private String resolveCountryCode(String strCountryCode) {
		if (StringUtils.isBlank(strCountryCode)) {
			ItemInfo itemInfo = CountryUtils.getCountryItem(TelephonyInfo
					.getInstance(ApplicationManager.getAppContext())
					.getCountryIso());
			if (itemInfo == null) {
				strCountryCode = null;
			} else {
				strCountryCode = itemInfo.getValue();
			}
		}
		return strCountryCode;
	}

	/**
	 * On a fresh activation with no name, uses the part of the device email before the first @:
	 * a.b@host gives a.b. With no account the email is empty, split yields one empty element, and
	 * the name is empty.
	 */
	private String resolveUserName(String userName, boolean isFreshActivation) {
		if (StringUtils.isBlank(userName)) {
			if (isFreshActivation == false) {
				userName = "";
			} else {
				String splitted[] = getDeviceEmail().split("@");
				userName = splitted[0];
			}
		}
		return userName;
	}

	/**
	 * Non-fresh activations send an empty email rather than the device account.
	 */
	private String resolveEmail(String emailId, boolean isFreshActivation) {
		if (StringUtils.isBlank(emailId)) {
			if (isFreshActivation == false) {
				emailId = "";
			} else {
				emailId = getDeviceEmail();
			}
		}
		return emailId;
	}

	/**
	 * Never returns null; a blank account name becomes an empty string.
	 */
	private String getDeviceEmail() {
		String emailId = RegistrationHelper.getGoogleAccountName();
		if (StringUtils.isBlank(emailId)) {
			emailId = "";
		}
		return emailId;
	}

	/**
	 * Callback from the activation task; isEnabled true means the activation succeeded.
	 */
	@Override
	public void onStateChange(ValueHolder valueHolder) {

		// generate callback

		if (LogHelper.enabled == true) {
			LogHelper.logMessage("ACTIVATION",
					1, "onAsyncTaskCompleted...");
		}

		if (valueHolder.isEnabled() == true) {

			// The success path still reads the backend's last error. Type 4 clears the message,
			// type 1 carries its description, and other types leave the message null.
			RegistrationError registrationError = LicenseBackend2.getInstance()
					.getLastError();

			ActivationResult activationResult = new ActivationResult();
			activationResult.type = 2;
			activationResult.success = true;
			activationResult.resultCode = 0;

			// A method 1 success records mobile verification as done and reports resultCode 1
			// instead of 0.
			if (fActMethod == 1) {
				UserRegistrationInfo.getInstance().setMobVerifyDone(true);
				activationResult.resultCode = 1;
			}


			if (registrationError != null
					&& registrationError.type == 4 ) {
				activationResult.message = null;
			} else if(registrationError != null && registrationError.type == 1){
				activationResult.message = registrationError.getDescription();
			}

			if (LogHelper.enabled == true) {
				LogHelper.logMessage("ACTIVATION",
						1, "onAsyncTaskCompleted..CALL1.");
			}

			ApplicationManager.getInstance().dispatchEvent(12,
					activationResult,
					78);

		} else {

			RegistrationError registrationError;
			boolean fValidRegError = false;
			// Failure details come from the ValueHolder payload when it is a RegistrationError.
			if (valueHolder.getPayload() instanceof RegistrationError) {
				registrationError = (RegistrationError) valueHolder.getPayload();
			} else {
				registrationError = null;
			}

			ActivationResult activationResult = new ActivationResult();
			activationResult.type = 2;
			activationResult.success = false;
			activationResult.resultCode = registrationError.getType();

			// Error types 1, 5 and 6 show the backend's description and count as a known error.
			// Other types get the generic failure string.
			if (registrationError != null
					&& (registrationError.type == 1
					|| registrationError.type == 6)
					|| registrationError.type == 5) {
				activationResult.message = registrationError.getDescription();
				activationResult.resultCode = registrationError.type;
				fValidRegError = true;
			} else {
				activationResult.message = context.getString(LicenseResources.StringResources.phone_msg_lic_failure_activation);
			}

			if (LogHelper.enabled == true) {

				LogHelper.logMessage("ACTIVATION",
						1, "onAsyncTaskCompleted..CALL2.");
			}

			// The dispatch return value controls the fallback below: a result other than 1 with no
			// known error records a fail reason, and also posts a notification when online.
			int result = ApplicationManager.getInstance().dispatchEvent(12,
					activationResult,
					78);


			if (result != 1 && (fValidRegError == false)) {
				if (LogHelper.enabled == true) {
					LogHelper
							.logMessage("REGISTRATION",
									1,
									"RegistrationProcessListener : set failed reason ");
				}

				UserRegistrationInfo userRegistrationInfo = UserRegistrationInfo
						.getInstance();
				// When connected, a notification is posted and the fail reason is maxAttempts.
				// When offline, only retryLimit is recorded and no notification is shown.
				if (NetworkUtil.isConnected(ApplicationManager.getAppContext()) == true) {
					ApplicationManager
							.getAppContext()
							.getString(LicenseResources.StringResources.phone_notify_msg_registration_failed);

					RegistrationHelper.showNotification(
							14013,
							LicenseResources.StringResources.app_name,
							LicenseResources.StringResources.phone_notify_msg_registration_failed, null,
							RegistrationHelper.getLaunchPendingIntent());

					userRegistrationInfo
							.setLastFailReason(userRegistrationInfo.maxAttempts);
				} else {
					userRegistrationInfo
							.setLastFailReason(userRegistrationInfo.retryLimit);
				}
			}

			// Analytics labels method 2 as Internet and every other method as SMS, with the
			// failure message appended.
			String activationMethod = "";
			if (fActMethod == 2) {
				activationMethod = "Internet";
			} else {
				activationMethod = "SMS";
			}
			AnalyticsTracker.getInstance().sendEvent(
					"Registration",
					"Functionality",
					activationMethod
							+ " "
							+ context
							.getString(LicenseResources.StringResources.phone_ga_reg_verify_activation_fail)
							+ ":" + activationResult.message, null);
		}
	}

	@Override
	public void onStateReset(ValueHolder valueHolder) {

	}

	public boolean isPending() {
		return state == statePending;
	}

	/**
	 * Leaves the pending state, so later notifyResult calls dispatch nothing.
	 */
	public void markSubmitted() {
		state = stateSubmitted;
	}

	/**
	 * Dispatches only while pending, always with resultCode 2. It leaves state unchanged, so
	 * repeated calls each dispatch again.
	 */
	public void notifyResult(boolean success, String message) {
		if(state == statePending) {
			ActivationResult activationResult = new ActivationResult();
			activationResult.type = 2;
			activationResult.success = success;
			activationResult.message = message;
			activationResult.resultCode = 2;
			ApplicationManager.getInstance().dispatchEvent(12,
					activationResult,
					78);
		}
	}
}
