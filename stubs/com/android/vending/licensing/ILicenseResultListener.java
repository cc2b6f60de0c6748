/*
 * Stand-in for Google Play licensing's AIDL interface com.android.vending.licensing.ILicenseResultListener
 * (only the members this app calls). The licensing service stand-in always answers NOT_LICENSED.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
