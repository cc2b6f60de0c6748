/*
 * Keeps chosen phone numbers in a private vault: importContact copies a number's contact vCard,
 * photo, call log rows and SMS into private files and stores and then removes the public copies,
 * and restoreContactToDevice writes them back or discards them. start registers broadcast
 * receivers and content observers, or on API 24 and above a content-triggered job for the call
 * log. The handlers processCallLogChange, onIncomingSms and processOutgoingSms then record new
 * activity for vault numbers, and for calls and outgoing SMS they delete the public rows. The
 * controller is a lazily created singleton whose context comes from init, so init must run before
 * any other call that touches files, providers or the database. Four marker fields shared by the
 * handlers drop notifications that were already handled.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.contactvcf.SystemInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.encoding.HexUtil;
import com.bratavio.lib.datetime.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ContactsVaultController {

    /**
     * Application context stored by init; it stays null until then, so every method that reaches
     * files, providers or receivers depends on init having run first.
     */
    private Context context;
    /**
     * Created on the first getInstance call and cleared by destroy, so the next getInstance after
     * destroy builds a controller whose fields are all reset to defaults.
     */
    private static ContactsVaultController instance = null;
    /**
     * One receiver object is shared by the call registration and the SMS registration, so a single
     * unregisterReceiver call removes both filters.
     */
    private ContactVaultReceiver receiver;
    /**
     * Set only when the content-observer path is used for the call log, that is below API 24 or
     * when scheduling the job fails; otherwise it stays null.
     */
    private ContactsObserver callLogObserver;
    private SmsObserver smsObserver;
    /**
     * Receives new private call log entries, new SMS entries and error messages; it is null before
     * start and after stop, and every use checks for null.
     */
    private VaultListener listener;
    /**
     * Date of the newest SMS handled so far, shared by onIncomingSms and processOutgoingSmsRow; 0
     * means nothing has been handled yet and disables the timestamp check.
     */
    private long lastProcessedTimeStamp;
    /**
     * Provider _id of the last outgoing SMS row that passed the checks in processOutgoingSmsRow; a
     * row with a smaller _id is skipped.
     */
    private int lastProcessedSmsId;
    /**
     * Baseline _id of the newest sent-box row, taken when the SMS observer is registered;
     * processOutgoingSms handles a sent message only after this value changes.
     */
    private int lastSmsProviderId;
    /**
     * Highest call log _id seen by processCallLogChange; 0 means no event has been handled, so the
     * first event is always accepted.
     */
    private int lastCallLogId;

    private ContactsVaultController() {
    }

    /**
     * Lazy creation without locking; callers are expected to reach it from one thread at a time,
     * or two controllers could be built.
     */
    public static ContactsVaultController getInstance() {
        if (null == instance) {
            instance = new ContactsVaultController();
        }
        return instance;
    }

    /**
     * Stores the application context and initialises the vault database
     * @param context --> Current context
     */
    public void init(Context context) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: init");
        // The application context is kept rather than the caller's context, so the long-lived
        // singleton does not hold on to a short-lived component such as an Activity.
        this.context = context.getApplicationContext();
        ContactVaultDbHelper.createDb(this.context);
    }

    /**
     * Stores the listener and registers the call and sms listeners
     * @param listener object of VaultListener
     */
    public void start(VaultListener listener) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: start");
        // The listener is stored before any receiver or observer is registered, so the first event
        // delivered after registration already finds it.
        this.listener = listener;
        startListeners();
    }

    /**
     * Unregisters the call and sms listeners and releases them
     */
    public void stop() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: stop");
        // Unregistering must come before the fields are nulled, because unregisterReceivers and
        // unregisterSmsObservers read receiver and smsObserver to know what to remove.
        stopListeners();
        smsObserver = null;
        callLogObserver = null;
        receiver = null;
        listener = null;
    }

    /**
     * Clears the database and releases the instance
     */
    public void destroy() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: deinit");
        // Deletes the database through context, so init must have run; receivers are left to stop,
        // which should be called first if start was called.
        clearData();
        instance = null;
    }

    /**
     * Clears the Database
     */
    private void clearData() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: clearData");
        // deleteDb reports success as a boolean; a false result is not treated as an error and
        // only skips the success log.
        if (ContactVaultDbHelper.deleteDb(context)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: clearData : Database deleted successfully");
        }
    }

    /**
     * Copies the data of the legacy database
     * @param legacyDb DatabaseWrapper
     */
    public void copyLegacyData(DatabaseWrapper legacyDb) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: copyLegacyData");
        ContactVaultDbHelper.copyLegacyData(context, legacyDb);
    }

    /**
     * This method starts the call receiver and the sms receiver and observers
     */
    private void startListeners() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: startListeners");
        // The call receiver goes first because registerCallReceiver creates a new receiver object,
        // and registerIncomingSmsReceiver then reuses that same object for the SMS filter.
        startCallReceiver();
        startSmsObservers();
    }

    /**
     * This unregisters the receivers and the sms observers
     */
    private void stopListeners() {

        // Receivers go first; each step catches or guards its own failure, so an unregistered
        // receiver does not stop the observer from being removed.
        unregisterReceivers();
        unregisterSmsObservers();
    }

    /**
     * This method calls method to register the call receiver
     */
    private void startCallReceiver() {
        registerCallReceiver();
    }

    /**
     * This method calls methods to register the incoming sms receiver and the sms observers
     */
    private void startSmsObservers() {
        registerIncomingSmsReceiver();
        registerSmsObservers();
    }

    /**
     * This method registers incoming sms receiver if the version check allows it
     */
    private void registerIncomingSmsReceiver() {
        // Despite the variable name, the value comes from VersionUtil.isBelowKitKat, and the SMS
        // broadcast receiver is registered only when that check returns true.
        boolean isKitKat = VersionUtil.isBelowKitKat();
        if(isKitKat) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: registerIncomingSMSReceiver");
            // Reuses the receiver built by registerCallReceiver when it exists, so both filters
            // sit on one object and a single unregister covers them.
            if (null == receiver)
                receiver = new ContactVaultReceiver();
            IntentFilter filterSms = new IntentFilter();
            filterSms.addAction("android.provider.Telephony.SMS_RECEIVED");
            // A priority close to Integer.MAX_VALUE places this receiver ahead of lower-priority
            // receivers of the ordered SMS_RECEIVED broadcast.
            filterSms.setPriority(Integer.MAX_VALUE - 4);
            context.registerReceiver(receiver, filterSms);
         }
    }

    /**
     * This method registers receiver for outgoing calls
     * and phone state changes
     */
    private void registerCallReceiver() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: registerCallReceiver");
        // Always builds a new receiver, replacing any earlier reference; this is why
        // startListeners calls this method before the SMS registration.
        receiver = new ContactVaultReceiver();
        IntentFilter filterPhone = new IntentFilter();
        filterPhone.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filterPhone.addAction("android.intent.action.PHONE_STATE");
        context.registerReceiver(receiver, filterPhone);
    }

    /**
     * Unregisters the receiver registered for call and sms
     */
    private void unregisterReceivers() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: unregisterReceivers");
        if (null != receiver) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, for example when registration failed earlier; that exception is
                // logged and ignored here.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: unregisterReceivers", e);
            }
        }
    }

    /**
     * This method registers the sms observer if the version check allows it
     */
    boolean registerSmsObservers() {
        boolean result = false;
        boolean isKitKat = VersionUtil.isBelowKitKat();
        // Returns true only when the observer was registered, which happens only when
        // VersionUtil.isBelowKitKat returns true.
        if(isKitKat) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: registerSMSObservers");
            // A new observer object is created on every call, so the pause and resume around SMS
            // import and restore each replace the previous instance.
            smsObserver = new SmsObserver();
            context.getContentResolver().registerContentObserver(ProviderUris.smsUri, true, smsObserver);
            // Takes the sent-box baseline right after registration, so sent messages that already
            // exist are not handled as new by processOutgoingSms.
            initLastSmsId();
            result = true;
        }
        return result;
    }

    /**
     * This method unregisters the sms observer if the version check allows it
     */
    boolean unregisterSmsObservers() {
        boolean result = false;
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: unregisterSMSObservers");
        boolean isKitKat = VersionUtil.isBelowKitKat();
        if(isKitKat) {
            // Returns false when the version check fails or no observer was ever registered; the
            // smsObserver field itself is not cleared here.
            if (null != smsObserver) {
                context.getContentResolver().unregisterContentObserver(smsObserver);
                result = true;
            }
        }
        return result;
    }

    /**
     * This method registers CallLog content observer if android sdk version is below 24,
     * otherwise it schedules a job and falls back to the observer if scheduling fails
     */
    void registerCallLogObserverIfNeeded() {
        // Below API 24 a content observer watches the call log directly; from API 24 a
        // content-triggered job is tried first, and the observer is used only if scheduling
        // reports failure.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerCallLogObserver();
        }
        else {
            //create request and schedule job
            if (!registerCallLogObserverSchedule())
                registerCallLogObserver();
        }
    }

    private void registerCallLogObserver() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: registerCallLogObserver");
        callLogObserver = new ContactsObserver();
        context.getContentResolver().registerContentObserver(ProviderUris.callLogUri, true, callLogObserver);
    }

    void unregisterCallLogObserver() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: unregisterCallLogObserver");
        // Does nothing when the observer was never created, for example when the scheduled job
        // path was used instead.
        if (null != callLogObserver)
            context.getContentResolver().unregisterContentObserver(callLogObserver);
    }

    private boolean registerCallLogObserverSchedule() {
        boolean status = false;
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3,
                    "ContactsVaultController: registerCallLogObserverSchedule");
        ComponentName componentName = new ComponentName(context, CVCallLogSchedulerService.class);
        // Job id 476 must match the id used in unregisterCallLogObserverSchedule, because
        // cancellation builds a new request and relies on that id to find the same job.
        TaskRequest taskRequest = new TaskRequest(476, componentName);
        taskRequest.setTriggerContentUri(ProviderUris.callLogUri);
        // The job fires 500 ms after a call log change is reported.
        taskRequest.setInitialDelayMillis(500); // process call log entry after 500 millis
        status = JobSchedulerCompat.scheduleContentTriggerJob(context, taskRequest);
        return status;
    }

    void unregisterCallLogObserverSchedule() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3,
                    "ContactsVaultController: unregisterCallLogObserverSchedule");

        try {
            // A fresh request with the same id and component is enough for cancellation; any
            // exception from the scheduler is logged and swallowed, so stopping never throws.
            ComponentName componentName = new ComponentName(context, CVCallLogSchedulerService.class);
            TaskRequest taskRequest = new TaskRequest(476, componentName);
            JobSchedulerCompat.cancelJob(context, taskRequest);
        }catch(Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5,
                        "ContactsVaultController: unregisterCallLogObserverSchedule: ", e);
        }

    }

    /**
     * Returns 2 when the number is already in the vault, 1 when no uid can be resolved, the phone
     * numbers cannot be read or any exception other than SecurityException occurs, and 0
     * otherwise. SecurityException is rethrown so the caller can react to a missing permission
     * instead of getting a plain failure code.
     */
    public int importContact(String number, boolean vcfBackup, boolean callLogBackup, boolean smsBackup) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact");
        try {
            //if number is private, import fails
            if (isPrivateNumber(number))
                return 2;

            // For a number with no contact, resolveUid returns null when the number has at most
            // seven characters and contains a plus sign, and importContact then returns 1.
            String uid = resolveUid(number);
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : uid: " + uid);
            if (null == uid)
                return 1;
            //If Number belongs to a contact then extract all related numbers
            if (ContactLookup.hasContact(context, number)) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : number belongs to contact");
                String contactID = ContentProviderWrapper.getContactID(context, number);
                String displayName = ContactLookup.getContactName(context, uid);
                List<String> phoneNumbers = getPhoneNumbers(number);
                if (null == phoneNumbers) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : Cloud not retrieve phone numbers");
                    return 1;
                }
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : Phone Numbers: " + phoneNumbers);

                // Photo and vCard are handled once per contact, before any numbers are stored; a
                // non-numeric contact id throws inside it, so importContact returns 1 before any
                // vault entry is added.
                importContactDetails(vcfBackup, contactID, uid);

                for (int i = 0; i < phoneNumbers.size(); i++) {
                    String phone = phoneNumbers.get(i);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : Processing Number: " + phone);
                    // Numbers that are already private are skipped, so repeating an import does
                    // not duplicate entries; the loop index still advances, so each suffix stays
                    // tied to the number's position in the list.
                    if (ContactsVaultDbUtil.containsUid(phone)) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : " + phone + " already private");
                    } else {
                        //keep only the network portion of the number for the stored entry
                        String networkNumber = PhoneNumberUtils.extractNetworkPortion(phone);
                        // The first number keeps the contact uid and later ones get a suffix, so
                        // all of a contact's numbers stay distinct while the shared uid is passed
                        // as the last argument for grouping.
                        String privateUid = uniqueUid(uid, i);
                        VaultEntry vaultEntry = new VaultEntry(privateUid, networkNumber, displayName, vcfBackup, uid);
                        // A positive id from getEntryId is logged as a successful add; a
                        // non-positive id is not treated as an error, and the logs are still
                        // imported.
                        if (ContactsVaultDbUtil.getEntryId(vaultEntry.contactEntry) > 0) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : " + phone + " Added successfully");
                        }
                        // The raw phone string, not the network portion stored in the entry, is
                        // used to find and delete public call log and SMS rows.
                        importLogs(phone, privateUid, callLogBackup, smsBackup);
                    }
                }
            } else {
                //if number is a unknown number then save to DB
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : unknown number");
                VaultEntry vaultEntry = new VaultEntry(uid, number, "", vcfBackup, "");
                if (ContactsVaultDbUtil.getEntryId(vaultEntry.contactEntry) > 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContact : " + number + " Added successfully");
                }
                importLogs(number, uid, callLogBackup, smsBackup);
            }
            return 0;
        } catch(SecurityException se){
            throw se;
        }catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: importContact : Exception", e);
            return 1;
        }
    }

    /**
     * This method imports vCard data to private vcf backup store, and saves contact picture
     * If contact picture is present and also deletes the profile picture
     * @param vcfBackup backup configuration for importing contact vcard
     * @param contactId contactId of the contact
     * @param uid uid of the contact
     */
    private void importContactDetails(boolean vcfBackup, String contactId, String uid) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContactDetails");

        // Both ids must be non-blank; otherwise neither the photo nor the vCard is saved.
        if (!StringUtils.isBlank(contactId) && !StringUtils.isBlank(uid)) {
            //save image
            Uri uri = ContentProviderWrapper.getContactProfilePicUri(context, contactId);
            // The photo is saved before the vCard step because importVcf deletes the device
            // contact's photo, so the image must already be copied when that happens.
            if (null != uri) {
                boolean result = writeImage(uri, uid);
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContactDetails : Save Image: " + result);
            }

            if (vcfBackup) {
                //import vcf data
                boolean status = importVcf(Integer.parseInt(contactId), uid);
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importContactDetails : Import VCF: " + status);
            }
        }
    }

    /**
     * This method writes contact image to the private folder
     * @param bitMapUri uri of the bitmap
     * @param privateUid uid of the backup
     * @return true if a bitmap was decoded and processed without error, otherwise false
     */
    private boolean writeImage(Uri bitMapUri, String privateUid) {
        boolean success = false;
        final int Quality100 = 100; //Value for Bitmap compression Quality
        InputStream aInpStream = null;
        FileOutputStream fOutStream = null;
        // A null uri or blank uid returns false without touching the file system.
        if (null != bitMapUri && !StringUtils.isBlank(privateUid)) {
            try {
                aInpStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), bitMapUri);
                if (null != aInpStream) {
                    // A stream that cannot be decoded yields a null bitmap, which leaves success
                    // false and writes no file.
                    Bitmap bmBitmapPhoto = BitmapFactory.decodeStream(aInpStream);
                    if (null != bmBitmapPhoto) {
                        aInpStream.close();
                        String aStrOutputBitmap = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator);
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: writeImage : path: " + aStrOutputBitmap);
                        File file = new File(aStrOutputBitmap);
                        boolean exists = file.exists();
                        // mkdir creates just the pContactVcf folder under the app's files
                        // directory, which already exists, so a single level is enough.
                        if (exists || file.mkdir()) {
                            aStrOutputBitmap = file.getAbsolutePath() + File.separator + privateUid + ".PNG";
                            // The image is saved as uid.PNG with an upper-case extension;
                            // deleteContactImage, getContactPhoto and the ".PNG" suffix match in
                            // secureDeletePrivateContacts rely on that exact name.
                            fOutStream = new FileOutputStream(aStrOutputBitmap, false);
                            final Bitmap.CompressFormat aBitCompresFormat = Bitmap.CompressFormat.PNG;
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bmBitmapPhoto.compress(aBitCompresFormat, Quality100, fOutStream);
                        } else {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: writeImage : Folder does not exists");
                        }
                        success = true;
                    }
                }
            } catch (Exception ex) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: writeImage : Unable to save contact image", ex);
            } finally {
                // Both streams are closed here on every path; the output stream is flushed first
                // so the compressed bytes reach the file.
                try {
                    if (null != aInpStream) {
                        aInpStream.close();
                    }
                    if (null != fOutStream) {
                        fOutStream.flush();
                        fOutStream.close();
                    }
                } catch (IOException ioEx) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: writeImage : failed to close IOStream", ioEx);
                }
            }
        }
        return success;
    }

    /**
     * This method imports vCard data to private vcf backup store
     * and deletes the contact photo
     * @param contactId contactId of the contact
     * @param uid uid of the contact
     * @return true if it imports the vCard otherwise false
     */
    private boolean importVcf(int contactId, String uid) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importVcf : contactID: " + contactId + " uid: " + uid);
        boolean status = false;
        // A negative contact id or blank uid returns false without reading anything.
        if (contactId >= 0 && !StringUtils.isBlank(uid)) {
            // A null result from SystemInfo.readProperty means there is no vCard text, and the
            // method returns false.
            String vCard = SystemInfo.readProperty(contactId, context);
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importVcf : VCard: " + vCard);
            if (null != vCard) {
                // The vCard is written as uid.vcf in the same folder as the photo, overwriting any
                // earlier file; restoreVcf and deleteVcf later look it up by that name.
                String aStrOutputVcf = context.getFilesDir().getPath().concat("/pContactVcf" + File.separator + uid + ".vcf");
                File file = new File(context.getFilesDir().getPath().concat("/pContactVcf"));
                boolean exists = file.exists();
                if (exists || file.mkdir()) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(aStrOutputVcf, false);
                        // getBytes uses the platform default charset, and restoreVcf decodes the
                        // file with the same default.
                        fileOutputStream.write(vCard.getBytes());
                        status = true;
                    } catch (Exception ex) {
                        if (LogHelper.enabled)
                            LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: importVcf", ex);
                    } finally {
                        try {
                            if (null != fileOutputStream) {
                                fileOutputStream.close();
                            }
                        } catch (IOException ioEx) {
                            if (LogHelper.enabled)
                                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: importVcf", ioEx);
                        }
                    }
                    // The device photo is deleted once the folder is available, whether or not the
                    // vCard write above succeeded; status reports only the write.
                    boolean profilePicDeleted = ContactLookup.deleteContactPhoto(context, contactId);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importVcf : Delete profilePic: " + profilePicDeleted);
                }
            }
        }
        return status;
    }

    private void importLogs(String phone, String privateUid, boolean callLogBackup, boolean smsBackup) {
        if (callLogBackup) {
            // Public call log rows are deleted only when importCallLogs copied at least one row,
            // so nothing is removed when nothing was saved.
            boolean importCallStatus = importCallLogs(privateUid, phone);
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importLogs : Import Call logs : "+ importCallStatus);
            if(importCallStatus) {
                boolean deleteStatus = ContentProviderWrapper.deleteCallLogs(context, phone);
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importLogs : Delete Call logs : "+ deleteStatus);
            }
        }
        if (smsBackup) {
            boolean isKitKat = VersionUtil.isBelowKitKat();
            if(isKitKat) {
                // The SMS observer is paused while rows are copied and deleted, so the deletions
                // are not treated as new outgoing SMS; registering again afterwards also resets
                // the sent-box baseline.
                unregisterSmsObservers();
                boolean importSmsStatus = importSmsLogs(privateUid, phone);
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importLogs : Import SMS : "+ importSmsStatus);
                if(importSmsStatus) {
                    int deleteStatus = ContentProviderWrapper.deleteSMSLogs(context, phone);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importLogs : Delete SMS : "+ (deleteStatus > 0));
                }
                registerSmsObservers();
            }
        }
    }

    /**
     * This method imports call logs from public callLog database to
     * private DB
     * @param privateUid uid of the contact
     * @param phone phone Number
     * @return true if it imports the call logs otherwise false
     */
    private boolean importCallLogs(String privateUid, String phone) {
        boolean status = false;
        // A blank phone returns false; an empty or null result from the provider also returns
        // false, which makes importLogs keep the public rows.
        if (!StringUtils.isBlank(phone)) {
            ArrayList<VaultEntry.CallLogEntry> aListCallLogs = ContentProviderWrapper.getCallLog(context, privateUid, phone);
            if (null != aListCallLogs && aListCallLogs.size() > 0) {
                PrivateCallLogDatabaseController.addCallEntries(aListCallLogs);
                status = true;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: importCallLog : No call log found for : " + phone);
            }
        }
        return status;
    }

    /**
     * This method imports sms logs from public sms database (phone and SIM) to
     * the private store
     * @param privateUid uid of the contact
     * @param phone phone Number
     * @return true if it imports the sms otherwise false
     */
    private boolean importSmsLogs(String privateUid, String phone) {
        boolean status = false;
        // Both arguments must be non-blank; otherwise nothing is read and the method returns
        // false.
        if (!StringUtils.isBlank(privateUid) && !StringUtils.isBlank(phone)) {
            ArrayList<VaultEntry.SmsEntry> msgList = ContentProviderWrapper.getSMSLogs(context, privateUid, phone);
            boolean statusPhone = false;
            boolean statusSim = false;
            if (null != msgList && msgList.size() > 0) {
                SmsLogStore.saveAllSms(msgList);
                statusPhone = true;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: importSMSLogs : Phone SMS not present");
            }

            ArrayList<VaultEntry.SmsEntry> sim_msgList = null;
            try {
                // SIM messages are read only when isDualSimPref is false; a SecurityException from
                // that check or the read is logged and treated as no SIM messages.
                if (!TelephonyInfo.getInstance(context).isDualSimPref())
                    sim_msgList = ContentProviderWrapper.getSmsLogsByNumber(context, privateUid, phone);
            } catch (SecurityException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("ContactsVaultSdk", 5, "importSMSLogs: Exception: ", e);
            }

            if (null != sim_msgList && sim_msgList.size() > 0) {
                SmsLogStore.saveAllSms(sim_msgList);
                statusSim = true;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "importSMSLogs : SIM SMS not present");
            }
            // True when either the phone store or the SIM read added at least one message, which
            // is what allows importLogs to delete the public copies.
            status = (statusPhone || statusSim);
        }
        return status;
    }

    /**
     * This method returns unique Uid for contact. Private contacts
     * are saved with a suffix to uid
     * @param uid uid of the contact
     * @param index index of number
     * @return uid if index is 0 otherwise returns a unique id
     */
    private String uniqueUid(String uid, int index) {
        // Index 0 keeps the uid unchanged, so a contact's first number uses the plain uid; for
        // example uid "abc" with index 2 gives "abc_QH_2".
        if (index > 0)
            return uid + "_QH_" + index;
        return uid;
    }

    /**
     * Returns null when either argument is blank. The number goes into an equality test through
     * sqlEscapeString and into NumberUtils.lastDigitsClause clauses for the raw and formatted
     * forms. A fourth clause for the network portion is added only when that portion is non-blank.
     * The column is inserted as given, so callers must pass a column name.
     */
    public static String buildPhoneQuery(String normalizedNumber, String column) {
        if (!StringUtils.isBlank(normalizedNumber) && !StringUtils.isBlank(column)) {

            if (StringUtils.isBlank(PhoneNumberUtils.extractNetworkPortion(normalizedNumber))) {

                return column + "=" + DatabaseUtils.sqlEscapeString(normalizedNumber) + " OR " +
                        column + NumberUtils.lastDigitsClause(normalizedNumber) +
                        " OR " + column +
                        NumberUtils.lastDigitsClause(PhoneNumberUtils.formatNumber(normalizedNumber));

            } else {

                return column + "=" + DatabaseUtils.sqlEscapeString(normalizedNumber) + " OR " +
                        column + NumberUtils.lastDigitsClause(normalizedNumber) +
                        " OR " + column +
                        NumberUtils.lastDigitsClause(PhoneNumberUtils.formatNumber(normalizedNumber)) +
                        " OR " + column +
                        NumberUtils.lastDigitsClause(PhoneNumberUtils.extractNetworkPortion(normalizedNumber));
            }
        }
        return null;
    }

    public boolean isPrivateNumber(String number) {
        boolean status = false;
        // A blank or null number is never private; otherwise the result comes straight from
        // ContactsVaultDbUtil.containsUid.
        if (!StringUtils.isBlank(number)) {
            if (ContactsVaultDbUtil.containsUid(number)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Restore a private contact to the device public ContentProvider database.
     * All uids that share the contact's file name are restored.
     *
     * @param uid  UID related with the contact
     * @param vcfRestoreType whether to restore the vCard; otherwise the stored vCard and image are deleted
     * @param restoreCallLogs whether to restore call logs
     * @param restoreSmsLogs whether to restore sms
     * @return 0 on success, 1 if the contact is not found
     */
    public int restoreContactToDevice(String uid, boolean vcfRestoreType,  boolean restoreCallLogs,  boolean restoreSmsLogs) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: restoreContactToDevice");
        // get contact entry object from privateUID
        VaultEntry.ContactEntry contactEntry = ContactsVaultDbUtil.getPrivateContactEntry(uid);
        if (null == contactEntry) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: restoreContactToDevice : Contact not found");
            // Return code 1 means the uid has no vault entry; every other path returns 0 whatever
            // the individual restore steps report.
            return 1; //Contact entry not in DB
        }
        String fileName = contactEntry.getFileName();
        ArrayList<String> uidList = new ArrayList<>();

        // A blank file name marks a bare private number, so only this uid is handled; otherwise
        // every uid sharing the file name is handled, which covers all numbers imported for one
        // contact.
        if (StringUtils.isBlank(fileName)) {
            // only a private number no contact info
            uidList.add(uid);
            // The values returned by these count calls are not used.
            ContactsVaultDbUtil.countByFileName(uid);
        } else {
            uidList = ContactsVaultDbUtil.getAllUidsFromFileName(fileName);
            ContactsVaultDbUtil.countByUid(fileName);
        }

        //restore VCF
        if(vcfRestoreType) {
            restoreVcf(fileName);
        }else if(!StringUtils.isBlank(fileName)){
            //delete vcf file and image if restore type is false
            deleteVcf(fileName);
            deleteContactImage(fileName);
        }
        for (String s : uidList) {
            //restore Call logs
            if(restoreCallLogs) {
                restoreCallLogs(s);
            }
            //restore SMS logs
            if(restoreSmsLogs) {
                restoreSmsLogs(s);
            }
            // Private call logs for each uid are removed whether or not restoreCallLogs was
            // requested.
            PrivateCallLogDatabaseController.deleteCallLogs(s);
            // The value returned by getSmsCountFor is not used.
            SmsLogStore.getSmsCountFor(s);
        }
        return 0;
    }

    /**
     * This method restores vCard of contact to public DB
     * @param fileName restores the vCard for this fileName
     * @return true is it restores the vCard otherwise false
     */
    private boolean restoreVcf(String fileName) {
        boolean status = false;
        if (!StringUtils.isBlank(fileName)) {
            // The file name is the uid passed to importVcf when the vCard was written, so the same
            // path is rebuilt here.
            String aStrOutputVcf = context.getFilesDir().getPath().concat("/pContactVcf" + File.separator + fileName + ".vcf");
            File file = new File(aStrOutputVcf);
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // The buffer is sized from the file length and filled by a single read, so the
                    // whole vCard is read into one string in the platform default charset.
                    byte[] b = new byte[(int) file.length()];
                    fileInputStream.read(b);
                    String vCard = new String(b);
                    // The vCard text is passed to SystemInfo.readIntProperty; the stored photo and
                    // the vcf file are deleted only after that call returns without throwing.
                    SystemInfo.readIntProperty(vCard, context);
                    deleteContactImage(fileName);
                    file.delete();
                    // An exception before this point leaves the vcf file in place and returns
                    // false.
                    status = true;
                } catch (Exception ex) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: restoreVCF : Exception", ex);
                } finally {
                    try {
                        if (null != fileInputStream) {
                            fileInputStream.close();
                        }
                    } catch (IOException ioEx) {
                        if (LogHelper.enabled)
                            LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: restoreVCF : Exception", ioEx);
                    }
                }
            }
        }
        return status;
    }

    private boolean deleteContactImage(String fileName) {
        boolean status = false;
        if (!StringUtils.isBlank(fileName)) {
            String aStrOutputVcf = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator + fileName + ".PNG");
            File file = new File(aStrOutputVcf);
            // Returns true only when the file existed and was deleted; a missing file returns
            // false.
            if (file.exists() && file.delete()) {
                status = true;
            }
        }
        return status;
    }

    private boolean deleteVcf(String fileName) {
        boolean status = false;
        if (!StringUtils.isBlank(fileName)) {
            String aStrOutputVcf = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator + fileName + ".vcf");
            File file = new File(aStrOutputVcf);
            // Same rule as deleteContactImage: true only when an existing uid.vcf was removed.
            if (file.exists() && file.delete()) {
                status = true;
            }
        }
        return status;
    }
    private boolean restoreSmsLogs(String uid) {
        boolean status = false;
        if (!StringUtils.isBlank(uid)) {
            ArrayList<VaultEntry.SmsEntry> list = SmsLogStore.getSmsConversation(uid);
            // The SMS observer is paused around the inserts so restored messages are not picked up
            // as new outgoing SMS; re-registering afterwards also resets the sent-box baseline.
            if (list != null && list.size() > 0) {
                unregisterSmsObservers();
                for (VaultEntry.SmsEntry sms : list) {
                    ContentProviderWrapper.restoreSMSLogs(context, sms);
                }
                registerSmsObservers();
                status = true;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: restoreSMSLog : No SMS to restore");
            }
        }
        return status;
    }

    /**
     * This method restores private call logs to public call log.
     *
     * @param uid uid of the contact
     * @return true if call logs were restored otherwise false
     */
    private boolean restoreCallLogs(String uid) {
        boolean status = false;
        if (!StringUtils.isBlank(uid)) {
            ArrayList<VaultEntry.CallLogEntry> list = PrivateCallLogDatabaseController.getPrivateCallDetails(uid);
            // Returns false when there are no private call rows for the uid; each stored row is
            // handed to ContentProviderWrapper.restoreCallLogs in list order.
            if (list != null && list.size() > 0) {
                for (VaultEntry.CallLogEntry cl : list) {
                    ContentProviderWrapper.restoreCallLogs(context, cl);
                }
                status = true;
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: restoreCallLog : No Call logs to restore");
            }
        }
        return status;
    }

    /**
     * This method returns a list of phoneNumbers related to a number
     * @param number number to which phone numbers related to
     * @return returns a list of phone numbers
     */
    private List<String> getPhoneNumbers(String number) {
        String[] phoneNumbers = null;
        List<String> list = null;
        // A blank number returns null, which importContact treats as failure. When lookupUid finds
        // no contact id, the list holds just the given number. The returned list is a fixed-size
        // view over the array, so callers must not add or remove items.
        if (!StringUtils.isBlank(number)) {
            String contactId = ContactLookup.lookupUid(context, number);
            if (StringUtils.isBlank(contactId)) {
                phoneNumbers = new String[1];
                phoneNumbers[(phoneNumbers.length - 1)] = number;
            } else {
                phoneNumbers = ContactLookup.getContactNumbers(context, contactId);
                if (null != phoneNumbers && phoneNumbers.length > 0) {
                    list = Arrays.asList(phoneNumbers);
                }
            }
            list = Arrays.asList(phoneNumbers);
        }
        return list;
    }

    /**
     * This method returns uid of a number
     * @param number number for which uid is returned
     * @return uid of the number
     */
    private String resolveUid(String number) {
        // Returns null for a blank number, and also for a number without a contact that has at
        // most seven characters and contains a plus sign.
        String uid = null;
        if (!StringUtils.isBlank(number)) {
            if (ContactLookup.hasContact(context, number)) {
                uid = ContactLookup.lookupUid(context, number);
            } else {
                int number_length = number.length();
                // Only the last seven characters are kept for a number without a contact; for
                // example "+15551234567" becomes "1234567" before encoding, so numbers that differ
                // only before those digits share one uid.
                if (number_length > 7) {
                    number = number.substring(number_length - 7);
                } else if (number.contains("+")) {// if the private number is lesser than 7 and saved with country code
                    return uid;
                }
                uid = encodeSuffix(number);
            }
        }
        return uid;
    }

    private String encodeSuffix(String str) {
        // getBytes uses the platform default charset, and the bytes are hex-encoded through
        // HexUtil.
        byte[] input = str.getBytes();
        return HexUtil.toHex(input, false);
    }

    /**
     * returns the Drawable of contact Profile Pic
     * @param uid UID of contact of which drawable is required
     * @return Returns Drawable of contact if the contact is matched
     * otherwise null
     */
    Drawable getContactPhoto(String uid) {
        // Returns null for a blank uid, for a missing uid.PNG file, or when the image cannot be
        // loaded.
        Drawable d = null;
        if (!StringUtils.isBlank(uid)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: getContactPhoto : fileName: " + uid);

            String aStrOutputBitmap = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator);
            File file = new File(aStrOutputBitmap);
            aStrOutputBitmap = file.getAbsolutePath() + File.separator + uid + ".PNG";
            File privateFile = new File(aStrOutputBitmap);
            if (privateFile.exists()) {
                try {
                    d = Drawable.createFromPath(aStrOutputBitmap);
                } catch (Exception e) {
                    // no drawable is returned if the image cannot be loaded
                }
            }
        }
        return d;
    }

    /**
     * This methods returns _id of last sms in sent box
     * @return last id of sms sent box, -1 if it is empty, 0 if it cannot be read
     */
    private int getLastSmsId() {
        // Returns 0 when the query returns null or throws, -1 when the sent box is empty, and
        // otherwise the highest _id, because rows are sorted by _id descending and only the first
        // is read.
        int id = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.sentSmsUri, null, null, null, "_id desc");
            if (null == cursor) {
                return id;
            }
            int lastId = -1;
            if (cursor.moveToFirst()) {
                lastId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            id = lastId;
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: getLastMsgId : ", e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Removes the private vcf and image files, private call logs and private contact entries
     * @return combined result codes
     */
    int secureDeletePrivateContacts() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: secureDeletePrivateContacts");

        // Each step returns 0 for full success, 1 for partial success or 3 when there was nothing
        // to act on, and deleteFilesWithSuffix also returns -1 for a blank suffix.
        // deletePrivateContacts returns a count instead. Callers see only the bitwise OR, so
        // results cannot be told apart; for example 0, 3 and 1 give 3.
        int result = deleteFilesWithSuffix(".vcf"); //deleted all vcf files
        result |= deleteFilesWithSuffix(".PNG"); //deleted all images
        result |= clearCallLogs(); //delete call logs
        result |= deletePrivateContacts(); //private contact entries
        return result;
    }

    private int clearCallLogs() {
        // Returns 3 when there are no private call logs, 0 when the number deleted equals the
        // count read first, and 1 otherwise.
        int callLogCount = PrivateCallLogDatabaseController.getPrivateCallLogCount();
        if (callLogCount <= 0) {
            return 3;
        } else {
            int deleted = PrivateCallLogDatabaseController.deleteAllCallLogs();
            if (callLogCount == deleted) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private int deleteFilesWithSuffix(final String suffix) {
        // Returns -1 for a blank suffix; returns 3 when there are no matching files or the folder
        // is missing, since countFilesWithSuffix then reports -1.
        if (StringUtils.isBlank(suffix))
            return -1;

        int count = countFilesWithSuffix(suffix);
        if (count > 0) {
            int deletedFiles = 0;
            File folderFile = new File(context.getFilesDir().getPath().concat("/pContactVcf"));
            File[] files = null;
            if (folderFile.isDirectory()) {
                files = folderFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String s) {
                        // endsWith is case-sensitive, so ".PNG" matches only the upper-case names
                        // written by writeImage.
                        return s.endsWith(suffix);
                    }
                });
            }

            if (null != files) {
                for (File file : files) {
                    if (file.delete())
                        deletedFiles += 1;
                }

                // Compares against the count taken before listing; if files change between the two
                // listings the result becomes 1 even when every listed file was deleted.
                if (deletedFiles == count)
                    return 0;
                else
                    return 1;
            }
        } else
            return 3;

        return 3;
    }

    private int countFilesWithSuffix(final String suffix) {
        if (!StringUtils.isBlank(suffix)) {
            File folderFile = new File(context.getFilesDir().getPath().concat("/pContactVcf"));
            // Returns -1 when the suffix is blank or the folder does not exist, so callers treat a
            // missing folder the same as a failure to count.
            if (folderFile.isDirectory()) {
                File[] files = folderFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String s) {
                        return s.endsWith(suffix);
                    }
                });
                return files.length;
            } else
                return -1;
        } else
            return -1;
    }

    private int deletePrivateContacts() {
        ArrayList<VaultEntry.ContactEntry> list = ContactsVaultDbUtil.getAllPrivateContactEntries();
        // Returns 3 when there are no entries; otherwise returns how many entries with a non-blank
        // display name were passed to insertEntry and countSmsByNumber.
        if (null == list || list.size() == 0) {
            return 3;
        } else {
            // private contacts are found: process each of them and count them
            int result = 0;
            for (VaultEntry.ContactEntry item : list) {
                if (null != item) {
                    // Entries with a blank display name, which importContact creates for numbers
                    // without a contact, are skipped and not counted.
                    if (!StringUtils.isBlank(item.getDisplayName())) {
                        ContactsVaultDbUtil.insertEntry(item);
                        SmsLogStore.countSmsByNumber(item.getUid());
                        result += 1;
                    }
                }
            }
            return result;
        }
    }

    public void onIncomingSms(final String address, final String body, final long timestamp) {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: onIncomingSMS");
        // A blank address or body is ignored.
        if (!StringUtils.isBlank(address) && !StringUtils.isBlank(body)) {
            // Only a first message or one strictly newer than the last handled timestamp is
            // stored; the marker is updated on the calling thread before the worker starts, so a
            // repeated broadcast with the same timestamp is dropped.
            if ((lastProcessedTimeStamp == 0) || (lastProcessedTimeStamp < timestamp)) {
                lastProcessedTimeStamp = timestamp;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is saved even when the address is not in the vault, with an
                        // empty uid in that case.
                        String uid = ContactsVaultDbUtil.getUid(address);
                        if (uid == null)
                            uid = "";
                        VaultEntry vaultEntry = new VaultEntry(uid, address, 1, false, timestamp, -1, body);
                        long id = SmsLogStore.saveSms(vaultEntry.smsEntry);
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: onIncomingSMS : " + (id > 0));
                        if (listener != null) {
                            // The listener is called on this worker thread, not the caller's
                            // thread, so implementations must not assume the main thread.
                            listener.onSmsEntry(vaultEntry.smsEntry);
                        }
                    }
                });
                t.start();
            }
        }
    }

    void deleteMessage(final String body, final String address, final long date) {
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one; the deletion runs there 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Rows are matched by address, date and body; a count of 0 means no public row was
                // deleted and is not logged.
                int count = SmsProvider.deleteSmsByBodyAndAddress(context, address, date, body);
                if (count > 0 && LogHelper.enabled) {
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: deleteMessage : Deletes private SMS successfully");
                }
            }
        }, 2000);
    }

    public boolean processOutgoingSms() {
        boolean status = false;
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS");
        // Blocks the calling thread for 500 ms before querying, so rows written by the SMS
        // provider just after the notification are included.
        SystemClock.sleep(500);
        Cursor cursor = null;
        try {
            // message types 2 (sent) and 5 (failed)
            String[] sentSmsSelectArgs = {String.valueOf(2), String.valueOf(5)};
            // Only the newest row of type 2 or 5 is checked, since results are sorted by _id
            // descending and the cursor moves to the first row.
            cursor = context.getContentResolver().query(ProviderUris.smsUri, null, "type=? OR type=?",
                    sentSmsSelectArgs, "_id desc");
            if (null != cursor && cursor.moveToNext()) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : cursor moved");
                try {
                    int messageType = cursor.getInt(cursor.getColumnIndex("type"));
                    if (2 == messageType) { // a sent message is processed only once per new sent box id
                        // getLastSmsId reads the sent box (ProviderUris.sentSmsUri), not the row
                        // under the cursor. A type 2 row is handled only when that id differs from
                        // the stored baseline.
                        if (lastSmsProviderId != getLastSmsId()) {
                            lastSmsProviderId = getLastSmsId();
                            status = processOutgoingSmsRow(cursor);
                        }
                    } else if (5 == messageType) {
                        status = processOutgoingSmsRow(cursor);
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: processOutgoingSMS : Exception", e);
                    return status;
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: processOutgoingSMS : Exception", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        cursor = null;
        try {
            // When hasImsi reports no SIM, queued messages of type 6 are also checked; that query
            // has no sort order, so the first row returned is the one handled, and its result
            // replaces status.
            if (!TelephonyInfo.getInstance(context).hasImsi()) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : sim not present");
                // message type 6 (queued)
                String[] savedSmsSelectArgs = {String.valueOf(6)};
                try {
                    cursor = context.getContentResolver().query(ProviderUris.smsUri, null,
                            "type=?",
                            savedSmsSelectArgs, null);
                    if (null != cursor && cursor.moveToNext()) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : sim not present : cursor moved");
                        status = processOutgoingSmsRow(cursor);
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: processOutgoingSMS : Exception", e);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (SecurityException se) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "processOutgoingSMS : Exception", se);
        }
        return status;
    }

    private boolean processOutgoingSmsRow(Cursor cursor) {
        if (null == cursor) {
            return false;
        }
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSms");

        int messageType = cursor.getInt(cursor.getColumnIndex("type"));
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        String message = cursor.getString(cursor.getColumnIndex("body"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        int isRead = cursor.getInt(cursor.getColumnIndex("read"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));

        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processOutgoingSMS : phone number: " + address
                    + " LastProcessedTimeStamp: " + lastProcessedTimeStamp + " TimeStamp: " + time
                    + " LastProcessedSmsId: " + lastProcessedSmsId + " smsId: " + id);

        //skip messages that are not newer than the last processed one
        if (((0 != lastProcessedTimeStamp) && (lastProcessedTimeStamp >= time)) || (lastProcessedSmsId > id)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : conditionFailed");
            return false;
        } else {
            // Both markers advance before the vault check, so rows for numbers that are not
            // private also move them forward.
            lastProcessedTimeStamp = time;
            lastProcessedSmsId = id;
            // The raw address is checked here, while processCallLogChange checks the network
            // portion of the number.
            if (ContactsVaultDbUtil.containsUid(address)) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSms : Processing outgoing sms for " + address);
                String uid = ContactsVaultDbUtil.getUid(address);
                if (uid == null)
                    uid = "";
                VaultEntry vaultEntry = new VaultEntry(uid, address, messageType, isRead == 1, time, -1, message);

                long messageId = SmsLogStore.saveSms(vaultEntry.smsEntry);
                // The public row is deleted by address and _id only after the private copy gets a
                // positive id, so a failed save leaves the message in place; true is returned even
                // if that deletion removes nothing.
                if (messageId > 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : Private outgoing SMS added successfully");
                    if (ContentProviderWrapper.deleteSMS(context, address, id) > 0) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processOutgoingSMS : Outgoing SMS deleted successfully");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean processCallLogChange() {
        if (LogHelper.enabled)
            LogHelper.logMessage("ContactsVaultSdk", 3, "ContactsVaultController: processCallLogChange");
        boolean status = false;
        Cursor cursor = null;
        try {
            // Rows are sorted by _id ascending and the cursor moves to the last one, so only the
            // newest call log row is examined on each change.
            cursor = CallLogUtil.query(context, null, null, null, CallLog.Calls._ID + " ASC");
            if (null == cursor) {
                return false;
            }

            if (cursor.moveToLast()) {
                String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : id: " + id + " PrevId: " + lastCallLogId);
                if (StringUtils.isBlank(id)) {
                    return false;
                }
                // For example, with a marker of 120 and a newest _id of 121 the row is processed
                // and the marker becomes 121; another change event that still sees 121, such as
                // the one caused by deleting a call below, is ignored.
                if ((lastCallLogId > 0) && (lastCallLogId >= Integer.parseInt(id))) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : Ignore event");
                    return false;
                }
                // The marker advances before the vault check, so calls from numbers that are not
                // private are also marked as seen.
                lastCallLogId = Integer.parseInt(id);

                String cnumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));  // for  number
                //the network portion of the number is used to find private contacts
                String networkNumber = PhoneNumberUtils.extractNetworkPortion(cnumber);
                if (LogHelper.enabled)
                    LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : Call Log changed for : " + networkNumber);
                if (ContactsVaultDbUtil.containsUid(networkNumber)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : Processing private call log ");
                    int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));  // for  call type
                    long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));

                    long time = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));      //for  date
                    // wasNew is true when the NEW column holds 0; a null value there makes
                    // Integer.valueOf throw, which the outer catch turns into a false result.
                    boolean wasNew = Integer.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NEW))) == 0;
                    // The uid is looked up with the raw number, while the vault check above used
                    // its network portion; a null uid stops processing without storing anything.
                    String uid = ContactsVaultDbUtil.getUid(cnumber);

                    if (LogHelper.enabled)
                        LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : UID : " + uid);
                    if (uid == null) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : Invalid UID");
                        return false;
                    }
                    VaultEntry vaultEntry = new VaultEntry(uid, cnumber, callType, wasNew, time, duration);

                    long callLogStorePrivateId = PrivateCallLogDatabaseController.addCallEntry(vaultEntry.callLogEntry);
                    // The public call is deleted and the listener notified only after the private
                    // row gets a positive id, so a failed save leaves the public call log
                    // untouched.
                    if (callLogStorePrivateId > 0) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : Private call log entry added successfully ");
                        CallLogUtil.deleteLatestCall(context, cnumber);
                        status = true;
                        if(listener != null)
                            listener.onCallLogEntry(vaultEntry.callLogEntry);
                        status = true;
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "ContactsVaultController: processCallLogChange", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    private void initLastSmsId() {
        // Stores the value of getLastSmsId directly, so 0 after a failed query and -1 for an empty
        // sent box both become the baseline.
        int id = getLastSmsId();
        lastSmsProviderId = id;
    }

    void notifyListener(String message){
        // Does nothing when no listener is set, for example before start or after stop.
        if(listener != null)
            listener.onError(message);
    }



}
