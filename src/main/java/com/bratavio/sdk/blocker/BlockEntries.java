package com.bratavio.sdk.blocker;

import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;

/**
 * The call blocker's model: block list entries, series rules, blocked SMS, blocked call records,
 * call history and call log entries, and country details.
 */
public final class BlockEntries {

    private BlockEntries() {
    }

    /**
     * A row of the black (or white) list. The uid is a normalized number for a number rule and a
     * contact lookup key for a contact rule. The flags are 1 when calls or SMS are blocked.
     */
    public static class BlacklistEntry {
        private String uid;
        private int callBlock;
        private int smsBlock;

        public BlacklistEntry() {
        }

        public BlacklistEntry(String uid, int smsBlock, int callBlock) {
            this.uid = uid;
            this.smsBlock = smsBlock;
            this.callBlock = callBlock;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * @return the uid: the number of a number rule, the lookup key of a contact rule
         */
        public String getNumber() {
            return uid;
        }

        public void setCallBlock(int callBlock) {
            this.callBlock = callBlock;
        }

        public void setSmsBlock(int smsBlock) {
            this.smsBlock = smsBlock;
        }

        public boolean isCallBlocked() {
            return callBlock != 0;
        }

        public boolean isSmsBlocked() {
            return smsBlock != 0;
        }

        /**
         * @return true when calls or SMS are blocked
         */
        public boolean isBlacklisted() {
            return isCallBlocked() || isSmsBlocked();
        }

        /**
         * @return true for an entry that blocks nothing, as white list rows are read
         */
        public boolean isWhitelisted() {
            return !isBlacklisted();
        }
    }

    /**
     * Entry keyed by a phone number.
     */
    public static class NumberRule extends BlacklistEntry {
        public NumberRule() {
        }

        public NumberRule(String number, int smsBlock, int callBlock) {
            super(number, smsBlock, callBlock);
        }
    }

    /**
     * Entry keyed by a contact's lookup key.
     */
    public static class ContactRule extends BlacklistEntry {
        public ContactRule() {
        }

        public ContactRule(String uid, int smsBlock, int callBlock) {
            super(uid, smsBlock, callBlock);
        }
    }

    /**
     * A series rule: numbers starting (or ending) with the series are blocked.
     */
    public static class BlockRule {
        private final String series;
        private final int callBlock;
        private final int smsBlock;
        private final boolean startsWith;

        public BlockRule(String series, int callBlock, int smsBlock, boolean startsWith) {
            this.series = series;
            this.callBlock = callBlock;
            this.smsBlock = smsBlock;
            this.startsWith = startsWith;
        }

        public String getSeries() {
            return series;
        }

        public String getNumber() {
            return series;
        }

        public boolean isCallBlocked() {
            return callBlock != 0;
        }

        public boolean isSmsBlocked() {
            return smsBlock != 0;
        }

        /**
         * @return true for a prefix rule, false for a suffix rule
         */
        public boolean isStartsWith() {
            return startsWith;
        }
    }

    /**
     * An incoming SMS or WAP push message checked by the blocker.
     */
    public static class BlockedSms extends SmsContent {
        public static final int TYPE_SMS = 1;
        /** A WAP push message. */
        public static final int TYPE_WAP_PUSH = 2;

        private final String displayAddress;
        private final boolean flash;
        private boolean deliverable = true;

        public BlockedSms(int type, String address, String displayAddress, String body, long timestamp,
                          String serviceCenter, boolean flash) {
            setType(type);
            setAddress(address);
            setBody(body);
            setDate(timestamp);
            setServiceCenter(serviceCenter);
            this.displayAddress = displayAddress;
            this.flash = flash;
        }

        public long getTimestamp() {
            return getDate();
        }

        /**
         * @return the address to show, the sender address when none was given
         */
        public String getDisplayAddress() {
            return displayAddress != null ? displayAddress : getAddress();
        }

        public boolean isWapPush() {
            return getType() == TYPE_WAP_PUSH;
        }



        public void setDeliverable(boolean deliverable) {
            this.deliverable = deliverable;
        }
    }

    /**
     * A blocked call or SMS sender in the history.
     */
    public static class BlockedCallRecord {
        private String number;
        private long timestamp;
        private boolean international;
        private boolean read;
        private String contactUid;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Marks a record blocked as an international call (reason 2).
         */
        public void setBlocked(boolean international) {
            this.international = international;
        }

        public boolean isInternational() {
            return international;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }


        public void setContactUid(String contactUid) {
            this.contactUid = contactUid;
        }
    }

    /**
     * A blocked call or SMS of a number, at a time.
     */
    public static class CallHistoryEntry {
        private final long timestamp;
        private final String number;

        public CallHistoryEntry(long timestamp, String number) {
            this.timestamp = timestamp;
            this.number = number;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getNumber() {
            return number;
        }
    }

    /**
     * A row of the phone's call log.
     */
    public static class CallLogEntry {
        private final String id;
        private final String number;
        private final String duration;
        private final String type;

        public CallLogEntry(String id, String number, String duration, String type) {
            this.id = id;
            this.number = number;
            this.duration = duration;
            this.type = type;
        }


        public String getNumber() {
            return number;
        }


    }

    /**
     * Country details as the blocker reads them.
     */
    public static class CountryInfo {
        /** The country's calling code in digits, e.g. "91"; parsed as a number by the callers. */
        public String countryName;
        /** The country's name, stored and shown as the home or current country. */
        public String countryCode;
        /** The calling code in digits, e.g. "91"; series matching puts a plus sign before it. */
        public String callingCode;
        /** The calling code in digits, e.g. "91". */
        public String dialingCode;
    }
}
