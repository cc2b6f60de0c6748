/*
 * Serializable record of one location trace, read from broadcast intent extras and handed to
 * clients. The three-argument constructor records only the network codes and marks the entry as
 * not a cell location. The five-argument one adds the area code and cell id and marks it as a cell
 * location. Coordinates stay 0.0 until set.
 */
package com.bratavio.sdk.location;

import java.io.Serializable;

public class LocationEntry implements Serializable {
    public String mcc;

    public String mnc;

    public String lac;

    public String cellId;

    public boolean cellLocation;

    /**
     * Trace time in milliseconds, boxed so it may be null.
     */
    public Long traceDate;

    public double latitude;

    public double longitude;

    public LocationEntry(String mcc, String mnc, Long traceDateInMillisec) {
	setMcc(mcc);
	setMnc(mnc);
	setTraceDate(traceDateInMillisec);
	setCellLocation(false);
    }

    public LocationEntry(String mcc, String mnc, String lac,
	    String cellId, Long traceDateInMillisec) {
	setMcc(mcc);
	setMnc(mnc);
	setLac(lac);
	setCellId(cellId);
	setTraceDate(traceDateInMillisec);
	setCellLocation(true);
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public boolean isCellLocation() {
        return cellLocation;
    }

    public void setCellLocation(boolean cellLocation) {
        this.cellLocation = cellLocation;
    }

    public void setTraceDate(Long traceDate) {
        this.traceDate = traceDate;
    }

    /**
     * The Double argument is unboxed, so passing null throws NullPointerException.
     */
    public void setLatitude(Double latitude) {
	this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
	this.longitude = longitude;
    }
}
