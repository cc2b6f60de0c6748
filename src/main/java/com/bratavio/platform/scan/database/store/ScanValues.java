/*
 * Stamps a ContentValues with the app's version name under version and the ScanService engine
 * timestamp under virusDatabase, then returns that same object; each call builds a new
 * ScanService.
 */
package com.bratavio.platform.scan.database.store;

import android.content.ContentValues;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.ScanService;

class ScanValues {
	public static ContentValues withDefaults(ContentValues values) {
		ScanService service = new ScanService();
		values.put("version", ApplicationUtils.getAppVersionName(
				ApplicationManager.getAppContext(),
				ApplicationManager.getAppContext().getPackageName()));
		values.put("virusDatabase", service.getEngineTimestamp());

		return values;
	}
}
