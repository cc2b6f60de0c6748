package com.bratavio.java.report;

/**
 * An entry of the scan reports: a scan event, a scan summary or a threat report, stored by the
 * report databases.
 */
public interface ReportEntry {
    long getTimestamp();
}
