/*
 * Builds the registration record sent for licensing: identity fields come either from the values
 * LicenseManager stored at activation or from the current telephony and user-entered data, and
 * device, locale and app-version fields are added in both cases. pushRegisterInfo writes the same
 * identity fields into LicenseManager and saves them, and buildRegisterInfo(true) later reads
 * those stored values back. getPackageHash gives the checksum of this app's own package.
 */
package com.bratavio.platform.license.backend;

import android.Manifest;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.registerapi.RegisterInfo;

public class RegistrationInfoBuilder {
    /**
     * useStoredInfo picks the identity source; productType is copied unchanged into
     * iRegistrationType.
     */
    public static RegisterInfo buildRegisterInfo(boolean useStoredInfo, int productType) {
        String strUsername;
        String strMobileNo;
        String strEmail;
        String strImei1 = null, strImei2 = null, strSimNo = null;

        LicenseManager licenseManager = LicenseManager.getInstance();

        RegisterInfo info = new RegisterInfo();
        info.iIsMobOrTab = 1;

        // use saved corresponding info if "use saved" requested
        if (useStoredInfo) {
            // Stored values are used as returned, with no null-to-empty replacement, and imeiList
            // is not assigned in this branch.
            strImei1 = licenseManager.getActivatedImeiNumber();
            strSimNo = licenseManager.getActivatedSimNumber();
            info.strBlueToothMACID = licenseManager.getActivatedBtMacId();
            info.strWiFiMACID = licenseManager.getActivatedWiFiMacId();
            strUsername = licenseManager.getActivatedUserName();
            strMobileNo = licenseManager.getActivatedMobileNumber();
            strEmail = licenseManager.getActivatedEmailAddress();;
        } else {
            // otherwise get current device's info
            if(PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
                strImei1 = telephonyInfo.getImei1();
                if(!StringUtils.isBlank(telephonyInfo.getImei2())) {
                    strImei2 = telephonyInfo.getImei2();
                    // Only the second IMEI goes into imeiList; the first one is sent separately as
                    // strIMEI.
                    info.imeiList = new String[]{strImei2};
                } else {
                    info.imeiList = null;
                }
                // The SIM number field is filled from getSimState1 here.
                strSimNo = telephonyInfo.getSimState1();
            }
            strUsername = UserRegistrationInfo.getInstance().getUserName();
            strMobileNo = UserRegistrationInfo.getInstance().getPhoneNumber();
            // Even for current-device info, the email is the one LicenseManager stored at
            // activation.
            strEmail = licenseManager.getActivatedEmailAddress();

            // These null-to-empty replacements run only in this branch, and strImei1 is not
            // covered, so strIMEI can still be null.
            if (strSimNo == null)
                strSimNo = "";

            // The MAC fields are never assigned in this branch, so they end up "" whenever the new
            // RegisterInfo holds null there.
            if (info.strBlueToothMACID == null)
                info.strBlueToothMACID = "";

            if (info.strWiFiMACID == null)
                info.strWiFiMACID = "";

            if (strUsername == null)
                strUsername = "";

            if (strMobileNo == null)
                strMobileNo = "";

            if (strEmail == null)
                strEmail = "";
        }

        info.strIMEI = strImei1;
        info.strSIMNumber = strSimNo;
        info.strUserName = strUsername;
        info.strMobileNumber = strMobileNo;
        info.strEmailID = strEmail;

        // fill other info
        info.iRegistrationType = productType;
        // The product key and all fields below are read fresh in both branches.
        info.strProductKey = UserRegistrationInfo.getInstance().getProductKey();
        info.strCountryCode = DeviceInfo.getMcc(ApplicationManager.getAppContext());
        info.strMake = DeviceInfo.getManufacturer();
        info.strModel = DeviceInfo.getModel();
        info.strOSVersion = DeviceInfo.getOsVersion();
        info.strBuildVersion = ApplicationUtils.getAppVersionName(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName());
        // SIM presence is always reported as 0, whatever the telephony check found.
        info.iIsSIMPresent = 0;

        // The language ID comes from a build resource, not from the device locale.
        info.iLanguageID = ResourceHelper.getIntResource(R.integer.value_build_language);
        return info;
    }

    /**
     * A null argument stores "" in every identity field, which clears what buildRegisterInfo(true)
     * would read back.
     */
    public static void pushRegisterInfo(RegisterInfo data) {
        // if no data provided, use defaults
        if(data == null) {
            data = new RegisterInfo();
            data.strUserName = "";
            data.strIMEI = "";
            data.strSIMNumber = "";
            data.strBlueToothMACID = "";
            data.strWiFiMACID = "";
            data.strMobileNumber = "";
            data.strEmailID = "";
            data.userConsent = 0;
        }

        // Any exception from the setters or from save is swallowed, so callers cannot tell whether
        // the values were persisted.
        try {
            // get the license manager to save values in it
            LicenseManager licenseManager = LicenseManager.getInstance();
            licenseManager.setActivatedUserName(data.strUserName);
            licenseManager.setActivatedImeiNumber(data.strIMEI);
            licenseManager.setActivatedSimNumber(data.strSIMNumber);
            licenseManager.setActivatedBtMacId(data.strBlueToothMACID);
            licenseManager.setActivatedWiFiMacId(data.strWiFiMACID);
            licenseManager.setActivatedMobileNumber(data.strMobileNumber);
            licenseManager.setActivatedEmailAddress(data.strEmailID);
            licenseManager.save();
        } catch (Exception err) {
            // ignored
        }
    }


    /**
     * The checksum is computed for this app's own package name, found through the application
     * context.
     */
    public static String getPackageHash() {
        // checksum of this application's package
        return AppPackageUtil.getApkChecksum(ApplicationManager.getAppContext().getPackageName());
    }

}
