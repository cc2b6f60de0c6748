/*
 * Maps numeric license operation codes to the text shown by the license dialogs: control labels,
 * success and failure messages and registration titles, each resolved through ResourceHelper when
 * the method is called. The static block copies string resource ids from LicenseResources into
 * public int constants once, when the class is loaded. Warning windows are read from integer
 * resources, and the day-based ones are converted to milliseconds. The only mutable state is the
 * cached support phone number, which getSupportPhoneNumber checks on each call before preferring
 * it over the bundled resource.
 */
package com.bratavio.platform.license.ui.dialogs;

import android.telephony.PhoneNumberUtils;

import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.utils.ResourceHelper;

public class LicenseMessages {

    /**
     * These constants hold resource ids, not text. Each is assigned exactly once in the static
     * block below and must be resolved, for example with getString, before it can be displayed.
     */
    public static final int ACTIVATE_INVALID_MOBILE_NUMBER_MSG;
    public static final int ACTIVATE_INVALID_IMEI_MSG;
    public static final int ACTIVATE_INVALID_SIM_MSG;
    public static final int RENEWAL_ALREADY_USED_MSG;
    public static final int RENEWAL_WITHIN_TEN_DAYS_MSG;
    public static final int RENEWAL_WITHIN_THIRTY_DAYS_MSG;
    public static final int RENEWAL_INVALID_MOBILE_NUMBER_MSG;
    public static final int RENEWAL_INVALID_IMEI_MSG;
    public static final int RENEWAL_INVALID_SIM_MSG;
    public static final int FREE_TRIAL_EXPIRED_MSG;
    public static final int EXTENSION_ALREADY_USED_MSG;
    /**
     * Holds the same resource id as EXTENSION_ALREADY_USED_MSG, so the two constants display
     * identical text.
     */
    public static final int EXTENSION_ALREADY_USED_ALT_MSG;
    public static final int NO_CHANGE_UPDATE_LICENSE_MSG;
    public static final int PIRACY_WARNING_MSG;
    public static final int REGISTRATION_FAILED_MSG;
    public static final int REGISTRATION_PK_CHECK_FAILED_MSG;
    public static final int SVC_LICENSE_EXPIRED_MSG;
    public static final int PRODUCT_KEY_SUSPENDED_MSG;
    public static final int REGISTRATION_DECRYPT_FAILED_MSG;
    public static final int REGISTRATION_NEW_VERSION_MSG;
    public static final int PREMIUM_KEY_ALREADY_USED_MSG;
    public static final int INSURED_ALREADY_MSG;
    public static final int PRODUCT_KEY_LIMIT_REACHED_MSG;

    /**
     * Read only by getSupportPhoneNumber. A null value, or one that PhoneNumberUtils does not
     * accept as a global number, makes that method use the resource number instead.
     */
    private static String cachedPhoneNumber;

