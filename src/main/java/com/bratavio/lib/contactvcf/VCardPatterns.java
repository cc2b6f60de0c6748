package com.bratavio.lib.contactvcf;

import java.util.regex.Pattern;

/**
 * The line patterns that ContactEntry.parseVCard reads a vCard with.
 */
final class VCardPatterns {

    /** The line that opens a card. */
    static final Pattern beginLine = Pattern.compile("^\\s*BEGIN\\s*:\\s*VCARD\\s*$", Pattern.CASE_INSENSITIVE);

    /** A property line: group 1 is the name with its parameters, group 2 the value after the first colon. */
    static final Pattern propertyLine = Pattern.compile("^([^:]+):(.*)$", Pattern.DOTALL);

    /**
     * One part of the name-and-parameters text: group 1 the name, group 3 the value after "=" (null
     * when there is none). The first find gives the property name, each further find a parameter.
     */
    static final Pattern paramPattern = Pattern.compile("([^;=]+)(=([^;]*))?");

    /** A line of folded base64 data. */
    static final Pattern continuationLine = Pattern.compile("^\\s*[A-Za-z0-9+/=]+\\s*$");

    private VCardPatterns() {
    }
}
