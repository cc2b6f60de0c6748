/*
 * Packs files and directory trees into one ZIP archive and unpacks a ZIP archive into a directory,
 * using the java.util.zip streams. The public entry points decompressFile and compressFile check
 * their names and pick the algorithm by a short code, of which only 1 is handled, then hand off to
 * unzipFile or zipFile. Unpacking reads entries one at a time from a single ZipInputStream, and
 * extractFile copies the current entry's bytes, so the two must stay in step. Packing walks each
 * input, with addDirectory recursing down to addFile, all writing into one ZipOutputStream.
 * Directories are created and output files opened through SecureFileDeleter with the caller's
 * Context.
 */
package com.bratavio.lib.compression;

import android.content.Context;

import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <p>ZIP Compression</p>
 *
 * <p>this is utility class for Providing ZIP compression and decompression(Extraction)
 * functionality.</p>
 *
 */
public class ZipUtil {

    /**
     * Decompresses a compressed (zipped) file to the given destination directory.
     *
     * @param compressedFile   the name of the zip file to extract
     * @param decompressedFile destination directory
     *
     * @return true if all the files got extracted properly,else false.
     *
     * @throws CodedException
     */
    public static boolean decompressFile(Context context,short compressionAlgorithmType, String compressedFile,
                                         String decompressedFile)
            throws CompressionException, IOException,CodedException {

        // Stays false when either name is null or blank. That case is only logged, so callers get
        // false rather than an exception.
        boolean decompressionStatus = false;
        if (compressedFile == null || compressedFile.trim().equals("")
                || decompressedFile == null || decompressedFile.trim().equals("")) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("COMPRESSION_SERVICE", 5,
                        "decompressFile:null or empty input/output file name.");
            }
        } else {
            // Only code 1 is mapped, and any other code throws CompressionException with 4001. The
            // names are checked first, so blank names with a bad code return false instead of
            // throwing.
            switch(compressionAlgorithmType) {
                case 1: // ZIP
                    decompressionStatus = unzipFile(context,compressedFile, decompressedFile);
                    break;
                default:
                    throw new CompressionException(
                            "Invalid decompression algorithm type: " + compressionAlgorithmType,
                            4001);
            }
        }
        return decompressionStatus;
    }


    /**
     * Extracts a zip file provided as <code>zipFile</code>
     * parameter to destination directory provided as <code>destinationDirectory</code>
     *
     * @param destinationDirectory
     * @return true if all the files got extracted properly, else false.
     *
     * @throws CodedException
     */
    public static boolean unzipFile(Context context, String zipFile, String destinationDirectory)
            throws IOException,CodedException {
        // Open the ZIP file

        InputStream is = null;
        // The raw stream is kept in its own variable so the finally block can close it even if
        // wrapping it in zis fails.
        ZipInputStream zis = null;
        if (LogHelper.enabled) {
            LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                    "unzipFile:inputFile: " + zipFile + ", outputFile: " + destinationDirectory);

        }
        try {
            // The trailing separator lets entry names be joined by plain concatenation below, e.g.
            // "/data/out" plus "a/b.txt" gives "/data/out/a/b.txt".
            if (!destinationDirectory.endsWith(File.separator)) {
                destinationDirectory += File.separator;
            }

            //Create the destination directory if it doesn't exist
            File destinationDirectoryFile = new File(destinationDirectory);
            // The creation status is only logged, and a failure does not stop the method. Later
            // writes into the directory would fail instead.
            if (destinationDirectoryFile.exists() == false) {
                SecureFileDeleter file = new SecureFileDeleter(destinationDirectoryFile);
                boolean status = file.createDirectory(context);// create output directory if it doesn't exist
                if (LogHelper.enabled) {
                    LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                            "unzipFile:isDirCreated: " + status);

                }
            }
            // Every extracted path must start with this prefix. The trailing separator stops a
            // sibling such as "/data/outX" from matching "/data/out".
            String destinationCanonicalPath = destinationDirectoryFile.getCanonicalPath() + File.separator;
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(is);
            ZipEntry zipEntry;
            // Continue while there are entries
            while ((zipEntry = zis.getNextEntry()) != null) {
                String filename = zipEntry.getName();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                            "unzipFile:filename: " + filename);

                }

                File fileDirectory = new File(destinationDirectory + filename);

                // Skip entries that would resolve outside the destination directory
                if (!fileDirectory.getCanonicalPath().startsWith(destinationCanonicalPath)) {
                    continue;
                }

                // The parent is created before any write. For a directory entry like "d/", File
                // drops the trailing slash, so only its parent is created here, and "d" itself
                // appears once a file inside it is extracted.
                SecureFileDeleter file = new SecureFileDeleter(fileDirectory.getParentFile());
                boolean status = file.createDirectory(context);
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                            "COMPRESSION_SERVICE", 1,
                            "unzipFile:is directory:isDirCreated: " + status
                                    + ", zipEntry.isDirectory: " + zipEntry.isDirectory()
                                    + ", fileDirectory.getParentFile: "
                                    + fileDirectory.getParentFile().getAbsolutePath());

                }

                // Directory entries carry no data, so only file entries are copied. zis is
                // positioned on this entry when extractFile reads it.
                if (!zipEntry.isDirectory()) {
                    extractFile(context,zis, filename, destinationDirectory);
                }
            }
        }  finally {
            // If closing fails, the method returns false. Because the return sits in finally, it
            // also replaces any exception thrown during extraction.
            try {
                if (zis != null) {
                    zis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("COMPRESSION_SERVICE",
                            5, "unzipFile:IOException while closing zis or is stream.", e);
                }
                return false;
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                    "unzipFile:Un-Zipping file successful");

        }
        // Reached whenever the loop completes, including runs where some entries were skipped.
        return true;
    }

    /**
     * Copies the bytes of the entry zis is currently on into destinationDirectory + filename, then
     * closes that entry so the next getNextEntry starts cleanly. The path is not checked here:
     * unzipFile ensures the separator, the parent directory and the prefix check beforehand.
     */
    public static void extractFile(
            Context context ,ZipInputStream zis, String filename,
            String destinationDirectory)
            throws IOException,CodedException {
        // Extract the file
        if (LogHelper.enabled) {
            LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                    "extractFile:filename: "
                            + filename
                            + ", outputDirectoryPath: " + destinationDirectory);

        }

        int len;
        byte[] buffer = new byte[1024];
        File currDecompressedFile = new File(destinationDirectory + filename);

        SecureFileDeleter file = new SecureFileDeleter(currDecompressedFile);
        FileOutputStream fout = (FileOutputStream) file.openOutputStream(context, false);
        // A null stream becomes CodedException 5006 instead of a NullPointerException on the first
        // write.
        if (fout == null) {
            /* Unable to open output stream to file */
            throw new CodedException ("Fail to get output stream",
                    5006);
        }
        try {
            // read returns -1 at the end of the entry. A 2500-byte entry may, for example, arrive
            // as chunks of 1024, 1024 and 452 bytes.
            while ((len = zis.read(buffer)) > 0) {
                fout.write(buffer, 0, len);
            }
        } finally {
            // The file is closed even if a read or write throws. closeEntry below then does not
            // run, and the exception propagates to unzipFile.
            fout.close();
        }
        zis.closeEntry();
    }


    /**
     * Compresses the specified input files into a compressed (zipped) file of
     * the specified output filename.
     *
     * @param compressedOutputZipFileName name of the output zip file
     * @param fileContentList             paths of the files and directories to compress
     *
     * @return true if all the files got compressed properly, else false.
     *
     * @throws CompressionException
     * @throws CodedException
     */
    public static boolean compressFile(Context context, short compressionAlgoType,
                                       ArrayList<String> fileContentList,
                                       String compressedOutputZipFileName)
            throws CompressionException, IOException, CodedException {

        // Stays false for a null or empty list or a blank output name. Those cases are only
        // logged.
        boolean compressFileStatus = false;
        if (null == fileContentList || fileContentList.size() <= 0) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("COMPRESSION_SERVICE", 5,
                        "compressFile:null or empty input file list.");

            }
        } else if (compressedOutputZipFileName == null || compressedOutputZipFileName.trim().equals("")) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("COMPRESSION_SERVICE", 5,
                        "compressFile:null or empty output file name.");

            }
        } else {


            // Uses the same code mapping as decompressFile: 1 means ZIP, and anything else throws
            // with 4001.
            switch (compressionAlgoType) {
                case 1: // ZIP
                    compressFileStatus = zipFile(context,fileContentList, compressedOutputZipFileName);
                    break;
                default:
                    throw new CompressionException(
                            "Invalid compression algorithm type: " + compressionAlgoType,
                            4001);
            }
        }
        return compressFileStatus;
    }


    /**
     * Compresses the specified input files into a compressed (zipped) file of
     * the specified output filename.
     *
     * @param fileToZipList               filename of input file and its path
     * @param compressedOutputZipFileName name of the output compressed zip file
     *
     * @throws IOException
     * @throws CodedException
     */
    public static boolean zipFile(Context context, ArrayList<String> fileToZipList,
                                  String compressedOutputZipFileName)
            throws IOException, CodedException {

        boolean zipFileStatus = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                    "zipFile::zipFile: " + compressedOutputZipFileName + "fileList.size(): "
                            + fileToZipList.size());
        }


        SecureFileDeleter file = new SecureFileDeleter(new File(compressedOutputZipFileName));
        // If no stream can be opened, the method returns false without writing anything.
        FileOutputStream fout = (FileOutputStream) file.openOutputStream(context, false);
        if (fout == null) {
            /* Unable to open output stream to file */
            zipFileStatus = false;
        } else {
            ZipOutputStream zipOut = new ZipOutputStream(fout);
            File currFile = null;
            try {

                // Each top-level input uses only its last name component as the entry root, so
                // "/a/b/report.txt" becomes "report.txt" and a directory "/x/logs" becomes entries
                // under "logs/". Two inputs with the same name give a duplicate entry name, which
                // ZipOutputStream rejects with a ZipException.
                for (String filename : fileToZipList) {
                    currFile = new File(filename);
                    if (currFile.isDirectory()) {
                        addDirectory(currFile, zipOut, currFile.getName());
                    } else {
                        addFile(currFile, zipOut, currFile.getName());
                    }
                }
            } finally {
                try {
                    // Closing writes the archive's central directory. If that fails the method
                    // returns false, which also discards any exception thrown from the loop.
                    zipOut.close();
                } catch (IOException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("COMPRESSION_SERVICE",
                                5, "zipFile:IOException:" + e.getMessage(), e);
                    }
                    return false;
                }
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                        "zipFile:Zipping/Compressing file successful");

            }
            zipFileStatus = true;

        }
        return zipFileStatus;

    }


    /**
     * Recursively adds every regular file under dirToZip, with entry names prefixed by
     * parentDirectoryName. Directories get no entries of their own, so empty directories do not
     * appear in the archive.
     */
    public static void addDirectory(File dirToZip, ZipOutputStream zipOut,
                                     String parentDirectoryName)
            throws IOException {
        String directoryPrefix, zipEntryName, filePath;

        // listFiles returns null when the path is not a readable directory. In that case, as with
        // an empty directory, nothing is added and no error is raised.
        File[] files = dirToZip.listFiles();
        if (files != null && files.length > 0) {
            directoryPrefix = "";
            if (null != parentDirectoryName && !parentDirectoryName.trim().equals("")) {

                if (LogHelper.enabled) {
                    LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                            "addDirectory:parentDirectoryName: " + parentDirectoryName);

                }
                // For example, prefix "logs" and file "a.txt" give "logs/a.txt". A subdirectory
                // recurses with "logs/sub", giving "logs/sub/b.txt".
                directoryPrefix = parentDirectoryName + File.separator;
            }

            for (int i = 0; i < files.length; i++) {// iterate over number of files
                filePath = files[i].getName();
                zipEntryName = directoryPrefix + filePath;

                if (LogHelper.enabled) {
                    LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                            "addDirectory:zipEntryName: " + zipEntryName);

                }
                if (files[i].isDirectory()) {
                    addDirectory(files[i], zipOut, zipEntryName);
                } else {

                    //now create the fileInputStream and add it to the zip output stream
                    addFile(files[i], zipOut, zipEntryName);
                }
            }
        }
    }

    /**
     * Writes one entry named zipEntryName holding the whole content of file.
     */
    public static void addFile(File file, ZipOutputStream zipOut, String zipEntryName)
            throws IOException {
        if (LogHelper.enabled) {
            LogHelper.logMessage("COMPRESSION_SERVICE", 1,
                    "addFile::zipEntryName: " + zipEntryName);

        }
        ZipEntry zipEntry = new ZipEntry(zipEntryName);
        // The entry must be opened before any write, because every write until closeEntry goes
        // into it.
        zipOut.putNextEntry(zipEntry);
        //now create the fileInputStream and add it to the zip output stream
        byte[] buffer = new byte[1024];
        int len;
        FileInputStream fis = new FileInputStream(file.getAbsolutePath());
        try {
            while ((len = fis.read(buffer)) > 0) {
                zipOut.write(buffer, 0, len);
            }
            // The entry is closed only after a full copy. If a read fails, the input is still
            // closed and the IOException propagates to the caller.
            zipOut.closeEntry();
        } finally {
            fis.close();
        }
    }
}
