package com.bratavio.java.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.bratavio.lib.logging.LogHelper;

public class DigestUtil {

	public DigestUtil() {
	}

	public static String digest(byte[] msg) {
		String digest = null;
		if (msg == null) {
			return null;
		}
		if (msg.length <= 0) {
			return null;
		}
		try {
			String algorithm = AesEncryptor
					.resolveConstant("E58C80E4A080E48480E2B480E38480");
			if (algorithm == null) {
				return null;
			}

			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(msg);
			byte[] resultDigest = md.digest();
			digest = toHex(resultDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable(
						"GENERAL", 5,
						" ", e);
			}
		}
		return digest;
	}

	public static String toHex(byte[] digest) {
		String resultHex = null;
		if (digest == null) {
			return null;
		}
		int l = digest.length;
		if (l <= 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l; i++) {
			String hexByte = toHexByte(digest[i]);
			sb.append(hexByte);
		}
		resultHex = new String(sb);
		return resultHex;
	}

	private static String toHexByte(byte b) {
		String hexByte = Integer.toHexString(b & 0xff).toUpperCase();

		if (1 == hexByte.length()) {

			hexByte = '0' + hexByte;

		}

		return hexByte;
	}
}
