package com.bratavio.lib.system.telephony.call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

/**
 * Access to the phone's call log.
 */
public final class CallLogUtil {

    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;

    private CallLogUtil() {
    }

    public static Cursor query(Context context, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(CALL_LOG_URI, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * @return true when at least one row was deleted
     */
    public static boolean delete(Context context, String where, String[] selectionArgs) {
        return context.getContentResolver().delete(CALL_LOG_URI, where, selectionArgs) > 0;
    }

    /**
     * @return true when the row was inserted
     */
    public static boolean insert(Context context, ContentValues values) {
        return context.getContentResolver().insert(CALL_LOG_URI, values) != null;
    }

    /**
     * Deletes the newest call log entry of the number.
     *
     * @return true when an entry was deleted
     */
    public static boolean deleteLatestCall(Context context, String number) {
        if (number == null) {
            return false;
        }
        Cursor cursor = query(context, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER},
                null, null, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return false;
        }
        long id = -1;
        try {
            while (cursor.moveToNext()) {
                String logged = cursor.getString(1);
                if (logged != null && PhoneNumberUtils.compare(logged, number)) {
                    id = cursor.getLong(0);
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return id != -1 && delete(context, CallLog.Calls._ID + "=?", new String[]{String.valueOf(id)});
    }
}
