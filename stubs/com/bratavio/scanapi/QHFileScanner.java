/*
 * Stand-in for the outside scan engine's file scanner com.bratavio.scanapi.QHFileScanner (native in
 * the product). It really reads the file: the MD5 of the whole file, the text it holds, and for an
 * APK (a zip) the MD5 of classes.dex, the package name in AndroidManifest.xml and the text of each
 * entry, and matches them against the current signature database of the engine folder given to
 * QHScanAPI.InitScan (read again when the file changes, e.g. after an engine update).
 * It cannot repair a file: CleanFile answers code 2 (delete instead).
 */
package com.bratavio.scanapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class QHFileScanner {

    /** Files or zip entries larger than this are hashed but not searched for text. */
    private static final int MAX_TEXT_SCAN = 16 * 1024 * 1024;

    public QHFileScanner() {
    }

    public boolean OpenFile(QHHandle initHandle, String path, QHHandle fileHandle, QHResult result) {
        // the current database file (re-read when it changed); the one read last while the file is gone
        SignatureDb current = initHandle == null ? null : SignatureDb.load(initHandle.enginePath);
        if (current != null)
            initHandle.db = current;
        if (initHandle == null || initHandle.db == null) {
            result.iResultCode = 2;
            return false;
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            result.iResultCode = 1;
            return false;
        }
        fileHandle.db = initHandle.db;
        fileHandle.options = initHandle.options;
        fileHandle.filePath = path;
        result.iResultCode = 0;
        return true;
    }

    public void CloseFile(QHHandle fileHandle) {
        if (fileHandle != null)
            fileHandle.filePath = null;
    }

    /** True when a signature matches (virusInfo filled, code 3); false with code 0 when clean, 1 on a read error. */
    public boolean ScanFile(QHHandle fileHandle, QHVirusInfo virusInfo, QHResult result) {
        if (fileHandle == null || fileHandle.filePath == null || fileHandle.db == null) {
            result.iResultCode = 1;
            return false;
        }
        SignatureDb.Signature match;
        try {
            match = scan(fileHandle.db, new File(fileHandle.filePath),
                    fileHandle.options == null || fileHandle.options.bScanArchiveFiles);
        } catch (IOException e) {
            result.iResultCode = 1;
            return false;
        }
        if (match == null) {
            result.iResultCode = 0;
            return false;
        }
        virusInfo.iVirusType = match.virusType;
        virusInfo.strVirusName = match.name;
        virusInfo.lDetectionFlag = match.flags;
        result.iResultCode = 3;
        return true;
    }

    /** The stand-in engine repairs nothing: code 2 tells the caller to delete the file. */
    public boolean CleanFile(QHHandle fileHandle, QHResult result) {
        result.iResultCode = 2;
        return false;
    }

    public boolean GenericClean(QHHandle initHandle, QHVirusInfo virusInfo, QHResult result) {
        result.iResultCode = 2;
        return false;
    }

    static SignatureDb.Signature scan(SignatureDb db, File file, boolean scanArchives) throws IOException {
        MessageDigest md5 = newMd5();
        byte[] head = new byte[4];
        int headLength = 0;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
                if (headLength < 4) {
                    int c = Math.min(4 - headLength, n);
                    System.arraycopy(buffer, 0, head, headLength, c);
                    headLength += c;
                }
                if (text.size() + n <= MAX_TEXT_SCAN)
                    text.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        SignatureDb.Signature sig = db.find("md5", hex(md5.digest()));
        if (sig != null)
            return sig;
        byte[] data = text.toByteArray();
        sig = db.findText(data, data.length);
        if (sig != null)
            return sig;
        boolean isZip = headLength == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        if (isZip && scanArchives)
            return scanZip(db, file);
        return null;
    }

    private static SignatureDb.Signature scanZip(SignatureDb db, File file) {
        ZipFile zip;
        try {
            zip = new ZipFile(file);
        } catch (IOException e) {
            return null;
        }
        try {
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            if (manifest != null) {
                String packageName = ApkManifest.readPackageName(readEntry(zip, manifest));
                SignatureDb.Signature sig = db.find("pkg", packageName);
                if (sig != null)
                    return sig;
            }
            ZipEntry dex = zip.getEntry("classes.dex");
            if (dex != null) {
                MessageDigest md5 = newMd5();
                md5.update(readEntry(zip, dex));
                SignatureDb.Signature sig = db.find("dex", hex(md5.digest()));
                if (sig != null)
                    return sig;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getSize() > MAX_TEXT_SCAN)
                    continue;
                byte[] data = readEntry(zip, entry);
                SignatureDb.Signature sig = db.findText(data, data.length);
                if (sig != null)
                    return sig;
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
        return null;
    }

    private static byte[] readEntry(ZipFile zip, ZipEntry entry) throws IOException {
        InputStream in = zip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1 && out.size() <= MAX_TEXT_SCAN)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
