package com.bratavio.lib.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>Implements a class to allocate looper class properly over a different thread.</p>
 *
 */
public class BackgroundHandler extends Handler {

	private static final class LooperThread extends Thread {

		private static int threadCount = 0;

		private Object monitor;

		private Looper looper;

		public LooperThread() {
			super();
			this.monitor = new Object();
			++LooperThread.threadCount;
			this.setName("QhBackgroundHandler" + LooperThread.threadCount);
			this.start();
		}

		/**
		 * This one is used on behalf of BackgroundHandler() class.
		 * @param a_str
		 */
		public LooperThread(final String a_str) {
			super(a_str);
			this.monitor = new Object();
			++LooperThread.threadCount;
			this.start();
		}

		public Looper getLooper() {
			return looper;
		}

		@Override
		public void start() {
			synchronized (monitor) {
				super.start();
				while (looper == null) {
					try {
						monitor.wait();
					} catch (final InterruptedException ex) {
						;
					}
				}
			}
		}


		@Override
		public void run() {
			synchronized (monitor) {
				Looper.prepare();
				looper = Looper.myLooper();
				monitor.notifyAll();   // wakes start(), which waits for the looper
			}
			Looper.loop();
		}
	}

	public BackgroundHandler(final String a_str) {
		super(BackgroundHandler.createLooper(a_str));
	}


	// Quits the looper when this handler is collected.
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.getLooper().getThread().isAlive()) {
			this.getLooper().quit();
		}

	}


	private static Looper createLooper(final String a_str) {
		final LooperThread thread = new LooperThread(a_str);
		return thread.getLooper();
	}

	@Override
	public void handleMessage(final Message msg) {

		switch (msg.what) {
			// Derived classes override this to handle their own messages.
			default:
				break;
		}

	}
}
