/*
 * Builds the security adviser dashboard card and forwards a few control calls to
 * SecurityAdviserSettings. The card always opens ScrSecurityAdviser in a new task. Its content
 * depends on whether isOffCardActive reports insecure settings and on how many are counted.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;

public class SecurityAdviserMenu {

    /**
     * Returns SecurityAdviserSettings.isOffCardActive() unchanged, which also selects the card
     * layout below.
     */
    public static boolean hasInsecureSettings() {
        return SecurityAdviserSettings.isOffCardActive();
    }

    /**
     * Delegates only to stopBluetoothMonitoring and does nothing else.
     */
    public static void startSecurityChecks() {
        SecurityAdviserSettings.stopBluetoothMonitoring();
    }

    /**
     * Delegates only to registerBluetoothReceiver.
     */
    public static void runSecurityCheck() {
        SecurityAdviserSettings.registerBluetoothReceiver();
    }

    public static Object getDashboardMenuItem() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "Event received to launch SecurityAdvisor settings");
        }

        Intent ldapIntent = new Intent(ApplicationManager.getAppContext(), ScrSecurityAdviser.class);
        // The activity is started from the application context rather than an Activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        ldapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PrivacyTypes.CardItem item = null;
        if (hasInsecureSettings()) {
            int numberOfSettings = SecurityAdviserSettings.countInsecureSettings();
            int stringResId = SecurityAdviserResources.Strings.phone_msg_sa_submenu_insecure_settings;
            // With a count of 0 the no-insecure-settings message is used. For example, a count of
            // 2 keeps the insecure-settings message, with "2" as its single argument.
            if (numberOfSettings == 0) {
                stringResId = SecurityAdviserResources.Strings.phone_msg_sa_submenu_no_insecure_settings;
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("SECURITY ADVISER", 1, "SecurityAdviserUtil : InsecureSetting count " + numberOfSettings);
            }

            item = PrivacyTypes.newCard(22, SecurityAdviserResources.Strings.submenu_title_sa, 3, -1, stringResId, new String[]{"" + numberOfSettings}, ldapIntent, false);
        } else {
            // The status slot gets str_off and the message slot gets -1, the reverse of the branch
            // above, and no format arguments are passed.
            item = PrivacyTypes.newCard(22, SecurityAdviserResources.Strings.submenu_title_sa, 3, SecurityAdviserResources.Strings.str_off, -1, (String[]) null, ldapIntent, false);
        }

        return item;
    }

}
