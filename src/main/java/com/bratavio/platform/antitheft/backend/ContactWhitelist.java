package com.bratavio.platform.antitheft.backend;

import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.antitheft.backend.settings.AlternateContacts;

import java.util.List;

/**
 * The anti-theft alternate contacts (at most two) that may send remote commands, read from and
 * written to the stored AlternateContacts list.
 */
public class ContactWhitelist {

    private static final int MAX_CONTACTS = 2;

    private final AlternateContacts store = AlternateContacts.getInstance();

    public List<IContact> getContacts() {
        return store.getContacts();
    }

    public void addContact(IContact contact) {
        store.addContact(contact);
    }

    public void removeContact(int index) {
        store.removeContact(index);
    }

    public void clearContacts() {
        store.clearContacts();
    }

    /** True while there is room for one more contact. */
    public boolean hasSingleContact() {
        return getContacts().size() < MAX_CONTACTS;
    }

    public boolean hasMultipleContacts() {
        return getContacts().size() > 1;
    }

    public boolean containsNumber(IPhoneNumber number) {
        return number != null && containsNumber(number.getNumber());
    }

    /** Numbers match when they are the same phone number in any format. */
    public boolean containsNumber(String number) {
        String wanted = NumberUtils.normalizeNumber(number);
        if (wanted == null || wanted.length() == 0) {
            return false;
        }
        for (IContact contact : getContacts()) {
            for (IPhoneNumber phone : contact.getPhoneNumbers()) {
                if (PhoneNumberUtils.compare(wanted, NumberUtils.normalizeNumber(phone.getNumber()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
