/*
 * Stand-in for the outside malware-detection-report library com.bratavio.mdrs.MdrUtil: writes each
 * malware record, with the device details it was made for, as one line to the file "mdr.dat" in the
 * given folder (the engine folder), where an upload of the maker's would pick it up.
 */
package com.bratavio.mdrs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class MdrUtil {

    static final String FILE_NAME = "mdr.dat";

    private static MdrUtil instance;

    private final String folder;
    private final String appId;
    private final String osVersion;
    private final String deviceMake;
    private final String deviceModel;
    private final boolean rooted;

    private MdrUtil(String folder, String appId, String osVersion, String deviceMake, String deviceModel, boolean rooted) {
        this.folder = folder;
        this.appId = appId;
        this.osVersion = osVersion;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
        this.rooted = rooted;
    }

    /** The writer for these details; a new one when any of them changed. */
    public static synchronized MdrUtil getInstance(String folder, String appId, String osVersion, String deviceMake,
            String deviceModel, boolean rooted) {
        MdrUtil current = instance;
        if (current == null || !same(current.folder, folder) || !same(current.appId, appId)
                || !same(current.osVersion, osVersion) || !same(current.deviceMake, deviceMake)
                || !same(current.deviceModel, deviceModel) || current.rooted != rooted) {
            instance = new MdrUtil(folder, appId, osVersion, deviceMake, deviceModel, rooted);
        }
        return instance;
    }

    /** Appends the record; false when it is null or the file can not be written. */
    public synchronized boolean saveMalwareRecord(MalwareReport report) {
        if (report == null || folder == null)
            return false;
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs())
            return false;
        StringBuilder line = new StringBuilder();
        line.append(clean(appId)).append('\t').append(clean(osVersion)).append('\t').append(clean(deviceMake))
                .append('\t').append(clean(deviceModel)).append('\t').append(rooted ? 1 : 0)
                .append('\t').append(clean(report.getVirusName())).append('\t').append(report.getVirusType())
                .append('\t').append(clean(report.getApplicationName())).append('\t').append(clean(report.getFileMd5()))
                .append('\t').append(clean(report.getEngineDate())).append('\t').append(report.getDetectedAt()).append('\n');
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true), "UTF-8");
            try {
                writer.write(line.toString());
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ');
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
