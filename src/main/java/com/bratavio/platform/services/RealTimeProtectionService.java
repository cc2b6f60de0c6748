/*
 * Handles the outcome of a real-time file scan for the path given earlier through setFilePath. A
 * result with result 0 leads to a report entry, a saved malware report, and possibly a quarantine
 * notice and a malware stat upload. It may also lead to a file upload. The lifecycle callbacks
 * either log or do nothing. setFilePath has to come before onFileScanned, which clears the path
 * after handling a result.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.store.VirusProtectionReportDatabase;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.threat.status.model.ThreatInfo;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.malwarestats.MalwareReporter;

public class RealTimeProtectionService implements AppStateListener, Section {

    /**
     * Path of the file whose scan result is expected next. handleQuarantine and uploadApk read it,
     * and it is reset to null after each handled result, so a later result needs a fresh
     * setFilePath call.
     */
    private String filePath;

    RealTimeProtectionService() {}

    @Override
    public void onResume() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "RealTimeProtectionService: onInitialize()");
    }

    @Override
    public void onPause() {}

    @Override
    public void onExit() {
       if (LogHelper.enabled) LogHelper.logMessage("VP", 3, "RealTimeProtectionService: start()");
    }

    @Override
    public void onEnter() {
        if(LogHelper.enabled) LogHelper.logMessage("VP", 3, "RealTimeProtectionService: stop()");
    }

    @Override
    public void onDestroy() {
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    void onFileScanned(ScanResult scanResult) {
        // Null results and results whose result is not 0 are ignored, and filePath is left in
        // place for the next call.
        if (scanResult != null && scanResult.result == 0) {
            handleQuarantine(scanResult);

            if (scanResult.isUpload) {
                AntiVirusController.uploadApk(filePath);
            }

            // Cleared only after the report, the malware report and the upload have all used it.
            filePath = null;
        }
    }

    private void handleQuarantine(final ScanResult scanResult) {
        // A resultCode of 4 skips the whole reporting path: no notice, no database entry, no
        // malware report and no stat upload.
        if (scanResult.resultCode == 4) {
            return;
        }

        int currentVpOptionItem = AntivirusPrefs.getVirusProtectionOption();

        Object file = scanResult.getExtra("quarantined_file_entry");
        // The quarantine notice needs both a protection option other than 4 and a
        // quarantined_file_entry extra on the result. The database entry below is written either
        // way.
        if (currentVpOptionItem != 4 && file != null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 1,
                        "RealTimeProtectionService: onFileScanned() : file successfully Quarantined");
            ScanUiHelper.onFileThreatQuarantined();
        }

        VirusProtectionReportDatabase.getInstance().add(new ThreatInfo(System.currentTimeMillis(),
                2, scanResult.threatName,
                filePath, mapScanResult(currentVpOptionItem, scanResult), 0));

        // A failing doSaveMalwareReport is only logged, so the malware stat upload below still runs.
        try {
            AntiVirusController.doSaveMalwareReport(ApplicationManager.getAppContext(), filePath,
                    scanResult.virusInfo, null);
        } catch (Exception ex) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("VP", 5,
                        "RealTimeProtectionService: onApplicationScanned()",
                        ex);
        }

        // Malware stats are sent only when the device settings report protection and SettingsUtil
        // reports a pending action. The target URL comes from LicenseUrls.getUploadContactsUrl.
        if (ApplicationManager.getInstance().getDeviceSettings().isProtected() && SettingsUtil.isPendingAction()) {
            String smsUploadUrl = LicenseUrls.getUploadContactsUrl();
            String deviceUId = ApplicationManager.getInstance().getDeviceSettings().getDeviceId();
            MalwareReporter.uploadMalwareStat(
                    ApplicationManager.getAppContext(), smsUploadUrl,
                    deviceUId);
        }
    }

    /**
     * Turns the protection option and scan result into the stored status. Option 1 gives 3 or 5,
     * and option 2 gives 2 or 4, depending on whether result is 0. Option 4 gives 1, and any other
     * option gives 0. Through onFileScanned, result is already 0, so option 1 stores 3.
     */
    private int mapScanResult(int currentVpOptionItem, ScanResult scanResult) {
        int scanCurrentResult = 0;
        switch (currentVpOptionItem) {
            case 1:
                if (scanResult.result == 0) {
                    scanCurrentResult = 3;
                } else {
                    scanCurrentResult = 5;
                }
                break;

            case 2:
                if (scanResult.result == 0) {
                    scanCurrentResult = 2;
                } else {
                    scanCurrentResult = 4;
                }
                break;

            case 4:
                scanCurrentResult = 1;

                break;

            default:
                scanCurrentResult = 0;
                break;
        }

        return scanCurrentResult;
    }

}
