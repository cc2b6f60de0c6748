package com.bratavio.sdk.broadcastmessage;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

/**
 * BroadcastMessageManager API
 *  
 */
public class BroadcastMessageManager {
	/**
	 * Opens the broadcast message database and initializes its id sequence.
	 * @param context
	 * @return true if the database could be opened
	 */
	public static boolean initialize(Context context){
		// Opened before initSequence, which uses the same helper database. initSequence does
		// nothing when it gets no database.
		DatabaseWrapper database = BroadcastMessageDbHelper.getInstance().openDatabase(context);
		BroadcastMessageDbController.getInstance().initSequence(context);
		// Reflects only whether the open succeeded. Seeding the sequence reports no failure.
		return database != null;
	}
	
	/**
	 * Flag check for broadcast message already handled or not.
	 * @param context
	 * @param broadcastUuid
	 * @return boolean
	 */
	public static boolean isHandled(Context context, String broadcastUuid){
		return BroadcastMessageController.handleBroadcastMessage(context, broadcastUuid);
	}
	
	/**
	 * Saves the given broadcast message info.
	 * @param m_context
	 * @param m_broadcastMessageInfo
	 * @param m_requestToken
	 */
	public static void showMessage(final Context m_context, final BroadcastMessageInfo m_broadcastMessageInfo, final String m_requestToken)
	{
		BroadcastMessageController.saveBroadcastInfo(m_context, m_broadcastMessageInfo, m_requestToken);
	}
	
	/**
	 * Call in condition you want to disable all Broadcast message
	 * @param m_context
	 */
	public static void cancelAll(final Context m_context){
		BroadcastMessageController.resetBroadcastSchedules (m_context);
	}
	
	/**
	 * Migrates broadcast message data from the old database.
	 * @param context
	 * @param oldDb
	 * @return boolean
	 */
	public static boolean migrate(Context context, DatabaseWrapper oldDb){
		return BroadcastMessageController.removeMessage(context, oldDb);
	}
}
