/*
 * Runs each read and write on BroadcastMessageTable through the database from
 * BroadcastMessageDbHelper, fetched anew on each call rather than kept in a field.
 * BroadcastMessageManager.initialize opens that database before it calls initSequence.
 * saveOrUpdate and updateStatusAndReference match rows by msg_id. deleteMessage, deleteMessageById
 * and updateStatusById match rows by the table's _id. handleUpgrade uses saveMessage to copy the
 * table from an old database into the current one.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * BroadcastMessage Database controller
 *  
 */
class BroadcastMessageDbController 
{
    /**
     * Created lazily by getInstance; the controller keeps no other state, so every caller shares
     * this one object.
     */
    private static BroadcastMessageDbController instance = null;

    public static BroadcastMessageDbController getInstance(){
        if(null == instance){
            instance = new BroadcastMessageDbController();
        }
        return instance;
    }
    
    private BroadcastMessageDbController(){
    }
    
    /**
     * Copies the whole BroadcastMessageTable from oldDb into the helper's database; any exception
     * reaches the caller, and handleUpgrade catches it.
     */
    public void saveMessage(Context context, DatabaseWrapper oldDb){
        BroadcastMessageDbHelper helper = BroadcastMessageDbHelper.getInstance();
        DatabaseWrapper dst = helper.getDatabase(context);
        dst.copyTable(context, oldDb, "BroadcastMessageTable", true);
    }

    /**
     * Sets SQLite's AUTOINCREMENT counter for the table to 1001, so when existing ids are lower
     * the next insert gets _id 1002. The update runs first because sqlite_sequence has a row for a
     * table only after its first insert; if the update changes nothing, the row is inserted. A
     * null database skips both steps.
     */
    public void initSequence(Context m_context) {
        String whereArgs[] = new String[1];
        whereArgs[0]       = "BroadcastMessageTable";
        
        ContentValues values = new ContentValues();
        values.put("NAME", "BroadcastMessageTable");
        values.put("SEQ" , 1001);
        DatabaseWrapper dataBase = BroadcastMessageDbHelper.getInstance().getDatabase(m_context);
        
        if (null != dataBase) {
            if (dataBase.update("SQLITE_SEQUENCE", values,
                "NAME=?", whereArgs) <= 0) {
                BroadcastMessageDbHelper.getInstance().getDatabase(m_context).insert(
                    "SQLITE_SEQUENCE", values);
            }
        }
    }
    
    public long saveOrUpdate(Context m_context, BroadcastMessageData msgData) 
    {
        String whereArgs[] = new String[1];
        // The match uses the first info's id, so msgData must have a non-empty infos list or this
        // line throws.
        whereArgs[0]       = String.valueOf(msgData.getInfos().get(0).getId());
        
        long lRowId = BroadcastMessageDbHelper.getInstance().getDatabase(m_context).update("BroadcastMessageTable", msgData.toContentValues()
                                                                                             , "msg_id=?", whereArgs);
        
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "insertOrUpdate result: "+lRowId);
        
        // An update result of zero or less means no row had this msg_id, so the record is
        // inserted. The method therefore returns either the update's result or the insert's.
        if (lRowId<=0) {
           lRowId = insertRecord(m_context, msgData);
        }

