/*
 * Tracks the phone service state in a static field that all instances share, and exposes it
 * through static getters. On each change it records the new state, and when the state becomes
 * in-service it notifies every listener in its list with event 92. A repeated report of the same
 * state is ignored. Call-forwarding changes are passed on to AntitheftUtil.setDeviceLocked.
 */
package com.bratavio.platform.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.AntitheftUtil;

import java.util.ArrayList;

public class SimStateListener extends PhoneStateListener {

	/**
	 * Starts at -1, which matches none of the four ServiceState values stored below, so the first
	 * report always counts as a change.
	 */
	private static int currentSimState = -1;

    private ArrayList<EventListener> listeners = new ArrayList<EventListener>();
	
	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", 3,
					"PhoneServiceStateListener -> onServiceStateChanged() -> checking if SIM is changed.");
		}
		int newState = serviceState.getState();
		// A state other than the four handled below leaves currentSimState unchanged, so that
		// state is treated as new on every report.
		if ( newState != currentSimState) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("GENERAL", 3,
						"PhoneServiceStateListener -> onServiceStateChanged() -> checking if SIM is changed: " + 
				"new =" + newState + " ,old=" + currentSimState);
			}

			if(newState == ServiceState.STATE_IN_SERVICE)
			{
				currentSimState = ServiceState.STATE_IN_SERVICE;
				for(EventListener listener : listeners){
					// Fires only on the change into service, since the outer check skips repeated
					// in-service reports.
					listener.onEvent(92,newState);
				}
			}
			else if(newState == ServiceState.STATE_OUT_OF_SERVICE)
			{
				currentSimState = ServiceState.STATE_OUT_OF_SERVICE;
			}
			else if(newState == ServiceState.STATE_EMERGENCY_ONLY)
			{
				currentSimState = ServiceState.STATE_EMERGENCY_ONLY;
			}
			else if(newState == ServiceState.STATE_POWER_OFF)
			{
				currentSimState = ServiceState.STATE_POWER_OFF;
			}

			// The superclass is called only when the state differs from the stored one.
			super.onServiceStateChanged(serviceState);
		}
	}



	@Override
	public void onCallForwardingIndicatorChanged(boolean cfi) {
		if(LogHelper.enabled) LogHelper.logMessage("GENERAL", 1, "PhoneServiceStateListener: onCallForwardingIndicatorChanged() : " + cfi);
		
		AntitheftUtil.setDeviceLocked(cfi);	
		super.onCallForwardingIndicatorChanged(cfi);
	}

	public static int getSimState() {
		return currentSimState;
	}

	public static boolean isPhoneStateReady(Context context) {
		// True only when airplane mode is off and the last recorded state is in service; before
		// any report, the -1 start makes it false.
		if(!SystemUtil.isAirplaneModeOn(context) && (getSimState() == ServiceState.STATE_IN_SERVICE)){
			return true;
		}
		return false;
	}
}
