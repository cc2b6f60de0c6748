/*
 * Records image entries in a database table, one row per image with its time, folder name, storage
 * code, app name and package, and maps each row to an image file path. That path starts with a
 * base path stored in EncryptedPrefs under "IntruderGallery", chosen by storage code 100, 200 or
 * 300. FolderConstants.folderName, the row's folder and the time plus ".JPG" follow, joined with
 * SecureFileDeleter.launchedToday. The shared static database is set when the first instance is
 * built through GalleryDbHelper, so getInstance must first be called with a non-null context
 * before rows are inserted, queried or deleted. deleteAll removes the files, the rows and the
 * stored paths together.
 */
package com.bratavio.sdk.intruder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

public class GalleryDb {

	/**
	 * Created once by getInstance and never replaced.
	 */
	private static GalleryDb instance = null;
	/**
	 * Static and shared by all calls; it stays null if the first instance was built with a null
	 * context, and later getInstance calls do not set it again.
	 */
	private static DatabaseWrapper database;
	/**
	 * Asks the helper to create the database, then fetches the same wrapper; nothing is opened
	 * when context is null.
	 */
	private GalleryDb(Context context) {
		if (context != null) {
			GalleryDbHelper.getInstance().createDatabase(context);
			database = GalleryDbHelper.getInstance().getDatabase(context);
		}
	}

	/**
	 * Lazily builds the single instance; the context only matters on the first call, and later
	 * contexts are ignored.
	 */
	public static GalleryDb getInstance(Context context) {
		if (instance == null) {
			instance = new GalleryDb(context);
		}
		return instance;
	}

	/**
	 * Runs the schema statement on the helper's wrapper; GalleryDbHelper.onCreate calls it with
	 * its stored context. Does nothing when context is null.
	 */
	public void createTable(Context context) {
		if (context != null) {
			DatabaseWrapper database = GalleryDbHelper.getInstance()
					.getDatabase(context);
			// Columns: _id row key, time (also used in the image file name), folder, storage code
			// selecting the base path, app name and package.
			String createQuery = "CREATE TABLE entry (_id INTEGER PRIMARY KEY AUTOINCREMENT,time NUMERIC,folder TEXT,storage INTEGER,appName TEXT,appPackageName TEXT )";

			database.execSQL(createQuery);
		}
	}

	/**
	 * Adds one row and returns whatever database.insert returns; folderName here is the per-entry
	 * folder, not FolderConstants.folderName.
	 */
	long insertEntry(String folderName, long time, String appName, int storage, String packageName) {

    
        ContentValues contentValues = new ContentValues();
        contentValues.put("appName", appName);
        contentValues.put("folder", folderName);
        contentValues.put("time", time);
        contentValues.put("storage",storage);
        contentValues.put("appPackageName",packageName);
        
        return database.insert("entry", contentValues);
        
    }
	
	/**
	 * Deletes only the row whose _id equals id; the image file stays on disk. Returns false when
	 * no row matched or the delete threw, and the exception is logged.
	 */
	boolean deleteFile(Context context,long id) {
        boolean success = true;
        try {
            String clause = "_id=?";
            String args[] = { String.valueOf(id) };
            
            int rowsAffected = database.delete("entry",clause,args);
            // Zero rows affected, for example with an id already removed, counts as failure.
            if(0 >= rowsAffected)
            {
            	success = false;
            }
        } catch (Exception e) {
            success = false;
            if(LogHelper.enabled)
    		    LogHelper.logWithThrowable("INTRUDER_VIEW", 5, " GalleryDb: deleteFile Exception:", e);
        }
        return success;
    }

	/**
	 * Passes -1 so getIntruderList neither caps the rows nor drops rows whose image file is
	 * missing.
	 */
	ArrayList<ImageInfo> getFolderFiles(Context context, String timeFrameFolderName) {
		final int ALL_RECORDS = -1;
		return getIntruderList(context,timeFrameFolderName, ALL_RECORDS);
	}
	
