/*
 * Holds the anti-theft command queue state in one lazily created instance: a list of current
 * commands and a list of pending ones, each with its stored media results, plus an auto-answer
 * number, a push token and the last-used times for several actions. QueueStorage maps all of this
 * to and from a single JSON settings file whose name comes from a string resource. Each call that
 * reads a list first reloads it from the file, and each change (notifyChanged, the auto-answer
 * setter, the time setters) rewrites the whole file. load and save are synchronized on the
 * instance, and the time setters run their update and save on new threads.
 */
package com.bratavio.platform.antitheft.backend.settings;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntiTheftMedia;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtCommandQueue
{
	/**
	 * Created on the first getInstance call without locking, so two threads that call it first at
	 * the same moment can each build an instance and read the file.
	 */
	private static AtCommandQueue instance = null;
	private static final String settingsFileName = ResourceHelper.getStringResource(AntiTheftStrings.Messages.AUTOFEATURE_SETTINGS_FILENAME);
	public static String platformId = LicenseUrls.getAtBackupUrl();

	private String pushToken;
	private QueueStorage storage = null;
	/**
	 * Both lists keep their object identity: load clears and refills them in place, so references
	 * returned earlier see the reloaded contents.
	 */
	private ArrayList<ATCommand> cmdList = new ArrayList<ATCommand>();
	private ArrayList<ATCommand> pendingCmdList = new ArrayList<ATCommand>();
	private final int version = 0;
	private final long sequence = 0;
	private String autoAnswerNumber = "";
	private boolean autoAnswerEnabled = false;
	private long lastLockTime = 0;
	private long lastImageTime = 0;
	private long lastAudioTime = 0;
	private long lastVideoTime = 0;
	private long lastPickupTime = 0;
	private long lastDialTime = 0;

	private AtCommandQueue()
	{
		this.storage = new QueueStorage();
		this.storage.load();
	}

	public static AtCommandQueue getInstance()
	{
		if (instance == null) {
			instance = new AtCommandQueue();
		}
		return instance;
	}

	/**
	 * Reloads before returning, so changes to commands not yet written through notifyChanged are
	 * replaced by fresh ATCommand objects once the reload reaches the list; a command reference
	 * kept from before is then no longer in the list.
	 */
	public ArrayList<ATCommand> getCmdList()
	{
		load();
		return this.cmdList;
	}

	public ArrayList<ATCommand> getPendingCmdList()
	{
		load();
		return this.pendingCmdList;
	}

	/**
	 * The argument is not used; both lists and all scalar fields are rewritten.
	 */
	public void notifyChanged(ATCommand cmd)
	{
		save();
	}

	/**
	 * The number is kept as given here; save later trims it, or turns null into an empty string,
	 * before writing.
	 */
	public void setAutoAnswerNumber(String number)
	{
		this.autoAnswerNumber = number;

		boolean isValid = NumberUtils.isValidNumber(this.autoAnswerNumber);
		if (isValid)
		{
			this.autoAnswerEnabled = true;
		}
		else
		{
			this.autoAnswerEnabled = false;
		}
		save();
	}

	private synchronized boolean load()
	{
		return this.storage.load();
	}

	private synchronized void save()
	{
		this.storage.save();
	}

	/**
	 * Null or blank input returns false without comparing; otherwise NumberUtils.isSameNumber
	 * decides the match against the stored number.
	 */
	public boolean isAutoAnswerNumber(String num)
	{
		boolean status = false;
		if ((num != null) && (num.trim().length() > 0))
		{
			if (LogHelper.enabled)
				LogHelper.logMessage("AT", 3, "ATQueueProperties.isInAutoAnswerNumber()" + this.autoAnswerNumber);
			if (NumberUtils.isSameNumber(num, this.autoAnswerNumber))
				status = true;
		}
		return status;
	}

	public boolean isAutoAnswerEnabled()
	{
		return this.autoAnswerEnabled;
	}

	public String getPushToken()
	{
		return this.pushToken;
	}
	
	/**
	 * The field is set and saved on a new thread, so this returns before the file is written; two
	 * quick calls may finish in either order, so the later value is not guaranteed to be the one
	 * kept.
	 */
	public void setLastImageTime(final long sec)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				AtCommandQueue.this.lastImageTime = sec;
				AtCommandQueue.this.save();
			}
		}).start();
	}

	public void setLastAudioTime(final long sec)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				AtCommandQueue.this.lastAudioTime = sec;
				AtCommandQueue.this.save();
			}
		}).start();
	}

	public void setLastVideoTime(final long sec)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				AtCommandQueue.this.lastVideoTime = sec;
				AtCommandQueue.this.save();
			}
		}).start();
	}

	/**
	 * File keys differ from field names, and load and save use the same pairs: key_cmd_source is
	 * the parameter, key_cmd_sender the argument, key_cmd_successs the active flag,
	 * key_fail_reason the priority, key_cmd_intruder the locked flag, key_file_id the media status
	 * and key_storage_uri the folder name.
	 */
	private class QueueStorage
	{
		public boolean load()
		{
			boolean status = false;
			try
			{
				JSONObject json = SettingsFileStore.read(AtCommandQueue.settingsFileName);
				if (json != null)
				{
					// Scalars are assigned first with opt defaults, so a file missing "atCmdList"
					// still updates them before getJSONArray throws; the lists then stay as they
					// were and load returns false.
					AtCommandQueue.this.autoAnswerNumber = json.optString("key_auto_answer", "");
					if (AtCommandQueue.this.autoAnswerNumber != null) {
						// On load, the enabled flag comes from length alone: "12" enables
						// auto-answer, while "" or "7" disables it.
						if (AtCommandQueue.this.autoAnswerNumber.length() > 1)
							AtCommandQueue.this.autoAnswerEnabled = true;
						else
							AtCommandQueue.this.autoAnswerEnabled = false;
					}
					else {
						AtCommandQueue.this.autoAnswerEnabled = false;
					}

					AtCommandQueue.this.pushToken = json.optString("key_push_token", "");
					AtCommandQueue.this.lastLockTime = json.optLong("key_last_lock", 0);
					AtCommandQueue.this.lastImageTime = json.optLong("key_last_image", 0);
					AtCommandQueue.this.lastAudioTime = json.optLong("key_last_audio", 0);
					AtCommandQueue.this.lastDialTime = json.optLong("key_last_dial", 0);
					AtCommandQueue.this.lastPickupTime = json.optLong("key_last_pickup", 0);
					AtCommandQueue.this.lastVideoTime = json.optLong("key_last_video", 0);

					JSONArray array = json.getJSONArray("atCmdList");
					AtCommandQueue.this.cmdList.clear();
					if (array != null)
					{
						int size = array.length();
						for (int i = 0; i < size; i++)
						{
							JSONObject object = array.getJSONObject(i);
							String name = object.optString("key_cmd_name", "");
							String param = object.optString("key_cmd_source", "");
							String arg = object.optString("key_cmd_sender", "");
							boolean active = object.optBoolean("key_cmd_successs", false);
							int prio = object.optInt("key_fail_reason", 0);
							boolean locked = object.optBoolean("key_cmd_intruder", false);

							// The constructor takes the argument before the parameter, the reverse
							// of the order in which they are read above.
							ATCommand cmd = new ATCommand(name, arg, param);
							cmd.setActive(active);
							cmd.setPriority(prio);
							cmd.setLocked(locked);

							// Each current command must carry an "atMedList" array, which may be
							// empty; a missing one throws and stops the load with the list partly
							// filled.
							JSONArray resultArray = object.getJSONArray("atMedList");
							if (resultArray != null)
							{
								int resultSize = resultArray.length();
								for (int j = 0; j < resultSize; j++)
								{
									JSONObject resultObject = resultArray.getJSONObject(j);
									AntiTheftMedia.StorageLocation sl = new AntiTheftMedia.StorageLocation();

									sl.status = resultObject.optInt("key_file_id", 0);
									sl.filePath = resultObject.optString("key_file_path", "");
									sl.storageType = resultObject.optInt("key_storage_type", 0);
									sl.folderName = resultObject.optString("key_storage_uri", "");

									cmd.addResult(sl);
								}
							}
							AtCommandQueue.this.cmdList.add(cmd);
						}

					}

					JSONArray pendingArray = json.getJSONArray("atPendingCmdList");
					AtCommandQueue.this.pendingCmdList.clear();
					if (pendingArray != null)
					{
						int size = pendingArray.length();

						for (int i = 0; i < size; i++)
						{
							JSONObject object = pendingArray.getJSONObject(i);
							String name = object.optString("key_cmd_name", "");
							String param = object.optString("key_cmd_source", "");
							String arg = object.optString("key_cmd_sender", "");
							boolean active = object.optBoolean("key_cmd_successs", false);
							int prio = object.optInt("key_fail_reason", 0);
							boolean locked = object.optBoolean("key_cmd_intruder", false);

							ATCommand cmd = new ATCommand(name, arg, param);
							cmd.setActive(active);
							cmd.setPriority(prio);
							cmd.setLocked(locked);

							// Pending commands keep their results under "atPendingMedList", not
							// "atMedList"; save writes the same key.
							JSONArray resultArray = object.getJSONArray("atPendingMedList");
							if (resultArray != null)
							{
								int resultSize = resultArray.length();
								for (int j = 0; j < resultSize; j++)
								{
									JSONObject resultObject = resultArray.getJSONObject(j);
									AntiTheftMedia.StorageLocation sl = new AntiTheftMedia.StorageLocation();

									sl.status = resultObject.optInt("key_file_id", 0);
									sl.filePath = resultObject.optString("key_file_path", "");
									sl.storageType = resultObject.optInt("key_storage_type", 0);
									sl.folderName = resultObject.optString("key_storage_uri", "");

									cmd.addResult(sl);
								}
							}
							AtCommandQueue.this.pendingCmdList.add(cmd);
						}
					}

					// Reached only when both command arrays and every command's result array were
					// present.
					status = true;
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
					LogHelper.logWithStackTrace("SETTINGS", 5, "ATQueueProperties.read()", e, true);
			}
			return status;
		}

		public void save()
		{
			try
			{
				JSONObject object = new JSONObject();

				// Normalizes the field itself, not just the written value: null becomes "" and
				// surrounding spaces are trimmed, so " 123 " is both written and kept in memory as
				// "123".
				if (AtCommandQueue.this.autoAnswerNumber == null)
					AtCommandQueue.this.autoAnswerNumber = "";
				else
					AtCommandQueue.this.autoAnswerNumber = AtCommandQueue.this.autoAnswerNumber.trim();

				object.put("key_auto_answer", AtCommandQueue.this.autoAnswerNumber);
				// With org.json, putting a null token removes the key, and a later load reads it
				// back as "".
				object.put("key_push_token", AtCommandQueue.this.pushToken);
				object.put("key_last_audio", AtCommandQueue.this.lastAudioTime);
				object.put("key_last_dial", AtCommandQueue.this.lastDialTime);
				object.put("key_last_image", AtCommandQueue.this.lastImageTime);
				object.put("key_last_lock", AtCommandQueue.this.lastLockTime);
				object.put("key_last_pickup", AtCommandQueue.this.lastPickupTime);
				object.put("key_last_video", AtCommandQueue.this.lastVideoTime);
				JSONArray array = new JSONArray();
				int size = AtCommandQueue.this.cmdList.size();
				for (int i = 0; i < size; i++)
				{
					ATCommand cmd = (ATCommand)AtCommandQueue.this.cmdList.get(i);
					JSONObject cmdobj = new JSONObject();
					cmdobj.put("key_cmd_name", cmd.getName());

					cmdobj.put("key_cmd_source", cmd.getParameter());
					cmdobj.put("key_cmd_sender", cmd.getArgument());
					cmdobj.put("key_cmd_successs", cmd.isActive());
					cmdobj.put("key_fail_reason", cmd.getPriority());
					cmdobj.put("key_cmd_intruder", cmd.isLocked());
					ArrayList<AntiTheftMedia.StorageLocation> slList = cmd.getResults();
					JSONArray sllist = new JSONArray();

					for(AntiTheftMedia.StorageLocation sl:slList){
						JSONObject resultObject=new JSONObject();
						resultObject.put("key_file_path",sl.filePath);
						resultObject.put("key_file_id",sl.status);
						resultObject.put("key_storage_type",sl.storageType);
						resultObject.put("key_storage_uri",sl.folderName);

						sllist.put(resultObject);
					}
					cmdobj.put("atMedList", sllist);

					array.put(cmdobj);
				}
				object.put("atCmdList", array);

				// Pending commands are serialized the same way as current ones, except for the key
				// their results go under.
				JSONArray pendingcmdArray = new JSONArray();
				int pendingCmdSize = AtCommandQueue.this.pendingCmdList.size();
				for (int i = 0; i < pendingCmdSize; i++)
				{
					ATCommand cmd = (ATCommand)AtCommandQueue.this.pendingCmdList.get(i);
					JSONObject cmdobj = new JSONObject();
					cmdobj.put("key_cmd_name", cmd.getName());

					cmdobj.put("key_cmd_source", cmd.getParameter());
					cmdobj.put("key_cmd_sender", cmd.getArgument());
					cmdobj.put("key_cmd_successs", cmd.isActive());
					cmdobj.put("key_fail_reason", cmd.getPriority());
					cmdobj.put("key_cmd_intruder", cmd.isLocked());
					ArrayList<AntiTheftMedia.StorageLocation> slList = cmd.getResults();
					JSONArray sllist = new JSONArray();

					for(AntiTheftMedia.StorageLocation sl:slList){
						JSONObject resultObject=new JSONObject();
						resultObject.put("key_file_path",sl.filePath);
						resultObject.put("key_file_id",sl.status);
						resultObject.put("key_storage_type",sl.storageType);
						resultObject.put("key_storage_uri",sl.folderName);

						sllist.put(resultObject);
					}
					cmdobj.put("atPendingMedList", sllist);
					pendingcmdArray.put(cmdobj);
				}
				object.put("atPendingCmdList", pendingcmdArray);
				// The JSON snapshot and the file write are both serialized on the queue object,
				// which the caller holds.
				synchronized (AtCommandQueue.this)
				{
					SettingsFileStore.writeJson(AtCommandQueue.settingsFileName, object);
				}
			}
			catch (Exception e)
			{
				// Failures are only logged; save returns nothing, so callers cannot tell that the
				// file was not written.
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("SETTINGS", 5, "ATQueueProperties.write()", e);
			}
		}
	}
}