    static {
        // Runs once, when the class is loaded. Because the fields are final, these ids cannot be
        // reassigned after this block completes.
        ACTIVATE_INVALID_MOBILE_NUMBER_MSG = LicenseResources.StringResources.phone_msg_lic_failure_activate_invalid_mobile_number;
        ACTIVATE_INVALID_IMEI_MSG = LicenseResources.StringResources.phone_msg_lic_failure_activate_invalid_imei;
        ACTIVATE_INVALID_SIM_MSG = LicenseResources.StringResources.phone_msg_lic_failure_activate_invalid_sim;
        RENEWAL_ALREADY_USED_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_already_used;
        RENEWAL_WITHIN_TEN_DAYS_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_within_ten_days;
        RENEWAL_WITHIN_THIRTY_DAYS_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_within_thirty_days;
        RENEWAL_INVALID_MOBILE_NUMBER_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_invalid_mobile_number;
        RENEWAL_INVALID_IMEI_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_invalid_imei;
        RENEWAL_INVALID_SIM_MSG = LicenseResources.StringResources.phone_msg_lic_failure_renewal_invalid_sim;
        FREE_TRIAL_EXPIRED_MSG = LicenseResources.StringResources.phone_msg_lic_failure_free_trial_expired;
        EXTENSION_ALREADY_USED_MSG = LicenseResources.StringResources.phone_msg_lic_failure_extension_already_used;
        EXTENSION_ALREADY_USED_ALT_MSG = LicenseResources.StringResources.phone_msg_lic_failure_extension_already_used;
        NO_CHANGE_UPDATE_LICENSE_MSG = LicenseResources.StringResources.phone_msg_lic_no_change_update_license;
        PIRACY_WARNING_MSG = LicenseResources.StringResources.msg_piracy_warning;
        REGISTRATION_FAILED_MSG = LicenseResources.StringResources.phone_msg_registration_failed;
        REGISTRATION_PK_CHECK_FAILED_MSG = LicenseResources.StringResources.phone_msg_registration_pk_check_failed;
        SVC_LICENSE_EXPIRED_MSG = LicenseResources.StringResources.phone_msg_svc_license_expired;
        PRODUCT_KEY_SUSPENDED_MSG = LicenseResources.StringResources.msg_product_key_suspended;
        REGISTRATION_DECRYPT_FAILED_MSG = LicenseResources.StringResources.phone_msg_registration_decrypt_failed;
        REGISTRATION_NEW_VERSION_MSG = LicenseResources.StringResources.phone_msg_registration_new_version_available;
        PREMIUM_KEY_ALREADY_USED_MSG = LicenseResources.StringResources.phone_msg_lic_failure_premium_key_already_used;
        INSURED_ALREADY_MSG = LicenseResources.StringResources.phone_msg_ins_already_insured;
        PRODUCT_KEY_LIMIT_REACHED_MSG = LicenseResources.StringResources.phone_msg_product_key_limit_reached;
    }

    /**
     * The result is not stored back into cachedPhoneNumber. When the cache is unusable, the
     * registration number resource is read again on every call.
     */
    public static final String getSupportPhoneNumber() {
        String str;
        // Falls back to the bundled registration number when no valid number is cached
        if (cachedPhoneNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(cachedPhoneNumber)) {
            str = cachedPhoneNumber;
        } else {
            str = ResourceHelper.getStringResource(LicenseResources.StringResources.number_registration);
        }
        return str;
    }

    public static final long getRenewalWarningMillis() {
        // The int resource is widened to long before multiplying by 86400000 ms per day, which
        // keeps large day counts from overflowing. For example, 30 days gives 30 * 86400000 =
        // 2592000000, which is above Integer.MAX_VALUE (2147483647).
        return ((long) ResourceHelper.getIntResource(LicenseResources.Integers.renewal_warning_days)) * 86400000;
    }

    public static final long getTrialWarningMillis() {
        // Uses the same day-to-millisecond conversion as getRenewalWarningMillis. For example, 7
        // days yields 7 * 86400000 = 604800000.
        return ((long) ResourceHelper.getIntResource(LicenseResources.Integers.trial_warning_days)) * 86400000;
    }

    public static final int getRenewalNotificationDays() {
        // Unlike the two warning getters, this returns the raw day count with no conversion to
        // milliseconds.
        return ResourceHelper.getIntResource(LicenseResources.Integers.renewal_notification_days);
    }

    /**
     * Resolves the label by resource name at runtime through getResourceId rather than a compiled
     * constant. Codes share labels in pairs: 1 and 4 for activation, 3 and 112 for free trial, and
     * 101 and 108 for deactivation.
     */
    public static final String getControlText(int operation) {
        String str;
        switch (operation) {
            case 1:
            case 4:
                str = ResourceHelper.getStringResource(ResourceHelper.getResourceId("control_activation", "string"));
                break;
            case 2:
                str = ResourceHelper.getStringResource(ResourceHelper.getResourceId("control_renewal", "string"));
                break;
            case 3:
            case 112:
                str = ResourceHelper.getStringResource(ResourceHelper.getResourceId("control_free_trial", "string"));
                break;
            case 101:
            case 108:
                str = ResourceHelper.getStringResource(ResourceHelper.getResourceId("control_deactivation", "string"));
                break;
            case 104:
                str = ResourceHelper.getStringResource(ResourceHelper.getResourceId("control_renew_online", "string"));
                break;
            // Any unlisted code, such as 5 or 6, returns null here, whereas getSuccessMessage and
            // getFailureMessage return an empty string.
            default:
                str = null;
                break;
        }
        return str;
    }

