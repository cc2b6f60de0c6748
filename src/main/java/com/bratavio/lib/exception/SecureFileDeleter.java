package com.bratavio.lib.exception;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * A file that is written, created, moved and deleted through the app's context. Where the direct
 * file call is refused (a removable SD card on Lollipop and later), the operation goes through the
 * document tree that the user granted to the app (a persisted tree URI permission).
 * Secure deletion overwrites a file's content with zeros before the file is removed.
 */
public class SecureFileDeleter extends File {

    private static final String TAG = "SecureFileDeleter";

    /** The path separator, under the names the callers use. */
    public static final String QH_FILE_SEP = File.separator;
    public static final String FILE_SEPARATOR = File.separator;
    public static final String launchedToday = File.separator;

    private static final int OVERWRITE_BUFFER = 8192;

    public SecureFileDeleter(String path) {
        super(path);
    }

    public SecureFileDeleter(String parent, String child) {
        super(parent, child);
    }

    public SecureFileDeleter(File file) {
        super(file.getPath());
    }

    // ---------------------------------------------------------------- paths

    /**
     * Joins a directory and a name with one separator between them. An empty name gives the
     * directory with a trailing separator.
     */
    public static String combinePath(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null) {
            name = "";
        }
        boolean dirEnds = dir.endsWith(File.separator);
        boolean nameStarts = name.startsWith(File.separator);
        if (dirEnds && nameStarts) {
            return dir + name.substring(1);
        }
        if (dirEnds || nameStarts) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    /**
     * Joins only the last segment of the name to the directory, so that a name can not reach
     * outside of the directory ("../x" or "a/b" give "x" and "b").
     */
    public static String joinSafePath(String dir, String name) {
        String safeName = name == null ? "" : new File(name).getName();
        if ("..".equals(safeName) || ".".equals(safeName)) {
            safeName = "";
        }
        return combinePath(dir, safeName);
    }

