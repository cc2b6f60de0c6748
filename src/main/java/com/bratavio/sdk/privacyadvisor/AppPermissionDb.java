/*
 * Stores one row per package in the AppPermission table of the database returned by
 * PrivacyDbHelper.getDatabase. Each row is keyed by the unique pkgName column and holds a risk
 * count and ten 0/1 flags. addNewApp turns a PrivacyRecord into a row, and getApp and queryApps
 * turn rows back into PrivacyRecord objects. getTrustStatus, hasApp, setTrustStatus and removeApp
 * read or change a single row by package name. createTable must have run on that database before
 * the other methods, and each method looks the database up again on every call rather than holding
 * it.
 */
package com.bratavio.sdk.privacyadvisor;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;

import java.util.ArrayList;

class AppPermissionDb
{
    /**
     * Creates the table only when it is absent, so calling it again on an existing database does
     * nothing; riskCnt and every flag column default to 0, and any SQL failure is logged at WARN
     * and swallowed, so the caller gets no signal.
     */
    static void createTable()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.DEBUG, "AppPermissionDb: createTable()");
        }

        try
        {
            String APP_PERMISSION = "create table if not exists AppPermission( appName TEXT"
                    + ", pkgName TEXT NOT NULL UNIQUE"
                    + ", riskCnt INTEGER DEFAULT 0"
                    + ", isTrusted INTEGER DEFAULT 0"
                    + ", hasCostMoney INTEGER DEFAULT 0"
                    + ", hasPersonalData INTEGER DEFAULT 0"
                    + ", hasAccounts INTEGER DEFAULT 0"
                    + ", hasMedia INTEGER DEFAULT 0"
                    + ", hasLocation INTEGER DEFAULT 0"
                    + ", hasNetworks INTEGER DEFAULT 0"
                    + ", hasIdentityInfo INTEGER DEFAULT 0"
                    + ", hasDeviceAdmin INTEGER DEFAULT 0"
                    + ", hasAnyCommunicationPerm INTEGER DEFAULT 0 "
                    + " );";

            final DatabaseWrapper db = PrivacyDbHelper.getDatabase();
            db.execSQL(APP_PERMISSION);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.WARN, "AppPermissionDb: createTable() exception=" + e);
            }
        }
    }

    /**
     * Returns whatever the wrapper's insert returns, or -1 when anything throws, including a null
     * record; because pkgName is UNIQUE and NOT NULL, inserting a key that already exists, or a
     * null key, breaks a table constraint.
     */
    static long addNewApp(final PrivacyRecord record)
    {
        long result = -1;
        final ContentValues values = new ContentValues();
        try
        {
            // Each boolean getter is stored as 1 or 0 in the column it is paired with here, for
            // example isNotified into hasCostMoney, isTrusted into hasAccounts and isEnabled into
            // isTrusted.
            boolean hasCostBool = record.isNotified();
            int hasCostInt = hasCostBool ? 1 : 0;
            
            boolean hasPersonalDataBool = record.isHidden();
            int hasPersonalDataInt = hasPersonalDataBool ? 1 : 0;
            
            boolean hasAccountsBool = record.isTrusted();
            int hasAccountsInt = hasAccountsBool ? 1 : 0;
            
            boolean hasMediaBool = record.isRevoked();
            int hasMediaInt = hasMediaBool ? 1 : 0;
            
            boolean hasLocationBool = record.isLocked();
            int hasLocationInt = hasLocationBool ? 1 : 0;
            
            boolean hasNetworksBool = record.isMuted();
            int hasNetworksInt = hasNetworksBool ? 1 : 0;
            
            boolean hasIdentityInfoBool = record.isLogged();
            int hasIdentityInfoInt = hasIdentityInfoBool ? 1 : 0;
            
            boolean hasDeviceAdminBool = record.isDismissed();
            int hasDeviceAdminInt = hasDeviceAdminBool ? 1 : 0;
            
            boolean hasAnyCommunicationPermBool = record.isSilenced();
            int hasAnyCommunicationPermInt = hasAnyCommunicationPermBool ? 1 : 0;
            
            boolean isTrustedBool = record.isEnabled();
            int isTrustedInt = isTrustedBool ? 1 : 0;

            // appName comes from getPackageName and pkgName from getKey, so the lookups by package
            // name elsewhere in this class match the value getKey returned; riskCnt takes getState
            // unchanged.
            values.put("appName", record.getPackageName());
            values.put("pkgName", record.getKey());
            values.put("riskCnt", record.getState());
            values.put("isTrusted", isTrustedInt);
            values.put("hasCostMoney", hasCostInt);
            values.put("hasPersonalData", hasPersonalDataInt);
            values.put("hasAccounts", hasAccountsInt);
            values.put("hasMedia", hasMediaInt);
            values.put("hasLocation", hasLocationInt);
            values.put("hasNetworks", hasNetworksInt);
            values.put("hasIdentityInfo", hasIdentityInfoInt);
            values.put("hasDeviceAdmin", hasDeviceAdminInt);
            values.put("hasAnyCommunicationPerm", hasAnyCommunicationPermInt);
            
            result = PrivacyDbHelper.getDatabase().insert("AppPermission", values);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.WARN, "AppPermissionDb: addNewApp() Exception: " + e);
            }
        }
        return result;
    }

    /**
     * Builds a WHERE clause from a trust condition and a permission condition joined by AND, runs
     * a distinct query over all columns, and returns the rows as records; it returns null when
     * there is no database, when permFilter is 8 or more, or when the query gives no cursor, and
     * an empty list when no row matches.
     */
    static ArrayList<PrivacyRecord> queryApps(final int trustFilter, final int permFilter)
    {
        ArrayList<PrivacyRecord> records = null;
        final DatabaseWrapper db = PrivacyDbHelper.getDatabase();

        if (db == null)
        {
            return null;
        }
        else
        {
        	String queryString = "";
        	String sortOrder = null;
        	
            // Only permission filters 0 to 7 are supported
        	if(permFilter >= 8)
        	{
        		return null;
        	}
        	
            // TrustFilter and otherFilters not defined
            if(trustFilter < 0 && permFilter < 0)
            {
                // With both filters negative, the selection and the sort are null, so every row is
                // returned and the loop below reads them in reverse order.
                queryString = null;
                sortOrder = null;
            }
            else
            {
                // TrustFilter check
            	switch(trustFilter)
            	{
	            	// Only trust filters 1 and 2 set a sort order; filters 3, 4 and 5 pick
	            	// untrusted rows with riskCnt 3, 2 or 1 and leave the sort null, and any other
	            	// value adds no trust condition.
	            	case 1: queryString += "isTrusted=1";
	            			sortOrder = "appName asc";
	            			break;
	            			
	            	case 2: queryString += "isTrusted=0";
	            			sortOrder = "riskCnt desc";
	            			break;
	            			
	            	case 3: queryString += "isTrusted=0 AND riskCnt=3";
	            			break;
	            			
	            	case 4: queryString += "isTrusted=0 AND riskCnt=2";
	            			break;
	            	
	            	case 5: queryString += "isTrusted=0 AND riskCnt=1";
	            			break;
	            			
	            	default:
	            			break;
            	}
            	
                // TrustFilter check done and now PermissionFilter condition to be applied
            	if(StringUtils.isBlank(queryString) == false && permFilter >= 0)
            	{
            		// The joiner is added only when a trust condition exists and a permission
            		// condition follows; for trustFilter 2 and permFilter 5 the clause becomes
            		// isTrusted=0 AND hasNetworks=1 with the sort riskCnt desc.
            		queryString += " AND ";
            	}
            	
            	switch(permFilter)
            	{
            		// Each case requires its category flag to be 1, and cases 1, 2, 4 and 6 also
            		// require hasAnyCommunicationPerm=1.
            		case 0: queryString += "hasCostMoney=1 ";
        				    break;
            				
            		case 1: queryString += "hasPersonalData=1 AND hasAnyCommunicationPerm=1 ";
    						break;
            				
            		case 2: queryString += "hasAccounts =1 AND hasAnyCommunicationPerm =1 ";
    						break;
            				
            		case 3: queryString += "hasMedia=1 ";
    						break;
            				
            		case 4: queryString += "hasLocation =1 AND hasAnyCommunicationPerm =1 ";
    						break;
            				
            		case 5: queryString += "hasNetworks=1 ";
    						break;
            				
            		case 6: queryString += "hasIdentityInfo =1 AND hasAnyCommunicationPerm =1 ";
    						break;
            				
        			case 7: queryString += "hasDeviceAdmin=1 ";
    						break;
            				
    		        default:
    		        		break;
            	}
            }

            // The first argument asks for distinct rows, and the null column array returns every
            // column, which the loop below reads by name.
            final Cursor cursor = db.query(true, "AppPermission", null, queryString, null, null, null, sortOrder, null);
            if (cursor != null)
            {
            	// Without a sort order the rows are read from last to first
            	if(sortOrder == null)
            	{
            		// Under the Cursor contract, moving past the end leaves the cursor after its
            		// last row, so the first moveToPrevious lands on the last row and the loop
            		// walks backward; with a sort order the loop instead moves forward from before
            		// the first row.
            		cursor.moveToPosition(cursor.getCount()+1);
            	}
            	
                records = new ArrayList<PrivacyRecord>();

                while (sortOrder == null ? cursor.moveToPrevious() : cursor.moveToNext())
                {
                    String appName = cursor.getString(cursor.getColumnIndex("appName"));
                    String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                    int riskCnt = cursor.getInt(cursor.getColumnIndex("riskCnt"));
                    int isTrusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));
                    int hasCostMoney = cursor.getInt(cursor.getColumnIndex("hasCostMoney"));
                    int hasPersonalData = cursor.getInt(cursor.getColumnIndex("hasPersonalData"));
                    int hasAccounts = cursor.getInt(cursor.getColumnIndex("hasAccounts"));
                    int hasMedia = cursor.getInt(cursor.getColumnIndex("hasMedia"));
                    int hasLocation = cursor.getInt(cursor.getColumnIndex("hasLocation"));
                    int hasNetworks = cursor.getInt(cursor.getColumnIndex("hasNetworks"));
                    int hasIdentityInfo = cursor.getInt(cursor.getColumnIndex("hasIdentityInfo"));
                    int hasDeviceAdmin = cursor.getInt(cursor.getColumnIndex("hasDeviceAdmin"));
                    int hasAnyCommunicationPerm = cursor.getInt(cursor.getColumnIndex("hasAnyCommunicationPerm"));

                    // isTrusted counts as true only when it is exactly 1, while every other flag
                    // is true for any positive value.
                    PrivacyRecord app = new PrivacyRecord(appName, pkgName, riskCnt, isTrusted == 1, hasCostMoney > 0, hasPersonalData > 0, hasAccounts > 0, hasMedia > 0, hasLocation > 0,
                            hasNetworks > 0, hasIdentityInfo > 0, hasDeviceAdmin > 0, hasAnyCommunicationPerm > 0);
                    records.add(app);
                }
                cursor.close();
            }
            
        }
        return records;
    }

    /**
     * Returns -1 when there is no database, 0 when no row matches or no cursor comes back, and
     * otherwise the stored isTrusted value as written; setTrustStatus does not limit that value to
     * 0 or 1.
     */
    static int getTrustStatus(final String packageName)
    {
        int trustStatus = 0;
        final DatabaseWrapper db = PrivacyDbHelper.getDatabase();
        if (db == null)
        {
            trustStatus = -1;
        }
        else
        {
            // Quotes are doubled so the package name stays inside the string literal
            String whereClause = "pkgName='" + String.valueOf(packageName).replace("'", "''") + "'";
            // String.valueOf turns a null package name into the text null, so a null argument
            // looks up a row whose key is that text.
            final Cursor cursor = db.query(true, "AppPermission", new String[] { "isTrusted" }, whereClause, null, null, null, null, null);
            if (cursor != null)
            {
                // pkgName is unique, so at most one row can match, and only the first row is read.
                if (cursor.moveToNext())
                {
                    trustStatus = cursor.getInt(cursor.getColumnIndex("isTrusted"));
                }
                else
                {
                    trustStatus = 0;
                }
                cursor.close();
            }
        }
        return trustStatus;
    }

    /**
     * Reports true only when a query on the exact pkgName returns at least one row; a missing
     * database or cursor gives false, the same as an absent package.
     */
    static boolean hasApp(final String packageName)
    {
        boolean isPresent = false;
        final DatabaseWrapper db = PrivacyDbHelper.getDatabase();
        if (db != null)
        {
            // Quotes are doubled so the package name stays inside the string literal
            String whereClause = "pkgName='" + String.valueOf(packageName).replace("'", "''") + "'";
            final Cursor cursor = db.query(true, "AppPermission", new String[] { "pkgName" }, whereClause, null, null, null, null, null);
            if (cursor != null)
            {
                int count = cursor.getCount();
                if (count > 0)
                {
                    isPresent = true;
                }
                else
                {
                    isPresent = false;
                }
                cursor.close();
            }
        }
        return isPresent;
    }

    /**
     * Returns the single row for the package as a record, or null when there is no database, no
     * cursor or no matching row; the columns are read by name with the same conversions as
     * queryApps.
     */
    static PrivacyRecord getApp(final String packageName)
    {
    	PrivacyRecord record = null;
        final DatabaseWrapper db = PrivacyDbHelper.getDatabase();
        if (db == null)
        {
        	return null;
        }
        else
        {
            // Quotes are doubled so the package name stays inside the string literal
            String whereClause = "pkgName='" + String.valueOf(packageName).replace("'", "''") + "'";
            final Cursor cursor = db.query(true, "AppPermission", null, whereClause, null, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
		            String appName = cursor.getString(cursor.getColumnIndex("appName"));
		            String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
		            int riskCnt = cursor.getInt(cursor.getColumnIndex("riskCnt"));
		            int isTrusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));
		            int hasCostMoney = cursor.getInt(cursor.getColumnIndex("hasCostMoney"));
		            int hasPersonalData = cursor.getInt(cursor.getColumnIndex("hasPersonalData"));
		            int hasAccounts = cursor.getInt(cursor.getColumnIndex("hasAccounts"));
		            int hasMedia = cursor.getInt(cursor.getColumnIndex("hasMedia"));
		            int hasLocation = cursor.getInt(cursor.getColumnIndex("hasLocation"));
		            int hasNetworks = cursor.getInt(cursor.getColumnIndex("hasNetworks"));
		            int hasIdentityInfo = cursor.getInt(cursor.getColumnIndex("hasIdentityInfo"));
		            int hasDeviceAdmin = cursor.getInt(cursor.getColumnIndex("hasDeviceAdmin"));
		            int hasAnyCommunicationPerm = cursor.getInt(cursor.getColumnIndex("hasAnyCommunicationPerm"));
		
		            record = new PrivacyRecord(appName, pkgName, riskCnt, isTrusted == 1, hasCostMoney > 0, hasPersonalData > 0, hasAccounts > 0, hasMedia > 0, hasLocation > 0, hasNetworks > 0,
		                  hasIdentityInfo > 0, hasDeviceAdmin > 0, hasAnyCommunicationPerm > 0);
                }
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Writes trustStatus into isTrusted for the matching row and returns the wrapper's update
     * result, which stays -1 when there is no database or the update throws;
     * PrivacyAdvisor.setTrusted treats only a result above 0 as success.
     */
    static long setTrustStatus(final String packageName, final int trustStatus)
    {
    	long result = -1;
        final DatabaseWrapper db = PrivacyDbHelper.getDatabase();
        if (db != null)
        {
        	try
        	{
        		// Quotes are doubled so the package name stays inside the string literal
        		String whereClause = "pkgName='" + String.valueOf(packageName).replace("'", "''") + "'";
                ContentValues values = new ContentValues();
                values.put("isTrusted", trustStatus);
                result = db.update("AppPermission", values, whereClause);
        	}
        	catch(Exception e)
        	{
        		if (LogHelper.enabled)
                {
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.WARN, "AppPermissionDb: setTrustStatus() Exception: " + e);
                }
        	}
        }
        return result;
    }

    static long removeApp(final String packageName)
    {
        long result = -1;
        try
        {
            // Deletes by a bound argument rather than an inlined literal, so quotes need no
            // doubling; appending an empty string turns a null name into the text null, and any
            // failure, including getDatabase returning null, is logged and gives -1.
            result = PrivacyDbHelper.getDatabase().delete("AppPermission", "pkgName=?", new String[] { packageName + "" });
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.WARN, "AppPermissionDb: removeApp() Exception: " + e);
            }
        }
        return result;
    }
}
