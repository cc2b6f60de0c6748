/*
 * Stores and queries call and SMS blocking rules in two SQLite tables, BlackList and WhiteList,
 * keyed by a uid column that holds either a normalized phone number or a contact uid resolved
 * through ContactLookup, with a type column set to 1 for contact rules and 2 for number rules. The
 * add methods normalize their input, look for an existing row, and then insert or update, so
 * adding the same uid again changes its flags instead of adding a second row. Lookups rebuild
 * ContactRule or NumberRule objects from cursor rows, and removals delete by uid through a
 * generated IN clause. Cleanup and history removal combine these with contact lookups and
 * CallHistoryHelper. Query methods catch every exception and return null or empty, while insert,
 * update and delete catch only SQLiteException and return -1 or false.
 */
package com.bratavio.sdk.callblock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;
import com.bratavio.sdk.blocker.BlockEntries.ContactRule;
import com.bratavio.sdk.blocker.BlockEntries.NumberRule;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;

import java.util.ArrayList;

public class BlockListManager {

    /**
     * Every database access goes through this method, and a null from DatabaseHelper means the
     * database has not been set up yet. Query methods catch Exception, so this
     * IllegalStateException becomes a null cursor there. Insert, update and delete catch only
     * SQLiteException, so from those callers it propagates.
     */
    private static DatabaseWrapper getDatabase() {
        DatabaseWrapper db = DatabaseHelper.getDatabase();
        if (db == null) {
            throw new IllegalStateException("Black List Database is not initialized.");
        } else {
            return db;
        }
    }

