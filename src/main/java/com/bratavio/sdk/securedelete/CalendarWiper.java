/*
 * Securely wipes each event the calendar events provider returns. wipe pauses master sync, and
 * wipeCalendar walks a cursor of event ids, passing each row to wipeEvent. wipeEvent overwrites
 * the row one to three times through overrideEvent and then deletes it. The one result object is
 * updated in place with per-event percent and sent to the listener's dispatchStarted under
 * category 2. After the loop it receives its final status and stage from the deleted count, where
 * -1 marks a failed query.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;


import java.util.Random;

class CalendarWiper implements Wiper {
    // Prefix put in front of overwritten titles
    private static String titlePrefix = "Hu5VUm9sM1eBtiemUri70yd0/WF7jg==";
    private ProgressListener control;
    /**
     * Replaced at the start of each wipe call; wipeCalendar writes percent into it, and wipe later
     * sets status and stage on the same object.
     */
    private DeleteProgress.Status result;

    CalendarWiper(ProgressListener control2) {
        this.control = control2;
    }

    /**
     * Any exception from the platform call is logged at level 5 and turned into false; wipe
     * ignores the returned flag.
     */
    private boolean setMasterSync(boolean enabled) {
        try {
            ContentResolver.setMasterSyncAutomatically(enabled);
            return true;
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, " ", e);
            return false;
        }
    }

    /**
     * A failure reading the setting counts as sync off, so wipe then neither pauses nor restores
     * it.
     */
    private boolean isMasterSync() {
        try {
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, " ", e);
            return false;
        }
    }

    @Override
    public DeleteProgress.Status wipe(Context context, int algo) {
        // The status starts at (0, 0) and is dispatched at once, so listeners see category 2 begin
        // before the query runs.
        this.result = new DeleteProgress.Status(0, 0);
        this.control.dispatchStarted(2, this.result);
        boolean isSync = isMasterSync();
        LogHelper.logMessage("Secure Delete", 1, "sync status : " + isSync);
        // Master sync is paused while the events are wiped
        if (isSync) {
            setMasterSync(false);
        }
        int delCount;
        // The finally block restores master sync even if wipeCalendar throws, so an exception
        // mid-wipe does not leave sync disabled.
        try {
            delCount = wipeCalendar(context, algo);
        } finally {
            if (isSync) {
                setMasterSync(true);
            }
        }
        // Cancellation is checked first, so a run stopped partway reports status 2 and stage 3
        // even if some events were already deleted. Otherwise 0 gives status 4, a positive count
        // gives status 1, and -1 from a failed query gives status 2, each with stage 4.
        if (!this.control.canRun()) {
            LogHelper.logMessage("Secure Delete", 1, "Calendar deletion failed as operation was canceled");
            this.result.status = 2;
            this.result.stage = 3;
        } else if (delCount == 0) {
            LogHelper.logMessage("Secure Delete", 1, "No calendar entries");
            this.result.status = 4;
            this.result.stage = 4;
        } else if (delCount > 0) {
            LogHelper.logMessage("Secure Delete", 1, delCount + " Calendar entried deleted.");
            this.result.status = 1;
            this.result.stage = 4;
        } else {
            LogHelper.logMessage("Secure Delete", 1, "Calendar deletion failed. delete count was : " + delCount);
            this.result.status = 2;
            this.result.stage = 4;
        }
        return this.result;
    }

    private int wipeCalendar(Context context, int algo) {
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        // API levels up to ECLAIR_MR1 use the older calendar authority; later levels use
        // com.android.calendar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            uri = Uri.parse("content://calendar/events");
        } else {
            uri = Uri.parse("content://com.android.calendar/events");
        }
        // Only id and title are read; a null cursor means the provider could not be queried and
        // maps to -1.
        Cursor cur = cr.query(uri, new String[]{"_id", "title"}, null, null, null);
        if (cur == null) {
            return -1;
        }
        int total = cur.getCount();
        if (total == 0) {
            cur.close();
            LogHelper.logMessage("Secure Delete", 1, "NO Calendar entries");
            return 0;
        }
        int deleted = 0;
        // canRun is checked before each row, so a cancel stops after the current event and the
        // cursor is still closed below.
        while (cur.moveToNext() && this.control.canRun()) {
            long eventId = cur.getLong(cur.getColumnIndex("_id"));
            String title = cur.getString(cur.getColumnIndex("title"));
            Uri deleteUri = ContentUris.withAppendedId(uri, eventId);
            // An event carrying the prefix was overwritten earlier but not deleted; it is wiped again.
            if (title != null && title.startsWith(titlePrefix)) {
                LogHelper.logMessage("Secure Delete", 3, "calendar entry already overwritten");
            }
            int ret = wipeEvent(cr, deleteUri, algo);
            if (ret > 0) {
                deleted += ret;
            }
            // The position is zero-based, so one is added. With 4 events it reports 25, 50, 75, 100.
            this.result.percent = (((float) (cur.getPosition() + 1)) / ((float) total)) * 100.0f;
            LogHelper.logMessage("Secure Delete", 3, "calender progress : " + this.result.percent);
            this.control.dispatchStarted(2, this.result);
        }
        cur.close();
        return deleted;
    }

    /**
     * Twenty bytes from a new Random, turned into a String with the platform default charset,
     * supply one random pass.
     */
    private String randomString() {
        byte[] b = new byte[20];
        new Random().nextBytes(b);
        return new String(b);
    }

    private String filledString(byte fill) {
        byte[] b = new byte[20];
        for (int i = 0; i < b.length; i++) {
            b[i] = fill;
        }
        return new String(b);
    }

    /**
     * 256 writes one random pass, 257 writes all-0 then all-1 bytes, and 258 adds a random pass
     * after those two. Any other value skips overwriting and only deletes. overrideEvent swallows
     * its own failures, so the delete still runs; an exception here returns 0.
     */
    private int wipeEvent(ContentResolver cr, Uri uri, int algorithmType) {
        int delete = 0;
        try {
            switch (algorithmType) {
                case 256:
                    LogHelper.logMessage("Secure Delete", 3, "secureWipeCalendarEntry: ALGO_ONE_PASS");
                    overrideEvent(cr, uri, randomString());
                    break;
                case 257:
                    LogHelper.logMessage("Secure Delete", 3, "secureWipeCalendarEntry: ALGO_MULTI_PASS");
                    overrideEvent(cr, uri, filledString((byte) 0));
                    overrideEvent(cr, uri, filledString((byte) 1));
                    break;
                case 258:
                    LogHelper.logMessage("Secure Delete", 3, "secureWipeCalendarEntry: ALGO_DoD");
                    overrideEvent(cr, uri, filledString((byte) 0));
                    overrideEvent(cr, uri, filledString((byte) 1));
                    overrideEvent(cr, uri, randomString());
                    break;
            }
            delete = cr.delete(uri, null, null);
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, "SecureDeleteManager.secureWipeCalendar", e);
        }
        return delete;
    }

    /**
     * Each pass writes the same columns, so a later pass replaces an earlier one, and the event
     * times become dtstart 1000 and dtend 0. Zero updated rows is only logged, and exceptions are
     * logged and swallowed so the caller goes on to delete.
     */
    private void overrideEvent(ContentResolver cr, Uri uri, String filler) {
        try {
            ContentValues newVals = new ContentValues();
            newVals.put("eventLocation", filler);
            newVals.put("organizer", filler);
            newVals.put("title", titlePrefix + filler);
            newVals.put("dtend", 0);
            newVals.put("dtstart", 1000);
            int rows = cr.update(uri, newVals, null, null);
            if (rows == 0) {
                LogHelper.logMessage("Secure Delete", 1, "SecureDeleteManager.overrideEvent::Event update failed");
            }
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, "SecureDeleteManager.overrideEvent:", e);
        }
    }
}
