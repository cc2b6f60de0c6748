/*
 * Parcelable record for one call or SMS log entry: a number, a name, a date kept as a string, and
 * two mutable flags for selection and read state. Instances are built either from values or from a
 * Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes them:
 * number, name, date, then one boolean array holding selected and read. CREATOR is what the
 * platform uses to rebuild instances and arrays from a Parcel.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains item info of call and sms log
 * 
 */
public class CallNSmsLogListItem implements Parcelable {
    /**
     * Number, name and date have no setters, so only the two flags change after construction.
     */
    private String       number;
    private String       name;
    private String       date;
    private boolean      selected = false;
    private boolean      read     = false;
    
    /**
     * The platform looks up this public static field by the name CREATOR. The raw Creator type
     * makes the two overridden methods return Object, so they delegate to the typed helpers below.
     */
    public static final Parcelable.Creator<CallNSmsLogListItem> CREATOR        = new Parcelable.Creator() {
                                                                                   @Override
                                                                                   public Object createFromParcel(
                                                                                                   Parcel in) {
                                                                                       return createItem(in);
                                                                                   }
                                                                                   
                                                                                   @Override
                                                                                   public Object[] newArray(int size) {
                                                                                       return createItemArray(size);
                                                                                   }
                                                                                   
                                                                                   public CallNSmsLogListItem createItem(
                                                                                                   Parcel in) {
                                                                                       return new CallNSmsLogListItem(
                                                                                                       in);
                                                                                   }
                                                                                   
                                                                                   public CallNSmsLogListItem[] createItemArray(
                                                                                                   int size) {
                                                                                       // Returns an array of the given size with every slot
                                                                                       // null.
                                                                                       return new CallNSmsLogListItem[size];
                                                                                   }
                                                                               };
    
    /**
     * The parameter order (number, name, selected, read, date) differs from both the field order
     * and the parcel order, so callers must follow this signature exactly.
     */
    public CallNSmsLogListItem(String number, String name, boolean selected,
                    boolean read, String date) {
        this.number = number;
        this.name = name;
        this.selected = selected;
        this.read = read;
        this.date = date;
    }
    
    public CallNSmsLogListItem(Parcel in) {
        this.number = in.readString();
        this.name = in.readString();
        this.date = in.readString();
        // The array length must be 2 to match writeToParcel, which always writes exactly two
        // booleans.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        // Index 0 is selected and index 1 is read, the same positions writeToParcel uses.
        this.selected = boolArray[0];
        this.read = boolArray[1];
    }

    /**
     * Check if user selected
     * @return true if selected
     */
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Check if log is viewed by user
     * @return true if was viewed
     */
    public boolean isRead() {
        return read;
    }
    
    /**
     * Set selection status of log
     * @param selected status
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Set log item as viewed(read)
     * @param read
     */
    public void setRead(boolean read) {
        this.read = read;
    }
    
    /**
     * Get mobile number 
     * @return number
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * Get contact name
     * @return contact name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get date&time of sms/call made
     * @return date&time
     */
    public String getDate() {
        return date;
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any change here needs the same change in the Parcel constructor, since parcels carry no
        // field names and are read purely by position.
        out.writeString(this.number);
        out.writeString(this.name);
        out.writeString(this.date);
        // Written as one array to match the two-element read in the Parcel constructor
        out.writeBooleanArray(new boolean[] { this.selected, this.read });
        
    }
    
}
