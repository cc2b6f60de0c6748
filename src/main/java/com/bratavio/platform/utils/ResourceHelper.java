/*
 * Static lookups into the application's resources and assets, each made through the app context
 * held by ApplicationManager. Most methods pass straight through to Resources, while
 * getBooleanArray and getLocalizedAssetPath add their own logic.
 */
package com.bratavio.platform.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {

    public static int getIntResource(int id) {
    	return ApplicationManager.getAppContext().getResources().getInteger(id);
    }

    public static String getStringResource(int id) {
        return ApplicationManager.getAppContext().getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return ApplicationManager.getAppContext().getResources().getString(id, formatArgs);
    }

    public static String getPluralString(int id, int quantity) {
    	return ApplicationManager.getAppContext().getResources().getQuantityString(id, quantity);
    }

    public static String getFormattedPluralString(int id, int quantity, Object... formatArgs) {
    	return ApplicationManager.getAppContext().getResources().getQuantityString(id, quantity, formatArgs);
    }

    public static int getColorResource(int id) {
        return ApplicationManager.getAppContext().getResources().getColor(id);
    }

    public static boolean[] getBooleanArray(int id) {
        // The TypedArray is read element by element because Resources has no boolean-array getter;
        // entries that are not booleans become false.
        TypedArray rets = ApplicationManager.getAppContext().getResources().obtainTypedArray(id);
        boolean[] values = new boolean[rets.length()];
        int n = rets.length();
        for (int i = 0; i < n; i++) {
            values[i] = rets.getBoolean(i, false);
        }
        // Recycling hands the TypedArray back to the framework, which is why the values are copied
        // out beforehand.
        rets.recycle();
        return values;
    }

    public static String[] getStringArray(int id) {
        return ApplicationManager.getAppContext().getResources().getStringArray(id);
    }

    public static String getLocalizedAssetPath(String assetName) {
        Context context = ApplicationManager.getAppContext();
        // Only the language part of the locale is used, so a French locale with any country gives
        // the prefix "locale-fr".
        String localePrefix = "locale-" + context.getResources().getConfiguration().locale.getLanguage();
        String localizedPath = new File(localePrefix, assetName).getPath();
        try {
            // Opening the asset only probes whether it exists, and the stream is closed at once;
            // for language "de" and asset "help.html", the probe targets "locale-de/help.html".
            InputStream picture = context.getAssets().open(localizedPath);
            picture.close();
            return localizedPath;
        } catch (IOException e) {
        }
        // Any IOException, including a missing localized asset, falls back to the unprefixed name.
        return assetName;
    }

    public static int[] getIntArray(int resourceID){
    	return ApplicationManager.getAppContext().getResources().getIntArray(resourceID);
    }

    public static Drawable getDrawableResource(int id)
    {
    	return ApplicationManager.getAppContext().getResources().getDrawable(id);
    }

    public static boolean getBooleanResource(int id)
    {
    	return ApplicationManager.getAppContext().getResources().getBoolean(id);
    }

    public static String getAppName()
    {
    	return ApplicationManager.getAppContext().getResources().getString(R.string.app_name);
    }
    public static int getResourceId( String iconName, String typeOfResource)
    {
    	// Looks the name up under this app's package; getIdentifier returns 0 when no such
    	// resource exists.
    	return ApplicationManager.getAppContext().getResources().getIdentifier(iconName, typeOfResource, ApplicationManager.getAppContext().getPackageName());
    }
}
