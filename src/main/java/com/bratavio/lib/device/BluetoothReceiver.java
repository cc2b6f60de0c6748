/*
 * Gets the device's Bluetooth address once and caches it in EncryptedPrefs under macKey, switching
 * the adapter on if needed and off again afterwards. The constructor runs queryMacAddress. A
 * cached value ends it there; no adapter stores ""; an adapter that is ON stores its address
 * directly. Otherwise this receiver registers for state changes, and when the adapter is off it
 * also calls enable. onReceive stores the address once the state reaches ON, and lock.notifyAll
 * wakes threads blocked in waitForMacAddress. The enableKey flag records whether enable succeeded,
 * so turnBluetoothOff disables only an adapter this class switched on.
 */
package com.bratavio.lib.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;

public class BluetoothReceiver extends BroadcastReceiver {
    private static boolean turnedOnByApp = false;
    private final String macKey="bluetooth_mac_address";
    private final String enableKey="KEY_BLUETOOTH_ENABLE";
    /**
     * Guards the cache check and wait in waitForMacAddress against the store and notifyAll done in
     * onReceive and queryMacAddress.
     */
    private final Object lock = new Object();

    public BluetoothReceiver(Context context)
    {
        queryMacAddress(context);
    }

    public String waitForMacAddress(Context context, long timeout)
    {
        String macAddress = null;
        // The cache is checked while holding the lock, so a notifyAll cannot land between the
        // check and the wait and be missed.
        synchronized(lock) {
            macAddress = EncryptedPrefs.getString(context, "Mobsec", macKey, null);
            if(macAddress != null) {
                return macAddress;
            }

            try {
                // A negative timeout waits with no limit. Zero does too, since Object.wait(0)
                // never times out.
                if(timeout < 0)
                    lock.wait();
                else
                    lock.wait(timeout);
            } catch(InterruptedException ex) {
                return null;
            }
        }
        // Re-read after waking. This can still be null after a timeout, or when the adapter
        // reached OFF, because that path wakes waiters without storing anything.
        macAddress = EncryptedPrefs.getString(context, "Mobsec", macKey, null);
        return macAddress;
    }

    public void queryMacAddress(Context context)
    {
        String macAddress = EncryptedPrefs.getString(context, "Mobsec", macKey, null);
        if(macAddress != null)
            return;

        BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter==null){
            // The empty string counts as resolved, so later calls stop querying and waiters
            // receive "".
            EncryptedPrefs.putString(context, "Mobsec", macKey,"");
        }else if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON){
            EncryptedPrefs.putString(context, "Mobsec", macKey,bluetoothAdapter.getAddress());
        }else if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_TURNING_ON){
            context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }else{
            context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            turnedOnByApp = bluetoothAdapter.enable();
            EncryptedPrefs.putBoolean(context, "Mobsec", enableKey, turnedOnByApp);
            // If enable fails, no ON broadcast will come, so waiters are woken here. The null
            // re-check under the lock skips this if onReceive has already stored a value and
            // unregistered, because a second unregisterReceiver would throw
            // IllegalArgumentException.
            if(!turnedOnByApp) {
                synchronized(lock) {
                    if(EncryptedPrefs.getString(context, "Mobsec", macKey, null) == null) {
                        context.unregisterReceiver(this);
                        lock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * The caller must hold lock for notifyAll. onReceive does, and the receiver must still be
     * registered.
     */
    private void storeMacAndNotify(Context context, String macAddress) {
        context.unregisterReceiver(this);
        EncryptedPrefs.putString(context.getApplicationContext(), "Mobsec", macKey, macAddress);
        lock.notifyAll();
    }

    public void turnBluetoothOff(Context context){
        boolean isDisabled=false;
        BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        boolean prevToggled=EncryptedPrefs.getBoolean(context, "Mobsec", enableKey, false);
        if(prevToggled){
            try{
                // The enable flag is cleared even when the adapter was not ON, so a later call
                // will not try to disable it.
                if(bluetoothAdapter!=null && bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON){
                    isDisabled=bluetoothAdapter.disable();
                }
                turnedOnByApp = false;
                EncryptedPrefs.remove(context, "Mobsec", enableKey);
            }catch (Exception e){
                if(LogHelper.enabled){
                    LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhBluetoothReceiver:turnBluetoothOff:Exception:", e);
                }
            }
        }
        if(LogHelper.enabled){
            LogHelper.logMessage("SYSTEM_UTIL", 1, "QhBluetoothReceiver:turnBluetoothOff:isDisabled:"+isDisabled);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        synchronized (lock) {
            // Broadcasts are ignored once an address is stored. OFF unregisters and wakes waiters
            // without storing; other states leave the receiver registered for the next change.
            if(EncryptedPrefs.getString(context.getApplicationContext(), "Mobsec", macKey, null) == null) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                final Context appContext = context.getApplicationContext();
                if(bluetoothAdapter==null) {
                    storeMacAndNotify(context, "");
                } else if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON) {
                    storeMacAndNotify(context, bluetoothAdapter.getAddress());
                    // Posted to the main looper, so switching off runs after onReceive returns and
                    // releases the lock.
                    new Handler(context.getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            turnBluetoothOff(appContext);
                        }
                    });
                } else if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_OFF) {
                    context.unregisterReceiver(this);
                    lock.notifyAll();
                }
            }
        }
    }
}
