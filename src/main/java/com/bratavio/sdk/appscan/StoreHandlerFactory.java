/*
 * Returns a new GooglePlayScanner only for com.android.vending and null for every other package.
 */
package com.bratavio.sdk.appscan;

class StoreHandlerFactory
{
    public static AppStoreHandler forPackage(String pkg)
    {
        if ("com.android.vending".equals(pkg))
        {
            return new GooglePlayScanner();
        }
        else
        {
            return null;
        }
    }
}
