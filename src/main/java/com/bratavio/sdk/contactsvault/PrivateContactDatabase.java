/*
 * Static helpers for one "PrivateContacts" table, reached through
 * ContactVaultDbHelper.getDbHelper(), that insert, count, look up, update and delete contact rows
 * by uid, file name or phone number. Each method catches any exception, logs it at level 5 under
 * "ContactsVaultSdk" when logging is enabled, and returns a fallback value (-1, 0, false or null)
 * instead of throwing. Methods that return a Cursor hand it back open, and the caller must close
 * it. Methods that only produce a number or flag close their own cursor in a finally block.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;

final class PrivateContactDatabase {

	/**
	 * Writes the entry's uid, display name, phone number, contact flag and file name as one row.
	 * Returns the helper's insert result, or -1 when the entry is null or the insert throws.
	 */
	public static long addEntry(final VaultEntry.ContactEntry contactEntry) {
		long insertedRowId = -1;
		
		if(null != contactEntry) {
			final ContentValues values = new ContentValues();
			values.put("uid", contactEntry.getUid());
			values.put("dispName", contactEntry.getDisplayName());
			values.put("phoneNumber", contactEntry.getPhoneNumber());
			values.put("isContactImported", Boolean.valueOf(contactEntry.isContact()));
			values.put("fileName", contactEntry.getFileName());
			
			try {
				insertedRowId = ContactVaultDbHelper.getDbHelper().insert("PrivateContacts", values);
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: addPrivateContactEntry : Exception: ", e);
				}
			}
		}

		return insertedRowId;
	}
	
	/**
	 * Reads the single count(*) value. Returns -1 when rawQuery gives a null cursor and 0 when the
	 * query throws, so a caller cannot tell a failed query from an empty table.
	 */
	public static int getCount() {
		int count = 0;
		Cursor cursor = null;
		
		try {
			final String countQuery = "select count(*) from PrivateContacts";
			cursor = ContactVaultDbHelper.getDbHelper().rawQuery(countQuery, new String[0]);
			if(null == cursor) {
				count = -1;
			} else if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (final Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getCount : Exception: ", e);
			}
		} finally {
			if(null != cursor) {
				cursor.close();
			}
		}
		return count;
	}
	
	// Deletes every entry whose uid starts with the given value.
	public static int deleteByUid(final String uid) {
		int noOfRowsDeleted = -1;
		
		if(! StringUtils.isBlank(uid)) {

			// The uid is a bound argument compared with "=", so only rows whose uid equals the
			// value exactly are removed. The result is the number of rows deleted.
			final String whereClause = "uid=?";   

			try {
				// Returns -1 for a blank uid or on failure.
				noOfRowsDeleted = ContactVaultDbHelper.getDbHelper().delete("PrivateContacts", whereClause, new String[] {uid});
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: deleteAllPrivateContactEntriesForUid : Exception: ", e);
				}
			}
		}

		return noOfRowsDeleted;
	}
	
	/**
	 * Removes every row whose fileName equals the given name. Returns the number of rows deleted,
	 * or -1 for a blank name or when the delete throws.
	 */
	public static int deleteByFileName(final String fileName) {
		int noOfRowsDeleted = -1;
		if(! StringUtils.isBlank(fileName)) {
           
			final String whereClause = "fileName=?";
			
			try {
				noOfRowsDeleted = ContactVaultDbHelper.getDbHelper().delete("PrivateContacts", whereClause, new String[] {fileName});
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: deleteAllPrivateContactEntriesForFileName : Exception: ", e);
				}
			}
		}

		return noOfRowsDeleted;
	}
	
	/**
	 * Returns an open cursor over all columns of the rows whose uid matches, or null for a blank
	 * uid or on failure. The caller owns the cursor.
	 */
	public static Cursor getEntryByUid(final String uid) {
		Cursor cursor = null;

		if(! StringUtils.isBlank(uid)) {
			final String whereClause = "uid=?";
           
			final String whereArg[] = {uid};
			
			try {
				cursor = ContactVaultDbHelper.getDbHelper().query(true, "PrivateContacts", null, whereClause, whereArg, null, null, null, null);
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getPrivateContactEntry : Exception: ", e);
				}
				cursor = null;
			}
				
		}
		
		return cursor;
	}

	/**
	 * Returns an open cursor over every row and column, or null on failure. The caller must close
	 * it.
	 */
	public static Cursor getAllEntries() {
		Cursor cursor = null;
		
		try {
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateContacts", null, null, null, null, null, null, null);
		} catch (final Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getAllPrivateContactEntries : Exception: ", e);
			}
			cursor = null;
		}
		return cursor;
	}
	
	/**
	 * True only when moveToFirst finds at least one matching row. A blank number, an empty result
	 * or an exception gives false.
	 */
	public static boolean isContactPresent(final String phoneNumberWithMinLen) {
		boolean isContactPresent = false;
		Cursor contactCursor = null;
		
		if(! StringUtils.isBlank(phoneNumberWithMinLen)) {
			// The clause is built from the number text itself and passed with no selection
			// arguments, so the matching rules come entirely from buildPhoneQuery.
			final String whereClause = ContactsVaultController.buildPhoneQuery(phoneNumberWithMinLen, "phoneNumber");
			
			try {
				contactCursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateContacts", null, whereClause, null, null, null, null, null);
				if(null != contactCursor) {
					isContactPresent = contactCursor.moveToFirst() ? true : false;
				}
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: isContactPresent : Exception: ", e);
				}
			} finally {
				if(null != contactCursor) {
					contactCursor.close();
				}
			}
		}
		return isContactPresent;
	}
	
	/**
	 * Returns an open cursor with only the uid column for rows whose fileName equals the name.
	 * Several rows may match. Returns null for a blank name or on failure.
	 */
	public static Cursor getUidsByFileName(final String fileName) {
		Cursor cursor = null;
		
		if(! StringUtils.isBlank(fileName)) {
			final String[] columns = {"uid"};
			final String[] selectionArgs = {fileName};
			final String selection = "fileName=?";
			
			try {
				cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateContacts", columns, selection, selectionArgs, null, null, null, null);
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getAllUids : Exception: ", e);
				}
				cursor = null;
			}
		}
		
		return cursor;
	}
	
	/**
	 * Like getUidsByFileName but filtered by the phone clause, so the cursor may hold several
	 * uids.
	 */
	public static Cursor getUidByPhoneNumber(final String phoneNumber) {
		Cursor cursor = null;
		
		if(! StringUtils.isBlank(phoneNumber)) {
			final String[] columns = {"uid"};
			final String selection = ContactsVaultController.buildPhoneQuery(phoneNumber, "phoneNumber");
			
			try {
				cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateContacts", columns, selection, null, null, null, null, null);
				
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getUid : Exception: ", e);
				}
				cursor = null;
			}
		}
		
		return cursor;
	}
	
	// Counts the entries whose uid does not carry the "_QH_" marker.
	public static int getUniqueCount() {
		int count = -1;
		// In LIKE each underscore matches any single character, so this also excludes a uid such
		// as "aQHb", which has one character on each side of "QH".
		final String selection = "uid NOT LIKE '%_QH_%'";
		Cursor cursor = null;
		
		try {
			// Fetches the full matching rows and counts them with cursor.getCount() instead of
			// count(*). Unlike getCount, this method returns -1 on an exception.
			final String countQuery = "select * from PrivateContacts WHERE " + selection; 
			cursor = ContactVaultDbHelper.getDbHelper().rawQuery(countQuery, new String[0]);
			if(null == cursor) {
				count = -1;
			} else {
				count = cursor.getCount();
			}
		} catch (final Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: getUniquePrivateContactCount : Exception: ", e);
			}
		} finally {
			
			if(null != cursor) {
				cursor.close();
			}
		}
		
		return count;
	}

	/**
	 * Finds the row by uid and sets its phone number from the entry. It clears the display name
	 * and file name, and sets isContactImported to 0 whatever the entry holds. Returns the
	 * helper's update result, or -1 for a null entry or on failure.
	 */
	public static int updateEntry(final VaultEntry.ContactEntry contactEntry) {
		int entryRowId = -1;

		if(null != contactEntry) {
			final ContentValues values = new ContentValues();
			values.put("dispName", "");
			values.put("phoneNumber", contactEntry.getPhoneNumber());
			values.put("isContactImported", Integer.valueOf(0));
			values.put("fileName", "");
			
			try {
				entryRowId = ContactVaultDbHelper.getDbHelper().update("PrivateContacts", values, "uid=?", contactEntry.getUid());
			} catch (final Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateContactDatabase: updatePrivateContact : Exception: ", e);
				}
			}
		}

		return entryRowId;
	}
}
