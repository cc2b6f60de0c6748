/*
 * Runs one license check through the licensing service and verifies the reply. checkLicense makes
 * a random nonce, sends it through LicensingServiceConnector along with a listener, and blocks
 * until the listener's callback has stored the response code, signed data and signature. For codes
 * 0 to 2 the signed data is parsed and then checked against the public key, package name, nonce
 * and code. Any other code is returned with nothing else set. The connector is created in the
 * constructor, and destroy releases it.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.text.TextUtils;

import com.android.vending.licensing.ILicenseResultListener;
import com.bratavio.platform.error.DetailedPlatformException;
import com.bratavio.platform.error.PlatformException;

import java.util.regex.Pattern;

public class LicensingHelper {
	private LicensingServiceConnector service;

	public LicensingHelper(Context context) throws PlatformException,
			InterruptedException {
		service = new LicensingServiceConnector(context);
	}

	public void destroy() {
		service.unbind();
	}

	/**
	 * The request is sent while holding the listener's mutex. The callback must take the same
	 * mutex before it can notify, so the notification cannot arrive before wait releases the lock.
	 * That order keeps a fast reply from being lost.
	 */
	public LicenseResponse checkLicense(String packageName, String publicKey)
			throws PlatformException, InterruptedException {
		final long nonce = LicenseCrypto.generateRandomLong();

		LicenseResultListener response = new LicenseResultListener();
		synchronized (response.mutex) {
			service.checkLicense2(nonce, packageName, response);
			response.mutex.wait();
		}

		int responseCode = response.responseCode;
		String signature = response.signature;
		String signedData = response.signedData;
		LicenseResponse result;
		// Only codes 0, 1 and 2 come with signed data that gets verified. Other codes produce a
		// response whose userId is null.
		switch (responseCode) {
		case 0: //$FALL-THROUGH$
		case 1: //$FALL-THROUGH$
		case 2:
			result = new LicenseResponse(signedData);
			verifyResponse(packageName, publicKey, nonce, responseCode,
					signature, signedData, result);
			break;
		default:
			result = new LicenseResponse(responseCode);
			break;
		}
		return result;
	}

	/**
	 * Checks run in this order: a signature is present, the signature matches signedData under the
	 * parsed key, and then the parsed package name, nonce and code equal the requested and
	 * reported values. The first failed check throws.
	 */
	private void verifyResponse(String packageName, String publicKey,
			final long nonce, int responseCode, String signature,
			String signedData, LicenseResponse result)
			throws DetailedPlatformException {
		if (TextUtils.isEmpty(signature)) {
			throw new DetailedPlatformException("No signature found");
		}

		if (!LicenseCrypto.verifySignature(LicenseCrypto.parsePublicKey(publicKey), signedData, signature)) {
			throw new DetailedPlatformException("Signature does not match data");
		}

		if (!packageName.equals(result.packageName)) {
			throw new DetailedPlatformException("Unknown package name");
		}
		if (nonce != result.nonce) {
			throw new DetailedPlatformException("Unknown nonce");
		}
		if (responseCode != result.responseCode) {
			throw new DetailedPlatformException("Unknown response");
		}
	}

	/**
	 * Binder stub for the service's reply. It writes the three fields under mutex and then wakes
	 * the thread waiting in checkLicense.
	 */
	private final static class LicenseResultListener extends
			ILicenseResultListener.Stub {
		public final Object mutex = new Object();
		public int responseCode;
		public String signedData, signature;

		@Override
		public void verifyLicense(int responseCode, String signedData,
				String signature) {
			synchronized (mutex) {
				this.responseCode = responseCode;
				this.signedData = signedData;
				this.signature = signature;
				mutex.notifyAll();
			}
		}
	}

	public final static class LicenseResponse {
		private int responseCode;
		private long nonce;
		private String packageName;
		@SuppressWarnings("unused")
		private String versionCode;
		private String userId;
		@SuppressWarnings("unused")
		private long timestamp;
		@SuppressWarnings("unused")
		private String extra;

		private LicenseResponse(int responseCode) {
			this.responseCode = responseCode;
		}

		/**
		 * Null or empty signed data leaves every field at its default. packageName stays null, so
		 * verification throws "Unknown package name" if it gets that far.
		 */
		private LicenseResponse(String signedData) throws PlatformException {
			if (!TextUtils.isEmpty(signedData)) {
				parse(signedData);
			}
		}

		// Signed data is "field|field|...", optionally followed by ":extra".
		private void parse(String signedData) throws PlatformException {
			String data;
			String extra;
			// Example: "0|123|pkg|5|uid|1000:x" splits at the first colon into the fields part and
			// the extra value "x".
			int index = signedData.indexOf(':');
			if (index == -1) {
				data = signedData;
				extra = "";
			} else {
				data = signedData.substring(0, index);
				if (index >= signedData.length()) {
					extra = "";
				} else {
					extra = signedData.substring(index + 1);
				}
			}
			// Pattern.quote is needed because a bare | is regex alternation. The first six fields
			// are code, nonce, package, version, user ID and timestamp, and any fields after those
			// are ignored.
			String[] fields = TextUtils.split(data, Pattern.quote("|"));
			if (fields.length < 6) {
				throw new PlatformException("Invalid response");
			}
			try {
				this.responseCode = Integer.parseInt(fields[0]);
				this.nonce = Long.parseLong(fields[1]);
				this.packageName = fields[2];
				this.versionCode = fields[3];
				this.userId = fields[4];
				this.timestamp = Long.parseLong(fields[5]);
				this.extra = extra;
			} catch (NumberFormatException e) {
				throw new PlatformException("Invalid response");
			}
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getUserId() {
			return userId;
		}
	}
}
