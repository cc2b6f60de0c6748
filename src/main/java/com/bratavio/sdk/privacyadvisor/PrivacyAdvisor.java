package com.bratavio.sdk.privacyadvisor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Public entry point. startScan, stopScan, queryRecords and setTrusted throw IllegalStateException
 * until initialize has returned true.
 */
public class PrivacyAdvisor
{
    private static boolean initialized = false;

    public static boolean initialize(final Context context)
    {
        // A failed database creation leaves the flag false, so the guarded APIs keep throwing
        // until a later call succeeds.
        initialized = ScanController.initialize(context);
        return initialized;
    }

    /**
     * Cleanup the database and shuts down the SDK.
     * It is mandatory to {@link #initialize(Context)} before using
     * any other APIs.
     */
    public static void shutdown()
    {
        initialized = false;
        ScanController.shutdown();
    }
    
    /**
     * Start application scan in background.
     * It is mandatory to {@link #initialize(Context)} before using
     * any other APIs.
     * @param callback listener registered before the scan starts, may be null
     */
    public static synchronized void startScan(final ResultCallback callback)
    {
    	
        if (!initialized)
        {
            throw new IllegalStateException("SDK Not Initialized");
        }
        ScanController.startScan(callback);
    }

    /**
     * Unregisters the package change receiver and clears the result listener.
     * It is mandatory to {@link #initialize(Context)} before using
     * any other APIs.
     */
    public static void stopScan()
    {
        if (!initialized)
        {
            throw new IllegalStateException("SDK Not Initialized");
        }
        ScanController.stop();
    }

    /**
     * Returns list of applications as PrivacyRecord objects
     * based on filter supplied for trust status and permission
     * combination:
     * <ol>
     * <li> trustFilter 1 selects trusted apps sorted by application title
     * ascending, 2 selects untrusted apps sorted by risk-count descending,
     * 3, 4 and 5 select untrusted apps with risk-count 3, 2 and 1.</li>
     * <li> permFilter 0 to 7 adds a permission category condition; 8 or
     * more returns null.</li>
     * <li> A negative value ignores the corresponding filter.</li>
     * <li> Without a sort order records are returned in reverse row order.</li>
     * </ol>
     * @param trustFilter
     * @param permFilter
     * @return the matching records, or null on error
     */
    public static List<PrivacyRecord> queryRecords(int trustFilter, int permFilter)
    {
        if (!initialized)
        {
            throw new IllegalStateException("SDK Not Initialized");
        }
        return ScanController.queryRecords(trustFilter, permFilter);
    }

    /**
     * Returns {@link PrivacyRecord} objects for a particular application.
     * @param context
     * @param packageName provide valid application name for which PrivacyRecord is required.
     * @return the record from the internal database if the SDK is initialized,
     * otherwise a record built by scanning the package.
     */
    public static PrivacyRecord getAppPermission(final Context context, String packageName)
    {
    	//if initialized is false then do scan and return result
    	return (initialized ? AppPermissionDb.getApp(packageName) : AppPrivacyScanner.getInstance().buildAppInfo(packageName, context)); 
    }
    
    /**
     * 
     * Use this API to set trusted or untrusted values otherwise default after scan is untrusted.
     * 
     * @param packageName
     * @param isTrusted takes true or false value as required.
     * @return
     * <ul>
	 * <li> true : If package successfully made trusted or untrusted as required.</li>
	 * <li> false : error in operation.</li>
	 * </ul>
     */
    public static boolean setTrusted(final String packageName, boolean isTrusted)
    {
        if (!initialized)
        {
            throw new IllegalStateException("SDK Not Initialized");
        }

        boolean result = false;
        // Trusted is stored as 1 and untrusted as 0 in the isTrusted column.
        long res = AppPermissionDb.setTrustStatus(packageName, isTrusted?1:0);
        // An unscanned package matches no row and gives false. A database error (-1) also gives
        // false.
        if (res > 0)
        {
            result = true;
        }
        return result;
    }
    
    /**
     * Use this API to manually scan packages.
     * The SDK is initialized first if needed.
     * 
     * @param context
     * @param packageNameList 
     */
    public static void scanPackages(final Context context, final ArrayList<String> packageNameList)
    {
    	// If initialized is false then initialize scan.
    	if(!initialized)
    	{
    		// The result of initialize is not checked here, and the scan runs either way.
    		initialize(context);
    	}
    	AppPrivacyScanner.getInstance().scanPackages(context, packageNameList);
    }
    
    /**
     * Returns the non-sensitive permissions of package listed in manifest.
     * @param context
     * @param packageName
     * @return
     * <ul>
	 * <li> null : package not found, not user installed, no requested permissions, or error in operation.</li>
	 * </ul>
     */
    public static List<String> getNonSensitivePermissions(final Context context, final String packageName)
    {
        return ScanController.getPackagePermissions(context, packageName);
    }
}
