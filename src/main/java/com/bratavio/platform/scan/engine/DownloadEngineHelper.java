/*
 * Picks the asset directory of native engine libraries that fits the device's CPU, copies it with
 * the shared "engine" assets into the app's engine directory, and keeps the outcome in encrypted
 * preferences under "PREF_ANTIVIRUS". updateSupportedEngineLibrary probes candidate directories by
 * copying each into the engine directory and loading libtestarch.so from it, then stores the
 * chosen directory name. startEngineDownload and doCopyEngineFiles compare that name with the one
 * recorded at the last successful copy to decide whether stored state must be reset.
 * doCopyEngineFiles works on a new thread and, when it copies, stores a DownloadResult as JSON
 * before posting it as event 15, which isEngineDownloaded later reads back.
 */
package com.bratavio.platform.scan.engine;

import android.os.Build;

import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.services.EngineDownloadService;
import com.bratavio.platform.utils.PreferenceFileUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.IOException;

/**
 * Helper for downloading and copying the scan engine files.
 */
public class DownloadEngineHelper {


    /**
     * Read once when the class loads. While true, every startEngineDownload call that finds a
     * library directory resets the stored state and calls onExit, even if the CPU type has not
     * changed.
     */
    private static final boolean IS_M_COMPATIBLE_ENGINE = 4 <= ApplicationUtils.getVersionCode(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName());

