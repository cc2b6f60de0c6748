/*
 * Package-private Thread subclass whose run method has an empty body, so a started instance
 * finishes immediately.
 */
package com.bratavio.java.license2;

class LicenseThread extends Thread {

	@Override
	public void run() {
	}
}
