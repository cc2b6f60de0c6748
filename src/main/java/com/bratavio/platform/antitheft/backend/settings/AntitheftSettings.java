/*
 * Holds the device's anti-theft settings in one lazily created object that loads itself from two
 * JSON stores and writes them back on most changes. The constructor calls read, and when read
 * reports failure it falls back to resetToDefaults. Setters that persist call writeToStorage,
 * which serialises every stored field through the inner JsonConversion class, so each write
 * replaces both stores with the full current state. The main store holds the options, numbers,
 * names and message, while the second store holds only the blocked flag. The SIM identifiers, the
 * counters and the block-screen session flags live only in memory and return to their initial
 * values whenever the object is recreated.
 */
package com.bratavio.platform.antitheft.backend.settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntitheftSettings {
    /**
     * The single shared object; resetSettings sets it back to null so the next getInstance builds
     * a new one from the restored stores.
     */
    private static AntitheftSettings instance;
    /**
     * Name of the main store, looked up once from a string resource when the class loads; read,
     * write and resetSettings all use it.
     */
    private static final String settingsFileName = ResourceHelper.getStringResource(Messages.ANTITHEFT_SETTINGS_FILENAME);
    /**
     * Name of the second store, which holds only the isPhoneBlocked flag put there by write.
     */
    private static final String blockStateFileName = ResourceHelper.getStringResource(Messages.ANTITHEFT_SETTINGS_FILENAME2);
    private String nameOnBlockedDevice;
    private String numberOnBlockedDevice;
    private String phoneName1;
    private String phoneName2;
    /**
     * Kept in memory only: no key in JsonConversion stores it, so it is null after each new
     * instance until setPreviousSim1Identifier runs.
     */
    private String previousSim1Identifier;
    private String previousSim2Identifier;
    private String phoneNumber1;
    private String phoneNumber2;
    private boolean previouslyBlockedForSimChange;
    private boolean antitheftEnabled;
    private boolean blockOnSimChange;
    private boolean blockOnAirplaneMode;
    private boolean notifyOnSimChange;
    private boolean phoneBlocked;
    private boolean autoIntruderImageCapture;
    /**
     * Set only by setPhoneBlockedSilently, so setPhoneBlocked leaves it unchanged, and it is not
     * persisted.
     */
    private boolean phoneBlockedState;
    private boolean firstStart;
    private String blockMessage;
    private boolean useDefaultMsg;
    private String phoneNumberOnBlockMessage;
    private boolean sim1Changed;
    private boolean sim2Changed;
    /**
     * dirty, flagTwo, flagThree and counter are cleared by the constructor and changed only
     * through their plain setters; none of them is persisted.
     */
    private boolean dirty;
    private boolean flagTwo;
    private boolean flagThree;
    private int counter;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The class lock,
     * taken by both the synchronized method and the inner block, makes two threads calling first
     * at once still build only one. The first caller pays for the storage read in the constructor.
     */
    public static synchronized AntitheftSettings getInstance() {
        AntitheftSettings antitheftSettings;
        synchronized (AntitheftSettings.class) {
            if (instance == null) {
                instance = new AntitheftSettings();
            }
            antitheftSettings = instance;
        }
        return antitheftSettings;
    }

    /**
     * The session fields are cleared before readFromStorage runs, so their values do not depend on
     * whether reading succeeds.
     */
    private AntitheftSettings() {
        this.dirty = false;
        this.flagTwo = false;
        this.flagThree = false;
        this.counter = 0;
        // readFromStorage returns false on a missing key, a checksum failure, a null object or any
        // exception; the fields set in resetToDefaults are then overwritten, including any that
        // were read before the failure.
        if (!readFromStorage()) {
            resetToDefaults();
        }
    }

    /**
     * Applies the defaults used when loading fails. It sets memory only and does not write, so the
     * stores stay as they were until the next persisting setter runs. It leaves
     * numberOnBlockedDevice, useDefaultMsg and firstStart at whatever value they already had.
     */
    private void resetToDefaults() {
        this.antitheftEnabled = true;
        this.blockOnSimChange = false;
        this.notifyOnSimChange = false;
        this.blockOnAirplaneMode = false;
        this.autoIntruderImageCapture = true;
        this.previouslyBlockedForSimChange = false;
        this.sim1Changed = false;
        this.sim2Changed = false;
        this.phoneNumber1 = "";
        this.phoneNumber2 = "";
        this.blockMessage = "";
        this.phoneBlocked = false;
        this.nameOnBlockedDevice = "";
        this.phoneNumberOnBlockMessage = "";
        this.phoneName1 = "";
        this.phoneName2 = "";
        this.phoneBlockedState = false;
    }

    /**
     * Delegates with 0 as the second argument.
     */
    public void setBlockOnSimChange(boolean blockOnSimChange) {
        setBlockOnSimChange(blockOnSimChange, 0);
    }

    /**
     * Writes both stores only when the value actually changes, so setting the current value again
     * does no file work.
     */
    public void setBlockOnSimChange(boolean blockOnSimChange, int notify) {
        if (this.blockOnSimChange != blockOnSimChange) {
            this.blockOnSimChange = blockOnSimChange;
            writeToStorage();
        }
    }

    public void setNotifyOnSimChange(boolean notifyOnSimChange) {
        setNotifyOnSimChange(notifyOnSimChange, 0);
    }

    /**
     * Uses the same change-only write as setBlockOnSimChange.
     */
    public void setNotifyOnSimChange(boolean notifyOnSimChange, int notify) {
        if (this.notifyOnSimChange != notifyOnSimChange) {
            this.notifyOnSimChange = notifyOnSimChange;
            writeToStorage();
        }
    }

    public boolean isBlockOnSimChange() {
        return this.blockOnSimChange;
    }

    public boolean isNotifyOnSimChange() {
        return this.notifyOnSimChange;
    }

    /**
     * Stores the value in memory only and does not call writeToStorage. The LogHelper.enabled
     * guard keeps the message string from being built when logging is off.
     */
    public void setPreviousSim1Identifier(String previousSim1Identifier) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "AntitheftSettings -> setPreviousSim1Identifier -> Settings previous SIM 1 identifier to " + previousSim1Identifier);
        }
        this.previousSim1Identifier = previousSim1Identifier;
    }

    public String getPreviousSim1Identifier() {
        return this.previousSim1Identifier;
    }

    /**
     * Follows the same in-memory rule as setPreviousSim1Identifier.
     */
    public void setPreviousSim2Identifier(String previousSim2Identifier) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "AntitheftSettings -> setPreviousSim2Identifier -> Settings previous SIM 2 identifier to " + previousSim2Identifier);
        }
        this.previousSim2Identifier = previousSim2Identifier;
    }

    public String getPreviousSim2Identifier() {
        return this.previousSim2Identifier;
    }

    /**
     * Compares the trimmed argument with the stored text but stores the argument as given. For
     * example, with "Lost" stored, passing "Lost " finds no change and skips the write. A null
     * argument throws NullPointerException from trim.
     */
    public void setBlockMessage(String blockMessage) {
        if (!blockMessage.trim().equals(this.blockMessage)) {
            this.blockMessage = blockMessage;
            writeToStorage();
        }
    }

    /**
     * When useDefaultMsg is true, the text comes from the string resource and the stored message
     * is ignored. For example, with useDefaultMsg false and "Call me" stored, it returns "Call
     * me".
     */
    public String getBlockMessage() {
        return isUseDefaultMsg() ? ResourceHelper.getStringResource(Messages.phone_settings_at_hint_message) : this.blockMessage;
    }

    /**
     * Always writes, even when the value is unchanged, and leaves phoneBlockedState as it was.
     */
    public void setPhoneBlocked(boolean phoneBlocked) {
        this.phoneBlocked = phoneBlocked;
        writeToStorage();
    }

    /**
     * Sets both the persisted flag and the in-memory phoneBlockedState without writing. The stores
     * keep the old value until a later persisting setter runs, which then writes this value too.
     */
    public void setPhoneBlockedSilently(boolean phoneBlocked) {
        this.phoneBlocked = phoneBlocked;
        this.phoneBlockedState = phoneBlocked;
    }

    public boolean isPhoneBlockedState() {
        return this.phoneBlockedState;
    }

    public boolean isPhoneBlocked() {
        return this.phoneBlocked;
    }

    /**
     * Returns true in two cases only. The first is when the ready check with false succeeds and
     * the command is the block command. The second is when neither earlier branch applies and the
     * password matches the stored value. A null password returns false without any check.
     */
    public boolean checkCorruptedCommand(String recievedPassword, String commandName) {
        boolean isCorrupted = false;
        if (recievedPassword != null) {
            // The order matters: checkReadyState(false) is evaluated first for every non-null
            // password, and checkReadyState(true) only when the first branch does not apply.
            if (SettingsUtil.checkReadyState(false) && AntitheftController.blockCommandSms.equalsIgnoreCase(commandName)) {
                isCorrupted = true;
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "PIN corrupted : commnad :" + commandName);
                }
            } else if (SettingsUtil.checkReadyState(true) && !AntitheftController.blockCommandSms.equalsIgnoreCase(commandName)) {
                // For commands other than the block command, this branch yields false. It calls
                // handleCorruptedAlternateContacts(true) even when logging is off, because that
                // call is the left operand of the &&.
                isCorrupted = false;
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "PIN corrupted : commnad :" + commandName);
                }
                if (AntitheftController.handleCorruptedAlternateContacts(true) && LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "AlternateContacts corrupted : commnad :" + commandName);
                }
            } else {
                // The received password is compared only here, through matchesStoredValue.
                isCorrupted = SettingsUtil.matchesStoredValue(recievedPassword);
            }
        }
        return isCorrupted;
    }

    /**
     * Always writes, whether or not the value changed.
     */
    public void setUseDefaultMsg(boolean useDefaultMsg) {
        this.useDefaultMsg = useDefaultMsg;
        writeToStorage();
    }

    public boolean isUseDefaultMsg() {
        return this.useDefaultMsg;
    }

    public boolean isFirstStart() {
        return this.firstStart;
    }

    /**
     * Always writes; read treats a missing firstStart key as true.
     */
    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
        writeToStorage();
    }

    /**
     * Restores both stores to their defaults and drops the shared instance, but this object's
     * fields keep their values. Callers still holding a reference see the old settings, while
     * getInstance afterwards loads from the restored stores.
     */
    public void resetSettings() {
        SettingsFileStore.restoreDefault(settingsFileName);
        SettingsFileStore.restoreDefault(blockStateFileName);
        instance = null;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 1, "Antitheft settings reset  ");
        }
    }

    /**
     * Any exception from JsonConversion is logged and turned into false, so a read failure reaches
     * the constructor only as a false result.
     */
    private boolean readFromStorage() {
        try {
            return new JsonConversion().read();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL", 5, " ", e);
            }
            return false;
        }
    }

    /**
     * Failures are logged and swallowed: the in-memory value stays changed even when the stores
     * were not updated, and the caller is not told.
     */
    private void writeToStorage() {
        try {
            new JsonConversion().write();
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL", 5, " ", ex);
            }
        }
    }

    public void notifyChange(String setting, int notify) {
    }

    public boolean isBlockOnAirplaneMode() {
        return this.blockOnAirplaneMode;
    }

    /**
     * On a change, it calls notifyChange with the resource text and the flags before writing both
     * stores.
     */
    public void setBlockOnAirplaneMode(boolean blockOnAirplaneMode, int flags) {
        if (this.blockOnAirplaneMode != blockOnAirplaneMode) {
            this.blockOnAirplaneMode = blockOnAirplaneMode;
            notifyChange(ResourceHelper.getStringResource(Messages.msg_at_report_airplane_block_setting_changed), flags);
            writeToStorage();
        }
    }

    public boolean isSim1Changed() {
        return this.sim1Changed;
    }

    /**
     * Uses the same change-only write as the other SIM and block options.
     */
    public void setSim1Changed(boolean sim1Changed) {
        if (this.sim1Changed != sim1Changed) {
            this.sim1Changed = sim1Changed;
            writeToStorage();
        }
    }

    public boolean isSim2Changed() {
        return this.sim2Changed;
    }

    public void setSim2Changed(boolean sim2Changed) {
        if (this.sim2Changed != sim2Changed) {
            this.sim2Changed = sim2Changed;
            writeToStorage();
        }
    }

    public boolean isPreviouslyBlockedForSimChange() {
        return this.previouslyBlockedForSimChange;
    }

    /**
     * Writes only on a real change, like the SIM flags.
     */
    public void setPreviouslyBlockedForSimChange(boolean previouslyBlockedForSimChange) {
        if (this.previouslyBlockedForSimChange != previouslyBlockedForSimChange) {
            this.previouslyBlockedForSimChange = previouslyBlockedForSimChange;
            writeToStorage();
        }
    }

    /**
     * Defaults to true both in resetToDefaults and when the key is absent from the store.
     */
    public boolean isAutoIntruderImageCapture() {
        return this.autoIntruderImageCapture;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Kept in memory only; no storage write follows.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isFlagTwo() {
        return this.flagTwo;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public boolean isFlagThree() {
        return this.flagThree;
    }

    public void setFlagThree(boolean flagThree) {
        this.flagThree = flagThree;
    }

    /**
     * Kept in memory only and starts at 0 on every new instance.
     */
    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * Maps the outer fields to JSON; read and write must use the same key strings, since files
     * already on storage depend on them.
     */
    // Session state of the block screen, kept in memory only.
    private boolean callActive;
    /**
     * These fields start as false or 0 on each new instance and are never written to either store.
     */
    private boolean deviceAdminEnabled;
    private boolean dialerLaunched;
    private int fingerprintFailCount;
    private boolean blockScreenShownOnBoot;
    private boolean blockedForReboot;
    private boolean alternateUnblock;

    /**
     * Reports the persisted antitheftEnabled option, which defaults to true.
     */
    public boolean isTrackingEnabled() {
        return this.antitheftEnabled;
    }

    /**
     * Returns callActive, the flag set by setCallActive.
     */
    public boolean isCallRecognizerEnabled() {
        return this.callActive;
    }

    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
    }

    public void setDeviceAdminEnabled(boolean deviceAdminEnabled) {
        this.deviceAdminEnabled = deviceAdminEnabled;
    }

    /** The block screen takes unlock and call actions while the phone is blocked. */
    public boolean isAllowedToUnlock() {
        return this.phoneBlocked;
    }

    public void setDialerLaunched(boolean dialerLaunched) {
        this.dialerLaunched = dialerLaunched;
    }

    /**
     * Kept in memory only; a new instance after resetSettings starts it at 0 again.
     */
    public int getFingerprintFailCount() {
        return this.fingerprintFailCount;
    }

    public void setFingerprintFailCount(int fingerprintFailCount) {
        this.fingerprintFailCount = fingerprintFailCount;
    }

    /** The full-screen block is shown while the phone is blocked. */
    public boolean isFullScreenBlockEnabled() {
        return this.phoneBlocked;
    }

    /** The block screen is shown again after a reboot or a call while the phone stays blocked. */
    public boolean showBlockScreenOnRebootEvent() {
        return this.phoneBlocked;
    }

    public boolean getBlockScreenShownOnBoot() {
        return this.blockScreenShownOnBoot;
    }

    public void setBlockScreenShownOnBoot(boolean shown) {
        this.blockScreenShownOnBoot = shown;
    }

    public void setBlockedForReboot(boolean blockedForReboot) {
        this.blockedForReboot = blockedForReboot;
    }

    public void setAlternateUnblock(boolean alternateUnblock) {
        this.alternateUnblock = alternateUnblock;
    }

    /**
     * It is an inner class so its methods can read and assign the outer instance's fields
     * directly; each read or write call creates a fresh one.
     */
    private class JsonConversion {
        /**
         * The key constants are assigned in the constructor, but read and write spell the same
         * strings as literals. A key changed in one place must therefore be changed in all three.
         */
        final String antitheftEnabledKey;
        final String blockOnSimChangeKey;
        final String notifyOnSimChangeKey;
        final String blockOnAirplaneModeKey;
        final String autoIntruderImageCaptureKey;
        final String previouslyBlockedKey;
        final String isSim1ChangedKey;
        final String isSim2ChangedKey;
        final String phoneNumber1Key;
        final String phoneNumber2Key;
        final String remoteWipeFolderListKey;
        final String blockMessageKey;
        final String phoneNumberOnBlockMessageKey;
        final String numberOnBlockedDeviceKey;
        final String nameOnBlockedDeviceKey;
        final String phoneName1Key;
        final String phoneName2Key;
        final String useDefaultMsgKey;
        final String firstStartKey;
        final String isPhoneBlockedKey;

        private JsonConversion() {
            this.antitheftEnabledKey = "antitheftEnabled";
            this.blockOnSimChangeKey = "blockOnSimChangeEnabled";
            this.notifyOnSimChangeKey = "notifyOnSimChangeEnabled";
            this.blockOnAirplaneModeKey = "blockOnAirplaneModeEnabled";
            this.autoIntruderImageCaptureKey = "autoIntruderImageCaptureEnabled";
            this.previouslyBlockedKey = "previouslyBlockedForSimChange";
            this.isSim1ChangedKey = "isSim1Changed";
            this.isSim2ChangedKey = "isSim2Changed";
            this.phoneNumber1Key = "phoneNumber1";
            this.phoneNumber2Key = "phoneNumber2";
            this.remoteWipeFolderListKey = "remoteWipeFolderList";
            this.blockMessageKey = "blockMessage";
            this.phoneNumberOnBlockMessageKey = "phoneNumberOnBlockMessage";
            this.numberOnBlockedDeviceKey = "numberOnBlockedDevice";
            this.nameOnBlockedDeviceKey = "nameOnBlockedDevice";
            this.phoneName1Key = "phoneName1";
            this.phoneName2Key = "phoneName2";
            this.useDefaultMsgKey = "useDefaultMsg";
            this.firstStartKey = "firstStart";
            this.isPhoneBlockedKey = "isPhoneBlocked";
        }

        /**
         * Returns false when the main store fails its checksum or is null, when a key read with a
         * get method is missing, or when the second store is read and comes back null. An
         * exception anywhere is logged and also gives false.
         */
        public boolean read() {
            try {
                boolean result = true;
                // Each store's presence is checked before reading, because the choice of source
                // for the blocked flag below depends on it.
                boolean hasSettingsFile = SettingsFileStore.contains(AntitheftSettings.settingsFileName);
                boolean hasBlockStateFile = SettingsFileStore.contains(AntitheftSettings.blockStateFileName);
                JSONObject jsonSetting = SettingsFileStore.read(AntitheftSettings.settingsFileName);
                // A checksum failure wipes both stores and reports corruption, and result becomes
                // false, so the constructor applies resetToDefaults.
                if (!SettingsFileStore.verifyChecksum(jsonSetting)) {
                    SettingsFileStore.restoreDefault(AntitheftSettings.settingsFileName);
                    SettingsFileStore.restoreDefault(AntitheftSettings.blockStateFileName);
                    ApplicationManager.getInstance().setLevel(3);
                    result = false;
                } else if (jsonSetting == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 5, "**MAJOR** Anti-theft settings could not be reset!");
                    }
                    result = false;
                } else {
                    // The opt reads supply a default for a missing key. For example, a store
                    // lacking antitheftEnabled loads it as true. A store lacking
                    // notifyOnSimChangeEnabled also loads it as true, although resetToDefaults
                    // sets that option to false.
                    AntitheftSettings.this.antitheftEnabled = jsonSetting.optBoolean("antitheftEnabled", true);
                    // optBoolean without a default yields false for a missing or non-boolean
                    // value.
                    AntitheftSettings.this.blockOnSimChange = jsonSetting.optBoolean("blockOnSimChangeEnabled");
                    AntitheftSettings.this.notifyOnSimChange = jsonSetting.optBoolean("notifyOnSimChangeEnabled", true);
                    AntitheftSettings.this.blockOnAirplaneMode = jsonSetting.optBoolean("blockOnAirplaneModeEnabled", false);
                    AntitheftSettings.this.autoIntruderImageCapture = jsonSetting.optBoolean("autoIntruderImageCaptureEnabled", true);
                    AntitheftSettings.this.previouslyBlockedForSimChange = jsonSetting.optBoolean("previouslyBlockedForSimChange", false);
                    AntitheftSettings.this.sim1Changed = jsonSetting.optBoolean("isSim1Changed", false);
                    AntitheftSettings.this.sim2Changed = jsonSetting.optBoolean("isSim2Changed", false);
                    AntitheftSettings.this.phoneNumber1 = jsonSetting.optString("phoneNumber1");
                    AntitheftSettings.this.phoneNumber2 = jsonSetting.optString("phoneNumber2");
                    // The folder list must be present as a JSON array, or getJSONArray throws and
                    // read returns false; write always stores an empty one.
                    JSONArray jArrayRemoteWipeFolderList = jsonSetting.getJSONArray("remoteWipeFolderList");
                    String[] remoteWipeFolderList = new String[jArrayRemoteWipeFolderList.length()];
                    // These get reads have no default: a missing key throws JSONException, which
                    // the outer catch turns into false. Fields already assigned above stay in
                    // place until resetToDefaults overwrites them.
                    AntitheftSettings.this.blockMessage = jsonSetting.getString("blockMessage");
                    AntitheftSettings.this.phoneNumberOnBlockMessage = jsonSetting.getString("phoneNumberOnBlockMessage");
                    AntitheftSettings.this.numberOnBlockedDevice = jsonSetting.getString("numberOnBlockedDevice");
                    AntitheftSettings.this.nameOnBlockedDevice = jsonSetting.getString("nameOnBlockedDevice");
                    AntitheftSettings.this.phoneName1 = jsonSetting.getString("phoneName1");
                    AntitheftSettings.this.phoneName2 = jsonSetting.getString("phoneName2");
                    // A missing useDefaultMsg also fails the read, while firstStart defaults to
                    // true when absent.
                    AntitheftSettings.this.useDefaultMsg = jsonSetting.getBoolean("useDefaultMsg");
                    AntitheftSettings.this.firstStart = jsonSetting.optBoolean("firstStart", true);
                    // The block state comes from the main settings unless only the main file is present without the second one
                    JSONObject jsonPhone = jsonSetting;
                    // The second store is read when the main store is absent or the second one
                    // exists. For example, with both present the second store is read, and with
                    // only the main store present the flag is taken from jsonSetting.
                    if (!hasSettingsFile || hasBlockStateFile) {
                        jsonPhone = SettingsFileStore.read(AntitheftSettings.blockStateFileName);
                        // A checksum failure here wipes both stores and returns at once, before
                        // phoneBlocked is assigned.
                        if (!SettingsFileStore.verifyChecksum(jsonPhone)) {
                            SettingsFileStore.restoreDefault(AntitheftSettings.settingsFileName);
                            SettingsFileStore.restoreDefault(AntitheftSettings.blockStateFileName);
                            ApplicationManager.getInstance().setLevel(3);
                            return result;
                        }
                        if (jsonPhone == null) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("AT", 5, "**MAJOR** Anti-theft settings2 could not be reset!");
                            }
                            return false;
                        }
                    }
                    // getBoolean throws if the key is missing, which makes read return false
                    // through the catch.
                    AntitheftSettings.this.phoneBlocked = jsonPhone.getBoolean("isPhoneBlocked");
                }
                return result;
            } catch (Exception ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.read()", ex, true);
                }
            }
            return false;
        }

        /**
         * Builds both objects fresh from the current fields, so every call rewrites the complete
         * state, including values the caller did not change.
         */
        public void write() {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonPhone = new JSONObject();
                jsonObject.put("antitheftEnabled", AntitheftSettings.this.antitheftEnabled);
                jsonObject.put("blockOnSimChangeEnabled", AntitheftSettings.this.blockOnSimChange);
                jsonObject.put("notifyOnSimChangeEnabled", AntitheftSettings.this.notifyOnSimChange);
                jsonObject.put("blockOnAirplaneModeEnabled", AntitheftSettings.this.blockOnAirplaneMode);
                jsonObject.put("autoIntruderImageCaptureEnabled", AntitheftSettings.this.autoIntruderImageCapture);
                jsonObject.put("previouslyBlockedForSimChange", AntitheftSettings.this.previouslyBlockedForSimChange);
                jsonObject.put("isSim1Changed", AntitheftSettings.this.sim1Changed);
                jsonObject.put("isSim2Changed", AntitheftSettings.this.sim2Changed);
                jsonObject.put("phoneNumber1", AntitheftSettings.this.phoneNumber1);
                jsonObject.put("phoneNumber2", AntitheftSettings.this.phoneNumber2);
                // write always stores an empty array under this key, which satisfies the
                // getJSONArray requirement in read.
                JSONArray jArrayRemoteWipeFolderList = new JSONArray();
                jsonObject.put("remoteWipeFolderList", jArrayRemoteWipeFolderList);
                jsonObject.put("blockMessage", AntitheftSettings.this.blockMessage);
                jsonObject.put("phoneNumberOnBlockMessage", AntitheftSettings.this.phoneNumberOnBlockMessage);
                jsonObject.put("numberOnBlockedDevice", AntitheftSettings.this.numberOnBlockedDevice);
                jsonObject.put("nameOnBlockedDevice", AntitheftSettings.this.nameOnBlockedDevice);
                jsonObject.put("phoneName1", AntitheftSettings.this.phoneName1);
                jsonObject.put("phoneName2", AntitheftSettings.this.phoneName2);
                jsonObject.put("useDefaultMsg", AntitheftSettings.this.useDefaultMsg);
                jsonObject.put("firstStart", AntitheftSettings.this.firstStart);
                // The blocked flag goes only into the second object; read takes it from there
                // whenever that store exists.
                jsonPhone.put("isPhoneBlocked", AntitheftSettings.this.phoneBlocked);
                try {
                    // Locking on the outer instance keeps two writes from interleaving their pair
                    // of store writes; the lock is taken only after both objects are built.
                    synchronized (AntitheftSettings.this) {
                        // The main store is written first. If it throws, the second store is not
                        // written and the inner catch logs the exception.
                        SettingsFileStore.writeJson(AntitheftSettings.settingsFileName, jsonObject);
                        SettingsFileStore.writeJson(AntitheftSettings.blockStateFileName, jsonPhone);
                    }
                } catch (Exception ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithStackTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.write()", ex, true);
                    }
                }
            } catch (Exception ex2) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.write()", ex2, true);
                }
            }
        }
    }
}
