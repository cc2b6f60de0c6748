package com.bratavio.lib.system.telephony.contact;

import android.os.Parcelable;

/**
 * A contact: lookup key, display name and its phone numbers.
 */
public interface IContact extends Parcelable {

    /**
     * @return the contact's lookup key
     */
    String getLookupKey();

    /**
     * @return the identifier of the contact (its lookup key)
     */
    String getIdentifier();

    /**
     * @return the display name
     */
    String getName();

    /**
     * @return the phone numbers of the contact
     */
    IPhoneNumber[] getPhoneNumbers();

    /**
     * @return true when the given contact stands for this one
     */
    boolean matches(IContact contact);
}
