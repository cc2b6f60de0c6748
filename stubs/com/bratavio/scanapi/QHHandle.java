/*
 * Stand-in for the scan engine's native handle class com.bratavio.scanapi.QHHandle (outside code,
 * not served by any registry). Holds what the Java stand-in engine keeps between calls: the
 * signature database and engine folder of an initialised scan, and the file opened on a file handle.
 */
package com.bratavio.scanapi;

public class QHHandle {
    SignatureDb db;
    String enginePath;
    QHOptions options;
    String tempPath;
    String filePath;

    public QHHandle() {
    }
}
