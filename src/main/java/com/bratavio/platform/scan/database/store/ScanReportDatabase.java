/*
 * Stores scan reports in two tables, ScanEvents and ScanTypes, using the database returned by
 * ScanDbController. addScanEvent first calls updateScanEvent with filter 0 to rewrite a matching
 * event, and inserts a new row only when that returns false. getList reads the events of one type
 * back, newest first. ScanTypes rows are inserted, updated by eventId and read back singly. The
 * inserts and the event update pass their values through ScanValues.withDefaults. Each method
 * catches and logs exceptions rather than throwing them.
 */
package com.bratavio.platform.scan.database.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.bratavio.java.report.ReportEntry;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.threat.status.model.ScanEvent;
import com.bratavio.platform.scan.threat.status.model.ScanType;

public class ScanReportDatabase {
	private static ScanReportDatabase instance;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static ScanReportDatabase getInstance() {
		if (instance == null)
			instance = new ScanReportDatabase();

		return instance;
	}

	public void addScanEvent(ReportEntry scanevent) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: addScanEvent()");
		}
		// The cast sits outside any try, so a ReportEntry that is not a ScanEvent throws
		// ClassCastException to the caller.
		ScanEvent e = (ScanEvent) scanevent;
		// a matching existing entry is updated in place, otherwise a new row is inserted
		boolean entryExists = updateScanEvent(e, 0);
		if (!entryExists) {
			try {
				ContentValues values = new ContentValues();

				// Getter names do not match column names: isEnabled fills virusFound, getDetails
				// fills fileName, getKind fills actionTaken, getPayload and getHint fill appName
				// and appIcon, and getRank fills threatType. getList reads these columns back in
				// the same order.
				values.put("type_id", e.getItemId());
				values.put("report_for", e.getTitle());
				values.put("virusFound", e.isEnabled());
				values.put("detectedVirus", e.getSummary());
				values.put("fileName", e.getDetails());
				values.put("actionTaken", e.getKind());
				values.put("timestamp", e.getTimestamp());
				values.put("appName", e.getPayload());
				values.put("appIcon", e.getHint());
				values.put("threatType", e.getRank());

				// Adds version and virusDatabase, which getList reads back into each ScanEvent.
				values = ScanValues.withDefaults(values);

				long insertResult = (int) ScanDbController.getDatabase().insert(
						"ScanEvents", values);
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("SCANNER", 1,
									"ScanReportDatabase: addScanEvent() : Insert Result: "
											+ insertResult);
				}
			} catch (Exception exception) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("SCANNER", 5,
							"ScanReportDatabase: addScanEvent()", exception);
				}
			}

		}
	}

	/**
	 * Returns true only when a row matches the clause for filterType and the update over that same
	 * clause does not return -1. It returns false when nothing matches or anything throws, so
	 * addScanEvent inserts in both cases.
	 */
	private boolean updateScanEvent(ScanEvent entry, int filterType) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: updateScanEvent()");
		}
		try {

			String query = null;

			// 0: same type and file name with action 105, 1: same event id
			switch (filterType) {
			case 0:
				// type_id is quoted as text, while fileName is escaped with
				// DatabaseUtils.sqlEscapeString. For item id 4 and file a'b.apk this gives
				// type_id='4' AND fileName='a''b.apk' AND actionTaken=105. String.valueOf turns
				// null details into the text null.
				query = "type_id" + "="
						+ "'" + entry.getItemId() + "'" + " AND "
						+ "fileName" + "="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(entry.getDetails()))
						+ " AND "
						+ "actionTaken"
						+ "=" + 105;
				break;

			case 1:
				// The numeric id is concatenated unquoted.
				query = "eventId" + "=" + entry.getId();
				break;
			}

			// The eventId desc order only affects which row moveToFirst sees. The update below
			// reuses the same clause, so it rewrites every matching row, not just the newest.
			Cursor cursor = ScanDbController.getDatabase().query(true,
					"ScanEvents", null, query, null, null,
					null, "eventId" + " desc", null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("actionTaken", entry.getStatusText());
					values.put("detectedVirus", entry.getSummary());
					values.put("fileName", entry.getDetails());
					values.put("report_for", entry.getTitle());
					values.put("actionTaken", entry.getKind());
					values.put("timestamp",
							entry.getTimestamp());
					values.put("type_id", entry.getItemId());
					values.put("appName", entry.getPayload());
					values.put("appIcon", entry.getHint());
					values.put("threatType", entry.getRank());

					// version and virusDatabase are refreshed on every update.
					values = ScanValues.withDefaults(values);
					int updateResult = ScanDbController.getDatabase().update(
							"ScanEvents", values, query);

					if (LogHelper.enabled) {
						LogHelper
								.logMessage("SCANNER", 1,
										"ScanReportDatabase: updateScanEvent() : update result: "
												+ updateResult);
					}
					// if the update has been performed then update result
					// won't be -1.
					if (updateResult != -1) {
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SCANNER", 5,
						"ScanReportDatabase: updateScanEvent()", e);
			}
		}
		// Both the no-match case and the error case end here.
		return false;
	}

	/**
	 * type is compared as an unquoted number, unlike filter 0 in updateScanEvent. Rows come back
	 * ordered by timestamp, newest first.
	 */
	public ReportEntry[] getList(int type) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: getList() : id: " + type);
		}
		ScanEvent[] resultList = null;
		try {

			String columns[] = { "eventId",
					"type_id", "report_for",
					"virusFound", "detectedVirus",
					"fileName", "actionTaken",
					"version", "virusDatabase",
					"timestamp", "appName",
					"appIcon", "threatType" };
			String query = "type_id" + "=" + type;

			Cursor cursor = ScanDbController.getDatabase().query(true,
					"ScanEvents", columns, query, null, null,
					null, "timestamp" + " desc", null);
			// A null cursor yields null. A query with no rows yields a zero-length array.
			if (cursor == null)
				return null;
			// The array is sized from getCount and filled in cursor order, so index 0 is the
			// newest event.
			resultList = new ScanEvent[cursor.getCount()];
			int iterator = 0;

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("eventId"));
				int typeid = cursor.getInt(cursor
						.getColumnIndex("type_id"));
				String reportFor = cursor.getString(cursor
						.getColumnIndex("report_for"));
				// Only the text 1 maps to true. A null column throws here, and the catch then
				// returns the array filled so far, with null slots after it.
				boolean virusFound = cursor.getString(
						cursor.getColumnIndex("virusFound"))
						.equals("1");
				String detectedVirus = cursor.getString(cursor
						.getColumnIndex("detectedVirus"));
				String fileName = cursor.getString(cursor
						.getColumnIndex("fileName"));
				int actionTaken = cursor.getInt(cursor
						.getColumnIndex("actionTaken"));
				String version = cursor.getString(cursor
						.getColumnIndex("version"));
				long virusDatabase = cursor.getLong(cursor
						.getColumnIndex("virusDatabase"));
				long timestamp = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
				String appName = cursor.getString(cursor
						.getColumnIndex("appName"));
				String appIcon = cursor.getString(cursor
						.getColumnIndex("appIcon"));
				int threatType = cursor.getInt(cursor
						.getColumnIndex("threatType"));
				// The constructor takes the thirteen columns in the order of the columns array.
				resultList[iterator] = new ScanEvent(id, typeid, reportFor, virusFound,
						detectedVirus, fileName, actionTaken, version,
						virusDatabase, timestamp, appName, appIcon, threatType);
				iterator++;
			}
			cursor.close();
		} catch (Exception e) {

			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SCANNER", 5,
						"ScanReportDatabase: getList()", e);
			}

		}
		// This is null if an exception came before the array was allocated.
		return resultList;
	}

	/**
	 * Inserts one ScanTypes row. It returns the controller's insert result, or -1 if anything
	 * throws first.
	 */
	public long addScanType(ScanType entry) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: addScanType()");
		}
		long insertResult = -1;
		try {
			ContentValues values = new ContentValues();

			// Getter names differ from columns: getDepth fills scan_type, getFileCount fills
			// total_scanned, getAppCount fills threats_detected, getFolderCount fills
			// total_repaired, getMemoryMb fills total_quarantined, getCpuLimit fills
			// total_deleted, getBatchSize fills total_skipped, and getRetryCount fills status.
			// getScanTypeEntry reads them back under the same names.
			values.put("scan_type", entry.getDepth());
			values.put("start_time", entry.getStartTime());
			values.put("end_time", entry.getEndTime());
			values.put("total_scanned", entry.getFileCount());
			values.put("threats_detected", entry.getAppCount());
			values.put("total_repaired", entry.getFolderCount());
			values.put("timeStamp", entry.getTimestamp());
			values.put("total_quarantined", entry.getMemoryMb());
			values.put("total_deleted", entry.getCpuLimit());
			values.put("total_skipped", entry.getBatchSize());
			values.put("status", entry.getRetryCount());
			values.put("eventSource", entry.getEventSource());
			// The flag is stored as 1 or 0.
			values.put("isReportSentToServer",
					entry.isChanged() ? 1 : 0);

			values = ScanValues.withDefaults(values);

			insertResult = ScanDbController.getDatabase().insert(
					"ScanTypes", values);

			if (LogHelper.enabled) {
				LogHelper.logMessage("SCANNER", 1,
						"ScanReportDatabase: addScanType() : insertResult: "
								+ insertResult);
			}

		} catch (Exception e) {

			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SCANNER", 5,
						"ScanReportDatabase: addScanType()", e);
			}

		}
		return insertResult;
	}

	/**
	 * Rewrites the ScanTypes row whose eventId equals id. It does not call
	 * ScanValues.withDefaults, so the stored version and virusDatabase stay as they were. It
	 * returns the controller's update result, or -1 on an exception.
	 */
	public long updateScanType(long id, ScanType entry) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: updateScanType(): : ID: " + id);
		}
		long returnValue = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("scan_type", entry.getDepth());
			values.put("start_time", entry.getStartTime());
			values.put("end_time", entry.getEndTime());
			values.put("total_scanned", entry.getFileCount());
			values.put("threats_detected", entry.getAppCount());
			values.put("total_repaired", entry.getFolderCount());
			values.put("total_quarantined", entry.getMemoryMb());
			values.put("total_deleted", entry.getCpuLimit());
			values.put("total_skipped", entry.getBatchSize());
			values.put("status", entry.getRetryCount());
			values.put("eventSource", entry.getEventSource());
			values.put("isReportSentToServer",
					entry.isChanged());
			values.put("timeStamp",
					entry.getTimestamp());

			String query = "eventId=" + id;

			int result = ScanDbController.getDatabase().update(
					"ScanTypes", values, query);

			if (LogHelper.enabled) {
				LogHelper.logMessage("SCANNER", 1,
						"ScanReportDatabase: updateScanType(): " + result);
			}

			returnValue = result;

		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SCANNER", 5,
						"ScanReportDatabase: updateScanType(): ", e);
			}
		}
		return returnValue;
	}

	/**
	 * Returns the first ScanTypes row with this eventId, or null when no row matches or reading
	 * fails. timeStamp and isReportSentToServer are not among the columns read back.
	 */
	public ScanType getScanTypeEntry(int eventid) {
		ScanType scanTypeEntry = null;

		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", 3,
					"ScanReportDatabase: getScanTypeEntry() : event ID: "
							+ eventid);
		}
		try {

			String[] coloumns = { "eventId", "scan_type", "start_time",
					"end_time", "total_scanned", "threats_detected",
					"total_repaired", "total_quarantined", "total_deleted",
					"total_skipped", "status", "virusDatabase", "version",
					"eventSource" };
			String query = "eventId=" + eventid;

			Cursor cursor = ScanDbController.getDatabase().query(true,
					"ScanTypes", coloumns, query, null, null,
					null, null, null);

			if (LogHelper.enabled) {
				LogHelper.logMessage("SCANNER", 3,
						"ScanReportDatabase : getScanTypeEntry() : COUNT: "
								+ cursor.getCount());
			}

			if (cursor != null) {

				if (LogHelper.enabled) {
					LogHelper
							.logMessage("SCANNER", 3,
									"ScanReportDatabase : getScanTypeEntry() : cursor not null");
				}

				if (cursor.moveToFirst()) {

					int entryId = cursor.getInt(cursor.getColumnIndex("eventId"));
					int scanType = cursor.getInt(cursor
							.getColumnIndex("scan_type"));
					// start_time and end_time are read as text and parsed, so a null or
					// non-numeric value throws and the method returns null.
					long startTime = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("start_time")));
					long endTime = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("end_time")));
					int filesScanned = cursor.getInt(cursor
							.getColumnIndex("total_scanned"));
					int threatsDetected = cursor.getInt(cursor
							.getColumnIndex("threats_detected"));
					int totalRepaired = cursor.getInt(cursor
							.getColumnIndex("total_repaired"));
					int totalQuarentined = cursor.getInt(cursor
							.getColumnIndex("total_quarantined"));
					int totalDeleted = cursor.getInt(cursor
							.getColumnIndex("total_deleted"));
					int totalSkipped = cursor.getInt(cursor
							.getColumnIndex("total_skipped"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					long virusDatabase = cursor.getLong(cursor
							.getColumnIndex("virusDatabase"));
					String version = cursor.getString(cursor
							.getColumnIndex("version"));
					int eventSource = cursor.getInt(cursor
							.getColumnIndex("eventSource"));
					scanTypeEntry = new ScanType(entryId, scanType, startTime,
							endTime, filesScanned, threatsDetected,
							totalRepaired, totalQuarentined, totalDeleted,
							totalSkipped, status, virusDatabase, version,
							eventSource);

				}

			}
			cursor.close();
		} catch (Exception e) {

			if (LogHelper.enabled) {
				LogHelper
						.logWithThrowable("SCANNER", 5,
								"ScanReportDatabase: getScanTypeEntry() : Exception: ",
								e);
			}

		}
		return scanTypeEntry;
	}

}
