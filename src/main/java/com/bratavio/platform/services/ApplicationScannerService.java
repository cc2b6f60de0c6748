package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.java.AppStateListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.store.VirusProtectionReportDatabase;
import com.bratavio.platform.scan.antivirus.notification2.ScanMessages;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.threat.status.ThreatStatus;
import com.bratavio.platform.scan.threat.status.model.ThreatInfo;
import com.bratavio.platform.scan.antivirus.vulnerability.VulnerabilityScanController;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ApplicationStateMonitor;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;
import com.bratavio.sdk.malwarestats.MalwareReporter;

import java.util.Hashtable;
import java.util.List;

public class ApplicationScannerService
  implements AppStateListener, Section, EventListener {

    private boolean running;
    private boolean stopPending;
    private boolean scanAllPending;
    private Hashtable threats;

    private static class ThreatRecord extends ApplicationThreat {
        public ThreatRecord (ApplicationThreat threat, int threatType) {
            super(threat, threat.getVirusName(), threat.getThreatType(),
                  threat.getDetectedTime(), threat.getAction(), threat.getPayload());
            // Despite its name, threatType2 holds the report id returned by addWithId2;
            // onThreatRemoved passes it to onThreatAction as reportId, so that update2 rewrites
            // the same report row.
            this.threatType2 = threatType;
        }
        public int threatType2;
    }

    @Override
    public void onPause() {
    }

    /**
     * Method to initialize the service at the time of its creation
     */
    @Override
    public void onResume()
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onInitialize()");
        // A full scan is owed until the initial scan has been recorded as done.
        this.scanAllPending = !AntivirusPrefs.isInitialScanDone();
    }

    /**
     * Method to start the service
     */
    @Override
    public synchronized void onExit() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: start()");
        running = true;
        // The table is replaced on every start, so threats tracked before this start no longer
        // count toward a deferred stop.
        threats = new Hashtable();
        // A start that arrives while a stop is deferred cancels that stop. The event listener is
        // still registered, because it is removed only when a stop completes, so it is not added
        // twice.
        if (this.stopPending) {
           this.stopPending = false;
            scanAllApps();
        }
        else {
            ApplicationManager.getInstance().
                addListener(17, this, 0);
            if (this.scanAllPending)
                scanAllApps();
            VirusProtectionReportDatabase.getInstance().updateOldReports();
        }
    }

    /**
     * Method to receive notifications from the event bus
     */
    @Override
    public int onEvent(int eventId, Object event) {
        int status = 2;
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: eventNotify()");
        switch (eventId) {
        case 25:
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 3, "ApplicationScannerService: eventNotify() : App uninstalled");
            // Action 2 is recorded for a threat whose app was uninstalled. The removal happens
            // before finishPendingStop, so an emptied table lets a deferred stop finish.
            onThreatRemoved((AppInfo)event, 2);
            finishPendingStop();
            break;
        // Only event 25 is handled here; any other id returns 3 instead of 2.
        default:
            status = 3;
            break;
        }

        return status;
    }

    /**
     * Called when an application is being scanned.
     */
    synchronized void onApplicationScanning(AppInfo appInfo) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onApplicationScanning()");
        // Results that arrive after a stop, or before a start, are dropped because the threats
        // table may be null.
        if (!running) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 5, "ApplicationScannerService: onApplicationScanning() : Service not started");
            return;
        }
        // A scanning notification is shown only for apps not already tracked as threats, so it
        // does not replace their threat notification.
        boolean isNew = !threats.containsKey(appInfo);
        if (isNew) {
            String msg = ScanMessages.formatScanningMessage(appInfo);
            ScanUiHelper.showNotification(msg, 29004, true);
        }
    }

    /**
     * Method to receive asynchronous scanning results. If one is given back, it
     * triggers further processing.
     */
    synchronized void onApplicationScanned(ScanResult result) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onApplicationScanned()");
        if (!running) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 5, "ApplicationScannerService: onApplicationScanned() : Service not started");
            return;
        }
        // Failed or missing results are ignored, and no notification changes.
        if (result == null || result.result != 0) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 5, "ApplicationScannerService: onApplicationScanned() : Scan failed");
            return;
        }

        // The result is fully handled before an uploaded package entry is removed.
        handleScanResult(result);
        boolean isUpload = result.isUpload;
        if (isUpload) {
            ApplicationThreat scannedApp = (ApplicationThreat)result.getExtra(
                    "application_threat_entry");
            if (scannedApp != null)
                AntivirusSdk.removeExcludedPath(scannedApp.packageName);
        }
    }

    private void handleScanResult(ScanResult result) {
        ApplicationThreat appInfo = (ApplicationThreat)result.getExtra(
                "application_threat_entry");
        appInfo.setAction(AntivirusPrefs.getScanOption());
        // Any result code other than 3 is handled as a clean app. The later branches handle
        // detected threats: one the user chose to skip, one already tracked, and a new one.
        if (result.resultCode != 3) {
            boolean isHighRisk = false;
            // Show Status Notification only if there are no High Risk Vulnerability
            VulnerabilityScanResult extraInfo = result.extraInfo;
            if (extraInfo != null && VulnerabilityScanController.isHighRisk(extraInfo)) {
                VulnerabilityScanController.updateScanStatus(true);
                isHighRisk = true;
            }
            if (!isHighRisk) {
                String msg = ScanMessages.formatCleanMessage(appInfo);
                ScanUiHelper.showNotification(msg, 29004);
            }
        } else if (appInfo.getAction() == 4) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 3, "ApplicationScannerService: onApplicationScanned() : SKIP");
            // For a skipped threat, the user sees the clean message, while the report still
            // records the detection with action 1 instead of the 3 used for new threats.
            ScanUiHelper.removeNotification(29004);
            String changedmsg = ScanMessages.formatCleanMessage(appInfo);
            ScanUiHelper.showNotification(changedmsg, 29004);
            // Don't disturb the user further with the threat; but still log the fact
            VirusProtectionReportDatabase.getInstance().
                addWithId(new ThreatInfo(System.currentTimeMillis(), 3,
                                  appInfo.getVirusName(), appInfo.packageName,
                                  1, 0));
        } else if (threats.containsKey(appInfo)) {
            // The threat is already reported
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 3, "ApplicationScannerService: onApplicationScanned() : App present in Threat list");
            onOldThreat(appInfo);
        } else {
            // Report the new threat and log it
            ThreatInfo threatInfo = new ThreatInfo(System.currentTimeMillis(), 3,
                            appInfo.getVirusName(), appInfo.packageName,
                            3, 0);
            // This report id is kept in the ThreatRecord so that the entry can be updated when the
            // threat is resolved.
            int index = VirusProtectionReportDatabase.getInstance().addWithId(threatInfo);
            onNewThreat(appInfo, index);
            // A failure here is only logged, so the notification and report entry made just above
            // stay in place.
            try {
                AntiVirusController.doSaveMalwareReport(ApplicationManager.getAppContext(),
                        appInfo.sourcePath, result.virusInfo,
                            appInfo.packageName);
            } catch(Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("VP", 5, "ApplicationScannerService: onApplicationScanned()", e);
            }
            // Malware statistics are uploaded only when the event bus settings are enabled and a
            // pending action is flagged.
            if (ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
                if (SettingsUtil.isPendingAction()) {
                    String url = LicenseUrls.getUploadContactsUrl();
                    String deviceId = ApplicationManager.getInstance().getDeviceSettings().getDeviceId();
                    MalwareReporter.uploadMalwareStat(ApplicationManager.getAppContext(), url, deviceId);
                }
            }
        }
    }

    /**
     * Method to start the scanning of all apps in the system
     */
    private void scanAllApps() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: scanAllApps()");
        // This does nothing unless a full scan is still owed.
        if (scanAllPending) {
            ApplicationStateMonitor.ensureInitialized();
        }
    }

    private synchronized void finishPendingStop() {
        // This only completes a stop that onEnter deferred, and only when the last tracked threat
        // has gone; otherwise it does nothing.
        if (stopPending && threats.size() <= 0) {
            stopPending = false;
            VirusProtectionService.getInstance().onEnter();
        }
    }

    /**
     * Is in the process of stopping? Inquire from other components.
     */
    public synchronized boolean isStopPending() {
        return stopPending;
    }

    /**
     * Method to stop the service
     */
    @Override
    public synchronized void onEnter() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: stop()");
        running = false;
        ApplicationStateMonitor.ensureInitialized();
        // Stopping is deferred while threats are still tracked; finishPendingStop calls onEnter
        // again once the uninstall event has emptied the table, and that second call takes the
        // else branch.
        if (threats.size() > 0) {// We have threats that need to be processed
            stopPending = true;
        } else {
            // This is set again so the scanAllPending check in onExit and scanAllApps sees a full
            // scan as still owed after a completed stop.
            scanAllPending = true;
            ThreatStatus.setThreatTotal(0);
            ScanUiHelper.removeNotification(29001);
            ApplicationManager.getInstance().removeListener(
               17, this, 0);
            // This is cleared only after the listener is removed and the threat total is reset to
            // 0; a new table is created on the next onExit.
            threats = null;
        }
    }
    
    /**
     * Does the termination for the service
     */
    @Override
    public void onDestroy() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onDeinitialize()");
    }
    
    /**
     * Action to be taken when an old, existing threat is found during the scan
     * operation
     * @param threat Virus/Malware intented to be intruded in the system
     */
    private void onOldThreat(ApplicationThreat threat) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onOldThreat()");
        List threatList = ScanUiHelper.getThreatList(1);
        int count = 0;
        if (threatList != null)
            count = threatList.size();
        // Both branches store the same count. Notifications are refreshed only when the list is
        // non-empty, and a null list counts as empty.
        if (count == 0) {
            ThreatStatus.setThreatTotal(count);
        } else if (count > 0) {
            ThreatStatus.setThreatTotal(count);
            String msg;
            if (ScanUiHelper.countThreats(1) > 0) {
                ScanUiHelper.removeNotification(29001);
                msg = ThreatStatus.getStatusText(29001);
                ScanUiHelper.showNotification(msg, 29001);
            }
            if (ScanUiHelper.countThreats(2) > 0) {
                ScanUiHelper.removeNotification(29002);
                msg = ThreatStatus.getStatusText(29001);
                ScanUiHelper.showNotification(msg, 29002);
            }
        }
    }

    /**
     * Action to be taken when a new threat is found during the scan operation
     * 
     * @param threat Virus or Malware after a potential intrusion in the system
     * @param reportId Report entry of the threat
     */
    private void onNewThreat(ApplicationThreat threat, int reportId) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onNewThreat()");
        // The new total is the stored total plus one. For example, a stored total of 2 gives 3 on
        // either branch.
        int count = ThreatStatus.getThreatTotal();
        int index = reportId;
        ThreatRecord entry = new ThreatRecord(threat, index);
        threats.put(entry, entry);
        String msg;
        int threatType = threat.getThreatType();
        // Types 2 and 3 use notification 29002 and everything else uses 29001. showThreatPrompt
        // makes the same split to pick the dialog type.
        switch (threatType) {
        case 2:
        case 3:
            count++;
            ThreatStatus.setThreatTotal(count);
            ScanUiHelper.removeNotification(29004);
            ScanUiHelper.removeNotification(29002);
            // Update with new threat message
            msg = ScanMessages.formatThreatFoundMessage(threat);
            ScanUiHelper.showNotification(msg, 29002);
            break;
        default:
            count++;
            ThreatStatus.setThreatTotal(count);
            ScanUiHelper.removeNotification(29004);
            ScanUiHelper.removeNotification(29001);
            // Update with new threat message
            msg = ScanMessages.formatThreatFoundMessage(threat);
            ScanUiHelper.showNotification(msg, 29001);
            break;
        }
        showThreatPrompt(threatType);
    }

    /**
     * Action to be taken when the application of a reported threat is removed
     * @param appInfo Removed application
     * @param action Action taken against the threat
     */
    private synchronized void onThreatRemoved(AppInfo appInfo, int action) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onThreatRemoved()");
        ThreatRecord item = (ThreatRecord)threats.remove(appInfo);
        if (item != null)
            onThreatAction(item, action, item.threatType2);
    }

    /**
     * Action to be taken against a threat after it was thwarted.
     * 
     * @param threat Detected threat.
     * @param action Action taken against the threat.
     * @param reportId Report entry to update.
     */
    private synchronized void onThreatAction(ApplicationThreat threat,
                    int action, int reportId) {
        int count = 0; 
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: onThreatAction()");
        AntivirusSdk.getFileSize(threat.sourcePath);
        ThreatInfo threatInfo = null;
        // The remaining count comes from the type-1 threat list and not from the threats table.
        // When nothing is left, the total becomes 0 and the scanning notification is cleared.
        List threatList = ScanUiHelper.getThreatList(1);
        if (threatList != null)
            count = threatList.size();
        String msg;
        if (count > 0) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 3,
                        "ApplicationScannerService: onThreatAction() : Unresolved threat count: "
                                + count);
            ThreatStatus.setThreatTotal(count);
            msg = ThreatStatus.getStatusText(29001);
            ScanUiHelper.showNotification(msg, 29001);
            
        } else if (count == 0) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 3, "ApplicationScannerService: onThreatAction() : Unresolved Threat count = 0");
            ThreatStatus.setThreatTotal(count);
            ScanUiHelper.removeNotification(29004);
        }

        // Report the outcome of the threat and log it
        threatInfo = new ThreatInfo(System.currentTimeMillis(),
            3, threat.getVirusName(),
            threat.packageName, action, 0);
        VirusProtectionReportDatabase.getInstance().update(reportId, threatInfo);
    }

    /**
     * Shows the threat prompt if application scanning allows it
     * 
     * @param threatType Type of threat
     */
    private void showThreatPrompt(int threatType) {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "ApplicationScannerService: showThreatPrompt()");
        // No dialog is shown while app scanning is disabled, but notifications and the threat
        // total have already been updated.
        if (AntivirusPrefs.isAppScanEnabled()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("VP", 1, "ApplicationScannerService: showThreatPrompt() : Virus type: "
                                + threatType);
            boolean isVirus = true;
            switch (threatType) {
                case 2:
                case 3:
                    isVirus = false;
                    break;
                default://handle virus by default
                    isVirus = true;
                    break;
            }
            ScanUtil.showMalwareDialog(isVirus);
        }
    }
}
