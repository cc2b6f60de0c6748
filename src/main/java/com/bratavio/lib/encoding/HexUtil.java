/*
 * Turns a byte array into a hex string of two characters per byte, choosing the upper- or
 * lower-case digit table. A null array gives "".
 */
package com.bratavio.lib.encoding;

/**
 * To display binary (i.e. byte array) data as hexadecimal data.
 */
public class HexUtil {
	private static final String HEX = "0123456789ABCDEF";
	private static final String hex = "0123456789abcdef";
	
    public static String toHex(byte[] bytes, boolean bUpperCase) {
    	String s;
    	if (bytes == null) 
    		s = "";
    	else {
	        StringBuffer str = new StringBuffer(bytes.length * 2);
	        
	        for (int i = 0; i < bytes.length; i++) {
	        	appendHexByte(str, bytes[i], bUpperCase);
	        }
			s = str.toString();
	    }
		return s;
    }
    
    private static void appendHexByte(StringBuffer s, byte b, boolean bUpperCase) {
    	if (bUpperCase) {
    		// The high nibble is masked after the shift because bytes are signed. For (byte)0xA5 =
    		// -91, -91 >> 4 is -6, and -6 & 0x0F gives 10, which is 'A'. Then -91 & 0x0F gives 5,
    		// so the output is "A5".
    		s.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
    	}
    	else {
    		s.append(hex.charAt((b >> 4) & 0x0F)).append(hex.charAt(b & 0x0F));
    	}
    }
}
