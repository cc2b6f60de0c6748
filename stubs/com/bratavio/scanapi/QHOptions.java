/*
 * Stand-in for the scan engine's option block com.bratavio.scanapi.QHOptions (outside code):
 * only the fields the app sets.
 */
package com.bratavio.scanapi;

public class QHOptions {
    public boolean bIsScannerCall;
    public boolean bScanArchiveFiles;
    public short shVxWareFlag;

    public QHOptions() {
    }
}
