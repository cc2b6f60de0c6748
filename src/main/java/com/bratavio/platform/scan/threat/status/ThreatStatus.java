/*
 * Builds user-facing threat and protection status text from static counts and resource lookups.
 * getStatusText branches on a numeric code. For 29001 it counts the threats that ScanUiHelper
 * lists; for 29003 it formats cachedCount with a pattern and a plural label, both from the nested
 * ThreatNameResolver. All state is static and shared by every caller, and threatTotal changes only
 * through setThreatTotal.
 */
package com.bratavio.platform.scan.threat.status;

import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.List;

public class ThreatStatus
{
    /**
     * Quantity for the threat plural label that getPluralLabel uses for code 29001; setThreatTotal
     * keeps it non-negative.
     */
    private static int threatTotal;

    private static int cachedCount;

    private static int cachedVirus;

    private static class ThreatNameResolver
    {
        private static final String[] primaryNames = new String[1];

        private static final String[] fallbackNames = new String[1];

        // Chooses the name set according to the product edition
        private static String[] selectNames(String[] array, String[] array2)
        {
            // Level 1 picks the first array; any other level picks the second.
            if (EditionFlags.getLevel() == 1)
            {
                return array;
            }

            return array2;
        }

        private static String getFormat(int number)
        {
            String[] array = selectNames(primaryNames,
                    fallbackNames);

            String s = null;
            // An index outside the array, whether negative or too large, falls back to element 0.
            // With one-element arrays, getFormat(29003) lands in the catch and returns array[0].
            try
            {
                s = array[number];
            } catch (ArrayIndexOutOfBoundsException e)
            {
                s = array[0];
            }

            return s;
        }

        private static String getPluralLabel(int number)
        {
            String pluralPattern = null;
            // Code 29001 pluralizes the threat label by threatTotal and 29003 by cachedCount. Any
            // other code pluralizes the virus label by cachedVirus.
            switch (number)
            {
            case 29001:
                pluralPattern = ResourceHelper
                        .getPluralString(
                                com.bratavio.platform.scan.PrivacyTypes.Plurals.threat,
                                threatTotal);
                break;

            case 29003:
                pluralPattern = ResourceHelper
                        .getPluralString(
                                com.bratavio.platform.scan.PrivacyTypes.Plurals.threat,
                                cachedCount);
                break;

            default:
                pluralPattern = ResourceHelper
                        .getPluralString(
                                com.bratavio.platform.scan.PrivacyTypes.Plurals.virus,
                                cachedVirus);
                break;
            }

            return pluralPattern;
        }
    }

    public static int getThreatTotal()
    {
        return threatTotal;
    }

    public static void setThreatTotal(int total)
    {
        // Zero is accepted; only a negative total is rejected, and it leaves the previous value
        // unchanged.
        if (total < 0)
        {
            throw new IllegalArgumentException("Illegal threat count : "
                    + total);
        }

        threatTotal = total;
    }

    public static int countListed()
    {
        List threat = ScanUiHelper
                .getThreatList(1);

        // A null list counts as zero threats.
        return threat != null ? threat.size() : 0;
    }

    public static String getSecurityStatusText()
    {
        // Protection status 0 reads as not secure; every other value reads as secure.
        return ScanUtil.getProtectionStatus() == 0 ? ResourceHelper
                .getStringResource(com.bratavio.platform.scan.PrivacyTypes.Strings.msg_av_status_phone_not_secure)
                : ResourceHelper
                        .getStringResource(com.bratavio.platform.scan.PrivacyTypes.Strings.msg_av_status_phone_secure);
    }

    public static String getStatusText(int statusCode)
    {
        String ThreatStatustext = null;

        // Codes other than 29001 and 29003 match no case, so the method returns null.
        switch (statusCode)
        {
        case 29001:
            // Uses the listed count, not threatTotal, as both the plural quantity and the single
            // format argument. For example, 3 listed threats select the plural form for 3 and fill
            // its placeholder with 3.
            int threatCount = countListed();
            ThreatStatustext = ResourceHelper
                    .getFormattedPluralString(
                            com.bratavio.platform.scan.PrivacyTypes.Plurals.threats_require_action,
                            threatCount, new Object[] { threatCount });
            break;

        case 29003:
            ThreatStatustext = String.format(ThreatNameResolver
                    .getFormat(statusCode), cachedCount,
                    ThreatNameResolver
                            .getPluralLabel(statusCode));
            break;
        }

        return ThreatStatustext;
    }
}
