/*
 * Static checks for registration input. Each validate method returns normally when its input
 * passes. Otherwise it throws a CodedException that carries a localized message from the app
 * context's string resources and a numeric code. isValidEmail returns a boolean instead of
 * throwing, and isSmsSupportedCountry compares the network country against a resource list.
 */
package com.bratavio.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;

import java.util.regex.Pattern;

public class RegistrationValidator {
	public static void validateRecipient(String recipient) {
        // Blank or all-whitespace input fails first, and only non-blank values reach the
        // phone-number format check; both failures carry code 8.
        if (recipient == null || recipient.trim().length() <= 0) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_recipient_empty), 8);
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(recipient)) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_recipient_invalid), 8);
        }
	}

    public static void validateName(String name) {
        if (name == null || name.trim().length() <= 0) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_name_empty), 0);
        } else {
            int len = name.length();
            for (int i = 0; i < len; i++) {
                char ch = name.charAt(i);
                // Character.isLetter accepts any Unicode letter, so only letters and whitespace
                // pass; a digit or a hyphen throws code 0.
                if (!Character.isLetter(ch) && !Character.isWhitespace(ch)) {
                    throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_name_invalid), 0);
                }
            }
        }
    }

    public static void validateMobileNumber(String mobileNumber) {
        int MobileLen = ApplicationManager.getAppContext().getResources().getInteger(R.integer.length_mobile_number);
        if (mobileNumber == null || mobileNumber.trim().length() == 0) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_number_empty), 3);
        } else if (mobileNumber.trim().length() < 7 || mobileNumber.trim().length() > MobileLen) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_number_max_length), 3);
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(mobileNumber)) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_number_invalid), 3);
        } else if (!NumberUtils.isValidNumber(mobileNumber)) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_number_max_length), 3);
        }
    }

    public static boolean isSmsSupported(Activity hostActivity) {
        return isSmsSupportedCountry();
    }

    public static boolean isSmsSupportedCountry() {
        boolean status = false;
        Context context = ApplicationManager.getAppContext();
        String[] listStr = context.getResources().getStringArray(R.array.phone_sms_support_countries_array);
        String networkCC = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        for (int i = 0; i < listStr.length; i++) {
            // The network country ISO is compared by exact, case-sensitive equality; a match
            // returns false, and only a country absent from the array yields true.
            if (listStr[i].equals(networkCC)) {
                return status;
            }
        }
        status = true;
        return status;
    }

    public static boolean isValidEmail(String email) {
        // The local part is groups of letters, digits, underscores or hyphens joined by single
        // dots; the domain is alphanumeric labels ending in an alphabetic label of at least two
        // letters. The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return p.matcher(email).matches();
    }

    public static void validatePasswordConfirm(String confirmPwd, String pwd) {
        // If both are non-null and unequal, code 9 is thrown, and if they are equal the method
        // returns; if either is null, control falls through to code 1 with the same message.
        if (pwd != null && confirmPwd != null) {
            if (!pwd.equals(confirmPwd)) throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_reg_invalid_cnf_pwd), 9);
            else return;
        }
        throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_reg_invalid_cnf_pwd), 1);
    }

    public static void validatePin(String password, boolean isfirst) {
        // Both failure paths use the same message; isfirst only switches the code from 1 to 2.
        int error_code = isfirst ? 2 : 1;
        String passCode = password.trim();
    	try {
            // Parsing rejects trimmed text that is not an int, such as "12a4", before the length
            // rule applies.
            Integer.parseInt(passCode);
    	} catch (NumberFormatException e) {
    		throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_reg_invalid_pwd), error_code);
    	}
        // Exactly four characters are then required, so "0042" passes and "12345" throws.
        if(password == null || passCode.length() != 4)
        	throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_reg_invalid_pwd), error_code);
    }
    public static void validateEmail(String recipient, int errorCode) {
        if (recipient == null || recipient.trim().length() <= 0) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_email_empty), errorCode);
        } else {
            int len = recipient.length();
            for (int i = 0; i < len; i++) {
                char ch = recipient.charAt(i);
                // Allowed characters are letters, digits, whitespace and # . , - _ \ /; any other
                // character throws the invalid message with the caller's code.
                if (!(Character.isLetterOrDigit(ch) || Character.isWhitespace(ch) || "#.,-_\\/".contains(Character.toString(ch)))) {
                    throw new CodedException(ApplicationManager.getAppContext().getString(R.string.phone_msg_lic_registration_email_invalid), errorCode);
                }
            }
        }
    }

    public static void validateOtp(String otp) {
        // Null input, or input whose trimmed length is under four, throws code 16; any longer
        // trimmed text passes.
        if (otp == null || otp.trim().length() == 0 || otp.trim().length() < 4) {
            throw new CodedException(ApplicationManager.getAppContext().getString(R.string.error_invalid_otp), 16);
        }
    }
}
