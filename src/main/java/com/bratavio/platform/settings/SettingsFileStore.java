/*
 * Stores named settings as encrypted byte blobs in a SettingsDbHelper database and converts them
 * to and from JSONObject. Reading decrypts with getSecretKey() and parses the first text line as
 * JSON, while writing serializes the JSON, encrypts it with the same key and stores the bytes.
 * Bundled defaults under the "settings" asset folder are decrypted with getPassword(),
 * re-encrypted with getSecretKey() and stored. All state is static and shared: the database helper
 * and the set of names written through putBytes in this process.
 */
package com.bratavio.platform.settings;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.crypto.util.CipherStreams;
import com.bratavio.lib.crypto.util.CryptoException;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFileStore
{
	/**
	 * Built once at class load from the app context, so the application context must exist before
	 * this class is first touched.
	 */
	private final static String secretKey = "heal" + ApplicationUtils.getAppUid(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName()) + "quick";

	public static String getSecretKey()
	{
		return secretKey;
	}

	public static String getPassword()
	{
		return "@u!ck123";
	}

	public static SettingsDbHelper store;
	/**
	 * Only putBytes and remove update this set; writeJson stores without recording the name.
	 */
	private static Set<String> keys;

	public static void initialize()
	{
		if(store == null)
		{
			store = new SettingsDbHelper(ApplicationManager.getAppContext());
		}
		if(keys == null)
		{
			keys = new HashSet<String>();
		}
	}

	public static boolean contains(String name)
	{
		if(store == null)
			initialize();
		return store.hasSetting(name);
	}

	public static long checksum(JSONObject json)
	{
		ChecksumCalculator calculator = new ChecksumCalculator();
		calculator.update(json.toString().getBytes());
		return calculator.getChecksum();
	}

	/**
	 * The stored checksum covers the JSON without its own field, so the field is removed from the
	 * caller's object before recomputing, and that object stays changed afterwards.
	 */
	public static boolean verifyChecksum(JSONObject json)
	{
		boolean flag = true;
		if(json == null)
		{
			flag = false;
		}
		else
		{
			try
			{
				long l = json.getLong("qhjsonfilechecksum");
				json.remove("qhjsonfilechecksum");
				if(l != checksum(json))
				{
					flag = false;
				}
			}
			catch(JSONException jsonexception)
			{
			}
		}
		return flag;
	}

	public static void putBytes(String name, byte[] bytes)
	{
		if(store == null)
		{
			initialize();
		}
        keys.add(name);
        store.putSetting(name, bytes);
	}

	public static void remove(String name)
	{
		if(store == null)
		{
			initialize();
		}
        keys.remove(name);
        store.deleteSetting(name);
	}

	/**
	 * Returns null and logs on any failure, including a missing setting or a store that has not
	 * been initialized yet. Only the first line of the decrypted text is parsed, which is enough
	 * because writeJson writes JSONObject.toString() as a single line.
	 */
	public static JSONObject read(String name)
	{
		JSONObject jsonobject = null;
		try
		{
			byte[] input = store.getSetting(name);
			ByteArrayInputStream stream1 = new ByteArrayInputStream(input);
			InputStream is = CipherStreams.decryptStream(getSecretKey(), stream1);
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(is));
			String s = bufferedreader.readLine();
            bufferedreader.close();
			jsonobject = new JSONObject(s);
		}
		catch(Exception exception)
		{
            if(LogHelper.enabled)
			    LogHelper.logWithThrowable("SETTINGS", android.util.Log.WARN, "Failed to read settings for " + name, exception);
		}
		return jsonobject;
	}

	public static boolean writeJson(String name, JSONObject json)
	{
		boolean flag;
		try
		{
			String s = json.toString();
            ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
			OutputStream os = CipherStreams.encryptStream(getSecretKey(), stream);
			BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(os));
			bufferedwriter.write(s);
            // Closing flushes the writer and the cipher stream, so the buffer holds the complete
            // encrypted data before it is stored.
            bufferedwriter.close();
            store.putSetting(name, stream.toByteArray());
			flag = true;
		}
		catch(Exception exception)
		{
			if(LogHelper.enabled)
			    LogHelper.logWithThrowable("SETTINGS", android.util.Log.WARN, "Failed to write settings for " + name, exception);
			flag = false;
		}
		return flag;
	}

	/**
	 * Falls back to deleting the setting when the bundled asset cannot be opened or decrypted.
	 */
	public static void restoreDefault(String name)
	{
		try
		{
			loadAsset(name);
		}
		catch(Exception exception)
		{
            remove(name);
		}
	}

	public static Set<String> getKeys()
	{
		return keys;
	}

	public static void loadAsset(String name) throws CryptoException, IOException
	{
		InputStream stream1 = ApplicationManager.getAppContext().getAssets().open("settings" + File.separator + name, AssetManager.ACCESS_BUFFER);
		InputStream is = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
		try
		{
			is = CipherStreams.decryptStream(getPassword(), stream1);
			// The asset is stored re-encrypted under the per-app key, so read() can decrypt it
			// just like data saved by writeJson.
			OutputStream os = CipherStreams.encryptStream(getSecretKey(), stream);
			StreamUtils.copy(is, os, 4096);
		}
		finally
		{
			try
			{
				if(is != null)
					is.close();
			}
			finally
			{
				stream1.close();
			}
		}
		putBytes(name, stream.toByteArray());
	}

	/**
	 * Adds up bytes as signed values into a running long. For "{}", the total is 123 + 125 = 248.
	 */
	public static class ChecksumCalculator
	{
		private long checksum;

		public long getChecksum()
		{
			return checksum;
		}

		public void update(byte[] bytes, int start, int len)
		{
			long l = checksum;
            while(start < len)
            {
                byte byte0 = bytes[start];
                l += byte0;
                start++;
            }

            checksum = l;

		}

		public void update(byte[] bytes)
		{
			update(bytes, 0, bytes.length);
		}
	}
}
