package com.bratavio.lib.encoding;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static byte[] decodeBase64(String encodedString) {
        return Base64.decode(encodedString,Base64.DEFAULT);
    }

    /**
     * Replaces the buffer's text with its decoded bytes, one char per byte (ISO-8859-1), and returns
     * the new length. Invalid Base64 throws before the buffer is changed.
     */
    public static int decodeBase64InPlace(StringBuffer buf) {
        byte[] temp = Base64.decode(new String(buf),Base64.DEFAULT);
        try {
        	String s = new String(temp, "ISO-8859-1");
        	buf.setLength(0);
        	buf.append(s);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return buf.length();
    }
    
    public static String encodeBase64(byte[] data) {
        // DEFAULT inserts line breaks every 76 characters and ends with a newline.
        return Base64.encodeToString(data,Base64.DEFAULT);
    }
}
