/*
 * Holds one contact and moves it between vCard 2.1 text and the Android contacts provider. For
 * export, other classes fill the entry through the package-private add and set methods. toVCard
 * then has the append methods write each field into the shared output buffer, and returns the
 * text, or null when only the mandatory lines were written. For import, importVCard runs
 * parseVCard, which unfolds lines and splits each property into name, parameters and value, then
 * hands them to the handler registered for that name in propertyHandlers. persistContact then
 * turns the gathered fields into one batch of inserts and returns the aggregate contact id, or 0
 * on failure. The static type tables are shared by both directions, so the TYPE text written for a
 * phone, email, address or IM code maps back to that code on reading.
 */
package com.bratavio.lib.contactvcf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bratavio.lib.encoding.Base64Util;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

public class ContactEntry
{

    /**
     * Email type codes to the TYPE word that appendEmails writes. The EMAIL handler maps the same
     * four words back to these codes, and persistContact checks membership to choose between
     * storing the code and storing a custom label.
     */
    private static final HashMap<Integer, String> emailTypes;
    /**
     * IM protocol codes to PROVIDER names. The X-QH-IM handler searches the values, ignoring case,
     * to find a code; appendIms looks codes up; persistContact compares the code string with each
     * key written as text.
     */
    private static final HashMap<Integer, String> imProviders;
    /**
     * Address type codes to TYPE words, read by appendAddresses when writing and searched by word
     * in persistContact.
     */
    private static final HashMap<Integer, String> addressTypes;
    /**
     * Organization type codes to TYPE words. The ORG handler tests a TYPE value against these
     * words with containsValue, which is case-sensitive, so only exactly "WORK" or "OTHER" become
     * typeCode.
     */
    private static final HashMap<Integer, String> orgTypes;
    private static final HashMap<Integer, String> phoneTypes;
    /**
     * Free text collected while parsing: each FN value, each BDAY as "BDAY:value" and each
     * property without a handler as "NAME:value", joined by newlines. parseVCard sets it to ""
     * before any handler runs, and the FN and BDAY handlers call equals on it, so they depend on
     * that reset.
     */
    private String           formattedName;
    /**
     * Buffer shared by toVCard and every append method. toVCard creates a new one per call, so the
     * append methods only make sense while toVCard is running.
     */
    private StringBuilder    output;
    private NameEntry        name;
    /**
     * Raw photo bytes. setPhoto stores the caller's array; the PHOTO handler builds a new one from
     * the value's characters. persistContact writes them as the photo blob and then clears the
     * field.
     */
    private byte[]           photo;
    /**
     * MIME type of the photo; appendPhoto treats null as image/jpeg.
     */
    private String           photoType;
    /**
     * Each list stays null until its first add. Every method that reads a list checks for null
     * before looping.
     */
    private List<PhoneEntry> phones = null;
    private List<OrganizationEntry> organizations = null;
    private List<AddressEntry> addresses = null;
    private String sourceId = null;
    /**
     * Written as AGGREGATIONMODE only when non-zero. The handler parses it with Integer.parseInt,
     * so a non-numeric value throws and ends the whole import with result 0.
     */
    private int aggregationMode = 0;
    private String sortName = null;
    private List<EmailEntry> emails = null;
    private List<ImEntry> instantMessages = null;
    private List<String> nicknames = null;
    private List<String> notes = null;
    private List<String> urls = null;
    private String birthday;
    private String anniversary;
    private String sipAddress;
    /**
     * Group names as one semicolon-separated string. persistContact splits it, unescapes each name
     * and inserts one group membership per name.
     */
    private String groups;
    /**
     * Value read from X-STARRED. appendStarred writes it on every card, while persistContact marks
     * the raw contact starred only when it is exactly 1.
     */
    private int starred = 0;
    private String phoneticFirstName = null;
    private String phoneticMiddleName = null;
    private String phoneticLastName = null;
    /**
     * Written as X-ACC-NAME and X-ACC-TYPE. setAccount replaces any type containing "sim" before
     * storing it.
     */
    private String accountName;  private String accountType;
    /**
     * Characters read by parseVCard, summed from line lengths without line terminators. It is only
     * ever added to, so it keeps growing across parse calls on the same entry. parseVCard returns
     * it when it reaches END:VCARD.
     */
    private long bytesRead = 0;
    /**
     * Id returned by persistContact: the contact_id found for the new raw contact, or the value
     * already held here (0, or the constructor argument) when that lookup finds no row.
     */
    private int contactId;
    /**
     * Maps an upper-cased property name to the handler that stores its value. Several names share
     * one handler that switches on the name again, so adding a name here also needs a matching
     * case in that handler.
     */
    private final Hashtable<String, PropertyHandler> propertyHandlers = new Hashtable<String, PropertyHandler>();
    
    
    static
    {

        // Keys are the type codes that persistContact stores in data2 and that the TEL handler
        // produces. Values are the TYPE text that toVCard writes; a value with ";" splits into two
        // parameters on reading.
        phoneTypes = new HashMap<Integer, String>();
        phoneTypes.put(1, "HOME;VOICE");
        phoneTypes.put(2, "OTHER;CELL");
        phoneTypes.put(3, "WORK;VOICE");
        phoneTypes.put(19, "ASSISTANT;VOICE");
        phoneTypes.put(8, "CALLBACK;VOICE");
        phoneTypes.put(9, "CAR;VOICE");
        phoneTypes.put(10, "COMPANY_MAIN;VOICE");
        phoneTypes.put(11, "ISDN;VOICE");
        phoneTypes.put(12, "MAIN;VOICE");
        phoneTypes.put(20, "MMS;CELL");
        phoneTypes.put(6, "PAGER");
        phoneTypes.put(14, "RADIO");
        phoneTypes.put(15, "TELEX");
        phoneTypes.put(7, "OTHER;VOICE");

        // These fax and pager combinations are what the TEL handler builds from two parameters in
        // a row, for example HOME then FAX gives 5 and WORK then PAGER gives 18.
        phoneTypes.put(5, "HOME;FAX");
        phoneTypes.put(4, "WORK;FAX");
        phoneTypes.put(13, "OTHER;FAX");
        phoneTypes.put(16, "TTY_TDD");
        phoneTypes.put(18, "WORK;PAGER");
        phoneTypes.put(17, "WORK;CELL");

        // Only codes 1 to 4 are listed. The EMAIL handler turns any other TYPE word into code 0
        // and keeps the word as the label.
        emailTypes = new HashMap<Integer, String>();
        emailTypes.put(1, "HOME");
        emailTypes.put(2, "WORK");
        emailTypes.put(3, "OTHER");
        emailTypes.put(4, "MOBILE");

        // Only two words. appendOrganizations writes other numeric codes as CUSTOM, or the label
        // in capitals for code 0.
        orgTypes = new HashMap<Integer, String>();
        orgTypes.put(1, "WORK");
        orgTypes.put(2, "OTHER");

        imProviders = new HashMap<Integer, String>();
        imProviders.put(0, "AIM");
        imProviders.put(5, "GTALK");
        imProviders.put(6, "ICQ");
        imProviders.put(7, "JABBER");
        imProviders.put(1, "MSN");
        imProviders.put(4, "QQ");
        imProviders.put(3, "SKYPE");
        imProviders.put(2, "YAHOO");
        imProviders.put(1, "MSN");
        imProviders.put(8, "NETMEETING");

        // The ADR handler maps HOME, WORK and OTHER to these codes, defaults to 2 when no TYPE is
        // given, and uses 0 for any other word.
        addressTypes = new HashMap<Integer, String>();
        addressTypes.put(1, "HOME");
        addressTypes.put(3, "OTHER");
        addressTypes.put(2, "WORK");

    }
     
