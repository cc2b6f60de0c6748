package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.java.request.LockRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Single shared instance. A call to start or startWithRequest sets fields that run reads later on
 * the looper thread. A second call before run executes overwrites what the first one set.
 */
public class LockPhoneTask implements Runnable {

    private static final LockPhoneTask INSTANCE = new LockPhoneTask();
    private static String commandText;
    private static String commandSource;
    // 0: plain lock, 1: lock request without token, 2: lock request with token
    private int actionType = 0;
    private LockRequest pendingRequest = null;
    private String pendingToken = null;
    private LockPhoneTask() {
    }

    public static LockPhoneTask getInstance() {
        return INSTANCE;
    }

    public final void start(int reason, String cmd, String directive) {
        commandSource = cmd;
        commandText = directive;
        actionType = 0;
        pendingRequest = null;
        pendingToken = null;
        // run executes later on the looper thread, reading the fields as they are then.
        BackgroundHandler.createLooper().post(INSTANCE);
    }

    public final void startWithRequest(LockRequest request, String requestToken) {
        // A null request keeps the commandSource left from the previous call.
        if (request != null) {
            commandSource = selectReasonText(request.getSourceType());
        }
        actionType = 2;
        pendingRequest = request;
        pendingToken = requestToken;
        BackgroundHandler.createLooper().post(INSTANCE);
    }

    @Override public void run() {
        lockPhone();
    }

    private void lockPhone() {
        AntiTheftDeviceBlocker.setSource(commandSource);
        AntiTheftDeviceBlocker.setSourceAddress(commandText);
        AntitheftSettings atSettings = AntitheftSettings.getInstance();
        AntiTheftDeviceBlocker atDeviceBlocker = AntiTheftDeviceBlocker.getInstance();
        atSettings.setFlagTwo(true);
        // The reason text is stored only when none is saved yet, so an existing one is kept. The
        // RDM text is chosen for RDM commands and the SMS text for everything else.
        String blockReason = PermissionNames.getSavedPassword();
        if (blockReason == null) {
            if (ContactsVault.COMMAND_TYPE_RDM.equals(commandSource)){
                PermissionNames.setSavedPassword(
                        ResourceHelper.getStringResource(
                                AntiTheftStrings.Messages.ga_at_reason_control_msg_received_rdm));
            }
            else{
                PermissionNames.setSavedPassword(
                        ResourceHelper.getStringResource(
                                AntiTheftStrings.Messages.ga_at_reason_control_msg_received_sms));
            }

        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "LockPhoneWithoutMessageService -> lockPhoneWithoutMessage() -> Starting AtDeviceBlocker.start() : block reason "
                    + blockReason);
        }
        // Recording paths clear the pending request and token after use. A plain lock only calls
        // onExit.
        switch (actionType) {
            case 1:
                atDeviceBlocker.recordEventFrom(pendingRequest, null);
                pendingRequest = null;
                pendingToken = null;
                break;
            case 2:
                atDeviceBlocker.recordEventFrom(pendingRequest, pendingToken);
                pendingRequest = null;
                pendingToken = null;
                break;
            default:
                atDeviceBlocker.onExit();
        }
    }

    /**
     * Source type 1 maps to RDM; every other value maps to SMS.
     */
    private String selectReasonText(int reason) {
        String reasonText = (reason == 1) ? ContactsVault.COMMAND_TYPE_RDM
                : ContactsVault.COMMAND_TYPE_SMS;

        return reasonText;
    }
}
