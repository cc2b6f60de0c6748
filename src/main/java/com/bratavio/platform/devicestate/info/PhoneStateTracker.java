/*
 * Starts telephony-related monitoring once the device has network available outside secure mode.
 * onStart either posts this object to a background looper right away or, when the network is
 * unavailable or secure mode is on, registers it as a listener so onEvent can post it later. run
 * then posts event 6, registers a phone-state listener, creates a Bluetooth receiver and checks
 * the promo flag. onProgress and onStop do nothing.
 */
package com.bratavio.platform.devicestate.info;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratavio.java.StatusCallback;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.BluetoothReceiver;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.SimStateListener;

public class PhoneStateTracker implements StatusCallback, EventListener, Runnable {
    /**
     * Null until run registers a listener with READ_PHONE_STATE granted; each such run replaces it
     * with a new instance.
     */
    SimStateListener stateListener = null;

    @Override // com.bratavio.java.StatusCallback
    public void onProgress(int current, int total) {
    }

    @Override // com.bratavio.java.StatusCallback
    public void onStart() {
        ApplicationManager applicationManager = ApplicationManager.getInstance();
        DeviceSettings deviceSettings = applicationManager.getDeviceSettings();
        if (PermissionUtil.hasPermissions(new String[]{"android.permission.READ_PHONE_STATE"})) {
            TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
        }
        // Example: with network available and secure mode off, run is posted to the background
        // looper now; if either condition fails, posting is left to onEvent.
        if (!deviceSettings.isNetworkAvailable() || deviceSettings.isSecureMode()) {
            applicationManager.addListener(6, this, 0);
        } else {
            BackgroundHandler.createLooper().post(this);
        }
    }

    @Override // com.bratavio.java.StatusCallback
    public void onStop() {
    }

    @Override // java.lang.Runnable
    public void run() {
        ApplicationManager.getInstance().postEvent(6, this, 0);
        registerPhoneListener();
        // The created receiver is not stored by this class.
        new BluetoothReceiver(ApplicationManager.getAppContext());
        reportIfNeeded();
    }

    private void reportIfNeeded() {
        if (EditionFlags.isPromoActive()) {
            NoOpApi.execute();
        }
    }

    private void registerPhoneListener() {
        if (PermissionUtil.hasPermissions(new String[]{"android.permission.READ_PHONE_STATE"})) {
            // The listener is kept in a field so it stays reachable while registered.
            this.stateListener = new SimStateListener();
            ((TelephonyManager) ApplicationManager.getAppContext().getSystemService("phone")).listen(this.stateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
            TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
        }
    }

    @Override // com.bratavio.java.notifier.EventListener
    public int onEvent(int event, Object data) {
        switch (event) {
            case 65:
                DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
                // Same test as in onStart. While it still fails, the method returns 2 without
                // posting, and a later event 65 tests again.
                if (!deviceSettings.isNetworkAvailable() || deviceSettings.isSecureMode()) {
                    return 2;
                }
                BackgroundHandler.createLooper().post(this);
                return 2;
            default:
                return 3;
        }
    }
}
