/*
 * Parcelable record for one contact entry: name, number and email, plus a mutable selection flag.
 * The Parcel constructor reads the three strings in the order writeToParcel writes them, then a
 * one-element boolean array for the flag. CREATOR lets the platform rebuild single items and
 * arrays from a Parcel.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item info of contacts
 * 
 *
 */
public class ContactsListItem implements Parcelable {
    /**
     * Name, number and email have no setters; selected is the only value that changes after
     * construction.
     */
    private String       name;
    private String       number;
    private String       email;
    private boolean      selected = false;
    
    /**
     * This field must stay public, static and named CREATOR for the platform to find it. The raw
     * Creator type is why the overrides return Object and hand off to typed helpers.
     */
    public static final Parcelable.Creator<ContactsListItem> CREATOR  = new Parcelable.Creator() {
                                                                          @Override
                                                                          public Object createFromParcel(
                                                                                          Parcel in) {
                                                                              return createItem(in);
                                                                          }
                                                                          
                                                                          @Override
                                                                          public Object[] newArray(
                                                                                          int size) {
                                                                              return createItemArray(size);
                                                                          }
                                                                          
                                                                          public ContactsListItem createItem(
                                                                                          Parcel in) {
                                                                              return new ContactsListItem(
                                                                                              in);
                                                                          }
                                                                          
                                                                          public ContactsListItem[] createItemArray(
                                                                                          int size) {
                                                                              // Every slot of the returned array starts as null.
                                                                              return new ContactsListItem[size];
                                                                          }
                                                                      };
    
    /**
     * The argument order is name, number, selected, email, while the parcel order is name, number,
     * email, selected; callers must follow this signature.
     */
    public ContactsListItem(String name, String number, boolean selected,
                    String email) {
        this.name = name;
        this.number = number;
        this.selected = selected;
        this.email = email;
    }
    
    public ContactsListItem(Parcel in) {
        this.name = in.readString();
        this.number = in.readString();
        this.email = in.readString();
        // Length 1 matches the single boolean that writeToParcel puts in its array; a different
        // length would not match what was written.
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        this.selected = boolArray[0];
    }
    
    /**
     * Check if contact selected by user or not
     * @return true if selected
     */
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Set user selection status of contact
     * @param selected status
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Get contact name
     * @return contact name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get mobile number
     * @return mobile number
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * Get email associated with contact
     * @return contact email
     */
    public String getEmail() {
        return email;
    }
    
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are stored.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must mirror the Parcel constructor: three strings, then the selection
        // flag wrapped in a one-element array.
        out.writeString(this.name);
        out.writeString(this.number);
        out.writeString(this.email);
        out.writeBooleanArray(new boolean[] { this.selected });
        
    }
    
}
