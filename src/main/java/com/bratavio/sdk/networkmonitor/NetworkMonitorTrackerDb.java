/*
 * Records per-app network traffic in the NetworkMonitorDB table and answers usage queries from it.
 * Each write pass reads the TrafficStats counter for each app's uid and subtracts a baseline, the
 * sum of that package's rows flagged isLatestEntry = 1. The difference is stored in a row for the
 * current period and network type. Device traffic left over after all apps goes to rows named
 * "Android OS Framework" with uid -999999. Baseline rows use 100 for year, month, day and hour and
 * the type NETWORK_ALL. The static traffic fields are shared by every call and saved through
 * TrackerPreferences, so device totals keep growing across counter resets.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.TrafficStats;
import android.support.v4.util.LongSparseArray;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.format.size.ByteSizes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Used as one shared instance from getInstance. Most public write methods are synchronized on that
 * instance, while the static traffic methods lock the class.
 */
class NetworkMonitorTrackerDb {
	
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static NetworkMonitorTrackerDb instance = null;
	/**
	 * Passed as the isHour flag to the query builders. True matches rows by year, month, day and
	 * hour; false matches by day only, so while it stays false every pass in a day works on that
	 * day's rows.
	 */
	private boolean initialized = false;
	/**
	 * Last TrafficStats device total seen by accumulateTraffic; a later total below it counts as a
	 * counter reset. It starts at zero, so the first read after construction never looks like a
	 * reset.
	 */
	private static DataUsage lastTotalTraffic = new DataUsage();
	/**
	 * Correction added into every getTotalTraffic result. computeDeviceDelta replaces it when the
	 * app counters exceed the device total, and it is persisted so it outlives the process.
	 */
	private static DataUsage mobileTraffic = new DataUsage();
	/**
	 * Sum of the device totals read just before each detected reset, persisted so traffic from
	 * before a reboot stays part of getTotalTraffic.
	 */
	private static DataUsage cumulativeTraffic = new DataUsage();

	/**
	 * Loads the persisted correction and cumulative parts; the live snapshot starts at zero and is
	 * read again on the next accumulateTraffic call.
	 */
	private NetworkMonitorTrackerDb() {
		lastTotalTraffic = new DataUsage();
		TrackerPreferences pref = TrackerPreferences.getInstance();
		mobileTraffic = pref.getMobileTraffic();
		cumulativeTraffic = pref.getCumulativeTraffic();
	}
	
	
	/**
	 * Creates the instance on first use; every later call returns the same object.
	 */
	public static NetworkMonitorTrackerDb getInstance() {
		if (instance == null) {
			instance = new NetworkMonitorTrackerDb();
		}
		return instance;
	}

	/**
	 * Device traffic as a running total: current counter snapshot plus correction plus the
	 * pre-reset sum. For example, a snapshot of 1200, a correction of 0 and a cumulative part of
	 * 5000 give 6200. The reset check runs first, so a reset since the last call is folded in
	 * before the sum is taken.
	 */
	public static synchronized DataUsage getTotalTraffic() {
		accumulateTraffic();
		long rxTotal = lastTotalTraffic.rxBytes + mobileTraffic.rxBytes + cumulativeTraffic.rxBytes;
		long txTotal = lastTotalTraffic.txBytes + mobileTraffic.txBytes + cumulativeTraffic.txBytes;
		return new DataUsage(rxTotal, txTotal);
	}

	/**
	 * Current mobile counters only, with no reset handling. TrafficStats reports a negative value
	 * when a counter is unsupported, and here that value becomes zero.
	 */
	public static synchronized DataUsage getMobileTraffic() {
		long mobileRxBytes = TrafficStats.getMobileRxBytes();
		long mobileTxBytes = TrafficStats.getMobileTxBytes();
		long rxBytes = mobileRxBytes < 0 ? 0 : mobileRxBytes;
		long txBytes = mobileTxBytes >= 0 ? mobileTxBytes : 0;
		return new DataUsage(rxBytes, txBytes);
	}

	/**
	 * Called only from getTotalTraffic, so it always runs under the class lock that method holds.
	 */
	private static synchronized void accumulateTraffic() {
		DataUsage currentTotal = getTotalTrafficSnapshot();
		// TrafficStats counters restart from zero after a reboot, so a total below the last
		// snapshot is read as a reset. Adding the last snapshot keeps the traffic counted before
		// the reset. For example, last 1000 and current 200 add 1000 to the cumulative part, and
		// getTotalTraffic returns 1200 plus the earlier cumulative value.
		if (currentTotal.getTotal() < lastTotalTraffic.getTotal()) {
			cumulativeTraffic.rxBytes += lastTotalTraffic.rxBytes;
			cumulativeTraffic.txBytes += lastTotalTraffic.txBytes;
			TrackerPreferences pref = TrackerPreferences.getInstance();
			// Saved at once so the pre-reset part is not lost if the process ends before the next
			// read.
			pref.setCumulativeTraffic(cumulativeTraffic);
		}
		// Stored even when no reset happened, so the next call compares against the newest
		// reading.
		lastTotalTraffic = currentTotal;
	}

	/**
	 * Removes every row typed NETWORK_ALL, the type used by the baseline rows, and then every row
	 * softDeleteRecords has flagged. The deleted counts are only logged. Baseline sums read
	 * afterwards no longer include the removed rows.
	 */
	public synchronized void clearDumpRecords() {
		long nRowsAffected = 0;
		// COLLATE NOCASE makes the type comparison ignore letter case.
		nRowsAffected = LegacyTrackerHelper.getDatabase().delete("NetworkMonitorDB", "networkType = 'NETWORK_ALL' COLLATE NOCASE " , null);
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: clearDumpRecords:Dump Records delete cnt: " + nRowsAffected);	    
		}
		
