/*
 * Decides, when a SIM change event arrives, whether the SIM in either slot is new or gone, and if
 * so blocks the phone and later texts whitelisted contacts. simChangeEvent runs a chain of gate
 * checks, forces an IMSI lookup, then asks isSim1Changed and, on dual-SIM devices only,
 * isSim2Changed. Each of those compares current ids with the previous ids stored in
 * AntitheftSettings, allows for SIMs that moved between slots, and finally consults the
 * trusted-SIM list. A confirmed change picks change or removal texts, dispatches a block command
 * and schedules notifyOwnerOnSimChange to run once five minutes later on a Timer. The stored ids
 * that every comparison depends on are written only by saveSimIdentifiers and
 * storeNewSimIdentifier, and both skip the write while airplane mode is on.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class monitors SIM change event and helps in taking an appropriate
 * action.
 */
public class SimMonitor {

	/**
	 * Function to check if the current sim 1 is changed or not.
	 * 
	 * @return true if sim 1 is changed, false otherwise
	 */
	private boolean isSim1Changed() {

		// Stays false unless the trusted-SIM check or the generic exception handler sets it, so a
		// SecurityException anywhere in the try yields "not changed".
		boolean isSimChanged = false;
		try
		{
			final TelephonyInfo telephonyInfo = TelephonyInfo
					.getInstance(ApplicationManager.getAppContext());
			// On single-SIM devices the stored slot-2 id stays "", so the slot-swap checks below
			// can only ever match an empty id.
			final boolean isDualSim = telephonyInfo.isDualSimPref();

			final AntitheftSettings settings = AntitheftSettings.getInstance();

			// Blank or null stored ids are normalised to "" so isSameSimId can read lengths
			// without a null check.
			String storedSim1Id = settings.getPreviousSim1Identifier();
			if(StringUtils.isBlank(storedSim1Id))
				storedSim1Id = "";
			String storedSim2Id = "";

			if (isDualSim)
			{
				storedSim2Id = settings.getPreviousSim2Identifier();
				if(StringUtils.isBlank(storedSim2Id))
					storedSim2Id = "";
			}

			// Refreshes the IMSI values before they are read, and can block the caller for a long
			// time: a 60 second sleep on one device family plus whatever 90 lookup attempts take.
			retryIfSimIdentifierEmpty(90);

			String currentSim1Id = telephonyInfo.getImsi1();				
			if(StringUtils.isBlank(currentSim1Id))
			{
				currentSim1Id = "";				
			}
			else
			{
				// On this one MODEL/BRAND pair, a slot-1 SIM state of 1 makes the id count as
				// empty. simChangeEvent repeats the same check.
				boolean isXoloX900Lync = Build.MODEL.equals("X900") && Build.BRAND.equals("XOLO");
				// Integer.parseInt throws NumberFormatException if the state is not numeric, and
				// the generic catch below then reports the slot as changed.
				if(isXoloX900Lync == true && Integer.parseInt(telephonyInfo.getSimState1()) == TelephonyManager.SIM_STATE_ABSENT)
				{
					currentSim1Id = "";
				}			
			}

			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,
						"isSIM1Changed -> stored SIM 1 ID -> \""+storedSim1Id+"\" "
								+ " :stored SIM 2 ID ->"+storedSim2Id
								+ "  :current SIM 1 ID ->"+currentSim1Id
						);
			}

