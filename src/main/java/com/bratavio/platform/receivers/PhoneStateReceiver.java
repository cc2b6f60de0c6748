/*
 * Follows the phone call state through static fields kept across broadcasts, and posts event 35
 * with the number and a code for each transition. The codes are 3 for a new ring, 5 for an
 * answered incoming call, 4 for an outgoing call going off hook, and 6 for idle. lastState
 * suppresses repeats of the same state. An outgoing-call broadcast records the number that the
 * next off-hook event reports.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;

public class PhoneStateReceiver extends BroadcastReceiver {
	private static final Object phoneStateExtAction;
	static {
		phoneStateExtAction = "android.intent.action.PHONE_STATE_EXT";
	}
	private static boolean isIncomingCall;
	/**
	 * Starts at 100 and is reset to 100 by an outgoing call. It becomes 0 when a new ring arrives
	 * during an answered call, and becomes the ring-to-idle seconds of an incoming call.
	 */
	public static int lastCallDuration = 100;
	private static String lastState = "";
	private static long callStartTime;
	private static boolean wasOffHook = false;
	private static String phoneNumber;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action.equals("android.intent.action.PHONE_STATE") || action.equals(phoneStateExtAction)) {
			String stateName = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Only the first RINGING after another state counts, so repeated RINGING broadcasts
			// are ignored.
			if(stateName.equals(TelephonyManager.EXTRA_STATE_RINGING) && !lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				lastState = TelephonyManager.EXTRA_STATE_RINGING;
				isIncomingCall = true;
				// wasOffHook is true only between answering an incoming call and the next idle, so
				// this catches a second call ringing during an answered one.
				if (wasOffHook)
					lastCallDuration = 0;
				callStartTime = System.currentTimeMillis();
				phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if(phoneNumber == null)
					phoneNumber = context.getString(AppResources.StringRes.unknown_number);
				else
					phoneNumber = phoneNumber.trim();
				// The ring event is posted only for the admin user. Otherwise it is only logged.
				if(DeviceInfo.isCurrentUserAdmin(context)) {
					if(LogHelper.enabled) LogHelper.logMessage("CALL_BLOCKER", 1,"eventNotify isCurrentUserAdmin true");
					ApplicationManager.getInstance().postEvent(35, phoneNumber, 3);	
				}
                else {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("CALL_BLOCKER", 1, "eventNotify isCurrentUserAdmin false");
                }
			} else if(stateName.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !lastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
				// Off hook after a ring means the incoming call was answered. Without a ring, it
				// is an outgoing call using the number stored by NEW_OUTGOING_CALL.
				if(isIncomingCall == true) {
					isIncomingCall = false;
					if (wasOffHook==false)
				    	wasOffHook = true;
                    ApplicationManager.getInstance().postEvent(35, phoneNumber, 5);
				} else {
					isIncomingCall = false;
					lastCallDuration = 100;
					ApplicationManager.getInstance().postEvent(35, phoneNumber, 4);
				}
			} else if(stateName.equals(TelephonyManager.EXTRA_STATE_IDLE) && !lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				lastState = TelephonyManager.EXTRA_STATE_IDLE;
				wasOffHook = false;
				// Measured from the start of the ring, not from answering. For example, a ring
				// followed by idle 42500 ms later gives 42.
				if(isIncomingCall && 0 != callStartTime) {
					lastCallDuration = (int) (System.currentTimeMillis() - callStartTime) / 1000;
				}
				// Cleared so that a later idle without a ring does not reuse an old start time.
				callStartTime = 0;
			    ApplicationManager.getInstance().postEvent(35, phoneNumber, 6);			
				isIncomingCall = false;		
			}
		} else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			// Not trimmed, unlike the incoming number. It is kept only for the next off-hook post.
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if(phoneNumber == null){
				phoneNumber = context.getString(AppResources.StringRes.unknown_number);	
			}
		}
	}

}