        return lRowId;
    }
    
    /**
     * toContentValues is built a second time for the insert, separately from the one built for the
     * log line.
     */
    public long insertRecord(Context m_context, ContentValuesProvider provider) {
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "insert "+provider.toContentValues());

        return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).insert("BroadcastMessageTable", provider.toContentValues());
    }
    
    /**
     * Writes msgData's current values to the row whose _id equals its rowId, so msgData should
     * come from fromCursor; null fields leave their columns unchanged.
     */
    public long deleteMessage(Context m_context, BroadcastMessageData msgData) {
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(msgData.getRowId());
        
        return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).update("BroadcastMessageTable", msgData.toContentValues(), "_id=?", whereArgs);
    }
    
    public long deleteMessageById(Context m_context, long id) {
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(id);
        
        return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).delete("BroadcastMessageTable", "_id=?", whereArgs);
    }
    
    /**
     * Removes every row in the given status and returns the delete result.
     */
    public long deleteByStatus(Context m_context, int status) {
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(status);
        
        return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).delete("BroadcastMessageTable", 
                                                                                      "status=?", whereArgs);
    }

    /**
     * Distinct query over all columns with the caller's filter and no ordering; the caller owns
     * the returned cursor and must close it.
     */
    public Cursor queryMessages(Context m_context, String selection, String[] selectionArgs) {
         return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).query
                (true,  "BroadcastMessageTable",
                 null,     selection, selectionArgs,
                 null,     null,       null,
                 null);
     }
    
    /**
     * A pending message has a msg_id of 0 or more and a status other than 4; both values are bound
     * as strings.
     */
    public Cursor queryPendingMessages(Context m_context) 
    {
         return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).query
                (true,  "BroadcastMessageTable",
                 null,     "msg_id>=? and status!=?", new String[]{String.valueOf(0),String.valueOf(4)},
                 null,     null,       null,
                 null);
     }
    
    /**
     * Returns only the distinct _id column of every row.
     */
    public Cursor queryIds(Context m_context) 
    {
         String [] columns = {"_id"};
         return BroadcastMessageDbHelper.getInstance().getDatabase(m_context).query
                (true,  "BroadcastMessageTable",
                 columns,     null, null,
                 null,     null,       null,
                 null);
     }
    
    /**
     * When both arguments are -1, no update runs at all; for example, status 2 with reference -1
     * writes only the status. Rows are matched by msg_id, unlike updateStatusById, which matches
     * _id.
     */
    public void updateStatusAndReference (Context m_context,
                                                 long  linMessageId, 
                                                 int   linStatus, 
                                                 long  linDownloadRef)
    {    
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "In updateStatusCompleted --> msgId: " + linMessageId + " status: " + linStatus +" downloadReference: "+linDownloadRef);
            
        ContentValues  loContentValues = new ContentValues();

        // -1 leaves the value unchanged
        if (-1 != linStatus) 
            loContentValues.put ("status", linStatus);

        if (-1L != linDownloadRef) 
            loContentValues.put ("download_ref", linDownloadRef);

        if (loContentValues.size () > 0)
        {
            String[] loWhereArgs = new String[1];
            loWhereArgs[0] = String.valueOf(linMessageId);
    
            long lRowId  = BroadcastMessageDbHelper.getInstance ().getDatabase(m_context).update(
                "BroadcastMessageTable", loContentValues, "msg_id=?", loWhereArgs);

            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "updateStatusCompleted:result:" + lRowId);
        }
    }
    
    /**
     * Follows the same -1 rule but matches rows by _id; a status of -1 makes the call do nothing
     * beyond logging.
     */
    public void updateStatusById (Context m_context,
                                         int  id,
                                         int  linStatus)
    {    
        if (LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "In updateStatusCompleted --> Id: " + id + " status: " + linStatus);
            
        ContentValues  loContentValues = new ContentValues();

        // -1 leaves the value unchanged
        if (-1 != linStatus) 
            loContentValues.put ("status", linStatus);

        if (loContentValues.size () > 0)
        {
            String[] loWhereArgs = new String[1];
            loWhereArgs[0] = String.valueOf(id);
    
            long lRowId  = BroadcastMessageDbHelper.getInstance ().getDatabase(m_context).update(
                "BroadcastMessageTable", loContentValues, "_id=?", loWhereArgs);

            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "updateStatusCompleted:result:" + lRowId);
        }
    }


    /**
     * Returns false only when copying the old table throws; the exception is logged and not
     * rethrown.
     */
    public boolean handleUpgrade(Context context, DatabaseWrapper oldDb) 
    {
        boolean status = true;
        
        if(LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1,"BroadcastMessageDbController :handleUpgrade:Copying old data from master database ");
        
        try{
            saveMessage(context, oldDb);
        }
        catch (Exception lexp){
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,"BroadcastMessageDbController :handleUpgrade :Error copying old data from master database", lexp);
            status = false;
        }
        
        return status;
    }
}