		// Rows flagged isDeletedEntry = 1 by softDeleteRecords are removed for good here.
		nRowsAffected = LegacyTrackerHelper.getDatabase().delete("NetworkMonitorDB", "isDeletedEntry = 1" , null);
		if(LogHelper.enabled) {
		LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: clearDumpRecords:Deleted Delayed CleanUp Records cnt: " + nRowsAffected);	    
		}
	}


	/**
	 * Starts a new baseline for each installed app and for the framework, all in one transaction.
	 * For each package, the previous NETWORK_ALL baseline is read, all latest rows of the package
	 * are flagged isLatestEntry = 0, and one NETWORK_ALL row dated 100 is inserted. That row holds
	 * the counter minus the previous baseline, clamped at zero. Later passes sum only latest rows,
	 * so they measure from this new row. An exception is logged, and the transaction is ended
	 * without setTransactionSuccessful being reached.
	 */
	public synchronized void addDumpRecords() {
		ContentValues updateValues;

		//Adding record for dump
		String selection = "";
		
		// Keyed by uid. TrafficStats counts per uid, so apps that share one return the same
		// counter; only the first app with a uid adds to totalAppDataUsage.
		LongSparseArray<DataUsage> uidDataUsage = new LongSparseArray<DataUsage>();
		// Sum of raw uid counters, later compared with the device total to find the framework
		// share.
		DataUsage totalAppDataUsage = new DataUsage();
		DataUsage tempDataUsage = new DataUsage();
		Cursor cursor = null;
		
		try {
			LegacyTrackerHelper.getDatabase().beginTransaction();
			AppInfo [] installedApp = AppInfo.getInstalledApps(NetworkMonitorController.getInstance().getContext(), true);
			for (AppInfo app : installedApp) {
				updateValues = new ContentValues(6);
				updateValues.put("appName", app.appName); 
				updateValues.put("packageName", app.packageName);
				updateValues.put("uid", app.uid);
				// 100 marks a baseline row. Calendar never returns 100 for month, day of month or
				// hour of day, so these rows never match an hourly row's date fields.
				updateValues.put("year", 100);
				updateValues.put("month", 100);
				updateValues.put("dayOfMonth", 100);
				updateValues.put("hourOfDay", 100);

				// Reads the previous NETWORK_ALL baseline before its flag is cleared below.
				// total() returns 0.0 when nothing matches, so a package without rows starts from
				// zero.
				String queryStr = buildPackageNetworkTotalQuery(app.packageName, "NETWORK_ALL");
				cursor = LegacyTrackerHelper.getDatabase().rawQuery(queryStr, new String []{});
				DataUsage oldDumpUsage = new DataUsage();
				if(cursor != null) {
					if (cursor.moveToFirst()) {
						oldDumpUsage.rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
						oldDumpUsage.txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
					}
					cursor.close();
				}

				selection = buildPackageLatestQuery(app.packageName);

				ContentValues latestValues = new ContentValues(2);
				latestValues.put("packageName", app.packageName);
				latestValues.put("isLatestEntry", "0");
				// Must run after the read above, since that read filters on isLatestEntry = 1.
				// Rows of every type for the package stop counting toward baseline sums.
				LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", latestValues, selection, null);

				DataUsage uidTraffic = getUidTraffic((int) app.uid);
				updateValues.put("networkType", "NETWORK_ALL");
				// Example: a counter of 9000 and a previous baseline of 6000 store 3000. A counter
				// below the baseline, as after a reboot, stores 0.
				tempDataUsage.rxBytes = uidTraffic.rxBytes - oldDumpUsage.rxBytes;
				tempDataUsage.txBytes = uidTraffic.txBytes - oldDumpUsage.txBytes;
				tempDataUsage.rxBytes = tempDataUsage.rxBytes < 0 ? 0 : tempDataUsage.rxBytes;
				tempDataUsage.txBytes = tempDataUsage.txBytes < 0 ? 0 : tempDataUsage.txBytes;
				updateValues.put("dataUsageRx", tempDataUsage.rxBytes);
				updateValues.put("dataUsageTx", tempDataUsage.txBytes);
				// Null only for the first app seen with this uid in the pass.
				if (uidDataUsage.get(app.uid) == null) {
					uidDataUsage.put(app.uid, tempDataUsage);
					// The raw counter is added here, not the delta, because computeDeviceDelta
					// compares this sum with the full device total.
					totalAppDataUsage.rxBytes += uidTraffic.rxBytes;
					totalAppDataUsage.txBytes += uidTraffic.txBytes;
				} else {
					updateValues.put("dataUsageRx", uidDataUsage.get(app.uid).rxBytes);
					updateValues.put("dataUsageTx", uidDataUsage.get(app.uid).txBytes);
				}
				updateValues.put("isLatestEntry", "1");

				LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);
			}

			updateValues = new ContentValues(6);
			updateValues.put("appName", "Android OS Framework");
			updateValues.put("packageName", "Android OS Framework");
			// Every framework row written in this class carries uid -999999.
			updateValues.put("uid", -999999L);
			updateValues.put("year", 100);
			updateValues.put("month", 100);
			updateValues.put("dayOfMonth", 100);
			updateValues.put("hourOfDay", 100);

			String queryStr = buildPackageNetworkTotalQuery("Android OS Framework", "NETWORK_ALL");
			cursor = LegacyTrackerHelper.getDatabase().rawQuery(queryStr, new String []{});
			DataUsage oldDumpUsage = new DataUsage();
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					oldDumpUsage.rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
					oldDumpUsage.txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
				}
				cursor.close();
			}
			
			selection = buildPackageLatestQuery("Android OS Framework");
			
			ContentValues latestValues = new ContentValues(2);
			latestValues.put("packageName", "Android OS Framework");
			latestValues.put("isLatestEntry", "0");
			LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", latestValues, selection, null);
		
			// Device total minus the sum of app counters, clamped at zero. This call can also
			// replace the stored correction; see computeDeviceDelta.
			DataUsage actualUsage = computeDeviceDelta(totalAppDataUsage);
			if(LogHelper.enabled) {	
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: addDumpRecords:NMADDRECORDAFTERBOOT:Android OS Framework RESULT:dumpUsage=" + ByteSizes.formatBytesShort(oldDumpUsage.getTotal()) +
			" ||actualUsage=dataUsage - dumpusage=" + ByteSizes.formatBytesShort(actualUsage.getTotal() - oldDumpUsage.getTotal()));
			}
			updateValues.put("networkType", "NETWORK_ALL");
			// Example: a remainder of 4000 and a previous framework baseline of 2500 store 1500.
			tempDataUsage.rxBytes = actualUsage.rxBytes - oldDumpUsage.rxBytes;
			tempDataUsage.txBytes = actualUsage.txBytes - oldDumpUsage.txBytes;
			tempDataUsage.rxBytes = tempDataUsage.rxBytes < 0 ? 0 : tempDataUsage.rxBytes;
			tempDataUsage.txBytes = tempDataUsage.txBytes < 0 ? 0 : tempDataUsage.txBytes;
			updateValues.put("dataUsageRx", tempDataUsage.rxBytes);
			updateValues.put("dataUsageTx", tempDataUsage.txBytes);
			
			updateValues.put("isLatestEntry", "1");
			long rowId = LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);				
			if(LogHelper.enabled) {	
				LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: addDumpRecords:NMADDRECORDAFTERBOOT:Android OS Framework, "  + rowId + " | " + "Android OS Framework | " + "NETWORK_ALL" + " | " + ByteSizes.formatBytesShort(tempDataUsage.getTotal()) + " | "
						+ "1");
			}
			// Reached only when every step above succeeded; any exception jumps to the catch
			// before this line.
			LegacyTrackerHelper.getDatabase().setTransactionSuccessful();
		} 
		catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: addDumpRecords:Exception occurred while adding dump records in db," + e.getMessage(), e, true);
			}
		} 
		finally {
			// The cursor is closed here in case an exception came between a rawQuery and its
			// close. endTransaction runs whether or not the pass succeeded.
			try {
				if(cursor != null) {
					cursor.close();
				}
				LegacyTrackerHelper.getDatabase().endTransaction();

			} catch (Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: addDumpRecords:Exception occurred while ending add dump records in db transaction," + e.getMessage(), e, true);
				}
			}
		}		
	}


	/**
	 * Handles the first pass of a new period inside one transaction. Each app's growth since its
	 * baseline is inserted as a new latest row for the current date and type. Older rows keep
	 * their flags, so the next baseline sum already includes the new row. Example: a baseline of
	 * 5000 and a counter of 5600 insert 600, and the next pass starts from 5600. Apps with no
	 * growth get no row.
	 */
	private void addDayHourRecords(String networkType) {

		ContentValues updateValues;

		//Adding records for each hour
		LongSparseArray<DataUsage> uidDataUsage = new LongSparseArray<DataUsage>();
		DataUsage totalAppDataUsage = new DataUsage();

		try {
			LegacyTrackerHelper.getDatabase().beginTransaction();
			// The date fields are read once, so every row of the pass has the same period even if
			// the clock passes an hour boundary during the loop.
			Calendar inst = Calendar.getInstance();
			int year = inst.get(Calendar.YEAR);
			int month = inst.get(Calendar.MONTH);
			int day = inst.get(Calendar.DAY_OF_MONTH);
			int hour = inst.get(Calendar.HOUR_OF_DAY);

			AppInfo [] installedApp = AppInfo.getInstalledApps(NetworkMonitorController.getInstance().getContext(), true);
			for (AppInfo app : installedApp) {
				updateValues = new ContentValues(6);
				updateValues.put("appName", app.appName); 
				updateValues.put("packageName", app.packageName );
				updateValues.put("uid", app.uid);
				updateValues.put("year", year);
				updateValues.put("month", month);
				updateValues.put("dayOfMonth", day);
				updateValues.put("hourOfDay", hour);
				updateValues.put("networkType", networkType);
				DataUsage tempDataUsage = getAppDumpUsage(app);                
				// An idle app still adds its full counter to the app total, so its traffic is not
				// later counted as framework traffic.
				if(tempDataUsage.getTotal() <= 0) {
					                   
					if (uidDataUsage.get(app.uid) == null) {
						uidDataUsage.put(app.uid, tempDataUsage);
						DataUsage uidTraffic = getUidTraffic((int) app.uid);
						totalAppDataUsage.rxBytes += uidTraffic.rxBytes;
						totalAppDataUsage.txBytes += uidTraffic.txBytes;
					}
				}
				else {
					updateValues.put("dataUsageRx", tempDataUsage.rxBytes);
					updateValues.put("dataUsageTx", tempDataUsage.txBytes);
					updateValues.put("isLatestEntry", "1");
						
					// Only the first app with a uid adds to the total; a later app sharing the uid
					// writes the values stored for that uid.
					if (uidDataUsage.get(app.uid) == null) {
						uidDataUsage.put(app.uid, tempDataUsage);
						DataUsage uidTraffic = getUidTraffic((int) app.uid);
						totalAppDataUsage.rxBytes += uidTraffic.rxBytes;
						totalAppDataUsage.txBytes += uidTraffic.txBytes;
					} else {
						updateValues.put("dataUsageRx", uidDataUsage.get(app.uid).rxBytes);
						updateValues.put("dataUsageTx", uidDataUsage.get(app.uid).txBytes);
					}
					LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);
				}
			}
			//Changes for adding data usage entries for Android OS Framework
			DataUsage actualUsage = getAppDataUsageDelta(totalAppDataUsage);

			// Only a positive remainder creates a framework row. getAppDataUsageDelta already
			// clamps each direction at zero.
			if (actualUsage.getTotal() > 0) {
				updateValues = new ContentValues(6);
				updateValues.put("appName", "Android OS Framework"); 
				updateValues.put("packageName", "Android OS Framework");
				updateValues.put("uid", -999999L);
				updateValues.put("year", year);
				updateValues.put("month", month);
				updateValues.put("dayOfMonth", day);
				updateValues.put("hourOfDay", hour);
				updateValues.put("networkType", networkType);
				updateValues.put("dataUsageRx", actualUsage.rxBytes);
				updateValues.put("dataUsageTx", actualUsage.txBytes);					
				updateValues.put("isLatestEntry", "1");
				LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);
			}

			LegacyTrackerHelper.getDatabase().setTransactionSuccessful();
		} 
		catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: add:Exception occurred while adding new day/hour records in db" + e.getMessage(), e, true);
			}
		} 
		finally {
			try {
				LegacyTrackerHelper.getDatabase().endTransaction();
			} catch (Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: add:Exception occurred while endTransaction call" + e.getMessage(), e, true);
				}
			}
		}
	}

	/**
	 * Runs on a new day and adds to the framework's NETWORK_ALL latest rows the growth of
	 * non-mobile device traffic since its previous run. The current value is the device total
	 * minus current mobile counters minus the stored total from TrackerPreferences. Growth is that
	 * value minus the figure saved by the last run, and the current value is then saved in its
	 * place. Example: non-mobile 9000 and a stored total of 1000 give 8000; with 7000 saved
	 * before, growth is 1000, 8000 is saved, and a framework baseline of 3000 becomes 4000.
	 */
	private void updateOsFrameworkUsage() {
		//Changes for adding data usage entries for Android OS Framework
		DataUsage yesterdayUsage = new DataUsage();
		// This call also runs the reset check, so a reboot since the last read is folded into the
		// total first.
		DataUsage totalusage = NetworkMonitorTrackerDb.getTotalTraffic();
		DataUsage Total_mobileTraffic = NetworkMonitorTrackerDb.getMobileTraffic();
		DataUsage Total_M_plus_C = new DataUsage();
		Total_M_plus_C.rxBytes = totalusage.rxBytes - Total_mobileTraffic.rxBytes;
		Total_M_plus_C.txBytes = totalusage.txBytes - Total_mobileTraffic.txBytes;

		TrackerPreferences pref = TrackerPreferences.getInstance();
		DataUsage temp = pref.getStoredTotal();
		yesterdayUsage.rxBytes = Total_M_plus_C.rxBytes - temp.rxBytes;
		yesterdayUsage.txBytes = Total_M_plus_C.txBytes - temp.txBytes;
		// Now store the current traffic to calculate increase in next triggered action
		DataUsage tempDataUsage = new DataUsage();
		tempDataUsage.rxBytes = yesterdayUsage.rxBytes;
		tempDataUsage.txBytes = yesterdayUsage.txBytes;
		DataUsage YesterdayUsage_accumulated = pref.getAccumulatedTraffic();
		yesterdayUsage.rxBytes = yesterdayUsage.rxBytes - YesterdayUsage_accumulated.rxBytes;
		yesterdayUsage.txBytes = yesterdayUsage.txBytes - YesterdayUsage_accumulated.txBytes;
		// Saved before the database update below, so the next run measures from this value even if
		// the update fails.
		pref.setAccumulatedTraffic(tempDataUsage);
                             
		String sdUpdateQuery = buildPackageNetworkTotalQuery("Android OS Framework", "NETWORK_ALL");
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(sdUpdateQuery, new String []{});
		DataUsage prevUsage = new DataUsage();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				prevUsage.rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
				prevUsage.txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
			}
			cursor.close();	
		}		
		
		// The day's growth is added onto the framework's current NETWORK_ALL sum.
		yesterdayUsage.rxBytes = prevUsage.rxBytes + yesterdayUsage.rxBytes;
		yesterdayUsage.txBytes = prevUsage.txBytes + yesterdayUsage.txBytes;
	
		ContentValues updateValues = new ContentValues(2);
		updateValues.put("dataUsageRx", yesterdayUsage.rxBytes);
		updateValues.put("dataUsageTx", yesterdayUsage.txBytes);
		updateValues.put("networkType", "NETWORK_ALL");
		String query = buildPackageNetworkQuery("Android OS Framework", "NETWORK_ALL");
		// Each matching row receives the full new values, not a share of them.
		LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", updateValues, query, null);
	}
	
	/**
	 * Periodic pass for one network type. On a new day, the framework baseline is updated first.
	 * If no latest row exists yet for the current period, addDayHourRecords inserts fresh rows.
	 * Otherwise this method adds each app's growth into its row for the period, inserting a row
	 * when the update finds none. Exceptions inside the transaction are logged, and the
	 * transaction is ended without being marked successful.
	 */
	public synchronized void addOrUpdateUsage(String networkType) {
		if(TrackerPreferences.getInstance().isNewDay()) {
			updateOsFrameworkUsage();			
		}
		
		Calendar inst = Calendar.getInstance();
		// hasRecordForHour returns true when its query finds no latest, undeleted row of this type
		// in the period, and that case takes the insert path.
		if(hasRecordForHour(inst.get(Calendar.YEAR), inst.get(Calendar.MONTH), inst.get(Calendar.DAY_OF_MONTH), inst.get(Calendar.HOUR_OF_DAY), networkType)) {
			addDayHourRecords(networkType);        
		} else {
			ContentValues updateValues;
			String selection;

			// Usage per uid, so that apps sharing a uid are counted once
			LongSparseArray<DataUsage> uidDataUsage = new LongSparseArray<DataUsage>();
			DataUsage totalAppDataUsage = new DataUsage();
			// Running sum that, added to totalAppDataUsage, rebuilds the apps' counter total used
			// for the framework share.
			DataUsage tempDataUsage = new DataUsage();
			
			try {
				LegacyTrackerHelper.getDatabase().beginTransaction();
				
				// Taken from the same Calendar reading as the check above, so the rows updated
				// belong to the period that was tested.
				int day=0, month=0, year=0, hour=0;
				year = inst.get(Calendar.YEAR);
				month = inst.get(Calendar.MONTH);
				day = inst.get(Calendar.DAY_OF_MONTH);
				hour = inst.get(Calendar.HOUR_OF_DAY);

				AppInfo [] installedApp = AppInfo.getInstalledApps(NetworkMonitorController.getInstance().getContext(), true);
				for (AppInfo app : installedApp) {
					//Find data usage from last dump
					String sdUpdateQuery = buildPackageTotalQuery(app.packageName);
					// The baseline is the sum of all the package's latest rows across every type
					// and date, not just this type.
					Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(sdUpdateQuery, new String []{});
					DataUsage oldDumpUsage = new DataUsage();
					if(cursor != null) {
						if (cursor.moveToFirst()) {
							long rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
							long txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
							oldDumpUsage.rxBytes = rxBytes;
							oldDumpUsage.txBytes = txBytes;
						}
						cursor.close();
					}
		
					DataUsage uidDataUsageValues = getUidTraffic((int) app.uid);
					uidDataUsageValues.rxBytes -= oldDumpUsage.rxBytes;
					uidDataUsageValues.txBytes -= oldDumpUsage.txBytes;
					// No growth means nothing is written. For the first app with this uid, the
					// baseline is still added, so actualUsage keeps this uid's traffic.
					if(uidDataUsageValues.getTotal() <= 0) {
						if (uidDataUsage.get(app.uid) == null) {
							uidDataUsage.put(app.uid, uidDataUsageValues);
							tempDataUsage.rxBytes += oldDumpUsage.rxBytes;
							tempDataUsage.txBytes += oldDumpUsage.txBytes;
						}
					}
					else {
						selection = buildPackageDayQuery(app.packageName, year, month, day, hour, networkType, initialized);
						// Usage already stored for this app in the current period and type.
						DataUsage existingUsage = getAppHourUsage(networkType, app, year, month, day, hour);
			
						DataUsage updatedUsage = new DataUsage();
						// Worked example: a counter of 1500, a baseline of 1000 and 200 already
						// stored in this period give growth 500 and a new value of 700.
						// totalAppDataUsage gains 700 and tempDataUsage gains 1000 − 200 = 800,
						// together 1500, the app's counter.
						updatedUsage.rxBytes = uidDataUsageValues.rxBytes + existingUsage.rxBytes;
						updatedUsage.txBytes = uidDataUsageValues.txBytes + existingUsage.txBytes;
						if(updatedUsage.getTotal() > 0){
							updateValues = new ContentValues(6);
							updateValues.put("dataUsageRx", updatedUsage.rxBytes);
							updateValues.put("dataUsageTx", updatedUsage.txBytes);
							updateValues.put("networkType", networkType);
							if (uidDataUsage.get(app.uid) == null) {
								uidDataUsage.put(app.uid, updatedUsage);
								totalAppDataUsage.rxBytes += updatedUsage.rxBytes;
								totalAppDataUsage.txBytes += updatedUsage.txBytes;
								DataUsage diffUsg = new DataUsage();
								diffUsg.rxBytes = oldDumpUsage.rxBytes - existingUsage.rxBytes;
								diffUsg.txBytes = oldDumpUsage.txBytes - existingUsage.txBytes;
								tempDataUsage.rxBytes += diffUsg.rxBytes;
								tempDataUsage.txBytes += diffUsg.txBytes;
							} else {
								updateValues.put("dataUsageRx", uidDataUsage.get(app.uid).rxBytes);
								updateValues.put("dataUsageTx", uidDataUsage.get(app.uid).txBytes);
							}
							
							// Updates in place first. When no row of this type exists for the app
							// in the period, one is inserted with all key fields.
							long nRowsAffected = LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", updateValues, selection, null);
							if(nRowsAffected < 1) {
								updateValues.put("appName", app.appName);
								updateValues.put("packageName", app.packageName);
								updateValues.put("uid", app.uid);
								updateValues.put("year", year);
								updateValues.put("month", month);
								updateValues.put("dayOfMonth", day);
								updateValues.put("hourOfDay", hour);
								updateValues.put("isDeletedEntry", "0");
								updateValues.put("isLatestEntry", "1");
								LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);
							}
						}
					}
				}
				//Changes for adding data usage entries for Android OS Framework
				DataUsage actualUsage = new DataUsage();
				// Each app with growth contributes its counter, as in the example above, and each
				// idle app its baseline.
				actualUsage.rxBytes = totalAppDataUsage.rxBytes + tempDataUsage.rxBytes;
				actualUsage.txBytes = totalAppDataUsage.txBytes + tempDataUsage.txBytes;			
				// Adds the device traffic beyond that total and the framework baseline to the
				// framework's value already stored for the period. Returns zero when that
				// remainder is negative.
				DataUsage finalActualUsage = getFrameworkHourUsage(networkType, year, month, day, hour,
						actualUsage);
	
				// The framework row follows the same update-then-insert order as the app rows.
				if (finalActualUsage.getTotal() > 0) {
					updateValues = new ContentValues(6);
					updateValues.put("dataUsageRx", finalActualUsage.rxBytes);
					updateValues.put("dataUsageTx", finalActualUsage.txBytes);
					updateValues.put("networkType", networkType);
					selection = buildPackageDayQuery("Android OS Framework", year, month, day, hour, networkType, initialized);
					long rowsAffected = LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", updateValues, selection, null);
					if(rowsAffected < 1) {
						updateValues.put("appName", "Android OS Framework");
						updateValues.put("packageName", "Android OS Framework");
						updateValues.put("uid", -999999L);  
						updateValues.put("year", year);
						updateValues.put("month", month);
						updateValues.put("dayOfMonth", day);
						updateValues.put("hourOfDay", hour);
						updateValues.put("isDeletedEntry", "0");
						updateValues.put("isLatestEntry", "1");
						LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", updateValues);
					}
				}
	
				LegacyTrackerHelper.getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				if(LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: addOrUpdate:Exception occurred while updating data usage in db," + e.getMessage(), e, true);
				}
			} finally {
				try {
					LegacyTrackerHelper.getDatabase().endTransaction();
				} catch (Exception e) {
					if(LogHelper.enabled) {
						LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: addOrUpdate:Exception occurred while ending update data usage in db transaction," + e.getMessage(), e, true);
					}
				}
			}
		}
	}	
			
	/**
	 * Growth of one app since its baseline: the uid counter minus the sum of all its latest rows,
	 * across types.
	 */
	private DataUsage getAppDumpUsage(AppInfo app) {
		//Find data usage from last dump
		String sdUpdateQuery = buildPackageTotalQuery(app.packageName);
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(sdUpdateQuery, new String []{});
		DataUsage oldDumpUsage = new DataUsage();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				long rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
				long txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
				oldDumpUsage.rxBytes = rxBytes;
				oldDumpUsage.txBytes = txBytes;
			}
			cursor.close();
		}
		//Find data increase after last dump
		DataUsage uidDataUsage = getUidTraffic((int) app.uid);
		uidDataUsage.rxBytes = uidDataUsage.rxBytes - oldDumpUsage.rxBytes;
		uidDataUsage.txBytes = uidDataUsage.txBytes - oldDumpUsage.txBytes;
		// Clamping makes a counter below the baseline, as after a reset, read as no growth. For
		// example, an rx counter of 800 against a baseline of 1000 gives 0.
		uidDataUsage.rxBytes = uidDataUsage.rxBytes < 0 ? 0 : uidDataUsage.rxBytes;
		uidDataUsage.txBytes = uidDataUsage.txBytes < 0 ? 0 : uidDataUsage.txBytes;
		return  uidDataUsage; 
	}
	
	/**
	 * Framework traffic not yet stored: the device total from getTotalTraffic minus the given app
	 * counter total minus the framework's latest sum, clamped per direction. Example: a total of
	 * 10000, apps at 7000 and a framework sum of 2500 give 500.
	 */
	private DataUsage getAppDataUsageDelta(DataUsage AppDataUsagesTotal) {
		//Find if any data change after last dump
		String sdUpdateQueryOSFramwork = buildPackageTotalQuery("Android OS Framework");
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(sdUpdateQueryOSFramwork, new String []{});
		DataUsage oldDumpUsage = new DataUsage();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				long rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
				long txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
				oldDumpUsage.rxBytes = rxBytes;
				oldDumpUsage.txBytes = txBytes;
			}
			cursor.close();
		}

		DataUsage actualUsage = new DataUsage();
		DataUsage dataUsage = NetworkMonitorTrackerDb.getTotalTraffic();
		
		actualUsage.rxBytes = dataUsage.rxBytes - AppDataUsagesTotal.rxBytes;
		actualUsage.txBytes = dataUsage.txBytes - AppDataUsagesTotal.txBytes;
		actualUsage.rxBytes = actualUsage.rxBytes - oldDumpUsage.rxBytes;
		actualUsage.txBytes = actualUsage.txBytes - oldDumpUsage.txBytes;
		actualUsage.rxBytes = actualUsage.rxBytes < 0 ? 0 : actualUsage.rxBytes;
		actualUsage.txBytes = actualUsage.txBytes < 0 ? 0 : actualUsage.txBytes;	
		return actualUsage;
	}
	
	/**
	 * Sum of the app's latest rows of this type in the given hour, or in the whole day while
	 * initialized is false. total() makes an empty match read as zero.
	 */
	private DataUsage getAppHourUsage(String networkType, AppInfo app, int year, int month, int day, int hour) {
		String query = buildPackagePeriodTotalQuery(networkType, app.packageName, year, month, day, hour, initialized);
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String []{});
		DataUsage existingUsage = new DataUsage();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				existingUsage.rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
				existingUsage.txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
			}
			cursor.close();
		}
		return existingUsage;
	}
	
	/**
	 * The remainder is the device total minus the app total minus the framework's latest sum
	 * across all types. A negative combined remainder yields zero, which the caller skips.
	 * Otherwise the remainder is added to the framework value already stored for this period and
	 * type. Example: a total of 10000, apps at 7000, a baseline of 2500 and 100 already stored
	 * give 600.
	 */
	private DataUsage getFrameworkHourUsage(String networkType, int year, int month, int day, int hour,
			DataUsage appDataUsageTotal) {
		String query = buildPackageTotalQuery("Android OS Framework");
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String []{});
		DataUsage oldDumpUsage = new DataUsage();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				oldDumpUsage.rxBytes = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
				oldDumpUsage.txBytes = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
			}
			cursor.close();
		}

		// Device traffic not accounted to any app since the last dump
		DataUsage remainingUsage = new DataUsage();
		DataUsage totalUsage = NetworkMonitorTrackerDb.getTotalTraffic();
		remainingUsage.rxBytes = totalUsage.rxBytes - appDataUsageTotal.rxBytes - oldDumpUsage.rxBytes;
		remainingUsage.txBytes = totalUsage.txBytes - appDataUsageTotal.txBytes - oldDumpUsage.txBytes;
		DataUsage hourUsage;
		// Only the sum of rx and tx is tested, so one direction can still be negative here when
		// the other is larger.
		if (remainingUsage.getTotal() < 0) {
			hourUsage = new DataUsage();
			hourUsage.rxBytes = 0;
			hourUsage.txBytes = 0;
		} else {
			String hourQuery = buildPackagePeriodTotalQuery(networkType, "Android OS Framework", year, month, day, hour, initialized);
			Cursor hourCursor = LegacyTrackerHelper.getDatabase().rawQuery(hourQuery, new String []{});
			DataUsage existingUsage = new DataUsage();
			if(hourCursor != null) {
				if (hourCursor.moveToFirst()) {
					existingUsage.rxBytes = hourCursor.getLong(hourCursor.getColumnIndex("dataUsageRxTotal"));
					existingUsage.txBytes = hourCursor.getLong(hourCursor.getColumnIndex("dataUsageTxTotal"));
				}
				hourCursor.close();
			}
			hourUsage = new DataUsage();
			hourUsage.rxBytes = existingUsage.rxBytes + remainingUsage.rxBytes;
			hourUsage.txBytes = existingUsage.txBytes + remainingUsage.txBytes;
		}
		return hourUsage;
	}
	
	/**
	 * Values are embedded as escaped literals or integers rather than bound arguments, which is
	 * why rawQuery gets an empty argument array. COLLATE NOCASE applies only to the networkType
	 * comparison.
	 */
	private static String buildPackagePeriodTotalQuery(String networkType, String packageName, int year, int month, int day, int hour, boolean isHour) {
		if(isHour) {
			return "select total(dataUsageRx) as dataUsageRxTotal, total(dataUsageTx) as dataUsageTxTotal from NetworkMonitorDB where packageName = "
					+ sqlLiteral(packageName) + " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isLatestEntry = 1 and year = " + year
					+ " and month = " + month + " and dayOfMonth = " + day + " and hourOfDay = " + hour;
		} else {
			return "select total(dataUsageRx) as dataUsageRxTotal, total(dataUsageTx) as dataUsageTxTotal from NetworkMonitorDB where packageName = "
					+ sqlLiteral(packageName) + " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isLatestEntry = 1 and year = " + year
					+ " and month = " + month + " and dayOfMonth = " + day;
		}
	}
	
	/**
	 * Registers an app with no row yet in the current period. It writes a zero-usage latest row
	 * for each type in NetworkUtil.networkTypeNames, then a NETWORK_ALL row dated 100 holding the
	 * uid's current counter. That row makes the current counter the app's baseline, so traffic
	 * from before the entry is not assigned to any period. Example: a counter of 40000 at entry
	 * means a later reading of 40500 records 500.
	 */
	public void addNewApplicationEntry(AppInfo app) {
		int day, month, year, hour;
		Calendar inst = Calendar.getInstance();
		day = inst.get(Calendar.DAY_OF_MONTH);
		month = inst.get(Calendar.MONTH);
		year = inst.get(Calendar.YEAR);
		hour = inst.get(Calendar.HOUR_OF_DAY);		
		// Any row of the package in this period, of any type, skips the whole entry.
		if(!hasRecordForPackageHour(app.packageName, year, month, day, hour)) {
			ContentValues values = new ContentValues(6);
			values.put("appName", app.appName);
			values.put("packageName", app.packageName);
			values.put("uid", app.uid);
			values.put("year", year);
			values.put("month", month);
			values.put("dayOfMonth", day);
			values.put("hourOfDay", hour);
			values.put("dataUsageRx", 0);
			values.put("dataUsageTx", 0);
			values.put("isLatestEntry", "1");
			// One zero row per type gives the updates in addOrUpdateUsage a row to find for this
			// period.
			String[] networkTypes = NetworkUtil.networkTypeNames;
			for(String networkType : networkTypes) {
				values.put("networkType", networkType);
				LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", values);		
			}
			
			// The same ContentValues object is reused, so name, uid and isLatestEntry = 1 carry
			// over into the baseline row.
			values.put("year", 100);
			values.put("month", 100);
			values.put("dayOfMonth", 100);
			values.put("hourOfDay", 100);
			values.put("networkType", "NETWORK_ALL");
			
			DataUsage uidDataUsage = getUidTraffic((int) app.uid);
			values.put("dataUsageRx", uidDataUsage.rxBytes);
			values.put("dataUsageTx", uidDataUsage.txBytes);
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: addNewApplicationEntry:uid: " + app.uid + ", appName: " + app.appName + ", pkgName: " + app.packageName
						+ ", rxBytes: " + uidDataUsage.rxBytes + ", txBytes: " + uidDataUsage.txBytes);
			}
			LegacyTrackerHelper.getDatabase().insert("NetworkMonitorDB", values);
		}				
    }
	
	/**
	 * Where clause for all of a package's latest rows, of any type and date.
	 */
	private static String buildPackageLatestQuery(String appid) {	
		return "packageName = " + sqlLiteral(appid) + " and isLatestEntry = 1";			
	}
	
	/**
	 * String.valueOf turns null into the text null, so a null value becomes the quoted literal
	 * 'null', not SQL NULL. sqlEscapeString adds the quotes and doubles any embedded single quote.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	// Builds the select query for the usage type set in the config
	private static String getDataUsageQuery(UsageConfig config) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getDataUsageQuery:config: " + config.toString());
		}
		ArrayList<String> columns = new ArrayList<String>();
		String select;
		String networkFilter;
		String groupBy;
		String orderBy;
		String where;
		String dateFilter;
		String packageFilter;
		String from;
		// A null config selects every column per package and type, skipping NETWORK_ALL rows,
		// deleted rows and rows with no usage.
		if (config == null) {
			select = "select " + " * ";
			networkFilter = " and networkType != 'NETWORK_ALL'  COLLATE NOCASE ";
			groupBy = " group by packageName , networkType";
			orderBy = "";
			where = " where isDeletedEntry = 0 and ((dataUsageRx + dataUsageTx) > 0)";
			dateFilter = "";
			packageFilter = "";
			from = " from NetworkMonitorDB ";
		} else {
			columns.add("networkType");
			// Without dates, rows with 100 in year, month or day, the baseline rows, are left out.
			// Otherwise the date builders below supply an inclusive filter.
			if (config.fromDate == null && config.toDate == null) {
				dateFilter = " and  (year != 100 and month != 100 and dayOfMonth != 100 ) ";
			} else if (config.fromDate == null) {
				dateFilter = " and " + buildBeforeAfterQuery(config.toDate.get(Calendar.YEAR),
						config.toDate.get(Calendar.MONTH), config.toDate.get(Calendar.DAY_OF_MONTH), false);
			} else if (config.toDate == null) {
				dateFilter = " and " + buildBeforeAfterQuery(config.fromDate.get(Calendar.YEAR),
						config.fromDate.get(Calendar.MONTH), config.fromDate.get(Calendar.DAY_OF_MONTH), true);
			} else {
				dateFilter = " and " + buildRangeQuery(config.fromDate.get(Calendar.YEAR),
						config.fromDate.get(Calendar.MONTH), config.fromDate.get(Calendar.DAY_OF_MONTH),
						config.toDate.get(Calendar.YEAR), config.toDate.get(Calendar.MONTH),
						config.toDate.get(Calendar.DAY_OF_MONTH));
			}
			if (config.packageName != null) {
				packageFilter = " and packageName = " + sqlLiteral(config.packageName) + " ";
			} else {
				packageFilter = "";
			}
			// Without a type, NETWORK_ALL rows are left out, so baseline rows do not add to the
			// sums.
			if (config.networkType == null) {
				networkFilter = " and networkType != 'NETWORK_ALL'  COLLATE NOCASE ";
			} else {
				networkFilter = " and networkType = " + sqlLiteral(config.networkType) + "  COLLATE NOCASE ";
			}
			if (2 == config.usageType) {
				columns.add("year");
				columns.add("month");
				columns.add("dayOfMonth");
				if (config.includeRx) {
					columns.add("sum(dataUsageRx) as dataUsageRxTotal");
				}
				if (config.includeTx) {
					columns.add("sum(dataUsageTx) as dataUsageTxTotal");
				}
				groupBy = " group by year, month, dayOfMonth";
				orderBy = " order by year,month,dayOfMonth";
				// Filters go into the inner query, which selects each row once
				String innerWhere = " where isDeletedEntry = 0 and ((dataUsageRx + dataUsageTx > 0))" + packageFilter + networkFilter + dateFilter;
				// distinct keeps rows with the same uid, date, type and values only once in the
				// day sum.
				from = " from (select distinct year,uid,month,dayOfMonth,networkType, dataUsageRx , dataUsageTx from NetworkMonitorDB "
						+ innerWhere + ")";
				// Cleared so the final concatenation adds nothing more. The outer table has no
				// packageName or isDeletedEntry column for these filters to use.
				packageFilter = "";
				networkFilter = "";
				dateFilter = "";
				where = "";
			} else if (1 == config.usageType) {
				if (config.includeRx) {
					columns.add("sum(dataUsageRx) as dataUsageRxTotal");
				}
				if (config.includeTx) {
					columns.add("sum(dataUsageTx) as dataUsageTxTotal");
				}
				columns.add("appName");
				columns.add("packageName");
				groupBy = " group by packageName , networkType";
				where = " where isDeletedEntry = 0 and ((dataUsageRx + dataUsageTx) > 0)";
				from = " from NetworkMonitorDB ";
				orderBy = "";
			} else {
				orderBy = "";
				groupBy = "";
				where = " where isDeletedEntry = 0 and ((dataUsageRx + dataUsageTx) > 0)";
				from = " from NetworkMonitorDB ";
			}
			// Columns are joined with " , ", for example "select networkType , year , month ,
			// dayOfMonth , sum(...)".
			if (columns.size() > 0) {
				select = "select ";
				for (int i = 0; i < columns.size(); i++) {
					select = select + columns.get(i);
					if (i != columns.size() - 1) {
						select = select + " , ";
					}
				}
			} else {
				select = "select ";
			}
		}
		String clauses = where + packageFilter + networkFilter + dateFilter + groupBy + orderBy;
		String query = select + from + clauses;
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getDataUsageQuery:query: " + query);
		}
		return query;
	}
	
	/**
	 * Adds the per-package, per-type rows of a usageType 1 query into one figure. An exception,
	 * including one from a null config, is logged, and the sums reached so far are returned.
	 */
	public static DataUsage getAppDataUsage(UsageConfig config) {
		DataUsage dataUsage = new DataUsage();
		Cursor cursor = null;
		String query = "";
		try {
			// Sets usageType on the caller's own config object.
			config.usageType = 1;
			query = getDataUsageQuery(config);
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getAppDataUsage:query: " + query);
			}
			cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String [] {});
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					do {		
						long rxTotal = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));	            	 
						long txTotal = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
						dataUsage.rxBytes += rxTotal;
						dataUsage.txBytes += txTotal;
					} while (cursor.moveToNext());
				}
				cursor.close();
				cursor = null;
			}             
		} catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: getAppDataUsage:Exception: " + e.getMessage(), e, true);
			}
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return dataUsage;
	}
	
	/**
	 * Builds mobile and Wi-Fi usage per app from a usageType 1 query, which has one row per
	 * package and type. Rows of any other type still create the map entry but set no usage field.
	 * usageType is written into the caller's config.
	 */
	public HashMap<AppInfo, AppDataUsage> getAppwiseDataUsage(UsageConfig config) {
		
		HashMap<AppInfo, AppDataUsage> appWiseDataUsageMap = new HashMap<AppInfo, AppDataUsage>();
		Cursor cursor = null;
		String query = "";
		try {
			config.usageType = 1;
            query = getDataUsageQuery(config);
            if(LogHelper.enabled) {
            	LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getAppwiseDataUsage:query: " + query);
            }
            cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String [] {});
            
            if(cursor != null) {
                if (cursor.moveToFirst()) {                 
                	// Uninstalled packages other than the framework get uids -1, -2 and so on in
                	// cursor order, each one distinct.
                	long uninstalledAppUid = -1;
                	Context context = NetworkMonitorController.getInstance().getContext();
                	do {		                	
                		String appName = cursor.getString(cursor.getColumnIndex("appName"));
                		String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                		long rxTotal = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));
                		long txTotal = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
                		String networkType = cursor.getString(cursor.getColumnIndex("networkType"));
                		AppInfo appInfo = new AppInfo(context, packageName);

                		if(appInfo.isUninstalled) {
                			if("Android OS Framework".equalsIgnoreCase(appName)) {
                				appInfo.appName = appName;
                				appInfo.uid = -999999L;
                			} else {
                				appInfo.appName = appName;
                				appInfo.uid = uninstalledAppUid;
                				//Each uninstalled entry gets its own negative uid
                				uninstalledAppUid --;             			
                			}
                		}
                		if(appWiseDataUsageMap.containsKey(appInfo)) {
                			// Plain assignment is enough, because the query's grouping gives at
                			// most one row per package and type.
                			if(networkType.equalsIgnoreCase("NETWORK_MOBILE")) {
                				appWiseDataUsageMap.get(appInfo).mobileUsage.rxBytes = rxTotal;
                				appWiseDataUsageMap.get(appInfo).mobileUsage.txBytes = txTotal;
                			} else if(networkType.equalsIgnoreCase("NETWORK_WIFI")) {
                				appWiseDataUsageMap.get(appInfo).wifiUsage.rxBytes = rxTotal;
                				appWiseDataUsageMap.get(appInfo).wifiUsage.txBytes = txTotal;
                			}
                		} else {
                			AppDataUsage appDataUsage = new AppDataUsage();
                			if(networkType.equalsIgnoreCase("NETWORK_MOBILE")) {
                				appDataUsage.mobileUsage.rxBytes = rxTotal;
                				appDataUsage.mobileUsage.txBytes = txTotal;
                			} else if(networkType.equalsIgnoreCase("NETWORK_WIFI")) {
                				appDataUsage.wifiUsage.rxBytes = rxTotal;
                				appDataUsage.wifiUsage.txBytes = txTotal;
                			}
                			appWiseDataUsageMap.put(appInfo, appDataUsage);
                		}
                	} while (cursor.moveToNext());
                }
                cursor.close();
                cursor = null;
            }         		
		} catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: getAppwiseDataUsage:Exception:" + e.getMessage(), e, true);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}			
		}
		return appWiseDataUsageMap;
	}
	
	/**
	 * Returns true when no latest, undeleted row of the type exists for this hour, or this day
	 * while initialized is false, and false when one does.
	 */
	private boolean hasRecordForHour(int year, int month, int day, int hour, String networkType) {
		String query = "SELECT * FROM NetworkMonitorDB where ";
		query += buildTimeQuery(year, month, day, hour, networkType, initialized);

		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String[] {});
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return false;
			}
			cursor.close(); 
		}
		return true;
	}
	
	/**
	 * True when the package has any latest, undeleted row, of any type, in this hour or day.
	 */
	private boolean hasRecordForPackageHour(String packageName, int year, int month, int day, int hour) {
		String selection = initialized ? buildHourQuery(year, month, day, hour) : buildDayQuery(year, month, day);
		
		String query = "SELECT * FROM NetworkMonitorDB where ";
		query += "packageName = " + sqlLiteral(packageName) + " and " + selection;
		Cursor cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String[] {});
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close(); 
		}            
		return false;
	}
	
	
	/**
	 * Per-uid counters, with TrafficStats' negative unsupported value turned into zero.
	 */
	private static DataUsage getUidTraffic(int uid) {
		DataUsage dataUsage = new DataUsage();
		long rxBytes = TrafficStats.getUidRxBytes(uid);
		long txBytes = TrafficStats.getUidTxBytes(uid);
		dataUsage.rxBytes = rxBytes >= 0 ? rxBytes : 0;
		dataUsage.txBytes = txBytes >= 0 ? txBytes : 0;
		return dataUsage;
	}

	/**
	 * Device-wide counters, clamped at zero the same way.
	 */
	private static DataUsage getTotalTrafficSnapshot() {
		DataUsage dataUsage = new DataUsage();
		long totalRxBytes = TrafficStats.getTotalRxBytes();
		long totalTxBytes = TrafficStats.getTotalTxBytes();
		dataUsage.rxBytes = totalRxBytes >= 0 ? totalRxBytes : 0;
		dataUsage.txBytes = totalTxBytes >= 0 ? totalTxBytes : 0;
		return dataUsage;
	}

	/**
	 * Device total minus the given app counter total, each direction clamped at zero. When the
	 * apps' combined total exceeds the device total, the per-direction excess replaces the stored
	 * correction and is persisted, so later getTotalTraffic results include it. Example: apps at
	 * 5000 and a device total of 4000 set a correction of 1000 and return zero.
	 */
	private static DataUsage computeDeviceDelta(DataUsage actualUsage) {
		DataUsage dataUsage = new DataUsage();
		DataUsage currentTotal = getTotalTraffic();
		if (actualUsage.getTotal() > currentTotal.getTotal()) {
			mobileTraffic.rxBytes = actualUsage.rxBytes - currentTotal.rxBytes;
			mobileTraffic.txBytes = actualUsage.txBytes - currentTotal.txBytes;
			TrackerPreferences pref = TrackerPreferences.getInstance();
			pref.setMobileTraffic(mobileTraffic);
		}
		dataUsage.rxBytes = currentTotal.rxBytes - actualUsage.rxBytes;
		dataUsage.txBytes = currentTotal.txBytes - actualUsage.txBytes;
		dataUsage.rxBytes = dataUsage.rxBytes < 0 ? 0 : dataUsage.rxBytes;
		dataUsage.txBytes = dataUsage.txBytes < 0 ? 0 : dataUsage.txBytes;
		return dataUsage;
	}
	
	/**
	 * Where clause for one package's latest rows of a type in the given hour, or day when isHour
	 * is false; used for in-place updates before falling back to an insert.
	 */
	private static String buildPackageDayQuery(String appid, int year, int month, int day, int hour, String networkType, boolean isHour) {
		if(isHour) {
			return "packageName = " + sqlLiteral(appid) + " and " + "year = " + year + " and " + "month = " + month + " and " + 
					"dayOfMonth = " + day + " and " + "hourOfDay = " + hour + " and " + "isLatestEntry = 1"
					+ " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE ";
		} else {
			return "packageName = " + sqlLiteral(appid) + " and " + "year = " + year + " and " + "month = " + month + " and " + 
					"dayOfMonth = " + day + " and "  + "isLatestEntry = 1"
					+ " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE ";	
		}
	}
	
	/**
	 * Latest rows of a package for one type, at any date; updateOsFrameworkUsage uses it on the
	 * framework's NETWORK_ALL rows.
	 */
	private static String buildPackageNetworkQuery(String appid, String networkType) {
		return "packageName = " + sqlLiteral(appid) + " and " + "isLatestEntry = 1"
				+ " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE ";	
	}
	
	/**
	 * Period filter for all packages, with deleted rows left out; hasRecordForHour uses it.
	 */
	private static String buildTimeQuery(int year, int month, int day, int hour, String networkType, boolean isHour) {
		if(isHour) {
			return "year = " + year + " and " + "month = " + month + " and " + 
					"dayOfMonth = " + day + " and " + "hourOfDay = " + hour + " and "
					+ "isLatestEntry = 1" + " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isDeletedEntry = 0";
		} else {
			return "year = " + year + " and " + "month = " + month + " and " + 
					"dayOfMonth = " + day + " and "  + "isLatestEntry = 1" + " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isDeletedEntry = 0";
		}
	}
	
	/**
	 * Day filter on latest, undeleted rows, with no package or type condition.
	 */
	private static String buildDayQuery(int year, int month, int day) {	
		return  "year = " + year + " and " + "month = " + month + " and " + 
			"dayOfMonth = " + day + " and " +"isLatestEntry = 1 and isDeletedEntry = 0";				
	}
	
	/**
	 * Like buildDayQuery, with the hour added.
	 */
	private static String buildHourQuery(int year, int month, int day, int hour) {	
		return "year = " + year + " and " + "month = " + month + " and " + 
		           "dayOfMonth = " + day + " and " + "hourOfDay = " + hour	+ " and " 
		           +"isLatestEntry = 1 and isDeletedEntry = 0";	
	}
	
	/**
	 * Inclusive date filter; month values count from 0, as in Calendar. When the end month
	 * directly follows the start month, only the two partial months apply; otherwise whole months
	 * and years in between are added. Example: month 10 day 20 of year Y to month 1 day 5 of Y+1
	 * matches days 20 on in month 10, month 11 of Y, month 0 of Y+1 and days up to 5 in month 1.
	 */
	private static String buildRangeQuery(int startYear, int startMonth, int DayofMonth,
    		int endYear, int endMonth, int toDayOfPeriod) {

		if((startYear == endYear) && (startMonth == endMonth) && (DayofMonth == toDayOfPeriod)) {
			return " (year = " + startYear + " and " + "month = " + startMonth + " and "+
					"dayOfMonth = " + DayofMonth + ") ";		
		} else if((startYear == endYear) && (startMonth == endMonth)) {
			return " (year = " + startYear + " and " + "month = " + startMonth + " and "+
					"dayOfMonth >= " + DayofMonth + " and dayOfMonth <= " + toDayOfPeriod + "  ) ";		
		} else if(((startYear == endYear) && ((endMonth - startMonth) == 1)) 
                     || ((((endYear - startYear)==1) && (11 == startMonth) && (endMonth == 0))) ){
			
			// end month directly follows start month, also across a year change (December to January)
			return " ((year = " + startYear + " and " + "month = " + startMonth + " and "+
					"dayOfMonth >= " + DayofMonth + ") OR " + 
					"(year = " + endYear + " and " + "month = " + endMonth + " and "+
					"dayOfMonth <= " + toDayOfPeriod + " ) ) ";
		} else {
			return " ((year = " + startYear + " and " + "month = " + startMonth + " and "+
					"dayOfMonth >= " + DayofMonth + ") OR " + 
					"(year = " + endYear + " and " + "month = " + endMonth + " and "+
					"dayOfMonth <= " + toDayOfPeriod + ") OR " +
					"(year = " + startYear + " and " + "month > " + startMonth + " and (year < " + endYear + " or month < " + endMonth + ")) OR " +
					"(year = " + endYear + " and " + "month < " + endMonth + " and (year > " + startYear + " or month > " + startMonth + ")) OR "+
					"((year > " +  startYear + ") AND (year < " + endYear +" )) ) ";
		}	
    }
	
	/**
	 * Returns query for all records before(after if fetchAfter is true) given day details
	 * No information regarding hour of the day is considered in this query.
     *
	 * @param year of the year
	 * @param month of the year
	 * @param dayofmonth of the year
	 * @param fetchAfter if need condition for greater than, false for less than
	 */
	
	private static String buildBeforeAfterQuery(int year, int month, int dayofmonth, boolean fetchAfter) {
		// The given day itself matches in both directions. Example: fetchAfter with month 3 day 10
		// of year Y matches later years, months 4 to 11 of Y and days from 10 on in month 3.
		// Baseline rows, dated year 100, meet year < Y, so a before filter includes them unless
		// another condition drops them.
		if(fetchAfter) {
			return " (( year > " + year + ") OR " +
					"(year = " + year + " and month > " + month + ") OR " +
					"(year = " + year + " and month = " + month + " and dayOfMonth >= " + dayofmonth + " )) ";
		} else {
			return " (( year < " + year + ") OR " +
			"(year = " + year + " and month < " + month + ") OR " +
			"(year = " + year + " and month = " + month + " and dayOfMonth <= " + dayofmonth + " )) ";
		}
	}
	

	/**
	 * Returns sum of rxbytes and txbytes of data usage up to and including the given day
	 */

	
	public DataUsage getDataUsageForDay(String networkType, int year, int month, int day) {
		String datequery = buildBeforeAfterQuery(year, month, day, false);
		return queryUsageSum(networkType, datequery);
	}
	
	/**
	 * Returns sum of rxbytes and txbytes of data usage for range of days. from start and end day are inclusive
	 * @param networkType
	 * @param startYear
	 * @param startMonth
	 * @param startDay
	 * @param endYear
	 * @param endMonth
	 * @param toDayOfPeriod
	 */
	public DataUsage getDataUsageForRange(String networkType, int startYear, int startMonth,
    		int startDay, int endYear, int endMonth, int toDayOfPeriod) {
		String datequery = buildRangeQuery(startYear, startMonth, startDay, endYear, endMonth, toDayOfPeriod);
		return queryUsageSum(networkType, datequery);	
	}
	
	/**
	 * The date filters from the builders come wrapped in parentheses, so their OR branches stay
	 * inside the surrounding AND conditions.
	 */
	private static DataUsage queryUsageSum(String networkType, String datequery) {
		DataUsage dataUsage = new DataUsage();
		Cursor cursor = null;
		String query = "";
		/*
		The inner sub query selects the distinct (uid, dataUsageRx, dataUsageTx) records, 
		the outer query sums up those records. Deleted entries are left out.
		*/
		try {
			// COLLATE NOCASE makes the type match ignore letter case.
			query = "select sum(dataUsageRx) as dataUsageRxTotal, sum(dataUsageTx) as dataUsageTxTotal from"
				+ " ( select distinct uid, dataUsageRx , dataUsageTx from NetworkMonitorDB where (dataUsageRx + dataUsageTx) > 0 " 
				+ " and networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and " + datequery + " and isDeletedEntry = 0)";
			
			cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String [] {});
			if(cursor != null) {
				if (cursor.moveToFirst()) {		
					long rxTotal = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));	            	 
					long txTotal = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
					dataUsage.rxBytes += rxTotal;
					dataUsage.txBytes += txTotal;
				}
				cursor.close();
				cursor = null;
			}             
		} catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: getDataUsage:Exception:" + e.getMessage(), e, true);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return dataUsage;
	}

	/**
	 * Flags rows dated on or before the computed cutoff day with isDeletedEntry = 1. The usage
	 * queries that test isDeletedEntry skip these rows, and clearDumpRecords later removes them.
	 * Baseline rows, dated year 100, meet the year condition and are flagged too.
	 */
	public synchronized void softDeleteRecords() {
		ContentValues updateValues;
		Calendar inst = Calendar.getInstance();
		int currentMonth = inst.get(Calendar.MONTH);
		//We are keeping 3 months data at most so anything older than that is marked as deleted
		inst.set(Calendar.MONTH, (inst.get(Calendar.MONTH) - 3));
		// Calendar is lenient, so a negative month wraps into the year before; month 1 minus 3
		// becomes month 10 of the previous year. A day missing from the target month rolls into
		// the next month.
		int cleanUpYear = inst.get(Calendar.YEAR);
		int cleanUpMonth = inst.get(Calendar.MONTH);
		int cleanUpDay = inst.get(Calendar.DAY_OF_MONTH); 
		updateValues = new ContentValues(1);
		
		String whereClause = buildBeforeAfterQuery(cleanUpYear, cleanUpMonth, cleanUpDay, false);
		
		updateValues.put("isDeletedEntry", "1");
	
		long rowsDeleted =  LegacyTrackerHelper.getDatabase().update("NetworkMonitorDB", updateValues, whereClause, null);
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: softDeleteRecords:rows:" + rowsDeleted + " |current month:" + currentMonth + " | cleanUpMonth:" + cleanUpMonth + ", whereClause:" + whereClause);
		}
	}
	
	/**
	 * Returns the data usage for each day from the config's from date up to today.
	 * Days without records get zero usage.
	 * 
	 * @param config
	 * @return map of day start time in millis to data usage
	 */
	public TreeMap<Long, DataUsage> getDaywiseDataUsage(UsageConfig config) {
		Cursor cursor = null;
		boolean goToNext = false;
		// Sets usageType on the caller's config. fromDate must be set, since the walk starts from
		// it; a null fromDate ends in the catch with an empty map.
		config.usageType = 2;
		String queryGraph = getDataUsageQuery(config);
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getDaywiseDataUsage:queryGraph: " + queryGraph);
		}
	    
	    TreeMap<Long, DataUsage> dateMap = new TreeMap<Long, DataUsage>();
		try {
		    cursor = LegacyTrackerHelper.getDatabase().rawQuery(queryGraph, new String [] {});
			if(cursor != null) {
		        goToNext = cursor.moveToFirst();
		    }        
	        Calendar startDate = Calendar.getInstance();
	        //copy the start date so that the config's calendar is left unchanged
            startDate.setTimeInMillis(config.fromDate.getTimeInMillis());
	        Calendar truncatedFromTime = DateUtils.truncateToDay(startDate);
            Calendar truncatedQueryTime = DateUtils.truncateToDay(Calendar.getInstance());
            Calendar truncatedCurrentDate = DateUtils.truncateToDay(Calendar.getInstance());
	        // Walks one day at a time from fromDate through today. The date-ordered cursor moves
	        // only when its row's day equals the current day, so days without rows get zero. The
	        // do-while writes at least one entry even when fromDate is after today.
	        do {
	            // get data usage for the day.
	        	long rxTotal = 0;
	        	long txTotal = 0;
	            if(goToNext) {
	            	int day = cursor.getInt(cursor.getColumnIndex("dayOfMonth"));
	        		int month = cursor.getInt(cursor.getColumnIndex("month"));
	            	int year = cursor.getInt(cursor.getColumnIndex("year"));
	            	// Only year, month and day are replaced; the other fields stay as
	            	// truncateToDay left them, so the comparison with truncatedFromTime turns on
	            	// the date.
	            	truncatedQueryTime.set(year, month, day);
	            	if(truncatedQueryTime.compareTo(truncatedFromTime) == 0) {
	            		rxTotal = cursor.getLong(cursor.getColumnIndex("dataUsageRxTotal"));	            	 
						txTotal = cursor.getLong(cursor.getColumnIndex("dataUsageTxTotal"));
						goToNext = cursor.moveToNext();	
	            	}
	            } 
	            
	        	DataUsage dataUsage = new DataUsage(rxTotal, txTotal);
	           	// Keys are the walking day's millis, which the TreeMap keeps in ascending order.
	           	dateMap.put(truncatedFromTime.getTimeInMillis(), dataUsage);
	           	truncatedFromTime.add(Calendar.DATE, 1);
	        } while (truncatedFromTime.compareTo(truncatedCurrentDate) <= 0);
	        if(LogHelper.enabled) {
	        	LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getDaywiseDataUsage:current date crossed");
	        }
       	} catch (Exception e) {
    		if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: getDaywiseDataUsage:Exception:" + e.getMessage(), e, true);
    		}
       	} finally {
			if (cursor != null) {
				cursor.close(); 
			}
    	}
    	return dateMap;
	}	

	/**
	 * Baseline sum for a package: all its latest rows across types and dates, including its
	 * NETWORK_ALL row dated 100.
	 */
	private static String buildPackageTotalQuery(String packageName) {
		return "select total(dataUsageRx) as dataUsageRxTotal, total(dataUsageTx) as dataUsageTxTotal" +
		" from NetworkMonitorDB where packageName = " + sqlLiteral(packageName) + " and isLatestEntry = 1";
	}

	/**
	 * Same sum limited to one type; with NETWORK_ALL it reads the package's previous baseline row.
	 */
	private static String buildPackageNetworkTotalQuery(String packageName, String networkType) {
		return "select total(dataUsageRx) as dataUsageRxTotal, total(dataUsageTx) as dataUsageTxTotal" +
		" from NetworkMonitorDB where packageName = " + sqlLiteral(packageName) + " and " + "networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isLatestEntry = 1";
	}

	/**
	 * Earliest undeleted day that has rows of this type, or null when no row exists or the query
	 * fails.
	 */
	public Calendar getOldestRecordDate(String networkType) {
		Cursor cursor = null;
		Calendar minDate = null;
		try {
			String query = "select year , month , dayOfMonth from ( select distinct year , month , dayOfMonth from NetworkMonitorDB" +
					" where networkType = " + sqlLiteral(networkType) + " COLLATE NOCASE  and isDeletedEntry = 0) order by year , month , dayOfMonth";
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getOldestRecordDate:finalQuery: " + query);
			}
			cursor = LegacyTrackerHelper.getDatabase().rawQuery(query, new String []{});
			
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					// set keeps the current time of day, which the truncation on the next line
					// clears from the result.
					minDate = Calendar.getInstance();
					minDate.set(cursor.getInt(cursor.getColumnIndex("year")), cursor.getInt(cursor.getColumnIndex("month")), cursor.getInt(cursor.getColumnIndex("dayOfMonth")));
					minDate = DateUtils.truncateToDay(minDate);
					
					if(LogHelper.enabled) {
						LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorTrackerDb: getOldestRecordDate:dd:" + minDate.get(Calendar.DAY_OF_MONTH) + ", mm:" + minDate.get(Calendar.MONTH) + ", yy:" + minDate.get(Calendar.YEAR));
					}
				}
				cursor.close(); 
				cursor = null;
			}
		} catch (Exception e) {
    		if(LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5, "NetworkMonitorTrackerDb: getOldestRecordDate:Exception:" + e.getMessage(), e, true);
    		}
		} finally {
			if (cursor != null) {
				cursor.close(); 
			}
		}
		return minDate;
	}
}
