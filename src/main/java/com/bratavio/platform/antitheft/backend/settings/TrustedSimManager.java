package com.bratavio.platform.antitheft.backend.settings;

import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.constants.SettingsFiles;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that manages the list of trusted sims.
 */
public class TrustedSimManager {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static TrustedSimManager instance = null;

    /**
     * Each entry is an SmsMessage used as a holder: the address field carries the SIM title and
     * the body carries the IMSI.
     */
    private Vector sims = new Vector();
    /**
     * Settings key for the trusted SIM file. It is resolved once, when the class is loaded.
     */
    private static final String trustedSimsKey = ResourceHelper.getStringResource(SettingsFiles.trustedSimsSettingsFile); 

    /**
     * The TrustedSimManager constructor. Loads the trusted SIM list
     * from the settings file.
     */
    private TrustedSimManager() {
        // A failed load is only logged, so a new instance can start with an empty list.
        loadFromSettings();
    }

    /**
     * This method is used to create the current instance.
     *
     * @return the created instance
     */
    public static TrustedSimManager getInstance() {
        if (instance == null) {
            instance = new TrustedSimManager();
        }
        return instance;
    }

    /**
     * Adds trusted SIM to the saved list.
     *
     * @param sim trusted SIM to be added.
     */
    public void addSim(SmsMessage sim) {
        if (LogHelper.enabled)
            LogHelper.logMessage("AT", 1,"AT :Trusted Sim added " + sim.getBody());
        // The list is changed first and then rewritten as a whole. A failed write is only logged,
        // so memory and file can differ.
        sims.addElement(sim);
        saveSims();
    }

    /**
     * Sets the title of a trusted SIM in the saved list.
     *
     * @param sim trusted SIM whose title is changed.
     * @param title SIM title to be set
     */
    public void setSimTitle(SmsMessage sim, String title) {

        Vector vGetSims = getSims();
        SmsMessage simMsg = null;

        // Entries are matched by IMSI (body), not by reference. Only the first match is renamed.
        // When nothing matches, the unchanged list is still saved.
        for (int i=0; i < vGetSims.size(); i++) {
            simMsg = (SmsMessage)vGetSims.get(i);

            if (simMsg.getBody().equals(sim.getBody())) {
                simMsg.setAddress(title);
                break;
            }
        }

        saveSims();
    }

    /**
     * Returns the whole list of trusted SIMs.
     *
     * @return trusted SIMs.
     */
    public Vector getSims() {
        // This is the live list, not a copy, so changes made through it are not saved until
        // another call saves.
        return sims;
    }

    /**
     * Loads the list of trusted SIMs from the settings file.
     *
     * @return True if the operation is successful else false.
     */
    private boolean loadFromSettings() {

        try {
            SimStorage storage = new SimStorage();

            // Returns false when nothing is stored or reading fails. In that case the in-memory
            // list is left as it was.
            if (storage.readFromSettings()) {
                return true;
            }
        }
        catch (Exception e) {
            if (LogHelper.enabled) LogHelper.logMessage("TRUSTED_SIMS_LIST", 5, e.toString());
        }

        return false;
    }

    /**
     * Clears the whole list.
     *
     */
    public void clear() {
        // The file is reset to its default first and then read back, so the list follows the
        // default content.
        SettingsFileStore.restoreDefault(trustedSimsKey);
        loadFromSettings();
    }

    /**
     * Saves the list of trusted SIMs in to the settings file.
     */
    private void saveSims() {
        try {
            SimStorage contactStorage = new SimStorage();
            contactStorage.writeToSettings();
        }
        catch (Exception e) {
            if (LogHelper.enabled) LogHelper.logMessage("TRUSTED_SIMS_LIST", 5, e.toString());
        }
    }

    /**
     * Removes the specific sims from the list.
     *
     * @param sim object to be removed from the list.
     * @return true if the sim is removed else false
     */
    public boolean removeSim(SmsMessage sim) {
        // Removes the first entry equal to sim. The list is saved even when nothing was removed.
        boolean success = sims.removeElement(sim);
        saveSims();
        return success;
    }

    /**
     * class to interact with the JSON trusted SIMs list.
     */
    private class SimStorage {
        String arrayKey = "trustedSims";
        String titleKey = "simTitle";
        String imsiKey = "IMSI";

        /**
         * To read trusted SIMs into the list.
         *
         * @return True if the operation is successfull else false.
         */
        public boolean readFromSettings() {

            boolean retValue = false;

            try {
                JSONObject jTrustedSims = SettingsFileStore.read(trustedSimsKey);

                if (jTrustedSims != null) {

                    // With org.json a missing key throws here, before the clear, so the current
                    // list survives and the read returns false.
                    JSONArray trustedSimArray = jTrustedSims.getJSONArray(arrayKey);

                    //To avoid duplicates on refreshing
                    sims.clear();

                    if (trustedSimArray != null) {
                        int simCount = trustedSimArray.length();
                        for (int i = 0; i < simCount; i++) {
                            // A malformed entry throws mid-loop. This leaves the list partly
                            // filled and makes the read return false.
                            JSONObject trustedSimsEntry = trustedSimArray.getJSONObject(i);

                            SmsMessage smsMsg = new SmsMessage();
                            smsMsg.setAddress(trustedSimsEntry.getString(titleKey));
                            smsMsg.setBody(trustedSimsEntry.getString(imsiKey));

                            sims.addElement(smsMsg);
                        }
                    }

                    retValue = true;
                }
            }
            catch (Exception e) {
                if (LogHelper.enabled) LogHelper.logWithStackTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e, true);
            }
            return retValue;
        }

        /**
         * To Write the JSON trusted SIMs list to the settings file.
         */
        public void writeToSettings() {
            try {
                // Resulting shape: {"trustedSims":[{"simTitle":title,"IMSI":imsi}, ...]}.
                JSONObject trustedSims = new JSONObject();
                JSONArray trustedSimsArray = new JSONArray();

                // Pack trusted SIMs to JSON
                int sim_count = sims.size();

                for (int a = 0; a < sim_count; a++) {

                    JSONObject singleTrustedSim = new JSONObject();
                    SmsMessage sim = (SmsMessage)sims.elementAt(a);

                    singleTrustedSim.put(titleKey, sim.getAddress());
                    singleTrustedSim.put(imsiKey, sim.getBody());

                    trustedSimsArray.put(singleTrustedSim);
                }
                trustedSims.put(arrayKey, trustedSimsArray);

                // Write JSON to settings file
                try {
                    // Only the file write is guarded by the manager's lock. Packing the list above
                    // is not.
                    synchronized(TrustedSimManager.this) {
                        SettingsFileStore.writeJson(trustedSimsKey, trustedSims);
                    }
                }
                catch (Exception e) {
                    if (LogHelper.enabled) LogHelper.logWithStackTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e, true);
                }
            }
            catch (Exception e) {
                if (LogHelper.enabled) LogHelper.logWithStackTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e, true);
            }
        }
    }
}
