/*
 * Adds the identifiers of the phone's SIM slots to a stored trusted-SIM list and turns each slot's
 * outcome into one user-facing message. It also renames, removes, finds and counts entries in that
 * list. Each trusted SIM is an SmsMessage whose address holds the display title and whose body
 * holds the IMSI. processAddSim reads slot data from TelephonyInfo and calls trustSim once per
 * slot. It then records newly added identifiers in AntitheftSettings, sends change text through
 * notifyChange and posts an application event.
 */
package com.bratavio.platform.antitheft.backend;

import android.content.Context;
import android.os.Build;

import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.settings.TrustedSimManager;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Vector;

/**
 * 
 *A TrustedSimController controls the list of trusted SIMs of the user. It is 
 responsible for the adding, removing, updating and finding of <code>SmsMessage</code> objects.
 *
 */
public class TrustedSimController {
	/**
	 * Holds the trusted entries; getSims yields the Vector of SmsMessage objects that the loops
	 * below cast and index.
	 */
	private TrustedSimManager trustedSims;
	/**
	 * Receives each change report through notifyChange, together with the requestor code that
	 * triggered it.
	 */
	private AntitheftSettings notifier;
	public TrustedSimController(Context context) {
		trustedSims = null;
		// Both collaborators come from getInstance, not from the context argument.
		trustedSims = TrustedSimManager.getInstance();
		notifier = AntitheftSettings.getInstance();
	}


	/**
	 * adds a sim to the trusted SIM list, it is a convenience method to 
	 * call addSim(0)
	 * @return String - Message to be presented to the user.
	 */
	public String addSim() {
		// Requestor 0 is also the code that updateSim and removeSim pass to notifyChange.
		return addSim(0);
	}
	/**
	 * 
	 * @param requestor - it can be either from OptionMenu or listMenuPopup.
	 * @return String - Message to be presented to the user.
	 */
	public String addSim(int requestor) {
		// A null name makes trustSim build each title from operator and phone number.
		return processAddSim(requestor, null);
	}


	private String processAddSim(int requestor, String simName) {
		TelephonyInfo telephonyInfo;
		boolean isDualSim;
		try {
			// A SecurityException here ends the whole add with a null result, so addSim can return
			// null instead of a message.
			telephonyInfo = TelephonyInfo
					.getInstance(ApplicationManager.getAppContext());
			isDualSim = telephonyInfo.isDualSimPref();
		} catch (SecurityException ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("AT", 3,
						"add -> Security Exception", ex);
			}
			return null;
		}
		String simIdentifier1 = telephonyInfo.getImsi1();
		String simIdentifier2 = telephonyInfo.getImsi2();
		if(LogHelper.enabled) {
		   LogHelper.logMessage("AT", 1,
								   "TrustedSimController :add :isDualSimDevice: " + isDualSim 
								   + " simIdentifier1 : " + simIdentifier1
								   + " simIdentifier2: " + simIdentifier2);	
			
		}
		
		TrustResult sim1Result = null;

