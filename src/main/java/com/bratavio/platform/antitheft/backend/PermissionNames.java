/*
 * Routes numbered remote antitheft commands to their lock, unlock, location, delete, ring, pickup
 * and dial handlers, and formats or forwards the reply for a location result. dispatchCommand uses
 * the key argument as the command source, which getSourceType turns into 1 for the primary source
 * and 0 otherwise, and the message argument as the sender address. A location command registers a
 * fresh LocationInterfaceHelper with LocationSdk and then asks for an entry for that source;
 * sendResponse maps a raw status and LocationEntry to a reply code, then either logs a text event
 * for the secondary source or hands the code to NoOpApi. Card alarms and card flags are read back
 * from EncryptedPrefs to re-register pending work, and savedPassword is static in-memory state
 * shared through its accessors.
 */
package com.bratavio.platform.antitheft.backend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.bratavio.java.common.ContactsVault;
import com.bratavio.java.request.Request;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.LocationUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.SecureDeleteUtil;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationSdk;

public class PermissionNames
{

    /**
     * Kept only in this static field and never written to preferences here, so every caller in the
     * process sees the same value until it is replaced.
     */
    private static String savedPassword = null;

    public static boolean enabled = false;

    /**
     * Sends secure system commands to service for desired operation.
     *
     * @param command - Opcode
     * @param key     - Command source
     * @param message - Source address
     */
    public static void dispatchCommand(int command, String key, String message)
    {
        // Opcodes outside 1 to 8 reach the default branch and are dropped without a log line.
        switch (command)
        {
            case 1:
                // The lock service gets both the numeric source type and the raw key; the type is
                // 1 only when key equals ContactsVault.primarySource.
                LockPhoneWithMessageService.startLock(getSourceType(key), key, message);
                break;

            case 2:
                LockPhoneTask.getInstance().start(getSourceType(key), key, message);
                break;

            case 3:
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("AT", 3, "command Unlock with message service start");
                }
                // Unlocking runs on its own new thread through UnlockPhoneTask.start, so this call
                // returns before the device state changes.
                UnlockPhoneTask unlockPhoneService = new UnlockPhoneTask(key, message);
                unlockPhoneService.start();
                break;

            case 4:
                // Each location command re-initializes the SDK with a new helper carrying this key
                // and message, so the latest command's helper is the one registered.
                LocationInterfaceHelper locationInterfaceHelper = new LocationInterfaceHelper(key, message);
                LocationSdk.initialize(ApplicationManager.getAppContext(), locationInterfaceHelper);
                try
                {
                    // An IllegalStateException from the request is only logged; the caller gets no
                    // error and no reply is produced here.
                    LocationSdk.getLocationEntry(key);

                }
                catch (IllegalStateException e)
                {

                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("AT", 5,
                                "AT helper :GET_LOCATION: " + e);
                    }
                }
                break;

            case 5:
                SecureDeleteUtil.recordSecureDelete(getSourceType(key), key, message);
                break;

