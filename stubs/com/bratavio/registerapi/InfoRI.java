/*
 * Stand-in for the maker's register-info library (com.bratavio.registerapi.InfoRI), which reads
 * the register store (the app's "register" folder) that the maker's licence server writes on
 * activation. SetPath opens the store at the given path, making the folder if it is missing, and
 * refuses only without a path (FILE_PATH_NOT_SET) or when no folder can be had there
 * (REGINFO_READ_FAIL). That server is not rebuilt and no key is made, so no store ever holds an
 * activation record: IsActivated answers NOT_ACTIVATED, IsFreeTrialBuild false (the store marks
 * no trial build), and every read of registered details answers "nothing registered" with
 * REGINFO_READ_FAIL. No licence check can pass through it.
 */
package com.bratavio.registerapi;

import java.io.File;

public class InfoRI {

    private String path;

    public InfoRI() {
    }

    public boolean SetPath(String path, RegisterStatus status) {
        this.path = path;
        if (path == null) {
            return refuse(status, RegisterStatusCode.REGISTRATION_STATUS_FILE_PATH_NOT_SET);
        }
        File store = new File(path);
        if (!store.isDirectory() && !store.mkdirs()) {
            return refuse(status, RegisterStatusCode.REGISTRATION_STATUS_REGINFO_READ_FAIL);
        }
        return answer(status, RegisterStatusCode.REGISTRATION_STATUS_SUCCESS, true);
    }

    public boolean IsActivated(String imei, int mode, RegisterStatus status) {
        return refuse(status, path == null
                ? RegisterStatusCode.REGISTRATION_STATUS_FILE_PATH_NOT_SET
                : RegisterStatusCode.REGISTRATION_STATUS_NOT_ACTIVATED);
    }

    public boolean IsFreeTrialBuild(RegisterStatus status) {
        return refuse(status, path == null
                ? RegisterStatusCode.REGISTRATION_STATUS_FILE_PATH_NOT_SET
                : RegisterStatusCode.REGISTRATION_STATUS_SUCCESS);
    }

    public String GetProductKey(RegisterStatus status) { return none(status); }

    public String GetUserName(RegisterStatus status) { return none(status); }

    public String GetMobileNumber(RegisterStatus status) { return none(status); }

    public String GetEmailID(RegisterStatus status) { return none(status); }

    public String GetProductName(RegisterStatus status) { return none(status); }

    public String GetCompanyName(RegisterStatus status) { return none(status); }

    public String GetActivationDate(RegisterStatus status) { return none(status); }

    public String GetExpiryDate(RegisterStatus status) { return none(status); }

    public String GetIMEI(RegisterStatus status) { return none(status); }

    public String GetBackupType(RegisterStatus status) { return none(status); }

    public String getCountryCode(RegisterStatus status) { return none(status); }

    public String getMasterKey(RegisterStatus status) { return none(status); }

    public String getPremiumExpiryDate(RegisterStatus status) { return none(status); }

    public String getPremiumPurchaseDate(RegisterStatus status) { return none(status); }

    public String getIN() {
        return null;
    }

    public char GetProductCopyType(RegisterStatus status) {
        none(status);
        return 0;
    }

    public Long GetBackupSpace(RegisterStatus status) {
        none(status);
        return null;
    }

    public int getPremiumPurchaseMode(RegisterStatus status) {
        none(status);
        return -1;
    }

    public int getTotalAllowedLicenses(RegisterStatus status) {
        none(status);
        return 0;
    }

    public int getActivatedLicenseCount(RegisterStatus status) {
        none(status);
        return 0;
    }

    public boolean isOfferused(RegisterStatus status) {
        return refuse(status, RegisterStatusCode.REGISTRATION_STATUS_REGINFO_READ_FAIL);
    }

    private String none(RegisterStatus status) {
        refuse(status, RegisterStatusCode.REGISTRATION_STATUS_REGINFO_READ_FAIL);
        return null;
    }

    private static boolean refuse(RegisterStatus status, int code) {
        return answer(status, code, false);
    }

    private static boolean answer(RegisterStatus status, int code, boolean result) {
        if (status != null) {
            status.iStatusCode = code;
            status.strDescription = null;
        }
        return result;
    }
}
