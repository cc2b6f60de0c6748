// Stand-in for android.app.IActivityWatcher, the binder interface of the early Android 4
// framework through which ActivityManagerNative.registerActivityWatcher reported activity
// resumes and closed system dialogs (gone from the SDK and from later frameworks). The app's
// ActivityWatcher registers through reflection and marks watching unsupported where the
// framework lacks it, which is every framework this build runs on; this class only lets the
// watchers be compiled and created.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityWatcher extends IInterface {

    void activityResuming(int activityId) throws RemoteException;

    void closingSystemDialogs(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IActivityWatcher {

        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
