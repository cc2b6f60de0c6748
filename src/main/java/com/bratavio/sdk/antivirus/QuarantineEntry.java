/*
 * Record of one quarantined file. It keeps the file's stored name and original path, timestamps,
 * size and permissions for putting it back, the key and hash for its encrypted copy, and the
 * reason code and malware name. All fields are set only in the constructor and exposed through
 * getters, with no setters, so an entry does not change after construction.
 */
package com.bratavio.sdk.antivirus;

public class QuarantineEntry
{
    private String  newFileName;
    private String  oldFilePath;
    private String malwareName;
    private String encryptionKey;

    private String  encryptedFileHash;

    private long    lastModifiedTime;
    private long    backupTime;

    private long    oldFileSize;
    private long    filePermissions;
    private int     reason;

    /**
     * The parameter order differs from the field order, and several neighbours share a type
     * (String, or long for times, size and permissions), so swapped arguments still compile; match
     * callers to this signature.
     */
    public QuarantineEntry(String newFileName, String oldFilePath, long lastModifiedTime,
                           long backupTime, String encryptionKey, String encryptedFileHash, long oldFileSize,
                           long filePermissions, int reason, String malwareName)
    {
        super();
        this.newFileName = newFileName;
        this.oldFilePath = oldFilePath;
        this.lastModifiedTime = lastModifiedTime;
        this.backupTime = backupTime;
        this.encryptionKey = encryptionKey;
        this.encryptedFileHash = encryptedFileHash;
        this.oldFileSize = oldFileSize;
        this.filePermissions = filePermissions;
        this.reason = reason;
        this.malwareName = malwareName;
    }

    public String getNewFileName()
    {
        return newFileName;
    }

    public String getOldFilePath()
    {
        return oldFilePath;
    }

    public long getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    public long getBackupTime()
    {
        return backupTime;
    }

    public String getEncryptionKey()
    {
        return encryptionKey;
    }

    public String getEncryptedFileHash()
    {
        return encryptedFileHash;
    }

    public long getOldFileSize()
    {
        return oldFileSize;
    }

    public long getFilePermissions()
    {
        return filePermissions;
    }

    public int getReason()
    {
        return reason;
    }

    public String getMalwareName()
    {
        return malwareName;
    }

    @Override
    public String toString()
    {
        // Lists all ten fields, grouped strings first and then the numbers, rather than in
        // constructor order.
        return "QuarantineEntry{" + "newFileName='" + newFileName + '\'' + ", oldFilePath='" + oldFilePath + '\''
                + ", malwareName='" + malwareName + '\'' + ", encryptionKey='" + encryptionKey + '\''
                + ", encryptedFileHash='" + encryptedFileHash + '\'' + ", lastModifiedTime=" + lastModifiedTime
                + ", backupTime=" + backupTime + ", oldFileSize=" + oldFileSize + ", filePermissions="
                + filePermissions + ", reason=" + reason + '}';
    }
}
