package com.bratavio.sdk.blocker.country;

import android.telephony.PhoneNumberUtils;

import com.bratavio.sdk.blocker.BlockEntries.CountryInfo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Country details and number normalising from libphonenumber's metadata.
 */
public final class CountryInfoRepository {

    private CountryInfoRepository() {
    }

    /**
     * @param key an ISO 3166 region code ("in") or a calling code in digits ("91")
     * @return the country's details, null when the key names no country
     */
    public static CountryInfo getCountryInfo(String key) {
        if (key == null) {
            return null;
        }
        String value = key.trim();
        if (value.startsWith("+")) {
            value = value.substring(1);
        }
        if (value.length() == 0) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region;
        int callingCode;
        if (Character.isDigit(value.charAt(0))) {
            try {
                callingCode = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
            region = util.getRegionCodeForCountryCode(callingCode);
        } else {
            region = value.toUpperCase(Locale.US);
            callingCode = util.getCountryCodeForRegion(region);
        }
        if (callingCode == 0 || region == null || PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)
                || "ZZ".equals(region)) {
            return null;
        }
        CountryInfo info = new CountryInfo();
        info.countryName = String.valueOf(callingCode);
        info.countryCode = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
        info.callingCode = String.valueOf(callingCode);
        info.dialingCode = String.valueOf(callingCode);
        return info;
    }

    /**
     * Brings numbers to one form so that the same line written in different ways compares equal:
     * E.164 where libphonenumber can read the number (taking the device locale's country for
     * numbers without a calling code), else the number without separators.
     */
    public static String[] normalizeNumbers(String[] numbers) {
        String[] out = new String[numbers.length];
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = Locale.getDefault().getCountry();
        for (int i = 0; i < numbers.length; i++) {
            String number = numbers[i];
            if (number == null) {
                out[i] = "";
                continue;
            }
            try {
                Phonenumber.PhoneNumber parsed = util.parse(number, region);
                out[i] = util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                out[i] = PhoneNumberUtils.stripSeparators(number);
            }
        }
        return out;
    }
}
