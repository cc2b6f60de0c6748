/*
 * Stores and reads private SMS messages in the "PrivateSms" table through ContactVaultDbHelper,
 * with each conversation keyed by the "uid" column. addSms checks the row count for a uid before
 * it inserts. At 999 rows it notifies the ContactsVaultController listener with the sender's
 * number, and at 1000 or more it calls getOldestSmsId to delete the earliest row first. Database
 * exceptions are caught, logged when LogHelper.enabled is set, and turned into a failure value
 * (mostly -1) instead of being thrown. Drafts are rows whose type is 3.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.VaultEntry.SmsEntry;

final class PrivateSmsLogDb {
	/**
	 * Returns the new row id from insert, or -1 for a null entry or a failed insert. The count is
	 * queried twice, so the cap works like this: with 999 rows the listener is notified and the
	 * row is added, giving 1000; on the next call the count is 1000, one oldest row is deleted and
	 * the new one added, keeping 1000.
	 */
	public static long addSms(SmsEntry smsEntry){

		long rowId = -1;
		if(null == smsEntry){
			return rowId;
		}
		// Fires only at exactly 999 rows, so the listener hears once, just before the conversation
		// reaches 1000.
		if(999 == getPrivateSmsCount(smsEntry.getUid())){
			ContactsVaultController.getInstance().notifyListener(smsEntry.getPhoneNumber());
		}

		// Removes one row per insert, so a conversation stays at 1000 rows rather than growing
		// past it.
		if(1000 <= getPrivateSmsCount(smsEntry.getUid())){
			//Delete oldest private SMS 
			getOldestSmsId(smsEntry.getUid());
		}
		try{
			ContentValues cv = new ContentValues();
			cv.put("uid", smsEntry.getUid());
			cv.put("sender", smsEntry.getPhoneNumber());
			cv.put("message", smsEntry.getSmsBody());
			cv.put("timestamp", smsEntry.getTimestamp());
			cv.put("type", smsEntry.getSmsType());
			// Stored as integer 1 or 0 so that getUnreadSmsCount can filter on isRead = 0.
			if(smsEntry.isRead())
				cv.put("isRead", 1);
			else
				cv.put("isRead", 0);
			rowId = ContactVaultDbHelper.getDbHelper().insert("PrivateSms", cv);
		} catch (Exception e){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "addSms: ", e);
			}			

		}
		return rowId;
	}
	/**
	 * Deletes by the table's id column and returns the number of rows removed, or -1 if the delete
	 * throws.
	 */
	public static int deleteSms(int rowId){

		int deletedRows = -1;
		try{
			deletedRows = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", "id=?", new String[]{String.valueOf(rowId)});
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "deleteSms : ", e);
			}			
		}
		return deletedRows;
	}
	public static int deleteAllSms(){
		int deletedRows = -1;
		try{
			// A null where clause removes every row in the table, across all conversations.
			deletedRows = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", null, new String[] {});
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "deleteAllSms : ", e);
			}			
		}
		return deletedRows;
	}
	/**
	 * Removes every message for the uid and returns how many went, or -1 on exception.
	 */
	public static int deleteConversation(String uid){
		int deletedRows = -1;
		try{
			deletedRows = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", "uid=?", new String[]{uid});
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "deleteConversation : ", e);
			}			
		}
		return deletedRows;
	}
	/**
	 * The returned cursor is ordered oldest first and belongs to the caller, who must close it;
	 * null comes back for a blank uid or when the query throws.
	 */
	public static Cursor getConversation(String uid){
		Cursor cursor = null;
		if(StringUtils.isBlank(uid)){
			return cursor;
		}
		final String selection = "uid=?";
		final String[] selectionArgs = new String[] {uid};
		try{
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", null, selection,
					selectionArgs,null,null,
					"timestamp asc",null);
		} catch(Exception e){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "getConversation : ", e);
			}	
			cursor = null;
		}
		return cursor;
	}
	/**
	 * Counts rows by fetching only the sender column and reading getCount. It returns -1 for a
	 * blank uid, a null cursor or an exception, and the cursor is closed in finally on every path.
	 */
	private static int getPrivateSmsCount(String uid){
		if(StringUtils.isBlank(uid))
			return -1;

		String[] columns = {"sender"};
		String[] selectionArgs = new String[]{uid};
		Cursor cursor = null;
		int numOfSmsRecords = -1;
		try{
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", columns, "uid =?", selectionArgs, null, null, "timestamp asc",null); 
			if(null == cursor){
				return numOfSmsRecords;
			}
			numOfSmsRecords = cursor.getCount();
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "getPrivateSmsCount : Exception", ex);
			}
		} finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return numOfSmsRecords;
	}
	/**
	 * Picks the earliest row by timestamp, deletes it by both uid and id, and returns the delete
	 * count (1 on success), not the id. It returns -1 for a blank uid, a null cursor, no rows, or
	 * an exception.
	 */
	private static int getOldestSmsId(String uid){
		if(StringUtils.isBlank(uid))
			return -1;

		String[] columns = new String[]{"id"};
		String[] selectArg = {uid};
		Cursor cursor = null;
		int numOfSmsRecords = -1;
		int smsId = -1;
		try{
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", columns, "uid = ?", selectArg, null, null, "timestamp asc",null);  
			if(null == cursor){
				return numOfSmsRecords;
			}

			if(cursor.moveToFirst()){
				smsId = cursor.getInt(0);
				numOfSmsRecords = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", "uid=? AND id=?" , new String[]{uid,String.valueOf(smsId)});
			} 
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "deleteOldestSMSRecord : Exception", ex);
			}
		} finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return numOfSmsRecords;
	}

	/**
	 * Counts rows for the contact whose isRead is 0, returning -1 for a blank id or on failure.
	 */
	public static int getUnreadSmsCount(String privateContactId) {

		if(StringUtils.isBlank(privateContactId))
			return -1;

		String[] columns = {"uid"};
		String[] selectionArgs = new String[]{privateContactId};
		Cursor cursor = null;
		int numOfSmsRecords = -1;
		try{
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", columns, "uid = ?" + " AND " + "isRead" + " = 0", selectionArgs, null, null, null, null); 
			if(null == cursor){
				return numOfSmsRecords;
			}
			numOfSmsRecords = cursor.getCount();
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "getUnreadSmsCount : Exception", ex);
			}
		} finally{
			if(null != cursor){
				cursor.close();
			}
		}

		return numOfSmsRecords;
	}
	/**
	 * Sets isRead to 1 on every row of the conversation and returns the number updated, or -1 for
	 * a blank uid or an exception.
	 */
	public static int markAsRead(String uid){
		int updatedRows = -1;
		if(StringUtils.isBlank(uid))
			return updatedRows;

		ContentValues cv = new ContentValues(1);
		cv.put("isRead", 1);

		try{
			updatedRows = ContactVaultDbHelper.getDbHelper().update("PrivateSms", cv, "uid=?", uid);
		}catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "markAsRead : Exception", ex);
			}
		}

		return updatedRows;
	}

	/**
	 * Blanks dispName on all rows with this uid; -1 means a blank id or a failed update.
	 */
	public static int clearDisplayName(String contactId){
		int updatedRows = -1;
		if(StringUtils.isBlank(contactId))
			return updatedRows;

		ContentValues cv = new ContentValues();
		cv.put("dispName", "");
		try{
			updatedRows = ContactVaultDbHelper.getDbHelper().update("PrivateSms", cv, "uid=?", contactId);
		}catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "updateNameInSMSLog : Exception", ex);
			}
		}
		return updatedRows;
	}
	/**
	 * Reads only the newest row through descending order with a limit of "1".
	 */
	public static long getLatestTimestamp(String uid){
		long latestTimeStamp = -1;
		if(StringUtils.isBlank(uid))
			return latestTimeStamp;

		String[] columns = new String[]{"timestamp"};
		String[] selectArg = new String[]{uid};

		Cursor cursor = null;
		try{
			// After this point the value stays 0 when the conversation is empty, the cursor is
			// null, or the query throws, while -1 is kept only for a blank uid.
			latestTimeStamp = 0; //Initialise to zero
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", columns, "uid=?", selectArg, null, null, "timestamp desc", "1");  
			if(null == cursor){
				return latestTimeStamp;
			}

			if (cursor.moveToFirst()) {
				latestTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			} 
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "getLatestPrivateSMSTimeStamp : Exception", ex);
			}
		}
		finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return latestTimeStamp;
	}
	/**
	 * Passes the caller's where clause and arguments straight to update and returns the row count,
	 * or -1 on exception.
	 */
	public static int updateSmsRecord(ContentValues cv, String whereClause, String[] whereArgs) {
		int rowsUpdated = -1;
		try{
			rowsUpdated = ContactVaultDbHelper.getDbHelper().update("PrivateSms", cv, 
					whereClause, whereArgs);
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "updatePrivateSmsRecord : Exception", ex);
			}
		}
		return rowsUpdated;
	}

	/**
	 * The id is concatenated into the clause, so no whereArgs are needed; smsId 42 gives "id =
	 * 42".
	 */
	public static int updateSmsType(int msgType, long smsId) {
		final ContentValues values = new ContentValues();
		values.put("type", msgType);
		return updateSmsRecord(values, "id"
				+ " = " + smsId, null);
	}

	/**
	 * Returns the id of the first draft row that the query yields for the uid, or -1 when there is
	 * none. With no ORDER BY, which draft comes first is not fixed.
	 */
	public static int getDraftId(String uid) {
		// type 3 marks a draft message
		String[] selectArg = new String[]{uid, String.valueOf(3)};
		Cursor cursor = null;
		int id = -1;
		try {
			cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", null, "uid = ?" + " AND " + "type" + " = ?", selectArg, null, null, null, null);
			if(null == cursor){
				return id;
			}
			// Returns inside the loop, so only the first row is ever read.
			while(cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
				return id;
			}
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "isDraftPresent : Exception", ex);
			}
		}
		finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Deletes every draft (type 3) for the uid and returns how many were removed, or -1 on
	 * exception.
	 */
	public static int deleteDraftForUid(String uid) {
		int deletedRows = -1;
		try{
			deletedRows = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", "uid = ? AND " + "type" + " = ?", new String[]{uid, String.valueOf(3)});
		} catch(Exception ex){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: " + "deleteDraftForUid : Exception", ex);
			}
		}
		return deletedRows;
	}
}
