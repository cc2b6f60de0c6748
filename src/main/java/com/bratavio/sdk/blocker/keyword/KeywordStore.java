package com.bratavio.sdk.blocker.keyword;

import com.bratavio.lib.logging.LogHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.sdk.callblock.database.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class for managing keywords for SMS anti spam feature
 *
 */
public class KeywordStore {

	/**
	 * Every public method goes through this, so any call made before DatabaseHelper has a database
	 * throws IllegalStateException instead of returning an empty result.
	 */
	private static DatabaseWrapper getDatabase() {
		DatabaseWrapper oDatabaseWrapper = DatabaseHelper.getDatabase();

		if (oDatabaseWrapper == null) {
			throw new IllegalStateException("Keyword Database is not initialized.");
		}
		return oDatabaseWrapper;
	}

	/**
	 * Adds a keyword to the keywords list
	 * 
	 * @param sKeyword
	 *            Keyword to be added
	 * @return Row id of the added keyword, or 0 if it already exists or could not be added
	 */
	public static long addKeyword(String sKeyword) {
		long iKeywordId = 0;

		// Duplicates are never inserted. An existing keyword returns 0, the same value as a failed
		// insert.
		if (!keywordExists(sKeyword)) {

			ContentValues oContentValues = new ContentValues();
			oContentValues.put("keywords", sKeyword);

			try {
				iKeywordId = getDatabase().insert("BlockedKeywords", oContentValues);
			} catch (Exception oException) {
				// Any insert failure is swallowed and reported as 0.
				iKeywordId = 0;
			}

			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Added keyword:" + iKeywordId + " :" + sKeyword);
			}
		}
		return iKeywordId;
	}

	/**
	 * Removes a keyword from the keywords list
	 * 
	 * @param sKeyword
	 *            Keyword to be removed
	 * @return Number of removed rows, or -1 if the removal failed
	 */
	public static int removeKeyword(String sKeyword) {
		// Remains -1 only if delete throws SQLiteException. A keyword that is not stored gives 0.
		int iKeywords = -1;

		String keywordValue[] = { sKeyword };

		try {
			iKeywords = getDatabase().delete("BlockedKeywords", "keywords = ? ", keywordValue);
		} catch (SQLiteException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in removing keyword: " + e.getLocalizedMessage());
			}
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Removed keyword:" + iKeywords + ":" + sKeyword);
		}
		return iKeywords;
	}

	/**
	 * Gets the keyword count
	 * 
	 * @return number of keywords in database
	 */
	public static int getKeywordCount() {

		int iKeywordCount = 0;

		Cursor oCursor = getDatabase().rawQuery("select count(*) from BlockedKeywords", new String[]{});

		if (oCursor != null) {
			if (oCursor.moveToFirst()) {
				iKeywordCount = oCursor.getInt(0);
			}
			oCursor.close();
		}
		return iKeywordCount;
	}

	/**
	 * Gets keywords list from the database
	 * 
	 * @return String List of keywords
	 */
	public static ArrayList<String> getKeywords() {
		ArrayList<String> oKeywordList = new ArrayList<String>();

		// Try querying Blocked keywords table
		Cursor oCursor = getDatabase().query(true, "BlockedKeywords", null, null, null, null, null, null, null);

		if (oCursor == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Empty keywords");
			}
		} else {
			while (oCursor.moveToNext()) {
				oKeywordList.add(oCursor.getString(oCursor.getColumnIndex("keywords")));
			}
			oCursor.close();
		}
		return oKeywordList;
	}

	/**
	 * Process String for keywords
	 * 
	 * @param sText
	 *            text message to search keywords in
	 * @return True if the text contains a blocked keyword as a whole word
	 */
	public static boolean containsBlockedKeyword(String sText) {
		boolean bContainsKeyword = false;

		String sConverted = null;
		try {
			// Encodes with the platform default charset and decodes as UTF-8. When the default is
			// UTF-8, the text comes back unchanged.
			byte[] bTemp = sText.getBytes();
			sConverted = new String(bTemp, "UTF8");
		} catch (UnsupportedEncodingException e) {
			sConverted = null;
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_ANTI_SPAM", Log.WARN, "Error while checking blocked keyword", e);
			}
		}

		if (sConverted != null) {
			// Text and keywords are upper-cased with the same default locale, so matching ignores
			// case. A null text reaches matchesWholeWord, which then reports no match.
			sText = sConverted.toUpperCase(Locale.getDefault());
		} else {
			sText = null;
		}

		// Try querying Blocked keywords table
		Cursor oBlockedKeywordsCursor = getDatabase().query(true, "BlockedKeywords", null, null, null, null, null, null, null);

		String sKeyword;
		if (oBlockedKeywordsCursor != null) {

			while (oBlockedKeywordsCursor.moveToNext()) {
				sKeyword = oBlockedKeywordsCursor.getString(oBlockedKeywordsCursor.getColumnIndex("keywords")).toUpperCase(Locale.getDefault());
				// Stops at the first keyword found, so the result does not depend on how many
				// keywords match.
				if (matchesWholeWord(sKeyword, sText)) {
					bContainsKeyword = true;
					break;
				}
			}
			oBlockedKeywordsCursor.close();
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "No keywords list");
			}
		}
		return bContainsKeyword;
	}

	// A match counts only when bounded by the text's ends or by space, '.', ',', ';' or newline
	private static boolean matchesWholeWord(String pattern, String target) {
		boolean isWordFound = false;
		try {
			// The first occurrence is the start, and endPos is the last occurrence, which bounds
			// the loop. For "WIN" in "WINNER WIN", index 0 fails because 'N' follows it. The next
			// search from 3 finds 7, which has a space before it and ends at length 10, so it
			// matches.
			int startPos = target.indexOf(pattern);
			int endPos = target.lastIndexOf(pattern);

			int sstartPos = 0, endsPos = target.length();
			if (startPos >= 0 && pattern.length() > 0) {
				do {
					int currentPos = startPos + pattern.length();

					// The test for startPos == 0 short-circuits, so charAt(startPos - 1) is never
					// evaluated at -1.
					if ((startPos == sstartPos || ' ' == target.charAt(startPos - 1) || '.' == target.charAt(startPos - 1)
							|| ',' == target.charAt(startPos - 1) || ';' == target.charAt(startPos - 1) || '\n' == target.charAt(startPos - 1))

							&& ((currentPos == endsPos || currentPos < endsPos
							&& (' ' == target.charAt(currentPos) || '.' == target.charAt(currentPos) || ',' == target.charAt(currentPos)
							|| ';' == target.charAt(currentPos) || '\n' == target.charAt(currentPos))))

							) {
						isWordFound = true;
						break;
					}
					// Resumes after the end of the current occurrence, so overlapping occurrences
					// are never examined.
					startPos = target.indexOf(pattern, currentPos);
				} while ((startPos >= 0) && (startPos <= endPos));
			}
		} catch (Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", Log.WARN, ex.toString());
			}
		}
		return isWordFound;
	}

	/**
	 * Checks whether a keyword exists in the DB or not
	 * 
	 * @param sKeyword
	 *            Represents a keyword
	 * 
	 * @return True if keyword Exists , False if Keyword does not exists in the
	 *         DB.
	 */
	public static boolean keywordExists(String sKeyword) {
		boolean bKeywordExists = false;

		String sKeywordCheck[] = { sKeyword };
		Cursor oKeywordCheckCursor = getDatabase().query(true, "BlockedKeywords", null, "keywords = ? ", sKeywordCheck, null, null, null, null);

		if (oKeywordCheckCursor != null) {
			// The keyword counts as absent if the cursor has no first row or reports zero rows.
			// The cursor is closed on both branches.
			if (!oKeywordCheckCursor.moveToFirst() || oKeywordCheckCursor.getCount() <= 0) {

				// Keyword not present in DB
				bKeywordExists = false;
				oKeywordCheckCursor.close();
			} else {
				// Keyword present in DB
				bKeywordExists = true;
				oKeywordCheckCursor.close();
			}
		} else {
			bKeywordExists = false;
		}

		return bKeywordExists;
	}
}