    /**
     * The longest directory path that all given paths lie in, compared segment by segment;
     * null when the list is empty or the paths share no segment.
     */
    public static String getCommonPath(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        String[] common = null;
        int commonLength = 0;
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            String[] segments = path.split(File.separator);
            if (common == null) {
                common = segments;
                commonLength = segments.length;
                continue;
            }
            int i = 0;
            while (i < commonLength && i < segments.length && common[i].equals(segments[i])) {
                i++;
            }
            commonLength = i;
        }
        if (common == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < commonLength; i++) {
            if (common[i].length() == 0) {
                continue;
            }
            sb.append(File.separator).append(common[i]);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public static String resolvePath(List<String> paths) {
        return getCommonPath(paths);
    }

    /**
     * The file system path of a document tree URI ("primary:DCIM" is the primary external
     * storage's DCIM, "1234-5678:" the root of that volume); null when it can not be resolved.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String resolveUriPath(Context context, Uri treeUri) {
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String docId;
        try {
            docId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (docId == null) {
            return null;
        }
        int colon = docId.indexOf(':');
        String volumeId = colon < 0 ? docId : docId.substring(0, colon);
        String relative = colon < 0 ? "" : docId.substring(colon + 1);
        String volumePath = getVolumePath(context, volumeId);
        if (volumePath == null) {
            return null;
        }
        if (relative.length() == 0) {
            return volumePath;
        }
        return combinePath(volumePath, relative);
    }

    private static String getVolumePath(Context context, String volumeId) {
        if ("primary".equalsIgnoreCase(volumeId)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (context != null) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    int index = path.indexOf(File.separator + volumeId + File.separator);
                    if (index >= 0) {
                        return path.substring(0, index + volumeId.length() + 1);
                    }
                }
            }
        }
        return File.separator + "storage" + File.separator + volumeId;
    }

    /** Gives back a persisted tree URI permission. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void releaseUriPermission(Context context, Uri treeUri) {
        if (context == null || treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            context.getContentResolver().releasePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(TAG, 5, "releaseUriPermission", e);
            }
        }
    }

    /** True when a persisted, writable tree URI permission covers the path. */
    public static boolean hasPermissionForPath(Context context, String path) {
        return findGrantedTree(context, path) != null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Uri findGrantedTree(Context context, String path) {
        if (context == null || path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String target = path.endsWith(File.separator) ? path : path + File.separator;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) {
                continue;
            }
            String granted = resolveUriPath(context, permission.getUri());
            if (granted == null) {
                continue;
            }
            if (!granted.endsWith(File.separator)) {
                granted = granted + File.separator;
            }
            if (target.startsWith(granted)) {
                return permission.getUri();
            }
        }
        return null;
    }

    /**
     * The document of this path in a granted tree; with create, missing directories (and the file
     * itself, when isFile) are made on the way. Null when no granted tree covers the path.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private DocumentFile findDocument(Context context, boolean create, boolean isFile) {
        Uri treeUri = findGrantedTree(context, getAbsolutePath());
        if (treeUri == null) {
            return null;
        }
        String root = resolveUriPath(context, treeUri);
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        String rest = getAbsolutePath().substring(Math.min(root.length(), getAbsolutePath().length()));
        String[] segments = rest.split(File.separator);
        for (int i = 0; i < segments.length && document != null; i++) {
            String segment = segments[i];
            if (segment.length() == 0) {
                continue;
            }
            DocumentFile next = document.findFile(segment);
            if (next == null && create) {
                boolean last = i == segments.length - 1;
                next = (last && isFile) ? document.createFile("application/octet-stream", segment)
                        : document.createDirectory(segment);
            }
            document = next;
        }
        return document;
    }

    // ---------------------------------------------------------------- file

    @Override
    public SecureFileDeleter getParentFile() {
        String parent = getParent();
        return parent == null ? null : new SecureFileDeleter(parent);
    }

    @Override
    public SecureFileDeleter[] listFiles() {
        String[] names = list();
        if (names == null) {
            return null;
        }
        SecureFileDeleter[] files = new SecureFileDeleter[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new SecureFileDeleter(getPath(), names[i]);
        }
        return files;
    }

    public SecureFileDeleter[] listChildren() {
        return listFiles();
    }

    /** An existing, readable file (not a directory). */
    public boolean isValid() {
        return exists() && isFile() && canRead();
    }

    /** A directory without entries. */
    public boolean isEmpty() {
        String[] names = list();
        return names == null || names.length == 0;
    }

    /** The length of a file, or the total length of the files below a directory. */
    public long getSize() {
        if (isDirectory()) {
            long size = 0;
            SecureFileDeleter[] files = listFiles();
            if (files != null) {
                for (SecureFileDeleter file : files) {
                    size += file.getSize();
                }
            }
            return size;
        }
        return length();
    }

    public long getFileSize() {
        return getSize();
    }

    public String getFilePath() {
        return getPath();
    }

    public Uri toUri() {
        return Uri.fromFile(this);
    }

    public Uri getUri() {
        return toUri();
    }

    /** The directory this path is in (itself for a directory), for the space of its volume. */
    public File getStorageDir() {
        if (isDirectory()) {
            return this;
        }
        File parent = getParentFile();
        return parent == null ? this : parent;
    }

    /** An existing file whose directory lets it be removed. */
    public boolean isDeletable() {
        File parent = getParentFile();
        return exists() && parent != null && parent.canWrite();
    }

    /** True when the path lies in the app's internal or external data directory. */
    public boolean isInsideAppDirectory(Context context) {
        if (context == null) {
            return false;
        }
        String path = getAbsolutePath() + File.separator;
        String internal = context.getFilesDir().getParent() + File.separator;
        if (path.startsWith(internal)) {
            return true;
        }
        File external = context.getExternalFilesDir(null);
        if (external != null && external.getParent() != null) {
            return path.startsWith(external.getParent() + File.separator);
        }
        return false;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(this);
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return openInputStream();
    }

    /**
     * A stream that writes this file (appending or from the start); the file and its directories
     * are made in the granted tree when the direct call is refused.
     */
    public OutputStream openOutputStream(Context context, boolean append) throws CodedException {
        try {
            // The asset copies of the engine (EngineDownloader, PreferenceFileUtil) write into a
            // folder they have just deleted, so a missing parent folder is made first.
            File parent = getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(this, append);
        } catch (FileNotFoundException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFile document = findDocument(context, true, true);
                if (document != null) {
                    try {
                        ParcelFileDescriptor pfd = context.getContentResolver()
                                .openFileDescriptor(document.getUri(), append ? "wa" : "w");
                        if (pfd != null) {
                            return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                        }
                    } catch (FileNotFoundException ignored) {
                        // falls through to the error below
                    }
                }
            }
            throw new CodedException("Can not write " + getPath(), 1);
        }
    }

    public OutputStream open(Context context, boolean append) throws CodedException {
        return openOutputStream(context, append);
    }

