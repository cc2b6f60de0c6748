package com.bratavio.java.common;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.FileDigest;

public class AesEncryptor {
	/**
	 * encrypt passed string and return equivalent byte array
	 * @param val string to encrypt
	 * @return encrypted bytes, or null on failure
	 */
	public static byte[] encrypt(String val) {
		byte[] encryptedValue = null;
		
		if(val == null || isBlank(val))
			return encryptedValue;
	   
		Cipher cipher;
		try {
			String cipherConfig = AesEncryptor
					.resolveConstant("E48880E6B080E6BC80E79C80E69880E6A480E78C80E6A080E2BC80E48C80E48880E48C80E2BC80E58080E4AC80E48C80E58C80E39480E58080E68480E69080E69080E6A480E6B880E69C80");
			if(cipherConfig == null)
				return encryptedValue;
			cipher = Cipher
					.getInstance(cipherConfig);
			if(cipher == null)
				return encryptedValue;
		} catch (NoSuchAlgorithmException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
			return encryptedValue;
		} catch (NoSuchPaddingException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
			return encryptedValue;
		}
		try {
			String initVector = AesEncryptor
					.resolveConstant("E68880E6B080E6BC80E79C80E69880E6A480E78C80E6A080");
			if(initVector == null)
				return encryptedValue;
			IvParameterSpec iv = new IvParameterSpec(initVector.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, createKey(), iv);
		} catch (InvalidKeyException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
			return encryptedValue;
		} catch (InvalidAlgorithmParameterException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
			return encryptedValue;
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
			return encryptedValue;
		}
		try {
			encryptedValue = cipher.doFinal(val.getBytes());
		} catch (IllegalBlockSizeException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
		} catch (BadPaddingException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}
		}
		return encryptedValue;
	}
		
	    
	private static SecretKeySpec createKey() {
		byte[] keyBytes = AesEncryptor.getKeyBytes();
		String algoTag = AesEncryptor
				.resolveConstant("E48880E6B080E6BC80E79C80E69880E6A480E78C80E6A080");
		return algoTag == null ? null : new SecretKeySpec(keyBytes, algoTag);
	}
	
	private static byte[] getKeyBytes() {
		byte[] KEY;
		String key = AesEncryptor
				.resolveConstant("E68C80E6BC80E6B480E2B880E78480E79480E6A480E68C80E6AC80E6A080E69480E68480E6B080E2B880E6B480E6BC80E68880E6A480E6B080E69480E2B880E68480E6B880E69080E78880E6BC80E6A480E69080");
		KEY = key.getBytes();
		return KEY;
	}
	
	private static boolean isBlank(String str) {
		return str.trim().length() == 0;
	}
	
	public static String resolveConstant(String value) {
		if (value == null || value.equals("")) {
			return null;
		} else {
			return FileDigest.unscrambleString(value);
		}
	}
}
