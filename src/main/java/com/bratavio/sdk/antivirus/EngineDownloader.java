/*
 * Picks the native engine library folder from the app assets that matches the device's CPU ABI,
 * copies it to the engine path and remembers the choice in encrypted preferences. copyEngineFiles
 * reuses the stored folder name unless it is blank or a copy is forced; otherwise
 * getSupportedEngineLib tries each candidate through loadLib, which copies the folder and
 * test-loads a library from it. The stored CPU type, the "files copied" flag and the stored folder
 * name together decide whether the engine folder must be wiped and copied again.
 */
package com.bratavio.sdk.antivirus;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EngineDownloader
{
    /**
     * The folder name from preferences is only replaced by a fresh probe when it is blank or
     * isForceCopy is set. A recopy happens when the copied flag is false, or when the CPU type
     * saved after the last copy differs from the current folder name.
     */
    static void copyEngineFiles(Context context, boolean isForceCopy)
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()");

        String engines = loadLibraryEngine(context);

        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "Stored supported CPU type : " + engines);

        if (StringUtils.isBlank(engines) || isForceCopy)
        {
            engines = getSupportedEngineLib(context);

            if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "Current supported CPU type : " + engines);

            saveLibraryEngine(context, engines);
        }

        if(engines != null)
        {
            // Holds the folder name saved after the last successful copy; it is null on first run,
            // which skips the comparison and leaves the decision to areFilesCopied.
            String supportedEngine = loadCpuType(context);

            if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "Previously supported engine : " + supportedEngine);

            if (supportedEngine != null)
            {
                if (supportedEngine.equals(engines))
                {
                    if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "Previous & Current CPU type are same");
                    return;
                }
                else
                {
                    if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "Previous & Current CPU type are different");

                    // Clearing the flag forces the copy block below to run for the new folder.
                    saveFilesCopied(context, false);
                }
            }

            if (!areFilesCopied(context))
            {
                String enginePath   = AntivirusController.getEnginePath();
                String tempPath     = AntivirusController.getTempPath();

                //Delete engine folder and temp folder before copying engine to disk

                try
                {
                    // A failed delete is only logged, so copying still goes ahead over whatever is
                    // left in the folders.
                    SecureFileDeleter engineFolder = new SecureFileDeleter(enginePath);
                    engineFolder.delete(context);

                    SecureFileDeleter tempFolder = new SecureFileDeleter(tempPath);
                    tempFolder.delete(context);
                }
                catch (Exception e)
                {
                    if (LogHelper.enabled)
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "EngineDownloader: copyEngineFiles()", e);
                }

                try
                {
                    copyAssetDir(context, engines, enginePath);
                    // Both preferences are written only after copyAssetDir returns without
                    // throwing, so a failed copy leaves the flag unset and the copy is retried on
                    // the next call.
                    saveFilesCopied(context, true);
                    saveCpuType(context,engines);
                }
                catch (Exception e)
                {
                    if (LogHelper.enabled)
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "EngineDownloader: copyEngineFiles()", e);
                }
            }
        }
        else
        {
            if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "copyEngineFiles()" + " : " + "CPU type is null");
        }
    }

    /**
     * Returns the asset folder name of the engine library supported by this device
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getSupportedEngineLib(Context context)
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "getSupportedEngineLib()");

        // Candidates are tried in the order the platform lists them, and the first folder whose
        // test library loads wins. For example {"arm64-v8a", "armeabi-v7a"} tries libs_arm64-v8a,
        // then libs_armv7a. Each attempt overwrites the engine folder, so after a failure it holds
        // the files of the last folder tried.
        String abis = null;
        if (21 <= Build.VERSION.SDK_INT)
        {
            String[] supportedABIs = Build.SUPPORTED_ABIS;

            if (supportedABIs != null && supportedABIs.length > 0)
            {
                for(String abi : supportedABIs)
                {
                    abis = abiToLibDir(abi);

                    if (loadLib(context, abis))
                        return abis;
                }

                // No candidate loaded, so the result falls back to the plain ARM folder, the same
                // value as the final return.
                abis = "libs_arm";
            }
            else
            {
                // An empty SUPPORTED_ABIS array falls back to the single CPU_ABI value.
                abis = abiToLibDir(Build.CPU_ABI);

                if(loadLib(context, abis))
                    return abis;
            }
        }
        else
        {
            abis = abiToLibDir(Build.CPU_ABI);

            if(loadLib(context, abis))
                return abis;
        }

        return "libs_arm";
    }

    /**
     * Maps an ABI name to its engine library asset folder
     */

    private static String abiToLibDir(String abi)
    {
        // Prefix matching makes the order of these checks matter: longer names must come before
        // their shorter prefixes. So "x86_64" maps to libs_x86_64 and not libs_x86, and
        // "armeabi-v7a" maps to libs_armv7a and not libs_arm. Any unmatched ABI maps to libs_arm.
        if (abi.startsWith("armeabi-v7a_64"))
        {
            return "libs_armv7a_64";
        }
        else if (abi.startsWith("armeabi_64"))
        {
            return "libs_arm_64";
        }
        else if (abi.startsWith("mips_64"))
        {
            return "libs_mips_64";
        }
        else if (abi.startsWith("x86_64"))
        {
            return "libs_x86_64";
        }
        else if (abi.startsWith("arm64-v8a"))
        {
            return "libs_arm64-v8a";
        }
        if (abi.startsWith("armeabi-v7a"))
        {
            return "libs_armv7a";
        }
        if (abi.startsWith("armeabi"))
        {
            return "libs_arm";
        }
        if (abi.startsWith("mips"))
        {
            return "libs_mips";
        }
        if (abi.startsWith("x86"))
        {
            return "libs_x86";
        }

        return "libs_arm";
    }

    /**
     * Copies the asset folder dirName to the engine path and tries to load its test library
     */

    private static boolean loadLib(Context context, String dirName)
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", 1, "EngineDownloader: " + "loadLib()" + " : " + dirName);
        try
        {
            // The engine folder is wiped first, so files from an earlier candidate do not mix with
            // this one.
            String enginePath = AntivirusController.getEnginePath();

            SecureFileDeleter engineFile = new SecureFileDeleter(enginePath);
            engineFile.delete(context);

            copyAssetDir(context, dirName, enginePath);

            // System.load needs an absolute file path. It throws UnsatisfiedLinkError, an Error
            // and not an Exception, when the file is missing or built for another ABI, which is
            // why a separate catch is needed. A library that loads stays loaded in the process.
            System.load(SecureFileDeleter.combinePath(enginePath, "libtestarch.so"));
            return true;
        }
        catch (UnsatisfiedLinkError ue)
        {
            if (LogHelper.enabled)
            LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "EngineDownloader: " + "loadLib()" + " : "+"Error while loading engine file : libtestarch.so", ue);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "EngineDownloader: " + "loadLib()" + " : "+"Error while loading engine file ", e);
        }
        return false;
    }

    /**
     * Stores the engine library asset folder name
     */

    private static void saveLibraryEngine(Context context, String cpuType)
    {
        EncryptedPrefs.putString(context, "PrefAntivirusSDK", "PREF_LIBRARY_ENGINE_FILES", cpuType);
    }

    private static String loadLibraryEngine(Context context)
    {
        // Returns null when nothing has been stored yet, which copyEngineFiles treats as a reason
        // to probe.
        return EncryptedPrefs.getString(context, "PrefAntivirusSDK", "PREF_LIBRARY_ENGINE_FILES", null);
    }

    /**
     * Stores CPU type
     */

    private static void saveCpuType(Context context, String cpuType)
    {
        EncryptedPrefs.putString(context, "PrefAntivirusSDK", "PREF_CPU_TYPE_ENGINE_FILES", cpuType);
    }

    /**
     * Returns CPU type
     */

    private static String loadCpuType(Context context)
    {
        // Returns null until a copy has succeeded at least once.
        return EncryptedPrefs.getString(context, "PrefAntivirusSDK", "PREF_CPU_TYPE_ENGINE_FILES", null);
    }

    private static void saveFilesCopied(Context context, boolean copied)
    {
        EncryptedPrefs.putBoolean(context, "PrefAntivirusSDK", "PREF_ENGINE_FILES_COPIED", copied);
    }

    private static boolean areFilesCopied(Context context)
    {
        // Defaults to false, so a first run always copies.
        return EncryptedPrefs.getBoolean(context, "PrefAntivirusSDK","PREF_ENGINE_FILES_COPIED", false);
    }

    private static void copyAssetDir(Context context, String assetDir, String destDir) throws IOException
    {
        String   assets[];
        String   toDir;

        // Only the folder's direct entries are listed, and each one is copied as a file with the
        // same name into destDir. A null listing copies nothing, and an exception on one entry
        // stops the rest.
        assets = context.getAssets().list(assetDir);
        if (assets != null)
        {
            for (String asset : assets)
            {
                toDir = SecureFileDeleter.combinePath(destDir, asset);
                copyAsset(context, SecureFileDeleter.combinePath(assetDir, asset), toDir);
            }
        }
    }

    private static void copyAsset(Context context, String srcPath, String destPath) throws IOException
    {
        InputStream   in;
        OutputStream  out = null;
        byte[]  buffer;
        int     length;

        in = context.getAssets().open(localizedPath(context, srcPath), AssetManager.ACCESS_BUFFER);

        try
        {
            if (false)
                throw (CodedException) null;

            out = new SecureFileDeleter(destPath).getOutputStream(context, false);

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            buffer = new byte[4096];
            length = in.read(buffer);
            while (length != -1)
            {
                out.write(buffer, 0, length);
                length = in.read(buffer);
            }

        }
        catch (CodedException e)
        {
            // Rethrown as IOException so callers handle a single exception type; only the message
            // is kept.
            throw new IOException(e.getMessage());
        }
        finally
        {
            // The nested finally closes the output stream even if closing the input throws.
            try
            {
                in.close();
            }
            finally
            {
                if (out != null)
                    out.close();
            }
        }
    }

    private static String localizedPath(Context context, String path)
    {
        String name;
        String localized;

        // For example, language "de" with path "libs_x86/libtestarch.so" gives
        // "locale-de/libs_x86/libtestarch.so".
        name = "locale-" + context.getResources().getConfiguration().locale.getLanguage();
        localized = new File(name, path).getPath();

        try
        {
            // Opening and closing at once is only a probe for existence; on IOException the
            // original path is kept.
            context.getAssets().open(localized).close();
            path = localized;
        }
        catch (IOException e)
        {
            // asset not found in locale folder, use default
        }

        return path;
    }
}
