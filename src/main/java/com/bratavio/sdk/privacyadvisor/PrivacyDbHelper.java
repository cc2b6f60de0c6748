package com.bratavio.sdk.privacyadvisor;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Class to initalize,create and delete database for Qh_PrivacyAdvisor_Sdk
 */
class PrivacyDbHelper implements DatabaseWrapper.DatabaseListener
{
	private static DatabaseWrapper database;
	
	/** creates database for privacy advisor if not already created
	 * @param context - context
	 * @return false - if creating the database threw an exception else true
	 */
	static boolean createDatabase(Context context)
	{
		boolean ret = true;
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("PRIVACY_ADVISOR_SDK",Log.DEBUG,"DbHelper: createDb()");
		}
		// Only the first successful call opens the database; later calls return true and ignore
		// their context.
		if (database == null)
		{
			try
				{	
					// Version 1 with an empty onUpgrade, so raising the version would run no
					// migration.
					database = new DatabaseWrapper(context, "QhPrivacyAdvisor.db", 1, new PrivacyDbHelper());
				}
			catch (Exception e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("PRIVACY_ADVISOR_SDK",Log.WARN,"DbHelper: createDb() exception:"+e);
					}
					ret = false;
				}
		}
		return ret;
	}
	
	/**get privacy advisor database
	 * @return DatabaseWrapper object
	 */
	static DatabaseWrapper getDatabase()
	{
		return database;
	}
	
	/** create tables specified in {@link AppPermissionDb#createTable()}
	 * @see DatabaseWrapper.DatabaseListener
	 */
	@Override
	public void onCreate(DatabaseWrapper db)
	{
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("PRIVACY_ADVISOR_SDK",Log.DEBUG,"DbHelper: onDbCreate()");
		}

		// Stored here so getDatabase() returns db while the tables are created, even before
		// createDatabase has kept it.
		database = db;

		AppPermissionDb.createTable();
	}

	/**nothing is done on upgrade
	 * @see DatabaseWrapper.DatabaseListener
	 */
	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
	{

	}

	/**delete privacy database
	 * @param context - context
	 */
	static void deleteDatabase(Context context)
	{
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("PRIVACY_ADVISOR_SDK",Log.DEBUG,"DbHelper: deleteDatabase()");
		}

		if (context != null)
		{
			context.deleteDatabase("QhPrivacyAdvisor.db");
		}

		// Cleared even when context is null, so the next createDatabase opens afresh although the
		// file may remain.
		database = null;

	}
}