            case 6:

                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("AT", 3, "command ring service start");
                }

                com.bratavio.platform.antitheft.backend.RingManager.getInstance().start(key, message);
                break;

            case 7:

                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("AT", 3, "command pickup service start");
                }
                // Pickup and dial create a new task object per command, while opcodes 2 and 6 go
                // through shared getInstance() objects.
                PickupCallTask pickupCallService = new PickupCallTask(key, message);
                pickupCallService.start();
                break;

            case 8:

                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("AT", 3, "command dial service start");
                }
                DialCallService dialCallService = new DialCallService(key, message);
                dialCallService.start();
                break;

            default:
                break;
        }
    }

    /**
     * Sends secure system service commands to service for desired operation with a request.
     *
     * @param command     - Opcode
     * @param contactList - Request to pass on
     * @param message     - Source address
     */
    public static void dispatchServiceCommand(int command, Request contactList, String message)
    {
        // Only opcode 2 is handled; every other opcode is logged and ignored.
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("AT", 1, "AT helper start service2 " + command + ":" + message);
        }
        switch (command)
        {
            case 2:
                // Unlike dispatchCommand's opcode 2, this passes the Request itself rather than a
                // source type and key.
                LockPhoneTask.getInstance().startWithRequest(contactList, message);
                break;

            default:
                break;
        }
    }

    public static void setSavedPassword(String newSavedPassword)
    {
        savedPassword = newSavedPassword;
    }

    public static String getSavedPassword()
    {
        return savedPassword;
    }

    /**
     * Posts a Message carrying this instance as obj to the handler returned by
     * BackgroundHandler.createLooper(), so whoever handles what receives this object.
     */
    public void sendWhat(int what)
    {
        Message msg = new Message();
        msg.what = what;
        msg.obj = this;
        BackgroundHandler.createLooper().sendMessage(msg);
    }

    public static void sendMessage(String clsContacList, String senderAddress, String message)
    {
        // Always uses TelephonyInfo.slotZero; call sendMessageOnSlot to pick another SIM slot.
        PermissionNames.sendMessageOnSlot(clsContacList, senderAddress, message, TelephonyInfo.slotZero);
    }


    public static void sendMessageOnSlot(String clsContacList, String senderAddress, String message, final int slotId)
    {

        if (LogHelper.enabled)
        {
            // The full outgoing text goes into the log when logging is enabled.
            LogHelper.logMessage("AT", 3, "AntitheftServices -> sendMessage() -> Sending message:" + message);
        }

        // send sms
        SmsSendTask.sendSmsOnSlot(clsContacList, senderAddress, message, slotId);

    }

    /**
     * Registers a stored pending antitheft card alarm again.
     */
    public static void resumePendingAlarm()
    {
        // The 0 default means no stored end time; only a positive value re-registers the alarm.
        long nPromoExpiryTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
                "Mobsec", "KEY_AT_END_TIME", 0L);
        // The card defaults to an empty string and is passed on even when empty, as long as an end
        // time exists.
        String promoCard = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                "Mobsec", "KEY_AT_CARD", "");
        if (nPromoExpiryTime > 0)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("AT", 1,
                        "AntitheftService : Found pending alarm event, register it again for " + promoCard);
            }
            AntitheftController.processPromoCardPendingEvent(nPromoExpiryTime, promoCard);
        }
    }

    /**
     * restore PT and AT card
     */
    public static void restoreCardAlerts()
    {
        // Both flags default to false and are checked independently, so either, both or neither
        // card is restored, phone tracker first.
        boolean isPtCardAdded = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_PT_CARD_ADDED", false);
        boolean isAtCardAdded = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_AT_CARD_ADDED", false);

        if (isPtCardAdded)
        {
            AntitheftController.processPhoneTrackerCard();
        }
        if (isAtCardAdded)
        {
            AntitheftController.executeAntitheftCard(7);
        }
    }


    /**
     * Retrieves the list of permission required by AT feature.
     *
     * @return : List of Permission required by AT feature.
     */
    public static String[] getRequiredPermissions()
    {
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // Picks the shorter list when advanced FDN is on unless FDN code 3 is supported and auto
        // scan is on; for example advanced FDN on, code 3 supported and auto scan off gives the
        // shorter list.
        if (EditionFlags.isAdvanceFdn() && !(EditionFlags.isFdnSupportedCode(3)
                && deviceSettings.isAutoScanOn()))
        {
            // This list omits CALL_PHONE, RECORD_AUDIO, the call log permissions and
            // ACCESS_NOTIFICATION_POLICY; "L_WRITE_SD_CARD" is a plain string, not a Manifest
            // constant.
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "L_WRITE_SD_CARD",
                    Manifest.permission.GET_ACCOUNTS};
        }
        else
        {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    "L_WRITE_SD_CARD",
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY};
        }
    }

    /**
     * Retrieves the list overly permission required by AT feature.
     *
     * @return : List of Permission required by AT feature.
     */
    public static String[] getOverlayPermissions()
    {
        // A new one-element array is returned on each call, so callers may modify it.
        return new String[]
                {
                        Manifest.permission.SYSTEM_ALERT_WINDOW
                };
    }

    /**
     * Launches the AT summary activity behind the password screen.
     *
     * @param context - Context to be mapped.
     */
    public static void launchSummaryScreen(Context context)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("AT", 3, "card : launchSummaryScreenWithPassword() : ");
        }
        // The intent is built with the application context but started with the supplied context.
        Intent intentAccordionWithPasswordClass = new Intent(
                ApplicationManager.getAppContext(),
                ScrAntitheftUiActivity.class);
        // The extra tells ScrAntitheftUiActivity to open behind its password screen.
        intentAccordionWithPasswordClass
                .putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

        context.startActivity(intentAccordionWithPasswordClass);
    }

    public static void sendResponse(String clsContacList, String senderAddress, String message, LocationEntry mLocationEntry, int status)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("AT", 3, "AntitheftHelper.sendResponse() :status : " + status + "  source: " + clsContacList + "   sourceAddress:" + senderAddress);
        }

        // statuses other than 1, 2 and 3 are passed on unchanged
        int LOCATION_STATUS = status;
        // Status 2 maps to 816 only for the primary source with a cell location, otherwise to 771;
        // status 3 maps to 772; status 1 maps to 773, or to 812 when the source is not secondary
        // and both GPS and network providers are off.
        if (status == 2)
        {
            LOCATION_STATUS = 816;
            if (!ContactsVault.primarySource.equals(clsContacList) || (!mLocationEntry.isCellLocation()))
            {
                LOCATION_STATUS = 771;
            }
        }
        else if (status == 3)
        {
            LOCATION_STATUS = 772;
        }
        else if (status == 1)
        {

            LOCATION_STATUS = 773;

            if (ContactsVault.secondarySource.equals(clsContacList))
            {
                LOCATION_STATUS = 773;
            }

            else if (!LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext()))
            {
                if (!DeviceInfo.isNetworkProviderEnabled(ApplicationManager.getAppContext()))
                {
                    LOCATION_STATUS = 812;
                }
            }
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("AT", 3, "AntitheftHelper.sendResponse(): LOCATION_STATUS: " + LOCATION_STATUS);
        }

        try
        {

            // For the secondary source a present entry always produces a location text, whatever
            // the status; with no entry, status 1 and code 772 give fixed texts and anything else
            // logs nothing.
            if (ContactsVault.secondarySource.equals(clsContacList))
            {
                if (mLocationEntry != null)
                {
                    String message1 = "";
                    String[] dateTime = formatGpsTimestamps();
                    // A non-cell entry is treated as a GPS fix, with getMcc and getMnc supplying
                    // the latitude and longitude placed in the map link.
                    if (!mLocationEntry.isCellLocation())
                    {

                        String locUrl = ResourceHelper.getStringResource(AntiTheftStrings.Messages.loc_url);
                        String latitude = mLocationEntry.getMcc();
                        String longitude = mLocationEntry.getMnc();

                        String mapsUrl = String.format(ResourceHelper.getStringResource(AntiTheftStrings.Messages.final_gps_url),
                                locUrl, latitude, longitude, dateTime[0], dateTime[1]);

                        message1 = String.format(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_gps_location_values),
                                latitude, longitude, mapsUrl);

                    }
                    else
                    {

                        // Cell entries also put the cell id and LAC into the link, and the message
                        // text holds only the link.
                        String locUrl = ResourceHelper.getStringResource(AntiTheftStrings.Messages.loc_url);
                        String latitude = mLocationEntry.getMcc();
                        String longitude = mLocationEntry.getMnc();
                        String lac = mLocationEntry.getLac();
                        String cid = mLocationEntry.getCellId();

                        String mapsUrl = String.format(ResourceHelper.getStringResource(AntiTheftStrings.Messages.final_cellinfo_url),
                                locUrl, latitude, longitude, cid, lac, dateTime[0], dateTime[1]);

                        message1 = String.format(ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_cell_info_values),
                                mapsUrl);
                    }

                    // Location texts are always logged with code 771, regardless of the mapped
                    // status.
                    AntitheftUtil.logAntitheftEvent(clsContacList, senderAddress, message1, 771);
                }

                else if (status == 1)
                {
                    if (!LocationUtil.isGpsProviderEnabled(ApplicationManager.getAppContext())
                            && !DeviceInfo.isNetworkProviderEnabled(ApplicationManager.getAppContext()))
                    {
                        AntitheftUtil.logAntitheftEvent(clsContacList, senderAddress, ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_no_location),
                                773);

                    }
                    else
                    {
                        AntitheftUtil.logAntitheftEvent(clsContacList, senderAddress, ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_location_unavailable),
                                773);
                    }
                }

                else if (LOCATION_STATUS == 772)
                {
                    String message1 = ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_at_send_loc_later);
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("AT", 3, "LocationInterfaceHelper.sendRespone(): " + message1);
                    }
                    AntitheftUtil.logAntitheftEvent(clsContacList, senderAddress, message1, 772);
                }
            }

            else
            {
                // The mapping above never produces 809 or 819, so these arrive only as unchanged
                // input statuses; code 772 is dropped here and every other code goes to
                // logMessage.
                if ((LOCATION_STATUS == 809) || (LOCATION_STATUS == 819))
                {
                    NoOpApi.showMessage(senderAddress, message, LOCATION_STATUS, mLocationEntry);
                }
                else if (LOCATION_STATUS != 772)
                {
                    NoOpApi.logMessage(senderAddress, LOCATION_STATUS, mLocationEntry);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from formatting or delivery is logged and swallowed, so the caller
            // never sees a failure.
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("AT", 5, "LocationInterfaceHelper.sendRespose(): Exception: ", e);
            }
        }
    }

    //---------------------------------------------------
    //to format time and date of GPS location message
    private static String[] formatGpsTimestamps()
    {
        String deviceTimeStamp[] = new String[2];
        String dateFormatPattern = ResourceHelper.getStringResource(AntiTheftStrings.Messages.format_date_gps_loc);
        String timeFormatPattern = ResourceHelper.getStringResource(AntiTheftStrings.Messages.format_time_gps_loc);

        // One timestamp feeds both strings so the date and time in the link refer to the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();
        String dateString = DateUtils.formatDate(currentTimeMillis, dateFormatPattern);
        String timeString = DateUtils.formatDate(currentTimeMillis, timeFormatPattern);

        deviceTimeStamp[0] = dateString;
        deviceTimeStamp[1] = timeString;
        return deviceTimeStamp;
    }

    // 1 when the command came from the primary source, otherwise 0
    private static int getSourceType(String source)
    {
        // Blank sources give 0 before any comparison; only an exact match with the primary source
        // gives 1.
        return !StringUtils.isBlank(source) && source.equals(ContactsVault.primarySource) ? 1 : 0;
    }

}
