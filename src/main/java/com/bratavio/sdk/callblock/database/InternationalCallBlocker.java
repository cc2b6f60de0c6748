/*
 * Decides whether an incoming number should be treated as an international call, and keeps the
 * home and current ("floating") country codes that this decision compares against. Both codes and
 * their names are stored as ints and strings under the "UnblockCountries" preferences, where a
 * code of 0 means not set. isPresent reads these values. refreshHomeCountry fills them from the
 * device's country ISO when the home code is 0. updateCountryIfChanged later moves only the
 * floating code and tells the SDK listener. Country codes are resolved by looking up
 * CountryInfoRepository entries, and numbers are parsed with libphonenumber.
 */
package com.bratavio.sdk.callblock.database;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBlockListener;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;
import com.bratavio.sdk.blocker.BlockEntries.CountryInfo;

public final class InternationalCallBlocker {

	/**
	 * Returns true when the number is not a saved contact and its country code
	 * differs from both the home and the current (floating) country code.
	 * Also returns true if the check fails with an exception.
	 */
	public static boolean isPresent(String number) {
		// Every early exit below returns this false, so an unparseable or incomplete setup never
		// reports a call as international.
		boolean result = false;
		try {
			// Rewrites a leading 00 as +, so "00441234" becomes "+441234" and can be parsed
			// without a region.
			if(number.startsWith("00")){
				number = "+" + number.substring(2);
			}
			if(!number.startsWith("+")){
				if(LogHelper.enabled){
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: incoming does not start with +");	
				}
				return result;
			}
			
			
			// A result of -1 means libphonenumber could not parse the number.
			int incomingNumberCountryCode = parseCountryCode(number);
			if(incomingNumberCountryCode == -1){
				if(LogHelper.enabled){
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: country not found");	
				}
				return result;
			}
		
			int homeCountryCode = getHomeCountryCode();
			// A stored 0 means the home country was never resolved, so one refresh is attempted
			// before the value is read again.
			if (homeCountryCode == 0) {
				if (LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1,
							"checking isPresent: home country not found hence trying to set again");

				refreshHomeCountry();
			}
			
			// If the refresh could not resolve a code, the home code is still 0 and the method
			// gives up with false.
			if ((homeCountryCode = getHomeCountryCode())== 0) {
				if (LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: : home country not found again");
				return result;
			}
			
			int floatingCountryCode = getFloatingCountryCode();
			if(LogHelper.enabled){
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: "+homeCountryCode
						+" "+floatingCountryCode+" "+incomingNumberCountryCode);	
			}
			
			// Saved contacts are never reported, whatever their country code.
			if(!ContactLookup.hasContact(CallBlockerSdk
					.getContext(), number)) {
				
				// Example: incoming 44, home 1, floating 1 gives true; if floating were 44 the
				// call counts as local and false is returned.
				if ((incomingNumberCountryCode != homeCountryCode)
						&& (incomingNumberCountryCode != floatingCountryCode)) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 3,
								"isPresent() : Returning true");
					}
					return true;
				}
			}
			
	
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5, e.toString());
			}
			return true;
		}
		return result;
	}
	
	/**
	 * Returns the country calling code of the number, or -1 if it cannot be parsed.
	 */
	private static int parseCountryCode(String phoneNumber) {

		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// With an empty default region, only numbers written in + form carry their own country
			// code, which is why isPresent checks for + before calling this.
			PhoneNumber phoneNumberWithCountryCode = phoneUtil
					.parse(phoneNumber, "");
			return phoneNumberWithCountryCode.getCountryCode();
		} catch (NumberParseException e) {
			if(LogHelper.enabled){
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5, e.toString());
			}
		}
		return -1;
	}
	
	/**
	 * Returns the country name stored for the number's country code, or the
	 * home country name if the country code cannot be parsed.
	 */
	public static String getCountryNameForNumber(String incomingNumber) {

		int countryCode = parseCountryCode(incomingNumber);
		CountryInfo countryInfo;
		// An unparseable number falls back to the stored home name, which may be null if it was
		// never saved.
		if (countryCode == -1) {
			/*
			 * country is not detected return home country
			 */
			return getHomeCountryName();
		}

		// The repository is keyed here by the decimal code as a string. The countryCode field of
		// the entry is returned, and the result is null when there is no entry.
		countryInfo = CountryInfoRepository.getCountryInfo(countryCode+"");
		if (countryInfo != null)
			return countryInfo.countryCode;
		return null;
	}

	private static int getHomeCountryCode() {

		// Returns 0 when nothing has been stored yet, which callers treat as unset.
		return EncryptedPrefs.getInt(CallBlockerSdk
				.getContext(),
				"UnblockCountries",
				"HOME_COUNTRY_CODE", 0);
	}

	public static int getFloatingCountryCode() {

		// Returns 0 until refreshHomeCountry or updateCountryIfChanged has saved a value.
		return EncryptedPrefs.getInt(CallBlockerSdk
				.getContext(),
				"UnblockCountries",
				"FLOATING_COUNTRY_CODE",0);
	}

	public static String getHomeCountryName() {

		return EncryptedPrefs.getString(CallBlockerSdk
				.getContext(),
				"UnblockCountries",
				"HOME_COUNTRY_NAME",null);
	}

	public static String getFloatingCountryName() {

		return EncryptedPrefs.getString(CallBlockerSdk
				.getContext(),
				"UnblockCountries",
				"FLOATING_COUNTRY_NAME",null);
	}

	private static void saveHomeCountry(int code, String name) {

		// Code and name are written as two separate preference writes, not as one unit.
		EncryptedPrefs.putInt(CallBlockerSdk.getContext(),
				"UnblockCountries",
				"HOME_COUNTRY_CODE", code);
		EncryptedPrefs.putString(CallBlockerSdk.getContext(),
				"UnblockCountries",
				"HOME_COUNTRY_NAME", name);
	}

	public static void saveFloatingCountry(int code, String name) {

		EncryptedPrefs.putInt(CallBlockerSdk.getContext(),
				"UnblockCountries",
				"FLOATING_COUNTRY_CODE", code);
		EncryptedPrefs.putString(CallBlockerSdk.getContext(),
				"UnblockCountries",
				"FLOATING_COUNTRY_NAME", name);
	}

	public static void refreshHomeCountry() {

		try {
			// Acts only while the home code is unset, so once a nonzero home code is stored this
			// method never changes it.
			if (getHomeCountryCode() == 0) {
				TelephonyInfo telInfo = TelephonyInfo
						.getInstance(CallBlockerSdk
								.getContext());
				String countryISO = telInfo.getCountryIso();

				// Here the repository is keyed by the ISO string from telephony.
				CountryInfo CountryInfo =  CountryInfoRepository.getCountryInfo(countryISO);
				String countryName = null;
				String countryCode = "";
				if(CountryInfo !=null){
					countryName =  CountryInfo.countryName;
					// The name that gets stored comes from the entry's countryCode field; it stays
					// "" when no entry exists.
					countryCode = CountryInfo.countryCode;
				}
				
				
				if(LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 1,
						"Current country: " + countryName + ":" + countryCode
							+ ":" + countryISO);
				int code = 0;
				if (!(countryName == null)) {
					// The int code is parsed from the entry's countryName field. If parsing fails,
					// the exception skips both saves below. With no entry, 0 and "" are saved, so
					// the home code stays unset and the next isPresent retries.
					code = Integer.parseInt(countryName);
				}
				saveHomeCountry(code, countryCode);
				// Home and floating start out equal, so a call from the device's own country does
				// not count as international.
				saveFloatingCountry(code, countryCode);

			}
		} catch (NullPointerException e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5,
					"Set Country Details " + e.toString());
		} catch (SecurityException e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5,
					"Set Country Details " + e.toString());
		} catch (Exception e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5,
					"Set Country Details " + e.toString());
		}

	}

	/**
	 * Checks whether Country changes. If it does, saves new Floating country
	 * and notifies the registered listener.
	 */

	public static void updateCountryIfChanged() {

		try {
			TelephonyInfo telInfo = TelephonyInfo
					.getInstance(CallBlockerSdk.getContext());
			String countryISO = telInfo.getCountryIso();
			CountryInfo countryInfo =  CountryInfoRepository.getCountryInfo(countryISO);
			// Without a repository entry for the current ISO, the stored floating country is left
			// as it is.
			if (countryInfo == null) {
				if(LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 3, "Country Info null: ");
				return;
			}
			String countryName = countryInfo.countryName;
			if (countryName == null) {
				if(LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 3, "Country Current null: ");
				return;
			}
			// A non-numeric value throws here and lands in the generic catch without saving
			// anything.
			int code = Integer.parseInt(countryName);
			final String countryNameCode = countryInfo.countryCode;
			
			int previousCode = getFloatingCountryCode();
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 3,
					"Country Previous: " + previousCode + ":" + code);
			// While the floating code is unset (0), the first successful detection of a nonzero
			// code counts as a change.
			if (code != previousCode) {

				// The new value is saved before the listener is called, so the listener reads the
				// updated floating code.
				saveFloatingCountry(code, countryNameCode);
				if(LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 3, "Country Has been changed to "
						+ countryNameCode);
				final SmsBlockListener changeListener = CallBlockerSdk
						.getListener();
				// Having no registered listener is allowed; the change is then only saved.
				if (changeListener != null) {
					changeListener.onEvent(code, countryNameCode);
				}
			}
		}catch (SecurityException e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5,
					"Update Country Security Exception " + e.toString());
		} catch (Exception e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("CALL_BLOCKER_INTERNATIONAL", 5,
					"Update Country Exception " + e.toString());
		}
	}
}
