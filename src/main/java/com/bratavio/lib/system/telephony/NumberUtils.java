package com.bratavio.lib.system.telephony;

import android.database.DatabaseUtils;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Phone number helpers: normalising, short forms and checks. Parsing uses libphonenumber.
 */
public final class NumberUtils {

    /** Count of trailing digits that make the short form of a number. */
    private static final int SHORT_FORM_LENGTH = 10;

    private static final int MIN_NUMBER_LENGTH = 3;
    private static final int MAX_NUMBER_LENGTH = 15;

    private NumberUtils() {
    }

    /**
     * Removes separators, keeps digits, '+', '*' and '#', letters become their keypad digits.
     * Returns the input when it is null or empty.
     */
    public static String normalizeNumber(String number) {
        if (number == null || number.length() == 0) {
            return number;
        }
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Same as {@link #normalizeNumber(String)} after trimming.
     */
    public static String normalize(String number) {
        if (number == null) {
            return null;
        }
        return normalizeNumber(number.trim());
    }

    /**
     * Strips everything that is not a dialable character.
     */
    public static String stripSeparators(String number) {
        if (number == null) {
            return null;
        }
        return PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * @return the number's network portion (what is dialled before pauses and waits)
     */
    public static String extractNumber(String number) {
        if (number == null) {
            return "";
        }
        String network = PhoneNumberUtils.extractNetworkPortion(number);
        return network == null ? "" : network;
    }

    /**
     * @return true when the number holds characters that are not part of its network portion
     */
    public static boolean needsNetworkPortion(String number) {
        if (number == null || number.length() == 0) {
            return false;
        }
        return !number.equals(PhoneNumberUtils.extractNetworkPortion(number));
    }

    /**
     * @return the last digits of the number that identify it across formats
     */
    public static String toShortForm(String number) {
        if (number == null) {
            return "";
        }
        if (number.length() > SHORT_FORM_LENGTH) {
            return number.substring(number.length() - SHORT_FORM_LENGTH);
        }
        return number;
    }

    /**
     * Short form of an address after its separators are removed.
     */
    public static String shortenAddress(String address) {
        if (address == null) {
            return "";
        }
        return toShortForm(stripSeparators(address).trim());
    }

    /**
     * SQL clause " LIKE '%digits'" matching values that end with the short form of the number.
     */
    public static String lastDigitsClause(String number) {
        return " LIKE " + DatabaseUtils.sqlEscapeString("%" + shortenAddress(number));
    }

    /**
     * @return true when the text is only digits, with an optional leading '+'
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int start = text.charAt(0) == '+' ? 1 : 0;
        if (start == text.length()) {
            return false;
        }
        for (int i = start; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when the address is a phone number rather than an alphanumeric sender
     */
    public static boolean isPhoneNumber(String address) {
        if (address == null) {
            return false;
        }
        String stripped = stripSeparators(address).trim();
        return stripped.length() > 0 && PhoneNumberUtils.isGlobalPhoneNumber(stripped);
    }

    /**
     * @return true when the count of digits lies between 3 and 15
     */
    public static boolean isValidLength(String number) {
        if (number == null) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                digits++;
            }
        }
        return digits >= MIN_NUMBER_LENGTH && digits <= MAX_NUMBER_LENGTH;
    }

    /**
     * A number is valid when libphonenumber reads it as a possible number, taking numbers without
     * a country code as numbers of the device locale's country.
     */
    public static boolean isValidNumber(String number) {
        if (number == null || number.trim().length() == 0 || !isPhoneNumber(number)) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number.trim(), Locale.getDefault().getCountry());
            return util.isPossibleNumber(parsed);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * @return true when both numbers stand for the same line
     */
    public static boolean isSameNumber(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        return PhoneNumberUtils.compare(first, second);
    }
}
