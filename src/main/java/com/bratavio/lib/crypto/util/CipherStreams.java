package com.bratavio.lib.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream encryption with AES-128/CBC under a key given as 32 hex digits. The file holds the random
 * 16-byte IV first, then the cipher text. The two file methods close both streams.
 */
public final class CipherStreams {

    private CipherStreams() {
    }

    /** Random names and keys. */
    public static final class Keys {

        private static final SecureRandom RANDOM = new SecureRandom();

        private Keys() {
        }

        public static String randomUuid() {
            return UUID.randomUUID().toString();
        }

        /** A new random AES-128 key as 32 hex digits. */
        public static String randomKey() {
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            return toHex(key);
        }

        static byte[] randomIv() {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            return iv;
        }
    }

    public static void encryptFile(String key, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        try {
            byte[] iv = Keys.randomIv();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"), new IvParameterSpec(iv));
            out.write(iv);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, n);
                if (part != null)
                    out.write(part);
            }
            out.write(cipher.doFinal());
        } finally {
            closeBoth(in, out);
        }
    }

    public static void decryptFile(String key, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        try {
            byte[] iv = readIv(in);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"), new IvParameterSpec(iv));
            InputStream plain = new CipherInputStream(in, cipher);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = plain.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            closeBoth(in, out);
        }
    }

    /**
     * Wraps out so that what is written to it is stored encrypted under the text key (AES-128/CBC,
     * the key being the first 16 bytes of the key text's SHA-256); the random IV is written first.
     * Closing the returned stream writes the last block and closes out.
     */
    public static OutputStream encryptStream(String key, OutputStream out) throws CryptoException, IOException {
        try {
            byte[] iv = Keys.randomIv();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, streamKey(key), new IvParameterSpec(iv));
            out.write(iv);
            return new CipherOutputStream(out, cipher);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot set up encryption", e);
        }
    }

    /** Reads back what encryptStream stored under the same key text. */
    public static InputStream decryptStream(String key, InputStream in) throws CryptoException, IOException {
        try {
            byte[] iv = readIv(in);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, streamKey(key), new IvParameterSpec(iv));
            return new CipherInputStream(in, cipher);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot set up decryption", e);
        }
    }

    private static SecretKeySpec streamKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    private static void closeBoth(InputStream in, OutputStream out) throws IOException {
        try {
            in.close();
        } finally {
            out.close();
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex == null || hex.length() != 32)
            throw new IllegalArgumentException("Key must be 32 hex digits");
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return out;
    }

    /** Reads the 16-byte IV that the encrypting side wrote first. */
    private static byte[] readIv(InputStream in) throws IOException {
        byte[] iv = new byte[16];
        int read = 0;
        while (read < iv.length) {
            int n = in.read(iv, read, iv.length - read);
            if (n == -1)
                throw new IOException("Encrypted stream too short");
            read += n;
        }
        return iv;
    }
}