		String msg = null;
		int sim1Msg;
		// The airplane-mode check runs before any trustSim call, so in that case nothing is added,
		// stored or notified.
		if(SystemUtil.isAirplaneModeOn(ApplicationManager.getAppContext())) {
			msg =ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted_in_airplane_mode);
			return msg;
		}
		// Slot zero is always tried first; slot one is tried only on dual-SIM devices.
		sim1Result = trustSim(simIdentifier1, TelephonyInfo.slotZero, requestor, simName);
		sim1Msg = sim1Result.getMessageId();
		// Only a newly added identifier is saved as the previous slot-1 identifier;
		// already-trusted or failed outcomes leave the stored value as it was.
		if(sim1Result.isAdded()) {
			AntitheftSettings.getInstance().setPreviousSim1Identifier(simIdentifier1);
		}
		
		
		// Single-SIM success path: it notifies with the new display name, posts the event and
		// returns the generic now-trusted text.
		if ((sim1Msg == AntiTheftStrings.Messages.msg_at_sim_is_now_trusted)
				&& !isDualSim) {
			if (sim1Result.getMessageId() != AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted) {
				StringBuffer strBuff = new StringBuffer();
				strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_changed));
				strBuff.append("\n");
				strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_added));
				strBuff.append(" : ");
				strBuff.append(sim1Result.getDisplayName());
				notifier.notifyChange(strBuff.toString(), requestor);
			}
			// The dual-SIM path and updateSim post the same event codes.
			ApplicationManager.getInstance().postEvent(34, null, 53);
			return ResourceHelper.getStringResource(sim1Msg);
		} else 
		{
			// On a single-SIM device this is the final text, such as already trusted, could not be
			// trusted or the maximum-limit message, returned unchanged at the end.
			msg = ApplicationManager.getAppContext().getString(sim1Msg);
			if (isDualSim) {
				// Slot one passes no name, so its title is always derived from telephony data.
				TrustResult sim2Result = trustSim(simIdentifier2,
						TelephonyInfo.slotOne, requestor);
				int sim2Msg = sim2Result.getMessageId();
				if(sim2Result.isAdded()) {
					AntitheftSettings.getInstance().setPreviousSim2Identifier(simIdentifier2);
				}

				// One notification covers both slots and is sent only if at least one slot was
				// added.
				if (sim1Result.isAdded() || sim2Result.isAdded()) {
					notifySimListChanges(new TrustResult[] { sim1Result,
							sim2Result }, requestor);
				}
				ApplicationManager.getInstance().postEvent(34, null, 53);
				// Trace with both slots reporting the same identifier: slot zero may add it, then
				// slot one finds it already listed. The user sees "already trusted" even when the
				// first call just added it.
				if (isDualSim  && !StringUtils.isBlank(simIdentifier1) && !StringUtils.isBlank(simIdentifier2) && simIdentifier1.equals(simIdentifier2)) {
					return ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.msg_at_sim_is_already_trusted);
				}
				// When both slots share an outcome, it collapses into one combined message; only
				// after these three checks fail are per-slot texts built.
				if ((sim1Msg == AntiTheftStrings.Messages.msg_at_sim_is_now_trusted)
						&& (sim1Msg == sim2Msg)) {
					return ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.msg_at_both_sims_now_trusted);
				}
				if ((sim1Msg == AntiTheftStrings.Messages.msg_at_sim_is_already_trusted)
						&& (sim1Msg == sim2Msg)) {
					return ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.msg_at_both_sims_already_trusted);
				}
				if ((sim1Msg == AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted)
						&& (sim1Msg == sim2Msg)) {
					return ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted);
				}

				// Generic ids become slot-specific ones; any other id, such as the maximum-limit
				// message, passes through unchanged.
				if (sim1Msg == AntiTheftStrings.Messages.msg_at_sim_is_now_trusted) {
					sim1Msg = AntiTheftStrings.Messages.msg_at_sim_1_is_now_trusted;
				} else if (sim1Msg == AntiTheftStrings.Messages.msg_at_sim_is_already_trusted) {
					sim1Msg = AntiTheftStrings.Messages.msg_at_sim_1_is_already_trusted;
				} else if (sim1Msg == AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted) {
					sim1Msg = AntiTheftStrings.Messages.msg_at_sim_1_could_not_be_trusted;
				}

				if (sim2Msg == AntiTheftStrings.Messages.msg_at_sim_is_now_trusted) {
					sim2Msg = AntiTheftStrings.Messages.msg_at_sim_2_is_now_trusted;
				} else if (sim2Msg == AntiTheftStrings.Messages.msg_at_sim_is_already_trusted) {
					sim2Msg = AntiTheftStrings.Messages.msg_at_sim_2_is_already_trusted;
				} else if (sim2Msg == AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted) {
					// On Samsung, when slot two fails and slot one is now or already trusted, only
					// the generic single-SIM message is returned and the slot-two result is
					// dropped. In other Samsung cases sim2Msg keeps the generic failure text.
					if (Build.MANUFACTURER.equalsIgnoreCase("samsung")
							&& isDualSim) {
						if (sim1Msg == AntiTheftStrings.Messages.msg_at_sim_1_is_now_trusted) {
							return ResourceHelper
									.getStringResource(AntiTheftStrings.Messages.msg_at_sim_is_now_trusted);
						} else if (sim1Msg == AntiTheftStrings.Messages.msg_at_sim_1_is_already_trusted) {
							return ResourceHelper
									.getStringResource(AntiTheftStrings.Messages.msg_at_sim_is_already_trusted);
						}
					} else {
						sim2Msg = AntiTheftStrings.Messages.msg_at_sim_2_could_not_be_trusted;
					}
				}

				// Example: slot one already trusted and slot two newly added give the slot-1
				// already-trusted text, a blank line, then the slot-2 now-trusted text.
				msg = ResourceHelper.getStringResource(sim1Msg) + "\n\n"
						+ ResourceHelper.getStringResource(sim2Msg);

			}
		}
		return msg;
	}
	/**
	 * Builds a single "list changed / added" report that names each added SIM followed by its slot
	 * suffix.
	 */
	private void notifySimListChanges(TrustResult[] sims, int requestor) {
		if (sims[0].getMessageId() == AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted
				&& sims[1].getMessageId() == AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted) {
			// do nothing
		} else {

			StringBuffer strBuff = new StringBuffer();
			strBuff.append(ResourceHelper
					.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_changed));
			strBuff.append("\n");
			strBuff.append(ResourceHelper
					.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_added));
			strBuff.append(" : ");
			StringBuffer actualMessage = new StringBuffer();
			String tmpStr = "";
			if (sims[0].isAdded()) {
				actualMessage.append(sims[0].getDisplayName());
				actualMessage
						.append(ResourceHelper
								.getStringResource(AntiTheftStrings.Messages.msg_at_added_sim_from_slot_1));
				// The joiner "and " goes in only when both slots were added, giving name1, slot-1
				// suffix, "and ", name2, slot-2 suffix. A single added SIM gets no joiner.
				if (sims[1].isAdded()) {
					tmpStr = "and ";
				}
			}
			if (sims[1].isAdded()) {
				actualMessage.append(tmpStr);
				actualMessage.append(sims[1].getDisplayName());
				actualMessage.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_added_sim_from_slot_2));
			} 
			strBuff.append(actualMessage.toString());
			notifier.notifyChange(strBuff.toString(), requestor);
		}
	}

	private TrustResult trustSim(String imsi, int slotNo, int requester) {
		// A null name makes the four-argument form derive the title from telephony data.
		return trustSim(imsi, slotNo, requester, null);
	}
	
	/**
	 * Outcomes are checked in this order: null on SecurityException, could not be trusted for a
	 * blank IMSI, already trusted when isSimTrusted matches, maximum limit when the list holds
	 * exactly 50, otherwise a new entry. Only the new-entry case sets added and carries a display
	 * name; the others carry an empty name.
	 */
	private TrustResult trustSim(String imsi, int slotNo, int requester, String simName) {
		/* check for duplicate imsi id's in the list of sim and if found, do nothing */
		TelephonyInfo telephonyInfo;
		try {
			telephonyInfo = TelephonyInfo
					.getInstance(ApplicationManager.getAppContext());
		} catch (SecurityException ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("AT", 3,
						"trustSim -> Security Exception", ex);
			}

			return null;

		}
		TrustResult tr = null;
		boolean isTrustedSim = false;
		if (!StringUtils.isBlank(imsi)) {
			isTrustedSim = isSimTrusted(imsi);
			if (!isTrustedSim) {
				// at most 50 SIMs can be trusted
				if (trustedSims.getSims().size() == 50) {
					tr = new TrustResult(false,
							AntiTheftStrings.Messages.msg_at_maximum_sim_limit_exceeded, "");
				} else {
					SmsMessage sms = new SmsMessage();
					String simNumber = "";
					String simOperator = "";
					String simTitle = "";
					// A caller-supplied name is used as it is, with no number appended.
					if (simName != null)
						simTitle = simName;
					else {
						// slotZero reads the first slot's number and operator; any other slot
						// value reads the second slot's.
						if (slotNo == TelephonyInfo.slotZero) {
							simNumber = telephonyInfo
									.getMobileNumber1();
							simOperator = telephonyInfo.getOperator1();
						} else {
							simNumber = telephonyInfo
									.getMobileNumber2();
							simOperator = telephonyInfo.getOperator2();
						}
						String delimiter = " - ";

						// A blank operator is followed by the SIM label, so the title is in effect
						// that label; a non-blank operator is used alone.
						if (StringUtils.isBlank(simOperator))
							simTitle = simOperator
									+ ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_SIM);
						else
							simTitle = simOperator;

						// A known phone number is appended after " - ". Otherwise a counter from
						// getNextNumber is appended, such as "Label - 3".
						if (!StringUtils.isBlank(simNumber))
							simTitle = simTitle + delimiter + simNumber;
						else {
							simTitle = simTitle + delimiter + getNextNumber(simTitle);
						}
					}
					// The address holds the title and the body holds the IMSI; isSimTrusted and
					// findSim match on the body.
					sms.setAddress(simTitle);
					sms.setBody(imsi);
					trustedSims.addSim(sms);
					tr = new TrustResult(true,
							AntiTheftStrings.Messages.msg_at_sim_is_now_trusted, sms.getAddress());
				}
			} else {
				tr = new TrustResult(false, AntiTheftStrings.Messages.msg_at_sim_is_already_trusted, "");
			}
		} else {
			tr = new TrustResult(false, AntiTheftStrings.Messages.msg_at_sim_could_not_be_trusted, "");
		}
		return tr;
	
	}

	/**
	 * Scans every entry whose address starts with the given title, splits it on " - " and, if the
	 * second part is under three characters, parses it and adds one. The last such entry in list
	 * order wins, not the largest: entries "T - 2" then "T - 1" give 2. Longer parts, such as
	 * phone numbers, are skipped. The result is 1 when nothing matches.
	 */
	private int getNextNumber(String requestName) {
		int nextNumber = 1;
		String simTitle = requestName;
		Vector tmpTrustedSimList = (Vector) trustedSims.getSims();
		try {
			for (int i = 0; i < tmpTrustedSimList.size(); i++) {
				SmsMessage sms = (SmsMessage) tmpTrustedSimList.get(i);
				String retrievedName = sms.getAddress();
				if (retrievedName.startsWith(simTitle)) {
					String[] parsedData = retrievedName.split(" - ");
					if (parsedData != null && parsedData.length > 1) {
						if (parsedData[1].length() < 3)
							nextNumber = Integer.parseInt(parsedData[1]) + 1;
					}
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 5,
						"Error in TrustedSimController -> _getNextNumber");
			}
		}
		return nextNumber;
	}

	/**
	 * update the nick name of a Sim present in the Trusted Sim list.
	 * @param sms - <code>SmsMessage</code> for which name is to be changed.
	 * @param newName - New name of the sim that is input from the user
	 */
	public void updateSim(SmsMessage sms, String newName) {
		// The title is changed through the manager first; then the report uses requestor 0, and
		// the same event as adding is posted.
		trustedSims.setSimTitle(sms, newName);
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_changed));
		strBuff.append("\n");
		strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_modified));
		strBuff.append(" : ");
		strBuff.append(newName);
		notifier.notifyChange(strBuff.toString(), 
				0);
		ApplicationManager.getInstance().postEvent(34, null, 53);
	}
	/**
	 * Deletes the <code>SmsMessage</code> from the trustedSimList via underlying
	 * TrustedSimManager object.
	 * @param sms - <code>SmsMessage</code> to be removed
	 */
	public void removeSim(SmsMessage sms) {
		trustedSims.removeSim(sms);
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_changed));
		strBuff.append("\n");
		strBuff.append(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_report_trusted_simlist_deleted));
		strBuff.append(" : ");
		// The report names the entry by the address of the object passed in, read after it was
		// removed from the list.
		strBuff.append(sms.getAddress());
		notifier.notifyChange(strBuff.toString(), 
				0);
	}
	
	/**
	 * Finds the <code>SmsMessage</code> in the trustedSimList obtained from 
	 * underlying TrustedSimManager object and returns the value.
	 * @param imsi - involved in searching
	 * @return SmsMessage
	 */
	public SmsMessage findSim(String imsi){
		// Matches the body by exact, case-sensitive equality and returns the first hit, or null; a
		// null imsi never matches. isSimTrusted instead ignores case.
		Vector v = trustedSims.getSims();
		SmsMessage sim;
		for (int i = 0; i < v.size(); i++) {
			sim = (SmsMessage) v.get(i);
			if (sim.getBody().equals(imsi)) {
				return sim;
			}
		}
		return null;
	}
	
	/**For a given SIM IMSI id(number), this function returns
	 * true if a matching number if found in Trusted SIM List. 
	 */
	public boolean isSimTrusted(String imsi) {
		// Results: a null imsi gives false; a blank imsi gives true only when the list is null or
		// empty; otherwise the result is true if any body equals imsi, ignoring case.
		boolean isFound = false;
		Vector trustedSimList = (Vector) trustedSims.getSims();
		if (trustedSimList != null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("TRUSTED_SIMS_LIST", 3,
						"Trusted SIM List size " + trustedSimList.size());
			}
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("TRUSTED_SIMS_LIST", 3,
						"Trusted SIM List size 0");
			}
		}
		if (imsi != null) {
			if (!StringUtils.isBlank(imsi)) 
			{
				if (trustedSimList == null || trustedSimList.size() == 0) {
					// nothing is trusted yet
				} else {
					// The loop does not stop at the first match, but that does not change the
					// result.
					for (int i = 0; i < trustedSimList.size(); i++) {
						SmsMessage sms = (SmsMessage) trustedSimList.get(i);
						if (sms.getBody().compareToIgnoreCase(imsi) == 0)
							isFound = true;
					}
				}
			} else if (trustedSimList == null || trustedSimList.size() == 0) {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("TRUSTED_SIMS_LIST",
									3,
									"No sim present and no entries in TrustedList so return true");
				}
				// An empty slot with an empty list counts as trusted, so nothing needs to be
				// added.
				isFound = true; 
			}
		}
		return isFound;
	}
	/**
	 * 
	 * @return the number of Sims in the Trusted Sim list.
	 */
	public int getTrustedSimCount() {
		// This is the same list size that trustSim compares with 50.
		return ((Vector)trustedSims.getSims()).size();
	}

	/**
	 * Outcome of trusting one slot: whether an entry was added, the message resource id to show,
	 * and the display title, which is empty unless added.
	 */
	class TrustResult {
		private int messageId;
		private boolean added;
		private String displayName;

		public TrustResult(boolean added, int messageId, String displayName) {
			setAdded(added);
			setMessageId(messageId);
			setDisplayName(displayName);
		}

		public int getMessageId() {
			return messageId;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public boolean isAdded() {
			return added;
		}

		public void setAdded(boolean added) {
			this.added = added;
		}
	}
}
