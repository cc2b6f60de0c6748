package com.bratavio.sdk.securedelete;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Overwrites the name and number rows of every contact of the phone and then deletes the
 * contact for good.
 */
class ContactsWiper implements Wiper {
    private ProgressListener control;
    private DeleteProgress.Status result;

    ContactsWiper(ProgressListener control2) {
        this.control = control2;
    }

    @Override
    public DeleteProgress.Status wipe(Context context, int algo) {
        this.result = new DeleteProgress.Status(2, 0);
        this.control.dispatchStarted(1, this.result);
        int deleteCount = wipeContacts(context, algo);
        if (!this.control.canRun()) {
            this.result.status = 2;
            this.result.stage = 3;
            LogHelper.logMessage("Secure Delete", 1, "Deletion of contacts cancelled by user ");
        } else if (deleteCount == 0) {
            this.result.status = 4;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "NO CONTACTS: ");
        } else if (deleteCount > 0) {
            this.result.status = 1;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, deleteCount + " CONTACTS WIPED SUCCESSFULLY: ");
        } else {
            this.result.status = 2;
            this.result.stage = 4;
            LogHelper.logMessage("Secure Delete", 1, "CONTACTS WIPE FAILED: ");
        }
        return this.result;
    }

    /** @return the number of contacts deleted, -1 when the contacts can not be read */
    private int wipeContacts(Context context, int algo) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.DELETED + "=0", null, null);
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            LogHelper.logWithThrowable("Secure Delete", 5, "ContactsWiper: read", e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int deleted = 0;
        int total = ids.size();
        for (int i = 0; i < total && this.control.canRun(); i++) {
            long id = ids.get(i);
            overwrite(resolver, id, algo);
            Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            try {
                if (resolver.delete(uri, ContactsContract.RawContacts._ID + "=?",
                        new String[]{String.valueOf(id)}) > 0) {
                    deleted++;
                }
            } catch (Exception e) {
                LogHelper.logWithThrowable("Secure Delete", 5, "ContactsWiper: delete", e);
            }
            this.result.percent = (((float) (i + 1)) / ((float) total)) * 100.0f;
            this.control.dispatchStarted(1, this.result);
        }
        return deleted;
    }

    /** 256: once with random text, 257: 0x00 then 0x01 text, 258: both and then random text. */
    private void overwrite(ContentResolver resolver, long rawContactId, int algo) {
        String[] fillers;
        switch (algo) {
            case 256:
                fillers = new String[]{randomString()};
                break;
            case 257:
                fillers = new String[]{filledString('0'), filledString('1')};
                break;
            case 258:
                fillers = new String[]{filledString('0'), filledString('1'), randomString()};
                break;
            default:
                fillers = new String[0];
                break;
        }
        for (String filler : fillers) {
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.DATA1, filler);
                resolver.update(ContactsContract.Data.CONTENT_URI, values,
                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?,?)",
                        new String[]{String.valueOf(rawContactId),
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            } catch (Exception e) {
                LogHelper.logWithThrowable("Secure Delete", 5, "ContactsWiper: overwrite", e);
            }
        }
    }

    private String randomString() {
        char[] c = new char[20];
        Random random = new Random();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) ('a' + random.nextInt(26));
        }
        return new String(c);
    }

    private String filledString(char fill) {
        char[] c = new char[20];
        for (int i = 0; i < c.length; i++) {
            c[i] = fill;
        }
        return new String(c);
    }
}
