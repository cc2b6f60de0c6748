/*
 * Wraps static PrivateContactDatabase calls for a store of private contacts. Some methods forward
 * a call and return its result; others read the returned Cursor into ContactEntry objects or uid
 * strings. Each Cursor reader follows one pattern: a null cursor returns null, columns are looked
 * up by name, exceptions are logged only when LogHelper.enabled, and the cursor is closed in
 * finally. Row values become entries through buildEntry, which turns the imported flag into a
 * boolean.
 */
package com.bratavio.sdk.contactsvault;

import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * Every member is static and the class holds no fields, so calls need no setup and no order
 * between them.
 */
final class ContactsVaultDbUtil {

    /**
     * Forwards the entry to addEntry and returns that call's long result unchanged.
     */
    public static long getEntryId(VaultEntry.ContactEntry entry) {
        return PrivateContactDatabase.addEntry(entry);
    }

    /**
     * Passes the argument, named uid here, to deleteByUid and returns that call's int.
     */
    public static int countByFileName(String uid) {

        return PrivateContactDatabase.deleteByUid(uid);
    }

    /**
     * Passes the argument, named fileName here, to deleteByFileName and returns that call's int.
     */
    public static int countByUid(String fileName) {
        return PrivateContactDatabase.deleteByFileName(fileName);

    }

    /**
     * Returns null when there is no cursor, no matching row, or a read throws. Otherwise it builds
     * an entry from the first row only, using the caller's uid rather than reading one from the
     * row.
     */
    public static VaultEntry.ContactEntry getPrivateContactEntry(String uid) {
        VaultEntry.ContactEntry entry = null;
        Cursor cursor = null;
        try {
            cursor = PrivateContactDatabase.getEntryByUid(uid);
            if (cursor == null) {
                return entry;
            }
            if (cursor.moveToFirst()) {
                final String dispName = cursor.getString(cursor.getColumnIndex("dispName"));
                final String phoneNumber = cursor.getString(cursor
                        .getColumnIndex("phoneNumber"));
                final int value = cursor.getInt(cursor
                        .getColumnIndex("isContactImported"));
                final String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                entry = buildEntry(uid, dispName, phoneNumber, value,fileName);
            }
        } catch (Exception e) {
            // When LogHelper.enabled is false, the exception is swallowed without any trace.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDbController: getPrivateContactEntry : ", e);
            }
        } finally {
            // Closing in finally releases the cursor on the early return and exception paths as
            // well.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * A null cursor or a failed read gives null, while a cursor with no rows gives an empty list,
     * so callers must tell these apart.
     */
    public static ArrayList<VaultEntry.ContactEntry> getAllPrivateContactEntries() {

        ArrayList<VaultEntry.ContactEntry> list = null;
        Cursor cursor = null;
        try {
            cursor = PrivateContactDatabase.getAllEntries();
            if (cursor == null) {
                return list;
            }
            list = new ArrayList<VaultEntry.ContactEntry>();
            while (cursor.moveToNext()) {
                // Each row gets a fresh VaultEntry only as a holder, and the list keeps just its
                // inner contactEntry.
                final VaultEntry entry = new VaultEntry();
                final String uid = cursor.getString(cursor.getColumnIndex("uid"));
                final String dispName = cursor.getString(cursor.getColumnIndex("dispName"));
                final String phoneNumber = cursor.getString(cursor
                        .getColumnIndex("phoneNumber"));
                final int value = cursor.getInt(cursor
                        .getColumnIndex("isContactImported"));
                final String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                entry.contactEntry = buildEntry(uid, dispName, phoneNumber, value,fileName);
                list.add(entry.contactEntry);
            }
        } catch (Exception e) {
            // a failed read yields no list at all
            list = null;
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDbController: getAllPrivateContactEntries : ", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // the isContactImported column holds 1 for an imported contact
    private static VaultEntry.ContactEntry buildEntry(String uidString, String dispName, String phoneNumber, int i,String filename) {
        // Only 1 maps to true, so 0 or 2 both give false. The constructor takes phone number
        // before display name, unlike this method's parameter order.
        final VaultEntry entry = new VaultEntry(uidString, phoneNumber, dispName, i == 1, filename);
        return entry.contactEntry;
    }

    /**
     * Forwards to isContactPresent, with no cursor handling here.
     */
    public static boolean containsUid(String uid) {
        return PrivateContactDatabase.isContactPresent(uid);
    }

    /**
     * Uses the same null-versus-empty rules as getAllPrivateContactEntries, and repeated uids in
     * the cursor stay repeated in the list.
     */
    public static ArrayList<String> getAllUidsFromFileName(
            String fileName) {

        ArrayList<String> uidList = null;
        Cursor cursor = null;

        try {
            cursor = PrivateContactDatabase.getUidsByFileName(fileName);
            if (cursor == null) {
                return uidList;
            }
            uidList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                final String uid = cursor.getString(cursor.getColumnIndex("uid"));
                uidList.add(uid);
            }
        } catch (Exception e) {
            // a failed read yields no list at all
            uidList = null;
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDbController: getAllUidsFromFileName : ", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uidList;
    }

    public static String getUid(String phoneNumber) {
        String uid = null;
        Cursor cursor = null;
        try {
            cursor = PrivateContactDatabase.getUidByPhoneNumber(phoneNumber);
            if (cursor == null) {
                return uid;
            }

            // If several rows share the phone number, only the first row's uid is returned.
            if (cursor.moveToFirst()) {
                uid = cursor.getString(cursor.getColumnIndex("uid"));
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDbController: getUid : ", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Returns getCount's value as is.
     */
    public static int getPrivateContactCount() {
        return PrivateContactDatabase.getCount();
    }

    /**
     * Returns getUniqueCount's value as is.
     */
    public static int getImportedContactCount() {
        return PrivateContactDatabase.getUniqueCount();
    }

    /**
     * Hands the entry to updateEntry, which returns nothing to the caller here.
     */
    public static void insertEntry(VaultEntry.ContactEntry contactEntry) {
        PrivateContactDatabase.updateEntry(contactEntry);
    }

}
