/*
 * Builds user-facing notification text for scan states: each format string is read once from
 * resources when the class loads, and each method fills the format with one app label through
 * String.format. The three methods take different app types but use only their label, so the
 * format strings are expected to take a single string argument.
 */
package com.bratavio.platform.scan.antivirus.notification2;

import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.InstalledApp;

public class ScanMessages {
    private static final String threatFoundFormat = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_notification_threat_found);
    private static final String scanningFormat = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_notification_threat_scanning);
    private static final String cleanFormat = ResourceHelper.getStringResource(PrivacyTypes.Strings.msg_notification_threat_clean);

    public static String formatThreatFoundMessage(ApplicationThreat threat) {
        return String.format(threatFoundFormat, threat.appLabel);
    }

    public static String formatScanningMessage(AppInfo appInfo) {
        return String.format(scanningFormat, appInfo.getLabel());
    }

    public static String formatCleanMessage(InstalledApp app) {
        return String.format(cleanFormat, app.appLabel);
    }
}
