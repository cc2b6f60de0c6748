/*
 * Runs the app's licensing, registration and store-purchase work off the main thread, mostly as
 * AsyncTask subclasses plus a few fire-and-forget threads that upload device details. Nearly every
 * task does its server work through the LicenseBackend2 singleton in doInBackground. In
 * onPostExecute it wraps the outcome, often with the backend's last error, in a ValueHolder and
 * passes it to a LicenseCallback through onStateChange, while interim messages reach the listener
 * through onStateReset. The two purchase tasks block their worker until the caller forwards the
 * store's activity result through onPurchaseResult, then record the purchase with the server and
 * share a lock with onCancelled to handle late cancels. The scheme-check tasks load plan options
 * from the server, turn them into ProductDetails and ask the store for matching schemes, while
 * shared state lives in singletons such as LicenseManager and UserRegistrationInfo and in
 * encrypted preferences.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.Base64;

import com.bratavio.insurance.PlanOption;
import com.bratavio.insurance.PurchaseInfo;
import com.bratavio.java.StateUpdater;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.push.PushSettings;
import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.common.ActivationHandler;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.common.PushRegistration;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.constants.NotificationMessages;
import com.bratavio.platform.error.DetailedPlatformException;
import com.bratavio.platform.error.PlatformException;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.PhoneLicenseService;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.ActionCallback;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.PremiumManager;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseOutcome;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.googleplay.util.BillingException;
import com.bratavio.sdk.premium.googleplay.util.BillingVerificationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Background tasks used by the licensing, registration and purchase flows.
 */
public class LicenseTasks {

    /**
     * Validates the product key and throws a {@link CodedException} when it is empty or invalid.
     *
     * @param productKey the product key
     * @param type the key type
     */
    public static void validateProductKey(String productKey, int type) {
        // Two checks run in order, both raising code 6. The blank test comes first, so
        // isValidProductKey never sees null. For example, "  " trims to length 0 and fails here
        // with the empty-key message, while a non-blank key goes on to the backend test.
        LicenseBackend2 backend = LicenseBackend2.getInstance();
        if (productKey == null || productKey.trim().length() <= 0) {
            throw new CodedException(ApplicationManager.getAppContext()
                    .getString(LicenseResources.StringResources.phone_msg_lic_product_key_empty), 6);
        }
        // A non-blank key still fails when the backend rejects it for this type. Callers get the
        // same code 6 with a different message, so only the message tells the two cases apart.
        if (!backend.isValidProductKey(productKey, type)) {
            throw new CodedException(ApplicationManager.getAppContext()
                    .getString(LicenseResources.StringResources.phone_msg_lic_invalid_product_key), 6);
        }
    }

    /**
     * The Class ProductKeyCheckTask.
     */
    public static class ProductKeyCheckTask extends AsyncTask<String, Void, RegistrationDetails> {

        /** The listener. */
        private LicenseCallback listener;

        /**
         * Echoed back into the ValueHolder built in onPostExecute; the task does not read it
         * anywhere else.
         */
        private int type;

        /**
         * Instantiates a new product key check task.
         *
         * @param listener callback to deliver result on
         * @param type type check performed
         */
        public ProductKeyCheckTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            // After this, onPostExecute still runs but finds no listener and drops the result;
            // detaching does not stop the server call.
            this.listener = null;
        }

        /**
         * Execute the check in background thread.
         *
         * @param params the params
         * @return the registration details
         */
        @Override
        protected RegistrationDetails doInBackground(String... params) {
            // Server call
            RegisterInfo registerInfo = LicenseBackend2.getInstance().createRegisterInfo(1);
            // The params given to execute are ignored, and the request is built entirely from
            // stored state. Activation method 2 matches the value the other in-app tasks in this
            // class set before calling the backend.
            registerInfo.iActivationMethod = 2;
            registerInfo.strUserName = null;
            // Phone number and country code are read from the UserRegistrationInfo singleton when
            // the worker runs, so they need to be stored before execute. User name and e-mail go
            // out as null, with an expiry period of 12.
            registerInfo.strMobileNumber = UserRegistrationInfo.getInstance().getPhoneNumber();
            registerInfo.strCountryCode = UserRegistrationInfo.getInstance().getCountryCode();
            registerInfo.strEmailID = null;
            registerInfo.iExpiryPeriod = 12;
            // Returns whatever the backend gives, including null, and onPostExecute passes it on
            // unchanged.
            return LicenseBackend2.getInstance().fetchRegistrationDetails(registerInfo);
        }

        /**
         * Deliver result to registered listener.
         *
         * @param details the details
         */
        @Override
        protected void onPostExecute(RegistrationDetails details) {
            ValueHolder holder = new ValueHolder(this.type);
            if (details == null) {
                holder.setEnabled(false);
            } else {
                holder.setEnabled(true);
            }
            holder.setEnabled(true);
            // The details object, which may be null, travels as the payload so the listener can
            // read the server's answer directly.
            holder.setPayload(details);
            // The holder is built whether or not anyone listens; it is delivered only if
            // detachListener has not cleared the field while the call ran.
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * The Class RegistrationPurchaseTask.
     */
    public static class RegistrationPurchaseTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /** The info. */
        RegisterInfo info = null;

        /**
         * Instantiates a new registration purchase task.
         *
         * @param listener callback to deliver result on
         */
        public RegistrationPurchaseTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Record purchase.
         */
        @Override
        protected Boolean doInBackground(RegisterInfo... registerInfo) {
            // Only the first argument is read. execute must be given at least one RegisterInfo, or
            // indexing the empty array throws on the worker thread. The object stays in the info
            // field after the call.
            info = registerInfo[0];
            return LicenseBackend2.getInstance().recordRegistrationPurchase(info);
        }

        /**
         * Deliver result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Read on the main thread after the call returns. The holder gets the Boolean result,
            // the premium order id as text and the backend's last error, whether or not recording
            // succeeded.
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            // String.valueOf turns the stored premium order id into the text used in both the log
            // line and the holder.
            String identifier = String.valueOf(LicenseManager.getInstance().getPremiumOrderId());
            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 1, "Purchase done : " + identifier);
            if (this.listener != null) {
                ValueHolder holder = new ValueHolder(result, identifier, error);
                this.listener.onStateChange(holder);
            }
        }
    }


    /**
     * The Class ActivationRequestTask.
     */
    public static class ActivationRequestTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        private int type;

        /**
         * Instantiates a new activation request task.
         *
         * @param listener callback to deliver result on
         * @param type the request type
         */
        public ActivationRequestTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        /**
         * Send request.
         *
         * @param parameters the parameters
         * @return the boolean
         */
        @Override
        protected Boolean doInBackground(RegisterInfo... parameters) {
            // Starts as false, so a null or empty argument list is reported as a failed request
            // without touching the backend.
            Boolean value = false;
            if ((parameters != null) && (parameters.length != 0)) {
                LicenseBackend2 backend = LicenseBackend2.getInstance();
                RegisterInfo info = parameters[0];
                // Overwrites the caller's RegisterInfo in place with method 2 before sending, so
                // the caller's object shows the change after execute.
                info.iActivationMethod = 2;
                value = backend.sendActivationRequest(info);
            }
            return value;
        }

        /**
         * Deliver result.
         *
         * @param success the success
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // The holder carries the request type from the constructor, the success flag and, as
            // payload, the backend's last error. success is not null here, because doInBackground
            // returns its false default when it skips the call.
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            ValueHolder holder = new ValueHolder(this.type);
            holder.setEnabled(success.booleanValue());
            holder.setPayload(error);
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }


    /**
     * The Class LicenseStatusTask.
     */
    public static class LicenseStatusTask extends AsyncTask<Object, Void, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /**
         * Instantiates a new license status task.
         *
         * @param listener callback to deliver result on
         */
        public LicenseStatusTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * on background thread.
         *
         * @param params the params
         * @return the boolean
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs the status check on the worker thread; no arguments are read.
            Boolean value = LicenseBackend2.getInstance().checkLicenseStatus();
            return value;
        }

        /**
         * Deliver result.
         *
         * @param enabled the enabled
         */
        @Override
        protected void onPostExecute(Boolean enabled) {
            // A positive status also turns on location sending through RegistrationHelper before
            // the listener hears of it. A negative status leaves that setting as it was.
            if (enabled) {
                RegistrationHelper.setLocationSendingEnabled(true);
            }
            // A holder built without arguments carries only the enabled flag; no error or payload
            // goes with it.
            ValueHolder holder = new ValueHolder();
            holder.setEnabled(enabled.booleanValue());
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }


    /**
     * The Class PurchaseRecordTask.
     */
    public static class PurchaseRecordTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /** The info. */
        RegisterInfo info = null;