    /**
     * Builds one placeholder per bind argument; for example, count 3 yields "uid IN (?,?,?)".
     * Callers pass the same array's length here and as the selection args, which keeps the
     * placeholder count equal to the argument count.
     */
    private static String uidInClause(int count) {
        StringBuilder clause = new StringBuilder("uid IN (");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                clause.append(',');
            }
            clause.append('?');
        }
        return clause.append(')').toString();
    }

    /**
     * The uid and both flags are copied from the entry. The type column is 1 for a ContactRule and
     * 2 for any other entry, and the find methods map these values back. Returns the row id from
     * insert, or -1 if a SQLiteException was caught; the log line is still written in that case
     * and shows -1.
     */
    private static long insertEntry(BlacklistEntry entry) {
        long count = -1;
        ContentValues contentValue = new ContentValues();
        contentValue.put("uid", entry.getUid());
        contentValue.put("isCallBlock", entry.isCallBlocked());
        contentValue.put("isSmsBlock", entry.isSmsBlocked());
        if (entry instanceof ContactRule) {
            contentValue.put("type", 1);
        } else {
            contentValue.put("type", 2);
        }
        // Only SQLiteException is caught here, so an uninitialized database still throws out of
        // this method.
        try {
            count = getDatabase().insert("BlackList", contentValue);
        } catch (SQLiteException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in adding: " + e.getLocalizedMessage());
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Added to black list: " + count + ", id= " + entry.getUid() + ", call:sms: " + entry.isCallBlocked() + ":" + entry.isSmsBlocked());
        }
        return count;
    }

    /**
     * The return value is 1 when no existing row was found and an insert was attempted, and 0 when
     * the input is rejected or the uid is already present. The insert's own row id, or -1, is only
     * logged.
     */
    public static long addWhiteListEntry(String name, String phone) {
        long count = -1;
        long result = 0;
        String number = NumberUtils.normalize(phone);
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Adding to white list: " + name + ", " + phone);
        }
        // A normalized, non-empty, numeric phone is stored as a number rule with type 2, and the
        // name is ignored.
        if (number != null && number.length() > 0 && NumberUtils.isNumeric(number)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Phone number is numeric.");
            }
            // The duplicate check runs a single-element "uid IN (?)" query on WhiteList, so an
            // existing row for the same normalized number skips the insert.
            if (findWhiteEntryByUids(new String[]{number}) == null) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("uid", number);
                contentValue.put("type", 2);
                try {
                    count = getDatabase().insert("WhiteList", contentValue);
                } catch (SQLiteException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in adding white: " + e.getLocalizedMessage());
                    }
                }
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Added to white list:" + count + " , phone= " + phone);
                }
                result = 1;
            }
        } else {

            // A blank name leaves result at 0 and writes nothing. Otherwise the name is resolved
            // to a contact uid, which is stored with type 1.
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Phone number is non-numeric.");
            }
            if(!StringUtils.isBlank(name)){
                String uid = ContactLookup.lookupUid(CallBlockerSdk.getContext(), name);
                if(LogHelper.enabled){
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1,"Uid for name = " + uid);
                }
                //For contact check whether it exists. If not then insert it in white list.
                if(findWhiteEntry(uid) == null){
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("uid",uid);
                    contentValue.put("type",1);

                    try {
                        count = getDatabase().insert("WhiteList",contentValue);
                    }catch (SQLiteException e){
                        if(LogHelper.enabled){
                            LogHelper.logMessage("CALL_BLOCKER_SDK",
                                    1,"Exception in adding white: "+e.getLocalizedMessage());
                        }
                    }
                    if(LogHelper.enabled){
                        LogHelper.logMessage("CALL_BLOCKER_SDK",
                                1,"Added to white list:"+count+" , phone= "+phone);
                    }
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when at least one row was deleted. A caught SQLiteException leaves count
     * at -1, which gives false.
     */
    public static boolean removeBlackList(String uid) {
        long count = -1;
        try {
            count = getDatabase().delete("BlackList", "uid = ?",
                    new String[]{uid});
        } catch (SQLiteException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in removing: " + e.getLocalizedMessage());
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Removed rows = " + count + ": id=" + uid);
        }
        return count > 0;

    }

    /**
     * uids must be non-null, because its length sizes the clause. For example, {"a","b"} deletes
     * rows with uid "a" or "b" through "uid IN (?,?)", and the method returns true if either row
     * existed.
     */
    public static boolean removeBlackListUids(String[] uids) {
        String whereClause = uidInClause(uids.length);
        long count = -1;
        try {
            count = getDatabase().delete("BlackList", whereClause, uids);
        } catch (SQLiteException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in removing: " + e.getLocalizedMessage());
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Removed rows: " + count);
        }
        return count > 0;
    }

    /**
     * Same delete pattern as removeBlackListUids, but applied to WhiteList rows.
     */
    public static boolean removeWhiteListUids(String[] uids) {
        String whereClause = uidInClause(uids.length);

        long count = -1;
        try {
            count = getDatabase().delete("WhiteList", whereClause, uids);
        } catch (SQLiteException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in removing: " + e.getLocalizedMessage());
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Removed from white list: " + count);
        }
        return count > 0;
    }

    /**
     * If several rows match, each pass of the loop replaces entry, so the last row the cursor
     * returns is the result. No match, or a failed query, gives null.
     */
    private static BlacklistEntry findBlackEntry(String[] uid) {
        Cursor cursor = null;
        BlacklistEntry entry = null;
        String selectionClause = uidInClause(uid.length);
        try {
            cursor = getDatabase().query(false, "BlackList",
                    null, selectionClause, uid, null, null, null, null);
        } catch (Exception e) {
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("CALL_BLOCKER_SDK",Log.WARN,"Error in searching black list",e);
            }
        }
        // The cursor is null only when the query threw. An empty result is a non-null cursor with
        // no rows, and entry stays null.
        if(cursor == null){
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No Records into black list.");
            }
        } else {

            while (cursor.moveToNext()) {
                String uId = cursor.getString(cursor.getColumnIndex("uid"));
                int typeId = cursor.getInt(cursor.getColumnIndex("type"));
                // Type 1 maps to ContactRule, and any other stored value falls through to
                // NumberRule.
                if (typeId == 1) {
                    entry = new ContactRule();
                } else {
                    entry = new NumberRule();
                }

                int isCallBlock;
                int isSmsBlock;

                isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
                entry.setCallBlock(isCallBlock);
                isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
                entry.setSmsBlock(isSmsBlock);
                entry.setUid(uId);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Black List Record: " + uId
                            + " : " + isCallBlock + ":" + isSmsBlock);
                }
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Black List Record Size: " + cursor.getCount());
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Public form of the same lookup as findBlackEntry. The add and lookup paths use it with a
     * single normalized number, and the last matching row wins.
     */
    public static BlacklistEntry findBlackEntryByUids(String[] uids) {
        Cursor cursor = null;
        BlacklistEntry entry = null;

        String selection = uidInClause(uids.length);
        try{
            cursor = getDatabase().query(false, "BlackList",
                null, selection, uids, null, null, null, null);
        }catch(Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("CALL_BLOCKER_SDK",Log.WARN,"Error in searching black list",e);
            }
        }
        if(cursor == null){
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No records into black list");
            }
        } else {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                int typeId = cursor.getInt(cursor.getColumnIndex("type"));

                //check which type entry it is - Contact Or Number
                if (typeId == 1) {
                    entry = new ContactRule();
                } else {
                    entry = new NumberRule();
                }

                int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
                entry.setCallBlock(isCallBlock);
                int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
                entry.setSmsBlock(isSmsBlock);
                entry.setUid(uid);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Black List Record:" + uid
                            + " : " + isCallBlock + ":" + isSmsBlock);
                }
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Black List Record Size: " + cursor.getCount());
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Single-uid WhiteList lookup. A null uid returns null before any query is made.
     */
    private static BlacklistEntry findWhiteEntry(String uid){
        Cursor cursor = null;
        BlacklistEntry entry = null;
        if(uid == null){
            return entry;
        }
        String selection = "uid= ?";
        String[] selectionArgs = {uid};
        try {
            cursor = getDatabase().query(false, "WhiteList",
                    null, selection, selectionArgs, null, null, null, null);
        } catch (Exception e) {
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("CALL_BLOCKER_SDK",Log.WARN,"Error in searching white list",e);
            }
        }
        if(cursor == null){
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "No records into white list.");
            }
        } else {

            // Besides uid and type, this loop also reads both flag columns into the entry. The
            // last matching row wins.
            while (cursor.moveToNext()) {
                String uid1 = cursor.getString(cursor.getColumnIndex("uid"));
                int typeId = cursor.getInt(cursor.getColumnIndex("type"));
                if (typeId == 1) {
                    entry = new ContactRule();
                } else {
                    entry = new NumberRule();
                }
                entry.setUid(uid1);
                int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
                entry.setCallBlock(isCallBlock);
                int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
                entry.setSmsBlock(isSmsBlock);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "White List Record:" + uid1
                            + " : " + isCallBlock + ":" + isSmsBlock);
                }
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Returns every BlackList row as an entry in cursor order, with no sort applied. The list is
     * never null: it is empty when the table has no rows or the query fails.
     */
    public static ArrayList<BlacklistEntry> getBlackList() {
        ArrayList<BlacklistEntry> loadedEntries = new ArrayList<BlacklistEntry>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(false, "BlackList", null, null, null, null,
                    null, null, null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER_SDK", Log.WARN, "Error in getting black list", e);
            }
        }
        if (cursor == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Empty black list.");
            }
        } else {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                BlacklistEntry entry;

                int typeId = cursor.getInt(cursor.getColumnIndex("type"));
                if (typeId == 1) {
                    entry = new ContactRule();
                } else {
                    entry = new NumberRule();
                }

                entry.setUid(uid);
                int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
                entry.setCallBlock(isCallBlock);
                int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
                entry.setSmsBlock(isSmsBlock);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Black List Record: " + uid +
                            " : " + isCallBlock + ":" + isSmsBlock);
                }
                // Each row yields a new entry object, and the list owns these objects.
                loadedEntries.add(entry);
            }
            cursor.close();
        }

        return loadedEntries;
    }

    /**
     * Only the two flag columns are rewritten, so the existing row keeps its uid and type. Returns
     * the number of rows updated, for example 1 for one existing rule, or -1 on SQLiteException.
     * Callers return this count through the same variable that holds an insert row id.
     */
    private static long updateEntry(BlacklistEntry entry) {
        long randomRowInt = -1;
        ContentValues newValues = new ContentValues();
        newValues.put("isCallBlock", entry.isCallBlocked());
        newValues.put("isSmsBlock", entry.isSmsBlocked());
        String[] bindArgs = new String[]{entry.getUid()};
        String selection = "uid = ? ";
        try {
            randomRowInt = getDatabase().update("BlackList", newValues, selection, bindArgs);
        } catch (SQLiteException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Exception in updating: " + e.getLocalizedMessage());
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Updated Rows: " + randomRowInt);
        }
        return randomRowInt;
    }

    /**
     * Upserts a rule and returns 0 when both phone and name are blank. It returns -1 when neither
     * flag is set or a write fails. Otherwise it returns an insert row id or an update row count.
     * A numeric phone becomes a number rule. A non-numeric phone is resolved through the name to a
     * contact rule, and if no contact matches, it falls back to a number rule keyed by the
     * normalized phone.
     */
    public static long addBlackListNumber(String name, String number, int isCallBlock, int isSmsBlock) {
        long groupId = -1;
        // The flag check runs first, so a request that blocks neither calls nor SMS stores nothing
        // and returns -1.
        if (!(isCallBlock == 0 && isSmsBlock == 0)) {
            String phone = NumberUtils.normalize(number);
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Adding into black list number= " + name + ", " + number +
                        "," + isCallBlock + "," + isSmsBlock);
            }
            if(StringUtils.isBlank(phone) && StringUtils.isBlank(name)){
                return 0;
            }


            if(NumberUtils.isNumeric(phone)){
                if(LogHelper.enabled){
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Phone number is numeric ");
                }
                BlacklistEntry entry1 = findBlackEntryByUids(new String[]{phone});
                if(entry1 == null){
                    // The SMS flag is passed before the call flag, matching the other NumberRule
                    // and ContactRule constructor calls in this class.
                    BlacklistEntry entry = new NumberRule(phone,isSmsBlock,isCallBlock);
                    groupId = insertEntry(entry);
                }else{
                    // For an existing row, only the flags change, and updateEntry leaves its type
                    // as stored.
                    entry1.setCallBlock(isCallBlock);
                    entry1.setSmsBlock(isSmsBlock);
                    groupId = updateEntry(entry1);
                }
            }else{
                // This lookup uses the name, not the phone, so a non-numeric phone with no
                // matching contact name goes to the fallback below.
                String uid = ContactLookup.lookupUid(CallBlockerSdk.getContext(), name);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Uid for name: " + uid + ":" + name);
                }
                if (uid != null) {
                    groupId = addBlackListUid(uid, phone, isCallBlock, isSmsBlock);
                } else {
                    // No contact was found, so the normalized phone string becomes the uid of a
                    // number rule, even though it failed the numeric check.
                    BlacklistEntry entry2 = findBlackEntryByUids(new String[]{phone});
                    if(entry2 == null){
                        BlacklistEntry entry3 = new NumberRule(phone, isSmsBlock, isCallBlock);
                        groupId = insertEntry(entry3);
                    }else{
                        entry2.setSmsBlock(isSmsBlock);
                        entry2.setCallBlock(isCallBlock);
                        groupId = updateEntry(entry2);
                    }
                }
            }
        }
        return groupId;
    }

    /**
     * Normalizes the name itself as if it were a number and upserts a number rule under the
     * result. Returns -1 when both flags are 0 or the normalized value is blank.
     */
    public static long addBlackListName(String name, int isCallBlock, int isSmsBlock) {
        long groupId = -1;
        if (!(isCallBlock == 0 && isSmsBlock == 0)) {
            String phone = NumberUtils.normalize(name);
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Name=" + name + "    " + name + " Call=" + isCallBlock + " SMS=" + isSmsBlock);
            }
            if (!StringUtils.isBlank(phone)) {
                BlacklistEntry entry1 = findBlackEntryByUids(new String[]{phone});
                if (entry1 == null) {
                    BlacklistEntry entry = new NumberRule(phone, isSmsBlock, isCallBlock);
                    groupId = insertEntry(entry);
                } else {
                    entry1.setCallBlock(isCallBlock);
                    entry1.setSmsBlock(isSmsBlock);
                    groupId = updateEntry(entry1);
                }
            }
        }
        return groupId;
    }

    /**
     * Contact-rule upsert keyed only by uid; phone appears only in the log. If a row with this uid
     * already exists, even one stored as a number rule, only its flags are updated and its type is
     * not changed.
     */
    public static long addBlackListUid(String uid, String phone, int isCallBlock, int isSmsBlock) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Adding to black list uid="+phone+","+uid+ ","+isCallBlock+","+isSmsBlock);
        }

        // The new ContactRule is built up front but is used only when no existing row is found.
        ContactRule contactEntry = new ContactRule(uid, isSmsBlock, isCallBlock);
        BlacklistEntry entry = findBlackEntry(new String[]{uid});
        long groupId = -1;

        if (entry == null) {
            groupId = insertEntry(contactEntry);
        } else {
            entry.setCallBlock(isCallBlock);
            entry.setSmsBlock(isSmsBlock);
            groupId = updateEntry(entry);
        }
        return groupId;
    }

    /**
     * Only uid and type are read from each WhiteList row, so the returned entry's flags are not
     * set from the table. The last matching row wins, and a failed query gives null.
     */
    public static BlacklistEntry findWhiteEntryByUids(String[] uids){
        Cursor cursor = null;
        BlacklistEntry entry = null;

        String selection = uidInClause(uids.length);
        try {
            cursor = getDatabase().query(false, "WhiteList",
                    null, selection, uids, null, null, null, null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER_SDK", Log.WARN,
                        "Error while searching white list number", e);
            }
        }
        if (cursor == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Empty white list number.");
            }
        } else {

            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                int typeId = cursor.getInt(cursor.getColumnIndex("type"));
                if (typeId == 1) {
                    entry = new ContactRule();
                } else {
                    entry = new NumberRule();
                }
                entry.setUid(uid);
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "White list Size: " + cursor.getCount());
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Contact uids for the number are checked first, in the order ContactLookup returns them, and
     * the first one with a rule is returned. For example, with uids {u1,u2} where only u2 has a
     * row, u2's entry is returned and the number lookup is skipped.
     */
    public static BlacklistEntry findBlockEntry(String number) {
        BlacklistEntry entry = null;
        String[] uids = ContactLookup.lookupUids(CallBlockerSdk.getContext(), number);

        if (uids != null && uids.length > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Searching by uids:" + number);
            }

            for (String uid : uids) {
                entry = findBlackEntry(new String[]{uid});
                if (entry != null) {
                    return entry;
                }
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Searching by Number:" + number);
        }
        // The number is matched exactly as given, with no normalization here. The add paths store
        // normalized numbers, so a match needs the caller's string to equal that stored form.
        entry = findBlackEntryByUids(new String[]{number});
        return entry;
    }

    /**
     * Removes contact rules whose contact no longer exists according to ContactLookup, and leaves
     * number rules untouched. Deleting rows while looping is fine because the loop walks an
     * in-memory snapshot. The synchronized modifier serializes only concurrent calls to this
     * method.
     */
    public static synchronized void cleanBlackList() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Cleaning black list records.");
        }

        ArrayList<BlacklistEntry> blackList = getBlackList();

        for (BlacklistEntry entry : blackList) {
            if (entry instanceof ContactRule) {
                String uid = entry.getUid();
                if (!ContactLookup.hasContact(CallBlockerSdk.getContext(), uid)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Cleaning record:" + uid);
                    }
                    removeBlackList(entry.getUid());
                }
            }
        }
    }

    /**
     * When type is 501, the contact uid is looked up first. For any other type, or when that
     * lookup finds nothing, the phone number is looked up. The row found is deleted, and the
     * result is removeBlackList's outcome, which is false when no rule was found.
     */
    private static boolean isBlockedEntry(String uid, String phoneNumber, int type) {
        boolean rVal = false;
        BlacklistEntry entry = null;
        if (type == 501) {
            entry = findBlackEntry(new String[]{uid});
        }
        if (entry == null) {
            entry = findBlackEntryByUids(new String[]{phoneNumber});
        }
        if (entry != null) {
            rVal = removeBlackList(entry.getUid());
        }
        return rVal;
    }

    /**
     * The strings from getContactNumbers are used directly as BlackList uids. A null or empty
     * result returns true without touching the table; otherwise the result is whether any listed
     * row was deleted.
     */
    public static boolean removeNumberFromBlackList(String number) {
        boolean break_off = true;
        String[] uids = ContactLookup.getContactNumbers(CallBlockerSdk.getContext(), number);

        if (uids != null && uids.length == 0) {
            break_off = true;
        }
        else if (uids != null)
            break_off = removeBlackListUids(uids);

        return break_off;
    }

    /**
     * Normalizes the phone first, so both the rule lookup and the history keys use the normalized
     * form. The method then removes the matching block rule and deletes call history. It returns
     * only whether a rule was removed; the outcome of the history deletion is not reported.
     */
    public static boolean removeAllHistory(String uid, String phone, int type) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "removeAllHistory contactUid=" + uid + " phoneNumber=" + phone);
        }

        phone = NumberUtils.normalize(phone);

        boolean isListRemoved = isBlockedEntry(uid, phone, type);

        // By default the history keys hold just the normalized phone. Type 501 replaces them with
        // the contact's numbers, and a null list from that lookup means no history is deleted.
        String[] keys = {phone};

        if (type == 501) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Getting numbers for Uid = " + uid);
            }
            keys = ContactLookup.getContactNumbers(CallBlockerSdk.getContext(), uid);
        }
        // Type 502 skips history deletion entirely, while any other type, including 501, deletes
        // calls for the collected keys.
        if (type != 502) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Deleting history for Non-numeric numbers.");
            }
            if (keys != null && keys.length > 0) {
                CallHistoryHelper.deleteCalls(keys);
            }

        }
        return isListRemoved;
    }

}
