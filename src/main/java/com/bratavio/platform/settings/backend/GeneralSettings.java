package com.bratavio.platform.settings.backend;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.settings.ui.activities.DeviceAdminHelperActivity;
import com.bratavio.platform.utils.AccountLoginHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

public class GeneralSettings {

    public static int retryCounter = 0;

    public static boolean otpEnabled = false;
    public static boolean uninstallProtectionEnabled = true;

    /**
     * Saves the settings password, removes the dashboard card only if the save succeeded, and
     * always clears the one-time code, even when the save fails.
     */
    public static void checkAndClearPassword(String settings) {
        boolean isPwdSaved = GeneralSettings2.savePassword(settings);
        if (isPwdSaved) {
            DashboardCardManager.getInstance().removeCard(83);
        }
        // The empty string counts as blank, so afterwards isOtpMatch rejects every input and the
        // next generateOtp makes a fresh code.
        setOneTimePassword("");
    }

    public static String getDevicePassword() {
        return GeneralSettings2.getPassword();
    }

    /**
     * The argument must not be null. A null stored password never matches.
     */
    public static boolean isDevicePassword(final String str) {
        if (str.equals(GeneralSettings2.getPassword())) {
            return true;
        }
        return false;
    }

    /**
     * A blank stored code never matches, so an empty input cannot pass against a cleared code.
     */
    public static boolean isOtpMatch(final String str) {
        boolean isMatch = false;
        if (!StringUtils.isBlank(getOneTimePassword()) && str.equals(getOneTimePassword())) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Makes a code only when none is stored. Repeated calls keep the existing code until it is
     * cleared.
     */
    public static void generateOtp() {
        if (StringUtils.isBlank(getOneTimePassword())) {
            SecureRandom random = new SecureRandom();
            final int secretCodeMaxLen = GeneralSettings
                    .getSecretCodeMaxLength();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < secretCodeMaxLen; i++) {
                // nextDouble is in [0, 1), so each step adds one digit from 0 to 9. With a length
                // of 4 the result may look like "0371". Leading zeros are kept because it is a
                // string. A length of zero or less gives "", which still counts as no code.
                sb.append((int) (random.nextDouble() * 10.0));
            }
            final String otp = sb.toString();
            setOneTimePassword(otp);
        }
    }

    /**
     * The code is stored before sending is tried. A failed send leaves it in place for later
     * matching.
     */
    public static void generateOtpAndDisableAdmin() {
        generateOtp();
        try {
            AntitheftUtil.sendOneTimePasswordToAlternateContacts();
        } catch (final Exception e) {
            // failures are ignored
        }
    }

    public static void requestOtpSms(final IContact contact) {
        generateOtp();

        // Only errors raised while starting the sender thread reach this catch. The sending itself
        // runs later on that thread.
        try {
            sendOtp(contact);
        } catch (final Exception e) {
            // failures are ignored
        }
    }

