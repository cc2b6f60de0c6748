/*
 * Runs the anti-theft feature's decisions: turning it on and off, checking the trusted-contact
 * list, reacting to incoming SMS, incoming and ended calls and airplane-mode changes, and
 * scheduling dashboard promo cards as background jobs. An SMS enters through handleIncomingSms,
 * which checks license state before processControlMessage splits the text, authenticates the
 * sender (whitelist, an RSA-decrypted admin token, or a PIN suffix) and hands the command to
 * CommandProcessor. Every member is static, and state is shared through the static flags and
 * through EncryptedPrefs keys in the "Mobsec" store. The promo-card schedulers store the card
 * action and end time before scheduling, so processPromoCardPendingEvent can later show the card
 * or reschedule it.
 */
package com.bratavio.platform.antitheft.backend;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;

import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.antitheft.ATQueueController;
import com.bratavio.java.antitheft.CommandProcessor;
import com.bratavio.java.antitheft.RdmKeyHelper;
import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.LocationUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings.Integers;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.backend.settings.AlternateContacts;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;
import com.bratavio.platform.antitheft.services.AntitheftGcmTaskService;
import com.bratavio.platform.antitheft.services.AntitheftJobSchedulerService;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.addcontact.AntitheftCard;
import com.bratavio.platform.antitheft.ui.addcontact.PhoneTrackerCard;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.settings.MainSettings;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.AirplaneModeReceiver;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.SimChangeMonitor;
import com.bratavio.sdk.location.LocationDatabase;

import java.security.PublicKey;
import java.util.Calendar;
import java.util.Date;

public class AntitheftController {
	
	/**
	 * Command keywords come from string resources and are read once, when the class loads.
	 * processControlMessage compares an SMS's first word against them ignoring case.
	 */
	public final static String blockCommandSms = ResourceHelper.getStringResource(Messages.control_msg_block);
	public final static String unblockCommandSms = ResourceHelper.getStringResource(Messages.control_msg_unblock);
	public final static String getLocationCommandSms = ResourceHelper.getStringResource(Messages.control_msg_get_location);
	public final static String remoteWipeCommandSms = ResourceHelper.getStringResource(Messages.control_msg_remote_wipe);
	public final static String ringCommandSms = ResourceHelper.getStringResource(Messages.control_msg_ring);
	public final static String pickUpCommandSms = ResourceHelper.getStringResource(Messages.pick_up);
	public final static String dialCommandSms = ResourceHelper.getStringResource(Messages.dial);
	public final static String snapCommandSms = ResourceHelper.getStringResource(Messages.snap);
	public final static String recordCommandSms = ResourceHelper.getStringResource(Messages.record);
	public final static String videoCommandSms = ResourceHelper.getStringResource(Messages.video);
	
	/**
	 * Written only through the synchronized setDeviceBlocked, and read by isDeviceBlocked.
	 */
	private static boolean deviceBlocked = false;
	/**
	 * Reset to false for every SMS with a body, and set true only when a whitelisted number sends
	 * block or unblock. While it is true, processControlMessage skips the PIN-suffix requirement.
	 */
	public static boolean trustedSender = false;
	/**
	 * Set from checkAllAntitheftServices when the settings report dirty, and cleared only through
	 * setProcessingCommand.
	 */
	private static boolean processingCommand = false;

	/**
	 * Reports what ApplicationManager.canApply(3) returns, not the MainSettings flag that
	 * setAntitheftServiceEnabled writes.
	 */
	public static boolean isAntitheftEnabled() {
		return ApplicationManager.getInstance().canApply(3);
	}

	public static void setAntitheftEnabled(boolean enabled) {
		// Passes event source 0, so the extra event 5 in setAntitheftServiceEnabled is always
		// posted on this path.
		setAntitheftServiceEnabled(enabled, 0);
	}
	
