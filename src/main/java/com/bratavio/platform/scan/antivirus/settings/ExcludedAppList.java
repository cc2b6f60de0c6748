/*
 * Holds the package names excluded from scanning, loaded from "ExcludeAppList.properties" when the
 * singleton is first created. The file is JSON with an "applist" array whose objects each carry an
 * "appPackageName"; repeated names are kept once, in file order. getPackageNames hands out copies,
 * so callers never touch the internal list. deleteSettingsFile removes the file and drops the
 * singleton, so the next getInstance builds a fresh instance and reads the store again.
 */
package com.bratavio.platform.scan.antivirus.settings;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExcludedAppList {

    private static ExcludedAppList instance = null;

	private String packageNameKey = "appPackageName";
	private String appListKey = "applist";

	/**
	 * A Vector keeps names in the order they first appear in the file.
	 */
	private Vector<String> excludedPackages = new Vector<String>();

	private ExcludedAppList() {
		readExcludedApps();
	}

	public static ExcludedAppList getInstance() {
		if (instance == null) {
			instance = new ExcludedAppList();
		}
		return instance;
	}

	public ArrayList<String> getPackageNames() {
		ArrayList<String> excludeListPkgNames = new ArrayList<String>();
		// A fresh copy on each call, so changing the result does not affect the stored list.
		excludeListPkgNames.addAll(excludedPackages);
		return excludeListPkgNames;
	}

	private boolean readExcludedApps() {
		boolean success = false;

		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", Log.DEBUG, "ExcludedAppList: read()");
		}

		try {
			JSONObject inputJsonObject = SettingsFileStore.read("ExcludeAppList.properties");
			if (inputJsonObject == null) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("SCANNER", 1, "ExcludedAppList: read() : jsonObject is null");
				}
			} else {
				JSONArray jsonArray = inputJsonObject.optJSONArray(appListKey);
				JSONObject jo;
				// Cleared only after a successful read, so a null read leaves the list as it was,
				// which is empty when called from the constructor.
				excludedPackages.clear();
				if (jsonArray != null) {
					int noOfPackages = jsonArray.length();
					for (int i = 0; i < noOfPackages; ++i) {
						jo = jsonArray.optJSONObject(i);
						// optString gives "" when the key is missing, so entries without a package
						// name add a single empty string.
						String appPackageName = jo.optString(packageNameKey);
						// The first occurrence wins: names a, b, a give the list [a, b].
						if (!excludedPackages.contains(appPackageName))
							excludedPackages.add(appPackageName);
					}
				}

				success = true;
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("VP", Log.WARN, "ExcludedAppList:  read()", e, true);
			}
		}
		// The constructor ignores this result; a failed read just leaves the list empty.
		return success;
	}

	public void deleteSettingsFile() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SCANNER", Log.DEBUG, "ExcludedAppList: deleteSettingsFile()");
		}
		SettingsFileStore.remove("ExcludeAppList.properties");
        // Callers still holding the old instance keep its old list; only later getInstance calls
        // see the reloaded one.
        instance = null;
	}
}