    /**
     * Each message is formatted with the application name as its single argument. Codes 1, 3, 4, 5
     * and 112 all use the activation text, so a free-trial success shows the activation wording.
     * Unknown codes return an empty string.
     */
    public static final String getSuccessMessage(int operation) {
        String str;
        switch (operation) {
            case 1:
            case 5:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_activation, new Object[]{ResourceHelper.getAppName()});
                break;
            case 2:
            case 6:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_renewal, new Object[]{ResourceHelper.getAppName()});
                break;
            case 3:
            case 112:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_activation, new Object[]{ResourceHelper.getAppName()});
                break;
            case 4:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_activation, new Object[]{ResourceHelper.getAppName()});
                break;
            case 101:
            case 108:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_deactivation, new Object[]{ResourceHelper.getAppName()});
                break;
            case 104:
                str = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_success_renew_online, new Object[]{ResourceHelper.getAppName()});
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    /**
     * Returns a resource id rather than text. Unlisted codes fall back to the same title as codes
     * 1 and 115, so callers always receive one of the title ids.
     */
    public static final int getRegistrationTitle(int operation) {
        int res;
        switch (operation) {
            case 1:
            case 115:
                res = LicenseResources.StringResources.phone_title_reg_qh_activation;
                break;
            case 5:
                res = LicenseResources.StringResources.phone_title_reg_google_activation;
                break;
            case 2:
            case 6:
            case 104:
                res = LicenseResources.StringResources.phone_title_reg_renewal;
                break;
            case 3:
            case 4:
            case 112:
            case 113:
                res = LicenseResources.StringResources.phone_title_reg_free_trial_activation;
                break;
            case 101:
            case 108:
            case 114:
                res = LicenseResources.StringResources.phone_title_reg_deactivation;
                break;
            default:
                res = LicenseResources.StringResources.phone_title_reg_qh_activation;
                break;
        }
        return res;
    }

    /**
     * Returns text directly, with one resource per code. Several codes share text: 101 and 108
     * give deactivation, 5 and 106 give activation failure, and 118 and 128 give purchase failure.
     * Code 105 reuses the resource also exposed as NO_CHANGE_UPDATE_LICENSE_MSG.
     */
    public static final String getFailureMessage(int operation) {
        switch (operation) {
            case 1:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_activation);
            case 2:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_renewal);
            case 3:
            case 112:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_free_trial);
            case 5:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_playstore_activation);
            case 6:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_playstore_renewal);
            case 101:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_deactivation);
            case 108:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_deactivation);
            case 106:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_playstore_activation);
            case 107:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_playstore_renewal_check);
            case 104:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_renew_online);
            case 105:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_no_change_update_license);
            case 109:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_extend_free_trial);
            case 110:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_extend);
            case 118:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.msg_premium_purchase_failed);
            case 119:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_playstore_purchase_check);
            case 123:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_purchase_within_ten_days);
            case 126:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_failure_license_fetch);
            case 127:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.failed_to_activate_insurance);
            case 128:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.msg_premium_purchase_failed);
            case 130:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.failed_to_fetch_insurance_details);
            case 120:
                return ResourceHelper.getStringResource(LicenseResources.StringResources.restore_failed);
            // Codes that have entries in the other methods but not here, such as 4 and 115, also
            // reach this empty-string result.
            default:
                return "";
        }
    }

    /**
     * Turns one of the id constants above into text through ResourceHelper.
     */
    public static final String getString(int resourceId) {
        return ResourceHelper.getStringResource(resourceId);
    }
}
