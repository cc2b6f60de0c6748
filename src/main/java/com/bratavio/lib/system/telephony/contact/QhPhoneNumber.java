package com.bratavio.lib.system.telephony.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Phone number held as its string. Two numbers are equal when their strings are.
 */
public class QhPhoneNumber implements IPhoneNumber {

    private final String number;

    public QhPhoneNumber(String number) {
        this.number = number;
    }

    protected QhPhoneNumber(Parcel in) {
        this.number = in.readString();
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPhoneNumber)) {
            return false;
        }
        String other = ((IPhoneNumber) o).getNumber();
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
    }

    public static final Parcelable.Creator<QhPhoneNumber> CREATOR = new Parcelable.Creator<QhPhoneNumber>() {
        @Override
        public QhPhoneNumber createFromParcel(Parcel in) {
            return new QhPhoneNumber(in);
        }

        @Override
        public QhPhoneNumber[] newArray(int size) {
            return new QhPhoneNumber[size];
        }
    };
}
