package com.bratavio.lib.system.telephony.sms;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.MSimSmsManager;
import android.telephony.MultiSimSmsManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.gemini.GeminiSmsManager;
import android.util.Log;

import com.android.internal.telephony.RILConstants;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberChecks;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.ContactLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * SMS operations
 */

public class SmsProvider {

    private static final String LOG_TAG = "SMS";

    /**
     * Returns the phone-store rows matching selection, ordered by _id, as SmsContent objects. A
     * null cursor gives an empty list. Rows that cursorToSmsContent rejects (no address, or a date
     * of 0) are dropped, so the list can be shorter than the cursor.
     */
    public static ArrayList<SmsContent> getSmsList(Context _context, String[] arg_projection, String selection) {
        ArrayList<SmsContent> smsDataList = new ArrayList<SmsContent>();

        Uri SMS_INBOX = Uri.parse("content://sms");
        ContentResolver cr = _context.getContentResolver();
        Cursor c = cr.query(SMS_INBOX, arg_projection, selection, null, "_id");
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and the empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SmsContent uc = cursorToSmsContent(_context, c, false);
                if (uc != null) {
                    smsDataList.add(uc);
                }

                c.moveToNext();
            }
            c.close();
        }

        return smsDataList;
    }

    /**
     * Gets a list of numeric SMS-IDs.
     */
    public static ArrayList<Integer> getSmsIds(Context _context, String[] arg_projection, String selection) {
        // Same query and _id ordering as getSmsList, but only the numeric _id of each row is
        // collected and no row is filtered out.
        ArrayList<Integer> idsList = new ArrayList<Integer>();

        Uri SMS_INBOX = Uri.parse("content://sms");
        ContentResolver cr = _context.getContentResolver();
        Cursor c = cr.query(SMS_INBOX, arg_projection, selection, null, "_id");
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The projection must include _id, or be null so that all columns come back;
                // otherwise getColumnIndex returns -1 for this column.
                int id = c.getInt(c.getColumnIndex("_id"));
                idsList.add(id);

                c.moveToNext();
            }
            c.close();
        }

        return idsList;
    }

    /**
     * Reads the messages stored on the SIM card(s) into a list object
     * 
     * @return ArrayList<SmsContent> : contains data of all sms found on the SIM card(s)
     */
    public static ArrayList<SmsContent> getAllSms(Context _context, String[] arg_projection) {
        // Starts as an empty list, so a device that is not dual-SIM goes straight to the
        // single-SIM attempt below.
        ArrayList<SmsContent> smsListData = new ArrayList<SmsContent>();
        Uri SMS_INBOX_SIM = null;
        Cursor c = null, d = null;
        boolean isSC_SCH_I559_Device = false;
        try {
            // Add check for SAMSUNG SCH-I559 device
            if (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("SCH-I559")) {
                isSC_SCH_I559_Device = true;
            }

            ContentResolver cr = _context.getContentResolver();

            TelephonyInfo info = TelephonyInfo.getInstance(_context);
            // Dual-SIM devices read both slots through readSimMessages. A null result is replaced
            // by an empty list so that the later fallbacks still run.
            if (info.isDualSimPref()) {
                smsListData = getSimSms(_context);
                if (smsListData == null) {
                    smsListData = new ArrayList<SmsContent>();
                }
            }

            // no data present, so try it as a single sim device
            if (smsListData != null && smsListData.size() == 0) {
                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    // Reflective getAllMessagesFromIcc on the default SmsManager. If it throws,
                    // the list stays empty and the provider fallback below is tried. If it returns
                    // null, toSmsContents returns null, both size checks below are skipped, and
                    // getAllSms returns null. getSmsCount guards against that case.
                    Method mGetAllMessagesFromIccToast = SmsManager.class.getMethod("getAllMessagesFromIcc");
                    ArrayList<SmsMessage> allSmsFromSim = (ArrayList<SmsMessage>) mGetAllMessagesFromIccToast
                            .invoke(smsManager);
                    smsListData = toSmsContents(allSmsFromSim);
                } catch (Exception ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Single SIM getAllMessagesFromIcc failed", ex);
                    }
                } catch (Error ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Single SIM getAllMessagesFromIcc failed", ex);
                    }
                }
            }

            // Reached only while no SIM message has been found. The provider rows are then
            // appended to the list that is still empty.
            if (smsListData != null && smsListData.size() == 0) {
                // fallback: read the SIM messages through the content provider
                if (isSC_SCH_I559_Device) {
                    SMS_INBOX_SIM = Uri.parse("content://sms/icc");
                    d = cr.query(SMS_INBOX_SIM, arg_projection, null, null, null);
                    if (d != null) {
                        d.moveToFirst();
                        while (!d.isAfterLast()) {
                            // Get all sims messages
                            int type = d.getInt(d.getColumnIndex("type"));
                            // Only rows with type 1 are kept from the icc table.
                            if (type == 1) {
                                SmsContent uc = cursorToSmsContent(_context, d, true);
                                if (uc != null) {
                                    smsListData.add(uc);
                                }
                            }
                            d.moveToNext();
                        }
                    }
                } else {
                    SMS_INBOX_SIM = Uri.parse("content://sms/sim");
                    // Ordered by index_on_icc, the slot index that cursorToSmsContent stores as
                    // the id for SIM rows.
                    c = cr.query(SMS_INBOX_SIM, arg_projection, null, null, "index_on_icc");
                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            SmsContent uc = cursorToSmsContent(_context, c, true);
                            if (uc != null) {
                                smsListData.add(uc);
                            }
                            c.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, " ", e);
            }
        } catch (Error ee) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, " ", ee);
            }
        } finally {
            // Both cursors are closed here rather than after their loops, so an exception while
            // reading rows still releases them.
            if (c != null) {
                c.close();
            }
            if (d != null) {
                d.close();
            }
        }

        return smsListData;
    }

    /**
     * Reads raw SIM messages from all slots with an IMSI and converts them. It returns null when
     * readSimMessages returns null.
     */
    private static ArrayList<SmsContent> getSimSms(Context context) {
        ArrayList<SmsMessage> simMsgs = readSimMessages(context);
        return toSmsContents(simMsgs);
    }

    /**
     * Converts SmsMessage objects to SmsContent. A null input gives null rather than an empty
     * list. The id is the message's index on the ICC, so it matches the id that secureWipeSimSms
     * and deleteSimMessages expect. An exception part-way through is logged and the messages
     * converted so far are returned.
     */
    private static ArrayList<SmsContent> toSmsContents(ArrayList<SmsMessage> smgsList) {
        ArrayList<SmsContent> smsList = null;
        if (smgsList == null) {
            return smsList;
        }

        // Sized to the input, but null entries are skipped, so the result can hold fewer items.
        smsList = new ArrayList<SmsContent>(smgsList.size());
        // address and read status are shared across iterations
        String address = null;
        int read_status = 0;
        try {
            for (SmsMessage message : smgsList) {
                if (message == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "getSMSDataArrayList : message null skip");
                    }
                    continue;
                }

                String originatingAddress = null;
                // The originating address is tried first. Only when it is null is the destination
                // address used, for example for a sent message stored on the SIM.
                try {
                    Method mGetDisplayOriginatingAddress = SmsMessage.class
                            .getMethod("getDisplayOriginatingAddress");
                    originatingAddress = (String) mGetDisplayOriginatingAddress.invoke(message);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
                try {
                    // If both reflective lookups fail, address keeps the value from the previous
                    // message in the list. For the first message it stays null.
                    if (originatingAddress == null) {
                        Method mGetDisplayDestinationAddress = SmsMessage.class
                                .getMethod("getDisplayDestinationAddress");
                        address = (String) mGetDisplayDestinationAddress.invoke(message);
                    } else {
                        address = originatingAddress;
                    }
                } catch (NoSuchMethodException e) {
                    if (LogHelper.enabled) {
                        LogHelper
                                .logWithThrowable(LOG_TAG, Log.WARN, "NoSuchMethodException in QhSmsProvider :", e);
                    }
                } catch (NoSuchMethodError e) {
                    if (LogHelper.enabled) {
                        LogHelper
                                .logWithThrowable(LOG_TAG, Log.WARN, "NoSuchMethodException in QhSmsProvider :", e);
                    }
                } catch (InvocationTargetException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "InvocationTargetException in QhSmsProvider :",
                                e);
                    }
                } catch (IllegalAccessException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "IllegalAccessException in QhSmsProvider :",
                                e);
                    }
                }
                String body = message.getDisplayMessageBody();
                // Converts the ICC status to provider type and read values. SENT gives type 2 and
                // read 1, UNSENT gives type 5 and read 1, READ gives type 1 and read 1, UNREAD
                // gives type 1 and read 3. Any other status leaves the raw value as the type and
                // carries over read_status from the previous message.
                int smsType = message.getStatusOnIcc();

                // map message status on ICC card to the SMS provider type
                if (smsType == SmsManager.STATUS_ON_ICC_SENT) {
                    smsType = 2;
                    read_status = 1;
                } else if (smsType == SmsManager.STATUS_ON_ICC_UNSENT) {
                    smsType = 5;
                    read_status = 1;
                } else if (smsType == SmsManager.STATUS_ON_ICC_READ) {
                    smsType = 1;
                    read_status = 1;
                } else if (smsType == SmsManager.STATUS_ON_ICC_UNREAD) {
                    smsType = 1;
                    read_status = 3;
                }

                long date = message.getTimestampMillis();
                String scAddress = message.getServiceCenterAddress();
                // The SIM slot index becomes the id of the SmsContent.
                int id = message.getIndexOnIcc();
                SmsContent smsContent = new SmsContent();

                smsContent.setAddress(address);
                smsContent.setBody(body);
                smsContent.setDate(date);
                smsContent.setId(id);
                smsContent.setServiceCenter(scAddress);
                smsContent.setType(smsType);
                smsContent.setReadStatus(read_status);
                smsList.add(smsContent);
            }
        } catch (Exception e) {
            // Logged only; the partly filled list is still returned.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Exception in QhSmsProvider :", e);
            }
        } catch (Error err) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Exception in QhSmsProvider :", err);
            }
        }

        return smsList;
    }

    /**
     * Collects the SIM messages of both slots, calling only the slots whose IMSI is non-empty. The
     * branch is picked first by SDK level and then by the cached manager class name. Slot 1
     * messages come first and slot 2 messages are appended to the slot 1 list itself. It returns
     * null when no slot yielded a list, and an empty list when any call threw.
     */
    private static ArrayList<SmsMessage> readSimMessages(Context context) {
        // Slot indexes used by most branches. The subscription-id branch uses the subscription ids
        // from TelephonyInfo instead.
        int[] subId = new int[] { TelephonyInfo.slotZero, TelephonyInfo.slotOne };
        TelephonyInfo info = TelephonyInfo.getInstance(context);
        // A slot whose IMSI is empty is never queried, so a device with only one SIM inserted
        // makes one call.
        boolean hasImsi1 = !NumberChecks.isEmpty(info.getImsi1()) ? true : false;
        boolean hasImsi2 = !NumberChecks.isEmpty(info.getImsi2()) ? true : false;

        // Devices below ICE_CREAM_SANDWICH take the getDefault(SimCardID) path regardless of the
        // cached class name.
        boolean isSmartPhoneOr4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        {
            // Resolved before the try block. On first use this probes for classes and writes the
            // result.
            String className = getSmsManagerClassName(context);
            ArrayList<SmsMessage> smsMessages = null;
            ArrayList<SmsMessage> smsMessages1 = null;
            ArrayList<SmsMessage> smsMessages2 = null;
            try {

                // devices below Android 4.0
                if (!isSmartPhoneOr4) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: Below 4.0");
                    }
                    // Both lookups happen before any slot is read, so a missing method sends
                    // control to the catch block and an empty list is returned.
                    Method mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc");
                    Method mGetDefault = SmsManager.class.getMethod("getDefault", RILConstants.SimCardID.class);

                    Object smsManagerDefault;

                    if (hasImsi1) {
                        smsManagerDefault = mGetDefault.invoke(null, RILConstants.SimCardID.ID_ZERO);
                        smsMessages1 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(smsManagerDefault);
                    }

                    if (hasImsi2) {
                        smsManagerDefault = mGetDefault.invoke(null, RILConstants.SimCardID.ID_ONE);
                        smsMessages2 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(smsManagerDefault);
                    }

                    // Merge rule: slot 2 messages are appended to the slot 1 list when both exist;
                    // otherwise whichever list is non-null is used, or null when neither is.
                    if (smsMessages1 != null) {
                        if (smsMessages2 != null) {
                            smsMessages1.addAll(smsMessages2);
                        }
                        smsMessages = smsMessages1;
                    } else {
                        // Only one sim is present
                        smsMessages = smsMessages2;
                    }
                    // Returns inside the try block, so exceptions thrown in this branch are still
                    // caught below.
                    return smsMessages;
                }

                if ("android.telephony.MultiSimSmsManager".equals(className)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: MultiSimSmsManager");
                    }
                    // if here it is a Dual SIM phone with android 4+
                    Method mGetAllMessagesFromIcc = null;
                    // prefer getAllMessagesFromIccSimSlot, fall back to getAllMessagesFromIcc
                    try {
                        // getAllMessagesFromIccSimSlot is preferred. If that lookup fails,
                        // getAllMessagesFromIcc is used; if the second lookup also fails, its
                        // exception escapes to the outer catch.
                        mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIccSimSlot");
                    } catch (Exception e) {
                        mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc");
                    } catch (Error e) {
                        mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc");
                    }
                    // Each slot gets its own manager instance from MultiSimSmsManager.getDefault
                    // with the slot index.
                    if (hasImsi1) {
                        smsMessages1 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(MultiSimSmsManager
                                .getDefault(subId[0]));
                    }
                    if (hasImsi2) {
                        smsMessages2 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(MultiSimSmsManager
                                .getDefault(subId[1]));
                    }
                    // Same outcome as the other merges, written as three cases: both lists, only
                    // slot 2, or slot 1 (possibly null).
                    if (smsMessages1 != null && smsMessages2 != null) {
                        smsMessages1.addAll(smsMessages2);
                        smsMessages = smsMessages1;
                    } else if (smsMessages2 != null) {
                        smsMessages = smsMessages2;
                    } else {
                        smsMessages = smsMessages1;
                    }

                } else if ("android.telephony.MSimSmsManager".equals(className)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: MSimSmsManager");
                    }

                    MSimSmsManager mSmsManager = null;
                    // A single manager serves both slots; the slot index is passed to each call.
                    mSmsManager = MSimSmsManager.getDefault();

                    if (hasImsi1) {
                        // The debug log dereferences this list, so a null result here throws and
                        // the whole read yields an empty list.
                        smsMessages1 = mSmsManager.getAllMessagesFromIcc(subId[0]);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, Log.DEBUG,
                                    "getAllMessagesFromIcc ::  sim1 count : " + smsMessages1.size());
                        }
                    }

                    if (hasImsi2) {
                        smsMessages2 = mSmsManager.getAllMessagesFromIcc(subId[1]);
                    }

                    if (smsMessages1 != null && smsMessages2 != null) {
                        smsMessages1.addAll(smsMessages2);
                        smsMessages = smsMessages1;
                    } else if (smsMessages2 != null) {
                        smsMessages = smsMessages2;
                    } else {
                        smsMessages = smsMessages1;
                    }

                } else if ("android.telephony.gemini.GeminiSmsManager".equals(className)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: GeminiSmsManager");
                    }

                    if (hasImsi1) {
                        // Static per-slot call. As in the MSim branch, a null slot 1 result
                        // reaches size() in the debug log when logging is enabled.
                        smsMessages1 = GeminiSmsManager.getAllMessagesFromIccGemini(subId[0]);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, Log.DEBUG,
                                    "getAllMessagesFromIcc ::  sim1 count : " + smsMessages1.size());
                        }
                    }

                    if (hasImsi2) {
                        smsMessages2 = GeminiSmsManager.getAllMessagesFromIccGemini(subId[1]);
                    }

                    // Same merge rule as the other branches: slot 1's list absorbs slot 2's.
                    if (smsMessages1 != null) {
                        if (smsMessages2 != null) {
                            smsMessages1.addAll(smsMessages2);
                        }
                        smsMessages = smsMessages1;
                    } else {
                        // Only one sim is present
                        smsMessages = smsMessages2;
                    }

                } else if (NumberChecks.usesSubscriptionIds()) {
                    // one SmsManager per subscription
                    Method mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc");

                    if (hasImsi1) {
                        SmsManager sm1;
                        // Each slot's SmsManager is resolved from its subscription id. A null
                        // manager leaves that slot's list null instead of failing.
                        sm1 = getSmsManager(context, info.getSubId1());

                        if (sm1 != null) {
                            smsMessages1 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(sm1);
                        }
                    }

                    if (hasImsi2) {
                        SmsManager sm2;
                        sm2 = getSmsManager(context, info.getSubId2());

                        if (sm2 != null) {
                            smsMessages2 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(sm2);
                        }
                    }

                    if (smsMessages1 != null) {
                        if (smsMessages2 != null) {
                            smsMessages1.addAll(smsMessages2);
                        }
                        smsMessages = smsMessages1;
                    } else {
                        smsMessages = smsMessages2;
                    }

                } else {

                    // Fallback for the plain SmsManager class. The PREF_HAS_GET_DEFAULT flag
                    // written by getSmsManagerClassName decides which reflective signature is
                    // used.
                    Object ob = null;
                    Method mGetAllMessagesFromIcc = null, mGetdefault = null;

                    // True only if an earlier probe found a declared SmsManager.getDefault(int).
                    boolean hasMethodGetDefault = NumberChecks.readBoolean(context, "Mobsec_Telephony",
                            "PREF_HAS_GET_DEFAULT", false);

                    if (hasMethodGetDefault) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: has getDefault(int)");
                        }
                        // One manager per slot from getDefault(slot index), each queried with the
                        // no-argument getAllMessagesFromIcc.
                        mGetdefault = SmsManager.class.getDeclaredMethod("getDefault", int.class);
                        mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc");
                        Object smsManagerDefault;

                        if (hasImsi1) {
                            smsManagerDefault = mGetdefault.invoke(null, subId[0]);
                            smsMessages1 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(smsManagerDefault);
                        }

                        if (hasImsi2) {
                            smsManagerDefault = mGetdefault.invoke(null, subId[1]);
                            smsMessages2 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(smsManagerDefault);
                        }
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, "getAllMessagesFromIcc :: Default");
                        }
                        // Without getDefault(int), the default manager is asked per slot through a
                        // one-int overload. For one manufacturer that overload is
                        // getAllMessagesFromIccExt.
                        boolean isHtc = android.os.Build.MANUFACTURER.equals("HTC");
                        if (isHtc) {
                            mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIccExt", int.class);
                        } else {
                            mGetAllMessagesFromIcc = SmsManager.class.getMethod("getAllMessagesFromIcc", int.class);
                        }

                        if (hasImsi1) {
                            ob = SmsManager.getDefault();
                            // The same default manager is used for both slots; only the int
                            // argument changes, 0 for the first slot and 1 for the second when the
                            // slot constants hold those values.
                            smsMessages1 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(ob, subId[0]);
                        }

                        if (hasImsi2) {
                            ob = SmsManager.getDefault();
                            smsMessages2 = (ArrayList<SmsMessage>) mGetAllMessagesFromIcc.invoke(ob, subId[1]);
                        }
                    }

                    if (smsMessages1 != null) {
                        if (smsMessages2 != null) {
                            smsMessages1.addAll(smsMessages2);
                        }
                        smsMessages = smsMessages1;
                    } else {
                        // Only one sim is present
                        smsMessages = smsMessages2;
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Failed to retrieve sim messages", e);
                }
                // Any failure in any branch, including missing methods or classes, gives an empty
                // list rather than null. getAllSms then moves on to its single-SIM attempt.
                smsMessages = new ArrayList<SmsMessage>();
            } catch (Error ee) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Failed to retrieve sim messages", ee);
                }
                smsMessages = new ArrayList<SmsMessage>();
            }

            // Null here means no branch produced a list, for example when neither slot has an
            // IMSI.
            return smsMessages;
        }
    }

    /**
     * Returns the Classname of the SmsManager
     */
    public static String getSmsManagerClassName(Context context) {
        // The cached name is used as is when present. The probing below runs only while nothing is
        // stored yet.
        String className = NumberChecks.readString(context, "Mobsec_Telephony", "_smsmanagerclass", "");
        // Both operands read the same stored key, so the probe runs only when that value is empty.
        if (NumberChecks.isEmpty(className)
                && NumberChecks.isEmpty(NumberChecks.readString(context, "Mobsec_Telephony",
                        "_smsmanagerclass", ""))) {
            // trying to load MultiSimSmsManager

            Class<?> smsManager = null;
            try {

                // Probe order is MultiSimSmsManager, then GeminiSmsManager, then MSimSmsManager;
                // the first class that loads wins.
                smsManager = Class.forName("android.telephony.MultiSimSmsManager");
            } catch (ClassNotFoundException ex) {
                // Failed to found MultiSimSmsManager, trying to found one gemini
                // sim smsmanager
                try {

                    smsManager = Class.forName("android.telephony.gemini.GeminiSmsManager");
                } catch (ClassNotFoundException ex1) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "GeminiSmsManager was not found.");
                    }
                    // Failed to found gemini sim smsmanager, trying to found an msim
                    // smsmanager
                    try {

                        // If this last probe also fails, smsManager stays null and the plain
                        // SmsManager class is used below.
                        smsManager = Class.forName("android.telephony.MSimSmsManager");
                    } catch (ClassNotFoundException ex2) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, "MSimSmsManager was not found.");
                        }
                    }
                }
            }

            // Fallback to the standard class. Its name, "android.telephony.SmsManager", matches
            // none of the vendor branches elsewhere, so callers go to the subscription-id or
            // default branches.
            if (smsManager == null) {
                smsManager = SmsManager.class;
                // The getDefault(int) probe runs only while the flag is still false. Once true it
                // is never checked again, and a false result is rewritten as false.
                if (!NumberChecks.readBoolean(context, "Mobsec_Telephony", "PREF_HAS_GET_DEFAULT", false)) {
                    try {
                        // getDeclaredMethod also finds non-public declarations on SmsManager
                        // itself. The reflective call in readSimMessages, which uses the same
                        // lookup, can still invoke a non-public method only if access is allowed.
                        SmsManager.class.getDeclaredMethod("getDefault", int.class);
                        NumberChecks.writeBoolean(context, "Mobsec_Telephony", "PREF_HAS_GET_DEFAULT", true);
                    } catch (NoSuchMethodException e) {
                        NumberChecks.writeBoolean(context, "Mobsec_Telephony", "PREF_HAS_GET_DEFAULT", false);
                    }
                }
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "SmsManager found with name : " + smsManager.getName());
            }
            // Persisting the name means later calls, including those from readSimMessages,
            // updateSimMessages and deleteMessagesFromMultiSim, skip the class probing.
            NumberChecks.writeString(context, "Mobsec_Telephony", "_smsmanagerclass", smsManager.getName());
            className = smsManager.getName();
        }
        return className;
    }

    /**
     * Creates an SmsContent from the current cursor row; returns null if address or date is missing
     * 
     * @param bTargetSim true if the cursor reads from the SIM card table
     */
    public static SmsContent cursorToSmsContent(Context _context, Cursor c, boolean bTargetSim) {
        // Stays 0 when the cursor has no read column. SIM tables give 0 for that reason unless
        // they carry the column.
        int read_status = 0; // unread
        SmsContent uc = null;
        String address = null;
        String body = null;
        long date = 0;
        int type = 0;
        int id = 0;
        // Replaced below with the looked-up name, or with "" when the lookup returns null, so the
        // result never holds a null contact name.
        String contactName = "";
        String serviceCenter = null;

        // handle different table entries for sim and phone
        if (bTargetSim) {
            // SIM rows take their id from index_on_icc and their service center from
            // service_center_address. Phone-store rows use _id and service_center. A missing
            // column leaves id at 0 and serviceCenter null, later "".
            if (c.getColumnIndex("index_on_icc") != -1) {
                id = c.getInt(c.getColumnIndex("index_on_icc"));
            }

            if (c.getColumnIndex("service_center_address") != -1) {
                serviceCenter = c.getString(c.getColumnIndex("service_center_address"));
            }
        } else {
            if (c.getColumnIndex("_id") != -1) {
                id = c.getInt(c.getColumnIndex("_id"));
            }

            if (c.getColumnIndex("service_center") != -1) {
                serviceCenter = c.getString(c.getColumnIndex("service_center"));
            }
        }

        // Each field accepts two column spellings; the first present one wins. For example, a
        // cursor with both scAddress and address takes scAddress.
        if (c.getColumnIndex("scAddress") != -1) {
            address = c.getString(c.getColumnIndex("scAddress"));
        }
        else if (c.getColumnIndex("address") != -1) {
            address = c.getString(c.getColumnIndex("address"));
        }

        if (c.getColumnIndex("scTimeMillis") != -1) {
            date = c.getLong(c.getColumnIndex("scTimeMillis"));
        }
        else if (c.getColumnIndex("date") != -1) {
            date = c.getLong(c.getColumnIndex("date"));
        }

        if (c.getColumnIndex("messageBody") != -1) {
            body = c.getString(c.getColumnIndex("messageBody"));
        }
        else if (c.getColumnIndex("body") != -1) {
            body = c.getString(c.getColumnIndex("body"));
        }

        // type is read without the presence check used for the other columns, so the cursor is
        // expected to contain a type column.
        type = c.getInt(c.getColumnIndex("type"));
        if (c.getColumnIndex("read") != -1) {
            read_status = c.getInt(c.getColumnIndex("read"));
        }

        // get the contactname
        contactName = ContactLookup.getContactName(_context, address);
        // The lookup runs even for rows that are rejected below because their date is 0.
        if (contactName == null) {
            contactName = "";
        }

        if (serviceCenter == null) {
            serviceCenter = "";
        }

        // Rows without an address or with date 0 give null. For example a row with an address but
        // date 0 is dropped by getSmsList and getAllSms. Body may still be null in an accepted
        // row.
        if (address != null && date != 0) {

            uc = new SmsContent();

            uc.setId(id);
            uc.setAddress(address);
            uc.setBody(body);
            uc.setDate(date);
            uc.setServiceCenter(serviceCenter);
            uc.setType(type);
            uc.setContactName(contactName);
            uc.setReadStatus(read_status);
        }

        return uc;
    }

    /**
     * Secure wipe of messages from device memory
     * 
     * @param _context
     * @param id
     * @param algo 256: one pass, 257: multi pass, 258: DoD
     * @return number of deleted rows
     */
    public static int secureWipeSms(Context _context, int id, int algo) {
        try {
            // Pass counts: 256 is one random pass, 257 is two fixed passes (0x00, then 0x01), 258
            // is those two plus a random pass. Any other value skips overwriting and only deletes.
            switch (algo) {
                case 256:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "secureWipeSms:ALGO_ONE_PASS");
                    }
                    wipeSms(_context, id, randomString());
                    break;

                case 257:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "secureWipeSms:ALGO_MULTI_PASS");
                    }
                    // wipeSms catches its own failures, so a pass that updates no row or throws
                    // does not stop the following passes or the delete.
                    wipeSms(_context, id, repeatedByteString((byte) 0x00));
                    wipeSms(_context, id, repeatedByteString((byte) 0x01));
                    break;

                case 258:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "secureWipeSms:ALGO_DoD");
                    }
                    wipeSms(_context, id, repeatedByteString((byte) 0x00));
                    wipeSms(_context, id, repeatedByteString((byte) 0x01));
                    wipeSms(_context, id, randomString());
                    break;
            }

            // Deletion always follows the passes. The result is the provider's deleted-row count,
            // normally 1 for an existing _id and 0 for an unknown one.
            return deleteSmsById(_context, id);
        } catch (Exception e) {
            // A failure during deletion or logging returns 0, the same value as "no such message".
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN,
                        "QhSmsProvider : secureWipeSms() - error occurred for ID : " + id, e);
            }
        } catch (Error er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN,
                        "QhSmsProvider : secureWipeSms() - error occurred for ID : " + id, er);
            }
        }

        return 0;
    }

    /**
     * Overwrite SMS data fields with certain string
     * 
     * @param context
     * @param _id
     * @param wStr
     */
    private static void wipeSms(Context context, int _id, String wStr) {
        ContentValues values = null;
        try {
            // The same 20-byte string goes into the text columns and the date columns alike. body
            // is put twice, so the second put just replaces the first with the same value.
            values = new ContentValues();

            values.put("address", wStr);
            values.put("body", wStr);
            values.put("date", wStr);
            values.put("date_sent", wStr);
            values.put("subject", wStr);
            values.put("body", wStr);
            values.put("service_center", wStr);

            // The id is bound as a selection argument, so only the row whose _id matches is
            // updated.
            String IdFilterStr = _id + "";
            String[] IdFilter = new String[] { IdFilterStr };

            Uri msgUri = Uri.parse("content://sms");
            ContentResolver cr = context.getContentResolver();

            // update overwrite in DB
            int rowsAffected = cr.update(msgUri, values, "_id=?", IdFilter);
            // Zero affected rows, for example for an id that no longer exists, is only logged. The
            // caller cannot tell that the pass changed nothing.
            if (rowsAffected == 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "Could not update SMS in SMSManager.wipeSms");
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, Log.WARN, "Error ::" + e.getMessage());
            }
        } catch (Error e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, Log.WARN, "Error ::" + e.getMessage());
            }
        } finally {
            // The values are cleared in all cases so that the overwrite string is dropped from the
            // map after the update.
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Builds a new string from 20 random bytes each call. The bytes are decoded with the platform
     * default charset, so the text need not hold one character per byte.
     */
    private static String randomString() {
        byte[] tmp = new byte[20];
        new Random().nextBytes(tmp);
        // Invalid byte sequences are replaced during decoding, so the stored text may differ from
        // the raw random bytes.
        return new String(tmp);
    }

    /**
     * @param bt byte repeated over the whole string
     */
    private static String repeatedByteString(byte bt) {
        // Always 20 bytes, the same length randomString uses, so every wipe pass writes strings of
        // equal byte length.
        byte[] tmp = new byte[20];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = bt;
        }
        return new String(tmp);
    }

    /**
     * Removes a message from the database
     * 
     * @param id
     * @return int : 1/0
     */
    public static int deleteSmsById(Context _context, int id) {
        // Deletes from the phone message store only. SIM copies are handled by deleteSimMessages.
        Uri SMS_INBOX = Uri.parse("content://sms");
        String IdFilterStr = id + "";
        String[] IdFilter = new String[] { IdFilterStr };
        ContentResolver cr = _context.getContentResolver();
        // Returns the provider's deleted-row count: 1 when the _id exists and 0 otherwise.
        return cr.delete(SMS_INBOX, "_id= ? ", IdFilter);
    }

    /**
     * Remove messages with body and address matching with the specified data
     * 
     * @param _context
     * @param body
     * @param msgTime
     * @param address
     * @return number of deleted messages
     */
    public static int deleteSmsByBodyAndAddress(Context _context, String body, long msgTime, String address) {
        // Only inbox rows (type 1) with exactly this body and address are candidates; the time
        // window is then checked per row.
        Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = _context.getContentResolver().query(SMS_INBOX, null, "body= ? and address= ? and type = ?",
                new String[] { body, address, "1" }, null);

        int result = 0;
        if (c != null) {
            while (c.moveToNext()) {
                // The date column is read as text and parsed. A row whose date is null or not
                // numeric throws NumberFormatException out of this method, and the cursor is left
                // unclosed.
                long msgTime2 = Long.parseLong(c.getString(c.getColumnIndex("date")));
                // The absolute difference is used, so a stored date on either side of msgTime
                // counts.
                long diff = msgTime - msgTime2;
                if (diff < 0) {
                    diff = -(diff);
                }
                // Example: msgTime 1,000,000 and a stored date of 1,090,000 give diff 90,000,
                // which is under 120,000, so the row is deleted. A stored date of 1,130,000 gives
                // 130,000 and the row is kept.
                if (diff < 120000) // compare with 2 minute threshold
                {
                    // Each match is deleted by its own _id, and the per-row counts add up to the
                    // returned total.
                    result = result
                            + _context.getContentResolver().delete(SMS_INBOX, "_id = ?",
                                    new String[] { c.getString(c.getColumnIndex("_id")) });
                }
            }
            c.close();
        }
        return (result);
    }

    /**
     * Counts SIM messages only, because getAllSms reads the SIM card(s), not the phone store.
     */
    public static int getSmsCount(Context _context) {
        ArrayList<SmsContent> smsList = getAllSms(_context, null);
        // getAllSms returns null when the single-SIM ICC call returns null. In that case the read
        // is tried once more, and a second null gives 0.
        if (smsList == null) {
            smsList = getAllSms(_context, null);
            if (smsList == null) {
                return 0;
            }
        }
        return smsList.size();
    }

    /**
     * Secure wipe of SMS data from SIM
     * 
     * @param _context
     * @param id
     * @param algo 256: one pass, 257: multi pass, 258: DoD
     * @return true if the message was deleted
     */
    public static boolean secureWipeSimSms(Context _context, int id, int algo) {
        // Two fixed byte patterns, decoded from hex by hexToBytes, which the passes below write
        // alternately over the SIM slot.
        byte[][] galaxySms = new byte[2][];

        galaxySms[0] = hexToBytes(
                "0791111111111111040A91111111111100001111111111111164B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C168BC562B1582C06");

        galaxySms[1] = hexToBytes(
                "0791000000000000040B900000000000000000000000000000006430180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C0683C16030180C06");

        // Pass counts mirror secureWipeSms: 256 gives 1, 257 gives 2, 258 gives 3. Any other value
        // gives 0, so no overwrite runs but the message is still deleted.
        int count = 1;
        switch (algo) {
            case 256:
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "_secureWipeSimSms:: ALGO_ONE_PASS");
                }
                count = 1;
                break;

            case 257:
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "_secureWipeSimSms:: ALGO_MULTI_PASS");
                }
                count = 2;
                break;
            case 258:
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "_secureWipeSimSms:: ALGO_DoD");
                }
                count = 3;
                break;
            default:
                count = 0;
                break;
        }

        // overwrite SMS data with static bytes
        for (int i = count; i > 0; i--) {
            try {
                TelephonyInfo info = TelephonyInfo.getInstance(_context);
                if (info.isDualSimPref()) {
                    // The pattern index is i % 2 while i counts down. With count 3, the passes
                    // write galaxySms[1], galaxySms[0] and galaxySms[1]; with count 1 only
                    // galaxySms[1] is written.
                    updateSimMessages(_context, id, galaxySms[i % 2]);
                } else {
                    SmsManager smsManager = SmsManager.getDefault();
                    Method mUpdateMessageOnIcc = SmsManager.class.getMethod("updateMessageOnIcc", int.class, int.class,
                            byte[].class);
                    // Single-SIM overwrite through the reflective four-argument
                    // updateMessageOnIcc, with the status set to unread. Each pass's failure is
                    // logged and the next pass still runs.
                    mUpdateMessageOnIcc.invoke(smsManager, id, SmsManager.STATUS_ON_ICC_UNREAD, galaxySms[i % 2]);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Updating sim message", e);
                }
            } catch (Error er) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Updating sim message", er);
                }
            }
        }

        // The result reflects only the deletion; overwrite failures never change it.
        boolean success = false;

        try {
            // For dual-SIM devices this can overwrite the slot once more with 0xFF bytes when
            // deletion fails.
            success = deleteSimMessages(_context, id); // delete SMS
        } catch (Exception er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Delete sim message", er);
            }
        } catch (Error er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Delete sim message", er);
            }
        }

        return success;
    }

    /**
     * Overwrites data in a dual sim phone's sim card
     * 
     * @param _context
     * @param id
     * @param data
     */
    private static void updateSimMessages(Context _context, int id, byte[] data) throws Exception {
        // Same slot constants, IMSI checks and branch order as readSimMessages, so a message is
        // written through the same manager variant that read it.
        int[] subId = new int[] { TelephonyInfo.slotZero, TelephonyInfo.slotOne };
        boolean hasImsi1 = !NumberChecks.isEmpty(TelephonyInfo.getInstance(_context).getImsi1()) ? true : false;
        boolean hasImsi2 = !NumberChecks.isEmpty(TelephonyInfo.getInstance(_context).getImsi2()) ? true : false;
        boolean isSmartPhoneOr4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        // Resolving the class name may probe classes and persist the result on first use.
        String className = getSmsManagerClassName(_context);

        // Exceptions in every branch except the last propagate to the caller. secureWipeSimSms
        // logs them per pass, and deleteMessagesFromMultiSim logs them in its finally block.
        if (!isSmartPhoneOr4) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: 2.3 devices");
            }
            Method mGetDefault = SmsManager.class.getMethod("getDefault", RILConstants.SimCardID.class);
            Method mUpdateMessageOnIcc = SmsManager.class
                    .getMethod("updateMessageOnIcc", int.class, int.class, byte[].class);

            boolean updatedSim1 = false;
            if (hasImsi1) {
                // getDefault is static, so the class object passed as receiver is ignored by the
                // reflective invoke.
                Object smsMgr1 = mGetDefault.invoke(SmsManager.class, RILConstants.SimCardID.ID_ZERO);
                updatedSim1 = (Boolean) mUpdateMessageOnIcc.invoke(smsMgr1, id, SmsManager.STATUS_ON_ICC_READ,
                        (byte[]) data);
            }

            // the second SIM is only written when the first one was not updated
            if (!updatedSim1 && hasImsi2) {
                Object smsMgr2 = mGetDefault.invoke(SmsManager.class, RILConstants.SimCardID.ID_ONE);
                mUpdateMessageOnIcc.invoke(smsMgr2, id, SmsManager.STATUS_ON_ICC_READ, (byte[]) data);
            }
        } else if ("android.telephony.MultiSimSmsManager".equals(className)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: MultiSimSmsManager");
            }
            Method mUpdateMessageOnIcc = SmsManager.class
                    .getMethod("updateMessageOnIcc", int.class, int.class, byte[].class);
            // Unlike the pre-4.0 path, both slots are written whenever both have an IMSI, whatever
            // slot 1 returned. The results are only logged.
            if (hasImsi1) {
                boolean resultSim1 = (Boolean) mUpdateMessageOnIcc.invoke(MultiSimSmsManager.getDefault(subId[0]),
                        id, SmsManager.STATUS_ON_ICC_READ, (byte[]) data);
                if (resultSim1) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: updated from sim 1");
                    }
                }
            }

            if (hasImsi2) {
                boolean resultSim2 = (Boolean) mUpdateMessageOnIcc.invoke(MultiSimSmsManager.getDefault(subId[1]),
                        id, SmsManager.STATUS_ON_ICC_READ, (byte[]) data);
                if (resultSim2) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: updated from sim 2");
                    }
                }
            }
        } else if ("android.telephony.MSimSmsManager".equals(className)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: MSimSmsManager");
            }
            // The slot index is the last argument of this manager's updateMessageOnIcc.
            MSimSmsManager mSmsManager = MSimSmsManager.getDefault();
            if (hasImsi1) {
                boolean statusSim1 = mSmsManager.updateMessageOnIcc(id, SmsManager.STATUS_ON_ICC_READ, (byte[]) data,
                        subId[0]);
                if (statusSim1) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "sim1 msg updated");
                    }
                }
            }

            if (hasImsi2) {
                boolean statusSim2 = mSmsManager.updateMessageOnIcc(id, SmsManager.STATUS_ON_ICC_READ, (byte[]) data,
                        subId[1]);
                if (statusSim2) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "sim2 msg updated");
                    }
                }
            }
        } else if ("android.telephony.gemini.GeminiSmsManager".equals(className)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: GeminiSmsManager");
            }
            // Static call per slot; a false result is not logged and does not stop slot 2.
            if (hasImsi1) {
                boolean statusSim1 = GeminiSmsManager.updateMessageOnIccGemini(id, SmsManager.STATUS_ON_ICC_READ,
                        (byte[]) data, subId[0]);
                if (statusSim1) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, " GeminiSmsManager sim1 msg updated");
                    }
                }
            }

            if (hasImsi2) {
                boolean statusSim2 = GeminiSmsManager.updateMessageOnIccGemini(id, SmsManager.STATUS_ON_ICC_READ,
                        (byte[]) data, subId[1]);
                if (statusSim2) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, " GeminiSmsManager sim2 msg updated");
                    }
                }
            }
        } else if (NumberChecks.usesSubscriptionIds()) {
            Method mUpdateMessageOnIcc = SmsManager.class.getMethod("updateMessageOnIcc", int.class, int.class,
                    byte[].class);
            if (mUpdateMessageOnIcc != null) {
                SmsManager sm1 = null;
                // The slot 1 manager is resolved even when slot 1 has no IMSI; it is only used
                // when the IMSI check below passes.
                sm1 = getSmsManager(_context, TelephonyInfo.getInstance(_context).getSubId1());
                if (hasImsi1) {
                    boolean resultSim1 = (Boolean) mUpdateMessageOnIcc.invoke(sm1, id, SmsManager.STATUS_ON_ICC_READ,
                            (byte[]) data);
                    if (resultSim1) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, " m1 sim1 msg updated");
                        }
                    }
                }
                if (hasImsi2) {
                    SmsManager sm2 = getSmsManager(_context, TelephonyInfo.getInstance(_context).getSubId2());
                    boolean resultSim2 = (Boolean) mUpdateMessageOnIcc.invoke(sm2, id, SmsManager.STATUS_ON_ICC_READ,
                            (byte[]) data);
                    if (resultSim2) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, " m1 sim2 msg updated");
                        }
                    }
                }
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: Default");
            }
            Object ob = null;
            Method mUpdateMessageOnIcc = null;
            Method mUpdateMessageOnIccExt = null;
            // The only branch that catches its own exceptions, so a failure here never reaches the
            // caller.
            try {
                boolean isHtc = android.os.Build.MANUFACTURER.equals("HTC");
                if (isHtc) {
                    mUpdateMessageOnIccExt = SmsManager.class.getMethod("updateMessageOnIccExt", int.class,
                            int.class, byte[].class, int.class);

                } else {
                    // tries to open method "updateMessageOnIcc" with new signature (4 params)
                    try {
                        // Two four-argument layouts exist. (id, status, data, slot) is tried first
                        // and goes into mUpdateMessageOnIccExt; otherwise (slot, id, status, data)
                        // goes into mUpdateMessageOnIcc. Exactly one of the two fields ends up
                        // set, or the lookup throws.
                        mUpdateMessageOnIccExt = SmsManager.class.getMethod("updateMessageOnIcc", int.class,
                                int.class, byte[].class, int.class);
                    } catch (NoSuchMethodException e) {
                        // tries to open method "updateMessageOnIcc" with old signature (4
                        // params)
                        mUpdateMessageOnIcc = SmsManager.class.getMethod("updateMessageOnIcc", int.class,
                                int.class, int.class, byte[].class);
                    }
                }

                // The same default manager is used for both slots; the slot is passed as an
                // argument.
                ob = SmsManager.getDefault();

                // if opened method with 4 params and "old" signature was found
                if (mUpdateMessageOnIcc != null) {
                    boolean resultSim1 = false, resultSim2 = false;
                    if (hasImsi1) {
                        // Old layout: the slot index comes first, before the message index.
                        resultSim1 = (Boolean) mUpdateMessageOnIcc.invoke(ob, subId[0], id,
                                SmsManager.STATUS_ON_ICC_READ, (byte[]) data);
                    }

                    if (hasImsi2) {
                        resultSim2 = (Boolean) mUpdateMessageOnIcc.invoke(ob, subId[1], id,
                                SmsManager.STATUS_ON_ICC_READ, (byte[]) data);
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage(LOG_TAG, 1, "updated : " + resultSim1 + " : " + resultSim2);
                    }

                } else {

                    // if opened method with 4 params and "new" signature was found or
                    // htc sim manager
                    if (mUpdateMessageOnIccExt != null) {
                        boolean resultSim1 = false, resultSim2 = false;
                        if (hasImsi1) {
                            // New layout, also used by the one manufacturer's Ext method: the slot
                            // index comes last.
                            resultSim1 = (Boolean) mUpdateMessageOnIccExt.invoke(ob, id,
                                    SmsManager.STATUS_ON_ICC_READ, (byte[]) data, subId[0]);
                        }

                        if (hasImsi2) {
                            resultSim2 = (Boolean) mUpdateMessageOnIccExt.invoke(ob, id,
                                    SmsManager.STATUS_ON_ICC_READ, (byte[]) data, subId[1]);
                        }

                        if (LogHelper.enabled) {
                            LogHelper.logMessage(LOG_TAG, 1, "updated : " + resultSim1 + " : " + resultSim2);
                        }

                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "updateMultiSimData::", e);
                }
            } catch (Error e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "updateMultiSimData::", e);
                }
            }
        }
    }

    /**
     * Deletes a message from the SIM card(s) of a multi-SIM device and overwrites its slot when the deletion does not succeed
     */
    private static boolean deleteMessagesFromMultiSim(Context context, int id) {
        // Same slot constants, IMSI checks and branch order as readSimMessages and
        // updateSimMessages.
        int[] subId = { TelephonyInfo.slotZero, TelephonyInfo.slotOne };
        boolean hasImsi1 = !NumberChecks.isEmpty(TelephonyInfo.getInstance(context).getImsi1()) ? true : false;
        boolean hasImsi2 = !NumberChecks.isEmpty(TelephonyInfo.getInstance(context).getImsi2()) ? true : false;
        boolean isSmartPhoneOr4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        // Resolved before the try block, so a probe failure here escapes to deleteSimMessages,
        // which logs it and returns false.
        String className = getSmsManagerClassName(context);
        boolean result = false;

        try {
            // Pre-4.0 devices try slot 1 first and stop at the first successful deletion, so slot
            // 2 is tried only when slot 1 failed or has no IMSI.
            if (!isSmartPhoneOr4) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "updateMultiSimData :: 2.3 devices");
                }
                Method mGetDefault = SmsManager.class.getMethod("getDefault", RILConstants.SimCardID.class);
                Method mDeleteMessageFromIcc = SmsManager.class.getMethod("deleteMessageFromIcc", int.class);

                if (hasImsi1) {
                    Object smsManager1 = mGetDefault.invoke(SmsManager.class, RILConstants.SimCardID.ID_ZERO);
                    Boolean resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(smsManager1, id);
                    if (resultSim1) {
                        // Assigning result before returning matters, because the finally block
                        // reads result. Without the assignment it would see false and overwrite a
                        // slot that was just freed.
                        return result = true;
                    }
                }

                if (hasImsi2) {
                    Object smsManager2 = mGetDefault.invoke(null, RILConstants.SimCardID.ID_ONE);

                    Boolean resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(smsManager2, id);
                    if (resultSim2) {
                        return result = true;
                    }
                }
            } else if ("android.telephony.MultiSimSmsManager".equals(className)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, 1, "deleteMessagesFromMultiSIM :: MultiSimSmsManager");
                }
                // if here it is a Dual SIM phone with android 4+
                Method mDeleteMessageFromIcc = SmsManager.class.getMethod("deleteMessageFromIcc", int.class);

                // Both slots are always tried when their IMSIs are present. Success on either
                // counts as success.
                boolean resultSim1 = false, resultSim2 = false;
                if (hasImsi1) {
                    resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(MultiSimSmsManager.getDefault(subId[0]), id);
                }

                if (hasImsi2) {
                    resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(MultiSimSmsManager.getDefault(subId[1]), id);
                }

                if (resultSim1 || resultSim2) {
                    return result = true;
                }
            } else if ("android.telephony.MSimSmsManager".equals(className)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM:: MSimSmsManager");
                }
                MSimSmsManager mSmsManager = MSimSmsManager.getDefault();
                // Looked up on MSimSmsManager itself, with the slot index as the second argument.
                Method mDeleteMessageFromIcc = MSimSmsManager.class.getMethod("deleteMessageFromIcc", int.class,
                        int.class);

                boolean resultSim1 = false, resultSim2 = false;
                if (hasImsi1) {
                    resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(mSmsManager, id, subId[0]);
                }

                if (hasImsi2) {
                    resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(mSmsManager, id, subId[1]);
                }

                if (resultSim1 || resultSim2) {
                    return result = true;
                }

            } else if ("android.telephony.gemini.GeminiSmsManager".equals(className)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM:: GeminiSmsManager");
                }
                boolean resultSim1 = false, resultSim2 = false;
                if (hasImsi1) {
                    // Static per-slot call; a message present on only one SIM still gives true.
                    resultSim1 = GeminiSmsManager.deleteMessageFromIccGemini(id, subId[0]);
                }

                if (hasImsi2) {
                    resultSim2 = GeminiSmsManager.deleteMessageFromIccGemini(id, subId[1]);
                }

                if (resultSim1 || resultSim2) {
                    return result = true;
                }

            } else if (NumberChecks.usesSubscriptionIds()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM:: default");
                }
                // one SmsManager per subscription
                try {
                    // This branch has its own catch block and no early return. It only sets
                    // result, which the final return passes on.
                    Method mDeleteMessageFromIcc = SmsManager.class.getMethod("deleteMessageFromIcc", int.class);

                    SmsManager sm1 = null, sm2 = null;
                    TelephonyInfo info = TelephonyInfo.getInstance(context);

                    // Both managers are resolved up front, even for a slot without an IMSI.
                    sm1 = getSmsManager(context, info.getSubId1());
                    sm2 = getSmsManager(context, info.getSubId2());

                    boolean resultSim1 = false, resultSim2 = false;
                    if (hasImsi1) {
                        resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(sm1, id);
                    }

                    if (hasImsi2) {
                        resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(sm2, id);
                    }

                    if (resultSim1 || resultSim2) {
                        result = true;
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, " ", e);
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM:: default");
                }
                Object ob = null;
                Method mDeleteMessageFromIcc = null;
                // The default branch uses a two-int deleteMessageFromIcc, or the Ext variant for
                // one manufacturer, on the default manager.
                String methodname = "deleteMessageFromIcc";
                try {
                    boolean isHtc = android.os.Build.MANUFACTURER.equals("HTC");
                    if (isHtc) {
                        methodname = "deleteMessageFromIccExt";
                        mDeleteMessageFromIcc = SmsManager.class.getMethod(methodname, int.class, int.class);
                    } else {
                        mDeleteMessageFromIcc = SmsManager.class.getMethod(methodname, int.class, int.class);
                    }
                    ob = SmsManager.getDefault();
                    boolean resultSim1 = false, resultSim2 = false;

                    if (hasImsi1) {
                        // First attempt passes (message index, slot index).
                        resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(ob, id, subId[0]);
                    }

                    if (hasImsi2) {
                        resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(ob, id, subId[1]);
                    }

                    if (resultSim1 || resultSim2) {
                        return result = true;
                    }

                    // try using method which takes sim number as the first parameter
                    resultSim1 = false;
                    // Second attempt swaps the arguments to (slot index, message index) on the
                    // same Method, for devices whose two ints are in that order.
                    resultSim2 = false;

                    if (hasImsi1) {
                        // Both int arguments have the same type, so the swapped call cannot fail
                        // on the signature. It simply addresses a different slot/index pair.
                        resultSim1 = (Boolean) mDeleteMessageFromIcc.invoke(ob, subId[0], id);
                    }

                    if (hasImsi2) {
                        resultSim2 = (Boolean) mDeleteMessageFromIcc.invoke(ob, subId[1], id);
                    }

                    if (resultSim1 || resultSim2) {
                        return result = true;
                    }
                } catch (Exception e1) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, " ", e1);
                    }
                } catch (Error er) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(LOG_TAG, Log.WARN, " ", er);
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM", e);
            }
        } catch (Error er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM", er);
            }
        } finally {
            // overwrite the SIM slot only when the deletion above did not succeed
            try {
                // The slot is overwritten with 100 bytes of 0xFF here only when no deletion
                // succeeded; a freed slot is left free. Failures of this overwrite are
                // only logged and never change the returned value.
                byte[] tempByte = new byte[100];
                Arrays.fill(tempByte, (byte) 0xFF);
                if (!result) {
                    updateSimMessages(context, id, tempByte);
                }
            } catch (Exception es) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM : update error", es);
                }
            } catch (Error err) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "deleteMessagesFromMultiSIM : update error", err);
                }
            }
        }
        // Every branch sets result on success. Branches other than the subscription-id one also
        // return true directly, so falling out of the try block means false there.
        return result;
    }

    /**
     * Returns true when the phone message store has at least one row, of any type. A null cursor
     * or any exception gives false.
     */
    public static boolean hasSms(Context context) {
        Uri smsUri = Uri.parse("content://sms");
        String projection[] = new String[] { "address" };
        Cursor cursor = null;
        try {
            // Only the address column is requested, because the method needs only the row count.
            cursor = context.getContentResolver().query(smsUri, projection, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // treated as no SMS present
        } catch (Error e) {
            // treated as no SMS present
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Unlike hasSms, this counts SIM messages through getSmsCount and getAllSms, not the phone
     * store.
     */
    public static boolean hasSmsMessages(Context context) {
        return getSmsCount(context) > 0 ? true : false;
    }

    /**
     * Converts a hex string to bytes, two digits per byte, high nibble first. For example "0AFF"
     * gives {0x0A, (byte) 0xFF}. An odd length makes charAt(index + 1) throw on the last digit.
     */
    private static byte[] hexToBytes(String hexString) {
        int sizeOfString = hexString.length();
        byte[] data = new byte[sizeOfString / 2];
        int index = 0;
        int i = 0;
        while (index < sizeOfString) {
            // i and index advance together by 2, so i / 2 is the output position: characters 4 and
            // 5 fill data[2].
            data[i / 2] = (byte) ((hexDigitValue(hexString.charAt(index)) << 4)
                    | hexDigitValue(hexString.charAt(index + 1)));
            i += 2;
            index += 2;
        }
        return data;
    }

    /**
     * Maps one hex digit in either case to 0 to 15.
     */
    private static int hexDigitValue(char hexDigit) {
        if ((hexDigit >= '0') && (hexDigit <= '9')) {
            return hexDigit - '0';
        }
        else if ((hexDigit >= 'A') && (hexDigit <= 'F')) {
            // Example: 'C' is 67, so 67 + 10 - 65 = 12.
            return hexDigit + 10 - 'A';
        }
        else if ((hexDigit >= 'a') && (hexDigit <= 'f')) {
            return hexDigit + 10 - 'a';
        }
        else {
            // Any other character, such as a space or 'G', stops the whole conversion with an
            // unchecked exception.
            throw new RuntimeException("Invalid hex char '" + hexDigit + "'");
        }
    }

    /**
     * Dual-SIM devices go through deleteMessagesFromMultiSim, which overwrites the slot when the
     * deletion does not succeed.
     * Single-SIM devices just delete through the default SmsManager, and only when an IMSI is
     * present.
     */
    public static boolean deleteSimMessages(Context con, int id) {
        try {
            TelephonyInfo info = TelephonyInfo.getInstance(con);
            if (info.isDualSimPref()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteSimMessages: Dual-Sim case");
                }
                return deleteMessagesFromMultiSim(con, id);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(LOG_TAG, Log.WARN, "deleteSimMessages: Single-Sim case");
                }
                // Resolved through reflection, and deleteMessageFromIcc(int) is invoked on the
                // manager returned by getDefault().
                Class<?> cls = Class.forName("android.telephony.SmsManager");
                Method getDefault = cls.getMethod("getDefault");
                Method mDeleteMessageFromIcc = cls.getMethod("deleteMessageFromIcc", int.class);
                // Without an IMSI no SIM call is made and false is returned at once.
                if (info.hasImsi()) {
                    // A false result from the ICC delete falls through to the final return false.
                    boolean result = (Boolean) mDeleteMessageFromIcc.invoke(getDefault.invoke(null), id);
                    if (result) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Delete sim message", er);
            }
        } catch (Error er) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "Error Delete sim message", er);
            }
        }
        // Reached on a failed single-SIM delete or on any exception.
        return false;
    }

    /**
     * Returns the SmsManager for a subscription id, or the default manager when the id is null or
     * no per-subscription manager is found. The factory method name is discovered once and
     * persisted under PREF_SUBSCRIPTION_SMSMANAGER, so later calls try only the stored name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static SmsManager getSmsManager(Context con, String SubID) {
        SmsManager smsManager;

        if (SubID == null) {
            smsManager = SmsManager.getDefault();
        } else {
            String pref_method = NumberChecks.readString(con, "Mobsec_Telephony",
                    "PREF_SUBSCRIPTION_SMSMANAGER", "");

            // When a name is stored, only that name is tried; a null result falls back to the
            // default manager below.
            if (pref_method != null && pref_method.length() != 0) {
                smsManager = getSmsManagerByMethod(SubID, pref_method);
            } else {
                // should look for the method name.
                String methodName = "getSmsManagerForSubscriptionId";
                // Discovery order: getSmsManagerForSubscriptionId first, then
                // getSmsManagerForSubscriber when the first gives null.
                smsManager = getSmsManagerByMethod(SubID, methodName);

                if (smsManager == null) {
                    methodName = "getSmsManagerForSubscriber";
                    smsManager = getSmsManagerByMethod(SubID, methodName);
                }

                // The name tried last is stored whatever the outcome. If the first name worked,
                // that name is stored; otherwise the second name is stored even when it also gave
                // null.
                NumberChecks.writeString(con, "Mobsec_Telephony", "PREF_SUBSCRIPTION_SMSMANAGER",
                        methodName);
            }

            // Guarantees a non-null manager for a non-null id as long as getDefault does.
            if (smsManager == null) {
                smsManager = SmsManager.getDefault();
            }
        }

        return smsManager;
    }

    /**
     * Calls the static factory named methodname with the subscription id, trying an int parameter
     * first and then a long one. It returns null when neither signature exists. Invocation
     * failures keep the default manager assigned on the first line, and a non-numeric subID throws
     * NumberFormatException to the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static SmsManager getSmsManagerByMethod(String subID, String methodname) {
        if (LogHelper.enabled) {
            LogHelper.logMessage(LOG_TAG, 1, "inside getSmsManager");
        }
        Method method;
        SmsManager manager = SmsManager.getDefault();

        // first try with SubID as int
        try {
            method = SmsManager.class.getMethod(methodname, int.class);
            // Static method, so the class object passed as receiver is ignored. The factory's
            // return value, null included, replaces the default manager.
            manager = (SmsManager) method.invoke(SmsManager.class, Integer.parseInt(subID));

        } catch (NoSuchMethodException e) {
            // Check if method with long parameter exists
            try {
                // Reached only when no int overload exists. For example "3" is then passed as 3L.
                method = SmsManager.class.getMethod(methodname, long.class);
                manager = (SmsManager) method.invoke(SmsManager.class, Long.parseLong(subID));
            } catch (NoSuchMethodException noSuchMethod) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "getSmsManager: no method " + methodname, e);
                }
                // Null here is what makes getSmsManager try the next method name.
                return null;
            } catch (InvocationTargetException | IllegalAccessException ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "getSmsManager: failed to invoke method " + methodname,
                            e);
                }
            }

            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "getSmsManager:  method " + methodname, e);
            }
        } catch (InvocationTargetException | IllegalAccessException ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "getSmsManager: method " + methodname, ex);
            }
        }
        // Either the factory's result or the default manager, depending on which step succeeded.
        return manager;
    }

    /**
     * Plain holder for one message from either source. getSmsList, getAllSms and toSmsContents
     * fill it, and insertSms reads it back.
     */
    public static class SmsContent {
        private String address;
        private long date;
        private String body;
        private String serviceCenter;
        /**
         * Provider type code. From SIM messages the codes are 1, 2 or 5 as mapped in
         * toSmsContents, or the raw ICC status when unmapped.
         */
        private int type;
        /**
         * The _id of a phone-store row, or the ICC slot index of a SIM message. secureWipeSms and
         * secureWipeSimSms expect the matching kind.
         */
        private int id;
        /**
         * 0 or 1 from the provider's read column; SIM messages use 1, or 3 for unread.
         */
        private int readStatus;
        /**
         * Set only by cursorToSmsContent; it has no getter and appears only in toString.
         */
        private String contactName;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getServiceCenter() {
            return serviceCenter;
        }

        public void setServiceCenter(String serviceCenter) {
            this.serviceCenter = serviceCenter;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public int getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }

        @Override
        public String toString() {
            // Includes body and address in full, so logging this string logs message content.
            return "SmsContent{" + "address='" + address + '\'' + ", date=" + date + ", body='" + body + '\''
                    + ", serviceCenter='" + serviceCenter + '\'' + ", type=" + type + ", id=" + id + ", read_status="
                    + readStatus + ", contact_name='" + contactName + '\'' + '}';
        }
    }

    /**
     * This function adds bulk sms's sent as arguments, into systems sms table. If successful, return true; else return
     * false. NOTE: Include date and read status properly for the sms's in the list.
     * @param _context Application context to get ContentResolver object.
     * @param sms To insert in system.
     * @return true on success else false.
     */
    public static boolean insertSms(Context _context, ArrayList<SmsContent> sms) {
        // Builds one insert per message and applies them in a single batch. The id and type of
        // each SmsContent are not written, so the provider assigns _id and its default type.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final ContentResolver resolver = _context.getContentResolver();

        for (int index = 0; index < sms.size(); index++) {
            final ContentValues values = new ContentValues();
            // date and read come from the objects as given, which is why the doc asks callers to
            // set them.
            values.put("address", sms.get(index).getAddress());
            values.put("date", sms.get(index).getDate());
            values.put("body", sms.get(index).getBody());
            values.put("service_center", sms.get(index).getServiceCenter());
            values.put("read", sms.get(index).getReadStatus());
            operations.add(ContentProviderOperation.newInsert(Uri.parse("content://sms")).withValues(values).build());
        }

        ContentProviderResult[] result = null;
        try {
            // Any failure, including rejected permissions, leaves result null and the method
            // returns false.
            result = resolver.applyBatch(Uri.parse("sms").toString(), operations);
            System.gc();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(LOG_TAG, Log.WARN, "insertSms: failed ", e);
            }
        }

        // return success
        if ((result != null) && (result.length == sms.size()) && (result.length == 0 || result[0] != null)) {
            // Success needs one result per message and a non-null first result. For an empty list,
            // a zero-length result array gives true.
            return true;
        }

        // Returned when the batch threw or its result count did not match the number of messages.
        return false;
    }
}
