/*
 * Static helpers for the anti-theft feature read and write the block, tracking and call-recognizer
 * flags in AntitheftSettings, manage the alternate contact list through a fresh ContactWhitelist
 * per call, and open the anti-theft screen or start its services. The class keeps no fields, so
 * all shared state lives in the settings singletons, the encrypted preferences and
 * PickupCallTask's static flag. Blocking after device-admin deactivation builds a report result,
 * stores the reason and then sets the blocked flags. The one-time-password path reads a stored
 * string and texts it to each number of each whitelisted contact on a background thread.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.java.report.Result;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.LocationUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.ATQueueService;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.backend.PickupCallTask;
import com.bratavio.platform.antitheft.backend.ResultFactory;
import com.bratavio.platform.antitheft.backend.SimMonitor;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationSdk;

import java.util.ArrayList;
import java.util.List;

public class AntitheftUtil {

    /**
     * A new whitelist is built on each call and every contact is added in list order; a null list
     * throws NullPointerException from the for-each before anything is added.
     */
    public static void saveAlternateContacts(ArrayList<IContact> contactList) {
        ContactWhitelist contacts = new ContactWhitelist();
        for (IContact contact : contactList) {
            contacts.addContact(contact);
        }
    }

    public static void showBlockScreenForAdmin() {
        // From Marshmallow on, missing overlay permission stops here with only a log line, so the
        // device is not blocked; on earlier releases the overlay check is skipped.
        if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getOverlayPermissions())) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "AT", 3,
                        "AntitheftUtil : showBlockScreenForAdmin : Permission Denied");
            }
        } else if (!AntitheftController.isAntitheftConfigured()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "AT", 1,
                        "AntitheftUtil : showBlockScreenForAdmin : Antitheft not Configured so returning");
            }
        } else {
            // The localized reason is read once and reused for both the result and the stored
            // preference, so the two always carry the same text.
            String lockReason = ApplicationManager.getAppContext().getString(
                    AntiTheftStrings.Messages.msg_at_report_reason_device_admin_deactivate);
            Result result =
                    ResultFactory.createResult(System.currentTimeMillis(), ResourceHelper.getStringResource(
                            AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_device_admin_deactivation),
                            lockReason, 0);
            // The reason is persisted under "PREF_BLOCK_REASON" in the "Mobsec" encrypted store
            // before either blocked flag is set.
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                            "PREF_BLOCK_REASON", lockReason);
            // Both the blocked and the blocked-silently flags are set to true; setDeviceLocked
            // below touches only the silent one.
            AntitheftSettings.getInstance().setPhoneBlocked(true);
            AntitheftSettings.getInstance().setPhoneBlockedSilently(true);
            AntiTheftDeviceBlocker.getInstance().recordEventFrom(result,
                    ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_device_admin_deactivation));
            PermissionNames.setSavedPassword(ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_reason_device_admin));
        }

    }

    /**
     * Does nothing; the argument is discarded.
     */
    public static void setUiset(boolean uiset) {}

    /**
     * GPS state is read first, even when anti-theft is off and the value goes unused. Of the two
     * text slots, exactly one holds a string id and the other -1: off gives str_off in the first
     * slot, enabled with GPS on gives tracker-on in the second, enabled with GPS off gives
     * tracker-off in the first.
     */
    public static Object createSettingsMenuItem() {
        boolean isLocationOn = LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext());
        if (LogHelper.enabled) {
            LogHelper.logMessage(
                    "AT", 3,
                    "Event received to launch antitheft settings");
        }
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrAntitheftUiActivity.class);
        // The intent targets the application context, not an activity, so NEW_TASK is needed for
        // it to start; SINGLE_TOP reuses the screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        PrivacyTypes.CardItem item;
        if (!AntitheftController.isAntitheftEnabled()) {
            item = PrivacyTypes.newCard(
                    19,
                    AntiTheftStrings.Messages.lbl_antitheft_title,
                    3,
                    AntiTheftStrings.Messages.str_off, -1, null,
                    intent,
                    true);
        } else if (isLocationOn) {
            item = PrivacyTypes.newCard(
                    19,
                    AntiTheftStrings.Messages.lbl_antitheft_title,
                    3,
                    -1, AntiTheftStrings.Messages.lbl_sub_menu_phone_tracker_on, null, intent, true);
        } else {
            item = PrivacyTypes.newCard(
                    19,
                    AntiTheftStrings.Messages.lbl_antitheft_title,
                    3,
                    AntiTheftStrings.Messages.lbl_sub_menu_phone_tracker_off, -1, null, intent, true);
        }
        // The operators bind as !A || (B && !C). The card stays unloaded when edition code 3 is
        // unsupported, or when auto scan is on without premium. In every other case it is marked
        // loaded. Both branches return the same card.
        if (!EditionFlags.isFdnSupportedCode(3)
                || ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn()
                && !ApplicationManager.getInstance().getDeviceSettings().isPremium()) {
            return item;
        } else {
            item.setLoaded(true);
            return item;
        }
    }

    /**
     * A fresh whitelist is built per lookup, and the address is passed as given with no
     * normalization here.
     */
    public static boolean isAlternateContact(String address) {
        ContactWhitelist contactWhitelist = new ContactWhitelist();
        return contactWhitelist.containsNumber(address);
    }

    public static void initAntitheft() {
        SimMonitor.simChangeEvent();
    }

    /**
     * The result is the phone-blocked flag itself; no separate alarm setting is read.
     */
    public static boolean isAlarmEnabled() {
        return AntitheftSettings.getInstance().isPhoneBlocked();
    }

    /**
     * Only the silent-block flag is written; isAlarmEnabled reads the other flag, so this call
     * does not change it.
     */
    public static void setDeviceLocked(boolean value) {
        AntitheftSettings.getInstance().setPhoneBlockedSilently(value);
    }

    public static void sendOneTimePasswordToAlternateContacts() {
        // The caller returns at once; the outcome is shown only through banners raised from this
        // worker thread.
        new Thread() {
            @Override
            public void run() {
                // The stored string is read once and reused for every message sent in this run.
                final String otpStoredString = SettingsUtil.getStoredString();
                ContactWhitelist contactWhitelist = new ContactWhitelist();
                List<IContact> contactList = contactWhitelist.getContacts();
                // A null or empty whitelist ends the run with a log line, sending no SMS and
                // showing no banner.
                if (contactList == null || contactList.size() == 0) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(
                                "GENERAL", 5,
                                "No contacts");
                    }
                    return;
                }
                for (IContact aContactList : contactList) {
                    IPhoneNumber[] phoneNumbers = aContactList.getPhoneNumbers();
                    // Contacts with a null or empty number array are skipped without any banner.
                    if (phoneNumbers != null && phoneNumbers.length != 0) {
                        for (IPhoneNumber phoneNumber : phoneNumbers) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(
                                        "GENERAL", 3,
                                        "AntitheftUtil :sendOneTimePasswordToAlternateContacts ");
                            }
                            // Each number is normalized before sending and gets its own message,
                            // so a contact with two numbers receives two SMS and produces up to
                            // two banners.
                            SmsRecord smsValue = new SmsRecord(NumberUtils.normalizeNumber(
                                    phoneNumber.getNumber()), formatOtpMessage(otpStoredString));
                            QhSmsManager smsManager = QhSmsManager.getInstance(ApplicationManager.getAppContext());
                            int smsResult = smsManager.sendMessage(smsValue);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(
                                        "GENERAL", 1, "AntitheftUtil :sendOneTimePasswordToAlternateContacts result: " + smsResult);
                            }
                            // 4 means sent; 7, 8 and 9 are send failures
                            switch (smsResult) {
                                // Result codes other than 4, 7, 8 and 9 match no case and show no
                                // banner.
                                case 4:
                                    ToastUtils.showBanner(
                                            ResourceHelper.getStringResource(
                                                    AntiTheftStrings.Messages.phone_msg_message_sent_success),
                                            1);
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                    ToastUtils.showBanner(
                                            ResourceHelper.getStringResource(
                                                    AntiTheftStrings.Messages.phone_msg_message_sent_failure),
                                            1);
                                    break;
                            }

                        }
                    }
                }
            }
        }.start();
    }

    /**
     * The stored string is the only argument passed to String.format against the localized
     * template.
     */
    public static String formatOtpMessage(final String otpStoredString) {
        return String.format(ResourceHelper.getStringResource(
                AntiTheftStrings.Messages.phone_msg_settings_otp_sms),
                otpStoredString);
    }

    public static boolean isCallRecognizerEnabled() {
        return AntitheftSettings.getInstance().isCallRecognizerEnabled();
    }

    /**
     * Only ContactsVault.LOG_CHANNEL goes to NoOpApi. Every other type is passed unchanged to
     * SimMonitor.sendSms.
     */
    public static void logAntitheftEvent(final String characters, String characters2, String characters3, final int values) {
        // equals is called on the constant, so a null first argument goes to SimMonitor.sendSms
        // instead of throwing here.
        if (ContactsVault.LOG_CHANNEL.equals(characters)) {
            NoOpApi.logEvent(characters, characters2, characters3, values);
            return;
        }
        SimMonitor.sendSms(characters, characters2, characters3, values);
    }

    /**
     * This returns null when LocationSdk throws IllegalStateException, so callers must handle
     * null. The manager is initialized again on every call.
     */
    public static Object getLocationPushProvider() {
        // Starts as null so the catch path returns null.
        LocationEntry singleLocation = null;
        LocationSdk.initialize(ApplicationManager.getAppContext(), null);
        try {
            singleLocation = LocationSdk.getLocationEntry("HTTP");
        } catch (IllegalStateException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "AT", 5,
                        "AntitheftUtil :getLocationPush: " + e);
            }
        }
        return singleLocation;
    }

    /**
     * Does nothing with any of its arguments.
     */
    public static void ignoreEvent(long arg0, String arg2, String arg3, int arg4) {}

    /**
     * Returns false when the anti-theft screen is opened instead, and true after isSenitive has
     * been applied as the enabled state.
     */
    public static boolean launchAntitheftOrBlock(Context context,
            boolean isSenitive) {
        boolean launchStatus = true;
        boolean hasPermissions = PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions());
        // Either a missing configuration or any missing required permission sends the user to the
        // screen, and isSenitive is then ignored.
        if (!AntitheftController.isAntitheftConfigured() || !hasPermissions) {
            Intent intent = new Intent(ApplicationManager.getAppContext(), ScrAntitheftUiActivity.class);
            // The screen is flagged as password protected, the same as the settings card intent.
            intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            context.startActivity(intent);
            launchStatus = false;
        } else {
            AntitheftUtil.setAntitheftConfigured(isSenitive);
        }
        return launchStatus;
    }

    /**
     * The value goes straight to AntitheftController's enabled flag; launchAntitheftOrBlock calls
     * this only after configuration and permissions pass.
     */
    public static void setAntitheftConfigured(boolean isSenitive) {
        AntitheftController.setAntitheftEnabled(isSenitive);
    }

    public static boolean isDeviceTrackingActive() {
        return AntitheftSettings.getInstance().isTrackingEnabled();
    }

    public static boolean isAntitheftConfigured() {
        // When logging is on, the controller is queried twice, so the logged value and the
        // returned value are two separate reads.
        if (LogHelper.enabled) {
            LogHelper.logMessage(
                    "AT", 3,
                    "AntitheftUtil : isAntitheftConfigured " + AntitheftController.isAntitheftConfigured());
        }
        return AntitheftController.isAntitheftConfigured();
    }

    public static void setBlockStateFlag(boolean flag) {
        // A static field on PickupCallTask is written directly, so the new value is visible to all
        // its users at once.
        PickupCallTask.forwardServiceActivated = flag;
    }

    public static void startAntitheftService() {

        // An explicit intent starts ATQueueService from the application context, so no activity is
        // needed.
        Intent service = new Intent(ApplicationManager.getAppContext(), ATQueueService.class);
        ApplicationManager.getAppContext().startService(service);
    }

    public static List<IContact> getAlternateContacts() {
         // A fresh whitelist is built; callers should handle a null as well as an empty list, as
         // the one-time-password sender does.
         ContactWhitelist whiteList = new ContactWhitelist();
        return whiteList.getContacts();
    }

    public static void logAntitheftStatus() {
        TrustedSimController simController = new TrustedSimController(ApplicationManager.getAppContext());
        // addSim is called for its effect, and its returned string is used only as the log
        // message.
        String logMsg = simController.addSim();
        if (LogHelper.enabled) {
            LogHelper.logMessage(
                    "AT", 3, logMsg);
        }
    }

    public static void removeBlockScreen() {
        // Clearing the block screen is delegated entirely to the blocker singleton's onEnter.
        AntiTheftDeviceBlocker.getInstance().onEnter();
    }

    public static void startBackgroundService() {
        // The operators bind as !A || (B && C). The call listener can be added on non-advance
        // editions regardless of auto scan, or on advance editions only when code 3 is supported
        // and auto scan is on.
        if ((!EditionFlags.isAdvanceFdn())
                || EditionFlags.isFdnSupportedCode(3)
                && ApplicationManager.getInstance().getDeviceSettings()
                .isAutoScanOn()) {
            // Within the allowed editions, the listener is added only when auto-answer is on; the
            // cast requires flag-store section 3 to hold an AntitheftService, or a
            // ClassCastException is thrown.
            if (AtCommandQueue.getInstance().isAutoAnswerEnabled()) {
                ((AntitheftService) ApplicationManager.getInstance()
                        .getFlagStore()
                        .getSection(3)).addCallListener();
            }
        }
    }
}
