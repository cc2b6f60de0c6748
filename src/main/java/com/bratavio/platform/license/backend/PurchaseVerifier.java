/*
 * Keeps the stored purchase list in step with the license backend and Google Play, using two
 * background tasks held by a lazily created singleton. A fetch asks the backend for purchases,
 * hands them to LicenseManager and, on a non-null reply, starts verification. Verification
 * compares the stored purchases with those Google Play reports, cancels and removes those the
 * store lacks, copies store dates onto the rest, then drops purchases that are too old. Each task
 * field is non-null while its task runs and is cleared in onPostExecute, which blocks a second
 * start. A separate method sets a broadcast alarm two days ahead.
 */
package com.bratavio.platform.license.backend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.license.receivers.PurchaseAlaramReceiver;
import com.bratavio.insurance.PurchaseInfo;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.PremiumManager;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.VendorType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseVerifier {
	/**
	 * Created by the first getInstance call and reused by every later one.
	 */
	private static PurchaseVerifier instance;

	/**
	 * Non-null from start until the task's own onPostExecute resets it; startVerification and
	 * startFetch treat it as a busy flag.
	 */
	private PurchaseVerifierTask verifyTask;
	private FetchPurchasesTask fetchTask;

	private PurchaseVerifier() {
	}

	public static PurchaseVerifier getInstance() {
		if (instance == null) {
			instance = new PurchaseVerifier();
		}

		return instance;
	}

	public void startVerification() {
		if (verifyTask == null) {
			verifyTask = new PurchaseVerifierTask();
			// executeParallel runs the task on the thread pool instead of the serial default
			// executor, so it does not queue behind other AsyncTasks.
			AsyncTaskCompat.executeParallel(verifyTask, new Void[0]);
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PURCHASE_VERIFIER", 1, "verification is already in progress");
			}
		}
	}

	public void startFetch() {
		// For advance-paid and FP editions no fetch runs, so a fetch never leads into verification
		// for them.
		if (EditionFlags.isAdvancePaid() || EditionFlags.isFpEdition()) {
			// purchases are not fetched for these editions
		} else if (fetchTask == null) {
			fetchTask = new FetchPurchasesTask();
			AsyncTaskCompat.executeParallel(fetchTask, new Void[0]);
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PURCHASE_VERIFIER", 1, "Fetching is already in progress");
			}
		}
	}

	public void scheduleExpiryAlarm() {
		// The list is read before the edition check, but for advance-paid editions it goes unused.
		ArrayList<PurchaseInfo> purchases = LicenseManager.getInstance().getPurchases();
		if (EditionFlags.isAdvancePaid()) {

			return;
		}

		// With no stored purchases no alarm is set, and any alarm set earlier is left as it is.
		if (purchases != null && purchases.size() != 0) {
			AlarmManager am = (AlarmManager) ApplicationManager.getAppContext().getSystemService(Context.ALARM_SERVICE);
			final Intent i = new Intent(ApplicationManager.getAppContext(), PurchaseAlaramReceiver.class);
			// The same request code and intent on every call give a matching PendingIntent, so the
			// cancel below removes an alarm set by an earlier call.
			PendingIntent pi = PendingIntent.getBroadcast(ApplicationManager.getAppContext(), 1234, i, 0);

			long when = 0;
			long current = System.currentTimeMillis();

			Calendar cal = Calendar.getInstance();
			// 60*60*1000*24*2 is 172,800,000 ms, two days, which fits in int arithmetic. The next
			// lines zero seconds and milliseconds, so 10:15:42.500 now gives an alarm at
			// 10:15:00.000 two days later.
			cal.setTimeInMillis(current + (60 * 60 * 1000 * 24 * 2));
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
			cal.set(Calendar.MILLISECOND, 0);
			when = cal.getTimeInMillis();

			am.cancel(pi);
			// RTC uses wall-clock time and does not wake the device; the broadcast arrives once
			// the device is awake after that time.
			am.set(AlarmManager.RTC, when, pi);
		}
	}

	private class PurchaseVerifierTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in doInBackground and read in onPostExecute; onPreExecute starts it at false for
		 * this run.
		 */
		private boolean purchasesCancelled;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			purchasesCancelled = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<PurchaseInfo> googlePurchases = new ArrayList<PurchaseInfo>();

			// get the list of purchases from google
			PremiumManager premiumManager = new PremiumManager(ApplicationManager.getAppContext(), VendorType.GOOGLE_PLAY.getValue());
			// If init or the query throws, googlePurchases keeps only what was added so far,
			// possibly nothing, and verification still goes on, so stored purchases missing from
			// it are then cancelled.
			try {
				List<PurchaseResponse> listProducts = new ArrayList<PurchaseResponse>();
				premiumManager.init();
				listProducts = premiumManager.queryPurchases();
				for (PurchaseResponse purchaseresponse : listProducts) {
					// Only token, scheme, purchase id and date are taken from each response;
					// contains and indexOf below match these against stored entries through
					// PurchaseInfo.equals.
					PurchaseInfo info = new PurchaseInfo(purchaseresponse.getToken(), purchaseresponse.getSelectedScheme(), purchaseresponse.getPurchaseId(), purchaseresponse.getPurchaseDate());
					googlePurchases.add(info);
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("PREMIUM_PURCHASE", 5, "failed to retrive purcahses from Google", e);
				}
			}

			try {
				// deinit runs whether or not the query failed, and its own failure is only logged.
				premiumManager.deinit();
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("PREMIUM_PURCHASE", 5, "failed to deinit", e);
				}
			}

			// get the existing list from qh
			ArrayList<PurchaseInfo> qhPurchases = LicenseManager.getInstance().getPurchases();
			if (qhPurchases != null) {
				for (PurchaseInfo info : qhPurchases) {

					int indx = -1;
					// purchases not avaiable on google . need to delete this
					if (googlePurchases.contains(info) == false) {

						// The backend cancel comes first; the local entry is removed and the flag
						// set only when it reports success, so a failed cancel keeps the entry.
						boolean status = cancelPurchase(info);

						if (LogHelper.enabled) {
							LogHelper.logMessage("PURCHASE_VERIFIER", 1, "Cancelled purchase for " + info.getProductId() + " with status : " + status);
						}

						if (status) {
							purchasesCancelled = true;
							LicenseManager.getInstance().removePurchase(info);
						}
					} else if ((indx = googlePurchases.indexOf(info)) != -1) {
						// take over the purchase date reported by google
						if (indx < googlePurchases.size()) {
							PurchaseInfo completeInfo = googlePurchases.get(indx);
							if (completeInfo != null) {
								// A matched purchase keeps its stored data but takes the store's
								// purchase date, which the ten-day check in onPostExecute then
								// reads.
								info.setPurchaseDate(completeInfo.getPurchaseDate());
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (LogHelper.enabled) {
				LogHelper.logMessage("PURCHASE_VERIFIER", 1, "Purchase verifier task completed.");
			}
			
			// Cleared on the main thread before the cleanup, so a later startVerification can
			// launch a new task.
			verifyTask = null;
			
			if (purchasesCancelled) {
				// Called once per run, however many purchases were cancelled, with the same code
				// 124 used in cancelPurchase.
				LicenseBackend2.getInstance().removeLicense(124);
			}
			
			ArrayList<PurchaseInfo> allPurchases = com.bratavio.java.license2.LicenseManager.getInstance().getPurchases();
			if (null == allPurchases)
			{
				return;
			}
			// Removes purchases whose date lies more than 10 days (864,000,000 ms) before
			// ScanUtil.getVirusDatabaseDate(). The difference is compared in milliseconds.
			for (PurchaseInfo info : allPurchases)
			{
				long purchaseDate = info.getPurchaseDate();
				// With a database date of day 20 and a purchase on day 9 the gap is 11 days, above
				// the limit, so the purchase is removed; a gap of exactly 10 days keeps it.
				long currentDate = ScanUtil.getVirusDatabaseDate();
				long deltadays = currentDate - purchaseDate;
				if (deltadays > (60 * 60 * 1000 * 24 * 10L))
				{
					LicenseManager.getInstance().removePurchase(info);
				}
				
			}
		}

		private boolean cancelPurchase(PurchaseInfo info) {
			LicenseBackend2 licenseBackend = LicenseBackend2.getInstance();
			// Uses code 124, the code later passed to removeLicense, with activation method 2 and
			// the stored purchase's order id, product id and token.
			RegisterInfo reginfo = RegistrationInfoBuilder.buildRegisterInfo(true, 124);
			reginfo.iActivationMethod = 2;
			reginfo.strOrderId = info.getOrderId();
			reginfo.strPremiumOption = info.getProductId();
			reginfo.strPremiumToken = info.getToken();
			boolean status = licenseBackend.cancelPurchase(reginfo);
			return status;
		}
	}

	private class FetchPurchasesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean stat = Boolean.FALSE;

			// Without a connection the task returns false before contacting the backend, so no
			// verification follows and the preference below is stored as false.
			if (NetworkUtil.isConnected(ApplicationManager.getAppContext()) == false) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("PURCHASE_VERIFIER", 1, "No Network available");
				}
				return stat;
			}

			if (LogHelper.enabled) {
				LogHelper.logMessage("PURCHASE_VERIFIER", 1, "Fetching purchases");
			}

			LicenseBackend2 licenseBackend = LicenseBackend2.getInstance();

			// The fetch request uses code 125, where cancellation uses 124.
			RegisterInfo reginfo = RegistrationInfoBuilder.buildRegisterInfo(true, 125);
			reginfo.iActivationMethod = 2;

			PurchaseInfo[] purchases = licenseBackend.fetchPurchases(reginfo);

			// A null reply leaves LicenseManager untouched and the result false; any non-null
			// array, even an empty one, goes to setPurchases and gives true.
			if (purchases == null) {
				// no updates available
				if (LogHelper.enabled) {
					LogHelper.logMessage("PURCHASE_VERIFIER", 1, "No purchases available");
				}
			} else {
				// update the purchsase details in licensemanager
				LicenseManager.getInstance().setPurchases(purchases);

				stat = Boolean.TRUE;
			}

			return stat;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (LogHelper.enabled) {
				LogHelper.logMessage("PURCHASE_VERIFIER", 1, "Fetching purchases completed with result : " + result);
			}
			// Cleared before startVerification, so a new fetch may start while verification is
			// still running.
			fetchTask = null;

			// trigger verification task to verify the validity of purchases
			if (result) {
				// Verification only follows a fetch whose backend reply was non-null.
				startVerification();
			}

			// Written after every fetch run, as false when there was no network or the backend
			// returned null.
			EncryptedPrefs.putBoolean(
			ApplicationManager.getAppContext(),
					"Mobsec",
					"PREF_PURCHASE_FETCH_DONE",
					result
			);
		}
	}
}
