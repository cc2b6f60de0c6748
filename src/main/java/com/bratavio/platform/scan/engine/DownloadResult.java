/*
 * Records the outcome of a download as an overall status and error code, one FileEntry per file,
 * optional mirror links and a free-text message. toJSON writes status, error, file entries and
 * mirror links under fixed keys, and fromJSON rebuilds an instance from that same shape, so the
 * two must change together. The message is written by neither toJSON nor toString, so it does not
 * survive a JSON round trip.
 */
package com.bratavio.platform.scan.engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResult {

	private int mStatus;
	private int mErrorCode;
	private String message;
	/**
	 * Created lazily by addFile, so getFiles returns null for a result that has no entries yet.
	 */
	private List<FileEntry> mFileInfoList = null;
	/**
	 * Holds whatever list setMirrorLinks received; fromJSON leaves it null when the JSON array is
	 * empty.
	 */
	private List<String> mirrorLinks = null;


	public void addFile(FileEntry fileEntry) {

		if (mFileInfoList == null) {
			mFileInfoList = new ArrayList<FileEntry>();
		}
		mFileInfoList.add(fileEntry);
	}

	public List<FileEntry> getFiles() {

		// Returns the internal list itself, so changes the caller makes show up in this result and
		// in toJSON.
		return mFileInfoList;
	}

	public int fileCount() {

		return ((null != mFileInfoList) && (0 != mFileInfoList.size())) ? mFileInfoList.size() : 0;
	}

	public int countFailedFiles() {

		int failures = 0;

		if ((null != mFileInfoList) && (0 != mFileInfoList.size())) {

			for (FileEntry entry : mFileInfoList) {
				// Only an entry status of exactly 2 counts; entries with statuses 0, 2, 1, 2 give
				// 2.
				failures += (2 == entry.getStatus()) ? 1 : 0;
			}
		}
		return failures;
	}

	public int getStatus() {

		return mStatus;
	}

	public void setStatus(int status) {

		mStatus = status;
	}

	public int getErrorCode() {

		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {

		mErrorCode = errorCode;
	}

	public List<String> getMirrorLinks() {

		return mirrorLinks;
	}

	public void setMirrorLinks(List<String> mirrorLinks) {

		this.mirrorLinks = mirrorLinks;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append("ScanEngineFileDownloadEvent{");
		builder.append("mStatus=").append(mStatus);
		builder.append(", mErrorCode=").append(mErrorCode);
		builder.append("}");

		return builder.toString();
	}

	/**
	 * Per-file name, status and error code; status and error can be changed after construction,
	 * and status 2 is what countFailedFiles counts.
	 */
	public static class FileEntry {

		public FileEntry(String fileName, int fileStatus, int error) {

			mFileName = fileName;
			mState = fileStatus;
			mError = error;
		}

		public String getFileName() {

			return mFileName;
		}

		public int getStatus() {

			return mState;
		}

		public int getError() {

			return mError;
		}

		public void setStatus(int status) {

			mState = status;
		}

		public void setError(int error) {

			mError = error;
		}

		private String mFileName;
		private int mState;
		private int mError;
	}

	public String toJSON() {

		JSONObject downloadResult = new JSONObject();
		String json;

		try {
			downloadResult.put("KEY_FINAL_STATUS", getStatus());
			downloadResult.put("KEY_FINAL_ERROR", getErrorCode());

			JSONArray fileArray = new JSONArray();

			// A null list and an empty list both produce an empty array, so the key is always
			// written, and fromJSON requires it.
			if (mFileInfoList != null && mFileInfoList.size() > 0) {
				for (FileEntry entry : mFileInfoList) {
					JSONObject fileInfo = new JSONObject();
					fileInfo.put("KEY_FILE_NAME", entry.getFileName());
					fileInfo.put("KEY_FILE_STATUS", entry.getStatus());
					fileInfo.put("KEY_FILE_ERROR", entry.getError());
					fileArray.put(fileInfo);
				}
			}
			downloadResult.put("KEY_FILE_INFO_LIST", fileArray);
			JSONArray mirrorLinksArray = new JSONArray();


			if (mirrorLinks != null && mirrorLinks.size() > 0) {
				for (String mirrorlink : mirrorLinks) {
					JSONObject mirrorLinkInfo = new JSONObject();
					// Each link is wrapped in an object under KEY_MIRROR_LINK rather than written
					// as a bare string; fromJSON reads it back with getJSONObject and getString.
					mirrorLinkInfo.put("KEY_MIRROR_LINK", mirrorlink);
					mirrorLinksArray.put(mirrorLinkInfo);
				}
			}
			downloadResult.put("KEY_ENGINE_MIRROR_LINKS", mirrorLinksArray);

			json = downloadResult.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}

		return json;

	}

	public static DownloadResult fromJSON(String message) {

		DownloadResult result = null;
		try {
			result = new DownloadResult();
			JSONObject builder = new JSONObject(message);

			// Both top-level values and both arrays must be present, since org.json throws
			// JSONException for a missing key, and the catch below then returns null.
			int status = (Integer) builder.get("KEY_FINAL_STATUS");
			int errorCode = (Integer) builder.get("KEY_FINAL_ERROR");

			result.setStatus(status);
			result.setErrorCode(errorCode);


			JSONArray jsonArray = builder.getJSONArray("KEY_FILE_INFO_LIST");

			int arrayLenght = jsonArray.length();
			// With an empty array addFile is never called, so getFiles stays null.
			if (arrayLenght > 0) {
				for (int i = 0; i < arrayLenght; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					result.addFile(new FileEntry(jsonObject.getString("KEY_FILE_NAME"),
							jsonObject.getInt("KEY_FILE_STATUS"),
							jsonObject.getInt("KEY_FILE_ERROR")
					));
				}
			}
			JSONArray mirrorArray = builder.getJSONArray("KEY_ENGINE_MIRROR_LINKS");
			int arrayMirrorLength = mirrorArray.length();
			List<String> mirrorLinks = null;
			// Links are set only when the array has elements, so an empty array leaves
			// getMirrorLinks returning null.
			if (arrayMirrorLength > 0) {
				mirrorLinks = new ArrayList<>();
				for (int i = 0; i < arrayMirrorLength; i++) {
					JSONObject jsonObject = mirrorArray.getJSONObject(i);
					mirrorLinks.add(jsonObject.getString("KEY_MIRROR_LINK"));
				}
				result.setMirrorLinks(mirrorLinks);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards the partly filled result, so callers get either a fully read object or
			// null.
			result = null;
		}

		return result;
	}

	public String getMessage() {

		return message;
	}

	public void setMessage(String message) {

		this.message = message;
	}
}
