/*
 * Wraps static ContactsVaultSdk calls so that SDK exceptions are logged under the privacy tag and
 * become a default of false or 0. The exception is hasPrivateContacts, which lets exceptions
 * propagate. The remaining methods return the vault fragment class names and an activity class for
 * the UI to launch.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyprotection.ui.addfromcontacts.AddContactFragment;
import com.bratavio.platform.privacyprotection.ui.addfromcontacts.VaultContactsFragment;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

public class PrivacyProtectionUtil {

    /**
     * Returns the SDK's hasContact result, or false if that call throws.
     */
    public static boolean isPrivateContact(String number) {
        boolean flag = false;

        try {
            flag = ContactsVaultSdk.hasContact(number);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "PPUtil: isPrivateContact()", e);
            }
        }

        return flag;
    }

    /**
     * Returns ContactsVaultSdk.getTotalSmsCount() as is, or 0 when the call throws.
     */
    public static long deleteAllPrivateSms() {
        long l = 0L;

        try {
            l = ContactsVaultSdk.getTotalSmsCount();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "PPUtil: deleteAllPrivateSms()", e);
            }
        }

        return l;
    }

    /**
     * Returns ContactsVaultSdk.getSmsCount(), with 0 both for a thrown exception and for the value
     * 3.
     */
    public static int deleteAllPrivateContacts() {
        int i = 0;

        try {
            int val = ContactsVaultSdk.getSmsCount();
            // a result of 3 is reported as 0
            if (val == 3) {
                return i;
            }

            i = val;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "PPUtil: deleteAllPrivateContacts()", e);
            }
        }

        return i;
    }

    public static boolean hasPrivateContacts() {
        // No catch here, so an SDK exception reaches the caller. The result is true only for a
        // call log count of at least one.
        return ContactsVaultSdk.getCallLogCount() > 0;
    }

    public static void updateSmsObserver(boolean enable) {
        // True calls isSyncing and false calls isMonitoring. Both branches log failures with the
        // same message text.
        if (enable) {
            try {
                ContactsVaultSdk.isSyncing();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "PPUtil: shouldStopSmsObserver()", e);
                }
            }
        } else {
            try {
                ContactsVaultSdk.isMonitoring();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "PPUtil: shouldStopSmsObserver()", e);
                }
            }
        }
    }

    /**
     * Returned as a fully qualified name so callers can create the fragment by name.
     */
    public static String getPrivacyMainClassName() {
        return VaultContactsFragment.class.getName();
    }

    public static String getPrivacyDetailClassName() {
        return AddContactFragment.class.getName();
    }

    /**
     * Returns the shared base activity class, not a vault-specific subclass.
     */
    public static Class getVaultActivityClass() {
        return BaseActionBarActivity.class;
    }

}
