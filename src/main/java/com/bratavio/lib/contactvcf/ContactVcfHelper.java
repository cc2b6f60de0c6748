package com.bratavio.lib.contactvcf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;

import java.util.HashMap;

/**
 * Reads a contact of the phone's address book into a ContactEntry (for its vCard), and holds the
 * text escapes and the group lookups that ContactEntry uses on export and import.
 * <p>
 * Escapes: a backslash is doubled, a semicolon becomes "\3B" and a line break "\n" / "\r", so that
 * an escaped value never holds the ";" that separates vCard components nor a line end. Escaping
 * null gives "", unescaping null gives null.
 */
public class ContactVcfHelper {

    private static final String LOG_TAG = "CONTACT_VCF";

    /** Group title to group row id, filled by initGroupCache. */
    private static final HashMap<String, String> groupCache = new HashMap<String, String>();

    private Cursor contactsCursor;

    /**
     * Opens the cursor over the address book's contacts (id and starred flag) that getContact
     * looks the contact up in.
     */
    public void loadContacts(final Context context) {
        closeCursor();
        contactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED }, null, null, null);
    }

    /**
     * Returns the contact with the given id, with its name, phones, e-mails, addresses, IMs,
     * organisations, notes, nicknames, web sites, events, SIP address, photo, groups, starred flag
     * and account, or null when loadContacts found no such contact.
     */
    public ContactEntry getContact(final int contactId, final Context context) {
        if (contactsCursor == null || !contactsCursor.moveToFirst()) {
            return null;
        }
        int starred = -1;
        do {
            if (contactsCursor.getInt(0) == contactId) {
                starred = contactsCursor.getInt(1);
                break;
            }
        } while (contactsCursor.moveToNext());
        if (starred == -1) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(LOG_TAG, 5, "ContactVcfHelper: contact not found " + contactId);
            }
            return null;
        }

        final ContactEntry entry = new ContactEntry(contactId);
        entry.setStarred(starred);
        final ContentResolver resolver = context.getContentResolver();
        readAccount(resolver, contactId, entry);

        final Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        if (data == null) {
            return entry;
        }
        final StringBuilder groups = new StringBuilder();
        try {
            while (data.moveToNext()) {
                final String mimeType = string(data, ContactsContract.Data.MIMETYPE);
                if (mimeType == null) {
                    continue;
                }
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        entry.setName(string(data, "data2"), string(data, "data3"), string(data, "data5"),
                                string(data, "data4"), string(data, "data6"), string(data, "data7"),
                                string(data, "data8"), string(data, "data9"));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        entry.addPhone(string(data, "data1"), string(data, "data2"), string(data, "data3"));
                        break;
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        entry.addEmail(string(data, "data1"), string(data, "data3"), string(data, "data2"));
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        entry.addAddress(string(data, "data2"), string(data, "data3"), string(data, "data4"),
                                string(data, "data5"), string(data, "data6"), string(data, "data7"),
                                string(data, "data8"), string(data, "data9"), string(data, "data10"));
                        break;
                    case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                        entry.addInstantMessage(string(data, "data1"), string(data, "data5"), string(data, "data6"));
                        break;
                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        entry.addOrganization(string(data, "data1"), string(data, "data2"), string(data, "data3"),
                                string(data, "data4"), string(data, "data5"), string(data, "data9"),
                                string(data, "data6"));
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        entry.addNote(string(data, "data1"));
                        break;
                    case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                        entry.addNickname(string(data, "data1"));
                        break;
                    case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                        entry.addUrl(string(data, "data1"));
                        break;
                    case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                        entry.setSipAddress(string(data, "data1"));
                        break;
                    case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE: {
                        final String type = string(data, "data2");
                        if ("3".equals(type)) {
                            entry.setBirthday(string(data, "data1"));
                        } else if ("1".equals(type)) {
                            entry.setAnniversary(string(data, "data1"));
                        }
                        break;
                    }
                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE: {
                        final int index = data.getColumnIndex("data15");
                        if (index >= 0 && !data.isNull(index)) {
                            entry.setPhoto(data.getBlob(index));
                        }
                        break;
                    }
                    case ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE: {
                        final String title = groupTitle(resolver, string(data, "data1"));
                        if (title != null) {
                            if (groups.length() > 0) {
                                groups.append(";");
                            }
                            groups.append(escapeSemicolon(title));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } finally {
            data.close();
        }
        if (groups.length() > 0) {
            entry.setGroups(groups.toString());
        }
        return entry;
    }

    /** Closes the cursor that loadContacts opened. */
    public void closeCursor() {
        if (contactsCursor != null) {
            contactsCursor.close();
            contactsCursor = null;
        }
    }

    private static void readAccount(final ContentResolver resolver, final int contactId, final ContactEntry entry) {
        final Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE },
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        if (raw == null) {
            return;
        }
        try {
            if (raw.moveToFirst() && !raw.isNull(1)) {
                entry.setAccount(raw.getString(0), raw.getString(1));
            }
        } finally {
            raw.close();
        }
    }

    private static String groupTitle(final ContentResolver resolver, final String groupId) {
        if (groupId == null) {
            return null;
        }
        final Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups.TITLE }, ContactsContract.Groups._ID + "=?",
                new String[] { groupId }, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String string(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? null : cursor.getString(index);
    }

    /**
     * Loads the titles and ids of the address book's groups, so that getOrCreateGroupId finds the
     * existing ones.
     */
    public static void initGroupCache(final Context context) {
        synchronized (groupCache) {
            groupCache.clear();
            final Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
                    ContactsContract.Groups.DELETED + "=0", null, null);
            if (cursor == null) {
                return;
            }
            try {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(1)) {
                        groupCache.put(cursor.getString(1), cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the row id of the group with this title, adding the group to the address book when
     * there is none yet.
     */
    public static String getOrCreateGroupId(final String title, final Context context) {
        synchronized (groupCache) {
            String id = groupCache.get(title);
            if (id == null) {
                final ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, title);
                final Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
                if (uri != null) {
                    id = String.valueOf(ContentUris.parseId(uri));
                    groupCache.put(title, id);
                }
            }
            return id;
        }
    }

    public static String escapeSemicolon(final String text) {
        return escape(text, new char[] { ';' }, new String[] { "3B" });
    }

    public static String unescapeSemicolon(final String text) {
        return unescape(text, new char[] { ';' }, new String[] { "3B" });
    }

    public static String escapeNewline(final String text) {
        return escape(text, new char[] { '\n', '\r' }, new String[] { "n", "r" });
    }

    public static String unescapeNewline(final String text) {
        return unescape(text, new char[] { '\n', '\r' }, new String[] { "n", "r" });
    }

    /** Doubles each backslash and writes each given char as a backslash and its code. */
    private static String escape(final String text, final char[] chars, final String[] codes) {
        if (text == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            if (ch == '\\') {
                sb.append("\\\\");
                continue;
            }
            boolean escaped = false;
            for (int c = 0; c < chars.length; c++) {
                if (ch == chars[c]) {
                    sb.append('\\').append(codes[c]);
                    escaped = true;
                    break;
                }
            }
            if (!escaped) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Undoes escape; a backslash that starts no known sequence is kept as it is. */
    private static String unescape(final String text, final char[] chars, final String[] codes) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        scan:
        while (i < text.length()) {
            final char ch = text.charAt(i);
            if (ch == '\\') {
                if (text.startsWith("\\", i + 1)) {
                    sb.append('\\');
                    i += 2;
                    continue;
                }
                for (int c = 0; c < chars.length; c++) {
                    if (text.startsWith(codes[c], i + 1)) {
                        sb.append(chars[c]);
                        i += 1 + codes[c].length();
                        continue scan;
                    }
                }
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }
}
