/*
 * Wraps an existing contact so that hashing and matching depend on its lookup key and its phone
 * numbers.
 */
package com.bratavio.java.telephony;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AlternateContactImpl extends QhContact {
    public AlternateContactImpl(IContact duplicateContact) {
        super(duplicateContact);
    }

    /**
     * Hashes on the lookup key alone, so two contacts that match also share a hash.
     */
    @Override
    public int hashCode() {
        return getLookupKey().hashCode();
    }

    /**
     * Returns true only when the lookup keys are equal, the number counts are equal, and every
     * number of the other contact is in a set built from this contact's numbers, using
     * IPhoneNumber equality. For example, {A, B} against {B, A} matches, and so does {A, B}
     * against {A, A}.
     */
    @Override
    public boolean matches(IContact contact) {
        boolean rc = false;
        if (getLookupKey().equals(contact.getLookupKey()) && (getPhoneNumbers().length == contact.getPhoneNumbers().length)) {
            IPhoneNumber[] listedPhoneNumbers = getPhoneNumbers();
            IPhoneNumber[] foundPhoneNumbers = contact.getPhoneNumbers();

            Set<IPhoneNumber> foundPhoneNumberSet = new HashSet<IPhoneNumber>(listedPhoneNumbers.length);
            Collections.addAll(foundPhoneNumberSet, listedPhoneNumbers);
            for (IPhoneNumber number : foundPhoneNumbers) {
                if (!foundPhoneNumberSet.contains(number)) {
                    return false;
                }
            }
            rc = true;
        }

        return rc;
    }
}