    public static String getOneTimePassword() {
        return EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                "PrefGeneralSettings", "oneTimePassword", (String) null);
    }

    public static void setOneTimePassword(final String str) {
        EncryptedPrefs.putString(ApplicationManager.getAppContext(),
                "PrefGeneralSettings", "oneTimePassword", str);
    }

    /**
     * Sends the bus message only after the value is stored.
     */
    public static void setUninstallProtectionFlag(final boolean enabled) {
        GeneralSettings2.setAutoImageCaptureEnabled(enabled);
        ApplicationManager.getInstance().postEvent(5, (Object) null, 64);
    }

    public static void setPasswordProtected(final boolean status) {
        GeneralSettings2.setAllNotificationSettingEnabled(status);
    }

    /**
     * True only when the master switch from setPasswordProtected and the per-feature flag are both
     * on.
     */
    public static boolean isFeatureEnabled(final int featureIndex) {
        boolean ret = false;
        ret = GeneralSettings2.isAllNotificationSettingEnabled()
                && GeneralSettings2
                .isFeatureFlagEnabled(featureIndex);

        return ret;
    }

    /**
     * Checks the per-feature flag alone, without the master switch that isFeatureEnabled also
     * requires.
     */
    public static boolean isGuardEnabled(final int guardId) {
        return GeneralSettings2.isFeatureFlagEnabled(guardId);
    }

    private static String buildOtpSmsMessage(final String otp) {
        return ResourceHelper.getFormattedString(
                R.string.phone_msg_settings_otp_sms,
                new Object[]{otp});
    }

    /**
     * Runs off the caller's thread. The code is read when the thread runs, not when sendOtp is
     * called.
     */
    private static void sendOtp(final IContact contact) {
        final Thread sendSms = new Thread() {
            @Override
            public void run() {
                final String password = getOneTimePassword();
                final String text = buildOtpSmsMessage(password);
                final IPhoneNumber[] phoneNumbers = contact.getPhoneNumbers();
                // A contact with no numbers sends nothing and shows no toast.
                if (null == phoneNumbers || 0 == phoneNumbers.length) {
                    return;
                }
                for (final IPhoneNumber phoneNumber : phoneNumbers) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SETTINGS", Log.DEBUG,
                                "GeneralSettingsController :sendOtpSms ");
                    }

                    final String formattedphonenumber = NumberUtils
                            .normalize(phoneNumber.getNumber());
                    final SmsRecord otpMessage = new SmsRecord(
                            formattedphonenumber, text);
                    final int messageRes = QhSmsManager.getInstance(
                            ApplicationManager.getAppContext()).sendMessage(
                            otpMessage);

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SETTINGS", 1,
                                "GeneralSettingsController :sendOtpSms result: " + messageRes);
                    }
                    // Each number gets its own SMS and its own toast. Result codes not listed show
                    // no toast.
                    switch (messageRes) {
                        case 4:
                            ToastUtils
                                    .showStatusById(
                                            R.string.phone_msg_message_sent_success,
                                            Toast.LENGTH_LONG);
                            break;

                        case 7:
                        case 8:
                        case 9:
                            ToastUtils
                                    .showStatusById(
                                            R.string.phone_msg_message_sent_failure,
                                            Toast.LENGTH_LONG);
                            break;
                    }
                }
            }
        };
        sendSms.start();
    }

    public static String[] getSupportContactNumbers() {
        return ResourceHelper.getStringArray2(R.array.support_contact_numbers);
    }


    public static String[] getInternationalSupportContactNumbers() {
        return ResourceHelper.getStringArray2(R.array.international_support_contact_numbers);
    }

    /**
     * Every part of the text comes from resources, so changing the hours needs no code change.
     */
    public static String getSupportHours() {
        final String fromDay = ResourceHelper
                .getStringResource(R.string.support_from_day);
        final String toDay = ResourceHelper
                .getStringResource(R.string.support_to_day);
        final int fromHour = ResourceHelper
                .getIntResource(R.integer.support_from_time_hours);
        final int fromMin = ResourceHelper
                .getIntResource(R.integer.support_from_time_minutes);
        final String fromType = ResourceHelper
                .getStringResource(R.string.support_from_time_type);
        final int tohour = ResourceHelper.getIntResource(R.integer.support_to_time_hours);
        final int toMin = ResourceHelper
                .getIntResource(R.integer.support_to_time_minutes);
        final String toType = ResourceHelper
                .getStringResource(R.string.support_to_time_type);
        final String timeZone = ResourceHelper
                .getStringResource(R.string.support_time_zone);
        return SettingsHelper.buildTimeRangeText(fromDay,
                toDay, fromHour, fromMin, fromType, tohour, toMin, toType,
                timeZone);
    }

    public static int getSecretCodeMaxLength() {
        return ResourceHelper.getIntResource(R.integer.secret_code_max_length);
    }

    public static void setUninstallProtection(final boolean isEnabled) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", Log.DEBUG, "enableUninstallProtection: enabled : " + isEnabled);
        }
        if (isEnabled) {
            // The receiver component is enabled before the admin request that names it is started.
            DeviceAdminManager.enableAdminReceiver();

            Intent adminIntent = new Intent(ApplicationManager.getAppContext(), DeviceAdminHelperActivity.class);
            // Needed to start an activity from a non-Activity context.
            adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adminIntent.putExtra("action", android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            ApplicationManager.getAppContext().startActivity(adminIntent);
        } else {
            DeviceAdminManager.disableAdminReceiver();
        }
    }

    /**
     * Returns true whenever the password-changed flag is set. discardPin only controls whether the
     * reset notification is shown.
     */
    public static boolean handleCorruptedPin(boolean discardPin) {
        boolean isReset = false;
        if (GeneralSettings2.isPasswordChanged()) {
            AnalyticsTracker
                    .getInstance()
                    .sendEvent(
                            "General Settings",
                            "Functionality",
                            ResourceHelper
                                    .getStringResource(R.string.gs_analytics_pin_corrupted),
                            null);
            if (discardPin) {
                SettingsIntents.showResetPinNotification(ApplicationManager.getAppContext());
            }
            isReset = true;
        }
        return isReset;
    }

    /**
     * Never returns null. The list is empty when there are no accounts.
     */
    public static ArrayList<String> getAccountNames(final Context context) {
        final ArrayList<String> accountNames = new ArrayList<String>();
        final Account[] accounts = AccountLoginHelper
                .getGoogleAccounts(context);
        if (null != accounts && 0 < accounts.length) {
            for (final Account account : accounts) {
                accountNames.add(account.name);
            }
        }
        return accountNames;
    }
}
