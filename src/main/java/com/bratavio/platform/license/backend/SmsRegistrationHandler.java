package com.bratavio.platform.license.backend;

import android.content.Intent;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.services.LicenseOneTimeService;
import com.bratavio.platform.license.ui.dialogs.LicenseMessages;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Class is used for registration processing through SMS
 */
public class SmsRegistrationHandler implements EventListener {
    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final SmsRegistrationHandler INSTANCE = new SmsRegistrationHandler();

    private SmsRegistrationHandler() {
        // nothing to do
    }

    public static final SmsRegistrationHandler getInstance() {
        return INSTANCE;
    }

    /**
     * This function is called when SMS response is received
     *
     * @param eventId
     *            -id of the event
     * @param message
     *            -received message
     * @return 1 if the event has been handled, 3 otherwise
     */
    @Override
    public int onEvent(int eventId, Object message) {
        // 3 is returned for every event other than 1. It is also returned for event 1 when the
        // message cannot be parsed or carries an unknown command.
        int returnValue = 3;

        if (LogHelper.enabled) {
            LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify.." + eventId);
        }

        switch(eventId) {
            case 1:
                String[] messageData = parseEventMessage(message);
                if (messageData == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Null Response: ");
                    }
                    break;
                }

                // parse the activation type
                int activationType = toRegType(messageData[0]);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: RegType: " + activationType);
                }
                // check if it is a known command
                if(activationType == -1) {
                    // ignore the event
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: RegType:Ignored ");
                    }
                    break;
                }

                // start service thread to complete the process
                SmsResponseThread smsResponseThread = new SmsResponseThread(activationType, messageData[1]);
                smsResponseThread.start();

                // mark it as handled
                returnValue = 1;

                break;
        }

        return returnValue;
    }

    /**
     * Parse the event message
     * @param message the message received
     * @return parsed message array or null if failed
     */
    private String[] parseEventMessage(Object message) {
        // Splits the body at its first space into {command, payload}. The payload keeps any later
        // spaces and is "" when the body ends with that space. A null message, an object that is
        // not an SmsMessage (ClassCastException), or a body with no space (indexOf gives -1, so
        // substring throws) all yield null.
        String[] messageData = null;

        try {
            SmsMessage smsMessage = (SmsMessage)message;
            if(smsMessage == null) {
                if(LogHelper.enabled)
                    LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: null message");
            } else {
                // get the body of message
                String messageBody = smsMessage.getBody();
                // extract type of message
                int spaceIndex = messageBody.indexOf(' ');
                String controlCmd = messageBody.substring(0, spaceIndex);
                if(LogHelper.enabled)
                    LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: ControlCmd: " + controlCmd);
                String payload = messageBody.substring(spaceIndex + 1);

                // prepare the array
                messageData = new String[] {controlCmd, payload};
            }
        } catch (Exception err) {
            // malformed message, ignored
        }

        return messageData;
    }

    /**
     * Return Type of SMS for this control cmd.
     *
     * @param controlCmd
     *            -Control Command in sms Text (like QHAB, QHAC, etc.)
     * @return type of sms, -1 if unknown
     */
    private int toRegType(String controlCmd) {
        // QHAB and QHAE map to 1, QHAC and QHAG to 3, QHAH and QHAI to 2, and anything else to -1.
        // The initial 3 is always overwritten. Matching is exact and case-sensitive.
        int regType = 3;

        if (controlCmd.equals("QHAB")) {
            regType = 1;
        } else if (controlCmd.equals("QHAC")) {
            regType = 3;
        } else if (controlCmd.equals("QHAE")) {
            regType = 1;
        } else if (controlCmd.equals("QHAG")) {
            regType = 3;
        } else if (controlCmd.equals("QHAH")) {
            regType = 2;
        } else if (controlCmd.equals("QHAI")) {
            regType = 2;
        } else {
            regType = -1;
        }

        return regType;

    }

    /**
     * This class is used to process the sms response in a new thread.
     */
    private class SmsResponseThread extends Thread {
        // holds the type of activation/renewal
        private int regType;
        // holds the payload
        private String payload;

        /**
         * This is a constructor
         * @param regType type of activation
         * @param payload payload
         */
        public SmsResponseThread(int regType, String payload) {
            this.regType = regType;
            this.payload = payload;
        }

        /**
         * This method runs the complete background work required for a successful activation/renewal through SMS
         */
        @Override
        public void run() {
            if(LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 1, "Received response SMS with type " + regType);

            }
            // let other threads run first
            Thread.yield();

            SmsResponseProcessor responseProcessor = SmsResponseProcessor.getInstance();

            // The response and status are read right after this call, so they describe the payload
            // just handled.
            boolean success = responseProcessor.handleResponse(regType, payload);
            RegistrationError response = responseProcessor.getResponse();
            RegistrationError status = responseProcessor.getStatus();

                // Check Activation Success
                if(regType == 1
                        || regType == 3) {
                    // clear the mobile verification value
                    UserRegistrationInfo.getInstance().setMobVerifyDone(false);
                    if(LogHelper.enabled) {

                        LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Check Activation: " + success);

                    }
                    // For types 1 and 3 the verification flag above is cleared whether or not
                    // activation succeeded. Everything below runs only on success.
                    if (success) {
                        UserRegistrationInfo userInfo = UserRegistrationInfo.getInstance();

                        // complete process of activation success
                        SettingsUtil.setStoredValue(userInfo.getPassword());
                        AntitheftUtil.saveAlternateContacts(userInfo.getAlternateContacts());

                        AntitheftUtil.setAntitheftConfigured(true);

                        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", Integer.valueOf(3));
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_ANTI_THEFT_SETUP", false);

                        RegistrationHelper.sendLocationToServer(false);

                        // delete log files
                        LoggerConfig.setEnabled(false);
                        LogManager.getInstance().deleteLogFiles();

                        // save status before it is changed
                        boolean isFreshActivation = userInfo.isFreshActivation();

                        // Runs after every read from userInfo above. isFreshActivation is captured
                        // first so the service receives the value from before logout.
                        userInfo.logout();
                        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
                        // Analytics: Track Activation Success
                        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", "SMS " + ApplicationManager.getAppContext().getString(R.string.phone_ga_reg_verify_activation_success), null);

                        // start the one-time license service for the activation
                        Intent intent = new Intent(ApplicationManager.getAppContext(), LicenseOneTimeService.class);
                        // The service is always started with regType 1, even when the SMS was type
                        // 3.
                        intent.putExtra("regType", 1);
                        intent.putExtra("isFreshActivation", isFreshActivation);
                        ApplicationManager.getAppContext().startService(intent);
                    }
                }

                // for successful activations
                if(success) {
                    // Types 1 and 3 were already logged out in the activation block, so this
                    // covers the remaining types.
                    if(regType == 2
                       || regType == 6) {
                        // logout the user after successful renewal
                        UserRegistrationInfo.getInstance().logout();

                    }

                    // show the success message
                    String activationSuccess = LicenseMessages.getSuccessMessage(regType);
                    RegistrationHelper.showNotification(14009, R.string.app_name, -1, activationSuccess, RegistrationHelper.getLaunchPendingIntent());
                    AntitheftUtil.logAntitheftStatus();

                    if (status != null && LogHelper.enabled) {
                        LogHelper.logMessage("LICENSE_MANAGER", 1, "Received status code: " + status.iStatusCode);
                    }

                    if (status != null && status.getStatusCode() == 27)
                            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", true);
                    else
                            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);

                    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);

                    // update status service about the change
                    LicenseHelper.updateMobileStatus(true, activationSuccess);
                } else {
                    // for all failure cases

                    // do basic validation
                    if(response != null) {
                        int titleRes;
                        String errorMessage = null;
                        String notificationMessage = null;

                        // get predefined error messages in case of something is wrong with processing
                        if (response.getType() != 1
                                && response.getType() != 2) {
                            errorMessage = LicenseMessages.getFailureMessage(regType);
                        } else {
                            errorMessage = response.getDescription();
                        }
                        
                        titleRes = R.string.app_name;
                        // check if the error is 'registered sim/mbl mismatch'
                        if (response.iStatusCode == 8) {
                            // get the mobile number to show
                            String mobileNumber = UserRegistrationInfo.getInstance().getPhoneNumber();

                             // mask the number, keeping the first and last two characters
                            if(!StringUtils.isBlank(mobileNumber)) {
                                // Keeps the first and last two characters and replaces letters,
                                // digits and dots between them with '*'. For example, "9876543210"
                                // becomes "98******10". Other characters in the middle, such as
                                // spaces or dashes, stay visible.
                                int numLength = mobileNumber.length();
                                String tail = mobileNumber.substring(numLength - 2);
                                String head = mobileNumber.substring(0, 2);
                                String middle = mobileNumber.substring(2, numLength - 2);
                                middle = middle.replaceAll("[a-zA-Z0-9.]", "*");
                                mobileNumber = head + middle + tail;

                                // handle case of activation/renewal
                                if(regType == 1) {
                                    titleRes = R.string.phone_title_notif_retry_sms_activation;
                                    notificationMessage = ResourceHelper.getFormattedString(R.string.phone_desc_notif_retry_sms_activation, new Object[]{mobileNumber});
                                } else if(regType == 2) {
                                    titleRes = R.string.phone_title_notif_retry_sms_renewal;
                                    notificationMessage = ResourceHelper.getFormattedString(R.string.phone_desc_notif_retry_sms_renewal, new Object[]{mobileNumber});
                                }
                            }
                        }

                        // keep the expired flag set after a failed renewal
                        if(regType == 2
                                && EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false)) {

                            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", true);
                        }

                        // update status service about the change
                        LicenseHelper.updateMobileStatus(false, errorMessage);

                        if (LogHelper.enabled) {
                            LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Got Error: " + errorMessage);
                        }

                        // show the notification with error message
                        RegistrationHelper.showNotification(14009, titleRes, -1, (notificationMessage == null) ? errorMessage : notificationMessage, RegistrationHelper.getLaunchPendingIntent());
                    }
                }

            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Reset Service: ");
            }

            // reset the service for queued tasks
            LicenseHelper.resetMobileState();
        }
    }

}
