/*
 * Keeps the user's registration and licence details in one shared object whose fields are loaded
 * from, and written back to, a JSON settings file named by propertiesFileName. The constructor
 * calls load, which creates the inner store and copies the file's values into the outer fields.
 * Most setters change one field and then call save, which serialises every field, including the
 * alternate contacts, back into the file. A few values go to encrypted preferences instead. logout
 * resets fields, empties the file and drops the shared instance, so the next getInstance builds
 * and loads a new one.
 */
package com.bratavio.platform.license;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationInfo 
{
	/**
	 * Created when the class loads. logout sets it to null, so the next getInstance constructs a
	 * new object, which reads the file again.
	 */
	private static UserRegistrationInfo instance = new UserRegistrationInfo();

	private String productKey;
	private int registrationState;
	private String userIdentifier;
	private int regType;
	private int userConsent;
	private String renewalKey;
	private String country;
	private String countryCode;
	private String phoneNumber;
	public String extraInfo;
	private String userName;
	private boolean uninstallProtectionOn;
	public boolean extraFlag;
	private String emailId;
	public String oldMobNo;
	private String password;
	UserInfoStore store;
	public int extraCount;

	private final String	deviceTypeLabel	= "";

	public int retryLimit	= 100;
	public int maxAttempts	= 200;
	public final int otpLimit = 3;
	/** Value of the registration state once registered */
	public int registeredState = 2;
	public String storeId = "";
	public long invoiceDate = 0;
	public String invoiceNo = "";
	public long birthDate = 0;
	public String father = "";
	public String rate = "";
	public String txAmount = "";
	public String netSale = "";
	public String otherDetails = "";
	public String insState = "";
	public String insIMEI = "";
	public String make = "";
	public String model = "";
	public int devType = 1;
	public  boolean sendAllowed	= true;
	String propertiesFileName	= "UserInfo.properties";
	private boolean cloudAccountOn = true;
	private boolean firstOnAlterScreen = true;
	private boolean mobVerifyDone = false;
	private long mobVerifyTime = 0;
	private String lastVerifiedMob = null;
	private boolean detFetchToday = false;
	private long detFetchDate = 0;

	private boolean freshActivation = true;
	private boolean upgradeActivation = false;
	private int lastFailReason = -1;
	private boolean phoneNumberChanged = false;
	private String transactionKey = "";
	public String promoterId = "";
	public String insCity = "";
	public String restoreKey = "";
	public String mobileOtp = "";
	public int otpCount = 0;
	public int dayOfOtp = 0;
	/** Set while registration details wait to be synced with the licence server. */
	public boolean syncPending = false;
	private ArrayList<IContact> alternateContacts = new ArrayList<>();

	public static UserRegistrationInfo getInstance() {

		if (instance == null) {
			instance = new UserRegistrationInfo();
		}
		return instance;
	}

	/**
	 * Private, so instances come only through getInstance. load must run here because save
	 * dereferences store, and store is only assigned in load.
	 */
	private UserRegistrationInfo() {
		load();
	}
	
    public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
		save();
	}

	public void deleteUserInfoFile() 
	{
        // Only the file is reset through SettingsFileStore. Fields already held in memory keep
        // their values until the next load, and the next save writes them back.
        SettingsFileStore.restoreDefault(propertiesFileName);
	}

	/**
	 * registrationState is set to 2 on every load, which is the value isRegistered tests for. It
	 * is never read from the file. A new store is created and its load result returned: true only
	 * when the file was read and held an alternate_contacts array.
	 */
	public boolean load() 
	{
		registrationState = 2;
		store = new UserInfoStore();
		return store.load();
	}

	/**
	 * All persisting setters come through here, so each call rewrites the whole object, not just
	 * the field that changed.
	 */
	public void save() 
	{
		store.save();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) 
	{
		this.userName = userName;
		save();
	}

	public String getPassword() {
		return password;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) 
	{
		this.emailId = emailId;
		save();
	}

	public boolean isMobVerifyDone() {
		return mobVerifyDone;
	}

	/**
	 * On true the current time is stored; on false the time is reset to 0. Either way the current
	 * phone number is copied into lastVerifiedMob before saving.
	 */
	public void setMobVerifyDone(boolean mobVerifyDone) 
	{
		this.mobVerifyDone = mobVerifyDone;

		if (this.mobVerifyDone) {
			this.mobVerifyTime = System.currentTimeMillis();
		} else {
			this.mobVerifyTime = 0;
		}
		lastVerifiedMob = phoneNumber;
		save();
	}

	public long getMobVerifyTime() { 
		return mobVerifyTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Example: stored "98" and new "98" gives false; new "99" gives true; a stored null gives true
	 * even when the new value is null too. load defaults phoneNumber to "", so after a load
	 * setting "" reports no change. The flag itself is kept in memory only and is not written to
	 * the file.
	 */
	public void setPhoneNumber(String phoneNumber) 
	{
		if (this.phoneNumber != null) {
			if (!this.phoneNumber.equals(phoneNumber)) {
				phoneNumberChanged = true;
			} else {
				phoneNumberChanged = false;
			}
		} else {
			phoneNumberChanged = true;
		}
		this.phoneNumber = phoneNumber;
		save();
	}

	public boolean isPhoneNumberChanged(){
		return phoneNumberChanged;
	}

	/**
	 * Returns the live list, not a copy. Changes made through it reach the file only at the next
	 * save.
	 */
	public ArrayList<IContact> getAlternateContacts() {
		return alternateContacts;
	}


	public void setCloudAccountOn(boolean cloudAccountOn) 
	{
		this.cloudAccountOn = cloudAccountOn;
		save();
	}

	public String getProductKey() 
	{
		return this.productKey;
	}

	public void setProductKey(String productKey) 
	{
		this.productKey = productKey;
		save();
	}

	public int getRegistrationState() 
	{
		return registrationState;
	}

	/**
	 * Unlike most setters this does not save, and load sets the state back to 2 regardless of what
	 * was set here.
	 */
	public void setRegistrationState(int registrationState) {
		this.registrationState = registrationState;
	}

	public boolean isFreshActivation() 
	{
		return freshActivation;
	}

	public void setFreshActivation(boolean freshActivation) 
	{
		this.freshActivation = freshActivation;
		save();
	}

	/**
	 * 2 is the same value as the registeredState default.
	 */
	public boolean isRegistered() {
		return registrationState == 2;
	}

	public void setUpgradeActivation(boolean upgradeActivation) 
	{
		this.upgradeActivation = upgradeActivation;
		save();
	}

	/**
	 * Compares the calendar day of detFetchDate with today, in the default time zone. The flag
	 * stays true only if it was already true and the dates share day, month and year. Example: set
	 * at 23:00 on the 10th and queried at 01:00 on the 11th gives false. The cleared flag is kept
	 * in memory only and is not saved here.
	 */
	public boolean isDetFetchToday() 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(detFetchDate);
		int prevDay = calendar.get(Calendar.DAY_OF_MONTH);
		int prevMonth = calendar.get(Calendar.MONTH);
		int prevYear = calendar.get(Calendar.YEAR);

		calendar.setTimeInMillis(System.currentTimeMillis());
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);

		if (detFetchToday && (prevDay == currentDay) && (prevMonth == currentMonth) && (prevYear == currentYear)) {
			detFetchToday = true;
		}else {
			detFetchToday = false;
		}
		return detFetchToday;
	}

	/**
	 * Passing false leaves detFetchDate unchanged; only true stamps the current time.
	 */
	public void setDetFetchToday(boolean detFetchToday) 
	{
		this.detFetchToday = detFetchToday;
		if (detFetchToday) {
			this.detFetchDate = System.currentTimeMillis();
		}
		save();
	}

	public String getTransactionKey() {
		return transactionKey;
	}

	/**
	 * Not saved here. The value reaches the file at the next save made by any other setter.
	 */
	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}

	public String getUserIdentifier()
	{
		return userIdentifier;
	}

	public void setUserIdentifier(String userIdentifier) 
	{
		this.userIdentifier = userIdentifier;
		save();
	}

	public int getRegType() {
		return regType;
	}

	public void setRegType(int regType) 
	{
		this.regType = regType;
		save();
	}

	/**
	 * Each call adds one to otpCount, which is never reset in this class. Only the day of the
	 * month is recorded, so the 5th of one month equals the 5th of the next. The current phone
	 * number is copied into oldMobNo.
	 */
	public void setMobileOtp(String mobileOtp) 
	{
		this.mobileOtp = mobileOtp;
		otpCount++;
		dayOfOtp = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		oldMobNo = phoneNumber;
		save();
	}

	/** Alerts opt-in chosen on the licence agreement screen: 1 for yes, 0 for no. */
	public void setAlertsOptIn(int optIn)
	{
		EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_ALERTS_OPT_IN", optIn);
	}

	/** An entered key waits for its activation with the licence server. */
	public void setActivationPending(boolean pending)
	{
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACTIVATION_PENDING", pending);
	}

	/**
	 * Goes to the same encrypted preference group as the other preference setters, not into the
	 * JSON file.
	 */
	public void setVendor(String vendor)
	{
		EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_KEY_VENDOR", vendor);
	}

	/** Product keys are only known to the licence server, so every key is validated online. */
	public boolean isOnlineValidationRequired()
	{
		return true;
	}

	public int getUserConsent() {
		return userConsent;
	}

	/**
	 * Only exactly 1 stores true in the encrypted preferences. Any other value, such as 2 or -1,
	 * stores false. The raw int is still written to the file by save.
	 */
	public void setUserConsent(int userConsent) 
	{
		this.userConsent = userConsent;
		if (userConsent == 1) {
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
					"USER_CONSENT_VALUE", true);
		} else {
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
					"USER_CONSENT_VALUE", false);
		}
		
		save();
	}

	public String getRenewalKey()
	{
		return renewalKey;
	}

	public void setRenewalKey(String renewalKey) 
	{
		this.renewalKey = renewalKey;	
		save();
	}

	/**
	 * Order matters. resetFields saves the reset values, then clear empties the file and restores
	 * its default, and only then is the shared instance dropped. Code that still holds this object
	 * keeps using its in-memory fields.
	 */
	public void logout() 
	{
		resetFields();
		if (store != null) {
			store.clear();
		}
		instance = null;
	}

	/**
	 * Resets only part of the fields. userName, emailId, password, countryCode, userIdentifier and
	 * the consent and verification values keep their in-memory values. Ends with a save of the
	 * whole object.
	 */
	private void resetFields() 
	{
		productKey = null;
		renewalKey = null;
		detFetchToday = false;
		freshActivation = true;
		detFetchDate = 0;
		storeId = "";
		invoiceDate = 0;
		invoiceNo = "";
		birthDate = 0;
		father = "";
		rate = "";
		txAmount = "";
		netSale = "";
		otherDetails = "";
		insState = "";
		insCity = "";
		insIMEI = "";
		promoterId = "";
		mobileOtp = "";
		phoneNumber = "";
		oldMobNo = "";
		make="";
		model="";
		devType = 1;
		sendAllowed	= true;
		restoreKey = "";
		save();
	}
	
    public void setLastFailReason(int lastFailReason) {
		this.lastFailReason = lastFailReason;
		save();
	}
    
    /**
     * A non-static inner class that reads and writes the outer fields directly. Each key string is
     * the JSON name used in the file, so renaming one leaves values already saved under the old
     * name unread.
     */
    private class UserInfoStore {

		String keyUserName = "userName";
		String keyPassword = "password";
		String keyEmailId = "emailId";
		String keyPhoneNumber = "phoneNumber";
		String keyProductKey = "productKey";
		String keyUninstallPrtOn	= "isUninstallPrtOn";
		String keyCloudAcctOn	= "isCloudAcctOn";
		String keyCountry = "country";
		String keyCountryCode = "countryCode";
		String keyRenewalKey = "renewalKey";
		String keyFirstOnAlterScreen = "first_on_alter_screen";
		String keyMobVerifyDone = "is_mob_verify_done";
		String keyMobVerifyTime = "mob_verify_time";
		String keyLastVerifiedMob = "last_verified_mob";
		String keyDetFetchToday = "is_det_fetch_today";
		String keyDetFetchDate = "det_fetch_date";
		String keyFreshActivation = "is_fresh_activation";
		String keyUpgradeActivation = "is_upgrade_activation";
		String keyRegType = "regType";
		String keyLastFailReason = "lastFailReason";
		String keyUserConsent = "userConsent";
		String keyMake = "make";
		String keyModel = "model";
		String keyRate = "rate";
		String keyStoreId = "storeId";
		String keyInvoiceDate = "invDt";
		String keyInvoiceNo = "invNo";
		String keyFather = "father";
		String keyBirthDate = "birthDate";
		String keyOtherDetails = "otherDet";
		String keyTxAmount = "txAmnt";
		String keyNetSale = "netSale";
		String keyDevType = "devType";
		String keyTransactionKey = "transactionKey";
		String keyInsIMEI = "insIMEI";
		String keyInsState = "insState";
		String keyPromoterId = "promoterId";
		String keyInsCity = "insCity";
		String keyUserIdentifier = "userIdentifier";
		String keyRestoreKey = "restoreKey";
		String keyMobileOtp = "mobileOtp";
		String keyOtpCount = "otpCount";
		String keyDayOfOtp = "dayOfOtp";
		String keyOldMobNo = "oldMobNo";

		/**
		 * Each element is read as a string and wrapped in a QhPhoneNumber, matching what
		 * toJsonArray writes.
		 */
		private IPhoneNumber[] parseNumbers(JSONArray numbers) throws JSONException {
			int nCount = numbers.length();
			IPhoneNumber[] lstNumbers = new IPhoneNumber[nCount];

			for (int i = 0; i < nCount; i++) {
				String numberId = numbers.getString(i);
				lstNumbers[i] = new QhPhoneNumber(numberId);
			}

			return lstNumbers;
		}

		/**
		 * Keeps only the number string of each phone number, which is all parseNumbers needs to
		 * rebuild it.
		 */
		private JSONArray toJsonArray(IPhoneNumber[] phoneNumbers) {
			int nCount = phoneNumbers.length;
			JSONArray numbers = new JSONArray();
			for (int i = 0; i < nCount; i++) {
				numbers.put(phoneNumbers[i].getNumber());
			}
			return numbers;
		}

		public boolean load() {

			try {
				boolean isSuccess = false;
		 
				// Cleared first so that repeated loads on the same object do not duplicate
				// contacts.
				alternateContacts.clear();

				JSONObject data = SettingsFileStore.read(propertiesFileName);
				// If the read returns null, every field keeps its initial Java value and false is
				// returned.
				if (data != null) {
					userName = data.optString(keyUserName, "");
					password = data.optString(keyPassword, "");
					emailId = data.optString(keyEmailId, "");
					phoneNumber = data.optString(keyPhoneNumber, "");
					productKey = data.optString(keyProductKey, "");
					country = data.optString(keyCountry, "");
					countryCode = data.optString(keyCountryCode, "");
					renewalKey = data.optString(keyRenewalKey, "");
					firstOnAlterScreen = data.optBoolean(keyFirstOnAlterScreen, true);
					mobVerifyDone = data.optBoolean(keyMobVerifyDone, false);
					mobVerifyTime = data.optLong(keyMobVerifyTime, 0);
					lastVerifiedMob = data.optString(keyLastVerifiedMob, "");
					detFetchToday = data.optBoolean(keyDetFetchToday, false);
					detFetchDate = data.optLong(keyDetFetchDate, 0);
					freshActivation = data.optBoolean(keyFreshActivation, true);
					upgradeActivation = data.optBoolean(keyUpgradeActivation, false);
					regType = data.optInt(keyRegType, 0);
					lastFailReason = data.optInt(keyLastFailReason, 0);
					userConsent = data.optInt(keyUserConsent, 0);
					userIdentifier = data.optString(keyUserIdentifier, "");
					mobileOtp = data.optString(keyMobileOtp, "");
					otpCount = data.optInt(keyOtpCount, 0);
					dayOfOtp = data.optInt(keyDayOfOtp, 0);
					// Defaults to null, unlike the other string keys, which default to "".
					oldMobNo = data.optString(keyOldMobNo, null);
					// This group of sale, device and location fields is read only when
					// EditionFlags.isTrialExpired() returns true; otherwise the fields keep their
					// initial values.
					if (EditionFlags.isTrialExpired()) {
						storeId = data.optString(keyStoreId, "");
						invoiceDate = data.optLong(keyInvoiceDate, 0);
						invoiceNo = data.optString(keyInvoiceNo, "");
						father = data.optString(keyFather, "");
						birthDate = data.optLong(keyBirthDate, 0);
						otherDetails = data.optString(keyOtherDetails, "");
						txAmount = data.optString(keyTxAmount, "");
						netSale = data.optString(keyNetSale, "");
						rate = data.optString(keyRate, "");
						make = data.optString(keyMake, "");
						model = data.optString(keyModel, "");
						devType = data.optInt(keyDevType, 1);
						insIMEI = data.optString(keyInsIMEI, "");
						insState = data.optString(keyInsState, "");
						insCity = data.optString(keyInsCity, "");
					}
					promoterId = data.optString(keyPromoterId, "");
					transactionKey = data.optString(keyTransactionKey, "");
					restoreKey = data.optString(keyRestoreKey, "");

					JSONArray jsonContacts = data.optJSONArray("alternate_contacts");
					if (jsonContacts != null) {
						int nCount = jsonContacts.length();
						for (int i = 0; i < nCount; i++) {
							JSONObject jsonContact = jsonContacts.getJSONObject(i);
							String contactId = jsonContact.optString("identifier");
							String displayName = jsonContact.optString("name");
							IContact contact = null;
							JSONArray numberIds = null;
							IPhoneNumber[] phoneNumbers = null;
							// A contact with no numbers array is skipped entirely and is not added
							// to the list.
							if (jsonContact.optJSONArray("numbers") != null) {
								numberIds = jsonContact.getJSONArray("numbers");
								phoneNumbers = parseNumbers(numberIds);
								contact = new QhContact(contactId, displayName, phoneNumbers);
								alternateContacts.add(contact);
							}
						}

						// Both flags are read only when the alternate_contacts array exists;
						// otherwise they keep their initial values, true for cloudAccountOn and
						// false for uninstallProtectionOn. When the key is missing, the file
						// default here is false, so a present array with no cloud key turns
						// cloudAccountOn off.
						uninstallProtectionOn = data.optBoolean(keyUninstallPrtOn, false);
						cloudAccountOn = data.optBoolean(keyCloudAcctOn, false);
						isSuccess = true;
					}
				}

				return isSuccess;
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("REGISTRATION", 5,
															  "UserRegistrationInfo json read()", e, true);
				}
			}
			return false;
		}

		/**
		 * Persist the values in UserInfo.properties file
		 */
		public void save() {

			try {

				// A fresh object is built on every save, so any key not put this time vanishes
				// from the file. With org.json, putting a null value removes the key rather than
				// storing null.
				JSONObject data = new JSONObject();
				data.put(keyUserName, userName);
				data.put(keyPassword, password);
				data.put(keyEmailId, emailId);
				data.put(keyPhoneNumber, phoneNumber);
				data.put(keyProductKey, productKey);
				data.put(keyCloudAcctOn, cloudAccountOn);
				data.put(keyUninstallPrtOn, uninstallProtectionOn);
				data.put(keyCountry, country);
				data.put(keyCountryCode, countryCode);
				data.put(keyRenewalKey, renewalKey);
				data.put(keyFirstOnAlterScreen, firstOnAlterScreen);
				data.put(keyMobVerifyDone, mobVerifyDone);
				data.put(keyMobVerifyTime, mobVerifyTime);
				data.put(keyLastVerifiedMob, lastVerifiedMob);
				data.put(keyDetFetchToday, detFetchToday);
				data.put(keyDetFetchDate, detFetchDate);
				data.put(keyFreshActivation, freshActivation);
				data.put(keyUpgradeActivation, upgradeActivation);
				data.put(keyRegType, regType);
				data.put(keyLastFailReason, lastFailReason);
				data.put(keyUserConsent, userConsent);
				data.put(keyMobileOtp, mobileOtp);
				data.put(keyOtpCount, otpCount);
				data.put(keyDayOfOtp, dayOfOtp);
				data.put(keyOldMobNo, oldMobNo);
				// When userIdentifier is null the key is left out of the file, and the next load
				// reads it back as "".
				if (userIdentifier != null) {
					data.put(keyUserIdentifier, userIdentifier);
				}
				// When the flag is false, these fields are not written, so this save drops them
				// from the file even if they were stored earlier.
				if (EditionFlags.isTrialExpired()) {
					data.put(keyStoreId, storeId);
					data.put(keyInvoiceDate, invoiceDate);
					data.put(keyInvoiceNo, invoiceNo);
					data.put(keyTxAmount, txAmount);
					data.put(keyNetSale, netSale);
					data.put(keyRate, rate);
					data.put(keyFather, father);
					data.put(keyBirthDate, birthDate);
					data.put(keyOtherDetails, otherDetails);
					data.put(keyMake, make);
					data.put(keyModel, model);
					data.put(keyDevType, devType);
					data.put(keyInsIMEI, insIMEI);
					data.put(keyInsState, insState);
					data.put(keyInsCity, insCity);
				}
				data.put(keyPromoterId, promoterId);
				data.put(keyTransactionKey, transactionKey);
				data.put(keyRestoreKey, restoreKey);
				JSONArray alterNativeContacts = new JSONArray();
				JSONObject jsonContact = null;
				IContact contact = null;
				int nCount = alternateContacts.size();
				for (int i = 0; i < nCount; i++) {
					contact = alternateContacts.get(i);
					jsonContact = new JSONObject();
					jsonContact.put("identifier", contact.getIdentifier());
					jsonContact.put("name", contact.getName());
					jsonContact.put("numbers", toJsonArray(contact.getPhoneNumbers()));
					alterNativeContacts.put(jsonContact);
				}
				data.put("alternate_contacts", alterNativeContacts);
				// Only the file write is locked on the outer object. Building the JSON above
				// happens outside the lock.
				synchronized (UserRegistrationInfo.this) {
					SettingsFileStore.writeJson(propertiesFileName,data);
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("REGISTRATION", 5,
							"UserRegistrationInfo json write()", e, true);
				}

			}
		}
		
		/**
		 * Writes an empty object first, then lets SettingsFileStore restore the file's default
		 * content.
		 */
		public void clear() {
			SettingsFileStore.writeJson(propertiesFileName,new JSONObject());
			SettingsFileStore.restoreDefault(propertiesFileName);
		}
	}
}
