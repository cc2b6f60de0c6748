/*
 * Holds the app's general settings in the encrypted preference store "PrefGeneralSettings": the
 * PIN, a one-time code, per-feature flags and several toggles. The PIN is guarded by a checksum
 * kept in the separate "Mobsec" store. savePassword writes the PIN and then refreshes the
 * checksum, and isPasswordChanged recomputes it to detect edits made elsewhere; handleCorruptedPin
 * reports those. The one-time code is created once by generateOtp, sent by SMS on a background
 * thread, checked by isOtpMatch and cleared by checkAndClearPassword. Uninstall protection hands
 * activation and removal to DeviceAdminManager, importSettings loads values from
 * "General.properties", and exportSettings resets them to resource defaults.
 */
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
import com.bratavio.platform.antitheft.util.HomeShortcutUtil;
import com.bratavio.platform.settings.SettingsFileStore;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralSettings {

    public static int retryCounter = 0;

    public static boolean otpEnabled = false;
    public static boolean uninstallProtectionEnabled = true;

    public static void checkAndClearPassword(String settings) {
        // savePassword rejects a blank string, so card 83 is removed only when a real PIN was
        // stored.
        boolean isPwdSaved = GeneralSettings.savePassword(settings);
        if (isPwdSaved) {
            DashboardCardManager.getInstance().removeCard(83);
        }
        // Cleared whether or not the save succeeded, so a pending one-time code stops matching in
        // isOtpMatch.
        setOneTimePassword("");
    }

    public static String getDevicePassword() {
        return GeneralSettings.getPassword();
    }

    public static boolean isDevicePassword(final String str) {
        // str must be non-null because equals is called on it.
        if (str.equals(GeneralSettings.getPassword())) {
            return true;
        }
        return false;
    }

    public static boolean isOtpMatch(final String str) {
        boolean isMatch = false;
        // A blank or missing stored code never matches. The stored value is read twice, once per
        // check, from the encrypted store.
        if (!StringUtils.isBlank(getOneTimePassword()) && str.equals(getOneTimePassword())) {
            isMatch = true;
        }
        return isMatch;
    }

    public static void generateOtp() {
        // Generates a code only when none is stored, so repeated requests resend the same code
        // until it is cleared.
        if (StringUtils.isBlank(getOneTimePassword())) {
            SecureRandom random = new SecureRandom();
            final int secretCodeMaxLen = GeneralSettings
                    .getSecretCodeMaxLength();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < secretCodeMaxLen; i++) {
                // Appends one decimal digit per position, e.g. nextDouble 0.73 * 10 = 7.3, cast to
                // 7. The length comes from the secret_code_max_length resource.
                sb.append((int) (random.nextDouble() * 10.0));
            }
            final String otp = sb.toString();
            setOneTimePassword(otp);
        }
    }

    public static void generateOtpAndDisableAdmin() {
        // Reuses an existing code, or creates one, and then sends it to the alternate contacts.
        // Any delivery exception is swallowed, so the caller cannot tell whether sending failed.
        generateOtp();
        try {
            AntitheftUtil.sendOneTimePasswordToAlternateContacts();
        } catch (final Exception e) {
            // failures are ignored
        }
    }

    public static void requestOtpSms(final IContact contact) {
        generateOtp();

        try {
            // sendOtp only starts a thread, so this catch covers thread creation only; failures
            // inside the thread are not caught here.
            sendOtp(contact);
        } catch (final Exception e) {
            // failures are ignored
        }
    }

    public static String getOneTimePassword() {
        // Returns null when no code was ever stored.
        return EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                "PrefGeneralSettings", "oneTimePassword", null);
    }

    public static void setOneTimePassword(final String str) {
        EncryptedPrefs.putString(ApplicationManager.getAppContext(),
                "PrefGeneralSettings", "oneTimePassword", str);
    }

    public static void setUninstallProtectionFlag(final boolean enabled) {
        // Writes the autoImageCaptureEnabled key through setAutoImageCaptureEnabled, not
        // uninstallProtectionEnabled, and then posts event 5 with argument 64 through
        // ApplicationManager.
        GeneralSettings.setAutoImageCaptureEnabled(enabled);
        ApplicationManager.getInstance().postEvent(5, null, 64);
    }

    public static void setPasswordProtected(final boolean status) {
        // Writes the all-notification flag, which isFeatureEnabled uses as a master switch.
        GeneralSettings.setAllNotificationSettingEnabled(status);
    }

    public static boolean isFeatureEnabled(final int featureIndex) {
        // Both flags default to true, so an unset feature counts as enabled. A false master switch
        // disables every feature regardless of its own flag.
        return GeneralSettings.isAllNotificationSettingEnabled()
                && GeneralSettings
                .isFeatureFlagEnabled(featureIndex);
    }

    public static boolean isGuardEnabled(final int guardId) {
        // Reads the per-feature flag only and ignores the master switch used by isFeatureEnabled.
        return GeneralSettings.isFeatureFlagEnabled(guardId);
    }

    private static String buildOtpSmsMessage(final String otp) {
        return ResourceHelper.getFormattedString(
                R.string.phone_msg_settings_otp_sms,
                new Object[]{otp});
    }

    private static void sendOtp(final IContact contact) {
        // The code is read when the thread runs, not when sendOtp is called, so the value stored
        // at that moment is what gets sent. contact must be non-null, or the thread fails on
        // getPhoneNumbers.
        final Thread sendSms = new Thread() {
            @Override
            public void run() {
                final String password = getOneTimePassword();
                final String text = buildOtpSmsMessage(password);
                final IPhoneNumber[] phoneNumbers = contact.getPhoneNumbers();
                // Returns silently without a toast when the contact has no numbers.
                if (null == phoneNumbers || 0 == phoneNumbers.length) {
                    return;
                }
                // Sends one SMS per number, so a contact with three numbers gets three messages
                // and can see up to three toasts.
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
                    // Result 4 shows the success toast and 7, 8 or 9 show the failure toast; any
                    // other result shows nothing.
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
        return ResourceHelper.getStringArray(R.array.support_contact_numbers);
    }


    public static String[] getInternationalSupportContactNumbers() {
        return ResourceHelper.getStringArray(R.array.international_support_contact_numbers);
    }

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
        // Combines nine separate day, time and zone resources into one display string.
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
        // Enabling only starts the system activation flow; the admin becomes active only if the
        // user accepts. Neither branch writes the uninstallProtectionEnabled preference.
        if (isEnabled) {
            // The receiver component must be enabled before the activation screen can name it.
            DeviceAdminManager.enableAdminReceiver();

            Intent adminIntent = new Intent(ApplicationManager.getAppContext(), DeviceAdminHelperActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adminIntent.putExtra("action", android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            ApplicationManager.getAppContext().startActivity(adminIntent);
        } else {
            DeviceAdminManager.disableAdminReceiver();
        }
    }

    /**
     * Returns true when the PIN checksum no longer matches, and sends an analytics event each
     * time. The reset-PIN notification is shown only when discardPin is true; the stored PIN
     * itself is not cleared here.
     */
    public static boolean handleCorruptedPin(boolean discardPin) {
        boolean isReset = false;
        if (GeneralSettings.isPasswordChanged()) {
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

    public static ArrayList<String> getAccountNames(final Context context) {
        final ArrayList<String> accountNames = new ArrayList<String>();
        final Account[] accounts = AccountLoginHelper
                .getGoogleAccounts(context);
        // Returns an empty list when no accounts are returned or the array is null.
        if (null != accounts && 0 < accounts.length) {
            for (final Account account : accounts) {
                accountNames.add(account.name);
            }
        }
        return accountNames;
    }

	/**
	 * Save password in the general settings preferences.
	 */
	public static boolean savePassword(String password) {
		// A blank input returns false and leaves both the stored password and the checksum
		// unchanged.
		if (StringUtils.isBlank(password)) {
			return false;
		}
		EncryptedPrefs.putEncrypted(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"password",
				password,
				3);
		// The checksum must be refreshed after every write, or isPasswordChanged reports the new
		// PIN as changed.
		updateChecksum();

		return true;
	}

	/**
	 * Update checksum when password changes.
	 */
	private static void updateChecksum() {
		// Reads with mode 1 while savePassword writes with mode 3. isPasswordChanged also reads
		// with mode 1, so both sides hash the same representation; changing one argument without
		// the other makes every check mismatch.
		String password = EncryptedPrefs.getEncrypted(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"password",
				"",
				1);
		long checksum = computeChecksum(password);
		EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
				"Mobsec",
				"gspchecksum",
				checksum);
	}

	private static long computeChecksum(String password) {
		SettingsFileStore.ChecksumCalculator checksumCalculator = new SettingsFileStore.ChecksumCalculator();
		// getBytes uses the platform default charset, the same here and in isPasswordChanged, so
		// the two checksums agree.
		checksumCalculator.update(password.getBytes());
		return checksumCalculator.getChecksum();
	}

	private static long getStoredChecksum() {
		// Yields 0 when no checksum was ever stored.
		return EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
				"Mobsec",
				"gspchecksum",
				0l); //Default value
	}

	/**
	 * Read password from the general settings preferences.
	 */
	public static String getPassword() {
		// Returns "" when no password is stored.
		return EncryptedPrefs.getEncrypted(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"password",
				"",
				3);
	}

	/**
	 * Returns true if password is set.
	 * 
	 * @return boolean - has password
	 */
	public static boolean hasPassword() {
		String password = getPassword();
		return !StringUtils.isBlank(password);
	}

	/**
	 * Method to check if password is changed or not.
	 *
	 * @return boolean - true if password changed else false.
	 */
	public static boolean isPasswordChanged() {
		// Recomputes the checksum and compares it with the stored one. The result is true when the
		// password entry was altered without savePassword, or when the checksum entry is missing
		// and the computed value isn't 0.
		String password = EncryptedPrefs.getEncrypted(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"password",
				"",
				1);
		long checksum = computeChecksum(password);
		return checksum!=getStoredChecksum();
	}

	/**
	 * Enables or disables feature 31.
	 */
	public static void setFeature31Enabled(boolean enable) {
		if (enable) {
			// The state is kept in ApplicationManager, not in preferences: enabling calls
			// setVolume(31), disabling calls setLevel(31), and isFeature31Enabled reads it back
			// through canApply(31).
			ApplicationManager.getInstance().setVolume(
					31);
		} else {
			ApplicationManager.getInstance().setLevel(
					31);
		}
	}

	/**
	 * Gets feature 31 status.
	 */
	public static boolean isFeature31Enabled() {
		return ApplicationManager.getInstance().canApply(
				31);
	}

	/**
	 * Enables or disables feature 40.
	 */
	public static void setFeature40Enabled(boolean enable) {
		if (enable) {
			// Same pattern as feature 31, using id 40.
			ApplicationManager.getInstance().setVolume(
					40);
		} else {
			ApplicationManager.getInstance().setLevel(
					40);
		}
	}

	/**
	 * Gets feature 40 status.
	 */
	public static boolean isFeature40Enabled() {
		return ApplicationManager.getInstance().canApply(
				40);
	}

	/**
	 * Checks is one tap enabled or not.
	 *
	 * @return boolean true if enabled false otherwise.
	 */
	public static boolean isLockEnabled() {
		// The one-tap state is held by HomeShortcutUtil, not in PrefGeneralSettings.
		return HomeShortcutUtil.isOneTapEnabled(ApplicationManager.getAppContext());
	}

	/**
	 * Sets is one tap enabled or not.
	 *
	 * @param isOneTapEnabled - boolean true if enabled false otherwise
	 */
	public static void setLockEnabled(boolean isOneTapEnabled) {
		HomeShortcutUtil.setOneTapEnabled(ApplicationManager.getAppContext(), isOneTapEnabled);
	}

	/**
	 * Enables or disables application statistics(capturing threat).
	 * 
	 * @param isAppStatisticsEnabled true to enable application statistics.
	 */
	public static void setApplicationStatisticsEnabled(boolean isAppStatisticsEnabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isApplicationStatisticsEnabled",
				isAppStatisticsEnabled);
	}

	/**
	 * Check application statistics(capturing threat) is enable or disable .
	 * 
	 * @return true if application statistics is enabled otherwise false.
	 */
	public static boolean isApplicationStatisticsEnabled() {
		// Defaults to true when never set.
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isApplicationStatisticsEnabled",
				true);
	}

	/**
	 * Set All Notification enable or disable.
	 * 
	 * @param isAllNotificationSettingEnabled true to enable, false to disable.
	 */
	public static void setAllNotificationSettingEnabled(boolean isAllNotificationSettingEnabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isAllNotificationSettingEnabled",
				isAllNotificationSettingEnabled);
	}

	/**
	 * Check is All Notification enabled or not.
	 * 
	 * @return true if All Notification is enabled otherwise false.
	 */
	public static boolean isAllNotificationSettingEnabled() {
		// Defaults to true, so features stay on until this master switch is turned off.
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isAllNotificationSettingEnabled",
				true);
	}

	/**
	 * Sets feature enabled or disabled.
	 * 
	 * @param featureId
	 *            Feature id
	 * @param enabled
	 *            true to enable feature false to disable.
	 */
	public static void setFeatureEnabled(int featureId, boolean enabled) {
		// A negative id is logged at level 5 and dropped; ids of 0 and above are stored as
		// "FEATURE_ID_" plus the id, e.g. 3 becomes "FEATURE_ID_3".
		if(featureId < 0) {
			if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 5, "Invalid feature id: " + featureId); }
		} else {
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
					"PrefGeneralSettings",
					"FEATURE_ID_" + String.valueOf(featureId),
					enabled);
		}
	}

	/**
	 * Returns true if feature is enabled.
	 * 
	 * @param featureId
	 *            Feature id
	 */
	public static boolean isFeatureFlagEnabled(int featureId) {
		// No range check on read; any id never written, including a negative one, returns the
		// default of true.
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"FEATURE_ID_" + String.valueOf(featureId),
				true);
	}

	/**
	 * Set web console to enable or disable .
	 * 
	 * @param isWebConsoleEnabled
	 *            true if enabled false otherwise
	 */
	public static void setWebConsoleEnabled(boolean isWebConsoleEnabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isWebConsoleEnabled",
				isWebConsoleEnabled);
		// After writing the preference, the value is mirrored into ApplicationManager under id 15:
		// setVolume when enabled, setLevel when disabled.
		if (isWebConsoleEnabled) {
			ApplicationManager.getInstance().setVolume(15);
		} else {
			ApplicationManager.getInstance().setLevel(
					15);
		}
	}

	/**
	 * Check web console is enable or disable .
	 * 
	 * @return true if enabled false otherwise
	 */
	public static boolean isWebConsoleEnabled() {
		// When never set, the default comes from the is_web_console_enabled resource.
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"isWebConsoleEnabled",
				ResourceHelper.getBooleanResource(R.bool.is_web_console_enabled));
	}

	/**
	 * Reset all preferences to Default
	 */
	public static void resetPreferences() {
		// Clears only PrefGeneralSettings. The checksum in "Mobsec" remains, so isPasswordChanged
		// afterwards compares it against the checksum of the default value.
		EncryptedPrefs.clear(ApplicationManager.getAppContext(),
				"PrefGeneralSettings");
	}

	/**
	 * Imports general settings from properties file
	 */
	private static void loadFromProperties() {
		try {
			// A null result leaves every setting unchanged.
			JSONObject jsonObject = SettingsFileStore.read("General.properties");
			if (jsonObject != null) {
				// getString throws when "password" is absent; the outer catch then skips all the
				// settings that follow. A blank password is ignored by savePassword.
				savePassword(jsonObject.getString("password"));
				// Each missing key falls back to its resource default, through optBoolean.
				setApplicationStatisticsEnabled(jsonObject.optBoolean("isApplicationStatisticsEnabled", ResourceHelper.getBooleanResource(R.bool.is_application_statistics_enabled)));
				// Only the preference is written; DeviceAdminManager is not called, so the admin
				// state does not change.
				setUninstallProtectionEnabled(jsonObject.optBoolean("uninstallProtectionEnabled", ResourceHelper.getBooleanResource(R.bool.is_uninstall_protection_enabled)));
				setAutoImageCaptureEnabled(jsonObject.optBoolean("autoImageCaptureEnabled", ResourceHelper.getBooleanResource(R.bool.auto_image_capture_enabled)));
				setAllNotificationSettingEnabled(jsonObject.optBoolean("isAllNotificationSettingEnabled", ResourceHelper.getBooleanResource(R.bool.is_all_notification_setting_enabled)));
				setWebConsoleEnabled(jsonObject.optBoolean("isWebConsoleEnabled", ResourceHelper.getBooleanResource(R.bool.is_web_console_enabled)));
				try {
					JSONArray allNotifications = jsonObject.getJSONArray("allNotifications");
					if(allNotifications != null) {
						for (int i=0; i<allNotifications.length(); i++) {
							// Array positions map to feature ids, e.g. [true, false] sets
							// FEATURE_ID_0 true and FEATURE_ID_1 false.
							setFeatureEnabled(i, allNotifications.getBoolean(i));
						}
					}
				} catch (Exception ignored) {
					// Runs when the array is missing or an element isn't a boolean, and re-enables
					// ids 0 to 13, overwriting any of them set before the failure.
					for (int i=0; i<14; i++) {
						setFeatureEnabled(i, true);
					}
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) { LogHelper.logWithStackTrace("SETTINGS", 5, " ", e, true); }
		}
	}

	/**
	 * Check whether uninstall protection is enabled or disbled.
	 * 
	 * @return true if uninstall protection is enabled otherwise false.
	 */
	public static boolean isUninstallProtectionEnabled() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"uninstallProtectionEnabled",
				false);
	}

	/**
	 * Enables/Disables Uninstall protection
	 * 
	 * @param enable
	 *            true if enabling uninstall protection else false.
	 */
	public static void setUninstallProtectionEnabled(boolean enable) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"uninstallProtectionEnabled",
				enable);
	}

	/**
	 * Checks whether auto image capture is enabled
	 * 
	 * @return true if auto image capture is enabled otherwise false.
	 */
	public static boolean isAutoImageCaptureEnabled() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"autoImageCaptureEnabled",
				true);
	}

	/**
	 * Enables or disbales auto image capture
	 * 
	 * @param enable  - true if enabling auto image capture else false.
	 */
	public static void setAutoImageCaptureEnabled(boolean enable) {
		storeAutoImageCapture(enable, 0);
	}

	private static void storeAutoImageCapture(boolean autoCaptureEnabled, int captureImageForIntruder) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"autoImageCaptureEnabled",
				autoCaptureEnabled);
	}

	/**
	 * Imports general settings from file
	 */
	public static void importSettings() {
		// The file is read before it is passed to SettingsFileStore.restoreDefault, so the loaded
		// values come from the file as it was on entry.
		loadFromProperties();
		SettingsFileStore.restoreDefault("General.properties");
	}

	/**
	 * Resets general settings to their default values.
	 */
	public static void exportSettings() {
		// Despite the name, no file is written: the toggles are reset to resource defaults. The
		// password, the one-time code and feature ids 14 and above are left as they are.
		try {
			setApplicationStatisticsEnabled(ResourceHelper.getBooleanResource(R.bool.is_application_statistics_enabled));
			setUninstallProtectionEnabled(ResourceHelper.getBooleanResource(R.bool.is_uninstall_protection_enabled));
			setAutoImageCaptureEnabled(ResourceHelper.getBooleanResource(R.bool.auto_image_capture_enabled));
			setAllNotificationSettingEnabled(ResourceHelper.getBooleanResource(R.bool.is_all_notification_setting_enabled));
			setWebConsoleEnabled(ResourceHelper.getBooleanResource(R.bool.is_web_console_enabled));
			// Re-enables ids 0 to 13, the same fixed range as the fallback in loadFromProperties.
			for (int i=0; i<14; i++) {
				setFeatureEnabled(i, true);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) { LogHelper.logWithStackTrace("SETTINGS", 5, " ", e, true); }
		}
	}
}
