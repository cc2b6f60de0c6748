package com.bratavio.sdk.securedelete;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Personal data wipe: overwrites the number and name of every call log entry and deletes it.
 */
class DataWipeTask implements Wiper {
    private ProgressListener control;
    private DeleteProgress.Status result;

    DataWipeTask(ProgressListener control2) {
        this.control = control2;
    }

    @Override
    public DeleteProgress.Status wipe(Context context, int algo) {
        this.result = new DeleteProgress.Status(2, 0);
        this.control.dispatchStarted(32, this.result);
        int deleteCount = wipeCallLog(context, algo);
        if (!this.control.canRun()) {
            this.result.status = 2;
            this.result.stage = 3;
            LogHelper.logMessage("Secure Delete", 1, "Personal data wipe cancelled by user ");
        } else if (deleteCount == 0) {
            this.result.status = 4;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "NO CALL LOG: ");
        } else if (deleteCount > 0) {
            this.result.status = 1;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, deleteCount + " CALL LOG ENTRIES WIPED SUCCESSFULLY: ");
        } else {
            this.result.status = 2;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "CALL LOG WIPE FAILED: ");
        }
        return this.result;
    }

    /** @return the number of entries deleted, -1 when the call log can not be read */
    private int wipeCallLog(Context context, int algo) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, null, null, null);
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, "DataWipeTask: read", e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int deleted = 0;
        int total = ids.size();
        // 256: once with random digits, 257: 0s then 1s, 258: both and then random digits
        String[] fillers = algo == 256 ? new String[]{random()}
                : algo == 257 ? new String[]{filled('0'), filled('1')}
                : algo == 258 ? new String[]{filled('0'), filled('1'), random()} : new String[0];
        for (int i = 0; i < total && this.control.canRun(); i++) {
            String[] args = new String[]{String.valueOf(ids.get(i))};
            try {
                for (String filler : fillers) {
                    ContentValues values = new ContentValues();
                    values.put(CallLog.Calls.NUMBER, filler);
                    values.put(CallLog.Calls.CACHED_NAME, filler);
                    resolver.update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?", args);
                }
                if (resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", args) > 0) {
                    deleted++;
                }
            } catch (Exception e) {
                LogHelper.logWithThrowable("Secure Delete", 5, "DataWipeTask: wipe", e);
            }
            this.result.percent = (((float) (i + 1)) / ((float) total)) * 100.0f;
            this.control.dispatchStarted(32, this.result);
        }
        return deleted;
    }

    private String random() {
        char[] c = new char[15];
        Random random = new Random();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) ('0' + random.nextInt(10));
        }
        return new String(c);
    }

    private String filled(char fill) {
        char[] c = new char[15];
        for (int i = 0; i < c.length; i++) {
            c[i] = fill;
        }
        return new String(c);
    }
}
