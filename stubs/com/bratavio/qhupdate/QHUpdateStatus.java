/*
 * Stand-in for com.bratavio.qhupdate.QHUpdateStatus (outside engine-update library).
 * Codes: 1 ok, 2 already up to date, 3 update files missing or invalid, 4 not initialised,
 * 5 could not write the engine folder.
 */
package com.bratavio.qhupdate;

public class QHUpdateStatus {
    public int iStatusCode;

    public QHUpdateStatus() {
    }
}
