/*
 * Builds the vault dashboard card and the intents that open vault settings. When a lock is active,
 * those intents carry an intruder-capture bundle. getVaultMenuItem returns a "calculating"
 * placeholder at once and starts a thread that runs updateVaultMenuItem. That method works out the
 * real state and posts it with the same event codes, 39 and 98, that the antivirus card uses.
 * Every card gets its loaded flag from isVaultMenuVisible and its tap intent from
 * getPasswordSettingsIntent, which attaches the intruder bundle whenever getIntruderBundle returns
 * one.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes.IntegerRes;
import com.bratavio.platform.vault.PrivacyTypes.StringIds;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.activities.ScrVaultSettings;

public class VaultUtil {

    public static Object getVaultMenuItem() {
        PrivacyTypes.CardItem loadingItem = PrivacyTypes.newCard(
                7,
                StringIds.lbl_vault_title_capital,
                3,
                StringIds.msg_calculating,
                -1,
                null,
                getPasswordSettingsIntent(), true,getIntruderBundle());
        loadingItem.setLoaded(isVaultMenuVisible());

        // The actual vault state is computed in the background and posted as an updated card
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateVaultMenuItem();
            }
        };
        new Thread(updateRunnable).start();
        return loadingItem;
    }

    /**
     * The three checks form a cascade: each one runs only when the ones before it returned false,
     * and a true result forces every later flag to true. An exception in a check does not stop the
     * cascade, so a later check can still give true. For example, if hasPrivateContacts throws,
     * isSupported returns false and isStubDisabled returns true, the card shows "configured" even
     * though an error occurred.
     */
    public static final void updateVaultMenuItem() {
        PrivacyTypes.CardItem card;
        boolean isListConfigured = false;
        boolean isCamouflageActive = false;
        boolean isLockActive = false;
        boolean isExceptionOccurred = false;

        try {
            isListConfigured = PrivacyProtectionUtil.hasPrivateContacts();
        } catch (Exception e) {
            isExceptionOccurred = true;
        }
        try {
            if (!isListConfigured) {
                isCamouflageActive = FallbackCards.isSupported();
            } else {
                isCamouflageActive = true;
            }
        } catch (Exception e2) {
            isExceptionOccurred = true;
        }
        try {
            if (!isCamouflageActive) {
                isLockActive = StubConstants.isStubDisabled();
            } else {
                isLockActive = true;
            }
        } catch (Exception e3) {
            isExceptionOccurred = true;
        }
        // isLockActive is true as soon as any of the three checks reported true
        if (!isLockActive && isExceptionOccurred) {
            card = PrivacyTypes.newCard(
                    7,
                    StringIds.lbl_vault_title_capital,
                    3,
                    StringIds.msg_calculating,
                    -1,
                    null,
                    getPasswordSettingsIntent(), true,getIntruderBundle());
        } else if (isLockActive) {
            // In this branch the message slot is -1 and the configured text goes in the subtitle
            // slot; the other two cards use the message slot instead.
            card = PrivacyTypes.newCard(
                    7,
                    StringIds.lbl_vault_title_capital,
                    3,
                    -1,
                    StringIds.lbl_vault_sub_menu_status_configured,
                    null,
                    getPasswordSettingsIntent(), true,getIntruderBundle());
        } else {
            card = PrivacyTypes.newCard(
                    7,
                    StringIds.lbl_vault_title_capital,
                    3,
                    StringIds.lbl_vault_sub_menu_status,
                    -1,
                    null,
                    getPasswordSettingsIntent(), true,getIntruderBundle());
        }
        card.setLoaded(isVaultMenuVisible());
        ApplicationManager.getInstance().postEvent(39, card, 98);
    }

    /**
     * Hidden when neither edition code 36 nor 43 is supported, or when auto-scan is on and the
     * device is not premium. For example, code 36 supported, auto-scan on and premium gives true.
     */
    private static boolean isVaultMenuVisible() {
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        if ((!EditionFlags.isFdnSupportedCode(36) && !EditionFlags.isFdnSupportedCode(43)) || (deviceSettings.isAutoScanOn() && !deviceSettings.isPremium())) {
            return false;
        }
        return true;
    }

    private static Intent getPasswordSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrVaultSettings.class);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        Bundle bundle = getIntruderBundle();
        // The extra is added only when a lock is active, so the settings screen can tell from its
        // absence that no intruder capture applies.
        if (bundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

  /**
   * Returns null when SettingsUtil reports no active lock. Otherwise the keys come from
   * SettingsUtil and the failed-attempt limit comes from an integer resource. The nested bundle
   * carries the ".Vault" folder name and the broadcast action for captured images.
   */
  public static Bundle getIntruderBundle() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultUtil : getIntruderBundle(): ");
        }
        Bundle bundle = null;
        if (SettingsUtil.isLockActive()) {
            bundle = new Bundle();
            bundle.putString(SettingsUtil.getScreenTitleKey(), ResourceHelper.getStringResource(StringIds.lbl_vault_title_capital));
            bundle.putBoolean(SettingsUtil.getDoIntruderCaptureKey(), true);
            bundle.putInt(SettingsUtil.getPasswordFailAttemptKey(), ResourceHelper.getIntResource(IntegerRes.wrong_password_attempts));
            Bundle intruderBundle = new Bundle();
            intruderBundle.putString("keyFolder", ".Vault");
            intruderBundle.putString("keyAction", "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED");
            bundle.putBundle(SettingsUtil.getIntruderCaptureBundleKey(), intruderBundle);
        }
        return bundle;
    }





    /**
     * Unlike getPasswordSettingsIntent, this uses CLEAR_TOP rather than SINGLE_TOP and does not
     * set the password-protected extra.
     */
    public static Intent getVaultSettingsIntent(Context context) {
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrVaultSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle intruderBundle = getIntruderBundle();
        if (intruderBundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }
        return intent;
    }

    public static boolean isVaultActive(){
        return VaultHelper.isIntruderCaptureEnabled();
    }

    public static final void refreshVault(){
        FallbackCards.doNothing();
        StubConstants.noOp();
    }
}
