/*
 * Exposes a static facade over AntivirusController: each public method makes one controller call
 * with its arguments and returns that call's result, if any, unchanged. initialize must run first.
 * It hands the ScanOptions to the controller singleton and then sets the shared initialized flag,
 * and most other methods throw IllegalStateException while that flag is false. Some calls go
 * through AntivirusController.getInstance() and others through static controller methods. Several
 * methods here forward to a controller method with a different name, so the controller call, not
 * the name here, defines what each one does.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.lib.database.DatabaseWrapper;
import java.util.ArrayList;

public class AntivirusSdk {

	/**
	 * The flag is set only after the controller's initialize returns, so if that call throws, the
	 * SDK stays uninitialized and the guarded methods keep throwing. Nothing stops a second call,
	 * which runs the controller's initialize again with the new options.
	 */
	public static void initialize(final ScanOptions scanOptions) {
		AntivirusController.getInstance().initialize(scanOptions);
		initialized = true;
	}

	public static void startProtection() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.getInstance().reset();
	}

	public static void startUpdate() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.getInstance().prepareScan();
	}

	/**
	 * Rejects a null or zero-length array before reaching the controller. Entries are not checked,
	 * so null or empty strings inside the array pass through to startUpdate.
	 */
	public static void setUpdateUrls(final String[] updateCandidates) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		if (updateCandidates == null || updateCandidates.length <= 0) {
			throw new IllegalArgumentException("Invalid update URLs");
		}
		AntivirusController.getInstance().startUpdate(updateCandidates);
	}

	public static void cancelScan() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.stopUpdate();
	}

	public static boolean isEnabled() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.isUpdateRunning();
	}

	public static long getDefinitionsTime() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getLastUpdateTime();
	}

	public static void setTimeout(final long time) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.setLastUpdateTime(time);
	}

	/**
	 * Non-positive values fail fast: 0 or -5 throws IllegalArgumentException, while 1 reaches
	 * hasRecord, whose answer is returned as is.
	 */
	public static boolean isTimeoutValid(final long time) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		if (time <= 0L) {
			throw new IllegalArgumentException("Invalid timeout value");
		}
		return AntivirusController.hasRecord(time);
	}

	public static void addCallback(final ScanCallback callback) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.registerCallback(callback);
	}

	public static void removeCallback(final ScanCallback callback) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.unregisterCallback(callback);
	}

	public static EngineInfo getVersion() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getEngineInfo();
	}

	/**
	 * The id and the three flags are passed by position to startRealTimeProtection, so their order
	 * here must match that method's parameters.
	 */
	public static void scan(final ScanResultCallback callback, final int id,
			final boolean action, final boolean status, final boolean success) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.startRealTimeProtection(callback, id, action, status, success);
	}

	/**
	 * Unlike most methods, this one and the next two have no initialized check and reach the
	 * controller even before initialize has run.
	 */
	public static void resetState() {
		AntivirusController.stopRealTimeProtection();
	}

	public static void setAutoUpdate(final boolean autoUpdate) {
		AntivirusController.setRealTimeAppScan(autoUpdate);
	}

	public static void setRealTime(final boolean realTime) {
		AntivirusController.setRealTimeFileMonitor(realTime);
	}

	/**
	 * No initialized guard here; the singleton's scanPath result is returned directly.
	 */
	public static ScanResult createScanTask(final String source,
			final String destination, final String mimetype, final int flags,
			final boolean cancel) {
		return AntivirusController.getInstance().scanPath(source,
				destination, mimetype, flags, cancel);
	}

	/**
	 * paths is varargs, so callers may pass none, and a zero-length array is forwarded to
	 * startScan without a check here.
	 */
	public static void scanPaths(final int commandId, final int scanId,
			final boolean isRecursive, final String... paths) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.startScan(commandId, scanId, isRecursive, paths);
	}

	public static void stopService() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.stopScan();
	}

	public static ScanProgress getStatus() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getScanProgress();
	}

	/**
	 * No initialized guard, so the controller's getScanState value can be read before initialize.
	 */
	public static int getErrorCode() {
		return AntivirusController.getScanState();
	}

	public static void setScanOnInstall(final boolean scanOnInstall) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.getInstance().setAutoScan(scanOnInstall);
	}

	public static void setNotifications(final boolean autoScan) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.getInstance().setPausedScan(autoScan);
	}

	public static void setLogging(final boolean debug) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.setCloudEnabled(debug);
	}

	public static void setDebug(final boolean debug) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.getInstance().setSkipCache(debug);
	}

	public static ArrayList<VulnerabilityInfo> getItems(
			final int pathOrPackage, final boolean signature,
			final boolean heuristic) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getVulnerabilities(pathOrPackage, signature, heuristic);
	}

	/**
	 * getSize and getTime return the long produced by deleteVulnerability and updateTrustStatus
	 * respectively. Callers receive whatever those controller calls report; no size or time is
	 * computed here.
	 */
	public static long getSize(final String packageName) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.deleteVulnerability(packageName);
	}

	public static long getTime(final String packageName) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.updateTrustStatus(packageName);
	}

	public static boolean isPresent(final String packageName) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.isVulnerabilityTrusted(packageName);
	}

	public static VulnerabilityInfo getItem(final String packageName) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getVulnerabilityInfo(packageName);
	}

	public static int getCount(final int type) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.countVulnerabilities(type);
	}

	public static ArrayList<Object> getList(final int type) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.getThreatList(type);
	}

	/**
	 * No initialized guard; the ThreatEntry goes straight to addThreat.
	 */
	public static void registerListener(final ThreatEntry listener) {
		AntivirusController.addThreat(listener);
	}

	public static boolean checkFlag(final String flag, final boolean defaultFlag) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.ignoreThreat(flag, defaultFlag);
	}

	public static int getErrorCount() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.clearResolved();
	}

	public static OperationResult addQuarantine(final QuarantineEntry entry) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.deleteQuarantined(entry);
	}

	public static OperationResult restoreQuarantine(final QuarantineEntry entry) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		return AntivirusController.restoreQuarantined(entry);
	}
	
	/**
	 * This method and the four after it skip the initialized check, so they can be called before
	 * initialize.
	 */
	public static void setMode(final int mode) {
		AntivirusController.cleanupQuarantine(mode);
	}
	
	public static boolean isQuarantined(final String path) {
		return AntivirusController.getInstance().isExcludedPath(path);
	}
	
	public static void addExcludedPath(final String path) {
		AntivirusController.getInstance().addExcludedPath(path);
	}
	
	public static void removeExcludedPath(final String path) {
		AntivirusController.getInstance().removeExcludedPath(path);
	}
	
	public static long getFileSize (
    		final String packageName) {
		return AntivirusController.getFileSize(packageName);
	}
	
	public static void registerMonitor(final DatabaseWrapper app) {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		AntivirusController.copyLegacyData(app);
	}
	
	public static void resetMonitor() {
		if (!initialized) {
			throw new IllegalStateException("SDK not initialized");
		}
		// Forwards to the controller's onOsUpgrade().
		AntivirusController.onOsUpgrade();
	}

	/**
	 * Read by every guarded method. Only initialize sets it, and nothing in this class sets it
	 * back to false, so resetState and cancelScan leave the SDK initialized. It is
	 * package-private, so other classes in the package can read or change it directly.
	 */
	static boolean initialized = false;

}
