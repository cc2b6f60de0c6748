/*
 * Declares the integer result codes used by the registration API, one named constant per outcome,
 * numbered 0 to 70 with no repeats or gaps. Callers compare a returned int against these names, so
 * each value must stay unique. Every field is a compile-time constant, so Java copies its value
 * into each class that reads it, and a changed number takes effect there only after those classes
 * are recompiled.
 */
package com.bratavio.registerapi;

/**
 * Interface fields are implicitly public, static and final, so the modifiers on each line add
 * nothing. A class can implement this interface to use the names without qualification.
 */
public interface RegisterStatusCode {
    /**
     * By their names, 0 is the generic failure code and 1 the generic success code.
     */
    public static final int REGISTRATION_STATUS_FAIL = 0;
    public static final int REGISTRATION_STATUS_SUCCESS = 1;
    public static final int REGISTRATION_STATUS_ACTIVATED = 2;
    public static final int REGISTRATION_STATUS_EXPIRED = 3;
    public static final int REGISTRATION_STATUS_NOT_ACTIVATED = 4;
    public static final int REGISTRATION_STATUS_INVALID_PARAM = 5;
    public static final int REGISTRATION_STATUS_ALREADY_RENEWED = 6;
    public static final int REGISTRATION_STATUS_RENEW_WITHIN_10DAYS = 7;
    public static final int REGISTRATION_STATUS_UNREGISTERED_MOBILE_NUM = 8;
    public static final int REGISTRATION_STATUS_UNREGISTERED_IMEI = 9;
    public static final int REGISTRATION_STATUS_UNREGISTERED_SIM = 10;
    public static final int REGISTRATION_STATUS_LICENSE_CHANGE = 11;
    public static final int REGISTRATION_STATUS_LICENSE_NO_CHANGE = 12;
    public static final int REGISTRATION_STATUS_INVALID_EXPIRY_PERIOD = 13;
    public static final int REGISTRATION_STATUS_PIRACY_WARNING = 14;
    /**
     * Codes 15 to 24 are named for failures with the file path, the server response, request
     * encryption, response decryption and reading or writing stored data.
     */
    public static final int REGISTRATION_STATUS_FILE_PATH_NOT_SET = 15;
    public static final int REGISTRATION_STATUS_INVALID_RESPONSE_FROM_SERVER = 16;
    public static final int REGISTRATION_STATUS_REQUEST_ENCRYPTION_FAIL = 17;
    public static final int REGISTRATION_STATUS_RESPONSE_DECRYPTION_FAIL = 18;
    public static final int REGISTRATION_STATUS_REGINFO_WRITE_FAIL = 19;
    /**
     * Codes 25 to 40 include UPDATED and NOT_UPDATED pairs at 25-26, 28-29, 31-32, 37-38 and
     * 39-40, with the success code first. Codes 27, 30 and 33 to 36 stand alone.
     */
    public static final int REGISTRATION_STATUS_REGINFO_READ_FAIL = 20;
    public static final int REGISTRATION_STATUS_SCANCHK_WRITE_FAIL = 21;
    public static final int REGISTRATION_STATUS_SCANCHK_READ_FAIL = 22;
    public static final int REGISTRATION_STATUS_ANDACT_WRITE_FAIL = 23;
    public static final int REGISTRATION_STATUS_ANDACT_READ_FAIL = 24;
    public static final int REGISTRATION_STATUS_EMAILID_UPDATED = 25;
    public static final int REGISTRATION_STATUS_EMAILID_NOT_UPDATED = 26;
    public static final int REGISTRATION_STATUS_LICENSE_EXPIRED = 27;
    public static final int REGISTRATION_STATUS_GCMID_UPDATED = 28;
    public static final int REGISTRATION_STATUS_GCMID_NOT_UPDATED = 29;
    public static final int REGISTRATION_STATUS_OFFER_ALREADY_USED = 30;
    public static final int REGISTRATION_STATUS_BUILDVERSION_UPDATED = 31;
    public static final int REGISTRATION_STATUS_BUILDVERSION_NOT_UPDATED = 32;
    public static final int REGISTRATION_STATUS_FDN_ALREADY_UPGRADED = 33;
    public static final int REGISTRATION_STATUS_PK_NOT_APPLICABLE = 34;
    public static final int REGISTRATION_STATUS_TOO_MANY_ACTIVATIONS = 35;
    /**
     * Codes 41 to 47 carry the PREMIUM_ and PURCHASE_ results.
     */
    public static final int REGISTRATION_STATUS_LOCATION_UPDATED = 36;
    public static final int REGISTRATION_STATUS_MOBILE_NUMBER_UPDATED = 37;
    public static final int REGISTRATION_STATUS_MOBILE_NUMBER_NOT_UPDATED = 38;
    public static final int REGISTRATION_STATUS_PWD_UPDATED = 39;
    public static final int REGISTRATION_STATUS_PWD_NOT_UPDATED = 40;
    public static final int REGISTRATION_STATUS_PREMIUM_FAIL = 41;
    public static final int REGISTRATION_STATUS_PREMIUM_EXPIRED = 42;
    public static final int REGISTRATION_STATUS_PREMIUM_SUCCESS = 43;
    public static final int REGISTRATION_STATUS_PREMIUM_BLOCK = 44;
    public static final int REGISTRATION_STATUS_PREMIUM_RESTORE_FAIL = 45;
    public static final int REGISTRATION_STATUS_PREMIUM_SUSPENDED = 46;
    public static final int REGISTRATION_STATUS_PURCHASE_WITHIN_10DAYS = 47;
    /**
     * The BACKUP_STATUS_ block sits at 48 to 53, in the middle of the sequence, and REGISTRATION_
     * codes resume at 54. A code's group therefore shows in its prefix, not in its numeric range.
     */
    public static final int BACKUP_STATUS_EXCEED_DAILY_LIMIT = 48;
    public static final int BACKUP_STATUS_FREE_PK = 49;
    public static final int BACKUP_STATUS_BLOCKED = 50;
    public static final int BACKUP_STATUS_EXPIRED = 51;
    public static final int BACKUP_STATUS_DEACTIVATED = 52;
    public static final int BACKUP_STATUS_SUSPENDED = 53;
    public static final int REGISTRATION_STATUS_SUSPENDED = 54;
    public static final int REGISTRATION_STATUS_REFUND_EXCEEDED = 55;
    public static final int REGISTRATION_STATUS_NO_TRANSACTIONS = 56;
    public static final int REGISTRATION_STATUS_RENEW_WITHIN_30DAYS = 57;
    public static final int REGISTRATION_STATUS_RESPONSE_PARSING_FAILED = 58;
    public static final int REGISTRATION_STATUS_LOCATION_NOT_UPDATED = 59;
    public static final int REGISTRATION_STATUS_PIRATED = 60;
    /**
     * From 61 on, the names drop the STATUS_ infix, and 63 and 66 to 70 also drop the
     * REGISTRATION_ prefix. They still share one number space with every earlier code.
     */
    public static final int REGISTRATION_NEW_VERSION_AVAILABLE = 61;
    public static final int REGISTRATION_PREMIUM_ALREADY_EXTENDED = 62;
    public static final int INSURANCE_KEY_ALREADY_USED = 63;
    public static final int REGISTRATION_ALREADY_INSURED = 64;
    public static final int REGISTRATION_NO_INSURANCE_DETAILS = 65;
    public static final int PRODUCT_KEY_ALREADY_USED = 66;
    public static final int PRODUCT_KEY_DEVICE_LIMIT_REACHED = 67;
    public static final int INVALID_MOBILE_NUMBER = 68;
    public static final int OTP_MAX_EXCEEDED = 69;
    /**
     * 70 is the highest code, so 71 is the next unused value.
     */
    public static final int INVALID_OTP = 70;
}
