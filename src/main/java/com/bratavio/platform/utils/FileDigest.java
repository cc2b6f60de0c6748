/*
 * Computes a hex digest of a file by streaming it through a DigestInputStream whose algorithm name
 * comes from unscrambleString at run time. hashFile logs any failure and returns null, but still
 * closes both streams. unscrambleString turns a hex string into bytes, then into chars, and swaps
 * the two bytes of each char. Both paths also add bytes into the static byteSum.
 */
package com.bratavio.platform.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import com.bratavio.lib.logging.LogHelper;

public class FileDigest {
    static int byteSum = 0;

    /**
     * Bytes are signed, so values from 0x80 up lower the sum; a null array adds nothing.
     */
    private static void sumBytes(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i)
                byteSum += bytes[i];
        }
    }

    public static String hashFile(String filePath) {
        String fileHash = null;
        FileInputStream fileInputStream = null;
        InputStream digestInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            MessageDigest md = MessageDigest.getInstance(unscrambleString("E4B480E49080E39480"));
            digestInputStream = new DigestInputStream(fileInputStream, md);
            // 1 << 18 gives a 262144-byte buffer, and reading until read stops returning data is
            // what passes every byte of the file through the digest.
            byte[] buffer = new byte[1 << 18];
            int len = digestInputStream.read(buffer);
            while (len > 0)
                len = digestInputStream.read(buffer);
            sumBytes(buffer);
            fileHash = com.bratavio.lib.encoding.HexUtil.toHex(md.digest(), true);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 5, "FileUtils.bc " + e.toString());
        }

        // Closing the DigestInputStream also closes the file stream it wraps; the separate close
        // below covers a failure before the wrapper was built.
        if (digestInputStream != null)
            try {
                digestInputStream.close();
            } catch (IOException e) {
            }

        if (fileInputStream != null)
            try {
                fileInputStream.close();
            } catch (IOException e) {
            }
        return fileHash;
    }

    public static String unscrambleString(String input) {
        String cOut = null;
        if (input != null) {
            byte[] decodedBytes = hexToBytes(input);
            String decoded = new String(decodedBytes);
            StringBuffer sb = new StringBuffer();
            sumBytes(decoded.getBytes());
            for (int i = 0; i < decoded.length(); i++) {
                char c = decoded.charAt(i);
                // Swaps the high and low byte of each char, so 0x1234 becomes 0x3412.
                char ct = (char) (c << 8);
                c = (char) ((0xff00 & c) >> 8);
                c |= ct;
                sb.append(c);
            }
            cOut = new String(sb);
        }
        return cOut;
    }

    /**
     * Reads two hex digits per byte; an odd-length input throws when its last digit has no
     * partner.
     */
    private static byte[] hexToBytes(String str) {
        byte[] bytes = null;

        if (str != null) {
            int len = str.length();
            bytes = new byte[len / 2];

            for (int i = 0; i < len; i += 2)
                bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return bytes;
    }
}
