/*
 * Keeps number-series block rules in the BlockedSeries table and matches phone numbers against
 * them; each rule is a prefix rule (startsWith 1) or a suffix rule (startsWith 0) with call and
 * SMS flags. addSeries first asks shouldRemoveSeries whether a stored rule already covers the new
 * one; that check may also delete one longer stored rule that the new one supersedes. addSeries
 * then uses findExactSeries to skip an exact duplicate before inserting. findSeries and
 * shouldRemoveSeries read every row and compare in Java, trying the number as given, after a
 * leading 0 and after the device country's calling code.
 */
package com.bratavio.sdk.callblock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;
import com.bratavio.sdk.blocker.BlockEntries.CountryInfo;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;

import java.util.ArrayList;

public class SeriesStore {
	/**
	 * Throws IllegalStateException before initialize succeeds or after reset. Callers that wrap
	 * the query in catch (Exception) turn this into an empty result, while removeSeries catches
	 * only SQLiteException, so the exception escapes there.
	 */
	private static DatabaseWrapper getDatabase() {
		DatabaseWrapper database = DatabaseHelper.getDatabase();
		if (database == null) {
			throw new IllegalStateException("Series Database is not initialized.");
		} else {
			return database;
		}
	}

	/**
	 * Returns 0 when the rule is skipped as covered or duplicate, or when the insert throws;
	 * otherwise it returns the row id from insert.
	 */
	public static long addSeries(BlockRule seriesRecord) {
		long rowId = 0;
		if (shouldRemoveSeries(seriesRecord)) {
			// avoid redundant
			return rowId;
		}
		// Matches on series text and direction only, so re-adding a rule with different flags
		// leaves the stored flags unchanged.
		if (findExactSeries(seriesRecord.getSeries(), seriesRecord.isStartsWith()) != null) {

			return rowId;
		}

		ContentValues values = new ContentValues();
		values.put("series", seriesRecord.getSeries());
		values.put("isCallBlock", seriesRecord.isCallBlocked());
		values.put("isSmsBlock", seriesRecord.isSmsBlocked());
		// Stored as 1 or 0 so the where clauses in removeSeries and findExactSeries can compare it
		// with the strings "1" and "0".
		values.put("startsWith", seriesRecord.isStartsWith() ? 1 : 0);
		try {
			rowId = getDatabase().insert("BlockedSeries", values);
		} catch (Exception e) {
			return rowId;
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK",
					1,
					"Series Added:" + rowId + ":" + seriesRecord.getSeries() + "," + seriesRecord.isCallBlocked() + ", "
							+ seriesRecord.isSmsBlocked() + "," + seriesRecord.isStartsWith());
		}
		return rowId;
	}

	/**
	 * Returns true in every case, even when no row matched or the delete threw; value stays -1 in
	 * the log after a caught failure.
	 */
	public static boolean removeSeries(String series, boolean startsWith) {
		long value = -1;
		final String whereclause = "series = ?" + " AND startsWith = ? ";
		final String[] whereArgs = { series, Integer.toString(startsWith ? 1 : 0) };
		try {
			value = getDatabase().delete("BlockedSeries", whereclause, whereArgs);
		} catch (SQLiteException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Exception in removing series: " + e.getLocalizedMessage());
			}
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Removed series:" + value + ":" + series);
		}
		return true;
	}

	/**
	 * Returns the first row in cursor order that matches, or null on no match, on a failed query,
	 * or on a SecurityException while reading the country. No order is requested, so when rules
	 * overlap, any of them may win.
	 */
	public static BlockRule findSeries(String value) {
		BlockRule recordSeries = null;
		String callingCode = null;
		CountryInfo info = null;
		Cursor cursor = null;
		try {
			info = CountryInfoRepository.getCountryInfo(TelephonyInfo.getInstance(CallBlockerSdk.getContext())
					.getCountryIso());
			if (info != null) {
				callingCode = info.callingCode;
			}
		} catch (SecurityException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Series exception:", e);
			}
			return recordSeries;
		}
		if (callingCode != null) {
			// With a calling code of 44 this becomes "+44", so a stored prefix "77" matches
			// "+447712..." as well as "7712..." and "07712...".
			callingCode = "+" + callingCode;
		}
		final String clause = null;
		final String[] whereArgs = null;
		final String groupby = null;
		final String sorderBy = null;
		final String having = null;
		final String limit = null;
		// Stored series are lowercased too, so letters compare without regard to case.
		value = value.toLowerCase();
		try {
			cursor = getDatabase().query(true, "BlockedSeries", null, clause, whereArgs, groupby, having, sorderBy,
					limit);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Error while searching series:", e);
			}
		}
		// When the query fails the cursor stays null and the method returns null, just as for no
		// match.
		if (cursor == null) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("CALL_BLOCKER_SDK", 5, "Empty series." + value + ":" + callingCode);
			}
		} else {
			try {
				while (cursor.moveToNext()) {
					final String aValue = cursor.getString(cursor.getColumnIndex("series")).toLowerCase();
					if (LogHelper.enabled) {
						LogHelper.logMessage("CALL_BLOCKER_SDK", 1, ("Record: " + aValue));
					}
					final int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
					final int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
					final int startsWith = cursor.getInt(cursor.getColumnIndex("startsWith"));

					// Prefix test: the number may carry the series directly, after a leading 0, or
					// after +calling code; without a calling code the third test repeats the
					// first.
					if ((value.startsWith(aValue)) || value.startsWith("0" + aValue)
							|| value.startsWith((callingCode == null) ? (aValue) : (callingCode + aValue))) {
						// A suffix row that passes the prefix test is not taken here, but it may
						// still match by suffix just below.
						if (startsWith == 1) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Found matching series with start: "
										+ aValue + ":" + isCallBlock + ":" + isSmsBlock + ":" + value + ":"
										+ callingCode);
							}
							recordSeries = new BlockRule(aValue, isCallBlock, isSmsBlock, startsWith == 1);
							break;
						}
					}
					// Suffix rules match only the end of the number as given, so "5678" matches
					// "+447712345678" with no 0 or calling-code variants.
					if (value.endsWith(aValue)) {
						if (startsWith == 0) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("CALL_BLOCKER_SDK", 5,
										"Found matching series with end" + aValue + ":" + isCallBlock + ":" + isSmsBlock
												+ ":" + value + ":" + callingCode);
							}
							recordSeries = new BlockRule(aValue, isCallBlock, isSmsBlock, startsWith == 1);
							break;
						}
					}
				}
			} finally {
				// Closes the cursor even if a column read throws.
				cursor.close();
			}
			if (recordSeries != null) {
				return recordSeries;
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Finished searching NULL: " + value + ":" + callingCode);
			}
		}
		return recordSeries;
	}

	// Returns true when a stored series already covers the given one; removes a longer stored series it replaces
	private static boolean shouldRemoveSeries(BlockRule seriesRecord) {
		CountryInfo info = null;
		String callingCode = null;
		Cursor cursor = null;
		try {
			info = CountryInfoRepository.getCountryInfo(TelephonyInfo.getInstance(CallBlockerSdk.getContext())
					.getCountryIso());
			if (info != null) {
				callingCode = info.callingCode;
			}
		} catch (SecurityException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Error getting info", e);
			}
			// Without country info the check reports not covered, so addSeries goes on to the
			// duplicate check and the insert.
			return false;
		}
		if (callingCode != null) {
			callingCode = "+" + callingCode;
		}

		String value = seriesRecord.getSeries().toLowerCase();
		int isStarted = seriesRecord.isStartsWith() == true ? 1 : 0;

		final String whereclause = null;
		final String[] whereArgs = null;
		final String groupby = null;
		final String sorderBy = null;
		final String having = null;
		final String limit = null;
		try {
			cursor = getDatabase().query(true, "BlockedSeries", null, whereclause, whereArgs, groupby, having, sorderBy,
					limit);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Error while reading series:", e);
			}
		}
		if (cursor == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Removing series: No records");
			}
		} else {
			try {
				// Rows are checked one at a time, and the first row that covers the new rule or is
				// replaced by it ends the scan.
				while (cursor.moveToNext()) {
					final String aValue = cursor.getString(cursor.getColumnIndex("series")).toLowerCase();
					boolean isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock")) == 1 ? true : false;
					boolean isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock")) == 1 ? true : false;
					int startswith = cursor.getInt(cursor.getColumnIndex("startsWith"));

					if ((value.startsWith(aValue)) || value.startsWith("0" + aValue)
							|| value.startsWith(callingCode + aValue)) {
						// A stored prefix covers a new prefix only when all four call and SMS
						// flags are set; a stored "98" blocking both makes addSeries skip a new
						// "9812" blocking both, but a new "9812" with SMS off is inserted.
						if ((startswith == isStarted) && (isStarted == 1)) {
							if ((isCallBlock == true) && (seriesRecord.isCallBlocked() == true)) {
								if ((isSmsBlock == true) && (seriesRecord.isSmsBlocked() == true)) {
									if (LogHelper.enabled) {
										LogHelper.logMessage("CALL_BLOCKER_SDK", 5,
												"Removing series: Found matching with start");
									}
									return true;
								}
							}
						}
					}
					// A stored suffix series that a new suffix value ends with counts as
					// covering whatever its flags. A stored "789" makes addSeries skip "6789".
					if (value.endsWith(aValue)) {
						if ((startswith == isStarted) && (isStarted == 0)) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("CALL_BLOCKER_SDK", 5,
										"Removing series: Found matching with end");
							}
							return true;
						}
					}

					// A shorter new prefix replaces the first longer stored prefix that begins
					// with it, whatever the flags: a stored "9812" and a new "98" delete "9812"
					// and return false, so "98" is inserted, while other longer rows stay.
					if (aValue.length() > value.length()) {
						if ((seriesRecord.isStartsWith() == true) && (startswith == 1)) {
							if (aValue.startsWith(value)) {
								if (LogHelper.enabled) {
									LogHelper.logMessage("CALL_BLOCKER_SDK", 5,
											"Removing series: Removing more lengthy word");
								}
								removeSeries(aValue, seriesRecord.isStartsWith());
								return false;
							}
						}
					}
					// Same for suffixes: a stored "56789" and a new "789" delete "56789" before
					// "789" is inserted.
					if (aValue.length() > value.length()) {
						if ((seriesRecord.isStartsWith() == false) && (startswith == 0)) {
							if (aValue.endsWith(value)) {
								if (LogHelper.enabled) {
									LogHelper.logMessage("CALL_BLOCKER_SDK", 5,
											"Removing series: Removing more lengthy word");
								}
								removeSeries(aValue, seriesRecord.isStartsWith());
								return false;
							}
						}
					}
				}
			} finally {
				// Closes the cursor on every exit from the loop, including the early returns.
				cursor.close();
			}
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Removing series: End");
			}
		}
		// Reached when no row covers the new rule or is replaced by it, including when the query
		// failed and the cursor is null.
		return false;
	}

	/**
	 * Keeps the last row read with this exact series text and direction; returns null when no row
	 * exists or the query failed. The text is compared as given, without the lowercasing
	 * findSeries applies.
	 */
	private static BlockRule findExactSeries(String series, boolean isStarted) {
		BlockRule recordSeries = null;
		final String whereclause = "series = ?" + " AND startsWith = ? ";
		// Direction is passed as "1" or "0" to match the integer that addSeries writes.
		final String[] whereArgs = { series, Integer.toString(isStarted == true ? 1 : 0) };
		final String groupby = null;
		final String sorderBy = null;
		final String having = null;
		final String limit = null;
		Cursor cursor = null;
		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 1, series + ":" + isStarted);
		}
		try {
			cursor = getDatabase().query(true, "BlockedSeries", null, whereclause, whereArgs, groupby, having, sorderBy,
					limit);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Error while searching series records:", e);
			}
		}
		if (cursor == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No records for series.");
			}
		} else {
			while (cursor.moveToNext()) {
				int startsWith = cursor.getInt(cursor.getColumnIndex("startsWith"));
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				String fullSeries = cursor.getString(cursor.getColumnIndex("series"));
				recordSeries = new BlockRule(fullSeries, isCallBlock, isSmsBlock, startsWith == 1 ? true : false);
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Found series = " + fullSeries + ":" + startsWith + ":"
							+ isCallBlock + ":" + isSmsBlock);
				}
			}
			cursor.close();
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Series size= " + cursor.getCount());
			}
		}
		return recordSeries;
	}

	/**
	 * Builds one BlockRule per row, in whatever order the query returns; a failed query yields an
	 * empty list rather than null.
	 */
	public static ArrayList<BlockRule> getAllSeries() {
		ArrayList<BlockRule> seriesList = new ArrayList<BlockRule>();
		final String clause = null;
		final String[] whereArgs = null;
		final String groupby = null;
		final String sorderBy = null;
		final String having = null;
		final String limit = null;
		Cursor cursor = null;
		try {
			cursor = getDatabase().query(true, "BlockedSeries", null, clause, whereArgs, groupby, having, sorderBy,
					limit);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 5, "Error while searching series list:", e);
			}
		}
		if (cursor == null) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("CALL_BLOCKER_SDK", 1, "Empty series list.");
			}
		} else {
			while (cursor.moveToNext()) {
				int startsWith = cursor.getInt(cursor.getColumnIndex("startsWith"));
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				String fullSeries = cursor.getString(cursor.getColumnIndex("series"));
				BlockRule seriesRecord = new BlockRule(fullSeries, isCallBlock, isSmsBlock,
						startsWith == 1 ? true : false);
				seriesList.add(seriesRecord);
			}
			cursor.close();
		}
		return seriesList;
	}
}
