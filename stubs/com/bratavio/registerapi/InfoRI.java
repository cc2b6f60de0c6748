/*
 * Stand-in for the maker's register-info library (com.bratavio.registerapi.InfoRI), which reads
 * the encrypted register store that the maker's licence server writes on activation. That server
 * is not rebuilt and no key is made, so no register store this stand-in could read ever exists:
 * SetPath refuses (status FILE_PATH_NOT_SET without a path, REGINFO_READ_FAIL otherwise) and every
 * read answers "nothing registered" with REGINFO_READ_FAIL. No licence check can pass through it.
 */
package com.bratavio.registerapi;

public class InfoRI {

    private String path;

    public InfoRI() {
    }

    public boolean SetPath(String path, RegisterStatus status) {
        this.path = path;
        return refuse(status, path == null
                ? RegisterStatusCode.REGISTRATION_STATUS_FILE_PATH_NOT_SET
                : RegisterStatusCode.REGISTRATION_STATUS_REGINFO_READ_FAIL);
    }

    public boolean IsActivated(String imei, int mode, RegisterStatus status) {
        return refuse(status, RegisterStatusCode.REGISTRATION_STATUS_NOT_ACTIVATED);
    }

    public boolean IsFreeTrialBuild(RegisterStatus status) {
        return refuse(status, RegisterStatusCode.REGISTRATION_STATUS_REGINFO_READ_FAIL);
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
        if (status != null) {
            status.iStatusCode = code;
            status.strDescription = null;
        }
        return false;
    }
}
