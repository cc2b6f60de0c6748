/*
 * Stand-in for com.bratavio.scanapi.QHDateTime (outside scan engine): date of the signature
 * database, read from the header of the database file.
 */
package com.bratavio.scanapi;

public class QHDateTime {
    public short shYear;
    public short shMonth;
    public short shDay;
    public short shHour;
    public short shMinute;
    public short shSecond;
    public short shMilliseconds;

    public QHDateTime() {
    }
}