	/**
	 * Enabling sets flag 3, calls setVolume(3), cancels the promo-card job, dismisses notification
	 * 5002 and removes card 8. Disabling clears flag 3, calls setLevel(3) and removes card 5. Both
	 * paths then notify settings listeners with the localized on or off message and post event 39
	 * twice, once for each menu item.
	 */
	public static void setAntitheftServiceEnabled(boolean enabled, int eventSource){
	    String message;
	    if(enabled){
	        MainSettings.getInstance().setFlag(3, true);
            ApplicationManager.getInstance().setVolume(3);
            message = ResourceHelper.getStringResource(Messages.phone_lbl_al_anti_theft_turned_on);
            // Cancels job 26, which scheduleAntitheftPromoCard uses. A promo card for turning the
            // feature on is not offered again once it is already on.
            cancelAntitheftPromoCardEvent();
            // 5002 is the id that showResetAtPasswordNotification uses, so turning the feature on
            // clears the reset prompt.
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5002);
            // Card 8 is the one that executeAntitheftCard adds.
            DashboardCardManager.getInstance().removeCard(8);
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("AT", 3,
                        "AntitheftController :setAntitheftServiceEnabled True");
            }
	    } else {
	        MainSettings.getInstance().setFlag(3, false);
            ApplicationManager.getInstance().setLevel(3);
            message = ResourceHelper.getStringResource(Messages.phone_lbl_al_anti_theft_turned_off);
            // Card 5 is the one that processPhoneTrackerCard adds, so turning the feature off also
            // takes down the tracker card.
            DashboardCardManager.getInstance().removeCard(5);
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("AT", 3,
                        "AntitheftController :setAntitheftServiceEnabled false");
            }
	    }
	    
	    // Only source 0 posts event 5. Every source still reaches the settings notification and
	    // the two menu refresh events below.
	    if(eventSource == 0){
	        ApplicationManager.getInstance().postEvent(5, null, 64);
	    }
        AntitheftSettings.getInstance().notifyChange(message, eventSource);
        // Event 39 with flag 98 is posted once with the settings menu item and once with the
        // dashboard menu item, so both reflect the new state.
        ApplicationManager.getInstance().postEvent(39, AntitheftUtil.createSettingsMenuItem(), 98);
        ApplicationManager.getInstance().postEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);
	}

	/**
	 * Short-circuits: handleCorruptedAlternateContacts runs only when checkReadyState returns
	 * false. It may then disable anti-theft and wipe the whitelist as a side effect before
	 * returning true.
	 */
	public static boolean checkContactsAndPermission(boolean shouldShowNotification) {
		return SettingsUtil.checkReadyState(shouldShowNotification) ||
		        handleCorruptedAlternateContacts(shouldShowNotification);
	}
	
	/**
     * <p>
     * Verifies the contact list that it has contacts or the contact list is not corrupted by 
     * checking the contact list's non-emptyness and using verifyChecksum() of AltnerateContact file.
     * </p>
     * @param shouldShowNotification Enabling this flag shows notification denoting the integrity of contact list to user.
     * @return true if the contact list is invalid (i.e. Either Whitelist contains no contact or verification of checksum of AlternateContact file fails.)
     */
    public static boolean handleCorruptedAlternateContacts(boolean shouldShowNotification)
    {
        boolean isCorrupted = false;
        ContactWhitelist whiteList = new ContactWhitelist();
        int alternateContactCount = whiteList.getContacts().size();
        
        if(LogHelper.enabled) {
            LogHelper.logMessage("AT", 1, "isAtContactEmptyOrCorrupted: alternate contact len : " + alternateContactCount);
        }
        boolean isChecksumValid = false;
        
        try{
            // Any exception while reading or verifying the file leaves isChecksumValid false, so
            // an unreadable file counts as corrupted, just like an empty whitelist.
            isChecksumValid = AlternateContacts.verifyChecksum(SettingsFileStore.read("AlternateContacts.properties"));
        } catch(Exception e){
            // silently catching exception....
        }
        
        // Either failure triggers the full reset below. Anti-theft is disabled, contacts are
        // cleared, the feature is marked unconfigured and the tracker card is marked processed, so
        // later calls see a clean, unconfigured state.
        if( (alternateContactCount == 0) || !isChecksumValid) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "isAtContactEmptyOrCorrupted: isShowNotification: " + shouldShowNotification);
            }
            AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality",
                    "Anti-theft " + ResourceHelper.getStringResource(Messages.ga_at_contact_corrupted), null);
            if(shouldShowNotification) {
                showResetAtPasswordNotification();
            } 
            // Goes through setAntitheftServiceEnabled with source 0, so event 5 and the listener
            // notification fire here too.
            setAntitheftEnabled(false);
            whiteList.clearContacts();
            setAntitheftConfigured(false);
            setPtCardProcessed(true);
            isCorrupted = true;
        }
        return isCorrupted;
    }
	
	public static boolean isDeviceBlocked() {
		return deviceBlocked;
	}

	/**
	 * Writes are serialized on the class lock.
	 */
	public static synchronized void setDeviceBlocked(boolean blocked) {
		deviceBlocked = blocked;
	}
	
	/**
	 * A fixed ten-second timeout, returned as 10000 milliseconds.
	 */
	public static int getCommandTimeoutMillis() {
		return 10000;
	}
	
	/**
	 * The resource string must take two string arguments: status holds the country code and
	 * lastScanInfo holds the license key. A blank key is replaced with an empty string before
	 * formatting.
	 */
	public static String buildStatusMessage(int resId) { 	
		String status = ApplicationManager.getInstance().getCountryCode();
		String lastScanInfo = ApplicationManager.getInstance().getLicenseKey();
		
		if( StringUtils.isBlank(lastScanInfo) ) {
			lastScanInfo = "";
		}
		return String.format(ResourceHelper.getStringResource(resId), status, lastScanInfo);
	}
	
	/**
	 * Returns 3 only when Marshmallow or later lacks the required permissions. Every other path,
	 * including the block-screen return, gives 2.
	 */
	public static int handleCallEnded(final Object extradata) {
		int result = 3;
		
		if(LogHelper.enabled) {
		    LogHelper.logMessage("AT", 3, "AT :call ended");
		}
		
		if(DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())){
		    if(LogHelper.enabled) {
	            LogHelper.logMessage("AT", 3, "AntitheftService : EventNotify : Permission Denied");
		    }	       
		}else{
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	            // On Lollipop or later, when the block screen is due on reboot, the blocker's
	            // onExit is called. The flags are then updated, the service's call listener is
	            // removed and the method returns before any call-log handling.
	            if (SettingsUtil.isSettingEnabled() && AntitheftSettings.getInstance().showBlockScreenOnRebootEvent()) {
	                if(LogHelper.enabled) {
	                    LogHelper.logMessage("AT", 1, "AT :call ended show block screen"+AntitheftSettings.getInstance().getBlockScreenShownOnBoot());
	                }
	                if(AntitheftSettings.getInstance().getBlockScreenShownOnBoot() && !SettingsUtil.hasSetting(null)){
	                    SettingsUtil.hasSetting("");
	                }
	                AntiTheftDeviceBlocker.getInstance().onExit();
	                AntitheftSettings.getInstance().setBlockedForReboot(true);
	                AntitheftSettings.getInstance().setBlockScreenShownOnBoot(false);
	                AntitheftSettings.getInstance().setAlternateUnblock(false);
	                ((AntitheftService) ApplicationManager.getInstance().getFlagStore().getSection(
                        3)).removeCallListener();                                  
	                return 2;
	            } 
	        }
		    
		    // Cast without a type check, unlike handleIncomingCall. Event data that is neither
		    // null nor a String throws here.
		    String telNum = (String) extradata;
	        if (ApplicationManager.getInstance().canApply(3) &&
	                (AtCommandQueue.getInstance().isAutoAnswerNumber(telNum) || DialCallService.callConnected)) {
	            if(LogHelper.enabled) {
	                LogHelper.logMessage("AT", 1, "AT CALL ENDED: DialCallService  " + DialCallService.callConnected + ":" + telNum);
	            }
	            // A connected outgoing dial call is logged as an OFFHOOK end, and its flag is
	            // cleared so the next call end is not taken for it. Otherwise the number was an
	            // auto-answer number, and the call is logged as a RINGING end with incoming-only
	            // set.
	            if(DialCallService.callConnected) {
	                DialCallService.callConnected = false;

	                //generate outgoing call ended event
	                CallLogManager.register(TelephonyManager.CALL_STATE_OFFHOOK, telNum);
	            } else {
	                CallLogManager.setIncomingOnly(true);
	                //generate incoming call ended event
	                CallLogManager.register(TelephonyManager.CALL_STATE_RINGING, telNum);
	            }
	        }
	        // Reached whether or not the call was logged.
	        result = 2;
		}
		return result;
	}
	
	/**
	 * Does nothing if the phone is already blocked. Otherwise it marks airplane mode active and
	 * disables the receiver, stores the localized reason under PREF_BLOCK_REASON, and passes the
	 * analytics reason to PermissionNames. It then dispatches service command 2 with a result
	 * stamped with the current time, the subject and the reason.
	 */
	public static void blockForAirplaneMode(){
		AntitheftSettings atSettings = AntitheftSettings.getInstance();
		if (atSettings.isPhoneBlocked()) {
		    if(LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "AntitheftController : blockForAirplaneMode : already block");
            }             
        } else{
            if(LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "Antitheft service block for airplane mode");
            }
            AirplaneModeReceiver.airplaneModeActive =  true;
            AirplaneModeReceiver.setEnabled(false);
            String reason = ResourceHelper.getStringResource(Messages.msg_at_report_reason_airplane_mode_on);
            String atAnalyticsReason = ResourceHelper.getStringResource(Messages.ga_at_reason_airplane_mode_on);
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_BLOCK_REASON", reason);
            PermissionNames.setSavedPassword(atAnalyticsReason);         
            String subject = ResourceHelper.getStringResource(Messages.lbl_at_report_device_blocked_for_airplane_mode);
            // The result carries System.currentTimeMillis(), so the report time is when the block
            // was triggered. The third argument is the localized text about changing the setting.
            PermissionNames.dispatchServiceCommand(2, ResultFactory.createResult(System.currentTimeMillis(), subject, reason, 0),
                    ResourceHelper.getStringResource(Messages.lbl_at_report_device_blocked_for_airplane_mode_change_setting));
        } 
	}
	
	public static void trustCurrentSim(){
		// Adds the SIM currently in the phone to the trusted set. The returned IMSI is only
		// logged.
		TrustedSimController simCtmp = new TrustedSimController(ApplicationManager.getAppContext());
		String imsi = simCtmp.addSim();
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1, "Antitheft -> trustCurrentSim() -> :" + imsi);
		}
	}
	
	public static void checkAllAntitheftServices(){
		AntitheftSettings atSettings = AntitheftSettings.getInstance();

		// Only a phone that was already blocked gets its block state restored. An unblocked phone
		// skips straight to the final message.
		if (atSettings.isPhoneBlocked()) {
			if (AntitheftSettings.getInstance().isDirty()) {
				// isDirty() is true inside this branch, so processingCommand is always set true
				// here. The previous SIM identifiers are then saved back through SimMonitor.
				setProcessingCommand(AntitheftSettings.getInstance().isDirty());
				SimMonitor.saveSimIdentifiers(atSettings.getPreviousSim1Identifier(), atSettings.getPreviousSim2Identifier());
			}

			// Sets the key PREF_BLOCK_SCREEN_AFTER_REBBOT, spelled exactly as written. Readers
			// must use the same spelling.
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_BLOCK_SCREEN_AFTER_REBBOT", true);
			AntiTheftDeviceBlocker.getInstance().onExit();
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "Antitheft -> checkAllAntitheftServices() -> Starting AtDeviceBlocker.start()");
			}

		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "Antitheft -> checkAllAntitheftServices() -> Phone was not blocked earlier. Ignoring.");
			}
		}
		// Runs whether or not the phone was blocked: message 1000 is sent every time.
		PermissionNames permissionNames = new PermissionNames();
		permissionNames.sendWhat(1000);
	}

	/**
	 * Returns 3 when the message is ignored or rejected, 2 when permissions are missing or
	 * anti-theft is not configured, and 1 once a command has been handed on. Only one or two words
	 * are accepted, the command and an optional PIN or admin token.
	 */
	private static int processControlMessage(Object ev_data) {
		int result = 3;
		SmsMessage smsMsg = (SmsMessage) ev_data;
		String messageText = smsMsg.getMessageBody();

		if (messageText != null) {
			// Collapses each whitespace run to one space, so split(" ") below counts words.
			// Leading whitespace still leaves an empty first word.
			messageText = messageText.replaceAll("\\s+", " ");
			trustedSender = false;
			// String.split drops trailing empty strings. So " block 1234" gives three slots (an
			// empty first word) and is rejected below, while "block 1234 " gives two.
			final String words[] = new String[messageText.split(" ").length];
			// Happens when the text is only whitespace. It collapses to " ", which split turns
			// into zero elements, so the method returns 3.
			if (words.length == 0) {
				return result;
			}
			splitWords(messageText, words);
			
			// Three or more words are rejected. For example "CMD 1234 extra" returns 3 before any
			// sender check.
			if(words.length > 2){
			    if(LogHelper.enabled){
			        LogHelper.logMessage("AT", 1, "AntitheftController Messgae length is > 2 :so return ");
	            } 
			    return result;
			}
			if(LogHelper.enabled){
		        LogHelper.logMessage("AT", 1, "AntitheftController Check control message for " + words[0] );
		    }
			// Cleared for every parsed message before the sender checks. Only a trusted or admin
			// unblock in this same message sets it true again.
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", false);
			String command = words[0];
			String commandSuffix = null;
			// A one-word message has a one-slot array. The index exception is swallowed and
			// commandSuffix stays null.
			try {
				commandSuffix = words[1];
			} catch (Exception e) {
			}
			// On Marshmallow or later without the required permissions, only block and unblock
			// continue. Any other command returns 2 here.
			if(DeviceInfo.isMarshmallowOrLater() && !(blockCommandSms.equalsIgnoreCase(command))
			        && !(unblockCommandSms.equalsIgnoreCase(command)) 
			        && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())){
			    if(LogHelper.enabled){
		            LogHelper.logMessage("AT", 1, "AntitheftController : checkControlMessage : Permission Denied");
		        }                   
			    return 2;
			}
			String adminTool = null;
			final ContactWhitelist whiteListFile = new ContactWhitelist();
			final String senderNo = smsMsg.getSenderNumber();

			// A whitelisted sender is trusted only for block and unblock. Its other commands still
			// need a PIN suffix below.
			if (whiteListFile.containsNumber(smsMsg.getSenderNumber())) {
				if (blockCommandSms.equalsIgnoreCase(command) || unblockCommandSms.equalsIgnoreCase(command)){
					trustedSender = true;

					if (unblockCommandSms.equalsIgnoreCase(command)) {
						AnalyticsTracker.getInstance().sendEvent("Anti-theft", "SMS Commands", ResourceHelper.getStringResource(Messages.ga_at_trusted_friend_unblock), null);
						EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD",
								true);
					}
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT", 1,
								"AntitheftController trusted friend found");
					}

				} 
			} else {
				// A non-whitelisted number ending in this fixed suffix can send block or unblock
				// with a hex second word. That word is decoded, RSA-decrypted with the stored
				// public key, and the last 20 characters of the UTF-8 text become adminTool.
				if(senderNo.endsWith("QHRGST")){
					if(blockCommandSms.equalsIgnoreCase(command) || unblockCommandSms.equalsIgnoreCase(command)){
						// ADMIN SOFTWARE NUMBER
						try {
							String publicKeyHexString = RdmKeyHelper.getPublicKeyHex();
							byte[] keyBytes = RdmKeyHelper.decodeHex(publicKeyHexString);
							PublicKey pubKey = RdmKeyHelper.decodePublicKey(keyBytes);
							byte[] encryptedData = RdmKeyHelper.decodeHex(commandSuffix);
							byte[] decryptedData = RdmKeyHelper.rsaDecrypt(encryptedData, pubKey);
							String decryptedTxt = new String(decryptedData,"UTF-8");
							// Decrypted text shorter than 20 characters makes substring throw. The
							// catch below then leaves adminTool null.
							adminTool = decryptedTxt.substring(decryptedTxt.length()-20);
							if (LogHelper.enabled) {
								LogHelper.logMessage("AT", 1,
										"AntitheftController Admin tool command runs : "
												+ command);
							}
						} catch (Exception e) {
							if (LogHelper.enabled) {
								LogHelper.logWithThrowable("AT", 5,
										"Error in RDM tool checking ", e);
							}
						}
					}
				}
			}
			DeviceSettings mSettings = ApplicationManager.getInstance().getDeviceSettings();
			// The admin token must equal the carrier name in the device settings. A match skips
			// the PIN check: unblock sets the reset-password flag, and any other command sets
			// KEY_ADMIN_TOOL_BLOCK.
			if (adminTool != null && adminTool.equals(mSettings.getCarrierName())) {
			    if (unblockCommandSms.equalsIgnoreCase(command )) {
			        AnalyticsTracker.getInstance().sendEvent("Anti-theft", "SMS Commands", ResourceHelper.getStringResource(Messages.ga_at_admin_tool_unblock), null);
			        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", true);
			    }else{
			        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", true);
			    }
			} else {
			    if (command == null){
		            return 3;
		        } else if (commandSuffix == null && !trustedSender) {
		            return 3;
			    } else if (!trustedSender && !AntitheftSettings.getInstance().checkCorruptedCommand(commandSuffix, command)) {
		            if(LogHelper.enabled){
		                LogHelper.logMessage("AT", 1, "AntitheftController PIN not correct ");
		            }
		            return 3;
		        }
			}
			
			// Read back from prefs, so a flag stored by an earlier admin block also lets this
			// message past the configured check.
			Boolean isAdminToolBlock = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK",false);
		     
			//If antitheft is not configured, do not process incoming control messages.
		    if (!isAntitheftConfigured() && !isAdminToolBlock) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AntitheftController : checkControlMessage : Antitheft not Configured so returning. Cmd: " + command);
				}
				return 2;		
			}
		
			// Snap, record, video, dial and pick-up are refused when the license has expired, the
			// settings report premium or first run, or edition code 3 is supported while auto scan
			// is off.
			if(isMediaOrDialCommand(command) && 
                    (LicenseManager.getInstance().isLicenseExpired() || mSettings.isPremium() ||
                            mSettings.isFirstRun() || 
                            (EditionFlags.isFdnSupportedCode(3) && !mSettings.isAutoScanOn())) ){
                return 3;
            }
			
			// On Lollipop or later, pick-up is always refused. For a non-admin current user only
			// wipe, block and unblock continue. Other commands, except snap, record and video, get
			// a failure SMS naming the command, and all of these return 3.
			if(DeviceInfo.isLollipopOrLater()){
				if(command.equalsIgnoreCase(pickUpCommandSms)) {
					return 3;
				} 
				if(!DeviceInfo.isCurrentUserAdmin(ApplicationManager.getAppContext()) && !command.equalsIgnoreCase(remoteWipeCommandSms)
						&& !command.equalsIgnoreCase(blockCommandSms) && !command.equalsIgnoreCase(unblockCommandSms)){
					
					if(!command.equalsIgnoreCase(snapCommandSms) && !command.equalsIgnoreCase(recordCommandSms) && !command.equalsIgnoreCase(videoCommandSms)){
						String errorMsg = ApplicationManager.getAppContext().getString(Messages.phone_msg_at_command_failure, command);
						PermissionNames.sendMessage(smsMsg.getSenderAddress(), smsMsg.getSenderNumber(), errorMsg);
						
						if(LogHelper.enabled) {
							LogHelper.logMessage("AT", 3, "Not in owner, rejecting command : " + command);
						} 
						return 3;
					}
					
					return 3;
				}
			}

			// Enters the first branch when the edition is FpInternet and not
			// code-3-with-auto-scan, or when the command is not snap, record or video. Anything
			// else goes to the else branch.
			if((EditionFlags.isFpInternet() && 
					!(EditionFlags.isFdnSupportedCode(3) && mSettings.isAutoScanOn()))
					|| !(command.equalsIgnoreCase(snapCommandSms) || command.equalsIgnoreCase(recordCommandSms)
							|| command.equalsIgnoreCase(videoCommandSms)))
			{
				// Only these seven keywords are recognized. Pick-up and dial return 3, and the
				// other five go to CommandProcessor with the sender's address and number.
				if (command.equalsIgnoreCase(blockCommandSms) || command.equalsIgnoreCase(unblockCommandSms)
						|| command.equalsIgnoreCase(getLocationCommandSms) || command.equalsIgnoreCase(remoteWipeCommandSms)
						|| command.equalsIgnoreCase(ringCommandSms) || command.equalsIgnoreCase(pickUpCommandSms) || command.equalsIgnoreCase(dialCommandSms)){				
					if(command.equalsIgnoreCase(pickUpCommandSms)) {
						return 3;
					}
					if (command.equalsIgnoreCase(dialCommandSms)) {
						return 3;
					}
					CommandProcessor.processControlMessage(command, smsMsg.getSenderAddress(), smsMsg.getSenderNumber());
					// The feature may be configured but not currently applied. In that case a
					// successful remote command re-applies it with the same setVolume(3) call used
					// when enabling.
					if (!ApplicationManager.getInstance().canApply(3) && isAntitheftConfigured()) {
						ApplicationManager.getInstance().setVolume(3);
					}

					result = 1;
				} else {
					return 3;
				}
			} else {
				if(command.equalsIgnoreCase(snapCommandSms)) {
					return 3;
				}
				if(command.equalsIgnoreCase(recordCommandSms)) {
					return 3;
				}
				if(command.equalsIgnoreCase(videoCommandSms)) {
					return 3;
				}
				dispatchAtCommand(command, smsMsg.getSenderNumber(), smsMsg.getSenderAddress());
				result = 1;
			}
		}else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 5,
						"AntitheftController messageText is empty : so return ");
			}
			return 3;
		}
		return result;
	}
	
	/**
	 * Wraps the command in an ATCommand, with arguments in the order received, and reports it to
	 * the shared queue. It then applies the feature with setVolume(3) if canApply(3) is false.
	 */
	public static void dispatchAtCommand(String command, String senderAddress, String from) {
		ATCommand atCommand = new ATCommand(command, senderAddress, from);
		ATQueueController atQueueController = ATQueueController.getInstance();
		atQueueController.reportCommand(atCommand);
		if(!ApplicationManager.getInstance().canApply(3)){
			ApplicationManager.getInstance().setVolume(3);
		}
	}
	
	private static boolean isMediaOrDialCommand(String cmd){
		// Lists the commands that get the extra license and edition checks in
		// processControlMessage.
		if(cmd.equalsIgnoreCase(snapCommandSms) || cmd.equalsIgnoreCase(recordCommandSms)
				|| cmd.equalsIgnoreCase(videoCommandSms) || cmd.equalsIgnoreCase(dialCommandSms)
				|| cmd.equalsIgnoreCase(pickUpCommandSms)){
			return true;
		}
		return false;
	}

	/**
	 * Splits on space, tab, newline, carriage return and form feed, writing at most array.length
	 * words. For "CMD 1234" with two slots: at index 3 array[0]="CMD" and wordStart moves to 4,
	 * then after the loop array[1]="1234".
	 */
	private static void splitWords(String value, String[] array) {
		final String whiteSpaceChars = " \t\n\r\f";
		int length = value.length();
		int maxNumber = array.length;
		int currentElement = 0;
		boolean whiteSpace = false;
		int i;
		int wordStart = 0;
		for (i = 0; i < length; i++) {
			if (whiteSpaceChars.indexOf(value.charAt(i)) != -1) {
				if (!whiteSpace) {
					whiteSpace = true;
					// A leading separator stores an empty first word, because wordStart starts at
					// 0 and whiteSpace starts false.
					array[currentElement++] = value.substring(wordStart, i);
					// Stops once the array is full. The rest of the text is not read, and
					// whiteSpace stays true, so the tail step below writes nothing.
					if (currentElement >= maxNumber) {
						break;
					}
				}
				continue;
			} else {
				if (whiteSpace) {
					whiteSpace = false;
					wordStart = i;
				}
			}
		}
		// Stores a final word that has no trailing separator. Empty input has wordStart equal to
		// length, so nothing is written.
		if (!whiteSpace && wordStart != length) {
			array[currentElement] = value.substring(wordStart, i);
		}
	}

	public static boolean isProcessingCommand() {
		return processingCommand;
	}

	public static void setProcessingCommand(boolean processing) {
		AntitheftController.processingCommand = processing;
	}

	public static void checkAppKillState() {
		// elapsedRealtime counts milliseconds since boot, including deep sleep. For example 90
		// seconds gives PREF_IS_APP_KILL false, and 10 minutes gives true.
		long elapsedRealtime = SystemClock.elapsedRealtime();
		try {
			// Less than two minutes since boot counts as a restart, not a kill
			if (elapsedRealtime < 120000L) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1, "Application restart ");
				}
				EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_APP_KILL", false);
			} else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1, "Application Killed");
				}
				EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_APP_KILL", true);
			}
		} catch (Exception e) {
		}
	}

	public static int handleIncomingSms(Object ev_data) {
		// Returns 3 without parsing when a licensed install has expired, the device is not
		// protected, or both trial and license have expired. Otherwise it returns
		// processControlMessage's code.
		int result = 3;
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "AT :Incoming SMS " + isAntitheftEnabled());
		}
		if ((ApplicationManager.getInstance().getDeviceSettings().isLicensed() && LicenseManager.getInstance().isLicenseExpired())
				|| !ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3,
						"At : App expired or not activated");
			}
		}  else if (EditionFlags.isTrialExpired() && LicenseManager.getInstance().isLicenseExpired()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3,
						"Insurance build and expired");
			}
		} else {
			result = processControlMessage(ev_data);
		}
		return result;
	}
	
	/**
	 * Returns 3 when permissions are missing and 2 when trial and license have both expired. It
	 * returns 1 when the caller is a queued auto-answer number, even if auto-answer throws, and 3
	 * otherwise.
	 */
	public static int handleIncomingCall(Object ev_data){
		int result = 3;
	    if(LogHelper.enabled) {
	        LogHelper.logMessage("AT", 3, "AT :Incoming call ");
	    }
	    if(DeviceInfo.isMarshmallowOrLater() &&  !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())){
            if(LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "AntitheftController : EventNotify : Permission Denied");
            }
            return 3;
        }else{ 
            if(EditionFlags.isTrialExpired() && LicenseManager.getInstance().isLicenseExpired()){
                if(LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "Insurance build and expired");
                }
                return 2;
            }

            // Event data that is not a String leaves an empty number, which is still checked
            // against the auto-answer list.
            String telNum = "";
            if(ev_data instanceof String){
                telNum = (String) ev_data;
            }

            if(AtCommandQueue.getInstance().isAutoAnswerNumber(telNum)) {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("AT", 1, "Antitheft Service : Pickup :Receive Call");
                } 

                try {
                    CallManager.startAutoAnswer(ApplicationManager.getAppContext());
                } catch(Exception e) {
                    if(LogHelper.enabled) {
                    	LogHelper.logMessage("AT", 5, "Antitheft Service : Pickup :Receive Call excp");
                    }
                }
                return 1;
            }
        }
		return result;
	}
	
	/**
	 * Returns 3 when permissions are missing, or on Lollipop or later for a non-admin user.
	 * Otherwise it always returns 2, and blocks only when block-on-airplane-mode is on and
	 * SettingsUtil.isActiveState() is false.
	 */
	public static int handleAirplaneModeChange() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "AT :Airplane mode  ");
		}

		if(DeviceInfo.isMarshmallowOrLater() &&  !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())){
			if(LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "AntitheftController : EventNotify : Permission Denied");
			}
			return 3;
		}else {
			if(DeviceInfo.isLollipopOrLater() && !DeviceInfo.isCurrentUserAdmin(ApplicationManager.getAppContext())){
				if(LogHelper.enabled) {
					LogHelper.logMessage("AT", 1, "AIRPLANE_MODE_ON : Owner profile is not active");
				} 
				return 3;
			} else{

				if(AntitheftSettings.getInstance().isBlockOnAirplaneMode()){
					if (!SettingsUtil.isActiveState()) {
						blockForAirplaneMode();
					}
				} else {
					if(LogHelper.enabled) {
						LogHelper.logMessage("AT", 1, 
								"Airplane Mode turned ON but block screen was not shown as uninstallation protection setting was off.");
					}

				}
				return 2;
			}

		}
	}

	public static void startSimChangeDetection() {
		if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions())) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "AntitheftController : start1 : Permission Denied");
			}
		} else{
			// Starts the monitor only when none is running. The new thread is stored in the static
			// monitorThread so later calls can see it.
			if (!SimChangeMonitor.isMonitorRunning()) {
				SimChangeMonitor.monitorThread = new Thread(new SimChangeMonitor(true), "SimChangeDetectService");
				SimChangeMonitor.monitorThread.start();
			}
		} 
	}
	
	/**
	 * Gets the remaining delay and target time from DateUtils using dayOfMonth and 9, 0, 0. It
	 * stores the card action and end time, then schedules job 26 with that delay as minimum
	 * latency.
	 */
	public static void scheduleAntitheftPromoCard(final int dayOfMonth) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "processAntitheftPromoCardEvent");
		}
		String cardAction = "com.bratavio.antitheftui.ACTION_ADD_ANTITHEFT_CARD";

		long timeRemaining = DateUtils.millisUntil(dayOfMonth,
				9, 0, 0);

		long nextTime = DateUtils.getTimeAfterDays(dayOfMonth,
				9, 0, 0);

		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1, 
					"Set alarm for : Time :" + new Date(nextTime) + ",schedule for " + timeRemaining);
		}

		// A non-positive delay is recomputed from nextTime. For example a delay of -5000 with
		// nextTime one hour ahead becomes 3600000 ms. The method gives up if the delay is still
		// non-positive.
		if(timeRemaining <= 0) {
			timeRemaining = nextTime - Calendar.getInstance().getTimeInMillis();
			if (timeRemaining <= 0)
				return;
		}
			
		// KEY_AT_CARD and KEY_AT_END_TIME are shared with the phone-tracker schedulers, so
		// whichever scheduled last owns them.
		EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", 
	               "KEY_AT_CARD", cardAction);
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", 
                "KEY_AT_END_TIME", nextTime);
			
        // Job id 26 matches the one cancelAntitheftPromoCardEvent cancels. The request is
        // persisted, needs no charging or idle state, and uses the primary network mode.
        TaskRequest jobRequest = new TaskRequest(26, getAntitheftComponent(ApplicationManager.getAppContext()));
		jobRequest.setMinLatencyMillis(timeRemaining);
		jobRequest.setPersisted(true);
		jobRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
		jobRequest.setRequiresCharging(false);
		jobRequest.setRequiresDeviceIdle(false);

		JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
	}

	/**
	 * Once endTime has passed, the card is acted on now: the phone-tracker action sets the tracker
	 * flag and runs processPhoneTrackerCard, and the anti-theft action runs
	 * executeAntitheftCard(7). Before then, the same card's job is rescheduled for the remaining
	 * time.
	 */
	public static void processPromoCardPendingEvent(long endTime, String cardAction) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "processAntitheftPromoCardPendingEvent");
		}
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if(currentTime > endTime) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "Adding card time is already over");
			}
			if("com.bratavio.antitheftui.ACTION_ADD_PHONE_TRACKER_CARD".equals(cardAction)){
			    ApplicationManager.getInstance().setPtAlgoStarted(true);
                processPhoneTrackerCard();
            } else if("com.bratavio.antitheftui.ACTION_ADD_ANTITHEFT_CARD".equals(cardAction)){
                executeAntitheftCard(7);
            }
		} else{
			
            // For example an endTime of 10:00 checked at 9:30 gives 1800000 ms of latency.
            long timeDifference = endTime - currentTime;
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, 
                        "Set alarm for : Time :" + new Date(endTime) + ",schedule for " + timeDifference);
            }

            // When currentTime equals endTime the difference is 0 and no job is scheduled. An
            // unrecognized cardAction also schedules nothing.
            if (timeDifference > 0) {
                TaskRequest jobRequest = null;
                if ("com.bratavio.antitheftui.ACTION_ADD_PHONE_TRACKER_CARD".equals(cardAction)) {
                    jobRequest = new TaskRequest(27, getAntitheftComponent(ApplicationManager.getAppContext()));
                } else if ("com.bratavio.antitheftui.ACTION_ADD_ANTITHEFT_CARD".equals(cardAction)) {
                    jobRequest = new TaskRequest(26, getAntitheftComponent(ApplicationManager.getAppContext()));
                }
                if (jobRequest != null) {
                    jobRequest.setMinLatencyMillis(timeDifference);
                    jobRequest.setPersisted(true);
                    jobRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
                    jobRequest.setRequiresCharging(false);
                    jobRequest.setRequiresDeviceIdle(false);

                    JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
                }
            }
        }
	}

	private static void cancelAntitheftPromoCardEvent() {
		if(LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "cancelAntitheftPromoCardEvent");
		}
	     // Builds a request with the same id 26 and component used when scheduling, so the cancel
	     // targets that job.
	     TaskRequest jobRequest = new TaskRequest(26, getAntitheftComponent(ApplicationManager.getAppContext()));
         JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), jobRequest);
	}

	/**
	 * Acts only while anti-theft is off. It marks the card added, adds it as card 8 and schedules
	 * the next promo, so the card keeps returning until the feature is enabled.
	 */
	public static void executeAntitheftCard(int monthDay) {
		if(!isAntitheftEnabled()) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("AT", 3, "Execute Antitheft card algo");
			}
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", 
                    "PREF_AT_CARD_ADDED", true);
			DashboardCardManager.getInstance().addCard(AntitheftCard.class, 8);
			scheduleAntitheftPromoCard(monthDay);
		}
	}
	
	/**
	 * Same pattern as scheduleAntitheftPromoCard, but with 29 as the day argument, the
	 * phone-tracker action and job id 27.
	 */
	private static void schedulePhoneTrackerCardAlarm() {
		if(LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "processPhoneTrackerCardEvent");
		}
		
		String cardAction = "com.bratavio.antitheftui.ACTION_ADD_PHONE_TRACKER_CARD";

        long timeRemaining = DateUtils.millisUntil(
                29, 9, 0, 0);

        long nextTime = DateUtils.getTimeAfterDays(
                29, 9, 0, 0);

        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 1, 
                    "Set alarm for : Time :" + new Date(nextTime) + ",schedule for " + timeRemaining);
        }

        if (timeRemaining <= 0) {
            timeRemaining = nextTime - Calendar.getInstance().getTimeInMillis();
            if (timeRemaining <= 0)
                return;
        }
            
        EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", 
                "KEY_AT_CARD", cardAction);
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", 
                "KEY_AT_END_TIME", nextTime);
        TaskRequest jobRequest = new TaskRequest(27, getAntitheftComponent(ApplicationManager.getAppContext()));
        jobRequest.setMinLatencyMillis(timeRemaining);
        jobRequest.setPersisted(true);
        jobRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
        jobRequest.setRequiresCharging(false);
        jobRequest.setRequiresDeviceIdle(false);

        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
	}

	public static void processPhoneTrackerCard() {
	    // With GPS off and anti-theft on, card 5 is added, and the next alarm is scheduled only
	    // when the dashboard holds 8 or more cards. The else branch runs when GPS is on or
	    // anti-theft is off, and always reschedules.
	    if(!LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext()) && 
	    		isAntitheftEnabled()){
	        if(LogHelper.enabled) {
	            LogHelper.logMessage("AT", 3, "Execute phone tracker card algo");
	        }
	        DashboardCardManager.getInstance().addCard(PhoneTrackerCard.class, 5);
	        final int cardCount = DashboardCardManager.getInstance().getCardCount();
	    	if (cardCount >= 8) {
	            if(LogHelper.enabled) {
	    			LogHelper.logMessage("AT", 1, "Set one month alarm for Phone tracker Card");
	    		}
	            schedulePhoneTrackerCardAlarm();
	    	}		
		}else{
			if(LogHelper.enabled) {
	    		LogHelper.logMessage("AT", 1, "GPS ON but again Set one month alarm for Phone tracker Card ");
	    	}
			schedulePhoneTrackerCardAlarm();
		}
	}

	public static int getWrongPasswordAttempts() {
		return ApplicationManager.getAppContext().getResources().getInteger(Integers.wrong_password_attempts);
	}
	
	/**
	 * Below Lollipop (API 21) the GCM task service is targeted, otherwise the JobScheduler
	 * service. Every schedule and cancel call uses this, so they all address the same component.
	 */
	private static ComponentName getAntitheftComponent(Context context){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new ComponentName(context, AntitheftGcmTaskService.class) :
			new ComponentName(context, AntitheftJobSchedulerService.class);
	}
	
	/**
	 * Uses 7 as the day argument and job id 28, but stores the phone-tracker action. A later
	 * processPromoCardPendingEvent with that action reschedules it as job 27.
	 */
	public static void scheduleOneWeekPhoneTrackerAlarm() {
		if(LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "processOneWeekPhoneTrackerCardEvent");
		}
		
		String cardAction = "com.bratavio.antitheftui.ACTION_ADD_PHONE_TRACKER_CARD";

        long timeRemaining = DateUtils.millisUntil(7,
                9, 0, 0);

        long nextTime = DateUtils.getTimeAfterDays(7,
                9, 0, 0);

        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 1, 
                    "Set alarm for : Time :" + new Date(nextTime) + ",schedule for " + timeRemaining);
        }

        if (timeRemaining <= 0) {
            timeRemaining = nextTime - Calendar.getInstance().getTimeInMillis();
            if (timeRemaining <= 0)
                return;
        }
            
        EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", 
                "KEY_AT_CARD", cardAction);
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", 
                "KEY_AT_END_TIME", nextTime);
        TaskRequest jobRequest = new TaskRequest(28, getAntitheftComponent(ApplicationManager.getAppContext()));
        jobRequest.setMinLatencyMillis(timeRemaining);
        jobRequest.setPersisted(true);
        jobRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
        jobRequest.setRequiresCharging(false);
        jobRequest.setRequiresDeviceIdle(false);

        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
	}
	
	public static boolean isAntitheftConfigured() {
		// An unset key reads as false, so a fresh install counts as unconfigured until
		// setAntitheftConfigured(true).
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_ANTITHEFT_CONFIGURED", false);
	}
	
	public static void setAntitheftConfigured(boolean atIsConfigured) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_ANTITHEFT_CONFIGURED", atIsConfigured);
	}

	public static boolean isPtCardProcessed() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_PT_CARD_PROCESSED", false);
	}

	public static void setPtCardProcessed(boolean ptCardProcessed) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_PT_CARD_PROCESSED", ptCardProcessed);
	}

	public static void onAppUpgrade(int oldVersion, int newVersion) {
		// Upgrades from version 19 or earlier are marked configured and have their location table
		// copied. Later versions only pass through onAppUpgradeForLocation, which then does
		// nothing.
		if (oldVersion <= 19) {
			setAntitheftConfigured(true);
		}

		onAppUpgradeForLocation(oldVersion, newVersion);
	}

	private static void onAppUpgradeForLocation(int oldVersion, int newVersion) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 3, "AntitheftDbHelper :onAppUpgradeForLocation ");
		}
		if (oldVersion <= 19) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("AT", 1,
						"AntitheftDbHelper :onAppUpgradeForLocation:Copying old data from master database ");
			}
			try {
				Context context = ApplicationManager.getAppContext();
				DatabaseWrapper db = ApplicationManager.getInstance().getDatabaseWrapper();

				// A copy failure is logged and ignored, so the upgrade continues without the old
				// location data.
				LocationDatabase.getInstance().copyTable(context, db);

			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT", 1,
							"AntitheftDbHelper :onAppUpgradeForLocation :Error copying old data from master database");
				}
			}
		}
	}
	
	private static void showResetAtPasswordNotification() {
		// Shown only when SettingsUtil.isEnabledFor(10) is true. The ongoing notification uses id
		// 5002, which setAntitheftServiceEnabled(true) cancels.
		if(SettingsUtil.isEnabledFor(10)){
	        if(LogHelper.enabled) {
	            LogHelper.logMessage("AT", 3, "Showing ResetATPassword Notification");
	        }	        
	        
			NotificationData data = new NotificationData();
			data.setNotificationId(5002);
			data.setOngoing(true);
			data.setText(ResourceHelper.getStringResource(Messages.msg_at_notification_reset_desc));
			data.setTitle(ResourceHelper.getStringResource(Messages.app_name));
			
			Intent intent = new Intent(ApplicationManager.getAppContext(),ScrAntitheftUiActivity.class);
			// Opens the anti-theft screen with EXTRA_IS_PASSWORD_PROTECTED false.
			intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", false);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			Intent dashboardIntent = new Intent(ApplicationManager.getAppContext(), ScrDashboard.class);
			dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationManager.getAppContext());
			// The dashboard goes on the stack first, so pressing back from the anti-theft screen
			// returns to the dashboard.
			stackBuilder.addNextIntent(dashboardIntent);
			
			if (intent != null) {
				stackBuilder.addNextIntent(intent);
			}
			 // Request code 5000 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
			 // this stack, so only the newest extras are delivered.
			 PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(5000, PendingIntent.FLAG_CANCEL_CURRENT);
			data.setContentIntent(resultPendingIntent);
			data.setFlags(Notification.FLAG_AUTO_CANCEL);
			data.setTicker(ResourceHelper.getStringResource(Messages.msg_at_notification_reset_desc));
			NotificationHelper.showNotification(ApplicationManager.getAppContext(), data);
		}
	}
}
