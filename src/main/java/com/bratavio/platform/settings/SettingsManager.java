/*
 * Seeds SettingsFileStore from encrypted files bundled under the "settings" assets folder, and
 * restores stored settings to their defaults when the device becomes licensed. As an event
 * listener, onStart initializes the store and posts event 6 with itself, while onProgress and
 * onStop each run copyAllAssets. copyAllAssets copies only the assets whose names are not yet keys
 * in the store. Each copy decrypts the asset with SettingsFileStore's password, re-encrypts it
 * with SettingsFileStore's secret key and stores the result under the asset's file name.
 */
package com.bratavio.platform.settings;

import android.content.res.AssetManager;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.crypto.util.CipherStreams;
import com.bratavio.lib.crypto.util.CryptoException;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.platform.ApplicationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class SettingsManager implements EventListener, SettingsBase
{

    /**
     * Built once at class load from the app's uid placed between fixed text, so
     * ApplicationManager's context must already be available when this class is first used.
     */
    private static final String settingsKey = new StringBuilder().append("prefix").append(
            ApplicationUtils.getAppUid(ApplicationManager.getAppContext(), ApplicationManager
                    .getAppContext().getPackageName())).append("suffix").toString();

    
    public SettingsManager() {

    }

    @Override
    public void onStop() {

        // Stop and progress both run the full copy; assets already stored are skipped, so repeated
        // calls copy only what is still missing.
        copyAllAssets();
    }

    @Override
    public void onProgress(int progress, int total) {

        copyAllAssets();
    }

    @Override
    public void onStart() {

        SettingsFileStore.initialize();
        ApplicationManager.getInstance().postEvent(6, this, 999);

    }

    /**
     * Extracts a given asset from assets and inserts the data in the database,
     * encrypting the data using the settings key
     * 
     * @param asset
     *            name of the asset to be copied
     * @throws CryptoException
     * @throws IOException
     */
    private void copyAsset(String asset) throws CryptoException, IOException {

        AssetManager manager = ApplicationManager.getAppContext().getAssets();
        // The path is "settings" plus the platform separator plus the name, for example
        // "settings/Logger.properties" on Android.
        InputStream assetStream = manager.open(new StringBuilder("settings").append(
                File.separator).append(asset).toString(), AssetManager.ACCESS_BUFFER);
        InputStream decryptStream = null;
        try {
            // Data flows from assetStream through decryption with the password, into encryption
            // with the secret key, and into baos, so the whole re-encrypted asset is held in
            // memory.
            decryptStream = CipherStreams.decryptStream(SettingsFileStore.getPassword(), assetStream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            OutputStream settingsStream = CipherStreams.encryptStream(SettingsFileStore.getSecretKey(), baos);

            StreamUtils.copy(decryptStream, settingsStream, 4096);

            // Set setting for CopyAssetToDb attribute
            SettingsFileStore.putBytes(asset, baos.toByteArray());
        } finally {
            // The nested finally closes the asset stream even when closing the decrypt stream
            // throws.
            try {
                if (decryptStream != null) {
                    decryptStream.close();
                }
            } finally {
                assetStream.close();
            }
        }
    }

    /**
     * Iterates over all assets and extracts and encrypts them into
     * the database
     */
    private void copyAllAssets() {

        SettingsFileStore.initialize();
        AssetManager mngr = ApplicationManager.getAppContext().getAssets();

        String[] settings = null;
        try {
            // On IOException, settings stays null and nothing is copied.
            settings = mngr.list("settings");
        } catch (IOException e) {
            if (LogHelper.enabled) {

                LogHelper
                        .logWithStackTrace("SETTINGS",
                                4,
                                "Could not list settings in assets", e, true);
            }
        }

        if (settings != null && settings.length > 0) {

            for (int i = 0; i < settings.length; i++) {

                String asset = settings[i];

                // An entry that already exists is never overwritten by the bundled copy.
                if (!SettingsFileStore.contains(asset)) {
                    try {
                        copyAsset(asset);
                    }

                    catch (Exception e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithStackTrace("SETTINGS",
                                    4, new StringBuilder(
                                            "Could not copy asset to database ").append(asset)
                                            .toString(), e, true);
                        }

                    }
                }
            }
        }
    }

    /**
     * Does the same work as one copyAllAssets iteration, but for Logger.properties only and
     * without listing the assets folder.
     */
    public void copyLoggerProperties() {
        SettingsFileStore.initialize();
        String asset = "Logger.properties";

        if (!SettingsFileStore.contains(asset)) {
            try {
                copyAsset(asset);
            }

            catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("SETTINGS",
                            4, new StringBuilder(
                                    "Could not copy asset to database ").append(asset).toString(), e, true);
                }

            }
        }
    }

    /**
     * Restores the default value of every stored setting.
     */
    private void resetSettings() {
         Set<String> keys = SettingsFileStore.getKeys();
        if(LogHelper.enabled){
            LogHelper.logMessage("SETTINGS",
                                 3,
                                 "doResetSettings : " +keys);
        }
        // With a null key set nothing is restored.
        if (keys != null) {
            for (String key : keys) {
                SettingsFileStore.restoreDefault(key);
            }
        }
    }

    @Override
    public int onEvent(int id, Object obj) {
        switch (id) {

            case 65: // device settings changed
                DeviceSettings newDeviceSettings = (DeviceSettings)obj;
                DeviceSettings oldDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
                // Only a change from unlicensed to licensed resets and returns 2. Any other case,
                // for example licensed to licensed, falls through to default and returns 3.
                if(newDeviceSettings.isLicensed() && !oldDeviceSettings.isLicensed()){
                    resetSettings();
                    return 2;
                }

            default:
                break;
        }
        return 3;
    }

    public static String getSettingsKey() {

        return settingsKey;
    }

    /**
     * copyAsset decrypts bundled assets with SettingsFileStore's password, the one they are made with.
     */
    public static String getPassword() {

        return "PASSWORD_PLACEHOLDER";
    }

}
