package com.bratavio.lib.system.telephony.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the phone's contacts. A contact's uid is its lookup key; the methods taking a "key or
 * number" first take the text as a lookup key and, when no contact has that key, as a phone
 * number.
 */
public final class ContactLookup {

    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};

    private ContactLookup() {
    }

    /**
     * Contacts whose name matches the constraint. Column 0 is the lookup key, column 1 the name.
     */
    public static Cursor queryContacts(Context context, String constraint, String selection,
                                       String[] selectionArgs, String sortOrder) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(constraint));
        return context.getContentResolver().query(uri, CONTACT_PROJECTION, selection, selectionArgs, sortOrder);
    }

    /**
     * Contacts matching the selection. Column 0 is the lookup key, column 1 the name.
     */
    public static Cursor queryContacts(Context context, String selection, String[] selectionArgs,
                                       String sortOrder) {
        return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION, selection, selectionArgs, sortOrder);
    }

    /**
     * @return the lookup keys of every contact that has the number, an empty array if none
     */
    public static String[] lookupUids(Context context, String number) {
        Set<String> keys = new LinkedHashSet<String>();
        if (number == null || number.trim().length() == 0) {
            return new String[0];
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(0);
                    if (key != null) {
                        keys.add(key);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * @return the lookup key of the first contact that has the number, null if none
     */
    public static String lookupUid(Context context, String number) {
        String[] keys = lookupUids(context, number);
        return keys.length > 0 ? keys[0] : null;
    }

    private static boolean isLookupKey(Context context, String key) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[]{key}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the lookup key for a lookup key or a number, null when no contact matches
     */
    private static String resolveUid(Context context, String keyOrNumber) {
        if (keyOrNumber == null || keyOrNumber.length() == 0) {
            return null;
        }
        if (isLookupKey(context, keyOrNumber)) {
            return keyOrNumber;
        }
        return lookupUid(context, keyOrNumber);
    }

    /**
     * @return true when a contact has the lookup key or the number
     */
    public static boolean hasContact(Context context, String keyOrNumber) {
        return resolveUid(context, keyOrNumber) != null;
    }

    /**
     * @return the display name of the contact of a lookup key or a number, null if none
     */
    public static String getContactName(Context context, String keyOrNumber) {
        String key = resolveUid(context, keyOrNumber);
        if (key == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[]{key}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the type label (Mobile, Home ...) of the first number of the contact with the name,
     *         an empty string if none
     */
    public static String getContactLabel(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{name}, null);
        if (cursor == null) {
            return "";
        }
        try {
            if (!cursor.moveToFirst()) {
                return "";
            }
            CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    context.getResources(), cursor.getInt(0), cursor.getString(1));
            return label == null ? "" : label.toString();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the numbers of the contact of a lookup key or a number, null when no contact matches
     */
    public static String[] getContactNumbers(Context context, String keyOrNumber) {
        String key = resolveUid(context, keyOrNumber);
        if (key == null) {
            return null;
        }
        ArrayList<String> numbers = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{key}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (number != null && !numbers.contains(number)) {
                        numbers.add(number);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return numbers.toArray(new String[numbers.size()]);
    }

    private static Uri getContactUri(Context context, String keyOrNumber) {
        String key = resolveUid(context, keyOrNumber);
        if (key == null) {
            return null;
        }
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key);
        return ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
    }

    /**
     * @return the photo of the contact of a lookup key or a number, null if there is none
     */
    public static Bitmap getContactPhoto(Context context, String keyOrNumber) {
        Uri contactUri = getContactUri(context, keyOrNumber);
        if (contactUri == null) {
            return null;
        }
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes the photo rows of the contact with the given contact id.
     *
     * @return true when a photo was deleted
     */
    public static boolean deleteContactPhoto(Context context, int contactId) {
        ContentResolver resolver = context.getContentResolver();
        int deleted = resolver.delete(ContactsContract.Data.CONTENT_URI,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
        return deleted > 0;
    }

    /** The contacts (ADN) of the first SIM. */
    public static final Uri launchedToday = Uri.parse("content://icc/adn");

    private static final String[] SIM2_URIS = new String[]{
            "content://icc2/adn", "content://icc/adn/subId/2", "content://iccmsim/adn_sub2"};

    /**
     * The contacts (ADN) of the second SIM, under the first of the vendors' addresses that
     * answers; null when none does.
     */
    public static Uri getContactsUri(ContentResolver resolver) {
        for (String address : SIM2_URIS) {
            Uri uri = Uri.parse(address);
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    return uri;
                }
            } catch (Exception ignored) {
                // this vendor's address is not served here
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Number to name of each contact stored on the first SIM. */
    public static HashMap<String, String> getSim1Contacts(Context context) {
        return readSimContacts(context, launchedToday);
    }

    /** Number to name of each contact stored on the second SIM. */
    public static HashMap<String, String> getSim2Contacts(Context context) {
        Uri uri = getContactsUri(context.getContentResolver());
        return uri == null ? new HashMap<String, String>() : readSimContacts(context, uri);
    }

    private static HashMap<String, String> readSimContacts(Context context, Uri uri) {
        HashMap<String, String> contacts = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                int numberIndex = cursor.getColumnIndex("number");
                while (cursor.moveToNext()) {
                    String number = numberIndex < 0 ? null : cursor.getString(numberIndex);
                    String name = nameIndex < 0 ? null : cursor.getString(nameIndex);
                    if (number != null) {
                        contacts.put(number, name == null ? "" : name);
                    }
                }
            }
        } catch (Exception ignored) {
            // no SIM or no SIM contacts provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /** The number of contacts on both SIMs. */
    public static int getContactCount(Context context) {
        return getSim1Contacts(context).size() + getSim2Contacts(context).size();
    }

    /** The number of contacts of the phone that belong to a SIM account. */
    public static int getPhoneContactCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.ACCOUNT_TYPE + " LIKE ? AND "
                            + ContactsContract.RawContacts.DELETED + "=0",
                    new String[]{"%sim%"}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites a SIM contact (256: once with random text, 257: with 0x00 then 0x01 text,
     * 258: both and then random text) and deletes it.
     *
     * @return true when the entry was deleted
     */
    public static boolean wipeContact(Context context, Uri simUri, String number, String name, int algo) {
        ContentResolver resolver = context.getContentResolver();
        String currentName = name == null ? "" : name;
        String currentNumber = number;
        try {
            String[] fillers;
            switch (algo) {
                case 256:
                    fillers = new String[]{randomDigits(currentNumber.length())};
                    break;
                case 257:
                    fillers = new String[]{repeated('0', currentNumber.length()), repeated('1', currentNumber.length())};
                    break;
                case 258:
                    fillers = new String[]{repeated('0', currentNumber.length()), repeated('1', currentNumber.length()),
                            randomDigits(currentNumber.length())};
                    break;
                default:
                    fillers = new String[0];
                    break;
            }
            for (String filler : fillers) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("tag", currentName);
                values.put("number", currentNumber);
                values.put("newTag", filler);
                values.put("newNumber", filler);
                if (resolver.update(simUri, values, null, null) > 0) {
                    currentName = filler;
                    currentNumber = filler;
                }
            }
            String where = "tag='" + currentName.replace("'", "''") + "' AND number='"
                    + currentNumber.replace("'", "''") + "'";
            return resolver.delete(simUri, where, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String randomDigits(int length) {
        java.util.Random random = new java.util.Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(length, 1); i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private static String repeated(char c, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(length, 1); i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