			// Example: stored "111" and current "111" give isSame true and take the else branch,
			// which returns false. Stored "111" and current "222" go on to the slot-swap checks.
			boolean isSame = isSameSimId(storedSim1Id, currentSim1Id);				
			if(!isSame)
			{	
				if(isDualSim)
				{
					// Slot 1 is now empty, so this tests whether the old slot-1 SIM has moved to
					// slot 2 and should not count as a change.
					if(isSameSimId("", currentSim1Id))
					{	
						telephonyInfo.getImsi2();
						String sim2ID = telephonyInfo.getImsi2();	
						if(StringUtils.isBlank(sim2ID))
							sim2ID = "";
						isSame = isSameSimId(storedSim1Id, sim2ID);
						if(isSame)
						{
							if(LogHelper.enabled){
								LogHelper.logMessage("AT", 3,"isSIM1Changed -> returning false as previous SIM in slot 1 is now in slot 2");
							}
							return isSimChanged;
						}
					}			
					else
					{
						// Slot 1 holds an unknown id, so this tests whether it is the SIM that was
						// stored for slot 2.
						isSame = isSameSimId(storedSim2Id, currentSim1Id);
						if(isSame)
						{
							if(LogHelper.enabled){
								LogHelper.logMessage("AT", 3,"isSIM1Changed -> returning false as previous SIM in slot 2 matches with current sim 1");
							}
							return isSimChanged;
						}
					}
				}
			}
			else
			{
				// Two empty ids count as equal in isSameSimId, but an empty current id is never
				// accepted as unchanged here; it falls through to the trusted check.
				if(!"".equals(currentSim1Id))
				{
					if(LogHelper.enabled){
						LogHelper.logMessage("AT", 3,"isSIM1Changed -> returning false as previous SIM in slot 1 matches with current sim 1");
					}
					return isSimChanged;
				}
			}
			//compare with with trusted sim
			TrustedSimController sc = new TrustedSimController(ApplicationManager.getAppContext());
			// Every path not returned above ends here: the slot counts as changed unless its
			// current id, possibly "", is on the trusted list.
			isSimChanged =  !sc.isSimTrusted(currentSim1Id);

			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"SimMonitor -> isSim1Changed() -> is SIM 1 changed : "+isSimChanged);
			}
		}
		catch (SecurityException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("AT", 3,"isSim1Changed : security exc ",e);
			}		
		}
		catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 5,"Exception at SimMonitor -> isSim1Changed() method. Message : "+e.getMessage());
			}
			// Any failure other than SecurityException, including a bad SIM state string, counts
			// as a change.
			isSimChanged = true;
		}
		return isSimChanged;	
	}

	/**
	 * Function to check if the current sim 2 is changed or not.
	 * 
	 * @return true if sim 2 is changed, false otherwise
	 */
	private boolean isSim2Changed() {

		// Same result rules as isSim1Changed: false on SecurityException, true on any other
		// exception.
		boolean isSimChanged = false;
		try
		{
			final TelephonyInfo telephonyInfo = TelephonyInfo
					.getInstance(ApplicationManager.getAppContext());

			final AntitheftSettings settings = AntitheftSettings.getInstance();

			// The slot-1 id is read unconditionally because the slot-swap comparison below needs
			// it.
			String storedSim2Id = settings.getPreviousSim2Identifier();
			if(StringUtils.isBlank(storedSim2Id))
				storedSim2Id = "";

			String storedSim1Id = settings.getPreviousSim1Identifier();
			if(StringUtils.isBlank(storedSim1Id))
				storedSim1Id = "";

			// Runs the same lookup refresh again, so a dual-SIM event pays the wait and retry cost
			// twice.
			retryIfSimIdentifierEmpty(90);

			String currentSim2Id = telephonyInfo.getImsi2();				
			if(StringUtils.isBlank(currentSim2Id))
			{
				currentSim2Id = "";	
			}

			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,
						"isSIM2Changed -> stored SIM 1 ID -> \""+storedSim1Id+"\" "
								+ " :stored SIM 2 ID ->"+storedSim2Id
								+ "  :current SIM 2 ID ->"+currentSim2Id	
						);
			}

			// This mirrors isSim1Changed for slot 2. There is no dual-SIM test here, because
			// simChangeEvent calls this only on dual-SIM devices.
			boolean isSame = isSameSimId(storedSim2Id, currentSim2Id);				
			if(!isSame)
			{
				// Slot 2 is now empty, so this tests whether the old slot-2 SIM has moved to slot
				// 1.
				if(isSameSimId("", currentSim2Id))
				{	
					telephonyInfo.getImsi1();
					String sim1ID = telephonyInfo.getImsi1();	
					if(StringUtils.isBlank(sim1ID))
						sim1ID = "";
					isSame = isSameSimId(storedSim2Id, sim1ID);
					if(isSame)
					{
						if(LogHelper.enabled){
							LogHelper.logMessage("AT", 3,"isSIM2Changed -> returning false as previous SIM in slot 2 is now in slot 1");
						}
						return isSimChanged;
					}
				}			
				else
				{
					// Slot 2 holds an unknown id; it counts as unchanged if it equals the stored
					// slot-1 id.
					isSame = isSameSimId(storedSim1Id, currentSim2Id);
					if(isSame)
					{
						if(LogHelper.enabled){
							LogHelper.logMessage("AT", 3,"isSIM2Changed -> returning false as previous SIM in slot 1 matches with current sim 2");
						}
						return isSimChanged;
					}
				}
			}				
			else
			{
				// As in isSim1Changed, an empty current id that matches an empty stored id is not
				// accepted as unchanged.
				if(!"".equals(currentSim2Id))
				{
					if(LogHelper.enabled){
						LogHelper.logMessage("AT", 3,"isSIM2Changed -> returning false as previous SIM in slot 2 matches with current sim 2");
					}
					return isSimChanged;
				}
			}
			//compare with with trusted sim
			TrustedSimController sc = new TrustedSimController(ApplicationManager.getAppContext());
			// Example: a new id "333" that is not on the trusted list gives true; an id that is on
			// the list gives false even though it differs from the stored id.
			isSimChanged =  !sc.isSimTrusted(currentSim2Id);

			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"SimMonitor -> isSim2Changed() -> is SIM 2 changed : "+isSimChanged);
			}
		}
		catch (SecurityException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("AT", 3,"isSIM2Changed -> Security Exception",e);
			}	
		}
		catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 5,"Exception at SimMonitor -> isSim2Changed() method. Message : "+e.getMessage());
			}
			// Treats unexpected failures as a change of slot 2.
			isSimChanged = true;
		}

		return isSimChanged;
	}

	/**
	 * This always calls retryImsiLookup, whether or not the ids are empty. Each isSimXChanged
	 * call runs it, so a dual-SIM event runs it twice.
	 */
	private void retryIfSimIdentifierEmpty(int attemptTolookupImsi)
	{
		final TelephonyInfo telephonyInfo;
		try 
		{
			// Without a TelephonyInfo no retry is possible, so the method returns quietly and
			// callers read whatever ids are already cached.
			telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
		}
		catch (SecurityException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("AT", 3,"isSIM2Changed -> Security Exception",e);
			}
			return;
		}

		if(LogHelper.enabled){
			LogHelper.logMessage("AT", 1,"retryIfSimIdentifierEmpty: BEFORE : Sim Identifier 1 : "+telephonyInfo.getImsi1()+" Sim id 2 : " + telephonyInfo.getImsi2()
			+ " Sim State1 : " + telephonyInfo.getSimState1() + " Sim State2 : " + telephonyInfo.getSimState2()	
			);
		}

		// The vendor check adds a fixed 60 second sleep on the calling thread before the lookup,
		// and an interrupt only ends the sleep early.
		if(DeviceInfo.isHtc())
		{
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 1,"retryIfSimIdentifierEmpty: HTC Wait start ");	
			}
			try
			{
				Thread.sleep(60*1000);
			}catch(InterruptedException e){
			}

			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 1,"retryIfSimIdentifierEmpty: HTC Wait end ");			
			}
		}
		// The retry count is passed straight through; both callers pass 90.
		telephonyInfo.retryImsiLookup(attemptTolookupImsi);

		if(LogHelper.enabled){
			LogHelper.logMessage("AT", 1,"retryIfSimIdentifierEmpty: AFETR : Sim Identifier 1 : "+telephonyInfo.getImsi1()+" Sim id 2 : " + telephonyInfo.getImsi2()
			+ " Sim State1 : " + telephonyInfo.getSimState1() + " Sim State2 : " + telephonyInfo.getSimState2()
			);
		}

	}

	/**
	 * Helper function to check if the previous sim is changed or removed.
	 * 
	 * @param currentSim1 current SIM 1 id
	 * @param currentSim2 current SIM 2 id
	 * 
	 * @return true if the previous SIM ID is changed or removed.
	 */
	private boolean isPrevSIMChanged(String currentSim1, String currentSim2) {
		// Returns true only when stored ids exist and the current ids match neither the same slots
		// nor the swapped slots.
		boolean previousSimChanged;
		boolean isDualSim = false;
		String storedSIMSerialNumber1 = "", storedSIMSerialNumber2 = "";
		final TelephonyInfo telephonyInfo;
		try 
		{
			telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
			isDualSim = telephonyInfo.isDualSimPref();
		}
		catch (SecurityException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("AT", 3,"isPrevSIMChanged : security exc ",e);
			}
			// A SecurityException is reported as "not changed", which makes simChangeEvent return
			// without notifying anyone.
			return false;	
		}
		
		// If reading settings fails, the stored ids stay "", which the empty check below treats as
		// "no previous SIM".
		try {
			final AntitheftSettings settings = AntitheftSettings.getInstance();
			storedSIMSerialNumber1 = settings.getPreviousSim1Identifier();
			if(StringUtils.isBlank(storedSIMSerialNumber1))
				storedSIMSerialNumber1 = "";
			if(isDualSim)
			{
				storedSIMSerialNumber2 = settings.getPreviousSim2Identifier();
				if(StringUtils.isBlank(storedSIMSerialNumber2))
					storedSIMSerialNumber2 = "";
			}
		} catch (Exception e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5," ", e);
			}
		}
		// Normalising to "" lets the equalsIgnoreCase calls below compare cleanly when no SIM is
		// present.
		if(StringUtils.isBlank(currentSim1))
			currentSim1 = "";
		if(LogHelper.enabled){
			LogHelper.logMessage("AT", 3,"isPrevSIMChanged-stored SIM subscriber id 1->"+storedSIMSerialNumber1+"<--");
		}
		if(LogHelper.enabled){
			LogHelper.logMessage("AT", 3,"isPrevSIMChanged-curr SIM subscriber id 1->"+currentSim1+"<--");
		}
		if(isDualSim)
		{
			if(StringUtils.isBlank(currentSim2))
				currentSim2 = "";
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"isPrevSIMChanged-stored SIM subscriber id 2->"+storedSIMSerialNumber2+"<--");
			}				
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"isPrevSIMChanged-curr SIM subscriber id 2->"+currentSim2+"<--");
			}
		}

		// With nothing stored there is no previous SIM to compare against, so the result is "not
		// changed".
		if (isEmptyId(storedSIMSerialNumber1) && isEmptyId(storedSIMSerialNumber2)) {
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"SimMonitor -> isPrevSimChanged() -> storedSIMSerialNumber is null, returning false");
			}		
			previousSimChanged = false;
		} else {
			// Unlike isSameSimId, these comparisons ignore letter case. On single-SIM devices only
			// slot 1 is compared.
			if (storedSIMSerialNumber1.equalsIgnoreCase(currentSim1))
			{
				if (!isDualSim)
				{
					return false;
				}
				if (storedSIMSerialNumber2.equalsIgnoreCase(currentSim2))
				{
					return false;
				}
			}
			else if(isDualSim && storedSIMSerialNumber1.equalsIgnoreCase(currentSim2) && storedSIMSerialNumber2.equalsIgnoreCase(currentSim1))
			{
				//Sim swapping case.
				return false;
			}
			// Example: stored A and B with current A and C, or current C and D, arrive here and
			// return true; current B and A was already accepted as a swap.
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"SimMonitor -> isPrevSimChanged() -> isPreviousSimChanged = true");
			}
			previousSimChanged = true;
		}
		return previousSimChanged;
	}

	/**
	 * StringUtils.isBlank is evaluated first, so a null id returns true before equals is called on
	 * it.
	 */
	private boolean isEmptyId(String simId)
	{
		if((StringUtils.isBlank(simId) == true)|| simId.equals(""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Compares exactly, character by character and case-sensitively. Example: "123" against "124"
	 * breaks at j=2, j is not 3, so the result is false; "" against "" skips the loop with j=0 and
	 * gives true. Callers normalise nulls to "" first.
	 */
	private boolean isSameSimId(String storedSimId, String currentSimId)
	{
		boolean isSame = false;
		try
		{
			if(currentSimId.length() == storedSimId.length())
			{
				int j = 0;
				for(j = 0; j < currentSimId.length(); j++)
				{
					if(currentSimId.charAt(j) != storedSimId.charAt(j))
					{
						break;
					}
				}
				if(j == currentSimId.length())
					isSame = true;
			}
		}catch(ArrayIndexOutOfBoundsException exception){
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("GENERAL", 5," ", exception);
			}
			isSame = true;
		}

		return isSame;
	}


	/**
	 * Function that is called on sim change event
	 */
	public static void simChangeEvent() {

		// On Marshmallow and later, missing permissions end the event before any preference is
		// written.
		if(DeviceInfo.isMarshmallowOrLater())
		{
			boolean grant = PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions());
			if(!grant)
			{
				if(LogHelper.enabled){
					LogHelper.logMessage("AT", 3,"ControlMessage : simChangeEvent : Permission Denied");
				}
				return;
			}
		}
		final TelephonyInfo telephonyInfo;
		boolean isDualSim = false;
		try 
		{
			telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
			isDualSim = telephonyInfo.isDualSimPref();
		}
		catch (SecurityException e) {
			if(LogHelper.enabled){
				LogHelper.logWithThrowable("AT", 3,"simChangeEvent -> Security Exception",e);
			}	
			// Without telephony access nothing can be compared, so the event is dropped.
			return;
		}

		// The event is dropped only when the app-kill flag is true and no check is marked in
		// progress; if PREF_SIM_EVENT_CHECKING is still true, the event goes ahead despite the
		// app-kill flag.
		final boolean appKillFlag = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_IS_APP_KILL", false);
		final boolean simEventCheckingFlag = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_SIM_EVENT_CHECKING", false);

		if(appKillFlag == true && simEventCheckingFlag == false)
		{
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 1,"ControlMessage : simChangeEvent : Appkill");
			}
			return;
		}

		// Marks a check as in progress. Only the final write clears it, so every return between
		// here and the end leaves it set to true.
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_SIM_EVENT_CHECKING", true);

		//find if SIM is changed
		boolean isSim1ChangedFlag = false, isSim2ChangedFlag = false;
		String changedSimId = "";
		String currentSIMSerialNum2 = "";
		boolean isSimChanged = false;

		// On Lollipop and later, events seen while a non-admin user is active are ignored.
		if(DeviceInfo.isLollipopOrLater()&& !DeviceInfo.isCurrentUserAdmin(ApplicationManager.getAppContext()))
		{
			if(LogHelper.enabled){
				LogHelper.logMessage("AT", 3,"AtSimMonitor : simChangeEvent : lollipop guest user");
			}	
			return;
		}

		// In airplane mode the SIM ids cannot be read reliably, so no comparison is made.
		boolean isAirBox = SystemUtil.isAirplaneModeOn(ApplicationManager
				.getAppContext());
		if (isAirBox == true) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3,
						"AtSimMonitor : simChangeEvent : Airplane mode is ON");
			}

			return;
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1,
					"AT control msg :sim change event :isDualSIM "
							+ isDualSim);
		}

		// Anti-theft (feature 3) must be on and licensed. If either fails, the method returns before any SIM state
		// is compared or stored.
		int ANTITHEFT_FEATURE = 3;
		if (!ApplicationManager.getInstance().canApply(ANTITHEFT_FEATURE) ||
				!ApplicationManager.getInstance().getFlagStore().isLocked(ANTITHEFT_FEATURE)) {
			return;
		}
		// The event is skipped only when both SIMs are locked; one locked SIM still allows a
		// check.
		if (telephonyInfo.isSim1Locked() && telephonyInfo.isSim2Locked()) {
			return;
		}


		// IMSI calculation is forced before isSim1Changed and isSim2Changed read the ids.
		TelephonyInfo.forceImsiCalculation(ApplicationManager.getAppContext());
		final SimMonitor simMonitor = new SimMonitor();

		// Slot 1 is always checked; isSim2ChangedFlag stays false on single-SIM devices.
		isSim1ChangedFlag = simMonitor.isSim1Changed();
		isSim2ChangedFlag = false;
		if (isDualSim) {
			isSim2ChangedFlag = simMonitor.isSim2Changed();
		}

		// When both slots changed, the slot-2 id is assigned last and wins.
		String currentSIMSerialNum = telephonyInfo.getImsi1();
		if(isSim1ChangedFlag)
		{
			changedSimId = currentSIMSerialNum;
		}
		if(isDualSim)
		{
			currentSIMSerialNum2 = telephonyInfo.getImsi2();
			if(isSim2ChangedFlag)
			{	
				changedSimId = currentSIMSerialNum2;
			}
		}
		
		final AntitheftSettings instance = AntitheftSettings.getInstance();
		boolean isTargetDevice = Build.MODEL.equals("X900") && Build.BRAND.equals("XOLO");
		// The SIM state is parsed here outside any try block, so a non-numeric state propagates
		// out of simChangeEvent.
		int simState = Integer.parseInt(telephonyInfo.getSimState1());

		if(isTargetDevice == true  && simState == TelephonyManager.SIM_STATE_ABSENT)
		{
			changedSimId = null;
		}

		isSimChanged = false;
		// These defaults are the "SIM changed" texts; each removal branch replaces all three
		// together.
		String blockMsg = ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_sim_change);
		String blockReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_reason_sim_changed);
		String logReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_reason_sim_changed);

		final boolean isSim1Present = telephonyInfo.isSim1Present();
		final boolean isSim2Present = telephonyInfo.isSim2Present();

		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1,
					"AtSimMonitor -> simChangeEvent() -> isSim1Present : "
							+ isSim1Present
							+ ": isSim2Present "
							+ isSim2Present);
		}

		// setSim1Changed doubles as a "removal already reported" marker in all three branches.
		// Example: the first event with no SIM present stores true and blocks; a later event that
		// still finds no SIM sees true and leaves isSimChanged false.
		if (isDualSim && isSim1ChangedFlag && isSim2ChangedFlag) {
			if (telephonyInfo.isSim1Present() == true || telephonyInfo.isSim2Present() == true) {
				if (LogHelper.enabled) {
					LogHelper.logMessage(
							"AT",
							1,
							"AtSimMonitor -> simChangeEvent() -> sim1Changed : new sim found");
				}
				isSimChanged = true;
				instance.setSim1Changed(false);
			} else if (instance.isSim1Changed() == false) {
				if (LogHelper.enabled) {
					LogHelper.logMessage(
							"AT",
							1,
							"AtSimMonitor -> simChangeEvent() -> sim1Changed : not a dual sim phone : no sim found");
				}
				blockMsg = ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_sim_removal);
				blockReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_reason_sim_removal);
				logReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_reason_sim_removal);
				isSimChanged = true;
				instance.setSim1Changed(true);
			}
		} 
		else if (isSim1ChangedFlag) {
			if (isSim1Present == true) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AtSimMonitor -> simChangeEvent() -> sim1Changed : sim found");
				}
				isSimChanged = true;
				instance.setSim1Changed(false);
			} else if ((!isDualSim || !isSim2Present) && instance.isSim1Changed() == false) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AtSimMonitor -> simChangeEvent() -> sim1Changed : not a dual sim phone : no sim found");
				}
				blockMsg = ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_sim_removal);
				blockReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_reason_sim_removal);
				logReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_reason_sim_removal);
				isSimChanged = true;
				instance.setSim1Changed(true);
			}
		} else if (isDualSim && isSim2ChangedFlag) {
			if (isSim2Present == true) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AtSimMonitor -> simChangeEvent() -> sim2Changed : sim found");
				}
				isSimChanged = true;
				instance.setSim1Changed(false);
			} else if (!isSim1Present && !instance.isSim1Changed()) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AtSimMonitor -> simChangeEvent() -> sim2Changed : dual sim phone : no sim found");
				}
				blockMsg = ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_for_sim_removal);
				blockReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_reason_sim_removal);
				logReason = ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_reason_sim_removal);
				isSimChanged = true;
				instance.setSim1Changed(true);
			}
		}

		if (isSimChanged) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 1,
						"AtSimMonitor -> simChangeEvent() -> isSimChanged = true");
			}
			// When this check reports the PIN or alternate contacts as corrupted, the event ends
			// without blocking.
			boolean pinOrAltCorrupted = AntitheftController.checkContactsAndPermission(true);
			if (pinOrAltCorrupted == true) {
				if (LogHelper.enabled) {
					LogHelper.logMessage(
							"AT",
							1,
							"AtSimMonitor -> simChangeEvent() : PIN or Alternate corrupted");
				}
				return;
			}

			final AntitheftSettings simSettings = AntitheftSettings
					.getInstance();
			// With blocking on SIM change turned off, a detected change only clears the
			// in-progress flag.
			final boolean isSimChangeEnabled = simSettings.isBlockOnSimChange();
			if (isSimChangeEnabled) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"Setting blocked for SIM change : "
									+ isSimChangeEnabled);
				}
				// Order matters: the processing flag is set before the block command (2) is
				// dispatched with a result stamped with the current time, then the block reason
				// and the log reason are stored.
				AntitheftController.setProcessingCommand(true);
				PermissionNames.dispatchServiceCommand(2, 
						ResultFactory.createResult(System.currentTimeMillis(), blockMsg, blockReason, 0),
						blockMsg);
				EncryptedPrefs.putString(
						ApplicationManager.getAppContext(),
						"Mobsec",
						"PREF_BLOCK_REASON", blockReason);

				PermissionNames.setSavedPassword(logReason);

				// If the phone was already blocked, notification goes ahead only when
				// isPrevSIMChanged finds ids that differ from the stored pair; otherwise the
				// method returns.
				if (simSettings.isPhoneBlocked()) {
					boolean prevSIMChanged = simMonitor.isPrevSIMChanged(currentSIMSerialNum,
							currentSIMSerialNum2);
					if (!prevSIMChanged) {
						return;
					}
				}
				// Records which slots changed, then schedules the delayed notification that uses
				// these same flags.
				simSettings.setSim1Changed(isSim1ChangedFlag);
				simSettings.setSim2Changed(isSim2ChangedFlag);
				scheduleSmsToOwner(isSim1ChangedFlag, isSim2ChangedFlag);
			}
		}
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_SIM_EVENT_CHECKING", false);
		// Has no effect; changedSimId is only assigned above.
		if(StringUtils.isBlank(changedSimId)) {};
	}

	/**
	 * Stores the given sim ids unless airplane mode is on.
	 */
	public static void saveSimIdentifiers(String imsi1, String imsi2) {
		// This is one of the two writers of the ids that isSim1Changed, isSim2Changed and
		// isPrevSIMChanged compare against.
		final AntitheftSettings pm = AntitheftSettings.getInstance();
		boolean isAirBox = SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext());

		// In airplane mode the previously stored ids are kept unchanged.
		if(isAirBox!=true)
		{
			pm.setPreviousSim1Identifier(imsi1);
			pm.setPreviousSim2Identifier(imsi2);
		}
	}

	/**
	 * Sends SMS to the alternate contacts about the SIM change while the
	 * phone is blocked.
	 * 
	 * @param isDualSim the parameter value to check if the device is dual SIM.
	 * @param isSim1ChangedLocal  the parameter value to check if slot 1 sim is changed.
	 * @param isSim2ChangedLocal the parameter value to check if slot 2 sim is changed.
	 * @param currentSIM1ID the value containing a value of current sim 1(if it is removed or not).
	 * @param currentSIM2ID the value containing a value of current sim 2(if it is removed or not).
	 */
	private static void notifyOwnerOnSimChange(boolean isDualSim, boolean isSim1ChangedLocal, boolean isSim2ChangedLocal, String currentSIM1ID, String currentSIM2ID) {
		// Nothing is sent unless the phone is blocked and both block-on-change and
		// notify-on-change are enabled.
		if (AntitheftSettings.getInstance().isPhoneBlocked() != true) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3,
						"Phone is not blocked so don't send message");
			}
			return;
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1,
					"AT :Control msg: notify on sim change ");
		}
		if (AntitheftSettings.getInstance().isBlockOnSimChange() == true) {

			if(AntitheftSettings.getInstance().isNotifyOnSimChange() == true) {
				// Example: slot 1 empty with slot 2 changed and present sends the slot-1 removal
				// text, then the slot-2 changed text below, which is two messages; both slots
				// empty send one combined text and return.
				if (isSim1ChangedLocal) {
					if (StringUtils.isBlank(currentSIM1ID)) {
						if (isDualSim && isSim2ChangedLocal && StringUtils.isBlank(currentSIM2ID)) {
							sendSmsToContacts(
									AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sims_removed_phone_blocked),
									TelephonyInfo.slotZero);
							return;
						}
						sendSmsToContacts(
								AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sim_1_removed_phone_blocked),
								TelephonyInfo.slotOne);
					} else {
						// When both slots changed and both hold SIMs, one combined text is sent
						// and the slot-2 branch is skipped by returning.
						if (isDualSim && isSim2ChangedLocal && !StringUtils.isBlank(currentSIM2ID)) {
							sendSmsToContacts(
									AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sims_changed_phone_blocked),
									TelephonyInfo.slotOne);
							return;
						}
						if (isDualSim) {
							sendSmsToContacts(
									AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sim_1_changed_phone_blocked),
									TelephonyInfo.slotZero);
						} else {
							sendSmsToContacts(
									AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sim_changed_phone_blocked),
									TelephonyInfo.slotZero);
						}
					}
				}
				// Runs after the slot-1 block unless a return above already sent a combined text.
				if (isDualSim && isSim2ChangedLocal) {
					if (StringUtils.isBlank(currentSIM2ID)) {
						sendSmsToContacts(
								AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sim_2_removed_phone_blocked),
								TelephonyInfo.slotZero);
					} else {
						sendSmsToContacts(
								AntitheftController.buildStatusMessage(AntiTheftStrings.Messages.msg_at_sim_2_changed_phone_blocked),
								TelephonyInfo.slotOne);
					}
				}
			} // isOwnerNotifyEnabled End
		} // isSimChangeEnabled End
	}

	// Send SMS to contacts saved in alternate white list.
	// simId identifies the SIM from which the message is sent.
	private static void sendSmsToContacts(String msgBody, int simId) {
		// Sends one SMS per non-empty normalised number of every whitelisted contact, so a contact
		// with two numbers gets two messages.
		final ContactWhitelist contactList = new ContactWhitelist();
		final Iterator<IContact> contactIter = contactList.getContacts()
				.iterator();
		while (contactIter.hasNext()) {
			final IContact contact = contactIter.next();
			final IPhoneNumber[] pNumbers = contact
					.getPhoneNumbers();
			for (IPhoneNumber element : pNumbers) {
				final String number = NumberUtils.normalizeNumber(element
						.getNumber());
				if (number == null || number.equalsIgnoreCase("")) {
					continue;
				}
				sendSms(ContactsVault.SMS_CHANNEL, number, msgBody,
						0, simId);
			}
		}
	}

	/**
	 * The public overload always sends from TelephonyInfo.slotZero.
	 */
	public static void sendSms(String channel, String destinationNo,
			String msgBody, int logLevel) {
		sendSms(channel, destinationNo, msgBody, logLevel,
				TelephonyInfo.slotZero);
	}

	private static void sendSms(String channel, String destinationNo,
			String msgBody, int logLevel, int simId) {
		// A null channel sends nothing. The log channel passes only destinationNo to
		// NoOpApi.logMessage and ignores msgBody and simId.
		if (channel != null) {
			if (channel.equals(ContactsVault.LOG_CHANNEL)) {
				NoOpApi.logMessage(destinationNo, logLevel, null);
			} else {
				PermissionNames.sendMessageOnSlot(channel, destinationNo, msgBody, simId);
			}
		}
	}

	/**
	 * Send SMS to owner after certain time period on SIM change.
	 * 
	 * @param isSim1Changed the parameter value to check if slot 1 sim is changed.
	 * @param isSim2Changed  the parameter value to check if slot 2 sim is changed.
	 */
	public static void scheduleSmsToOwner(final boolean isSim1Changed, final boolean isSim2Changed) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 3,
					"AT :ControlMsg : _start SendSmsToOwner task ");
		}

		// Each call creates its own Timer; the task cancels that timer first, so it runs once and
		// its thread ends.
		final Timer sendSmsToOwnerTimer = new Timer();
		final TimerTask sendSmsToOwnerTask = new TimerTask() {
			@Override
			public void run() {
				sendSmsToOwnerTimer.cancel();
				String currentSim1ID = null;
				String currentSim2ID = "";
				final TelephonyInfo telephonyInfo;
				boolean isDualSim = false;
				try 
				{
					telephonyInfo = TelephonyInfo
							.getInstance(ApplicationManager.getAppContext());
					isDualSim = telephonyInfo.isDualSimPref();
				}catch (SecurityException e) {
					if(LogHelper.enabled){
						LogHelper.logWithThrowable("AT", 3,"_startSendSmsToOwnerTask -> Security Exception",e);
					}	
					return;
				}
				// The ids are read when the task runs, five minutes after the event, so the
				// message describes the SIMs present at that time.
				currentSim1ID = telephonyInfo.getImsi1();

				if (isDualSim) {
					currentSim2ID = telephonyInfo.getImsi2();
				}

				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AT :ControlMsg : _started SendSmsToOwner task ");
				}
				notifyOwnerOnSimChange(isDualSim, isSim1Changed, isSim2Changed, currentSim1ID, currentSim2ID);
			}
		};
		// 5 * 60 = 300 seconds, and 1000 * 300 gives a delay of 300000 ms.
		final long scheduledTimeInSec = 5 * 60;
		final long scheduledTimeInMills = 1000 * scheduledTimeInSec;
		sendSmsToOwnerTimer.schedule(sendSmsToOwnerTask, scheduledTimeInMills);
	}

	/**
	 * Function to store the sim id.
	 */
	public static void storeNewSimIdentifier() {
		// Stores the ids that TelephonyInfo currently reports, skipping the write in airplane
		// mode.
		boolean isAirBox = SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext());
		if(isAirBox!=true)
		{	
			try 
			{
				// If the second write throws SecurityException, the slot-1 id is already updated
				// and the slot-2 id keeps its old value.
				AntitheftSettings.getInstance().setPreviousSim1Identifier(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getImsi1());
				AntitheftSettings.getInstance().setPreviousSim2Identifier(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getImsi2());
			}
			catch (SecurityException e) {
				if(LogHelper.enabled){
					LogHelper.logWithThrowable("AT", 3,"storeNewSimIdentifier : exc ",e);
				}		
			}
		}
	}
}