	/**
	 * Works in three stages: it deletes each distinct storage/folder directory named by the rows,
	 * then deletes every row, then recursively deletes the FolderConstants.folderName directory
	 * under each stored base path and clears the stored paths. Returns true only if no exception
	 * escaped; the first exception skips all later stages and returns false.
	 */
	boolean deleteAll(Context context){
		
		Cursor mCursor = null;
		String externalPath = null;
		String internalPath = null;
		String projectPath = null;
		try {

			String []columns = {
					"storage","folder"
			};
			
			// Distinct query, so a folder shared by many rows is deleted once.
			mCursor = database.query(
					true,"entry", columns, null, null, null, null,
					null, null);

			if ((mCursor != null) && (mCursor.getCount() > 0)) {
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "Records count: " + mCursor.getCount());
				// The base paths are read only when rows exist; with an empty table they stay
				// null, the root-directory stages below are skipped and only the prefs are
				// cleared.
				externalPath = EncryptedPrefs.getString(context,"IntruderGallery", "external", "");
				internalPath = EncryptedPrefs.getString(context,"IntruderGallery", "internal", "");
				projectPath = EncryptedPrefs.getString(context,"IntruderGallery", "projectPath", "");
				
				while (mCursor.moveToNext()) {
					int storage = mCursor.getInt(mCursor.getColumnIndex("storage"));
					String folderName = mCursor.getString(mCursor.getColumnIndex("folder"));
					StringBuilder sb = new StringBuilder();
					// Storage 200 selects the external path, 100 the internal one and 300 the
					// project path; any other code adds no base, so the path begins with
					// launchedToday.
					if(storage == 200)
					{
						sb.append(externalPath);
					}
					else if(storage == 100)
					{
						sb.append(internalPath);
					}
					else if(storage == 300)
					{
						sb.append(projectPath);
					}
					
					sb.append(SecureFileDeleter.launchedToday);
					sb.append(FolderConstants.folderName);
					sb.append(SecureFileDeleter.launchedToday);
					sb.append(folderName);
			
					if(LogHelper.enabled)
					    LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting Folder: " + sb.toString());
					SecureFileDeleter directory = new SecureFileDeleter(sb.toString());
					// A throw here ends the loop and jumps to the catch, leaving the rows and
					// prefs in place.
					directory.delete(context);
				}
			}

			if (mCursor != null) {
				mCursor.close();
			}
			
			
			if(LogHelper.enabled)
			    LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting all records: ");
			// A null where clause removes every row.
			database.delete("entry", null,null);
			
			// Delete external records
			if (externalPath != null && !externalPath.isEmpty()) {
				// Each root path is base + launchedToday + folderName; the three blocks differ
				// only in the base they use.
				StringBuilder sb = new StringBuilder();
				sb.append(externalPath);
				sb.append(SecureFileDeleter.launchedToday);
				sb.append(FolderConstants.folderName);

				SecureFileDeleter directory = new SecureFileDeleter(sb.toString());
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting external records: " + sb.toString());
				// The result is only logged; a failed directory delete still lets the method
				// return true.
				boolean deleteReturn = deleteDirectory(context, directory);
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "GalleryIntruder return value of deleteDirectory" + deleteReturn);
			}

