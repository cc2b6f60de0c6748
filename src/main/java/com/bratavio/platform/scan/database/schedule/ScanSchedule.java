/*
 * Holds one scheduled scan (a scan type, optional data names, and inherited entity fields) and
 * starts the matching antivirus scan when reset() is called. reset() first logs the schedule and,
 * for status 0, records the current time through ScheduleScanController. It then switches on the
 * scan type and calls AntivirusSdk.scanPaths with a first argument chosen per type; types 2 and 4
 * also pass the data names as an array.
 */
package com.bratavio.platform.scan.database.schedule;

import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.utils.AbstractEntity;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;

import java.util.ArrayList;

public class ScanSchedule extends AbstractEntity {

    /**
     * Selects the branch of reset(); a value outside 0 to 4 matches no case, so reset() only logs
     * and maybe records the time, and starts no scan.
     */
    private int scanType = 0;
    
    /**
     * Only scan types 2 and 4 read this list; the setter accepts null, which those branches turn
     * into a null array argument.
     */
    private ArrayList<String> dataNames = new ArrayList<String>(1);
    
    public ScanSchedule() {
    }
    
    public ScanSchedule(String primaryKey) {
        super(primaryKey);
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public ArrayList<String> getDataNames() {
        return dataNames;
    }

    public void setDataNames(ArrayList<String> dataNames) {
        this.dataNames = dataNames;
    }

    @Override
    public void reset() {
        
        if(LogHelper.enabled){
            // Attempts and errors are formatted together as a time of day, and the status is
            // labelled as the frequency.
            LogHelper.logMessage("SCANNER", 1, "ScanSchedule: execute() : ScanType : "+getScanType()+" | Frequency : "+ getStatus()+" , at "+ToastUtils.formatTime(getAttempts(), getErrors()));
        }
        
        // frequency 0: remember when this schedule last ran
        if(0 == getStatus()) {
            ScheduleScanController.setLastOnChargingExecuted(System.currentTimeMillis());
        }

        switch (getScanType()) {
            case 0:
            {
                // Type 0 picks the first scanPaths argument by whether a memory card is present,
                // and falls back to the same call that type 1 makes.
                if(AntiVirusController.isMemoryCardPresent()) {
                    AntivirusSdk.scanPaths(2, 0, true);
                }
                else {
                    AntivirusSdk.scanPaths(1, 0, true);
                    
                }
                
            }
            break;
            
            case 1:
            {
                AntivirusSdk.scanPaths(1, 0, true);
            }
            break;
            
            case 2:
            {
                ArrayList<String> presetDataNames = getDataNames();
                String[] array = null;
                // A null list leaves the array null, while an empty list gives a zero-length
                // array, so scanPaths can receive either.
                if(null != presetDataNames) {
                    array = new String[presetDataNames.size()];
                    presetDataNames.toArray(array);
                }
                AntivirusSdk.scanPaths(5, 0, true, array);
            }
            break;
            
            case 3:
            {
                // Type 3 runs only when external storage is mounted; otherwise the user gets a
                // toast and no scan starts.
                if(StorageUtils.isExternalMounted()) {
                    AntivirusSdk.scanPaths(3, 0, true);
                }
                else {
                    ToastUtils.showToastById(PrivacyTypes.Strings.phone_scan_msg_memory_card_unavailable, 1);
                }
            }
            break;

            case 4:
            {
                ArrayList<String> presetDataNames = getDataNames();
                String[] array = null;
                if(null != presetDataNames) {
                    array = new String[presetDataNames.size()];
                    presetDataNames.toArray(array);
                }
                AntivirusSdk.scanPaths(4, 0, true, array);
            }
            break;
        }
    }
}
