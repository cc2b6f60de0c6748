/*
 * Wraps Android SharedPreferences files opened in private mode. It offers plain typed get and put
 * helpers, plus putEncrypted and getEncrypted, which AES-encrypt the key, the value or both
 * according to a mode constant. The AES key is the first 16 characters of the app's uid followed
 * by its package name, and ciphertext is stored as uppercase hex. Each helper reopens the named
 * file on every call, and writes go through apply(), so they are committed asynchronously. Any
 * crypto failure is swallowed and yields null, so a write can store null and a read can return
 * null.
 */
package com.bratavio.lib.exception.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {
	// Modes for putEncrypted / getEncrypted
	public static final int ENCRYPTED_KEY = 1;
	public static final int ENCRYPTED_VALUE = 2;
	/**
	 * Modes are matched by equality, so any other int, such as 0, stores both key and value in
	 * plain text.
	 */
	public static final int ENCRYPTED_KEY_VALUE = 3;

	public static void putEncrypted(Context c, String prefFileName, String key, String value, int encryptionMode) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		key = encryptKey(c, key, encryptionMode);
		value = ((ENCRYPTED_VALUE == encryptionMode || ENCRYPTED_KEY_VALUE == encryptionMode) ? encrypt(c, value) : value);
		prefs.edit().putString(key, value).apply();
	}

	public static String getEncrypted(Context c, String prefFileName, String key, String defValue, int encryptionMode) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		// ENCRYPTED_VALUE looks up the key as given; other modes pass through encryptKey. Finding
		// an encrypted key depends on encrypt returning the same hex every time for the same input
		// and seed.
		String value = prefs.getString(((ENCRYPTED_VALUE == encryptionMode)) ? key : encryptKey(c, key, encryptionMode), defValue);
		// Only ENCRYPTED_VALUE and ENCRYPTED_KEY_VALUE decrypt. A missing key's defValue is decrypted too, so it
		// must already be encrypted hex; null and "" pass through.
		return (ENCRYPTED_VALUE == encryptionMode || ENCRYPTED_KEY_VALUE == encryptionMode) ? decrypt(c, value) : value;
	}

	private static String encryptKey(Context c, String key, int encryptionMode) {
		switch (encryptionMode) {
		case ENCRYPTED_KEY:
		case ENCRYPTED_KEY_VALUE:
			return encrypt(c, key);
		}
		return key;
	}

	// Key material: the app's uid followed by its package name
	private static String getKeySeed(Context context) {
		String packageName = context.getPackageName();
		// Example: uid 10123 and package "com.example.app" give the seed "10123com.example.app";
		// if the uid lookup fails, the seed starts with "-1".
		return new StringBuilder().append(getUid(context, packageName)).append(packageName).toString();
	}

	/**
	 * Returns -1 when the lookup throws, for example when the package name is not found.
	 */
	private static int getUid(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return info.uid;
		} catch (Exception e) {
		}
		return -1;
	}

	private static String encrypt(Context context, String _sStr) {
		String _sResult = null;
		if (_sStr == null || _sStr.equals("")) {
			return _sStr;
		}
		String keySeed = getKeySeed(context);
		// For the seed above, the key is "10123com.example", whose 16 bytes make an AES-128 key; a
		// seed shorter than 16 characters falls back to the fixed string.
		String key = (keySeed.length() < 16) ? "MYSECRETKEYQUICK" : keySeed.substring(0, 16);
		SecretKeySpec ks = new SecretKeySpec(key.getBytes(), "AES");
		try {
			Cipher oCipher = Cipher.getInstance("AES");
			oCipher.init(Cipher.ENCRYPT_MODE, ks);
			byte[] src = oCipher.doFinal(_sStr.getBytes());
			_sResult = toHex(src, true);
		} catch (NoSuchAlgorithmException e1) {
		} catch (NoSuchPaddingException e1) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e1) {
		} catch (BadPaddingException e1) {
		} catch (Exception e) {
		}
		// Stays null if any step threw, because every exception is caught above.
		return _sResult;
	}

	private static String decrypt(Context context, String _encstr) {
		String _sResult = null;
		if (_encstr == null || _encstr.equals("")) {
			return _encstr;
		}
		String keySeed = getKeySeed(context);
		String key = (keySeed.length() < 16) ? "MYSECRETKEYQUICK" : keySeed.substring(0, 16);
		SecretKeySpec ks = new SecretKeySpec(key.getBytes(), "AES");
		try {
			Cipher oCipher = Cipher.getInstance("AES");
			oCipher.init(Cipher.DECRYPT_MODE, ks);
			// If the stored text is not valid hex, fromHex returns null, doFinal then throws, and
			// the catch below turns that into a null result.
			byte[] src = fromHex(_encstr);
			byte[] _byteResult = oCipher.doFinal(src);
			// Uses the default charset, which mirrors getBytes() in encrypt.
			_sResult = new String(_byteResult);
		} catch (NoSuchAlgorithmException e1) {
		} catch (NoSuchPaddingException e1) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e1) {
		} catch (BadPaddingException e1) {
		} catch (Exception e) {
		}
		return _sResult;
	}

	private static String toHex(byte[] src, boolean upperCase) {
		if (src == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(2 * src.length);
		for (int i = 0; i < src.length; i++) {
			appendHex(result, src[i], upperCase);
		}
		return result.toString();
	}

	private static byte[] fromHex(String hexString) {
		byte[] result = null;
		if (hexString == null || hexString.trim().equals("")) {
			return result;
		}
		// An odd length drops the last character; for example, "0A1" gives the single byte 0x0A.
		result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++) {
			try {
				result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return result;
	}

	private static void appendHex(StringBuffer sb, byte b, boolean upperCase) {
		if (upperCase) {
			// Shift binds tighter than &, so this is (b >> 4) & 0xF; the mask strips sign
			// extension. For b = -1 both digits are 15, which gives "FF".
			sb.append("0123456789ABCDEF".charAt(0xF & b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
		} else {
			sb.append("0123456789abcdef".charAt(0xF & b >> 4)).append("0123456789abcdef".charAt(b & 0xF));
		}
	}

	public static String getString(Context c, String prefFileName, String key, String defValue) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	public static void putString(Context c, String prefFileName, String key, String value) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context c, String prefFileName, String key, boolean defValue) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}

	public static void putBoolean(Context c, String prefFileName, String key, boolean value) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void remove(Context c, String prefFileName, String key) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().remove(key).apply();
	}

	public static boolean getBoolean(Context c, String prefFileName, String key) {
		return getBoolean(c, prefFileName, key, false);
	}

	/**
	 * defValue is unboxed for getInt, so a null default throws NullPointerException; putInt,
	 * getLong and putLong unbox in the same way.
	 */
	public static Integer getInt(Context c, String prefFileName, String key, Integer defValue) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	public static void putInt(Context c, String prefFileName, String key, Integer value) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).apply();
	}

	public static Long getLong(Context c, String prefFileName, String key, Long defValue) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return prefs.getLong(key, defValue);
	}

	public static void putLong(Context c, String prefFileName, String key, Long value) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().putLong(key, value).apply();
	}

	public static void clear(Context c, String prefFileName) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		prefs.edit().clear().apply();
	}

	/**
	 * Checks the key as given, so an entry stored under an encrypted key is not found by its plain
	 * name.
	 */
	public static boolean contains(Context c, String prefFileName, String key) {
		SharedPreferences prefs = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return prefs.contains(key);
	}
}
