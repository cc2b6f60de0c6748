/*
 * Locks the device in answer to a remote antitheft command and replies to the owner. startLock
 * checks overlay permission, stores the command code, source and owner in static fields, and runs
 * the lock on a new thread. When the edition gate passes, the instance listens on channel 19 and
 * waits for two notifications, the snap command (85) and a location report (86), before formatting
 * the command result and sending the pending status SMS. Otherwise reportStatus sends the SMS at
 * once. The gate appears in the constructor, in startLockThread and, negated, in reportStatus, so
 * all three must change together.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.antitheft.ATQueueController;
import com.bratavio.java.common.ContactsVault;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.location.LocationCallback;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationSdk;

class LockPhoneWithMessageService implements EventListener, LocationCallback {
	/**
	 * Static, so a later startLock call overwrites these values for any instance still waiting on
	 * its notifications.
	 */
	private static int commandCode = 0;
	private static String sourceType;
	private static String ownerNumber;
	private String pendingMessage;
	private int pendingStatusCode;
	/**
	 * expectedCount stays 0 unless the constructor registers the listener, in which case it is 2.
	 */
	private int notifyCount = 0, expectedCount = 0;
	/**
	 * These make sure each notification type is counted only once, even if it is delivered
	 * repeatedly.
	 */
	private boolean responseReceived = false;
	private boolean commandReceived = false;
	private DeviceSettings lockPolicy = ApplicationManager.getInstance().getDeviceSettings();
	private ATCommand atCommand;

	public static void startLock(int cmdCode, String source, String owner) {
		// On Marshmallow or later without overlay permissions, the request is only logged; no
		// state changes and no reply is sent.
		if (DeviceInfo.isMarshmallowOrLater()
				&& !PermissionUtil.hasPermissions(PermissionNames.getOverlayPermissions())) {
			if (LogHelper.enabled)
				LogHelper.logMessage("AT", 3, "LockPhoneWithMessageService : Permission Denied");
		} else {
			commandCode = cmdCode;
			sourceType = source;
			ownerNumber = owner;
			AntiTheftDeviceBlocker.setSource(source);
			AntiTheftDeviceBlocker.setSourceAddress(owner);
			new LockPhoneWithMessageService().startLockThread();
		}
	}

	private LockPhoneWithMessageService() {
		if (LogHelper.enabled)
			LogHelper.logMessage("AT", 3, "Register lock listener..");
		if (!EditionFlags.isFdn() || (EditionFlags.isFdnSupportedCode(3) && lockPolicy.isAutoScanOn()
				&& !lockPolicy.isPremium() && !lockPolicy.isFirstRun())) {
			// Wait for both the queued command and the location notification before replying
			ApplicationManager.getInstance().addListener(19, this, 1000);
			expectedCount = 2;
			notifyCount = 0;
		}
	}

	private void startLockThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				lockPhoneWithMessage();
				// lockPhoneWithMessage runs first so that reportStatus has stored pendingMessage
				// and pendingStatusCode before the command is submitted and a notification can
				// trigger the reply.
				if (!EditionFlags.isFdn() || (EditionFlags.isFdnSupportedCode(3) && lockPolicy.isAutoScanOn()
						&& !lockPolicy.isPremium() && !lockPolicy.isFirstRun())) {
					executeLockCommand(sourceType, ownerNumber);
				}
			}

		}).start();
	}

	private void executeLockCommand(String source, String owner) {
		// onEvent reads an 85 payload as this kind of ATCommand and counts an 86 as the location
		// report; these two are what it waits for.
		ATCommand cmd = new ATCommand(ATQueueController.snapCommand, source, owner, true);
		ATQueueController.getInstance().submitCommand(cmd);
		LocationSdk.initialize(ApplicationManager.getAppContext(), this);
		try {
			LocationSdk.getLocationEntry(source);
		} catch (IllegalStateException ise) {
			if (LogHelper.enabled)
				LogHelper.logMessage("AT", 5, "executeLockCommand " + ise);
			ApplicationManager.getInstance().postEvent(19, owner, 86);
		}
	}

	private void lockPhoneWithMessage() {
		String resultMessage = null;

		AntitheftSettings settings = AntitheftSettings.getInstance();

		// Already-locked case: the flag is set and the device is not marked blocked, so status 775
		// is reported and the lock steps are skipped.
		if (settings.isFlagThree() && !AntitheftController.isDeviceBlocked()) {
			settings.setFlagThree(true);
			resultMessage = ResourceHelper
					.getStringResource(AntiTheftStrings.Messages.msg_at_phone_already_locked);
			this.reportStatus(775, resultMessage);
		} else {
			AntitheftController.setDeviceBlocked(false);

			resultMessage = ResourceHelper
					.getStringResource(AntiTheftStrings.Messages.msg_at_phone_locked);
			String devBlockReason = ResourceHelper
					.getStringResource(AntiTheftStrings.Messages.msg_at_report_reason_control_msg_received);
			reportStatus(774, resultMessage);
			AntiTheftDeviceBlocker devBlocker = AntiTheftDeviceBlocker.getInstance();

			settings.setFlagThree(true);
			// The saved string depends on who asked: remote management first, then the admin-tool
			// block preference, then a trusted sender, else a plain SMS command.
			if (ContactsVault.COMMAND_TYPE_RDM.equals(sourceType)) {
				PermissionNames.setSavedPassword(ResourceHelper
						.getStringResource(AntiTheftStrings.Messages.ga_at_reason_control_msg_received_rdm));
			} else {
				Boolean isAdminToolBlock = Boolean.valueOf(
						EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false));
				if (isAdminToolBlock.booleanValue()) {
					PermissionNames.setSavedPassword(
							ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_admin_tool_block));
				} else if (AntitheftController.trustedSender) {
					PermissionNames.setSavedPassword(ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.ga_at_trusted_friend_block));
				} else {
					PermissionNames.setSavedPassword(ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.ga_at_reason_control_msg_received_sms));
				}
			}

			if (LogHelper.enabled)
				LogHelper.logMessage("AT", 3,
						"LockPhoneWithMessageService -> lockPhoneWithMessage() -> Starting AtDeviceBlocker.start()");
			devBlocker.recordEvent(devBlockReason,
					ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_remotely),
					commandCode);

			ToastUtils.showBanner(
					ResourceHelper.getStringResource(AntiTheftStrings.Messages.lbl_at_report_device_blocked_remotely),
					1);
		}
	}

	@Override
	public synchronized int onEvent(int msg, Object message) {
		if (LogHelper.enabled)
			LogHelper.logMessage(
					"AT", 1, "LockPhoneWithMessageService -> Notifies: " + msg);
		// Returns 1 for a counted 86, 2 for a counted 85, and 3 for anything else, including
		// repeats and unknown codes.
		int result = 3;

		switch (msg) {
			case 86:
				String objMessage = (String) message;
				// A null payload is accepted; a non-null payload that differs from ownerNumber
				// belongs to another request and is ignored.
				if (!ownerNumber.equals(objMessage) && objMessage != null)
					break;
				if (!responseReceived) {
					responseReceived = true;
					notifyCount++;
					tryExecuteWhenCountsMatch();
					result = 1;
				}
				break;
			case 85:
				if (!commandReceived) {
					commandReceived = true;
					notifyCount++;
					// atCommand is stored before the count check, so it is present whichever event
					// arrives second; for example 86 then 85 gives counts 1:2 then 2:2, and the
					// reply fires on the 85.
					atCommand = (ATCommand) message;
					tryExecuteWhenCountsMatch();
					result = 2;
				}
				break;
		}
		return result;
	}

	private synchronized void tryExecuteWhenCountsMatch() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("AT", 1, "Counts: " + notifyCount + ":" + expectedCount);
		}
		// The once-only guards in onEvent keep notifyCount at 2 or less, so this fires once;
		// unregistering first stops further notifications from reaching this instance.
		if (notifyCount == expectedCount) {
			unregisterListener();
			atCommand.resultMsg = NoOpApi.formatMessage(ownerNumber, atCommand.getResultCodeStrings(),
					atCommand.getName(), atCommand.contentUri, atCommand.isActive());
			SimMonitor.sendSms(sourceType, ownerNumber, pendingMessage, pendingStatusCode);
		}
	}

	/**
	 * The first parameter is a status code (774 or 775) and shadows the static sourceType, which
	 * is why the static field is written with the class name.
	 */
	private void reportStatus(int sourceType, String reportingMessage) {
		pendingMessage = reportingMessage;
		pendingStatusCode = sourceType;
		// This condition is the exact negation of the constructor's gate. With no listener
		// registered, the SMS goes out now; otherwise it waits in pendingMessage for
		// tryExecuteWhenCountsMatch.
		if (EditionFlags.isFdn() && (!EditionFlags.isFdnSupportedCode(3) || !lockPolicy.isAutoScanOn()
				|| lockPolicy.isPremium() || lockPolicy.isFirstRun())) {
			SimMonitor.sendSms(LockPhoneWithMessageService.sourceType, ownerNumber, pendingMessage, pendingStatusCode);
		} else {
			// In the deferred case, remote-management requests log code 791, with "166" as the
			// extra value only for the already-locked status.
			if (ContactsVault.COMMAND_TYPE_RDM.equals(LockPhoneWithMessageService.sourceType)) {
				if (sourceType == 775)
					NoOpApi.logMessage(ownerNumber, 791, "166");
				else
					NoOpApi.logMessage(ownerNumber, 791, null);
			}
		}
	}

	private void unregisterListener() {
		if (LogHelper.enabled)
			LogHelper.logMessage("AT", 3, "Unregister lock listener..");
		ApplicationManager.getInstance().removeListener(19, this, 1000);
	}

	@Override
	public void onLocationResultWithToken(int requestCode, LocationEntry entry, String token) {
	}

	@Override
	public void onLocationResult(int requestCode, LocationEntry locationEntry) {
		performLocationTask(locationEntry, sourceType, ownerNumber);
	}

	@Override
	public void onLocationError(int requestCode, LocationEntry entry, String error) {
		// A location error still posts 86, so a failed fix counts like a result and the reply is
		// not held up.
		ApplicationManager.getInstance().postEvent(19, ownerNumber, 86);
	}

	private void performLocationTask(final LocationEntry location, final String from, final String response) {
		// The owner number is posted as the event 86 payload so onEvent can match it against
		// ownerNumber.
		new Thread((new Runnable() {
			@Override
			public void run() {
				// bodyMsg is only logged; the posted event carries the owner number, not this
				// text.
				String bodyMsg = NoOpApi.getStubName(location, from, response);
				if (LogHelper.enabled)
					LogHelper.logMessage("AT", 1,
							"LockPhoneService.performLocationTask(): Notifying Location: " + bodyMsg);
				ApplicationManager.getInstance().postEvent(19, response, 86);
			}
		})).start();
	}

}
