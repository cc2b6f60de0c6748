/*
 * Moves suspicious files into a hidden quarantine folder, and later restores or deletes them.
 * backupFile copies a file under a random name, encrypting it when it can, and records its
 * original path, timestamps, permissions and key through QuarantineFileDb. restoreFile reverses
 * the copy using that record, then calls deleteFile to remove the quarantined copy and its record.
 * The folder path is shared state: checkDirectory runs before each operation and may recreate or
 * reassign it. Every path inside the folder is built by joining a stored name to quarantinePath.
 */
package com.bratavio.sdk.antivirus;

import static com.bratavio.lib.logging.LogHelper.enabled;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.crypto.util.CipherStreams;

import java.util.Vector;

class QuarantineManager {
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static QuarantineManager instance = null;
	/**
	 * Folder ending in ".QH_QUARANTINED/" under the app's external path; checkDirectory may
	 * reassign it when creating the folder fails.
	 */
	private String quarantinePath;

	public synchronized static QuarantineManager getInstance() {
		if (instance == null) {
			instance = new QuarantineManager();
		}
		return instance;
	}

	/**
	 * Needs AntivirusController to hold a context already, since the path is derived from it when
	 * the first instance is built.
	 */
	private QuarantineManager() {
		if (enabled)
			LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: QuarantineManager()");
		quarantinePath = joinPath(StorageUtils.getAppExternalPath(
				AntivirusController.getInstance().getContext()),
				".QH_QUARANTINED/");
		if (enabled)
			LogHelper.logMessage("AntivirusSDK", 1, "QuarantineManager: QuarantineManager() : path: "
					+ quarantinePath);
		checkDirectory();
	}

