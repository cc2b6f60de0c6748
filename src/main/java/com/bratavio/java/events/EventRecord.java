package com.bratavio.java.events;

/**
 * One recorded event: when it happened, what happened, where it came from and its category.
 */
public class EventRecord {

    public final int id;
    public final long timestamp;
    public final String event;
    public final String source;
    public final String detail;
    public final long duration;
    public final int category;
    public final String label;
    public final Object data;

    public EventRecord(int id, long timestamp, String event, String source, String detail,
            long duration, int category, String label, Object data) {
        this.id = id;
        this.timestamp = timestamp;
        this.event = event;
        this.source = source;
        this.detail = detail;
        this.duration = duration;
        this.category = category;
        this.label = label;
        this.data = data;
    }
}
