package com.bratavio.sdk.blocker.keyword;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.sdk.blocker.BlockEntries.BlockedSms;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.callblock.database.DatabaseHelper;

public final class SmsDao
{

    /**
     * Column names here must match the keys used in insertSms and the queries below. insertSms
     * never sets id.
     */
    public static String CREATE_TABLE_SQL = "create table if not exists " + "BlockedSms" + " ( "
            + "reason" + " int, " + "isRead" + " int," + "id" + " int primary key," + "message"
            + " TEXT, " + "serviceCenter" + " text, " + "sourceAddress" + " TEXT, " + "timestamp"
            + " LONG, " + "dispName" + " TEXT )";

    /**
     * Returns the initialized database, throws if it is not initialized.
     */
    private static DatabaseWrapper getDatabase()
    {
        DatabaseWrapper db = DatabaseHelper.getDatabase();
        if (db != null)
            return db;
        throw (new IllegalStateException("Block Sms Database is not initialized."));
    }

    /**
     * Adds a given SMS to the blocked SMS-es.
     * 
     * @param msg
     *            : SMS info that is blocked
     * @param reason
     *            : reason for blocking
     * @return row id of the inserted record, -1 on failure
     */
    public static long insertSms(BlockedSms msg, int reason)
    {
        // Stays -1 if the insert throws. The error is logged and not rethrown.
        long id = -1;
        String sNumber = msg.getAddress();
        // The contact name is looked up at insert time, so later contact edits do not change
        // stored rows.
        String name = ContactLookup.getContactName(CallBlockerSdk.getContext(), sNumber);
        String body = msg.getBody();
        long lTimeStamp = msg.getTimestamp();
        String sSrvCenter = msg.getServiceCenter();
        try
        {
            final ContentValues values = new ContentValues();
            values.put("sourceAddress", sNumber);
            values.put("dispName", name);
            values.put("message", body);
            values.put("timestamp", lTimeStamp);
            values.put("serviceCenter", sSrvCenter);
            // New rows always start unread. markAddressRead sets isRead to 1.
            values.put("isRead", 0);
            values.put("reason", reason);

            id = getDatabase().insert("BlockedSms", values);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("CALL_BLOCKER_ANTI_SPAM", 5,
                        "Error :", e);
            }
        }
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "Sms Added: " + id);
        }
        return id;
    }

    /**
     * Deletes row by timestamp
     * 
     * @param sTimeStamp
     *            timestamp of message that is to be deleted.
     * @return true on successful deletion
     */
    public static boolean deleteByTimestamp(String sTimeStamp)
    {
        boolean bResult = false;
        try
        {
            // sTimeStamp is placed into the SQL text unchanged, so it must be a plain number
            // string such as "1700000000000".
            String whereClause = "timestamp" + "=" + sTimeStamp; // Delete with same timestamp of
                                                                 // sms
            long iUpdated = getDatabase().delete("BlockedSms", whereClause, null);
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "Sms deleted rows: " + iUpdated);
            }
            // Every row with that timestamp is removed. True means at least one row was deleted.
            if (iUpdated > 0)
                bResult = true;
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "Exception in deleting sms" + e.toString());
        }
        return bResult;
    }

    /**
     * Deletes all records whose address ends with the given address. Phone numbers are matched
     * by their short form.
     * 
     * @param sNumber
     *            address to be removed from blocked SMS
     * @return number of deleted rows, -1 on failure
     */
    public static int deleteByAddress(String sNumber)
    {
        // Pattern that applies to the short form of a number or to the plain address
        String sUniPattern = sNumber;
        // Phone numbers are stripped of separators and cut to short form, so differently formatted
        // numbers match. Other addresses are used unchanged.
        if (NumberUtils.isPhoneNumber(sUniPattern))
        {
            sUniPattern = NumberUtils.toShortForm(NumberUtils
                    .stripSeparators(sUniPattern).trim());
        }
        String where = "sourceAddress like ?";
        int iUpdated = -1;
        try
        {
            // The leading % makes LIKE a suffix match. A stored address with any leading
            // characters before the pattern is deleted too.
            iUpdated = getDatabase().delete("BlockedSms", where, new String[] { "%" + sUniPattern });
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "deleted sms records : " + iUpdated);
            }
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 5, "deleted sms records Exception" + e.toString());
            // -1 separates a failure from a successful delete of 0 rows.
            iUpdated = -1;
        }
        return iUpdated;
    }

    /**
     * Returns the read status of latest record.
     * 
     * @param number
     *            number for which read status is to be retrieved
     * @return status of latest record
     */
    public static boolean isLatestRead(String number)
    {
        boolean bStatus = false;
        try
        {
            // Addresses that are not phone numbers are also suffix-matched, but without short
            // form.
            String sUniPattern = "%" + number;
            if (NumberUtils.isPhoneNumber(number))
            {
                sUniPattern = NumberUtils.toShortForm(NumberUtils
                        .stripSeparators(number).trim());
                sUniPattern = "%" + sUniPattern;
            }
            // Rows are sorted newest first, so the first row is the latest message for the
            // address.
            Cursor cur = getDatabase().query(false, "BlockedSms", new String[] { "isRead" },
                    "sourceAddress like ? ", new String[] { sUniPattern }, null, null,
                    "timestamp desc", null);
            if (cur != null)
            {
                if (cur.moveToFirst() && cur.getCount() != 0)
                {
                    int iIsRead = cur.getInt(0);
                    bStatus = (iIsRead != 0);
                    cur.close();
                }
                else
                {
                    cur.close();
                    if (LogHelper.enabled)
                        LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "No records in history.");
                    // With no rows, the address counts as read.
                    bStatus = true;
                }
            }
            else
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "No records in history.");
                bStatus = true;
            }
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Exception in reading status" + e.getMessage());
        }
        // If an exception is thrown, the status stays false, unlike the no-record case.
        return bStatus;
    }

    /**
     * Marks the blocked messages of the given address as read.
     * 
     * @param sNumber
     *            address whose messages are marked as read
     * @return number of updated rows
     */
    public static int markAddressRead(String sNumber)
    {

        int iUpdated = 0;
        ContentValues values = new ContentValues(1);

        String sUniPattern = sNumber;
        if (NumberUtils.isPhoneNumber(sNumber))
        {
            sUniPattern = NumberUtils.toShortForm(NumberUtils
                    .stripSeparators(sNumber).trim());
        }
        values.put("isRead", 1);

        String where = "sourceAddress like ? ";
        // Unlike the other methods, a database error is not caught here and reaches the caller.
        // getDatabase also throws IllegalStateException if the database is not initialized.
        iUpdated = getDatabase().update("BlockedSms", values, where, new String[] { "%" + sUniPattern });
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Updated records:" + iUpdated);
        return iUpdated;
    }

    /**
     * @param address
     *            address of the sender
     * @param lTimeStamp
     *            timestamp of the message
     * @return message body, or an empty string if none is found
     */
    public static String getMessageBody(String address, long lTimeStamp)
    {
        String sUniPattern = "";
        String query = "";
        // Short form is applied to every address here, whether or not it is a phone number.
        sUniPattern = NumberUtils.toShortForm(address);
        query = " WHERE sourceAddress like ?" + " AND " + "timestamp"
                + "=" + lTimeStamp;

        String temp = "SELECT " + "message" + " FROM " + "BlockedSms" + query;

        String body = "";
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Final address query:" + temp);
        try
        {
            // If several rows share the suffix and timestamp, only the first one is read.
            Cursor cur = getDatabase().rawQuery(temp, new String[] { "%" + sUniPattern });
            if (cur != null)
            {
                cur.moveToFirst();
                // With no match, body keeps its empty-string default.
                if (cur.getCount() == 0)
                {
                    cur.close();
                }
                else
                {
                    body = cur.getString(0);
                    cur.close();
                }
            }
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Exception in getting records for timestamp" + e.getMessage());
        }
        return body;
    }
}
