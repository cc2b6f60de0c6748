/*
 * Sends a registration SMS on its own thread and reports the outcome once through ResultCallback.
 * It tries the default SIM first, and if that series fails it tries SIM slot one. Each series is
 * one send plus up to maxRetries resends spaced retryDelayMs apart. The worker thread prepares a
 * Looper and ends in Looper.loop, so it stays alive after reporting until the public looper is
 * quit.
 */
package com.bratavio.platform.license.backend;

import android.os.Looper;
import android.util.Log;

import com.bratavio.java.common.MessageActions;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsRecord;
import com.bratavio.platform.ApplicationManager;

public class SmsRegistrationTask implements Runnable{

	private String action;
	private String address;
	private String message;
	/**
	 * Null until run starts; other threads can call looper.quit() to let the worker thread finish.
	 */
	public  Looper looper;
	/**
	 * Static, so every task shares this delay.
	 */
	private static long retryDelayMs = 10000; // 10 secs
	/**
	 * Counts resends only, so each series makes at most three sends.
	 */
	private static int maxRetries = 2;
	/**
	 * Must not be null, because notifyResult calls it without a check.
	 */
	ResultCallback callback;
	
	public interface ResultCallback {
		void onResult(boolean result,int errorCode);
	}

	public SmsRegistrationTask(String action, String address,String message, ResultCallback callback)
	{
		this.action = action;
		this.address = address;
		this.message = message;
		this.callback=callback;
		looper =null;
	}
	
	private void notifyResult(boolean result,int errorCode){
		// Runs on the worker thread, not on the thread that called start.
		callback.onResult(result, errorCode);
	}
	
	public void start() {
        // Every call starts another thread running this same object, and each one overwrites the
        // looper field.
        Thread registrationThread = new Thread(this);
        registrationThread.start();
    }
	
	@Override
	public void run() {
		// Gives the new thread a message queue, which the Looper.loop call at the end keeps
		// running.
		Looper.prepare();
		looper = Looper.myLooper();
		int errorCode;
		// A null action throws here, and actions other than REGISTER reach the loop without
		// calling the callback.
		if(action.equals(MessageActions.REGISTER))
		{
			
			SmsRecord smsRecord = new SmsRecord(address, message);
			errorCode = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(smsRecord);
			if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", Log.DEBUG,"Send Response=" + errorCode);
			
			// SMS not sent because of invalid number or invalid Registration message
			if(errorCode==5 || errorCode==6)
			{
	    			if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", Log.DEBUG,"Sending SMS failed either because address is invalid or no message specified:" + errorCode);
	    			notifyResult(false,errorCode);
	    			// Returns before Looper.loop, so on this path the thread ends without needing
	    			// a quit.
	    			return;
			}
			// Example: default-slot results 3, 3, 3 use up both resends after about 20 s, which
			// moves on to slot one. In the worst case that makes six sends and about 40 s before
			// the callback runs.
			int count = 0;
			// 4 means the SMS was sent
        	while(count<maxRetries && errorCode!=4)
        	{
        		try {
					// An interrupt is swallowed, so it only cuts this wait short and the resend
					// still happens.
					Thread.sleep(retryDelayMs);
				} catch (InterruptedException e) {
				}

        		errorCode = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(smsRecord);
				if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", Log.DEBUG,"Resend Response=" + errorCode);
				count++;
        	}
        	
        	// First attempt series succeeded
        	if(errorCode==4)
			{
	    			notifyResult(true, errorCode);
			}
        	// try sending to SIM SLOT 1
        	else
        	{
        		// The same record goes to slot one, and the resend count starts again at zero;
        		// codes 5 and 6 do not stop either retry loop early.
        		errorCode = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(smsRecord, TelephonyInfo.slotOne);
				count = 0;
	        	while(count<maxRetries && errorCode!=4)
	        	{
	        		try {
						Thread.sleep(retryDelayMs);
					} catch (InterruptedException e) {
					}
	        		errorCode = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(smsRecord, TelephonyInfo.slotOne);
					if (LogHelper.enabled) LogHelper.logMessage("REGISTRATION", Log.DEBUG,"Resend Response=" + errorCode);
					count++;
	        	}
	        	
	        	if(errorCode==4)
				{
		    			notifyResult(true, errorCode);
				}
	        	else
	        	{
	        		// Reports the last code from the slot-one series.
	        		notifyResult(false, errorCode);
	        	}
        	}
		}
		else if(action.equals(MessageActions.UNREGISTER))
		{
		}
		// Blocks until the looper is quit, even though the result has already been reported.
		Looper.loop();
	}

}
