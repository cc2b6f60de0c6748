package com.bratavio.java.data;

import com.bratavio.java.report.ReportEntry;

/**
 * Base of the scan report items (scan events, scan summaries, threat reports): the row id, the
 * time of the item and the virus database time it was made with.
 */
public abstract class DataItem implements ReportEntry {

    /** Key of the item kind; subclasses return it from getKeyId. */
    public static final int KEY_ID = 0;

    protected int id;

    protected long timestamp;

    protected long milliseconds;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return null;
    }

    public int getItemId() {
        return id;
    }

    public int getKeyId() {
        return KEY_ID;
    }
}