    /**
     * Registers a handler for each property name importVCard understands. Names with no entry in
     * propertyHandlers are not dropped; parseVCard adds them to formattedName as text.
     */
    public ContactEntry()
    {
          // One handler for the simple single-value properties; the property name picks the case,
          // and each case overwrites its field, so the last occurrence wins.
          final PropertyHandler coreHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                switch (property) {
                    case "N": {
                        // N components are family;given;middle;prefix;suffix. Each is unescaped
                        // after the split, empty ones stay null and components past the fifth are
                        // ignored. For example "Doe;Jane;;Dr" sets family Doe, given Jane and
                        // prefix Dr and leaves middle null. A later N line replaces the whole
                        // NameEntry.
                        final String[] names = value.split(";");
                        name = new NameEntry();
                        for (int i = 0; i < names.length; ++i) {
                            names[i] = ContactVcfHelper.unescapeSemicolon(names[i]);
                            switch (i) {
                                case 0: {
                                    // x ^ true is the negation of x, so only non-empty components
                                    // are stored.
                                    if (names[i].equals("") ^ true) {
                                        name.familyName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (names[i].equals("") ^ true) {
                                        name.givenName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (names[i].equals("") ^ true) {
                                        name.middleName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (names[i].equals("") ^ true) {
                                        name.prefix = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 4: {
                                    if (names[i].equals("") ^ true) {
                                        name.suffix = names[i];
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case "FN": {
                        // Several FN lines are kept, each on its own line of formattedName.
                        if (ContactEntry.this.formattedName.equals("") ^ true) {
                            ContactEntry.this.formattedName = ContactEntry.this.formattedName + "\n";
                        }
                        ContactEntry.this.formattedName += value;
                        break;
                    }
                    // The date text is stored as given, without parsing, and is also copied into
                    // formattedName.
                    case "BDAY": {
                        ContactEntry.this.birthday = value;
                        if (ContactEntry.this.formattedName.equals("") ^ true) {
                            ContactEntry.this.formattedName = ContactEntry.this.formattedName + "\n";
                        }
                        ContactEntry.this.formattedName = ContactEntry.this.formattedName + property + ":" + value;
                        break;
                    }
                    case "X-ANNIVERSARY": {
                        ContactEntry.this.anniversary = value;
                        break;
                    }
                    case "X-SIPADDR": {
                        ContactEntry.this.sipAddress = value;
                        break;
                    }
                    case "X-STARRED": {
                        // Integer.parseInt throws on non-numeric text; parseVCard passes that on
                        // and importVCard then returns 0 without storing anything.
                        ContactEntry.this.starred = Integer.parseInt(value);
                        break;
                    }
                    case "X-GROUP": {
                        ContactEntry.this.groups = value;
                        break;
                    }
                    case "X-ACC-NAME": {
                        ContactEntry.this.accountName = value;
                        break;
                    }
                    case "X-ACC-TYPE": {
                        ContactEntry.this.accountType = value;
                        break;
                    }
                    // VERSION, and the "0" key registered below, reach this handler and match no
                    // storing case. They are thus accepted silently instead of being added to
                    // formattedName as unknown properties.
                    case "VERSION": {
                        break;
                    }
                    case "X-PHONETIC-FIRST-NAME": {
                        ContactEntry.this.phoneticFirstName = value;
                        break;
                    }
                    case "X-PHONETIC-MIDDLE-NAME": {
                        ContactEntry.this.phoneticMiddleName = value;
                        break;
                    }
                    case "X-PHONETIC-LAST-NAME": {
                        ContactEntry.this.phoneticLastName = value;
                        break;
                    }
                    case "SOURCEID": {
                        ContactEntry.this.sourceId = value;
                        break;
                    }
                    case "AGGREGATIONMODE": {
                        ContactEntry.this.aggregationMode = Integer.parseInt(value);
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("N", coreHandler);
        this.propertyHandlers.put("FN", coreHandler);
        this.propertyHandlers.put("BDAY", coreHandler);
        this.propertyHandlers.put("X-ANNIVERSARY", coreHandler);
        this.propertyHandlers.put("X-SIPADDR", coreHandler);
        this.propertyHandlers.put("X-STARRED", coreHandler);
        this.propertyHandlers.put("X-GROUP", coreHandler);
        this.propertyHandlers.put("X-ACC-NAME", coreHandler);
        this.propertyHandlers.put("X-ACC-TYPE", coreHandler);
        this.propertyHandlers.put("VERSION", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-FIRST-NAME", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-MIDDLE-NAME", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-LAST-NAME", coreHandler);
        this.propertyHandlers.put("SOURCEID", coreHandler);
        this.propertyHandlers.put("AGGREGATIONMODE", coreHandler);
        this.propertyHandlers.put("0", coreHandler);
        // Builds OrganizationEntry rows slot by slot. Each property fills the first entry whose
        // own field is still null, otherwise it starts a new entry. ORG:A, TITLE:x, ORG:B, TITLE:y
        // gives {A, x} and {B, y}. TITLE:x before ORG:A still ends as one entry {A, x}, because
        // ORG fills the free company slot.
        final PropertyHandler orgHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                // The value is unescaped once here for all five properties.
                final String val = ContactVcfHelper.unescapeSemicolon(value);
                if (ContactEntry.this.organizations == null) {
                    ContactEntry.this.organizations = new ArrayList<OrganizationEntry>();
                }
                switch (property) {
                    case "ORG": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry : ContactEntry.this.organizations) {
                            if (orgEntry.company == null) {
                                orgEntry.company = val;
                                // Only TYPE parameters count. The exact word WORK or OTHER goes
                                // into typeCode as text, while anything else, including lower-case
                                // "work", goes into typeLabel.
                                for (final String p : params) {
                                    final String[] paramComp = p.split("=");
                                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                                        continue;
                                    }
                                    if (ContactEntry.orgTypes.containsValue(paramComp[1])) {
                                        orgEntry.typeCode = paramComp[1];
                                        orgEntry.typeCode = ContactVcfHelper.unescapeSemicolon(orgEntry.typeCode);
                                    } else {
                                        orgEntry.typeLabel = paramComp[1];
                                        orgEntry.typeLabel = ContactVcfHelper.unescapeSemicolon(orgEntry.typeLabel);
                                    }
                                }
                                found = true;
                                break;
                            }
                        }
                        // No entry had a free company slot, so a new entry is appended with this
                        // company and its TYPE.
                        if (!found) {
                            final OrganizationEntry orgEntry = new OrganizationEntry();
                            orgEntry.company = val;
                            for (final String p : params) {
                                final String[] paramComp = p.split("=");
                                if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                                    continue;
                                }
                                if (ContactEntry.orgTypes.containsValue(paramComp[1])) {
                                    orgEntry.typeCode = paramComp[1];
                                    orgEntry.typeCode = ContactVcfHelper.unescapeSemicolon(orgEntry.typeCode);
                                } else {
                                    orgEntry.typeLabel = paramComp[1];
                                    orgEntry.typeLabel = ContactVcfHelper.unescapeSemicolon(orgEntry.typeLabel);
                                }
                            }
                            orgEntry.title = null;
                            ContactEntry.this.organizations.add(orgEntry);
                            break;
                        }
                        break;
                    }
                    case "DEPARTMENT": {
                        // Same slot rule for the department. An entry created here has no company,
                        // and appendOrganizations skips entries without a company, so such a
                        // department is stored by persistContact but not exported.
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.department == null) {
                                orgEntry2.department = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.department = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "OFFICE_LOCATION": {
                        // Same slot rule for the office location, which persistContact stores in
                        // data9.
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.officeLocation == null) {
                                orgEntry2.officeLocation = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.officeLocation = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "JOB_DESCRIPTION": {
                        // Same slot rule for the job description, which persistContact stores in
                        // data6.
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.jobDescription == null) {
                                orgEntry2.jobDescription = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.jobDescription = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "TITLE": {
                        // Same slot rule for the title. A title that arrives before any ORG
                        // creates an entry that a later ORG then completes.
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.title == null) {
                                orgEntry2.title = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.title = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("ORG", orgHandler);
        this.propertyHandlers.put("DEPARTMENT", orgHandler);
        this.propertyHandlers.put("TITLE", orgHandler);
        this.propertyHandlers.put("OFFICE_LOCATION", orgHandler);
        this.propertyHandlers.put("JOB_DESCRIPTION", orgHandler);
        // Folds the parameter list into one phone type code. Each parameter is checked in order,
        // so later ones can refine the code set by earlier ones. A TYPE=x parameter and a bare x
        // are treated alike.
        this.propertyHandlers.put("TEL", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, String value) {
                value = ContactVcfHelper.unescapeSemicolon(value);
                int type = -1;
                String customType = null;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    String value2 = p;
                    if (paramComp.length > 1 && paramComp[0].equalsIgnoreCase("TYPE")) {
                        value2 = paramComp[1];
                    }
                    if (value2.equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (value2.equalsIgnoreCase("WORK")) {
                        type = 3;
                    } else if (value2.equalsIgnoreCase("CELL")) {
                        // CELL after WORK gives 17, after MMS it stays 20, otherwise it gives 2.
                        // HOME then CELL thus ends as 2, and CELL then WORK ends as 3, so
                        // parameter order matters.
                        type = ((type == 3) ? 17 : ((type == 20) ? 20 : 2));
                    } else if (value2.equalsIgnoreCase("FAX")) {
                        if (type == 1) {
                            type = 5;
                        } else if (type == 3) {
                            type = 4;
                        } else if (type == 7) {
                            type = 13;
                        }
                    } else if (value2.equalsIgnoreCase("PAGER")) {
                        // PAGER after WORK gives 18, otherwise 6.
                        type = ((type == 3) ? 18 : 6);
                    } else if (value2.equalsIgnoreCase("OTHER")) {
                        type = 7;
                    } else if (value2.equalsIgnoreCase("PREF")) {
                        // PREF carries no type and is skipped without touching the code.
                        continue;
                    } else if (value2.equalsIgnoreCase("ASSISTANT")) {
                        type = 19;
                    } else if (value2.equalsIgnoreCase("CALLBACK")) {
                        type = 8;
                    } else if (value2.equalsIgnoreCase("CAR")) {
                        type = 9;
                    } else if (value2.equalsIgnoreCase("COMPANY_MAIN")) {
                        type = 10;
                    } else if (value2.equalsIgnoreCase("ISDN")) {
                        type = 11;
                    } else if (value2.equalsIgnoreCase("MAIN")) {
                        type = 12;
                    } else if (value2.equalsIgnoreCase("MMS")) {
                        type = 20;
                    } else if (value2.equalsIgnoreCase("RADIO")) {
                        type = 14;
                    } else if (value2.equalsIgnoreCase("TELEX")) {
                        type = 15;
                    } else if (value2.equalsIgnoreCase("TTY_TDD") || value2.equalsIgnoreCase("TTY_TTD")) {
                        type = 16;
                    } else {
                        // An unknown word becomes a custom label only while no type is known yet.
                        // TYPE=HOME followed by a bare VOICE keeps code 1, while a first unknown
                        // word such as MYLINE gives code 0 with label MYLINE. A later known word
                        // still changes the code but leaves that label in place.
                        if (type != -1) {
                            continue;
                        }
                        type = 0;
                        customType = ContactVcfHelper.unescapeSemicolon(value2);
                    }
                }
                // With no usable parameters the type stays -1 and is passed on as "-1".
                // appendPhones writes that as CUSTOM, and persistContact stores it as 0 with an
                // empty label.
                ContactEntry.this.addPhone(value, Integer.toString(type), customType);
            }
        });
        // Builds one AddressEntry per ADR line. The type starts at 2 (WORK), and the last TYPE
        // parameter other than PREF decides it.
        this.propertyHandlers.put("ADR", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                final AddressEntry homeAddress = new AddressEntry();
                int type = 2;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                        continue;
                    }
                    if (paramComp[1].equalsIgnoreCase("WORK")) {
                        type = 2;
                    } else if (paramComp[1].equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (paramComp[1].equalsIgnoreCase("OTHER")) {
                        type = 3;
                    } else {
                        // Any other word gives code 0. The word itself is not kept as typeLabel,
                        // so appendAddresses has no label to write for this entry.
                        if (paramComp[1].equalsIgnoreCase("PREF")) {
                            continue;
                        }
                        type = 0;
                    }
                }
                homeAddress.typeCode = "" + type;
                // Components follow the order appendAddresses writes: 0 PO box, 2 street, 3 city,
                // 4 region, 5 postal code, 6 country, 7 extended. Index 1 and anything past 7 are
                // not read, and blank components leave their field null.
                final String[] addressValues = value.split(";");
                int i;
                for (i = 0; i < addressValues.length; ++i) {
                    final String addressValue = ContactVcfHelper.unescapeSemicolon(addressValues[i]);
                    if (!addressValue.trim().equals("")) {
                        switch (i) {
                            case 2: {
                                homeAddress.street = addressValue;
                                break;
                            }
                            case 5: {
                                homeAddress.postalCode = addressValue;
                                break;
                            }
                            case 6: {
                                homeAddress.country = addressValue;
                                break;
                            }
                            case 3: {
                                homeAddress.city = addressValue;
                                break;
                            }
                            case 4: {
                                homeAddress.region = addressValue;
                                break;
                            }
                            case 0: {
                                homeAddress.poBox = addressValue;
                                break;
                            }
                            case 7: {
                                homeAddress.extended = addressValue;
                                break;
                            }
                        }
                    }
                }
                // String.split drops trailing empty strings. A value made only of semicolons gives
                // no components and adds no address, while an empty value gives one empty
                // component and still adds an address with every field null.
                if (i > 0) {
                    if (ContactEntry.this.addresses == null) {
                        ContactEntry.this.addresses = new ArrayList<AddressEntry>();
                    }
                    ContactEntry.this.addresses.add(homeAddress);
                }
            }
        });
        // Default type is 1 (HOME). A TYPE outside the four known words sets code 0 and keeps the
        // raw word as the label; a later known word changes the code but leaves that label.
        // addEmail takes the label before the type, the reverse of addPhone.
        this.propertyHandlers.put("EMAIL", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                int type = 1;
                String customType = null;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                        continue;
                    }
                    if (paramComp[1].equalsIgnoreCase("WORK")) {
                        type = 2;
                    } else if (paramComp[1].equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (paramComp[1].equalsIgnoreCase("OTHER")) {
                        type = 3;
                    } else if (paramComp[1].equalsIgnoreCase("MOBILE")) {
                        type = 4;
                    } else {
                        customType = paramComp[1];
                        type = 0;
                    }
                }
                ContactEntry.this.addEmail(value, customType, Integer.toString(type));
            }
        });
        // Only the first PROVIDER parameter is used, and the handler returns after adding one
        // entry; a line without PROVIDER adds nothing. A name found among imProviders, in any
        // case, gives its code as a string; any other name gives "-1" and is kept as the custom
        // protocol.
        this.propertyHandlers.put("X-QH-IM", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length > 1 && paramComp[0].equalsIgnoreCase("PROVIDER")) {
                        String customProtocol = null;
                        boolean found = false;
                        String protocolCode = null;
                        for (final Map.Entry<Integer, String> entry : ContactEntry.imProviders.entrySet()) {
                            if (paramComp[1].equalsIgnoreCase(entry.getValue())) {
                                protocolCode = Integer.toString(entry.getKey());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            protocolCode = "-1";
                            customProtocol = paramComp[1];
                        }
                        ContactEntry.this.addInstantMessage(value, protocolCode, customProtocol);
                        return;
                    }
                }
            }
        });
        // Turns each char of the value into one byte through a narrowing cast, which keeps the low
        // eight bits. The new array replaces any earlier photo.
        this.propertyHandlers.put("PHOTO", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                ContactEntry.this.photo = new byte[value.length()];
                for (int i = 0; i < ContactEntry.this.photo.length; ++i) {
                    ContactEntry.this.photo[i] = (byte) value.charAt(i);
                }
            }
        });
        // Adds the value unchanged to the URL, note or nickname list. Every occurrence adds one
        // element, so repeated properties are all kept in their order.
        final PropertyHandler noteHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                switch (property) {
                    case "URL": {
                        ContactEntry.this.addUrl(value);
                        break;
                    }
                    case "NOTE": {
                        ContactEntry.this.addNote(value);
                        break;
                    }
                    case "NICKNAME": {
                        ContactEntry.this.addNickname(value);
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("NOTE", noteHandler);
        this.propertyHandlers.put("URL", noteHandler);
        this.propertyHandlers.put("NICKNAME", noteHandler);
    }
    
    /**
     * Same handler set as the no-argument constructor, plus the given id. persistContact returns
     * that id when its contact_id lookup finds no row. Both handler setups must be kept in step.
     */
    public ContactEntry(final int id)
    {
        
        
        final PropertyHandler coreHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                switch (property) {
                    case "N": {
                        // Same N handling as the first constructor: up to five components,
                        // unescaped, empty ones left null.
                        final String[] names = value.split(";");
                        name = new NameEntry();
                        for (int i = 0; i < names.length; ++i) {
                            names[i] = ContactVcfHelper.unescapeSemicolon(names[i]);
                            switch (i) {
                                case 0: {
                                    if (names[i].equals("") ^ true) {
                                        name.familyName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (names[i].equals("") ^ true) {
                                        name.givenName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (names[i].equals("") ^ true) {
                                        name.middleName = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (names[i].equals("") ^ true) {
                                        name.prefix = names[i];
                                        break;
                                    }
                                    break;
                                }
                                case 4: {
                                    if (names[i].equals("") ^ true) {
                                        name.suffix = names[i];
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case "FN": {
                        if (ContactEntry.this.formattedName.equals("") ^ true) {
                            ContactEntry.this.formattedName = ContactEntry.this.formattedName + "\n";
                        }
                        ContactEntry.this.formattedName += value;
                        break;
                    }
                    case "BDAY": {
                        ContactEntry.this.birthday = value;
                        if (ContactEntry.this.formattedName.equals("") ^ true) {
                            ContactEntry.this.formattedName = ContactEntry.this.formattedName + "\n";
                        }
                        ContactEntry.this.formattedName = ContactEntry.this.formattedName + property + ":" + value;
                        break;
                    }
                    case "X-ANNIVERSARY": {
                        ContactEntry.this.anniversary = value;
                        break;
                    }
                    case "X-SIPADDR": {
                        ContactEntry.this.sipAddress = value;
                        break;
                    }
                    case "X-STARRED": {
                        ContactEntry.this.starred = Integer.parseInt(value);
                        break;
                    }
                    case "X-GROUP": {
                        ContactEntry.this.groups = value;
                        break;
                    }
                    case "X-ACC-NAME": {
                        ContactEntry.this.accountName = value;
                        break;
                    }
                    case "X-ACC-TYPE": {
                        ContactEntry.this.accountType = value;
                        break;
                    }
                    case "VERSION": {
                        break;
                    }
                    case "X-PHONETIC-FIRST-NAME": {
                        ContactEntry.this.phoneticFirstName = value;
                        break;
                    }
                    case "X-PHONETIC-MIDDLE-NAME": {
                        ContactEntry.this.phoneticMiddleName = value;
                        break;
                    }
                    case "X-PHONETIC-LAST-NAME": {
                        ContactEntry.this.phoneticLastName = value;
                        break;
                    }
                    case "SOURCEID": {
                        ContactEntry.this.sourceId = value;
                        break;
                    }
                    case "AGGREGATIONMODE": {
                        ContactEntry.this.aggregationMode = Integer.parseInt(value);
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("N", coreHandler);
        this.propertyHandlers.put("FN", coreHandler);
        this.propertyHandlers.put("BDAY", coreHandler);
        this.propertyHandlers.put("X-ANNIVERSARY", coreHandler);
        this.propertyHandlers.put("X-SIPADDR", coreHandler);
        this.propertyHandlers.put("X-STARRED", coreHandler);
        this.propertyHandlers.put("X-GROUP", coreHandler);
        this.propertyHandlers.put("X-ACC-NAME", coreHandler);
        this.propertyHandlers.put("X-ACC-TYPE", coreHandler);
        this.propertyHandlers.put("VERSION", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-FIRST-NAME", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-MIDDLE-NAME", coreHandler);
        this.propertyHandlers.put("X-PHONETIC-LAST-NAME", coreHandler);
        this.propertyHandlers.put("SOURCEID", coreHandler);
        this.propertyHandlers.put("AGGREGATIONMODE", coreHandler);
        this.propertyHandlers.put("0", coreHandler);
        // Same slot-filling rule as the first constructor's organization handler, where each
        // property fills the first entry with that field still null.
        final PropertyHandler orgHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                final String val = ContactVcfHelper.unescapeSemicolon(value);
                if (ContactEntry.this.organizations == null) {
                    ContactEntry.this.organizations = new ArrayList<OrganizationEntry>();
                }
                switch (property) {
                    case "ORG": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry : ContactEntry.this.organizations) {
                            if (orgEntry.company == null) {
                                orgEntry.company = val;
                                for (final String p : params) {
                                    final String[] paramComp = p.split("=");
                                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                                        continue;
                                    }
                                    if (ContactEntry.orgTypes.containsValue(paramComp[1])) {
                                        orgEntry.typeCode = paramComp[1];
                                        orgEntry.typeCode = ContactVcfHelper.unescapeSemicolon(orgEntry.typeCode);
                                    } else {
                                        orgEntry.typeLabel = paramComp[1];
                                        orgEntry.typeLabel = ContactVcfHelper.unescapeSemicolon(orgEntry.typeLabel);
                                    }
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry = new OrganizationEntry();
                            orgEntry.company = val;
                            for (final String p : params) {
                                final String[] paramComp = p.split("=");
                                if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                                    continue;
                                }
                                if (ContactEntry.orgTypes.containsValue(paramComp[1])) {
                                    orgEntry.typeCode = paramComp[1];
                                    orgEntry.typeCode = ContactVcfHelper.unescapeSemicolon(orgEntry.typeCode);
                                } else {
                                    orgEntry.typeLabel = paramComp[1];
                                    orgEntry.typeLabel = ContactVcfHelper.unescapeSemicolon(orgEntry.typeLabel);
                                }
                            }
                            orgEntry.title = null;
                            ContactEntry.this.organizations.add(orgEntry);
                            break;
                        }
                        break;
                    }
                    case "DEPARTMENT": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.department == null) {
                                orgEntry2.department = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.department = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "OFFICE_LOCATION": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.officeLocation == null) {
                                orgEntry2.officeLocation = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.officeLocation = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "JOB_DESCRIPTION": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.jobDescription == null) {
                                orgEntry2.jobDescription = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.jobDescription = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                    case "TITLE": {
                        boolean found = false;
                        for (final OrganizationEntry orgEntry2 : ContactEntry.this.organizations) {
                            if (orgEntry2.title == null) {
                                orgEntry2.title = val;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            final OrganizationEntry orgEntry2 = new OrganizationEntry();
                            orgEntry2.title = val;
                            orgEntry2.typeLabel = null;
                            orgEntry2.typeCode = null;
                            orgEntry2.company = null;
                            ContactEntry.this.organizations.add(orgEntry2);
                            break;
                        }
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("ORG", orgHandler);
        this.propertyHandlers.put("DEPARTMENT", orgHandler);
        this.propertyHandlers.put("TITLE", orgHandler);
        this.propertyHandlers.put("OFFICE_LOCATION", orgHandler);
        this.propertyHandlers.put("JOB_DESCRIPTION", orgHandler);
        // Same order-dependent folding as the first constructor's TEL handler, so TYPE=WORK
        // followed by CELL gives 17, and CELL followed by WORK gives 3.
        this.propertyHandlers.put("TEL", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, String value) {
                value = ContactVcfHelper.unescapeSemicolon(value);
                int type = -1;
                String customType = null;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    String value2 = p;
                    if (paramComp.length > 1 && paramComp[0].equalsIgnoreCase("TYPE")) {
                        value2 = paramComp[1];
                    }
                    if (value2.equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (value2.equalsIgnoreCase("WORK")) {
                        type = 3;
                    } else if (value2.equalsIgnoreCase("CELL")) {
                        type = ((type == 3) ? 17 : ((type == 20) ? 20 : 2));
                    } else if (value2.equalsIgnoreCase("FAX")) {
                        if (type == 1) {
                            type = 5;
                        } else if (type == 3) {
                            type = 4;
                        } else if (type == 7) {
                            type = 13;
                        }
                    } else if (value2.equalsIgnoreCase("PAGER")) {
                        type = ((type == 3) ? 18 : 6);
                    } else if (value2.equalsIgnoreCase("OTHER")) {
                        type = 7;
                    } else if (value2.equalsIgnoreCase("PREF")) {
                        continue;
                    } else if (value2.equalsIgnoreCase("ASSISTANT")) {
                        type = 19;
                    } else if (value2.equalsIgnoreCase("CALLBACK")) {
                        type = 8;
                    } else if (value2.equalsIgnoreCase("CAR")) {
                        type = 9;
                    } else if (value2.equalsIgnoreCase("COMPANY_MAIN")) {
                        type = 10;
                    } else if (value2.equalsIgnoreCase("ISDN")) {
                        type = 11;
                    } else if (value2.equalsIgnoreCase("MAIN")) {
                        type = 12;
                    } else if (value2.equalsIgnoreCase("MMS")) {
                        type = 20;
                    } else if (value2.equalsIgnoreCase("RADIO")) {
                        type = 14;
                    } else if (value2.equalsIgnoreCase("TELEX")) {
                        type = 15;
                    } else if (value2.equalsIgnoreCase("TTY_TDD") || value2.equalsIgnoreCase("TTY_TTD")) {
                        type = 16;
                    } else {
                        if (type != -1) {
                            continue;
                        }
                        type = 0;
                        customType = ContactVcfHelper.unescapeSemicolon(value2);
                    }
                }
                ContactEntry.this.addPhone(value, Integer.toString(type), customType);
            }
        });
        // Same component indexes and TYPE rules as the first constructor's ADR handler, with 2
        // (WORK) as the default type.
        this.propertyHandlers.put("ADR", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                final AddressEntry homeAddress = new AddressEntry();
                int type = 2;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                        continue;
                    }
                    if (paramComp[1].equalsIgnoreCase("WORK")) {
                        type = 2;
                    } else if (paramComp[1].equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (paramComp[1].equalsIgnoreCase("OTHER")) {
                        type = 3;
                    } else {
                        if (paramComp[1].equalsIgnoreCase("PREF")) {
                            continue;
                        }
                        type = 0;
                    }
                }
                homeAddress.typeCode = "" + type;
                final String[] addressValues = value.split(";");
                int i;
                for (i = 0; i < addressValues.length; ++i) {
                    final String addressValue = ContactVcfHelper.unescapeSemicolon(addressValues[i]);
                    if (!addressValue.trim().equals("")) {
                        switch (i) {
                            case 2: {
                                homeAddress.street = addressValue;
                                break;
                            }
                            case 5: {
                                homeAddress.postalCode = addressValue;
                                break;
                            }
                            case 6: {
                                homeAddress.country = addressValue;
                                break;
                            }
                            case 3: {
                                homeAddress.city = addressValue;
                                break;
                            }
                            case 4: {
                                homeAddress.region = addressValue;
                                break;
                            }
                            case 0: {
                                homeAddress.poBox = addressValue;
                                break;
                            }
                            case 7: {
                                homeAddress.extended = addressValue;
                                break;
                            }
                        }
                    }
                }
                if (i > 0) {
                    if (ContactEntry.this.addresses == null) {
                        ContactEntry.this.addresses = new ArrayList<AddressEntry>();
                    }
                    ContactEntry.this.addresses.add(homeAddress);
                }
            }
        });
        this.propertyHandlers.put("EMAIL", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                int type = 1;
                String customType = null;
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length <= 1 || !paramComp[0].equalsIgnoreCase("TYPE")) {
                        continue;
                    }
                    if (paramComp[1].equalsIgnoreCase("WORK")) {
                        type = 2;
                    } else if (paramComp[1].equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (paramComp[1].equalsIgnoreCase("OTHER")) {
                        type = 3;
                    } else if (paramComp[1].equalsIgnoreCase("MOBILE")) {
                        type = 4;
                    } else {
                        customType = paramComp[1];
                        type = 0;
                    }
                }
                ContactEntry.this.addEmail(value, customType, Integer.toString(type));
            }
        });
        this.propertyHandlers.put("X-QH-IM", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                for (final String p : params) {
                    final String[] paramComp = p.split("=");
                    if (paramComp.length > 1 && paramComp[0].equalsIgnoreCase("PROVIDER")) {
                        String customProtocol = null;
                        boolean found = false;
                        String protocolCode = null;
                        for (final Map.Entry<Integer, String> entry : ContactEntry.imProviders.entrySet()) {
                            if (paramComp[1].equalsIgnoreCase(entry.getValue())) {
                                protocolCode = Integer.toString(entry.getKey());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            protocolCode = "-1";
                            customProtocol = paramComp[1];
                        }
                        ContactEntry.this.addInstantMessage(value, protocolCode, customProtocol);
                        return;
                    }
                }
            }
        });
        // Same byte-per-char conversion as the first constructor's PHOTO handler.
        this.propertyHandlers.put("PHOTO", new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                ContactEntry.this.photo = new byte[value.length()];
                for (int i = 0; i < ContactEntry.this.photo.length; ++i) {
                    ContactEntry.this.photo[i] = (byte) value.charAt(i);
                }
            }
        });
        final PropertyHandler noteHandler = new PropertyHandler() {
            public void handle(final String property, final Vector<String> params, final String value) {
                switch (property) {
                    case "URL": {
                        ContactEntry.this.addUrl(value);
                        break;
                    }
                    case "NOTE": {
                        ContactEntry.this.addNote(value);
                        break;
                    }
                    case "NICKNAME": {
                        ContactEntry.this.addNickname(value);
                        break;
                    }
                }
            }
        };
        this.propertyHandlers.put("NOTE", noteHandler);
        this.propertyHandlers.put("URL", noteHandler);
        this.propertyHandlers.put("NICKNAME", noteHandler);
        // Set after the handlers. persistContact replaces it whenever its contact_id lookup finds
        // a row.
        contactId = id;
    }
       
    /**
     * Joins the given name, a space and the family name; middle name, prefix and suffix are
     * ignored. With only the family name "Doe" the result is " Doe" with a leading space, with
     * only a given name there is no trailing space, and with no NameEntry it is empty.
     */
    public String getDisplayName()
    {
        String displayName = "";
        if (this.name == null) {
            return "";
        }
        if (this.name.givenName != null) {
            displayName = this.name.givenName;
        }
        if (this.name.familyName != null) {
            displayName = displayName + " " + this.name.familyName;
        }      
        return displayName;
    }
    
    /**
     * X-STARRED and N are written on every card. Each other property appears only when its field
     * or a list entry is set. Each call rebuilds the text from the current fields.
     */
    public String toVCard()
    {
        // A fresh buffer for this call; the append methods below write into it in this fixed
        // order.
        this.output = new StringBuilder();
        this.output.append("BEGIN:VCARD").append("\r\n");
        this.output.append("VERSION:2.1").append("\r\n");
        this.appendStarred();
        this.appendName();
        this.appendPhoneticName();
        this.appendNicknames();
        this.appendAddresses();
        this.appendPhones();
        this.appendEmails();
        this.appendIms();
        this.appendOrganizations();
        this.appendNotes();
        this.appendUrls();
        this.appendBirthday();
        this.appendAccount();
        this.appendAnniversary();
        this.appendSipAddress();
        this.appendGroups();
        // The default aggregation mode 0 is left out of the card.
        if (sourceId != null) {
            this.appendSourceId();
        }
        if (aggregationMode != 0) {
            this.appendAggregationMode();
        }
        // The photo goes last before END:VCARD, in encoding mode 1.
        if (photo != null) {
            this.appendPhoto(photo, photoType, 1);
        }
        this.output.append("END:VCARD").append("\r\n");
        final String vcard = this.output.toString();
        // A card holding nothing beyond the mandatory lines is not exported
        if (vcard.length() == 59 && vcard.equals(this.emptyVCard()) ) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CONTACT_VCF", 5, "ContactEntry: VCF empty");
            }
            return null;
        }
        return this.output.toString();
    }
    
    /**
     * Must match, character for character, what toVCard writes for an entry with starred 0 and no
     * other data. Changing the header lines, appendStarred or appendName's empty form requires
     * changing this text too.
     */
    private String emptyVCard()    {
        final StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append("\r\n");
        sb.append("VERSION:2.1").append("\r\n");
        sb.append("X-STARRED:").append(0).append("\r\n");
        sb.append("N:;;;;;").append("\r\n");
        sb.append("END:VCARD").append("\r\n");
        return sb.toString();
    }
    
    /**
     * Each phonetic part is its own X-PHONETIC line, written without escaping; the core handler
     * reads the same names back into these fields.
     */
    private void appendPhoneticName()    {
        if (this.phoneticFirstName != null) {
            this.output.append("X-PHONETIC-FIRST-NAME").append(":").append(this.phoneticFirstName).append("\r\n");
        }
        if (this.phoneticMiddleName != null) {
            this.output.append("X-PHONETIC-MIDDLE-NAME").append(":").append(this.phoneticMiddleName).append("\r\n");
        }
        if (this.phoneticLastName != null) {
            this.output.append("X-PHONETIC-LAST-NAME").append(":").append(this.phoneticLastName).append("\r\n");
        }
    }
    
    /**
     * Written unconditionally, so every card carries X-STARRED, even for 0.
     */
    private void appendStarred()
    {
        this.output.append("X-STARRED").append(":");
        this.output.append(this.starred);
        this.output.append("\r\n");
    }
    
    /**
     * Stores the caller's array; toVCard encodes it and persistContact clears the field after
     * queuing it.
     */
    void setPhoto(final byte[] photo)
    {
        this.photo = photo;
    }
    
    /**
     * type is a number string such as "-1" or "5", which appendPhones and persistContact parse.
     * customType is used only for code 0, or for codes missing from phoneTypes when storing.
     */
    void addPhone(final String number, String type, final String customType)
    {
        if (this.phones == null) {
            this.phones = new ArrayList<PhoneEntry>();
        }
        final PhoneEntry phone = new PhoneEntry();
        phone.number = number;
        phone.type = type;
        phone.label = customType;
        this.phones.add(phone);
    }
    
    /**
     * Any type containing "sim" anywhere is replaced by a fixed phone account type string before
     * being stored.
     */
    void setAccount(final String acctName, String acctType)
    {
        this.accountName = acctName;
        if (acctType.contains("sim")) {
            acctType = "vnd.sec.contact.phone";
        }
        this.accountType = acctType;
    }
    
    /**
     * Adds one complete organization. appendOrganizations parses typeCode as a number string,
     * where 0 means write typeLabel in capitals.
     */
    void addOrganization(final String company, final String typeCode, final String typeLabel, final String title, final String department, final String officeLocation, final String jobDescription)
    {
        if (this.organizations == null) {
            this.organizations = new ArrayList<OrganizationEntry>();
        }
        final OrganizationEntry org = new OrganizationEntry();
        org.company = company;
        org.typeCode = typeCode;
        org.typeLabel = typeLabel;
        org.title = title;
        org.department = department;
        org.officeLocation = officeLocation;
        org.jobDescription = jobDescription;
        this.organizations.add(org);
    }
    
    /**
     * typeCode is a number string for appendAddresses, where 0 means write typeLabel in capitals
     * and null writes Unknown.
     */
    void addAddress(final String typeCode, final String typeLabel, final String street, final String poBox, final String extended, final String city, final String region, final String postalCode, final String country)
    {
        if (this.addresses == null) {
            this.addresses = new ArrayList<AddressEntry>();
        }
        final AddressEntry address = new AddressEntry();
        address.typeCode = typeCode;
        address.typeLabel = typeLabel;
        address.city = city;
        address.country = country;
        address.extended = extended;
        address.poBox = poBox;
        address.postalCode = postalCode;
        address.region = region;
        address.street = street;
        this.addresses.add(address);
    }
    
    /**
     * Replaces the whole name and all three phonetic parts. A null argument leaves its part
     * absent, so appendName writes an empty component for it.
     */
    void setName(final String firstName, final String lastName, final String middleName, final String prefix, final String suffix, final String phoneticFirst, final String phoneticMiddle, final String phoneticLast)
    {
        (this.name = new NameEntry()).familyName = lastName;
        this.name.givenName = firstName;
        this.name.middleName = middleName;
        this.name.prefix = prefix;
        this.name.suffix = suffix;
        this.phoneticLastName = phoneticLast;
        this.phoneticFirstName = phoneticFirst;
        this.phoneticMiddleName = phoneticMiddle;
    }
    
    void setStarred(final int starred)
    {
        this.starred = starred;
    }
    
    /**
     * type is a number string parsed by appendEmails and persistContact, and label is used with
     * code 0.
     */
    void addEmail(final String email, final String label, final String type)
    {
        if (this.emails == null) {
            this.emails = new ArrayList<EmailEntry>();
        }
        final EmailEntry em = new EmailEntry();
        em.address = email;
        em.label = label;
        em.type = type;
        this.emails.add(em);
    }
    
    /**
     * protocolcode is a number string. -1 together with customProtocol stands for a protocol
     * outside imProviders.
     */
    void addInstantMessage(final String username, final String protocolcode, final String customProtocol)
    {
        if (this.instantMessages == null) {
            this.instantMessages = new ArrayList<ImEntry>();
        }
        final ImEntry im = new ImEntry();
        im.handle = username;
        im.protocolCode = protocolcode;
        im.customProtocol = customProtocol;
        this.instantMessages.add(im);
    }
    
    /**
     * Null notes are accepted here and skipped both when writing the card and when storing.
     */
    void addNote(final String note)
    {
        if (this.notes == null) {
            this.notes = new ArrayList<String>();
        }
        this.notes.add(note);
    }
    
    /**
     * Stored as given. toVCard writes it as BDAY and persistContact as a birthday event, with no
     * check of the date format.
     */
    void setBirthday(final String date)
    {
        this.birthday = date;
    }
    
    void setAnniversary(final String date)
    {
        this.anniversary = date;
    }
    
    void setSipAddress(final String address)
    {
        this.sipAddress = address;
    }
    
    void addNickname(final String nickname)
    {
        if (this.nicknames == null) {
            this.nicknames = new ArrayList<String>();
        }
        this.nicknames.add(nickname);
    }
    
    void addUrl(final String url)
    {
        if (this.urls == null) {
            this.urls = new ArrayList<String>();
        }
        this.urls.add(url);
    }
    
    /**
     * One string of semicolon-separated group names, in the form persistContact splits.
     */
    void setGroups(final String groups)
    {
        this.groups = groups;
    }
    
    /**
     * Each of the five components is followed by a semicolon, so an empty name gives "N:;;;;;" and
     * "Doe", "Jane" give "N:Doe;Jane;;;;". The escaped text is stored back into the NameEntry and
     * replaces the original value.
     */
    private void appendName()    {
        this.output.append("N").append(":");
        if (this.name == null || this.name.familyName == null) {         
            this.output.append(";");
        } else {
            this.name.familyName = ContactVcfHelper.escapeSemicolon(this.name.familyName);
            this.output.append(this.name.familyName).append(";");
        }
        if (this.name == null || this.name.givenName == null) {
            this.output.append(";");
        } else {
            this.name.givenName = ContactVcfHelper.escapeSemicolon(this.name.givenName);
            this.output.append(this.name.givenName).append(";");
        }
        if (this.name == null || this.name.middleName == null) {          
            this.output.append(";");
        } else {
            this.name.middleName = ContactVcfHelper.escapeSemicolon(this.name.middleName);
            this.output.append(this.name.middleName).append(";");
        }
        if (this.name == null || this.name.prefix == null) {         
            this.output.append(";");
        } else {         
            this.name.prefix = ContactVcfHelper.escapeSemicolon(this.name.prefix);
            this.output.append(this.name.prefix).append(";");
        }
        if (this.name == null || this.name.suffix == null) {         
            this.output.append(";");
        } else {          
            this.name.suffix = ContactVcfHelper.escapeSemicolon(this.name.suffix);
            this.output.append(this.name.suffix).append(";");
        }
        this.output.append("\r\n");
    }
    
    /**
     * Writes one TEL line per entry that has a number. An empty or null type gives Unknown, a code
     * in phoneTypes its text ("5" gives HOME;FAX), code 0 the label in capitals, and anything
     * else, including -1 or a non-number, gives CUSTOM.
     */
    private void appendPhones()    {
        if (this.phones == null) {
            return;
        }
        for (final PhoneEntry phoneEntry : this.phones) {
            if (phoneEntry.number == null) {
                continue;
            }
            // The escaped number is stored back into the entry.
            phoneEntry.number = ContactVcfHelper.escapeSemicolon(phoneEntry.number);
            String phType;
            if (phoneEntry.type == null || phoneEntry.type.equals("")) {
                phType = "Unknown";
            } else {
                int ph = -1;
                try {
                    // A non-numeric type leaves ph at -1, which falls through to CUSTOM.
                    ph = Integer.parseInt(phoneEntry.type);
                } catch (NumberFormatException ex) {}
                if (ContactEntry.phoneTypes.containsKey(ph)) {
                    phType = ContactEntry.phoneTypes.get(ph);
                } else if (ph == 0) {
                    phType = phoneEntry.label.toUpperCase();
                } else {
                    phType = "CUSTOM";
                }
            }
            this.output.append("TEL").append(";TYPE=").append(phType).append(":").append(phoneEntry.number).append("\r\n");
        }
    }
    
    /**
     * Entries without a company are skipped entirely, together with their title, department,
     * office location and job description. Those four lines follow the ORG line only when set, and
     * are written without escaping.
     */
    private void appendOrganizations()    {
        if (this.organizations == null) {
            return;
        }
        for (final OrganizationEntry org : this.organizations) {
            if (org.company == null) {
                continue;
            }
            org.company = ContactVcfHelper.escapeSemicolon(org.company);
            String orgType = "CUSTOM";
            if (org.typeCode == null) {
                orgType = "Unknown";
            } else {
                // typeCode is read as a number string here: "1" gives WORK, "0" gives typeLabel in
                // capitals, and any other number stays CUSTOM.
                final int orgCode = Integer.parseInt(org.typeCode);
                if (ContactEntry.orgTypes.containsKey(orgCode)) {
                    orgType = ContactEntry.orgTypes.get(orgCode);
                } else if (orgCode == 0) {
                    orgType = org.typeLabel.toUpperCase();
                }
            }
            this.output.append("ORG").append(";TYPE=").append(orgType).append(":").append(org.company).append("\r\n");
            if (org.title != null) {
                this.output.append("TITLE").append(":").append(org.title).append("\r\n");
            }
            if (org.department != null) {
                this.output.append("DEPARTMENT").append(":").append(org.department).append("\r\n");
            }
            if (org.officeLocation != null) {
                this.output.append("OFFICE_LOCATION").append(":").append(org.officeLocation).append("\r\n");
            }
            if (org.jobDescription != null) {
                this.output.append("JOB_DESCRIPTION").append(":").append(org.jobDescription).append("\r\n");
            }
        }
    }
    
    /**
     * Writes every entry, even one with no fields set. The type comes from typeCode as for
     * organizations, with null giving Unknown.
     */
    private void appendAddresses()    {
        if (this.addresses == null) {
            return;
        }
        for (final AddressEntry entry : this.addresses) {
            String addrType = "CUSTOM";
            if (entry.typeCode == null) {
                addrType = "Unknown";
            } else {
                final int addrCode = Integer.parseInt(entry.typeCode);
                if (ContactEntry.addressTypes.containsKey(addrCode)) {
                    addrType = ContactEntry.addressTypes.get(addrCode);
                } else if (addrCode == 0) {
                    addrType = entry.typeLabel.toUpperCase();
                }
            }
            // Newlines are escaped before semicolons. Import undoes them in reverse order:
            // semicolons in the ADR handler, then newlines in persistContact.
            entry.street = ContactVcfHelper.escapeNewline(entry.street);
            entry.city = ContactVcfHelper.escapeNewline(entry.city);
            entry.country = ContactVcfHelper.escapeNewline(entry.country);
            entry.extended = ContactVcfHelper.escapeNewline(entry.extended);
            entry.poBox = ContactVcfHelper.escapeNewline(entry.poBox);
            entry.postalCode = ContactVcfHelper.escapeNewline(entry.postalCode);
            entry.region = ContactVcfHelper.escapeNewline(entry.region);
            entry.street = ContactVcfHelper.escapeSemicolon(entry.street);
            entry.city = ContactVcfHelper.escapeSemicolon(entry.city);
            entry.country = ContactVcfHelper.escapeSemicolon(entry.country);
            entry.extended = ContactVcfHelper.escapeSemicolon(entry.extended);
            entry.poBox = ContactVcfHelper.escapeSemicolon(entry.poBox);
            entry.postalCode = ContactVcfHelper.escapeSemicolon(entry.postalCode);
            entry.region = ContactVcfHelper.escapeSemicolon(entry.region);
            // Component order is PO box, an empty second component, street, city, region, postal
            // code, country and extended, matching the indexes the ADR handler reads.
            this.output.append("ADR").append(";TYPE=").append(addrType).append(":");
            this.output.append(entry.poBox);
            this.output.append(";");
            this.output.append(";");
            this.output.append(entry.street);
            this.output.append(";");
            this.output.append(entry.city);
            this.output.append(";");
            this.output.append(entry.region);
            this.output.append(";");
            this.output.append(entry.postalCode);
            this.output.append(";");
            this.output.append(entry.country);
            this.output.append(";");
            this.output.append(entry.extended);
            this.output.append("\r\n");
        }
    }
    
    /**
     * Skips entries without an address. A null type gives Unknown, a code from emailTypes gives
     * its word, code 0 gives the label in capitals or CUSTOM when there is no label, and other
     * codes give CUSTOM.
     */
    private void appendEmails()    {
        if (this.emails == null) {
            return;
        }
        for (final EmailEntry entry : this.emails) {
            if (entry.address == null) {
                continue;
            }
            String emailType = "CUSTOM";
            if (entry.type == null) {
                emailType = "Unknown";
            } else {
                final int emailCode = Integer.parseInt(entry.type);
                if (ContactEntry.emailTypes.containsKey(emailCode)) {
                    emailType = ContactEntry.emailTypes.get(emailCode);
                } else if (emailCode == 0) {
                    emailType = ((entry.label == null) ? "CUSTOM" : entry.label.toUpperCase());
                }
            }
            this.output.append("EMAIL").append(";TYPE=").append(emailType).append(":").append(entry.address).append("\r\n");
        }
    }
    
    /**
     * Skips entries without a handle; a null protocolCode is written as Unknown.
     */
    private void appendIms()    {
        if (this.instantMessages == null) {
            return;
        }
        for (final ImEntry entry : this.instantMessages) {
            if (entry.handle == null) {
                continue;
            }
            String imProvider = "CUSTOM";
            if (entry.protocolCode == null) {
                imProvider = "Unknown";
            } else {
                // protocolCode is read as a number here. Code -1 with a custom protocol name writes
                // that name in capitals; other codes missing from imProviders write CUSTOM.
                final int imCode = Integer.parseInt(entry.protocolCode);
                if (ContactEntry.imProviders.containsKey(imCode)) {
                    imProvider = ContactEntry.imProviders.get(imCode);
                } else if (imCode == -1 && entry.customProtocol != null) {
                    imProvider = entry.customProtocol.toUpperCase();
                }
            }
            this.output.append("X-QH-IM").append(";PROVIDER=").append(imProvider).append(":").append(entry.handle).append("\r\n");
        }
    }
    
    /**
     * The date text is written as stored, under the name the core handler reads back.
     */
    private void appendBirthday()    {
        if (this.birthday != null) {
            this.output.append("BDAY").append(":").append(this.birthday).append("\r\n");
        }
    }
    
    private void appendAccount()    {
        if (this.accountName != null) {
            this.output.append("X-ACC-NAME").append(":").append(this.accountName).append("\r\n");
        }
        if (this.accountType != null) {
            this.output.append("X-ACC-TYPE").append(":").append(this.accountType).append("\r\n");
        }
    }
    
    /**
     * Written as X-ANNIVERSARY, the name the core handler reads back into the same field.
     */
    private void appendAnniversary()    {
        if (this.anniversary != null) {
            this.output.append("X-ANNIVERSARY").append(":");
            this.output.append(this.anniversary).append("\r\n");
        }
    }
    
    /**
     * Written as X-SIPADDR, which the core handler reads back into sipAddress.
     */
    private void appendSipAddress()    {
        if (this.sipAddress != null) {
            this.output.append("X-SIPADDR").append(":");
            this.output.append(this.sipAddress).append("\r\n");
        }
    }
    
    /**
     * The group string is written as one X-GROUP line with its semicolons intact, and
     * persistContact splits it on import.
     */
    private void appendGroups()    {
        if (this.groups != null) {
            this.output.append("X-GROUP").append(":");
            this.output.append(this.groups).append("\r\n");
        }
    }
    
    private void appendNotes()    {
        if (this.notes == null) {
            return;
        }
        for (final String note : this.notes) {
            if (note == null) {
                continue;
            }
            // Newlines are escaped so that a multi-line note stays on one property line;
            // persistContact unescapes them.
            final String fNote = ContactVcfHelper.escapeNewline(note);
            this.output.append("NOTE").append(":").append(fNote).append("\r\n");
        }
    }
    
    /**
     * Nicknames are written without escaping, one line each; null entries are skipped.
     */
    private void appendNicknames()    {
        if (this.nicknames == null) {
            return;
        }
        for (final String nickname : this.nicknames) {
            if (nickname != null) {
                this.output.append("NICKNAME").append(":").append(nickname).append("\r\n");
            }
        }
    }
    
    /**
     * Every URL is written with TYPE=OTHER. On reading, the URL handler ignores parameters, so the
     * type is not kept.
     */
    private void appendUrls()    {
        if (this.urls == null) {
            return;
        }
        for (final String url : this.urls) {
            if (url != null) {
                this.output.append("URL").append(";TYPE=").append("OTHER").append(":").append(url).append("\r\n");
            }
        }
    }
    
    // encodingMode 1 writes the QhBase64 form, 2 the "b" form
    private void appendPhoto(final byte[] photo, String photoType, final int encodingMode)    {
        // Any encoding failure other than SecurityException leaves the value empty, and a PHOTO
        // line with no data is still written.
        String encodedValue = "";
        try {
            encodedValue = Base64Util.encodeBase64(photo);
        }
        catch (SecurityException ex) { throw ex; } catch (Exception ex2) {}
        if (photoType == null) {
            photoType = "image/jpeg";
        }
        // indexOf > 0 matches only when the word is not at the very start, which holds for values
        // such as image/jpeg. Other types keep the text from the slash onward, upper-cased.
        if (photoType.indexOf("jpeg") > 0) {
            photoType = "JPEG";
        } else if (photoType.indexOf("gif") > 0) {
            photoType = "GIF";
        } else if (photoType.indexOf("bmp") > 0) {
            photoType = "BMP";
        } else {
            photoType = photoType.substring(photoType.indexOf("/")).toUpperCase();
        }
        this.output.append("PHOTO").append(";TYPE=").append(photoType);
        if (encodingMode == 1) {
            this.output.append(";ENCODING=").append("QhBase64").append(":");
            // Mode 1 puts the data on a folded line: CRLF followed by a space, which parseVCard
            // treats as a continuation of the PHOTO line.
            encodedValue = "\r\n " + encodedValue;
        } else if (encodingMode == 2) {
            this.output.append(";ENCODING=b:");
        } else {
            return;
        }
        this.output.append(encodedValue).append("\r\n");
    }
    
    private void appendSourceId()    {
    }
    
    private void appendAggregationMode() {
        this.output.append("AGGREGATIONMODE").append(":").append(this.aggregationMode).append("\r\n");
    }
    
    /**
     * Parses the text into this entry and then stores it. The result is the new contact id, or 0
     * when parsing or storing throws any exception other than SecurityException, which goes to the
     * caller.
     */
    int importVCard(final String data, final Context context) {
        final BufferedReader br = new BufferedReader(new StringReader(data));
        int ret = 0;
        try {
            // Parsing fills the fields and lists; persistContact then reads them and clears the
            // lists as it queues them.
            this.parseVCard(br);
            ret = this.persistContact(context);
        }
        catch (SecurityException ex) { throw ex; } catch (Exception ex2) {}
        return ret;
    }
    
    /**
     * Reads one card: skips lines until beginLine matches, then unfolds and dispatches each
     * property until END:VCARD. Returns -1 when the input ends before a begin line, bytesRead on
     * END:VCARD, and 0 when the input ends before END:VCARD.
     */
    private long parseVCard(final BufferedReader br) throws IOException {
        // Reset before any handler runs, because the FN and BDAY handlers and the unknown-property
        // branch append to formattedName.
        this.formattedName = "";
        this.output = new StringBuilder();
        String line = null;
        try {
            line = br.readLine();
            if (line == null) {
                return -1L;
            }
            this.bytesRead += line.length();
            // Lines before the begin line are skipped but still counted in bytesRead.
            while (!VCardPatterns.beginLine.matcher(line).matches()) {
                line = br.readLine();
                if (line == null) {
                    return -1L;
                }
                this.bytesRead += line.length();
            }
            while (line != null) {
                line = br.readLine();
                if (line == null) {
                    return 0L;
                }
                // Lines starting with a space or tab continue the previous line
                try {
                    // mark(1) allows peeking one character: 32 is a space and 9 a tab. reset moves
                    // back before that character, so the joined text keeps its leading whitespace;
                    // "NOTE:ab" followed by " cd" becomes "NOTE:ab cd". The loop repeats for
                    // several continuation lines.
                    br.mark(1);
                    for (int cha = br.read(); cha == 32 || cha == 9; cha = br.read()) {
                        br.reset();
                        final String continuedLine = br.readLine();
                        if (continuedLine != null) {
                            line += continuedLine;
                        }
                        br.mark(1);
                    }
                    // The last reset puts the peeked character back, so the next readLine starts
                    // with it.
                    br.reset();
                }
                catch (SecurityException ex) { throw ex; } catch (Exception ex2) {}
                this.bytesRead += line.length();
                // propertyLine splits the line into a head, group 1, holding the name and
                // parameters, and the value in group 2.
                final Matcher patternMatcher = VCardPatterns.propertyLine.matcher(line);
                if (patternMatcher.matches()) {
                    final String group1 = patternMatcher.group(1);
                    String group2 = patternMatcher.group(2);
                    // END:VCARD, in any case, stops parsing without calling a handler.
                    if (group1.equalsIgnoreCase("END") && group2.equalsIgnoreCase("VCARD")) {
                        return this.bytesRead;
                    }
                    // The first paramPattern match yields the property name. parseParameters then
                    // consumes the remaining matches from the same matcher, so it must run after
                    // this find.
                    final Matcher matcher = VCardPatterns.paramPattern.matcher(group1);
                    if (!matcher.find()) {
                        continue;
                    }
                    // Names are upper-cased, so "tel" and "TEL" reach the same handler.
                    final String property = matcher.group(1).toUpperCase();
                    final Vector<String> parameters = new Vector<String>();
                    final String encoding = this.parseParameters(matcher, parameters);
                    // For QhBase64 the value continues on the following lines. They are appended
                    // until the input ends, an empty line comes, or a line longer than nine
                    // characters fails continuationLine. The buffer's text after
                    // decodeBase64InPlace becomes the value handed on.
                    if (encoding != null && encoding.equalsIgnoreCase("QhBase64")) {
                        final StringBuffer sb = new StringBuffer(group2);
                        while (true) {
                            line = br.readLine();
                            if (line == null || line.length() == 0) {
                                break;
                            }
                            if (!VCardPatterns.continuationLine.matcher(line).matches() && line.length() > 9) {
                                break;
                            }
                            sb.append(line);
                        }
                        Base64Util.decodeBase64InPlace(sb);
                        group2 = sb.toString();
                    }
                    // A name without a handler is logged and kept as "NAME:value" on its own line
                    // of formattedName.
                    if (!this.propertyHandlers.containsKey(property)) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CONTACT_VCF", 5, "ContactEntry: Property not found" + property);
                        }
                        if (this.formattedName.equals("") ^ true) {
                            this.formattedName += "\n";
                        }
                        this.formattedName = this.formattedName + property + ":" + group2;
                    } else {
                        final PropertyHandler handler = this.propertyHandlers.get(property);
                        if (handler == null) {
                            continue;
                        }
                        handler.handle(property, parameters, group2);
                    }
                }
            }
        }
        catch (Throwable ex3) {
            throw ex3;
        }
        // Reached when the QhBase64 loop stopped at the end of input and left line null.
        return 0L;
    }
    
    /**
     * Adds each remaining match as "NAME=VALUE", or just "NAME" when group 3 did not match,
     * keeping the order the handlers rely on. Returns the value of the last ENCODING parameter, ""
     * when there is none, or null when ENCODING has no value.
     */
    private String parseParameters(final Matcher paramMatcher, final Vector<String> parameters) {
        String encoding = "";
        while (paramMatcher.find()) {
            final String name = paramMatcher.group(1);
            final String value = paramMatcher.group(3);
            parameters.add(name + ((value != null) ? ("=" + value) : ""));
            if (name.equalsIgnoreCase("ENCODING")) {
                encoding = value;
            }
        }
        return encoding;
    }
    
    /**
     * Queues a raw contact insert followed by one data insert per stored value and applies them as
     * a single batch. It then stars the contact, adds group memberships and looks up the aggregate
     * contact id. Each list and the photo is set to null once queued. Any exception other than
     * SecurityException is logged and gives 0.
     */
    private int persistContact(final Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CONTACT_VCF", 3, "ContactEntry: Persist Contact Start");
        }
        
        final ContentResolver resolver = context.getContentResolver();
        try {
            // Called once before the batch, ahead of the getOrCreateGroupId calls after it.
            ContactVcfHelper.initGroupCache(context);            
            // Index of the raw contact insert in ops. Every data row uses it as a back reference
            // for raw_contact_id, so the raw contact insert must stay first in the list.
            int id = 0;
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The raw contact is inserted with both account columns null.
            final ContentProviderOperation rawContactInsert = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue("account_type", null)
            .withValue("account_name", null)
            .build();
            ops.add(rawContactInsert);
            if (this.phones != null) {
                for (final PhoneEntry phone : this.phones) {
                    final ContentValues phoneValues = new ContentValues();
                    phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
                    // Entries without a number produce no row.
                    if (phone.number != null) {
                        boolean found = false;
                        // type is parsed as a number. A code in phoneTypes is stored in data2 as
                        // is; anything else, including -1 and 0, is stored as 0 (custom) with the
                        // label in data3, or "" when there is none. A non-numeric type throws and
                        // ends the import with 0.
                        if (phoneTypes.containsKey(Integer.parseInt(phone.type))) {
                            phoneValues.put("data2", Integer.valueOf(Integer.parseInt(phone.type)));
                            found = true;
                        }
                        if (!found) {
                            phoneValues.put("data2", Integer.valueOf(0));
                            if (phone.label == null) {
                                phone.label = "";
                            }
                            phoneValues.put("data3", phone.label);
                        }
                        phoneValues.put("data1", phone.number);
                        final ContentValues contentvalues = phoneValues;
                        final ContentProviderOperation insert = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", id)                        
                        .withValues(contentvalues).build();
                        ops.add(insert);
                    }
                }
                this.phones = null;
            }
            if (this.photo != null) {
                try {
                    final ContentValues photoValues = new ContentValues();
                    photoValues.put("mimetype", "vnd.android.cursor.item/photo");
                    // data15 is the photo blob column; the bytes are stored as they are.
                    photoValues.put("data15", this.photo);
                    final ContentValues contentvalues2 = photoValues;
                    final ContentProviderOperation insert2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", id)              
                    .withValues(contentvalues2).build();
                    ops.add(insert2);
                }
                catch (SecurityException ex) { throw ex; } catch (Exception ex2) {}
                this.photo = null;
            }
            // A name row is written when there is a NameEntry or any phonetic part, so phonetic
            // names alone are still stored. Columns: data2 given, data3 family, data4 prefix,
            // data5 middle, data6 suffix, and data7 to data9 phonetic given, middle and family.
            if (this.name != null || this.phoneticFirstName != null || this.phoneticMiddleName != null || this.phoneticLastName != null) {
                final ContentValues nameValues = new ContentValues();
                nameValues.put("mimetype", "vnd.android.cursor.item/name");
                if (this.name != null && this.name.familyName != null) {
                    nameValues.put("data3", this.name.familyName);
                }
                if (this.name != null && this.name.givenName != null) {
                    nameValues.put("data2", this.name.givenName);
                }
                if (this.name != null && this.name.middleName != null) {
                    nameValues.put("data5", this.name.middleName);
                }
                if (this.name != null && this.name.prefix != null) {
                    nameValues.put("data4", this.name.prefix);
                }
                if (this.name != null && this.name.suffix != null) {
                    nameValues.put("data6", this.name.suffix);
                }
                if (this.phoneticFirstName != null) {
                    nameValues.put("data7", this.phoneticFirstName);
                }
                if (this.phoneticMiddleName != null) {
                    nameValues.put("data8", this.phoneticMiddleName);
                }
                if (this.phoneticLastName != null) {
                    nameValues.put("data9", this.phoneticLastName);
                }
                final ContentValues contentvalues3 = nameValues;
                final ContentProviderOperation insert3 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", id)         
                .withValues(contentvalues3).build();
                ops.add(insert3);
            }
            if (this.organizations != null) {
                for (final OrganizationEntry org : this.organizations) {
                    final ContentValues orgValues = new ContentValues();
                    orgValues.put("mimetype", "vnd.android.cursor.item/organization");
                    boolean found2 = false;
                    // typeCode is matched by its word against orgTypes, ignoring case, so "WORK"
                    // gives 1. Without a match, a typeLabel gives type 0 with that label in data3,
                    // and no label gives 2.
                    for (final Map.Entry<Integer, String> entry : orgTypes.entrySet()) {
                        if (org.typeCode != null && org.typeCode.equalsIgnoreCase(entry.getValue())) {
                            orgValues.put("data2", entry.getKey());
                            found2 = true;
                            break;
                        }
                    }
                    if (!found2) {
                        if (org.typeLabel == null) {
                            orgValues.put("data2", Integer.valueOf(2));
                        } else {
                            orgValues.put("data2", Integer.valueOf(0));
                            orgValues.put("data3", org.typeLabel);
                        }
                    }
                    // Columns: data1 company, data4 title, data5 department, data9 office
                    // location, data6 job description; null fields are left out.
                    if (org.company != null) {
                        orgValues.put("data1", org.company);
                    }
                    if (org.title != null) {
                        orgValues.put("data4", org.title);
                    }
                    if (org.department != null) {
                        orgValues.put("data5", org.department);
                    }
                    if (org.officeLocation != null) {
                        orgValues.put("data9", org.officeLocation);
                    }
                    if (org.jobDescription != null) {
                        orgValues.put("data6", org.jobDescription);
                    }
                    final ContentValues contentvalues4 = orgValues;
                    final ContentProviderOperation insert4 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", id)      
                    .withValues(contentvalues4).build();
                    ops.add(insert4);
                }
                this.organizations = null;
            }
            if (this.addresses != null) {
                for (final AddressEntry addr : this.addresses) {
                    final ContentValues addressValues = new ContentValues();
                    addressValues.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                    boolean found3 = false;
                    for (final Map.Entry<Integer, String> entry2 : addressTypes.entrySet()) {
                        if (addr.typeCode != null && addr.typeCode.equalsIgnoreCase(entry2.getValue())) {
                            addressValues.put("data2", entry2.getKey());
                            found3 = true;
                            break;
                        }
                    }
                    if (!found3) {
                        if (addr.typeLabel == null) {
                            addressValues.put("data2", Integer.valueOf(3));
                        } else {
                            addressValues.put("data2", Integer.valueOf(0));
                            addressValues.put("data3", addr.typeLabel);
                        }
                    }
                    addr.poBox = ContactVcfHelper.unescapeNewline(addr.poBox);
                    addr.street = ContactVcfHelper.unescapeNewline(addr.street);
                    addr.city = ContactVcfHelper.unescapeNewline(addr.city);
                    addr.country = ContactVcfHelper.unescapeNewline(addr.country);
                    addr.extended = ContactVcfHelper.unescapeNewline(addr.extended);
                    addr.postalCode = ContactVcfHelper.unescapeNewline(addr.postalCode);
                    addr.region = ContactVcfHelper.unescapeNewline(addr.region);
                    // Columns: data4 street, data5 PO box, data6 extended (the neighborhood
                    // column), data7 city, data8 region, data9 postal code, data10 country; null
                    // fields are left out.
                    if (addr.city != null) {
                        addressValues.put("data7", addr.city);
                    }
                    if (addr.country != null) {
                        addressValues.put("data10", addr.country);
                    }
                    if (addr.extended != null) {
                        addressValues.put("data6", addr.extended);
                    }
                    if (addr.poBox != null) {
                        addressValues.put("data5", addr.poBox);
                    }
                    if (addr.postalCode != null) {
                        addressValues.put("data9", addr.postalCode);
                    }
                    if (addr.region != null) {
                        addressValues.put("data8", addr.region);
                    }
                    if (addr.street != null) {
                        addressValues.put("data4", addr.street);
                    }
                    // data2 ends up holding typeCode as the ADR handler stored it, for example "1"
                    // for TYPE=HOME or "0" for an unknown word.
                    addressValues.put("data2", addr.typeCode);
                    final ContentValues contentvalues5 = addressValues;
                    final ContentProviderOperation insert5 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", id)         
                    .withValues(contentvalues5).build();
                    ops.add(insert5);
                }
                this.addresses = null;
            }
            if (this.instantMessages != null) {
                for (final ImEntry im : this.instantMessages) {
                    final ContentValues things = new ContentValues();
                    things.put("mimetype", "vnd.android.cursor.item/im");
                    boolean found4 = false;
                    // protocolCode is compared with each key written as text, so "5" matches 5.
                    // Any other code, including -1, stores -1 (custom protocol) in data5, with the
                    // custom protocol name in data6 when there is one.
                    for (final Map.Entry<Integer, String> entry3 : imProviders.entrySet()) {
                        if (im.protocolCode != null && im.protocolCode.equalsIgnoreCase(entry3.getKey().toString())) {
                            things.put("data5", entry3.getKey());
                            found4 = true;
                            break;
                        }
                    }
                    if (!found4) {
                        if (im.customProtocol == null) {
                            things.put("data5", Integer.valueOf(-1));
                        } else {
                            things.put("data5", Integer.valueOf(-1));
                            things.put("data6", im.customProtocol);
                        }
                    }
                    if (im.handle != null) {
                        things.put("data1", im.handle);
                    }
                    final ContentValues contentvalues6 = things;
                    final ContentProviderOperation insert6 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", id)        
                    .withValues(contentvalues6).build();
                    ops.add(insert6);
                }
                this.instantMessages = null;
            }
            if (this.emails != null) {
                for (final EmailEntry toAdd : this.emails) {
                    final ContentValues emailValues = new ContentValues();
                    emailValues.put("mimetype", "vnd.android.cursor.item/email_v2");
                    boolean found = false;
                    // type is parsed as a number. A known code is stored as the string itself; any
                    // other, including 0, stores type 0 with the label in data3 when there is one.
                    // A non-numeric type throws and ends the import with 0.
                    if (emailTypes.containsKey(Integer.parseInt(toAdd.type))) {
                        emailValues.put("data2", toAdd.type);
                        found = true;
                    }
                    if (!found) {
                        if (toAdd.label == null) {
                            emailValues.put("data2", Integer.valueOf(0));
                        } else {
                            emailValues.put("data2", Integer.valueOf(0));
                            emailValues.put("data3", toAdd.label);
                        }
                    }
                    if (toAdd.address != null) {
                        emailValues.put("data1", toAdd.address);
                    }
                    final ContentValues contentvalues7 = emailValues;
                    final ContentProviderOperation insert7 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", id) 
                    .withValues(contentvalues7).build();
                    ops.add(insert7);
                }
                this.emails = null;
            }
            if (this.nicknames != null) {
                for (final String nickname : this.nicknames) {
                    // One nickname row per non-null entry, with the text in data1.
                    if (nickname != null) {
                        final ContentValues nicknameValues = new ContentValues();
                        nicknameValues.put("mimetype", "vnd.android.cursor.item/nickname");
                        nicknameValues.put("data1", nickname);
                        final ContentValues contentvalues8 = nicknameValues;
                        final ContentProviderOperation insert8 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", id)            
                        .withValues(contentvalues8).build();
                        ops.add(insert8);
                    }
                }
                this.nicknames = null;
            }
            if (this.urls != null) {
                for (final String url : this.urls) {
                    // One website row per non-null URL, with the text in data1.
                    if (url != null) {
                        final ContentValues urlValues = new ContentValues();
                        urlValues.put("mimetype", "vnd.android.cursor.item/website");
                        urlValues.put("data1", url);
                        final ContentValues contentvalues9 = urlValues;
                        final ContentProviderOperation insert9 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", id)        
                        .withValues(contentvalues9).build();
                        ops.add(insert9);
                    }
                }
                this.urls = null;
            }
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            // Birthday and anniversary both become contact_event rows with the date text in data1;
            // data2 3 marks a birthday and 1 an anniversary.
            if (this.birthday != null) {
                final ContentProviderOperation.Builder birthdayBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                birthdayBuilder.withValueBackReference("raw_contact_id", id);
                birthdayBuilder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
                birthdayBuilder.withValue("data1", this.birthday);
                birthdayBuilder.withValue("data2", Integer.valueOf(3));
                ops.add(birthdayBuilder.build());
            }
            if (this.anniversary != null) {
                final ContentProviderOperation.Builder anniversaryBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                anniversaryBuilder.withValueBackReference("raw_contact_id", id);
                anniversaryBuilder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
                anniversaryBuilder.withValue("data1", this.anniversary);
                anniversaryBuilder.withValue("data2", Integer.valueOf(1));
                ops.add(anniversaryBuilder.build());
            }
            if (this.sipAddress != null) {
                // The SIP address is stored as read, in data1 of a sip_address row.
                final ContentValues sipValues = new ContentValues();
                sipValues.put("mimetype", "vnd.android.cursor.item/sip_address");
                sipValues.put("data1", this.sipAddress);
                final ContentValues contentvalues10 = sipValues;
                final ContentProviderOperation insert10 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", id)    
                .withValues(contentvalues10).build();
                ops.add(insert10);
            }
            if (this.notes != null) {
                for (final String note : this.notes) {
                    if (note != null) {
                        final String fNote = ContactVcfHelper.unescapeNewline(note);
                        final ContentValues notesValue = new ContentValues();
                        notesValue.put("mimetype", "vnd.android.cursor.item/note");
                        notesValue.put("data1", fNote);
                        final ContentValues contentvalues11 = notesValue;
                        final ContentProviderOperation insert11 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", id)        
                        .withValues(contentvalues11).build();
                        ops.add(insert11);
                    }
                }
                this.notes = null;
            }
            // All queued inserts are applied in one batch to the contacts authority. Results come
            // back in ops order, so index 0 holds the raw contact's uri.
            final ContentProviderResult[] cpResults = resolver.applyBatch("com.android.contacts", ops);
            final Uri rawContactUri = cpResults[0].uri;
            // The new raw contact's _id, needed by the group rows and the contact_id query below.
            final int rawContactID = (int)ContentUris.parseId(rawContactUri);
            // Starring is a separate update on the raw contact after the batch, and only for a
            // value of exactly 1.
            if (this.starred == 1) {
                final ContentValues starredValues = new ContentValues();
                starredValues.put("starred", Integer.valueOf(this.starred));
                resolver.update(rawContactUri, starredValues, null, null);
            }
            
            // Group rows are inserted one at a time after the batch because they name the raw
            // contact id directly. A failure here leaves the already committed contact in place
            // and the method returns 0.
            if (this.groups != null) {
                // For example "Friends;Work" gives two memberships. Each name is unescaped after
                // the split, and getOrCreateGroupId supplies the group id stored in data1.
                final String[] splitedArray = this.groups.split(";");
                for (int i = 0; i < splitedArray.length; ++i) {
                    splitedArray[i] = ContactVcfHelper.unescapeSemicolon(splitedArray[i]);
                    final String groupId = ContactVcfHelper.getOrCreateGroupId(splitedArray[i], context);
                    final ContentValues values = new ContentValues();
                    values.put("raw_contact_id", Integer.valueOf(rawContactID));
                    values.put("data1", groupId);
                    values.put("mimetype", "vnd.android.cursor.item/group_membership");
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
            // Looks up the aggregate contact_id of the new raw contact. When the cursor is null or
            // empty, contactId keeps its previous value.
            final Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "contact_id" }, "_id=" + rawContactID, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                this.contactId = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            return this.contactId;
        }
        catch (SecurityException ex) { throw ex; } catch (Exception ex2) {
            // A failure before applyBatch leaves the provider unchanged, but the lists already
            // queued have been cleared.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CONTACT_VCF", 5, "ContactEntry: persistContact() Exception ", ex2);
            }
            return 0;
        }
    }
    
    void setSourceId(final String id) {
        this.sourceId = id;
    }
    
    /**
     * type is a code as a number string, such as "5" or "-1"; label is used when the code is 0 or
     * missing from phoneTypes.
     */
    static class PhoneEntry
    {
        public String number;
        public String type;
        public String label;
    }
    
    /**
     * typeCode holds a number string when filled by addOrganization, and a TYPE word when filled
     * by the ORG handler. appendOrganizations parses the number form, while persistContact matches
     * the word form.
     */
    static class OrganizationEntry
    {
        public String company;
        public String typeLabel;
        public String title;
        public String department;
        public String officeLocation;
        public String jobDescription;
        public String typeCode;
    }
    
    /**
     * appendAddresses rewrites these fields with their escaped forms and persistContact with
     * newlines unescaped, so the stored text depends on the last step run.
     */
    static class AddressEntry
    {
        public String typeCode;
        public String typeLabel;
        public String street;
        public String city;
        public String country;
        public String extended;
        public String poBox;
        public String postalCode;
        public String region;
    }
    
    /**
     * type is a code as a number string; label is the custom name used with code 0.
     */
    static class EmailEntry
    {
        public String address;
        public String type;
        public String label;
    }
    
    /**
     * protocolCode is a number string from imProviders or -1, with customProtocol naming any other
     * protocol.
     */
    static class ImEntry
    {
        public String handle;
        public String protocolCode;
        public String customProtocol;
    }
    
    /**
     * Components in vCard N order are family, given, middle, prefix and suffix; null means absent.
     */
    static class NameEntry
    {
        public String givenName;
        public String familyName;
        public String prefix;
        public String middleName;
        public String suffix;
    }
    
    /**
     * Receives the upper-cased property name, the parameters in order as "NAME=VALUE" or "NAME"
     * strings, and the value after any QhBase64 decoding.
     */
    private interface PropertyHandler {
        void handle(String property, Vector<String> params, String value);
    }
}