	/**
	 * Returns the new or existing entry when backupFile reports result 1, and null for every other
	 * outcome. fileName is passed through as the path of the file to quarantine.
	 */
	public QuarantineEntry doQuarantine(int secReason, String fileName,
			String strThreatName, ScanResult scanResult) {
		if (enabled)
			LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: doQuarantine() : reason: "
					+ secReason);
		QuarantineEntry entry = null;
		OperationResult res = QuarantineManager.getInstance().backupFile(
				fileName, secReason, strThreatName);
		if (res.getResult() == 1) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 1, "QuarantineManager: doQuarantine() : Quarantine result success");
			entry = (QuarantineEntry) res.getData();
		}

		return entry;
	}

	/**
	 * Runs its checks in order: already quarantined, readable, space, then writable. Each failed
	 * check adds its flag to res and returns at once, so nothing is written. On success res
	 * carries the new QuarantineEntry as data.
	 */
	public OperationResult backupFile(String inputPath, int secReason,
			String strThreatName) {
		if (enabled)
			LogHelper
					.logMessage("AntivirusSDK", 3, "QuarantineManager: backupFile()");
		checkDirectory();
		OperationResult res = new OperationResult(1, 2);

		SecureFileDeleter inputFile = new SecureFileDeleter(inputPath);
		// A match needs the same original path and size in the database and the quarantined copy
		// still on disk; then only the entry's time is refreshed.
		if (isAlreadyQuarantined(inputPath, inputFile.getSize(), res)) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 1, "QuarantineManager: backupFile() : file already quarantined");
			QuarantineFileDb.updateTime(inputPath, inputFile.getSize());

			return res;
		}
		if (!checkReadable(inputFile, res)) {

			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 1, "QuarantineManager: backupFile() : file read failed");
			return res;
		}

		if (!isWithinSizeLimit(inputFile.getSize(), res)) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 1, "QuarantineManager: backupFile() : Memory not available");
			return res;
		}

		String outputPath;
		// A random UUID gives each copy a unique name, so two files with the same original name
		// never collide.
		outputPath = joinPath(quarantinePath,
				CipherStreams.Keys.randomUuid());
		// Registered before the copy is written, so the real-time scanner skips the new file once.
		// A failure here is only logged and the backup goes on.
		try {
			// block the new quarantine file once
			RealTimeScanner.getInstance().markSkipOnce(outputPath);
		} catch (Exception e) {
			if (enabled)
				LogHelper
						.logWithThrowable("AntivirusSDK", 5,
								"QuarantineManager: backupFile() : blockOneTime",
								e);
		}
		SecureFileDeleter qFile = new SecureFileDeleter(outputPath);

		if (!checkWritable(qFile, res)) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 1, "QuarantineManager: backupFile() : file write failed");
			return res;
		}

		// Taken from the original before any copy is written, so the restore can put back the same
		// timestamp, size and read/write bits.
		long lastModified = inputFile.lastModified();
		long oldFileSize = inputFile.getSize();
		long permissions = getPermissions(inputFile);
		long currentTime = System.currentTimeMillis();
		String encryptionKey = CipherStreams.Keys.randomKey();

		try {
			CipherStreams.encryptFile(encryptionKey,
					inputFile.openInputStream(),
					qFile.openOutputStream(AntivirusController.getInstance().getContext(), false));
		} catch (Exception e1) {
			// fall back to a plain copy; an empty key marks the file as unencrypted
			encryptionKey = "";
			try {
				StreamUtils.copy(inputFile.openInputStream(),
						qFile.openOutputStream(AntivirusController.getInstance().getContext(), false));
			} catch (Exception e) {
				if (enabled)
					LogHelper
							.logWithThrowable("AntivirusSDK", 1, "QuarantineManager: backupFile() : copy failed: ",
									e);
				res.setResult(4);
				return res;
			}
		}

		// Hashes the copy's path, size and modification time after writing. verifyChecksum repeats
		// this at restore time.
		String encryptedFileHash = computeFileHash(qFile);

		// the name within the quarantine folder: restore, delete and lookups join it to that folder
		QuarantineEntry entry = new QuarantineEntry(qFile.getName(),
				inputPath, lastModified, currentTime, encryptionKey,
				encryptedFileHash, oldFileSize, permissions, secReason,
				strThreatName);
		QuarantineFileDb.addQuarantineEntry(entry);

		res.setResult(1);
		res.setData(entry);
		return res;
	}

	/**
	 * Checks free space against the original size before anything else. The stored hash must then
	 * match the quarantined file before the original path is written.
	 */
	public OperationResult restoreFile(QuarantineEntry entry) {
		if (enabled)
			LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: restoreFile()");
		checkDirectory();
		OperationResult res = new OperationResult(2, 2);

		if (!isWithinSizeLimit(entry.getOldFileSize(), res)) {
			if (enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"QuarantineManager: restoreFile() : Memory not available");
			return res;
		}

		String strNewFilePath = entry.getNewFileName();
		String inputPath = joinPath(quarantinePath,
				strNewFilePath);
		SecureFileDeleter inputFile = new SecureFileDeleter(inputPath);

		if (!checkReadable(inputFile, res)) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 3, "QuarantineManager: restoreFile() : File not readable");
			return res;
		}

		if (!verifyChecksum(entry.getEncryptedFileHash(), inputFile, res)) {
			// a hash mismatch is recorded in res and the restore stops
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 3, "QuarantineManager: restoreFile() : Checksum mismatch");
			return res;
		}

		// The original location becomes the output. If a file already exists there, checkWritable
		// adds flag 4 and the copy opens it with false as its last argument.
		strNewFilePath = entry.getOldFilePath();
		SecureFileDeleter outputFile = new SecureFileDeleter(strNewFilePath);
		if (!checkWritable(outputFile, res)) {
			if (enabled)
				LogHelper
						.logMessage("AntivirusSDK", 3, "QuarantineManager: restoreFile() : File not writable");
			return res;
		}

		String secretKey = entry.getEncryptionKey();
		// An empty key selects a plain copy, matching the fallback in backupFile. Any other key is
		// used to decrypt.
		if (secretKey.equals("")) {
			try {
				StreamUtils.copy(inputFile.openInputStream(),
						outputFile.openOutputStream(AntivirusController.getInstance().getContext(), false));
			} catch (Exception e) {
				if (enabled)
					LogHelper
							.logWithThrowable("AntivirusSDK", 5, "QuarantineManager: restoreFile() : Error while file copy",
									e);
				res.setResult(4);
				return res;
			}
		} else {
			try {
				CipherStreams.decryptFile(secretKey,
						inputFile.openInputStream(),
						outputFile.openOutputStream(AntivirusController.getInstance().getContext(), false));

			} catch (Exception e) {
				if (enabled)
					LogHelper
							.logMessage("AntivirusSDK", 5, "QuarantineManager: restoreFile() : Error while file decrypt");
				res.setResult(4);
				return res;
			}
		}
		// Timestamp and read/write bits are set only after the content is fully written, so a
		// later write can't overwrite the timestamp.
		outputFile.setLastModified(entry.getLastModifiedTime());
		applyPermissions(entry.getFilePermissions(), outputFile);

		// Removes the quarantined copy and its database row once the original is back in place.
		deleteFile(entry);

		res.setResult(1);
		return res;
	}

	/**
	 * A missing file adds flag 8 but still removes the database entry. A failed or throwing secure
	 * delete adds flag 32 and keeps the entry, so it can be retried.
	 */
	public OperationResult deleteFile(QuarantineEntry entry) {
		if (enabled)
			LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: deleteFile()");
		checkDirectory();
		OperationResult res = new OperationResult(4, 2);

		String newFile = entry.getNewFileName();
		SecureFileDeleter inputFile = new SecureFileDeleter(joinPath(
				quarantinePath, newFile));
		try {
			if (!inputFile.exists()) {
				if (enabled)
					LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: deleteFile() : File not found");
				res.addExtra(8);
			} else {
				boolean isDeleted = inputFile.secureDelete(AntivirusController.getInstance().getContext());
				if (!isDeleted) {
					if (enabled)
						LogHelper.logMessage("AntivirusSDK", 3, "QuarantineManager: deleteFile() : delete failed");
					res.addExtra(32);
					return res;
				}
			}
		} catch (Exception e) {
			if (enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5, "QuarantineManager: deleteFile()", e);
			res.addExtra(32);
			return res;
		}
		QuarantineFileDb.deleteQuarantineEntry(entry.getNewFileName());

		res.setResult(1);
		return res;
	}

	private boolean isAlreadyQuarantined(String oldFilePath, long oldFileSize,
			OperationResult res) {
		boolean isQuarantined = false;
		String newFileName = QuarantineFileDb.getNewFileName(oldFilePath,
				oldFileSize);
		if (newFileName != null) {
			SecureFileDeleter quarFile = new SecureFileDeleter(joinPath(
					quarantinePath, newFileName));
			if (quarFile.exists()) {
				res.setResult(1);
				res.addExtra(4);
				QuarantineEntry entry = QuarantineFileDb
						.getQuarantineEntry(newFileName);
				res.setData(entry);
				isQuarantined = true;
			}
		}
		return isQuarantined;
	}

	/**
	 * Compares against free external storage only. For example, a 10 MB file with 8 MB free adds
	 * flag 1 and fails.
	 */
	private boolean isWithinSizeLimit(long fileSize, OperationResult res) {
		if (fileSize > StorageUtils.getExternalAvailableBytes()) {
			res.addExtra(1);
			return false;
		}
		return true;
	}

	/**
	 * Any move, resize or timestamp change of the quarantined file since backup changes the
	 * recomputed value, so the comparison fails.
	 */
	private boolean verifyChecksum(String hash, SecureFileDeleter inputFile,
			OperationResult res) {
		String quarFileHash = computeFileHash(inputFile);
		if (!quarFileHash.equals(hash)) {
			res.addExtra(2);
			return false;
		}
		return true;
	}

	/**
	 * Existence is tested first, so a missing file reports flag 8 rather than flag 64.
	 */
	private boolean checkReadable(SecureFileDeleter inputFile,
			OperationResult res) {
		if (!inputFile.exists()) {
			res.addExtra(8);
			return false;
		}
		if (!inputFile.canRead()) {
			res.addExtra(64);
			return false;
		}
		return true;
	}

	/**
	 * When the file is absent, the parent folders are created first. Failing to create them adds
	 * flag 16 before any permission test.
	 */
	private boolean checkWritable(SecureFileDeleter outputFile,
			OperationResult res) {
		try {

			if (outputFile.exists()) {
				res.addExtra(4);
			} else {
				if (!new SecureFileDeleter(outputFile.getParent()).mkdirs(AntivirusController.getInstance().getContext())) {
					res.addExtra(16);
					return false;
				}
			}

			// a file not yet written can't answer canWrite: its folder does
			if (!(outputFile.exists() ? outputFile.canWrite() : outputFile.getParentFile().canWrite())) {
				res.addExtra(128);
				return false;
			}
		} catch (Exception e) {
			if (enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5,
						"QuarantineManager: validateFileToWrite()", e);
		}
		return true;
	}

	/**
	 * Adds exactly one separator unless path0 already ends with one. For example, ("a","b") gives
	 * "a/b", ("a/","b") gives "a/b", and ("a/",null) gives "a/".
	 */
	private static String joinPath(String path0, String path1) {
		StringBuffer sb = new StringBuffer(path0);
		if (!path0.endsWith("/")) {
			sb.append('/');
		}
		if (path1 != null) {
			sb.append(path1);
		}
		return sb.toString();
	}

	/**
	 * On a failed create, the path is rebuilt from the current storage location and one more
	 * create is tried. The result of that second attempt is not checked.
	 */
	private void checkDirectory() {
		SecureFileDeleter file = new SecureFileDeleter(quarantinePath);
		try {
			if (!file.exists()) {
				boolean created = file.makeDirectory(AntivirusController.getInstance().getContext());
				if (!created) {
					quarantinePath = joinPath(
							StorageUtils.getAppExternalPath(AntivirusController
									.getInstance().getContext()),
							".QH_QUARANTINED/");
					if (enabled)
						LogHelper
								.logMessage("AntivirusSDK", 1, "QuarantineManager: checkDirectory(): cannot find prev path so re-trying. New path="
										+ quarantinePath);
					file = new SecureFileDeleter(quarantinePath);
					if (!file.exists()) {
						file.makeDirectory(AntivirusController.getInstance().getContext());
					}
				}
			}
		} catch (Exception e) {
			if (enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5,
						"QuarantineManager: checkDirectory()", e);
		}
	}

	/**
	 * Expects a bare name inside the quarantine folder, not a full path.
	 */
	public boolean isQuarantined(String fileName) {
		String path = joinPath(quarantinePath, fileName);
		SecureFileDeleter file = new SecureFileDeleter(path);
		return file.exists();
	}

	/**
	 * For days = 7, timeFence is now − 7 × 86400000 = now − 604800000 ms. Deletion happens in two
	 * passes. The first pass removes files named by old database entries. The second removes any
	 * file in the folder whose modification time is at or before the fence, including files with
	 * no database row. Only after both passes are the old rows in both databases dropped. An
	 * exception skips the remaining steps and is only logged.
	 */
	public void cleanup(int days) {
		try {
			long timeFence = System.currentTimeMillis()
					- (86400000L * days);
			String[] filenames = QuarantineFileDb.getOldFileNames(timeFence);
			if (filenames != null)
				for (String filename : filenames) {
					String path = joinPath(quarantinePath, filename);
					SecureFileDeleter file = new SecureFileDeleter(path);
					file.secureDelete(AntivirusController.getInstance().getContext());
				}

			SecureFileDeleter qDir = new SecureFileDeleter(quarantinePath);
			SecureFileDeleter[] qFiles = qDir.listFiles();
			if (qFiles != null) {
				for (SecureFileDeleter file : qFiles) {
					file = new SecureFileDeleter(joinPath(quarantinePath,
							file.getName()));
					if (file.lastModified() <= timeFence) {
						file.secureDelete(AntivirusController.getInstance().getContext());
					}
				}
			}
			QuarantineFileDb.deleteOldEntries(timeFence);
			ThreatsDb.getInstance().deleteOldQuarantineEntries(timeFence);
		} catch (Exception e) {
			if (enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5,
						"QuarantineManager: QuarantineManager cleanup()", e);
		}
	}

	/**
	 * A filter of 0 returns every stored name unchanged. A filter of 1 keeps names whose file
	 * still exists. For example, with names [a,b] where only a exists, filter 1 gives [a]. Any
	 * other filter value gives an empty array.
	 */
	public String[] listFiles(int filter) {
		String[] listOfFiles = QuarantineFileDb.getAllFileNames();
		if (filter != 0) {
			Vector<String> listFiltered = new Vector<String>(
					listOfFiles.length);
			for (int iFile = 0; iFile < listOfFiles.length; iFile++) {
				switch (filter) {
				case 1:
					if (isQuarantined(listOfFiles[iFile]))
						listFiltered.addElement(listOfFiles[iFile]);
					break;
				default:
					// do nothing
				}
			}
			listOfFiles = new String[listFiltered.size()];
			listFiltered.copyInto(listOfFiles);
		}
		return listOfFiles;
	}

	/**
	 * Folds three strings with multiplier 47 starting from 1: hash = 47·(47·(47 + h(path)) +
	 * h(length)) + h(lastModified). The file's content is not read.
	 */
	private String computeFileHash(SecureFileDeleter file) {
		String path = file.getPath();
		long length = file.getSize();
		long lastModified = file.lastModified();
		long hash = 1;
		hash = 47 * hash + (path == null ? 0 : path.hashCode());
		String strLen = String.valueOf(length);
		hash = 47 * hash + (strLen == null ? 0 : strLen.hashCode());
		String strLastModified = String.valueOf(lastModified);
		hash = 47 * hash
				+ (strLastModified == null ? 0 : strLastModified.hashCode());
		return Long.toString(hash);
	}

	/**
	 * Bit 1 records readable and bit 2 writable, so a read-only file stores 1.
	 */
	private long getPermissions(SecureFileDeleter inputFile) {
		long permissions = 0;

		if (inputFile.canRead())
			permissions |= 1;

		if (inputFile.canWrite())
			permissions |= 2;

		return permissions;
	}

	/**
	 * Reverses getPermissions. A stored 1 makes the restored file readable but not writable.
	 */
	private void applyPermissions(long permissions, SecureFileDeleter outputFile) {
		outputFile.setReadable((permissions & 1) != 0);
		outputFile.setWritable((permissions & 2) != 0);
	}
}
