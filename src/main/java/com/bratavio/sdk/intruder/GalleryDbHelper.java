/*
 * Owns the one DatabaseWrapper for "Gallery.db" at version 1 and acts as its listener.
 * createDatabase stores the context and builds the wrapper once; getDatabase builds it on demand.
 * When onCreate is called, it keeps the given wrapper and creates the table through GalleryDb
 * using the stored context; onUpgrade only logs.
 */
package com.bratavio.sdk.intruder;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.database.DatabaseWrapper.DatabaseListener;
import com.bratavio.lib.logging.LogHelper;

class GalleryDbHelper implements DatabaseListener {

	private static GalleryDbHelper instance = null;
	/**
	 * Null until a wrapper is built or onCreate supplies one; a failed construction leaves it
	 * null, so the next getDatabase tries again.
	 */
	private DatabaseWrapper database;
	private Context context; 
	
	public static GalleryDbHelper getInstance() {
		if (instance == null) {
			instance = new GalleryDbHelper();
		}
		return instance;
	}

	private GalleryDbHelper() {
	}

	/**
	 * Returns the existing wrapper when one is set; a construction exception is logged and yields
	 * null.
	 */
	public DatabaseWrapper createDatabase(Context context) {

		if(LogHelper.enabled){
			LogHelper.logMessage("INTRUDER_VIEW", 3,"GalleryDbHelper :createDatabase ");
		}
		// onCreate reads this.context, so it is stored before the wrapper is built.
		this.context = context;

		if (null == database) {
			try {
				String databaseName = "Gallery.db";
				int databaseVersion = 1;
				database =  new DatabaseWrapper(context, databaseName,databaseVersion, this);
			} catch (Exception exception) {
				if(LogHelper.enabled)
				    LogHelper.logMessage("INTRUDER_VIEW", 1, "GalleryDbHelper :createDatabase :Error creating database");

			}
		}

		return database;

	}

	public DatabaseWrapper getDatabase(Context context) {
		if (null == database) {
			createDatabase(context);
		}
		return database;
	}

	@Override
	public void onCreate(DatabaseWrapper database) {
		if(LogHelper.enabled){
			LogHelper.logMessage("INTRUDER_VIEW", 3,"GalleryDbHelper :onDbCreate ");
		}
		this.database = database;
		GalleryDb.getInstance(this.context).createTable(this.context);
	}

	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
		if(LogHelper.enabled)
		    LogHelper.logMessage("INTRUDER_VIEW", 1,"GalleryDbHelper :onDbUpgrade oldVersion: "+ oldVersion + " newVersion: "+ newVersion);
	}

}