			// Delete internal records
			if (internalPath != null && !internalPath.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				sb.append(internalPath);
				sb.append(SecureFileDeleter.launchedToday);
				sb.append(FolderConstants.folderName);

				SecureFileDeleter directory = new SecureFileDeleter(sb.toString());
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting internal records: " + sb.toString());
				boolean deleteReturn = deleteDirectory(context, directory);
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "GalleryIntruder return value of deleteDirectory" + deleteReturn);
			}
			
			// Delete Prj records
			if (projectPath != null && !projectPath.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				sb.append(projectPath);
				sb.append(SecureFileDeleter.launchedToday);
				sb.append(FolderConstants.folderName);

				SecureFileDeleter directory = new SecureFileDeleter(sb.toString());
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting prj records: " + sb.toString());
				boolean deleteReturn = deleteDirectory(context, directory);
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "GalleryIntruder return value of deleteDirectory" + deleteReturn);			}
			
			// Runs last, so the stored base paths remain if any earlier step throws.
			EncryptedPrefs.clear(context,"IntruderGallery");
			return true;
		} catch (Exception exception) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("INTRUDER_VIEW", 5, " GalleryIntruder : GalleryDb: deleteAll Exception:", exception);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Depth-first delete: files are deleted, subdirectories recurse, and the directory itself goes
	 * last. A per-file IOException or CodedException is logged and skipped, and subdirectory
	 * results are ignored. The return value therefore reflects only the top directory's own
	 * delete, and is false when it is null or does not exist.
	 */
	private boolean deleteDirectory(Context context ,SecureFileDeleter directory) {
		boolean success =false;
		if(LogHelper.enabled)
		    LogHelper.logMessage("INTRUDER_VIEW", 1, "GalleryIntruder deleting directory:" + directory);
		if (directory != null && directory.exists()) {
			SecureFileDeleter[] files = directory.listFiles();
			if (files != null) {
				for (SecureFileDeleter file : files) {
					if (file.isDirectory()) {
						deleteDirectory(context, file);
					} else {
						if(LogHelper.enabled)
						    LogHelper.logMessage("INTRUDER_VIEW", 1, " GalleryIntruder deleting file:" + file);
						try {
							file.delete(context);
						} catch (IOException ex) {
							if(LogHelper.enabled)
							    LogHelper.logMessage("INTRUDER_VIEW", 5, " GalleryIntruder deleteDirectory: IOException" + ex);
						} catch (CodedException e) {
							if(LogHelper.enabled)
							    LogHelper.logMessage("INTRUDER_VIEW", 5, " GalleryIntruder deleteDirectory: QhFileException" + e);
						}
					}
				}
			}
			
			
			try {
				success =  directory.delete(context);
			} catch (IOException ex) {
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 5, " GalleryIntruder deleteDirectory: IOException" + ex);
			} catch (CodedException e) {
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 5, " GalleryIntruder deleteDirectory: QhFileException" + e);
			}
		
		}
		return success;	
	}

	/**
	 * Reads the rows of one folder newest first and maps each to an ImageInfo with its rebuilt
	 * file path. A limit above 0 caps the rows; any other value reads all. Rows whose file exists
	 * are always kept, but a missing file is kept only for limit -1. For example, with limit 5 and
	 * two of five files missing, the list has three items. Exceptions are logged and the items
	 * collected so far are returned; the result is never null.
	 */
	ArrayList<ImageInfo> getIntruderList(Context context, String timeFrameFolderName, int limit) {
		ArrayList<ImageInfo> intruderInfoList = new ArrayList<ImageInfo>();
		ImageInfo imageInfo;
		Cursor mCursor = null;
		try {
			if(LogHelper.enabled)
				LogHelper.logMessage("INTRUDER_VIEW", 1,"Fetching files for: "+ timeFrameFolderName+ " : "+limit);
			if(limit>0){
				mCursor = database.query(false,"entry", null, 
										      "folder=?",
										      new String[]{timeFrameFolderName},
										      null, null,
										      "time DESC", //Sort by time in descending order
										      String.valueOf(limit));
			}else{
				mCursor = database.query(false,"entry", null, 
									          "folder=?",
									          new String[]{timeFrameFolderName},
									          null, null,
									          "time DESC", //Sort by time in descending order
									          null);
			}
			if ((null != mCursor) && (mCursor.getCount() > 0)) {
				while (mCursor.moveToNext()) {
					imageInfo = new ImageInfo();
					// fileSize receives the row _id and failCount the storage code; the branch
					// below tests failCount.
					imageInfo.fileSize = mCursor.getInt(mCursor.getColumnIndex("_id"));
					imageInfo.appName =  mCursor.getString(mCursor.getColumnIndex("appName"));
					imageInfo.failCount = mCursor.getInt(mCursor.getColumnIndex("storage"));
					String intruderFolderName = mCursor.getString(mCursor.getColumnIndex("folder"));
					imageInfo.timestamp = mCursor.getLong(mCursor.getColumnIndex("time"));
					imageInfo.appPackageName = mCursor.getString(mCursor.getColumnIndex("appPackageName"));
					StringBuilder sb = new StringBuilder();

					// The base path is reread from prefs for each row, chosen by the same storage
					// codes as deleteAll.
					if(imageInfo.failCount == 200)
					{
						sb.append(EncryptedPrefs.getString(context,"IntruderGallery", "external", ""));
					}
					else if(imageInfo.failCount == 100)
					{
						sb.append(EncryptedPrefs.getString(context,"IntruderGallery", "internal", ""));
					}
					else if(imageInfo.failCount == 300)
					{
						sb.append(EncryptedPrefs.getString(context,"IntruderGallery", "projectPath", ""));
					}
					
					sb.append(SecureFileDeleter.launchedToday);
					sb.append(FolderConstants.folderName);
					sb.append(SecureFileDeleter.launchedToday);
					sb.append(intruderFolderName);
					sb.append(SecureFileDeleter.launchedToday);
					// Example: folder "f", time 1000 and storage 100 give internal + L +
					// folderName + L + "f" + L + "1000.JPG", where L is
					// SecureFileDeleter.launchedToday.
					sb.append(imageInfo.timestamp);
					sb.append(".JPG");

					imageInfo.filePath =sb.toString();

					// If the corresponding image file exists, adds this
					// ImageInfo object to the list.
					if(LogHelper.enabled){
						LogHelper.logMessage("INTRUDER_VIEW",1,"DBRecord: "+sb.toString());
					}

					// The existence check only decides inclusion; filePath is set either way.
					if (new SecureFileDeleter(imageInfo.filePath).exists()) {
						intruderInfoList.add(imageInfo);
					} else {
					    if(LogHelper.enabled)
							LogHelper.logMessage("INTRUDER_VIEW", 1, "QhFile not found: "+ imageInfo.filePath);
						
					    if(limit == -1)//The complete list also keeps records whose file is missing
					    {						
							intruderInfoList.add(imageInfo);
					    }
					}
				}
			} else {
			    if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 3, "No intruder images.");
			}
		} catch (Exception exception) {
			if(LogHelper.enabled)
			    LogHelper.logWithThrowable("INTRUDER_VIEW", 5, "GallryDb :getIntruderList: Exception : ", exception);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return intruderInfoList;
	}

	
}
