/*
 * Stand-in for Google Play licensing's AIDL interface com.android.vending.licensing.ILicensingService
 * (only the members this app calls). It always refuses: every check answers NOT_LICENSED (0x1)
 * with no signed data, so no licence can pass through it.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

    /** Play licensing's response code for an application that is not licensed. */
    int NOT_LICENSED = 0x1;

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
            throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {
        public Stub() {
        }

        public static ILicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Refusing();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Refusing extends Stub {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
                throws RemoteException {
            if (listener != null) {
                listener.verifyLicense(NOT_LICENSED, null, null);
            }
        }
    }
}
