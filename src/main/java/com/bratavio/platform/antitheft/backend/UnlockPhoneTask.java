/*
 * Runs a remote unlock on a new thread: start() spawns a Thread over run(), which records the
 * source and address on AntiTheftDeviceBlocker, calls its onEnter, then either stores the new SIM
 * identifier and clears the blocked flag or, if the device was not blocked, shows a banner.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

class UnlockPhoneTask implements Runnable
{
    private String unlockCode = null;
    private String senderAddress = null;

    public UnlockPhoneTask(String unlockCode, String senderAddress)
    {
        this.unlockCode = unlockCode;
        this.senderAddress = senderAddress;
    }

    public final void start()
    {
        (new Thread(this)).start();
    }

    @Override
    public void run()
    {
        // The constructor's unlockCode is passed on as the source value.
        UnlockPhoneTask.this.unlockPhone(unlockCode, senderAddress);
    }

    private void unlockPhone(String source, String sourceAddress)
    {
        AntiTheftDeviceBlocker.setSource(source);
        AntiTheftDeviceBlocker.setSourceAddress(sourceAddress);
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("AT", 3, "Unlock phone service");
        }

        AntiTheftDeviceBlocker.getInstance().onEnter();

        // The blocked flag is read after onEnter, and the SIM identifier is stored before the flag
        // is cleared.
        if (AntitheftController.isDeviceBlocked())

        {
            SimMonitor.storeNewSimIdentifier();
            AntitheftController.setDeviceBlocked(false);
        }
        else
        {
            // Reached only when the device was not marked blocked; the banner uses 0 as its second
            // argument.
            ToastUtils.showBanner(ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_unblocked_remotely),0);
        }
    }
}
