/*
 * Registers license-related cards with the shared DashboardCardManager singleton: a renew card
 * whose second argument depends on whether the trial has expired, and two premium cards with fixed
 * values. Each method writes a REGISTRATION log message first, but only when LogHelper.enabled is
 * set.
 */
package com.bratavio.platform.license.ui.dialogs;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.ui.registration.RenewCardFragment;
import com.bratavio.platform.license.ui.registration.PremiumCardFragment;
import com.bratavio.platform.license.ui.registration.PremiumExpiryFragment;

public class DashboardCards {
    /**
     * Reads the trial state at call time, so the same RenewCardFragment class is added with 3 when
     * the trial has expired and with 2 otherwise, the near-expiry case named in the log.
     */
    public static void addRenewCard() {
        if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1, "Adding renew card. Expired Renewal.");
            }
            DashboardCardManager.getInstance().addCard(RenewCardFragment.class, 3);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1, "Adding renew card. Near Expiry Renewal.");
            }
            DashboardCardManager.getInstance().addCard(RenewCardFragment.class, 2);
        }
    }

    public static void addPremiumCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "Adding premium card.");
        }
        DashboardCardManager.getInstance().addCard(PremiumCardFragment.class, 71);
    }

    public static void addPremiumExpiryCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "Adding premium expiry card.");
        }
        DashboardCardManager.getInstance().addCard(PremiumExpiryFragment.class, 72);
    }
}