        /**
         * Instantiates a new purchase record task.
         *
         * @param listener callback to deliver result on
         */
        public PurchaseRecordTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            // Clearing the listener only suppresses delivery; the purchase is still recorded on
            // the server.
            this.listener = null;
        }

        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Record purchase.
         */
        @Override
        protected Boolean doInBackground(RegisterInfo... registerInfo) {
            info = registerInfo[0];
            // Same pattern as RegistrationPurchaseTask, but the first RegisterInfo is sent to
            // recordPremiumPurchase. At least one argument is required.
            return LicenseBackend2.getInstance().recordPremiumPurchase(info);
        }

        /**
         * Deliver result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Builds the same three-part holder as RegistrationPurchaseTask, with result, premium
            // order id and last error, and logs it under the premium-purchase tag.
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            String identifier = String.valueOf(LicenseManager.getInstance().getPremiumOrderId());
            if (LogHelper.enabled)
                LogHelper.logMessage("PREMIUM_PURCHASE", 1, "Purchase done : " + identifier);
            if (this.listener != null) {
                ValueHolder holder = new ValueHolder(result, identifier, error);
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * The Class InAppPurchaseTask.
     */
    public static class InAppPurchaseTask extends AsyncTask<SchemeDetails, ValueHolder, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /** The request code. */
        private int requestCode;

        /** The purchase result code. */
        private int purchaseResultCode;

        /** The purchase data. */
        private Intent purchaseData;

        /** The context. */
        private Context context;

        /** The purchase order id. */
        private String purchaseOrderId;

        /** The purchase successful. */
        private boolean purchaseSuccessful;

        /** The renewal type id. */
        private String renewalTypeId;

        /** The cancel lock. */
        private final Object cancelLock = new Object();

        /** The purchase lock. */
        private Object purchaseLock = new Object();

        /** The purchase started. */
        private boolean purchaseStarted = false;

        /** The cancel requested. */
        private boolean cancelRequested = false;

        /** The purchase recorded. */
        private boolean purchaseRecorded = false;

        /** The default request code. */
        public static int REQUEST_CODE_DEFAULT = 100;

        /** The GPE request code. */
        public static int REQUEST_CODE_GPE = 200;

        /** The product request code. */
        private int productRequestCode = 0;

        /**
         * Instantiates a new in app purchase task.
         *
         * @param context the context
         * @param listener callback to deliver result on
         */
        public InAppPurchaseTask(Context context, LicenseCallback listener) {
            // The context given here builds the PremiumManager in doInBackground. The listener can
            // be swapped later through setListener.
            this.context = context;
            setListener(listener);
        }

        /**
         * Sets the listener.
         *
         * @param listener the new listener
         */
        public void setListener(LicenseCallback listener) {
            // May be called while the task runs. Progress and the final result go to whichever
            // listener is set when they are delivered, and null silences both.
            this.listener = listener;
        }

        /**
         * Checks if is not cancelled.
         *
         * @return true, if is not cancelled
         */
        public boolean isNotCancelled() {
            // True only until the worker has received non-null purchase data. Once purchaseStarted
            // is set it returns false for the rest of the task's life.
            return !purchaseStarted;
        }

        /**
         * Checks if is purchase successful.
         *
         * @return true, if is purchase successful
         */
        public boolean isPurchaseSuccessful() {
            // Set from renewLicense after a store purchase reports code 101; stays false on every
            // other path.
            return purchaseSuccessful;
        }

        /**
         * Gets the purchase order id.
         *
         * @return the purchase order id
         */
        public String getPurchaseOrderId() {
            // Null until a purchase has been recorded; then holds LicenseManager's order id as
            // text.
            return purchaseOrderId;
        }

        /**
         * Apply progress.
         *
         * @param values the values
         */
        @Override
        protected void onProgressUpdate(ValueHolder... values) {
            // Each published holder goes to onStateReset in order. The code set on it (1 for a
            // status text, 2 for purchase data received, 3 for a UI update) tells the listener
            // which kind it is.
            super.onProgressUpdate(values);
            if (this.listener != null) {
                for (int i = 0; i < values.length; ++i) {
                    this.listener.onStateReset(values[i]);
                }
            }
        }

        /**
         * publish status.
         *
         * @param status the status
         */
        private void publishStatus(String status) {
            // Code 1 marks a holder whose value is user-facing status text; it is used for the two
            // billing error messages.
            ValueHolder holder = new ValueHolder(status);
            holder.setCode(1);
            publishProgress(holder);
        }

        /**
         * publish status.
         */
        private void publishCompletedProgress() {
            // Code 2 holder with no value, published once the store has returned purchase data and
            // before the response is parsed.
            ValueHolder holder = new ValueHolder();
            holder.setCode(2);
            publishProgress(holder);
        }

        /**
         * publish updatingUI.
         */
        private void publishUpdatingUi() {
            // Code 3 holder carrying true and the backend's last error. It is published only when
            // a cancel was flagged while the purchase was being recorded.
            ValueHolder holder = new ValueHolder(true, LicenseBackend2.getInstance().getLastError());
            holder.setCode(3);
            publishProgress(holder);
        }

        /**
         * On purchase result.
         *
         * @param requestCode the request code
         * @param resultCode the result code
         * @param purchaseData the purchase data
         */
        public void onPurchaseResult(int requestCode, int resultCode, Intent purchaseData) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 1, "On Purchase : " + requestCode + " : " + resultCode);
            // All three values are written under purchaseLock before notifyAll. The worker blocked
            // in doInBackground therefore wakes to a complete set of request code, result code and
            // data.
            synchronized (this.purchaseLock) {
                this.requestCode = requestCode;
                this.purchaseResultCode = resultCode;
                this.purchaseData = purchaseData;
                this.purchaseLock.notifyAll();
            }
        }

        /**
         * on background thread.
         *
         * @param schemeDetails the scheme to purchase
         */
        @Override
        protected Boolean doInBackground(SchemeDetails... schemeDetails) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 1, "Executing InAppPurchaseTask");
            // Only the first SchemeDetails is used. Its vendor type picks the PremiumManager, and
            // its token becomes the renewal type id sent to the server and kept for the fallback
            // preference.
            SchemeDetails options = schemeDetails[0];
            Boolean success = false;
            int vendorType = options.getVendorType();
            // A fresh PremiumManager is made for each run, and the finally block deinitialises it
            // on every exit path, including the catch branches.
            PremiumManager manager = new PremiumManager(context, vendorType);
            try {
                renewalTypeId = options.getToken();

                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "calling init on " + vendorType);
                // init has to run before purchase. An exception from either call skips to the
                // catch blocks with success still false.
                manager.init();

                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "calling start purchase");
                // No callback is passed, so the purchase result reaches this task only through
                // onPurchaseResult.
                manager.purchase(options, null);
                // Blocks until onPurchaseResult delivers the purchase outcome
                synchronized (purchaseLock) {
                    try {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "waiting for purchase");
                        // The worker resumes on notifyAll from onPurchaseResult. An interrupt is
                        // swallowed here, so the checks below still run with whatever purchaseData
                        // holds, which is null if no result arrived.
                        purchaseLock.wait();
                    } catch (InterruptedException exp) {

                    }
                }
                // Null data is treated as an abandoned purchase. success and purchaseStarted both
                // stay false, so onPostExecute neither stores the product id nor starts
                // verification.
                if (purchaseData == null) {
                    success = false;
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "purchase Intent is null");
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "purchase done");
                    // From here on the purchase counts as started: isNotCancelled turns false, and
                    // onCancelled only records the cancel instead of reporting failure.
                    purchaseStarted = true;
                    publishCompletedProgress();
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "published progress, processing response");
                    // The stored request code, result code and data go back to the same manager
                    // that launched the flow, which parses them into a PurchaseResponse.
                    PurchaseResponse response = manager.handleActivityResult(requestCode, purchaseResultCode, (Intent) purchaseData);
                    if (response == null) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "null purchase response.");
                    } else if (response.getPurchaseResult().getCode() == 101) {
                        // Reached only when the purchase result code is 101. Any other code falls
                        // to the Purchase Failed branch, and a null response is only logged; both
                        // leave success false.
                        RegisterInfo info;
                        // Request type 6 on the silver edition and 7 otherwise. Either way the
                        // request carries method 2, the renewal type id, the vendor and the
                        // store's purchase id as order id.
                        if (EditionFlags.isSilverEdition()) {
                            info = LicenseBackend2.getInstance().createRegisterInfo(6);
                        } else {
                            info = LicenseBackend2.getInstance().createRegisterInfo(7);
                        }
                        info.iActivationMethod = 2;
                        info.strRenewalTypeID = renewalTypeId;
                        info.iVendorId = vendorType;
                        info.strOrderId = response.getPurchaseId();

                        // The server renewal, not the store result, decides purchaseSuccessful. A
                        // store-approved purchase can therefore still end with a false listener
                        // result when renewLicense returns false.
                        purchaseSuccessful = LicenseBackend2.getInstance().renewLicense(info);

                        // Read after renewLicense. purchaseRecorded is set even when the renewal
                        // failed; it marks only that the server call was made.
                        purchaseOrderId = String.valueOf(LicenseManager.getInstance().getOrderId());
                        purchaseRecorded = true;
                        // The store purchase is kept locally through addPurchase, with token,
                        // renewal type id, purchase id and date, whether or not the server
                        // accepted the renewal.
                        LicenseManager.getInstance().addPurchase(new PurchaseInfo(response.getToken(), renewalTypeId, response.getPurchaseId(), response.getPurchaseDate()));
                        // Checked under cancelLock, the same lock onCancelled holds, so a cancel
                        // either set cancelRequested before this check and gets a code 3 update
                        // here, or comes later and finds purchaseStarted.
                        synchronized (cancelLock) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("PLAY STORE", 5, "Bad cancel is " + cancelRequested);
                            if (cancelRequested) {
                                if (LogHelper.enabled)
                                    LogHelper.logMessage("PLAY STORE", 5, "Updating UI");
                                publishUpdatingUi();
                            }
                        }
                        // success means the store reported code 101 and processing got this far;
                        // the server outcome is tracked separately in purchaseSuccessful.
                        success = true;
                    } else {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "Purchase Failed");
                    }
                }
            } catch (BillingVerificationException ex) {
                // Verification and billing failures each publish their own status message in a
                // code 1 holder. Interrupts and other exceptions are only logged, and every catch
                // leaves success false.
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "BillingVerificationException in RenewalPurchaseTask", ex);
                this.publishStatus(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_verification_fail));
            } catch (BillingException ex) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "BillingException in RenewalPurchaseTask", ex);
                this.publishStatus(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
            } catch (InterruptedException exp) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "InterruptedException in RenewalPurchaseTask", exp);

            } catch (Exception ex) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "Exception in RenewalPurchaseTask", ex);
            } finally {
                try {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 5, "deinit vendoe : " + vendorType);
                    // Runs on every exit, even after init failed. Its own exception is only
                    // logged, so it cannot replace the return value.
                    manager.deinit();
                } catch (Exception exp) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("PLAY STORE", 5, "deinit failed", exp);
                }
            }
            return success;
        }

        /**
         * On cancelled
         */
        @Override
        protected void onCancelled() {
            // Runs on the main thread after a cancel. Nothing is reported when no listener is
            // attached.
            super.onCancelled();
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 5, "InApp flow cancelled on " + listener);
            if (this.listener != null) {
                synchronized (cancelLock) {
                    // Once the store has returned data, a cancel cannot undo the purchase, so it
                    // is only flagged for the worker to see. Before that point the listener gets a
                    // false holder at once.
                    if (purchaseStarted) {
                        cancelRequested = true;
                    } else {
                        this.listener.onStateChange(new ValueHolder(false));
                    }
                }
            }
        }

        /**
         * Finish the task
         *
         * @param result the result
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 5, "InAapp Purchase flow completed on " + listener + " with result " + result);
            // A purchase that reached the store but was not recorded, or was rejected by the
            // server, stores its renewal type id in the encrypted Mobsec preferences under
            // PREF_PRODUCT_ID. productRequestCode becomes 200 when the device is connected and 100
            // otherwise.
            if (purchaseStarted && (!purchaseRecorded || !purchaseSuccessful)) {
                if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
                    productRequestCode = REQUEST_CODE_GPE;
                } else {
                    productRequestCode = REQUEST_CODE_DEFAULT;
                }
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_PRODUCT_ID", renewalTypeId);
            }

            // Verification starts only when both the task result and the server renewal succeeded.
            if (result && purchaseSuccessful) {
                PurchaseVerifier.getInstance().startVerification();
            }
            if (this.listener != null) {
                // Both outcomes carry the backend's last error, so the listener can show the
                // server's reason either way.
                if (result && purchaseSuccessful) {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLastError()));
                } else {
                    this.listener.onStateChange(new ValueHolder(false, LicenseBackend2.getInstance().getLastError()));
                }
            }
        }
    }

    /**
     * The Class PlayStoreRenewalCheckTask.
     */
    public static class PlayStoreRenewalCheckTask extends AsyncTask<Integer, String, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /** The scheme list. */
        private ArrayList<SchemeDetails> schemeList;

        /**
         * True when no Play Store billing service is available on the device.
         */
        public boolean serviceUnavailable = false;

        /**
         * Instantiates a new play store renewal check task.
         *
         * @param listener callback to deliver result on
         */
        public PlayStoreRenewalCheckTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        /**
         * Get the scheme list.
         *
         */
        public ArrayList<SchemeDetails> getSchemeList() {
            // Null until a run has fetched schemes. It can also be null after a successful run,
            // when the server sent no plan options or the store returned no schemes.
            return schemeList;
        }

        /**
         * Apply progress.
         *
         * @param values the values
         */
        @Override
        protected void onProgressUpdate(String... values) {
            // Each progress string is wrapped in a new ValueHolder and passed to onStateReset.
            // These strings are the user-facing billing messages published in doInBackground.
            super.onProgressUpdate(values);
            if (this.listener != null) {
                for (int i = 0; i < values.length; ++i) {
                    ValueHolder holder = new ValueHolder(values[i]);
                    this.listener.onStateReset(holder);
                }
            }
        }

        /**
         * execute check on background thread.
         *
         * @param options the vendor type
         */
        @Override
        protected Boolean doInBackground(Integer... options) {
            // Exactly one Integer, the vendor type, is accepted. Null or any other count returns
            // false without creating a manager.
            Boolean success = false;
            if (options == null) {
                success = false;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "PlayStoreRenewalCheckTask null params");
            } else if (options.length != 1) {
                success = false;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "PlayStoreRenewalCheckTask illegal params . : " + options.length);
            } else {
                int vendorType = options[0];
                // Built with the application context; unlike the purchase tasks, no context is
                // passed in.
                PremiumManager premiumManager = new PremiumManager(ApplicationManager.getAppContext(), vendorType);
                try {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "PlayStoreRenewalCheckTask running");

                    premiumManager.init();

                    // If the store is not available after init, a message is published and false
                    // is returned. The finally block below still deinitialises the manager.
                    if (!premiumManager.isAvailable()) {
                        ApplicationManager.getInstance();
                        publishProgress(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
                        return false;
                    }
                    // Request type 107, with method 2 and the vendor id, asks the server for the
                    // renewal plans for this vendor.
                    RegisterInfo info = LicenseBackend2.getInstance().createRegisterInfo(107);
                    info.iActivationMethod = 2;
                    info.iVendorId = vendorType;
                    // Server plans are converted into ProductDetails. A null plan list becomes
                    // null and skips the store query entirely.
                    List<ProductDetails> optionList = convertSchemeDetails(LicenseBackend2.getInstance().getRenewalPlanOptions(info));
                    if (optionList != null) {

                        // The store fills in scheme details for the converted products, and the
                        // returned list itself is kept as schemeList.
                        schemeList = (ArrayList<SchemeDetails>) premiumManager.fetchSchemeDetails(optionList);

                        if (schemeList != null) {
                            // After schemes are fetched, existing store purchases are checked
                            // through consumePurchasedItems. Its boolean result is not read, so a
                            // failure there does not change success.
                            consumePurchasedItems(premiumManager);
                        }
                    }

                    // success becomes true once the calls above return without throwing, even when
                    // no plans or schemes came back.
                    success = true;
                } catch (BillingException ex) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "Billing exception " + ex.toString());
                    // A BillingException triggers a probe for the store's billing service. The
                    // intent names the InAppBillingService bind action and is pinned to the
                    // com.android.vending package on releases after KitKat.
                    Intent featureServiceIntent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // Encoding the action text to Base64 and decoding it again yields the same
                        // action string used in the older branch.
                        String permissionName = new String(Base64.decode(Base64.encodeToString("com.android.vending.billing.InAppBillingService.BIND".getBytes(), Base64.DEFAULT), Base64.DEFAULT));
                        featureServiceIntent = new Intent(permissionName);
                        featureServiceIntent.setPackage("com.android.vending");
                    } else {
                        featureServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    }
                    PackageManager packageMngr = ApplicationManager.getAppContext().getPackageManager();
                    // Finding no service that handles the intent sets serviceUnavailable and
                    // publishes nothing. A match clears the flag and publishes the
                    // service-unavailable text. Either way success stays false.
                    List<ResolveInfo> services = packageMngr.queryIntentServices(featureServiceIntent, 0);
                    if (services == null || services.size() == 0) {
                        serviceUnavailable = true;
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "Billing exception: playstore dont have latest billing version.");

                    } else {
                        serviceUnavailable = false;
                        this.publishProgress(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_service_unavailable));
                    }
                } catch (InterruptedException exp) {

                } catch (Exception ex) {
                } finally {
                    try {
                        // Deinit failures are swallowed, as are the interrupts and other
                        // exceptions above; all of those paths return false.
                        premiumManager.deinit();
                    } catch (Exception exp) {

                    }
                }
            }
            return success;
        }

        /**
         * On cancelled
         */
        @Override
        protected void onCancelled() {
            // A cancelled check reports a plain false holder without error details.
            if (this.listener != null) {
                this.listener.onStateChange(new ValueHolder(false));
            }
        }

        /**
         * Deliver result.
         *
         * @param result the result
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (this.listener != null) {
                // Success carries the backend's last error; failure carries only false.
                if (result) {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLastError()));
                } else {
                    this.listener.onStateChange(new ValueHolder(false));
                }
            }
        }
    }

    /**
     * The Class PremiumPurchaseCheckTask.
     */
    public static class PremiumPurchaseCheckTask extends AsyncTask<Integer, String, Boolean> {

        /** The scheme list. */
        private ArrayList<SchemeDetails> schemeList;

        /**
         * True when no Play Store billing service is available on the device.
         */
        public boolean serviceUnavailable = false;

        /** The listener. */
        private LicenseCallback listener;

        /**
         * Instantiates a new premium purchase check task.
         *
         * @param listener callback to deliver result on
         */
        public PremiumPurchaseCheckTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            // Clearing the listener drops later progress and the final result, but the store and
            // server calls still finish.
            this.listener = null;
        }

        /**
         * Get the scheme list.
         */
        public ArrayList<SchemeDetails> getSchemeList() {
            return schemeList;
        }

        /**
         * Wraps each published string in its own holder for onStateReset, the same way the renewal
         * check does.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (this.listener != null) {
                for (int i = 0; i < values.length; ++i) {
                    this.listener.onStateReset(new ValueHolder(values[i]));
                }
            }
        }

        @Override
        protected Boolean doInBackground(Integer... options) {
            // Same argument rule as the renewal check: a single Integer vendor type, otherwise
            // false with nothing created.
            Boolean success = false;
            if (options == null) {
                success = false;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "PremiumPurchaseCheckTask null params");
            } else if (options.length != 1) {
                success = false;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "PremiumPurchaseCheckTask illegal params . : " + options.length);
            } else {
                int vendorType = options[0];
                PremiumManager premiumManager = new PremiumManager(ApplicationManager.getAppContext(), vendorType);
                try {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "PremiumPurchaseCheckTask running");

                    premiumManager.init();

                    if (!premiumManager.isAvailable()) {
                        ApplicationManager.getInstance();
                        publishProgress(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
                        return false;
                    }
                    // Request type 119 asks for premium plans instead of renewal plans; apart from
                    // the backend call, the flow matches PlayStoreRenewalCheckTask.
                    RegisterInfo info = LicenseBackend2.getInstance().createRegisterInfo(119);
                    info.iVendorId = vendorType;
                    info.iActivationMethod = 2;
                    // A null plan list skips both the store query and consumePurchasedItems,
                    // leaving schemeList null while success still becomes true.
                    List<ProductDetails> optionList = convertSchemeDetails(LicenseBackend2.getInstance().getPremiumPlanOptions(info));
                    if (optionList != null) {
                        schemeList = (ArrayList<SchemeDetails>) premiumManager.fetchSchemeDetails(optionList);
                        if (schemeList != null) {
                            consumePurchasedItems(premiumManager);
                        }
                    }
                    success = true;
                } catch (BillingException ex) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "Billing exception " + ex.toString());
                    Intent featureServiceIntent;
                    // The same billing-service probe as in the renewal check decides between
                    // setting serviceUnavailable and publishing the service-unavailable message.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        String permissionName = new String(Base64.decode(Base64.encodeToString("com.android.vending.billing.InAppBillingService.BIND".getBytes(), Base64.DEFAULT), Base64.DEFAULT));
                        featureServiceIntent = new Intent(permissionName);
                        featureServiceIntent.setPackage("com.android.vending");
                    } else {
                        featureServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    }
                    PackageManager packageMngr = ApplicationManager.getAppContext().getPackageManager();
                    List<ResolveInfo> services = packageMngr.queryIntentServices(featureServiceIntent, 0);
                    if (services == null || services.size() == 0) {
                        serviceUnavailable = true;
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "Billing exception: playstore dont have latest billing version.");
                    } else {
                        serviceUnavailable = false;
                        this.publishProgress(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_service_unavailable));
                    }
                } catch (InterruptedException exp) {
                    // Interrupts and other exceptions are logged with their text and return false.
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "InterruptedException exception " + exp.toString());
                } catch (Exception ex) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "Generic exception " + ex.toString());
                } finally {
                    // Deinit is attempted on every path, and a failure logs the vendor type
                    // instead of propagating.
                    if (premiumManager != null) {
                        try {
                            premiumManager.deinit();
                        } catch (Exception exp) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("PLAY STORE", 1, "deinit failed : ." + vendorType);
                        }
                    }
                }
            }
            return success;
        }

        /**
         * Cancelling reports a plain false holder to an attached listener.
         */
        @Override
        protected void onCancelled() {
            if (this.listener != null) {
                this.listener.onStateChange(new ValueHolder(false));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result carries the backend's last error; false carries nothing else.
            if (this.listener != null) {
                if (result) {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLastError()));
                } else {
                    this.listener.onStateChange(new ValueHolder(false));
                }
            }
        }
    }

    /**
     * Converts plan options into product details.
     *
     * @param planOptions the plan options
     */
    private static List<ProductDetails> convertSchemeDetails(List<PlanOption> planOptions) {
        // Returns null for a null plan list and an empty list for an empty one. Otherwise it
        // builds one ProductDetails per plan, in the same order.
        List<ProductDetails> details = null;
        if (planOptions == null)
            return details;
        else
            details = new ArrayList<ProductDetails>(planOptions.size());
        for (PlanOption option : planOptions) {
            ProductDetails pro = new ProductDetails();
            // Fields map across by position: option id into price, short and long descriptions
            // into title and description, app secret into SKU, and renewal duration into quantity.
            pro.setPrice(option.getOptionId());
            pro.setTitle(option.getShortDesc());
            pro.setDescription(option.getLongDesc());
            pro.setSku(option.getAppSecret());
            pro.setQuantity(option.getRenewalDuration());
            details.add(pro);

        }
        return details;
    }

    /**
     * The Class FetchRegisteredEmailTask.
     */
    public static class FetchRegisteredEmailTask extends AsyncTask<Void, Void, Integer> {

        /** The registered email. */
        private String registeredEmail;
        /** The listener. */
        private LicenseCallback listener;
        /** The info. */
        RegisterInfo info;

        /**
         * Instantiates a new fetch registered email task.
         *
         * @param listener callback to deliver result on
         * @param parameters the parameters
         */
        public FetchRegisteredEmailTask(LicenseCallback listener, RegisterInfo parameters) {
            this.listener = listener;
            // The RegisterInfo is taken as given and sent unchanged to fetchRegisteredEmail.
            this.info = parameters;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        /**
         * Fetch email: 2 when none is registered, 1 when it differs, 3 when it matches.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // Starts at 3, the matched result. It drops to 2 when no e-mail is registered, or to 1
            // when one is registered but differs.
            Integer value = 3;
            // Kept in registeredEmail so callers can read the server's value after the task
            // through getRegisteredEmail.
            registeredEmail = LicenseBackend2.getInstance().fetchRegisteredEmail(info);
            if (StringUtils.isBlank(registeredEmail)) {
                value = 2;
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1, "FetchRegisteredEmailIdTask : No Email id");
            } else {
                // Compared case-insensitively with the Google account name, so "ABC" matches
                // "abc". If the account name is null, equalsIgnoreCase returns false and the
                // result is 1.
                String siteUrl = RegistrationHelper.getGoogleAccountName();
                if (!registeredEmail.equalsIgnoreCase(siteUrl)) {
                    value = 1;
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1, "FetchRegisteredEmailIdTask : email id dnt match");
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1, "FetchRegisteredEmailIdTask : Email id matched");
                }
            }
            return value;
        }

        /**
         * Deliver result.
         *
         * @param result the result
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (this.listener != null) {
                ValueHolder holder = new ValueHolder();
                // Only the integer result is delivered, as the payload of an otherwise empty
                // holder.
                holder.setPayload(result);
                this.listener.onStateChange(holder);
            }
        }

        /**
         * progress.
         *
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Gets the registered email.
         *
         * @return the registered email
         */
        public String getRegisteredEmail() {
            return registeredEmail;
        }
    }

    /**
     * The Class PremiumPurchaseTask.
     */
    public static class PremiumPurchaseTask extends AsyncTask<SchemeDetails, ValueHolder, Boolean> implements PurchaseCallback {

        /** The listener. */
        private LicenseCallback listener;
        /** The request code. */
        private int requestCode;
        /** The purchase result code. */
        private int purchaseResultCode;
        /** The purchase data. */
        private Intent purchaseData;
        /** The context. */
        private Context context;
        /** The purchase order id. */
        private String purchaseOrderId;
        /** The purchase successful. */
        private boolean purchaseSuccessful;
        /** The premium option. */
        private String premiumOption;
        /** The cancel lock. */
        private Object cancelLock = new Object();
        /** The purchase lock. */
        private Object purchaseLock = new Object();
        /** The purchase started. */
        private boolean purchaseStarted = false;
        /** The cancel requested. */
        private boolean cancelRequested = false;
        /** The purchase recorded. */
        private boolean purchaseRecorded = false;
        /** The default request code. */
        public static int REQUEST_CODE_DEFAULT = 100;

        /** The GPE request code. */
        public static int REQUEST_CODE_GPE = 200;

        /** The product request code. */
        private int productRequestCode = 0;

        /**
         * Instantiates a new premium purchase task.
         *
         * @param context the context
         * @param listener callback to deliver result on
         */
        public PremiumPurchaseTask(Context context, LicenseCallback listener) {
            // Stores the listener and the context used to build the PremiumManager in
            // doInBackground.
            setListener(listener);
            this.context = context;
        }

        /**
         * Sets the listener.
         *
         * @param listener the new listener
         */
        public void setListener(LicenseCallback listener) {
            // May be changed while the task runs; delivery goes to whichever listener is set at
            // that moment.
            this.listener = (listener);
        }

        /**
         * @see com.bratavio.sdk.premium.PurchaseCallback#onResult(com.bratavio.sdk.premium.PurchaseOutcome)
         */
        @Override
        public void onResult(PurchaseOutcome outcome) {

        }

        /**
         * Checks if is not cancelled.
         *
         * @return true, if the purchase has not started
         */
        public boolean isNotCancelled() {
            // Turns false once non-null purchase data has arrived, the same point at which
            // onCancelled stops reporting failure.
            return !purchaseStarted;
        }

        /**
         * Checks if is purchase successful.
         *
         * @return true, if is purchase successful
         */
        public boolean isPurchaseSuccessful() {
            // True only after recordPremiumPurchase has accepted a store purchase that reported
            // code 101.
            return purchaseSuccessful;
        }

        /**
         * Gets the purchase order id.
         *
         * @return the purchase order id
         */
        public String getPurchaseOrderId() {
            // Null until the purchase is recorded; then holds LicenseManager's premium order id as
            // text.
            return purchaseOrderId;
        }

        /**
         * Forwards progress to the listener.
         */
        @Override
        protected void onProgressUpdate(ValueHolder... values) {
            // Passes each holder to onStateReset; its code (1, 2 or 3) is set by the publish
            // helpers below.
            super.onProgressUpdate(values);
            if (this.listener != null) {
                for (int i = 0; i < values.length; ++i) {
                    this.listener.onStateReset(values[i]);
                }
            }
        }

        /**
         * Publishes a status message.
         *
         * @param status the status
         */
        private void publishStatus(String status) {
            // Code 1 holder with a status text; used for the billing error messages.
            ValueHolder holder = new ValueHolder(status);
            holder.setCode(1);
            publishProgress(holder);
        }

        /**
         * Publishes that the purchase completed.
         */
        private void publishCompletedProgress() {
            // Code 2 holder with no value, published when purchase data arrives.
            ValueHolder holder = new ValueHolder();
            holder.setCode(2);
            publishProgress(holder);
        }

        /**
         * Publishes a UI update request.
         */
        private void publishUpdatingUi() {
            // Code 3 holder with true and the last error, sent when a cancel was flagged during
            // recording.
            ValueHolder holder = new ValueHolder(true, LicenseBackend2.getInstance().getLastError());
            holder.setCode(3);
            publishProgress(holder);
        }

        /**
         * On purchase result.
         *
         * @param requestCode the request code
         * @param resultCode the result code
         * @param purchaseData the purchase data
         */
        public void onPurchaseResult(int requestCode, int resultCode, Intent purchaseData) {
            // Same handshake as InAppPurchaseTask: the codes and data are stored under
            // purchaseLock before the waiting worker is woken.
            synchronized (this.purchaseLock) {
                this.requestCode = requestCode;
                this.purchaseResultCode = resultCode;
                this.purchaseData = purchaseData;
                this.purchaseLock.notifyAll();
            }
        }

        /**
         * Runs the purchase and records it with the server.
         */
        @Override
        protected Boolean doInBackground(SchemeDetails... schemeDetails) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 1, "Executing PremiumPurchaseTask");
            // Only the first SchemeDetails is read; its vendor type picks the manager for this
            // run.
            SchemeDetails options = schemeDetails[0];
            Boolean success = false;
            int vendorType = options.getVendorType();
            PremiumManager manager = new PremiumManager(context, vendorType);
            try {
                // The scheme token becomes premiumOption. It is later sent as strPremiumOption and
                // stored in both setPremiumInfo and the PurchaseInfo.
                premiumOption = options.getToken();

                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "calling init on " + vendorType);
                manager.init();

                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 1, "calling start purchase");
                // Unlike InAppPurchaseTask, this task passes itself as the PurchaseCallback. Its
                // onResult does nothing, so the outcome still arrives only through
                // onPurchaseResult.
                manager.purchase(options, this);
                // Blocks until onPurchaseResult delivers the purchase outcome
                synchronized (purchaseLock) {
                    try {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "waiting for purchase");
                        // Resumes on notifyAll from onPurchaseResult. A swallowed interrupt leaves
                        // purchaseData as it was, null if no result came.
                        purchaseLock.wait();
                    } catch (InterruptedException exp) {

                    }
                }
                // Null data ends the run with success and purchaseStarted both false.
                if (purchaseData == null) {
                    success = false;
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "purchase Intent is null");
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "purchase done");
                    // From this point a cancel is only flagged, because the store has already
                    // returned the purchase.
                    purchaseStarted = true;
                    publishCompletedProgress();
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PLAY STORE", 1, "published progress, processing response");
                    PurchaseResponse response = manager.handleActivityResult(requestCode, purchaseResultCode, (Intent) purchaseData);
                    if (response == null) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "null purchase response.");
                    } else if (response.getPurchaseResult().getCode() == 101) {
                        // Premium purchases use request type 118 on every edition, with activation
                        // method 2.
                        RegisterInfo info = LicenseBackend2.getInstance().createRegisterInfo(118);

                        info.iActivationMethod = 2;
                        String token = response.getToken();
                        String puchaseId = response.getPurchaseId();
                        // The purchase date is turned into text by string concatenation. Token,
                        // purchase id, option and date go into the request and also into
                        // LicenseManager.setPremiumInfo before the server is called, so they are
                        // stored locally even if recording then fails.
                        String purchseDate = response.getPurchaseDate() + "";
                        info.strPremiumOption = premiumOption;
                        info.strOrderId = puchaseId;
                        info.strPremiumToken = token;
                        info.strPremiumPurchaseDate = purchseDate;
                        LicenseManager.getInstance().setPremiumInfo(token, puchaseId, premiumOption, purchseDate, "", 0);

                        // The server's answer to recordPremiumPurchase decides purchaseSuccessful,
                        // independent of the store result.
                        purchaseSuccessful = LicenseBackend2.getInstance().recordPremiumPurchase(info);

                        // Reads the premium order id, unlike InAppPurchaseTask, which reads the
                        // license order id after a renewal.
                        purchaseOrderId = String.valueOf(LicenseManager.getInstance().getPremiumOrderId());
                        purchaseRecorded = true;
                        LicenseManager.getInstance().addPurchase(new PurchaseInfo(response.getToken(), premiumOption, response.getPurchaseId(), response.getPurchaseDate()));
                        // Shares cancelLock with onCancelled, so a cancel flagged before this
                        // check leads to a code 3 update here.
                        synchronized (cancelLock) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("PLAY STORE", 5, "Bad cancel is " + cancelRequested);
                            if (cancelRequested) {
                                if (LogHelper.enabled)
                                    LogHelper.logMessage("PLAY STORE", 5, "Updating UI");
                                publishUpdatingUi();
                            }
                        }
                        // success reflects that the store reported code 101 and recording was
                        // attempted, not that the server accepted it.
                        success = true;
                    } else {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PLAY STORE", 1, "Purchase Failed");
                    }
                }
            } catch (BillingVerificationException ex) {
                // Verification and billing failures publish distinct status texts. Interrupts and
                // other exceptions are only logged under the premium-purchase tag.
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "BillingVerificationException in PremiumPurchaseTask", ex);
                this.publishStatus(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_verification_fail));
            } catch (BillingException ex) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PLAY STORE", 5, "BillingException in PremiumPurchaseTask", ex);
                this.publishStatus(ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
            } catch (InterruptedException exp) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PREMIUM_PURCHASE", 1, "InterruptedException occured", exp);

            } catch (Exception ex) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("PREMIUM_PURCHASE", 1, "Generic Exception occurred in PremiumPurchaseTask", ex);
            } finally {
                try {
                    if (manager != null) {
                        // The manager is deinitialised on every exit, and a failure is only
                        // logged.
                        manager.deinit();
                    }
                } catch (Exception exp) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PREMIUM_PURCHASE", 1, "Deinit failed");
                }
            }
            return success;
        }

        /**
         * On cancelled
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 5, "Purchase flow cancelled on " + listener);
            if (this.listener != null) {
                synchronized (cancelLock) {
                    // After the purchase data has arrived, the cancel is recorded for the worker.
                    // Before that, an attached listener gets a false holder immediately.
                    if (purchaseStarted) {
                        cancelRequested = true;
                    } else {
                        this.listener.onStateChange(new ValueHolder(false));
                    }
                }
            }
        }

        /**
         * Finish the task.
         *
         * @param result the result
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 5, "Purchase flow completed on " + listener + " with result " + result);
            // Sets productRequestCode on the same condition as InAppPurchaseTask, but stores no
            // product id in preferences.
            if (purchaseStarted && (!purchaseRecorded || !purchaseSuccessful)) {
                if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
                    productRequestCode = REQUEST_CODE_GPE;
                } else {
                    productRequestCode = REQUEST_CODE_DEFAULT;
                }
            }
            // Verification starts whenever the task result is true, without also requiring
            // purchaseSuccessful as InAppPurchaseTask does.
            if (result) {
                PurchaseVerifier.getInstance().startVerification();
            }
            if (this.listener != null) {
                // The listener sees true only when both the store step and the server recording
                // succeeded; both outcomes carry the last error.
                if (result && purchaseSuccessful) {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLastError()));
                } else {
                    this.listener.onStateChange(new ValueHolder(false, LicenseBackend2.getInstance().getLastError()));
                }
            }
        }
    }

    /**
     * The Class PremiumPurchaseRecordTask.
     */
    public static class PremiumPurchaseRecordTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** The listener. */
        private LicenseCallback listener;

        /** The info. */
        RegisterInfo info = null;

        /**
         * Instantiates a new premium purchase record task.
         *
         * @param listener callback to deliver result on
         */
        public PremiumPurchaseRecordTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Record purchase.
         */
        @Override
        protected Boolean doInBackground(RegisterInfo... registerInfo) {
            // Confirms an already-made premium purchase with the server using the first
            // RegisterInfo; at least one argument is required.
            info = registerInfo[0];
            return LicenseBackend2.getInstance().confirmPremiumPurchase(info);
        }

        /**
         * Deliver result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            String identifier = String.valueOf(LicenseManager.getInstance().getPremiumOrderId());
            if (LogHelper.enabled)
                LogHelper.logMessage("PREMIUM_PURCHASE", 1, "Purchase done : " + identifier);
            // The three-part holder of result, premium order id and last error goes to the
            // listener first.
            if (this.listener != null) {
                ValueHolder holder = new ValueHolder(result, identifier, error);
                this.listener.onStateChange(holder);
            }
            // Verification starts after the listener has been notified, and only on a true result.
            if (result) {
                PurchaseVerifier.getInstance().startVerification();
            }
        }
    }

    /**
     * Updates the license with its current status.
     */
    public static class LicenseStatusUpdateTask extends AsyncTask<Void, Void, Boolean> implements ActionCallback {

        /** The listener. */
        LicenseCallback listener;

        public LicenseStatusUpdateTask(LicenseCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The backend update's outcome is logged and becomes the task result.
            boolean updated = LicenseBackend2.getInstance().updateLicenseWithStatus();
            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 1, "updateLicenseWithStatus : " + updated);
            // Reads the status from LicenseManager and writes that same value back through
            // setLicenseStatus after the backend update.
            LicenseManager.getInstance().setLicenseStatus(LicenseManager.getInstance().getLicenseStatus());
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.listener != null) {
                // Delivers only the Boolean result, without error details.
                this.listener.onStateChange(new ValueHolder(result.booleanValue()));
            }
        }

        @Override
        public void detachListener() {
            // Implements ActionCallback, so callers holding the task through that interface can
            // detach it.
            this.listener = null;
        }
    }

    /**
     * Registers the given product key.
     */
    public static class ProductKeyRegistrationTask extends AsyncTask<String, Void, RegistrationDetails> {

        /** The listener. */
        private LicenseCallback listener;

        private int type;

        public ProductKeyRegistrationTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        @Override
        protected RegistrationDetails doInBackground(String... params) {
            RegistrationDetails details;
            // Without a product key argument no request is sent and null is returned, which the
            // listener sees as a disabled holder.
            if (params != null && params.length != 0) {
                LicenseBackend2 backend = LicenseBackend2.getInstance();
                RegisterInfo registerInfo = backend.createRegisterInfo(1);
                registerInfo.iActivationMethod = 2;
                registerInfo.strProductKey = params[0];
                // The one-time password, country code and mobile number are read from the
                // UserRegistrationInfo singleton when the worker runs, alongside the key from
                // params[0].
                registerInfo.otp = UserRegistrationInfo.getInstance().mobileOtp;
                registerInfo.strCountryCode = UserRegistrationInfo.getInstance().getCountryCode();
                registerInfo.strMobileNumber = UserRegistrationInfo.getInstance().getPhoneNumber();
                details = backend.registerProductKey(registerInfo);
            } else {
                details = null;
            }
            return details;
        }

        @Override
        protected void onPostExecute(RegistrationDetails details) {
            // enabled is true exactly when the backend returned details. The details, or null, go
            // along as payload, tagged with the constructor's type.
            ValueHolder holder = new ValueHolder(this.type);
            if (details == null) {
                holder.setEnabled(false);
            } else {
                holder.setEnabled(true);
            }
            holder.setPayload(details);
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * Requests registration details without user data.
     */
    public static class RegistrationDetailsTask extends AsyncTask<String, Void, RegistrationDetails> {

        /** The listener. */
        private LicenseCallback listener;

        private int type;

        public RegistrationDetailsTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        @Override
        protected RegistrationDetails doInBackground(String... params) {
            // Type 113, with user name, mobile number and e-mail all null and expiry 12. The
            // params are ignored.
            RegisterInfo registerInfo = LicenseBackend2.getInstance().createRegisterInfo(113);
            registerInfo.iActivationMethod = 2;
            registerInfo.strUserName = null;
            registerInfo.strMobileNumber = null;
            registerInfo.strEmailID = null;
            registerInfo.iExpiryPeriod = 12;
            return LicenseBackend2.getInstance().requestRegistrationDetails(registerInfo);
        }

        @Override
        protected void onPostExecute(RegistrationDetails details) {
            // enabled mirrors whether requestRegistrationDetails returned an object, and that
            // object, or null, is the payload.
            ValueHolder holder = new ValueHolder(this.type);
            if (details == null) {
                holder.setEnabled(false);
            } else {
                holder.setEnabled(true);
            }
            holder.setPayload(details);
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * Sends a promotional SMS to the selected contacts and extends the license when enough were reached.
     */
    public static final class PromoteExtensionTask extends AsyncTask<Void, ValueHolder, Boolean> implements ActionCallback {

        /**
         * Result of the last extendLicense call. isExtended reads it, and it becomes the task
         * result after a successful send.
         */
        private boolean extended;
        /**
         * Passed to extendLicense as the extension type; nothing in this class changes it from 1.
         */
        private int extensionType = 1;
        private LicenseCallback listener;
        private List<IContact> contacts;
        private String statusMessage;
        private String message;
        /**
         * Set to true in the constructor. When false, doInBackground skips the SMS step and asks
         * for the extension directly.
         */
        private boolean sendMessages;

        public PromoteExtensionTask(LicenseCallback listener, String message, List<IContact> contacts) {
            this.listener = listener;
            this.contacts = contacts;
            // Starts with the extending text; it is replaced by per-number sending texts while
            // messages go out.
            statusMessage = ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_promote_extending);
            this.message = message;
            sendMessages = true;
        }

        @Override
        public void detachListener() {
            this.listener = null;
        }

        public boolean isExtended() {
            return extended;
        }

        private void requestExtension() {
            // The number of months comes from the extension_months_promote integer resource. A
            // code 1 holder with the extending text is published before the server call, and the
            // call's result is kept in extended.
            int months = ApplicationManager.getAppContext().getResources()
                    .getInteger(LicenseResources.Integers.extension_months_promote);
            statusMessage = ApplicationManager.getAppContext().getString(LicenseResources.StringResources.phone_msg_lic_promote_extending);
            publishProgress(new ValueHolder(1, statusMessage));
            extended = LicenseBackend2.getInstance().extendLicense(extensionType, months);
        }

        @Override
        protected void onProgressUpdate(ValueHolder... values) {
            // Each holder goes to onStateReset. Code 1 carries a status text, 2 marks the start of
            // sending and 3 carries a failure message.
            if (this.listener != null) {
                for (int i = 0; i < values.length; i++) {
                    this.listener.onStateReset(values[i]);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            // With sending off, the result is true whatever extendLicense returns; the outcome
            // stays readable through isExtended.
            if (!sendMessages) {
                requestExtension();
                result = true;
            } else if (contacts != null && !contacts.isEmpty()) {
                // Any non-zero status from getConnectivityStatus with argument 1 stops the task
                // before sending and publishes a code 3 holder with the no-network text.
                if (NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(), 1) != 0) {
                    publishProgress(new ValueHolder(3, ApplicationManager.getAppContext()
                            .getString(LicenseResources.StringResources.phone_msg_reg_error_no_network)));
                    result = false;
                } else {
                    // A code 2 holder with no text marks the start of sending.
                    publishProgress(new ValueHolder(2));
                    // Numbers are counted first so the progress text can show a position out of a
                    // total. Contacts with null number arrays add nothing; for example, contacts
                    // with 2, null and 1 numbers give a total of 3.
                    int totalNumbers = 0;
                    for (IContact contact : contacts) {
                        IPhoneNumber[] numbers = contact.getPhoneNumbers();
                        totalNumbers = numbers != null ? numbers.length + totalNumbers : totalNumbers;
                    }
                    int messagesSent = 0;
                    int sentContactCount = 0;
                    for (IContact contact : contacts) {
                        IPhoneNumber[] numbers = contact.getPhoneNumbers();
                        int contactReached = 0;
                        if (numbers != null) {
                            for (IPhoneNumber number : numbers) {
                                // The position shown is messagesSent + 1, so it advances only on
                                // delivered messages. If the first of three numbers fails, the
                                // second is still shown as 1 of 3.
                                statusMessage = String.format(ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_promote_sending_part),
                                        Integer.valueOf(messagesSent + 1), Integer.valueOf(totalNumbers));
                                publishProgress(new ValueHolder(1, statusMessage));
                                // extractNetworkPortion strips the stored number down to its
                                // dialable part before the SMS record is built.
                                String address = PhoneNumberUtils.extractNetworkPortion(number.getNumber());
                                SmsRecord sms = new SmsRecord(address, message);
                                // Status 4 from the default SIM counts as delivered. Otherwise the
                                // same record is sent again through TelephonyInfo.ALTERNATE_SIM,
                                // and a 4 there counts too.
                                int status = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(sms, 120000L);
                                // Status 4 means sent; otherwise retry through the alternate SIM
                                if (status == 4) {
                                    messagesSent++;
                                    contactReached = 1;
                                } else if (status != 4
                                        && QhSmsManager.getInstance(ApplicationManager.getAppContext())
                                        .sendMessage(sms, 120000L, TelephonyInfo.ALTERNATE_SIM) == 4) {
                                    messagesSent++;
                                    contactReached = 1;
                                }
                            }
                        }
                        // A contact counts once if any of its numbers was reached, however many
                        // messages got through.
                        sentContactCount = contactReached != 0 ? sentContactCount + 1 : sentContactCount;
                    }
                    if (LogHelper.enabled)
                        LogHelper.logMessage("SETTINGS", 1, "messagesSent: " + messagesSent + " ,sentContactCount: " + sentContactCount);
                    // At least two reached contacts are needed. With contact A whose two numbers
                    // both fail and contact B whose one number succeeds, the count is 1 and the
                    // task fails with the sending-failed text; two contacts with one delivery each
                    // pass.
                    if (sentContactCount < 2) {
                        publishProgress(new ValueHolder(3, ApplicationManager.getAppContext()
                                .getString(LicenseResources.StringResources.phone_msg_lic_promote_sending_failed)));
                        result = false;
                    } else {
                        // The promo is marked dismissed for the current activation mode before the
                        // extension is requested, so this happens even if extendLicense fails. The
                        // task result is the extension outcome.
                        RegistrationHelper.markPromoDismissed(PhoneLicenseService.activationMode());
                        requestExtension();
                        result = extended;
                    }
                }
            } else {
                // A null or empty contact list publishes the validation text as a code 3 holder
                // and sends nothing.
                publishProgress(new ValueHolder(3, ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_lic_promote_validation)));
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.listener != null) {
                // Every outcome carries the backend's last error, including failures decided
                // locally before any server call.
                this.listener.onStateChange(new ValueHolder(result.booleanValue(), LicenseBackend2.getInstance().getLastError()));
            }
        }
    }

    /**
     * Renews the license and updates the status notifications.
     */
    public static class LicenseRenewalTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** The info. */
        RegisterInfo info;

        /** The listener. */
        private LicenseCallback listener;

        public LicenseRenewalTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        @Override
        protected void onPreExecute() {
            // Clears the notification for the current state before renewing: 14002 when flag 128
            // is set, otherwise 14005 and 14004 when flag 4 is set. Flag 128 wins when both are
            // set.
            if (StateUpdater.isFlagSet(128L)) {
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
            } else if (StateUpdater.isFlagSet(4L)) {
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14005);
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14004);
            }
        }

        @Override
        protected Boolean doInBackground(RegisterInfo... registerInfo) {
            info = registerInfo[0];
            // Only the first RegisterInfo is renewed; execute needs at least one.
            return LicenseBackend2.getInstance().renewLicense(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flags are read again after renewal, so a notification is shown again only if its
            // state is still set. 14004 is not shown again here.
            if (StateUpdater.isFlagSet(128L)) {
                RegistrationHelper.showNotification(14002, LicenseResources.StringResources.app_name,
                        NotificationMessages.notActivatedMsg, null, RegistrationHelper.getLaunchPendingIntent());
            } else if (StateUpdater.isFlagSet(4L)) {
                RegistrationHelper.showNotification(14005, LicenseResources.StringResources.app_name,
                        NotificationMessages.expiredMsg, null, RegistrationHelper.getLaunchPendingIntent());
            }
            // A successful renewal runs the shared activation-success handler before the listener
            // is told.
            if (result) {
                ActivationHandler.onActivationSuccess();
            }
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            // The holder gets the result, LicenseManager's order id as text and the backend's last
            // error.
            String identifier = String.valueOf(LicenseManager.getInstance().getOrderId());
            if (this.listener != null) {
                this.listener.onStateChange(new ValueHolder(result.booleanValue(), identifier, error));
            }
        }
    }

    /**
     * The Class ActivationAsyncTask.
     */
    public static class ActivationAsyncTask extends AsyncTask<RegisterInfo, Void, Boolean> {

        /** Whether the activation was done in-app. */
        private boolean inAppActivation;
        /** The push registration id sent with the request. */
        private String gcmRegistrationId;
        /** The listener. */
        private LicenseCallback listener;

        public ActivationAsyncTask(LicenseCallback listener) {
            this.listener = listener;
            // Logs construction only; nothing else happens before execute.
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "ActivationAsyncTask");
        }

        @Override
        protected void onPreExecute() {
            // Notification 14002 is cleared before activation and shown again afterwards only if
            // flag 128 is still set.
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "ActivationAsyncTask : preExecute");
        }

        @Override
        protected Boolean doInBackground(RegisterInfo... registerInfo) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "ActivationAsyncTask : doInBackground");
            RegisterInfo info = registerInfo[0];
            // Activation method 2 marks an in-app activation, which later decides whether the
            // stored push id is resent.
            if (info.iActivationMethod == 2) {
                inAppActivation = true;
            } else {
                inAppActivation = false;
            }
            // The push registration id carried by the request is remembered, so onPostExecute can
            // mark push as registered or not.
            gcmRegistrationId = info.strGCMRegistrationId;
            if (LogHelper.enabled)
                LogHelper.logMessage("PUSH NOTIFICATION", 1, "ActivationAsyncTask: GCM Id being sent:" + info.strGCMRegistrationId);
            // Only the first RegisterInfo is activated, and the backend's Boolean is the task
            // result.
            return LicenseBackend2.getInstance().activate(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "ActivationAsyncTask : onPostExecute");
            if (result) {
                ActivationHandler.onActivationSuccess();
                // For an in-app activation with a non-blank stored push id, the id is marked
                // pending and sent again. When no id is stored at all, a fresh push registration
                // starts.
                if (inAppActivation
                        && !StringUtils.isBlank(PushRegistration.getRegistrationId())
                        && result) {
                    PushRegistration.setPending(true);
                    PushRegistration.updateRegistrationId(PushRegistration.getRegistrationId());
                }
                if (PushRegistration.getRegistrationId() == null) {
                    PushRegistration.register();
                }
                // PushSettings records registered when the request carried a push id, whatever
                // PushRegistration holds now.
                if (gcmRegistrationId == null) {
                    PushSettings.setRegistered(false);
                } else {
                    PushSettings.setRegistered(true);
                }
            }
            // Shown on success and failure alike, whenever flag 128 is set after the call.
            if (StateUpdater.isFlagSet(128L)) {
                RegistrationHelper.showNotification(14002, LicenseResources.StringResources.app_name,
                        NotificationMessages.notActivatedMsg, null, RegistrationHelper.getLaunchPendingIntent());
            }
            RegistrationError error = LicenseBackend2.getInstance().getLastError();
            // The listener gets the result, the license order id as text and the backend's last
            // error.
            String identifier = String.valueOf(LicenseManager.getInstance().getOrderId());
            if (LogHelper.enabled)
                LogHelper.logMessage("ACTIVATION", 1, "ActivationAsyncTask : listenerNull : " + (listener == null));
            if (this.listener != null) {
                this.listener.onStateChange(new ValueHolder(result.booleanValue(), identifier, error));
            }
        }
    }

    /**
     * Activates the license after a Play Store licensing check.
     */
    public static class PlayLicenseActivationTask extends AsyncTask<Void, String, Boolean> {

        /** The user id returned by the licensing check. */
        private String userId;
        /** The registration details returned by the server. */
        private RegistrationDetails registrationDetails;
        /** The error reported to the listener on failure. */
        RegistrationError error = null;
        /** The listener. */
        private LicenseCallback listener;

        public PlayLicenseActivationTask(LicenseCallback listener) {
            this.listener = listener;
        }

        /**
         * Detach listener.
         */
        public void detachListener() {
            this.listener = null;
        }

        /**
         * Set from the licensing response on codes 0 and 2; null otherwise.
         */
        public String getUserId() {
            return userId;
        }

        /**
         * Holds whatever activateWithPlayLicense returned, which may be null even after a true
         * result.
         */
        public RegistrationDetails getRegistrationDetails() {
            return registrationDetails;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each published message reaches onStateReset in its own holder.
            super.onProgressUpdate(values);
            if (this.listener != null) {
                for (int i = 0; i < values.length; i++) {
                    this.listener.onStateReset(new ValueHolder(values[i]));
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context context = ApplicationManager.getAppContext();
            LicenseBackend2 backend = LicenseBackend2.getInstance();
            // Declared outside the try so the finally block can destroy it, including when
            // construction itself threw.
            LicensingHelper helper = null;
            LicensingHelper.LicenseResponse licenseResult;
            try {
                helper = new LicensingHelper(context);
                // Runs the store licensing check for this package with the public key from
                // LicenseKeyProvider; the response code is logged.
                licenseResult = helper.checkLicense(context.getPackageName(), LicenseKeyProvider.getPublicKey());
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 3, "Licensing check : " + licenseResult.getResponseCode());
            } catch (DetailedPlatformException ex) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 3, ex.toString());
                // Each exception type publishes the retry message, builds an error and returns
                // false. The finally block still destroys the helper.
                return publishRetryError(context, backend);
            } catch (PlatformException ex) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 3, ex.toString());
                return publishRetryError(context, backend);
            } catch (InterruptedException ex) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PLAY STORE", 3, ex.toString());
                return publishRetryError(context, backend);
            } finally {
                // The helper is destroyed on every exit from this try, before the switch reads the
                // response.
                if (helper != null) {
                    helper.destroy();
                }
            }
            // Reaching this line means the check returned normally, because each catch returns, so
            // licenseResult is assigned.
            int responseCode = licenseResult.getResponseCode();
            if (LogHelper.enabled)
                LogHelper.logMessage("PLAY STORE", 3, "Licensing response " + responseCode);
            switch (responseCode) {
                // Responses 0 and 2 clear the piracy flag and activate with the store user id as
                // UID, request type 106 and expiry 12. The task returns true even when the server
                // returns no details.
                case 0:
                case 2: {
                    backend.setPiracyStatus(false, 0);
                    userId = licenseResult.getUserId();
                    RegisterInfo info = backend.createRegisterInfo(106);
                    info.iActivationMethod = 2;
                    info.strUserName = null;
                    info.strMobileNumber = null;
                    info.strEmailID = null;
                    info.strUID = userId;
                    info.iExpiryPeriod = 12;
                    registrationDetails = backend.activateWithPlayLicense(info);
                    return true;
                }
                // Responses 1, 3, 258 and 259 set the piracy flag with value 2, publish the piracy
                // message and fail with a matching error.
                case 1:
                case 3:
                case 258:
                case 259: {
                    backend.setPiracyStatus(true, 2);
                    String string = context.getString(LicenseResources.StringResources.phone_msg_lic_playstore_activation_piracy);
                    publishProgress(string);
                    error = backend.newError();
                    error.strDescription = string;
                    error.iStatusCode = 0;
                    error.type = 1;
                    error.reason = 1;
                    return false;
                }
                // Response 257 fails with the server-failure message but leaves the piracy status
                // unchanged.
                case 257: {
                    String string = context.getString(LicenseResources.StringResources.phone_msg_lic_playstore_activation_server_failure);
                    publishProgress(string);
                    error = backend.newError();
                    error.strDescription = string;
                    error.iStatusCode = 0;
                    error.type = 1;
                    error.reason = 1;
                    return false;
                }
                // Any other code fails with the retry message, the same text used for the
                // exceptions above.
                default: {
                    String string = context.getString(LicenseResources.StringResources.phone_msg_lic_playstore_activation_license_retry);
                    error = backend.newError();
                    error.strDescription = string;
                    error.iStatusCode = 0;
                    error.type = 1;
                    error.reason = 1;
                    publishProgress(string);
                    return false;
                }
            }
        }

        /**
         * Publishes the retry message and records it as the error.
         */
        private Boolean publishRetryError(Context context, LicenseBackend2 backend) {
            // Shared by the three catch branches, so every failed licensing call publishes the
            // same retry text and leaves the same error fields.
            String string = context.getString(LicenseResources.StringResources.phone_msg_lic_playstore_activation_license_retry);
            publishProgress(string);
            error = backend.newError();
            error.strDescription = string;
            error.iStatusCode = 0;
            error.type = 1;
            error.reason = 1;
            return false;
        }

        @Override
        protected void onCancelled() {
            // Cancelling reports a plain false holder.
            if (this.listener != null) {
                this.listener.onStateChange(new ValueHolder(false));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.listener != null) {
                // Three outcomes. Details present gives true with the backend's license details.
                // Otherwise a stored error gives false with it. With neither, true is reported
                // with the license details, which is what the 0/2 path reaches when activation
                // returned null.
                if (result && registrationDetails != null) {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLicenseDetails()));
                } else if (error != null) {
                    this.listener.onStateChange(new ValueHolder(false, error));
                } else {
                    this.listener.onStateChange(new ValueHolder(true, LicenseBackend2.getInstance().getLicenseDetails()));
                }
            }
        }
    }

    /**
     * Updates the registered e-mail and user name.
     */
    public static class UpdateUserDetailsTask extends AsyncTask<Void, Void, Boolean> {

        private String email;
        private String userName;
        /** The listener. */
        private LicenseCallback listener;
        private int type;

        public UpdateUserDetailsTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        public void setEmail(String email) {
            // Only stored; it must be set before execute, or null is sent.
            this.email = email;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A bare RegisterInfo, not one from createRegisterInfo, carries only the e-mail and
            // user name set through the setters.
            RegisterInfo info = new RegisterInfo();
            info.strEmailID = email;
            info.strUserName = userName;
            return LicenseBackend2.getInstance().updateUserDetails(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The e-mail from the setter is echoed back as payload, not anything from the server.
            ValueHolder holder = new ValueHolder(this.type);
            holder.setPayload(email);
            holder.setEnabled(result.booleanValue());
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * The Class UpdateMobileNumberAsyncTask.
     */
    public static class UpdateMobileNumberAsyncTask extends AsyncTask<String, Void, Boolean> {

        private String mobileNumber;
        private String countryCode;
        /** The listener. */
        private LicenseCallback listener;
        private int type;

        public UpdateMobileNumberAsyncTask(LicenseCallback listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result;
            // params[0] is the country code and params[1] the number. Fewer than two returns false
            // and leaves both fields null, so the payload delivered is null.
            if (params != null && params.length >= 2) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("LICENSE_MANAGER", 1, "UpdateMobileNumberAsyncTask : " + params[0] + " : " + params[1]);
                countryCode = params[0];
                mobileNumber = params[1];
                boolean updated = LicenseBackend2.getInstance().updateMobileNumber(countryCode, mobileNumber);
                if (updated) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("LICENSE_MANAGER", 1, "UpdateMobileNumberAsyncTask : done with mobile updation  ");
                    // On success the stored mobile number and country code are removed from the
                    // encrypted preferences and PREF_MOB_VER_STATUS is set to 3.
                    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOBILE_NUMBER");
                    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_COUNTRY_CODE");
                    EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", Integer.valueOf(3));
                }
                // Event 50 with the outcome and 56 is posted from the worker thread on both
                // success and failure.
                ApplicationManager.getInstance().postEvent(50, Boolean.valueOf(updated), 56);
                result = updated;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("LICENSE_MANAGER", 1, "UpdateMobileNumberAsyncTask : Invalid params");
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ValueHolder holder = new ValueHolder(this.type);
            // The new number goes back as payload, tagged with the constructor's type, with
            // enabled set from the update outcome.
            holder.setPayload(mobileNumber);
            holder.setEnabled(result.booleanValue());
            if (this.listener != null) {
                this.listener.onStateChange(holder);
            }
        }
    }

    /**
     * Synchronises the license with the server, or refreshes it locally when offline.
     */
    public static class LicenseSyncTask extends AsyncTask<Void, Void, Boolean> implements ActionCallback {

        /**
         * Built in the constructor from the caller's code and reused as the single holder
         * delivered in onPostExecute.
         */
        private ValueHolder result = null;
        /**
         * The singleton is taken when the task is created and used for both the request and the
         * error read afterwards.
         */
        private LicenseBackend2 backend = LicenseBackend2.getInstance();
        /** The listener. */
        private LicenseCallback listener;
        /**
         * Both sent with the request and used to decide how the result holder is filled.
         */
        private int activationMethod;

        public LicenseSyncTask(LicenseCallback listener, int activationMethod, int code) {
            this.listener = listener;
            this.activationMethod = activationMethod;
            result = new ValueHolder(code);
            this.listener = listener;
        }

        @Override
        public void detachListener() {
            this.listener = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Request type 108 on the silver edition, 101 otherwise.
            int type = EditionFlags.isSilverEdition() ? 108 : 101;
            RegisterInfo info = backend.createRegisterInfo(type);
            info.iActivationMethod = activationMethod;
            // && binds tighter than ?:, so the server sync runs only when the device is connected
            // and online checks are enabled; otherwise the license is refreshed locally. For
            // example, connected with online checks off takes refreshLicense.
            return NetworkUtil.isConnected(ApplicationManager.getAppContext())
                    && EditionFlags.isOnlineCheckEnabled() ? backend.syncLicense(info)
                    : backend.refreshLicense();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Only methods 1 and 2 fill the holder, and method 2 also labels it with the order id.
            // Any other method delivers the holder with only its constructor code.
            switch (activationMethod) {
                case 1:
                    result.setEnabled(success.booleanValue());
                    result.setPayload(backend.getLastError());
                    break;
                case 2:
                    result.setEnabled(success.booleanValue());
                    result.setPayload(backend.getLastError());
                    result.setLabel(String.valueOf(LicenseManager.getInstance().getOrderId()));
                    break;
                default:
                    break;
            }
            if (this.listener != null) {
                this.listener.onStateChange(result);
            }
        }
    }

    /**
     * Consumes the items already purchased from the store.
     *
     * @param mgr the manager
     * @return false if the purchased items could not be fetched
     */
    private static boolean consumePurchasedItems(PremiumManager mgr) {
        // Returns false only when querying purchases throws. An exception on a single item is
        // logged and the loop moves on.
        boolean success = true;
        try {
            List<PurchaseResponse> items = mgr.queryPurchases();
            if (items != null) {
                for (PurchaseResponse item : items) {
                    try {
                        // For each returned purchase the manager is asked isProductOwned with its
                        // token, and the answer is only logged.
                        boolean result = mgr.isProductOwned(item.getToken());
                        if (LogHelper.enabled)
                            LogHelper.logMessage("LICENSE_MANAGER", 5, "Consumed item : " + item.getSelectedScheme() + " : " + result);
                    } catch (Exception exp) {
                        if (LogHelper.enabled)
                            LogHelper.logWithThrowable("LICENSE_MANAGER", 5, "Failed to consume item : " + item.getSelectedScheme(), exp);
                    }
                }
            }
        } catch (Exception exp) {

            if (LogHelper.enabled)
                LogHelper.logWithThrowable("LICENSE_MANAGER", 5, "Failed to Fetch items", exp);
            success = false;
        }
        return success;
    }

    /**
     * Calls os service to update os version in server
     */
    public static void updateOsVersion() {
        // Starts a new thread and returns at once; callers get no result.
        Thread osThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String osVersion = DeviceInfo.getOsVersion();
                // PREF_OS_VERSION_UPDATED is set only after a successful upload, so once it is set
                // later calls skip the upload, while failures leave it unset for the next call.
                boolean isUp = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_OS_VERSION_UPDATED", false);
                // Null or blank versions are only logged.
                if (osVersion != null && !osVersion.trim().equals("")) {
                    if (isUp) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 5, "Os Already Updated");
                    } else if (LicenseBackend2.getInstance().updateOsVersion(osVersion)) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 3, "Os Version updated successfully.");
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_OS_VERSION_UPDATED", true);
                    } else {
                        RegistrationError regError = LicenseBackend2.getInstance().getLastError();
                        String desc = null;
                        if (regError != null) {
                            // An error of type 5 hands the job to
                            // LicenseTaskScheduler.dispatch(2); the build-version upload uses 1
                            // for the same case.
                            if (5 == regError.getType()) {
                                LicenseTaskScheduler.dispatch(2);
                            }
                            // The description, type and status code are joined only for the log;
                            // with no error object the log shows null.
                            desc = regError.getDescription() + ", Error Type: " + regError.getType() + ", StatusCode: " + regError.getStatusCode();
                        }
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 5, "OS Version could not be updated. Error desc: " + desc + ", New OS Version: "
                                    + osVersion);
                    }
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("MAIN", 5, "Invalid Os Version.");
                }
            }
        });
        osThread.start();
    }

    /**
     * Calls BuildVersion service to update versionName in server
     */
    public static void updateBuildVersion() {
        Thread buildThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The version name is read for this app's own package.
                String buildVersion = ApplicationUtils.getAppVersionName(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName());
                // PREF_BUILD_VERSION_UPDATED plays the same once-only role for the build version
                // as the OS flag does above.
                boolean isUp = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_BUILD_VERSION_UPDATED", false);
                if (buildVersion != null && !buildVersion.trim().equals("")) {
                    if (isUp) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 5, "Already Updated");
                    } else if (LicenseBackend2.getInstance().updateBuildVersion(buildVersion)) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 3, "Build Version updated successfully.");
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_BUILD_VERSION_UPDATED", true);
                    } else {
                        RegistrationError regError = LicenseBackend2.getInstance().getLastError();
                        String desc = null;
                        if (regError != null) {
                            if (5 == regError.getType()) {
                                // Type 5 errors go to LicenseTaskScheduler.dispatch(1); other
                                // errors are only logged.
                                LicenseTaskScheduler.dispatch(1);
                            }
                            desc = regError.getDescription() + ", Error Type: " + regError.getType() + ", StatusCode: " + regError.getStatusCode();
                        }
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 5, "Build Version could not be updated. Error desc: " + desc + ", New Build Version: "
                                    + buildVersion);
                    }
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("MAIN", 5, "Invalid Build Version.");
                }
            }
        });
        buildThread.start();
    }

    /**
     * Calls VirusDB date service to update the virus database date in server
     */
    public static void updateVirusDatabase() {
        Thread virusThread;
        virusThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // A database date of zero or less skips the upload without logging.
                long vdbDate = ScanUtil.getVirusDatabaseDate();
                if (vdbDate > 0L) {
                    // Formatted with the yyyy-MM-dd pattern, then any slash is replaced by a dash,
                    // so the text sent uses dashes as separators.
                    String vdbDateStr = DateUtils.formatDate(vdbDate, "yyyy-MM-dd");
                    if (vdbDateStr != null && !vdbDateStr.trim().equals("")) {
                        vdbDateStr = vdbDateStr.replace("/", "-");
                        // Unlike the OS and build uploads, no stored flag is kept, so every call
                        // posts the date, and errors of any type are only logged.
                        if (LicenseBackend2.getInstance().updateVirusDbDate(vdbDateStr)) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("MAIN", 3, "Virus database date updated successfully.");
                        } else {
                            RegistrationError regError = LicenseBackend2.getInstance().getLastError();
                            String desc = null;
                            if (regError != null) {
                                desc = regError.getDescription() + ", Error Type: " + regError.getType() + ", StatusCode: " + regError.getStatusCode();
                            }
                            if (LogHelper.enabled)
                                LogHelper.logMessage("MAIN", 5, "Virus Database could not be updated. Error desc: " + desc + ", Virus DB date: "
                                        + vdbDateStr);
                        }
                    } else {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("MAIN", 5, "Invalid date.");
                    }
                }
            }
        });
        virusThread.start();
    }

}