    /**
     * Does nothing while the service reports a download in progress. Otherwise it makes sure a
     * library directory is stored, then resets the copied flag and stored result and calls the
     * service's onExit when the directory differs from the previous CPU type, none was recorded,
     * or IS_M_COMPATIBLE_ENGINE is true. Example: stored "libs_x86", previous "libs_x86",
     * IS_M_COMPATIBLE_ENGINE false leads to the skip branch; previous "libs_arm" leads to the
     * reset.
     */
    public static void startEngineDownload(boolean keepHashFiles) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload()");
        }
        if (!EngineDownloadService.getInstance().isDownloading()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : download engine");
            }

            String supportedDirectoryName = getLibraryEngineFiles();
            // A probe rewrites the engine directory, because each loadEngineLib call deletes it
            // and copies a candidate in, so passing keepHashFiles as true discards whatever engine
            // files were there.
            if (StringUtils.isBlank(supportedDirectoryName) || keepHashFiles) {
                updateSupportedEngineLibrary();
                supportedDirectoryName = getLibraryEngineFiles();
            }
            // The previous CPU type is written only after a successful copy in doCopyEngineFiles,
            // so it is null until the first copy finishes.
            String copied_supportedDirectoryName = getPreviousCpuType();

            if (LogHelper.enabled) {
                LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Previous CPU Type copied for engine file : " + copied_supportedDirectoryName);
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Supported CPU Type for engine file : " + supportedDirectoryName);
            }
            if (!StringUtils.isBlank(supportedDirectoryName)) {
                if (StringUtils.isBlank(copied_supportedDirectoryName) || !copied_supportedDirectoryName.equals(supportedDirectoryName) || IS_M_COMPATIBLE_ENGINE) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Current app need M compatible engine / Previous & Current engine different so downloading new one");
                    }
                    // Clear the copied flag and the stored result first, so isEngineDownloaded
                    // cannot report the previous outcome while the new download runs.
                    setEngineFilesCopied(false);
                    setDownloadEventKey(null);
                    EngineDownloadService.getInstance().onExit();
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Previous & Current CPU type are same so download skip");
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("ENGINE", 5, "DownloadEngineHelper: startEngineDownload() : Supported CPU Type for engine is not found");
                }
                // Status 2 with error code 1 is the same value isEngineDownloaded builds when
                // nothing is stored; storing it here makes later isEngineDownloaded calls return
                // this failure too.
                DownloadResult result = new DownloadResult();
                result.setStatus(2);
                result.setErrorCode(1);
                storeScanEngineEventDetails(result);
                ApplicationManager.getInstance().postEvent(15, result, 104);
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Engine download is in progress");
            }
        }
    }

    /**
     * Only forwards to the service's onEnter; no preference state is changed here.
     */
    public static void stopEngineDownload() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: stopEngineDownload()");
        }
        EngineDownloadService.getInstance().onEnter();
    }

    /**
     * The declared type is Object, but both branches produce a DownloadResult. With no stored
     * JSON, as before the first copy or right after a reset, it returns a fresh failure with
     * status 2 and error code 1.
     */
    public static Object isEngineDownloaded() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: isEngineDownloaded()");
        }
        DownloadResult result;
        String json = getDownloadEventKey();
        if (null != json) {
            result = DownloadResult.fromJSON(json);
        } else {
            result = new DownloadResult();
            result.setStatus(2);
            result.setErrorCode(1);
        }
        return result;
    }

    /**
     * Overwrites any earlier stored result; this JSON is what isEngineDownloaded parses.
     */
    public static void storeScanEngineEventDetails(DownloadResult result) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper: storeScanEngineEventDetails()");
        }
        final String json = result.toJSON();
        setDownloadEventKey(json);
    }

    /**
     * Returns at once; the work runs on a new thread created on each call, and these threads share
     * the engine directory, temp directory and preferences with no lock held in this class.
     */
    public static void doCopyEngineFiles(final boolean keepHashFiles) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "Scan service doCopyEngineFiles() ");
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                String supportedDirectoryName = getLibraryEngineFiles();
                boolean probed = false;
                // Same probe rule as startEngineDownload; probed records that the engine directory
                // was just overwritten with a test candidate.
                if (StringUtils.isBlank(supportedDirectoryName) || keepHashFiles) {
                    updateSupportedEngineLibrary();
                    supportedDirectoryName = getLibraryEngineFiles();
                    probed = true;
                }

                if (LogHelper.enabled) {
                    LogHelper.logMessage("ENGINE", 1, "Supported CPU Type for engine file : " + supportedDirectoryName);
                }

                // Unlike startEngineDownload, only null is checked here, not a blank name.
                if (supportedDirectoryName != null) {

                    String copied_supportedDirectoryName = getPreviousCpuType();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ENGINE", 1, "Previous CPU Type copied for engine file : " + copied_supportedDirectoryName);
                    }
                    // With no previous type stored, as on a first run, no reset happens and the
                    // copied flag alone decides what follows.
                    if (copied_supportedDirectoryName != null) {

                        if (copied_supportedDirectoryName.equals(supportedDirectoryName)) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("ENGINE", 1, "Previous & Current CPU type are same so returning");
                            }
                            // The probe wiped the engine directory: its files are copied back. No
                            // event is posted, so listeners get nothing on this path.
                            if (probed) {
                                copyEngineFiles();
                            }
                            return;
                        } else {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("ENGINE", 1, "Previous & Current CPU type are different so downloading new one");
                            }
                            // Clearing the flag makes the copy branch below run, since
                            // isEngineFilesCopied will now read false.
                            setEngineFilesCopied(false);
                            setDownloadEventKey(null);
                        }
                    }

                    // When the flag is already true, nothing is copied and no event is posted, so
                    // listeners hear nothing from this call.
                    if (isEngineFilesCopied()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("ENGINE", 1, "Scan service engineCopied ");
                        }
                    } else {
                        DownloadResult result = new DownloadResult();
                        String engineDirectoryPath = getEngineDirectory();
                        String tempDirectoryPath = getTempDirectory();
                        try {
                            // Both the engine and temp directories are cleared before copying; a
                            // failed delete is only logged and the copy still goes ahead.
                            SecureFileDeleter secureFileDeleterFilePath = new SecureFileDeleter(engineDirectoryPath);
                            secureFileDeleterFilePath.delete(ApplicationManager.getAppContext());
                            SecureFileDeleter secureFileDeleterTempFilePath = new SecureFileDeleter(
                                    tempDirectoryPath);
                            secureFileDeleterTempFilePath.delete(ApplicationManager.getAppContext());
                        } catch (IOException e) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("ENGINE", 5, "doCopyEngineFiles", e);
                            }
                        } catch (CodedException e) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("ENGINE", 5, "doCopyEngineFiles", e);
                            }
                        }
                        try {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("ENGINE", 1, "Copying new engine files from asset library : " + supportedDirectoryName);
                            }
                            // Shared "engine" assets go in first, then the CPU-specific directory
                            // into the same place.
                            PreferenceFileUtil.copyAssetDirEntries("engine", engineDirectoryPath);
                            PreferenceFileUtil.copyAssetDirEntries(supportedDirectoryName, engineDirectoryPath);
                            // The flag and previous CPU type are written only after both copies
                            // return without throwing, so a copy failure leaves the flag false and
                            // the next call tries again.
                            setEngineFilesCopied(true);
                            setPreviousCpuType(supportedDirectoryName);

                            AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
                                    ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_av_supported_cup_type) + supportedDirectoryName, null);
                            // Error code 1 is set on both outcomes, so only the status tells
                            // success (0) from failure (2).
                            result.setStatus(0);
                            result.setErrorCode(1);
                        } catch (Exception e) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("ENGINE", 5, "Could not load libscanapi.so", e);
                            }
                            result.setStatus(2);
                            result.setErrorCode(1);
                        }
                        // Store before posting, so a listener that calls isEngineDownloaded sees
                        // this result.
                        storeScanEngineEventDetails(result);
                        ApplicationManager.getInstance().postEvent(15, result, 104);
                    }
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ENGINE", 5, "Supported CPU Type for engine is not found");
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Target of every delete and copy in this class; the directory name "engine" is resolved under
     * app storage by StorageUtils.
     */
    public static String getEngineDirectory() {
        return StorageUtils.resolveAppPath(ApplicationManager.getAppContext(), "engine");
    }

    public static String getTempDirectory() {
        return StorageUtils.resolveAppPath(ApplicationManager.getAppContext(), "temp");
    }

    /**
     * On API 21 and up it walks Build.SUPPORTED_ABIS in the device's order, stopping at the first
     * candidate that loads; with an empty or null list it tries Build.CPU_ABI, as it does on older
     * APIs. Example: ["arm64-v8a", "armeabi-v7a"] tries "libs_arm64-v8a" first and stores it if
     * libtestarch.so loads. The engine directory is left holding whichever candidate was copied
     * last.
     */
    private static void updateSupportedEngineLibrary() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "Updating supported engine library");
        }
        String libraryEngineFiles = null;

        if (Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
            boolean libLoaded = false;
            if (null != Build.SUPPORTED_ABIS && Build.SUPPORTED_ABIS.length > 0) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    libraryEngineFiles = libDirForAbi(abi);
                    if (loadEngineLib(libraryEngineFiles)) {
                        libLoaded = true;
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("ENGINE", 1, "Successfully load lib 1 : " + libraryEngineFiles);
                        }
                        break;
                    }
                }
                // When no candidate loads, "libs_arm" is stored even though it was not itself
                // loaded here, and the engine directory still holds the last candidate tried.
                if (!libLoaded) {
                    // default libs_arm
                    libraryEngineFiles = "libs_arm";
                }
            } else {
                // check in CPU_ABI
                libraryEngineFiles = libDirForAbi(Build.CPU_ABI);
                libLoaded = loadEngineLib(libraryEngineFiles);
                if (libLoaded) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ENGINE", 1, "Successfully load lib 2 : " + libraryEngineFiles);
                    }
                } else {
                    // default libs_arm
                    libraryEngineFiles = "libs_arm";
                }
            }
        } else {
            libraryEngineFiles = libDirForAbi(Build.CPU_ABI);
            boolean libLoaded = loadEngineLib(libraryEngineFiles);
            if (libLoaded) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("ENGINE", 1, "Successfully load lib 3 : " + libraryEngineFiles);
                }
            } else {
                // default libs_arm
                libraryEngineFiles = "libs_arm";
            }
        }

        setLibraryEngineFiles(libraryEngineFiles);
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "Successfully Updated supported engine library : " + libraryEngineFiles);
        }
    }

    /**
     * Deletes the engine directory, copies the candidate asset directory into it and loads
     * libtestarch.so from there; returns true only when the load succeeds. UnsatisfiedLinkError,
     * IOException and CodedException give false, while other exceptions reach the caller.
     */
    private static boolean loadEngineLib(String libDir) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "Loading engine lib : " + libDir);
        }
        try {
            String engineDirectoryPath = getEngineDirectory();
            SecureFileDeleter secureFileDeleterFilePath = new SecureFileDeleter(engineDirectoryPath);
            secureFileDeleterFilePath.delete(ApplicationManager.getAppContext());
            PreferenceFileUtil.copyAssetDirEntries(libDir, engineDirectoryPath);
            if (LogHelper.enabled) {
                LogHelper.logMessage("ENGINE", 1, "File libtestarch.so copied from " + libDir + " to engine directory");
            }
            // A successful load shows the copied binary matches this process's ABI; a mismatch
            // surfaces as UnsatisfiedLinkError and the caller moves to the next candidate.
            System.load(SecureFileDeleter.combinePath(engineDirectoryPath, "libtestarch.so"));
            return true;
        } catch (UnsatisfiedLinkError e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ENGINE", 5, "Error while loading engine file : libtestarch.so", e);
            }
        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ENGINE", 5, "Error while loading engine file ", e);
            }
        } catch (CodedException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ENGINE", 5, "Error while loading engine file ", e);
            }
        }
        return false;
    }

    /**
     * Prefix tests are ordered so longer names win: "armeabi-v7a_64" before "armeabi-v7a" before
     * "armeabi", "x86_64" before "x86", "mips_64" before "mips". Examples: "arm64-v8a" maps to
     * "libs_arm64-v8a", "x86" to "libs_x86", and an unlisted ABI such as "riscv64" to "libs_arm".
     */
    private static String libDirForAbi(String abi) {
        return abi.startsWith("armeabi-v7a_64") ? "libs_armv7a_64"
                : abi.startsWith("armeabi_64") ? "libs_arm_64"
                : abi.startsWith("mips_64") ? "libs_mips_64"
                : abi.startsWith("x86_64") ? "libs_x86_64"
                : abi.startsWith("arm64-v8a") ? "libs_arm64-v8a"
                : abi.startsWith("armeabi-v7a") ? "libs_armv7a"
                : abi.startsWith("armeabi") ? "libs_arm"
                : abi.startsWith("mips") ? "libs_mips"
                : abi.startsWith("x86") ? "libs_x86" : "libs_arm";
    }

    /**
     * doCopyEngineFiles skips copying while this flag is true; the getter defaults to false when
     * nothing is stored.
     */
    public static void setEngineFilesCopied(boolean engineFilesCopied) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_ENGINE_FILES_COPIED", engineFilesCopied);
    }

    public static boolean isEngineFilesCopied() {
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_ENGINE_FILES_COPIED", false);
    }

    /**
     * startEngineDownload and doCopyEngineFiles pass null here when resetting, before a new result
     * is stored.
     */
    private static void setDownloadEventKey(String properties) {
        EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_DOWNLOAD_ENGINE_FILE_EVENT", properties);
    }

    private static String getDownloadEventKey() {
        return EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_DOWNLOAD_ENGINE_FILE_EVENT", null);
    }

    private static void setLibraryEngineFiles(String engineLibraryDirName) {
        EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LIBRARY_ENGINE_FILES", engineLibraryDirName);
    }

    /**
     * Returns null until updateSupportedEngineLibrary has stored a directory name.
     */
    public static String getLibraryEngineFiles() {
        return EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LIBRARY_ENGINE_FILES", null);
    }

    /**
     * Holds a library directory name such as "libs_x86", not a raw ABI string, so it can be
     * compared directly with getLibraryEngineFiles.
     */
    public static void setPreviousCpuType(String cpuType) {
        EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_CPU_TYPE_ENGINE_FILES", cpuType);
    }

    public static String getPreviousCpuType() {
        return EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_CPU_TYPE_ENGINE_FILES", null);
    }
    /**
     * Copies over the existing engine directory without deleting it first, and changes no flag,
     * stored result or event. An IOException is only logged, so the caller cannot tell that the
     * copy failed.
     */
    public static void copyEngineFiles() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ENGINE", 1, "DownloadEngineHelper : copyEngineFiles()");
        }
        try {
            PreferenceFileUtil.copyAssetDirEntries("engine", getEngineDirectory());
            PreferenceFileUtil.copyAssetDirEntries(getLibraryEngineFiles(), getEngineDirectory());
        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 5, "Error while copying so files");
            }
        }
    }

}