    public OutputStream getOutputStream(Context context, boolean append) throws CodedException {
        return openOutputStream(context, append);
    }

    // ---------------------------------------------------------------- directories

    /** Makes this directory and its parents; false when that is not possible. */
    public boolean mkdirs(Context context) {
        if (exists() && isDirectory()) {
            return true;
        }
        if (super.mkdirs()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile document = findDocument(context, true, false);
            return document != null && document.isDirectory();
        }
        return false;
    }

    public boolean makeDirs(Context context) throws IOException, CodedException {
        if (!mkdirs(context)) {
            throw new CodedException("Can not create directory " + getPath(), 2);
        }
        return true;
    }

    public boolean makeDirectory(Context context) {
        return mkdirs(context);
    }

    public boolean createDirectory(Context context) throws IOException, CodedException {
        if (!mkdirs(context)) {
            throw new CodedException("Can not create directory " + getPath(), 2);
        }
        return true;
    }

    /** Makes sure this directory exists. */
    public void prepare(Context context) throws CodedException {
        if (!mkdirs(context)) {
            throw new CodedException("Can not create directory " + getPath(), 2);
        }
    }

    // ---------------------------------------------------------------- rename, move

    /** Renames this file to a new name in the same directory. */
    public boolean renameTo(Context context, String newName) {
        File target = new File(getParent(), newName);
        if (super.renameTo(target)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile document = findDocument(context, false, false);
            if (document != null) {
                return document.renameTo(newName);
            }
        }
        return false;
    }

    /**
     * Moves this file to the destination path: a rename where the file system allows it, else a
     * copy followed by the removal of this file. True when this file is gone afterwards.
     */
    public boolean moveTo(Context context, String destinationPath) throws IOException, CodedException {
        File destination = new File(destinationPath);
        if (super.renameTo(destination)) {
            return true;
        }
        InputStream in = openInputStream();
        OutputStream out = null;
        try {
            out = new SecureFileDeleter(destinationPath).openOutputStream(context, false);
            byte[] buffer = new byte[OVERWRITE_BUFFER];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        if (destination.length() != length()) {
            throw new IOException("Copy incomplete: " + destinationPath);
        }
        return deleteFile(context);
    }

    // ---------------------------------------------------------------- delete

    /** Deletes this file, or this directory with everything below it. */
    public boolean delete(Context context) throws IOException, CodedException {
        if (!exists()) {
            return false;
        }
        boolean deleted = true;
        if (isDirectory()) {
            SecureFileDeleter[] files = listFiles();
            if (files != null) {
                for (SecureFileDeleter file : files) {
                    deleted &= file.delete(context);
                }
            }
        }
        return removeEntry(context) && deleted;
    }

    public boolean deleteFile(Context context) throws IOException, CodedException {
        return delete(context);
    }

    /**
     * Overwrites the content of this file (or of each file below this directory) with zeros,
     * then deletes it.
     */
    public boolean secureDelete(Context context) throws IOException, CodedException {
        if (!exists()) {
            return false;
        }
        boolean deleted = true;
        if (isDirectory()) {
            SecureFileDeleter[] files = listFiles();
            if (files != null) {
                for (SecureFileDeleter file : files) {
                    deleted &= file.secureDelete(context);
                }
            }
        } else {
            overwrite(context);
        }
        return removeEntry(context) && deleted;
    }

    public boolean deleteSecurely(Context context) throws IOException, CodedException {
        return secureDelete(context);
    }

    private void overwrite(Context context) throws IOException, CodedException {
        long length = length();
        if (length <= 0) {
            return;
        }
        byte[] zeros = new byte[(int) Math.min(OVERWRITE_BUFFER, length)];
        if (canWrite()) {
            RandomAccessFile raf = new RandomAccessFile(this, "rws");
            try {
                long written = 0;
                while (written < length) {
                    int count = (int) Math.min(zeros.length, length - written);
                    raf.write(zeros, 0, count);
                    written += count;
                }
            } finally {
                raf.close();
            }
            return;
        }
        OutputStream out = openOutputStream(context, false);
        try {
            long written = 0;
            while (written < length) {
                int count = (int) Math.min(zeros.length, length - written);
                out.write(zeros, 0, count);
                written += count;
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private boolean removeEntry(Context context) {
        if (super.delete()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile document = findDocument(context, false, false);
            if (document != null) {
                return document.delete();
            }
        }
        return !exists();
    }
}
