/*
 * Null-tolerant string checks: matching against candidates and detecting null or whitespace-only
 * text.
 */
package com.bratavio.lib.datetime;

public class StringUtils {
    public static boolean equalsAny(final String object, final String... otherStringList) {
        for (String item : otherStringList) {
            // Two nulls match; a null object never matches a non-null item.
            if (object == null && item == null) {
                return true;
            } else if (object != null && object.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlank(final String s) {
        return s == null || s.trim().equals("");
    }
}
