/*
 * Serves as the lifecycle hook for the contacts vault. It initializes the vault SDK on resume,
 * registers itself as the vault listener on exit, starts monitoring on enter and stops monitoring
 * on destroy. Each SDK call is wrapped so that an exception is only logged. When onSize reports an
 * older version of 19 or below, it initializes the SDK again and purges SMS stored for the current
 * user id. Vault SMS and call log callbacks go to PrivacyProtectionHelper, and any vault error
 * becomes a max-limit notification. Support depends only on the call permission check.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.util.Log;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.status.Section;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.VaultEntry;
import com.bratavio.sdk.contactsvault.VaultListener;

public class PrivacyProtectionService implements AppStateListener, Section,
        SupportChecker, SizeListener, VaultListener {

    @Override
    public void onPause() {

        // Pausing only logs; no vault work is done here.
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG,
                    "PrivacyProtectionService : onFirstRun()");
        }
    }

    @Override
    public void onResume() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG,
                    "PrivacyProtectionService : onInitialize()");
        }

        // Init runs before the menu update, so a failed init skips the update; the exception is
        // caught and only logged when logging is enabled.
        try {
            ContactsVaultSdk.init(ApplicationManager.getAppContext());

            VaultUtil.updateVaultMenuItem();

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN,
                        "PrivacyProtectionService : onInitialize()", e);
            }
        }

    }

    @Override
    public void onExit() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG,
                    "PrivacyProtectionService : start()");
        }

        try {
            // Registers this object as the vault listener; if that throws, the failure is logged
            // and the notifications below are still cleared.
            ContactsVaultSdk.registerListener(this);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN,
                        "PrivacyProtectionService : start()", e);
            }
        }

        PrivacyProtectionHelper.clearNotifications();

    }

    @Override
    public void onEnter() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG,
                    "PrivacyProtectionService : stop()");
        }

        // Notifications are cleared before monitoring starts, whether or not starting then
        // succeeds.
        PrivacyProtectionHelper.clearNotifications();
        try {
            ContactsVaultSdk.startMonitoring();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.DEBUG,
                        "PrivacyProtectionService : stop()", e);
            }
        }
    }

    @Override
    public void onDestroy() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", Log.DEBUG,
                    "PrivacyProtectionService : onDeinitialize()");
        }

        try {
            // Exceptions from stopping are logged and not rethrown.
            ContactsVaultSdk.stopMonitoring();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN,
                        "PrivacyProtectionService : onDeinitialize()", e);
            }
        }
    }

    @Override
    public void onSize(int arg0, int arg1) {

        // arg0 is logged as the older version and arg1 as the new one. Only arg0 decides whether
        // the copy runs: for example, 19 to 25 runs it and 20 to 25 does not.
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY PROTECTION", 1,
                    "PrivacyProtectionService : onUpgrade() olderVersion: "
                            + arg0 + " NewVersion: " + arg1);
        }

        // Versions up to 19 still hold legacy data that must be copied
        if (arg0 <= 19) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY PROTECTION", 1,
                        "PrivacyProtectionService : copy legacy data");
            }

            try {
                // Initializes the SDK within this path itself, then purges SMS under the user id
                // from device settings and refreshes the vault menu item; an exception skips the
                // remaining steps and is logged.
                ContactsVaultSdk
                        .init(ApplicationManager.getAppContext());
                ContactsVaultSdk.purgeSmsByUid(ApplicationManager
                        .getInstance().getDeviceSettings().getUserId());
                VaultUtil.updateVaultMenuItem();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 1,
                            "PrivacyProtectionService : onUpgrade()", e);
                }
            }
        }
    }

    @Override
    public boolean isSupported() {

        // Returns false when PermissionUtil.hasPermissions rejects the call permission set, and
        // true otherwise.
        if (!PermissionUtil.hasPermissions(PrivacyPermissions.callPermissions)) {
            return false;
        }

        return true;
    }

    @Override
    public void onSmsEntry(VaultEntry.SmsEntry smsEntry) {
        // Each vault callback is forwarded straight to the helper; this class keeps no state of
        // its own.
        PrivacyProtectionHelper.handleSmsEntry(smsEntry);
    }

    @Override
    public void onCallLogEntry(VaultEntry.CallLogEntry callLogEntry) {
        PrivacyProtectionHelper.handleCallLogEntry(callLogEntry);
    }

    @Override
    public void onError(String error) {
        // The error text is not passed on; the only error the vault reports is a full conversation.
        PrivacyProtectionHelper.notifyMaxLimitReached();
    }

}
