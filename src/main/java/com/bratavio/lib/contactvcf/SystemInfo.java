/*
 * Turns contact data into vCard text and back: readProperty loads contacts, picks one by the
 * filter, closes the cursor and returns that contact's vCard or null, while readIntProperty
 * imports vCard text through a new ContactEntry.
 */
package com.bratavio.lib.contactvcf;

import android.content.Context;

public class SystemInfo {

	public static String readProperty(final int propFilter, final Context a_context) {
		// get contact
		final ContactVcfHelper contactsHelp = new ContactVcfHelper();
		contactsHelp.loadContacts(a_context);
		final ContactEntry contact = contactsHelp.getContact(propFilter, a_context);
		String output = null;

		contactsHelp.closeCursor();

		if (contact != null) {
			// convert to vCard format
			output = contact.toVCard();
		}
		return output;
	}

	public static int readIntProperty(final String input, final Context a_context) {
		final ContactEntry contact = new ContactEntry();
		return contact.importVCard(input, a_context);
	}

}
