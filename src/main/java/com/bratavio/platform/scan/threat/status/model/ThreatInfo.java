package com.bratavio.platform.scan.threat.status.model;

import com.bratavio.java.data.DataItem;

public class ThreatInfo extends DataItem
{
    private int code;

    private String label;

    private String description;

    private int severity;

    /**
     * id goes into the inherited timestamp field; code, label, description and severity are stored
     * exactly as given.
     */
    public ThreatInfo(long id, int code, String label, String description, int severity, int threatCountId)
    {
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

    /**
     * Returns the inherited KEY_ID.
     */
    @Override
    public int getKeyId()
    {
        return KEY_ID;
    }
}
