/*
 * Stand-in for the outside engine-update library com.bratavio.qhupdate.QHUpdateAPI (native in the
 * product). Works on the stand-in engine's signature file (see com.bratavio.scanapi): the app first
 * downloads "qhvdb.ver" (a "version=MAJOR.MINOR" line) from the update server, then "qhvdb.sig";
 * ApplyUpdate puts a newer, valid "qhvdb.sig" into the engine folder. The maker's update server is
 * not rebuilt (its URL points at this machine), so downloads fail where the app handles it.
 */
package com.bratavio.qhupdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class QHUpdateAPI {

    private static final String VERSION_FILE = "qhvdb.ver";
    private static final String DB_FILE = "qhvdb.sig";

    public QHUpdateAPI() {
    }

    public boolean InitUpdate(QHUpdateHandle handle, String enginePath, String downloadPath, QHUpdateStatus status) {
        if (handle == null || enginePath == null || downloadPath == null) {
            status.iStatusCode = 4;
            return false;
        }
        handle.enginePath = enginePath;
        handle.downloadPath = downloadPath;
        status.iStatusCode = 1;
        return true;
    }

    /** The version file first; once it is downloaded, the signature file. */
    public String[] GetFileNameToDownload(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle == null || handle.downloadPath == null) {
            status.iStatusCode = 4;
            return null;
        }
        status.iStatusCode = 1;
        if (!new File(handle.downloadPath, VERSION_FILE).isFile())
            return new String[] { VERSION_FILE };
        return new String[] { DB_FILE };
    }

    /** True when the downloaded version is newer than the installed database; status 2 when not. */
    public boolean IsUpdateAvailable(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle == null || handle.downloadPath == null) {
            status.iStatusCode = 4;
            return false;
        }
        int[] offered = readVersion(new File(handle.downloadPath, VERSION_FILE));
        if (offered == null) {
            status.iStatusCode = 3;
            return false;
        }
        if (compare(offered, readVersion(new File(handle.enginePath, DB_FILE))) <= 0) {
            status.iStatusCode = 2;
            return false;
        }
        status.iStatusCode = 1;
        return true;
    }

    /** True when the downloaded signature file is valid and newer than the installed one. */
    public boolean IsUpdateApplicable(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle == null || handle.downloadPath == null) {
            status.iStatusCode = 4;
            return false;
        }
        int[] downloaded = readVersion(new File(handle.downloadPath, DB_FILE));
        if (downloaded == null) {
            status.iStatusCode = 3;
            return false;
        }
        if (compare(downloaded, readVersion(new File(handle.enginePath, DB_FILE))) <= 0) {
            status.iStatusCode = 2;
            return false;
        }
        status.iStatusCode = 1;
        return true;
    }

    public boolean ApplyUpdate(QHUpdateHandle handle, QHUpdateStatus status) {
        if (!IsUpdateApplicable(handle, status))
            return false;
        File source = new File(handle.downloadPath, DB_FILE);
        File engineDir = new File(handle.enginePath);
        File temp = new File(engineDir, DB_FILE + ".new");
        try {
            engineDir.mkdirs();
            copy(source, temp);
            File target = new File(engineDir, DB_FILE);
            if (!temp.renameTo(target)) {
                copy(temp, target);
                temp.delete();
            }
        } catch (IOException e) {
            temp.delete();
            status.iStatusCode = 5;
            return false;
        }
        status.iStatusCode = 1;
        return true;
    }

    public boolean DeInit(QHUpdateHandle handle) {
        if (handle == null)
            return false;
        handle.enginePath = null;
        handle.downloadPath = null;
        return true;
    }

    /** {major, minor} from the first "version=" line of a file; null if absent. */
    private static int[] readVersion(File file) {
        if (file == null || !file.isFile())
            return null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("version=")) {
                        String[] parts = line.substring(8).trim().split("\\.");
                        int major = Integer.parseInt(parts[0]);
                        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                        return new int[] { major, minor };
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static int compare(int[] a, int[] b) {
        if (b == null)
            return a == null ? 0 : 1;
        if (a == null)
            return -1;
        if (a[0] != b[0])
            return a[0] < b[0] ? -1 : 1;
        return a[1] < b[1] ? -1 : (a[1] == b[1] ? 0 : 1);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
