package com.bratavio.lib.system.telephony.contact;

import android.os.Parcelable;

/**
 * One phone number of a contact.
 */
public interface IPhoneNumber extends Parcelable {

    /**
     * @return the number as it is stored
     */
    String getNumber();
}
