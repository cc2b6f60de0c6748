/*
 * Holds one detected threat's code, label, description, severity and event source, with the given
 * id kept in DataItem's timestamp field; all values are fixed at construction and read through
 * getters.
 */
package com.bratavio.platform.scan.threat.status.model;

import com.bratavio.java.data.DataItem;

public class ThreatInfo extends DataItem
{
    private int code;

    private String label;

    private String description;

    private int severity;

    private int eventSource;

    /**
     * id goes into the inherited timestamp field; code, label, description, severity and the event
     * source (threatCountId) are stored exactly as given.
     */
    public ThreatInfo(long id, int code, String label, String description, int severity, int threatCountId)
    {
        this.eventSource = threatCountId;
        this.timestamp = id;
        this.code = code;
        this.label = label;
        this.description = description;
        this.severity = severity;
    }

    public int getSeverity()
    {
        return severity;
    }

    public int getCode()
    {
        return code;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    public int getEventSource()
    {
        return eventSource;
    }

    /**
     * Returns DataItem's shared KEY_ID, the same for every instance, rather than a per-threat
     * value.
     */
    @Override
    public int getKeyId()
    {
        return KEY_ID;
    }
}
