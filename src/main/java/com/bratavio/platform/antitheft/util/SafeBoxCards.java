/*
 * Builds the safe-box dashboard card. The card's state and status label depend on whether the safe
 * box is enabled and has usage-stats permission. A separate check on edition code 45 and the
 * device settings sets the card's loaded flag. The same check also decides whether the card opens
 * the premium intent or the ScrSafeBox screen.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.AppResources.SafeBoxStrings;
import com.bratavio.platform.safebox.ui.activities.ScrSafeBox;
import com.bratavio.platform.utils.PremiumDialogFactory;

public class SafeBoxCards {

    public static boolean isSafeBoxConfigured() {
        // Both conditions must hold. A safe box that is enabled but lacks the usage-stats
        // permission still counts as not configured.
        return SafeBoxController.isSafeBoxEnabled() && SafeBoxController.hasUsageStatsPermission();
    }

    public static Object createSafeBoxCard() {
        int state;
        int status;

        // A configured safe box gives state 2 with the configured label. Otherwise the state is 3
        // with the not-configured label.
        if (isSafeBoxConfigured()) {
            state = 2;
            status = SafeBoxStrings.sb_lbl_menu_configured;
        } else {
            state = 3;
            status = SafeBoxStrings.sb_lbl_menu_not_configured;
        }

        PrivacyTypes.CardItem card = PrivacyTypes.newCard(18,
                SafeBoxStrings.sb_lbl_title_uppercase,
                state,
                status,
                -1,
                null,
                createSafeBoxIntent(),
                false);

        // The loaded flag uses the same check as the intent choice in createSafeBoxIntent, but
        // that check is run again here rather than shared.
        card.setLoaded(isSafeBoxCardEnabled());
        // The card's tags carry the permissions the safe box needs, as reported by the controller.
        card.setTags(SafeBoxController.getRequiredPermissions());
        return card;
    }

    private static Intent createSafeBoxIntent() {

        Intent intent;

        // When the check passes, the premium intent is used as returned. Flags are set here only
        // on the ScrSafeBox intent.
        if (isSafeBoxCardEnabled()) {
            intent = PremiumDialogFactory.getPremiumIntent();
        } else {
            intent = new Intent(ApplicationManager.getAppContext(), ScrSafeBox.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        return intent;
    }

    /**
     * True only if edition code 45 is supported and either auto scan is off or the user is
     * premium.
     */
    private static boolean isSafeBoxCardEnabled() {
        return  EditionFlags.isFdnSupportedCode(45) &&
                (!ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn() ||
                        ApplicationManager.getInstance().getDeviceSettings().isPremium());
    }

}
