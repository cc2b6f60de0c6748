/*
 * Runs SMS-based phone number verification as an Android service. onStartCommand reads a module
 * flag, country code and mobile number from the intent and hands them to a new instance on its own
 * thread. That instance builds a code from a device-id checksum and IMEI-selected characters,
 * texts it to the given number and registers itself as an event listener. onResult starts a
 * two-minute timeout after a successful send, and onEvent passes each incoming message to
 * verifyMessage, which compares the code after the OTP marker with the stored code. The send path,
 * the timeout and the check share progress through an integer status and a sent flag in encrypted
 * preferences, each reading or overwriting them.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.java.common.MessageActions;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.backend.SmsRegistrationTask;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;

import java.util.Timer;
import java.util.TimerTask;

public class StartEvents extends Service implements EventListener,
        SmsRegistrationTask.ResultCallback, Runnable {
    /**
     * One-shot timeout pair created by startVerifyTimer after a successful send; cancelTimers
     * cancels both and sets them back to null.
     */
    private Timer verifyTimer;
    private TimerTask verifyTimerTask;
    /**
     * Expected code, built by startVerification and compared by verifyMessage; it stays null until
     * startVerification gets past its blank-input checks.
     */
    private StringBuffer codeBuffer;

    private String countryCode = null;
    private String mobileNumber = null;
    private SmsRegistrationTask smsSender = null;
    /**
     * On success, picks status 2 (true) or 3 (false) and decides whether the number is also stored
     * through LicenseHelper.
     */
    private boolean isOtherModule = false;

    /**
     * Android creates services through a public no-argument constructor; on this instance the
     * fields keep their defaults, and it only dispatches the work in onStartCommand.
     */
    public StartEvents() {

    }

    /**
     * Worker instance used by onStartCommand; the values it copies here are the only input that
     * startVerification and verifyMessage read.
     */
    public StartEvents(boolean isOtherModule, String countryCode, String mobileNumber) {
        this.isOtherModule = isOtherModule;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
    }

    /**
     * Arms the verification timeout; if no matching message cancels it first, the task reports
     * failure and stops the service.
     */
    private void startVerifyTimer() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ACTIVATION", 1, "Starting timer");
        verifyTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Re-registers the listener on its own thread before the status is reset.
                rescheduleRegistration();

                if (LogHelper.enabled)
                    LogHelper.logMessage("ACTIVATION", 1, "Starting timer :: " + EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1));
                // Only status 0 (waiting) is reset to -1, so a success value of 2 or 3 written by
                // verifyMessage is left as it is.
                if (EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1) == 0) {
                    EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
                }
                ApplicationManager.getInstance().postEvent(50, Boolean.valueOf(false), 56);
                AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                        "Phone verification timeout.", null);
                stopSelf();
            }
        };

        verifyTimer = new Timer();
        // 2 * 60000 = 120000 ms, so it fires once, two minutes after the send succeeded.
        verifyTimer.schedule(verifyTimerTask, 2 * 60000);
    }

    private void cancelTimers() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ACTIVATION", 1, "Cancelling timer");
        if (verifyTimerTask != null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "StartEvents::cancelling verifyTimerTask");
            verifyTimerTask.cancel();
            verifyTimerTask = null;
        }

        if (verifyTimer != null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "StartEvents::cancelling smsTimer");
            verifyTimer.cancel();
            // purge drops the cancelled task from the timer's queue; nulling both fields makes a
            // repeated call a no-op.
            verifyTimer.purge();
            verifyTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These locals shadow the fields. With a null intent (a restart) they stay null, and
        // startVerification then rejects the blank country code.
        boolean isOtherModule = false;
        String countryCode = null;
        String mobileNumber = null;
        if (LogHelper.enabled)
            LogHelper.logMessage("REGISTRATION", 5, "StartEvents : onStartCommand");
        if (intent != null) {
            isOtherModule = intent.getBooleanExtra("IS_OTHER_MODULE", false);
            countryCode = intent.getStringExtra("COUNTRY_CODE");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        }
        // The work runs on a fresh instance on a separate thread, so this call returns to the main
        // thread immediately.
        new Thread(new StartEvents(isOtherModule, countryCode, mobileNumber)).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleRetry() {
        // Registers this object for event type 22 with argument 5000 right away, unlike
        // rescheduleRegistration, which waits first.
        ApplicationManager.getInstance().addListener(22, this, 5000);
    }

    private void rescheduleRegistration() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits half a second before re-registering; if interrupted, it logs the trace
                    // and registers anyway.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ApplicationManager.getInstance().addListener(22, StartEvents.this, 5000);
            }
        }).start();
    }

    private void startVerification() {
        // A blank country code or number stops the service before any preference is touched.
        if (StringUtils.isBlank(countryCode)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "Wrong Country code");
            stopSelf();
            return;
        }
        if (StringUtils.isBlank(mobileNumber)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "Wrong mobile number");
            stopSelf();
            return;
        }
        // Destination number, e.g. countryCode "44" and mobileNumber "7700900123" give
        // "+447700900123".
        String mob_verify_code = "+" + countryCode + mobileNumber;
        codeBuffer = new StringBuffer();
        // Clears the sent flag and status before a new attempt, so stale values from an earlier
        // run are not read.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_MSG_SENT", false);
        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
        String imei = TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                .getImei1();
        StringBuilder mob_verify_msg = new StringBuilder()
                .append(ResourceHelper
                        .getStringResource(LicenseResources.StringResources.phone_msg_lic_phone_verification));
        long check_code = 0;
        // An IMEI that is null or shorter than five characters cannot index the device id. This
        // branch builds the carrier name plus its checksum and sends no message.
        if (imei == null || imei.length() < 5) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1,
                        "*** No verification for tablet devices. Sending Product Key="
                                + ApplicationManager.getInstance().getCarrierName());
            codeBuffer.append(ApplicationManager.getInstance().getCarrierName());// product key for tablet devices
            check_code = computeChecksum(ApplicationManager.getInstance().getCarrierName());
            codeBuffer.append(check_code);//append the checksum code
        } else {
            String mac_address = LicenseHelper.buildDeviceId();
            if (StringUtils.isBlank(mac_address)) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ACTIVATION", 1, "failed to generate msg");
                stopSelf();
                return;
            }

            // Each of the first five IMEI characters must be a digit smaller than the device id's
            // length, or charAt throws.
            check_code = computeChecksum(mac_address);
            // Code is checksum then five device-id characters, e.g. IMEI starting "35271" selects
            // indices 3, 5, 2, 7 and 1.
            codeBuffer.append(check_code);

            // device id characters at the positions given by the first five IMEI digits
            codeBuffer.append(mac_address.charAt(Character.getNumericValue(imei.charAt(0))));
            codeBuffer.append(mac_address.charAt(Character.getNumericValue(imei.charAt(1))));
            codeBuffer.append(mac_address.charAt(Character.getNumericValue(imei.charAt(2))));
            codeBuffer.append(mac_address.charAt(Character.getNumericValue(imei.charAt(3))));
            codeBuffer.append(mac_address.charAt(Character.getNumericValue(imei.charAt(4))));

            // The listener is registered and status set to 0 before sending, so a reply cannot
            // arrive unobserved.
            scheduleRetry();
            EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 0);
            mob_verify_msg.append(codeBuffer.toString());
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1,
                        "Sending message to: " + mob_verify_code);
            smsSender = new SmsRegistrationTask(MessageActions.REGISTER, mob_verify_code,
                    mob_verify_msg.toString(), this);
            // The outcome comes back asynchronously through onResult.
            smsSender.start();
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset with the settings-store checksum.
     */
    private long computeChecksum(String mac_address) {
        SettingsFileStore.ChecksumCalculator calc = new SettingsFileStore.ChecksumCalculator();
        calc.update(mac_address.getBytes());
        return calc.getChecksum();
    }

    @Override
    public void run() {
        startVerification();
    }

    @Override
    public void onResult(boolean result, int errorCode) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ACTIVATION", 1, "onSMSComplete.");
        if (smsSender != null)
            smsSender.looper.quit();
        if (result) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "onSMSComplete.StartSucc");
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                    "Phone verification Message sent success.", null);
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_MSG_SENT", true);
            // Status 3 means verifyMessage already succeeded before this callback ran, so no
            // timeout is needed.
            if (EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1) == 3)
                stopSelf();
            else {
                startVerifyTimer();
                // Status is set to 0 after the timer is armed; the timer only resets a value of 0.
                EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 0);
            }

        } else {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "onSMSComplete.StartFail");
            // On a failed send, resets status to -1, reports false through postEvent, re-registers
            // the listener and stops.
            EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
            ApplicationManager.getInstance().postEvent(50, Boolean.valueOf(false), 56);
            rescheduleRegistration();
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                    "Phone verification Message sent Failed.", null);
            stopSelf();
        }
    }

    /**
     * Returns 1 when a message carrying the prefix and the matching code was handled, and 3 for
     * any other message; onEvent passes the value back to the notifier.
     */
    private int verifyMessage(Object objSms) {
        SmsMessage message = (SmsMessage) objSms;
        String mobNumber = message.getAddress();

        if (LogHelper.enabled)
            LogHelper.logMessage("ACTIVATION", 1, "Verifying message...");
        String msgContent = message.getBody();
        if (msgContent == null) {
            return 3;
        }
        String msg_prefix = "Fonetastic:";

        if (msgContent.startsWith(msg_prefix)) {
            // e.g. a body "<prefix> OTP:1234abcde" splits into two parts and OTP becomes
            // "1234abcde"; text after the code makes it fail to match.
            String parts[] = msgContent.split("OTP:");
            String tempCode = codeBuffer.toString();
            String OTP = parts.length > 1 ? parts[1] : null;
            if (tempCode == null || OTP == null)
                return 3;

            // The code must equal the stored code or the carrier name, ignoring case.
            if (!tempCode.equalsIgnoreCase(OTP)
                    && !OTP.equalsIgnoreCase(ApplicationManager.getInstance().getCarrierName())) {
                return 3;
            }

            // With the dual-SIM preference, a sender-number mismatch is only logged and reported,
            // and verification still goes on to success.
            if (TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimPref()) {
                if (!mobNumber.endsWith(mobileNumber)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1,
                                "Message Verifying Failed. Numbers not matching.");
                    AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                            "Phone verification Numbers do not match.", null);
                }
            } else if (!mobNumber.endsWith(mobileNumber)) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1,
                            "Message Verifying Failed. Numbers not matching.");
                AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                        "Phone verification Numbers do not match.", null);
                rescheduleRegistration();
                return 1;
            }
            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 1, "Message Verifying Succeeded.");
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                    "Phone verification successful.", null);
            // Success path: stops the timeout before writing the final status, so the timer task
            // cannot reset it.
            cancelTimers();
            if (!isOtherModule) {
                EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 3);
            } else {
                EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 2);
            }
            rescheduleRegistration();
            if (isOtherModule)
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        LicenseHelper.storeAndVerifyMobile(null, countryCode, mobileNumber);
                    }
                }).start();
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public int onEvent(int eventType, Object object) {
        // Event types other than 1 return 2 untouched.
        int return_status = 2;

        switch (eventType) {
            case 1:
                return_status = verifyMessage(object);
                break;

            default:
                break;
        }
        return return_status;
    }
}
