/*
 * Holds one log entry's contact name, number, timestamp, uid and blocked flag; every value is set
 * only by the constructor and read through getters, since there are no setters.
 */
package com.bratavio.platform.callblockui.ui;

// Represents a call/sms log entry shown to the user in a list
public class CallLogListItem {
    private String contactName;
    private String contactNumber;
    /**
     * Stored as a long and printed as a raw number by toString, with no formatting applied.
     */
    private long contactTimeStamp;
    private String uid;
    /**
     * Whether this entry's contact is currently blocked, as given by the caller at construction.
     */
    private boolean blocked;

    public CallLogListItem(String contactName, String contactNumber, long contactTimeStamp, String uid, boolean blocked) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactTimeStamp = contactTimeStamp;
        this.uid = uid;
        this.blocked = blocked;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public long getContactTimeStamp() {
        return contactTimeStamp;
    }

    public String getUid() {
        return uid;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * The produced text covers name, number, timestamp and uid but leaves out the blocked flag.
     */
    @Override
    public String toString() {
        return "TRAICallLogListItem{" +
                "contactName='" + contactName + '\'' +
                "contactNumber='" + contactNumber + '\'' +
                ", contactTimeStamp='" + contactTimeStamp + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
