/*
 * Wraps a ScanCallback so that calls made on any thread are re-posted as Messages to the main
 * looper and delivered to the target there, in the order they were posted. Equality and hashing
 * follow the wrapped callback.
 */
package com.bratavio.sdk.antivirus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadListener extends Handler implements ScanCallback {
	
	private ScanCallback target;

	static private final int EVENT_START = 1;
	static private final int EVENT_PROGRESS = 2;
	static private final int EVENT_EVENT = 3;

	public MainThreadListener(final ScanCallback target) {
		super(Looper.getMainLooper());
		this.target = target;
	}

	@Override
	public void onStarted() {
		sendMessage(obtainMessage(EVENT_START));
	}

	@Override
	public void onProgress(final int progress) {
		sendMessage(obtainMessage(EVENT_PROGRESS, progress, 0));
	}

	@Override
	public void onResult(final Object result) {
		sendMessage(obtainMessage(EVENT_EVENT, result));
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case EVENT_START:
			target.onStarted();
			break;

		case EVENT_PROGRESS:
			target.onProgress(msg.arg1);
			break;

		case EVENT_EVENT:
			// Because of this cast, a result must be an UpdateEvent or null; any other object
			// throws ClassCastException on the main thread.
			target.onResult((UpdateEvent) msg.obj);
			break;

		default:
			break;
		}
	}

	/**
	 * Hashing and equality both dereference target, so it must be non-null. A wrapper equals
	 * another wrapper of an equal target, and wrapper.equals(target) is true.
	 */
	@Override
	public int hashCode() {
		return target.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		boolean retVal = false;
		if (o instanceof MainThreadListener) {
			final MainThreadListener other = (MainThreadListener) o;
			retVal = target.equals(other.target);
		} else if (o instanceof ScanCallback) {
			final ScanCallback cb = (ScanCallback) o;
			retVal = target.equals(cb);
		} else {
			retVal = super.equals(o);
		}

		return retVal;
	}

}
