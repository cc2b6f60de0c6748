/*
 * Binds to the licensing service and exposes its binder interface. The constructor waits on lock
 * until a connection callback stores the interface or clears it. Callers then use checkLicense2 or
 * getService, and both throw while no service is held. unbind gives up the binding.
 */
package com.bratavio.platform.license.backend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.bratavio.platform.LicensingConstants;
import com.bratavio.platform.error.PlatformException;

public class LicensingServiceConnector {

	private ILicensingService service;
	private Context context;
	private Object lock = new Object();

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// A disconnect also wakes a waiting constructor. The service is left null, so later
			// calls throw.
			synchronized (lock) {
				service = null;
				lock.notifyAll();
			}
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				LicensingServiceConnector.this.service = ILicensingService.Stub
						.asInterface(service);
				lock.notifyAll();
			}
		}
	};

	public LicensingServiceConnector(Context context)
			throws PlatformException, InterruptedException {
		// Connection callbacks are delivered on the main thread by default, so waiting on lock
		// there would never return.
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			throw new PlatformException(
					"LicensingService cannot be created from main thread");
		}
		this.context = context;

		synchronized (lock) {

			boolean result;
			// On newer platforms, service intents must name a package. The action is decoded from
			// Base64 and the intent is limited to the store package.
			if (Build.VERSION.SDK_INT > 19) {
				Intent servicesIntent = new Intent(new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=", Base64.DEFAULT)));
				servicesIntent.setPackage("com.android.vending");
				result = context.bindService(servicesIntent, connection,
						Context.BIND_AUTO_CREATE);
			}
			else {
				result = context.bindService(new Intent(
						LicensingConstants.licensingServiceName), connection,
						Context.BIND_AUTO_CREATE);
			}
			// A false result means no callback will ever arrive, so the constructor throws here
			// instead of waiting forever.
			if (!result) {
				throw new PlatformException(
						"Could not connect to licensing service");
			}
			// Block until the service connection callback fires.
			lock.wait();
		}
	}

	public void unbind() {
		synchronized (lock) {
			// Unbinding happens only while a service is held. The context is cleared in every
			// case, so a second call does nothing.
			if (service != null) {
				service = null;
				context.unbindService(connection);
			}
			context = null;
		}
	}

	public ILicensingService getService() throws PlatformException {
		synchronized (lock) {
			if (service == null) {
				throw new PlatformException(
						"Not connected to licensing service");
			}
			return service;
		}
	}

	public void checkLicense2(long nonce, String packageName,
			ILicenseResultListener response) throws PlatformException {
		try {
			getService().checkLicense(nonce, packageName, response);
		} catch (DeadObjectException e) {
			throw new PlatformException("Not connected to licensing service");
		} catch (RemoteException e) {
			throw new PlatformException(e);
		}
	}
}
