/*
 * Part of the stand-in for the outside scan engine (com.bratavio.scanapi): the signature database.
 * The engine reads the text file "qhvdb.sig" from the engine folder, where the app's own engine
 * copy puts it from assets (src/main/assets/libs_arm/qhvdb.sig). Lines:
 *   version=MAJOR.MINOR, date=yyyy-MM-dd HH:mm:ss, scan_system_apps=0|1, and signature lines
 *   KIND|VALUE|VIRUS_TYPE|DETECTION_FLAGS|NAME with KIND md5 (MD5 of the whole file), dex (MD5 of
 *   an APK's classes.dex), pkg (package name in an APK's manifest) or str (text the file holds).
 */
package com.bratavio.scanapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SignatureDb {

    static final String FILE_NAME = "qhvdb.sig";

    static class Signature {
        String kind;
        String value;
        byte[] bytes;
        int virusType;
        long flags;
        String name;
    }

    private static final Map<String, SignatureDb> cache = new HashMap<>();
    private static SignatureDb lastLoaded;

    short major;
    short minor;
    Calendar date;
    boolean scanSystemApps;
    long fileTime;
    long fileSize;
    final List<Signature> signatures = new ArrayList<>();

    /** Loads (or reuses, if unchanged on disk) the database of an engine folder; null if absent or unreadable. */
    static synchronized SignatureDb load(String enginePath) {
        if (enginePath == null)
            return null;
        File file = new File(enginePath, FILE_NAME);
        if (!file.isFile() || !file.canRead())
            return null;
        String key = file.getAbsolutePath();
        SignatureDb db = cache.get(key);
        if (db == null || db.fileTime != file.lastModified() || db.fileSize != file.length()) {
            try {
                db = parse(file);
            } catch (IOException e) {
                return null;
            }
            if (db == null)
                return null;
            cache.put(key, db);
        }
        lastLoaded = db;
        return db;
    }

    static synchronized SignatureDb last() {
        return lastLoaded;
    }

    /** Parses a database file; null when it has no valid version line. */
    static SignatureDb parse(File file) throws IOException {
        SignatureDb db = new SignatureDb();
        db.fileTime = file.lastModified();
        db.fileSize = file.length();
        boolean hasVersion = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                if (line.startsWith("version=")) {
                    String[] parts = line.substring(8).trim().split("\\.");
                    try {
                        db.major = Short.parseShort(parts[0]);
                        db.minor = parts.length > 1 ? Short.parseShort(parts[1]) : 0;
                        hasVersion = true;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else if (line.startsWith("date=")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(format.parse(line.substring(5).trim()));
                        db.date = cal;
                    } catch (ParseException e) {
                        db.date = null;
                    }
                } else if (line.startsWith("scan_system_apps=")) {
                    db.scanSystemApps = "1".equals(line.substring(17).trim());
                } else {
                    String[] parts = line.split("\\|", 5);
                    if (parts.length < 5)
                        continue;
                    Signature sig = new Signature();
                    sig.kind = parts[0].trim().toLowerCase(Locale.US);
                    sig.value = sig.kind.equals("str") ? parts[1] : parts[1].trim().toLowerCase(Locale.US);
                    try {
                        sig.virusType = Integer.parseInt(parts[2].trim());
                        sig.flags = Long.parseLong(parts[3].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    sig.name = parts[4].trim();
                    if (sig.kind.equals("str")) {
                        if (sig.value.length() == 0)
                            continue;
                        sig.bytes = sig.value.getBytes(Charset.forName("UTF-8"));
                    }
                    db.signatures.add(sig);
                }
            }
        } finally {
            reader.close();
        }
        return hasVersion ? db : null;
    }

    Signature find(String kind, String value) {
        if (value == null)
            return null;
        String v = value.toLowerCase(Locale.US);
        if (kind.equals("pkg"))
            v = value;
        for (Signature sig : signatures) {
            if (sig.kind.equals(kind) && (kind.equals("pkg") ? sig.value.equals(value) : sig.value.equals(v)))
                return sig;
        }
        return null;
    }

    /** First "str" signature whose text occurs in data[0..length). */
    Signature findText(byte[] data, int length) {
        for (Signature sig : signatures) {
            if (sig.bytes != null && indexOf(data, length, sig.bytes) >= 0)
                return sig;
        }
        return null;
    }

    private static int indexOf(byte[] data, int length, byte[] pattern) {
        outer:
        for (int i = 0; i <= length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
