/*
 * Stand-in for the scan engine's result holder com.bratavio.scanapi.QHResult (outside code).
 * Codes set by the stand-in engine: 0 clean/ok, 1 file could not be opened or read,
 * 2 signature database missing or file not repairable, 3 threat found, 12/13 scan decision yes/no.
 */
package com.bratavio.scanapi;

public class QHResult {
    public int iResultCode;

    public QHResult() {
    }
}
