/*
 * Static helpers that turn hex text into bytes, turn bytes into an RSA public key, and run RSA
 * decryption with such a key. Each public method catches its own checked exceptions, logs them
 * when logging is enabled, and returns null instead of throwing, so callers must check for null
 * after every step.
 */
package com.bratavio.java.antitheft;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.AntitheftException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RdmKeyHelper {
	
	
	/**
	 * Expects the key in X.509 encoding; returns null if the bytes are not a valid key spec or if
	 * RSA is not available.
	 */
	public static PublicKey decodePublicKey(byte[] rawPublicKey){
		
		PublicKey pubKey = null;
		KeyFactory kf;
		try {
			kf = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(rawPublicKey);
			pubKey = (PublicKey) kf.generatePublic(keySpec);
		} catch (InvalidKeySpecException e) {
			if(LogHelper.enabled){
			    LogHelper.logWithThrowable("AT", 5, "RDMToolHelper Invalid key : ", e);
			} 
		}catch(NoSuchAlgorithmException eAlgo){
			if(LogHelper.enabled){
			    LogHelper.logWithThrowable("AT", 5, "RDMToolHelper no algo present : ", eAlgo);
			} 
		}
		
		
		return pubKey;
	}
	
	
	//convert hex string to byte array
	public static byte[] decodeHex(String strData){
		// Returns null when the text has an odd length or holds a non-hex character.
		byte[] data = null;
		try {
			data = hexToBytes(strData.toCharArray());
		} catch (AntitheftException ex) {
			if(LogHelper.enabled){
			    LogHelper.logMessage("AT", 5, "RDMToolHelper decoder ex:  "+ex);
			} 
		}
		return data;
	}

	
	/**
	 * Decrypts with RSA in ECB mode with PKCS#1 v1.5 padding. Returns null if the cipher cannot be
	 * created, if the key is rejected, or if the input has the wrong size or padding.
	 */
	public static byte[] rsaDecrypt(byte[] encryptedDataBytes, PublicKey key){
		byte[] decryptedData=null;
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
		    if(LogHelper.enabled){
                LogHelper.logWithThrowable("AT", 5, "RDMToolHelper NoSuchAlgorithmException : ", e);
            } 
			cipher = null;
		} catch (NoSuchPaddingException e) {
		    if(LogHelper.enabled){
                LogHelper.logWithThrowable("AT", 5, "RDMToolHelper NoSuchPaddingException: ", e);
            } 
			cipher = null;
		}

		if (cipher != null) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, key);
			} catch (InvalidKeyException e) {
		        if(LogHelper.enabled){
                    LogHelper.logWithThrowable("AT", 5, "RDMToolHelper InvalidKeyException ", e);
                } 
				return decryptedData;
			}

			try {
				decryptedData = cipher.doFinal(encryptedDataBytes);
			} catch (IllegalBlockSizeException e) {
		        if(LogHelper.enabled){
                    LogHelper.logWithThrowable("AT", 5, "RDMToolHelper IllegalBlockSizeException ", e);
                } 
			} catch (BadPaddingException e) {
		        if(LogHelper.enabled){
                    LogHelper.logWithThrowable("AT", 5, "RDMToolHelper BadPaddingException ", e);
                } 
			}
		}    
		
		return decryptedData;
	}
	
	/**
	 * Returns a fixed key as hex text, in the form decodeHex accepts.
	 */
	public static String getPublicKeyHex(){
		return "305C300D06092A864886F70D0101010500034B003048024100D5B64BDE17C1CF02D9BACD3CD076C46BD112EB2ACC4EC3178FF3699E80D5675B025A00B25ABBE815EDE19F6DB8948F2F4579F5D903824C26B272A539139F32F70203010001";
	}
	
	private static byte[] hexToBytes(char[] hex) throws AntitheftException {
		// An odd count is refused before the loop, so each pass can read two characters without
		// running past the end.
		if ((hex.length & 1) != 0) {
			throw new AntitheftException("Odd number of characters.");
		}
		int length = hex.length / 2;
		byte[] raw = new byte[length];
		int counter = 0;
		for (int i = 0; i < length; i++) {
			int hi = hexDigit(hex[counter], counter);
			counter++;
			int low = hexDigit(hex[counter], counter);
			counter++;
			// The first digit is the high nibble: "A7" gives (10 << 4) | 7 = 0xA7, stored as a
			// signed byte.
			raw[i] = (byte) ((hi << 4) | low);
		}
		return raw;
	}

	private static int hexDigit(char charVal, int counter) throws AntitheftException {
		// Character.digit accepts both upper and lower case letters and returns -1 for anything
		// else.
		int bits = Character.digit(charVal, 16);
		if (bits == -1) {
			throw new AntitheftException("Illegal hexadecimal charcter "
					+ charVal + " at index " + counter);
		}
		return bits;
	}
}
