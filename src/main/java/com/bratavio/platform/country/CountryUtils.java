package com.bratavio.platform.country;

import com.bratavio.platform.model.ItemInfo;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Countries by name for the country spinner, with their calling codes (without "+") from
 * libphonenumber. The list is sorted by the English country name.
 */
public final class CountryUtils {

    /** Country selected when nothing else is known. */
    private static final String DEFAULT_ISO = "IN";

    private static List<String> names;
    private static Map<String, String> isoByName;

    private CountryUtils() {
    }

    private static synchronized void load() {
        if (names != null) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        TreeMap<String, String> byName = new TreeMap<String, String>();
        for (String iso : util.getSupportedRegions()) {
            String name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
            if (name != null && name.length() != 0) {
                byName.put(name, iso);
            }
        }
        isoByName = byName;
        names = Collections.unmodifiableList(new ArrayList<String>(byName.keySet()));
    }

    public static List<String> getCountryList() {
        load();
        return names;
    }

    /** Calling code of the country with this name, or null when the name is unknown. */
    public static String getCountryCode(String countryName) {
        load();
        String iso = countryName == null ? null : isoByName.get(countryName);
        return iso == null ? null : callingCode(iso);
    }

    /** The country of this ISO code: its name as label, ISO code as subtitle, calling code as value. */
    public static ItemInfo getCountryItem(String iso) {
        if (iso == null || iso.length() == 0) {
            return null;
        }
        String region = iso.toUpperCase(Locale.ENGLISH);
        String code = callingCode(region);
        if (code == null) {
            return null;
        }
        String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
        return new ItemInfo(name, region, code, "+" + code);
    }

    public static int getCountryIndex(String countryName) {
        return getCountryList().indexOf(countryName);
    }

    public static String getDefaultCountryCode() {
        return callingCode(DEFAULT_ISO);
    }

    public static int getDefaultCountryIndex() {
        ItemInfo item = getCountryItem(DEFAULT_ISO);
        return item == null ? 0 : getCountryIndex(item.getLabel());
    }

    private static String callingCode(String iso) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        return code == 0 ? null : String.valueOf(code);
    }
}
