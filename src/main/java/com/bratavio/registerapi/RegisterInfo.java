package com.bratavio.registerapi;

/**
 * Registration payload sent with a register, activation, renewal or purchase request.
 */
public class RegisterInfo {
    public int iRegistrationType;
    public int iActivationMethod;
    public int iIsMobOrTab;
    public int iIsSIMPresent;
    public int iLanguageID;
    public int iExpiryPeriod;
    public int iVendorId;
    public int iCreateAccount;
    public int userConsent;
    public int insuranceState;
    public String[] imeiList;
    public String strIMEI;
    public String strSIMNumber;
    public String strBlueToothMACID;
    public String strWiFiMACID;
    public String strUserName;
    public String strMobileNumber;
    public String strEmailID;
    public String strProductKey;
    public String strRenewalKey;
    public String strRestoreKey;
    public String restoreKey;
    public String strCountryCode;
    public String strMake;
    public String strModel;
    public String strOSVersion;
    public String strBuildVersion;
    public String strGCMRegistrationId;
    public String strUID;
    public String strOrderId;
    public String strPremiumOption;
    public String strPremiumToken;
    public String strPremiumPurchaseDate;
    public String strRenewalTypeID;
    public String masterKey;
    public String transactionKey;
    public String otp;
    public String promoterId;
    public String storeId;
    public String fatherName;
    public String birthDate;
    public String insImei;
    public String insuranceCity;
    public String invDate;
    public String invNumber;
    public String rate;
    public String taxAmt;
    public String netSale;
    public String otherDet;
}
