/*
 * Stand-in for com.bratavio.scanapi.QHVersion (outside scan engine): version of the signature
 * database, read from the header of the database file.
 */
package com.bratavio.scanapi;

public class QHVersion {
    public short shMajorVersion;
    public short shMinorVersion;

    public QHVersion() {
    }
}
