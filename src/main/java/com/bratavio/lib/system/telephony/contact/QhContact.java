package com.bratavio.lib.system.telephony.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Contact with a lookup key, a name and phone numbers.
 */
public class QhContact implements IContact {

    private String lookupKey;
    private String name;
    private IPhoneNumber[] phoneNumbers;

    public QhContact(String lookupKey, String name, IPhoneNumber[] phoneNumbers) {
        this.lookupKey = lookupKey;
        this.name = name;
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Copies the other contact's key, name and numbers.
     */
    public QhContact(IContact contact) {
        this(contact.getLookupKey(), contact.getName(), contact.getPhoneNumbers());
    }

    protected QhContact(Parcel in) {
        this.lookupKey = in.readString();
        this.name = in.readString();
        String[] numbers = in.createStringArray();
        if (numbers != null) {
            this.phoneNumbers = new IPhoneNumber[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                this.phoneNumbers[i] = new QhPhoneNumber(numbers[i]);
            }
        }
    }

    @Override
    public String getLookupKey() {
        return lookupKey;
    }

    @Override
    public String getIdentifier() {
        return lookupKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPhoneNumber[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(IPhoneNumber[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Matches a contact with the same lookup key and the same numbers in the same order.
     */
    @Override
    public boolean matches(IContact contact) {
        if (contact == null) {
            return false;
        }
        boolean sameKey = lookupKey == null ? contact.getLookupKey() == null : lookupKey.equals(contact.getLookupKey());
        return sameKey && Arrays.equals(phoneNumbers, contact.getPhoneNumbers());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof IContact && matches((IContact) o));
    }

    @Override
    public int hashCode() {
        return lookupKey == null ? 0 : lookupKey.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lookupKey);
        dest.writeString(name);
        String[] numbers = null;
        if (phoneNumbers != null) {
            numbers = new String[phoneNumbers.length];
            for (int i = 0; i < phoneNumbers.length; i++) {
                numbers[i] = phoneNumbers[i].getNumber();
            }
        }
        dest.writeStringArray(numbers);
    }

    public static final Parcelable.Creator<QhContact> CREATOR = new Parcelable.Creator<QhContact>() {
        @Override
        public QhContact createFromParcel(Parcel in) {
            return new QhContact(in);
        }

        @Override
        public QhContact[] newArray(int size) {
            return new QhContact[size];
        }
    };
}
