/*
 * Runs version-gated migration steps when the app is upgraded. The controller's app and OS upgrade
 * handling always runs first. Each later block runs when the old version is at or below its
 * threshold, so several blocks can apply. The second block moves three engine preference keys into
 * the SDK's preference file, creates the scan database and initializes the antivirus SDK through
 * initScanConfig. Only after that does it copy legacy data and the selected engine files.
 */
package com.bratavio.platform.scan.antivirus;

import android.content.Context;
import android.provider.Settings;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.database.store.ScanDbController;
import com.bratavio.platform.scan.engine.DownloadEngineHelper;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.CloudConfig;
import com.bratavio.sdk.antivirus.ScanOptions;

public class AntivirusUpgradeHelper
{
  /**
   * The threshold checks are separate ifs, not else-if. With oldVersion 2, the engine download is
   * stopped and then the prefs are migrated. With oldVersion 10, only the migration runs. With
   * oldVersion 20, only the controller's upgrade handling runs.
   */
  public static void onUpgrade(int oldVersion, int newVersion)
  {
    AntiVirusController.handleAppAndOSUpgrade();
    if (oldVersion <= 3)
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 3, "AntivirusUpgradeHelper: onUpgrade() : F1_1_00_017");
      }
      DownloadEngineHelper.stopEngineDownload();
    }
    if (oldVersion <= 19)
    {
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "AntivirusUpgradeHelper: onUpgrade() : F1_1_02_010");
      }
      Context context = ApplicationManager.getAppContext();
      String prefOldFile = "Mobsec";
      // Move the engine preferences from the old preference file to the SDK's own file
      if (EncryptedPrefs.contains(context, prefOldFile, "PREF_ENGINE_FILES_COPIED"))
      {
        // A key is copied only when the old file holds it. A rerun, or an install without the old
        // file, leaves the new file's value untouched.
        EncryptedPrefs.putBoolean(context, "PrefAntivirusSDK", "PREF_ENGINE_FILES_COPIED", EncryptedPrefs.getBoolean(context, "Mobsec", "PREF_ENGINE_FILES_COPIED", false));
        
        // The key is removed only after the write. If the process is interrupted between the two
        // steps, the key stays in both files and the next run copies it again.
        EncryptedPrefs.remove(context, "Mobsec", "PREF_ENGINE_FILES_COPIED");
      }
      if (EncryptedPrefs.contains(context, prefOldFile, "PREF_CPU_TYPE_ENGINE_FILES"))
      {
        EncryptedPrefs.putString(context, "PrefAntivirusSDK", "PREF_CPU_TYPE_ENGINE_FILES", EncryptedPrefs.getString(context, "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES", null));
        
        EncryptedPrefs.remove(context, "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES");
      }
      if (EncryptedPrefs.contains(context, prefOldFile, "PREF_LIBRARY_ENGINE_FILES"))
      {
        EncryptedPrefs.putString(context, "PrefAntivirusSDK", "PREF_LIBRARY_ENGINE_FILES", EncryptedPrefs.getString(context, "Mobsec", "PREF_LIBRARY_ENGINE_FILES", null));
        
        EncryptedPrefs.remove(context, "Mobsec", "PREF_LIBRARY_ENGINE_FILES");
      }
      ScanDbController.createDatabase(ApplicationManager.getAppContext());
      
      initScanConfig();
      // These copy steps run after the database is created and the SDK is initialized.
      AntiVirusController.copyLegacyData();
      AntiVirusController.copySelectedEngineFiles(new String[] { "infomisc.dat", "sflag.ini" });
    }
  }
  
  /**
   * Builds scan options with local database, cloud and engine lookups all on and user notification
   * enabled. The priority comes from the stored antivirus preference. The cloud settings come from
   * app resources, license URLs and the product id, and both are handed to
   * AntivirusSdk.initialize.
   */
  private static void initScanConfig()
  {
    ScanOptions options = new ScanOptions();
    options.useLocalDb = true;
    options.useCloud = true;
    options.useEngine = true;
    options.context = ApplicationManager.getAppContext();
    options.priority = AntivirusPrefs.getScanOption();
    options.notifyUser = true;
    CloudConfig config = new CloudConfig();
    
    config.encryptionKey = ResourceHelper.getStringResource(PrivacyTypes.Strings.sfc_encryption_key);
    config.serverLicenseKey = ResourceHelper.getStringResource(PrivacyTypes.Strings.sfc_server_license_key);
    config.productKey = ApplicationManager.getInstance().getProductId();
    config.loggingEnabled = LoggerConfig.isEnabled();
    config.serverUrl = LicenseUrls.getCsServerUrl();
    config.connectionTimeout = ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_http_connection_timeout);
    config.readTimeout = ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_http_read_timeout);
    config.maxRetryAttempts = ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_max_retry_attempt);
    String androidId = LicenseManager.getInstance().getActivatedImeiNumber();
    if (StringUtils.isBlank(androidId))
    {
      // Fall back to the system's Android ID, or an empty id if that is missing too
      androidId = Settings.Secure.getString(ApplicationManager.getAppContext().getContentResolver(), "android_id");
      if (StringUtils.isBlank(androidId)) {
        androidId = "";
      }
    }
    // The device id is never null here: it ends as the licensed id, the system Android ID, or the
    // empty string.
    config.deviceId = androidId;
    
    // The cloud settings ride inside the options' scope field, so they must be assigned before
    // initialize reads the options.
    options.scope = config;
    
    AntivirusSdk.initialize(options);
  }
}
